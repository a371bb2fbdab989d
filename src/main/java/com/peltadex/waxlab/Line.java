/*
 * Declares the contract that every line type implements: its identity and properties, change
 * tracking, listener registration and MIDI bindings, and the players, controls, features, widgets
 * and chunk models a line exposes.
 */
package com.peltadex.waxlab;

import com.dravivik.util.media.MediaPlayer;
import com.dravivik.util.media.control.Control;
import com.peltadex.midi.MidiAction;
import com.peltadex.midi.MidiMapping;
import com.peltadex.midi.MidiTrigger;
import com.peltadex.model.ChunkModel;
import com.peltadex.model.LineChunk;
import com.peltadex.model.MutableChunkModel;

import java.util.Properties;

/**
 * A line.
 *
 */
public interface Line {
    
    public WaxLab getWaxLab();
    
    public String getName();
    public void setName(String name);
    
    public Properties getProperties();
    public void setProperties(Properties properties);
    
    public String getProperty(String key);
    public void setProperty(String key, String value);
    
    /**
     * Dirty state has its own explicit set and clear calls rather than a boolean setter.
     */
    public boolean isLineDirty();
    public void setLineDirty();
    public void clearLineDirty();
    
    public boolean isPlaybackSupported();
    public boolean isRecordingSupported();
    
    /**
     * Returns the config in its general form; subtypes add typed accessors such as
     * getMidiLineConfig or getEditorLineConfig.
     */
    public LineConfig getLineConfig();
    
    /**
     * Registered listeners receive the line, control, feature and widget events declared in
     * LineListener.
     */
    public void registerLineListener(LineListener lineListener);
    public void unregisterLineListener(LineListener lineListener);
    
    public LineChunk getRecChunk();
    public void setRecChunk(LineChunk recChunk);
    
    public MidiMapping[] getMidiMappings();
    public void setMidiMappings(MidiMapping[] midiMappings);
    
    public MidiAction[] getMidiActions();
    
    public MidiTrigger[] getMidiTriggers();
    public void setMidiTriggers(MidiTrigger midiTriggers[]);
    
    public String[] getMidiEvents();
    
    public MidiAction[] getWidgetMidiActions();
    /**
     * Takes a LineMidiMapping, whose action carries the line name and a dot as prefix, e.g. line
     * Deck1 and action play give Deck1.play.
     */
    public MidiAction getWidgetMidiAction(LineMidiMapping mapping);
    
    public String[] getWidgetMidiEvents();
    /**
     * This is the counterpart for triggers: a LineMidiTrigger's event is formatted the same way,
     * so line Deck1 and event cue give Deck1.cue.
     */
    public String getWidgetMidiEvent(LineMidiTrigger trigger);
    
    public MediaPlayer[] getMediaPlayers();
    public Control[] getLineControls();
    public LineFeature[] getLineFeatures();
    public LineWidget[] getLineWidgets();
    
    public int getTrackSize();
    public void setTrackSize(int trackSize);

    /**
     * Sums together the time length of all the chunks on the line.
     * 
     * @return The time length of all the chunks on the line.
     */
    public long computeTimeLength();
    
    public ChunkModel getChunkModel();
    public MutableChunkModel getMutableChunkModel();
    
}
