/* Stand-in for the SOAP library's property info, as this project calls it: h the name, l the type. */
package a.b.a;

public class h {

    public String h;
    public Object l;
}
