package oracle.wireless.me;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Vector;

import com.sun.net.httpserver.HttpServer;

/** An HTTP server on 127.0.0.1 for the tests: records each request and answers what the test set. */
public class RpcServer {
	public final HttpServer http;
	/** Each request's body and its "cookie" header (null when none), in order. */
	public final Vector bodies = new Vector(), cookies = new Vector();
	/**
	 * The handler thread reads these while the test thread sets them, hence volatile. reply must
	 * be set before the first request, or the handler fails on null.
	 */
	public volatile String reply, setCookie;
	public volatile int status = 200;

	public RpcServer(int port) throws IOException {
		// Port 0 lets the system pick a free port; url() reports the one actually bound.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", x -> {
			InputStream in = x.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != -1;)
				body.write(b);
			bodies.addElement(body.toString("UTF-8"));
			// String.valueOf turns a missing header into the text "null", so the Vector holds
			// strings only.
			cookies.addElement(String.valueOf(x.getRequestHeaders().getFirst("cookie")));
			if (setCookie != null)
				x.getResponseHeaders().add("Set-Cookie", setCookie);
			byte[] out = reply.getBytes("UTF-8");
			// The length is the UTF-8 byte count, which can exceed the string's length.
			x.sendResponseHeaders(status, out.length);
			x.getResponseBody().write(out);
			x.close();
		});
		http.start();
	}

	public String url() {
		// The path is arbitrary: the context "/" takes every path.
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/RPC2";
	}

	public String last() {
		return (String) bodies.lastElement();
	}

	/** A methodResponse holding one value, given as the XML inside <value>. */
	public static String reply(String value) {
		return "<?xml version=\"1.0\"?>\n<methodResponse><params><param><value>" + value
				+ "</value></param></params></methodResponse>";
	}

	/** A reply holding an array of strings. */
	public static String strings(String... items) {
		StringBuilder b = new StringBuilder("<array><data>");
		for (String s : items)
			b.append("<value><string>").append(s).append("</string></value>");
		return reply(b.append("</data></array>").toString());
	}

	public static String fault(String text) {
		return "<?xml version=\"1.0\"?>\n<methodResponse><fault><value><struct><member><name>faultCode</name><value><int>4</int></value></member>"
				+ "<member><name>faultString</name><value><string>" + text + "</string></value></member></struct></value></fault></methodResponse>";
	}
}
