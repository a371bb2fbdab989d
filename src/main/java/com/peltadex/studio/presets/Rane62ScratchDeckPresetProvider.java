package com.peltadex.studio.presets;

import com.peltadex.midi.MidiMapping;
import com.peltadex.midi.MidiTrigger;
import com.peltadex.midi.common.MidiMappingUtil;
import com.peltadex.studio.Preset;

import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.sound.midi.ShortMessage;

/**
 * This provider defines presets for the RANE Sixty-Two MIDI control override for the PeltaDex studio.
 *  
 * @see Rane62MidiConst
 */
public class Rane62ScratchDeckPresetProvider extends AbstractStudioPresetProvider implements Rane62MidiConst {
	/**
	 * A preset provider for the RANE Six-Two MIDI device.
	 */
	public static final String PROVIDER_NAME = "Rane62ScratchDeck";

	public Rane62ScratchDeckPresetProvider() {
		super(PROVIDER_NAME);
	}

	/**
	 * Accesses the array of studio presets available from this preset provider.
	 * 
	 * @return	The array of preset definitions available from this provider
	 */
	public Preset[] getPresets() {
		// Two presets, Rane62-LeftDeck and Rane62-RightDeck, which differ only in note and control
		// numbers.
		Preset rane62LeftDeckPreset		= createRanePreset(true);
		Preset rane62RightDeckPreset	= createRanePreset(false);
		
		return new Preset[] {
			rane62LeftDeckPreset, rane62RightDeckPreset,
		};
	}
		
	/**
	 * Creates a new RANE Sixty-Two MIDI preset for a deck.
	 * 
	 * @param leftDeck			<i>(boolean)</i> True iff the preset should reference the
	 * 							left deck.
	 * 
	 * @return					The RANE Sixty-Two control preset instance.
	 */
	protected Preset createRanePreset(boolean leftDeck) {
		String presetName = "Rane62-";
		if (leftDeck) {
			presetName += "LeftDeck";
		}
		else {
			presetName += "RightDeck";
		}
		
		// Both sides use the layer-one channel. Left and right are told apart only by their note
		// and control numbers.
		final int channelDeck	= MIDI_LAYER1_CHANNEL;
		final int buttonCount	= RANE62_CUE_POINT_COUNT;
		
		List midiMappingList = new LinkedList();
		
		// Add MIDI mappings:
		midiMappingList.add(createRaneScrollControlMidiMapping(leftDeck, channelDeck));
		midiMappingList.add(createRaneScrollPushMidiMapping(leftDeck, channelDeck));
		midiMappingList.add(createRaneScrollBackMidiMapping(leftDeck, channelDeck));
		
		midiMappingList.add(createRaneShiftDeleteMidiMapping(leftDeck, channelDeck));
		
		// The loop bound must stay within the five indices handled by getRaneCuePointNote. Any
		// larger index has no note, and the builder returns null for it.
		for (int i = 0; i < buttonCount; i++) {
			MidiMapping cueMapping = createRaneCueMidiMapping(leftDeck, channelDeck, i);
			midiMappingList.add(cueMapping);
		}
		
		// Uses the same NOTE_ON note as the scroll-push mapping for the same side, so one press
		// matches both mappings.
		midiMappingList.add(createRaneInstantDoubleMidiMapping(leftDeck, channelDeck));
		
		MidiMapping[] midiMappings = (MidiMapping[]) midiMappingList.toArray(new MidiMapping[midiMappingList.size()]);
		Properties midiMappingProps = MidiMappingUtil.formatPresetMidiMappings(midiMappings);
		
		List midiTriggerList = new LinkedList();
		
		// Trigger order is all added triggers first, then all removed triggers, each in button
		// order.
		for (int i = 0; i < buttonCount; i++) {
			MidiTrigger cueAddedTrigger = createRaneCueMidiTrigger(leftDeck, channelDeck, i, true);
			midiTriggerList.add(cueAddedTrigger);
		}
		
		for (int i = 0; i < buttonCount; i++) {
			MidiTrigger cueRemovedTrigger = createRaneCueMidiTrigger(leftDeck, channelDeck, i, false);
			midiTriggerList.add(cueRemovedTrigger);
		}
		
		MidiTrigger[] midiTriggers = (MidiTrigger[]) midiTriggerList.toArray(new MidiTrigger[midiTriggerList.size()]);
		Properties midiTriggerProps = MidiMappingUtil.formatPresetMidiTriggers(midiTriggers);
		
		// Create the preset definition:
		
		Preset preset = new Preset();
		preset.setPresetName(presetName);
		preset.setDeviceName("WaxLabScratchDeck");
		preset.setProviderName(getClass().getName());
		
		Properties props = new Properties();
		props.putAll(midiMappingProps);
		// Triggers are put after mappings, so a shared key would keep the trigger entry.
		props.putAll(midiTriggerProps);
		preset.setProperties(props);
		
		return preset;
	}
	
	/**
	 * Creates a new MIDI mapping for the instant-double function.
	 * @param leftDeck	True iff the mapping should reference the left deck.
	 * @param channel	The assigned MIDI channel for the mapping.
	 * @return			The new MIDI mapping instance.
	 */
	protected MidiMapping createRaneInstantDoubleMidiMapping(boolean leftDeck, final int channel) {
		final String action = "DoubleClickInstantDouble";
		int note;
		
		if (leftDeck) {
			note = LH_SCROLL_PUSH;
		}
		else {
			note = RH_SCROLL_PUSH;
		}
		
		return new MidiMapping(channel, ShortMessage.NOTE_ON, note, action);
	}
	
