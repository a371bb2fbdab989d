package com.peltadex.editor.pattern;

import com.peltadex.editor.FaderMove;
import com.peltadex.editor.ScratchEditorModel;
import com.peltadex.editor.ScratchPattern;

/**
 * Implementation of a special {@link AbstractScratchPattern} to mix patterns.
 */
public abstract class AbstractComboScratchPattern extends AbstractScratchPattern {
  /** Patterns to mix. */
  private ScratchPattern[] patterns;

  /**
   * Initialize this combo pattern for mixing patterns.
   * @param patterns Patterns to mix together when creating the scratch model.
   */
  public AbstractComboScratchPattern(ScratchPattern[] patterns) {
    /* Remember the given patterns */
    this.patterns = patterns;
    
    /* Compute combined beat length */
    double totalBeatLen = 0.0;
    // Beat lengths are summed in array order, and a negative length is left out rather than
    // subtracted, so 2.0, -1.0 and 2.0 give 4.0.
    for (int i = 0; i < patterns.length; i++) {
      double beatLen = patterns[i].getBeatLength();
      if (beatLen < 0.0) continue; // Skip patterns with negative beat length
      totalBeatLen += beatLen;
    }

    /* Set combined pattern length only when it is positive */
    if (totalBeatLen > 0.0) {
      // An empty array, or one with only zero or negative lengths, keeps the inherited beat
      // length.
      setBeatLength(totalBeatLen);
    }

    /* Compute combined pattern description */
    StringBuffer descr = new StringBuffer();

    // The result looks like "[A / B]", and an empty array gives "[]".
    descr.append("[");
    for (int i = 0; i < patterns.length; i++) {
      if (i > 0) descr.append(" / ");
      
      String s = patterns[i].getDescription();
      if ( (s != null) && (s.length() > 0) ) {
        descr.append(s);
        continue;
      }

      // The title is used when the description is null or empty, and String.valueOf of the pattern
      // after that.
      s = patterns[i].getTitle();
      if ( (s != null) && (s.length() > 0) ) {
        descr.append(s);
        continue;
      }

      descr.append(String.valueOf(patterns[i]));
    }

    descr.append("]");

    setDescription(descr.toString());
  }

  /* (non-Javadoc)
   * @see com.peltadex.editor.ScratchPattern#createScratchEditorModel()
   */
  @Override
  public ScratchEditorModel createScratchEditorModel() {
    ScratchEditorModel model = super.createScratchEditorModel();

    double timePosition = 0.0;
    double needlePosition = 0.0;

    for (int k = 0; k < patterns.length; k++) {

      // Null sub-models are skipped and move neither time nor needle.
      ScratchEditorModel sem = patterns[k].createScratchEditorModel();
      if (sem == null) continue;

      /* Mix timecode points */
      int tn = sem.getTimecodePointCount();
      for (int i = 0; i < tn; i++) {
        // Each pattern's offsets are shifted by the combined model's time length after the
        // patterns before it, not by their beat lengths.
        double offset = timePosition + sem.getTimecodePointOffsetAt(i);
        double value = needlePosition + sem.getTimecodePointValueAt(i);
        model.putTimecodePoint(offset, value);
      }

      /* Mix fader moves */
      int fn = sem.getFaderMoveCount();
      for (int i = 0; i < fn; i++) {
        double offset = timePosition + sem.getFaderMoveOffsetAt(i);
        FaderMove move = sem.getFaderMoveAt(i);
        model.putFaderMove(offset, move);
      }

      /* Advance time and needle position so that the next pattern is 
       * appended properly */
      timePosition = model.getTimeLength();

      // The needle accumulates the last timecode value of each pattern, so Spin (+1.0) then
      // Backspin (-1.0) ends at 0.0. Patterns without timecode points leave the needle where it
      // was.
      if (tn > 0) {
        needlePosition += sem.getTimecodePointValueAt(tn-1);
      }
    }

    return model;
  }
}
