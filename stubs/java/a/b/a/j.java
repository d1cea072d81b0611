/* Stand-in for the SOAP library's primitive value (an element's text), as this project calls it. */
package a.b.a;

public class j {

    private final String text;

    public j(String text) {
        this.text = text;
    }

    public String c() { return text; }

    @Override
    public String toString() { return text; }
}
