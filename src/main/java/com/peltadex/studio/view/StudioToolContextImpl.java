package com.peltadex.studio.view;

import com.dravivik.util.beans.BeanProperty;
import com.dravivik.util.beans.Property;
import com.dravivik.util.tooling.AbstractToolContext;
import com.peltadex.studio.Connection;
import com.peltadex.studio.Device;
import com.peltadex.studio.Studio;
import com.peltadex.studio.StudioException;

import java.awt.Component;
import java.awt.Point;
import java.io.IOException;

/**
 * Default {@link StudioToolContext} that delegates to a {@link StudioPanel}
 * and its {@link RoutingPanel}.
 */
public class StudioToolContextImpl extends AbstractToolContext implements StudioToolContext {

	/**
	 * Port connection and element removal go to the routing panel; everything else goes to the
	 * studio panel.
	 */
	private StudioPanel studioPanel;
	private RoutingPanel routingPanel;

	/**
	 * Creates a new tool context.
	 */
	public StudioToolContextImpl(StudioPanel studioPanel, RoutingPanel routingPanel) {
		// Both fields must be set before the init call, because it reads routingPanel. A subclass
		// override of initStudioToolContextImpl runs before the subclass's own fields are
		// initialized.
		this.studioPanel = studioPanel;
		this.routingPanel = routingPanel;

		initStudioToolContextImpl();
	}

