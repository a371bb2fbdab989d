/*
 * Supplies the audio player's tool actions: each nested action resolves the tool context of the
 * invoking component and forwards one command to the player panel, but only when that context is
 * the player's own type and a panel is attached. Every invoke quietly does nothing on a null or
 * foreign context or a missing panel. The two toggle actions also override refreshInstance to copy
 * panel state back into a JToggleButton or JCheckBoxMenuItem, so the control's selected look
 * follows the player rather than the last click. The outer class only groups these actions and
 * cannot be instantiated.
 */
package com.peltadex.audio.player;

import com.dravivik.util.tooling.TAction;
import com.dravivik.util.tooling.TToggleAction;
import com.dravivik.util.tooling.ToolContext;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JToggleButton;

public class PeltaDexAudioPlayerExtensions {
    private PeltaDexAudioPlayerExtensions() {
    }

    public static class StartPlaybackAction extends TAction {
        public StartPlaybackAction() {
            super();
        }

        /**
         * The context is resolved from the invoking instance by the inherited lookup; a null
         * context ends the call before the type check.
         */
        public void invoke(Object instance) {
            PeltaDexAudioPlayerToolContext wmaptc;
            PeltaDexAudioPlayerPanel panel;
            ToolContext context = getToolContext(instance);
            if (context == null) return;
            // Contexts of any other type are ignored, so the action does nothing when bound
            // outside the player.
            if (context instanceof PeltaDexAudioPlayerToolContext) {
                wmaptc = (PeltaDexAudioPlayerToolContext) context;
                panel = wmaptc.getPeltaDexAudioPlayerPanel();
                // A player context can exist without a panel; the command is then dropped instead
                // of failing.
                if (panel == null) return;
                panel.play();
            }
        }
    }

    /**
     * Same context and panel guards as the start action, differing only in the panel call.
     */
    public static class StopPlaybackAction extends TAction {
        public StopPlaybackAction() {
            super();
        }

        public void invoke(Object instance) {
            PeltaDexAudioPlayerToolContext wmaptc;
            PeltaDexAudioPlayerPanel panel;
            ToolContext context = getToolContext(instance);
            if (context == null) return;
            if (context instanceof PeltaDexAudioPlayerToolContext) {
                wmaptc = (PeltaDexAudioPlayerToolContext) context;
                panel = wmaptc.getPeltaDexAudioPlayerPanel();
                if (panel == null) return;
                panel.stop();
            }
        }
    }

    /**
     * Same guarded dispatch as the start action; next and previous are left entirely to the panel.
     */
    public static class SkipNextAction extends TAction {
        public SkipNextAction() {
            super();
        }

        public void invoke(Object instance) {
            PeltaDexAudioPlayerToolContext wmaptc;
            PeltaDexAudioPlayerPanel panel;
            ToolContext context = getToolContext(instance);
            if (context == null) return;
            if (context instanceof PeltaDexAudioPlayerToolContext) {
                wmaptc = (PeltaDexAudioPlayerToolContext) context;
                panel = wmaptc.getPeltaDexAudioPlayerPanel();
                if (panel == null) return;
                panel.skipNext();
            }
        }
    }

    public static class SkipPrevAction extends TAction {
        public SkipPrevAction() {
            super();
        }

        public void invoke(Object instance) {
            PeltaDexAudioPlayerToolContext wmaptc;
            PeltaDexAudioPlayerPanel panel;
            ToolContext context = getToolContext(instance);
            if (context == null) return;
            if (context instanceof PeltaDexAudioPlayerToolContext) {
                wmaptc = (PeltaDexAudioPlayerToolContext) context;
                panel = wmaptc.getPeltaDexAudioPlayerPanel();
                if (panel == null) return;
                panel.skipPrev();
            }
        }
    }

    /**
     * Invoke only asks the panel to flip pause and resume; the control's selected flag is set in
     * refreshInstance from the panel's reported state, not from the click.
     */
    public static class TogglePauseResumeAction extends TToggleAction {
        public TogglePauseResumeAction() {
            super();
        }

