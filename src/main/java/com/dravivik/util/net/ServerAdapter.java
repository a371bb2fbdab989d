/*
 * Implements every ServerListener callback as a no-op, so subclasses override only the events they
 * need.
 */
package com.dravivik.util.net;

public class ServerAdapter implements ServerListener {
	public void serverStarted(Server server) {
	}

	public void serverStarting(Server server) {
	}

	public void serverStopped(Server server) {
	}

	public void serverStopping(Server server) {
	}
}
