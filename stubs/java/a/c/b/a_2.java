/* Stand-in for the SOAP library's header element, as this project calls it: c() its name, h(int) a text child. */
package a.c.b;

import java.util.Collections;
import java.util.List;

public class a_2 {

    private final String name;
    private final List<String> children;

    public a_2(String name, String text) {
        this.name = name;
        this.children = Collections.singletonList(text);
    }

    public String c() { return name; }

    public Object h(int index) { return children.get(index); }
}
