package com.peltadex.studio.view;

import com.dravivik.util.EditorContext;
import com.dravivik.util.visual.Connector;
import com.dravivik.util.visual.VisualComponent;
import com.peltadex.studio.Device;
import com.peltadex.studio.LayoutPanel;
import com.peltadex.studio.Port;
import com.peltadex.studio.PortType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.LogRecord;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;

/**
 * Visual component that displays a device in the studio panel.
 */
public class DeviceComponent extends JComponent implements VisualComponent {

	private static final long serialVersionUID = 3266239241399278737L;

	/**
	 * Studio panel that owns this component, if any.
	 */
	private RoutingPanel studioPanel;

	/**
	 * Associated device model.
	 */
	private Device device;

	/**
	 * Associated device customizer view.
	 */
	private DeviceCustomizerView deviceCustomizerView;

	/**
	 * Kind of port icon, passed on to the port type.
	 */
	private int iconKind = 1;

	/**
	 * Cached suggested name for the device.
	 */
	private String deviceName;

	/**
	 * List of port connectors displayed by this device.
	 */
	private List connectors = new ArrayList();

	/**
	 * Map of port connectors this device has. This maps from the port to
	 * the connector that represents it.
	 */
	private Map portConnectorMap = new HashMap();

	/**
	 * True if device is selected.
	 */
	private boolean selected;

	/**
	 * True if this device is disabled.
	 */
	private boolean disabled;

	/**
	 * List of errors associated with this device, or null if there are no errors.
	 */
	private LogRecord[] errors;

	/**
	 * Background painter.
	 */
	private Paint backgroundPaint = Color.MAGENTA;

	/**
	 * Background paint to use if the device is selected.
	 */
	private Paint selectedBackgroundPaint = Color.YELLOW;

	/**
	 * Background paint to use if the device is disabled.
	 */
	private Paint disabledBackgroundPaint = Color.LIGHT_GRAY;

	/**
	 * Background paint to use if the device has errors.
	 */
	private Paint errorBackgroundPaint = Color.RED;

	/**
	 * Outline stroke.
	 */
	private Stroke outlineStroke;

	/**
	 * Outline stroke to use if the device is selected.
	 */
	private Stroke selectedOutlineStroke;

	/**
	 * Cursor to use when connecting.
	 */
	private Cursor connectCursor;

	/**
	 * Map of panels in each border location.
	 * The map key is a String containing one of the BorderLayout
	 * constant names, e.g. "North" or "West".
	 */
	private Map panels;

	/**
	 * Panel that holds the title label, displayed in the center.  Specifically,
	 * this is the component that gets added to the center panel.
	 */
	private JPanel titlePanel;

	/**
	 * Label that displays the device title.
	 */
	private JLabel titleLabel;

	/**
	 * Label that displays the device subtitle.
	 */
	private JLabel subtitleLabel;

	/**
	 * Text field that allows the user to edit the device title.
	 */
	private JTextField titleTextField;

	/**
	 * If true, the title text field takes the place of the title
	 * label.  This becomes true when the text field is enabled and
	 * the title of the selected device is clicked on.
	 */
	private boolean titleTextFieldVisible;

	/**
	 * If true, the user can edit the device title in place via the
	 * text field edit box.
	 */
	private boolean titleTextFieldEnabled;

	/**
	 * Old-style properties for this device, if any.
	 */
	private Properties oldDeviceProperties;

	/**
	 * Old-style device controls for this device, if any.
	 */
	private Map oldDeviceControls;

	/**
	 * Old-style layout panel for this device, if any.
	 */
	private LayoutPanel oldDeviceLayoutPanel;

	/**
	 * Handler for mouse events.
	 */
	protected class MouseHandler extends MouseAdapter {

