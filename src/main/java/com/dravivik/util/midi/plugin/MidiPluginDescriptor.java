/*
 * Builds the MIDI plugin's descriptor: its id, version, name and plugin class, with autostart off
 * and one extension for the workbench's ViewProvider extension point. That extension's config node
 * names DefaultViewProvider as its class. It also gives the display name, icon, tooltip, priority
 * and the MidiLogView class name the provider works from.
 */
package com.dravivik.util.midi.plugin;

import com.dravivik.util.DefaultConfigNode;
import com.dravivik.util.DefaultExtension;
import com.dravivik.util.DefaultPluginDescriptor;
import com.dravivik.util.workbench.DefaultViewProvider;

/**
 * Plugin descriptor for the midi plugin
 * 
 */
public class MidiPluginDescriptor extends DefaultPluginDescriptor {

	private static final long serialVersionUID = 8021217563421841866L;

	/**
	 * Used both as the extension id and as the "id" child of its config node, so the two stay
	 * equal.
	 */
	private static final String ID_MIDILOGVIEWPROVIDER = "MidiLogViewProvider";

	public MidiPluginDescriptor() {
		// All descriptor fields are filled here, so a new instance is complete without further
		// setup.
		initPluginDescriptor();
	}
	
	/**
	 * Initializes the PluginDescriptor
	 *
	 */
	protected void initPluginDescriptor(){
		setId(MidiPlugin.MIDI_PLUGIN_ID);
		setVersion("1.0.0");
		setName("Space-Killer MIDI Plugin");
		setTooltip(null);
		setDescription(null);
		setAutostart(false);
		setPluginClassName(MidiPlugin.class);
		addExtension(createMidiLogViewProvider());
	}
	
	/**
	 * Creates the default extension for ViewProvider
	 * @return A Midi Log ViewProvider Extension
	 */
	protected DefaultExtension createMidiLogViewProvider(){
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.workbench.ViewProvider");
		x.setId(ID_MIDILOGVIEWPROVIDER);
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(DefaultViewProvider.class);
		c.addChild("id", ID_MIDILOGVIEWPROVIDER);
		c.addChild("name","MIDI Logger");
		c.addChild("icon","/com/dravivik/util/midi/plugin/icons/midi_icon16.png", "icon");
		c.addChild("tooltip","MIDI Logger");
		c.addChild("priority",49.7654);
		// Passed as a name string rather than a class object.
		c.addChild("viewClassName", MidiLogView.class.getName());
		x.setConfigNode(c);
		return x;
	}
}
