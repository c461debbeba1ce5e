/*
 * Tests the offline queue in ServiceManager. A call that failed to connect is stored by
 * queueService, listed by getQueuedServices, replayed in the background, and can be cancelled.
 * recordStore() installs MicroEmulator's in-memory record store once for the class, so queued
 * calls live only for the run and are shared by all the tests here. freePort() releases the port
 * it finds, which lets a server bind that port again later, as the replay test does when it brings
 * its server back.
 */
package oracle.wireless.me.core;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.util.Date;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import oracle.wireless.me.RpcServer;

public class QueuedServiceTest {
	@BeforeClass
	public static void recordStore() {
		new org.microemu.app.Common(null).setRecordStoreManager(new org.microemu.util.MemoryRecordStoreManager());
	}

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Invokes a call that fails on a closed port, and queues it. */
	static QueuedService queueFailed(Service s, Vector params) throws Exception {
		// queueService stores the service's last attempted call; on a service with none it throws
		// QUEUE_EMPTY_SERVICE, as the last test shows.
		try {
			s.invoke("method", params);
			fail();
		} catch (ServiceException e) {
			assertEquals(ServiceException.CONNECTION_FAILED, e.getErrorCode());
		}
		return ServiceManager.getInstance().queueService(s);
	}

	static QueuedService find(boolean invoked, QueuedService q) throws Exception {
		// Matches by CSR id rather than by reference, and treats a null array as empty; invoked
		// selects calls that were already replayed instead of pending ones.
		QueuedService[] all = ServiceManager.getInstance().getQueuedServices(invoked);
		for (int i = 0; all != null && i < all.length; i++)
			if (all[i].getCSRId() == q.getCSRId())
				return all[i];
		return null;
	}

	static int pending() throws Exception {
		QueuedService[] all = ServiceManager.getInstance().getQueuedServices(false);
		return all == null ? 0 : all.length;
	}

	@Test(timeout = 90000)
	public void queuedCallIsReplayedWhenServerComesBack() throws Exception {
		int port = freePort();
		RpcServer server = new RpcServer(port);
		// The login reply sets a session cookie, which the replayed call must send again, as the
		// final assertion checks.
		server.setCookie = "JSESSIONID=q1";
		server.reply = RpcServer.reply("<int>1</int>");
		Service s = new Connection(server.url()).createService("queue");
		s.invoke("login", new Vector());
		server.http.stop(0);

		Vector params = new Vector();
		params.addElement("text");
		params.addElement(new Integer(7));
		params.addElement(Boolean.TRUE);
		params.addElement(new Date(1136196000000L));
		QueuedService q = queueFailed(s, params);
		QueuedService stored = find(false, q);
		assertEquals(server.url(), stored.getURL());
		assertEquals("queue", stored.getServiceName());
		assertEquals("method", stored.getMethodName());
		// Parameters of each supported type come back from storage equal to those given.
		assertEquals(params, stored.getParameters());
		assertFalse(q.getInvocationStatus());
		// This server answers 200 with a body that is not XML. The call is still queued, is marked
		// invoked once it is replayed, and getResponse then throws IOException.
		RpcServer busy = new RpcServer(0);
		busy.reply = "<html>busy</html>";
		Service b = new Connection(busy.url()).createService("busy");
		try {
			b.invoke("method", new Vector());
			fail();
		} catch (ServiceException e) {
		}
		QueuedService g = ServiceManager.getInstance().queueService(b);
		// MicroEmulator lists the newest record first: three calls to a server that stays down come
		// before the others, and must not hold them back.
		String down = "http://127.0.0.1:" + freePort() + "/";
		for (int i = 0; i < 3; i++)
			queueFailed(new Connection(down).createService("down"), new Vector());

		// Binding the same port brings the first server back with a new reply; the loop waits
		// until both queued calls are replayed, and the test timeout bounds the wait.
		server = new RpcServer(port);
		server.reply = RpcServer.reply("<string>done</string>");
		try {
			while (!q.getInvocationStatus() || !g.getInvocationStatus())
				Thread.sleep(200);
		} finally {
			server.http.stop(0);
			busy.http.stop(0);
		}
		// The three calls to the dead port stay pending, so cancelAll finds them; removing them
		// keeps them out of the shared store for the other tests.
		assertTrue(ServiceManager.getInstance().cancelAll("down"));
		try {
			g.getResponse();
			fail();
		} catch (java.io.IOException e) {
		}
		assertEquals("done", q.getResponse().getString());
		assertNotNull(find(true, q));
		assertNull(find(false, q));
		// server is now the restarted instance, so last() is the replayed request, which must
		// carry the same XML a direct call would.
		String sent = server.last();
		assertTrue(sent, sent.contains("<methodName>queue.method</methodName>"));
		assertTrue(sent, sent.contains("<string>text</string></value>\n</param>\n<param>\n<value><i4>7</i4></value>\n</param>\n"
				+ "<param>\n<value><boolean>1</boolean></value>\n</param>\n<param>\n<value><dateTime.iso8601>2006-01-02T10:00:00.000Z<"));
		assertEquals("JSESSIONID=q1", server.cookies.lastElement());
	}

	@Test
	public void cancelAllDropsEveryCallOfOneService() throws Exception {
		String url = "http://127.0.0.1:" + freePort() + "/";
		ServiceManager manager = ServiceManager.getInstance();
		QueuedService a1 = queueFailed(new Connection(url).createService("a"), new Vector());
		QueuedService a2 = queueFailed(new Connection(url).createService("a"), new Vector());
		QueuedService b = queueFailed(new Connection(url).createService("b"), new Vector());
		// cancelAll removes only the calls of the named service, so b is still pending afterwards.
		assertTrue(manager.cancelAll("a"));
		assertNull(find(false, a1));
		assertNull(find(false, a2));
		assertNotNull(find(false, b));
		assertTrue(manager.cancel(b));
		// Cancelling a call that is already gone still returns true.
		assertTrue(manager.cancel(b));
		assertNull(find(false, b));
	}

	@Test
	public void callsThatCannotBeStoredAreRefused() throws Exception {
		ServiceManager manager = ServiceManager.getInstance();
		Service s = new Connection("http://127.0.0.1:" + freePort() + "/").createService("c");
		try {
			manager.queueService(s);
			fail();
		} catch (ServiceException e) {
			assertEquals(ServiceException.QUEUE_EMPTY_SERVICE, e.getErrorCode());
		}
		// The invoke accepts a nested Vector and fails only on the connection, but queueing
		// refuses it with UNSUPPORTED_PARAM_TYPE and stores nothing, so the pending count stays
		// the same.
		int before = pending();
		Vector params = new Vector();
		params.addElement(new Vector());
		try {
			queueFailed(s, params);
			fail();
		} catch (ServiceException e) {
			assertEquals(ServiceException.UNSUPPORTED_PARAM_TYPE, e.getErrorCode());
		}
		assertEquals(before, pending());
	}
}
