/*
 * Audio view of the range modelOfs..modelEnd of a SampleModel for one LineChunk, unitLen frames
 * long; the strided getValues read is not supported.
 */
package com.peltadex.model.impl;

import com.dravivik.util.sound.SampleModel;
import com.peltadex.model.AudioModel;
import com.peltadex.model.LineChunk;

import java.io.IOException;

public class ChunkAudioModel extends ChunkSampleModel implements AudioModel {

    public ChunkAudioModel(LineChunk chunk, long unitLen, SampleModel model, long modelOfs, long modelEnd) {
        super(chunk, unitLen, model, modelOfs, modelEnd);
    }

    public long getFrameLength() {
        return unitLen;
    }

    public void getValues(double framePosition, double framesPerUnit, double[] dst, int off, int len) throws IOException {
        throw new UnsupportedOperationException();
    }
}
