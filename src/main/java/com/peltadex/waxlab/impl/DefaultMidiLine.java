/*
 * Represents a MIDI line whose chunks live in its own DefaultChunkModel and which carries a player
 * feature and a recorder feature. The constructor creates the chunk model, then both features,
 * then their widgets, and finally installs a fresh MidiLineConfig so setMidiLineConfig can push it
 * onto features that already exist. Config and widgets are kept in step both ways:
 * setMidiLineConfig copies ports, tick rate and enable flags into the features and widgets, while
 * fireWidgetChanged writes the widget selections back into the config. Playback and recording
 * filters are held on the line and forwarded to the matching feature when that feature exists.
 */
package com.peltadex.waxlab.impl;

import com.dravivik.util.lock.ReadWriteLock;
import com.dravivik.util.midi.MidiFilter;
import com.peltadex.model.ChunkModel;
import com.peltadex.model.LineChunk;
import com.peltadex.model.MidiChunk;
import com.peltadex.model.MutableChunkModel;
import com.peltadex.model.impl.DefaultChunkModel;
import com.peltadex.model.view.MidiColorPalette;
import com.peltadex.waxlab.LineConfig;
import com.peltadex.waxlab.LineWidget;
import com.peltadex.waxlab.MidiLine;
import com.peltadex.waxlab.MidiLineConfig;
import com.peltadex.waxlab.WaxLabPortInfo;

public class DefaultMidiLine extends AbstractLine implements MidiLine {

    /**
     * Shared zero-length result of getMidiChunks when there is no model or no MIDI chunk; because
     * it is empty, handing it to every caller does no harm.
     */
    public static final MidiChunk[] NO_MIDI_CHUNKS = new MidiChunk[0];


    private DefaultChunkModel midiChunkModel;

    /**
     * Initializes a wax line object with the given lock object.
     *
     * @param lock the lock object
     */
    public DefaultMidiLine(ReadWriteLock lock) {
        super(lock);

        // The chunk model exists before the features because getChunkModel and the dirty checks
        // read it.
        this.midiChunkModel = this.createDefaultChunkModel();

        // initLineFeatures creates both features through their lazy getters, while initLineWidgets
        // reads both fields directly, so it must run second.
        this.initLineFeatures();
        this.initLineWidgets();

        // default config
        MidiLineConfig mlc = new MidiLineConfig();
        this.setMidiLineConfig(mlc);
    }

    // ---------- MidiLineConfig ----------

    private MidiLineConfig midiLineConfig;

    @Override
    public synchronized MidiLineConfig getMidiLineConfig() {
        return this.midiLineConfig;
    }

    @Override
    public synchronized void setMidiLineConfig(MidiLineConfig midiLineConfig) {
        this.midiLineConfig = midiLineConfig;
        // Every call marks the line dirty, including one that passes null or the current config.
        this.setLineDirty();

        // set widgets
        if (this.featureMidiLineRecorder != null) {
            // With a null config the recorder is deselected, its port is cleared and its tick rate
            // is set to 0.0f.
            boolean recEnabled = false;
            WaxLabPortInfo recPort = null;
            float recTickRate = 0.0f;
            if (midiLineConfig != null) {
                recEnabled = midiLineConfig.isRecordingEnabled();
                recPort = midiLineConfig.getRecordingPort();
                recTickRate = midiLineConfig.getRecordingTickRate();
            }

            this.featureMidiLineRecorder.setRecordingTickRate(recTickRate);

            this.featureMidiLineRecorder.setRecordingPort(recPort);

            this.featureMidiLineRecorder.getWidgetMidiRecorder().setSelected(recEnabled);
        }
        if (this.featureMidiLinePlayer != null) {
            // With a null config the player is deselected and its port is cleared.
            boolean playEnabled = false;
            WaxLabPortInfo playPort = null;
            if (midiLineConfig != null) {
                playEnabled = midiLineConfig.isPlaybackEnabled();
                playPort = midiLineConfig.getPlaybackPort();
            }

            this.featureMidiLinePlayer.setPlaybackPort(playPort);

            this.featureMidiLinePlayer.getWidgetMidiPlayer().setSelected(playEnabled);
        }
    }

