package com.peltadex.model.impl;

import com.peltadex.model.AudioChunk;
import com.peltadex.model.AudioModel;
import com.peltadex.model.LineModel;

/**
 * Audio Chunk.
 */
public class RealAudioChunk extends AbstractLineChunk implements AudioChunk {

    /**
     * The parent AudioModel for this AudioChunk.
     */
    protected RealAudioModel audioModel;

    /**
     * Construct a AudioChunk with the specified parameters.
     *
     * @param chunkOfs The starting offset (in Line-time *frames*) of the AudioChunk.
     * @param chunkEnd The ending offset (in Line-time *frames*) of the AudioChunk.
     * @param modelOfs The starting offset (in AudioModel-frames) of the AudioChunk in it's AudioModel.
     * @param modelEnd The ending offset (in AudioModel-frames) of the AudioChunk in it's AudioModel.
     * @param audioModel The parent AudioModel for this AudioChunk.
     */
    public RealAudioChunk(final long chunkOfs, final long chunkEnd,
        final long modelOfs, final long modelEnd,
        final RealAudioModel audioModel)
    {
        super(chunkOfs, chunkEnd, modelOfs, modelEnd);
        this.audioModel = audioModel;
    }

    /**
     * Return the parent abstract LineModel.
     * 
     * @return The parent abstract LineModel.
     */
    @Override
    public final LineModel getLineModel() {
        // Returns null once this chunk has been closed.
        return audioModel;
    }

    /**
     * "Close" this AudioChunk. This is removed from its parent
     * AudioModel... and CAN NOT BE USED again!!!
     *
     * Caller should take care to ensure any and ALL references to this AudioChunk are gone.
     */
    public void close() {
        final RealAudioModel model = audioModel;
        if (model != null) {
            // The field is cleared before chunkClosed runs, so a second close() does nothing and
            // the model sees this chunk as already detached.
            audioModel = null;
            model.chunkClosed(this);
        }
    }

    /**
     * Return the "parent" AudioModel for this AudioChunk.
     * 
     * @return The "parent" AudioModel for this AudioChunk,
     * or null if this AudioChunk has already been closed;
     * see {@link #close()}.
     */
    public AudioModel getAudioModel() {
        return audioModel;
    }

    /**
     * Set this AudioChunk "parent" AudioModel.
     * 
     * @param audioModel "parent" AudioModel to set.
     */
    protected void setAudioModel(final RealAudioModel audioModel) {
        this.audioModel = audioModel;
    }

    /**
     * Compute the line end from the AudioModel frame length and frame rate.
     *
     * @return The line end, or the chunk offset if this AudioChunk has been closed.
     */
    @Override
    public long computeLineEnd() {
        // The field is read once, so the null check and the call use the same reference.
        final AudioModel model = audioModel;
        if (model == null) { // closed
            // A closed chunk has zero length: its end equals its offset.
            return chunkOfs;
        }
        return computeLineEnd(model.getFrameLength(), model.getFrameRate());
    }
}
