package com.peltadex.waxlab.plugin;

import com.peltadex.midi.AbstractMidiAction;
import com.peltadex.waxlab.WaxLab;
import com.peltadex.waxlab.view.AbstractWaxLabPanel;

import javax.sound.midi.MidiMessage;

/**
 * This class contains pre-defined MIDI actions for WaxLab instances.
 * 
 */
public class WaxLabMidiActions {

    /** Private constructor. */
    private WaxLabMidiActions() {
    }

    /**
     * Holds the panel the concrete actions drive. The reference is final and fixed at
     * construction.
     */
    protected static abstract class AbstractWaxLabMidiAction extends
            WaxLabMidiAction {

        protected final AbstractWaxLabPanel waxLabPanel;

        /**
         * Creates a new instance for provided parameters.
         * 
         * @param waxLabPanel
         *            parent WaxLab panel
         * @param name
         *            action name
         * 
         */
        public AbstractWaxLabMidiAction(AbstractWaxLabPanel waxLabPanel,
                String name) {
            super(name);
            this.waxLabPanel = waxLabPanel;
        }
    }

    /** Pre-defined MIDI action for WaxLab panel starting. */
    protected static class StartAction extends AbstractWaxLabMidiAction {

        /**
         * Creates a MIDI action for provided WaxLab panel.
         * 
         * @param waxLabPanel
         *            parent WaxLab panel
         */
        public StartAction(AbstractWaxLabPanel waxLabPanel) {
            // The first string is the action's name; setTitle supplies the separate display text.
            super(waxLabPanel, "Start");
            setTitle("Start");
        }

        @Override
        protected void execute(long time) throws Exception {
            waxLabPanel.actionStart();
        }
    }

    /** Pre-defined MIDI action for WaxLab panel pause. */
    protected static class PauseAction extends AbstractWaxLabMidiAction {

        /**
         * Creates a MIDI action for provided WaxLab panel.
         * 
         * @param waxLabPanel
         *            parent WaxLab panel
         */
        public PauseAction(AbstractWaxLabPanel waxLabPanel) {
            super(waxLabPanel, "Pause");
            setTitle("Pause");
        }

        @Override
        protected void execute(long time) throws Exception {
            waxLabPanel.actionPause();
        }
    }

    /** Pre-defined MIDI action for WaxLab panel stopping. */
    protected static class StopAction extends AbstractWaxLabMidiAction {

        /**
         * Creates a MIDI action for provided WaxLab panel.
         * 
         * @param waxLabPanel
         *            parent WaxLab panel
         */
        public StopAction(AbstractWaxLabPanel waxLabPanel) {
            super(waxLabPanel, "Stop");
            setTitle("Stop");
        }

        @Override
        protected void execute(long time) throws Exception {
            waxLabPanel.actionStop();
        }
    }

    /** Pre-defined MIDI action for WaxLab panel start/pause toggling. */
    protected static class ToggleStartPauseAction extends
            AbstractWaxLabMidiAction {

        /**
         * Creates a MIDI action for provided WaxLab panel.
         * 
         * @param waxLabPanel
         *            parent WaxLab panel
         */
        public ToggleStartPauseAction(AbstractWaxLabPanel waxLabPanel) {
            super(waxLabPanel, "ToggleStartPause");
            setTitle("Toggle Start/Pause");
        }

        /**
         * Reading isActive and acting on it both happen inside one event-thread task from
         * buttonPressed, so two quick presses run one after the other.
         */
        @Override
        protected void execute(long time) throws Exception {
            final boolean active = waxLabPanel.isActive();
            if (active) {
                waxLabPanel.actionPause();
            } else {
                waxLabPanel.actionStart();
            }
        }
    }

    /** Pre-defined MIDI action for WaxLab panel start/stop toggling. */
    protected static class ToggleStartStopAction extends
            AbstractWaxLabMidiAction {

        /**
         * Creates a MIDI action for provided WaxLab panel.
         * 
         * @param waxLabPanel
         *            parent WaxLab panel
         */
        public ToggleStartStopAction(AbstractWaxLabPanel waxLabPanel) {
            super(waxLabPanel, "ToggleStartStop");
            setTitle("Toggle Start/Stop");
        }

        /**
         * The same check as the start/pause toggle, but an active panel is stopped instead of
         * paused.
         */
        @Override
        protected void execute(long time) throws Exception {
            final boolean active = waxLabPanel.isActive();
            if (active) {
                waxLabPanel.actionStop();
            } else {
                waxLabPanel.actionStart();
            }
        }
    }

    /** Pre-defined MIDI action for MIDI lighting refresh. */
    protected static class RefreshMidiLightingAction extends AbstractMidiAction {

        /**
         * Extends AbstractMidiAction rather than WaxLabMidiAction, so invoke runs on the thread
         * that delivers the MIDI message and is not deferred to the event thread.
         */
        private AbstractWaxLabPanel waxLabPanel;

        /**
         * Creates a new instance for provided WaxLab panel.
         * 
         * @param waxLabPanel
         *            WaxLab panel to refresh MIDI lighting for
         */
        public RefreshMidiLightingAction(AbstractWaxLabPanel waxLabPanel) {
            super("RefreshLighting");
            setTitle("Refresh Lighting");
            this.waxLabPanel = waxLabPanel;
        }

        @Override
        public void invoke(long time, int status, int data1, int data2) {
            /* Ignores messages with a zero value */
            if (data2 < 1) {
                // A zero value, such as a note-on with velocity 0 (treated as note-off by MIDI) or
                // a control release, triggers nothing; negative values are dropped too.
                return;
            }

            // The field is not final, so it is read once into a local. The null check and the call
            // then use the same reference.
            final AbstractWaxLabPanel panel = waxLabPanel;
            if (panel != null) {
                final WaxLab waxLab = panel.getWaxLab();
                if (waxLab != null) {
                    waxLab.refreshMidiLightings();
                }
            }
        }

        @Override
        public void systemExclusive(long time, MidiMessage mm) {
            // The superclass handling runs first. The refresh then follows on every
            // system-exclusive message, with no value filter.
            super.systemExclusive(time, mm);

            final AbstractWaxLabPanel panel = waxLabPanel;
            if (panel != null) {
                final WaxLab waxLab = panel.getWaxLab();
                if (waxLab != null) {
                    waxLab.refreshMidiLightings();
                }
            }
        }
    }
}
