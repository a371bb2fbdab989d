/*
 * Builds two controller presets, one for each deck, that map button presses to player actions and
 * define triggers that light the buttons. getPresets calls createDicerPreset once per deck. That
 * method picks the deck's three MIDI channels and collects note-on mappings through the helper
 * methods below. It then collects note-on triggers whose velocity sets a button's LED colour and
 * intensity. Both lists are formatted into Properties by MidiMappingUtil and merged into a single
 * Preset. Mapping actions and trigger events share the "Name-N" form, where N is the 1-based
 * button index, so the two can be matched by name.
 */
package com.peltadex.studio.presets;

import com.peltadex.midi.MidiMapping;
import com.peltadex.midi.MidiTrigger;
import com.peltadex.midi.common.MidiMappingUtil;
import com.peltadex.studio.Preset;

import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.sound.midi.ShortMessage;

public class NovationDicerScratchDeckPresetProvider
extends AbstractStudioPresetProvider 
implements NovationDicerMidiConst
{

	/**
	 * DEFAULT_DICER_DEVICE_NAME goes to the superclass as the supported device name. It is not the
	 * device name stored in the presets built below.
	 */
	public NovationDicerScratchDeckPresetProvider() {
		super(DEFAULT_DICER_DEVICE_NAME);
	}


	/**
	 * Get the presets that are created on the fly.
	 */

	@Override
	public Preset[] getPresets() {
		// The left-deck preset is always first and the right-deck preset second. Both are rebuilt
		// on every call.
		return new Preset []{
				createDicerPreset(true),
				createDicerPreset(false),
		};
	}

	/**
	 * Create a dicer preset for one of the available decks.
	 * Two dicer presets can created using this methods: Left and right deck.
	 * @param leftDeck <code>true</code> create preset for left deck, <code>false</code> right deck.
	 * @return Preset instance.
	 */
	
	protected Preset createDicerPreset(boolean leftDeck) {
		
		// The preset name and all three channels depend only on leftDeck, so the two presets
		// differ in nothing else. For example, the left deck gets "NovationDicer-LeftDeck" with
		// channels 10, 11 and 12.
		String presetName = "NovationDicer-";
		int channelCuePoint;
		int channelLoopRoll;
		int channelAutoLoop;
		if (leftDeck) {
			presetName += "LeftDeck";
			channelCuePoint = DICER_CHANNEL_LEFT_CUE_POINT;
			channelLoopRoll = DICER_CHANNEL_LEFT_LOOP_ROLL;
			channelAutoLoop = DICER_CHANNEL_LEFT_AUTO_LOOP;
		} else {
			presetName += "RightDeck";
			channelCuePoint = DICER_CHANNEL_RIGHT_CUE_POINT;
			channelLoopRoll = DICER_CHANNEL_RIGHT_LOOP_ROLL;
			channelAutoLoop = DICER_CHANNEL_RIGHT_AUTO_LOOP;
		}
		
		// The same count of 5 bounds every button loop below, so each mode covers notes base to
		// base+4.
		int cuePointCount = DICER_CUE_POINT_COUNT;
		
		List midiMappingList = new LinkedList();

		// Create mappings for cue point buttons in the 1st row. 
		for (int cuePointIndex = 0; cuePointIndex < cuePointCount; cuePointIndex++) {
			// The first row uses the normal notes 60 to 64 and maps them to JumpOrSetCuePoint-1
			// through JumpOrSetCuePoint-5.
			MidiMapping midiMapping = createCuePointMidiMapping(channelCuePoint, cuePointIndex, true);
			midiMappingList.add(midiMapping);
		}

		// Create mappings for cue point buttons in the 2nd row. 
		for (int cuePointIndex = 0; cuePointIndex < cuePointCount; cuePointIndex++) {
			// The second row uses the shifted notes 65 to 69 on the same cue point channel and
			// maps them to RemoveCuePoint-1 through RemoveCuePoint-5.
			MidiMapping midiMapping = createCuePointMidiMapping(channelCuePoint, cuePointIndex, false);
			midiMappingList.add(midiMapping);
		}
		
		// Create mappings for loop roll buttons. 
		for (int loopRollIndex = 0; loopRollIndex < cuePointCount; loopRollIndex++) {
			// Loop roll and auto loop reuse notes 60 to 64. They are told apart only by their
			// different channels.
			MidiMapping midiMapping = createLoopRollMidiMapping(channelLoopRoll, loopRollIndex);
			midiMappingList.add(midiMapping);
		}

		// Create mappings for auto loop buttons. 
		for (int autoLoopIndex = 0; autoLoopIndex < cuePointCount; autoLoopIndex++) {
			MidiMapping midiMapping = createAutoLoopMidiMapping(channelAutoLoop, autoLoopIndex);
			midiMappingList.add(midiMapping);
		}

		int index;
		MidiMapping midiMapping;
		
		// Player controls on the shifted notes of the auto loop channel.
		index = DICER_BUTTON_BASE_NOTE_SHIFTED;
		// The shifted notes 65 to 69 on the auto loop channel map to SkipPrev at 65,
		// BeatJumpBackward at 66, Censor at 67, BeatJumpForward at 68 and SkipNext at 69. They are
		// added in a different order, but the list order does not change which note gets which
		// action.
		midiMapping = createNoteMidiMapping("SkipPrev", channelAutoLoop, index);
		midiMappingList.add(midiMapping);

		index = DICER_BUTTON_BASE_NOTE_SHIFTED + 4;
		midiMapping = createNoteMidiMapping("SkipNext", channelAutoLoop, index);
		midiMappingList.add(midiMapping);

		index = DICER_BUTTON_BASE_NOTE_SHIFTED + 1;
		midiMapping = createNoteMidiMapping("BeatJumpBackward", channelAutoLoop, index);
		midiMappingList.add(midiMapping);

		index = DICER_BUTTON_BASE_NOTE_SHIFTED + 3;
		midiMapping = createNoteMidiMapping("BeatJumpForward", channelAutoLoop, index);
		midiMappingList.add(midiMapping);

		index = DICER_BUTTON_BASE_NOTE_SHIFTED + 2;
		midiMapping = createNoteMidiMapping("Censor", channelAutoLoop, index);
		midiMappingList.add(midiMapping);
		
		// Create triggers
		
		List midiTriggerList = new LinkedList();
		
		// Each velocity is a colour base plus an intensity. Red full is 0x00+0x0F=0x0F, red low is
		// 0x02, green full is 0x70+0x0F=0x7F, green low is 0x72, yellow full is 0x5F and yellow
		// low is 0x52. Off is plain 0.
		int noteColorOff = 0;
		int noteColorRedFull = DICER_COLOR_RED_VELOCITY + DICER_MAX_LED_INTENSITY;
		int noteColorRedLow = DICER_COLOR_RED_VELOCITY + DICER_LOW_LED_INTENSITY;
		int noteColorGreenFull = DICER_COLOR_GREEN_VELOCITY + DICER_MAX_LED_INTENSITY;
		int noteColorGreenLow = DICER_COLOR_GREEN_VELOCITY + DICER_LOW_LED_INTENSITY;
		int noteColorYellowFull = DICER_COLOR_YELLOW_VELOCITY + DICER_MAX_LED_INTENSITY;
		int noteColorYellowLow = DICER_COLOR_YELLOW_VELOCITY + DICER_LOW_LED_INTENSITY;
		
		// Create triggers for added cue points, on the normal and the shifted note. 
		for (int cuePointIndex = 0; cuePointIndex < cuePointCount; cuePointIndex++) {
			// Each added cue point gets two triggers, one on the normal note and one on the
			// shifted note. Both rows for that cue then light full red.
			MidiTrigger midiTrigger = createCuePointMidiTrigger(channelCuePoint, cuePointIndex, noteColorRedFull, true, false);
			midiTriggerList.add(midiTrigger);
			midiTrigger = createCuePointMidiTrigger(channelCuePoint, cuePointIndex, noteColorRedFull, true, true);
			midiTriggerList.add(midiTrigger);
		}

		// Create triggers for removed cue points, on the normal and the shifted note. 
		for (int cuePointIndex = 0; cuePointIndex < cuePointCount; cuePointIndex++) {
			// A removed cue point dims both of its notes to red low instead of switching them off.
			MidiTrigger midiTrigger = createCuePointMidiTrigger(channelCuePoint, cuePointIndex, noteColorRedLow, false, false);
			midiTriggerList.add(midiTrigger);
			midiTrigger = createCuePointMidiTrigger(channelCuePoint, cuePointIndex, noteColorRedLow, false, true);
			midiTriggerList.add(midiTrigger);
		}
		
		// Create trigger for loop roll buttons. 
		for (int loopRollIndex = 0; loopRollIndex < cuePointCount; loopRollIndex++) {
			// Loop roll N lights note 59+N green full when LoopRollStarted-N fires and dims it to
			// green low when LoopRollStopped-N fires.
			int note = DICER_BUTTON_BASE_NOTE_NORMAL + loopRollIndex;
			String event = "LoopRollStarted"+"-"+(loopRollIndex+1);
			MidiTrigger midiTrigger = createNoteMidiTrigger(event, channelLoopRoll, note, noteColorGreenFull);
			midiTriggerList.add(midiTrigger);
			
			// Turn down buttons intensity after loop roll is deactivated.
			event = "LoopRollStopped"+"-"+(loopRollIndex+1);
			midiTrigger = createNoteMidiTrigger(event, channelLoopRoll, note, noteColorGreenLow);
			midiTriggerList.add(midiTrigger);
		}

		// Create trigger for autoloop buttons. 
		for (int autoLoopIndex = 0; autoLoopIndex < cuePointCount; autoLoopIndex++) {
			// This uses the same scheme as loop roll, but on the auto loop channel and in yellow.
			int note = DICER_BUTTON_BASE_NOTE_NORMAL + autoLoopIndex;
			String event = "AutoLoopStarted"+"-"+(autoLoopIndex+1);
			MidiTrigger midiTrigger = createNoteMidiTrigger(event, channelAutoLoop, note, noteColorYellowFull);
			midiTriggerList.add(midiTrigger);
			
			// Turn down buttons intensity after auto loop is deactivated.
			event = "AutoLoopStopped"+"-"+(autoLoopIndex+1);
			midiTrigger = createNoteMidiTrigger(event, channelAutoLoop, note, noteColorYellowLow);
			midiTriggerList.add(midiTrigger);
		}
		
		MidiTrigger midiTrigger;
		
		// The transport buttons on the shifted auto loop notes all follow the DeckStarted and
		// DeckStopped events. On start they light in a fixed colour (green for skip, yellow for
		// beat jump, red for censor), and on stop they turn off.
		index = DICER_BUTTON_BASE_NOTE_SHIFTED;
		if (index >= 0) {
			midiTrigger = createNoteMidiTrigger("DeckStarted",channelAutoLoop, index, noteColorGreenFull);
			midiTriggerList.add(midiTrigger);
			midiTrigger = createNoteMidiTrigger("DeckStopped",channelAutoLoop, index, noteColorOff);
			midiTriggerList.add(midiTrigger);
		}

		index = DICER_BUTTON_BASE_NOTE_SHIFTED + 4;
		if (index >= 0) {
			midiTrigger = createNoteMidiTrigger("DeckStarted",channelAutoLoop, index, noteColorGreenFull);
			midiTriggerList.add(midiTrigger);
			midiTrigger = createNoteMidiTrigger("DeckStopped",channelAutoLoop, index, noteColorOff);
			midiTriggerList.add(midiTrigger);
		}

		index = DICER_BUTTON_BASE_NOTE_SHIFTED + 1;
		if (index >= 0) {
			midiTrigger =  createNoteMidiTrigger("DeckStarted",channelAutoLoop, index, noteColorYellowFull);
			midiTriggerList.add(midiTrigger);
			midiTrigger = createNoteMidiTrigger("DeckStopped",channelAutoLoop, index, noteColorOff);
			midiTriggerList.add(midiTrigger);
		}

		index = DICER_BUTTON_BASE_NOTE_SHIFTED + 3;
		if (index >= 0) {
			midiTrigger = createNoteMidiTrigger("DeckStarted",channelAutoLoop, index, noteColorYellowFull);
			midiTriggerList.add(midiTrigger);
			midiTrigger = createNoteMidiTrigger("DeckStopped",channelAutoLoop, index, noteColorOff);
			midiTriggerList.add(midiTrigger);
		}

		index = DICER_BUTTON_BASE_NOTE_SHIFTED + 2;
		if (index >= 0) {
			midiTrigger = createNoteMidiTrigger("DeckStarted",channelAutoLoop, index, noteColorRedFull);
			midiTriggerList.add(midiTrigger);
			midiTrigger = createNoteMidiTrigger("DeckStopped",channelAutoLoop, index, noteColorOff);
			midiTriggerList.add(midiTrigger);
		}
		
		// The lists are raw, so a typed array must be passed to toArray and the result cast back.
		MidiMapping []midiButtonActions = (MidiMapping [])midiMappingList.toArray(new MidiMapping [midiMappingList.size()]);
		
		// Format midi actions to a list of properties.
		Properties midiActionProperties = MidiMappingUtil.formatPresetMidiMappings(midiButtonActions);

		MidiTrigger [] midiTriggers = (MidiTrigger [])midiTriggerList.toArray(new MidiTrigger [midiTriggerList.size()]);

		// Format midi triggers
		Properties midiTriggerProperties = MidiMappingUtil.formatPresetMidiTriggers(midiTriggers);

		
		
		// Create preset instance.
		Preset preset = new Preset();
		// The stored device name differs from the supported device name given to the superclass.
		preset.setPresetName(presetName);
		preset.setDeviceName("WaxLabScratchDeck");
		preset.setProviderName(this.getClass().getName());

		// Actions are put in first and triggers second, so on any duplicate key the trigger value
		// overwrites the action value.
		Properties properties = new Properties();
		properties.putAll(midiActionProperties);
		properties.putAll(midiTriggerProperties);
		preset.setProperties(properties);

		return preset;
	}

	
	/**
	 * When addOrRemove is true, the mapping uses the normal note and the set/jump action. When it
	 * is false, it uses the shifted note and the remove action. For example, index 2 yields note
	 * 62 with "JumpOrSetCuePoint-3", or note 67 with "RemoveCuePoint-3".
	 */
	protected MidiMapping createCuePointMidiMapping(int channel, int cuePointIndex, boolean addOrRemove) {
		String cueName = Integer.toString(cuePointIndex+1);
		String action;
		int noteIndex;
		if (addOrRemove) {
			noteIndex = DICER_BUTTON_BASE_NOTE_NORMAL + cuePointIndex;
			action = "JumpOrSetCuePoint"+"-"+cueName;
		} else {
			noteIndex = DICER_BUTTON_BASE_NOTE_SHIFTED + cuePointIndex;
			action = "RemoveCuePoint"+"-"+cueName;
		}
		return new MidiMapping(channel, ShortMessage.NOTE_ON, noteIndex, action);
	}
	
	/**
	 * Index 0 yields note 60 with "LoopRoll-1".
	 */
	protected MidiMapping createLoopRollMidiMapping(int channel, int loopRollIndex) {
		int noteIndex = DICER_BUTTON_BASE_NOTE_NORMAL + loopRollIndex;
		String action = "LoopRoll"+"-"+(loopRollIndex+1);
		return new MidiMapping(channel, ShortMessage.NOTE_ON, noteIndex, action);
	}

	protected MidiMapping createAutoLoopMidiMapping(int channel, int autoLoopIndex) {
		int noteIndex = DICER_BUTTON_BASE_NOTE_NORMAL + autoLoopIndex;
		String action = "AutoLoop"+"-"+(autoLoopIndex+1);
		return new MidiMapping(channel, ShortMessage.NOTE_ON, noteIndex, action);
	}
	
	
	/**
	 * The two flags are independent. addedOrRemoved chooses the event name and shifted chooses the
	 * note. For example, index 4 with true and true gives "CuePointAdded-5" on note 69, which
	 * sends velocity color.
	 */
	protected MidiTrigger createCuePointMidiTrigger(int channel, int cuePointIndex, int color, boolean addedOrRemoved, boolean shifted) {

		// Define events for 'cue point added' and 'cue point removed'.
		String cueName = Integer.toString(cuePointIndex+1);
		String event;
		if (addedOrRemoved) {
			event = "CuePointAdded"+"-"+cueName;
		} else {
			event = "CuePointRemoved"+"-"+cueName;
		}
		
		// Define note index
		int noteIndex;
		if (shifted) {
			noteIndex = DICER_BUTTON_BASE_NOTE_SHIFTED + cuePointIndex;
		} else {
			noteIndex = DICER_BUTTON_BASE_NOTE_NORMAL + cuePointIndex;
		}
		
		MidiTrigger midiTrigger = new MidiTrigger(event, channel, ShortMessage.NOTE_ON, noteIndex, color);
		
		return midiTrigger;
	}
	
}
