/*
 * Ties one span of a line to a meta model, whose unit length and unit rate give the span's end.
 * close detaches the model a single time and, when the model is an AbstractLineModel, hands the
 * chunk back through chunkClosed. From then on, the end is the chunk's start offset.
 */
package com.peltadex.model.impl;

import com.peltadex.model.LineModel;
import com.peltadex.model.MetaChunk;
import com.peltadex.model.MetaModel;

public class DefaultMetaChunk extends AbstractLineChunk implements MetaChunk {

    protected MetaModel metaModel;

    public DefaultMetaChunk(long chunkOfs, long chunkEnd, long modelOfs, long modelEnd, MetaModel metaModel) {
        super(chunkOfs, chunkEnd, modelOfs, modelEnd);
        this.metaModel = metaModel;
    }

    @Override
    public LineModel getLineModel() {
        return metaModel;
    }

    /**
     * The field is cleared before the model is notified, so repeating close is harmless.
     */
    public void close() {
        MetaModel model = metaModel;
        if (model != null) {
            metaModel = null;
            if (model instanceof AbstractLineModel) {
                ((AbstractLineModel) model).chunkClosed(this);
            }
        }
    }

    public MetaModel getMetaModel() {
        return metaModel;
    }

    protected void setMetaModel(MetaModel metaModel) {
        this.metaModel = metaModel;
    }

    @Override
    public long computeLineEnd() {
        MetaModel model = metaModel;
        // A detached chunk reports a zero-length span that starts and ends at chunkOfs.
        if (model == null) {
            return chunkOfs;
        } else {
            return computeLineEnd(model.getUnitLength(), model.getUnitRate());
        }
    }
}
