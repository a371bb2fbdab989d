/*
 * Turns a two-channel timecode signal into a playback position in milliseconds and reports it to a
 * shader. decode passes each left/right sample pair to the current ScratchMode. The relative mode
 * counts zero crossings of both channels, taking direction from which channel crossed and whether
 * the channel states agree. The absolute modes also read one LFSR bit per cycle, look the
 * assembled codeword up in a table and steer pos toward the position they find. setNewFormat only
 * queues a format, which the next decode call applies; the modes and InternalShader all read and
 * write the decoder's shared pos.
 */
package com.peltadex.timecode.impl;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.timecode.TimecodeFormat;
import com.peltadex.timecode.common.LfsrTimecodeDefinition;
import com.peltadex.timecode.common.LfsrTimecodeFormat;
import com.peltadex.timecode.common.TimecodeShader;

public class LfsrTimecodeDecoderV02 extends BaseTimecodeDecoder
{

    //
    // constants
    //

    public static final int
        UNKNOWN  = 0,
        FORWARD  = +1,
        BACKWARD = -1;

    //
    // implementation
    //

    private static final double
        ZERO_RC = 0.001;

    /**
     * Averaging length for refLevel in bit(): each bit moves refLevel 1/48 of the way toward that
     * bit's amplitude.
     */
    private static final int
        REF_PEAKS_AVG = 48;

    /**
     * Applied in the constructor. At 44100 Hz a 250 ms correction spans 11025 frames, a difference
     * over 160 ms is a skip, and one within 10 ms is left alone unless a correction is running.
     */
    private static final double
        DEFAULT_CORRECTION_MILLIS = 250.0,
        DEFAULT_NEEDLE_SKIP_MILLIS = 160.0,
        DEFAULT_NEEDLE_MOVE_MILLIS = 10.0;

    //
    // scratch modes
    //

    protected interface ScratchMode
    {
        /**
         * Called once per stereo frame with the frame's time in nanoseconds, the left sample (a)
         * and the right sample (b).
         */
        public void process(long time, double a, double b);
    }

    /**
     * Ignores the input signal; in internal mode the position comes only from InternalShader.
     */
    protected class InternalMode implements ScratchMode
    {
        public InternalMode() {}

        public void process(long time, double a, double b)
        {
        }
    }

    /**
     * Free-running shader that fills buf from the decoder's pos and adds vel per frame. With pos
     * 100 and vel 0.5, three frames produce 100, 100.5 and 101 and leave pos at 101.5.
     */
    protected class InternalShader extends TimecodeShaderBase
    {
        protected double vel;

        public InternalShader() {}

        public void produce(long time, int frames)
        {
            for (int i = 0; i < frames; ++i) {
                buf[i] = LfsrTimecodeDecoderV02.this.pos;
                LfsrTimecodeDecoderV02.this.pos += vel;
            }
        }

        public double getPosition()
        {
            return LfsrTimecodeDecoderV02.this.pos;
        }

        public void setPosition(double pos)
        {
            LfsrTimecodeDecoderV02.this.setPosition(pos);
        }

        public double getVelocity()
        {
            return vel;
        }

        public void setVelocity(double vel)
        {
            this.vel = vel;
        }
    }

    /**
     * Counts ticks only. Every zero crossing of either channel moves pos one tick and sends the
     * new pos to the shader.
     */
    protected class RelativeMode implements ScratchMode
    {
        public RelativeMode()
        {
        }

