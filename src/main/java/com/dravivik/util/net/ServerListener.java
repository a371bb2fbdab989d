package com.dravivik.util.net;

import java.util.EventListener;

/**
 * Listener for server events.
 */
public interface ServerListener extends EventListener {
	/**
	 * Invoked when the server has been started.
	 * 
	 * @param server the server.
	 */
	void serverStarted(Server server);

	/**
	 * Invoked when the server has been stopped.
	 * 
	 * @param server the server.
	 */
	void serverStopped(Server server);

	/**
	 * Invoked when the server is starting and has not been started yet.
	 * 
	 * @param server the server.
	 */
	void serverStarting(Server server);

	/**
	 * Invoked when the server is about to be stopped.
	 * 
	 * @param server the server.
	 */
	void serverStopping(Server server);
}
