package com.peltadex.audio.impl;

import com.dravivik.util.sound.DoubleArraySampleBuffer;
import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;

/**
 * A input sync sample buffer proxy.
 */
public class SyncBufferProxy extends SampleBufferProxy {

    /**
     * The wrapper input port.
     */
    protected final WrapperInputPort inputPort;

    /**
     * The associated sync source proxy.
     */
    protected final SyncSourceProxy syncSourceProxy;

    /**
     * Creates a new input sync sample buffer proxy.
     * @param port the wrapper input port
     * @param syncSourceProxy the associated sync source proxy
     */
    public SyncBufferProxy(WrapperInputPort port, SyncSourceProxy syncSourceProxy) {
        super(port);
        this.inputPort = port;
        this.syncSourceProxy = syncSourceProxy;
    }

    @Override
    public synchronized SampleBuffer getSampleBuffer() throws AudioException {
        //this is done lazy for the local sample buffer
        SampleBuffer sb = super.getSampleBuffer();
        if (sb == null) {
            final int channels = port.getChannels();
            if (channels <= 0) {
                throw new AudioException("Invalid number of channels: port="+port+", channels="+channels);
            }
            final SyncManagerProxy syncManagerProxy = syncSourceProxy.getSyncManagerProxy();
            final Wrapper wrapper = syncManagerProxy.getWrapper();
            final float frameRate = wrapper.getFrameRate();
            if (frameRate <= 0) {
                throw new AudioException("Invalid frame rate: port="+port+", frameRate="+frameRate);
            }
            final int bufferSize = wrapper.getBufferSize();
            if (bufferSize <= 0) {
                throw new AudioException("Invalid buffer size: port="+port+", bufferSize="+bufferSize);
            }
            final int samples = bufferSize * channels;
            sb = new DoubleArraySampleBuffer(channels, samples, frameRate, new double[samples]);
            // Calls the superclass setter directly, because this class's override always throws.
            super.setSampleBuffer(sb);
        }
        return sb;
    }

    @Override
    public void setSampleBuffer(SampleBuffer sb) throws AudioException {
        throw new UnsupportedOperationException("Cannot set sync SampleBuffer!");
    }
}
