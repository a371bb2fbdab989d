package com.peltadex.audio.impl;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;

/**
 * A sample buffer proxy.
 */
public class SampleBufferProxy {

    /**
     * The wrapper port.
     */
    protected final WrapperPort port;

    /**
     * The associated sample buffer.
     */
    protected SampleBuffer sampleBuffer;

    /**
     * Creates a new sample buffer proxy.
     * @param port the wrapper port
     */
    public SampleBufferProxy(WrapperPort port) {
        // The sample buffer stays null until it is set or, in subclasses, created on first access.
        this.port = port;
    }

    /**
     * Creates a new sample buffer proxy.
     * @param port the wrapper port that contains this port
     * @param sampleBuffer the associated single precision sample buffer
     */
    public SampleBufferProxy(WrapperPort port, SampleBuffer sampleBuffer) {
        this(port);
        this.sampleBuffer = sampleBuffer;
    }

    /**
     * Returns the wrapper port.
     * @return the wrapper port
     */
    public final WrapperPort getWrapperPort() {
        return port;
    }

    /**
     * Returns true if the single precision sample buffer is available.
     * @return true if the single precision sample buffer is available
     */
    public synchronized boolean isBufferAvailable() {
        return sampleBuffer != null;
    }

    /**
     * Returns the single precision sample buffer.
     * @return the single precision sample buffer
     * @throws AudioException that reports an audio engine fault
     */
    public synchronized SampleBuffer getSampleBuffer() throws AudioException {
        return sampleBuffer;
    }

    /**
     * Sets the single precision sample buffer.
     * @param sb the single precision sample buffer
     * @throws AudioException that reports an audio engine fault
     */
    public synchronized void setSampleBuffer(SampleBuffer sb) throws AudioException {
        this.sampleBuffer = sb;
    }

    @Override
    public String toString() {
        // port must be non-null here, while a null buffer is printed as it is.
        return super.toString()+"[port="+port.getAudioPort()+", buffer="+sampleBuffer+"]";
    }
}
