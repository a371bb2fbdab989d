/*
 * Builds two controller presets, one per deck, that bind pad notes and control numbers on fixed
 * MIDI channels to deck actions, plus lighting triggers that answer deck events with a colour
 * value on the same pad or control. createLaunchControlPreset fills two parallel lists page by
 * page: mappings (incoming message to action) and triggers (deck event to outgoing message and
 * colour). The create*MidiTriggers helpers append the usual active, idle and off triggers for one
 * pad. Channels 1–4 or 9–12 belong to one deck, while channels 5, 6, 7, 14 and 15 are shared by
 * both presets, which split the eight pads between them. Both lists are finally turned into
 * Properties through MidiMappingUtil and merged into one Preset.
 */
package com.peltadex.studio.presets;

import com.peltadex.midi.MidiMapping;
import com.peltadex.midi.MidiTrigger;
import com.peltadex.midi.common.MidiMappingUtil;
import com.peltadex.studio.Preset;

import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class NovationLaunchControlScratchDeckPresetProvider extends AbstractStudioPresetProvider implements NovationLaunchControlMidiConst {

	/**
	 * Passed to the superclass constructor, but the preset built below records
	 * getClass().getName() as its provider name, so the two values differ.
	 */
	public static final String PROVIDER_NAME = "NovationLaunchControlScratchDeck";

	public NovationLaunchControlScratchDeckPresetProvider() {
		super(PROVIDER_NAME);
	}
	
	@Override
	public Preset[] getPresets() {
		// Deck1 preset first, then Deck2; each call builds its own lists, so the two presets share
		// no mapping or trigger objects.
		return new Preset[] {createLaunchControlPreset(true), createLaunchControlPreset(false)}; 
	}

	protected Preset createLaunchControlPreset(boolean leftDeck) {
		
		// Yields "NovationLaunchControl-Deck1" or "NovationLaunchControl-Deck2".
		String name = "NovationLaunchControl-";
		if (leftDeck)
			name += "Deck1";
		else
			name += "Deck2";
		
		// Pads used on each single-deck page. Each must stay at or below 8, because
		// getLaunchControlPadNote returns -1 past pad index 7 and the single-deck loops use that
		// note without checking it.
		int singleDeckCuePoints = 8;
		int singleDeckBeatSlices = 8;
		int singleDeckLoopRolls = 5;
		int singleDeckAutoLoops = 6;
		
		// The left deck owns channels 1–4 and the right deck 9–12, in the order cue points, loop
		// rolls, auto loops, beat slicer; for example, the right deck's beat slicer is on 9 + 3 =
		// 12.
		int singleDeckFirstChannel = leftDeck ? 1 : 9;
		int singleDeckCuePointsChannel = singleDeckFirstChannel;
		int singleDeckLoopRollsChannel = singleDeckFirstChannel + 1;
		int singleDeckAutoLoopsChannel = singleDeckFirstChannel + 2;
		int singleDeckBeatSlicerChannel = singleDeckFirstChannel + 3;
		
		// Shared pages: both presets map onto these same channels, so below they keep apart by
		// giving the left deck pads 0–3 and the right deck pads 4–7, and by using different slip
		// controls.
		int multiDeckCuePointsChannel = 7;
		int multiDeckAutoLoopsChannel = 5;
		int multiDeckLoopRollsChannel = 6;
		
		int multiDeckScratchPitchModeChannel = 14;
		
		int multiDeckMovementChannel = 15;
		
		// Nine channels per deck, for the left deck 1, 2, 3, 4, 5, 6, 7, 14, 15. The volume and
		// pitch pots and the final reset are repeated on each one, so the pots act the same on
		// every channel this preset uses.
		int[] allFixedChannels = new int[] { 
			singleDeckCuePointsChannel,
			singleDeckLoopRollsChannel, 
			singleDeckAutoLoopsChannel, 
			singleDeckBeatSlicerChannel, 
			multiDeckAutoLoopsChannel, 
			multiDeckLoopRollsChannel, 
			multiDeckCuePointsChannel, 
			multiDeckScratchPitchModeChannel, 
			multiDeckMovementChannel
		};
		
		// Control 116 is reused across pages: here it removes cue points, while on the slicer,
		// scratch and movement channels the same number carries other actions, told apart only by
		// channel.
		final int SHIFT_CUE_RELATIVE = 116;
		// 114 for the left deck and 115 for the right, so on shared channels 5, 6 and 7 each
		// deck's slip toggle lands on its own control. Slip is not mapped on the slicer or
		// movement channels, where 114 and 115 set slice length or beat jump size.
		final int SLIP_MODE_COMMAND = leftDeck ? 114 : 115;
		
		// Raw lists, which is why the casts at the end are needed when they become arrays.
		List midiMappingList = new LinkedList();
		List midiTriggerList = new LinkedList();
		
        // Right-deck pots mirror the left: top-row pairs add to 49 (21/28, 22/27) and bottom-row
        // pairs add to 89 (41/48, 42/47).
        int postFaderVolumePotIndex = leftDeck ? 21 : 28;
        int preFaderVolumePotIndex = leftDeck ? 41 : 48;
        int pitchFactorPotIndex = leftDeck ? 22 : 27;
        int pitchTunePotIndex = leftDeck ? 42 : 47;
        
		// Added first and tied to no channel or pad, unlike every other mapping here.
		midiMappingList.add(createTemplateChangedMidiMapping("RefreshDeckLighting"));
		
		// Four pots times nine channels gives 36 control mappings before any pad is mapped.
		for (int i = 0; i < allFixedChannels.length; i++)
			midiMappingList.add(createControlMidiMapping("PostFaderVolumeControl", allFixedChannels[i], postFaderVolumePotIndex));
		for (int i = 0; i < allFixedChannels.length; i++)
			midiMappingList.add(createControlMidiMapping("PreFaderVolumeControl", allFixedChannels[i], preFaderVolumePotIndex));
		
		for (int i = 0; i < allFixedChannels.length; i++)
			midiMappingList.add(createControlMidiMapping("PitchFactorControl", allFixedChannels[i], pitchFactorPotIndex));
		for (int i = 0; i < allFixedChannels.length; i++)
			midiMappingList.add(createControlMidiMapping("PitchTuneControl", allFixedChannels[i], pitchTunePotIndex));
		
		// Single-deck cue page: all 8 pads, each with one mapping and three triggers; the shift
		// control shows low red once the deck starts.
		int channel = singleDeckCuePointsChannel;
		midiMappingList.add(createControlMidiMapping("ShiftRemoveCuePoint", channel, SHIFT_CUE_RELATIVE));
		midiTriggerList.add(createControlMidiTrigger("DeckStarted", channel, SHIFT_CUE_RELATIVE, COLOR_RED_LOW));
		for (int i = 0; i < singleDeckCuePoints; i++) {
			String cuePointSuffix = Integer.toString(i + 1);
			int cuePointNote = getLaunchControlPadNote(i); 
			midiMappingList.add(createNoteMidiMapping("JumpOrSetOrRemoveCuePoint-" + cuePointSuffix, channel, cuePointNote));
			createCuePointMidiTriggers(channel, cuePointNote, cuePointSuffix, midiTriggerList);
		}
		midiMappingList.add(createControlMidiMapping("ToggleSlipMode", channel, SLIP_MODE_COMMAND));
		createSlipModeMidiTriggers(channel, SLIP_MODE_COMMAND, midiTriggerList);
		
		// Shared cue page with suffixes 1–4 for both decks. Trace for the right deck at i = 2: pad
		// 6, so PAD_7_NOTE, bound to "JumpOrSetOrRemoveCuePoint-3".
		channel = multiDeckCuePointsChannel;
		midiMappingList.add(createControlMidiMapping("ShiftRemoveCuePoint", channel, SHIFT_CUE_RELATIVE));
		midiTriggerList.add(createControlMidiTrigger("DeckStarted", channel, SHIFT_CUE_RELATIVE, COLOR_RED_LOW));
		for (int i = 0; i < 4; i++) {
			String cuePointSuffix = Integer.toString(i + 1);
			int cuePointNote = getLaunchControlPadNote(leftDeck ? i : (i + 4));
			midiMappingList.add(createNoteMidiMapping("JumpOrSetOrRemoveCuePoint-" + cuePointSuffix, channel, cuePointNote));
			createCuePointMidiTriggers(channel, cuePointNote, cuePointSuffix, midiTriggerList);
		}
		midiMappingList.add(createControlMidiMapping("ToggleSlipMode", channel, SLIP_MODE_COMMAND));
		createSlipModeMidiTriggers(channel, SLIP_MODE_COMMAND, midiTriggerList);

		// Five loop rolls on pads 0–4; pads 5–7 of this page stay unmapped.
		channel = singleDeckLoopRollsChannel; 
		for (int i = 0; i < singleDeckLoopRolls; i++) {
			String loopRollSuffix = Integer.toString(i + 1);
			int loopRollNote = getLaunchControlPadNote(i);
			midiMappingList.add(createNoteMidiMapping("LoopRoll-" + loopRollSuffix, channel, loopRollNote));
			createLoopRollMidiTriggers(channel, loopRollNote, loopRollSuffix, midiTriggerList);
		}
		midiMappingList.add(createControlMidiMapping("ToggleSlipMode", channel, SLIP_MODE_COMMAND));
		createSlipModeMidiTriggers(channel, SLIP_MODE_COMMAND, midiTriggerList);
		
		channel = multiDeckLoopRollsChannel;
		for (int i = 0; i < 4; i++) {
			String loopRollSuffix = Integer.toString(i + 1);
			int loopRollNote = getLaunchControlPadNote(leftDeck ? i : (i + 4));
			midiMappingList.add(createNoteMidiMapping("LoopRoll-" + loopRollSuffix, channel, loopRollNote));
			createLoopRollMidiTriggers(channel, loopRollNote, loopRollSuffix, midiTriggerList);
		}
		midiMappingList.add(createControlMidiMapping("ToggleSlipMode", channel, SLIP_MODE_COMMAND));
		createSlipModeMidiTriggers(channel, SLIP_MODE_COMMAND, midiTriggerList);

		// Six auto loops on pads 0–5.
		channel = singleDeckAutoLoopsChannel;
		for (int i = 0; i < singleDeckAutoLoops; i++) {
			String autoLoopSuffix = Integer.toString(i + 1);
			int autoLoopNote = getLaunchControlPadNote(i);
			midiMappingList.add(createNoteMidiMapping("AutoLoop-" + autoLoopSuffix, channel, autoLoopNote));
			createAutoLoopMidiTriggers(channel, autoLoopNote, autoLoopSuffix, midiTriggerList);
		}
		midiMappingList.add(createControlMidiMapping("ToggleSlipMode", channel, SLIP_MODE_COMMAND));
		createSlipModeMidiTriggers(channel, SLIP_MODE_COMMAND, midiTriggerList);

		channel = multiDeckAutoLoopsChannel;
		for (int i = 0; i < 4; i++) {
			String autoLoopSuffix = Integer.toString(i + 1);
			int autoLoopNote = getLaunchControlPadNote(leftDeck ? i : (i + 4));
			midiMappingList.add(createNoteMidiMapping("AutoLoop-" + autoLoopSuffix, channel, autoLoopNote));
			createAutoLoopMidiTriggers(channel, autoLoopNote, autoLoopSuffix, midiTriggerList);
		}
		midiMappingList.add(createControlMidiMapping("ToggleSlipMode", channel, SLIP_MODE_COMMAND));
		createSlipModeMidiTriggers(channel, SLIP_MODE_COMMAND, midiTriggerList);

		// Beat slicer page: controls 114–117 are all taken by slicer actions, which is why no slip
		// toggle is added on this channel.
		channel = singleDeckBeatSlicerChannel;
		final int SLICER_MODE_COMMAND = 116;
		final int SLICER_LOOPMODE_COMMAND = 117; 
		final int SLICER_LENGTH_DOUBLE_COMMAND = 114;
		final int SLICER_LENGTH_HALF_COMMAND = 115;
		// Each block is skipped when its constant is negative; with the values above, all four
		// blocks run.
		if (SLICER_MODE_COMMAND >= 0) {
			midiMappingList.add(createControlMidiMapping("SlicerToggle", channel, SLICER_MODE_COMMAND));
			midiTriggerList.add(createControlMidiTrigger("BeatSlicerStarted", channel, SLICER_MODE_COMMAND, COLOR_RED_FULL));
			midiTriggerList.add(createControlMidiTrigger("BeatSlicerStopped", channel, SLICER_MODE_COMMAND, COLOR_RED_LOW));
			midiTriggerList.add(createControlMidiTrigger("DeckStopped", channel, SLICER_MODE_COMMAND, COLOR_OFF));
		}
		if (SLICER_LOOPMODE_COMMAND >= 0) {
			midiMappingList.add(createControlMidiMapping("SlicerLoopModeToggle", channel, SLICER_LOOPMODE_COMMAND));
			midiTriggerList.add(createControlMidiTrigger("BeatSlicerLoopActivated", channel, SLICER_LOOPMODE_COMMAND, COLOR_RED_FULL));
			midiTriggerList.add(createControlMidiTrigger("BeatSlicerLoopDeactivated", channel, SLICER_LOOPMODE_COMMAND, COLOR_RED_LOW));
			midiTriggerList.add(createControlMidiTrigger("DeckStopped", channel, SLICER_LOOPMODE_COMMAND, COLOR_OFF));
		}
		if (SLICER_LENGTH_DOUBLE_COMMAND >= 0) {
			midiMappingList.add(createControlMidiMapping("SetSliceLengthDouble", channel, SLICER_LENGTH_DOUBLE_COMMAND));
			midiTriggerList.add(createControlMidiTrigger("DeckStarted", channel, SLICER_LENGTH_DOUBLE_COMMAND, COLOR_RED_LOW));
			midiTriggerList.add(createControlMidiTrigger("DeckStopped", channel, SLICER_LENGTH_DOUBLE_COMMAND, COLOR_OFF));
		}
		if (SLICER_LENGTH_HALF_COMMAND >= 0) {
			midiMappingList.add(createControlMidiMapping("SetSliceLengthHalf", channel, SLICER_LENGTH_HALF_COMMAND));
			midiTriggerList.add(createControlMidiTrigger("DeckStarted", channel, SLICER_LENGTH_HALF_COMMAND, COLOR_RED_LOW));
			midiTriggerList.add(createControlMidiTrigger("DeckStopped", channel, SLICER_LENGTH_HALF_COMMAND, COLOR_OFF));
		}

		// Every slice pad gets four triggers: full green when activated, full amber when entered,
		// and off when exited or when the deck stops.
		for (int i = 0; i < singleDeckBeatSlices; i++) {
			String beatSliceSuffix = Integer.toString(i + 1);
			int beatSlicerJumpNote = getLaunchControlPadNote(i); 
			midiMappingList.add(createNoteMidiMapping("SlicerJump-" + beatSliceSuffix, channel, beatSlicerJumpNote));
			midiTriggerList.add(createNoteMidiTrigger("BeatSliceActivated-" + beatSliceSuffix, channel, beatSlicerJumpNote, COLOR_GREEN_FULL));
			midiTriggerList.add(createNoteMidiTrigger("BeatSliceEntered-" + beatSliceSuffix, channel, beatSlicerJumpNote, COLOR_AMBER_FULL));
			midiTriggerList.add(createNoteMidiTrigger("BeatSliceExited-" + beatSliceSuffix, channel, beatSlicerJumpNote, COLOR_OFF));
			midiTriggerList.add(createNoteMidiTrigger("DeckStopped", channel, beatSlicerJumpNote, COLOR_OFF));
		}
		
		// Scratch and pitch page: the left deck uses pads 0, 1, 2 and the right mirrors them on 7,
		// 6, 5; for example, the right deck's censor pad is 5, so PAD_6_NOTE.
		channel = multiDeckScratchPitchModeChannel;
		final int SHIFT_MODES_COMMAND = 116;
		int toggleScratchModeNote = getLaunchControlPadNote(leftDeck ? 0 : 7);
		int togglePitchModeNote = getLaunchControlPadNote(leftDeck ? 1 : 6);
		int censorNote = getLaunchControlPadNote(leftDeck ? 2 : 5);
		
		// Guards against the -1 that getLaunchControlPadNote returns for an out-of-range pad; the
		// indices chosen above are all 0–7, so each block runs.
		if (toggleScratchModeNote >= 0) {
			midiMappingList.add(createNoteMidiMapping("ScratchModeNext", channel, toggleScratchModeNote));
			// Each scratch mode lights the pad in a different colour, so the pad shows which mode
			// is active after ScratchModeNext.
			midiTriggerList.add(createNoteMidiTrigger("ScratchModeActivated-Absolute", channel, toggleScratchModeNote, COLOR_GREEN_LOW));
			midiTriggerList.add(createNoteMidiTrigger("ScratchModeActivated-Relative", channel, toggleScratchModeNote, COLOR_RED_FULL));
			midiTriggerList.add(createNoteMidiTrigger("ScratchModeActivated-Splatter", channel, toggleScratchModeNote, COLOR_YELLOW_FULL));
			midiTriggerList.add(createNoteMidiTrigger("ScratchModeActivated-Ultimate", channel, toggleScratchModeNote, COLOR_GREEN_FULL));
			midiTriggerList.add(createNoteMidiTrigger("ScratchModeActivated-Internal", channel, toggleScratchModeNote, COLOR_RED_LOW));
			midiTriggerList.add(createNoteMidiTrigger("DeckStopped", channel, toggleScratchModeNote, COLOR_OFF));
		}
		
		if (togglePitchModeNote >= 0) {
			midiMappingList.add(createNoteMidiMapping("PitchModeNext", channel, togglePitchModeNote));
			midiTriggerList.add(createNoteMidiTrigger("PitchModeActivated-Normal", channel, togglePitchModeNote, COLOR_GREEN_LOW));
			midiTriggerList.add(createNoteMidiTrigger("PitchModeActivated-Custom", channel, togglePitchModeNote, COLOR_RED_FULL));
			midiTriggerList.add(createNoteMidiTrigger("PitchModeActivated-Deck", channel, togglePitchModeNote, COLOR_YELLOW_FULL));
			midiTriggerList.add(createNoteMidiTrigger("PitchModeActivated-BPM", channel, togglePitchModeNote, COLOR_GREEN_FULL));
			midiTriggerList.add(createNoteMidiTrigger("DeckStopped", channel, togglePitchModeNote, COLOR_OFF));
		}

		if (censorNote >= 0) {
			midiMappingList.add(createNoteMidiMapping("Censor", channel, censorNote));
			midiTriggerList.add(createNoteMidiTrigger("CensorActivated", channel, censorNote, COLOR_RED_FULL));
			midiTriggerList.add(createNoteMidiTrigger("CensorDeactivated", channel, censorNote, COLOR_RED_LOW));
			midiTriggerList.add(createNoteMidiTrigger("DeckStarted", channel, censorNote, COLOR_RED_LOW));
			midiTriggerList.add(createNoteMidiTrigger("DeckStopped", channel, censorNote, COLOR_OFF));
		}
		
		// One control number is bound to three shift actions at once, with a single trigger
		// lighting it low red.
		if (SHIFT_MODES_COMMAND >= 0) {
			midiMappingList.add(createControlMidiMapping("ShiftScratchMode", channel, SHIFT_MODES_COMMAND));
			midiMappingList.add(createControlMidiMapping("ShiftPitchMode", channel, SHIFT_MODES_COMMAND));
			midiMappingList.add(createControlMidiMapping("ShiftCensorGoofy", channel, SHIFT_MODES_COMMAND));
			midiTriggerList.add(createControlMidiTrigger("DeckStarted", channel, SHIFT_MODES_COMMAND, COLOR_RED_LOW));
		}
		
		channel = multiDeckMovementChannel;
		final int SHIFT_INSTANT_DOUBLE_COMMAND = 116;
		final int SHIFT_LIVE_FEED_COMMAND = 117;
		final int BEAT_JUMP_DOUBLE_COMMAND = 114;
		final int BEAT_JUMP_HALF_COMMAND = 115;

		// Left-deck defaults. The right deck reassigns them to 6, 7, 4, 5, which places skip on
		// the outer pads and beat jump on the inner pads rather than mirroring the left order
		// exactly.
		int skipPreviousPad = 0;
		int skipNextPad = 1;
		int jumpBackBeatPad = 2;
		int jumpForwardBeatPad = 3;
		
		if (!leftDeck) {
			skipPreviousPad = 6;
			skipNextPad = 7;
			jumpBackBeatPad = 4;
			jumpForwardBeatPad = 5;
		}

		int skipPrevNote = getLaunchControlPadNote(skipPreviousPad); 
		int skipNextNote = getLaunchControlPadNote(skipNextPad); 
		int jumpBackBeatNote = getLaunchControlPadNote(jumpBackBeatPad); 
		int jumpForwardBeatNote = getLaunchControlPadNote(jumpForwardBeatPad); 

		if (skipPrevNote >= 0) {
			midiMappingList.add(createNoteMidiMapping("SkipPrev", channel, skipPrevNote));
			midiTriggerList.add(createNoteMidiTrigger("DeckStarted", channel, skipPrevNote, COLOR_GREEN_FULL));
			midiTriggerList.add(createNoteMidiTrigger("DeckStopped", channel, skipPrevNote, COLOR_OFF));
		}
		if (skipNextNote >= 0) {
			midiMappingList.add(createNoteMidiMapping("SkipNext", channel, skipNextNote));
			midiTriggerList.add(createNoteMidiTrigger("DeckStarted", channel, skipNextNote, COLOR_GREEN_FULL));
			midiTriggerList.add(createNoteMidiTrigger("DeckStopped", channel, skipNextNote, COLOR_OFF));
		}
		if (SHIFT_LIVE_FEED_COMMAND >= 0) {
			midiMappingList.add(createControlMidiMapping("ShiftLiveFeed", channel, SHIFT_LIVE_FEED_COMMAND));
			midiTriggerList.add(createControlMidiTrigger("DeckStarted", channel, SHIFT_LIVE_FEED_COMMAND, COLOR_RED_LOW));
		}
		if (SHIFT_INSTANT_DOUBLE_COMMAND >= 0) {
			midiMappingList.add(createControlMidiMapping("ShiftInstantDouble", channel, SHIFT_INSTANT_DOUBLE_COMMAND));
			midiTriggerList.add(createControlMidiTrigger("DeckStarted", channel, SHIFT_INSTANT_DOUBLE_COMMAND, COLOR_RED_LOW));
		}
		if (jumpBackBeatNote >= 0) {
			midiMappingList.add(createNoteMidiMapping("BeatJumpBackward", channel, jumpBackBeatNote));
			midiTriggerList.add(createNoteMidiTrigger("BeatJumpEnabled", channel, jumpBackBeatNote, COLOR_YELLOW_FULL));
			midiTriggerList.add(createNoteMidiTrigger("BeatJumpDisabled", channel, jumpBackBeatNote, COLOR_OFF));
			midiTriggerList.add(createNoteMidiTrigger("DeckStopped", channel, jumpBackBeatNote, COLOR_OFF));
		}
		if (jumpForwardBeatNote >= 0) {
			midiMappingList.add(createNoteMidiMapping("BeatJumpForward", channel, jumpForwardBeatNote));
			midiTriggerList.add(createNoteMidiTrigger("BeatJumpEnabled", channel, jumpForwardBeatNote, COLOR_YELLOW_FULL));
			midiTriggerList.add(createNoteMidiTrigger("BeatJumpDisabled", channel, jumpForwardBeatNote, COLOR_OFF));
			midiTriggerList.add(createNoteMidiTrigger("DeckStopped", channel, jumpForwardBeatNote, COLOR_OFF));
		}
		// The size controls light full red only while beat jump is enabled and get no DeckStopped
		// trigger of their own.
		if (BEAT_JUMP_DOUBLE_COMMAND >= 0) {
			midiMappingList.add(createControlMidiMapping("SetBeatJumpDouble", channel, BEAT_JUMP_DOUBLE_COMMAND));
			midiTriggerList.add(createControlMidiTrigger("BeatJumpEnabled", channel, BEAT_JUMP_DOUBLE_COMMAND, COLOR_RED_FULL));
			midiTriggerList.add(createControlMidiTrigger("BeatJumpDisabled", channel, BEAT_JUMP_DOUBLE_COMMAND, COLOR_OFF));
		}
		if (BEAT_JUMP_HALF_COMMAND >= 0) {
			midiMappingList.add(createControlMidiMapping("SetBeatJumpHalf", channel, BEAT_JUMP_HALF_COMMAND));
			midiTriggerList.add(createControlMidiTrigger("BeatJumpEnabled", channel, BEAT_JUMP_HALF_COMMAND, COLOR_RED_FULL));
			midiTriggerList.add(createControlMidiTrigger("BeatJumpDisabled", channel, BEAT_JUMP_HALF_COMMAND, COLOR_OFF));
		}
		
		// Send a reset (control 0, value 0) on every channel when the deck stops
		final int RESET_CONTROL_INDEX = 0;
		// Same array as allFixedChannels, not a copy; these reset triggers come after every other
		// DeckStopped trigger in the list.
		int[] allChannels = allFixedChannels;
		
		for (int i = 0; i < allChannels.length; i++) {
			midiTriggerList.add(createControlMidiTrigger("DeckStopped", allChannels[i], RESET_CONTROL_INDEX, 0));
		}
		
		// toArray fills the pre-sized typed array; the cast is needed because the list is raw.
		MidiMapping[] midiMappings = (MidiMapping[]) midiMappingList.toArray(new MidiMapping[midiMappingList.size()]);
		Properties midiMappingProps = MidiMappingUtil.formatPresetMidiMappings(midiMappings);
		
		MidiTrigger[] midiTriggers = (MidiTrigger[]) midiTriggerList.toArray(new MidiTrigger[midiTriggerList.size()]);
		Properties midiTriggerProps = MidiMappingUtil.formatPresetMidiTriggers(midiTriggers);

	    // The device name is the same for both decks; only the preset name tells them apart.
	    Preset preset = new Preset();
	    preset.setPresetName(name);
	    preset.setDeviceName("WaxLabScratchDeck");
	    preset.setProviderName(getClass().getName());
	    Properties props = new Properties();
	    // Mapping properties go in first, so if a trigger property ever shares a key, the trigger
	    // value replaces it.
	    props.putAll(midiMappingProps);
	    props.putAll(midiTriggerProps);
	    preset.setProperties(props);
	    return preset;
	}
	
	// Maps pad index 0..7 to its MIDI note; -1 for any other index
	protected int getLaunchControlPadNote(int pad) {
		// Pads 0–7 map to PAD_1_NOTE through PAD_8_NOTE, so callers must pass a 0-based pad index.
		switch (pad) {
			case 0: return PAD_1_NOTE;
	        case 1: return PAD_2_NOTE;
	        case 2: return PAD_3_NOTE;
	        case 3: return PAD_4_NOTE;
	        case 4: return PAD_5_NOTE;
	        case 5: return PAD_6_NOTE;
	        case 6: return PAD_7_NOTE;
	        case 7: return PAD_8_NOTE;
	        default: return -1;
		}
	}
	
	protected MidiMapping createTemplateChangedMidiMapping(String action) {
		// Used once, as the first mapping of each preset, to bind the given action to this fixed
		// message instead of to a pad or control.
		return  new MidiMapping(-1, 240, 0, action); 
	}
	
	/**
	 * Appended after every cue, loop roll and auto loop page, six times per preset; full red when
	 * slip is on, low red when off, dark when the deck stops.
	 */
	protected void createSlipModeMidiTriggers(int channel, int slipModeCommand, List midiTriggerList) {
		midiTriggerList.add(createControlMidiTrigger("SlipModeEnabled", channel, slipModeCommand, COLOR_RED_FULL));
		midiTriggerList.add(createControlMidiTrigger("SlipModeDisabled", channel, slipModeCommand, COLOR_RED_LOW));
		midiTriggerList.add(createControlMidiTrigger("DeckStopped", channel, slipModeCommand, COLOR_OFF));
	}

	/**
	 * Full red when the numbered cue point exists, low red once it is removed, off on deck stop;
	 * the suffix ties the pad to one cue point number.
	 */
	protected void createCuePointMidiTriggers(int channel, int cuePointNote, String cuePointSuffix, List midiTriggerList) {
		midiTriggerList.add(createNoteMidiTrigger("CuePointAdded-" + cuePointSuffix, channel, cuePointNote, COLOR_RED_FULL));
		midiTriggerList.add(createNoteMidiTrigger("CuePointRemoved-" + cuePointSuffix, channel, cuePointNote, COLOR_RED_LOW));
		midiTriggerList.add(createNoteMidiTrigger("DeckStopped", channel, cuePointNote, COLOR_OFF));
	}
	
	/**
	 * Same three-state pattern as the cue points, in green: full while the roll plays and low
	 * after it stops.
	 */
	protected void createLoopRollMidiTriggers(int channel, int loopRollNote, String loopRollSuffix, List midiTriggerList) {
		midiTriggerList.add(createNoteMidiTrigger("LoopRollStarted-" + loopRollSuffix, channel, loopRollNote, COLOR_GREEN_FULL));
		midiTriggerList.add(createNoteMidiTrigger("LoopRollStopped-" + loopRollSuffix, channel, loopRollNote, COLOR_GREEN_LOW));
		midiTriggerList.add(createNoteMidiTrigger("DeckStopped", channel, loopRollNote, COLOR_OFF));
	}

	/**
	 * Uses full yellow for a running loop but low amber when stopped, unlike the other helpers,
	 * which keep one hue for both states.
	 */
	protected void createAutoLoopMidiTriggers(int channel, int autoLoopNote, String autoLoopSuffix, List midiTriggerList) {
		midiTriggerList.add(createNoteMidiTrigger("AutoLoopStarted-" + autoLoopSuffix, channel, autoLoopNote, COLOR_YELLOW_FULL));
		midiTriggerList.add(createNoteMidiTrigger("AutoLoopStopped-" + autoLoopSuffix, channel, autoLoopNote, COLOR_AMBER_LOW));
		midiTriggerList.add(createNoteMidiTrigger("DeckStopped", channel, autoLoopNote, COLOR_OFF));
	}

}
