/*
 * Chunk bound to a CachedAudioModel. The model's createLineChunk registers it, and close detaches
 * it and deregisters it with the model. Its visible end is computed from the model's frame length
 * and frame rate.
 */
package com.peltadex.model.impl;

import com.peltadex.model.AudioChunk;
import com.peltadex.model.AudioModel;
import com.peltadex.model.LineModel;

public class CachedAudioChunk extends AbstractLineChunk implements AudioChunk  {

    protected CachedAudioModel audioModel;

    public CachedAudioChunk(long chunkOfs, long chunkEnd, long modelOfs, long modelEnd, CachedAudioModel audioModel) {
        super(chunkOfs, chunkEnd, modelOfs, modelEnd);
        this.audioModel = audioModel;
    }

    @Override
    public final LineModel getLineModel() {
        return audioModel;
    }

    public void close() {
        CachedAudioModel model = this.audioModel;
        if (model != null) {
            // The field is cleared before notifying the model, so a second close does nothing.
            this.audioModel = null;
            model.chunkClosed(this);
        }
    }

    public AudioModel getAudioModel() {
        return audioModel;
    }

    protected void setAudioModel(CachedAudioModel audioModel) {
        this.audioModel = audioModel;
    }

    @Override
    public long computeLineEnd() {
        AudioModel model = this.audioModel;
        // Once closed, the chunk reports an end equal to its start.
        if (model == null) return chunkOfs;
        return computeLineEnd(model.getFrameLength(), model.getFrameRate());
    }
}
