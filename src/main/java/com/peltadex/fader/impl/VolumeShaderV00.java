/*
 * Produces a stepped volume curve. Each frame repeats vol until the frame's time reaches a queued
 * event, then jumps to that event's volume. Events are read from idx up to a tail value read once
 * per call.
 */
package com.peltadex.fader.impl;

public class VolumeShaderV00 extends VolumeShaderBase
{
    protected int idx;
    protected double vol;
    protected double vel;

    public void reset(double v) {
        prev = -1;
        vel = 0.0;
        this.vol = v;
    }

    public double seek() {
        vel = 0.0;
        vol = volume();
        return vol;
    }

    public double getVolume() {
        return vol;
    }

    public void setVolume(double v) {
        vol = v;
    }

    public double getVelocity() {
        return vel;
    }

    public void setVelocity(double v) {
        vel = v;
    }

    public void produce(long time, int frames) {
        // tail is read once, so events added during this call are handled on the next one.
        int tail = this.tail;
        long et;
        double ep;
        if(idx == tail) {
            et = Long.MAX_VALUE;
            ep = 0.0;
        }
        else {
            et = this.evt[this.idx];
            ep = this.evp[this.idx];
        }
        long st = time;
        int o = this.ofs;
        for(int i = 0; i < frames; ++i) {
            if(st >= et) {
                this.idx = (this.idx + 1) % this.queueSize;

                // Skips every event at or before st and keeps the last one. For example, events at
                // 100, 150 and 300 with st 200 set vol to the 150 event's volume and leave et at
                // 300.
                while(true) {
                    while(this.idx != tail) {
                        long nt = this.evt[this.idx];
                        if(st < nt) {
                            break;
                        }
                        et = nt;
                        ep = this.evp[this.idx];
                        this.idx = (this.idx + 1) % this.queueSize;
                    }

                    this.vol = ep;
                    if(this.idx == tail) {
                        et = Long.MAX_VALUE;
                    }
                    else {
                        et = this.evt[this.idx];
                        ep = this.evp[this.idx];
                    }
                    break;
                }
            }

            this.buf[o] = this.vol;
            o += this.chs;
            // Truncating to long each frame can drop a fraction of a nanosecond per step.
            st = (long)((double)st + this.nps);
        }
    }
}
