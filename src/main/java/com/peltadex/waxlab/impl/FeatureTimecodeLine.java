/*
 * A timecode line feature with three toggle widgets: scratch recording, real-time scratching and
 * scratch playback. Each widget's setSelected ignores repeated values and then calls checkEnable,
 * which enables the feature while at least one widget is selected. Scratching and playback refuse
 * to be selected together. On mediation the three selection flags and the start line offset go to
 * the ScratchManager, and the prepare/release handler calls are passed straight to it;
 * fireFeatureSynced copies the feature's active state onto every widget.
 */
package com.peltadex.waxlab.impl;

import com.dravivik.util.Tools;

import javax.swing.Icon;

public class FeatureTimecodeLine extends CommonLineFeature {

    public static final String NAME = "TimecodeLine";

    /**
     * The same line object is passed to the superclass and to each of the three widgets, so they
     * all belong to one line.
     */
    private final DefaultTimecodeLine timecodeLine;

    private final WidgetTimecodeRecorder widgetTimecodeRecorder;

    private final WidgetTimecodeScratcher widgetTimecodeScratcher;

    private final WidgetTimecodePlayer widgetTimecodePlayer;

    /**
     * Not final and replaceable through setScratchManager; mediateFeature and the prepare/release
     * overrides dereference it without a null check.
     */
    private ScratchManager scratchManager;

    ///////////////////////////////////////////////////////////////////////////

    protected class WidgetTimecodeRecorder extends AbstractLineWidget {

        public static final String NAME = "TimecodeRecorder";

        public static final String TOOLTIP = "Scratch Recording";

        ///////////////////////////////////////////////////////////////////////

        public WidgetTimecodeRecorder(AbstractLine line) {
            super(line, NAME);
            setTooltip(TOOLTIP);
        }

        @Override
        protected Icon createDisabledIcon16() {
            return Tools.getIcon(getClass(), "/com/peltadex/waxlab/impl/icons/feature_record_disabled_icon16.png");
        }

        @Override
        protected Icon createEnabledIcon16() {
            return Tools.getIcon(getClass(), "/com/peltadex/waxlab/impl/icons/feature_record_enabled_icon16.png");
        }

        @Override
        protected Icon createActiveIcon16() {
            return Tools.getIcon(getClass(), "/com/peltadex/waxlab/impl/icons/feature_record_active_icon16.png");
        }

        @Override
        protected synchronized void setSelected(boolean selected) {
            // Returning on an unchanged value keeps repeated toggles from calling checkEnable
            // again.
            if(selected == isSelected()) {
                return;
            }

            super.setSelected(selected);

            // Recomputes the outer feature's enabled state from all three widgets after this
            // change.
            FeatureTimecodeLine.this.checkEnable();
        }

    }

    ///////////////////////////////////////////////////////////////////////////

    protected class WidgetTimecodeScratcher extends AbstractLineWidget {

        public static final String NAME = "TimecodeScratcher";

        public static final String TOOLTIP = "Real-Time Scratching";

        ///////////////////////////////////////////////////////////////////////

        public WidgetTimecodeScratcher(AbstractLine line) {
            super(line, NAME);
            setTooltip(TOOLTIP);
        }

        @Override
        protected Icon createDisabledIcon16() {
            return Tools.getIcon(getClass(), "/com/peltadex/waxlab/impl/icons/feature_scratch_disabled_icon16.png");
        }

        @Override
        protected Icon createEnabledIcon16() {
            return Tools.getIcon(getClass(), "/com/peltadex/waxlab/impl/icons/feature_scratch_enabled_icon16.png");
        }

        @Override
        protected Icon createActiveIcon16() {
            return Tools.getIcon(getClass(), "/com/peltadex/waxlab/impl/icons/feature_scratch_active_icon16.png");
        }

