/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope: bodyOut is the call, bodyIn the
 * response element that HttpTransportSE parses, getResponse() its first property.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public Object bodyOut;
	public Object bodyIn;
	/** .NET services take the properties in the method's namespace. */
	public boolean dotNet;

	/** Only SOAP 1.1 is spoken. */
	public SoapSerializationEnvelope(int version) {
	}

	public Object getResponse() {
		SoapObject body = (SoapObject) bodyIn;
		return body == null || body.values.isEmpty() ? null : body.getProperty(0);
	}
}
