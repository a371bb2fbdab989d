package com.peltadex.midi.common;

import com.peltadex.midi.MidiAction;
import com.peltadex.midi.MidiMapping;
import com.peltadex.midi.MidiProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;

/**
 * A {@link MidiProcessor} that invokes {@link MidiAction}s based on an internal mapping. An action is invoked
 * whenever a regarded MIDI event occurs. Actions can be added and removed from this instance.
 * 
 * <p>Actions are associated with MIDI messages using {@link MidiMapping} instances. The MIDI messages
 * processed by this instance can be selected by adding and removing appropriate instances.
 */
public class MidiActionProcessor implements MidiProcessor {


    /**
     * initial name of this MIDI processor.
     */
    private final String name;


    /**
     * the current action map as mapping MIDI event IDs to {@link MidiAction}s. Directly after
     * instantiation this map is empty.
     *
     * @see #validate()
     */
    private volatile MidiActionMap map;


    /**
     * the spare {@link MidiActionMap} to fill during the next validation. A replaced map is not kept here,
     * since a dispatch that read it earlier may still be using it.
     *
     * @see #validate()
     */
    private MidiActionMap spareMap;


    /**
     * the flag indicating whether the mapping between {@link #actionMap} and {@link #mappingList}
     * is valid regarding the actual modification state of these data objects. If both mappings do not
     * change (if no modification happens) this flag remains {@code true} resulting in unchanged mapping.
     * Otherwise the flag is set to {@code false} which let the mapping to be regenerated at the next time.
     *
     * @see #validate()
     */
    private boolean valid;


    /**
     * a map mapping action IDs (represented by strings) to {@link MidiAction}s.
     */
    private Map actionMap;


    /**
     * the basic list of MIDI mappings as provided from outside. MIDI mappings can be added and
     * removed from the outside (see {@link #addMidiMapping(MidiMapping)} for example).
     *
     * @see #addMidiMapping(MidiMapping)
     * @see #removeMidiMapping(MidiMapping)
     */
    private List mappingList;


    /**
     * create a new MIDI action processor.
     *
     * @param name initial name of this MIDI processor.
     */
    public MidiActionProcessor(String name) {
        // The instance starts valid because the action map, the action registry and the mapping
        // list are all empty. The spare map stays null until the first validate() needs one.
        this.name = name;
        map = new MidiActionMap();
        actionMap = new HashMap();
        mappingList = new ArrayList();
        valid = true;
    }


    /**
     * return initial name.
     *
     * @return name.
     */
    public String getName() {
        return name;
    }


    /**
     * return <code>super.toString()</code> + "[name=<code>name</code>]".
     */
    public String toString() {
        return super.toString() + "[" +
                "name=" + name +
                "]";
    }


    /**
     * process the provided MIDI message by invoking the associated
     * {@link MidiAction}s.
     *
     * @param timeStamp time stamp of the MIDI message. This value is
     * directly forwarded to the {@link MidiAction}s invoked.
     * @param midi128 the 1-byte MIDI message.
     */
    public void process(final long timeStamp, final int midi128) {
        // Only single-byte system messages are dispatched here: the real-time bytes plus tune
        // request. Tune request is handled only in this overload. Any other byte, including a
        // channel status byte, matches no case and is ignored.
        Anything: {
            MidiAction action;
            // The field is read once into a local so that one dispatch uses a single map instance,
            // even if validate() swaps the field meanwhile. The process methods are not
            // synchronized.
            final MidiActionMap map = this.map;
            switch (midi128) {
            case 0xf8: // timing clock
                if ((action = map.actionTimingClock) != null)
                    action.invoke(timeStamp, 0xf8, 0, 0);
                break Anything;
            case 0xfa: // start
                if ((action = map.actionSystemStart) != null)
                    action.invoke(timeStamp, 0xfa, 0, 0);
                break Anything;
            case 0xfb: // continue
                if ((action = map.actionSystemContinue) != null)
                    action.invoke(timeStamp, 0xfb, 0, 0);
                break Anything;
            case 0xfc: // stop
                if ((action = map.actionSystemStop) != null)
                    action.invoke(timeStamp, 0xfc, 0, 0);
                break Anything;
            case 0xfe: // active sensing
                if ((action = map.actionActiveSensing) != null)
                    action.invoke(timeStamp, 0xfe, 0, 0);
                break Anything;
            case 0xff: // system reset
                if ((action = map.actionSystemReset) != null)
                    action.invoke(timeStamp, 0xff, 0, 0);
                break Anything;
            case 0xf6: // tune request
                if ((action = map.actionTuneRequest) != null)
                    action.invoke(timeStamp, 0xf6, 0, 0);
                break Anything;
            } // switch midi128
        } // Anything
    } // method-end


