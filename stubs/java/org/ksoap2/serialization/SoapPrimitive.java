/* Stand-in for the SOAP library's primitive value (an element's text), as this project calls it. */
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String text;

    /**
     * Keeps only the text; the library's SoapPrimitive also holds the element's namespace and
     * name.
     */
    public SoapPrimitive(String text) {
        this.text = text;
    }

    public Object getValue() { return text; }

    @Override
    public String toString() { return text; }
}
