/*
 * Wraps a media manager panel in a single-cell Swing panel and acts as its editor, forwarding
 * editor context, dirty checks and saves to that panel when one is set. It also holds a device
 * that the MIDI mapping action reaches through the Swing parent chain. showMidiMappingDialog
 * copies the device's current mappings into a mapping editor dialog and writes the result back
 * only when the dialog returns true.
 */
package com.peltadex.media.manager;

import com.dravivik.util.Editor;
import com.dravivik.util.EditorContext;
import com.dravivik.util.media.manager.MediaManagerPanel;
import com.dravivik.util.midi.impl.DefaultMidiFactory;
import com.dravivik.util.midi.impl.DefaultMidiFormatter;
import com.peltadex.midi.MidiMapping;
import com.peltadex.midi.common.MidiMappingManagerPanel;

import java.awt.GridLayout;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

public class MediaManagerDevicePanel extends JPanel implements Editor {

	private static final long serialVersionUID = -3657212511775388883L;

	private static final Logger logger = Logger.getLogger(MediaManagerDevicePanel.class.getName());

	private MediaManagerPanel mediaManagerPanel;
	private MediaManagerDevice mediaManagerDevice;
	
	
	public MediaManagerDevicePanel(MediaManagerPanel mediaManagerPanel) {
		
		this.mediaManagerPanel = mediaManagerPanel;
		// A 1x1 grid makes the wrapped panel fill the whole area.
		setLayout(new GridLayout(1, 1));
		add(mediaManagerPanel);
	}
	
	public void setEditorContext(EditorContext editorContext) {
		
		// The field is read once into a local, and with no panel set each of these editor calls
		// does nothing.
		MediaManagerPanel mmp = this.mediaManagerPanel;
		if (mmp != null) {
			mmp.setEditorContext(editorContext);
		}
	}

	public boolean isDirty() throws Exception {
		
		MediaManagerPanel mmp = this.mediaManagerPanel;
		if (mmp != null) {
			return mmp.isDirty();
		}
		// With no wrapped panel there is nothing unsaved to report.
		return false;
	}
	
	public void save() throws Exception {
		
		MediaManagerPanel mmp = this.mediaManagerPanel;
		if (mmp != null) {
			mmp.save();
		}
	}
	
	protected MediaManagerDevice getMediaManagerDevice() {
		return mediaManagerDevice;
	}
	
	protected void setMediaManagerDevice(MediaManagerDevice mediaManagerDevice) {
		this.mediaManagerDevice = mediaManagerDevice;
	}

	protected MediaManagerPanel getMediaManagerPanel() {
		return mediaManagerPanel;
	}


	/**
	 * Replaces only the delegate used by the editor calls; the component added in the constructor
	 * stays in the layout.
	 */
	protected void setMediaManagerPanel(MediaManagerPanel mediaManagerPanel) {
		this.mediaManagerPanel = mediaManagerPanel;
	}



	
	protected void showMidiMappingDialog() {
		
		MediaManagerDevice device = getMediaManagerDevice();
		// Without a device there is no studio or action list to edit, so no dialog opens.
		if (device == null) {
			return;
		}
		
		try {

			MidiMappingManagerPanel panel = new MidiMappingManagerPanel();
			panel.setStudio(device.getStudio());
			panel.setDeviceName("MediaManager-MidiMapping");

			panel.setMidiFactory(DefaultMidiFactory.getInstance());
			panel.setMidiFormatter(DefaultMidiFormatter.getSharedInstance());
			panel.setAvailableActions(device.getAvailableMidiActions());

			// The dialog edits a fresh array: 3 mappings become a new 3-slot array holding the
			// same elements, and null becomes an empty array, so the device keeps its own array
			// unless the dialog returns true.
			MidiMapping[] origMappings = device.getMidiActionMappings();
			int origCount = origMappings == null ? 0 : origMappings.length;
			MidiMapping[] cloneMappings = new MidiMapping[origCount];
			if (origCount > 0) {
				System.arraycopy(origMappings, 0, cloneMappings, 0, origCount);
			}
			panel.setMappings(cloneMappings);
			
			String title = "MIDI Mappings";
			// A false result returns without touching the device.
			if (!panel.showDialog(this, title)) {
				return;
			}

			MidiMapping[] newMappings = panel.getMappings();
			device.setMidiActionMappings(newMappings);
			
		} catch (Exception e) {
			// Any failure while building or applying the dialog is logged and not rethrown, so
			// callers see no exception.
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	
}
