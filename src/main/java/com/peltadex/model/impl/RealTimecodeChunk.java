/*
 * Represents a span of a RealTimecodeModel as a line chunk. The chunk holds the model until close
 * detaches it and notifies the model, which removes it from its chunk list.
 */
package com.peltadex.model.impl;

import com.peltadex.model.LineModel;
import com.peltadex.model.TimecodeChunk;
import com.peltadex.model.TimecodeModel;

public class RealTimecodeChunk extends AbstractLineChunk implements TimecodeChunk {

    protected RealTimecodeModel timecodeModel;

    public RealTimecodeChunk(long chunkOfs, long chunkEnd, long modelOfs, long modelEnd, RealTimecodeModel timecodeModel) {
        super(chunkOfs,chunkEnd,modelOfs,modelEnd);
        this.timecodeModel = timecodeModel;
    }

    public final LineModel getLineModel() {
        return timecodeModel;
    }

    /**
     * The field is nulled before the model is notified, so a second close finds null and does
     * nothing.
     */
    public void close() {
        RealTimecodeModel model = timecodeModel;
        if(model != null) {
            timecodeModel = null;
            model.chunkClosed(this);
        }
    }

    public TimecodeModel getTimecodeModel() {
        return timecodeModel;
    }

    protected void setTimecodeModel(RealTimecodeModel timecodeModel) {
        this.timecodeModel = timecodeModel;
    }

    public long computeLineEnd() {
        RealTimecodeModel model = timecodeModel;
        // A detached chunk reports its start as its line end.
        if(model == null) {
            return chunkOfs;
        }
        return computeLineEnd(model.getFrameLength(),model.getFrameRate());
    }
}
