/*
 * Fader view of a range of a SampleModel for one LineChunk, unitLen frames long. The strided float
 * getValues is unsupported, and the inherited none value is read and set as a float.
 */
package com.peltadex.model.impl;

import com.dravivik.util.sound.SampleModel;
import com.peltadex.model.FaderModel;
import com.peltadex.model.LineChunk;

import java.io.IOException;

/**
 * FaderModel wrapper for LineChunk.
 */

public class ChunkFaderModel extends ChunkSampleModel implements FaderModel {

    public ChunkFaderModel(LineChunk chunk, long unitLen, SampleModel model, long modelOfs, long modelEnd) {
        super(chunk, unitLen, model, modelOfs, modelEnd);
    }

    public long getFrameLength() {
        return unitLen;
    }

    public void getValues(double framePosition, double framesPerUnit, float[] dst, int off, int len) throws IOException {
        throw new UnsupportedOperationException();
    }

    protected float getNone() {
        return (float) none;
    }

    protected void setNone(float none) {
        this.none = none;
    }
}
