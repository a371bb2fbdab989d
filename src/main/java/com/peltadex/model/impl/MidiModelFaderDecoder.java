package com.peltadex.model.impl;

import com.dravivik.util.midi.model.MidiNode;
import com.dravivik.util.midi.model.MidiState;
import com.dravivik.util.midi.model.Node;
import com.dravivik.util.midi.model.NodeConsumer;
import com.dravivik.util.midi.model.StateModel;
import com.dravivik.util.midi.model.StateNode;
import com.peltadex.fader.Fader;
import com.peltadex.fader.FaderConfig;
import com.peltadex.fader.VolumeShader;
import com.peltadex.fader.midi.AbstractMidiFaderDecoder;
import com.peltadex.model.LineUtil;
import com.peltadex.model.MidiModel;
import com.peltadex.model.ModelFaderDecoder;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides automation of {@link com.peltadex.fader.Fader Faders} by
 *      {@link MidiModel} source.
 *
 * <p><b>Note:</b> Instances of this class are not thread-safe, although some operations are synchronized.
 */
public class MidiModelFaderDecoder extends AbstractMidiFaderDecoder implements ModelFaderDecoder {

    protected static final double[] NO_VOLUMES = new double[0];


    protected class StateConsumer implements NodeConsumer {

        long tick = Long.MIN_VALUE;

        public StateConsumer() {}

        @Override
        public boolean consume(Node node) {
            // Records the snapshot tick before feeding its controller values through mcons, so
            // seekTick can both cache the snapshot and resume replay from it.
            final StateNode n = (StateNode) node;
            final MidiState state = (MidiState) n.getState();
            this.tick = state.getTick();
            state.getCtrls(mcons);
            return true;
        }
    }


    protected class MidiConsumer implements NodeConsumer {

        protected long tick = Long.MIN_VALUE;
        protected boolean seek;
        protected int done;


        public MidiConsumer() {}


        @Override
        public boolean consume(Node node) {
            final MidiNode n = (MidiNode) node;
            final int status = n.getStatus();
            // Process controller only
            if ((status & 0xf0) != 0xb0) return true;
            final int channel = status & 0xf;
            final Fadeable[] arr = matrix[channel];
            // Check fader at channel
            if (arr == null) return true;
            final int data1 = n.getData1();
            if ((data1 < 0) || (data1 >= 128)) return true;
            final Fadeable fader = arr[data1];
            // Update fader's volume
            if ((fader != null) && fader.move(n.getData2())) {
                final long tk = n.getTick();
                // Seek to the new position
                if (this.seek) {
                    final VolumeShader[] sha = fader.getShaders();
                    for (int i = 0, num = sha.length; i < num; ++i) sha[i].seek();
                } else {
                    // Shift shader to the target nanosecond offset
                    final long time = LineUtil.getNanoOfs(tk, tickRate);
                    final VolumeShader[] sha = fader.getShaders();
                    for (int i = 0, num = sha.length; i < num; ++i) sha[i].move(time);
                }
                // Count the number of consumed fade events
                this.tick = tk;
                ++done;
            }
            return true;
        }
    }


    protected final MidiConsumer mcons;
    protected final StateConsumer scons;

    protected MidiModel midiModel;
    protected float tickRate;

    protected double[] initVol = NO_VOLUMES;

    protected CacheState[] cache;
    protected int cacheLen, cacheLen2, cacheSize;
    protected double[] cacheVol;


    /**
     * Constructs an instance with the specified initial configuration.
     *
     * @param cacheCapacity a size of internal cache which holds a state of {@link com.peltadex.fader.VolumeShader VolumeShader}
     *      for the last sequential {@link MidiState MidiState} events.
     *      <p>The cache is used for the fast <i>seek-back</i> operations, but this comes with a substantial
     *      memory consumption. In order for this cache to have an effect
     *      the {@link com.dravivik.util.midi.model.StateModel StateModel} shall also be present for the
     *      {@link MidiModel MidiModel} that was set in this decoder.
     */
    public MidiModelFaderDecoder(int cacheCapacity) {
        super();
        this.scons = new StateConsumer();
        this.mcons = new MidiConsumer();
        setCacheCapacity(cacheCapacity);
    }


