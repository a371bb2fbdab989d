/*
 * Ties one span of a line to a fader model, so the span's end can be worked out from the model's
 * frame length and frame rate. Closing detaches the model once and, if the model is an
 * AbstractLineModel, reports the chunk back to it. After that, computeLineEnd falls back to the
 * chunk's start offset.
 */
package com.peltadex.model.impl;

import com.peltadex.model.FaderChunk;
import com.peltadex.model.FaderModel;
import com.peltadex.model.LineModel;

public class DefaultFaderChunk extends AbstractLineChunk implements FaderChunk {

    protected FaderModel faderModel;

    public DefaultFaderChunk(long chunkOfs, long chunkEnd, long modelOfs, long modelEnd, FaderModel faderModel) {
        super(chunkOfs, chunkEnd, modelOfs, modelEnd);
        this.faderModel = faderModel;
    }

    @Override
    public LineModel getLineModel() {
        return faderModel;
    }

    /**
     * The model is copied to a local and the field is cleared before the model is notified. A
     * second or reentrant close then finds null and does nothing.
     */
    public void close() {
        FaderModel model = faderModel;
        if (model != null) {
            faderModel = null;
            if (model instanceof AbstractLineModel) {
                ((AbstractLineModel) model).chunkClosed(this);
            }
        }
    }

    public FaderModel getFaderModel() {
        return faderModel;
    }

    protected void setFaderModel(FaderModel faderModel) {
        this.faderModel = faderModel;
    }

    @Override
    public long computeLineEnd() {
        FaderModel model = faderModel;
        // With no model attached, the chunk covers nothing, so its end equals its start.
        if (model == null) {
            return chunkOfs;
        } else {
            return computeLineEnd(model.getFrameLength(), model.getFrameRate());
        }
    }

}
