/*
 * Tests the XML-RPC client in Connection, Service and Response against an RpcServer on a free
 * local port. call() starts the server on first use and then reuses one Service named "name", so
 * every invoke goes out as "name.method"; later calls only swap the canned reply. The checks cover
 * how parameters are encoded, how each reply type reads through the Response getters, the session
 * cookie round trip, and the ways a call can fail. stop() shuts the server after each test that
 * started one.
 */
package oracle.wireless.me.core;

import static oracle.wireless.me.RpcServer.reply;
import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import oracle.wireless.me.RpcServer;

public class ConnectionTest {
	RpcServer server;
	Service service;

	Response call(String replyXml) throws Exception {
		if (server == null) {
			server = new RpcServer(0);
			service = new Connection(server.url()).createService("name");
		}
		server.reply = replyXml;
		return service.invoke("method", new Vector());
	}

	@After
	public void stop() {
		if (server != null)
			server.http.stop(0);
	}

	/**
	 * Takes alternating names and raw XML values; an odd count of arguments throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static String struct(String... nameValue) {
		StringBuilder b = new StringBuilder("<struct>");
		for (int i = 0; i < nameValue.length; i += 2)
			b.append("<member><name>").append(nameValue[i]).append("</name><value>").append(nameValue[i + 1]).append("</value></member>");
		return b.append("</struct>").toString();
	}

	static Vector list(Enumeration e) {
		Vector v = new Vector();
		while (e.hasMoreElements())
			v.addElement(e.nextElement());
		return v;
	}

	@Test
	public void invokeSendsTypedCallAndReadsRepliesThroughGetters() throws Exception {
		// This first call creates the server and service; its reply stays set, so the direct
		// invoke below gets the same two strings.
		call(RpcServer.strings("x", "y"));
		Vector params = new Vector();
		params.addElement("a<b");
		params.addElement(new Integer(5));
		params.addElement(Boolean.TRUE);
		params.addElement(new Date(1136196000000L));
		// A null element is sent as the string "__null__", as the last pattern checks.
		params.addElement(null);
		Response r = service.invoke("method", params);
		String sent = server.last();
		assertTrue(sent, sent.contains("<methodName>name.method</methodName>"));
		// Each search starts where the last match was found, so the values must appear in the
		// order they were added.
		int at = 0;
		for (String v : new String[] { "<string>a&lt;b</string>", "<i4>5</i4>", "<boolean>1</boolean>",
				"<dateTime.iso8601>2006-01-02T10:00:00.000Z</dateTime.iso8601>", "<string>__null__</string>" }) {
			at = sent.indexOf("<value>" + v + "</value>", at);
			assertTrue(v, at > 0);
		}
		assertEquals("[x, y]", list(r.getEnumeration()).toString());

		// The members named __v0__ and __v1__ are enumerated by index, not by document order: v1
		// comes first in the XML, yet the result is [a, b].
		r = call(reply(struct("__v1__", "<string>b</string>", "__v0__", "<string>a</string>")));
		assertEquals("[a, b]", list(r.getEnumeration()).toString());

		r = call(reply("<int>42</int>"));
		assertEquals(42, r.getInt());
		assertEquals("42", r.getString());
		assertFalse(r.getBoolean());

		r = call(reply("<boolean>1</boolean>"));
		assertEquals(1, r.getInt());
		assertEquals("true", r.getString());
		assertTrue(r.getBoolean());
		assertEquals(0, call(reply("<boolean>0</boolean>")).getInt());

		// Entities are decoded only once, so "&amp;gt;" becomes the literal "&gt;".
		assertEquals("a < b & \"c\" &gt;", call(reply("<string>a &lt; b &amp; &quot;c&quot; &amp;gt;</string>")).getString());

		r = call(reply("<dateTime.iso8601>2006-01-02T10:00:00Z</dateTime.iso8601>"));
		assertEquals(1136196000000L, r.getDate().getTime());
		assertEquals(r.getDate().toString(), r.getString());
		assertEquals(r.getDate(), call(reply("<dateTime.iso8601>20060102T10:00:00Z</dateTime.iso8601>")).getDate());
		// The offset is taken off the time: +05:30 is 330 minutes, so the instant is 330 × 60000
		// ms earlier than the Z form, and -01:00 gives 60 minutes later.
		r = call(reply("<dateTime.iso8601>2006-01-02T10:00:00+05:30</dateTime.iso8601>"));
		assertEquals(1136196000000L - 330 * 60000L, r.getDate().getTime());
		r = call(reply("<dateTime.iso8601>2006-01-02T10:00:00-01:00</dateTime.iso8601>"));
		assertEquals(1136196000000L + 60 * 60000L, r.getDate().getTime());

		// With no zone designator the time is read in the JVM's default zone, so the expected
		// value comes from a default Calendar; the fraction .25 is 250 ms.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2006, Calendar.JANUARY, 2, 10, 0, 0);
		c.set(Calendar.MILLISECOND, 250);
		assertEquals(c.getTime(), call(reply("<dateTime.iso8601>2006-01-02T10:00:00.25</dateTime.iso8601>")).getDate());
	}

	@Test
	public void sessionCookieIsSentWithTheNextCall() throws Exception {
		call(reply("<int>1</int>"));
		// The cookie comes with the second reply, so only the third request sends it, without its
		// Path attribute, and it is kept after the server stops sending Set-Cookie.
		server.setCookie = "JSESSIONID=abc; Path=/";
		call(reply("<int>1</int>"));
		server.setCookie = null;
		call(reply("<int>1</int>"));
		assertEquals("[null, null, JSESSIONID=abc]", server.cookies.toString());
	}

	@Test
	public void failuresGiveServiceExceptionsOrErrorResponse() throws Exception {
		try {
			call(RpcServer.fault("no such method"));
			fail();
		} catch (ServiceException e) {
			assertEquals("no such method", e.getMessage());
		}
		// Any status other than 200 counts as a connection failure, even when the body is valid.
		server.status = 500;
		try {
			call(reply("<int>1</int>"));
			fail();
		} catch (ServiceException e) {
			assertEquals(ServiceException.CONNECTION_FAILED, e.getErrorCode());
		}
		server.status = 200;

		// An errorCode/errorString struct raises no exception: the Response carries the code and
		// the message, and getEnumeration gives null.
		Response r = call(reply(struct("errorCode", "<int>3</int>", "errorString", "<string>bad</string>")));
		assertEquals(3, r.getReturnCode());
		assertEquals("bad", r.getErrorMsg());
		assertNull(r.getEnumeration());

		// Once the socket is closed, nothing is likely to listen on the port, so the connect
		// fails.
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		try {
			new Connection("http://127.0.0.1:" + port + "/").createService("name").invoke("method", new Vector());
			fail();
		} catch (ServiceException e) {
			assertEquals(ServiceException.CONNECTION_FAILED, e.getErrorCode());
		}
	}
}
