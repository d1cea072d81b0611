/*
 * Checked exception for failed SOAP replies; its message may be null.
 */
package com.ralnetix.service.soapclient.exceptions;

public class SoapClientException extends Exception {
	public SoapClientException(String msg) {
		super(msg);
	}
}
