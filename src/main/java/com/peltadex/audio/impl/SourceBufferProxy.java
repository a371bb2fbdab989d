package com.peltadex.audio.impl;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;

/**
 * A source sample buffer proxy.
 */
public class SourceBufferProxy extends SampleBufferProxy {

    /**
     * The source output port.
     */
    protected final WrapperOutputPort source;

    /**
     * Creates a new source sample buffer proxy.
     * @param port the wrapper input port
     * @param source the wrapper output port that contains the source sample buffer proxy
     */
    public SourceBufferProxy(WrapperInputPort port, WrapperOutputPort source) {
        super(port);
        this.source = source;
    }

    @Override
    public synchronized SampleBuffer getSampleBuffer() throws AudioException {
        SampleBuffer sb = super.getSampleBuffer();
        if (sb == null) {
            //read from output port
            final SampleBufferProxy sourceBufferProxy = source.getSampleBufferProxy();
            if (sourceBufferProxy == null) {
                throw new AudioException("Source SampleBufferProxy not available for port: "+
                        source.getAudioOutputPort());
            }
            sb = sourceBufferProxy.getSampleBuffer();
            if (sb == null) {
                throw new AudioException("Source SampleBuffer not available for port: "+
                        source.getAudioOutputPort());
            }
            // Calls the superclass setter directly, because this class's override always throws.
            super.setSampleBuffer(sb);
        }
        return sb;
    }

    @Override
    public void setSampleBuffer(SampleBuffer sb) throws AudioException {
        throw new UnsupportedOperationException("Cannot set source SampleBuffer!");
    }

    @Override
    public String toString() {
        return super.toString()+"[port="+port.getAudioPort()+", source="+source.getAudioPort()+", buffer="+sampleBuffer+"]";
    }
}
