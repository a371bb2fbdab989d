/*
 * Binds MIDI events to the action, or chain of actions, that should handle them. Channel events
 * are stored in flat arrays indexed by channel, and by note or controller number where the event
 * has one. Each system event has a single field. addMidiMapping and removeMidiMapping choose the
 * slot from the status byte, channel and data byte. They then merge into that slot through
 * includeMidiAction or remove from it through excludeMidiAction, which combine several actions as
 * a MultiMidiAction. clear empties every slot at once.
 */
package com.peltadex.midi.common;

import com.peltadex.midi.MidiAction;

import java.util.Arrays;

import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;

/**
 * MIDI Event-to-Action map is used to associate MIDI events with actions.
 * From action map, the right actions are fired when a relevant MIDI event
 * is received.
 */
public class MidiActionMap
{
	/**
	 * 16 channels times 128 values gives 2048 slots for events keyed by both channel and a 7-bit
	 * data byte.
	 */
	protected static final int MAX_MIDI_CHANNELS = 16;
    protected static final int MAX_MIDI_VALUES = 128;
    protected static final int MAX_MIDI_ENTRIES = MAX_MIDI_CHANNELS * MAX_MIDI_VALUES;

    /**
     * Indexed by (channel << 7) | data. For example, channel 2, note 60 lands at 2*128+60 = 316.
     * Note on and note off share this array, so one binding covers both.
     */
    protected final MidiAction[] actionNoteOnOff = new MidiAction[MAX_MIDI_ENTRIES];
    protected final MidiAction[] actionPolyPressure = new MidiAction[MAX_MIDI_ENTRIES];
    protected final MidiAction[] actionControlChange = new MidiAction[MAX_MIDI_ENTRIES];
    /**
     * Program change, channel pressure and pitch bend are keyed by channel alone, so these arrays
     * hold 16 slots each.
     */
    protected final MidiAction[] actionProgramChange = new MidiAction[MAX_MIDI_CHANNELS];
    protected final MidiAction[] actionChannelPressure = new MidiAction[MAX_MIDI_CHANNELS];
    protected final MidiAction[] actionPitchBend = new MidiAction[MAX_MIDI_CHANNELS];
    /**
     * System events have no channel, so each has one slot. A slot holds null, a single action or a
     * MultiMidiAction.
     */
    protected MidiAction actionSystemExclusive;
    protected MidiAction actionMidiTimecode;
    protected MidiAction actionSongPosition;
    protected MidiAction actionSongSelect;
    protected MidiAction actionTuneRequest;
    protected MidiAction actionTimingClock;
    protected MidiAction actionSystemStart;
    protected MidiAction actionSystemContinue;
    protected MidiAction actionSystemStop;
    protected MidiAction actionActiveSensing;
    protected MidiAction actionSystemReset;

