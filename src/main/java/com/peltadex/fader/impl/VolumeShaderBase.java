/*
 * Holds the state shared by volume shaders and computes the combined volume as volumeFactor times
 * each fader's current volume. move() puts a timestamped entry in the event ring buffer (evt, evp)
 * only when that product changes. Subclasses read entries from their own read index up to tail and
 * write one volume per frame into buf, starting at ofs and stepping by chs. setEventQueueSize must
 * run before move, since the arrays are null until then. setSampleRate sets nps, which turns
 * sample counts into nanoseconds.
 */
package com.peltadex.fader.impl;

import com.peltadex.fader.Fader;
import com.peltadex.fader.VolumeShader;

public abstract class VolumeShaderBase implements VolumeShader {
    public static final Fader[] NO_FADERS = new Fader[0];
    protected double sampleRate;
    protected double nps;
    protected double[] buf;
    protected int ofs;
    protected int chs;
    protected int mask;
    protected int queueSize;
    protected long[] evt;
    protected double[] evp;
    /**
     * Written only after the slot's time and volume are stored; because tail is volatile, a reader
     * that sees the new value also sees that slot.
     */
    protected volatile int tail;
    protected Fader[] faders;
    /**
     * Starts at -1, so the first move enqueues unless volume() happens to return exactly -1.
     */
    protected double prev;
    protected double initVolume;
    protected double volumeFactor;

    public VolumeShaderBase() {
        this.faders = NO_FADERS;
        this.chs = 1;
        this.prev = -1.0;
        this.volumeFactor = 1.0;
    }
    public double getSampleRate() {
        return this.sampleRate;
    }
    public void setSampleRate(double sampleRate) {
        if(sampleRate < 1.0) {
            throw new IllegalArgumentException("Invalid sample rate: " + sampleRate);
        }
        this.sampleRate = sampleRate;
        // Nanoseconds per sample; for example 48000 Hz gives about 20833.33.
        this.nps = 1.0E9 / sampleRate;
    }
    public double[] getOutputBuffer() {
        return this.buf;
    }
    public void setOutputBuffer(double[] buf) {
        this.buf = buf;
    }
    public int getOutputOffset() {
        return this.ofs;
    }
    public void setOutputOffset(int ofs) {
        this.ofs = ofs;
    }
    public int getOutputChannels() {
        return this.chs;
    }
    public void setOutputChannels(int chs) {
        if(chs < 1) {
            throw new IllegalArgumentException("channels=" + chs + " < 1");
        }
        this.chs = chs;
    }
    public double getVolumeFactor() {
        return this.volumeFactor;
    }
    public void setVolumeFactor(double volumeFactor) {
        this.volumeFactor = volumeFactor;
    }
    public int getChannelMask() {
        return this.mask;
    }
    public void setChannelMask(int mask) {
        this.mask = mask;
    }
    public int getEventQueueSize() {
        return this.queueSize;
    }
    public void setEventQueueSize(int eventQueueSize) {
        if(eventQueueSize < 1) {
            throw new IllegalArgumentException("Invalid event queue size: " + eventQueueSize);
        }
        this.queueSize = eventQueueSize;
        this.evt = new long[eventQueueSize];
        this.evp = new double[eventQueueSize];
    }
    public Fader[] getFaders() {
        return this.faders;
    }
    public void setFaders(Fader[] faders) {
        if(faders == null) {
            faders = NO_FADERS;
        }
        this.faders = faders;
        // Product of each fader's initial volume. Unlike volume(), volumeFactor is not applied
        // here, and an empty array gives 1.0.
        this.initVolume = computeInitVolume(faders);
    }
    protected double computeInitVolume(Fader[] faders) {
        double vol = 1.0;
        int num = faders.length;
        for(int i = 0; i < num; ++i) {
            vol *= faders[i].getInitVolume();
        }
        return vol;
    }
    public double getInitVolume() {
        return this.initVolume;
    }
    protected double volume() {
        Fader[] arr = this.faders;
        int num = arr.length;
        double v = this.volumeFactor;
        int i = 0;
        while(i < num) {
            v *= arr[i++].volume;
        }
        // With no faders this returns volumeFactor unchanged.
        return v;
    }
    /**
     * Returns false and enqueues nothing when the volume equals the last one recorded. Otherwise
     * it fills the slot at tail and advances tail modulo queueSize; for example, with size 4, tail
     * 3 wraps to 0.
     */
    public boolean move(long time) {
        double v = volume();
        if (v == this.prev) {
            return false;
        }
        this.prev = v;
        int idx = this.tail;
        this.evt[idx] = time;
        this.evp[idx] = v;
        this.tail = (idx + 1) % this.queueSize;
        return true;
    }
}
