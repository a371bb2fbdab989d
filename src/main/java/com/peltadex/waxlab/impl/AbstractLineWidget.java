/*
 * Provides the base for a named widget on a line. Each widget can be selected and active, draws
 * lazily created icons, and owns MIDI actions. The constructor builds three actions, which select,
 * deselect and toggle the widget through the line's selection methods. Incoming MIDI messages are
 * filtered on the calling thread, and the action then runs on the Swing event thread. Changes to
 * selection or activity post a widget-changed event, so the line rebuilds its aggregated widget
 * MIDI data and informs its listeners.
 */
package com.peltadex.waxlab.impl;

import com.dravivik.util.Platform;
import com.peltadex.midi.MidiAction;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.LineMidiMapping;
import com.peltadex.waxlab.LineWidget;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.midi.MidiMessage;
import javax.sound.midi.ShortMessage;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

public abstract class AbstractLineWidget implements LineWidget {

    protected class FireWidgetChanged implements Runnable {
        public void run() {
            line.fireWidgetChanged(AbstractLineWidget.this);
        }
    }

    protected abstract class AbstractWidgetMidiAction implements MidiAction {
        public AbstractWidgetMidiAction(String actionName) {
            this.actionName = actionName;
        }

        /**
         * The name is computed on each call from the line, so it follows the line's current name;
         * getTitle returns the bare action name.
         */
        public String getName() {
            return LineMidiMapping.formatLineAction(line, actionName);
        }

        public String getTitle() {
            return actionName;
        }

        public String toString() {
            return super.toString() + "[name=" + getName() + "]";
        }

        public void invoke(final long time, final int status, final int data1, final int data2) {
            // The mask removes the channel nibble. For example, status 0x93 becomes 0x90 (note on,
            // channel index 3). Only control change and note on are acted on. A value or velocity
            // of 0 is ignored, so a note on with velocity 0 and a controller set to 0 do nothing.
            // For example, data2 of 64 passes and execute is queued.
            switch (status & 0xF0) {
                case ShortMessage.CONTROL_CHANGE:
                case ShortMessage.NOTE_ON: {
                    if (data2 < 1) {
                        return;
                    }

                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            try {
                            	AbstractWidgetMidiAction.this.execute(time, status, data1, data2);
                            } catch (Throwable e) {
                                // Any exception or error thrown by execute is logged rather than
                                // left to propagate on the event thread.
                                logger.log(Level.SEVERE, e.getMessage(), e);
                            }
                        }
                    });
                    break;
                }

