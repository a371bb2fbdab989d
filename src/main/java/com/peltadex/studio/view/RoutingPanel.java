/*
 * Shows a studio's devices as freely placed child components on a Swing panel, draws their
 * port-to-port connections on top, and turns mouse and key input into selection, dragging,
 * connecting and removal calls on the studio. Studio events reach a listener that marks the panel
 * dirty and queues one coalesced refresh on the Swing event thread. refresh() then reconciles the
 * device and connection maps against the studio's current arrays, reusing existing components. On
 * a layout switch, open customizer views are snapshotted into the outgoing layout before views are
 * rebuilt from the new one. A flag stops that rebuild from snapshotting back into the layout.
 * Dirty checks compare per-device baselines, recorded by clearDirtyFlags, with current properties,
 * controls and layout panels.
 */
package com.peltadex.studio.view;

import com.dravivik.util.Editor;
import com.dravivik.util.RuntimeContext;
import com.dravivik.util.Tools;
import com.dravivik.util.media.control.Control;
import com.dravivik.util.swing.ZOrderUtil;
import com.dravivik.util.visual.Connector;
import com.dravivik.util.visual.LineStyle;
import com.dravivik.util.visual.StrokeLineStyle;
import com.dravivik.util.workbench.DefaultPerspective;
import com.dravivik.util.workbench.DesktopView;
import com.dravivik.util.workbench.Perspective;
import com.dravivik.util.workbench.View;
import com.dravivik.util.workbench.ViewConstraints;
import com.dravivik.util.workbench.Workbench;
import com.dravivik.util.workbench.WorkbenchUtilities;
import com.peltadex.studio.Connection;
import com.peltadex.studio.Device;
import com.peltadex.studio.Layout;
import com.peltadex.studio.LayoutPanel;
import com.peltadex.studio.Port;
import com.peltadex.studio.PortType;
import com.peltadex.studio.Studio;
import com.peltadex.studio.StudioException;
import com.peltadex.studio.StudioListener;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Point2D;
import java.beans.BeanInfo;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Selection lists, the two maps and the dirty flag are changed from input handlers; refresh,
 * setStudio and the customizer save and snapshot methods lock on this instance while they work.
 */
public class RoutingPanel extends JPanel {
	private static final long serialVersionUID = 4275820727227639370L;

	private static final Logger logger = Logger.getLogger(RoutingPanel.class.getName());

	private StudioView studioView;

	private Studio studio;
	private StudioHandler studioHandler = new StudioHandler();

	private Refresher refresher = new Refresher();
	/**
	 * Guarded by the refresher's monitor: refreshLater sets it and refresh clears it, so a burst
	 * of studio events before the queued refresh runs posts only one Refresher to the event queue.
	 */
	private boolean refreshPending = false;

	private Layout currentLayout;
	/**
	 * Set only inside refreshDeviceCustomizer's try/finally; while it is true, both snapshot
	 * methods return at once.
	 */
	private boolean ignoreSnapshots; // prevent recursive snapshots to the layout ...

	/**
	 * deviceMap maps each Device to its DeviceComponent and connMap maps each Connection to its
	 * ConnectionLine; refresh builds fresh maps and swaps both in at the end, so readers always
	 * see one complete generation.
	 */
	private Map deviceMap;
	private Map connMap;

	private LineStyle defaultConnectionLineStyle;
	private LineStyle invalidConnectionLineStyle;

	private MouseHandler mouseHandler = new MouseHandler();
	private MouseMotionHandler mouseMotionHandler = new MouseMotionHandler();
	private KeyHandler keyHandler = new KeyHandler();
	private DeviceMouseHandler deviceMouseHandler = new DeviceMouseHandler();
	private DeviceMouseMotionHandler deviceMouseMotionHandler = new DeviceMouseMotionHandler();
	private DeviceFocusHandler deviceFocusHandler = new DeviceFocusHandler();

	private List selectedDeviceComps;
	private List selectedConnectionLines;
	/**
	 * Start of a two-click connect gesture: the first port clicked is stored here, and a click on
	 * a different port tries to connect the two.
	 */
	private PortConnector selectedPortConnector;

	/**
	 * Set by device drags and by structural studio events, and cleared only by clearDirtyFlags;
	 * isDirty also compares device state against the stored baselines when this is false.
	 */
	private boolean dirty;


	private Paint deviceBackgroundPaint;
	private Paint selectedDeviceBackgroundPaint;
	private Paint disabledDeviceBackgroundPaint;
	private Stroke deviceOutlineStroke;
	private Stroke selectedDeviceOutlineStroke;
	private Cursor deviceCursor;
	private Cursor connectCursor;
	/**
	 * Hit tolerance in pixels for getConnectionLineAt: a press 5 px from the nearest line selects
	 * it, 6 px does not.
	 */
	private int maxDistanceToConnectionLine = 5;

	/**
	 * The component under the last press and the last pointer position, both in panel coordinates;
	 * each drag event moves the component by the difference from these.
	 */
	private DeviceComponent dragDevComp;
	private int prevX = -1;
	private int prevY = -1;

	private JComponent parentComponent;
	private JPopupMenu studioPopupMenu;
	private JPopupMenu addDevicePopupMenu;
	private JPopupMenu devicePopupMenu;
	private JPopupMenu connectionPopupMenu;
	/**
	 * Filled with the point where the studio popup was last opened, so menu actions can read where
	 * a new device should go; both coordinates hold Integer.MIN_VALUE until then.
	 */
	private Point prefDeviceLocation = new Point(Integer.MIN_VALUE, Integer.MIN_VALUE);

	/**
	 * Filled lazily by getRuntimeContext from the workbench.
	 */
	private RuntimeContext runtimeContext;

	private JDialog deviceSettingsDialog;
	private DeviceSettingsPanel deviceSettingsPanel = new DeviceSettingsPanel();
	private SettingsRefresher settingsRefresher = new SettingsRefresher();

	/**
	 * Both flags are false until the first refresh reads state 0 or 1; any other state leaves them
	 * unchanged.
	 */
	private boolean studioStarted;
	private boolean studioStopped;

	public RoutingPanel(StudioView studioView) {
		super();
		this.studioView = studioView;

		initRoutingPanel();
	}

	private void initRoutingPanel() {
		deviceMap = new HashMap();
		connMap = new HashMap();
		selectedDeviceComps = new LinkedList();
		selectedConnectionLines = new LinkedList();

		// No layout manager: children are placed from device positions, and getPreferredSize is
		// derived from child bounds.
		setLayout(null);
		addMouseListener(mouseHandler);
		addMouseMotionListener(mouseMotionHandler);
		addKeyListener(keyHandler);

		// Unselected lines get no explicit stroke; selected lines get a 2 px stroke, in the same
		// way for valid and invalid connections.
		Stroke normalStroke = null;
		Stroke selectedStroke = new BasicStroke(2);

		StrokeLineStyle defaultLineStyle = new StrokeLineStyle();
		defaultLineStyle.setStroke(normalStroke);
		defaultLineStyle.setSelectedStroke(selectedStroke);
		defaultLineStyle.setLineColor(new Color(0, 0, 0, 0.7f));
		defaultLineStyle.setSelectedLineColor(new Color(0.4f, 0.4f, 1));
		setDefaultConnectionLineStyle(defaultLineStyle);

		StrokeLineStyle invalidLineStyle = new StrokeLineStyle();
		invalidLineStyle.setStroke(normalStroke);
		invalidLineStyle.setSelectedStroke(selectedStroke);
		invalidLineStyle.setLineColor(new Color(1, 0, 0, 0.7f));
		invalidLineStyle.setSelectedLineColor(new Color(1, 0.4f, 0.4f));
		setInvalidConnectionLineStyle(invalidLineStyle);

		setDeviceBackgroundPaint(new GradientPaint(
			new Point2D.Double(0, 0), new Color(1f, 1f, 1f),
			new Point2D.Double(50, 100), new Color(0.6f, 0.8f, 1.0f)));
		setSelectedDeviceBackgroundPaint(new GradientPaint(
			new Point2D.Double(0, 0), new Color(1, 1, 0.9f),
			new Point2D.Double(100, 100), new Color(0.8f, 0.8f, 0.5f)));
		setDisabledDeviceBackgroundPaint(new GradientPaint(
			new Point2D.Double(0, 0), new Color(0.9f, 0.9f, 0.9f),
			new Point2D.Double(100, 100), new Color(0.5f, 0.5f, 0.5f)));
		setDeviceOutlineStroke(new BasicStroke(1f));
		setSelectedDeviceOutlineStroke(new BasicStroke(2f));
		setDeviceCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		setConnectCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		
		// With no studio set yet, this first refresh builds empty maps and, since the state stays
		// 0, sets studioStopped to true and fires its property change.
		refresh();
	}

	public Studio getStudio() {
		return studio;
	}

