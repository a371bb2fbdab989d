package com.dravivik.util.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.net.filter.AllOfManyInetAddressFilter;
import com.dravivik.util.net.filter.AllowedInetAddressFilter;
import com.dravivik.util.net.filter.DeniedInetAddressFilter;
import com.dravivik.util.net.filter.LocalInetAddressFilter;
import com.dravivik.util.net.filter.OneOfManyInetAddressFilter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The TCP server base that the media server (019) builds on: it accepts clients on 127.0.0.1,
 * runs each handshake in its own thread, and turns clients away by its limits and address filter.
 */
@Timeout(30)
class ServerHandshakeTest {

	/** Settings as the media server keeps them. */
	public static class Config extends AbstractServerConfig {
		/**
		 * Config declares no settings of its own; every setter used below comes from
		 * AbstractServerConfig.
		 */
		private static final long serialVersionUID = 1L;
	}

	/** Answers "hello" with "welcome" and keeps the connection; refuses anything else. */
	static class GreetingServer extends AbstractServer {
		/**
		 * Counted down as soon as any handshake starts, so a test can wait until the server is
		 * inside one; it stays at 1 if no handshake ever ran.
		 */
		final CountDownLatch entered = new CountDownLatch(1);

		GreetingServer(ServerConfig config) {
			super("GreetingServer", config);
		}

