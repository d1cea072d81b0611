/*
 * Serializes ten string fields as a SOAP complex type through ksoap2's indexed property protocol.
 * The serializer asks getPropertyCount, then for each index calls getPropertyInfo for the element
 * name and type and getProperty for the value, while setProperty writes a field by index. Indexes
 * 0 to 4 map to customField1 to customField5 and 5 to 9 map to typeCustomField1 to
 * typeCustomField5, so the three switches must agree with each other and with the count of 10.
 */
package com.ralnetix.service.soapclient.model;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import java.util.Hashtable;

/**
 * The CustomRequestFields class is a WS object that is transferred from the client to the service
 * as part of a SOAP payload.
 *
 */
public final class CustomRequestFields extends SoapObject {
    /**
     * Values for indexes 0 to 4; there are no typed accessors, so these are set only through
     * setProperty.
     */
    private String customField1;
    private String customField2;
    private String customField3;
    private String customField4;
    private String customField5;
    /**
     * Values for indexes 5 to 9, set the same way.
     */
    private String typeCustomField1;
    private String typeCustomField2;
    private String typeCustomField3;
    private String typeCustomField4;
    private String typeCustomField5;

    public CustomRequestFields() {
        // Namespace and type name under which this object's element is written in the SOAP
        // envelope.
        super("http://ws.service.example", "WsCustomRequestFields");
    }

    /**
     * Returns the number of serialized properties.
     */
    @Override
    public int getPropertyCount() {
        // Must equal the number of cases in each switch below; raising it without adding cases
        // makes getProperty return null and leaves PropertyInfo unfilled for the new index.
        return 10;
    }

    /**
     * Returns the property at the given index.
     */
    @Override
    public Object getProperty(int i) {
        // An index outside 0 to 9 matches no case, so null is returned.
        Object o = null;
        switch (i) {
            case 0:
                o = customField1;
                break;
            case 1:
                o = customField2;
                break;
            case 2:
                o = customField3;
                break;
            case 3:
                o = customField4;
                break;
            case 4:
                o = customField5;
                break;
            case 5:
                o = typeCustomField1;
                break;
            case 6:
                o = typeCustomField2;
                break;
            case 7:
                o = typeCustomField3;
                break;
            case 8:
                o = typeCustomField4;
                break;
            case 9:
                o = typeCustomField5;
                break;
        }
        return o;
    }

    /**
     * Sets the property at the given index.
     */
    @Override
    public void setProperty(int i, Object value) {
        // A non-null value that is not a String throws ClassCastException, null clears the field,
        // and an index outside 0 to 9 is ignored without error.
        switch (i) {
            case 0:
                customField1 = (String) value;
                break;
            case 1:
                customField2 = (String) value;
                break;
            case 2:
                customField3 = (String) value;
                break;
            case 3:
                customField4 = (String) value;
                break;
            case 4:
                customField5 = (String) value;
                break;
            case 5:
                typeCustomField1 = (String) value;
                break;
            case 6:
                typeCustomField2 = (String) value;
                break;
            case 7:
                typeCustomField3 = (String) value;
                break;
            case 8:
                typeCustomField4 = (String) value;
                break;
            case 9:
                typeCustomField5 = (String) value;
                break;
        }
    }

    /**
     * Fills in the name and type of the property at the given index.
     */
    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo info) {
        switch (i) {
            case 0:
                // The wire names come from here, not from the Java fields: indexes 0 to 4 use
                // lowercase "customfield" while 5 to 9 use "typeCustomfield".
                info.name = "customfield1";
                info.type = String.class;
                break;
            case 1:
                info.name = "customfield2";
                info.type = String.class;
                break;
            case 2:
                info.name = "customfield3";
                info.type = String.class;
                break;
            case 3:
                info.name = "customfield4";
                info.type = String.class;
                break;
            case 4:
                info.name = "customfield5";
                info.type = String.class;
                break;
            case 5:
                // For example, index 5 is written as element typeCustomfield1 holding the value of
                // typeCustomField1.
                info.name = "typeCustomfield1";
                info.type = String.class;
                break;
            case 6:
                info.name = "typeCustomfield2";
                info.type = String.class;
                break;
            case 7:
                info.name = "typeCustomfield3";
                info.type = String.class;
                break;
            case 8:
                info.name = "typeCustomfield4";
                info.type = String.class;
                break;
            case 9:
                info.name = "typeCustomfield5";
                info.type = String.class;
                break;
        }
    }
}