        public void process(long time, double a, double b)
        {
            left.process(a);
            right.process(b);

            // TODO FIXME Move relative to shader
            if (primary.crossed) {

                // primary channel crossed
                // -> direction depends on:  primary == secondary ^ switchPhase
                int dir = (primary.state == secondary.state) ^ switchPhase ? BACKWARD : FORWARD;
                // Only reversals between known directions count; the first direction set after
                // UNKNOWN is not counted.
                if (dir != direction) {
                    if (direction != UNKNOWN) {
                        ++directionChanges;
                    }
                    direction = dir;
                }
            }

            else if (secondary.crossed) {

                // secondary channel crossed
                // -> direction depends on:  primary == secondary ^ switchPhase
                int dir = (primary.state == secondary.state) ^ switchPhase ? FORWARD : BACKWARD;
                if (dir != direction) {
                    if (direction != UNKNOWN) {
                        ++directionChanges;
                    }
                    direction = dir;
                }
            }

            // One tick is a quarter of millisPerBit, so four crossings make one bit. While
            // direction is UNKNOWN, pos stays put and no event is sent.
            if (primary.crossed || secondary.crossed) {
                switch (direction) {
                    case BACKWARD:
                        pos -= millisPerTick;
                        shader.move(time, pos);
                        break;
                    case FORWARD:
                        pos += millisPerTick;
                        shader.move(time, pos);
                        break;
                }
            }
        }

    }

    /**
     * Adds codeword decoding on top of tick counting. A table hit one step from the previous hit,
     * in the current direction, pulls pos toward hit × millisPerBit; rcn and rcv hold a correction
     * spread over several frames.
     */
    protected class AbsoluteMode extends RelativeMode
    {
        protected int rcn; // remaining correction frames
        protected double rcv; // remaining correction velocity

        public AbsoluteMode()
        {
            super();
            reset();
        }

        public void process(long time, double a, double b)
        {
            // TODO FIXME Move absolute to shader
            super.process(time, a, b);

            // A bit is read once per cycle, on a secondary crossing while primary is in the
            // polarity state; its amplitude is primary's distance from its zero level.
            if (secondary.crossed && primary.state == polarity) {
                bit(Math.abs(primary.value - primary.zero));
                // bit() has just zeroed timecodeTicker, so in practice the lookup runs once at
                // least bits consecutive bits matched the LFSR prediction.
                if (timecodeTicker == 0 && validCounter >= bits) {
                    // -1 means the codeword is not in the table.
                    int k = table.lookup(timecode);
                        if (k != -1) {
                        // pos moves only when the hit is exactly one step after the previous hit
                        // (FORWARD) or before it (BACKWARD), so a single stray word cannot move
                        // it. abs still records the hit.
                        switch (direction) {
                            case BACKWARD:
                                if (k == abs - 1)
                                    move(time, k * millisPerBit);
                                break;
                            case FORWARD:
                                if (k == abs + 1)
                                    move(time, k * millisPerBit);
                                break;
                        }
                        abs = k;
                    }
                    else abs = -1;
                }
                else abs = -1;
            }

            // Counts frames since the last bit.
            ++timecodeTicker;

            // perform relative position correction (if running)
            if (rcn > 0)  {
                // Applies one frame's share of the correction. For d = 50 ms over 11025 frames
                // that is about 0.00454 ms per frame; the next tick's shader.move carries the
                // change.
                pos += rcv;
                --rcn;
            }
        }

        /**
         * Compares target p with pos. Beyond ±needleSkip it jumps; beyond ±needleMove, or while a
         * correction runs, it restarts the correction so the whole difference is covered over
         * correctionFrames. Example: pos 1000 and p 1030 give d = 30, so rcv = 30/11025 per frame.
         */
        protected void move(long time, double p)
        {
            double d = p - pos;

            // skip to new position
            if (d > nsp || d < nsn) {
                skip(time, d);
            }

            // relative or absolute position correction
            else if (d > nmp || d < nmn || rcn > 0) {
                // A difference of 1 ms or less ends a running correction instead of starting a new
                // one.
                if (d > 1.0 || d < -1.0) {
                    rcn = correctionFrames;
                    rcv = d / rcn;
                }
                else
                    rcn = 0; // stop correction
            }
        }

        /**
         * Jumps pos by d at once, drops any running correction, sends NaN to the shader in place
         * of a position and prints d to standard output.
         */
        protected void skip(long time, double d)
        {
            // TODO Develop synchronization strategy
            System.out.println("absolute skip: d=" + d);
            pos += d;
            rcn = 0;
            shader.move(time, Double.NaN);
        }

        /**
         * Runs when setMode enters the mode and from the constructors; because it is overridable,
         * a constructor's call runs the most-derived version.
         */
        protected void reset()
        {
            rcn = 0;
        }
    }

