/*
 * Declares a line that plays and records MIDI, adding a MidiLineConfig, its MIDI chunks and a
 * color palette.
 */
package com.peltadex.waxlab;

import com.dravivik.util.midi.MidiFilter;
import com.peltadex.model.MidiChunk;
import com.peltadex.model.view.MidiColorPalette;

/**
 * A line designed to play/record midi signals form a midi input/output.
 * 
 */
public interface MidiLine extends Line {
    
    public MidiLineConfig getMidiLineConfig();
    public void setMidiLineConfig(MidiLineConfig midiLineConfig);
    
    public MidiChunk[] getMidiChunks();

    /**
     * Recording and playback each take their own filter, so the two directions can be set
     * independently.
     */
    public MidiFilter getRecordingMidiFilter();
    public void setRecordingMidiFilter(MidiFilter recordingMidiFilter);
    
    public MidiFilter getPlaybackMidiFilter();
    public void setPlaybackMidiFilter(MidiFilter playbackMidiFilter);
    
    public MidiColorPalette getMidiColorPalette();
    public void setMidiColorPalette(MidiColorPalette midiColorPalette);
    
}
