/*
 * Stand-in for the SOAP library's object with named, ordered properties, as this project calls it.
 * Subclasses may override a(), a(int), a(int, Object) and a(int, Hashtable, h); the envelope writes
 * an object through those.
 */
package a.b.a;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class i {

    final String namespace;
    private final String name;
    private final List<String> names = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    public i(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** Adds a property. */
    public void b(String name, Object value) {
        names.add(name);
        values.add(value);
    }

    /** Adds a nested object as a property named by the object's own name. */
    public void a(i object) {
        b(object.e(), object);
    }

    /** The value of the first property of that name, or null. */
    public Object c(String name) {
        int index = names.indexOf(name);
        return index < 0 ? null : values.get(index);
    }

    /** The value of the first property of that name as a string, or null. */
    public String d(String name) {
        Object value = c(name);
        return value == null ? null : value.toString();
    }

    public String e() { return name; }

    /** The number of properties. */
    public int a() { return values.size(); }

    public Object a(int index) { return values.get(index); }

    public void a(int index, Object value) { values.set(index, value); }

    /** Fills in the name and type of the property at index. */
    public void a(int index, Hashtable properties, h info) {
        info.h = names.get(index);
        info.l = values.get(index) == null ? Object.class : values.get(index).getClass();
    }
}
