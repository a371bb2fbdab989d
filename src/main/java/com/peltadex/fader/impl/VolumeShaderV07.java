/*
 * Smooths the queued volume events instead of jumping to them. rv is an estimate of how much the
 * volume changes per sample, and the target sp moves by rv each frame. vel is steered so that vol
 * matches where sp will be fcs samples ahead. When no event comes within sdt nanoseconds, rv is
 * ramped to zero over about sds samples. Output is clamped to [0, 1]. The constructor's defaults
 * run while sampleRate is still 0, so fcs and sds stay 0 until setSampleRate is called.
 */
package com.peltadex.fader.impl;

public class VolumeShaderV07 extends VolumeShaderBase
{
    protected int idx;
    protected long rt;
    protected double rp;
    protected double rv;
    protected double sp;
    protected double fcm;
    protected double fcs;
    protected double vol;
    protected double vel;
    protected double sdt;
    protected boolean sdi;
    protected double sdm;
    protected double sds;
    protected double sda;
    protected double mul;
    protected double div;

    public VolumeShaderV07() {
        this.setSmoothnessFactor(3.0);
        this.setForecastMillis(5.0);
        this.setSlowdownThreshold(2.0E7);
        this.setSlowdownMillis(2.0);
    }

    public double getSmoothnessFactor() {
        return this.mul;
    }

    public void setSmoothnessFactor(double factor) {
        if(factor < 1.0) {
            throw new IllegalArgumentException("Invalid smoothness factor: " + factor);
        }
        this.mul = factor;
        // Used in the weighted average of rv: the old rv is weighted by mul and the new estimate
        // by 1. With the default 3, a new event contributes a quarter.
        this.div = this.mul + 1.0;
    }

    public double getForecastMillis() {
        return this.fcm;
    }

    public void setForecastMillis(double ms) {
        if(ms < 1.0) {
            throw new IllegalArgumentException("Invalid forecast millis: " + ms);
        }
        this.fcm = ms;
        this.computeForecastSamples();
    }

    public double getSlowdownThreshold() {
        return this.sdt;
    }

    public void setSlowdownThreshold(double nanos) {
        this.sdt = nanos;
    }

    public double getSlowdownMillis() {
        return this.sdm;
    }

    public void setSlowdownMillis(double ms) {
        if(ms < 1.0) {
            throw new IllegalArgumentException("Invalid slowdown millis: " + ms);
        }
        this.sdm = ms;
        this.computeSlowdownSamples();
    }

    @Override
    public void setSampleRate(double sampleRate) {
        super.setSampleRate(sampleRate);
        this.computeForecastSamples();
        this.computeSlowdownSamples();
    }

    protected void computeForecastSamples() {
        // Forecast length in samples; for example, 5 ms at 48000 Hz gives 240.
        this.fcs = this.fcm * this.sampleRate / 1000.0;
    }

    protected void computeSlowdownSamples() {
        // For example, 2 ms at 48000 Hz gives 96 samples.
        this.sds = this.sdm * this.sampleRate / 1000.0;
    }

    public double getVolume() {
        return this.vol;
    }

    public void setVolume(double v) {
        this.vol = v;
    }

    public double getVelocity() {
        return this.vel;
    }

    public void setVelocity(double v) {
        this.vel = v;
    }

    /**
     * rt is not reset, so the first event after this measures its interval from the previous rt,
     * or from 0 at the start.
     */
    public void reset(double v) {
        prev = -1;
        this.vel = 0.0;
        this.vol = v;
        this.rv = this.vel;
        this.rp = this.vol;
        this.sp = this.vol;
    }

    public double seek() {
        this.vel = 0.0;
        this.vol = this.volume();
        this.rv = this.vel;
        this.rp = this.vol;
        this.sp = this.vol;
        return this.vol;
    }

    public void produce(long time, int frames) {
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
            double dp;
            long dt;

            if(st >= et) {
                this.idx = (this.idx + 1) % this.queueSize;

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

                    // Works out the per-sample slope between the last event and this one. For
                    // example, dp 0.5 over dt 1e7 ns with nps 20833.33 gives about 0.00104, and rv
                    // becomes (3·rv + 0.00104) / 4.
                    dp = ep - this.rp;
                    dt = et - this.rt;
                    this.rv = (this.rv * this.mul + dp * this.nps / (double)dt) / this.div;
                    // sp snaps to the event volume; vol keeps moving with its current vel on this
                    // frame.
                    this.sp = ep;
                    this.rt = et;
                    this.rp = ep;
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
            else {
                // Slowdown starts once more than sdt nanoseconds have passed since the last event.
                // sda is chosen so that rv reaches zero after about sds samples; for example, rv
                // 0.001 with sds 96 gives sda of about -1.04e-5.
                if(this.rv != 0.0 && (this.sdi || (double)(st - this.rt) > this.sdt)) {
                    if(!this.sdi) {
                        this.sdi = true;
                        this.sda = -this.rv / this.sds;
                    }

                    this.rv += this.sda;
                    // Once rv has crossed zero, the ramp ends and rv is set to zero.
                    if((this.sda < 0.0) == (this.rv < 0.0)) {
                        this.sdi = false;
                        this.rv = this.sda > 0.0?-0.0:0.0;
                    }
                }
                // dp is the gap between the target's forecast position and vol's forecast
                // position. Dividing by fcs twice adds to vel the amount that closes this gap over
                // about fcs samples.
                dp = this.sp + this.fcs * this.rv - (this.vol + this.fcs * this.vel);
                double dv = dp / this.fcs;
                this.vel += dv / this.fcs;
                this.sp += this.rv;
            }

            this.vol += this.vel;
            if(this.vol > 1.0) {
                this.vol = 1.0;
            }
            else if(this.vol < 0.0) {
                this.vol = 0.0;
            }

            this.buf[o] = this.vol;
            o += this.chs;
            st = (long)((double)st + this.nps);
        }
    }
}
