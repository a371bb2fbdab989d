/*
 * A line chunk over a CachedTimecodeModel. Closing it detaches it from the model and tells the
 * model, after which its line end falls back to its start offset.
 */
package com.peltadex.model.impl;

import com.peltadex.model.LineModel;
import com.peltadex.model.TimecodeChunk;
import com.peltadex.model.TimecodeModel;

public class CachedTimecodeChunk extends AbstractLineChunk implements TimecodeChunk {

    /**
     * timecode model
     */
    protected CachedTimecodeModel timecodeModel;

    public CachedTimecodeChunk(long chunkOfs, long chunkEnd, long modelOfs, long modelEnd, CachedTimecodeModel timecodeModel) {
        super(chunkOfs, chunkEnd, modelOfs, modelEnd);
        this.timecodeModel = timecodeModel;
    }

    public final LineModel getLineModel() {
        return timecodeModel;
    }

    public void close() {
        // The field is cleared before chunkClosed, so a second close finds null and does nothing.
        CachedTimecodeModel model = this.timecodeModel;
        if (model != null) {
            this.timecodeModel = null;
            model.chunkClosed(this);
        }
    }

    public TimecodeModel getTimecodeModel() {
        return timecodeModel;
    }

    protected void setTimecodeModel(CachedTimecodeModel timecodeModel) {
        this.timecodeModel = timecodeModel;
    }

    public long computeLineEnd() {
        TimecodeModel model = timecodeModel;
        // A closed chunk has no model, so it ends where it starts.
        if (model == null)
            return chunkOfs;
        return computeLineEnd(model.getFrameLength(), model.getFrameRate());
    }
}
