package com.dravivik.util.net;

import java.net.SocketAddress;

/**
 * Read-only server settings; all time values are in milliseconds.
 */
public interface ServerConfig {
	public static final int DEFAULT_THREAD_PRIORITY = 0;
	/**
	 * Timeout and warning interval defaults are in milliseconds, so 60000 is one minute.
	 */
	public static final int DEFAULT_HANDSHAKE_TIMEOUT = 60000;
	public static final int DEFAULT_WARNING_INTERVAL = 60000;
	public static final int DEFAULT_MAX_HANDSHAKES = 50;
	/**
	 * With 10 per address out of 50 in total, at least five remote addresses are needed to reach
	 * the overall limit.
	 */
	public static final int DEFAULT_MAX_HANDSHAKES_PER_ADDR = 10;

	/**
	 * Returns the address this server listens.
	 * 
	 * @return The address to listen
	 */
	SocketAddress getSocketAddress();

	/**
	 * Returns the maximum number of queued incoming connections to allow on the listening socket.
	 * 
	 * @return The socket backlog
	 */
	int getBacklog();

	/**
	 * Returns the address filter used to filter incoming connections.
	 * 
	 * @return The address filter.
	 */
	InetAddressFilter getInetAddressFilter();

	/**
	 * Returns the timeout period for handshake, in milliseconds.
	 * 
	 * @return The timeout period for handshake, in milliseconds.
	 */
	int getHandshakeTimeout();

	/**
	 * Returns the interval of warning messages for hanging handshakes.
	 * 
	 * @return The interval, in milliseconds.
	 */
	int getHandshakeWarningInterval();

	/**
	 * Returns maximum count of handshakes performed concurrently.
	 * 
	 * @return The count.
	 */
	int getMaxConcurrentHandshakes();

	/**
	 * Returns maximum count of handshakes performed concurrently per remote address.
	 * 
	 * @return The count.
	 */
	int getMaxConcurrentHandshakesPerAddress();

	/**
	 * Returns the priority level of server thread.
	 * 
	 * @return The priority level of server thread.
	 */
	int getServerThreadPriority();

	/**
	 * Returns the priority level of handshake thread.
	 * 
	 * @return The priority level of handshake thread.
	 */
	int getHandshakeThreadPriority();
}