    /**
     * process the provided MIDI message by invoking the associated
     * {@link MidiAction}s.
     *
     * @param timeStamp time stamp of the MIDI message. This value is
     * directly forwarded to the {@link MidiAction}s invoked.
     * @param hi the status byte of the message.
     * @param lo the data byte of the message.
     *
     * @see MidiAction
     */
    public void process(final long timeStamp, int hi, int lo) {
        // Breaking out of the labeled block ends the method, since nothing follows the block.
        Anything: {
            // The map field is read once into a local, as in the one-byte overload.
            final MidiActionMap map = this.map;
            // Status bytes below 0xf0 are channel messages: the upper nibble selects the command
            // and the lower nibble the channel. From 0xf0 up, the whole byte identifies the system
            // message.
            if (hi < 0xf0) {
                // Commands not listed here are ignored in this two-byte form. Note on, poly
                // pressure, control change and pitch bend need two data bytes.
                switch (hi & 0xf0) {
                case 0x80: // note off
                    {
                        // This is the key into the per-note tables: channel times 128 plus the
                        // 7-bit note number, so 16 channels give indexes 0..2047. Example: hi 0x83
                        // and lo 60 give 3*128+60 = 444.
                        int nn = ((hi & 0x0f) << 7) | (lo & 0x7f);
                        // Note off shares the note-on table, so one action receives both. Here it
                        // gets the note number and 0 as the last value.
                        MidiAction action = map.actionNoteOnOff[nn];
                        if (action != null)
                            action.invoke(timeStamp, hi, lo, 0);
                    } break Anything;
                case 0xc0: // program change
                    {
                        // Program change and channel pressure are keyed by the channel alone
                        // (0..15), not by the data byte.
                        MidiAction action = map.actionProgramChange[hi & 0x0f];
                        if (action != null)
                            action.invoke(timeStamp, hi, lo, 0);
                    } break Anything;
                case 0xd0: // channel pressure
                    {
                        MidiAction action = map.actionChannelPressure[hi & 0x0f];
                        if (action != null)
                            action.invoke(timeStamp, hi, lo, 0);
                    } break Anything;
                } // switch command
            } else {
                MidiAction action;
                switch (hi) {
                case 0xf1: // MTC quarter frame
                    if ((action = map.actionMidiTimecode) != null)
                        action.invoke(timeStamp, 0xf1, lo, 0);
                    break Anything;
                case 0xf3: // song select
                    if ((action = map.actionSongSelect) != null)
                        action.invoke(timeStamp, 0xf3, lo, 0);
                    break Anything;
                case 0xf8: // timing clock
                    if ((action = map.actionTimingClock) != null)
                        action.invoke(timeStamp, 0xf8, 0, 0);
                    break Anything;
                case 0xfa: // start
                    if ((action = map.actionSystemStart) != null)
                        action.invoke(timeStamp, 0xfa, 0, 0);
                    break Anything;
                case 0xfb: // continue
                    if ((action = map.actionSystemContinue) != null)
                        action.invoke(timeStamp, 0xfb, 0, 0);
                    break Anything;
                case 0xfc: // stop
                    if ((action = map.actionSystemStop) != null)
                        action.invoke(timeStamp, 0xfc, 0, 0);
                    break Anything;
                case 0xfe: // active sensing
                    if ((action = map.actionActiveSensing) != null)
                        action.invoke(timeStamp, 0xfe, 0, 0);
                    break Anything;
                case 0xff: // system reset
                    if ((action = map.actionSystemReset) != null)
                        action.invoke(timeStamp, 0xff, 0, 0);
                    break Anything;
                } // switch hi
            } // command
        } // Anything
    } // method-end


