/*
 * Menu action that finds the media manager device panel from a tool context and opens its MIDI
 * mapping dialog. The lookup goes from a MediaTableToolContext to its table view, then to the
 * media manager panel, then to that panel's Swing parent. Any missing link or other context type
 * yields null, and invoke logs a warning instead.
 */
package com.peltadex.media.manager;

import com.dravivik.util.media.manager.MediaManagerPanel;
import com.dravivik.util.media.manager.MediaTableToolContext;
import com.dravivik.util.media.manager.MediaTableViewPanel;
import com.dravivik.util.tooling.TAction;
import com.dravivik.util.tooling.ToolContext;

import java.awt.Container;
import java.util.logging.Logger;

public class MediaManagerMidiMappingAction extends TAction {

	private static final Logger logger = Logger.getLogger(MediaManagerMidiMappingAction.class.getName());

	
	
	public void invoke(Object instance) {
		
		ToolContext tc = getToolContext(instance);
		MediaManagerDevicePanel mmdp = getMediaManagerDevicePanel(tc);
		if (mmdp != null) {
			mmdp.showMidiMappingDialog();
			return;
		}
		logger.warning("Unsupported action: " + instance);
	}
	
	
	
	protected MediaManagerDevicePanel getMediaManagerDevicePanel(ToolContext tc) {
		
		if (tc != null && tc instanceof MediaTableToolContext) {
			
			MediaTableToolContext mttc = (MediaTableToolContext) tc;
			MediaTableViewPanel mtvp = mttc.getMediaTableViewPanel();
			if (mtvp != null) {
				
				MediaManagerPanel mmp = mtvp.getMediaManagerPanel();
				if (mmp != null) {
					
					// Works only when the media manager panel is a child of a
					// MediaManagerDevicePanel, as that panel's constructor arranges.
					Container parent = mmp.getParent();
					
					if (parent != null && parent instanceof MediaManagerDevicePanel) {
						
						return (MediaManagerDevicePanel) parent;
					}
				}
			}
		}
		
		return null;
	}

	
	/**
	 * Null when no device panel is reachable; otherwise the panel's device, which can itself be
	 * null.
	 */
	protected MediaManagerDevice getMediaManagerDevice(ToolContext context) {
		
		MediaManagerDevicePanel panel = getMediaManagerDevicePanel(context);
		if (panel == null) {
			return null;
		}
		return panel.getMediaManagerDevice();
	}
}
