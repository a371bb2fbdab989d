/*
 * Holds state shared by shaders: the sample rate with its nanoseconds per sample, the output
 * buffer, and a fixed ring of time/position events that move writes. Only the write index tail is
 * kept here; subclasses read the events and keep their own read index.
 */
package com.peltadex.timecode.impl;

import com.peltadex.timecode.common.TimecodeShader;

public abstract class TimecodeShaderBase implements TimecodeShader
{

    protected double
        sampleRate; // samples per second

    // precomputed values
    protected double
        nps; // nanoseconds per sample

    // sample buffer
    protected double
        buf[];

    // event queue
    protected int
        queueSize;
    protected long
        evt[];
    protected double
        evp[];
    protected volatile int
        tail;

    public double getSampleRate()
    {
        return sampleRate;
    }

    public void setSampleRate(double sampleRate)
    {
        if (sampleRate < 1.0) throw new IllegalArgumentException(
            "Invalid sample rate: " + sampleRate);
        this.sampleRate = sampleRate;
        // 48000 Hz gives about 20833.3 ns.
        this.nps = 1.0e9 / sampleRate;
    }

    public double[] getSampleBuffer()
    {
        return buf;
    }

    public void setSampleBuffer(double[] buf)
    {
        // TODO Flush buffer?
        this.buf = buf;
    }

    public int getEventQueueSize()
    {
        return queueSize;
    }

    public void setEventQueueSize(int eventQueueSize)
    {
        if (eventQueueSize < 1) throw new IllegalArgumentException(
            "Invalid event queue size: " + eventQueueSize);
        this.queueSize = eventQueueSize;
        // Replaces both arrays, dropping queued events; must run before move.
        this.evt = new long[eventQueueSize];
        this.evp = new double[eventQueueSize];
        this.tail = 0;
    }

    public void move(long time, double pos)
    {
        // tail advances only after the event is stored, and it is volatile so a reader sees the
        // new index.
        int idx = tail;
        evt[idx] = time;
        evp[idx] = pos;
        // TODO Optimize round-robin architecture (SYNC!)
        tail = (idx + 1) % queueSize;
    }

}