    /**
     * process the provided MIDI message by invoking the associated
     * {@link MidiAction}s.
     *
     * @param timeStamp time stamp of the MIDI message. This value is
     * directly forwarded to the {@link MidiAction}s invoked.
     * @param hi the status byte of the message.
     * @param mid the first data byte of the message.
     * @param lo the second data byte of the message.
     *
     * @see MidiAction
     */
    public void process(final long timeStamp, int hi, int mid, int lo) {
        Anything: {
            final MidiActionMap map = this.map;
            if (hi < 0xf0) {
                switch (hi & 0xf0) {
                case 0x80: // note off
                    {
                        // This is the same channel*128+note key as in the two-byte overload.
                        // Masking the data byte to 7 bits keeps the index at most 15*128+127 =
                        // 2047.
                        int nn = ((hi & 0x0f) << 7) | (mid & 0x7f);
                        MidiAction action = map.actionNoteOnOff[nn];
                        if (action != null)
                            action.invoke(timeStamp, hi, mid, 0);
                    } break Anything;
                case 0x90: // note on
                    {
                        int nn = ((hi & 0x0f) << 7) | (mid & 0x7f);
                        // Note on uses the same table as note off, so a mapped note reacts to
                        // both. The command can then only be told apart from hi.
                        MidiAction action = map.actionNoteOnOff[nn];
                        if (action != null)
                            action.invoke(timeStamp, hi, mid, lo);
                    } break Anything;
                case 0xa0: // poly pressure
                    {
                        int nn = ((hi & 0x0f) << 7) | (mid & 0x7f);
                        MidiAction action = map.actionPolyPressure[nn];
                        if (action != null)
                            action.invoke(timeStamp, hi, mid, lo);
                    } break Anything;
                case 0xb0: // control change
                    {
                        int nn = ((hi & 0x0f) << 7) | (mid & 0x7f);
                        MidiAction action = map.actionControlChange[nn];
                        if (action != null)
                            action.invoke(timeStamp, hi, mid, lo);
                    } break Anything;
                case 0xc0: // program change
                    {
                        MidiAction action = map.actionProgramChange[hi & 0x0f];
                        // For program change and channel pressure the second data byte is dropped.
                        if (action != null)
                            action.invoke(timeStamp, hi, mid, 0);
                    } break Anything;
                case 0xd0: // channel pressure
                    {
                        MidiAction action = map.actionChannelPressure[hi & 0x0f];
                        if (action != null)
                            action.invoke(timeStamp, hi, mid, 0);
                    } break Anything;
                case 0xe0: // pitch bend
                    {
                        // Pitch bend is keyed by the channel only, and both data bytes are
                        // forwarded.
                        MidiAction action = map.actionPitchBend[hi & 0x0f];
                        if (action != null)
                            action.invoke(timeStamp, hi, mid, lo);
                    } break Anything;
                } // switch command
            } else {
                MidiAction action;
                switch (hi) {
                case 0xf1: // MTC quarter frame
                    if ((action = map.actionMidiTimecode) != null)
                        action.invoke(timeStamp, 0xf1, mid, 0);
                    break Anything;
                case 0xf3: // song select
                    if ((action = map.actionSongSelect) != null)
                        action.invoke(timeStamp, 0xf3, mid, 0);
                    break Anything;
                // Song position is the only system message here that forwards two data bytes.
                case 0xf2: // song position
                    if ((action = map.actionSongPosition) != null)
                        action.invoke(timeStamp, 0xf2, mid, lo);
                    break Anything;
                case 0xf8: // timing clock
                    if ((action = map.actionTimingClock) != null)
                        action.invoke(timeStamp, 0xf8, 0, 0);
                    break Anything;
                case 0xfa: // start
                    if ((action = map.actionSystemStart) != null)
                        action.invoke(timeStamp, 0xfa, 0, 0);
                    break Anything;
                case 0xfb: // continue
                    if ((action = map.actionSystemContinue) != null)
                        action.invoke(timeStamp, 0xfb, 0, 0);
                    break Anything;
                case 0xfc: // stop
                    if ((action = map.actionSystemStop) != null)
                        action.invoke(timeStamp, 0xfc, 0, 0);
                    break Anything;
                case 0xfe: // active sensing
                    if ((action = map.actionActiveSensing) != null)
                        action.invoke(timeStamp, 0xfe, 0, 0);
                    break Anything;
                case 0xff: // system reset
                    if ((action = map.actionSystemReset) != null)
                        action.invoke(timeStamp, 0xff, 0, 0);
                    break Anything;
                } // switch hi
            } // command
        } // Anything
    } // method-end


