package com.peltadex.studio.presets;

import com.peltadex.midi.MidiMapping;
import com.peltadex.midi.MidiTrigger;
import com.peltadex.studio.PresetProvider;

import javax.sound.midi.ShortMessage;

/**
 * Base for code-built presets. Each helper fixes the MIDI status to NOTE_ON or CONTROL_CHANGE, so
 * subclasses pass only the channel, the data byte and a name.
 */
public abstract class AbstractStudioPresetProvider extends PresetProvider {

	
	
	/**
	 * The name is handed to PresetProvider unchanged.
	 */
	public AbstractStudioPresetProvider(String supportDeviceName) {
		super(supportDeviceName);
	}

	/**
	 * Helper method to create a midi mapping for a device note event.
	 * @param action Name used for the action to execute, when the noteOn midi message is detected.
	 * @param channel Midi channel
	 * @param note Note index
	 * @return MidiMapping instance.
	 */
	
	protected MidiMapping createNoteMidiMapping(String action, int channel, int note){
		// The status is always NOTE_ON, so the note index is the only per-button value besides the
		// channel.
		return new MidiMapping(channel, ShortMessage.NOTE_ON, note, action);
	}

	/**
	 * Helper method to create a midi mapping for a device control event.
	 * @param action Name used for the action to execute, when the control change midi message is detected.
	 * @param channel Midi channel
	 * @param controlIndex Control index
	 * @return MidiMapping instance.
	 */
	
	protected MidiMapping createControlMidiMapping(String action, int channel, int controlIndex){
		// The status is always CONTROL_CHANGE, so controlIndex is a controller number and not a
		// note.
		return new MidiMapping(channel, ShortMessage.CONTROL_CHANGE, controlIndex, action);
	}

	/**
	 * Helper method to create a midi trigger mapping for a device note event.
	 * @param event Event string identifying the event. 
	 * @param channel Midi channel
	 * @param note Note index
	 * @param value Midi value
	 * @return MidiTrigger instance.
	 */
	
	protected MidiTrigger createNoteMidiTrigger(String event, int channel, int note, int value){
		// The Dicer presets pass an LED color velocity as value, e.g. 0x7F for full green.
		return new MidiTrigger(event, channel, ShortMessage.NOTE_ON, note, value);
	}


	/**
	 * Helper method to create a midi trigger mapping for a device control event.
	 * @param event Event string identifying the event. 
	 * @param channel Midi channel
	 * @param controlIndex Control index
	 * @param value Midi value
	 * @return MidiTrigger instance.
	 */
	
	protected MidiTrigger createControlMidiTrigger(String event, int channel, int controlIndex, int value){
		return new MidiTrigger(event, channel, ShortMessage.CONTROL_CHANGE, controlIndex, value);
	}
	
	
}
