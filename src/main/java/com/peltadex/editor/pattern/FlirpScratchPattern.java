package com.peltadex.editor.pattern;

import com.peltadex.editor.ScratchPattern;

/**
 * Implementation of {@link ScratchPattern} interface to describe 
 * 1/16th triplett flirp scratches (a combination of a 1/8th chrip and a 1/16th 
 * flare scratch).
 */
public class FlirpScratchPattern extends AbstractComboScratchPattern {
  /**
   * Initialize this pattern with its default properties.
   */
  public FlirpScratchPattern() {
    // The factory is static because super constructor arguments cannot use the instance. The
    // combined beat length is 2.0 + 2.0 = 4.0.
    super(createFlirpPatterns());
    setName("Flirp");
    setTitle("Flirp");
    // This must follow super, which set the "[Flare: +|+-|- / Chirp: +|-]" text that this
    // prefixes.
    setDescription("Flirp: "+getDescription());
  }

  /**
   * Create the patterns that are mixed for this pattern.
   * @return The array of patterns to mix for this pattern.
   */
  protected static ScratchPattern[] createFlirpPatterns() {

    return new ScratchPattern[] {
      new FlareScratchPattern(),
      new ChirpScratchPattern()
    };
  }
}