	/**
	 * Creates a new MIDI mapping for the shift-delete function.
	 * @param leftDeck	True iff the mapping should reference the left deck.
	 * @param channel	The assigned MIDI channel for the mapping.
	 * @return			The new MIDI mapping instance.
	 */
	protected MidiMapping createRaneShiftDeleteMidiMapping(boolean leftDeck, final int channel) {
		final String action = "ShiftRemoveCuePoint";
		int note;
		
		if (leftDeck) {
			note = LH_DELETE;
		}
		else {
			note = RH_DELETE;
		}
		
		return new MidiMapping(channel, ShortMessage.NOTE_ON, note, action);
	}
	
	/**
	 * Creates a new MIDI mapping for cue-point buttons.
	 * 
	 * @param leftDeck					<i>(boolean)</i> True iff the preset should reference the 
	 * 									left deck (one).
	 * @param	channel					<i>(int)</i> The assigned MIDI channel for the cue point mapping.
	 * @param	buttonIndex				<i>(int)</i> The zero-based cue point button index.
	 * 
	 * @return					The new MIDI mapping instance, or null for an unknown button index.
	 */
	protected MidiMapping createRaneCueMidiMapping(boolean leftDeck, final int channel, int buttonIndex) {
		String index = Integer.toString(buttonIndex+1);
		final String action = "JumpOrSetOrRemoveCuePoint-"+index;
		int note = getRaneCuePointNote(leftDeck, buttonIndex);
		
		// A negative note means the index has no button on this side.
		if (note < 0) {
			return null;
		}
		else {
			return new MidiMapping(channel, ShortMessage.NOTE_ON, note, action);
		}
	}
	
	/**
	 * Builds the lighting trigger for one cue button. On add it sends COLOR_PRIMARY_FULL, and on
	 * remove COLOR_OFF, both as NOTE_ON on the cue's own note. It returns null for an index
	 * outside 0 to 4.
	 */
	protected MidiTrigger createRaneCueMidiTrigger(boolean leftDeck, int channel, int buttonIndex, boolean addedOrRemoved) {
		String index = Integer.toString(buttonIndex+1);
		int note = getRaneCuePointNote(leftDeck, buttonIndex);
		
		if (note < 0) {
			return null;
		}
		else {
			String action;
			int value;
			
			if (addedOrRemoved) {
				action = "CuePointAdded-"+index;
				value = COLOR_PRIMARY_FULL;
			}
			else {
				action = "CuePointRemoved-"+index;
				value = COLOR_OFF;
			}
			
			return new MidiTrigger(action, channel, ShortMessage.NOTE_ON, note, value);
		}
	}
	
	/**
	 * Maps a zero-based cue index to its note for the chosen side. Only 0 to 4 are known, and
	 * anything else falls through to -1. The notes are not sequential, so this cannot be replaced
	 * by an offset.
	 */
	protected int getRaneCuePointNote(boolean leftDeck, int buttonIndex) {
		if (leftDeck) {
			switch (buttonIndex) {
				case 0: return LH_CUE_1;
				case 1: return LH_CUE_2;
				case 2: return LH_CUE_3;
				case 3: return LH_CUE_4;
				case 4: return LH_CUE_5;
			}
		}
		else {
			switch (buttonIndex) {
				case 0: return RH_CUE_1;
				case 1: return RH_CUE_2;
				case 2: return RH_CUE_3;
				case 3: return RH_CUE_4;
				case 4: return RH_CUE_5;
			}
		}
		
		return -1;
	}
	
	/**
	 * Creates a new MIDI mapping for the scroll-position control.
	 * 
	 * @param	leftDeck				<i>(boolean)</i> True iff the mapping should reference
	 * 									the left deck.
	 * @param	channel					<i>(int)</i> The assigned MIDI channel for the mapping.
	 * 
	 * @return					The new MIDI mapping instance.
	 */
	protected MidiMapping createRaneScrollControlMidiMapping(boolean leftDeck, int channel) {
		final String action = "NavigateMove";
		int index;
		
		if (leftDeck) {
			index = LH_SCROLL;
		}
		else {
			index = RH_SCROLL;
		}
		
		// The scroll is sent as a control change, so it is matched by control number rather than
		// note.
		return new MidiMapping(channel, ShortMessage.CONTROL_CHANGE, index, action);
	}
	
	/**
	 * Creates a new MIDI mapping for the scroll push function.
	 * 
	 * @param	leftDeck				<i>(boolean)</i> True iff the mapping should reference
	 * 									the left deck.
	 * @param	channel					<i>(int)</i> The assigned MIDI channel for the mapping.
	 * 
	 * @return					The new MIDI mapping instance.
	 */
	protected MidiMapping createRaneScrollPushMidiMapping(boolean leftDeck, int channel) {
		final String action = "NavigatePush";
		int index;
		
		if (leftDeck) {
			index = LH_SCROLL_PUSH;
		}
		else {
			index = RH_SCROLL_PUSH;
		}
		
		return new MidiMapping(channel, ShortMessage.NOTE_ON, index, action);
	}
	
	/**
	 * Creates a new MIDI mapping for the scroll-back function.
	 * 
	 * @param	leftDeck				<i>(boolean)</i> True iff the mapping should reference
	 * 									the left deck.
	 * @param	channel					<i>(int)</i> The assigned MIDI channel for the mapping.
	 * 
	 * @return					The new MIDI mapping instance.
	 */
	protected MidiMapping createRaneScrollBackMidiMapping(boolean leftDeck, int channel) {
		final String action = "NavigateBack";
		int index;
		
		if (leftDeck) {
			index = LH_BACK;
		}
		else {
			index = RH_BACK;
		}
		
		return new MidiMapping(channel, ShortMessage.NOTE_ON, index, action);
	}
	
}