        public void invoke(Object instance) {
            PeltaDexAudioPlayerToolContext wmaptc;
            PeltaDexAudioPlayerPanel panel;
            ToolContext context = getToolContext(instance);
            if (context == null) return;
            if (context instanceof PeltaDexAudioPlayerToolContext) {
                wmaptc = (PeltaDexAudioPlayerToolContext) context;
                panel = wmaptc.getPeltaDexAudioPlayerPanel();
                if (panel == null) return;
                panel.togglePauseResume();
            }
        }

        @Override
        protected void refreshInstance(Object instance) {
            // The base toggle refresh runs first; the panel state then overrides its selection,
            // and a null instance stops right after the base refresh.
            super.refreshInstance(instance);
            if (instance == null) return;
            PeltaDexAudioPlayerToolContext wmaptc;
            PeltaDexAudioPlayerPanel panel;
            ToolContext context = getToolContext(instance);
            if (context == null) return;
            if (context instanceof PeltaDexAudioPlayerToolContext) {
                wmaptc = (PeltaDexAudioPlayerToolContext) context;
                panel = wmaptc.getPeltaDexAudioPlayerPanel();
                if (panel == null) return;
                int state = panel.getPlayerState();
                // Selected only when the panel reports state 2; any other state value, including
                // an unrecognised one, shows the control unselected.
                boolean sel = (state == 2);
                // Only these two Swing toggle types are updated; any other component keeps the
                // selection the base refresh gave it.
                if (instance instanceof JToggleButton) ((JToggleButton) instance).setSelected(sel);
                else if (instance instanceof JCheckBoxMenuItem)
                    ((JCheckBoxMenuItem) instance).setSelected(sel);
            }
        }
    }

    /**
     * Unlike pause and resume, invoke here takes the new mode from the control itself rather than
     * asking the panel to flip.
     */
    public static class ToggleShuffleModeAction extends TToggleAction {
        public ToggleShuffleModeAction() {
            super();
        }

        public void invoke(Object instance) {
            PeltaDexAudioPlayerToolContext wmaptc;
            PeltaDexAudioPlayerPanel panel;
            ToolContext context = getToolContext(instance);
            if (context == null) return;
            if (context instanceof PeltaDexAudioPlayerToolContext) {
                wmaptc = (PeltaDexAudioPlayerToolContext) context;
                panel = wmaptc.getPeltaDexAudioPlayerPanel();
                if (panel == null) return;
                // The control's current selected flag becomes the requested shuffle mode, e.g. a
                // checked menu item turns shuffle on.
                boolean shuffle = isSelected(instance);
                panel.setShuffleMode(shuffle);
            }
        }

        @Override
        protected void refreshInstance(Object instance) {
            super.refreshInstance(instance);
            if (instance == null) return;
            PeltaDexAudioPlayerToolContext wmaptc;
            PeltaDexAudioPlayerPanel panel;
            ToolContext context = getToolContext(instance);
            if (context == null) return;
            if (context instanceof PeltaDexAudioPlayerToolContext) {
                wmaptc = (PeltaDexAudioPlayerToolContext) context;
                panel = wmaptc.getPeltaDexAudioPlayerPanel();
                if (panel == null) return;
                // Refresh copies the panel's actual shuffle mode back, so the control shows what
                // the panel holds even if that differs from the requested mode.
                boolean sel = panel.isShuffleMode();
                if (instance instanceof JToggleButton) ((JToggleButton) instance).setSelected(sel);
                else if (instance instanceof JCheckBoxMenuItem)
                    ((JCheckBoxMenuItem) instance).setSelected(sel);
            }
        }
    }

    /**
     * A plain action, not a toggle: it opens the panel's mapping dialog behind the same context
     * and panel guards as the others.
     */
    public static class EditMidiMappingsAction extends TAction {
        public EditMidiMappingsAction() {
            super();
        }

        public void invoke(Object instance) {
            PeltaDexAudioPlayerToolContext wmaptc;
            PeltaDexAudioPlayerPanel panel;
            ToolContext context = getToolContext(instance);
            if (context == null) return;
            if (context instanceof PeltaDexAudioPlayerToolContext) {
                wmaptc = (PeltaDexAudioPlayerToolContext) context;
                panel = wmaptc.getPeltaDexAudioPlayerPanel();
                if (panel == null) return;
                panel.showMidiMappingDialog();
            }
        }
    }
}