    /**
     * process the provided MIDI message by invoking the associated
     * {@link MidiAction}s. This method uses additional values from the
     * provided message to forward additional information to the
     * {@link MidiAction} invocation.
     *
     * @param timeStamp time stamp of the MIDI message. This value is
     * directly forwarded to the {@link MidiAction}s invoked.
     * @param midiMessage the message to process.
     *
     * @see MidiAction
     */
    public void process(final long timeStamp, final ShortMessage midiMessage) {
        // This is the same dispatch as the three-int overload, except that the data bytes are
        // taken from the message.
        Anything: {
            final MidiActionMap map = this.map;
            MidiAction action;
            int midi = midiMessage.getStatus();
            if (midi < 0xf0) {
                switch (midi & 0xf0) {
                case 0x80: // note off
                    {
                        int lo = midiMessage.getData1();
                        // Only the note byte used for the table key is masked. The other data
                        // values are forwarded exactly as the message returns them.
                        lo &= 0x7f;
                        int nn = ((midi & 0x0f) << 7) | lo;
                        action = map.actionNoteOnOff[nn];
                        if (action != null)
                            action.invoke(timeStamp, midi, lo, 0);
                    } break Anything;
                case 0x90: // note on
                    {
                        int mid = midiMessage.getData1();
                        mid &= 0x7f;
                        int nn = ((midi & 0x0f) << 7) | mid;
                        action = map.actionNoteOnOff[nn];
                        if (action != null)
                            action.invoke(timeStamp, midi, mid, midiMessage.getData2());
                    } break Anything;
                case 0xa0: // poly pressure
                    {
                        int mid = midiMessage.getData1();
                        mid &= 0x7f;
                        int nn = ((midi & 0x0f) << 7) | mid;
                        action = map.actionPolyPressure[nn];
                        if (action != null)
                            action.invoke(timeStamp, midi, mid, midiMessage.getData2());
                    } break Anything;
                case 0xb0: // control change
                    {
                        int mid = midiMessage.getData1();
                        mid &= 0x7f;
                        int nn = ((midi & 0x0f) << 7) | mid;
                        action = map.actionControlChange[nn];
                        if (action != null)
                            action.invoke(timeStamp, midi, mid, midiMessage.getData2());
                    } break Anything;
                case 0xc0: // program change
                    {
                        // The key is the channel only; data1 is forwarded unmasked.
                        action = map.actionProgramChange[midi & 0x0f];
                        if (action != null)
                            action.invoke(timeStamp, midi, midiMessage.getData1(), 0);
                    } break Anything;
                case 0xd0: // channel pressure
                    {
                        action = map.actionChannelPressure[midi & 0x0f];
                        if (action != null)
                            action.invoke(timeStamp, midi, midiMessage.getData1(), 0);
                    } break Anything;
                case 0xe0: // pitch bend
                    {
                        action = map.actionPitchBend[midi & 0x0f];
                        if (action != null)
                            action.invoke(timeStamp, midi, midiMessage.getData1(), midiMessage.getData2());
                    } break Anything;
                } // switch command
            } else {
                switch (midi) {
                case 0xf1: // MTC quarter frame
                    if ((action = map.actionMidiTimecode) != null)
                        action.invoke(timeStamp, 0xf1, midiMessage.getData1(), 0);
                    break Anything;
                case 0xf3: // song select
                    if ((action = map.actionSongSelect) != null)
                        action.invoke(timeStamp, 0xf3, midiMessage.getData1(), 0);
                    break Anything;
                case 0xf2: // song position
                    if ((action = map.actionSongPosition) != null)
                        action.invoke(timeStamp, 0xf2, midiMessage.getData1(), midiMessage.getData2());
                    break Anything;
                case 0xf8: // timing clock
                    if ((action = map.actionTimingClock) != null)
                        action.invoke(timeStamp, 0xf8, 0, 0);
                    break Anything;
                case 0xfa: // start
                    if ((action = map.actionSystemStart) != null)
                        action.invoke(timeStamp, 0xfa, 0, 0);
                    break Anything;
                case 0xfb: // continue
                    if ((action = map.actionSystemContinue) != null)
                        action.invoke(timeStamp, 0xfb, 0, 0);
                    break Anything;
                case 0xfc: // stop
                    if ((action = map.actionSystemStop) != null)
                        action.invoke(timeStamp, 0xfc, 0, 0);
                    break Anything;
                case 0xfe: // active sensing
                    if ((action = map.actionActiveSensing) != null)
                        action.invoke(timeStamp, 0xfe, 0, 0);
                    break Anything;
                case 0xff: // system reset
                    if ((action = map.actionSystemReset) != null)
                        action.invoke(timeStamp, 0xff, 0, 0);
                    break Anything;
                // A 0xf0 status arriving as a ShortMessage goes to the same sysex action that
                // process(long, SysexMessage) uses.
                case 0xf0: // system exclusive
                    if ((action = map.actionSystemExclusive) != null)
                        action.systemExclusive(timeStamp, midiMessage);
                    break Anything;
                } // switch midi
            } // else
        } // Anything
    } // method-end


