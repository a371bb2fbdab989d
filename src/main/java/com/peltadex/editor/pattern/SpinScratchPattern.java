package com.peltadex.editor.pattern;

import com.peltadex.editor.ScratchEditorModel;

/**
 * Implementation of {@link ScratchPattern} interface to describe 
 * spinn scratches.
 */
public class SpinScratchPattern extends AbstractScratchPattern {
  /**
   * Initialize this pattern with its default properties.
   */
  public SpinScratchPattern() {
    setName("Spin");
    setTitle("Spin");
    setDescription("Spin: +");
    setBeatLength(1.0);
  }

  @Override
  public ScratchEditorModel createScratchEditorModel() {
    ScratchEditorModel model = super.createScratchEditorModel();
    // The single point ends at +1.0, so in a combo the following pattern starts one unit higher.
    model.putTimecodePoint(1.0, 1.0);
    return model;
  }
}
