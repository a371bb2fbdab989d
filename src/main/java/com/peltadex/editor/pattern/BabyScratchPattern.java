package com.peltadex.editor.pattern;

import com.peltadex.editor.ScratchEditorModel;

/**
 * Implementation of {@link ScratchPattern} interface to describe 
 * baby-baby-baby scratches.
 */
public class BabyScratchPattern extends AbstractScratchPattern {
  /**
   * Initialize this pattern with its default properties.
   */
  public BabyScratchPattern() {
    setName("Baby");
    setTitle("Baby");
    setDescription("Baby: +-");
    setBeatLength(2.0);
  }

  @Override
  public ScratchEditorModel createScratchEditorModel() {
    // Four points half a beat apart rise to 1.0 and come back to 0.0 at beat 2.0, so the needle
    // ends where it began. Subclasses reuse these points.
    ScratchEditorModel model = super.createScratchEditorModel();
    double unit = 0.5; // 1/8th note
    double middleValue = 1.0;
    double quarterValue = middleValue / 2.0;
    model.putTimecodePoint(unit * 1.0, quarterValue);
    model.putTimecodePoint(unit * 2.0, middleValue);
    model.putTimecodePoint(unit * 3.0, quarterValue);
    model.putTimecodePoint(unit * 4.0, 0.0);
    return model;
  }
}
