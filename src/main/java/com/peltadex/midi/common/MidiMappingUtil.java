package com.peltadex.midi.common;

import com.dravivik.util.midi.MidiFormatter;
import com.peltadex.midi.MidiMapping;
import com.peltadex.midi.MidiTrigger;
import com.peltadex.studio.Preset;

import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

/**
 * Common helper methods for MIDI mappings and MIDI triggers: command names,
 * index and value names, and reading and writing them as preset properties.
 */
public class MidiMappingUtil {

    /**
     * Keys are the prefix plus a three-digit index, e.g. "MidiMapping.000", "MidiMapping.001". The
     * count key "MidiMapping.count" shares the prefix.
     */
    public static final String MIDI_MAPPING_PREFIX = "MidiMapping.";
    public static final String MIDI_MAPPING_COUNT = MIDI_MAPPING_PREFIX + "count";

    public static final String MIDI_TRIGGER_PREFIX = "MidiTrigger.";
    public static final String MIDI_TRIGGER_COUNT = MIDI_TRIGGER_PREFIX + "count";

    private MidiMappingUtil() {
    }

    // ------------------------------------
    // - GUI -
    // ------------------------------------

    public static final String COMMAND_NOTE_ON_OFF = "Note-On/Off";
    public static final String COMMAND_CONTROL_CHANGE = "Control-Change";
    public static final String COMMAND_POLY_PRESSURE = "Poly-Pressure";
    public static final String COMMAND_PITCH_BEND = "Pitch-Bend";
    public static final String COMMAND_CHANNEL_PRESSURE = "Channel-Pressure";
    public static final String COMMAND_PROGRAM_CHANGE = "Program-Change";
    public static final String COMMAND_SONG_SELECT = "Song-Select";
    public static final String COMMAND_SONG_POSITION_POINTER = "Song-Position-Pointer";
    public static final String COMMAND_START = "Start";
    public static final String COMMAND_STOP = "Stop";
    public static final String COMMAND_CONTINUE = "Continue";
    public static final String COMMAND_TUNE_REQUEST = "Tune-Request";
    public static final String COMMAND_SYSTEM_RESET = "System-Reset";
    public static final String COMMAND_SYSTEM_EXCLUSIVE = "System-Exclusive";

    /**
     * Array order sets the combo box order only. The status bytes live in getCommandItem and
     * getCommandStatus, so a new command needs an entry in all three.
     */
    private static final String[] COMMAND_ITEMS = new String[] {
        /* 0:0x80/0x90 */  COMMAND_NOTE_ON_OFF,
        /* 1:0xB0 */ COMMAND_CONTROL_CHANGE,
        /* 2:0xA0 */ COMMAND_POLY_PRESSURE,
        /* 3:0xE0 */ COMMAND_PITCH_BEND,
        /* 4:0xD0 */ COMMAND_CHANNEL_PRESSURE,
        /* 5:0xC0 */ COMMAND_PROGRAM_CHANGE,
        /* 6:0xF3 */ COMMAND_SONG_SELECT,
        /* 7:0xF2 */ COMMAND_SONG_POSITION_POINTER,
        /* 8:0xFA */ COMMAND_START,
        /* 9:0xFC */ COMMAND_STOP,
        /* 10:0xFB */ COMMAND_CONTINUE,
        /* 11:0xF6 */ COMMAND_TUNE_REQUEST,
        /* 12:0xFF */ COMMAND_SYSTEM_RESET,
        /* 13:0xF0 */ COMMAND_SYSTEM_EXCLUSIVE,
    };

    /**
     * Returns the combo box items for the supported command types.
     *
     * @return The combo box items.
     */
    public static String[] getCommandItems() {
        // Hands out a copy so callers cannot reorder or overwrite the shared table.
        final int num = COMMAND_ITEMS.length;
        final String[] arr = new String[num];
        System.arraycopy(COMMAND_ITEMS, 0, arr, 0, num);
        return arr;
    }

    /**
     * Returns the combo box item which fits to the specified status byte.
     *
     * @param status
     *            The message status byte.
     * @return The selected combo box item.
     */
    public static String getCommandItem(int status) {
        // The status is matched whole, so a channel message needs its channel nibble cleared
        // first. For example, 0x93 returns null while 0x90 returns Note-On/Off.
        switch (status) {
        case 0x80:
        case 0x90:
            return COMMAND_NOTE_ON_OFF;
        case 0xA0:
            return COMMAND_POLY_PRESSURE;
        case 0xB0:
            return COMMAND_CONTROL_CHANGE;
        case 0xC0:
            return COMMAND_PROGRAM_CHANGE;
        case 0xD0:
            return COMMAND_CHANNEL_PRESSURE;
        case 0xE0:
            return COMMAND_PITCH_BEND;
        case 0xF0:
            return COMMAND_SYSTEM_EXCLUSIVE;
        case 0xF2:
            return COMMAND_SONG_POSITION_POINTER;
        case 0xF3:
            return COMMAND_SONG_SELECT;
        case 0xF6:
            return COMMAND_TUNE_REQUEST;
        case 0xFA:
            return COMMAND_START;
        case 0xFB:
            return COMMAND_CONTINUE;
        case 0xFC:
            return COMMAND_STOP;
        case 0xFF:
            return COMMAND_SYSTEM_RESET;
        }

        return null;
    }