	/**
	 * Moves the listener from the old studio to the new one; passing the current studio returns
	 * early, so the listener is never registered twice. The rebuild runs at once on the calling
	 * thread.
	 */
	public synchronized void setStudio(Studio newStudio) {
		if (studio == newStudio)
				return;

		if (studio != null)
				studio.removeStudioListener(studioHandler);

		studio = newStudio;

		if (studio != null)
				studio.addStudioListener(studioHandler);

		refresh();
	}

	/**
	 * Coalesces requests: only the first call since the last refresh posts the Refresher, and
	 * later calls return until that refresh has started.
	 */
	public void refreshLater() {
		synchronized (refresher) {
			if (refreshPending)
					return;

			refreshPending = true;
		}

		SwingUtilities.invokeLater(refresher);
	}

	/**
	 * Works in three phases: copy the studio's arrays under the studio's lock, reconcile
	 * components under this panel's lock, then update the settings dialog outside both locks.
	 * Clearing refreshPending first lets events that arrive during the rebuild queue another
	 * refresh.
	 */
	public void refresh() {

		if (logger.isLoggable(Level.FINER))
				logger.finer("refresh...");

		synchronized (refresher) {
			refreshPending = false;
		}

		Device[] devices = null;
		Connection[] conns = null;

		int state = 0;
		// A local copy, so a concurrent setStudio cannot change which studio this pass reads from.
		Studio studio = this.studio;
		if (studio != null) {
			synchronized (studio) {
				state = studio.getState();

				devices = studio.getDevices();

				conns = studio.getConnections();
				Connection[] ics = studio.getInvalidConnections();
				// Invalid connections are appended after the valid ones; with 3 valid and 2
				// invalid the merged array has 5 entries, the invalid ones at indices 3 and 4.
				if (ics != null && ics.length > 0) {
					Connection[] arr = new Connection[conns.length + ics.length];
					System.arraycopy(conns, 0, arr, 0, conns.length);
					System.arraycopy(ics, 0, arr, conns.length, ics.length);
					conns = arr;
				}
			}
		}

		synchronized (this) {
			// A working copy of the current map: each device still in the studio is removed from
			// it as it is matched, so afterwards it holds only components whose devices have gone.
			Map oldDeviceMap = new HashMap(deviceMap.size());
			oldDeviceMap.putAll(deviceMap);

			Map newDeviceMap = new HashMap();
			if (devices != null) {
				for (int i = 0; i < devices.length; i++) {

					Device device = devices[i];

					DeviceComponent devComp = (DeviceComponent) oldDeviceMap.remove(device);
					if (devComp == null) {

						// A new component gets the shared listeners, then its device, refresh and
						// validate, so that its preferred size is known before
						// computePreferredDeviceBounds places it.
						devComp = new DeviceComponent();
						devComp.addMouseListener(deviceMouseHandler);
						devComp.addMouseMotionListener(deviceMouseMotionHandler);
						devComp.addKeyListener(keyHandler);
						devComp.addFocusListener(deviceFocusHandler);

						devComp.setDevice(device);
						devComp.refresh();
						devComp.validate();

						Rectangle bounds = computePreferredDeviceBounds(devComp);
						devComp.setBounds(bounds);

						add(devComp);
					}

					// Styling is reapplied to every component, reused ones included, so changes
					// made through the panel's paint, stroke and cursor setters take effect on the
					// next refresh.
					devComp.setBackgroundPaint(deviceBackgroundPaint);
					devComp.setSelectedBackgroundPaint(selectedDeviceBackgroundPaint);
					devComp.setDisabledBackgroundPaint(disabledDeviceBackgroundPaint);
					devComp.setOutlineStroke(deviceOutlineStroke);
					devComp.setSelectedOutlineStroke(selectedDeviceOutlineStroke);
					devComp.setConnectCursor(connectCursor);
					devComp.setCursor(deviceCursor);
					devComp.refresh();

					newDeviceMap.put(device, devComp);
				}
			}

			Map oldConnMap = new HashMap(connMap.size());
			oldConnMap.putAll(connMap);

			Map newConnMap = new HashMap();
			if (conns != null) {
				for (int i = 0; i < conns.length; i++) {
					Connection conn = conns[i];

					Port sourcePort = conn.getSource();
					Port targetPort = conn.getTarget();
					Device sourceDev = sourcePort.getDevice();
					Device targetDev = targetPort.getDevice();

					// Looked up in the new map, so a connection gets a line only when both devices
					// are present in this pass and both expose a connector for the port; any other
					// connection is dropped from newConnMap.
					DeviceComponent sourceDeviceComp = (DeviceComponent) newDeviceMap.get(sourceDev);
					DeviceComponent targetDeviceComp = (DeviceComponent) newDeviceMap.get(targetDev);

					// An existing line is reused with its selection state; the line style is
					// picked only when a line is created, so a reused line keeps the style it was
					// created with.
					ConnectionLine line = (ConnectionLine) oldConnMap.get(conn);
					if (sourceDeviceComp != null && targetDeviceComp != null) {

						PortConnector sourceConnector = sourceDeviceComp.getPortConnector(sourcePort);
						PortConnector targetConnector = targetDeviceComp.getPortConnector(targetPort);

						if (sourceConnector != null && targetConnector != null) {
							if (line == null) {
								LineStyle lineStyle = defaultConnectionLineStyle;
								if (studio != null && studio.isInvalidConnection(conn)) {
										lineStyle = invalidConnectionLineStyle;
								}
								line = new ConnectionLine(
									conn,
									sourceDeviceComp, sourceConnector,
									targetDeviceComp, targetConnector,
									lineStyle
								);
							}

							newConnMap.put(conn, line);
						}
					}
				}
			}

			/*
			 * Entferne übrigbleibende DeviceComponents ...
			 */
			if (!oldDeviceMap.isEmpty()) {
				// Removed components also close their customizer view, so no view stays open for a
				// device the studio no longer has.
				for (Iterator i = oldDeviceMap.values().iterator(); i.hasNext(); ) {

					DeviceComponent devComp = (DeviceComponent) i.next();

					remove(devComp);

					/* Sofern zum Device ein Customizer View existiert
					 * muß dieser geschlossen werden ...
					 */
					DeviceCustomizerView dcv = devComp.getDeviceCustomizerView();
					if (dcv != null) {
							dcv.close();
					}
				}
			}

			/*
			 * Setze für alle neuen und alten Devices die benötigte Bounds-Size
			 * (nach aktuell gesetzten Bounds-Position) ...
			 */
			for (Iterator i = newDeviceMap.values().iterator(); i.hasNext(); ) {
				// Only the size is reapplied, through setSize, so a position the user dragged to
				// survives the refresh.
				DeviceComponent devComp = (DeviceComponent) i.next();

				Rectangle bounds = computePreferredDeviceBounds(devComp);
				devComp.setSize(bounds.width, bounds.height);
			}

			// Swapping both maps together keeps painting and hit tests from pairing lines with
			// components from different passes.
			deviceMap = newDeviceMap;
			connMap = newConnMap;

			switch (state) {

				case 1 : // running
					setStudioStopped(false);
					setStudioStarted(true);
					break;

				case 0 : // stopped
					setStudioStarted(false);
					setStudioStopped(true);
					break;

				default :
					break;
			}

			// Runs under this panel's lock, after the maps are swapped, so layout and painting see
			// the new children and lines.
			validateAndRepaint();
		}

		/*
		 * Sofern Property Dialog geöffnet ist ...
		 * Das Panel wird hier geleert, falls das Device von
		 * einem anderen Studio referenziert wurde.
		 */
		if (deviceSettingsDialog != null && deviceSettingsDialog.isVisible()) {
			// The device's studio is compared with the local copy taken at the start of this
			// refresh.
			Device dev = deviceSettingsPanel.getDevice();
			if (dev != null) {
				if (dev.getStudio() != studio) {
						deviceSettingsPanel.setDevice(null);
				} else {
						deviceSettingsPanel.refresh();
				}
			}
		}

		if (logger.isLoggable(Level.FINER))
				logger.finer("refresh done.");
	}

	/**
	 * Prefers parentComponent, when one is set, so that a container around this panel also
	 * relayouts after a change in preferred size; otherwise only this panel is validated and
	 * repainted.
	 */
	protected void validateAndRepaint() {
		JComponent comp = parentComponent;
		if (comp == null) comp = this;
		comp.validate();
		comp.repaint();
	}

	public JComponent getParentComponent() {
		return parentComponent;
	}

	public void setParentComponent(JComponent parentComponent) {
		this.parentComponent = parentComponent;
	}

