package com.peltadex.audio.impl;

import com.dravivik.util.sound.DoubleArraySampleBuffer;
import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;

/**
 * A output sample buffer proxy.
 */
public class OutputBufferProxy extends SampleBufferProxy {

    /**
     * The wrapper output port.
     */
    protected final WrapperOutputPort outputPort;
    
    /**
     * The wrapper.
     */
    protected final Wrapper wrapper;

    /**
     * Creates a new output sample buffer proxy.
     * @param port the wrapper output port
     */
    public OutputBufferProxy(WrapperOutputPort port) {
        super(port);
        this.outputPort = port;
        this.wrapper = port.getWrapper();
    }

    /**
     * Creates a new output sample buffer proxy.
     * @param port the wrapper output port
     * @param sampleBuffer the associated single precision sample buffer
     */
    public OutputBufferProxy(WrapperOutputPort port, SampleBuffer sampleBuffer) {
        super(port, sampleBuffer);
        this.outputPort = port;
        this.wrapper = port.getWrapper();
    }

    /**
     * Synchronized, so concurrent first calls create only one buffer. Later calls return the
     * stored buffer.
     */
    @Override
    public synchronized SampleBuffer getSampleBuffer() throws AudioException {
        //this is done lazy for the local sample buffer
        SampleBuffer sb = super.getSampleBuffer();
        if (sb == null) {
            sb = createSampleBuffer();
            super.setSampleBuffer(sb);
        }
        return sb;
    }

    @Override
    public synchronized void setSampleBuffer(SampleBuffer sb) throws AudioException {
        super.setSampleBuffer(sb);
    }

    /**
     * Creates a new single precision sample buffer for this wrapper port.
     * @return a newly created single precision sample buffer for this wrapper port
     * @throws AudioException on audio engine fault
     */
    protected SampleBuffer createSampleBuffer() throws AudioException {
        // All three values must be positive, so a zero-length buffer is never created.
        final int channels = outputPort.getChannels();
        if (channels <= 0) {
            throw new AudioException("Invalid number of channels: port="+outputPort.getAudioPort()+", channels="+channels);
        }
        final float frameRate = wrapper.getFrameRate();
        if (frameRate <= 0) {
            throw new AudioException("Invalid frame rate: port="+outputPort.getAudioPort()+", frameRate="+frameRate);
        }
        final int bufferSize = wrapper.getBufferSize();
        if (bufferSize <= 0) {
            throw new AudioException("Invalid buffer size: port="+outputPort.getAudioPort()+", bufferSize="+bufferSize);
        }
        // Sized for one buffer of frames across all channels. Example: bufferSize=512, channels=2
        // gives 1024 doubles.
        final int samples = bufferSize * channels;
        return new DoubleArraySampleBuffer(channels, samples, frameRate, new double[samples]);
    }
}
