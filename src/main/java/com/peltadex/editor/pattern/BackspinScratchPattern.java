package com.peltadex.editor.pattern;

import com.peltadex.editor.ScratchEditorModel;

/**
 * Implementation of {@link ScratchPattern} interface to describe 
 * backspin scratches.
 */
public class BackspinScratchPattern extends AbstractScratchPattern {
  /**
   * Initialize this pattern with its default properties.
   */
  public BackspinScratchPattern() {
    setName("Backspin");
    setTitle("Backspin");
    setDescription("Backspin: -");
    setBeatLength(1.0);
  }

  @Override
  public ScratchEditorModel createScratchEditorModel() {
    ScratchEditorModel model = super.createScratchEditorModel();
    // The single point ends at -1.0, so in a combo the following pattern starts one unit lower.
    model.putTimecodePoint(1.0, -1.0);
    return model;
  }
}
