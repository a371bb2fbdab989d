package com.peltadex.editor.pattern;

import com.peltadex.editor.ScratchEditorModel;
import com.peltadex.editor.impl.DefaultFaderClick;

/**
 * Implementation of {@link ScratchPattern} interface to describe 
 * 1/16th triplett flare scratches.
 */
public class FlareScratchPattern extends BabyScratchPattern {
  /**
   * Initialize this pattern with its default properties.
   */
  public FlareScratchPattern() {
    setName("Flare");
    setTitle("Flare");
    setDescription("Flare: +|+-|-");
    setBeatLength(2.0);
  }

  @Override
  public ScratchEditorModel createScratchEditorModel() {
    ScratchEditorModel model = super.createScratchEditorModel();
    double unit = 1.0/3.0; // 1/16th
    // With unit 1/3 the click is built from 1/3, 1/12 and 1/12, and the same instance is placed at
    // 1/3 and 4/3 over the Baby timecode points.
    DefaultFaderClick offClick = new DefaultFaderClick(unit, unit / 4.0, unit / 4.0, 0f, 1f);
    model.putFaderMove(unit * 1.0, offClick);
    model.putFaderMove(unit * 4.0, offClick);
    return model;
  }
}
