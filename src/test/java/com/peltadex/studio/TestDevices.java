/*
 * Builds a device provider that offers exactly one device info, "Box". createDevice turns that
 * into a Box with an "in" and an "out" SignalPort. Ports connect only when both sides use the
 * single SIGNAL type instance. Each Box appends "activate" or "deactivate" to its public calls
 * list, which lets tests check both the order and the number of calls.
 */
package com.peltadex.studio;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * Test fixture: a device provider whose one device, "Box", has an input and an output port that
 * connect to each other. Each box records its activations.
 */
public class TestDevices extends DeviceProvider {

	public static final String NAME = "TestDevices";

	/**
	 * The type matches only itself by identity, so no other port type can connect to a Signal
	 * port.
	 */
	public static final PortType SIGNAL = new AbstractPortType() {
		public String getName() { return "Signal"; }
		public boolean isConnectable(PortType fromType) { return fromType == this; }
		public String getTooltip() { return null; }
		public Icon getIcon(int i) { return null; }
		public Object getPreferredLayoutConstraint() { return null; }
	};

	public static class SignalPort extends Port {
		public SignalPort(String name) { super(name, SIGNAL); }
		public boolean isConnectable(Port fromPort) { return fromPort.getType() == SIGNAL; }
		protected void connectionAdded(Connection cable) { }
		protected void connectionRemoved(Connection cable) { }
	}

	public static class Box extends Device {
		/**
		 * The log is appended in the order the studio calls the device, and it is never cleared.
		 */
		public final List<String> calls = new ArrayList<String>();

		public Box(DeviceProvider provider, String name) throws StudioException {
			super(provider, name);
			addPort(new SignalPort("in"));
			addPort(new SignalPort("out"));
		}

		/**
		 * Returns null for an unknown name, whereas TestStudio.port throws for one.
		 */
		public Port port(String name) {
			for (Port p : getPorts()) {
				if (p.getName().equals(name)) return p;
			}
			return null;
		}

		protected void activate() { calls.add("activate"); }
		protected void deactivate() { calls.add("deactivate"); }
		protected void applyProperty(String key, String value) { }
	}

	public TestDevices() {
		super(NAME);
		addDeviceInfo(new DeviceInfo("Box", "Test"));
	}

	public void refreshDeviceInfo() { }

	public Device createDevice(DeviceInfo devInfo) throws StudioException {
		return new Box(this, devInfo.getDeviceName());
	}

	/**
	 * Only the name "Signal" resolves to a type, and any other name gives null.
	 */
	public PortType getPortType(String qname) {
		return SIGNAL.getName().equals(qname) ? SIGNAL : null;
	}
}