    /**
     * Add mapping for a certain MIDI event. The MIDI event
     * type also determines the MIDI data bytes usage.
     *
     * @param channel      MIDI channel number of the event, negative value = all channels
     * @param status       MIDI status byte, defines the kind of MIDI event
     * @param data         MIDI data byte of the event
     * @param midiAction        action to be invoked
     */
    public void addMidiMapping (int channel, final int status, final int data,
                                final MidiAction midiAction)
    {
        // A null action is ignored and no slot changes.
        if (midiAction == null) return;

        // Status values below 0xF0 are channel messages. Their low nibble is masked off below, so
        // the channel always comes from the channel parameter, not from the status byte; 0x93 and
        // 0x90 both select NOTE_ON.
        if (status < 0xf0) {
            // A status kind matching no case in either switch leaves the map unchanged.
            switch (status & 0xf0) {
                case ShortMessage.NOTE_OFF:
                case ShortMessage.NOTE_ON:

                    // A non-negative channel selects one slot, and the channel parameter is reused
                    // as the combined index. Channel must be 0 to 15, because 16<<7 = 2048 is past
                    // the array end. Data must be 0 to 127, because data 128 on channel 0 gives
                    // index 128, which is channel 1, note 0.
                    if (channel >= 0) {
                        channel = (channel << 7) | data;
                        actionNoteOnOff [channel] = includeMidiAction (actionNoteOnOff [channel], midiAction);
                    } else {
                        // A negative channel binds the action on all 16 channels for the same data
                        // byte. For data 64 that fills slots 64, 192 and so on up to 15*128+64 =
                        // 1984.
                        for (channel = 0; channel < MAX_MIDI_CHANNELS; channel++) {
                            final int j = (channel << 7) | data;

                            actionNoteOnOff [j] = includeMidiAction (actionNoteOnOff [j], midiAction);
                        }
                    }

                    break;

                // Poly pressure is keyed the same way as notes, by channel and note number.
                case ShortMessage.POLY_PRESSURE:

                    if (channel >= 0) {
                        channel = (channel << 7) | data;
                        actionPolyPressure [channel] = includeMidiAction (actionPolyPressure [channel],
                                midiAction);
                    } else {
                        for (channel = 0; channel < MAX_MIDI_CHANNELS; channel++) {
                            final int j = (channel << 7) | data;

                            actionPolyPressure [j] = includeMidiAction (actionPolyPressure [j],
                                    midiAction);
                        }
                    }

                    break;

                // Control change is keyed by channel and controller number, with the same 0 to 127
                // range for data.
                case ShortMessage.CONTROL_CHANGE:

                    if (channel >= 0) {
                        channel = (channel << 7) | data;
                        actionControlChange [channel] = includeMidiAction (actionControlChange [channel],
                                midiAction);
                    } else {
                        for (channel = 0; channel < MAX_MIDI_CHANNELS; channel++) {
                            final int j = (channel << 7) | data;

                            actionControlChange [j] = includeMidiAction (actionControlChange [j],
                                    midiAction);
                        }
                    }

                    break;

                // Program change ignores the data argument. The channel alone is the index, so a
                // given channel must be 0 to 15.
                case ShortMessage.PROGRAM_CHANGE:

                    if (channel >= 0) {
                        actionProgramChange [channel] = includeMidiAction (actionProgramChange [channel],
                                midiAction);
                    } else {
                        for (channel = 0; channel < MAX_MIDI_CHANNELS; channel++) {
                            actionProgramChange [channel] = includeMidiAction (actionProgramChange [channel],
                                    midiAction);
                        }
                    }

                    break;

                // Channel pressure uses the same channel-only indexing as program change.
                case ShortMessage.CHANNEL_PRESSURE:

                    if (channel >= 0) {
                        actionChannelPressure [channel] = includeMidiAction (actionChannelPressure [channel],
                                midiAction);
                    } else {
                        for (channel = 0; channel < MAX_MIDI_CHANNELS; channel++) {
                            actionChannelPressure [channel] = includeMidiAction (actionChannelPressure [channel],
                                    midiAction);
                        }
                    }

                    break;

                // Pitch bend is keyed by channel only, so every bend value on that channel reaches
                // the same action.
                case ShortMessage.PITCH_BEND:

                    if (channel >= 0) {
                        actionPitchBend [channel] = includeMidiAction (actionPitchBend [channel], midiAction);
                    } else {
                        for (channel = 0; channel < MAX_MIDI_CHANNELS; channel++) {
                            actionPitchBend [channel] = includeMidiAction (actionPitchBend [channel], midiAction);
                        }
                    }

                    break;
            }
        } else {
            // System messages are matched on the full status byte, and both channel and data are
            // ignored. SYSTEM_EXCLUSIVE is 0xF0, so it reaches this branch and not the channel
            // switch.
            switch (status) {
                case SysexMessage.SYSTEM_EXCLUSIVE:
                    actionSystemExclusive = includeMidiAction (actionSystemExclusive, midiAction);

                    break;

                case ShortMessage.SONG_POSITION_POINTER:
                    actionSongPosition = includeMidiAction (actionSongPosition, midiAction);

                    break;

                case ShortMessage.START:
                    actionSystemStart = includeMidiAction (actionSystemStart, midiAction);

                    break;

                case ShortMessage.STOP:
                    actionSystemStop = includeMidiAction (actionSystemStop, midiAction);

                    break;

                case ShortMessage.CONTINUE:
                    actionSystemContinue = includeMidiAction (actionSystemContinue, midiAction);

                    break;

                case ShortMessage.SYSTEM_RESET:
                    actionSystemReset = includeMidiAction (actionSystemReset, midiAction);

                    break;

                case ShortMessage.TIMING_CLOCK:
                    actionTimingClock = includeMidiAction (actionTimingClock, midiAction);

                    break;

                case ShortMessage.MIDI_TIME_CODE:
                    actionMidiTimecode = includeMidiAction (actionMidiTimecode, midiAction);

                    break;

                case ShortMessage.TUNE_REQUEST:
                    actionTuneRequest = includeMidiAction (actionTuneRequest, midiAction);

                    break;

                case ShortMessage.ACTIVE_SENSING:
                    actionActiveSensing = includeMidiAction (actionActiveSensing, midiAction);

                    break;

                case ShortMessage.SONG_SELECT:
                    actionSongSelect = includeMidiAction (actionSongSelect, midiAction);

                    break;
            }
        }
    }

