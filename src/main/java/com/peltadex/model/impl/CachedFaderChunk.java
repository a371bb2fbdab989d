/*
 * Chunk bound to a CachedFaderModel. It is registered with that model and detached by close, which
 * notifies the model only once. Its visible end is computed from the fader model's frame length
 * and frame rate.
 */
package com.peltadex.model.impl;

import com.peltadex.model.FaderChunk;
import com.peltadex.model.FaderModel;
import com.peltadex.model.LineModel;

public class CachedFaderChunk extends AbstractLineChunk implements FaderChunk  {

    protected CachedFaderModel faderModel;

    public CachedFaderChunk(long chunkOfs, long chunkEnd, long modelOfs, long modelEnd, CachedFaderModel faderModel) {
        super(chunkOfs, chunkEnd, modelOfs, modelEnd);
        this.faderModel = faderModel;
    }

    @Override
    public final LineModel getLineModel() {
        return faderModel;
    }

    public void close() {
        CachedFaderModel model = this.faderModel;
        if (model != null) {
            // The reference is cleared before notifying the model, so repeated close calls are
            // ignored.
            this.faderModel = null;
            model.chunkClosed(this);
        }
    }

    public FaderModel getFaderModel() {
        return faderModel;
    }

    protected void setFaderModel(CachedFaderModel faderModel) {
        this.faderModel = faderModel;
    }

    @Override
    public long computeLineEnd() {
        FaderModel model = this.faderModel;
        // A closed chunk reports an end equal to its start.
        if (model == null) return chunkOfs;
        return computeLineEnd(model.getFrameLength(), model.getFrameRate());
    }
}
