package com.ralnetix.service.soapclient.model;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import java.util.Hashtable;

/**
 * The NameValuePair class is a WS object that is returned by the Service as part of a SOAP response.
 *
 */
public final class NameValuePair extends SoapObject {
    /**
     * Both are untyped. The response parser stores strings, numbers, nested NameValuePair arrays
     * or Object arrays here.
     */
    private Object key;
    private Object value;

    public NameValuePair() {
        super("http://ws.service.example", "WsNameValuePair");
    }

    /**
     * Returns the number of serialized properties.
     */
    @Override
    public int getPropertyCount() {
        // Index 0 is key and 1 is value. The parser writes properties by position, so this order
        // decides which response property lands in key.
        return 2;
    }

    /**
     * Returns the property at the given index.
     */
    @Override
    public Object getProperty(int i) {
        Object o = null;
        switch (i) {
            case 0:
                o = key;
                break;
            case 1:
                o = value;
                break;
        }
        return o;
    }

    /**
     * Sets the property at the given index.
     */
    @Override
    public void setProperty(int i, Object value) {
        // Indexes other than 0 and 1 are ignored, so extra properties written by position are
        // dropped.
        switch (i) {
            case 0:
                key = value;
                break;
            case 1:
                this.value = value;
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
                info.name = "key";
                info.type = Object.class;
                break;
            case 1:
                info.name = "value";
                info.type = Object.class;
                break;
        }
    }

    public void setKey(Object key) {
        this.key = key;
    }

    public Object getKey() {
        return key;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
