/*
 * Runs real HTTP downloads against a local server bound to loopback and checks what reaches the
 * native callbacks. A good fetch delivers its body and progress. A refused connection, a malformed
 * URL and a 404 each report failure. Downloads finish on other threads, so the tests poll with
 * NativeLog.await. Each downloadUrl call answers an id, counting up from 1 in these tests, and the
 * callbacks carry that id.
 */
package com.zalterex.ike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

	private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

	@Test
	public void downloadDeliversTheWholeBodyAfterItsProgress() throws Exception {
		final byte[] body = new byte[10000];
		// Port 0 lets the system pick a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
		server.createContext("/egg", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			Robolectric.buildActivity(IkeActivity.class).setup();
			assertEquals(1, IkeActivity.downloadUrl(
					"http://" + LOOPBACK.getHostAddress() + ":" + server.getAddress().getPort() + "/egg"));

			// The callback reports id 1, status 0 and all 10000 bytes, and the last progress
			// report must be 100.
			assertEquals(List.of("urlDownloadDone(1, 0, byte[10000])"), NativeLog.await("urlDownloadDone", 1));
			List<String> progress = NativeLog.calls("urlDownloadProgressIndicator");
			assertFalse(progress.isEmpty());
			assertEquals("urlDownloadProgressIndicator(1, 100)", progress.get(progress.size() - 1));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void downloadThatCantBeFetchedReportsFailure() throws Exception {
		int closedPort;
		// Binding a socket and then closing it yields a port with nothing listening, so that fetch
		// fails to connect.
		try (ServerSocket socket = new ServerSocket(0, 1, LOOPBACK)) {
			closedPort = socket.getLocalPort();
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
		server.createContext("/", exchange -> {
			// A length of -1 sends no body, so /none answers a bare 404.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		try {
			Robolectric.buildActivity(IkeActivity.class).setup();
			assertEquals(1, IkeActivity.downloadUrl("http://" + LOOPBACK.getHostAddress() + ":" + closedPort + "/egg"));
			assertEquals(2, IkeActivity.downloadUrl("not a url"));
			assertEquals(3, IkeActivity.downloadUrl(
					"http://" + LOOPBACK.getHostAddress() + ":" + server.getAddress().getPort() + "/none"));

			// The lines are compared as sets because the three downloads may finish in any order.
			// Each fails with status -1 and an empty body.
			assertEquals(Set.of("urlDownloadDone(1, -1, byte[0])", "urlDownloadDone(2, -1, byte[0])",
					"urlDownloadDone(3, -1, byte[0])"), Set.copyOf(NativeLog.await("urlDownloadDone", 3)));
		} finally {
			server.stop(0);
		}
	}
}
