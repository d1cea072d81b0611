/* Stand-in for the SOAP library's property info, as this project calls it: the name and the type. */
package org.ksoap2.serialization;

public class PropertyInfo {

    public String name;
    public Object type;
}