    /**
     * Treats decoded positions as relative. The first hit only records the offset del between pos
     * and the hit; later hits steer toward hit + del, so playback goes on from where it is.
     */
    protected class SplatterMode extends AbsoluteMode
    {
        protected double del; // "delta" lazy relative compensation

        public SplatterMode()
        {
            super();
            reset();
        }

        protected void move(long time, double p)
        {
            // NaN: first position, just remember the offset
            if (del != del) {
                // del != del holds only for NaN, which reset sets. Example: pos 5000 and first hit
                // 2000 give del 3000, so a later hit at 2001 targets 5001.
                del = pos - p;
            }
            else {
                super.move(time, p + del);
            }
        }

        /**
         * Clearing del makes the next hit set a new offset.
         */
        protected void reset()
        {
            super.reset();
            del = Double.NaN;
        }
    }

    /**
     * Folds a skip to the nearest whole rotation: whole rotations go into del and only the
     * remainder moves pos, so the target minus pos ends at zero.
     */
    protected class UltimateMode extends SplatterMode
    {
        protected double vr; // rotation length (in milliseconds)
        protected double hr; // rotation length / 2

        public UltimateMode()
        {
            super();
            reset();
        }

        protected void skip(long time, double d)
        {
            // TODO Develop synchronization strategy
            System.out.println("ultimate skip: d=" + d);
            // Java's % keeps the sign of d. With vr 1800 and hr 900: d = 5000 gives rem 1400, then
            // rem −400, r 3, del −5400; d = −5000 gives rem −1400, then rem 400, r 3, del +5400.
            double rem = d % vr;
            if (d > 0) {
                long r = (long) (d / vr);
                if (rem > hr) {
                    rem -= vr;
                    ++r;
                }
                del -= r * vr;
            }
            else {
                long r = (long) (-d / vr);
                if (rem < -hr) {
                    rem += vr;
                    ++r;
                }
                del += r * vr;
            }
            super.skip(time, rem);
        }

        protected void reset() {
            super.reset();
            // Picks up rotationMillis only here, so a later change to it takes effect at the next
            // reset.
            vr = rotationMillis;
            hr = vr / 2.0;
        }
    }

    //
    // common fields
    //

    protected double inputRate;

    /**
     * mode holds one of the MODE_ constants, or -1 until the constructor's setMode; sm is the
     * strategy decode feeds each frame.
     */
    protected int mode;
    protected ScratchMode sm;
    protected InternalMode internalMode;
    protected RelativeMode relativeMode;
    protected AbsoluteMode absoluteMode;
    protected SplatterMode splatterMode;
    protected UltimateMode ultimateMode;

    // shaders
    protected InternalShader internalShader;
    /**
     * Used by every mode except internal, which uses internalShader.
     */
    protected TimecodeShader vinylShader;

    //
    // lfsr fields
    //

    protected final LfsrChannel left;
    protected final LfsrChannel right;

    protected final LfsrTablePool pool;

    /**
     * Set by setNewFormat and cleared by decode just before applyFormat copies newFormat and
     * newTable into the active fields.
     */
    protected boolean formatChanged; // need setup?
    protected LfsrTimecodeFormat newFormat;
    protected LfsrTable newTable;

    protected LfsrTimecodeFormat format;
    protected LfsrTable table;
    protected Lfsr lfsr;
    protected int bits;
    /**
     * For bits = 16, bm is 0xFFFF and hi is 0x8000; both are 0 when bits < 1.
     */
    protected int bm; // bit mask
    protected int hi; // high bit (value = 1 << (bits-1))

    /**
     * Point to left or right, chosen by the format's switchPrimary flag.
     */
    protected LfsrChannel primary;
    protected LfsrChannel secondary;

    protected boolean switchPhase;
    protected int polarity; // -1 -> negative, +1 -> positive

    // direction detection
    protected int direction; // see constants
    protected long directionChanges; // number of direction changes

    /**
     * Reset to 0 by every mispredicted bit and by applyFormat.
     */
    protected int validCounter; // number of consecutive valid bits
    protected int timecodeTicker;

