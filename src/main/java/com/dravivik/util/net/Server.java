package com.dravivik.util.net;

import java.net.SocketAddress;

/**
 * Basic interface for servers.
 */
public interface Server {
	/** State constant for stopped server. */
	public static final int STATUS_STOPPED = 0;

	/** State constant for started server. */
	public static final int STATUS_STARTED = 1;

	/** State constant for starting server. */
	public static final int STATUS_STARTING = 2;

	/** State constant for stopping server. */
	public static final int STATUS_STOPPING = 3;

	/**
	 * Returns the name of server.
	 * 
	 * @return The name of server.
	 */
	String getName();

	/**
	 * Returns the socket address this server listens on.
	 * 
	 * @return The socket address this server listens on.
	 */
	SocketAddress getSocketAddress();

	/**
	 * Returns the status of this server.
	 * 
	 * @return The status of this server.
	 */
	int getStatus();

	/**
	 * Starts this server.
	 * 
	 * @exception Exception if cannot start server.
	 */
	void start() throws Exception;

	/**
	 * Stops this server.
	 * 
	 * @exception Exception if cannot stop server properly.
	 */
	void stop() throws Exception;

	/**
	 * Adds the server listener.
	 * 
	 * @param l the listener.
	 */
	void addServerListener(ServerListener l);

	/**
	 * Removes the server listener.
	 * 
	 * @param l the listener.
	 */
	void removeServerListener(ServerListener l);
}
