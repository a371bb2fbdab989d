package com.peltadex.waxlab;

import com.peltadex.model.AudioChunk;

/**
 * An audio line. This line is linked to an actual realtime audio input/output.
 * 
 */
public interface AudioLine extends Line {
    
    /**
     * Typed counterpart of Line.getLineConfig for audio lines.
     */
    public AudioLineConfig getAudioLineConfig();
    public void setAudioLineConfig(AudioLineConfig audioLineConfig);
    
    public AudioChunk[] getAudioChunks();
    
}
