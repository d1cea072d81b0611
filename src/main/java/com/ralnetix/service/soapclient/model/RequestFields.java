package com.ralnetix.service.soapclient.model;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import java.util.Hashtable;

/**
 * The RequestFields class is a WS object that is transferred from the client to the service
 * as part of a SOAP payload.
 *
 */
public final class RequestFields extends SoapObject {
    /**
     * Fields are boxed, so any of them can be null. itemNumber, at index 4, is the only String.
     */
    private Integer classificationId;
    private Integer customerId;
    private Integer impactId;
    private Integer itemId;
    private String itemNumber;
    private Integer priorityTypeId;
    private Integer statusId;
    private Integer urgencyId;

    public RequestFields() {
        super("http://ws.service.example", "WsRequestFields");
    }

    /**
     * Returns the number of serialized properties.
     */
    @Override
    public int getPropertyCount() {
        // Must match the eight cases in each switch below. Indexes 0-7 follow the field order
        // declared above.
        return 8;
    }

    /**
     * Returns the property at the given index.
     */
    @Override
    public Object getProperty(int i) {
        Object o = null;
        switch (i) {
            case 0:
                o = classificationId;
                break;
            case 1:
                o = customerId;
                break;
            case 2:
                o = impactId;
                break;
            case 3:
                o = itemId;
                break;
            case 4:
                o = itemNumber;
                break;
            case 5:
                o = priorityTypeId;
                break;
            case 6:
                o = statusId;
                break;
            case 7:
                o = urgencyId;
                break;
        }
        return o;
    }

    /**
     * Sets the property at the given index.
     */
    @Override
    public void setProperty(int i, Object value) {
        // Each cast must match the field's type. Passing a String for an Integer index, or an
        // Integer for index 4, throws ClassCastException. Null passes every cast, and indexes
        // outside 0-7 are ignored.
        switch (i) {
            case 0:
                classificationId = (Integer) value;
                break;
            case 1:
                customerId = (Integer)value;
                break;
            case 2:
                impactId = (Integer)value;
                break;
            case 3:
                itemId = (Integer)value;
                break;
            case 4:
                itemNumber = (String)value;
                break;
            case 5:
                priorityTypeId = (Integer)value;
                break;
            case 6:
                statusId = (Integer)value;
                break;
            case 7:
                urgencyId = (Integer)value;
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
                info.name = "classificationId";
                info.type = Integer.class;
                break;
            case 1:
                info.name = "customerId";
                info.type = Integer.class;
                break;
            case 2:
                info.name = "impactId";
                info.type = Integer.class;
                break;
            case 3:
                info.name = "itemId";
                info.type = Integer.class;
                break;
            case 4:
                // Index 4 is declared as String here and in the setter. Keep the three switches in
                // agreement when changing its type.
                info.name = "itemNumber";
                info.type = String.class;
                break;
            case 5:
                info.name = "priorityTypeId";
                info.type = Integer.class;
                break;
            case 6:
                info.name = "statusId";
                info.type = Integer.class;
                break;
            case 7:
                info.name = "urgencyId";
                info.type = Integer.class;
                break;
        }
    }

    /**
     * This is the only typed setter. Every other field is reached through the indexed setter
     * setProperty(int, Object).
     */
    public void setStatusId(Integer statusId) {
        this.statusId = statusId;
    }
}
