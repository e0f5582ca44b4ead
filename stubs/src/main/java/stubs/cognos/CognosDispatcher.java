package stubs.cognos;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for a Cognos dispatcher's version pages on 127.0.0.1: {@code /p2pd/servlet}, the Content Manager page whose
 * "Build:" span holds a span with the version ({@code font}: font tags), and {@code /p2pd/version.xml}, the ReportNet
 * version document with the version's numbers on p2:clientVersion and p2:serverVersion, both for the version it is
 * given. In ReportNet mode the servlet page answers 404, so only version.xml tells the version.
 * Start by hand: {@code java stubs.cognos.CognosDispatcher <port> <version> [font | reportnet]}.
 */
public class CognosDispatcher {
	public static HttpServer start(int port, String version, String mode) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		String[] parts = (version + ".0.0.0").split("\\.");
		String tag = "font".equals(mode) ? "font" : "span", product = " productMajor=\"" + parts[0] + "\" productMinor=\""
				+ parts[1] + "\" releaseMinor=\"" + parts[2] + "\"/>\n";
		server.createContext("/p2pd/servlet", exchange -> answer(exchange, "reportnet".equals(mode) ? null
				: "<!DOCTYPE html>\n<html><body><table><tr><td><" + tag + " class=\"label\">Build:  <" + tag + " class=\"value\">"
						+ version + "</" + tag + "></" + tag + "></td></tr></table></body></html>\n"));
		server.createContext("/p2pd/version.xml", exchange -> answer(exchange, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<p2:versionInfo xmlns:p2=\"http://developer.cognos.com/schemas/clientversion/1/\" fullVersion=\"" + version
				+ "\">\n  <p2:clientVersion" + product + "  <p2:serverVersion" + product + "</p2:versionInfo>\n"));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, String page) throws IOException {
		byte[] body = page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(page == null ? 404 : 200, page == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), args[1], args.length > 2 ? args[2] : null);
		System.out.println("Cognos dispatcher stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/p2pd/servlet/dispatch");
	}
}
