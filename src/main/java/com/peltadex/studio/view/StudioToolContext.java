package com.peltadex.studio.view;

import com.dravivik.util.tooling.ToolContext;
import com.peltadex.studio.Connection;
import com.peltadex.studio.Device;
import com.peltadex.studio.Studio;
import com.peltadex.studio.StudioException;

import java.awt.Component;
import java.awt.Point;
import java.io.IOException;

/**
 * The context of a studio view or its inner representatives (i.e. the
 * {@link RoutingPanel}).
 */
public interface StudioToolContext extends ToolContext {

	/**
	 * Defines the property whether the studio has been started.
	 */
	public static final String PROPERTY_STUDIO_STARTED = "studioStarted";

	/**
	 * Defines the property whether the studio has been stopped.
	 */
	public static final String PROPERTY_STUDIO_STOPPED = "studioStopped";

	/**
	 * Returns the {@link Studio} object.
	 * 
	 * @return The {@link Studio} object.
	 */
	public Studio getStudio();

	/**
	 * Connects two ports that are currently selected.
	 * 
	 * @return The connection object (if it was actually added).
	 * @throws StudioException
	 *             If the next two ports could not be connected.
	 */
	public Connection connectNextPorts() throws StudioException;

	/**
	 * Adds the given device to the studio.
	 * 
	 * @param device
	 *            The device to be added to the studio.
	 */
	public void addDevice(Device device) throws StudioException;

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
	public void addDevice(Device device, int x, int y) throws StudioException;

	/**
	 * Returns the preferred location to put a device onto a studio canvas.
	 * 
	 * @return The preferred location to put a device onto a studio canvas.
	 */
	public Point getPreferredDeviceLocation();

	/**
	 * Remove the currently selected elements.
	 */
	public void removeSelectedElements() throws StudioException;

	/**
	 * Shows the view of the selected device.
	 * 
	 * @return <code>true</code> if a view could be shown for a single device,
	 *         <code>false</code> otherwise.
	 */
	public boolean showSelectedDeviceView() throws StudioException;

	/**
	 * Shows the settings window of the selected device.
	 */
	public void showSelectedDeviceSettings() throws StudioException;

	/**
	 * Disconnects the selected devices.
	 */
	public void disconnectSelectedDevice() throws StudioException;

	/**
	 * Enables the selected devices.
	 */
	public void enableSelectedDevice() throws StudioException;

	/**
	 * Disables the selected devices.
	 */
	public void disableSelectedDevice() throws StudioException;

	/**
	 * Toggels the enabledness state of the selected devices.
	 */
	public void toggleEnableDisableSelectedDevice() throws StudioException;

	/**
	 * Shows the popup menu to add a device.
	 * 
	 * @param c
	 *            The component the popup menu belongs to (may be
	 *            <code>null</code>).
	 */
	public void showAddDevicePopupMenu(Component c) throws StudioException;

	/**
	 * Saves the current studio.
	 * 
	 */
	public void saveStudio() throws StudioException, IOException;

	/**
	 * Saves the current studio into another file.
	 * 
	 */
	public void saveStudioAs() throws StudioException, IOException;

	/**
	 * Opens a studio (file).
	 * 
	 * @throws StudioException
	 *             If the studio could not be opened.
	 * @throws IOException
	 *             If the selected file could not be loaded.
	 */
	public void openStudio() throws StudioException, IOException;

	/**
	 * Starts the studio.
	 * 
	 * @throws StudioException
	 *             if the studio could not be started
	 */
	public void startStudio() throws StudioException, IOException;

	/**
	 * Stops the studio.
	 * 
	 * @throws StudioException
	 *             if the studio could not be stopped
	 */
	public void stopStudio() throws StudioException, IOException;

	/**
	 * Imports/ loads some studio definitions to/ into the current studio.
	 * 
	 * @throws StudioException
	 *             If the studio definitions could not be imported.
	 * @throws IOException
	 *             If the selected file could not be loaded.
	 */
	public void importStudio() throws StudioException, IOException;

	/**
	 * Exports some devices or devicelayout definitions to (/ out of) the
	 * current studio.
	 * 
	 * @throws StudioException
	 *             If the definitions could not be exported.
	 * @throws IOException
	 *             If the selected file could not be written.
	 */
	public void exportStudio() throws StudioException, IOException;

	/**
	 * Shows the layout manager dialog.
	 */
	public void showLayoutManagerDialog() throws StudioException;
}