		/**
		 * Acts only on a single, non-popup, unconsumed press on a selected component with title
		 * editing enabled. A press on the title panel opens the editor. Any other press in the
		 * center panel while the editor is open closes it without applying the text, because
		 * applyTitle returns early once the visible flag is false.
		 */
		public void mousePressed(MouseEvent e) {
			super.mousePressed(e);
			if (e.isConsumed()) {
				return;
			}

			if (e.isPopupTrigger()) {
				return;
			}

			if (titleTextFieldEnabled &&
				e.getClickCount() == 1 &&
				isSelected()) {
				int x = e.getX();
				int y = e.getY();
				// getComponentAt returns only a direct child. The center panel's own child is then
				// found by shifting the point into the center panel's coordinates.
				Component comp = getComponentAt(x, y);
				if (comp != null) {
					JPanel centerPanel = (JPanel)panels.get(BorderLayout.CENTER);
					if (comp == centerPanel) {
						Component centerChild = centerPanel.getComponentAt(x - comp.getX(), y - comp.getY());
						if (centerChild == titlePanel && !titleTextFieldVisible) {
							setTitleTextFieldVisible(true);
							return;
						} else
						if (titleTextFieldVisible) {
							setTitleTextFieldVisible(false);
							return;
						}
					}
				}
			}
		}

	} // protected class MouseHandler