    /**
     * Adaptive threshold that separates 1 bits from 0 bits.
     */
    protected double refLevel = 1.0;
    protected int timecode;    // lfsr codeword
    protected int bitstream;   // direction dependent bitstream
    /**
     * Table index of the last hit, or -1 after a miss or an unsynced bit.
     */
    protected int abs; // absolute position of vinyl
    
    protected long validBitCount;
    protected long invalidBitCount;

    //
    // shader fields
    //

    // current position (in milliseconds)
    protected double pos;
    /**
     * At a resolution of 1000, millisPerBit is 1.0 and millisPerTick is 0.25.
     */
    protected double millisPerTick;
    protected double millisPerBit;

    // nanoseconds-per-frame
    protected long npf;

    // position correction
    protected double correctionMillis; // correction time in milliseconds
    /**
     * Frames one correction is spread over, at least 1.
     */
    protected int correctionFrames; // correction in frames (maximum)
    protected double needleSkipMillis; // min. abs. difference for skip (ms)
    protected double nsp, nsn; // needleSkip +/-
    protected double needleMoveMillis; // min. abs. difference requiring move (ms)
    protected double nmp, nmn; // needleMove +/-

    /**
     * inputRate must be set before setCorrectionMillis converts milliseconds to frames.
     * applyFormat runs here directly, but formatChanged stays true, so the first decode applies
     * the same format again and resets validCounter.
     */
    protected LfsrTimecodeDecoderV02(LfsrTablePool pool, LfsrTimecodeFormat format,
                                     float inputRate, TimecodeShader shader,
                                     float outputRate, double[] outputBuffer)
    {
        super(outputRate, outputBuffer);

        // common fields
        this.pool = pool;
        this.inputRate = inputRate;

        // initialize lfsr fields
        double dt = 1.0 / inputRate;
        // First-order RC coefficient with a 1 ms time constant: at 44100 Hz, dt ≈ 22.68 µs and
        // alpha ≈ 0.0222. The same value is passed as the threshold.
        double zeroAlpha = dt / (ZERO_RC + dt);
        double zeroThreshold = zeroAlpha;
        left = new LfsrChannel(zeroThreshold, zeroAlpha);
        right = new LfsrChannel(zeroThreshold, zeroAlpha);
        // Truncated; 44100 Hz gives 22675 ns.
        npf = (long) (1.0e9 / inputRate);

        // initilizes/configures format fields
        setNewFormat(format);
        applyFormat();

        // initialize shader fields
        setCorrectionMillis(DEFAULT_CORRECTION_MILLIS);
        setNeedleSkipMillis(DEFAULT_NEEDLE_SKIP_MILLIS);
        setNeedleMoveMillis(DEFAULT_NEEDLE_MOVE_MILLIS);

        // initialize internal/vinyl scratch modes & shaders
        vinylShader = shader;
        prepareShader(vinylShader);
        internalMode = new InternalMode();
        internalShader = new InternalShader();
        prepareShader(internalShader);
        internalShader.setVelocity(normVel);
        relativeMode = new RelativeMode();
        absoluteMode = new AbsoluteMode();
        splatterMode = new SplatterMode();
        ultimateMode = new UltimateMode();

        // initialize mode (relative)
        setShader(shader);
        // -1 matches no supported mode, so setMode(MODE_RELATIVE) below always runs its setup.
        mode = -1;
        setMode(MODE_RELATIVE);
    }

    public String toString()
    {
        return super.toString() + "[format=" + format + "]";
    }

    //
    // scratch modes support
    //

    public static boolean isScratchModeSupported(int mode)
    {
        switch (mode) {
            case MODE_INTERNAL: return true; // internal
            case MODE_RELATIVE: return true; // relative
            case MODE_ABSOLUTE: return true; // absolute
            case MODE_SPLATTER: return true; // splatter
            case MODE_ULTIMATE: return true; // ultimate
            default: return false;
        }
    }

    //
    // mode support
    //

    public boolean isAudioDecoder()
    {
        return true;
    }

    public boolean isMidiDecoder()
    {
        return false;
    }

    public boolean isModeSupported(int mode)
    {
        return isScratchModeSupported(mode);
    }