    /**
     * process the provided long MIDI message by invoking the associated
     * {@link MidiAction}s. This method uses additional values from the
     * provided message to forward additional information to the
     * {@link MidiAction} invocation.
     *
     * @param timeStamp time stamp of the MIDI message. This value is
     * directly forwarded to the {@link MidiAction}s invoked.
     * @param midiMessage the message to process.
     */
    public void process(final long timeStamp, final SysexMessage midiMessage) {
        // Only the sysex action is consulted, and the message status is not checked. The map field
        // is read once here as well.
        MidiAction action;
        if ((action = map.actionSystemExclusive) != null)
            action.systemExclusive(timeStamp, midiMessage);
    } // method-end


    /**
     * nothing to do.
     */
    public void shutdown() {
    } // method-end


    /**
     * reset this instance. All previously added {@link MidiAction}s and {@link MidiMapping}s
     * are removed from this processor. Then all {@link MidiAction}s defined in <code>actions</code> are
     * added to this processor. After that all {@link MidiMapping}s defined in <code>mappings</code> are
     * added to this processor.
     *
     * @param actions array of {@link MidiAction}s to add.
     * @param mappings array of {@link MidiMapping}s to add.
     *
     * @see #removeAllMidiMappings()
     * @see #removeAllMidiActions()
     * @see #addMidiActions(MidiAction[])
     * @see #addMidiMappings(MidiMapping[])
     */
    public synchronized void reset(MidiAction[] actions, MidiMapping[] mappings) {
        // Mappings are removed before actions, and new actions are added before mappings. Each
        // step only flags the instance invalid, so dispatch keeps using the old map until
        // validate() runs.
        removeAllMidiMappings();
        removeAllMidiActions();
        addMidiActions(actions);
        addMidiMappings(mappings);
    } // method-end


    /**
     * return the number of currently attached {@link MidiAction}s (see {@link #addMidiAction(MidiAction)}).
     * in other words: return the size of <code>actionMap</code>.
     *
     * @return number of {@link MidiAction}s attached.
     */
    public synchronized int getMidiActionCount() {
        // This counts names, not distinct actions: one action registered under two names counts
        // twice.
        return actionMap.size();
    } // method-end


    /**
     * add several {@link MidiAction}s. If the same {@link MidiAction} is already registered with the
     * same {@link MidiAction#getName() action ID} then the additional registration request is ignored.<br>
     * This instance is flagged invalid (see {@link #isValid()}) if
     * <code>actions</code> is not {@code null} and contains at least one non-{@code null} entry
     * that is not yet registered.
     *
     * @param actions list of actions to add; if one entry is {@code null} then this entry will
     *                be ignored.
     */
    public synchronized void addMidiActions(MidiAction[] actions) {
        int ii, num;
        // A null array is treated as empty.
        num = actions == null ? 0 : actions.length;
        for (ii = 0; ii < num; ii++) {
            MidiAction action = actions[ii];
            if (action != null)
                addMidiAction(action.getName(), action);
        }
    } // method-end


    /**
     * add a {@link MidiAction} under its {@link MidiAction#getName() action ID}. If the same
     * {@link MidiAction} is already registered with this ID then the request is ignored.<br>
     * This instance is flagged invalid (see {@link #isValid()}) if
     * <code>action</code> is not yet registered.
     *
     * @param action action to add; must not be {@code null}.
     */
    public synchronized void addMidiAction(MidiAction action) {
        // A null action throws NullPointerException here, unlike the two-argument form, which
        // ignores it.
        addMidiAction(action.getName(), action);
    } // method-end


