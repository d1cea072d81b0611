package com.ralnetix.service.soapclient.parser;

import com.ralnetix.service.soapclient.model.NameValuePair;
import com.ralnetix.service.soapclient.exceptions.SoapClientException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.kdom.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Turns response objects into NameValuePair arrays or a map. A fault in the response becomes a
 * SoapClientException.
 */
public class SoapResponseParser {

    private static Logger log = LoggerFactory.getLogger(SoapResponseParser.class);

    /**
     * Appends up to five stack frames, starting at the caller of this method, to the provided StringBuilder.
     * @param stringBuilder - the StringBuilder instance to append the call stack to.
     */
    private void appendCallStack(StringBuilder stringBuilder) {
        try {
            List<StackTraceElement> stackTrace = Arrays.asList(Thread.currentThread().getStackTrace());
            // 4 + 3 caps the list at seven entries. Skipping the first two leaves at most five
            // frames, indexes 2 to 6.
            int numElements = stackTrace.size() < 4 + 3 ? stackTrace.size() : 4 + 3;
            // index 0 is the call to getStackTrace() and index 1 is this method, so start at the caller
            for (int i = 2; i < numElements; i++) {
                // The header is added only when at least one frame exists beyond this method.
                if (i == 2) {
                    stringBuilder.append("\nCall Stack:");
                }
                String elem = stackTrace.get(i).toString();
                stringBuilder.append("\n\t").append(elem);
            }
        }
        catch (Exception ex) {
            // Failures are logged rather than rethrown, so building the message never stops the
            // parse.
            log.warn("An error occurred whilst extracting the stack information: " + ex.getMessage(), ex);
        }
    }

    /**
     * Recursively walks through the rawValue Vector, and converts the SoapObject elements
     * into NameValuePair objects.  If the object encountered within the rawValue Vector
     * is not a SoapObject, then it is logged along with the call stack.
     * @param rawValue
     * @return A NameValuePair[] instance containing NameValuePairs that were populated
     * from traversing the rawValue Vector and recursively creating NameValuePair's from the vector.
     */
    private NameValuePair[] toNameValuePairs(Vector rawValue) {
        // Elements that are not SoapObject are logged and skipped, so the result can be shorter than
        // rawValue. An empty Vector gives an empty array, not null.
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
        for (Object obj: rawValue) {
            if (obj instanceof SoapObject) {
                SoapObject soapObject = (SoapObject)obj;
                String name = soapObject.getPropertyAsString("key");
                Object value = soapObject.getProperty("value");
                NameValuePair nameValuePair = new NameValuePair();
                // A nested Vector recurses and yields a NameValuePair[] as the value, so depth
                // follows the response nesting.
                if (value instanceof Vector) {
                    NameValuePair[] result = toNameValuePairs((Vector)value);
                    nameValuePair.setKey(name);
                    nameValuePair.setValue(result);
                }
                else if (value instanceof SoapPrimitive) {
                    nameValuePair.setKey(name);
                    nameValuePair.setValue(((SoapPrimitive)value).getValue());
                }
                else {
                    nameValuePair.setKey(name);
                    nameValuePair.setValue(value);
                }
                nameValuePairList.add(nameValuePair);
            }
            else {
                StringBuilder sb = new StringBuilder("toWsNameValuePairs encountered an Object that requires custom parsing :");
                appendCallStack(sb);
                log.warn(sb.toString());
            }
        }
        return nameValuePairList.toArray(new NameValuePair[nameValuePairList.size()]);
    }

    /**
     * Returns null, not an empty array, when bodyIn is null. Otherwise bodyIn must be a SoapObject
     * whose property 0 is a Vector, or the casts throw ClassCastException.
     */
    protected NameValuePair[] readNameValuePairs(SoapSerializationEnvelope result) throws SoapClientException {
        Object rawValue = result.bodyIn;
        NameValuePair[] nameValuePairArray = null;
        if (rawValue != null) {
            if (rawValue instanceof SoapFault) {
                SoapFault soapFaultEx = (SoapFault)rawValue;
                throw new SoapClientException(soapFaultEx.faultstring);
            }
            else {
                SoapObject rawItem = (SoapObject)rawValue;
                Vector rawVector = (Vector)rawItem.getProperty(0);
                nameValuePairArray = toNameValuePairs(rawVector);
            }
        }
        return nameValuePairArray;
    }

    protected Map readMap(SoapSerializationEnvelope result) {
        Map<String, Object> parsedMap = null;
        Element[] array = result.headerIn;
        // Always non-null. A repeated c() key keeps the last entry's value, and a null c array
        // throws NullPointerException.
        parsedMap = new HashMap<String, Object>();
        for (int x = 0; x < array.length; x++) {
            parsedMap.put(array[x].getName(), array[x].getChild(0));
        }
        return parsedMap;
    }

    protected NameValuePair[] readNameValueRows(SoapSerializationEnvelope result) throws SoapClientException {
        Object rawValue = result.bodyIn;
        NameValuePair[] rawValues = null;
        if (rawValue != null) {
            if (rawValue instanceof SoapFault) {
                SoapFault soapFaultEx = (SoapFault)rawValue;
                throw new SoapClientException(soapFaultEx.faultstring);
            }
            else {
                SoapObject rawItem = (SoapObject)rawValue;
                Vector rawVector = (Vector)rawItem.getProperty(0);
                // Sized from the whole Vector but filled only with SoapObject elements, so any other
                // elements leave trailing null slots.
                rawValues = new NameValuePair[rawVector.size()];
                // Starts at -1 and is incremented before each store, so the first row lands at
                // index 0.
                int i = -1;
                for (Object obj : rawVector) {
                    if (obj instanceof SoapObject) {
                        SoapObject soapObject = (SoapObject)obj;
                        int length = soapObject.getPropertyCount();
                        NameValuePair nvp = new NameValuePair();
                        for (int x = 0; x < length; x++) {
                            Object val = soapObject.getProperty(x);
                            // Unwrapping happens before the Vector check, so a SoapPrimitive holding a Vector
                            // is converted as well.
                            if (val instanceof SoapPrimitive) {
                                val = ((SoapPrimitive)val).getValue();
                            }
                            if (val instanceof Vector) {
                                //  idea is to create an Object[] instance here from the values within the Vector
                                Object[] arr = new Object[((Vector)val).size()];
                                for (int z = 0; z < ((Vector)val).size(); z++) {
                                    Object item = ((Vector)val).get(z);
                                    if (item instanceof SoapPrimitive) {
                                        item = ((SoapPrimitive)item).getValue();
                                    }
                                    if (item instanceof SoapObject) {
                                        if (((SoapObject)item).getName().equals("string") && ((SoapObject)item).getPropertyCount() == 0) {
                                            item = null; //indicates an empty string in the response from the service
                                        }
                                    }
                                    arr[z] = item;
                                }
                                val = arr;
                            }
                            // NameValuePair keeps only indexes 0 and 1, so properties beyond the
                            // second are dropped.
                            nvp.setProperty(x, val);
                        }
                        i += 1;
                        rawValues[i] = nvp;
                    }
                }
            }
        }
        return rawValues;
    }
}