	/**
	 * The preferred size is the furthest right and bottom edge of any device, with no margin:
	 * devices at (10,20) sized 100x50 and at (200,5) sized 80x40 give 280x70. With no devices the
	 * result is 0x0.
	 */
	public Dimension getPreferredSize() {
		Dimension prefSize = new Dimension();
		for (Iterator i = deviceMap.values().iterator(); i.hasNext(); ) {
			DeviceComponent devComp = (DeviceComponent) i.next();

			Rectangle rect = devComp.getBounds();
			if (rect != null) {
				if (rect.x + rect.width > prefSize.width)
						prefSize.width = rect.x + rect.width;

				if (rect.y + rect.height > prefSize.height)
						prefSize.height = rect.y + rect.height;
			}
		}

		return prefSize;
	}

	/**
	 * Connections are painted after the children, so lines are drawn over the device components.
	 */
	protected void paintChildren(Graphics g) {
		super.paintChildren(g);

		paintConnections(g);
	}

	protected void paintConnections(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;

		// Antialiasing is switched on in the Graphics passed in and stays on for the rest of this
		// paint.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		for (Iterator i = connMap.values().iterator(); i.hasNext(); ) {
			ConnectionLine line = (ConnectionLine) i.next();

			line.paint(g2d);
		}
	}

	/**
	 * getComponentAt returns this panel itself for a point inside it that has no child, and null
	 * for a point outside it; the type check turns both cases into null.
	 */
	public DeviceComponent getDeviceComponentAt(int x, int y) {
		Component comp = getComponentAt(x, y);
		if (comp != null && comp instanceof DeviceComponent) {
				return (DeviceComponent) comp;
		}

		return null;
	}

	public LineStyle getDefaultConnectionLineStyle() {
		return defaultConnectionLineStyle;
	}

	public void setDefaultConnectionLineStyle(LineStyle defaultConnectionLineStyle) {
		this.defaultConnectionLineStyle = defaultConnectionLineStyle;
	}

	/**
	 * Clearing the line selection first also clears the device selection. The chosen device is
	 * then selected together with every connection of its device that has a line in connMap. With
	 * toFront set, the device is raised to z-order 0, which Swing paints last, and it takes the
	 * focus; the focus handler then finds it already selected and leaves the selection alone.
	 */
	public void setSelectedDeviceComponent(DeviceComponent comp, boolean toFront) {
		if (!selectedConnectionLines.isEmpty()) {
			setSelectedConnectionLine(null);
		}

		for (Iterator i = selectedDeviceComps.iterator(); i.hasNext(); ) {
			DeviceComponent old = (DeviceComponent) i.next();
			old.setSelected(false);
			i.remove();
		}

		if (comp != null) {
			comp.setSelected(true);
			selectedDeviceComps.add(comp);

			Device dev = comp.getDevice();
			if (dev != null) {
				Connection[] conns = dev.getConnections();
				for (int i = 0; i < conns.length; i++) {
					ConnectionLine line = (ConnectionLine) connMap.get(conns[i]);
					if (line != null) {
						line.setSelected(true);
						selectedConnectionLines.add(line);
					}
				}
			}

			if (toFront) {
				if (getComponent(0) != comp) {
						ZOrderUtil.setComponentZOrder(this, comp, 0);
				}

				comp.requestFocus();
			}
		}

		validateAndRepaint();
	}

	/**
	 * Clears both devices and lines, so passing null deselects everything; a line selected here is
	 * the only selected element.
	 */
	public void setSelectedConnectionLine(ConnectionLine line) {
		for (Iterator i = selectedDeviceComps.iterator(); i.hasNext(); ) {
			DeviceComponent old = (DeviceComponent) i.next();
			old.setSelected(false);
			i.remove();
		}

		for (Iterator i = selectedConnectionLines.iterator(); i.hasNext(); ) {
			ConnectionLine old = (ConnectionLine) i.next();
			old.setSelected(false);
			i.remove();
		}

		if (line != null) {
			line.setSelected(true);
			selectedConnectionLines.add(line);
		}

		validateAndRepaint();
	}

	public void setSelectedConnection(Connection conn) {
		ConnectionLine line = (ConnectionLine) connMap.get(conn);
		setSelectedConnectionLine(line);
	}

	/**
	 * Posted to the event queue behind any refresh already queued there, so a line that refresh
	 * creates for the connection is in connMap by the time the selection runs.
	 */
	public void setSelectedConnectionLater(final Connection conn) {
		SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setSelectedConnection(conn);
				}
			});
	}

	/**
	 * Picks the line nearest to the point, checking every line; with equal distances the first
	 * line found stays, because the test is strict. For example, lines at 3 px and 7 px return the
	 * 3 px line, while lines at 6 px and 9 px return null.
	 */
	public ConnectionLine getConnectionLineAt(int x, int y) {
		ConnectionLine best = null;
		double bestDistance = -1;

		for (Iterator i = connMap.values().iterator(); i.hasNext(); ) {
			ConnectionLine line = (ConnectionLine) i.next();

			double distance = line.distance(x, y);

			if (best == null || distance < bestDistance) {
				best = line;
				bestDistance = distance;
			}
		}

		if (best != null && bestDistance <= maxDistanceToConnectionLine) {
				return best;
		}

		return null;
	}

	/**
	 * The drag origin is stored before any hit test, so dragDevComp names the device under the
	 * point even when a line hit wins the selection.
	 */
	protected void handleMousePressed(int x, int y, boolean popup) {
		DeviceComponent comp = getDeviceComponentAt(x, y);

		dragDevComp = comp;
		prevX = x;
		prevY = y;

		// A line hit takes priority over a device under the same point. Where the popup trigger is
		// the press (not the release), the connection popup is shown here.
		ConnectionLine line = getConnectionLineAt(x, y);
		if (line != null) {
			setSelectedConnectionLine(line);
			if (popup) {
				showPopupMenu(x, y);
			}
			return;
		}

		// A press on a device selects it, raises it and gives it the focus; a press on empty space
		// clears whichever selections exist, which also leaves the studio popup to be shown.
		if (comp != null) {
			setSelectedDeviceComponent(comp, true);
		} else {
			if (!selectedDeviceComps.isEmpty()) {
				setSelectedDeviceComponent(null, false);
			}
			if (!selectedConnectionLines.isEmpty()) {
				setSelectedConnectionLine(null);
			}
		}

		if (popup) {
			showPopupMenu(x, y);
			return;
		}
	}

	/**
	 * Calls handleMousePressed first so the clicked device is selected. A click on a port
	 * connector then runs the two-click connect gesture. A second click on the same port, or on
	 * ports that refuse each other, makes the newly clicked port the new start. A double click
	 * elsewhere on the device opens its customizer.
	 */
	protected void handleMouseClicked(int x, int y, int clicks) {
		DeviceComponent comp = getDeviceComponentAt(x, y);

		if (comp != null) {
			/* Select device component ... */
			handleMousePressed(x, y, false);

			/* Connector ? */
			Connector connector = comp.getConnectorAtPosition(x, y);
			if (connector != null && connector instanceof PortConnector) {
				PortConnector portConnector = (PortConnector) connector;

				if (selectedPortConnector != null) {

					Port port1 = selectedPortConnector.getPort();
					Port port2 = portConnector.getPort();
					if (port1 != null && port2 != null && port1 != port2) {

						if (port1.isConnectable(port2) && port2.isConnectable(port1)) {
							try {

								// When connect throws, the exception is logged, the stored start
								// connector stays in place and the method still returns.
								Connection conn = studio.connect(port1, port2);

								selectedPortConnector = null;

								if (logger.isLoggable(Level.FINE))
										logger.fine("Ports connected: " + port1 + ", " + port2);

								if (conn != null) {
										setSelectedConnectionLater(conn);
								}

							} catch (Exception e) {
								handleException(e);
							}

							return;
						} else {
							handlePortsNotConnectable(port1, port2);
						}

					}
				}

				selectedPortConnector = portConnector;
				return;
			}

			// A double click reaches this point only when it did not land on a port connector.
			if (clicks == 2) {
				Device device = comp.getDevice();
				if (device != null && studio != null) {
					/*
					 * Double-Click on DeviceComponent shows the Customizer for it
					 * and "deiconifies" it.
					 */
					boolean deiconify = true;
					if (!showDeviceCustomizer(device, deiconify)) {
						handleDeviceCustomizerUnavailable(device);
					}
				}
			}
		} else {
			if (!selectedDeviceComps.isEmpty()) {
				setSelectedDeviceComponent(null, false);
			}
		}
	}

	protected void handleDeviceCustomizerUnavailable(Device device) {
		RuntimeContext rc = getRuntimeContext();
		if (rc != null) {
			rc.notify(this, "The selected device does not provide a custom view.");
		}
	}

	/**
	 * The message checks port types first: if either type refuses the other, both ports are named
	 * as incompatible. Otherwise the port that refuses is named. For example, if port1 accepts
	 * port2 but port2 refuses port1, the message names port2. If both ports refuse, both are
	 * named.
	 */
	protected void handlePortsNotConnectable(Port port1, Port port2) {
		RuntimeContext rc = getRuntimeContext();
		if (rc != null && port1 != null && port2 != null) {
			Object source = this;
			Object message = null;

			PortType type1 = port1.getType();
			PortType type2 = port2.getType();
			if (type1 != null && type2 != null) {
				if (!type1.isConnectable(type2) || !type2.isConnectable(type1)) {
					message = "Ports are not compatible: " + port1.getName() + " / " + port2.getName();
				}
			}

			if (message == null) {
				boolean c1 = port1.isConnectable(port2);
				boolean c2 = port2.isConnectable(port1);
				if (c2 && !c1) {
					message = "Port is not connectable: " + port1.getName();
				} else
				if (c1 && !c2) {
					message = "Port is not connectable: " + port2.getName();
				} else {
					message = "Ports are not connectable: " + port1.getName() + " / " + port2.getName();
				}
			}

			rc.notify(source, message);
		}
	}

	/**
	 * Moves the dragged device by the pointer's change since the last event, and writes each new
	 * position to the studio and marks the panel dirty. When the device would cross the left or
	 * top edge, the stored pointer is shifted to keep the pointer's offset from the device. Device
	 * at x=3, pointer from 100 to 90: newX is -7, the device stops at 0 and the pointer is stored
	 * as 97. Moving the pointer back to 100 puts the device at 3 again.
	 */
	protected void handleMouseDragged(int x, int y) {
		int relX = x - prevX;
		int relY = y - prevY;

		DeviceComponent comp = dragDevComp;
		if (comp != null) {
			int newX = comp.getX() + relX;
			int newY = comp.getY() + relY;

			if (newX < 0) {
				x -= newX;
				newX = 0;
			}
			if (newY < 0) {
				y -= newY;
				newY = 0;
			}

			setDirty(true);
			comp.setLocation(newX, newY);
			validateAndRepaint();

			Device device = comp.getDevice();
			if (device != null) {
				studio.setDevicePosition(device, newX, newY);
			}
		}

		prevX = x;
		prevY = y;
	}

	/**
	 * The release always ends a drag. On platforms whose popup trigger comes with the release, the
	 * point is selected here unless it is already selected, and the popup for that selection is
	 * shown.
	 */
	protected void handleMouseReleased(int x, int y, boolean popup) {
		dragDevComp = null;

		if (popup) {
			DeviceComponent comp = getDeviceComponentAt(x, y);
			if (comp != null) {

				if (!selectedDeviceComps.contains(comp)) {
					setSelectedDeviceComponent(comp, true);
				}
			} else {
				if (!selectedDeviceComps.isEmpty()) {
					setSelectedDeviceComponent(null, false);
				}
			}

			showPopupMenu(x, y);
			return;
		}
	}

	/**
	 * Removes selected devices first, then disconnects the selected lines; each handled element
	 * leaves its selection list. A device with connections needs the user's OK; Cancel returns at
	 * once, leaving that device, later devices and every selected line untouched. An exception
	 * from the studio propagates and leaves the current element selected.
	 */
	public void removeSelectedElements() throws StudioException {

		for (Iterator i = selectedDeviceComps.iterator(); i.hasNext(); ) {

			DeviceComponent old = (DeviceComponent) i.next();
			Device dev = old.getDevice();
			if (dev != null) {

				int connCount = 0;
				Connection[] conns = dev.getConnections();
				if (conns != null) connCount += conns.length;

				conns = dev.getInvalidConnections();
				if (conns != null) connCount += conns.length;

				if (connCount > 0) {
					if (!promptRemoveConnectedDevice(dev)) {
						return;
					}
				}

				studio.removeDevice(dev);
			}

			old.setSelected(false);
			i.remove();
		}

		for (Iterator i = selectedConnectionLines.iterator(); i.hasNext(); ) {
			ConnectionLine old = (ConnectionLine) i.next();

			Connection conn = old.getConnection();
			if (conn != null) {
				studio.disconnect(conn);
			}

			old.setSelected(false);
			i.remove();
		}
	}

	/**
	 * Returns true only when the user picks OK; closing the dialog counts as Cancel.
	 */
	protected boolean promptRemoveConnectedDevice(Device device) {
		String title = "Remove connected device ?";
		Object message = "Are you sure to remove the selected device and connection(s) ?";
		int optionType = JOptionPane.OK_CANCEL_OPTION;
		int messageType = JOptionPane.QUESTION_MESSAGE;
		int rc = JOptionPane.showConfirmDialog(this, message, title, optionType, messageType);

		return rc == JOptionPane.OK_OPTION;
	}

	/**
	 * With exactly one line selected, connects the port after its source to the port after its
	 * target on the same two devices; for source index 2 of 4 and target index 0 of 3, this
	 * connects source port 3 to target port 1. It returns null if either port is last, has no
	 * type, or the ports refuse each other.
	 */
	public Connection connectNextPorts() throws StudioException {
		if (selectedConnectionLines.size() != 1) return null;

		ConnectionLine line = (ConnectionLine) selectedConnectionLines.get(0);

		Connection conn = line.getConnection();
		if (conn == null) return null;

		Port sourcePort = conn.getSource();
		Port targetPort = conn.getTarget();
		if (sourcePort == null || targetPort == null) return null;

		PortType sourcePortType = sourcePort.getType();
		PortType targetPortType = targetPort.getType();
		if (sourcePortType == null || targetPortType == null) return null;

		Device sourceDevice = sourcePort.getDevice();
		Device targetDevice = targetPort.getDevice();
		if (sourceDevice == null || targetDevice == null) return null;

		int sourcePortIndex = -1;
		Port[] sourcePorts = sourceDevice.getPorts();
		for (int i = 0; i < sourcePorts.length; i++) {
			if (sourcePorts[i] == sourcePort) {
				sourcePortIndex = i;
				break;
			}
		}
		if (sourcePortIndex < 0 || sourcePortIndex + 1 >= sourcePorts.length) return null;

		int targetPortIndex = -1;
		Port[] targetPorts = targetDevice.getPorts();
		for (int i = 0; i < targetPorts.length; i++) {
			if (targetPorts[i] == targetPort) {
				targetPortIndex = i;
				break;
			}
		}
		if (targetPortIndex < 0 || targetPortIndex + 1 >= targetPorts.length) return null;

		Port nextSource = sourcePorts[sourcePortIndex + 1];
		Port nextTarget = targetPorts[targetPortIndex + 1];

		PortType nextSourceType = nextSource.getType();
		PortType nextTargetType = nextTarget.getType();
		if (nextSourceType == null || nextTargetType == null) return null;

		if (!nextSource.isConnectable(nextTarget)) return null;
		if (!nextTarget.isConnectable(nextSource)) return null;

		Connection nextConn = studio.connect(nextSource, nextTarget);
		setSelectedConnectionLater(nextConn);

		return nextConn;
	}

	protected void handleException(Throwable e) {
		logger.log(Level.SEVERE, e.getMessage(), e);
	}

	/**
	 * The bounds take the component's preferred size, with the top left corner at the device's
	 * stored position. A device without a position is placed at (0,0). A position of (-5,30)
	 * becomes (0,30).
	 */
	protected Rectangle computePreferredDeviceBounds(DeviceComponent comp) {
		Dimension prefSize = comp.getPreferredSize();
		Rectangle bounds = new Rectangle(prefSize);

		Device dev = comp.getDevice();
		Object layoutConstraint;

		Point pos = null;
		layoutConstraint = null;
		if (dev != null) {
			pos = dev.getPosition();
			layoutConstraint = dev.getPreferredLayoutConstraint();
		}

		if (layoutConstraint == null) {
			layoutConstraint = BorderLayout.CENTER;
		}

		/* Obere linke Ecke gemäß Pos-Constraints setzen
		 * (nicht kleiner als 0).
		 */
		if (pos != null) {
			bounds.x = pos.x;
			bounds.y = pos.y;

			if (bounds.x < 0) bounds.x = 0;
			if (bounds.y < 0) bounds.y = 0;
		}

		return bounds;
	}

	/**
	 * One menu is shown, in order of priority: the device menu if devices are selected, else the
	 * connection menu if lines are selected, else the studio menu. When the chosen menu is unset,
	 * nothing is shown and the lower-priority menus are not tried.
	 */
	protected void showPopupMenu(int x, int y) {
		if (!selectedDeviceComps.isEmpty()) {
			if (devicePopupMenu != null)
					devicePopupMenu.show(this, x, y);

			return;
		}

		if (!selectedConnectionLines.isEmpty()) {
			if (connectionPopupMenu != null)
					connectionPopupMenu.show(this, x, y);

			return;
		}

		if (studioPopupMenu != null) {
			prefDeviceLocation.x = x;
			prefDeviceLocation.y = y;

			studioPopupMenu.show(this, x, y);

			return;
		}
	}

	/**
	 * Without a parent, the menu opens at the centre of this panel; with one, it opens at the
	 * parent's lower left corner, as a drop-down below it.
	 */
	public void showAddDevicePopupMenu(Component parent) throws StudioException {
		if (addDevicePopupMenu == null) return;

		int x;
		int y;
		if (parent == null) {
			parent = this;
			x = getWidth() / 2;
			y = getHeight() / 2;
		} else {
			x = 0;
			y = parent.getHeight();
		}

		addDevicePopupMenu.show(parent, x, y);
	}

	/**
	 * Needs exactly one selected device. The dialog is built once, owned by the enclosing Frame
	 * when there is one, and centred only when it is built; later calls reuse it and swap the
	 * panel's device. It is non-modal, so editing in the routing panel can continue.
	 */
	public void showSelectedDeviceSettings() {
		if (selectedDeviceComps.size() != 1) return;

		DeviceComponent comp = (DeviceComponent) selectedDeviceComps.get(0);
		Device dev = comp.getDevice();

		if (deviceSettingsDialog == null) {
			Window owner = SwingUtilities.getWindowAncestor(this);
			deviceSettingsDialog = createDialog(owner);

			deviceSettingsDialog.setTitle("Device Settings");
			deviceSettingsDialog.setContentPane(deviceSettingsPanel);
			deviceSettingsDialog.setModal(false);
			deviceSettingsDialog.pack();
			Tools.centerWindow(this, deviceSettingsDialog);
		}

		deviceSettingsPanel.setDevice(dev);

		Tools.ensureWindowFitsScreen(deviceSettingsDialog);

		deviceSettingsDialog.setVisible(true);
		deviceSettingsDialog.toFront();
		deviceSettingsDialog.requestFocus();
	}

	/**
	 * Clearing the device first means later refreshes and control events find no device to update
	 * in the panel.
	 */
	public void hideDeviceSettingsDialog() {
		deviceSettingsPanel.setDevice(null);

		if (deviceSettingsDialog != null)
				deviceSettingsDialog.setVisible(false);
	}

	private JDialog createDialog(Window owner) {
		if (owner != null && owner instanceof Frame) {
			Frame frame = (Frame) owner;
			return new JDialog(frame);
		}

		return new JDialog();
	}

	public JPopupMenu getStudioPopupMenu() {
		return studioPopupMenu;
	}

	public void setStudioPopupMenu(JPopupMenu studioPopupMenu) {
		this.studioPopupMenu = studioPopupMenu;
	}

	public JPopupMenu getDevicePopupMenu() {
		return devicePopupMenu;
	}

	public void setDevicePopupMenu(JPopupMenu devicePopupMenu) {
		this.devicePopupMenu = devicePopupMenu;
	}

	public JPopupMenu getConnectionPopupMenu() {
		return connectionPopupMenu;
	}

	public void setConnectionPopupMenu(JPopupMenu connectionPopupMenu) {
		this.connectionPopupMenu = connectionPopupMenu;
	}

	public boolean isStudioStarted() {
		return studioStarted;
	}

	/**
	 * Fires only on an actual change, so the old value passed is always the negation of the new
	 * one.
	 */
	protected void setStudioStarted(boolean studioStarted) {
		if (this.studioStarted != studioStarted) {
			this.studioStarted = studioStarted;

			firePropertyChange("studioStarted", !studioStarted, studioStarted);
		}
	}

	public boolean isStudioStopped() {
		return studioStopped;
	}

	protected void setStudioStopped(boolean studioStopped) {
		if (this.studioStopped != studioStopped) {
			this.studioStopped = studioStopped;

			firePropertyChange("studioStopped", !studioStopped, studioStopped);
		}
	}

	/**
	 * Returns true when both sets hold the same keys with equal values, with null treated as
	 * empty. Each key of a is removed from a copy of b as it is checked, so entries left in the
	 * copy are keys only b has: a={x=1} and b={x=1,y=2} leave y and give false.
	 */
	private boolean compareProperties(Properties aProps, Properties bProps) {
		boolean fine = logger.isLoggable(Level.FINE);

		HashMap bMap = bProps == null ? new HashMap() : new HashMap(bProps);
		if (aProps != null) {
			for (Iterator i = aProps.entrySet().iterator(); i.hasNext(); ) {
				Map.Entry me = (Map.Entry) i.next();

				Object key = me.getKey();
				Object aVal = me.getValue();
				Object bVal = bMap.remove(key);

				if (aVal == null) {
					if (bVal != null) {
						if (fine)
								logger.fine("Device property is dirty: " + key + " = " + aVal + " != " + bVal);

						return false;
					}

					continue;
				}

				if (bVal == null) {
					if (fine)
							logger.fine("Device property is dirty: " + key + " = " + aVal + " != " + bVal);

					return false;
				}

				if (!aVal.equals(bVal)) {
					if (fine)
							logger.fine("Device property is dirty: " + key + " = " + aVal + " != " + bVal);

					return false;
				}
			}
		}

		if (!bMap.isEmpty()) {
			if (fine)
					logger.fine("Device properties are dirty: " + bMap);

			return false;
		}

		return true;
	}

	/**
	 * Uses the same matching as compareProperties, against a map built from the current controls
	 * by name and value. Null controls are skipped, and for a duplicate name the later control's
	 * value wins.
	 */
	private boolean compareControls(Map aControlMap, Control[] bControls) {
		boolean fine = logger.isLoggable(Level.FINE);

		HashMap bMap = new HashMap();
		if (bControls != null) {
			for (int i = 0; i < bControls.length; i++) {
				Control control = bControls[i];
				if (control != null)
						bMap.put(control.getName(), control.getValue());
			}
		}

		if (aControlMap != null) {
			for (Iterator i = aControlMap.entrySet().iterator(); i.hasNext(); ) {
				Map.Entry me = (Map.Entry) i.next();

				Object key = me.getKey();
				Object aVal = me.getValue();
				Object bVal = bMap.remove(key);

				if (aVal == null) {
					if (bVal != null) {
						if (fine)
								logger.fine("Device control is dirty: " + key + " = " + aVal + " != " + bVal);

						return false;
					}

					continue;
				}

				if (bVal == null) {
					if (fine)
							logger.fine("Device control is dirty: " + key + " = " + aVal + " != " + bVal);

					return false;
				}

				if (!aVal.equals(bVal)) {
					if (fine)
							logger.fine("Device control is dirty: " + key + " = " + aVal + " != " + bVal);

					return false;
				}
			}
		}

		if (!bMap.isEmpty()) {
			if (fine)
					logger.fine("Device controls are dirty: " + bMap);

			return false;
		}

		return true;
	}

	/**
	 * Two missing panels count as equal; otherwise LayoutPanel.equals decides.
	 */
	private boolean compareLayoutPanel(LayoutPanel aInfo, LayoutPanel bInfo) {
		if (aInfo == null) {
			return bInfo == null;
		}

		return aInfo.equals(bInfo);
	}

	/**
	 * The explicit flag is checked first, then each device in turn: properties, controls, the
	 * customizer view's layout and finally an Editor customizer's own dirty state. The first
	 * difference found returns true.
	 */
	public boolean isDirty() throws Exception {
		if (dirty) {
			if (logger.isLoggable(Level.FINE))
					logger.fine("Routing panel is dirty: " + this);

			return true;
		}

		for (Iterator i = deviceMap.values().iterator(); i.hasNext(); ) {
			DeviceComponent devComp = (DeviceComponent) i.next();

			Device device = devComp.getDevice();
			if (device != null) {
				Properties oldDevProps = devComp.getOldDeviceProperties();
				Properties newDevProps = device.getProperties();

				if (!compareProperties(oldDevProps, newDevProps)) {
					if (logger.isLoggable(Level.FINE))
							logger.fine("Device properties are dirty: " + device);

					return true;
				}

				Map oldDevControls = devComp.getOldDeviceControls();
				Control[] newDevControls = device.getControls();

				if (!compareControls(oldDevControls, newDevControls)) {
					if (logger.isLoggable(Level.FINE))
							logger.fine("Device controls are dirty: " + device);

					return true;
				}
			}

			DeviceCustomizerView customView = devComp.getDeviceCustomizerView();
			if (customView != null) {
				LayoutPanel oldLayoutPanel = devComp.getOldDeviceLayoutPanel();
				// The layout is taken fresh from the view's current state and compared with the
				// baseline stored by clearDirtyFlags.
				LayoutPanel newLayoutPanel = customView.createLayoutPanel();

				if (!compareLayoutPanel(oldLayoutPanel, newLayoutPanel)) {
					if (logger.isLoggable(Level.FINE))
							logger.fine("Device layout is dirty: " + device);

					return true;
				}

				Component comp = customView.getCustomizer();
				if (comp != null && comp instanceof Editor) {
					Editor editor = (Editor) comp;
					if (editor.isDirty()) {
						if (logger.isLoggable(Level.FINE))
								logger.fine("Device-Customizer is dirty: " + editor);

						return true;
					}
				}
			}
		}

		return false;
	}

	protected void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * Records the current properties, control values and customizer layout of every device as the
	 * baseline isDirty compares against, then clears the explicit flag. A device without a
	 * customizer view gets a null layout baseline.
	 */
	protected void clearDirtyFlags() {
		for (Iterator i = deviceMap.values().iterator(); i.hasNext(); ) {
			DeviceComponent devComp = (DeviceComponent) i.next();

			Device device = devComp.getDevice();
			if (device == null) continue;

			Properties devProps = device.getProperties();
			devComp.setOldDeviceProperties(devProps);

			Control[] devControls = device.getControls();
			Map devControlMap = new HashMap();
			for (int k = 0; k < devControls.length; k++) {
				Control control = devControls[k];
				if (control != null)
						devControlMap.put(control.getName(), control.getValue());
			}

			devComp.setOldDeviceControls(devControlMap);

			LayoutPanel layoutPanel = null;
			DeviceCustomizerView customizerView = devComp.getDeviceCustomizerView();
			if (customizerView != null) {
				layoutPanel = customizerView.createLayoutPanel();
			}

			devComp.setOldDeviceLayoutPanel(layoutPanel);
		}

		setDirty(false);
	}

	/**
	 * Stores the view's desktop bounds in the studio, only when the perspective is a
	 * DefaultPerspective whose content view is a DesktopView; in any other case nothing is stored.
	 */
	public void saveStudioViewSettings() throws Exception {
		if (studio == null) return;

		if (studioView != null) {
			Perspective pers = studioView.getPerspective();
			if (pers != null && pers instanceof DefaultPerspective) {
				DefaultPerspective dp = (DefaultPerspective) pers;

				View contentView = dp.getContentView();
				if (contentView != null && contentView instanceof DesktopView) {
					DesktopView desk = (DesktopView) contentView;

					studio.setViewBounds(desk.getViewBounds(studioView));
				}
			}
		}
	}

	/**
	 * Returns an array of the open customizer views, empty when there are none, so callers can
	 * close them without iterating deviceMap.
	 */
	public DeviceCustomizerView[] getDeviceCustomizerViews() {
		LinkedList list = new LinkedList();

		for (Iterator i = deviceMap.values().iterator(); i.hasNext(); ) {
			DeviceComponent devComp = (DeviceComponent) i.next();

			DeviceCustomizerView customView = devComp.getDeviceCustomizerView();
			if (customView != null) {
				list.add(customView);
			}
		}

		return (DeviceCustomizerView[]) list.toArray(new DeviceCustomizerView[list.size()]);
	}

	/**
	 * While the workbench is not reachable this returns null, and the lookup is retried on the
	 * next call.
	 */
	protected RuntimeContext getRuntimeContext() {
		if (runtimeContext == null) {
			StudioView view = getStudioView();
			if (view != null) {
				Workbench wb = view.getWorkbench();
				if (wb != null) {
						runtimeContext = wb.getRuntimeContext();
				}
			}
		}

		return runtimeContext;
	}

	/**
	 * Returns the field itself, so a holder sees the point move with each later studio popup.
	 */
	public Point getPreferredDeviceLocation() {
		return prefDeviceLocation;
	}

	public Paint getDeviceBackgroundPaint() {
		return deviceBackgroundPaint;
	}

	public void setDeviceBackgroundPaint(Paint deviceBackgroundPaint) {
		this.deviceBackgroundPaint = deviceBackgroundPaint;
	}

	public Paint getSelectedDeviceBackgroundPaint() {
		return selectedDeviceBackgroundPaint;
	}

	public void setSelectedDeviceBackgroundPaint(Paint selectedDeviceBackgroundPaint) {
		this.selectedDeviceBackgroundPaint = selectedDeviceBackgroundPaint;
	}

	public Paint getDisabledDeviceBackgroundPaint() {
		return disabledDeviceBackgroundPaint;
	}

	public void setDisabledDeviceBackgroundPaint(Paint disabledDeviceBackgroundPaint) {
		this.disabledDeviceBackgroundPaint = disabledDeviceBackgroundPaint;
	}

	public Stroke getDeviceOutlineStroke() {
		return deviceOutlineStroke;
	}

	public void setDeviceOutlineStroke(Stroke deviceOutlineStroke) {
		this.deviceOutlineStroke = deviceOutlineStroke;
	}

	public Stroke getSelectedDeviceOutlineStroke() {
		return selectedDeviceOutlineStroke;
	}

	public void setSelectedDeviceOutlineStroke(Stroke selectedDeviceOutlineStroke) {
		this.selectedDeviceOutlineStroke = selectedDeviceOutlineStroke;
	}

	public StudioView getStudioView() {
		return studioView;
	}

	protected void setStudioView(StudioView studioView) {
		this.studioView = studioView;
	}

	public LineStyle getInvalidConnectionLineStyle() {
		return invalidConnectionLineStyle;
	}

	public void setInvalidConnectionLineStyle(LineStyle invalidConnectionLineStyle) {
		this.invalidConnectionLineStyle = invalidConnectionLineStyle;
	}

	public JPopupMenu getAddDevicePopupMenu() {
		return addDevicePopupMenu;
	}

	public void setAddDevicePopupMenu(JPopupMenu addDevicePopupMenu) {
		this.addDevicePopupMenu = addDevicePopupMenu;
	}

	public Cursor getConnectCursor() {
		return connectCursor;
	}

	public void setConnectCursor(Cursor connectCursor) {
		this.connectCursor = connectCursor;
	}

	public Cursor getDeviceCursor() {
		return deviceCursor;
	}

	public void setDeviceCursor(Cursor deviceCursor) {
		this.deviceCursor = deviceCursor;
	}

	/**
	 * Only devices that are currently disabled are passed to the studio.
	 */
	public void enableSelectedDevice() throws StudioException {
		for (Iterator i = selectedDeviceComps.iterator(); i.hasNext(); ) {
			DeviceComponent comp = (DeviceComponent) i.next();

			Device dev = comp.getDevice();
			if (dev != null && !dev.isEnabled()) {
				studio.enableDevice(dev);
			}
		}
	}

	public void disableSelectedDevice() throws StudioException {
		for (Iterator i = selectedDeviceComps.iterator(); i.hasNext(); ) {
			DeviceComponent comp = (DeviceComponent) i.next();

			Device dev = comp.getDevice();
			if (dev != null && dev.isEnabled()) {
				studio.disableDevice(dev);
			}
		}
	}

	/**
	 * Flips each selected device on its own, so a mixed selection stays mixed with every state
	 * reversed.
	 */
	public void toggleEnableDisableSelectedDevice() throws StudioException {
		for (Iterator i = selectedDeviceComps.iterator(); i.hasNext(); ) {
			DeviceComponent comp = (DeviceComponent) i.next();

			Device dev = comp.getDevice();
			if (dev != null) {
				if (dev.isEnabled()) {
						studio.disableDevice(dev);
				} else {
						studio.enableDevice(dev);
				}
			}
		}
	}

	/**
	 * Asks for confirmation only for devices that have valid or invalid connections; Cancel stops
	 * the loop, so devices later in the selection keep their connections.
	 */
	public void disconnectSelectedDevice() throws StudioException {
		for (Iterator i = selectedDeviceComps.iterator(); i.hasNext(); ) {
			DeviceComponent comp = (DeviceComponent) i.next();

			Device dev = comp.getDevice();
			if (dev != null) {

				int connCount = 0;
				Connection[] conns = dev.getConnections();
				if (conns != null) connCount += conns.length;

				conns = dev.getInvalidConnections();
				if (conns != null) connCount += conns.length;

				if (connCount > 0) {
					if (!promptDisconnectDevice(dev)) {
						return;
					}
				}

				studio.disconnect(dev);
			}
		}
	}

	protected boolean promptDisconnectDevice(Device device) {
		String title = "Disconnect device ?";
		Object message = "Are you sure to disconnect the selected device ?";
		int optionType = JOptionPane.OK_CANCEL_OPTION;
		int messageType = JOptionPane.QUESTION_MESSAGE;
		int rc = JOptionPane.showConfirmDialog(this, message, title, optionType, messageType);

		return rc == JOptionPane.OK_OPTION;
	}

	/**
	 * Saves only customizers that implement Editor; other customizers and devices without a view
	 * are skipped.
	 */
	public synchronized void saveDeviceCustomizers() throws Exception {
		for (Iterator i = deviceMap.values().iterator(); i.hasNext(); ) {
			DeviceComponent devComp = (DeviceComponent) i.next();

			Device device = devComp.getDevice();
			if (device == null) continue;

			DeviceCustomizerView customView = devComp.getDeviceCustomizerView();
			if (customView == null) continue;

			Component comp = customView.getCustomizer();
			if (comp != null && comp instanceof Editor) {
				Editor editor = (Editor) comp;

				if (logger.isLoggable(Level.FINE))
						logger.fine("Saving Device-Customizer: " + editor);

				editor.save();
			}
		}
	}

	/**
	 * Snapshots every open customizer view with closing false, so each view's current editor
	 * visibility is kept.
	 */
	public synchronized void snapshotDeviceCustomizerViews() throws Exception {
		if (ignoreSnapshots)
				return;

		for (Iterator i = deviceMap.values().iterator(); i.hasNext(); ) {
			DeviceComponent devComp = (DeviceComponent) i.next();

			Device device = devComp.getDevice();
			if (device == null) continue;

			DeviceCustomizerView customView = devComp.getDeviceCustomizerView();
			if (customView == null) continue;

			boolean closing = false;
			snapshotDeviceCustomizerView(customView, closing);
		}
	}

	/**
	 * Writes the view's state into currentLayout. An unchanged panel, or one whose editor is
	 * hidden in both old and new state, leaves the layout as it is; otherwise the old panel is
	 * replaced. Closing marks the new panel's editor hidden, so a closing view whose stored editor
	 * was visible replaces its panel.
	 */
	public void snapshotDeviceCustomizerView(DeviceCustomizerView view, boolean closing) {
		if (ignoreSnapshots)
				return;

		Layout layout = currentLayout;
		if (layout == null)
				return;

		Device device = view.getDevice();
		if (device == null)
				return;

		LayoutPanel newLayoutPanel = view.createLayoutPanel();
		if (newLayoutPanel == null)
				return;

		/* Here we assume the editor is closing when
		 * - The customizer view is closing
		 * - The layout should be updated before the studio
		 * is switching to another layout.
    	 */
		if (closing) {
				newLayoutPanel.setEditorVisible(false);
		}

		LayoutPanel oldLayoutPanel = layout.getPanelForDevice(device);
		if (oldLayoutPanel != null) {

			if (newLayoutPanel.equals(oldLayoutPanel))
					return;

			if (!oldLayoutPanel.isEditorVisible()
			&& !newLayoutPanel.isEditorVisible())
					return;

			layout.removePanel(oldLayoutPanel);
		}

		layout.addPanel(newLayoutPanel);
	}

	/**
	 * Needs exactly one selected device; when no customizer view can be shown, the user is
	 * notified and false is returned.
	 */
	public boolean showSelectedDeviceView() throws StudioException {
		if (selectedDeviceComps.size() != 1) return false;

		DeviceComponent comp = (DeviceComponent) selectedDeviceComps.get(0);
		Device device = comp.getDevice();

		if (device != null && studio != null) {
			/*
			 * The Device-Customizer will be "deiconified" here.
			 */
			boolean deiconify = true;
			if (showDeviceCustomizer(device, deiconify)) {
				return true;
			}

			handleDeviceCustomizerUnavailable(device);

			return false;
		}

		return false;
	}

	/**
	 * Makes sure the studio's current layout has a panel for the device with its editor marked
	 * visible, then builds or updates the view. Passing false keeps an existing view in the
	 * perspective rather than removing and re-adding it.
	 */
	public boolean showDeviceCustomizer(Device device, boolean deiconify) {
		if (device == null) return false;

		DeviceComponent devComp = (DeviceComponent) deviceMap.get(device);
		if (devComp == null) return false;

		if (studio == null) return false;

		Layout layout = studio.getLayout();
		if (layout == null) return false;

		LayoutPanel panel = layout.getPanelForDevice(device);
		if (panel == null) {
			/* If the new device never has been part of the layout
			 * a new LayoutPanel will be created here.
			 */
			panel = new LayoutPanel(device);
			layout.addPanel(panel);
		}

		if (deiconify) {
				panel.setEditorIconified(false);
		}

		panel.setEditorVisible(true);

		return refreshDeviceCustomizer(device, devComp, false);
	}

	public boolean refreshDeviceCustomizer(Device device) {
		DeviceComponent devComp = (DeviceComponent) deviceMap.get(device);
		if (devComp == null) return false;

		return refreshDeviceCustomizer(device, devComp, true);
	}

	/**
	 * Builds, updates or removes the device's view to match its layout panel. A customizer that
	 * throws is logged and treated as unavailable, so any existing view is removed and false is
	 * returned. The guard flag stays set until the finally block, including on the early return.
	 */
	protected boolean refreshDeviceCustomizer(Device device, DeviceComponent devComp, boolean refreshLayout) {
		if (device == null) return false;
		if (devComp == null) return false;

		Component customizer = null;
		try {
			customizer = device.getCustomizer();

		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		DeviceCustomizerView deviceView = devComp.getDeviceCustomizerView();

		Workbench wb = WorkbenchUtilities.getWorkbench(this);
		if (wb == null) return false;

		Perspective perspective = wb.getPerspective();
		if (perspective == null) return false;

		if (studio == null) return false;

		Layout layout = studio.getLayout();
		if (layout == null) return false;

		/* Enclose layout changes, which will occur here
		 * in try-with-finally-block for preventing recursive
		 * snapshots (see Layout-Handler).
    	 */
		try {

			ignoreSnapshots = true;

			LayoutPanel panel = layout.getPanelForDevice(device);
			// Without a panel, a visible editor or a customizer, any existing view is removed.
			// This counts as success only while a customizer is available.
			if (panel == null
			|| !panel.isEditorVisible()
			|| customizer == null) {
				/* No panel ?
				 * no visible panels ?
				 * no customizer available (anymore) ?
				 * => Destroy the device view ..
		    	 */
				if (deviceView != null)
						perspective.removeView(deviceView);

				return customizer != null;
			}

			// The editor bounds, iconified and detached state all come from the layout panel, so
			// the view reopens where the layout stored it.
			Rectangle editorBounds = panel.getEditorBounds();

			/*
			 * Check if new view must be created
	    	 */
			if (deviceView == null) {
				deviceView = new DeviceCustomizerView(studioView, device);
				devComp.setDeviceCustomizerView(deviceView);

			} else if (refreshLayout) {
				/*
				 * Remove the existing device view here.
				 * It will be added later at the end again.
		    	 *
		    	 * Only in case of Layout-Change the old view
		    	 * is removed and added again here.
		    	 */
				perspective.removeView(deviceView);
			}

			// A title that is null or only blank falls back to the device name, then to toString:
			// a title of "  " shows the name.
			String title = device.getTitle();
			if (title == null || title.trim().length() < 1) {
				title = device.getName();
				if (title == null) {
						title = device.toString();
				}
			}

			deviceView.setTitle(title);
			deviceView.setTooltip(device.getTooltip());
			deviceView.setIcon(device.getIcon(BeanInfo.ICON_COLOR_16x16));
			deviceView.setCustomizer(customizer);

			/* Set view bounds ... */
			ViewConstraints constr = deviceView.getViewConstraints();
			if (constr == null) {
					constr = new ViewConstraints();
			}

			constr.setBounds(editorBounds);
			constr.setMinimized(panel.isEditorIconified());
			constr.setDetached(panel.isEditorDetached());
			constr.setDetachedBounds(panel.getEditorDetachedBounds());

			deviceView.setViewConstraints(constr);

			// When refreshLayout removed the view above, this adds it back with the new
			// constraints; it is also raised in front of other views.
			perspective.addView(deviceView);
			perspective.toFront(deviceView);

			return true;

		} finally {
			ignoreSnapshots = false;
		}
	}

	/**
	 * The first pass builds or updates a view for every panel in the layout. The second pass
	 * visits devices with no panel, whose views refreshDeviceCustomizer then removes. Failures are
	 * logged per device so one device cannot stop the rest.
	 */
	public void refreshAllDeviceCustomizers() {
		if (studio == null) return;

		Layout layout = studio.getLayout();

		/*
		 * Iterate over all panels and create the views as needed ...
    	 */
		if (layout != null) {
			int num = layout.getPanelCount();
			for (int i = 0; i < num; i++) {
				LayoutPanel panel = layout.getPanelAt(i);
				if (panel != null) {
					Device device = panel.getDevice();
					if (device != null) {
						try {
							refreshDeviceCustomizer(device);
						} catch (Exception e) { logger.log(Level.SEVERE, e.getMessage(), e); }
					}
				}
			}
		}

		/*
		 * Hide all remaining view ...
    	 */
		Device[] devices = studio.getDevices();
		for (int i = 0; i < devices.length; i++) {
			Device device = devices[i];
			if (device == null) continue;

			if (layout == null || layout.getPanelForDevice(device) == null) {
				try {
					refreshDeviceCustomizer(device);
				} catch (Exception e) { logger.log(Level.SEVERE, e.getMessage(), e); }
			}
		}
	}

	/**
	 * Only a DesktopView inside a DefaultPerspective receives the bounds; any other arrangement
	 * ignores the call.
	 */
	protected void setDeviceCustomizerViewBounds(DeviceCustomizerView deviceView, Rectangle viewBounds) {
		Perspective perspective = deviceView.getPerspective();
		if (perspective != null && perspective instanceof DefaultPerspective) {
			DefaultPerspective dp = (DefaultPerspective) perspective;

			View contentView = dp.getContentView();
			if (contentView != null && contentView instanceof DesktopView) {
				DesktopView desk = (DesktopView) contentView;

				desk.setViewBounds(deviceView, viewBounds);
			}
		}
	}

	/**
	 * Works on an array taken beforehand, so each close runs without iterating deviceMap.
	 */
	public void closeAllDeviceCustomizers() {
		DeviceCustomizerView[] dcvs = getDeviceCustomizerViews();
		for (int i = 0; i < dcvs.length; i++) {
				dcvs[i].close();
		}
	}

	/**
	 * Deferred to the event thread. The layout is read from the studio when the task runs, not
	 * from the argument. Snapshotting happens while currentLayout still names the old layout;
	 * switching it first would write the old views into the new layout.
	 */
	protected void handleLayoutChanged(final Layout layout) {
		SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try {

						Layout newLayout = (studio == null) ? null : studio.getLayout();

						/*
						 * Take snapshot of current (old) layout before refreshing ...
				    	 */
						if (currentLayout != null) {
								snapshotDeviceCustomizerViews();
						}

						currentLayout = newLayout;

						refreshLayoutMenu();
						refreshAllDeviceCustomizers();

					} catch (Exception e) {
						logger.log(Level.SEVERE, e.getMessage(), e);
					}
				}
			});
	}

	protected void handleLayoutsChanged() {
		SwingUtilities.invokeLater(new Runnable() {
				public void run() {
						refreshLayoutMenu();
				}
			});
	}

	/**
	 * Failures in the plugin's menu refresh are logged and do not stop the caller.
	 */
	protected void refreshLayoutMenu() {
		try {
			StudioPlugin.getInstance().refreshDeviceLayoutMenu();
		} catch (Exception e) { logger.log(Level.SEVERE, e.getMessage(), e); }
	}


	/******************************************************************
	  Inner-Classes
	/******************************************************************/
	protected class StudioHandler implements StudioListener {

		/**
		 * State and error events only refresh; device, port and connection events also mark the
		 * panel dirty. Layout events go to the layout handlers, and control events refresh the
		 * settings dialog only when it is showing that device. UI work is queued through
		 * invokeLater in each handler; only setDirty runs directly.
		 */
		public void studioStateChanged(int state) {
			refreshLater();
		}

		public void errorReported(Device device, LogRecord error) {
			refreshLater();
		}

		public void errorResolved(Device device, LogRecord error) {
			refreshLater();
		}

		public void layoutChanged(Layout layout) {
			handleLayoutChanged(layout);
		}

		public void layoutsChanged() {
			handleLayoutsChanged();
		}

		public void deviceAdded(Device device) {
			setDirty(true);
			refreshLater();
		}

		public void deviceRemoved(Device device) {
			setDirty(true);
			refreshLater();
		}

		public void deviceRenamed(Device device) {
			setDirty(true);
			refreshLater();
		}

		public void deviceTitleChanged(Device device) {
			setDirty(true);
			refreshLater();
		}

		public void deviceEnabled(Device device) {
			setDirty(true);
			refreshLater();
		}

		public void deviceDisabled(Device device) {
			setDirty(true);
			refreshLater();
		}

		public void portAdded(Port port, Device device) {
			setDirty(true);
			refreshLater();
		}

		public void portRemoved(Port port, Device device) {
			setDirty(true);
			refreshLater();
		}

		public void portRenamed(Port port) {
			setDirty(true);
			refreshLater();
		}

		public void connectionAdded(Connection cable) {
			setDirty(true);
			refreshLater();
		}

		public void connectionRemoved(Connection cable) {
			setDirty(true);
			refreshLater();
		}

		public void controlAdded(Control control, int index, Device device) {
			if (deviceSettingsDialog != null && deviceSettingsDialog.isVisible()) {
				if (deviceSettingsPanel.getDevice() == device) {
					SwingUtilities.invokeLater(settingsRefresher);
				}
			}
		}

		public void controlRemoved(Control control, int index, Device device) {
			if (deviceSettingsDialog != null && deviceSettingsDialog.isVisible()) {
				if (deviceSettingsPanel.getDevice() == device) {
					SwingUtilities.invokeLater(settingsRefresher);
				}
			}
		}
	}

	/**
	 * The single instance is also the lock that guards refreshPending.
	 */
	protected class Refresher implements Runnable {

		public void run() {
			refresh();
		}
	}

	protected class SettingsRefresher implements Runnable {

		public void run() {
			deviceSettingsPanel.refresh();
		}
	}

	protected class MouseHandler extends MouseAdapter {

		public void mousePressed(MouseEvent e) {
			super.mousePressed(e);
			// A press on the panel (a line or free space) takes the focus from a device clicked
			// before, so its key handler gets the keys and the focus handler does not select that
			// device again when a popup closes.
			requestFocus();
			// Passes the press position in panel coordinates, with the platform's popup-trigger
			// flag.
			handleMousePressed(e.getX(), e.getY(), e.isPopupTrigger());
		}

		public void mouseClicked(MouseEvent e) {
			super.mouseClicked(e);
			handleMouseClicked(e.getX(), e.getY(), e.getClickCount());
		}

		public void mouseReleased(MouseEvent e) {
			super.mouseReleased(e);
			handleMouseReleased(e.getX(), e.getY(), e.isPopupTrigger());
		}
	}

	protected class MouseMotionHandler extends MouseMotionAdapter {

		public void mouseDragged(MouseEvent e) {
			super.mouseDragged(e);
			handleMouseDragged(e.getX(), e.getY());
		}
	}

	/**
	 * Adds the device's origin to each event's position, so the shared handlers and hit tests work
	 * in panel coordinates: a press at (5,7) inside a device placed at (40,60) becomes (45,67).
	 */
	protected class DeviceMouseHandler extends MouseAdapter {

		public void mousePressed(MouseEvent e) {
			super.mousePressed(e);

			Component comp = e.getComponent();

			int x = comp.getX() + e.getX();
			int y = comp.getY() + e.getY();

			handleMousePressed(x, y, e.isPopupTrigger());
		}

		public void mouseClicked(MouseEvent e) {
			super.mouseClicked(e);

			Component comp = e.getComponent();

			int x = comp.getX() + e.getX();
			int y = comp.getY() + e.getY();

			handleMouseClicked(x, y, e.getClickCount());
		}

		public void mouseReleased(MouseEvent e) {
			super.mouseReleased(e);

			Component comp = e.getComponent();

			int x = comp.getX() + e.getX();
			int y = comp.getY() + e.getY();

			handleMouseReleased(x, y, e.isPopupTrigger());
		}
	}

	protected class DeviceMouseMotionHandler extends MouseMotionAdapter {

		public void mouseDragged(MouseEvent e) {
			super.mouseDragged(e);

			Component comp = e.getComponent();

			int x = comp.getX() + e.getX();
			int y = comp.getY() + e.getY();

			handleMouseDragged(x, y);
		}
	}

	protected class DeviceFocusHandler extends FocusAdapter {

		/**
		 * A device reached by keyboard focus traversal is selected without being raised. The
		 * containment check skips a device that is already selected, so its highlighted lines are
		 * not reselected.
		 */
		public void focusGained(FocusEvent e) {
			super.focusGained(e);

			Component comp = e.getComponent();
			if (comp != null && comp instanceof DeviceComponent) {
				DeviceComponent devComp = (DeviceComponent) comp;

				if (!selectedDeviceComps.contains(devComp)) {
					setSelectedDeviceComponent(devComp, false);
				}
			}
		}
	}

	protected class KeyHandler extends KeyAdapter {

		/**
		 * Attached to the panel and to every device component. N connects the next pair of ports
		 * after the single selected line, and exceptions are logged.
		 */
		public void keyPressed(KeyEvent ev) {
			super.keyPressed(ev);

			int key = ev.getKeyCode();

			try {
				switch (key) {

					case KeyEvent.VK_N :
						connectNextPorts();
						ev.consume();
						break;

					default :
						break;
				}

			} catch (Exception e) {
				handleException(e);
			}
		}

		public void keyTyped(KeyEvent ev) {
			super.keyTyped(ev);

			char key = ev.getKeyChar();

			try {

				// The typed character is compared with the numeric value of VK_DELETE; a match
				// removes the selected devices and lines.
				switch (key) {

					case KeyEvent.VK_DELETE :
						removeSelectedElements();
						ev.consume();
						break;

					default :
						break;
				}

			} catch (Exception e) {
				handleException(e);
			}
		}
	}
}
