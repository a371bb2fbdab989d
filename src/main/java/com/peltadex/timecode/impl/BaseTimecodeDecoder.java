/*
 * Base for decoders. The constructor derives a normal-speed velocity from the output rate and
 * keeps the caller's sample buffer. prepareShader pushes that rate and buffer into a shader, and
 * produce forwards to whichever shader setShader last stored, so one must be set before produce
 * runs.
 */
package com.peltadex.timecode.impl;

import com.peltadex.timecode.common.AbstractTimecodeDecoder;
import com.peltadex.timecode.common.TimecodeShader;

public abstract class BaseTimecodeDecoder extends AbstractTimecodeDecoder {
    protected volatile TimecodeShader shader;

    protected double outputRate;
    protected double normVel;
    protected final double[] arr;

    public BaseTimecodeDecoder(double outputRate, double[] sampleBuffer) {
        this.outputRate = outputRate;
        // For example, an output rate of 44,100 gives 1000 / 44,100 ≈ 0.0227.
        this.normVel = 1000 / outputRate;
        // Stores the caller's array reference, so shaders given it by prepareShader write into the
        // caller's buffer.
        this.arr = sampleBuffer;
    }

    protected void prepareShader(TimecodeShader shader) {
        // Set dynamic output rate
        shader.setSampleRate(outputRate);
        // Install sample buffer
        shader.setSampleBuffer(arr);
    }

    public double getOutputRate() {
        return outputRate;
    }

    public float getFrameRate() {
        return (float) outputRate;
    }

    public TimecodeShader getShader() {
        return shader;
    }

    protected void setShader(TimecodeShader shader) {
        this.shader = shader;
    }

    protected void checkInternalVelocity(TimecodeShader shader) {
        // Patch in normal speed and direction when the internal velocity is too slow.
        double oldVel = shader.getVelocity();
        double oldRel = Math.abs(oldVel / normVel);

        // The ratio is an absolute value, so a slow reverse speed below 0.3 of normal is also
        // replaced by forward normal speed.
        if (oldRel < 0.3) {
            shader.setVelocity(normVel);
        }
    }

    public void produce(long samplePos, int numFrames) {
        shader.produce(samplePos, numFrames);
    }
}