        @Override
        protected synchronized void setSelected(boolean selected) {
            if(selected == isSelected()) {
                return;
            }

            // Selecting scratching is refused while playback is selected, but deselecting is
            // always allowed; with playback on, a call with true leaves scratching off and does
            // not call checkEnable.
            if(selected && widgetTimecodePlayer.isSelected()) {
                return;
            }

            super.setSelected(selected);

            FeatureTimecodeLine.this.checkEnable();
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    protected class WidgetTimecodePlayer extends AbstractLineWidget {

        public static final String NAME = "TimecodePlayer";

        public static final String TOOLTIP = "Scratch Playback";

        ///////////////////////////////////////////////////////////////////////

        public WidgetTimecodePlayer(AbstractLine line) {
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

        @Override
        protected synchronized void setSelected(boolean selected) {
            if(selected == isSelected()) {
                return;
            }

            // The mirror of the scratcher rule: playback can't be selected while real-time
            // scratching is selected.
            if(selected && widgetTimecodeScratcher.isSelected()) {
                return;
            }

            super.setSelected(selected);

            FeatureTimecodeLine.this.checkEnable();
        }

    }

    ///////////////////////////////////////////////////////////////////////////

    public FeatureTimecodeLine(DefaultTimecodeLine timecodeLine, ScratchManager scratchManager) {
        super(timecodeLine, NAME);
        this.timecodeLine = timecodeLine;
        this.scratchManager = scratchManager;

        // The widgets are built after the scratch manager is stored. Their setSelected methods
        // reach the sibling widgets through these final fields.
        this.widgetTimecodeRecorder = new WidgetTimecodeRecorder(timecodeLine);
        this.widgetTimecodeScratcher = new WidgetTimecodeScratcher(timecodeLine);
        this.widgetTimecodePlayer = new WidgetTimecodePlayer(timecodeLine);
    }

    public final DefaultTimecodeLine getTimecodeLine() {
        return timecodeLine;
    }

    public final WidgetTimecodeRecorder getWidgetTimecodeRecorder() {
        return widgetTimecodeRecorder;
    }

    public final WidgetTimecodeScratcher getWidgetTimecodeScratcher() {
        return widgetTimecodeScratcher;
    }

    public final WidgetTimecodePlayer getWidgetTimecodePlayer() {
        return widgetTimecodePlayer;
    }

    protected ScratchManager getScratchManager() {
        return scratchManager;
    }

    protected void setScratchManager(ScratchManager scratchManager) {
        this.scratchManager = scratchManager;
    }

    /**
     * Synchronized on the feature, while each widget's setSelected is synchronized on the widget
     * itself, so this runs holding both locks.
     */
    protected synchronized void checkEnable() {
        final boolean enable = widgetTimecodeRecorder.isSelected()
            || widgetTimecodeScratcher.isSelected()
            || widgetTimecodePlayer.isSelected();

        // When the enabled flag would not change (for example the recorder is on and the scratcher
        // is then turned on, so it stays true), invalidate() is called so the new mix of flags is
        // still acted on. Otherwise setEnabled applies the change.
        if(enable == isEnabled()) {
            invalidate();
        } else {
            setEnabled(enable);
        }
    }

    @Override
    protected void fireFeatureSynced() {
        super.fireFeatureSynced();
        // Runs after the superclass notification, so the widgets show the active state the sync
        // just settled on.
        final boolean active = isActive();
        widgetTimecodeRecorder.setActive(active);
        widgetTimecodeScratcher.setActive(active);
        widgetTimecodePlayer.setActive(active);
    }

    @Override
    protected void mediateFeature(SyncFeature syncFeature) {
        final SyncMediator mediator = getMediator();
        // Without a mediator nothing is sent to the scratch manager.
        if(mediator == null) {
            return;
        }

        final long lineOfs = syncFeature.getStartLineOfs();

        // The selections are read once, here at mediation time. A toggle made after this reaches
        // the scratch manager only on a later mediation.
        final boolean enableRecorder = widgetTimecodeRecorder.isSelected();
        final boolean enableScratcher = widgetTimecodeScratcher.isSelected();
        final boolean enablePlayback = widgetTimecodePlayer.isSelected();

        scratchManager.mediateFeature(mediator, lineOfs, enableRecorder, enableScratcher, enablePlayback);
    }

    @Override
    protected void prepareSyncHandler(SyncHandler syncHandler, WaxLabAudioSyncGroup audioSyncGroup, long lineOfs, long studioTime, long masterTime) {
        // Each of the three overloads (audio sync group, MIDI input, MIDI output) passes its
        // arguments unchanged to the matching ScratchManager overload.
        scratchManager.prepareSyncHandler(syncHandler, audioSyncGroup, lineOfs, studioTime, masterTime);
    }

    @Override
    protected void prepareSyncHandler(SyncHandler syncHandler, WaxLabMidiInputPort midiInputPort, long lineOfs, long studioTime, long masterTime) {
        scratchManager.prepareSyncHandler(syncHandler, midiInputPort, lineOfs, studioTime, masterTime);
    }

    @Override
    protected void prepareSyncHandler(SyncHandler syncHandler, WaxLabMidiOutputPort midiOutputPort, long lineOfs, long studioTime, long masterTime) {
        scratchManager.prepareSyncHandler(syncHandler, midiOutputPort, lineOfs, studioTime, masterTime);
    }

    @Override
    protected void releaseSyncHandler(SyncHandler syncHandler) {
        // Release is delegated as well, so the scratch manager owns every handler it prepares.
        scratchManager.releaseSyncHandler(syncHandler);
    }

}
