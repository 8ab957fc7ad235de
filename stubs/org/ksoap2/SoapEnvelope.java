/*
 * Stand-in for ksoap2-android's SoapEnvelope (not served by Maven Central): the SOAP version
 * constant that WebserviceUtils names.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
}
