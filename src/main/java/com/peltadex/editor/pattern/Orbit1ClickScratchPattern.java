package com.peltadex.editor.pattern;

import com.peltadex.editor.ScratchEditorModel;
import com.peltadex.editor.impl.DefaultFaderClick;

/**
 * Implementation of {@link ScratchPattern} interface to describe 
 * 1/16th triplett one-click orbit scratches.
 */
public class Orbit1ClickScratchPattern extends BabyScratchPattern {
  /**
   * Initialize this pattern with its default properties.
   */
  public Orbit1ClickScratchPattern() {
    setName("Orbit1Click");
    setTitle("1-Click Orbit");
    setDescription("One-Click Orbit: +|+-|-");
    // The inherited Baby timecode points still end at beat 2.0 of this 4.0-beat pattern.
    setBeatLength(4.0);
  }

  @Override
  public ScratchEditorModel createScratchEditorModel() {
    // These are the same clicks as Flare: unit 1/3, placed at 1/3 and 4/3 over the Baby timecode
    // points.
    ScratchEditorModel model = super.createScratchEditorModel();
    double unit = 1.0/3.0; // 1/16th
    DefaultFaderClick offClick = new DefaultFaderClick(unit, unit / 4.0, unit / 4.0, 0f, 1f);
    model.putFaderMove(unit * 1.0, offClick);
    model.putFaderMove(unit * 4.0, offClick);
    return model;
  }
}