	/**
	 * Initializes the current instance.
	 */
	protected void initStudioToolContextImpl() {
		try {
			// Publishes the routing panel's "studioStarted" bean property under the same name in
			// this context.
			Property studioStartedProperty = BeanProperty.getBeanProperty(routingPanel, PROPERTY_STUDIO_STARTED);
			setProperty(PROPERTY_STUDIO_STARTED, studioStartedProperty);

			Property studioStoppedProperty = BeanProperty.getBeanProperty(routingPanel, PROPERTY_STUDIO_STOPPED);
			setProperty(PROPERTY_STUDIO_STOPPED, studioStoppedProperty);
		} catch (Exception e) {
			// Failures are rethrown unchecked, so construction fails instead of producing a
			// context without the started/stopped properties.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the underlying {@link StudioPanel}.
	 * 
	 * @return The underlying {@link StudioPanel}.
	 */
	protected StudioPanel getStudioPanel() {
		return studioPanel;
	}

	/**
	 * Returns the {@link Studio} object.
	 * 
	 * @return The {@link Studio} object.
	 */
	@Override
	public Studio getStudio() {
		// Not cached, so it always reflects the studio the panel currently holds.
		return studioPanel.getStudio();
	}

	/**
	 * Connects two ports that are currently selected.
	 * 
	 * @return The connection object (if it was actually added).
	 * @throws StudioException
	 *             If the next two ports could not be connected.
	 */
	@Override
	public Connection connectNextPorts() throws StudioException {
		// This returns whatever the routing panel produces, including null.
		return routingPanel.connectNextPorts();
	}

	/**
	 * Remove the currently selected elements.
	 */
	@Override
	public void removeSelectedElements() throws StudioException {
		routingPanel.removeSelectedElements();
	}

	/**
	 * Saves the current studio.
	 * 
	 */
	@Override
	public void saveStudio() throws StudioException, IOException {
		studioPanel.saveStudio();
	}

	/**
	 * Saves the current studio into another file.
	 * 
	 */
	@Override
	public void saveStudioAs() throws StudioException, IOException {
		studioPanel.saveStudioAs();
	}

	/**
	 * Opens a studio (file).
	 * 
	 * @throws StudioException
	 *             If the studio could not be opened.
	 * @throws IOException
	 *             If the selected file could not be loaded.
	 */
	@Override
	public void openStudio() throws StudioException, IOException {
		studioPanel.openStudio();
	}

	/**
	 * Imports/ loads some studio definitions to/ into the current studio.
	 * 
	 * @throws StudioException
	 *             If the studio definitions could not be imported.
	 * @throws IOException
	 *             If the selected file could not be loaded.
	 */
	@Override
	public void importStudio() throws StudioException, IOException {
		studioPanel.importStudio();
	}

	/**
	 * Exports some devices or devicelayout definitions to (/ out of) the
	 * current studio.
	 * 
	 * @throws StudioException
	 *             If the definitions could not be exported.
	 * @throws IOException
	 *             If the selected file could not be written.
	 */
	@Override
	public void exportStudio() throws StudioException, IOException {
		studioPanel.exportStudio();
	}

	/**
	 * Shows the view of the selected device.
	 * 
	 * @return <code>true</code> if a view could be shown for a single device,
	 *         <code>false</code> otherwise.
	 */
	@Override
	public boolean showSelectedDeviceView() throws StudioException {
		// The routing panel's result is passed through unchanged.
		return studioPanel.showSelectedDeviceView();
	}

	/**
	 * Shows the settings window of the selected device.
	 */
	@Override
	public void showSelectedDeviceSettings() throws StudioException {
		studioPanel.showSelectedDeviceSettings();
	}

	/**
	 * Enables the selected devices.
	 */
	@Override
	public void enableSelectedDevice() throws StudioException {
		studioPanel.enableSelectedDevice();
	}

	/**
	 * Disables the selected devices.
	 */
	@Override
	public void disableSelectedDevice() throws StudioException {
		studioPanel.disableSelectedDevice();
	}

	/**
	 * Toggels the enabledness state of the selected devices.
	 */
	@Override
	public void toggleEnableDisableSelectedDevice() throws StudioException {
		studioPanel.toggleEnableDisableSelectedDevice();
	}

	/**
	 * Disconnects the selected devices.
	 */
	@Override
	public void disconnectSelectedDevice() throws StudioException {
		studioPanel.disconnectSelectedDevice();
	}

	/**
	 * Shows the popup menu to add a device.
	 * 
	 * @param c
	 *            The component the popup menu belongs to (may be
	 *            <code>null</code>).
	 */
	@Override
	public void showAddDevicePopupMenu(Component c) throws StudioException {
		studioPanel.showAddDevicePopupMenu(c);
	}

	/**
	 * Adds the given device to the studio.
	 * 
	 * @param device
	 *            The device to be added to the studio.
	 */
	@Override
	public void addDevice(Device device) throws StudioException {
		// This method and the rest below go through getStudioPanel(), so a subclass overriding it
		// redirects them. The methods above use the field directly.
		getStudioPanel().addDevice(device);
	}

	/**
	 * Adds the given device at the specified location.
	 * 
	 * @param device
	 *            The device to be added to the studio.
	 * @param x
	 *            The x position on the studio view.
	 * @param y
	 *            The y position on the studio view.
	 */
	@Override
	public void addDevice(Device device, int x, int y) throws StudioException {
		getStudioPanel().addDevice(device, x, y);
	}

	/**
	 * Returns the preferred location to put a device onto a studio canvas.
	 * 
	 * @return The preferred location to put a device onto a studio canvas.
	 */
	@Override
	public Point getPreferredDeviceLocation() {
		return getStudioPanel().getPreferredDeviceLocation();
	}

	/**
	 * Shows the layout manager dialog.
	 */
	@Override
	public void showLayoutManagerDialog() throws StudioException {
		getStudioPanel().showLayoutManagerDialog();
	}

	/**
	 * Starts the studio.
	 * 
	 * @throws StudioException
	 *             if the studio could not be started
	 */
	@Override
	public void startStudio() throws StudioException, IOException {
		getStudioPanel().startStudio();
	}

	/**
	 * Stops the studio.
	 * 
	 * @throws StudioException
	 *             if the studio could not be stopped
	 */
	@Override
	public void stopStudio() throws StudioException, IOException {
		getStudioPanel().stopStudio();
	}

}