    /**
     * Remove mapping for a certain MIDI event. The MIDI event
     * type also determines the MIDI data bytes usage.
     *
     * @param channel      MIDI channel number of the event, negative value = all channels
     * @param status       MIDI status byte, defines the kind of MIDI event
     * @param data         MIDI data byte of the event
     * @param midiAction        action to be removed
     */
    public void removeMidiMapping (int channel, final int status, final int data,
                                   final MidiAction midiAction)
    {
        // Removal mirrors addMidiMapping slot for slot, so the same channel, status and data reach
        // the slots that adding filled. A negative channel removes the action from all 16
        // channels.
        if (midiAction == null) return;

        if (status < 0xf0) {
            switch (status & 0xf0) {
                case ShortMessage.NOTE_OFF:
                case ShortMessage.NOTE_ON:

                    // The index is built exactly as when adding, so the same 0 to 15 channel and 0
                    // to 127 data ranges apply.
                    if (channel >= 0) {
                        channel = (channel << 7) | data;
                        actionNoteOnOff [channel] = excludeMidiAction (actionNoteOnOff [channel], midiAction);
                    } else {
                        for (channel = 0; channel < MAX_MIDI_CHANNELS; channel++) {
                            final int j = (channel << 7) | data;

                            actionNoteOnOff [j] = excludeMidiAction (actionNoteOnOff [j], midiAction);
                        }
                    }

                    break;

                case ShortMessage.POLY_PRESSURE:

                    if (channel >= 0) {
                        channel = (channel << 7) | data;
                        actionPolyPressure [channel] = excludeMidiAction (actionPolyPressure [channel],
                                midiAction);
                    } else {
                        for (channel = 0; channel < MAX_MIDI_CHANNELS; channel++) {
                            final int j = (channel << 7) | data;

                            actionPolyPressure [j] = excludeMidiAction (actionPolyPressure [j],
                                    midiAction);
                        }
                    }

                    break;

                case ShortMessage.CONTROL_CHANGE:

                    if (channel >= 0) {
                        channel = (channel << 7) | data;
                        actionControlChange [channel] = excludeMidiAction (actionControlChange [channel],
                                midiAction);
                    } else {
                        for (channel = 0; channel < MAX_MIDI_CHANNELS; channel++) {
                            final int j = (channel << 7) | data;

                            actionControlChange [j] = excludeMidiAction (actionControlChange [j],
                                    midiAction);
                        }
                    }

                    break;

                // Channel-only indexing again, and data is ignored, so any data value removes the
                // binding.
                case ShortMessage.PROGRAM_CHANGE:

                    if (channel >= 0) {
                        actionProgramChange [channel] = excludeMidiAction (actionProgramChange [channel],
                                midiAction);
                    } else {
                        for (channel = 0; channel < MAX_MIDI_CHANNELS; channel++) {
                            actionProgramChange [channel] = excludeMidiAction (actionProgramChange [channel],
                                    midiAction);
                        }
                    }

                    break;

                case ShortMessage.CHANNEL_PRESSURE:

                    if (channel >= 0) {
                        actionChannelPressure [channel] = excludeMidiAction (actionChannelPressure [channel],
                                midiAction);
                    } else {
                        for (channel = 0; channel < MAX_MIDI_CHANNELS; channel++) {
                            actionChannelPressure [channel] = excludeMidiAction (actionChannelPressure [channel],
                                    midiAction);
                        }
                    }

                    break;

                case ShortMessage.PITCH_BEND:

                    if (channel >= 0) {
                        actionPitchBend [channel] = excludeMidiAction (actionPitchBend [channel], midiAction);
                    } else {
                        for (channel = 0; channel < MAX_MIDI_CHANNELS; channel++) {
                            actionPitchBend [channel] = excludeMidiAction (actionPitchBend [channel], midiAction);
                        }
                    }

                    break;
            }
        } else {
            // Only the given action is taken out of the single system slot, and other actions
            // chained there stay.
            switch (status) {
                case SysexMessage.SYSTEM_EXCLUSIVE:
                    actionSystemExclusive = excludeMidiAction (actionSystemExclusive, midiAction);

                    break;

                case ShortMessage.SONG_POSITION_POINTER:
                    actionSongPosition = excludeMidiAction (actionSongPosition, midiAction);

                    break;

                case ShortMessage.START:
                    actionSystemStart = excludeMidiAction (actionSystemStart, midiAction);

                    break;

                case ShortMessage.STOP:
                    actionSystemStop = excludeMidiAction (actionSystemStop, midiAction);

                    break;

                case ShortMessage.CONTINUE:
                    actionSystemContinue = excludeMidiAction (actionSystemContinue, midiAction);

                    break;

                case ShortMessage.SYSTEM_RESET:
                    actionSystemReset = excludeMidiAction (actionSystemReset, midiAction);

                    break;

                case ShortMessage.TIMING_CLOCK:
                    actionTimingClock = excludeMidiAction (actionTimingClock, midiAction);

                    break;

                case ShortMessage.MIDI_TIME_CODE:
                    actionMidiTimecode = excludeMidiAction (actionMidiTimecode, midiAction);

                    break;

                case ShortMessage.TUNE_REQUEST:
                    actionTuneRequest = excludeMidiAction (actionTuneRequest, midiAction);

                    break;

                case ShortMessage.ACTIVE_SENSING:
                    actionActiveSensing = excludeMidiAction (actionActiveSensing, midiAction);

                    break;

                case ShortMessage.SONG_SELECT:
                    actionSongSelect = excludeMidiAction (actionSongSelect, midiAction);

                    break;
            }
        }
    }

