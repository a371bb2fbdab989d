/*
 * Supplies ten fixed pattern instances, each built once when the provider is created. Every
 * getScratchPatterns call returns a new array, but its elements are those same objects, so a
 * setter called on a returned pattern shows in later calls.
 */
package com.peltadex.editor.pattern;

import com.peltadex.editor.ScratchPattern;
import com.peltadex.editor.ScratchPatternProvider;

/**
 * Default implementation of a {@link ScratchPatternProvider} that provides
 * basic scratch patterns like baby, stab, chirp, flirp, flare and orbit1click.
 */
public class DefaultScratchPatternProvider implements ScratchPatternProvider {
  private BabyScratchPattern babyScratchPattern = new BabyScratchPattern();
  private StabScratchPattern stabScratchPattern = new StabScratchPattern();
  private ChirpScratchPattern chirpScratchPattern = new ChirpScratchPattern();
  private FlareScratchPattern flareScratchPattern = new FlareScratchPattern();
  /**
   * FlirpScratchPattern builds its own new flare and chirp objects, so it shares no state with the
   * flare and chirp fields here.
   */
  private FlirpScratchPattern flirpScratchPattern = new FlirpScratchPattern();

  private Orbit1ClickScratchPattern orbit1ClickScratchPattern = new Orbit1ClickScratchPattern();
  private Orbit2ClickScratchPattern orbit2ClickScratchPattern = new Orbit2ClickScratchPattern();
  private Orbit3ClickScratchPattern orbit3ClickScratchPattern = new Orbit3ClickScratchPattern();

  private SpinScratchPattern spinScratchPattern = new SpinScratchPattern();
  private BackspinScratchPattern backspinScratchPattern = new BackspinScratchPattern();

  /* (non-Javadoc)
   * @see com.peltadex.editor.ScratchPatternProvider#getScratchPatterns()
   */
  public ScratchPattern[] getScratchPatterns() {
    // The array order is the order callers receive: the five short patterns, the three orbits by
    // click count, then spin and backspin.
    return new ScratchPattern[] {
        babyScratchPattern, stabScratchPattern, chirpScratchPattern,
        flareScratchPattern, flirpScratchPattern,
        orbit1ClickScratchPattern, orbit2ClickScratchPattern, orbit3ClickScratchPattern, 
        spinScratchPattern, backspinScratchPattern  
    };
  }
}
