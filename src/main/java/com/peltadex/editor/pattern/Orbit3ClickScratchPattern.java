/*
 * Adds six fader clicks to the inherited baby stroke, three on the way out and three on the way
 * back, and sets the beat length to 4 in place of the inherited 2.
 */
package com.peltadex.editor.pattern;

import com.peltadex.editor.ScratchEditorModel;
import com.peltadex.editor.impl.DefaultFaderClick;

/**
 * Implementation of {@link ScratchPattern} interface to describe 
 * 1/16th 3-click orbit scratches.
 */
public class Orbit3ClickScratchPattern extends BabyScratchPattern {
  /**
   * Initialize this pattern with its default properties.
   */
  public Orbit3ClickScratchPattern() {
    setName("Orbit3Click");
    setTitle("3-Click Orbit");
    setDescription("Three-Click Orbit: +|+|+|+-|-|-|-");
    setBeatLength(4.0);
  }

  @Override
  public ScratchEditorModel createScratchEditorModel() {
    ScratchEditorModel model = super.createScratchEditorModel();
    // With a unit of 0.2, the clicks fall at 0.2, 0.4, 0.6 and 1.2, 1.4, 1.6, on either side of
    // the baby peak at 1.0.
    double unit = 1.0/5.0; // 1/16th
    DefaultFaderClick offClick = new DefaultFaderClick(unit, unit / 4.0, unit / 4.0, 0f, 1f);
    model.putFaderMove(unit * 1.0, offClick);
    model.putFaderMove(unit * 2.0, offClick);
    model.putFaderMove(unit * 3.0, offClick);
    model.putFaderMove(unit * 6.0, offClick);
    model.putFaderMove(unit * 7.0, offClick);
    model.putFaderMove(unit * 8.0, offClick);
    return model;
  }
}
