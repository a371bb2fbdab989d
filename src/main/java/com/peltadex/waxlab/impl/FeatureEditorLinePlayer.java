/*
 * Drives playback for an editor line through a scratch manager. Selecting the line's widget turns
 * the feature's enabled flag on or off, and each sync pass copies the feature's active state onto
 * the widget. Mediation passes the sync feature's start offset to the scratch manager. The prepare
 * and release hooks for sync handlers are empty here.
 */
package com.peltadex.waxlab.impl;

import com.dravivik.util.Tools;

import javax.swing.Icon;

public class FeatureEditorLinePlayer extends CommonLineFeature {
    public static final String NAME = "EditorLinePlayer";

    private final DefaultEditorLine editorLine;
    private final WidgetEditorPlayer widgetEditorPlayer;
    /**
     * Not final, because setScratchManager may replace it; mediateFeature reads it through
     * getScratchManager on every pass, so a replacement takes effect at the next mediation.
     */
    private ScratchManager scratchManager;

    protected class WidgetEditorPlayer extends AbstractLineWidget {
        public static final String NAME = "EditorPlayer";
        public static final String TOOLTIP = "Scratch-Editor Playback";

        public WidgetEditorPlayer(AbstractLine line) {
            super(line, NAME);
            setTooltip(TOOLTIP);
        }

        @Override
        protected Icon createDisabledIcon16() {
            return Tools.getIcon(getClass(), "/com/peltadex/waxlab/impl/icons/feature_play_disabled_icon16.png");
        }

        @Override
        protected Icon createEnabledIcon16() {
            return Tools.getIcon(getClass(), "/com/peltadex/waxlab/impl/icons/feature_play_enabled_icon16.png");
        }

        @Override
        protected Icon createActiveIcon16() {
            return Tools.getIcon(getClass(), "/com/peltadex/waxlab/impl/icons/feature_play_active_icon16.png");
        }

        /**
         * The base class records the selection first, then the outer feature recomputes
         * enablement. This takes the widget's lock and then the feature's lock, since checkEnable
         * is also synchronized.
         */
        protected synchronized void setSelected(boolean sel) {
            super.setSelected(sel);
            FeatureEditorLinePlayer.this.checkEnable();
        }
    }

    public FeatureEditorLinePlayer(DefaultEditorLine editorLine, ScratchManager audioScratchManager) {
        super(editorLine, NAME);

        this.editorLine = editorLine;
        this.widgetEditorPlayer = new WidgetEditorPlayer(editorLine);
        this.scratchManager = audioScratchManager;
    }

    public final DefaultEditorLine getEditorLine() {
        return this.editorLine;
    }

    public final WidgetEditorPlayer getWidgetEditorPlayer() {
        return widgetEditorPlayer;
    }

    /**
     * The enabled flag depends only on the widget being selected; no port or manager state is
     * consulted.
     */
    protected synchronized void checkEnable() {
        setEnabled(widgetEditorPlayer.isSelected());
    }

    /**
     * The base notification runs first, so isActive reflects the state just synced when it is
     * copied onto the widget.
     */
    protected void fireFeatureSynced() {
        super.fireFeatureSynced();

        boolean active = isActive();
        widgetEditorPlayer.setActive(active);
    }

    protected ScratchManager getScratchManager() {
        return this.scratchManager;
    }

    protected void setScratchManager(ScratchManager value) {
        this.scratchManager  = value;
    }


    /**
     * Returns without effect while no mediator is attached. Otherwise it forwards the mediator and
     * the sync feature's start line offset, with three fixed flags, to the current scratch
     * manager.
     */
    protected void mediateFeature(SyncFeature syncFeature) {
        SyncMediator mediator = getMediator();
        if (mediator == null) {
            return;
        }

        long lineOfs = syncFeature.getStartLineOfs();
        ScratchManager scrMgr = getScratchManager();
        scrMgr.mediateFeature(mediator, lineOfs, false, false, true);
    }

    protected void prepareSyncHandler(SyncHandler syncHandler, WaxLabAudioSyncGroup syncGroup, long lineOfs, long studioTime, long masterTime) {
    }

    protected void prepareSyncHandler(SyncHandler syncHandler, WaxLabMidiInputPort midiPort, long lineOfs, long studioTime, long masterTime) {
    }

    protected void prepareSyncHandler(SyncHandler syncHandler, WaxLabMidiOutputPort midiPort, long lineOfs, long studioTime, long masterTime) {
    }

    protected void releaseSyncHandler(SyncHandler syncHandler) {
    }
}
