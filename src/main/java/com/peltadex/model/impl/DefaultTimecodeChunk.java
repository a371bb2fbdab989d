/*
 * Ties one span of a line to a timecode model, whose frame length and frame rate decide where the
 * span ends. close drops the model a single time and, for an AbstractLineModel, returns the chunk
 * through chunkClosed. Once closed, the chunk reports its start offset as its end.
 */
package com.peltadex.model.impl;

import com.peltadex.model.LineModel;
import com.peltadex.model.TimecodeChunk;
import com.peltadex.model.TimecodeModel;

public class DefaultTimecodeChunk extends AbstractLineChunk implements TimecodeChunk {

    protected TimecodeModel timecodeModel;

    public DefaultTimecodeChunk(long chunkOfs, long chunkEnd, long modelOfs, long modelEnd, TimecodeModel timecodeModel) {
        super(chunkOfs, chunkEnd, modelOfs, modelEnd);
        this.timecodeModel = timecodeModel;
    }

    @Override
    public LineModel getLineModel() {
        return timecodeModel;
    }

    /**
     * The field is cleared before the model is told, so calling close again does nothing.
     */
    public void close() {
        TimecodeModel model = timecodeModel;
        if (model != null) {
            timecodeModel = null;
            if (model instanceof AbstractLineModel) {
                ((AbstractLineModel) model).chunkClosed(this);
            }
        }
    }

    public TimecodeModel getTimecodeModel() {
        return timecodeModel;
    }

    protected void setTimecodeModel(TimecodeModel timecodeModel) {
        this.timecodeModel = timecodeModel;
    }

    @Override
    public long computeLineEnd() {
        TimecodeModel model = timecodeModel;
        // A closed or model-less chunk yields chunkOfs, a span of zero length.
        if (model == null) {
            return chunkOfs;
        } else {
            return computeLineEnd(model.getFrameLength(), model.getFrameRate());
        }
    }

}