    /**
     * Returns a {@link MidiModel MidiModel} to be decoded to the MIDI parameters modulation.
     * @return a MIDI model; or <code>null</code> if not set yet.
     */
    public synchronized MidiModel getMidiModel() {
        return this.midiModel;
    }

    /**
     * Sets the {@link MidiModel MidiModel} such that all stored MIDI events
     *      will be passed on automated {@link com.peltadex.fader.Fader Faders}.
     *
     * <p>Note: If the model does not contain {@link com.dravivik.util.midi.model.StateModel StateModel}
     * the {@link #seek seek} method will not be able to correctly reposition any {@link com.peltadex.fader.Fader Faders},
     * that {@linkplain #setFaderConfigArray are installed} into this decoder.
     *
     * @param midiModel a {@link MidiModel MidiModel} to set to this decoder.
     */
    public synchronized void setMidiModel(MidiModel midiModel) {
        // Setting the same model again keeps positions and cache. A new model must not be null,
        // since its tick rate is read.
        if (this.midiModel == midiModel) return;
        this.midiModel = midiModel;
        this.tickRate = midiModel.getTickRate();
        // Resetting both ticks makes the next decode or seek start from the beginning of the new
        // model. Cached ticks belonged to the old model, so the cache is emptied.
        this.scons.tick = Long.MIN_VALUE;
        this.mcons.tick = Long.MIN_VALUE;
        this.cacheSize = 0;
    }

    @Override
    public synchronized void setChannelCount(int channelCount) {
        final int prev = getChannelCount();
        super.setChannelCount(channelCount);
        // Volumes are re-initialised, and the cache cleared, only when the channel count actually
        // changed.
        if (prev != getChannelCount()) {
            initVolume();
        }
    }

    @Override
    public synchronized void setFaderConfigArray(FaderConfig[] array) {
        super.setFaderConfigArray(array);
        initVolume();
    }

    @Override
    public synchronized void setVolumeShaderArray(VolumeShader[] array) {
        if (array == null) throw new IllegalArgumentException("VolumeShader(s) is null");
        super.setVolumeShaderArray(array);
        final int shaderCount = array.length;
        if (shaderCount != this.initVol.length) {
            // initVol must be resized before prepareCache, because it takes the per-entry stride
            // from initVol.length.
            this.initVol = new double[shaderCount];
            this.cacheVol = prepareCache(this.cache);
            initVolume();
        }
    }

    /**
     * Assumes initVol has one slot per volume shader. It clears the cache because snapshots taken
     * under other shader settings are stale.
     */
    protected void initVolume() {
        clearCache();
        VolumeShader[] sha = this.volumeShaders;
        for (int i = 0, n = sha.length; i < n; ++i) {
            this.initVol[i] = sha[i].getInitVolume();
        }
        setShaderVolumes(this.initVol, 0);
    }


    protected void getShaderVolumes(double[] vol, int off) {
        VolumeShader[] sha = this.volumeShaders;
        for (int i = 0, n = sha.length; i < n; ++i) {
            vol[off++] = sha[i].getVolume();
        }
    }

    protected void setShaderVolumes(double[] vol, int off) {
        VolumeShader[] sha = this.volumeShaders;
        for (int i = 0, n = sha.length; i < n; ++i) {
            sha[i].reset(vol[off++]);
        }
    }

    
    public void seek(long lineOfs) {
        long tickOfs = LineUtil.getUnitOfs(lineOfs, this.tickRate);
        seekTick(tickOfs);
    }

