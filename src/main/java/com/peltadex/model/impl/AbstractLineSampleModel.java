/*
 * Sample-based line model holding a frame rate and frame count. Frames serve as the generic line
 * units, and the model counts as empty below one frame.
 */
package com.peltadex.model.impl;

import com.dravivik.util.sound.SampleModel;
import com.peltadex.model.LineUtil;

public abstract class AbstractLineSampleModel extends AbstractLineModel implements SampleModel {

    private float frameRate;
    private long frameLength;

    public AbstractLineSampleModel(float frameRate) {
        this.frameRate = frameRate;
    }

    @Override
    public float getFrameRate() {
        return frameRate;
    }

    protected void setFrameRate(float frameRate) {
        this.frameRate = frameRate;
    }

    public long getFrameLength() {
        return frameLength;
    }

    protected void setFrameLength(long frameLength) {
        this.frameLength = frameLength;
    }

    public long getUnitLength() {
        return frameLength;
    }

    public float getUnitRate() {
        return frameRate;
    }

    public boolean isModelEmpty() {
        return frameLength < 1;
    }

    public boolean isEmpty() {
        return frameLength < 1;
    }

    /**
     * The length is rounded up, so a fractional last nanosecond counts as a whole one.
     */
    public long getNanoLength() {
        return (long) Math.ceil(LineUtil.getNanoPos(frameLength, frameRate));
    }
}
