package com.peltadex.editor.pattern;

import com.peltadex.editor.ScratchEditorModel;
import com.peltadex.editor.ScratchPattern;
import com.peltadex.editor.impl.DefaultScratchEditorModel;

/**
 * Base of the scratch patterns: holds name, title, description and beat length. The model it
 * creates is empty; subclasses fill it with their timecode points and fader moves (offsets and
 * values relative to the start of the editor item that takes the model).
 */
public abstract class AbstractScratchPattern implements ScratchPattern {

  private String name;

  private String title;

  private String description;

  /** Beat length in seconds; a baby scratch loop unless a subclass sets another. */
  private double beatLength = BABY_LENGTH;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public double getBeatLength() {
    return beatLength;
  }

  public void setBeatLength(double beatLength) {
    this.beatLength = beatLength;
  }

  public ScratchEditorModel createScratchEditorModel() {
    return new DefaultScratchEditorModel();
  }

  @Override
  public String toString() {
    return title != null ? title : String.valueOf(name);
  }
}
