/*
 * Represents an editor line whose chunks live in its own DefaultChunkModel and whose playback runs
 * through the scratch deck and scratch manager inherited from AbstractScratchLine. Construction
 * builds the chunk model first, then the player feature, then its widget, and only then installs a
 * default config, so setEditorLineConfig can push that config onto a widget that already exists.
 * The config and the player widget are kept in step both ways: setEditorLineConfig copies the
 * playback flag into the widget, and fireWidgetChanged copies the widget's selection back into the
 * config. The dirty state combines the base line flag, the chunk model flag and the flag of each
 * editor chunk.
 */
package com.peltadex.waxlab.impl;

import com.dravivik.util.lock.ReadWriteLock;
import com.peltadex.editor.WaxEditorModel;
import com.peltadex.model.ChunkModel;
import com.peltadex.model.LineChunk;
import com.peltadex.model.MutableChunkModel;
import com.peltadex.model.impl.DefaultChunkModel;
import com.peltadex.waxlab.EditorLine;
import com.peltadex.waxlab.EditorLineConfig;
import com.peltadex.waxlab.LineConfig;
import com.peltadex.waxlab.LineFeature;
import com.peltadex.waxlab.LineWidget;
import com.peltadex.waxlab.ScratchLineConfig;
import com.peltadex.waxlab.WaxLabPortInfo;

public class DefaultEditorLine extends AbstractScratchLine implements EditorLine {

    /**
     * Shared zero-length result of getEditorChunks when there is no model or no editor chunk;
     * because it is empty, giving the same instance to every caller does no harm.
     */
    public static final WaxEditorModel[] NO_EDITOR_CHUNKS = new WaxEditorModel[0];

    /**
     * Frame type the constructor writes into the default config; it reaches the scratch manager
     * through setEditorLineConfig.
     */
    public static final int DEFAULT_PLAYBACK_FRAME_TYPE = 2;

    private DefaultChunkModel editorChunkModel;

    /**
     * Initializes a wax line object with the given lock object.
     *
     * @param lock the lock object
     */
    public DefaultEditorLine(ReadWriteLock lock) {
        super(lock);

        // The chunk model is created before the features because getChunkModel and the dirty
        // checks read it.
        this.editorChunkModel = createDefaultChunkModel();

        // Order matters: initLineFeatures creates the player feature through its lazy getter,
        // while initLineWidgets reads the featureEditorLinePlayer field directly, so swapping
        // these two calls would dereference null.
        initLineFeatures();
        initLineWidgets();

        // The config is set last because setEditorLineConfig only updates the player widget once
        // the feature exists.
        EditorLineConfig elc = new EditorLineConfig();
        elc.setPlaybackFrameType(DEFAULT_PLAYBACK_FRAME_TYPE);
        setEditorLineConfig(elc);
    }

    // ---------- EditorLineConfig ----------

    private EditorLineConfig editorLineConfig;

    @Override
    public synchronized EditorLineConfig getEditorLineConfig() {
        return this.editorLineConfig;
    }

    @Override
    public synchronized void setEditorLineConfig(EditorLineConfig editorLineConfig) {
        this.editorLineConfig = editorLineConfig;
        // Every call marks the line dirty, including one that passes null or the current config.
        setLineDirty();

        // apply the config to the scratch deck, forcing it if there is no scratch player yet
        WaxLabScratchDeck scratchDeck = this.scratchDeck;
        if (scratchDeck != null) {
            boolean force = (scratchDeck.getScratchPlayer() == null);
            scratchDeck.applyScratchLineConfig(editorLineConfig, force);
        }

        ScratchManager scratchManager = this.scratchManager;
        if (scratchManager != null) {


            // With a null config the manager gets frame type -1 and null port arrays, so
            // post-fader output is switched off.
            int playFrameType = -1;
            WaxLabPortInfo[] audioPreFaderPorts = null;
            WaxLabPortInfo[] audioPostFaderPorts = null;
            if (editorLineConfig != null) {
                playFrameType = editorLineConfig.getPlaybackFrameType();
                audioPostFaderPorts = editorLineConfig.getPlaybackPorts();
            }
            scratchManager.setAudioFrameType(playFrameType);
            scratchManager.setAudioPreFaderPorts(audioPreFaderPorts);
            scratchManager.setAudioPostFaderPorts(audioPostFaderPorts);
            // The playback ports are the editor line's output: its post-fader side.
            scratchManager.setAudioPostFaderEnabled(audioPostFaderPorts != null);
        }

        // set widgets
        if (featureEditorLinePlayer != null) {
            // A null config leaves the player widget deselected.
            boolean playerEnabled = false;
            if (editorLineConfig != null) {
                playerEnabled = editorLineConfig.isPlaybackEnabled();
            }
            featureEditorLinePlayer.getWidgetEditorPlayer().setSelected(playerEnabled);
        }
    }

    // ---------- LineConfig ----------

    public synchronized LineConfig getLineConfig() {
        // The single EditorLineConfig also serves as the generic line config and the scratch line
        // config, so all three getters return the same object.
        return this.editorLineConfig;
    }

    // ---------- ScratchLineConfig ----------

    @Override
    public synchronized ScratchLineConfig getScratchLineConfig() {
        return this.editorLineConfig;
    }

    // ---------- access ----------

