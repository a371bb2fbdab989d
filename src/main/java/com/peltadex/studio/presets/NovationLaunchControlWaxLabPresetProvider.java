package com.peltadex.studio.presets;

import com.peltadex.midi.MidiMapping;
import com.peltadex.midi.MidiTrigger;
import com.peltadex.midi.common.MidiMappingUtil;
import com.peltadex.studio.Preset;

import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

/**
 * Builds one preset that maps three WaxLab control notes on a single MIDI channel to transport
 * actions, and sends lighting feedback back on those same notes.
 */
public class NovationLaunchControlWaxLabPresetProvider extends AbstractStudioPresetProvider implements NovationLaunchControlMidiConst {
	/**
	 * The name of the preset provider for (the WaxLab flavor of) the Novation Launch Control.
	 */
	public static final String PROVIDER_NAME = "NovationLaunchControlWaxLab";
	
	/**
	 * Default constructor.
	 */
	public NovationLaunchControlWaxLabPresetProvider() {
		super(PROVIDER_NAME);
	}
	
	/**
	 * Accesses the array of studio presets available from this preset provider.
	 * 
	 * @return	The array of preset definitions available from this provider implementation.
	 */
	public Preset[] getPresets() {
		Preset launchControl = createLaunchControlPreset();
		
	    // Only one preset is offered, so the array always has exactly one element.
	    return new Preset[] { 
	    		launchControl,
	    };
	}
	
	/**
	 * Creates a new WaxLab-flavored Novation Launch Control preset.
	 * 
	 * @return	The Launch Control preset.
	 */
	protected Preset createLaunchControlPreset() {
		final String presetName = "NovationLaunchControl";
		
		// Mappings and triggers both read this channel, so changing it moves the inputs and the
		// lighting feedback together.
		final int waxLabControlChannel = 8;
		
		List midiMappingList = new LinkedList();
		List midiTriggerList = new LinkedList();
		int channel;
		
		// Add Launch Control MidiMappings:
		
		channel = waxLabControlChannel;
		midiMappingList.add(createNoteMidiMapping("Start",		channel, PAD_1_NOTE));
		midiMappingList.add(createNoteMidiMapping("Pause",		channel, PAD_2_NOTE));
		midiMappingList.add(createNoteMidiMapping("Stop",		channel, PAD_3_NOTE));
		
		// Uses the template-change mapping defined below rather than a note, so this action is not
		// tied to the channel set above.
		midiMappingList.add(createTemplateChangedMidiMapping("RefreshLighting"));
		
		// Add Launch Control MidiTriggers (lighting feedback):
		
		channel = waxLabControlChannel;
		// The last argument is the value sent with the note. Notes 9 to 11 each get one value on
		// Started and one on Stopped, so both groups must list the same notes or a light keeps its
		// old state.
		midiTriggerList.add(createNoteMidiTrigger("Started", channel, PAD_1_NOTE, COLOR_GREEN_LOW));
		midiTriggerList.add(createNoteMidiTrigger("Started", channel, PAD_2_NOTE, COLOR_AMBER_FULL));
		midiTriggerList.add(createNoteMidiTrigger("Started", channel, PAD_3_NOTE, COLOR_RED_FULL));
		
		midiTriggerList.add(createNoteMidiTrigger("Stopped", channel, PAD_1_NOTE, COLOR_GREEN_FULL));
		midiTriggerList.add(createNoteMidiTrigger("Stopped", channel, PAD_2_NOTE, COLOR_AMBER_LOW));
		midiTriggerList.add(createNoteMidiTrigger("Stopped", channel, PAD_3_NOTE, COLOR_RED_LOW));
		
		// Convert to explicit arrays:
		
		MidiMapping[] midiMappings = (MidiMapping[]) midiMappingList.toArray(new MidiMapping[midiMappingList.size()]);
		Properties midiMappingProps = MidiMappingUtil.formatPresetMidiMappings(midiMappings);
		
		MidiTrigger[] midiTriggers = (MidiTrigger[]) midiTriggerList.toArray(new MidiTrigger[midiTriggerList.size()]);
		Properties midiTriggerProps = MidiMappingUtil.formatPresetMidiTriggers(midiTriggers);
		
		// Create the preset definition:
		
		Preset preset = new Preset();
		preset.setPresetName(presetName);
		preset.setDeviceName("WaxLabMidiControl");
		preset.setProviderName(getClass().getName());
		
		Properties props = new Properties();
		// Triggers are added after mappings, so if both ever produced the same key, the trigger
		// entry would replace the mapping entry.
		props.putAll(midiMappingProps);
		props.putAll(midiTriggerProps);
		preset.setProperties(props);
		
		return preset;
	}
	
	/**
	 * Creates a new MIDI mapping to manage incoming SysEx template-change messages.
	 * 
	 * @param action	The action that this MIDI mapping will invoke.
	 * 
	 * @return	The new MIDI mapping instance.
	 */
	protected MidiMapping createTemplateChangedMidiMapping(String action) {
		// Status 0xF0 is the MIDI SysEx start byte, and SysEx carries no channel. That is why the
		// channel is -1 here rather than 0 to 15.
		return new MidiMapping(-1,
							   0xF0, 0, action);
	}
}
