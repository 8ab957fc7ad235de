/*
 * Stand-in for ksoap2-android's HttpTransportSE: a SOAP 1.1 call over java.net.HttpURLConnection
 * (so the JVM's proxy setting applies). It posts bodyOut as the envelope's body and parses the
 * response's body element into bodyIn.
 */
package org.ksoap2.transport;

import android.util.Xml;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws Exception {
		SoapObject out = (SoapObject) envelope.bodyOut;
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("SOAPAction", soapAction);
		connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		try (OutputStream os = connection.getOutputStream()) {
			XmlSerializer xml = Xml.newSerializer();
			xml.setOutput(os, "UTF-8");
			xml.startDocument("UTF-8", null);
			xml.setPrefix("v", ENV);
			xml.startTag(ENV, "Envelope").startTag(ENV, "Body");
			xml.setPrefix(envelope.dotNet ? "" : "n0", out.namespace);
			xml.startTag(out.namespace, out.name);
			for (int i = 0; i < out.names.size(); i++) {
				String ns = envelope.dotNet ? out.namespace : "";
				xml.startTag(ns, out.names.get(i)).text(String.valueOf(out.getProperty(i))).endTag(ns, out.names.get(i));
			}
			xml.endTag(out.namespace, out.name).endTag(ENV, "Body").endTag(ENV, "Envelope");
			xml.endDocument();
		}
		try (InputStream in = connection.getInputStream()) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(in, "UTF-8");
			while (!(parser.next() == XmlPullParser.START_TAG && "Body".equals(parser.getName()))) {
				if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
					throw new java.io.IOException("no SOAP body");
				}
			}
			parser.nextTag();
			// A soap:Fault body becomes an ordinary SoapObject named Fault in this stub. ksoap2
			// itself turns a fault into a SoapFault, which getResponse throws.
			SoapObject result = new SoapObject(parser.getNamespace(), parser.getName());
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				result.addProperty(parser.getName(), parser.nextText());
			}
			envelope.bodyIn = result;
		}
	}
}
