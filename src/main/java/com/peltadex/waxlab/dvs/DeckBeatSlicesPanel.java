/*
 * Row of numbered buttons, one per beat slice of the current scratch deck. refreshScratchDeck
 * resizes the button array to the deck's slice count, keeping existing buttons and creating new
 * ones whose handlers carry their zero-based index to handleBeatSlicePressed and
 * handleBeatSliceReleased, which forward it to the deck. refreshViewSettings rebuilds the normal
 * and active styles and reapplies style and MIDI action to every button. Deck callbacks then
 * enable all buttons while the slicer runs and mark single slices as active, entered or exited.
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

public class DeckBeatSlicesPanel extends AbstractControlElementPanel {
	
  private static final long serialVersionUID = 4592460224014948518L;

  private static final Logger logger = Logger.getLogger(DeckBeatSlicesPanel.class.getName());
  
  protected class BeatSliceButtonHandler extends ColorButtonAdapter {
    
    /**
     * Zero-based index, fixed when the button is created.
     */
    private int beatSliceIndex;
    
    public BeatSliceButtonHandler(int beatSliceIndex) {
      this.beatSliceIndex = beatSliceIndex;
    }

    @Override
    public void buttonPressed(ActionEvent e) {
      super.buttonPressed(e);
      handleBeatSlicePressed(this.beatSliceIndex);
    }
    
    @Override
    public void buttonPressed(MouseEvent e) {
      super.buttonPressed(e);
      handleBeatSlicePressed(this.beatSliceIndex);
    }
    
    @Override
    public void buttonReleased(ActionEvent e) {
      super.buttonReleased(e);
      handleBeatSliceReleased(this.beatSliceIndex);
    }
    
    @Override
    public void buttonReleased(MouseEvent e) {
      super.buttonReleased(e);
      handleBeatSliceReleased(this.beatSliceIndex);
    }
  }
  
  private ColorButtonStyle styleBeatSlice;
  
  private ColorButtonStyle styleBeatSliceActive;
  
  /**
   * Starts as an empty array, not null, so length checks and loops work before the first refresh.
   */
  private ColorButton[] sliceButtons = {};
  
  private DvsButtonsPanel buttonsPanel;
  
  public DeckBeatSlicesPanel() {
    setLayout(new GridLayout(1, 1));
    setTitle("Beat Slices");
    this.buttonsPanel = new DvsButtonsPanel();
    add(this.buttonsPanel);
  }
  
  /** {@inheritDoc} */
  @Override
  public void getVariableWeight(ScalableWeight dst) {
    // Width grows with the slice count: 8 slices give a weight of 10, and no deck gives 2.
    dst.width = this.sliceButtons.length + 2;
    dst.height = 1.0;
  }
  
  /** {@inheritDoc} */
  @Override
  public void setVariableFactor(double f) {
    super.setVariableFactor(f);
    resizeComponents(this.sliceButtons, f);
    this.buttonsPanel.invalidate();
  }
  
  /** {@inheritDoc} */
  @Override
  protected synchronized void refreshScratchDeck() {
    ScratchDeck sdeck = this.scratchDeck;
    // No deck counts as zero slices, which removes every button.
    int n = sdeck==null ? 0 : sdeck.getBeatSliceCount();
    int m = this.sliceButtons.length;
    
    if ( n != m ) {
      ColorButton[] newSliceButtons = new ColorButton[n];
      // l buttons are kept. Going from 4 to 8 slices keeps buttons 0 to 3 and creates 4 to 7
      // labelled "5" to "8"; going from 8 to 4 copies the first four and drops the rest.
      int l = Math.min(m, n);
      System.arraycopy(this.sliceButtons, 0, newSliceButtons, 0, l);
      
      // New buttons get their MIDI action from refreshBeatSliceButton, called after the array is swapped.
      for ( int i=l; i<n; i++ ) {
    	// Button text and name suffix differ: text is one-based, while the handler index and name
    	// suffix are zero-based.
    	ColorButton button = createDvsColorButton(
            "BeatSlice#" + i, 
            String.valueOf(i+1),
            this.styleBeatSlice);
    	button.addColorButtonListener(new BeatSliceButtonHandler(i));
        button.setToolTipText("Beat-Slice " + button.getText());
    	button.setToolTipEnabled(false);
    	button.setDisarmed(true);
    	button.setRequestFocusEnabled(false);
        newSliceButtons[i] = button;
      }
      
      this.sliceButtons = newSliceButtons;
      // Style and MIDI action are applied only when settings exist; otherwise refreshViewSettings
      // applies them later to every button.
      if ( getViewSettings() != null )
        for ( int i=l; i<n; i++ )
          refreshBeatSliceButton(i);
    }
    
    this.buttonsPanel.setButtons(this.sliceButtons);
    
    // Enables or disables every button, new ones included, to match whether the deck's slicer is
    // running.
    boolean slicerActive = sdeck==null ? false : sdeck.isBeatSlicerActive();
    if ( slicerActive )
      beatSlicerStarted(sdeck);
    else
      beatSlicerStopped(sdeck);
  }
  
  /** {@inheritDoc} */
  @Override
  protected synchronized void refreshViewSettings() {
    WaxLabViewSettings viewSettings = getViewSettings();
    if ( viewSettings == null )
      return;
    
    Color col = viewSettings.getDvsBeatSliceColor();
    this.styleBeatSlice = col == null ? this.defaultButtonStyle : createColorButtonStyle(col);
    col = viewSettings.getDvsBeatSliceActiveColor();
    this.styleBeatSliceActive = col == null ? this.defaultButtonStyle : createColorButtonStyle(col);

    // refresh all of the beat slices
    ColorButton[] sliceButtons = this.sliceButtons;
    if ( sliceButtons != null )
      for ( int i=0; i<sliceButtons.length; i++ )
        refreshBeatSliceButton(i);
  }
  
  protected void refreshBeatSliceButton(int index) {
    ColorButton[] sliceButtons = this.sliceButtons;
    // Indexes outside the current array are ignored, which also covers a call made after the array
    // has shrunk.
    if ( index < 0 || index >= sliceButtons.length )
      return;
    ColorButton button = sliceButtons[index];
    if ( button == null )
      return;
    ColorButtonStyle cbstyle = this.styleBeatSlice;
    // Falls back to the default style before refreshViewSettings has set a slice style. The MIDI
    // action name is one-based: index 0 registers "SlicerJump-1".
    button.setColorButtonStyle(cbstyle==null ? this.defaultButtonStyle : cbstyle);
    this.midiMapper.registerMidiAction(button, "SlicerJump-" + String.valueOf(index+1));
  }
  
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
      if ( sdeck.isBeatSlicerActive() )
        sdeck.stopBeatSlicer();
      else
        sdeck.startBeatSlicer();
    }
  }
  
  protected void handleBeatSlicerToggleReleased() {
    if ( logger.isLoggable(Level.FINE) )
      logger.fine("handleBeatSlicerToggleReleased");
  }
  
  protected void handleBeatSlicerLoopPressed() {
    if ( logger.isLoggable(Level.FINE) )
      logger.fine("handleBeatSlicerLoopPressed");
    ScratchDeck sdeck = this.scratchDeck;
    if ( sdeck != null ) {
      sdeck.setBeatSlicerLoopMode(! sdeck.isBeatSlicerLoopMode());
    }
  }
  
  protected void handleBeatSlicerLoopReleased() {
    if ( logger.isLoggable(Level.FINE) )
      logger.fine("handleBeatSlicerLoopReleased");
  }
  
  public void beatSlicerStarted(ScratchDeck sdeck) {
    for ( ColorButton sliceButton : this.sliceButtons )
      sliceButton.setEnabled(true);
  }
  
  public void beatSlicerStopped(ScratchDeck sdeck) {
    for ( ColorButton sliceButton : this.sliceButtons )
      sliceButton.setEnabled(false);
  }
  
  /**
   * Active slices get the active style and are selected; an index outside the array is ignored.
   */
  public void beatSliceActivated(ScratchDeck sdeck, int index) {
    ColorButton[] sliceButtons = this.sliceButtons;
    if ( index >= 0 && index < sliceButtons.length ) {
      ColorButton button = sliceButtons[index];
      button.setColorButtonStyle(this.styleBeatSliceActive);
      button.setSelected(true);
    }
  }
  
  public void beatSliceEntered(ScratchDeck sdeck, int index) {
    ColorButton[] sliceButtons = this.sliceButtons;
    if ( index >= 0 && index < sliceButtons.length ) {
      ColorButton button = sliceButtons[index];
      // An entered slice is selected but keeps the normal style, unlike an activated one.
      button.setColorButtonStyle(this.styleBeatSlice);
      button.setSelected(true);
    }
  }
  
  public void beatSliceExited(ScratchDeck sdeck, int index) {
    ColorButton[] sliceButtons = this.sliceButtons;
    if ( index >= 0 && index < sliceButtons.length ) {
      ColorButton button = sliceButtons[index];
      // Exiting returns the slice to the normal style and clears its selection.
      button.setColorButtonStyle(this.styleBeatSlice);
      button.setSelected(false);
    }
  }
}
