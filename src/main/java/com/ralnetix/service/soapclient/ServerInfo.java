/*
 * Immutable holder for what the server reports about itself. The constructor sets all four strings
 * once and the getters return them unchanged, with no parsing here.
 */
package com.ralnetix.service.soapclient;

/**
 * What the server reports about itself: its release, its time zone (name and offset) and vendor.
 */
public class ServerInfo {

    private final String release;
    private final String tzName;
    private final String tzOffset;
    private final String vendor;

    public ServerInfo(String release, String tzName, String tzOffset, String vendor) {
        this.release = release;
        this.tzName = tzName;
        this.tzOffset = tzOffset;
        this.vendor = vendor;
    }

    public String getRelease() { return release; }
    /**
     * Returns the offset exactly as the string passed to the constructor, so callers do any
     * numeric parsing themselves.
     */
    public String getTimezoneOffset() { return tzOffset; }

    /** The server's time-zone name, as TimezoneDateFormatter takes it. */
    public String getServerTimeZone() { return tzName; }
}