		/**
		 * Returning false turns the client away, and the client then reads end of stream (null
		 * from readLine in `greet`).
		 */
		protected boolean handshake(Handshake handshake) throws Exception {
			entered.countDown();
			Socket s = handshake.getSocket();
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
			if (!"hello".equals(in.readLine())) {
				return false;
			}
			// Autoflush is on so "welcome" leaves at once; without it the client would wait for a
			// line that is never sent.
			PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.US_ASCII), true);
			out.println("welcome");
			return true;
		}
	}

	private static Config config() {
		Config c = new Config();
		// Port 0 lets the system pick a free port; the real one is read back from getSocketAddress
		// after start.
		c.setSocketAddress(new InetSocketAddress("127.0.0.1", 0));
		c.setHandshakeTimeout(10000);
		return c;
	}

	/**
	 * Both the connect and the read give up after 5 s; the method returns null when the server
	 * closes the connection without replying.
	 */
	private static String greet(SocketAddress server, String word) throws Exception {
		try (Socket s = new Socket()) {
			s.connect(server, 5000);
			s.setSoTimeout(5000);
			new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.US_ASCII), true).println(word);
			return new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII)).readLine();
		}
	}

	/** A turned-away client sees its connection closed: end of stream. */
	private static boolean closedByServer(Socket s) throws Exception {
		s.setSoTimeout(5000);
		// read returns -1 at end of stream; if the server kept the connection open and silent, a
		// SocketTimeoutException would be thrown instead.
		return s.getInputStream().read() == -1;
	}

	@Test
	void acceptsAClientAndStopsCleanly() throws Exception {
		GreetingServer server = new GreetingServer(config());
		List<String> events = new CopyOnWriteArrayList<String>();
		// Records the four lifecycle callbacks in the order they fire; the list is thread-safe
		// because the callbacks may not run on the test thread.
		server.addServerListener(new ServerListener() {
			public void serverStarting(Server s) { events.add("starting"); }
			public void serverStarted(Server s) { events.add("started"); }
			public void serverStopping(Server s) { events.add("stopping"); }
			public void serverStopped(Server s) { events.add("stopped"); }
		});
		server.start();
		try {
			InetSocketAddress bound = (InetSocketAddress) server.getSocketAddress();
			assertTrue(bound.getPort() > 0);
			assertEquals("welcome", greet(bound, "hello"));
			assertEquals(null, greet(bound, "who?"), "a failed handshake closes the connection");
			// While the server is running, starting it again or swapping its config throws
			// IllegalStateException.
			assertThrows(IllegalStateException.class, server::start);
			assertThrows(IllegalStateException.class, () -> server.setServerConfig(config()));
		} finally {
			server.stop();
		}
		assertEquals(Server.STATUS_STOPPED, server.getStatus());
		assertEquals(List.of("starting", "started", "stopping", "stopped"), events);
		// a stopped server can start again
		server.start();
		assertEquals("welcome", greet(server.getSocketAddress(), "hello"));
		server.stop();
	}

	@Test
	void limitsAndAddressFilterTurnClientsAway() throws Exception {
		Config c = config();
		c.setMaxConcurrentHandshakesPerAddress(1);
		GreetingServer server = new GreetingServer(c);
		server.start();
		try (Socket pending = new Socket()) {
			SocketAddress addr = server.getSocketAddress();
			pending.connect(addr, 5000);
			// Waiting for the latch makes sure the first handshake is already counted before the
			// second client connects.
			assertTrue(server.entered.await(5, TimeUnit.SECONDS));
			// the first client's handshake is still open, so a second one from 127.0.0.1 is refused
			try (Socket second = new Socket()) {
				second.connect(addr, 5000);
				assertTrue(closedByServer(second));
			}
			// Finishing the pending handshake frees the address's slot.
			new PrintWriter(pending.getOutputStream(), true).println("hello");
			assertEquals("welcome", new BufferedReader(new InputStreamReader(pending.getInputStream())).readLine());
			// once that handshake is over, the address may connect again
			for (long end = System.currentTimeMillis() + 5000; server.getHandshakeCount() > 0
					&& System.currentTimeMillis() < end;) {
				Thread.sleep(10);
			}
			// This succeeds only because the polling above waited, for up to 5 s, until the
			// handshake count dropped back to 0.
			assertEquals("welcome", greet(addr, "hello"));
		} finally {
			server.stop();
		}

		// The filter denies the loopback address itself, so the server closes the connection
		// before any handshake runs.
		InetAddressList denied = new InetAddressList();
		denied.add(InetAddress.getByName("127.0.0.1"));
		Config d = config();
		d.setInetAddressFilter(new DeniedInetAddressFilter(denied));
		GreetingServer guarded = new GreetingServer(d);
		guarded.start();
		try (Socket s = new Socket()) {
			s.connect(guarded.getSocketAddress(), 5000);
			assertTrue(closedByServer(s));
			assertEquals(1, guarded.entered.getCount(), "no handshake for a denied address");
		} finally {
			guarded.stop();
		}
	}

	@Test
	void addressRangesListsAndCombinedFilters() throws Exception {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		InetAddress lan = InetAddress.getByName("192.168.1.77");
		InetAddress v6 = InetAddress.getByName("::1");
		InetAddressRange net = new InetAddressRange(InetAddress.getByName("192.168.1.200"),
				InetAddress.getByName("255.255.255.0"));
		assertTrue(net.contains(lan));
		assertFalse(net.contains(InetAddress.getByName("192.168.2.77")));
		assertFalse(net.contains(v6), "an IPv6 address never matches an IPv4 range");

		InetAddressFilter lanOrLocal = new OneOfManyInetAddressFilter(new InetAddressFilter[] {
				new AllowedInetAddressFilter(net), new LocalInetAddressFilter() });
		assertTrue(lanOrLocal.accept(lan));
		assertTrue(lanOrLocal.accept(v6));
		assertFalse(lanOrLocal.accept(InetAddress.getByName("10.0.0.1")));

		InetAddressList banned = new InetAddressList(new InetAddress[] { lan });
		InetAddressFilter lanButBanned = new AllOfManyInetAddressFilter(new InetAddressFilter[] {
				new AllowedInetAddressFilter(net), new DeniedInetAddressFilter(banned) });
		assertFalse(lanButBanned.accept(lan));
		assertTrue(lanButBanned.accept(InetAddress.getByName("192.168.1.5")));
		assertTrue(banned.remove(lan));
		// Removing the address from the list changes the filter's answer, so the filter reads the
		// list as it is now and not a copy.
		assertTrue(lanButBanned.accept(lan));
		assertTrue(new AllowedInetAddressFilter(InetAddressConst.ALL_ADDRESSES).accept(local));
	}
}