    // ---------- LineConfig ----------

    public synchronized LineConfig getLineConfig() {
        return this.midiLineConfig;
    }

    // ---------- access ----------

    public MidiChunk[] getMidiChunks() {
        // Returns only the MidiChunk instances, in model order; for chunks [MIDI A, other B, MIDI
        // C] the count is 2 and the result is [A, C].
        MutableChunkModel model = this.midiChunkModel;
        if (model == null) {
            return NO_MIDI_CHUNKS;
        }

        // iterate twice: count first to size the array, then fill it
        try {
            // One read lock covers both passes so the count and the fill agree, and finally
            // releases it on every exit, including the early empty return.
            this.lock.lockRead();
            int num = 0;
            int n = model.getChunkCount();
            for (int i = 0; i < n; i++) {
                LineChunk chunk = model.getChunkAt(i);
                if (chunk instanceof MidiChunk) {
                    num++;
                }
            }
            if (num < 1) {
                return NO_MIDI_CHUNKS;
            }

            MidiChunk[] chunks = new MidiChunk[num];
            int idx = 0;
            for (int i = 0; i < n; i++) {
                LineChunk chunk = model.getChunkAt(i);
                if (chunk instanceof MidiChunk) {
                    chunks[idx++] = (MidiChunk) chunk;
                }
            }
            return chunks;
        } finally {
            this.lock.unlockRead();
        }
    }

    // ---------- capabilities ----------

    public boolean isPlaybackSupported() {
        return true;
    }

    /**
     * Unlike the editor line, a MIDI line reports both playback and recording as supported.
     */
    public boolean isRecordingSupported() {
        return true;
    }

    // ---------- FeatureMidiLinePlayer ----------

    private FeatureMidiLinePlayer featureMidiLinePlayer;

    /**
     * Creates the feature on first call; the constructor triggers this through initLineFeatures.
     */
    public synchronized FeatureMidiLinePlayer getFeatureMidiLinePlayer() {
        if (this.featureMidiLinePlayer == null) {
            this.setFeatureMidiLinePlayer(this.createFeatureMidiLinePlayer());
        }
        return this.featureMidiLinePlayer;
    }

    protected synchronized void setFeatureMidiLinePlayer(FeatureMidiLinePlayer featureMidiLinePlayer) {
        this.featureMidiLinePlayer = featureMidiLinePlayer;
    }

    /**
     * Unlike the editor player, the MIDI features get only the line and no scratch manager.
     */
    protected FeatureMidiLinePlayer createFeatureMidiLinePlayer() {
        return new FeatureMidiLinePlayer(this);
    }

    // ---------- FeatureMidiLineRecorder ----------

    private FeatureMidiLineRecorder featureMidiLineRecorder;

    public synchronized FeatureMidiLineRecorder getFeatureMidiLineRecorder() {
        if (this.featureMidiLineRecorder == null) {
            this.setFeatureMidiLineRecorder(this.createFeatureMidiLineRecorder());
        }
        return this.featureMidiLineRecorder;
    }

    protected synchronized void setFeatureMidiLineRecorder(FeatureMidiLineRecorder featureMidiLineRecorder) {
        this.featureMidiLineRecorder = featureMidiLineRecorder;
    }

    protected FeatureMidiLineRecorder createFeatureMidiLineRecorder() {
        return new FeatureMidiLineRecorder(this);
    }

    // ---------- init ----------

    protected void initLineFeatures() {
        this.addLineFeature(this.getFeatureMidiLinePlayer());
        this.addLineFeature(this.getFeatureMidiLineRecorder());
    }

    protected void initLineWidgets() {
        this.addLineWidget(this.featureMidiLinePlayer.getWidgetMidiPlayer());
        this.addLineWidget(this.featureMidiLineRecorder.getWidgetMidiRecorder());
    }

    // ---------- events ----------

