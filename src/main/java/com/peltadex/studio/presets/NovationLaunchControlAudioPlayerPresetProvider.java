/*
 * Builds one preset that maps pads and arrow buttons on the controller's first user template
 * channel to audio player actions. getPresets calls createLaunchControlPreset, which collects
 * note-on and control-change mappings with the superclass helpers. It formats them, together with
 * an empty trigger list, into Properties through MidiMappingUtil and stores them in a Preset.
 */
package com.peltadex.studio.presets;

import com.peltadex.midi.MidiMapping;
import com.peltadex.midi.MidiTrigger;
import com.peltadex.midi.common.MidiMappingUtil;
import com.peltadex.studio.Preset;

import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class NovationLaunchControlAudioPlayerPresetProvider
extends AbstractStudioPresetProvider 
implements NovationLaunchControlMidiConst {

	/**
	 * The provider name is passed to the superclass as the supported device name.
	 */
	public static final String PROVIDER_NAME = "NovationLaunchControlAudioPlayer";
	
	public NovationLaunchControlAudioPlayerPresetProvider() {
		super(PROVIDER_NAME);
	}

	/**
	 * Get the presets that are created on the fly.
	 */

	@Override
	public Preset[] getPresets() {
		return new Preset []{
				createLaunchControlPreset(),
		};
	}
	
	protected Preset createLaunchControlPreset() {
		
		String presetName = "NovationLaunchControl";

		// Every mapping uses channel 0, so it only responds while the first user template is
		// selected.
		int audioPlayerControlChannel = FIRST_USER_TEMPLATE_CHANNEL;
		
		List midiMappingList = new LinkedList();
		// No triggers are ever added, so the formatted trigger properties come from an empty
		// array.
		List midiTriggerList = new LinkedList();
		
		int channel;
		
		channel = audioPlayerControlChannel;

		// Pads send notes, so they use note mappings, while the arrow buttons send controller
		// numbers. For example, PAD_8_NOTE 28 toggles pause/resume and control 0x74 skips back.
		midiMappingList.add(createNoteMidiMapping("TogglePauseResume", channel, PAD_8_NOTE));
		midiMappingList.add(createControlMidiMapping("SkipPrev", channel, BUTTON_LEFT_CONTROL));
		midiMappingList.add(createControlMidiMapping("SkipNext", channel, BUTTON_RIGHT_CONTROL));
		midiMappingList.add(createControlMidiMapping("IncrementRating", channel, BUTTON_UP_CONTROL));
		midiMappingList.add(createControlMidiMapping("DecrementRating", channel, BUTTON_DOWN_CONTROL));
		midiMappingList.add(createNoteMidiMapping("AddMarker", channel, PAD_1_NOTE));

		MidiMapping []midiButtonActions = (MidiMapping [])midiMappingList.toArray(new MidiMapping [midiMappingList.size()]);
		
		// Format midi actions to a list of properties.
		Properties midiActionProperties = MidiMappingUtil.formatPresetMidiMappings(midiButtonActions);

		MidiTrigger [] midiTriggers = (MidiTrigger [])midiTriggerList.toArray(new MidiTrigger [midiTriggerList.size()]);

		// Format midi triggers
		Properties midiTriggerProperties = MidiMappingUtil.formatPresetMidiTriggers(midiTriggers);

		
		
		// Create preset instance.
		Preset preset = new Preset();
		preset.setPresetName(presetName);
		// The stored device name differs from PROVIDER_NAME, which was given to the superclass.
		preset.setDeviceName("AudioPlayerMidiControl");
		preset.setProviderName(this.getClass().getName());

		Properties properties = new Properties();
		properties.putAll(midiActionProperties);
		properties.putAll(midiTriggerProperties);
		preset.setProperties(properties);

		return preset;
	}

	
}
