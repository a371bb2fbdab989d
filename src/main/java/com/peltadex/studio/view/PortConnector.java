package com.peltadex.studio.view;

import com.dravivik.util.visual.Connector;
import com.dravivik.util.visual.VisualComponent;
import com.peltadex.studio.Port;

import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * The component that shows one port of a device inside its DeviceComponent. It paints a small box
 * with the port type's icon centred on it and is the connector that connection lines and port
 * clicks are matched against.
 */
public class PortConnector extends JComponent implements Connector {

	private final DeviceComponent deviceComponent;

	private final Port port;

	private final Icon icon;

	public PortConnector(DeviceComponent deviceComponent, Port port, Icon icon) {
		this.deviceComponent = deviceComponent;
		this.port = port;
		this.icon = icon;
	}

	public Port getPort() {
		return port;
	}

	public Icon getIcon() {
		return icon;
	}

	/**
	 * @see com.dravivik.util.visual.Connector#getVisualComponent()
	 */
	public VisualComponent getVisualComponent() {
		return deviceComponent;
	}

	protected void paintComponent(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		g.setColor(getForeground());
		g.drawRect(2, 2, w - 5, h - 5);
		if (icon != null) {
			icon.paintIcon(this, g, (w - icon.getIconWidth()) / 2, (h - icon.getIconHeight()) / 2);
		}
	}
}
