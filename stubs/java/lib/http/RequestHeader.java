/* Stand-in for the HTTP library's header (a name and a value), as this project calls it. */
package lib.http;

public class RequestHeader {

    private final String name;
    private final String value;

    public RequestHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }
    public String getValue() { return value; }
}