    /**
     * add a {@link MidiAction}. If the same {@link MidiAction} is already registered with the
     * same action ID then the registration request is ignored.<br>
     * This instance is flagged invalid (see {@link #isValid()}) if
     * <code>action</code> is not {@code null} and <code>actionName</code> is not {@code null} and if
     * <code>action</code> is not yet registered.
     *
     * @param actionName the implicit action ID of <code>action</code>
     * @param action the {@link MidiAction} to register in order to invoke it as soon as the relevant (previously
     *               defined) MIDI event occurs. 
     */
    public synchronized void addMidiAction(String actionName, MidiAction action) {
        // Null arguments are ignored, so the registry never holds a null key or a null value.
        if ((action == null) || (actionName == null))
            return;
        // This is an identity check. The same instance under the same name is a no-op and keeps
        // the instance valid. A different action under an existing name replaces the old one and
        // invalidates.
        if (actionMap.get(actionName) == action)
            return;
        actionMap.put(actionName, action);
        valid = false;
    } // method-end


    /**
     * remove the action <code>action</code> from the internal action list.
     *
     * @param actionName action ID of action to remove
     * @param action action to remove
     *
     * @return {@code true} if the provided action has been removed; {@code false} otherwise. Hint:
     * {@code false} is returned if <code>action</code> is not known by this instance.
     */
    public synchronized boolean removeMidiAction(String actionName, MidiAction action) {
        if ((action == null) || (actionName == null))
            return false;
        // The entry is only removed when the registered instance is this very object. Another
        // action under the same name stays in place.
        if (actionMap.get(actionName) != action)
            return false;
        if (actionMap.remove(actionName) == null)
            return false;
        valid = false;
        return true;
    } // method-end


    /**
     * remove the registration of a {@link MidiAction} defined by its implicit action ID <code>actionName</code>
     * from the internal action list.
     *
     * @param actionName action ID of action to remove
     *
     * @return {@code true} if an action has been removed; {@code false} otherwise. Hint:
     * {@code false} is returned if <code>actionName</code> is not known by this instance.
     */
    public synchronized boolean removeMidiAction(String actionName) {
        // A null name never matches, because the add methods reject null names, so the result is
        // false.
        if (actionMap.remove(actionName) == null)
            return false;
        valid = false;
        return true;
    } // method-end


    /**
     * remove all previously added {@link MidiAction}s.
     */
    public synchronized void removeAllMidiActions() {
        // Skipping when empty keeps a valid instance valid, so reset() on an empty processor
        // forces no rebuild.
        if (actionMap.isEmpty())
            return;
        actionMap.clear();
        valid = false;
    } // method-end


    /**
     * return the number of currently attached {@link MidiMapping}s (see {@link #addMidiMapping(MidiMapping)}).
     * In other words: return the size of <code>mappingList</code>.
     *
     * @return number of {@link MidiMapping}s attached.
     */
    public synchronized int getMidiMappingCount() {
        // The list accepts the same mapping more than once, and each occurrence is counted.
        return mappingList.size();
    } // method-end


    /**
     * add a {@link MidiMapping}.
     *
     * @param mapping the mapping to add.
     */
    public synchronized void addMidiMapping(MidiMapping mapping) {
        if (mapping == null)
            return;
        // There is no duplicate check. A mapping added twice is passed to the action map twice
        // during validate().
        mappingList.add(mapping);
        valid = false;
    } // method-end


    /**
     * add a {@link MidiMapping} to an explicit position.
     *
     * @param mapping the mapping to add.
     * @param position index at which the mapping is inserted
     */
    public synchronized void addMidiMappingAt(MidiMapping mapping, int position) {
        if (mapping == null)
            return;
        // A position outside 0..size throws IndexOutOfBoundsException from the list before the
        // flag changes. The list position sets the order in which validate() passes mappings to
        // the action map.
        mappingList.add(position, mapping);
        valid = false;
    } // method-end


