/*
 * Shows one numbered button per auto loop that the current deck offers. refreshScratchDeck grows
 * or trims the button array to the deck's loop count, keeping existing buttons.
 * refreshViewSettings picks the loop colour, restyles every button and registers each with the
 * MIDI mapper. Pressing a button toggles that loop on the deck. The deck's started/stopped
 * callbacks mark the matching button selected or not. Both refresh methods synchronize on the
 * panel.
 */
package com.peltadex.waxlab.dvs;

import com.peltadex.swing.ColorButton;
import com.peltadex.swing.ColorButtonAdapter;
import com.peltadex.swing.ColorButtonStyle;
import com.peltadex.waxlab.ScratchDeck;
import com.peltadex.waxlab.view.WaxLabViewSettings;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeckAutoLoopsPanel extends AbstractControlElementPanel {
    private static final long serialVersionUID = 3646179249154503745L;

    private static final Logger logger = Logger.getLogger(DeckAutoLoopsPanel.class.getName());
    
    private ColorButtonStyle styleAutoLoop;
    
    /**
     * Starts empty rather than null, so the length checks work before any deck is set.
     */
    private ColorButton[] autoLoopButtons = new ColorButton[0];

    private DvsButtonsPanel buttonsPanel;
    
    /**
     * The loop index is fixed when the button is created. Action and mouse events are routed the
     * same way: a press toggles the loop, and a release only logs.
     */
    protected class AutoLoopButtonHandler extends ColorButtonAdapter {
        private int autoLoopIndex;
        
        public AutoLoopButtonHandler(int autoLoopIndex) {
            this.autoLoopIndex = autoLoopIndex;
        }

        public void buttonPressed(ActionEvent event) {
            super.buttonPressed(event);
            handleAutoLoopPressed(autoLoopIndex);
        }

        public void buttonPressed(MouseEvent event) {
            super.buttonPressed(event);
            handleAutoLoopPressed(autoLoopIndex);
        }
        
        public void buttonReleased(ActionEvent event) {
            super.buttonReleased(event);
            handleAutoLoopReleased(autoLoopIndex);
        }
        
        public void buttonReleased(MouseEvent event) {
            super.buttonReleased(event);
            handleAutoLoopReleased(autoLoopIndex);
        }

    }

    public DeckAutoLoopsPanel() {
        setLayout(new GridLayout(1, 1));
        setTitle("Auto Loop");
        buttonsPanel = new DvsButtonsPanel();
        add(buttonsPanel);
    }
    
    /**
     * The width weight equals the button count, so four loops report 4x1.
     */
    public void getVariableWeight(ScalableWeight dst) {
        dst.width = autoLoopButtons.length;
        dst.height = 1;
    }

    /**
     * Invalidating the inner panel lets the layout pick up the new preferred sizes.
     */
    public void setVariableFactor(double variableFactor) {
        super.setVariableFactor(variableFactor);
        resizeComponents(autoLoopButtons, variableFactor);
        buttonsPanel.invalidate();
    }
    
    protected synchronized void refreshScratchDeck() {

        ScratchDeck scratchDeck = this.scratchDeck;

        // With no deck the count is zero, which trims the array to empty.
        int newCount = 0;
        if (scratchDeck != null) {
            newCount = scratchDeck.getAutoLoopCount();
        }

        int oldCount = autoLoopButtons.length;
        // Buttons up to the smaller count are reused as they are. Growing from 2 to 4, for
        // example, creates "AutoLoop#2" labelled "3" and "AutoLoop#3" labelled "4".
        if (newCount != oldCount) {
            ColorButton[] arr = new ColorButton[newCount];
            int num = Math.min(oldCount, newCount);
            System.arraycopy(autoLoopButtons, 0, arr, 0, num);
            for (int i = num; i < newCount; i++) {
                // New buttons take the current styleAutoLoop, which is null until
                // refreshViewSettings has run. They get a MIDI action name only when
                // refreshAutoLoopButton is later called for them.
                ColorButton button = createDvsColorButton("AutoLoop#" + i, String.valueOf(i + 1), styleAutoLoop);
                button.addColorButtonListener(new AutoLoopButtonHandler(i));
                button.setToolTipText("Auto-Loop " + button.getText());
                button.setToolTipEnabled(false);
                button.setDisarmed(true);
                button.setRequestFocusEnabled(false);
                arr[i] = button;
            }
            autoLoopButtons = arr;
        }

        // Called even when the count is unchanged, so the inner panel always holds the current
        // array.
        buttonsPanel.setButtons(autoLoopButtons);
    }

    protected synchronized void refreshViewSettings() {

        WaxLabViewSettings viewSettings = getViewSettings();
        if (viewSettings == null) {
            return;
        }
        
        Color col = viewSettings.getDvsAutoLoopColor();
        // With no loop colour the fallback style is used, and that may itself be null.
        styleAutoLoop = col == null ? defaultButtonStyle : createColorButtonStyle(col);
        
        ColorButton[] buttons = autoLoopButtons;
        if (buttons != null) {
            for (int i = 0; i < buttons.length; i++) {
                refreshAutoLoopButton(i);
            }
        }
    }
    
    /**
     * An index outside the current array is ignored. A null loop style falls back to
     * defaultButtonStyle.
     */
    protected void refreshAutoLoopButton(int index) {
        ColorButton[] buttons = autoLoopButtons;
        if (index < 0 || index >= buttons.length) {
            return;
        }
        ColorButton button = buttons[index];
        if (button == null) {
            return;
        }
        ColorButtonStyle style = styleAutoLoop;
        if (style == null) {
            style = defaultButtonStyle;
        }
        button.setColorButtonStyle(style);
        // MIDI names are 1-based: index 0 registers as "AutoLoop-1".
        midiMapper.registerMidiAction(button, "AutoLoop-" + String.valueOf(index + 1));
    }
    
    protected void handleAutoLoopPressed(int index) {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("handleAutoLoopPressed: #" + index);
        }
        // The field is read into a local once, so the null check and the call use the same deck.
        ScratchDeck deck = scratchDeck;
        if (deck != null) {
            deck.toggleAutoLoop(index);
        }
    }
    
    protected void handleAutoLoopReleased(int index) {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("handleAutoLoopReleased: #" + index);
        }
    }

    /**
     * An out-of-range index, for example from a deck with more loops than buttons, is ignored.
     */
    public void autoLoopStarted(ScratchDeck deck, int index) {
        ColorButton[] buttons = autoLoopButtons;
        if (index >= 0 && index < buttons.length) {
            buttons[index].setSelected(true);
        }
    }

    public void autoLoopStopped(ScratchDeck deck, int index) {
        ColorButton[] buttons = autoLoopButtons;
        if (index >= 0 && index < buttons.length) {
            buttons[index].setSelected(false);
        }
    }
}
