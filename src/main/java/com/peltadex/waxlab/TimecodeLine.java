/*
 * Extends ScratchLine for lines driven by timecode, adding scratch mode selection, live feed
 * actions, a typed TimecodeLineConfig with a setter, and an array of TimecodeChunk values. The
 * scratch mode names reuse the five words of ScratchModeControl.
 */
package com.peltadex.waxlab;

import com.peltadex.model.TimecodeChunk;

public interface TimecodeLine extends ScratchLine
{
	/**
	 * Prev and Next step through modes, and the five direct names pair Absolute, Relative,
	 * Splatter, Ultimate and Internal with ScratchModeControl's values, where Relative is the
	 * default.
	 */
	public static final String MIDI_ACTION_SHIFT_SCRATCH_MODE = "ShiftScratchMode";
	public static final String MIDI_ACTION_SCRATCH_MODE_PREV = "ScratchModePrev";
	public static final String MIDI_ACTION_SCRATCH_MODE_NEXT = "ScratchModeNext";
	public static final String MIDI_ACTION_SCRATCH_MODE_ABSOLUTE = "ScratchMode-Absolute";
	public static final String MIDI_ACTION_SCRATCH_MODE_RELATIVE = "ScratchMode-Relative";
	public static final String MIDI_ACTION_SCRATCH_MODE_SPLATTER = "ScratchMode-Splatter";
	public static final String MIDI_ACTION_SCRATCH_MODE_ULTIMATE = "ScratchMode-Ultimate";
	public static final String MIDI_ACTION_SCRATCH_MODE_INTERNAL = "ScratchMode-Internal";

	/**
	 * One Activated and one Deactivated name for each of the five modes, mirroring the pitch mode
	 * event pairs in ScratchLine.
	 */
	public static final String MIDI_EVENT_SCRATCH_MODE_ABSOLUTE_ON = "ScratchModeActivated-Absolute";
	public static final String MIDI_EVENT_SCRATCH_MODE_ABSOLUTE_OFF = "ScratchModeDeactivated-Absolute";
	public static final String MIDI_EVENT_SCRATCH_MODE_RELATIVE_ON = "ScratchModeActivated-Relative";
	public static final String MIDI_EVENT_SCRATCH_MODE_RELATIVE_OFF = "ScratchModeDeactivated-Relative";
	public static final String MIDI_EVENT_SCRATCH_MODE_SPLATTER_ON = "ScratchModeActivated-Splatter";
	public static final String MIDI_EVENT_SCRATCH_MODE_SPLATTER_OFF = "ScratchModeDeactivated-Splatter";
	public static final String MIDI_EVENT_SCRATCH_MODE_ULTIMATE_ON = "ScratchModeActivated-Ultimate";
	public static final String MIDI_EVENT_SCRATCH_MODE_ULTIMATE_OFF = "ScratchModeDeactivated-Ultimate";
	public static final String MIDI_EVENT_SCRATCH_MODE_INTERNAL_ON = "ScratchModeActivated-Internal";
	public static final String MIDI_EVENT_SCRATCH_MODE_INTERNAL_OFF = "ScratchModeDeactivated-Internal";

	/**
	 * Live feed actions sit beside ScratchLine.startLiveFeed.
	 */
	public static final String MIDI_ACTION_SHIFT_LIVE_FEED = "ShiftLiveFeed";
	public static final String MIDI_ACTION_JUMP_LIVE_FEED_HEAD = "JumpLiveFeedHead";

	public TimecodeLineConfig getTimecodeLineConfig();

	/**
	 * Only timecode lines expose a config setter; ScratchLine offers getScratchLineConfig alone.
	 */
	public void setTimecodeLineConfig(TimecodeLineConfig timecodeLineConfig);

	public TimecodeChunk[] getTimecodeChunks();
}
