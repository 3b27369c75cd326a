/*
 * Stand-in for the web server that receives form submissions and document uploads: a small
 * com.sun.net.httpserver server on localhost that answers every request with 200 OK and stores
 * what it received (method, path, query, content type and body), with the parts of a
 * multipart/form-data body split out.
 */
package hosts.http;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpReceiver {
	private final HttpServer server;
	private final List<Request> requests = new ArrayList<>();

	/** One request as received. */
	public static class Request {
		public String method, path, query, contentType;
		public byte[] body;
		/** Parts of a multipart/form-data body by field name. */
		public final Map<String, Part> parts = new LinkedHashMap<>();
	}

	/** One part of a multipart/form-data body. */
	public static class Part {
		public String fileName;
		public byte[] data;
	}

	/** Starts a server on a free port of the loopback address. */
	public HttpReceiver() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			Request r = new Request();
			r.method = exchange.getRequestMethod();
			r.path = exchange.getRequestURI().getPath();
			r.query = exchange.getRequestURI().getRawQuery();
			r.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			try (InputStream in = exchange.getRequestBody()) {
				r.body = in.readAllBytes();
			}
			splitParts(r);
			synchronized (requests) {
				requests.add(r);
			}
			System.out.println(r.method + " " + r.path + " " + r.contentType + " " + r.body.length + " bytes " + r.parts.keySet());
			byte[] answer = "OK\n".getBytes(StandardCharsets.US_ASCII);
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
	}

	/** Starts the server and leaves it running; it prints its URL and a line per request. */
	public static void main(String[] args) throws IOException {
		System.out.println(new HttpReceiver().getURL());
	}

	/** The base URL of the server, such as http://127.0.0.1:41234/ */
	public String getURL() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
	}

	public List<Request> getRequests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	public void stop() {
		server.stop(0);
	}

	private static void splitParts(Request r) {
		if (r.contentType == null || !r.contentType.toLowerCase().startsWith("multipart/form-data"))
			return;
		int b = r.contentType.indexOf("boundary=");
		if (b < 0)
			return;
		String boundary = r.contentType.substring(b + 9).trim();
		if (boundary.startsWith("\"") && boundary.endsWith("\""))
			boundary = boundary.substring(1, boundary.length() - 1);
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(r.body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < r.body.length && r.body[start] == '-' && r.body[start + 1] == '-')
				break;
			start += 2; // CRLF after the delimiter
			int headersEnd = indexOf(r.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(r.body, delimiter, start);
			if (headersEnd < 0 || next < 0)
				break;
			String headers = new String(r.body, start, headersEnd - start, StandardCharsets.UTF_8);
			int dataEnd = next - 2; // CRLF before the next delimiter
			Part part = new Part();
			part.data = java.util.Arrays.copyOfRange(r.body, headersEnd + 4, Math.max(headersEnd + 4, dataEnd));
			part.fileName = attribute(headers, "filename");
			String name = attribute(headers, "name");
			if (name != null)
				r.parts.put(name, part);
			pos = next;
		}
	}

	private static String attribute(String headers, String key) {
		int i = headers.indexOf(" " + key + "=\"");
		if (i < 0)
			i = headers.indexOf(";" + key + "=\"");
		if (i < 0)
			return null;
		int s = i + key.length() + 3;
		int e = headers.indexOf('"', s);
		return e < 0 ? null : headers.substring(s, e);
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (data[i + j] != what[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
