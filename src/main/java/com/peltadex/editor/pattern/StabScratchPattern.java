package com.peltadex.editor.pattern;

import com.peltadex.editor.ScratchEditorModel;
import com.peltadex.editor.impl.DefaultFaderClick;

/**
 * Implementation of {@link ScratchPattern} interface to describe 
 * 1/16th stab scratches.
 */
public class StabScratchPattern extends AbstractScratchPattern {
  /**
   * Initialize this pattern with its default properties.
   */
  public StabScratchPattern() {
    setName("Stab");
    setTitle("Stab");
    setDescription("Stab: +x");
    setBeatLength(2.0);
  }

  @Override
  public ScratchEditorModel createScratchEditorModel() {
    ScratchEditorModel model = super.createScratchEditorModel();

    // This is the same rise to 1.0 and return to 0.0 as Baby, written out because this class does
    // not extend it.
    model.putTimecodePoint(0.5, 0.5);
    model.putTimecodePoint(1.0, 1.0);
    model.putTimecodePoint(1.5, 0.5);
    model.putTimecodePoint(2.0, 0.0);

    double baby8 = 0.25;
    // A single click is placed at 0.75, built from 1.5, 0.25, 0.25, 0f and 1f.
    model.putFaderMove(3*baby8, new DefaultFaderClick(6*baby8, baby8, baby8, 0f, 1f));
    
    return model;
  }
}