    /**
     * Gets the status byte for the specified combo box item.
     *
     * @param item
     *            The selected combo box item.
     * @return The message status byte or <code>-1</code> if not mappable.
     */
    public static int getCommandStatus(Object item) {
        // Items are compared by reference, so only these constants match, as returned by
        // getCommandItems. An equal but separate String yields -1.
        if (item == COMMAND_NOTE_ON_OFF)
            return 0x90;
        if (item == COMMAND_CONTROL_CHANGE)
            return 0xB0;
        if (item == COMMAND_POLY_PRESSURE)
            return 0xA0;
        if (item == COMMAND_PITCH_BEND)
            return 0xE0;
        if (item == COMMAND_CHANNEL_PRESSURE)
            return 0xD0;
        if (item == COMMAND_PROGRAM_CHANGE)
            return 0xC0;
        if (item == COMMAND_SONG_SELECT)
            return 0xF3;
        if (item == COMMAND_SONG_POSITION_POINTER)
            return 0xF2;
        if (item == COMMAND_START)
            return 0xFA;
        if (item == COMMAND_STOP)
            return 0xFC;
        if (item == COMMAND_CONTINUE)
            return 0xFB;
        if (item == COMMAND_TUNE_REQUEST)
            return 0xF6;
        if (item == COMMAND_SYSTEM_RESET)
            return 0xFF;
        if (item == COMMAND_SYSTEM_EXCLUSIVE)
            return 0xF0;
        return -1;
    }

    /**
     * Returns the label text for the secondary data index.
     *
     * @param status
     *            The message status byte.
     * @param midiFormatter
     *            The {@link MidiFormatter} to be used, may be <code>null</code>.
     * @return The text or <code>null</code> if the selected status is not mapped to an index.
     */
    public static String getIndexTitle(int status, MidiFormatter midiFormatter) {
        // Only statuses whose first data byte is an index get a title. Pitch bend, channel
        // pressure and the system messages other than Song-Select return null.
        switch (status) {
        case 0x80:
        case 0x90:
        case 0xA0:
            return "Note";
        case 0xB0:
            return "Control";
        case 0xC0:
            return "Program";
        case 0xF3:
            return "Song";
        }

        return null;
    }

    /**
     * Returns a list of the secondary data index names.
     *
     * @param status
     *            The message status byte.
     * @param midiFormatter
     *            The {@link MidiFormatter} to be used, may be <code>null</code>.
     * @return The names, the array ranges from 0 to 127 or <code>null</code> if the selected status is not mapped to an
     *         index.
     */
    public static String[] getIndexNames(int status, MidiFormatter midiFormatter) {
        switch (status) {
        case 0x80:
        case 0x90:
        case 0xA0:
            // One entry per 7-bit data value, and the array position equals the data byte. Entry
            // 60 reads "#60 (name)" when the formatter names it, else "#60".
            final String[] arr = new String[128];
            for (int i = 0; i < arr.length; i++) {
                String name = null;
                if (midiFormatter != null)
                    name = midiFormatter.getNoteKeyName(i);
                if (name == null)
                    name = "#" + i;
                else
                    name = "#" + i + " (" + name + ")";
                arr[i] = name;
            }
            return arr;

        case 0xB0:
            final String[] arr2 = new String[128];
            for (int i = 0; i < arr2.length; i++) {
                String name = null;
                if (midiFormatter != null)
                    name = midiFormatter.getControllerName(i);
                if (name == null)
                    name = "#" + i;
                else
                    name = "#" + i + " (" + name + ")";
                arr2[i] = name;
            }
            return arr2;

        // Program and song numbers get plain numbers, with no formatter lookup.
        case 0xC0:
        case 0xF3:
            final String[] arr3 = new String[128];
            for (int i = 0; i < arr3.length; i++)
                arr3[i] = "#" + i;
            return arr3;
        }

        return null;
    }

    /**
     * Returns a list of the secondary data value names.
     *
     * @param status
     *            The message status byte.
     * @param midiFormatter
     *            The {@link MidiFormatter} to be used, may be <code>null</code>.
     * @return The names, the array ranges from 0 to 127 or <code>null</code> if the selected status is not mapped to an
     *         index.
     */
    public static String[] getValueNames(int status, MidiFormatter midiFormatter) {
        // Only note, poly pressure and control messages have a second data byte with a 0..127
        // value list.
        switch (status) {
        case 0x80:
        case 0x90:
        case 0xA0:
        case 0xB0:
            final String[] arr = new String[128];
            for (int i = 0; i < arr.length; i++)
                arr[i] = Integer.toString(i);
            return arr;

        // Program-Change and Song-Select have index names but no value list.
        case 0xC0:
        case 0xF3:
            return null;
        }

        return null;
    }

