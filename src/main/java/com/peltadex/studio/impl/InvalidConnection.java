/*
 * Subclass of Connection for invalid connections; adds no behaviour of its own.
 */
package com.peltadex.studio.impl;

import com.peltadex.studio.Connection;
import com.peltadex.studio.Port;

public class InvalidConnection extends Connection {
	public InvalidConnection(Port source, Port target) {
		super(source, target);
	}
}