    @Override
    public WaxEditorModel[] getEditorChunks() {
        // Returns only the chunks that are WaxEditorModel instances, in model order; for chunks
        // [editor A, other B, editor C] the first pass counts 2 and the second fills [A, C].
        MutableChunkModel model = this.editorChunkModel;
        if (model == null) {
            return NO_EDITOR_CHUNKS;
        }

        // iterate twice: count first to size the array, then fill it
        try {
            // Both passes run under one read lock so the count and the fill see the same chunks,
            // and finally releases it on every exit, including the early empty return.
            this.lock.lockRead();
            int num = 0;
            int n = model.getChunkCount();
            for (int i = 0; i < n; i++) {
                LineChunk chunk = model.getChunkAt(i);
                if (chunk instanceof WaxEditorModel) {
                    num++;
                }
            }
            if (num < 1) {
                return NO_EDITOR_CHUNKS;
            }

            WaxEditorModel[] chunks = new WaxEditorModel[num];
            int idx = 0;
            for (int i = 0; i < n; i++) {
                LineChunk chunk = model.getChunkAt(i);
                if (chunk instanceof WaxEditorModel) {
                    chunks[idx++] = (WaxEditorModel) chunk;
                }
            }
            return chunks;
        } finally {
            this.lock.unlockRead();
        }
    }

    // ---------- capabilities ----------

    public boolean isPlaybackSupported() {
        // Editor lines offer playback only; recording is reported as unsupported.
        return true;
    }

    public boolean isRecordingSupported() {
        return false;
    }

    // ---------- FeatureEditorLinePlayer ----------

    private FeatureEditorLinePlayer featureEditorLinePlayer;

    /**
     * Creates the feature on first call; the constructor triggers this through initLineFeatures.
     */
    public synchronized FeatureEditorLinePlayer getFeatureEditorLinePlayer() {
        if (this.featureEditorLinePlayer == null) {
            this.setFeatureEditorLinePlayer(this.createFeatureEditorLinePlayer());
        }
        return this.featureEditorLinePlayer;
    }

    protected synchronized void setFeatureEditorLinePlayer(FeatureEditorLinePlayer featureEditorLinePlayer) {
        this.featureEditorLinePlayer = featureEditorLinePlayer;
    }

    /**
     * Links the feature and the scratch manager to each other: the manager gets the feature as its
     * line feature, and the feature gets the manager through both its constructor and the setter.
     */
    protected FeatureEditorLinePlayer createFeatureEditorLinePlayer() {
        ScratchManager scratchManager = this.getScratchManager();
        FeatureEditorLinePlayer feature = new FeatureEditorLinePlayer(this, scratchManager);
        scratchManager.setLineFeature(feature);
        feature.setScratchManager(scratchManager);
        return feature;
    }

    // ---------- init ----------

    protected void initLineFeatures() {
        this.addLineFeature(this.getFeatureEditorLinePlayer());
    }

    protected void initLineWidgets() {
        this.addLineWidget(this.featureEditorLinePlayer.getWidgetEditorPlayer());
    }

    // ---------- events ----------

    @Override
    protected synchronized void fireFeatureChanged(LineFeature feature) {
        super.fireFeatureChanged(feature);
    }

    @Override
    protected void fireWidgetChanged(LineWidget widget) {
        // After the base notification, copies the player widget's selection into the config's
        // playback flag. The widget is matched by reference, and a null config, a null widget or
        // any other widget changes nothing.
        super.fireWidgetChanged(widget);

        // update line config
        EditorLineConfig config = this.getEditorLineConfig();   // public, synchronized
        if (config == null) {
            return;
        } else if (widget == null) {
            return;
        }
        if (widget == this.featureEditorLinePlayer.getWidgetEditorPlayer()) {
            config.setPlaybackEnabled(widget.isSelected());
        }
    }

    // ---------- ChunkModel ----------

    public DefaultChunkModel getEditorChunkModel() {
        return this.editorChunkModel;
    }

    @Override
    public ChunkModel getChunkModel() {
        return this.editorChunkModel;
    }

    @Override
    public MutableChunkModel getMutableChunkModel() {
        return this.editorChunkModel;
    }

    // ---------- misc ----------

    @Override
    public boolean isLineDirty() {
        // rule 1 means yes
        if (super.isLineDirty()) {
            return true;
        }

        // rule 2a if the line's chunk model is dirty
        MutableChunkModel model = this.editorChunkModel;
        if (model != null) {
            if (model.isDirty()) {
                return true;
            }

            // rule 2b if any of the line's chunk model's chunks are dirty
            try {
                // Each WaxEditorModel chunk is checked under the read lock, and the first dirty
                // one ends the scan; null and non-editor chunks are skipped.
                this.lock.lockRead();
                int num = model.getChunkCount();
                for (int i = 0; i < num; i++) {
                    LineChunk chunk = model.getChunkAt(i);

                    if (chunk != null) {
                        if (chunk instanceof WaxEditorModel) {
                            WaxEditorModel wem = (WaxEditorModel) chunk;
                            if (wem.isDirty()) {
                                return true;
                            }
                        }
                    }
                }
            } finally {
                this.lock.unlockRead();
            }
        }

        // rule 3 it's not dirty
        return false;
    }

    @Override
    public void clearLineDirty() {
        // Clears the same three layers that isLineDirty checks: the base flag, the model flag and
        // the flag of each editor chunk.
        super.clearLineDirty();

        // rule 2 something dirty?
        MutableChunkModel model = this.editorChunkModel;
        if (model != null) {
            model.clearDirty();

            try {
                this.lock.lockRead();
                int num = model.getChunkCount();
                for (int i = 0; i < num; i++) {
                    LineChunk chunk = model.getChunkAt(i);

                    if (chunk != null) {
                        if (chunk instanceof WaxEditorModel) {
                            WaxEditorModel wem = (WaxEditorModel) chunk;
                            wem.setDirty(false);
                        }
                    }
                }
            } finally {
                this.lock.unlockRead();
            }
        }
    }

    // ---------- time ----------

    public long computeTimeLength() {
        MutableChunkModel model = this.editorChunkModel;
        // Delegates to the chunk model, or gives 0 when there is no model.
        return (model == null) ? 0 : model.computeTimeLength();
    }

}
