package com.peltadex.editor.pattern;

import com.peltadex.editor.ScratchEditorModel;
import com.peltadex.editor.impl.DefaultFaderClick;

/**
 * Implementation of {@link ScratchPattern} interface to describe 
 * 1/8th chirp scratches.
 */
public class ChirpScratchPattern extends BabyScratchPattern {
  /**
   * Initialize this pattern with its default properties.
   */
  public ChirpScratchPattern() {
    setName("Chirp");
    setTitle("Chirp");
    setDescription("Chirp: +|-");
    setBeatLength(2.0);
  }

  @Override
  public ScratchEditorModel createScratchEditorModel() {
    // The four Baby timecode points are inherited, and only a fader click is added.
    ScratchEditorModel model = super.createScratchEditorModel();
    double unit = 0.5; // 1/8th note
    // With unit 0.5 the click is built from 1.0, 0.25, 0.25, 0f and 1f and placed at offset 0.5.
    DefaultFaderClick offClick = new DefaultFaderClick(unit * 2.0, unit / 2.0, unit / 2.0, 0f, 1f);
    model.putFaderMove(unit, offClick);
    return model;
  }
}