                default: break;
            }
        }

        /**
         * System exclusive messages are ignored by widget actions.
         */
        public void systemExclusive(long time, MidiMessage mm) {
        }

        protected abstract void execute(long time, int status, int data1, int data2);

        private final String actionName;
    }

    protected class EnableMidiAction extends AbstractWidgetMidiAction {
        public EnableMidiAction(String name) {
            super(name);
        }

        protected void execute(long time, int status, int data1, int data2) {
            line.setLineWidgetSelected(AbstractLineWidget.this, true);
        }
    }

    protected class DisableMidiAction extends AbstractWidgetMidiAction {
        public DisableMidiAction(String name) {
            super(name);
        }

        protected void execute(long time, int status, int data1, int data2) {
            line.setLineWidgetSelected(AbstractLineWidget.this, false);
        }
    }

    protected class ToggleMidiAction extends AbstractWidgetMidiAction {
        public ToggleMidiAction(String name) {
            super(name);
        }

        protected void execute(long time, int status, int data1, int data2) {
            line.toggleLineWidgetSelected(AbstractLineWidget.this);
        }
    }

    /**
     * A null line fails at once. initMidiActions runs from this constructor, so a subclass
     * override runs before the subclass's own fields are initialized.
     */
    public AbstractLineWidget(AbstractLine line, String name) {
        if (line == null) {
            throw new NullPointerException("line is null");
        }
        this.line = line;
        this.name = name;
        initMidiActions();
    }

    public String toString() {
        return super.toString() + "[" + getName() + "]";
    }

    public final Line getLine() {
        return line;
    }

    public final String getName() {
        return name;
    }

    public String getTooltip() {
        return tooltip;
    }

    protected void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public final synchronized boolean isSelected() {
        return selected;
    }

    /**
     * Only a real change is recorded, and the line's widget-changed event is posted to the Swing
     * event thread.
     */
    protected synchronized void setSelected(boolean selected) {
        if (this.selected == selected) {
            return;
        }
        this.selected = selected;
        SwingUtilities.invokeLater(fireWidgetChanged);
    }

    public final boolean isActive() {
        return active;
    }

    final void setActive(boolean active) {
        if (this.active == active) {
            return;
        }
        this.active = active;
        SwingUtilities.invokeLater(fireWidgetChanged);
    }

    /**
     * Returns a copy, and an empty array when no actions are set.
     */
    public MidiAction[] getMidiActions() {
        MidiAction[] orig = midiActions;
        int num = orig == null ? 0 : orig.length;
        MidiAction[] arr = new MidiAction[num];
        if (num > 0)
            System.arraycopy(orig, 0, arr, 0, num);
        return arr;
    }

    protected void setMidiActions(MidiAction[] midiActions) {
        this.midiActions = midiActions;
    }

    public MidiAction getToggleMidiAction() {
        return toggleMidiAction;
    }

    protected void setToggleMidiAction(MidiAction toggleMidiAction) {
        this.toggleMidiAction = toggleMidiAction;
    }
    
    public String[] getMidiEvents() {
        String[] orig = midiEvents;
        int num = orig == null ? 0 : orig.length;
        String[] arr = new String[num];
        if (num > 0)
            System.arraycopy(orig, 0, arr, 0, num);
        return arr;
    }

    protected void setMidiEvents(String[] midiEvents) {
        this.midiEvents = midiEvents;
    }
    
    /**
     * The action names are the prefix followed by the widget name, for example "Toggle" plus
     * "Mute" gives "Toggle" "Mute" joined as "ToggleMute". The toggle action is also stored on its
     * own for getToggleMidiAction.
     */
    protected void initMidiActions() {
        MidiAction midiActionEnable = new EnableMidiAction(PREFIX_WIDGET_ENABLE + name);
        MidiAction midiActionDisable = new DisableMidiAction(PREFIX_WIDGET_DISABLE + name);
        MidiAction midiActionToggle = new ToggleMidiAction(PREFIX_WIDGET_TOGGLE + name);

        setMidiActions(new MidiAction[] {
            midiActionEnable,
            midiActionDisable,
            midiActionToggle
        });

        setToggleMidiAction(midiActionToggle);
    }

    /**
     * The kind argument does not change the result, since every value falls to default. The icon
     * is created on first use and cached afterwards; the same holds for the two methods below.
     */
    public Icon getUnselectedIcon(int kind) {
        switch (kind) {
            default:
               if (iconDisabled16 == null) {
                    iconDisabled16 = createDisabledIcon16();
                }
                return iconDisabled16;
        }
    }

    public Icon getSelectedIcon(int kind) {
        switch (kind) {
            default:
                if (iconEnabled16 == null) {
                    iconEnabled16 = createEnabledIcon16();
                }
                return iconEnabled16;
        }
    }

    public Icon getActiveIcon(int kind) {
        switch (kind) {
            default:
                if (iconActive16 == null) {
                    iconActive16 = createActiveIcon16();
                }
                return iconActive16;
        }
    }

    protected abstract Icon createDisabledIcon16();
    
    protected abstract Icon createEnabledIcon16();
    
    protected abstract Icon createActiveIcon16();

    private static final Logger logger = Platform.getLogger(AbstractLineWidget.class);

    protected static final String PREFIX_WIDGET_ENABLE = "Enable";
    protected static final String PREFIX_WIDGET_DISABLE = "Disable";
    protected static final String PREFIX_WIDGET_TOGGLE = "Toggle";

    private final AbstractLine line;
    private final String name;
    private String tooltip;

    private boolean selected;
    private boolean active;

    private MidiAction[] midiActions;
    private MidiAction toggleMidiAction;
    private String[] midiEvents;

    private Icon iconDisabled16;
    private Icon iconEnabled16;
    private Icon iconActive16;

    private final FireWidgetChanged fireWidgetChanged = new FireWidgetChanged();
}