    public void seekTick(long tickOfs) {
        final MidiModel model = this.midiModel;
        if (model == null) return;
        // Already positioned at this tick, so nothing to replay.
        if (tickOfs == this.mcons.tick) return;
        int cx;
        // We can seek to the past if tickOfs is found in the cache
        final int direction = cacheIndexFor(tickOfs + 1);
        if (direction > 0) {
            final CacheState cs = this.cache[direction - 1];
            this.scons.tick = cs.tick;
            this.mcons.tick = cs.tick;
            setShaderVolumes(this.cacheVol, cs.vidx);
        } else {
            // With no snapshot at or before the target, a backward seek has to restart from the
            // initial volumes. A forward seek keeps the current shader state and continues from
            // mcons.tick.
            if (tickOfs < this.mcons.tick) {
                this.scons.tick = Long.MIN_VALUE;
                this.mcons.tick = Long.MIN_VALUE;
                setShaderVolumes(this.initVol, 0);
            }
        }
        // Note: setting this flag to true means any further
        //      consume() calls will do shaders seek() instead of move()
        this.mcons.seek = true;
        resetFaderValues();
        // Update volume shader(s) to the last state
        final StateModel stateModel = model.getStateModel();
        if (stateModel != null) {
            stateModel.getNodes(this.scons.tick, tickOfs, this.scons);
            if (this.cacheLen > 0) {
                // Find the cache slot for the state tick
                cx = cacheIndexFor(this.scons.tick);
                // A new entry is inserted only when no cached snapshot has exactly this tick,
                // which keeps ticks strictly ascending as checkIntegrity requires.
                if ((cx >= this.cacheSize) || (this.cache[cx].tick != this.scons.tick)) {
                    if (this.cacheSize < this.cacheLen) {
                        if (cx < this.cacheSize) {
                            // Shift the remaining few elements for the index to enter
                            final CacheState cs = this.cache[this.cacheSize];
                            System.arraycopy(this.cache, cx, this.cache, cx + 1, (this.cacheSize - cx));
                            // Re-use the cached object
                            this.cache[cx] = cs;
                        }
                        ++this.cacheSize;
                    } else if (cx > this.cacheLen2) {
                        // Shift the (remaining less than half cache capacity) few elements for the index to enter
                        final CacheState cs = this.cache[0];
                        // Entries 1..cx-1 move down one place, and the new entry lands at the
                        // decremented cx, just before the first larger tick.
                        System.arraycopy(this.cache, 1, this.cache, 0, --cx);
                        // Re-use the cached object
                        this.cache[cx] = cs;
                    } else {
                        // Shift the (more than half left) few elements for the index to enter
                        final CacheState cs = this.cache[this.cacheLen - 1];
                        System.arraycopy(this.cache, cx, this.cache, cx + 1, (this.cacheLen - cx -1));
                        cache[cx] = cs;
                    }
                    // Put volume of the current tick in the cache
                    final CacheState cs = cache[cx];
                    cs.tick = this.scons.tick;
                    // The volume region travels with the CacheState object through its vidx, not
                    // with its array position. This is why evicted objects are put back into the
                    // slot being filled.
                    getShaderVolumes(this.cacheVol, cs.vidx);
                }
            }
        }
        // Restore volume shader(s) with data since model tick
        if (this.scons.tick < tickOfs) {
            // Replays controller events from the state snapshot up to the target, still in seek
            // mode.
            model.getNodes(this.scons.tick, tickOfs, this.mcons);
        }
    }


    public int decode(long lineOfs) {
        long tickEnd = LineUtil.getUnitOfs(lineOfs, this.tickRate);
        return decodeTicks(tickEnd);
    }

    public int decodeTicks(long tickEnd) {
        MidiModel model = this.midiModel;
        if (model == null) return 0;
        final long tickOfs = this.mcons.tick;
        // Decoding only moves forward. A target at or before the last applied event tick does
        // nothing and returns 0.
        if (tickEnd <= tickOfs) return 0;
        this.mcons.seek = false;
        this.mcons.done = 0;
        model.getNodes(tickOfs, tickEnd, this.mcons);
        return this.mcons.done;
    }

    public void clearCache() {
        this.cacheSize = 0;
    }


    public int getCacheCapacity() {
        return this.cacheLen;
    }

