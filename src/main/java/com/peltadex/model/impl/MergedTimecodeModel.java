/*
 * Provides a one-channel timecode view of the chunk timeline on top of MergedSampleModel. Each
 * source model whose frame rate differs from unitRate is resampled with cubic interpolation, and
 * each chunk is wrapped in a ChunkTimecodeModel. The frame length and the sample count both equal
 * unitLen, which the parent keeps up to date in invalidate. The out value for uncovered time can
 * be read and set directly.
 */
package com.peltadex.model.impl;

import com.dravivik.util.lock.ReadWriteLock;
import com.dravivik.util.sound.CubicInterpolatedSampleModel;
import com.dravivik.util.sound.SampleModel;
import com.peltadex.model.LineChunk;
import com.peltadex.model.TimecodeModel;

import java.io.IOException;

public class MergedTimecodeModel extends MergedSampleModel implements TimecodeModel {

    public MergedTimecodeModel(DefaultChunkModel chunkModel, ReadWriteLock lock, float unitRate, int maxParts) {
        super(chunkModel, lock, unitRate, 1, maxParts);
    }

    public @Override long getFrameLength() {
        try {
            lock.lockRead();
            return unitLen;
        } finally {
            lock.unlockRead();
        }
    }

    public @Override long getSamples() {
        try {
            lock.lockRead();
            return unitLen;
        } finally {
            lock.unlockRead();
        }
    }

    public void getValues(double framePosition, double framesPerUnit, double[] dst, int off, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    protected @Override SampleModel createConvertedModel(SampleModel src) {
        // A matching rate returns the source itself, so recycling never closes it.
        if (src.getFrameRate() != unitRate) {
            return new CubicInterpolatedSampleModel(unitRate, src, false);
        }
        return src;
    }

    protected @Override ChunkSampleModel createChunkSampleModel(LineChunk chunk, SampleModel sm) {
        return createChunkSampleModel(chunk, sm, ChunkTimecodeModel::new);
    }

    public double getOut() { return out; }
    public void setOut(double out) { this.out = out; }

}
