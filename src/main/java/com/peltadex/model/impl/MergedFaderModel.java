/*
 * Presents the merged chunks of a line as a single-channel fader model built on MergedSampleModel,
 * so frame and sample counts both return the same unitLen, read under the shared read lock. Each
 * chunk's sample model is resampled to unitRate when its rate differs, then wrapped as a
 * ChunkFaderModel. Values cannot be read directly through getValues.
 */
package com.peltadex.model.impl;

import com.dravivik.util.lock.ReadWriteLock;
import com.dravivik.util.sound.CubicInterpolatedSampleModel;
import com.dravivik.util.sound.SampleModel;
import com.peltadex.model.FaderModel;
import com.peltadex.model.LineChunk;

import java.io.IOException;

public class MergedFaderModel extends MergedSampleModel implements FaderModel {
    public MergedFaderModel (DefaultChunkModel chunkModel, ReadWriteLock lock, float unitRate, int maxParts) {
        // The fader line always has a single channel, so samples equal frames.
        super(chunkModel, lock, unitRate, 1, maxParts);
    }

    @Override
    public long getFrameLength () {
        try {
            lock.lockRead();
            return unitLen;
        }
        finally {
        	lock.unlockRead();
        }
    }

    @Override
    public long getSamples () {
        try {
            lock.lockRead();
            return unitLen;
        }
        finally {
        	lock.unlockRead();
        }
    }

    @Override
	public void getValues(double framePosition, double frameIncrement, float[] values, int offset, int length) throws IOException {
    	throw new UnsupportedOperationException();
    }

	@Override
	protected SampleModel createConvertedModel(SampleModel sm) {
        // Only the rate needs converting. The channel count is passed through unchanged.
        if (sm.getFrameRate() != unitRate) {
    		// For example, a model at rate 48000 with unitRate 100 is wrapped to run at 100, while
    		// a model already at 100 is returned as is.
    		sm = new CubicInterpolatedSampleModel(unitRate, sm, false);
        }
        return sm;
    }

	@Override
	protected ChunkSampleModel createChunkSampleModel(LineChunk chunk, SampleModel sm) {
		return createChunkSampleModel(chunk, sm, ChunkFaderModel::new);
	}

	public double getOut() {
		return out;
    }

    public void setOut(double out) {
    	this.out = out;
    }
}