    /**
     * include new action into existing action chain
     *
     * @param current current midi action chain
     * @param midiAction  new midi action
     *
     * @return new midi action chain
     */
    protected MidiAction includeMidiAction (final MidiAction current, final MidiAction midiAction)
    {
        // An empty slot takes the new action directly, without a MultiMidiAction wrapper.
        if (current == null) {
            return midiAction;
        }

        // Adding the same instance to a slot that holds only that action leaves the slot
        // unchanged. Only identity with the whole slot is checked; membership inside an existing
        // chain is not.
        if (current == midiAction) {
            return current;
        }
            // When the slot already has an occupant, a new MultiMidiAction is built from that
            // occupant and the new action. The slot therefore gets a different object on each add
            // past the first.
            return new MultiMidiAction(current, midiAction);
    }

    /**
     * exclude existing action from action chain
     *
     * @param current current midi action chain
     * @param midiAction  midi action to be removed
     *
     * @return new midi action chain
     */
    protected MidiAction excludeMidiAction (final MidiAction current, final MidiAction midiAction)
    {
        // Removing from an empty slot keeps it empty.
        if (current == null) {
            return null;
        }

        // A slot that holds just this action, compared by identity, is emptied.
        if (current == midiAction) {
            return null;
        }

        // Inside a chain, the first entry of getActions that is the same instance is dropped. The
        // remaining entries are copied in order into a fresh MultiMidiAction. For example, [A, B,
        // C] minus B gives [A, C].
        if (current instanceof MultiMidiAction) {
            final MultiMidiAction multi = (MultiMidiAction)current;
            final MidiAction[] array = multi.getActions();
            final int num = array.length;

            for (int i = 0; i < num; i++) {
                if (array [i] == midiAction) {
                    if (num > 1) {
						final MidiAction[] array2 = new MidiAction[num - 1];
                        // Copies the i entries before the match, then the num-i-1 entries after
                        // it, shifted down by one. For i=1 and num=3, one entry is copied each
                        // time.
                        System.arraycopy(array, 0, array2, 0, i);
                        System.arraycopy(array, i + 1, array2, i, (num - i) - 1);
 
                        // Removing from a two-element chain leaves a one-element MultiMidiAction,
                        // not the bare remaining action.
                        return new MultiMidiAction(array2);
                    }

                    // A chain whose only element is the removed action collapses to an empty slot.
                    return null;
                }
            }
        }

        // If the action is not found, or the slot holds a different single action, the slot is
        // returned unchanged.
        return current;
    }

    /**
     * clear all actions in event-to-action mapping
     */
    public void clear ()
    {
        // Every array slot and every system field is set to null. Afterwards excludeMidiAction
        // finds nothing, and includeMidiAction starts each slot fresh with a bare action.
        Arrays.fill(actionNoteOnOff, null);
        Arrays.fill(actionPolyPressure, null);
        Arrays.fill(actionControlChange, null);
        Arrays.fill(actionProgramChange, null);
        Arrays.fill(actionChannelPressure, null);
        Arrays.fill(actionPitchBend, null);
        actionSystemExclusive = null;
        actionMidiTimecode = null;
        actionSongPosition = null;
        actionSongSelect = null;
        actionTuneRequest = null;
        actionTimingClock = null;
        actionSystemStart = null;
        actionSystemContinue = null;
        actionSystemStop = null;
        actionActiveSensing = null;
        actionSystemReset = null;
    }
}
