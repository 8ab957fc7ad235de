/*
 * Stand-in for the licence web service that WebserviceUtils calls (http://service.example/
 * WebService.asmx, AppSumApi): a small SOAP server on 127.0.0.1 at the port in http.proxyPort,
 * so that with http.proxyHost=127.0.0.1 the app's requests land here and nothing reaches a real
 * host. CheckAccess is always refused (access "0"); DeviceSum is acknowledged and printed.
 */
package licence;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LicenceServer {
	private static final Pattern JSON = Pattern.compile("<appsumjson[^>]*>([^<]*)<");
	private static HttpServer server;
	/** The last DeviceSum request's JSON. */
	public static volatile String deviceReport;

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
		server.createContext("/", exchange -> {
			String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Matcher m = JSON.matcher(request);
			String json = m.find() ? m.group(1) : "";
			String answer;
			if (json.contains("action:DeviceSum")) {
				deviceReport = json;
				System.out.println("licence stand-in received " + json);
				answer = "{\"action\":\"DeviceSum\",\"params\":{}}";
			} else {
				answer = "{\"action\":\"CheckAccess\",\"params\":{\"access\":\"0\"}}";
			}
			byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
					+ "<soap:Body><AppSumApiResponse xmlns=\"http://api.example/\"><AppSumApiResult>" + answer
					+ "</AppSumApiResult></AppSumApiResponse></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
	}
}
