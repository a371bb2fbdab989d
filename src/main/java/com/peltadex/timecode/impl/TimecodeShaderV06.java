package com.peltadex.timecode.impl;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Turns sparse position events into one position per sample. A filtered record velocity rv, in ms
 * per sample, is extrapolated between events. The output follows it by feeding back the error
 * expected fcs samples ahead.
 */
public class TimecodeShaderV06 extends TimecodeShaderBase
{

    private final static Logger logger = Logger.getLogger(TimecodeShaderV06.class.getName());

    //
    // internal fields
    //

    protected int
        idx; // current event

    // data record
    protected long
        rt; // time
    protected double
        rp, // position
        rv; // velocity

    // sample position
    protected double
        sp; // sample position

    // forecast (milliseconds / samples)
    protected double
        fcm,
        fcs;

    // cached position reference
    protected double
        pos;

    // cached velocity reference
    protected double
        vel;

    // slow down
    protected double
        sdt; // slow down timeout (nanoseconds)
    protected boolean
        sdi; // slow down active
    protected double
        sdm, // slow down milliseconds
        sds, // slow down samples
        sda; // slow down acceleration (global)

    // TODO Review/challenge constants
    protected double
        skp = +1000.0, // skip positive (+1000 ms)
        skn = -skp; // skip negative (-1000 ms)

    // adaptive lowpass filter constants
    // implements following equation:
    //   vi = (dp + (vi-1 * CONST)) / (CONST + 1)
    protected double
        mul = 7.0,
        div = mul + 1.0;

    /**
     * fcs and sds stay 0 until setSampleRate recomputes them from these millisecond values.
     */
    public TimecodeShaderV06()
    {
        setForecastMillis(20.0);
        setSlowdownThreshold(40000000); // 40 ms
        setSlowdownMillis(2);
    }

    public double getForecastMillis()
    {
        return fcm;
    }

    public void setForecastMillis(double ms) {
        this.fcm = ms;
        computeForecastSamples();
    }

    public double getSlowdownThreshold()
    {
        return sdt;
    }

    public void setSlowdownThreshold(double nanos)
    {
        this.sdt = nanos;
    }

    public double getSlowdownMillis()
    {
        return sdm;
    }

    public void setSlowdownMillis(double ms)
    {
        this.sdm = ms;
        computeSlowdownSamples();
    }

    public void setSampleRate(double sampleRate)
    {
        super.setSampleRate(sampleRate);
        computeForecastSamples();
        computeSlowdownSamples();
    }

    public void setEventQueueSize(int eventQueueSize)
    {
        super.setEventQueueSize(eventQueueSize);
        idx = 0;
    }

    protected void computeForecastSamples()
    {
        this.fcs = fcm * sampleRate / 1000.0;
    }

    protected void computeSlowdownSamples()
    {
        this.sds = sdm * sampleRate / 1000.0;
    }

    public double getPosition()
    {
        return pos;
    }

    public void setPosition(double pos)
    {
        this.pos = pos;
    }

    public double getVelocity()
    {
        return vel;
    }

    public void setVelocity(double vel)
    {
        this.vel = vel;
    }

    public void produce(long time, int numFrames)
    {
        // grab current event data and cache it for the new block
        int tail = this.tail;
        long et; // next event time (absolute, nanoseconds)
        double ep; // next event position (absolute, milliseconds)
        // idx == tail means no unread event. Long.MAX_VALUE keeps st >= et false.
        if (idx == tail) {
            // no events
            et = Long.MAX_VALUE;
            ep = 0.0;
        }
        else {
            // some stored events
            et = evt[idx];
            ep = evp[idx];
        }

        // sample timestamp (nanoseconds)
        long st = time;

        for (int i = 0; i < numFrames; ++i) {

            // Sample i gets the position before this frame's update.
            buf[i] = pos;

            // look for events
            if (st >= et) {

                // cycle past events
                idx = (idx + 1) % queueSize;
                // Advances to the latest event not later than st; only that event is used.
                while (idx != tail) {
                    final long nt = evt[idx]; // next time
                    if (st < nt) break;
                    et = nt; // earlier -> eligible
                    ep = evp[idx];
                    idx = (idx + 1) % queueSize;
                }
                
                // compute delta and filter
                double dp = ep - rp; // delta position (milliseconds)
                long dt = et - rt; // delta time (nanoseconds)
                // dp in ms over dt in ns, times 1e6, gives playback speed: 10 ms over 10,000,000
                // ns is 1.0. Beyond ±5, the event does not feed rv. Otherwise rv takes a 1/8 step
                // toward dp * nps / dt, about 0.0227 ms per sample in that example at 44100 Hz.
                double dv = dp * 1e6 / dt;
                if (dv > 5.0 || dv < -5.0) {
                    // FIXME Implement good multiple waveform consolidation algorithm
                    if (logger.isLoggable(Level.FINE))
                        logger.fine("FIXME: dp=" + dp + ", dt=" + dt + ", dv=" + dv);

                    // TEST:  correct position on crazy state skip
                    if (dp > skp || dp < skn) {
                        if (logger.isLoggable(Level.INFO))
                            logger.info("TODO skipping: dp=" + dp + ", rp=" + rp + ", ep=" + ep);
                        pos = ep;
                        vel = 0.0;
                    }
                }
                else rv = (rv * mul + (dp * nps / dt)) / div;

                // extrapolate position
                pos += vel;

                // save record
                sp = ep; // challenge this
                // The record becomes the last accepted event, and sp restarts from its position.
                rt = et;
                rp = ep;
                // With no further events in this block, polling stops.
                if (idx == tail) et = Long.MAX_VALUE; // reset event time (stop polling)

                else {
                    et = evt[idx];
                    ep = evp[idx];
                }

            }

            // no new event
            else {

                // sample position too far from record -> reset
                double dp = sp - rp;
                // Resets when the extrapolated position runs more than 1000 ms from the record.
                // continue skips the end of the loop, so st is advanced here.
                if (dp > skp || dp < skn) {
                    if (logger.isLoggable(Level.FINE))
                        logger.fine("skipping: dp=" + dp + ", rp=" + rp);
                    pos = rp;
                    sp = rp;
                    rv = 0;
                    vel = 0;
                    st += nps;
                    continue; // next iteration
                }

                // slow down algorithm
                if (rv != 0.0 && (sdi || (st - rt) > sdt)) {
                    if (!sdi) { // slow down inactive?
                        // acceleration conforming slow down velocity
                        sdi = true;
                        sda = -rv / sds;
                    }
                    // slowing down -> adjust velocity (no integration)
                    rv += sda;
                    // rv has reached or passed zero. Setting it to a zero ends the slowdown, since
                    // rv != 0.0 is then false.
                    if ((sda < 0.0) == (rv < 0.0)) {
                        // velocity crossed zero -> steady state
                        sdi = false;

                        // zero signed opposite to the slow down acceleration
                        rv = (sda > 0.0) ? -0.0 : 0.0;
                    }
                }

                // error feedback
                dp = ((sp + (fcs * rv))) - ((pos + (fcs * vel)));

                // -> "vel" to approximate forecasted error
                double dv = dp / fcs;

                // adjust velocity towards forecasted position
                vel += (dv / fcs);

                // adjust position
                pos += vel;

                // adjust data/sample position
                sp += rv;
            }

            // advance sample timestamp (nanoseconds per sample)
            st += nps;
        }
    }
}
