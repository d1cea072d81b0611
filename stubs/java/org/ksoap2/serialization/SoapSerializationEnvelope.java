/*
 * Stand-in for the SOAP library's serialization envelope, as this project calls it (SOAP 1.1 only):
 * bodyOut the body to send, bodyIn the body read back (a SoapObject, or a SoapFault for a Fault),
 * headerIn the SOAP header's elements read back, dotNet whether the properties are written in the
 * operation's namespace (else unqualified).
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import com.android.org.kxml2.io.KXmlParser;
import com.android.org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SoapSerializationEnvelope extends SoapEnvelope {

    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public boolean dotNet;
    public Object bodyOut;
    public Object bodyIn;
    public Element[] headerIn;

    /**
     * The version is ignored and SOAP 1.1 namespaces are always used, though the library also
     * takes VER10 and VER12.
     */
    public SoapSerializationEnvelope(int version) {}

    /** Writes the envelope holding bodyOut (the transport calls this). */
    public void write(OutputStream out) throws IOException {
        XmlSerializer s = new KXmlSerializer();
        s.setOutput(out, "UTF-8");
        s.startDocument("UTF-8", null);
        s.setPrefix("env", ENV);
        s.setPrefix("enc", ENC);
        s.setPrefix("xsi", XSI);
        s.setPrefix("xsd", XSD);
        // No Header element is written here, and simple values get no xsi:type; the library writes
        // a header from headerOut and types values unless implicitTypes is set.
        s.startTag(ENV, "Envelope");
        s.startTag(ENV, "Body");
        SoapObject body = (SoapObject) bodyOut;
        s.setPrefix("n0", body.namespace);
        s.startTag(body.namespace, body.getName());
        writeProperties(s, dotNet ? body.namespace : "", body);
        s.endTag(body.namespace, body.getName());
        s.endTag(ENV, "Body");
        s.endTag(ENV, "Envelope");
        s.endDocument();
    }

    private void writeProperties(XmlSerializer s, String ns, SoapObject object) throws IOException {
        for (int n = 0; n < object.getPropertyCount(); n++) {
            PropertyInfo info = new PropertyInfo();
            object.getPropertyInfo(n, null, info);
            Object value = object.getProperty(n);
            if (value != null) writeValue(s, ns, info.name, value);
        }
    }

    private void writeValue(XmlSerializer s, String ns, String name, Object value) throws IOException {
        s.startTag(ns, name);
        if (value instanceof SoapObject) {
            writeProperties(s, ns, (SoapObject) value);
        } else if (value instanceof Map) {
            s.attribute(XSI, "type", "enc:Array");
            for (Object entry : ((Map) value).entrySet()) {
                s.startTag(ns, "item");
                writeValue(s, ns, "key", ((Map.Entry) entry).getKey());
                if (((Map.Entry) entry).getValue() != null) writeValue(s, ns, "value", ((Map.Entry) entry).getValue());
                s.endTag(ns, "item");
            }
        } else if (value instanceof List || value instanceof Object[]) {
            s.attribute(XSI, "type", "enc:Array");
            for (Object item : value instanceof List ? (List) value : Arrays.asList((Object[]) value)) {
                if (item != null) writeValue(s, ns, "item", item);
                else s.startTag(ns, "item").endTag(ns, "item");
            }
        } else {
            s.text(value.toString());
        }
        s.endTag(ns, name);
    }

    /** Reads a reply envelope into bodyIn and headerIn (the transport calls this). */
    public void read(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser p = new KXmlParser();
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        p.setInput(in, null);
        p.nextTag();
        p.require(XmlPullParser.START_TAG, ENV, "Envelope");
        bodyIn = null;
        headerIn = new Element[0];
        while (p.nextTag() == XmlPullParser.START_TAG) {
            String part = p.getName();
            if ("Header".equals(part)) {
                List<Element> elements = new ArrayList<Element>();
                while (p.nextTag() == XmlPullParser.START_TAG) {
                    Element element = new Element().createElement(p.getNamespace(), p.getName());
                    // Each header element keeps only its text, so one with child elements makes
                    // nextText throw; the library parses whole kDOM elements.
                    element.addChild(Node.TEXT, p.nextText());
                    elements.add(element);
                }
                headerIn = elements.toArray(new Element[0]);
            } else if (!"Body".equals(part)) {
                readValue(p);
            } else if (p.nextTag() == XmlPullParser.START_TAG) {
                if ("Fault".equals(p.getName()) && ENV.equals(p.getNamespace())) {
                    bodyIn = readFault(p);
                } else {
                    SoapObject object = new SoapObject(p.getNamespace(), p.getName());
                    while (p.nextTag() == XmlPullParser.START_TAG) object.addProperty(p.getName(), readValue(p));
                    bodyIn = object;
                }
                p.nextTag();
            }
        }
    }

    /**
     * Keeps only faultstring; the library's fault also reads faultcode, faultactor and detail.
     */
    private SoapFault readFault(XmlPullParser p) throws XmlPullParserException, IOException {
        String message = null;
        while (p.nextTag() == XmlPullParser.START_TAG) {
            if ("faultstring".equals(p.getName())) message = p.nextText();
            else readValue(p);
        }
        return new SoapFault(message);
    }

    /** Reads the element at the parser's start tag, up to its end tag. */
    private Object readValue(XmlPullParser p) throws XmlPullParserException, IOException {
        String ns = p.getNamespace();
        String name = p.getName();
        // xsi:nil is not checked, so a nil element comes back as an empty SoapObject, where the
        // library gives null.
        String type = p.getAttributeValue(XSI, "type");
        if (type != null && type.endsWith("Array")) {
            Vector items = new Vector();
            while (p.nextTag() == XmlPullParser.START_TAG) items.add(readValue(p));
            return items;
        }
        StringBuilder text = new StringBuilder();
        SoapObject object = null;
        for (int event = p.next(); event != XmlPullParser.END_TAG; event = p.next()) {
            if (event == XmlPullParser.TEXT) {
                text.append(p.getText());
            } else if (event == XmlPullParser.START_TAG) {
                if (object == null) object = new SoapObject(ns, name);
                object.addProperty(p.getName(), readValue(p));
            }
        }
        if (object == null && text.length() > 0) return new SoapPrimitive(text.toString());
        return object != null ? object : new SoapObject(ns, name);
    }
}