    // ------------------------------------
    // - Preset Properties -
    // ------------------------------------

    public static Properties formatPresetMidiMappings(MidiMapping[] mappings) {
        final Properties props = new Properties();

        // A null array is written as count 0, so parsing it back gives an empty array.
        final int num = (mappings == null) ? 0 : mappings.length;
        props.setProperty(MIDI_MAPPING_COUNT, Integer.toString(num));

        // The count is the full array length including null slots. A skipped slot leaves no key,
        // which parseStringArray reads back as null, and the parser drops it.
        for (int i = 0; i < num; i++) {
            final MidiMapping mapping = mappings[i];
            if (mapping == null)
                continue;
            final String value = mapping.toString();
            if (value == null)
                continue;
            // The key uses the array position, not the number of entries written so far.
            final String key = MIDI_MAPPING_PREFIX + formatSuffix(i);
            props.setProperty(key, value);
        }

        return props;
    }

    public static Properties formatPresetMidiTriggers(MidiTrigger[] triggers) {
        final Properties props = new Properties();

        final int num = (triggers == null) ? 0 : triggers.length;
        props.setProperty(MIDI_TRIGGER_COUNT, Integer.toString(num));

        for (int i = 0; i < num; i++) {
            final MidiTrigger trigger = triggers[i];
            if (trigger == null)
                continue;
            final String value = trigger.toString();
            if (value == null)
                continue;
            final String key = MIDI_TRIGGER_PREFIX + formatSuffix(i);
            props.setProperty(key, value);
        }

        return props;
    }

    public static MidiMapping[] parsePresetMidiMappings(Preset preset) {
        final List list = new LinkedList();

        if (preset != null) {
            final Properties props = preset.getProperties();
            if (props != null) {
                // arr is null when the count key is missing or not an integer. The result is then
                // an empty array.
                final String[] arr = parseStringArray(props, MIDI_MAPPING_PREFIX, MIDI_MAPPING_COUNT);
                if (arr != null) {
                    final int num = arr.length;
                    for (int i = 0; i < num; i++) {
                        final String spec = arr[i];
                        if (spec == null)
                            continue;
                        final MidiMapping mapping = MidiMapping.parseMidiMapping(spec);
                        if (mapping == null)
                            continue;
                        list.add(mapping);
                    }
                }
            }
        }

        // Never returns null. Entries that are missing or fail to parse are dropped, so order is
        // kept but positions close up.
        return (MidiMapping[]) list.toArray(new MidiMapping[list.size()]);
    }

    public static MidiTrigger[] parsePresetMidiTriggers(Preset preset) {
        final List list = new LinkedList();

        if (preset != null) {
            final Properties props = preset.getProperties();
            if (props != null) {
                final String[] arr = parseStringArray(props, MIDI_TRIGGER_PREFIX, MIDI_TRIGGER_COUNT);
                if (arr != null) {
                    final int num = arr.length;
                    for (int i = 0; i < num; i++) {
                        final String spec = arr[i];
                        if (spec == null)
                            continue;
                        final MidiTrigger trigger = MidiTrigger.parseMidiTrigger(spec);
                        if (trigger == null)
                            continue;
                        list.add(trigger);
                    }
                }
            }
        }

        return (MidiTrigger[]) list.toArray(new MidiTrigger[list.size()]);
    }

    /**
     * Reads countKey, then the keys prefix+000 up to prefix+(count-1). Returns null when the count
     * is missing or not an integer.
     */
    protected static String[] parseStringArray(Properties props, String prefix, String countKey) {
        if (props == null)
            return null;

        final String sCount = props.getProperty(countKey);
        if (sCount == null)
            return null;

        int count;
        try {
            // The trim accepts padded counts such as " 3 ".
            count = Integer.parseInt(sCount.trim());
        }
        catch (NumberFormatException e) {
            return null;
        }

        final String[] arr = new String[count];
        for (int i = 0; i < count; i++) {
            final String key = prefix + formatSuffix(i);
            // A missing entry stays null in the array.
            arr[i] = props.getProperty(key);
        }

        return arr;
    }

    /**
     * Adding 1000 and dropping the leading digit pads the index: 7 becomes "1007", then "007"; 42
     * becomes "042". This gives three digits for 0..999.
     */
    protected static String formatSuffix(int index) {
        // Three-digit, zero-padded suffix: 000, 001, 002, ...
        return Integer.toString(1000 + index).substring(1);
    }
}
