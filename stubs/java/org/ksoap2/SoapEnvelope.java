/* Stand-in for the SOAP library's envelope base, as this project calls it: the SOAP version number. */
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;
}