    public int getMode()
    {
        return mode;
    }

    /**
     * Ignores unsupported values, and reselecting the current mode does nothing, so a mode's reset
     * runs only when it is entered. The rest runs while holding the decoder's lock.
     */
    public void setMode(int mode)
    {
        if (!isModeSupported(mode)) return;
        synchronized (this) {
            if (this.mode == mode) return;
            this.mode = mode;

            ScratchMode newMode;
            TimecodeShader newShader;
            // Only MODE_INTERNAL can reach default.
            switch (mode) {
                case MODE_RELATIVE: {
                    newMode = relativeMode;
                    newShader = vinylShader;
                    break;
                }
                case MODE_ABSOLUTE: {
                    absoluteMode.reset();
                    newMode = absoluteMode;
                    newShader = vinylShader;
                    break;
                }
                case MODE_SPLATTER: {
                    splatterMode.reset();
                    newMode = splatterMode;
                    newShader = vinylShader;
                    break;
                }
                case MODE_ULTIMATE: {
                    ultimateMode.reset();
                    newMode = ultimateMode;
                    newShader = vinylShader;
                    break;
                }
                default: {
                    newMode = internalMode;
                    newShader = internalShader;
                    break;
            }}

            // save old shader position and velocity if changing shaders
            // TODO test this (vinyl / internal switching)
            TimecodeShader oldShader = shader;
            // Position and velocity carry over only when switching between the vinyl shader and
            // the internal shader. Setting internalShader's position writes the decoder's pos.
            if (newShader != oldShader && oldShader != null) {
                double oldPos = oldShader.getPosition();
                double oldVel = oldShader.getVelocity();
                newShader.setPosition(oldPos);
                newShader.setVelocity(oldVel);
            }

            // set internal shader velocity if needed
            if (newShader == internalShader) {
                checkInternalVelocity(newShader);
            }

            // set new ScratchMode and TimecodeShader
            sm = newMode;
            setShader(newShader);
        }
    }

    //
    // format support
    //

    public TimecodeFormat getFormat()
    {
        return format;
    }

    public LfsrTimecodeFormat getNewFormat()
    {
        return newFormat;
    }

    /**
     * The check is by identity, so an equal but different object still queues a change. The table
     * is fetched before any field is assigned, so a failing lookup leaves the pending format as it
     * was.
     */
    public void setNewFormat(LfsrTimecodeFormat format) throws IllegalArgumentException
    {
        if (format == newFormat) return;

        LfsrTable tab = pool.getLfsrTable(format.getDefinition());

        newTable = tab;
        newFormat = format;
        formatChanged = true;
    }

    /**
     * Copies the pending format into the fields that bit() and the modes read; runs in the
     * constructor and at the top of decode.
     */
    protected void applyFormat()
    {
        LfsrTimecodeFormat form = newFormat;
        LfsrTable tab = newTable;
        LfsrTimecodeDefinition def = form.getDefinition();

        table = tab;
        lfsr = tab.getLfsr();
        bits = def.getBits();
        bm = (bits < 1) ? 0 : (1 << bits) - 1;
        hi = (bits < 1) ? 0 : 1 << (bits - 1);

        if (def.isSwitchPrimary()) {
            primary = left;
            secondary = right;
        }
        else {
            primary = right;
            secondary = left;
        }
        polarity = def.isSwitchPolarity() ? -1 : +1;
        switchPhase = def.isSwitchPhase();

        // Any partly assembled word counts as unsynced under the new format.
        validCounter = 0;
        millisPerBit = 1000.0 / def.getResolution();
        millisPerTick = 1000.0 / def.getResolution() / 4.0;

        format = form;
    }

    //
    // in-stream processing methods
    //


    // MIDI non-support
    public void handle(long time, int status, int data1, int data2)
    {
        // MIDI timecode not supported
        throw new UnsupportedOperationException("MIDI timecode not supported: " + this);
    }

    /**
     * buf holds interleaved left/right samples and len counts doubles, so each pass takes two and
     * advances time by npf. Java evaluates arguments left to right, so a is buf[off] and b is
     * buf[off+1].
     */
    public void decode(long time, double[] buf, int off, int len)
    {
        if (formatChanged) {
            formatChanged = false;
            applyFormat();
        }
        int end = off + len;
        while (off < end) {
            sm.process(time, buf[off++], buf[off++]);
            time += npf;
        }
    }


