/*
 * Port that remembers its owning device and never connects: the final isConnectable refuses every
 * partner, and the connection callbacks and applyProperty ignore their input. setTooltip only
 * calls the superclass.
 */
package com.peltadex.studio.impl;

import com.peltadex.studio.Connection;
import com.peltadex.studio.Device;
import com.peltadex.studio.Port;
import com.peltadex.studio.PortType;

public class MissingPort extends Port {
	private final Device owner;
	
	public MissingPort(String name, PortType type, Device owner) {
		super(name, type);
		
		this.owner = owner;
	}

	protected void applyProperty(String key, String value) {
	}

	protected void connectionAdded(Connection conn) {
		// no operation
	}

	protected void connectionRemoved(Connection conn) {
		// no operation
	}
	
	public final boolean isConnectable(Port partner) {
		// missing ports are not really connectable
		return false;
	}

	protected void setTooltip(String tooltip) {
		super.setTooltip(tooltip);
	}
	
	protected final Device getOwner() {
		return owner;
	}
}
