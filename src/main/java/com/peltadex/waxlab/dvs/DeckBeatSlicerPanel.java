/*
 * Panel of beat-slicer controls for one scratch deck: a start/stop toggle, a loop-mode toggle, a
 * label with the slice length in beats, and buttons that double or halve that length. Each
 * button's handler sends press and release to a handle method, which acts on the current
 * scratchDeck only when it is non-null; release methods only log. refreshScratchDeck builds the
 * controls on its first call and hands them to the buttons panel in a fixed order.
 * refreshViewSettings restyles them, and the deck callbacks push slicer state back into the
 * buttons and label.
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

import javax.swing.Icon;
import javax.swing.SwingConstants;

public class DeckBeatSlicerPanel extends AbstractControlElementPanel {
	
  private static final long serialVersionUID = -5125655369284225951L;
  
  private static final Logger logger = Logger.getLogger(DeckBeatSlicerPanel.class.getName());
  
  /**
   * Both press events, action or mouse, go to handleBeatSlicerTogglePressed and both releases to
   * handleBeatSlicerToggleReleased, after the adapter's own handling through super.
   */
  protected class BeatSlicerToggleButtonHandler extends ColorButtonAdapter {

    @Override
    public void buttonPressed(ActionEvent e) {
      super.buttonPressed(e);
      handleBeatSlicerTogglePressed();
    }
    
    @Override
    public void buttonPressed(MouseEvent e) {
      super.buttonPressed(e);
      handleBeatSlicerTogglePressed();
    }
    
    @Override
    public void buttonReleased(ActionEvent e) {
      super.buttonReleased(e);
      handleBeatSlicerToggleReleased();
    }
    
    @Override
    public void buttonReleased(MouseEvent e) {
      super.buttonReleased(e);
      handleBeatSlicerToggleReleased();
    }
  }
  
  /**
   * Same press/release routing as the toggle handler, here to the loop-mode handle methods.
   */
  protected class BeatSlicerLoopButtonHandler extends ColorButtonAdapter {

    @Override
    public void buttonPressed(ActionEvent e) {
      super.buttonPressed(e);
      handleBeatSlicerLoopPressed();
    }
    
    @Override
    public void buttonPressed(MouseEvent e) {
      super.buttonPressed(e);
      handleBeatSlicerLoopPressed();
    }
    
    @Override
    public void buttonReleased(ActionEvent e) {
      super.buttonReleased(e);
      handleBeatSlicerLoopReleased();
    }
    
    @Override
    public void buttonReleased(MouseEvent e) {
      super.buttonReleased(e);
      handleBeatSlicerLoopReleased();
    }
  }
  
  /**
   * Routes presses and releases of the increase button to the slice-doubling handle methods.
   */
  protected class SliceIncreaseButtonHandler extends ColorButtonAdapter {

    @Override
    public void buttonPressed(ActionEvent e) {
      super.buttonPressed(e);
      handleSliceIncreasePressed();
    }
    
    @Override
    public void buttonPressed(MouseEvent e) {
      super.buttonPressed(e);
      handleSliceIncreasePressed();
    }
    
    @Override
    public void buttonReleased(ActionEvent e) {
      super.buttonReleased(e);
      handleSliceIncreaseReleased();
    }
    
    @Override
    public void buttonReleased(MouseEvent e) {
      super.buttonReleased(e);
      handleSliceIncreaseReleased();
    }
  }
  
  /**
   * Routes presses and releases of the decrease button to the slice-halving handle methods.
   */
  protected class SliceDecreaseButtonHandler extends ColorButtonAdapter {

    @Override
    public void buttonPressed(ActionEvent e) {
      super.buttonPressed(e);
      handleSliceDecreasePressed();
    }
    
    @Override
    public void buttonPressed(MouseEvent e) {
      super.buttonPressed(e);
      handleSliceDecreasePressed();
    }
    
    @Override
    public void buttonReleased(ActionEvent e) {
      super.buttonReleased(e);
      handleSliceDecreaseReleased();
    }
    
    @Override
    public void buttonReleased(MouseEvent e) {
      super.buttonReleased(e);
      handleSliceDecreaseReleased();
    }
  }

  /**
   * Shared by all four buttons; it stays null until refreshViewSettings runs with settings, which
   * replaces it and applies it to each button.
   */
  private ColorButtonStyle styleBeatSlicer;
  
  private ColorButton beatSlicerToggleButton;
  
  private ColorButton beatSlicerLoopToggleButton;
  
  /**
   * Starts as "1" and is updated from the deck by sliceBeatsChanged.
   */
  private BeatsLabel sliceBeatsLabel;
  
  private ColorButton sliceIncreaseButton;
  
  private ColorButton sliceDecreaseButton;
  
  private DvsButtonsPanel buttonsPanel;
  
  /**
   * The toggle shows the start icon while the slicer is stopped and the stop icon while it runs;
   * beatSlicerStarted and beatSlicerStopped swap them.
   */
  private Icon beatSlicerStartIcon;
  
  private Icon beatSlicerStopIcon;
  
  public DeckBeatSlicerPanel() {
    // A single-cell grid lets the buttons panel fill the whole panel.
    setLayout(new GridLayout(1, 1));
    setTitle("Beat Slicer");
    this.buttonsPanel = new DvsButtonsPanel();
    add(this.buttonsPanel);
    // Both icons are loaded once here, so the started and stopped callbacks only swap references.
    this.beatSlicerStartIcon = Tools.getIcon(DvsDeckControlPanel.class, 
        "/com/peltadex/waxlab/dvs/icons/slicer_start_icon16.png");
    this.beatSlicerStopIcon = Tools.getIcon(DvsDeckControlPanel.class, 
        "/com/peltadex/waxlab/dvs/icons/slicer_stop_icon16.png");
  }
  
  /** {@inheritDoc} */
  @Override
  public void getVariableWeight(ScalableWeight dst) {
    // Fixed weight of 2 wide by 1 high, whereas the slices panel grows with its slice count.
    dst.width = 2.0;
    dst.height = 1.0;
  }
  
  /** {@inheritDoc} */
  @Override
  public void setVariableFactor(double f) {
    // Only the two toggle buttons are resized by the factor; the label and the increase and
    // decrease buttons keep their size, and invalidate makes the panel lay out again.
    super.setVariableFactor(f);
    resizeComponent(this.beatSlicerToggleButton, f);
    resizeComponent(this.beatSlicerLoopToggleButton, f);
    this.buttonsPanel.invalidate();
  }
  
  /** {@inheritDoc} */
  @Override
  protected synchronized void refreshScratchDeck() {
    // One local read of the deck, so the whole refresh works on a single reference.
    ScratchDeck sdeck = this.scratchDeck;
    
    // Each control is created only when its field is still null, so later refreshes reuse the same
    // buttons and listeners and only hand them to the panel again.
    if ( this.beatSlicerToggleButton == null ) {
      ColorButton button = createDvsColorButton(
          "ToggleBeatSlicer", 
          "", 
          this.styleBeatSlicer);
      button.addColorButtonListener(new BeatSlicerToggleButtonHandler());
      button.setToolTipText("Start/Stop Beat-Slicer");
      button.setToolTipEnabled(false);
      button.setDisarmed(true);
      button.setRequestFocusEnabled(false);
      button.setIcon(this.beatSlicerStartIcon);
      this.midiMapper.registerMidiAction(button, "SlicerToggle");
      this.beatSlicerToggleButton = button;
    }
    
    if ( this.beatSlicerLoopToggleButton == null ) {
      ColorButton button = createDvsColorButton(
          "ToggleBeatSlicerLoop", 
          "", 
          this.styleBeatSlicer);
      button.addColorButtonListener(new BeatSlicerLoopButtonHandler());
      button.setToolTipText("Toggle Loop-Mode");
      button.setToolTipEnabled(false);
      button.setDisarmed(true);
      button.setRequestFocusEnabled(false);
      Icon icon = Tools.getIcon(DvsDeckControlPanel.class, 
          "/com/peltadex/waxlab/dvs/icons/slicer_loop_icon16.png");
      button.setIcon(icon);
      this.midiMapper.registerMidiAction(button, "SlicerLoopModeToggle");
      this.beatSlicerLoopToggleButton = button;
    }
    
    if ( this.sliceIncreaseButton == null ) {
      ColorButton button = createDvsColorButton(
          "BeatSliceIncrease", 
          "", 
          this.styleBeatSlicer);
      button.addColorButtonListener(new SliceIncreaseButtonHandler());
      button.setToolTipText("Increase");
      button.setToolTipEnabled(false);
      button.setDisarmed(true);
      button.setRequestFocusEnabled(false);
      Icon icon = Tools.getIcon(DvsDeckControlPanel.class, 
          "/com/peltadex/waxlab/dvs/icons/beatjump_increase_icon16.png");
      button.setIcon(icon);
      // The increase button maps to the SetSliceLengthDouble action and the decrease button to
      // SetSliceLengthHalf, matching setDoubleBeatSlice and setHalfBeatSlice in the handlers
      // below.
      this.midiMapper.registerMidiAction(button, "SetSliceLengthDouble");
      this.sliceIncreaseButton = button;
    }
    
    if ( this.sliceDecreaseButton == null ) {
      ColorButton button = createDvsColorButton(
          "BeatSliceDecrease", 
          "", 
          this.styleBeatSlicer);
      button.addColorButtonListener(new SliceDecreaseButtonHandler());
      button.setToolTipText("Decrease");
      button.setToolTipEnabled(false);
      button.setDisarmed(true);
      button.setRequestFocusEnabled(false);
      Icon icon = Tools.getIcon(DvsDeckControlPanel.class, 
           "/com/peltadex/waxlab/dvs/icons/beatjump_decrease_icon16.png");
      button.setIcon(icon);
      this.midiMapper.registerMidiAction(button, "SetSliceLengthHalf");
      this.sliceDecreaseButton = button;
    }
    
    if ( this.sliceBeatsLabel == null ) {
      BeatsLabel label = new BeatsLabel();
      // The start text is overwritten by the sliceBeatsChanged call at the end of this method.
      label.setText("1");
      label.setHorizontalAlignment(SwingConstants.CENTER);
      this.sliceBeatsLabel = label;
    }
    
    // The array order is the display order: toggle, loop, length label, increase, decrease.
    this.buttonsPanel.setButtons(new Component[] {
        this.beatSlicerToggleButton,
        this.beatSlicerLoopToggleButton,
        this.sliceBeatsLabel,
        this.sliceIncreaseButton,
        this.sliceDecreaseButton
    });
    
    // With no deck the label is set to 0 beats.
    sliceBeatsChanged(sdeck);
  }
  
  /** {@inheritDoc} */
  @Override
  protected synchronized void refreshViewSettings() {
    WaxLabViewSettings viewSettings = getViewSettings();
    // Without settings the buttons keep their current style.
    if ( viewSettings == null )
      return;
    
    Color col = viewSettings.getDvsDefaultButtonColor();
    // With no configured color, defaultButtonStyle from the base class is used.
    this.styleBeatSlicer = col == null ? this.defaultButtonStyle : createColorButtonStyle(col);
    // The buttons are dereferenced without null checks, so refreshScratchDeck must already have
    // created them.
    this.beatSlicerToggleButton.setColorButtonStyle(this.styleBeatSlicer);
    this.beatSlicerLoopToggleButton.setColorButtonStyle(this.styleBeatSlicer);
    this.sliceIncreaseButton.setColorButtonStyle(this.styleBeatSlicer);
    this.sliceDecreaseButton.setColorButtonStyle(this.styleBeatSlicer);
    
    this.sliceBeatsLabel.setForeground(viewSettings.getDvsBeatLengthColor());
  }
  
  /**
   * Forwards a slice index to the deck unchanged; the range is not checked here, and nothing
   * happens without a deck.
   */
  protected void handleBeatSlicePressed(int index) {
    if ( logger.isLoggable(Level.FINE) )
      logger.fine("handleBeatSlicePressed: #" + index);
    ScratchDeck sdeck = this.scratchDeck;
    if ( sdeck != null )
      sdeck.beatSliceTriggered(index);
  }
  
  protected void handleBeatSliceReleased(int index) {
    if ( logger.isLoggable(Level.FINE) )
      logger.fine("handleBeatSliceReleased: #" + index);
    ScratchDeck sdeck = this.scratchDeck;
    if ( sdeck != null )
      sdeck.beatSliceReleased(index);
  }
  
  protected void handleBeatSlicerTogglePressed() {
    if ( logger.isLoggable(Level.FINE) )
      logger.fine("handleBeatSlicerTogglePressed");
    ScratchDeck sdeck = this.scratchDeck;
    if ( sdeck != null ) {
      // The direction comes from the deck's own state, not from the button; the button's selection
      // and icon change only in beatSlicerStarted and beatSlicerStopped.
      if ( sdeck.isBeatSlicerActive() )
        sdeck.stopBeatSlicer();
      else
        sdeck.startBeatSlicer();
    }
  }
  
  /**
   * The action runs on press; the release only logs.
   */
  protected void handleBeatSlicerToggleReleased() {
    if ( logger.isLoggable(Level.FINE) )
      logger.fine("handleBeatSlicerToggleReleased");
  }
  
  protected void handleBeatSlicerLoopPressed() {
    if ( logger.isLoggable(Level.FINE) )
      logger.fine("handleBeatSlicerLoopPressed");
    ScratchDeck sdeck = this.scratchDeck;
    if ( sdeck != null ) {
      // Flips the deck's loop mode; the button's selection changes only through
      // beatSlicerLoopModeChanged.
      sdeck.setBeatSlicerLoopMode(! sdeck.isBeatSlicerLoopMode());
    }
  }
  
  protected void handleBeatSlicerLoopReleased() {
    if ( logger.isLoggable(Level.FINE) )
      logger.fine("handleBeatSlicerLoopReleased");
  }
  
  protected void handleSliceIncreasePressed() {
    if ( logger.isLoggable(Level.FINE) )
      logger.fine("handleSliceIncreasePressed");
    ScratchDeck sdeck = this.scratchDeck;
    if ( sdeck != null ) {
      // Doubles the slice length through the deck's slice control; the label follows only when
      // sliceBeatsChanged is called.
      sdeck.getBeatSliceControl().setDoubleBeatSlice();
    }
  }
  
  protected void handleSliceIncreaseReleased() {
    if ( logger.isLoggable(Level.FINE) )
      logger.fine("handleSliceIncreaseReleased");
  }
  
  protected void handleSliceDecreasePressed() {
    if ( logger.isLoggable(Level.FINE) )
      logger.fine("handleSliceDecreasePressed");
    ScratchDeck sdeck = this.scratchDeck;
    if ( sdeck != null ) {
      // Halves the slice length; as with increase, the label updates only through
      // sliceBeatsChanged.
      sdeck.getBeatSliceControl().setHalfBeatSlice();
    }
  }
  
  protected void handleSliceDecreaseReleased() {
    if ( logger.isLoggable(Level.FINE) )
      logger.fine("handleSliceDecreaseReleased");
  }
  
  public void beatSlicerEnabled(ScratchDeck sdeck) {
    // Only the start/stop toggle is enabled or disabled; the loop and length buttons are left as
    // they are.
    this.beatSlicerToggleButton.setEnabled(true);
  }
  
  public void beatSlicerDisabled(ScratchDeck sdeck) {
    this.beatSlicerToggleButton.setEnabled(false);
  }
  
  public void beatSlicerStarted(ScratchDeck sdeck) {
    // Selected with the stop icon while running, so the button shows that the next press stops it.
    this.beatSlicerToggleButton.setSelected(true);
    this.beatSlicerToggleButton.setIcon(this.beatSlicerStopIcon);
  }
  
  public void beatSlicerStopped(ScratchDeck sdeck) {
    this.beatSlicerToggleButton.setSelected(false);
    this.beatSlicerToggleButton.setIcon(this.beatSlicerStartIcon);
  }
  
  public void beatSlicerLoopModeChanged(ScratchDeck sdeck, boolean loopMode) {
    this.beatSlicerLoopToggleButton.setSelected(loopMode);
  }
  
  public void sliceBeatsChanged(ScratchDeck sdeck) {
    // With no deck 0.0 is shown; otherwise the slice control's current value is passed on as
    // given.
    double sliceBeats = sdeck == null 
        ? 0.0 
        : sdeck.getBeatSliceControl().getDouble();
    this.sliceBeatsLabel.setBeats(sliceBeats);
  }
}
