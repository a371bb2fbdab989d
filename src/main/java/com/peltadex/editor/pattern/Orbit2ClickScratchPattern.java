package com.peltadex.editor.pattern;

import com.peltadex.editor.ScratchEditorModel;
import com.peltadex.editor.impl.DefaultFaderClick;

/**
 * Implementation of {@link ScratchPattern} interface to describe 
 * 1/16th 2-click orbit scratches.
 */
public class Orbit2ClickScratchPattern extends BabyScratchPattern {
  /**
   * Initialize this pattern with its default properties.
   */
  public Orbit2ClickScratchPattern() {
    setName("Orbit2Click");
    setTitle("2-Click Orbit");
    setDescription("Two-Click Orbit: +|+|+-|-|-");
    setBeatLength(4.0);
  }

  @Override
  public ScratchEditorModel createScratchEditorModel() {
    // With unit 0.25, two clicks fall while the Baby points rise (0.25, 0.5) and two while they
    // fall (1.25, 1.5). Each click is built from 0.25, 0.0625 and 0.0625.
    ScratchEditorModel model = super.createScratchEditorModel();
    double unit = 1.0/4.0; // 1/16th
    DefaultFaderClick offClick = new DefaultFaderClick(unit, unit / 4.0, unit / 4.0, 0f, 1f);
    model.putFaderMove(unit * 1.0, offClick);
    model.putFaderMove(unit * 2.0, offClick);
    model.putFaderMove(unit * 5.0, offClick);
    model.putFaderMove(unit * 6.0, offClick);
    return model;
  }
}
