package com.peltadex.waxlab;

import com.peltadex.midi.MidiMapping;

/**
 * A MIDI mapping bound to a line; its action is prefixed with the line name.
 */
public class LineMidiMapping
    extends MidiMapping {
    
    /**
     * Split on the last separator, so a line name may hold dots but the bare action may not:
     * "Deck.A.play" splits into "Deck.A" and "play".
     */
    private static final String ACTION_SEPARATOR = ".";

    private final Line line;
    
    /**
     * Creates a new LineMidiMapping object.
     * <p>
     * Note: You must append the line name to this action!
     * 
     * @param channel
     * @param command
     * @param index
     * @param action
     * @param line
     */
    public LineMidiMapping(int channel, int command, int index, String action, Line line) {
        // The action is stored as given; call formatLineAction first to add the line name prefix.
        super(channel, command, index, action);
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
     * Retrieve the LineMidiMapping for mapping, or a new one if the it can not be converted.
     * 
     * @param mapping
     * @return
     */
    public static LineMidiMapping getLineMidiMapping(Line line, MidiMapping mapping) {
        LineMidiMapping lineMapping;
        String action;
        String oldAction = (mapping == null) ? null : mapping.getAction();
        
        if(mapping != null && mapping instanceof LineMidiMapping) {
            lineMapping = (LineMidiMapping)mapping;
            
            //check if action is new
            action = formatLineAction(line, parseLineAction(oldAction));
            // The existing mapping is reused only for the same line object and an unchanged
            // prefixed action; otherwise a new one copies channel, command and index, leaving the
            // old one as it was.
            if(line != lineMapping.getLine() || !action.equals(oldAction)) {
                
                //create a new mapping
                int command = mapping.getCommand();
                int channel = mapping.getChannel();
                int index = mapping.getIndex();
                lineMapping = new LineMidiMapping(channel, command, index, action, line);
            }
        }
        else {
            //get the action
            action = formatLineAction(line, parseLineAction(oldAction));
            
            //create the mapping
            //note that it could be empty
            int command = -1;
            int channel = -1;
            int index = -1;
            if(mapping != null) {
                channel = mapping.getChannel();
                command = mapping.getCommand();
                index = mapping.getIndex();
            }
            lineMapping = new LineMidiMapping(channel, command, index, action, line);
        }
        
        //return the mapping
        return lineMapping;
    }

    public static String parseLineName(String action) {
        if(action == null) {
            return null;
        }
        int x = action.lastIndexOf(ACTION_SEPARATOR);
        if(x < 0) {
            return null;
        }
        return action.substring(0, x);
    }
    
    /**
     * Returns the whole text when it has no separator, so an unprefixed action passes through.
     */
    public static String parseLineAction(String action) {
        if(action == null) {
            return null;
        }
        int x = action.lastIndexOf(ACTION_SEPARATOR);
        if(x < 0) {
            return action;
        }
        return action.substring(x + ACTION_SEPARATOR.length());
    }

    /**
     * A null line or name gives no prefix; a line named "Deck1" and action "play" give
     * "Deck1.play".
     */
    public static String formatLineAction(Line line, String lineAction) {
        String lineName = (line == null) ? null : line.getName();
        if(lineName == null) {
            lineName = "";
        }
        else {
            lineName += ACTION_SEPARATOR;
        }
        return lineName + lineAction;
    }
    
    
}