	/**
	 * Handler for text field action events.
	 */
	protected class TitleActionHandler implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			applyTitle();
		}

	} // protected class TitleActionHandler

	/**
	 * Handler for text field focus changes.
	 * This applies the title if the field loses focus
	 * after having gained it.
	 */
	protected class TitleFocusHandler extends FocusAdapter {

		/**
		 * Set on focus gain, so a focus loss that was not preceded by a gain does not apply the
		 * title.
		 */
		private boolean owner = false;

		public void focusGained(FocusEvent e) {
			super.focusGained(e);
			owner = true;
		}

		public void focusLost(FocusEvent e) {
			super.focusLost(e);
			if (owner) {
				owner = false;
				// When Enter has already applied the title and hidden the field, this second call
				// returns early because the field is no longer visible. The title is therefore set
				// only once.
				applyTitle();
			}
		}

	} // protected class TitleFocusHandler

	/**
	 * Create a new device component.
	 */
	public DeviceComponent() {
		initDeviceComponent();
	}

	/**
	 * Initialize this component.
	 */
	private void initDeviceComponent() {
		// The five panels are keyed by the BorderLayout constant strings; refresh looks up a port
		// type's preferred layout constraint in this map, so those constraints must use the same
		// strings. North and south lay connectors out in a row, east and west in a column.
		panels = new HashMap();
		setLayout(new BorderLayout());
		JPanel northPanel = new JPanel();
		northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.X_AXIS));
		northPanel.setOpaque(false);
		add(northPanel, BorderLayout.NORTH);
		panels.put(BorderLayout.NORTH, northPanel);
		JPanel southPanel = new JPanel();
		southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.X_AXIS));
		southPanel.setOpaque(false);
		add(southPanel, BorderLayout.SOUTH);
		panels.put(BorderLayout.SOUTH, southPanel);
		JPanel eastPanel = new JPanel();
		eastPanel.setLayout(new BoxLayout(eastPanel, BoxLayout.Y_AXIS));
		eastPanel.setOpaque(false);
		add(eastPanel, BorderLayout.EAST);
		panels.put(BorderLayout.EAST, eastPanel);
		JPanel westPanel = new JPanel();
		westPanel.setLayout(new BoxLayout(westPanel, BoxLayout.Y_AXIS));
		westPanel.setOpaque(false);
		add(westPanel, BorderLayout.WEST);
		panels.put(BorderLayout.WEST, westPanel);
		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.LINE_AXIS));
		centerPanel.setOpaque(false);
		add(centerPanel, BorderLayout.CENTER);
		panels.put(BorderLayout.CENTER, centerPanel);

		titleLabel = new JLabel();
		titleLabel.setOpaque(false);

		titleTextField = new JTextField();
		titleTextField.setOpaque(false);

		titleTextField.addActionListener(new TitleActionHandler());
		titleTextField.addFocusListener(new TitleFocusHandler());
		// An empty compound border gives zero insets, so the field occupies the same space as the
		// label it replaces.
		titleTextField.setBorder(new CompoundBorder());
		Font tlFont = titleLabel.getFont();
		// Same font as the title label, so swapping label and field does not change the title's
		// size.
		titleTextField.setFont(tlFont);

		subtitleLabel = new JLabel();
		subtitleLabel.setOpaque(false);
		Font slFont = subtitleLabel.getFont();
		if (slFont != null) {
			// Keeps the label's font name and size but forces plain style, so the subtitle differs
			// from the title by style only.
			slFont = new Font(slFont.getName(), Font.PLAIN, slFont.getSize());
			subtitleLabel.setFont(slFont);
		}

		titlePanel = new JPanel();
		titlePanel.setOpaque(false);
		titlePanel.setLayout(new GridBagLayout());
		centerPanel.add(titlePanel);

		// Handles in-place title editing; see MouseHandler for the conditions.
		addMouseListener(new MouseHandler());
		setOpaque(false);
		setFocusable(true);
		setBackground(Color.WHITE);
		setToolTipText("Device");
	}

	/**
	 * Get the studio panel that owns this component, if any.
	 */
	public RoutingPanel getStudioPanel() {
		return studioPanel;
	}

	/**
	 * Set the studio panel that owns this component.
	 */
	protected void setStudioPanel(RoutingPanel studioPanel) {
		this.studioPanel = studioPanel;
	}

	/**
	 * Get the device associated with this component.
	 */
	public Device getDevice() {
		return device;
	}

	/**
	 * Set the device associated with this component.
	 */
	public synchronized void setDevice(Device device) {
		// Only stores the device; the display changes when refresh is next called.
		if (this.device == device) return;
		this.device = device;
	}

	/**
	 * Refresh the component's appearance to match
	 * the associated device.
	 */
	public void refresh() {
		// Rebuilds every side panel from the current device. A connector is kept for any port
		// already in portConnectorMap, so connector objects survive a refresh. Connectors for
		// ports no longer reported are dropped when the maps are replaced at the end.
		String devName = null;
		String devTitle = null;
		String devSubtitle = null;
		HashMap newConnectorMap = new HashMap();
		ArrayList newConnectorList = new ArrayList();
		Iterator panelIterator = panels.values().iterator();
		while (panelIterator.hasNext()) {
			JPanel panel = (JPanel)panelIterator.next();
			panel.removeAll();
		}
		JPanel centerPanel = (JPanel)panels.get(BorderLayout.CENTER);
		Device dev;
		LogRecord[] devErrors = null;
		if ((dev = device) != null) {
			setDisabled(!dev.isEnabled());
			devName = dev.getName();
			devTitle = dev.getTitle();
			devSubtitle = dev.getSubtitle();
			Port[] normalPorts = dev.getPorts();
			Port[] missingPorts = dev.getMissingPorts();
			// Missing ports follow the normal ports, so connector indexes run over normal ports
			// first. For example, 3 normal and 2 missing ports give indexes 0-2 and 3-4.
			Port[] ports = new Port[normalPorts.length + missingPorts.length];
			System.arraycopy(normalPorts, 0, ports, 0, normalPorts.length);
			System.arraycopy(missingPorts, 0, ports, normalPorts.length, missingPorts.length);
			if (ports != null) {
				// Add each port to its appropriate side panel
				for (int portIndex = 0; portIndex < ports.length; portIndex++) {
					Port port = ports[portIndex];
					PortConnector connector = (PortConnector)portConnectorMap.get(port);
					// Reuse the existing connector for this port, if any
					if (connector == null) {
						Icon icon = getPortIcon(port);
						connector = new PortConnector(this, port, icon);
						// Connectors with no icon are laid out at 16x16.
						Dimension prefSize = new Dimension(16, 16);
						if (icon != null) {
							prefSize.width = icon.getIconWidth();
							prefSize.height = icon.getIconHeight();
						}
						connector.setPreferredSize(prefSize);
					}
					newConnectorList.add(connector);
					newConnectorMap.put(port, connector);

					// Get preferred port layout
					Object prefLayout = null;
					PortType portType = port.getType();
					if (portType != null) {
						prefLayout = portType.getPreferredLayoutConstraint();
					}
					if (prefLayout == null) {
						// A port with no type, or no preferred constraint, goes to the center
						// panel.
						prefLayout = BorderLayout.CENTER;
					}

					// Measure connector size from its icon
					Rectangle relBounds = new Rectangle();
					relBounds.width = 10;
					relBounds.height = 10;
					Icon icon = connector.getIcon();
					if (icon != null) {
						relBounds.width = icon.getIconWidth();
						relBounds.height = icon.getIconHeight();
					}

					if (connectCursor != null) {
						// Applied on every refresh, so setting a new connect cursor reaches
						// existing connectors at the next refresh.
						connector.setCursor(connectCursor);
					}
					// Place the connector in the side panel for its preferred location.
					JPanel panel = (JPanel)panels.get(prefLayout);
					if (panel == null) {
						// No panel for this location, so fall back to the center panel.
						panel = centerPanel;
					}
					panel.add(connector);
				}
			}
			devErrors = dev.getErrors();
		}
		// Get error records for device.
		setErrors(devErrors);

		if (devTitle == null) {
			// Try to get real device name.
			devTitle = devName;
			if (devTitle == null) {
				// Fall back to the device's string form.
				devTitle = ""+dev;
			}
		}

		// Update title, if editor is still open.
		DeviceCustomizerView customView = deviceCustomizerView;
		if (customView != null) {
			EditorContext editorContext = customView.getEditorContext();
			if (editorContext != null) {
				editorContext.setTitle(devTitle);
			}
		}

		titleLabel.setText(devTitle);
		titleTextField.setText(devTitle);

		if (devSubtitle == null) {
			devSubtitle = "";
		}
		subtitleLabel.setText(devSubtitle);
		// The subtitle row is added only for non-empty text. With a subtitle, the title gets a
		// 6-pixel top inset and no bottom inset; without one, it gets 4 pixels on every side.
		boolean subtitleVisible = devSubtitle.length() > 0;

		// Add either the title label or title text field to the title panel
		titlePanel.removeAll();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		if (subtitleVisible) {
			gbc.insets = new Insets(6, 4, 0, 4);
		} else {
			gbc.insets = new Insets(4, 4, 4, 4);
		}
		if (titleTextFieldVisible) {
			// The text field stretches across the panel width; the label stays at its preferred
			// width.
			gbc.weightx = 1.0;
			gbc.fill = gbc.HORIZONTAL;
			titlePanel.add(titleTextField, gbc);
		} else {
			titlePanel.add(titleLabel, gbc);
		}
		if (subtitleVisible) {
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.insets = new Insets(0, 4, 4, 4);
			titlePanel.add(subtitleLabel, gbc);
		}
		// The removeAll at the start emptied the center panel, so the title panel is re-added
		// after any center-placed connectors.
		centerPanel.add(titlePanel);

		// The new list and map are assigned only after the loop, because the loop must look up
		// connectors for reuse in the previous map.
		deviceName = devName;
		connectors = newConnectorList;
		portConnectorMap = newConnectorMap;
	}

	/**
	 * Get the appropriate icon to use to represent the given port.
	 */
	protected Icon getPortIcon(Port port) {
		if (port == null) return null;
		PortType portType = port.getType();
		if (portType == null) return null;
		return portType.getIcon(iconKind);
	}

	/**
	 * Get the connector at the index specified.
	 * This returns a VisualComponent helper object
	 * that can be used to match up the connections
	 * for this device.
	 */
	public Connector getConnectorAt(int index) {
		// Indexes follow the order built by refresh. An index outside 0 to getConnectorCount()-1
		// throws from the list.
		return (PortConnector)connectors.get(index);
	}

	/**
	 * Get the connector at the specified position in the
	 * studio panel, if any.
	 * This returns a VisualComponent helper object
	 * that can be used to match up the connections
	 * for this device.
	 */
	public Connector getConnectorAtPosition(int x, int y) {
		// x and y are in the parent's coordinates, so they are made local here. Only connectors
		// that are direct children of one of this component's panels are found; anything else
		// returns null.
		x -= getX();
		y -= getY();
		Component comp = getComponentAt(x, y);
		if (comp instanceof JPanel) {
			JPanel panel = (JPanel)comp;
			x -= panel.getX();
			y -= panel.getY();
			comp = panel.getComponentAt(x, y);
			if (comp != null && comp instanceof PortConnector) {
				return (PortConnector)comp;
			}
		}
		return null;
	}

	/**
	 * Get the specified connector's bounds in the
	 * coordinate system of this component's parent.
	 */
	public Rectangle getConnectorBounds(Connector c) {
		PortConnector pc = (PortConnector)c;
		Rectangle rect = pc.getBounds();
		Container parent = pc.getParent();
		// Adds the offset of each container between the connector and this component, then this
		// component's own location, giving parent coordinates. For example, a connector at (2,3)
		// in an east panel at (80,0), inside a component at (100,50), gives (182,53).
		while (parent != null && parent != this) {
			rect.x += parent.getX();
			rect.y += parent.getY();
			parent = parent.getParent();
		}
		rect.x += getX();
		rect.y += getY();
		return rect;
	}

	/**
	 * Get the bounds of the connector at the index specified.
	 */
	public Rectangle getConnectorBounds(int index) {
		return getConnectorBounds(getConnectorAt(index));
	}

	/**
	 * Get the number of connectors this component currently has.
	 */
	public int getConnectorCount() {
		return connectors.size();
	}

	/**
	 * Get the connector that corresponds directly to the given
	 * port model, or null if there is no such connector.
	 */
	public PortConnector getPortConnector(Port port) {
		return (PortConnector)portConnectorMap.get(port);
	}

	/**
	 * Get kind of port icon to use.
	 */
	public int getIconKind() {
		return iconKind;
	}

	/**
	 * Set kind of port icon to use.
	 */
	public void setIconKind(int iconKind) {
		this.iconKind = iconKind;
	}

	/**
	 * Paint the rounded background and outline of this component.
	 */
	protected void paintComponent(Graphics g) {
		// The component is not opaque, so the rounded background and outline are painted here
		// before any children are drawn.
		Graphics2D g2d = (Graphics2D)g;
		int w = getWidth();
		int h = getHeight();
		final int arc = 10;

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		Paint backPaint;
		// When several states apply, disabled wins, then selected, then errors, then normal.
		if (disabled) {
			backPaint = disabledBackgroundPaint;
		} else if (selected) {
			backPaint = selectedBackgroundPaint;
		} else if (errors != null && errors.length > 0) {
			backPaint = errorBackgroundPaint;
		} else {
			backPaint = backgroundPaint;
		}

		g2d.setPaint(backPaint);
		// Width and height are reduced by one so the outline's right and bottom edges fall inside
		// the component.
		g2d.fillRoundRect(0, 0, w - 1, h - 1, arc, arc);

		Stroke stroke = g2d.getStroke();
		g2d.setColor(getForeground());
		Stroke outline = selected? selectedOutlineStroke: outlineStroke;
		if (outline != null) {
			g2d.setStroke(outline);
		}
		g2d.drawRoundRect(0, 0, w - 1, h - 1, arc, arc);
		// The previous stroke is restored so later painting on this Graphics does not inherit the
		// outline stroke.
		g2d.setStroke(stroke);

		super.paintComponent(g);
	}

	/**
	 * Returns true if this component is selected.
	 *
	 * @return True if selected
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Set whether or not this component is selected.
	 *
	 * @param selected New selection state
	 */
	public void setSelected(boolean selected) {
		// Only stores the flag; callers repaint to show the new background and outline.
		this.selected = selected;
	}

	/**
	 * Get tool tip text for the specified mouse event.
	 */
	public String getToolTipText(MouseEvent event) {
		// See if mouse is over a connector.
		// If so, we want to show that connector's tooltip text.
		int cx = getX() + event.getX();
		// The event is in local coordinates, and getConnectorAtPosition expects parent
		// coordinates, so this component's location is added.
		int cy = getY() + event.getY();
		Connector conn = getConnectorAtPosition(cx, cy);
		if (conn != null && conn instanceof PortConnector) {
			PortConnector pc = (PortConnector)conn;
			Port port = pc.getPort();
			if (port != null) {
				String tooltip = port.getTooltip();
				// A null or blank tooltip falls back to the port title, and then to the port name.
				if (tooltip == null || tooltip.trim().length() < 1) {
					tooltip = port.getTitle();
					if (tooltip == null || tooltip.trim().length() < 1) {
						tooltip = port.getName();
					}
				}
				return tooltip;
			}
		}
		return super.getToolTipText(event);
	}

	/**
	 * Get tool tip text for this component.
	 */
	public String getToolTipText() {
		String tip = null;
		Device dev = device;
		if (dev != null) {
			tip = dev.getTooltip();
		}
		// Falls back to the name cached by the last refresh.
		if (tip == null) {
			tip = deviceName;
		}
		if (dev != null) {
			if (!dev.isEnabled()) {
				tip = "Disabled: " + tip;
			}
			int errorCount = dev.getErrorCount();
			if (errorCount > 0) {
				if (errorCount == 1) {
					// Get the error to display.
					LogRecord[] errors = dev.getErrors();
					LogRecord error = null;
					// An error count of one can come with an empty array; in that case the tooltip
					// shows "(1 error)".
					if (errors.length > 0) {
						error = errors[0];
					}
					if (error != null) {
						tip = tip + " (Error: " + error.getMessage() + ")";
					} else {
						tip = tip + " (1 error)";
					}
				} else {
					tip = tip + " (" + errorCount + " errors)";
				}
			}
		}
		return tip;
	}

	/**
	 * Returns true if this component is disabled.
	 */
	public boolean isDisabled() {
		return disabled;
	}

	/**
	 * Set whether this component is disabled.
	 */
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	/**
	 * Show title field.
	 * Use this to show a field for editing the device title text.
	 * This should be handled by the builtin default MouseListener for this component.
	 */
	public void setTitleTextFieldVisible(boolean show) {
		if (titleTextFieldVisible == show) return; // no change
		titleTextFieldVisible = show;
		// refresh swaps the label and text field in the title panel; validate then lays out the
		// result.
		refresh();
		validate();
		repaint();
		if (show) {
			// Focus is requested later, after the field has been added and laid out. The focus
			// gain also arms TitleFocusHandler.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					titleTextField.requestFocus();
				}
			});
		}
	}

	/**
	 * Apply title from title text field, if any.
	 */
	protected void applyTitle() {
		// Does nothing unless the editor is showing, which makes repeat calls from Enter and focus
		// loss harmless.
		if (!titleTextFieldVisible) return;
		Device dev = device;
		if (dev != null) {
			String newTitle = titleTextField.getText().trim();
			if (newTitle.length() < 1) {
				// Blank or whitespace-only input clears the device title rather than setting an
				// empty one.
				newTitle = null;
			}
			dev.setTitle(newTitle);
		}
		setTitleTextFieldVisible(false);
	}

	/**
	 * Get associated device customizer view, if any.
	 */
	public DeviceCustomizerView getDeviceCustomizerView() {
		return deviceCustomizerView;
	}

	/**
	 * Set associated device customizer view, if any.
	 */
	public void setDeviceCustomizerView(DeviceCustomizerView deviceCustomizerView) {
		this.deviceCustomizerView = deviceCustomizerView;
	}

	/**
	 * Get background paint for normal state.
	 */
	public Paint getBackgroundPaint() {
		return backgroundPaint;
	}

	/**
	 * Set background paint for normal state.
	 */
	public void setBackgroundPaint(Paint backgroundPaint) {
		this.backgroundPaint = backgroundPaint;
	}

	/**
	 * Get background paint for selected state.
	 */
	public Paint getSelectedBackgroundPaint() {
		return selectedBackgroundPaint;
	}

	/**
	 * Set background paint for selected state.
	 */
	public void setSelectedBackgroundPaint(Paint selectedBackgroundPaint) {
		this.selectedBackgroundPaint = selectedBackgroundPaint;
	}

	/**
	 * Get background paint for disabled state.
	 */
	public Paint getDisabledBackgroundPaint() {
		return disabledBackgroundPaint;
	}

	/**
	 * Set background paint for disabled state.
	 */
	public void setDisabledBackgroundPaint(Paint disabledBackgroundPaint) {
		this.disabledBackgroundPaint = disabledBackgroundPaint;
	}

	/**
	 * Get background paint for error state.
	 */
	public Paint getErrorBackgroundPaint() {
		return errorBackgroundPaint;
	}

	/**
	 * Set background paint for error state.
	 */
	public void setErrorBackgroundPaint(Paint errorBackgroundPaint) {
		this.errorBackgroundPaint = errorBackgroundPaint;
	}

	/**
	 * Get array of error records for this device, or null if there are none.
	 */
	public LogRecord[] getErrors() {
		return errors;
	}

	/**
	 * Set array of error records for this device, or null if there are none.
	 */
	public void setErrors(LogRecord[] errors) {
		this.errors = errors;
	}

	/**
	 * Get the old properties bag that this device uses, if any.
	 */
	public Properties getOldDeviceProperties() {
		return oldDeviceProperties;
	}

	/**
	 * Set the old properties bag that this device uses, if any.
	 */
	public void setOldDeviceProperties(Properties oldDeviceProperties) {
		this.oldDeviceProperties = oldDeviceProperties;
	}

	/**
	 * Get the old device controls that this device uses, if any.
	 */
	public Map getOldDeviceControls() {
		return oldDeviceControls;
	}

	/**
	 * Set the old device controls that this device uses, if any.
	 */
	public void setOldDeviceControls(Map oldDeviceControls) {
		this.oldDeviceControls = oldDeviceControls;
	}

	/**
	 * Get cursor to use when connecting.
	 */
	public Cursor getConnectCursor() {
		return connectCursor;
	}

	/**
	 * Set cursor to use when connecting.
	 */
	public void setConnectCursor(Cursor connectCursor) {
		this.connectCursor = connectCursor;
	}

	/**
	 * Get outline stroke.
	 */
	public Stroke getOutlineStroke() {
		return outlineStroke;
	}

	/**
	 * Set outline stroke.
	 */
	public void setOutlineStroke(Stroke outlineStroke) {
		this.outlineStroke = outlineStroke;
	}

	/**
	 * Get outline stroke to use if the device is selected.
	 */
	public Stroke getSelectedOutlineStroke() {
		return selectedOutlineStroke;
	}

	/**
	 * Set outline stroke to use if the device is selected.
	 */
	public void setSelectedOutlineStroke(Stroke selectedOutlineStroke) {
		this.selectedOutlineStroke = selectedOutlineStroke;
	}

	/**
	 * Returns true if the title text field for this device is editable.
	 */
	public boolean isTitleTextFieldEnabled() {
		return titleTextFieldEnabled;
	}

	/**
	 * Set whether the title text field for this device is editable.
	 */
	public void setTitleTextFieldEnabled(boolean titleTextFieldEnabled) {
		this.titleTextFieldEnabled = titleTextFieldEnabled;
	}

	/**
	 * Get the old layout panel that this device uses, if any.
	 */
	public LayoutPanel getOldDeviceLayoutPanel() {
		return oldDeviceLayoutPanel;
	}

	/**
	 * Set the old layout panel that this device uses, if any.
	 */
	public void setOldDeviceLayoutPanel(LayoutPanel oldDeviceLayoutPanel) {
		this.oldDeviceLayoutPanel = oldDeviceLayoutPanel;
	}

} // public class DeviceComponent
