/*
 * Beat jump control with five widgets in a row: jump backward, jump forward, a label showing the
 * jump length, increase and decrease. refreshScratchDeck creates them on its first call, wiring
 * each button to a handler and a MIDI action, hands them to the inner panel and updates the label
 * from the deck. refreshViewSettings dereferences these widgets, so setScratchDeck must be called
 * before setViewSettings or setDefaultButtonStyle. The deck callbacks beatJumpEnabled,
 * beatJumpDisabled and jumpBeatsChanged need the same prior call. Increase and decrease change the
 * deck's jump length, while backward and forward move playback by it.
 */
package com.peltadex.waxlab.dvs;

import com.dravivik.util.Tools;
import com.peltadex.swing.ColorButton;
import com.peltadex.swing.ColorButtonAdapter;
import com.peltadex.swing.ColorButtonStyle;
import com.peltadex.waxlab.ScratchDeck;
import com.peltadex.waxlab.view.WaxLabViewSettings;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeckBeatJumpPanel extends AbstractControlElementPanel {
    private static final long serialVersionUID = 1828933310843110110L;

    private static final Logger logger = Logger.getLogger(DeckBeatJumpPanel.class.getName());
    
    private ColorButtonStyle styleBeatJump;
    
    private ColorButton jumpBackwardButton;
    private ColorButton jumpForwardButton;
    private BeatsLabel jumpBeatsLabel;
    private ColorButton jumpIncreaseButton;
    private ColorButton jumpDecreaseButton;
    
    private DvsButtonsPanel buttonsPanel;
    
    /**
     * Each handler maps both action and mouse events to one press method and one release method.
     * Presses act on the deck; releases only log.
     */
    protected class JumpBackwardButtonHandler extends ColorButtonAdapter {
        public void buttonPressed(ActionEvent event) {
            super.buttonPressed(event);
            handleJumpBackwardPressed();
        }
        public void buttonPressed(MouseEvent event) {
            super.buttonPressed(event);
            handleJumpBackwardPressed();
        }
        public void buttonReleased(ActionEvent event) {
            super.buttonReleased(event);
            handleJumpBackwardReleased();
        }
        public void buttonReleased(MouseEvent event) {
            super.buttonReleased(event);
            handleJumpBackwardReleased();
        }
    }

    protected class JumpForwardButtonHandler extends ColorButtonAdapter {
        public void buttonPressed(ActionEvent event) {
            super.buttonPressed(event);
            handleJumpForwardPressed();
        }
        public void buttonPressed(MouseEvent event) {
            super.buttonPressed(event);
            handleJumpForwardPressed();
        }
        public void buttonReleased(ActionEvent event) {
            super.buttonReleased(event);
            handleJumpForwardReleased();
        }
        public void buttonReleased(MouseEvent event) {
            super.buttonReleased(event);
            handleJumpForwardReleased();
        }
    }

    protected class JumpIncreaseButtonHandler extends ColorButtonAdapter {
        public void buttonPressed(ActionEvent event) {
            super.buttonPressed(event);
            handleJumpIncreasePressed();
        }
        public void buttonPressed(MouseEvent event) {
            super.buttonPressed(event);
            handleJumpIncreasePressed();
        }
        public void buttonReleased(ActionEvent event) {
            super.buttonReleased(event);
            handleJumpIncreaseReleased();
        }
        public void buttonReleased(MouseEvent event) {
            super.buttonReleased(event);
            handleJumpIncreaseReleased();
        }
    }

    protected class JumpDecreaseButtonHandler extends ColorButtonAdapter {
        public void buttonPressed(ActionEvent event) {
            super.buttonPressed(event);
            handleJumpDecreasePressed();
        }
        public void buttonPressed(MouseEvent event) {
            super.buttonPressed(event);
            handleJumpDecreasePressed();
        }
        public void buttonReleased(ActionEvent event) {
            super.buttonReleased(event);
            handleJumpDecreaseReleased();
        }
        public void buttonReleased(MouseEvent event) {
            super.buttonReleased(event);
            handleJumpDecreaseReleased();
        }
    }

    public DeckBeatJumpPanel() {
        setLayout(new GridLayout(1, 1));
        setTitle("Beat Jump");
        buttonsPanel = new DvsButtonsPanel();
        add(buttonsPanel);
    }
    
    /**
     * A fixed weight of 5 matches the five widgets laid out in a row.
     */
    public void getVariableWeight(ScalableWeight dst) {
        dst.width = 5;
        dst.height = 1;
    }

    /**
     * Only the four buttons get a scaled preferred size; the label keeps its own.
     */
    @Override
    public void setVariableFactor(double variableFactor) {
        super.setVariableFactor(variableFactor);
        resizeComponent(jumpBackwardButton, variableFactor);
        resizeComponent(jumpForwardButton, variableFactor);
        resizeComponent(jumpIncreaseButton, variableFactor);
        resizeComponent(jumpDecreaseButton, variableFactor);
        buttonsPanel.invalidate();
    }
    
    protected synchronized void refreshScratchDeck() {

        ScratchDeck scratchDeck = this.scratchDeck;
        
        // The null checks make creation happen only on the first call. Later deck changes only
        // redo the layout and refresh the label.
        if (jumpBackwardButton == null) {
            // styleBeatJump is still null on the first call unless view settings were applied
            // earlier. The buttons are restyled when refreshViewSettings runs.
            ColorButton button = createDvsColorButton("BeatJumpBackward", "", styleBeatJump);
            button.addColorButtonListener(new JumpBackwardButtonHandler());
            button.setToolTipText("Jump backward");
            button.setToolTipEnabled(false);
            button.setDisarmed(true);
            button.setRequestFocusEnabled(false);
            button.setIcon(Tools.getIcon(DvsDeckControlPanel.class,
                            "/com/peltadex/waxlab/dvs/icons/beatjump_backward_icon16.png"));
            midiMapper.registerMidiAction(button, "BeatJumpBackward");
            jumpBackwardButton = button;
        }

        if (jumpForwardButton == null) {
            ColorButton button = createDvsColorButton("BeatJumpForward", "", styleBeatJump);
            button.addColorButtonListener(new JumpForwardButtonHandler());
            button.setToolTipText("Jump forward");
            button.setToolTipEnabled(false);
            button.setDisarmed(true);
            button.setRequestFocusEnabled(false);
            button.setIcon(Tools.getIcon(DvsDeckControlPanel.class,
                            "/com/peltadex/waxlab/dvs/icons/beatjump_forward_icon16.png"));
            midiMapper.registerMidiAction(button, "BeatJumpForward");
            jumpForwardButton = button;
        }

        if (jumpIncreaseButton == null) {
            ColorButton button = createDvsColorButton("BeatJumpIncrease", "", styleBeatJump);
            button.addColorButtonListener(new JumpIncreaseButtonHandler());
            button.setToolTipText("Increase");
            button.setToolTipEnabled(false);
            button.setDisarmed(true);
            button.setRequestFocusEnabled(false);
            button.setIcon(Tools.getIcon(DvsDeckControlPanel.class,
                            "/com/peltadex/waxlab/dvs/icons/beatjump_increase_icon16.png"));
            // Increase registers as "SetBeatJumpDouble" and decrease as "SetBeatJumpHalf",
            // matching what their press handlers call on the deck.
            midiMapper.registerMidiAction(button, "SetBeatJumpDouble");
            jumpIncreaseButton = button;
        }

        if (jumpDecreaseButton == null) {
            ColorButton button = createDvsColorButton("BeatJumpDecrease", "", styleBeatJump);
            button.addColorButtonListener(new JumpDecreaseButtonHandler());
            button.setToolTipText("Decrease");
            button.setToolTipEnabled(false);
            button.setDisarmed(true);
            button.setRequestFocusEnabled(false);
            button.setIcon(Tools.getIcon(DvsDeckControlPanel.class,
                            "/com/peltadex/waxlab/dvs/icons/beatjump_decrease_icon16.png"));
            midiMapper.registerMidiAction(button, "SetBeatJumpHalf");
            jumpDecreaseButton = button;
        }

        if (jumpBeatsLabel == null) {
            // A new BeatsLabel already reads "1" until jumpBeatsChanged below sets the deck's
            // value.
            BeatsLabel label = new BeatsLabel();
            label.setHorizontalAlignment(BeatsLabel.CENTER);
            jumpBeatsLabel = label;
        }
        
        // This array fixes the order handed to the inner panel: the two jump buttons, the length
        // label, then the two size buttons.
        Component[] arr = 
            {jumpBackwardButton, jumpForwardButton, jumpBeatsLabel, jumpIncreaseButton, jumpDecreaseButton};
        buttonsPanel.setButtons(arr);

        // With a null deck the label is set to 0 and reads "#".
        jumpBeatsChanged(scratchDeck);        
    }
    
    protected synchronized void refreshViewSettings() {

        WaxLabViewSettings viewSettings = getViewSettings();
        if (viewSettings == null) {
            return;
        }
        
        // A missing beat jump colour falls back to the default style.
        Color col = viewSettings.getDvsBeatJumpColor();
        styleBeatJump = col == null ? defaultButtonStyle : createColorButtonStyle(col);

        // These calls throw NullPointerException if refreshScratchDeck has not yet created the
        // buttons.
        jumpBackwardButton.setColorButtonStyle(styleBeatJump);
        jumpForwardButton.setColorButtonStyle(styleBeatJump);
        jumpIncreaseButton.setColorButtonStyle(styleBeatJump);
        jumpDecreaseButton.setColorButtonStyle(styleBeatJump);
        // The label colour comes from its own setting, separate from the button style.
        jumpBeatsLabel.setForeground(viewSettings.getDvsBeatLengthColor());
        
    }

    protected void handleJumpBackwardPressed() {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("handleJumpBackwardPressed");
        }
        // Read into a local once, so the null check and the call use the same deck.
        ScratchDeck deck = scratchDeck;
        if (deck != null) {
            deck.beatJumpBackward();
        }
    }
    
    protected void handleJumpBackwardReleased() {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("handleJumpBackwardReleased");
        }
    }

    protected void handleJumpForwardPressed() {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("handleJumpForwardPressed");
        }
        ScratchDeck deck = scratchDeck;
        if (deck != null) {
            deck.beatJumpForward();
        }
    }
    
    protected void handleJumpForwardReleased() {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("handleJumpForwardReleased");
        }
    }

    protected void handleJumpIncreasePressed() {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("handleJumpIncreasePressed");
        }
        ScratchDeck deck = scratchDeck;
        if (deck != null) {
            // Doubles the jump length on the deck's beat jump control. The label changes only when
            // jumpBeatsChanged is next called.
            deck.getBeatJumpControl().setDoubleBeatJump();
        }
    }
    
    protected void handleJumpIncreaseReleased() {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("handleJumpIncreaseReleased");
        }
    }

    protected void handleJumpDecreasePressed() {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("handleJumpDecreasePressed");
        }
        ScratchDeck deck = scratchDeck;
        if (deck != null) {
            // Halves the jump length the same way; the label waits for jumpBeatsChanged too.
            deck.getBeatJumpControl().setHalfBeatJump();
        }
    }
    
    protected void handleJumpDecreaseReleased() {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("handleJumpDecreaseReleased");
        }
    }

    /**
     * Only the two jump buttons are toggled; increase and decrease stay enabled.
     */
    public void beatJumpEnabled(ScratchDeck deck) {
        jumpBackwardButton.setEnabled(true);
        jumpForwardButton.setEnabled(true);
    }

    public void beatJumpDisabled(ScratchDeck deck) {
        jumpBackwardButton.setEnabled(false);
        jumpForwardButton.setEnabled(false);
    }

    /**
     * Example: a length of 0.25 shows "/4" and 8 shows "8". A null deck shows "#".
     */
    public void jumpBeatsChanged(ScratchDeck deck) {
        double jumpBeats = deck == null ? 0 : deck.getBeatJumpControl().getDouble();
        jumpBeatsLabel.setBeats(jumpBeats);
    }
}