    /**
     * add an array of {@link MidiMapping}s. Entries of <code>mappings</code>
     * that are {@code null} are ignored.
     *
     * @param mappings list of midi mappings to add.
     */
    public synchronized void addMidiMappings(MidiMapping[] mappings) {
        if (mappings == null)
            return;
        boolean find = false;
        int ii, num = mappings.length;
        for (ii = 0; ii < num; ii++) {
            MidiMapping current = mappings[ii];
            if (current != null) {
                mappingList.add(current);
                find = true;
            } // if not null
        } // for ii
        // The flag is only cleared when at least one non-null entry was added, so an empty or
        // all-null array keeps the instance valid.
        if (!find)
            return;
        valid = false;
    } // method-end


    /**
     * remove the {@link MidiMapping} defined by <code>mapping</code>.
     *
     * @param mapping the mapping to remove.
     */
    public synchronized void removeMidiMapping(MidiMapping mapping) {
        // This drops only the first equal occurrence, so a mapping added twice needs two removals.
        // Null is never stored, so removing null changes nothing.
        final boolean removed = mappingList.remove(mapping);
        if (!removed)
            return;
        valid = false;
    } // method-end


    /**
     * remove the {@link MidiMapping}s at the position <code>position</code>.
     *
     * @param position position of the mapping to remove. Legal values depend on
     * the list size {@link #getMidiMappingCount()}; if the position is invalid,
     * then the result depends on {@link java.util.List#remove(int)}, the underlying
     * list implementation of this instance.
     */
    public synchronized void removeMidiMappingsAt(int position) {
        // An out-of-range position throws IndexOutOfBoundsException before the flag changes.
        mappingList.remove(position);
        valid = false;
    } // method-end


    /**
     * remove an array of {@link MidiMapping}s. Entries of <code>mappings</code>
     * that are {@code null} are ignored as spare entries that are not
     * attached to this processor.
     *
     * @param mappings list of midi mappings to remove.
     */
    public synchronized void removeMidiMappings(MidiMapping[] mappings) {
        if (mappings == null)
            return;
        boolean find = false;
        int ii, num = mappings.length;
        for (ii = 0; ii < num; ii++) {
            MidiMapping current = mappings[ii];
            // Each array entry removes at most one occurrence from the list.
            if ((current != null) && (mappingList.remove(current)))
                find = true;
        } // for ii
        if (!find)
            return;
        valid = false;
    } // method-end


    /**
     * remove all previously added {@link MidiMapping}s.
     */
    public synchronized void removeAllMidiMappings() {
        if (mappingList.isEmpty())
            return;
        mappingList.clear();
        valid = false;
    } // method-end


    /**
     * return the flag indicating whether this instance needs validation.
     * A valid instance can be regarded as fully synchronized. In this
     * case the internal {@link MidiActionMap} (see {@link #map}) exactly
     * represents the actual set of {@link MidiMapping}s.
     *
     * @return {@code true} if this instance is valid; {@code false} otherwise.
     */
    public synchronized boolean isValid() {
        return valid;
    } // method-end


    /**
     * validate this instance. If this instance is invalid, a fresh {@link MidiActionMap}
     * is built from the attached {@link MidiMapping}s and {@link MidiAction}s and becomes
     * the current {@link #map}.<br>
     * The previous map is left untouched, because a dispatch may still be
     * reading it.<br>
     * After invocation of this validation method the result of
     * {@link #isValid()} is {@code true} until the attached actions or mappings
     * are modified.
     */
    public synchronized void validate() {
        if (valid)
            return;
        // The new map is filled in a separate instance while the current one stays in use. The
        // field is then swapped, and the old map is left as it is for any dispatch still using it.
        MidiActionMap target = spareMap;
        if (target == null)
            target = new MidiActionMap();
        int ii, num = mappingList.size();
        for (ii = 0; ii < num; ii++) {
            MidiMapping mapping = (MidiMapping)mappingList.get(ii);
            if (mapping != null) {
                // Mappings name their action by ID. A mapping whose action is not registered is
                // skipped but stays in the list, and it takes effect on a later validate() once
                // that action is added.
                MidiAction action = (MidiAction)actionMap.get(mapping.getAction());
                if (action != null)
                    target.addMidiMapping(
                            mapping.getChannel(),
                            mapping.getCommand(),
                            mapping.getIndex(),
                            action);
            } // mapping != null
        } // for ii
        // The finished map is published as a whole. Dispatch methods pick it up on their next read
        // of the field.
        map = target;
        spareMap = null;
        valid = true;
    } // method-end


} // class-end