    @Override
    protected void fireWidgetChanged(LineWidget widget) {
        // Each widget is matched by reference to the feature that owns it: the player's selection
        // goes to the playback flag and the recorder's selection to the recording flag. A null
        // config or a null widget changes nothing.
        super.fireWidgetChanged(widget);

        // update line config
        MidiLineConfig config = this.getMidiLineConfig();   // public, synchronized
        if (config == null) {
            return;
        } else if (widget == null) {
            return;
        }
        if (widget == this.featureMidiLinePlayer.getWidgetMidiPlayer()) {
            config.setPlaybackEnabled(widget.isSelected());
        }
        if (widget == this.featureMidiLineRecorder.getWidgetMidiRecorder()) {
            config.setRecordingEnabled(widget.isSelected());
        }
    }

    // ---------- filters ----------

    private MidiFilter recordingMidiFilter;
    private MidiFilter playbackMidiFilter;

    public synchronized MidiFilter getRecordingMidiFilter() {
        return this.recordingMidiFilter;
    }

    public synchronized void setRecordingMidiFilter(MidiFilter recordingMidiFilter) {
        // Passing the same reference again returns at once without touching the recorder; a new
        // filter is stored on the line even when the recorder is null, and in that case it is
        // forwarded nowhere.
        if (this.recordingMidiFilter == recordingMidiFilter) {
            return;
        }
        this.recordingMidiFilter = recordingMidiFilter;
        if (this.featureMidiLineRecorder != null) {
            this.featureMidiLineRecorder.setRecordingMidiFilter(recordingMidiFilter);
        }
    }

    public synchronized MidiFilter getPlaybackMidiFilter() {
        return this.playbackMidiFilter;
    }

    public synchronized void setPlaybackMidiFilter(MidiFilter playbackMidiFilter) {
        // Same rule as the recording filter: an identical reference is ignored, and forwarding
        // happens only when the player exists.
        if (this.playbackMidiFilter == playbackMidiFilter) {
            return;
        }
        this.playbackMidiFilter = playbackMidiFilter;
        if (this.featureMidiLinePlayer != null) {
            this.featureMidiLinePlayer.setPlaybackMidiFilter(playbackMidiFilter);
        }
    }

    // ---------- color palette ----------

    private MidiColorPalette midiColorPalette;

    /**
     * Unlike the config and filter accessors, the palette accessors are not synchronized.
     */
    public MidiColorPalette getMidiColorPalette() {
        return this.midiColorPalette;
    }

    public void setMidiColorPalette(MidiColorPalette midiColorPalette) {
        this.midiColorPalette = midiColorPalette;
    }

    // ---------- ChunkModel ----------

    public DefaultChunkModel getMidiChunkModel() {
        return this.midiChunkModel;
    }

    @Override
    public ChunkModel getChunkModel() {
        return this.midiChunkModel;
    }

    @Override
    public MutableChunkModel getMutableChunkModel() {
        return this.midiChunkModel;
    }

    // ---------- misc ----------

    @Override
    public boolean isLineDirty() {
        // rule 1 means yes
        if (super.isLineDirty()) {
            return true;
        }

        // rule 2 if the line's chunk model is dirty
        MutableChunkModel model = this.midiChunkModel;
        // Only the base flag and the model's own flag count here; unlike the editor line, the
        // dirty flags of single chunks are not checked and no lock is taken.
        if (model != null) {
            if (model.isDirty()) {
                return true;
            }
        }

        // rule 3 it's not dirty
        return false;
    }

    @Override
    public void clearLineDirty() {
        // Clears the base flag, then the model's flag; with no model only the base flag is
        // cleared.
        super.clearLineDirty();

        // rule 2 something dirty?
        MutableChunkModel model = this.midiChunkModel;
        if (model != null) {
            model.clearDirty();
        }
    }

    // ---------- time ----------

    public long computeTimeLength() {
        MutableChunkModel model = this.midiChunkModel;
        // Delegates to the chunk model, or gives 0 when there is no model.
        return (model == null) ? 0 : model.computeTimeLength();
    }

}
