package com.peltadex.studio.view;

import com.dravivik.util.tooling.TAction;

import java.awt.Component;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The actions of the studio view. Each static class represents an action that
 * delegates to the {@link StudioToolContext} of the invoking instance.
 */
public class StudioExtensions {

	/**
	 * Shared by all actions below; each action logs its failures here instead of passing them to
	 * the caller.
	 */
	private static final Logger logger = Logger.getLogger(StudioExtensions.class.getName());

	/**
	 * Opens a studio.
	 */
	public static class OpenStudioAction extends TAction {
		/**
		 * Every action follows this pattern: look up the tool context of the invoking instance,
		 * then delegate one call to it.
		 */
		public void invoke(Object instance) {
			try {
				// The cast assumes the instance's tool context is a StudioToolContext; any other
				// type throws ClassCastException, which the catch below logs.
				StudioToolContext ctx = (StudioToolContext) getToolContext(instance);
				ctx.openStudio();
			} catch (Exception e) {
				// Exceptions are logged at SEVERE and swallowed, so a failed action returns
				// normally. The message may be null, but the throwable still carries the stack
				// trace.
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	/**
	 * Saves a studio.
	 */
	public static class SaveStudioAction extends TAction {
		public void invoke(Object instance) {
			try {
				StudioToolContext ctx = (StudioToolContext) getToolContext(instance);
				ctx.saveStudio();
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	/**
	 * Starts a studio.
	 */
	public static class StartStudioAction extends TAction {
		public void invoke(Object instance) {
			try {
				StudioToolContext ctx = (StudioToolContext) getToolContext(instance);
				ctx.startStudio();
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	/**
	 * Stops a studio.
	 */
	public static class StopStudioAction extends TAction {
		public void invoke(Object instance) {
			try {
				StudioToolContext ctx = (StudioToolContext) getToolContext(instance);
				ctx.stopStudio();
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	/**
	 * Removes the currently selected elements.
	 */
	public static class RemoveAction extends TAction {
		public void invoke(Object instance) {
			try {
				StudioToolContext ctx = (StudioToolContext) getToolContext(instance);
				ctx.removeSelectedElements();
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	/**
	 * Action that shows the view of the selected device.
	 */
	public static class ShowDeviceViewAction extends TAction {
		public void invoke(Object instance) {
			try {
				StudioToolContext ctx = (StudioToolContext) getToolContext(instance);
				// The boolean result (false when no single device view could be shown) is dropped
				// here.
				ctx.showSelectedDeviceView();
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	/**
	 * Action that shows the settings of the selected device.
	 */
	public static class ShowDeviceSettingsAction extends TAction {
		public void invoke(Object instance) {
			try {
				StudioToolContext ctx = (StudioToolContext) getToolContext(instance);
				ctx.showSelectedDeviceSettings();
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	/**
	 * Action that enables or disables the selected device.
	 */
	public static class EnableDisableDeviceAction extends TAction {
		public void invoke(Object instance) {
			try {
				StudioToolContext ctx = (StudioToolContext) getToolContext(instance);
				ctx.toggleEnableDisableSelectedDevice();
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	/**
	 * Action that disconnects the selected device.
	 */
	public static class DisconnectDeviceAction extends TAction {
		public void invoke(Object instance) {
			try {
				StudioToolContext ctx = (StudioToolContext) getToolContext(instance);
				ctx.disconnectSelectedDevice();
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	/**
	 * Action that connects the next two selected device ports.
	 */
	public static class ConnectNextPortsAction extends TAction {
		public void invoke(Object instance) {
			try {
				StudioToolContext ctx = (StudioToolContext) getToolContext(instance);
				// The returned connection is dropped; the action only triggers the connect.
				ctx.connectNextPorts();
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	/**
	 * Action that adds a device to a studio.
	 */
	public static class AddDeviceAction extends TAction {
		public void invoke(Object instance) {
			try {
				StudioToolContext ctx = (StudioToolContext) getToolContext(instance);
				// Instances that are not Components pass null, which showAddDevicePopupMenu
				// accepts.
				Component comp = null;
				if (instance instanceof Component) {
					comp = (Component) instance;
				}
				ctx.showAddDevicePopupMenu(comp);
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Only a holder for the nested action classes, so it is never instantiated.
	 */
	private StudioExtensions() {
	}

}
