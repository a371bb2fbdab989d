package com.peltadex.waxlab;

import com.peltadex.midi.MidiTrigger;

/**
 * A MIDI trigger bound to a line; its event is prefixed with the line name.
 */
public class LineMidiTrigger
    extends MidiTrigger {
    
    /**
     * Split on the last separator, so the line name may contain dots: "Deck.A.cue" gives "Deck.A"
     * and "cue".
     */
    private static final String EVENT_SEPARATOR = ".";
    
    private final Line line;
    
    /**
     * Creates a new LineMidiTrigger object.
     * 
     * @param event
     * @param channel
     * @param command
     * @param index
     * @param value
     * @param line
     */
    public LineMidiTrigger(String event, int channel, int command, int index, int value, Line line) {
        // The event is stored as given; formatLineEvent adds the line name prefix.
        super(event, channel, command, index, value);
        this.line = line;
    }

    /**
     * Returns the line.
     * @return Line
     */
    public final Line getLine() {
        return line;
    }
    
    /**
     * Retrieve the LineMidiTrigger for trigger, or a new one if the it can not be converted.
     * 
     * @param trigger
     * @return
     */
    public static LineMidiTrigger getLineMidiTrigger(Line line, MidiTrigger trigger) {
        LineMidiTrigger lineTrigger;
        String event;
        // A null trigger leaves the bare event null, so the new trigger's event ends in the text
        // "null".
        String oldEvent = (trigger == null) ? null : trigger.getEvent();
        
        if(trigger != null && trigger instanceof LineMidiTrigger) {
            lineTrigger = (LineMidiTrigger)trigger;
            
            //check if event is new
            event = formatLineEvent(line, parseLineEvent(oldEvent));
            // Reused only for the same line object and an unchanged prefixed event; otherwise a
            // copy keeps channel, command, index and value.
            if(line != lineTrigger.getLine() || !event.equals(oldEvent)) {
                
                //create a new trigger
                int command = trigger.getCommand();
                int channel = trigger.getChannel();
                int index = trigger.getIndex();
                int value = trigger.getValue();
                lineTrigger = new LineMidiTrigger(event, channel, command, index, value, line);
            }
        }
        else {
            //get the event
            event = formatLineEvent(line, parseLineEvent(oldEvent));
            
            //create the trigger
            //note that it could be empty
            int command = -1;
            int channel = -1;
            int index = -1;
            // -1 marks every field unset when no trigger was given.
            int value = -1;
            if(trigger != null) {
                channel = trigger.getChannel();
                command = trigger.getCommand();
                index = trigger.getIndex();
                value = trigger.getValue();
            }
            lineTrigger = new LineMidiTrigger(event, channel, command, index, value, line);
        }
        
        //return the trigger
        return lineTrigger;
    }

    public static String parseLineName(String action) {
        if(action == null) {
            return null;
        }
        int x = action.lastIndexOf(EVENT_SEPARATOR);
        if(x < 0) {
            return null;
        }
        return action.substring(0, x);
    }
    
    public static String parseLineEvent(String action) {
        if(action == null) {
            return null;
        }
        int x = action.lastIndexOf(EVENT_SEPARATOR);
        if(x < 0) {
            return action;
        }
        return action.substring(x + EVENT_SEPARATOR.length());
    }

    /**
     * No prefix for a null line or name; an empty name still adds the separator, giving ".cue".
     */
    public static String formatLineEvent(Line line, String lineAction) {
        String lineName = (line == null) ? null : line.getName();
        if(lineName == null) {
            lineName = "";
        }
        else {
            lineName += EVENT_SEPARATOR;
        }
        return lineName + lineAction;
    }
    
    
}
