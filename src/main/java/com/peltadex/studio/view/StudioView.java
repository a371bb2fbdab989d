/*
 * Hosts a studio in a workbench view: a StudioPanel holding a RoutingPanel is built on first use,
 * and its toolbar and popup menus come from optional ToolGroups. The ToolGroups and the Studio are
 * injected through setters before the panel is built, because createStudioPanel reads them only
 * once. Dirty state combines the base view with the routing panel. Closing asks to stop a running
 * studio before the base close checks run. Dispose stops the studio, closes device views and
 * removes every device.
 */
package com.peltadex.studio.view;

import com.dravivik.util.tooling.ToolGroup;
import com.dravivik.util.workbench.View;
import com.dravivik.util.workbench.Workbench;
import com.peltadex.studio.Device;
import com.peltadex.studio.Studio;

import java.awt.Component;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public class StudioView extends View {

	public static final String STUDIO_VIEW_NAME = "StudioView";
	
	private static final Logger logger = Logger.getLogger(StudioView.class.getName());
	
	/**
	 * Null until getStudioPanel first builds it; isDirty and dispose read the field directly so
	 * that asking them does not build a panel.
	 */
	private StudioPanel studioPanel;
	
	/**
	 * Fallback returned by getWorkbench while the base view has no workbench yet.
	 */
	private Workbench studioWorkbench;
	
	private ToolGroup toolBarGroup;
	
	/** Popup menu group that pops in routing area.
	 */
	private ToolGroup studioPopupMenuGroup;
	
	/** Popup menu group that pops when adding a device
	 */
	private ToolGroup addDevicePopupMenuGroup;
	
	/** Popup menu group that pops when right clicking a device.
	 */
	private ToolGroup devicePopupMenuGroup;
	
	/** Popup menu group that pops when right clicking a connection.
	 */
	private ToolGroup connectionPopupMenuGroup;
	
	/**
	 * Handed to the RoutingPanel only when the panel is created, so it must be set before the
	 * first getStudioPanel call.
	 */
	private Studio studio;
	
	public StudioView() {
		
		this.setName(STUDIO_VIEW_NAME);
	}
	
	@Override
	protected Component createComponent() {
		
		return getStudioPanel();
	}
	
	@Override
	protected void installChildComponent(View child, Component childComponent) {
		// ignore
		
	}
	@Override
	protected void uninstallChildComponent(View child, Component childComponent) {
		// ignore
		
	}
	
	@Override
	public boolean isDirty() throws Exception {
		
		// The base view's dirty flag wins first; otherwise only the routing panel's unsaved edits
		// make the view dirty, and a panel never built counts as clean.
		if (super.isDirty()) {
			return true;
		}
		
		if (this.studioPanel != null) {
			RoutingPanel routingPanel= this.studioPanel.getRoutingPanel();
			if (routingPanel.isDirty()) {
				
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("StudioPanel is dirty: " + this.studioPanel);
				}
				
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public void save() throws Exception {
		
		// The base save runs before the studio itself is written by the panel, which
		// getStudioPanel creates if it is missing.
		super.save();
		
		StudioPanel sp = this.getStudioPanel();
		if (sp != null) {
			
			sp.saveStudio();
		}

	}
	
	@Override
	public boolean promptClose() throws Exception {
		
		/* 
		 * - prompt that studio is running and sure to stop? 
		 */
		if (studio != null && studio.isStarted()) {
			
			// A running studio must be stopped before closing; declining returns false before
			// super.promptClose is asked.
			if (!promptStopStudio()) {
				// close canceled?
				return false;
			}
		}
		
		
		return super.promptClose();
	}
	
	protected boolean promptStopStudio() throws Exception {
		
		String title = "Stop Studio";
		String message = "The studio is currently active. Are you sure to close ?";
		int optionType = JOptionPane.OK_CANCEL_OPTION;
		int messageType = JOptionPane.WARNING_MESSAGE;
		
		// In Swing OK_OPTION and YES_OPTION are both 0, so this test catches OK; Cancel or closing
		// the dialog (-1) yields false.
		int rc = JOptionPane.showConfirmDialog(getComponent(), message, title, optionType, messageType);
		if (rc == JOptionPane.YES_OPTION) {
			
			// stop studio.
			
			if (studio != null && studio.isStarted()) {
				studio.stop();
			}
			return true;
			
		} else {
			
			return false;
		}
	}
	
	protected boolean promptSaveAndClose() throws Exception {
		
		// Yes saves and reports success only if the save left nothing dirty; No closes without
		// saving (true); Cancel or dismissing the dialog keeps the view open (false).
		this.toFront();
		String title = "Save Studio";
		String message = "Save studio changes ?";
		int optionType = JOptionPane.YES_NO_CANCEL_OPTION;
		int messageType = JOptionPane.QUESTION_MESSAGE;
		Component parentComp = this.studioPanel;
		
		int rc = JOptionPane.showConfirmDialog(parentComp, message, title, optionType, messageType);
		if (rc == JOptionPane.YES_OPTION) {
			this.save();
			
			return !this.isDirty();
			
		} else if (rc == JOptionPane.NO_OPTION) {
			
			return true;
			
		} else {
			return false;
		}
	}
	
	/** dispose resources held by this view. */
	@Override
	protected synchronized void dispose() {
		
		// Base disposal runs first; the rest is wrapped so a failing stop, view close or device
		// removal is logged instead of escaping dispose.
		super.dispose();
		
		try {
			// stop studio
			if (studio != null && studio.isStarted()) {
				studio.stop();
			}

			if (this.studioPanel != null) {
	
				// Device views are closed before their devices are removed from the studio.
				this.studioPanel.closeAllDeviceViews();
			}
			
			// dispose devices
			if (studio != null) {
				Device[] devices = studio.getDevices();
				int num = devices.length;
				// Each non-null entry of the returned array is removed through the studio, one by
				// one.
				for (int i=0; i<num; i++) {
					Device device = devices[i];
					if (device != null) {
						studio.removeDevice(device);
					}
				}
			}
		} catch (Throwable e) {
			
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	protected StudioPanel createStudioPanel() {
		
		// Wiring order: routing panel first, then one shared tool context, then each optional
		// toolbar or menu built from its group.
		StudioPanel studioPanel = new StudioPanel();
		
		RoutingPanel routingPanel = new RoutingPanel(this);
		// Read once here; a later setStudio does not reach this routing panel.
		routingPanel.setStudio(this.studio);
		studioPanel.setRoutingPanel(routingPanel);
		
		// Every tool group gets this same context, so all tools act on this panel and routing
		// panel pair.
		StudioToolContext toolContext= new StudioToolContextImpl(studioPanel, routingPanel);
		
		// A null group leaves that toolbar or menu unset; no empty placeholder is made.
		if (this.toolBarGroup != null) {
			JToolBar toolBar = this.toolBarGroup.createInstance(toolContext, JToolBar.class);
			studioPanel.setToolBar(toolBar);
		}
		
		if (this.studioPopupMenuGroup != null) {
			JPopupMenu studioPopupMenu= studioPopupMenuGroup.createInstance(toolContext, JPopupMenu.class);
			
			// The same popup instance is given to both panels.
			studioPanel.setStudioPopupMenu(studioPopupMenu);
			routingPanel.setStudioPopupMenu(studioPopupMenu);
		}
		
		if (this.addDevicePopupMenuGroup != null) {
			JPopupMenu addPopupMenu = addDevicePopupMenuGroup.createInstance(toolContext, JPopupMenu.class);
			routingPanel.setAddDevicePopupMenu(addPopupMenu);
		}
		
		if (this.devicePopupMenuGroup != null) {
			JPopupMenu devicePopupMenu = devicePopupMenuGroup.createInstance(toolContext, JPopupMenu.class);
			routingPanel.setDevicePopupMenu(devicePopupMenu);
		}

		if (this.connectionPopupMenuGroup != null) {
			JPopupMenu connectionPopupMenu = connectionPopupMenuGroup.createInstance(toolContext, JPopupMenu.class);
			routingPanel.setConnectionPopupMenu(connectionPopupMenu);
		}
		
		return studioPanel;
	}
	
	public StudioPanel getStudioPanel() {
		
		if (this.studioPanel == null) {
			// Lazy creation: the first caller triggers createStudioPanel, so groups and studio set
			// afterwards are ignored by this panel.
			setStudioPanel(createStudioPanel());
		}
		
		return this.studioPanel;
	}
	
	protected void setStudioPanel(StudioPanel studioPanel) {
	
		this.studioPanel = studioPanel;
	}

	public ToolGroup getToolBarGroup() {
		return toolBarGroup;
	}

	public void setToolBarGroup(ToolGroup toolBarGroup) {
		this.toolBarGroup = toolBarGroup;
	}

	public Studio getStudio() {
		return this.studio;
	}

	public void setStudio(Studio studio) {
		
		this.studio = studio;
	}

	public ToolGroup getStudioPopupMenuGroup() {
		return studioPopupMenuGroup;
	}

	public void setStudioPopupMenuGroup(ToolGroup studioPopupMenuGroup) {
		this.studioPopupMenuGroup = studioPopupMenuGroup;
	}

	public ToolGroup getDevicePopupMenuGroup() {
		return devicePopupMenuGroup;
	}

	public void setDevicePopupMenuGroup(ToolGroup devicePopupMenuGroup) {
		this.devicePopupMenuGroup = devicePopupMenuGroup;
	}

	public ToolGroup getConnectionPopupMenuGroup() {
		return connectionPopupMenuGroup;
	}

	public void setConnectionPopupMenuGroup(ToolGroup connectionPopupMenuGroup) {
		this.connectionPopupMenuGroup = connectionPopupMenuGroup;
	}
	
	public ToolGroup getAddDevicePopupMenuGroup() {
		return addDevicePopupMenuGroup;
	}

	public void setAddDevicePopupMenuGroup(ToolGroup addDevicePopupMenuGroup) {
		this.addDevicePopupMenuGroup = addDevicePopupMenuGroup;
	}

	public Workbench getStudioWorkbench() {
		return studioWorkbench;
	}

	/**
	 * The workbench of the view's perspective; before the view is added to one, the workbench it
	 * was created for (setStudioWorkbench).
	 */
	@Override
	public Workbench getWorkbench() {
		Workbench wb = super.getWorkbench();
		return (wb != null) ? wb : studioWorkbench;
	}

	public void setStudioWorkbench(Workbench studioWorkbench) {
		this.studioWorkbench = studioWorkbench;
	}

	protected void snapshotDeviceCustomizerView(DeviceCustomizerView view, boolean closing) {
		
		StudioPanel sp= this.getStudioPanel();
		// getStudioPanel builds a panel if absent, so these early returns only matter when an
		// override yields null.
		if (sp == null) return;

		RoutingPanel rp= sp.getRoutingPanel();
		if (rp == null) return;
		
		// The snapshot and the closing flag are passed on unchanged to the routing panel.
		rp.snapshotDeviceCustomizerView(view, closing);
	}
	
}
