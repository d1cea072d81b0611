/* Stand-in for the SOAP library's fault, as this project calls it: faultstring is the fault's message. */
package org.ksoap2;

/**
 * Not an exception here; the library's SoapFault extends IOException and can be thrown.
 */
public class SoapFault {

    public String faultstring;

    public SoapFault(String message) {
        faultstring = message;
    }
}
