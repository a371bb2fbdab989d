package com.dravivik.util.midi;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;

/**
 * Интерфейс для форматирования MIDI событий.
 */
public interface MidiFormatter {
	
    /**
     * Formats a midi message.
     * @param msg MidiMessage for which format the message.
     * @return String Formatted message.
     */
    public String formatMidiMessage(MidiMessage msg);
    
    /**
     * Formats a midi message.
     * @param msg MidiMessage for which format the message.
     * @param frames long Frames for the message.
     * @return String Formatted message.
     */
    public String formatMidiEvent(MidiMessage msg, long frames);
    
    /**
     * Formats an event. The tick position comes from the event itself rather than from a separate
     * argument, unlike the overload that takes frames.
     */
    public String formatMidiEvent(MidiEvent midiEvent);
    
    /**
     * Gets the name of the program id.
     * @param program int program number to get the name for.
     * @return String Name of the program number.
     */
    public String getProgramName(int program);
    
    /**
     * Gets the name of the specified midi key note.
     * @param key int midi key note number.
     * @return String name of the midi note.
     */
    public String getNoteKeyName(int key);
    
    /**
     * Gets the name of the specified midi drum key note.
     * @param key int midi drum key note number.
     * @return String name of the midi drum note.
     */
    public String getDrumKeyName(int key);
    
    /**
     * Gets the name of the midi controller.
     * @param controller int midi controller number.
     * @return String name of the midi controller.
     */
    public String getControllerName(int controller);
}