    public synchronized void setCacheCapacity(int len) {
        // Changing the capacity keeps existing CacheState objects up to the smaller length and
        // empties the cache. A capacity of 0 disables caching in seekTick.
        if ((this.cache != null) && (this.cacheLen == len)) return;
        final CacheState[] arr = new CacheState[len];
        final int start;
        if (this.cacheLen > 0) {
            start = Math.min(this.cacheLen, len);
            System.arraycopy(this.cache, 0, arr, 0, start);
        } else {
            start = 0;
        }
        for (int i = start; i < len; ++i) arr[i] = new CacheState();
        this.cacheVol = prepareCache(arr);
        this.cacheSize = 0;
        this.cacheLen = len;
        this.cacheLen2 = len / 2;
        this.cache = arr;
    }

    protected double[] prepareCache(CacheState[] arr) {
        final int len = arr.length;
        // vidx gives each entry its own run of shader volumes. With 3 shaders and capacity 4 the
        // offsets are 0, 3, 6, 9 and the array holds 12 values. initVol must already be sized to
        // the shader count, so setVolumeShaderArray resizes it before calling this.
        final int vlen = this.initVol.length;
        int vidx = 0;
        for (int i = 0; i < len; ++i) {
            arr[i].vidx = vidx;
            vidx += vlen;
        }
        return new double[vidx];
    }


    /**
     * Binary search over the first cacheSize entries. It returns the exact index on a match,
     * otherwise the insertion point, and 0 when empty.
     */
    protected int cacheIndexFor(long tick) {
        int lo = 0;
        int hi = this.cacheSize - 1;
        while (lo <= hi) {
            int i = (lo + hi) >> 1;
            long t = this.cache[i].tick;
            if (t < tick) {
                lo = i + 1;
            } else if (t > tick) {
                hi = i - 1;
            } else {
                // Return exact match position
                return i;
            }
        }
        return lo;
    }


    public void checkIntegrity() throws IllegalStateException {
        long minTick = Long.MIN_VALUE;
        for (int i = 0; i < this.cacheSize; ++i) {
            final CacheState cs = this.cache[i];
            if (cs.tick < minTick) {
                throw new IllegalStateException(
                        "Invalid cache tick offset: " + cs.tick + " <= " + minTick);
            }
            // The next tick must be strictly greater than this one.
            minTick = cs.tick + 1;
        }
    }


    public void dumpDecoder(Logger logger, Level level) {
        final FaderImpl[] faders = this.faders;
        final int faderCount = faders.length;
        final VolumeShader[] shaders = this.volumeShaders;
        final int shaderCount = shaders.length;
        logger.log(level, "Dump: " +
                this + ", channels=" + this.channelCount +
                ", faders=" + faderCount + ", shaders=" + shaderCount + ", cacheSize=" + this.cacheSize + '/' + this.cacheLen);
        for (int i = 0; i < faderCount; ++i) {
            final FaderImpl fader = faders[i];
            final VolumeShader[] faderShaders = fader.getShaders();
            logger.log(level, " - Fader #" + i + ": " + fader +
                    ", mask=" + Fader.toChannelMaskString(fader.mask,
                            this.channelCount) +
                    ", shaders=" + faderShaders.length +
                    ", initVol=" + fader.getInitVolume());
            for (int k = 0; k < faderShaders.length; ++k)
                logger.log(level, "     -> Shader: " + faderShaders[k]);
        }
        for (int i = 0; i < shaderCount; ++i) {
            final VolumeShader shader = shaders[i];
            final Fader[] shaderFaders = shader.getFaders();
            logger.log(level, " - Shader #" + i + ": " + shader +
                    ", mask=" + Fader.toChannelMaskString(shader.getChannelMask(),
                            this.channelCount) +
                    ", faders=" + shaderFaders.length +
                    ", initVol=" + shader.getInitVolume());
            for (int k = 0; k < shaderFaders.length; ++k)
                logger.log(level, "     -> Fader: " + shaderFaders[k]);
        }
    }


    protected static class CacheState {
        protected long tick;
        protected int vidx;
    }
}
