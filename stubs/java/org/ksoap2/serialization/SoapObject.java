/*
 * Stand-in for the SOAP library's object with named, ordered properties, as this project calls it.
 * Subclasses may override getPropertyCount(), getProperty(int), setProperty(int, Object) and
 * getPropertyInfo(int, Hashtable, PropertyInfo); the envelope writes an object through those.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SoapObject {

    final String namespace;
    private final String name;
    private final List<String> names = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** Adds a property. */
    public void addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
    }

    /** Adds a nested object as a property named by the object's own name. */
    public void addSoapObject(SoapObject object) {
        addProperty(object.getName(), object);
    }

    /** The value of the first property of that name, or null. */
    public Object getProperty(String name) {
        // A missing name gives null here and in getPropertyAsString; the library's
        // getProperty(String) throws a RuntimeException.
        int index = names.indexOf(name);
        return index < 0 ? null : values.get(index);
    }

    /** The value of the first property of that name as a string, or null. */
    public String getPropertyAsString(String name) {
        Object value = getProperty(name);
        return value == null ? null : value.toString();
    }

    public String getName() { return name; }

    /** The number of properties. */
    public int getPropertyCount() { return values.size(); }

    public Object getProperty(int index) { return values.get(index); }

    public void setProperty(int index, Object value) { values.set(index, value); }

    /** Fills in the name and type of the property at index. */
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        info.name = names.get(index);
        info.type = values.get(index) == null ? Object.class : values.get(index).getClass();
    }
}
