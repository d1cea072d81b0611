/* Stand-in for the SOAP library's fault, as this project calls it: b is the fault's message. */
package a.b;

public class c {

    public String b;

    public c(String message) {
        b = message;
    }
}
