/* Stand-in for the SOAP library's HTTP header (a key and a value), as this project calls it. */
package org.ksoap2;

public class HeaderProperty {

    private final String key;
    private final String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() { return key; }
    public String getValue() { return value; }
}