    /**
     * Same as the array version, reading samples through getDouble.
     */
    public void decode(long time, SampleBuffer buf, int off, int len)
    {
        if (formatChanged) {
            formatChanged = false;
            applyFormat();
        }
        int end = off + len;
        while (off < end) {
            sm.process(time, buf.getDouble(off++), buf.getDouble(off++));
            time += npf;
        }
    }

    //
    // internal methods
    //

    protected void bit(double sample)
    {
        // experimental adaptive threshold rc-alpha filter
        refLevel -= refLevel / REF_PEAKS_AVG;
        // Together with the line above this gives refLevel = refLevel·47/48 + sample/48; refLevel
        // 1.0 and sample 0.5 give 0.9896.
        refLevel += sample / REF_PEAKS_AVG;

        timecodeTicker = 0; // reset on each bit

        // Backward shifts left, masks to bits, enters the new bit at the lowest position and
        // checks against lfsr.rev. Forward shifts right, enters the bit at hi and checks against
        // lfsr.fwd.
        switch (direction) {
            case BACKWARD:
                bitstream <<= 1;
                bitstream &= bm;
                if (sample > refLevel) bitstream |= 0x01;
                timecode = lfsr.rev(timecode);
                if (timecode == bitstream) {
                    ++validCounter;
                    ++validBitCount;
                    return;
                }
                break;
            case FORWARD:
                bitstream >>= 1;
                if (sample > refLevel) bitstream |= hi;
                timecode = lfsr.fwd(timecode);
                if (timecode == bitstream) {
                    ++validCounter;
                    ++validBitCount;
                    return;
                }
                break;
        }

        // UNKNOWN direction and mispredictions end here: the received word becomes the seed for
        // the next prediction.
        timecode = bitstream;
        validCounter = 0;
        ++invalidBitCount;
    }

    //
    // common methods
    //

    public void close()
    {
        // Clears both the active and the pending format; formatChanged keeps its value.
        newFormat = null;
        newTable = null;
        format = null;
        table = null;
        lfsr = null;
        bits = -1;
    }

    public double getPosition()
    {
        return pos;
    }

    /**
     * Called by InternalShader.setPosition; the scratch modes write pos directly.
     */
    protected void setPosition(double pos)
    {
        this.pos = pos;
    }

    //
    // vinyl shader tuning methods
    //

    public double getCorrectionMillis()
    {
        return correctionMillis;
    }

    public void setCorrectionMillis(double correctionMillis)
    {
        this.correctionMillis = correctionMillis;

        // 250 ms at 44100 Hz gives 11025 frames. The floor of 1 keeps d / rcn in move from
        // dividing by zero; a correction already running keeps its rcv.
        long numFrames = (long) (correctionMillis * inputRate / 1000.0);
        if (numFrames < 1L) numFrames = 1L;
        else if (numFrames > Integer.MAX_VALUE) numFrames = Integer.MAX_VALUE;
        this.correctionFrames = (int) numFrames;
    }

    public double getNeedleSkipMillis()
    {
        return needleSkipMillis;
    }

    public void setNeedleSkipMillis(double needleSkipMillis)
    {
        if (needleSkipMillis < 1.0) throw new IllegalArgumentException(
            "Invalid needleSkipMillis: " + needleSkipMillis);
        this.needleSkipMillis = needleSkipMillis;
        this.nsp = needleSkipMillis;
        this.nsn = -needleSkipMillis;
    }

    public double getNeedleMoveMillis()
    {
        return needleMoveMillis;
    }

    public void setNeedleMoveMillis(double needleMoveMillis)
    {
        if (needleMoveMillis < 1.0) throw new IllegalArgumentException(
            "Invalid needleMoveMillis: " + needleMoveMillis);
        this.needleMoveMillis = needleMoveMillis;
        this.nmp = needleMoveMillis;
        this.nmn = -needleMoveMillis;
    }

}
