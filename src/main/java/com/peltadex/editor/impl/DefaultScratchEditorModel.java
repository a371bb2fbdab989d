/*
 * Stores two sorted time series for a scratch editor: timecode points, each a time offset and a
 * needle value, and fader moves, each a time offset and a FaderMove. Each series is a pair of
 * parallel arrays plus a count, and only the first count slots are live. The offsets are kept
 * strictly ascending, so every lookup, insert and remove by offset is a binary search. Inserting
 * at an offset already present replaces its value. The arrays double in size when an insert finds
 * them full.
 */
package com.peltadex.editor.impl;

import com.dravivik.util.Sys;
import com.peltadex.editor.FaderMove;
import com.peltadex.editor.ScratchEditorModel;

public class DefaultScratchEditorModel implements ScratchEditorModel {

  /** Default capacity of timecode vector and fader vector */
  public static final int DEFAULT_INIT_CAPACITY = 64;

  /** The minimum allowed offset */
  protected static final double MIN_TIME_OFFSET = 1e-6;

  // --- Needle model
  /** Timecode point count */
  protected int tn;

  /** The timecode point time offset vector */
  protected double[] tx;

  /** The timecode point value vector */
  protected double[] tv;

  // --- Fader model
  /** The fader move count */
  protected int fn;

  /** The fader move time offset vector */
  protected double[] fx;

  /** The fader move value vector */
  protected FaderMove[] fv;

  public DefaultScratchEditorModel() {
    this(DEFAULT_INIT_CAPACITY, DEFAULT_INIT_CAPACITY);
  }

  public DefaultScratchEditorModel(int initTimecodeCapacity, int initFaderCapacity) {
    // Capacities are clamped to at least 1 because growth doubles the array length, and a zero
    // length would stay zero.
    if (initTimecodeCapacity < 1) {
      initTimecodeCapacity = 1;
    }
    if (initFaderCapacity < 1) {
      initFaderCapacity = 1;
    }
    this.tx = new double[initTimecodeCapacity];
    this.tv = new double[initTimecodeCapacity];
    this.tn = 0;
    this.fx = new double[initFaderCapacity];
    this.fv = new FaderMove[initFaderCapacity];
    this.fn = 0;
  }

  protected DefaultScratchEditorModel(double[] x, int xo, double[] y, int yo, int size) {
    // The new arrays are exactly size long (at least 1), so the next put grows them.
    this.tx = new double[Math.max(size, 1)];
    Sys.doubleCopy(x, xo, this.tx, 0, size);
    this.tv = new double[Math.max(size, 1)];
    Sys.doubleCopy(y, yo, this.tv, 0, size);
    this.tn = size;

    this.fx = new double[DEFAULT_INIT_CAPACITY];
    this.fv = new FaderMove[DEFAULT_INIT_CAPACITY];
    this.fn = 0;
  }

  // --- Needle model =============================================================================
  @Override
  public int getTimecodePointCount() {
    return tn;
  }

  @Override
  public double getTimecodePointOffsetAt(int i) {
    return tx[i];
  }

  @Override
  public double getTimecodePointValueAt(int i) {
    return tv[i];
  }

  @Override
  public void getTimecodePointOffsets(int index, double[] dst, int off, int len) {
    Sys.doubleCopy(tx, index, dst, off, len);
  }

  @Override
  public void getTimecodePointValues(int index, double[] dst, int off, int len) {
    Sys.doubleCopy(tv, index, dst, off, len);
  }

  @Override
  public void moveTimecodePoints(int index, int end, double ro, double rv) {
    for (int i = index; i < end; i++) {
      tx[i] += ro;
      tv[i] += rv;
    }
  }

  /**
   * Returns the index of an exact match, or else the insertion point that keeps offsets ascending;
   * e.g. offsets {1,3,5} and o=4 probe index 1 (3, go right) then index 2 (5, go left) and return
   * 2.
   */
  public int getTimecodePointIndexFor(double o) {
    // Binary search
    int lo = 0;
    int hi = tn - 1;
    while (lo <= hi) {
      int i = (lo + hi) >> 1;
      double p = tx[i];
      if (o < p) {
        hi = i - 1;
      } else if (o > p) {
        lo = i + 1;
      } else {
        return i;
      }
    }
    return lo;
  }

  @Override
  public boolean containsTimecodePoint(double o) {
    // Binary search
    int lo = 0;
    int hi = tn - 1;
    while (lo <= hi) {
      int i = (lo + hi) >> 1;
      double p = tx[i];
      if (o < p) {
        hi = i - 1;
      } else if (o > p) {
        lo = i + 1;
      } else {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns NaN when no point has exactly this offset, so callers must test with Double.isNaN
   * rather than ==.
   */
  public double getTimecodePoint(double o) {
    // Binary search
    int lo = 0;
    int hi = tn - 1;
    while (lo <= hi) {
      int i = (lo + hi) >> 1;
      double p = tx[i];
      if (o < p) {
        hi = i - 1;
      } else if (o > p) {
        lo = i + 1;
      } else {
        return tv[i];
      }
    }
    return Double.NaN;
  }

  @Override
  public int putTimecodePoint(double o, double v) {
    // Offsets must be positive; checkConsistency also rejects non-positive offsets.
    if (o <= 0) {
      throw new IllegalArgumentException("Invalid time offset: " + o);
    }
    // Binary search
    int lo = 0;
    int hi = tn - 1;
    while (lo <= hi) {
      int i = (lo + hi) >> 1;
      double p = tx[i];
      if (o < p) {
        hi = i - 1;
      } else if (o > p) {
        lo = i + 1;
      } else {
        tv[i] = v;
        return i;
      }
    }

    // Insert time offset and value at index lo
    int i = tn - lo;
    tn++; // Increase number of items
    // tn has already been incremented, so this is true only when the arrays were full; the copies
    // then leave slot lo empty in the new arrays for the writes below.
    if (tn > tx.length) { // We have to create a new double array
      double[] newX = new double[tx.length * 2];
      Sys.doubleCopy(tx, 0, newX, 0, lo);
      Sys.doubleCopy(tx, lo, newX, lo + 1, i);
      double[] newY = new double[newX.length];
      Sys.doubleCopy(tv, 0, newY, 0, lo);
      Sys.doubleCopy(tv, lo, newY, lo + 1, i);
      this.tx = newX;
      this.tv = newY;
    } else { // We can simply make room for the new value
      if (i > 0) {
        Sys.doubleCopy(tx, lo, tx, lo + 1, i);
        Sys.doubleCopy(tv, lo, tv, lo + 1, i);
      }
    }
    // Enter new value
    tx[lo] = o;
    tv[lo] = v;
    return lo;
  }

  /**
   * Returns NaN when the offset is absent; otherwise delegates to removeTimecodePointAt, which
   * returns the removed value.
   */
  public double removeTimecodePoint(double o) {
    // Binary search
    int lo = 0;
    int hi = tn - 1;
    while (lo <= hi) {
      int i = (lo + hi) >> 1;
      double p = tx[i];
      if (o < p) {
        hi = i - 1;
      } else if (o > p) {
        lo = i + 1;
      } else {
        return removeTimecodePointAt(i);
      }
    }
    return Double.NaN;
  }

  @Override
  public double removeTimecodePointAt(int i) {
    if ((i < 0) || (i >= tn)) {
      throw new ArrayIndexOutOfBoundsException(i);
    }
    // Save entry value
    double v = tv[i];
    // Shift array
    tn--;
    // Removing the last live entry needs no shift; the stale slot past tn is ignored because reads
    // stop at tn.
    if (i < tn) {
      Sys.doubleCopy(tx, i + 1, tx, i, tn - i);
      Sys.doubleCopy(tv, i + 1, tv, i, tn - i);
    }
    return v;
  }

  @Override
  public void removeAllTimecodePoints() {
    // Only the count is reset; the arrays keep their capacity and old contents, which later
    // inserts overwrite.
    tn = 0;
  }

  @Override
  public double getTimeLength() {
    // Offsets are ascending, so the last live offset is the largest; an empty model has length 0.
    if (tn > 0) {
      return tx[tn - 1];
    } else {
      return 0;
    }
  }

  @Override
  public double getMinTimecodeValue() {
    // Starting from 0 means the result is never above 0; e.g. values {2,5} give 0, not 2.
    double min = 0;
    for (int i = 0; i < tn; i++) {
      if (tv[i] < min) {
        min = tv[i];
      }
    }
    return min;
  }

  @Override
  public double getMaxTimecodeValue() {
    // Likewise starting from 0, the result is never below 0; e.g. values {-4,-1} give 0.
    double max = 0;
    for (int i = 0; i < tn; i++) {
      if (tv[i] > max) {
        max = tv[i];
      }
    }
    return max;
  }

  // Check if x values are in ascending order
  public void checkConsistency() throws IllegalStateException {
    // Check ascending order of time offset vector
    double po = Double.MIN_VALUE;
    // Double.MIN_VALUE is the smallest positive double, so the first offset must be positive and
    // each later one strictly greater; equal offsets fail.
    int ps = tn;
    for (int k = 0; k < ps; k++) {
      double o = tx[k];
      if (o <= po) {
        throw new IllegalStateException("Invalid offset: index=" + k + ", o=" + o + " <= " + po);
      }
      po = o;
    }
  }

  // --- Fader model ==============================================================================
  @Override
  public int getFaderMoveCount() {
    return fn;
  }

  @Override
  public double getFaderMoveOffsetAt(int i) {
    return fx[i];
  }

  @Override
  public FaderMove getFaderMoveAt(int i) {
    return fv[i];
  }

  @Override
  public boolean containsFaderMove(double o) {
    // Binary search
    int lo = 0;
    int hi = fn - 1;
    while (lo <= hi) {
      int i = (lo + hi) >> 1;
      double p = fx[i];
      if (o < p) {
        hi = i - 1;
      } else if (o > p) {
        lo = i + 1;
      } else {
        return true;
      }
    }
    return false;
  }

  public FaderMove getFaderMove(double o) {
    // Binary search
    int lo = 0;
    int hi = fn - 1;
    while (lo <= hi) {
      int i = (lo + hi) >> 1;
      double p = fx[i];
      if (o < p) {
        hi = i - 1;
      } else if (o > p) {
        lo = i + 1;
      } else {
        return fv[i];
      }
    }
    // Null means no fader move has exactly this offset.
    return null;
  }

  /**
   * Same search as getTimecodePointIndexFor, but over the fader offsets.
   */
  public int getFaderMoveIndexFor(double o) {
    // Binary search
    int lo = 0;
    int hi = fn - 1;
    while (lo <= hi) {
      int i = (lo + hi) >> 1;
      double p = fx[i];
      if (o < p) {
        hi = i - 1;
      } else if (o > p) {
        lo = i + 1;
      } else {
        return i;
      }
    }
    return lo;
  }

  @Override
  public int putFaderMove(double o, FaderMove v) {
    // The same positive-offset rule as for timecode points applies.
    if (o <= 0) {
      throw new IllegalArgumentException("Invalid time offset: " + o);
    }
    // Binary search
    int lo = 0;
    int hi = fn - 1;
    while (lo <= hi) {
      int i = (lo + hi) >> 1;
      double p = fx[i];
      if (o < p) {
        hi = i - 1;
      } else if (o > p) {
        lo = i + 1;
      } else {
        fv[i] = v;
        return i;
      }
    }

    // Insert time offset and value at index lo
    int i = fn - lo;
    fn++; // Increase number of items
    // When full, the new offset and move are written while the arrays are copied into doubled
    // arrays, so slot lo is filled before the new arrays replace the old ones.
    if (fn > fx.length) { // We have to create a new double array
      double[] newX = new double[fx.length * 2];
      Sys.doubleCopy(fx, 0, newX, 0, lo);
      newX[lo] = o;
      Sys.doubleCopy(fx, lo, newX, lo + 1, i);
      this.fx = newX;
      // Need to do the same for the value array
      FaderMove[] newY = new FaderMove[newX.length];
      System.arraycopy(fv, 0, newY, 0, lo);
      newY[lo] = v;
      System.arraycopy(fv, lo, newY, lo + 1, i);
      fv = newY;
    } else { // We can simply make room for the new value
      // When i is 0 (appending at the end), these copies move nothing.
      Sys.doubleCopy(fx, lo, fx, lo + 1, i);
      System.arraycopy(fv, lo, fv, lo + 1, i);
      fx[lo] = o;
      fv[lo] = v;
    }
    return lo;
  }

  public FaderMove removeFaderMove(double o) {
    int lo = 0;
    int hi = fn - 1;
    while (lo <= hi) {
      int i = (lo + hi) >> 1;
      double p = fx[i];
      if (o < p) {
        hi = i - 1;
      } else if (o > p) {
        lo = i + 1;
      } else {
        return removeFaderMoveAt(i);
      }
    }
    return null;
  }

  @Override
  public FaderMove removeFaderMoveAt(int i) {
    if ((i < 0) || (i >= fn)) {
      throw new ArrayIndexOutOfBoundsException(i);
    }
    FaderMove v = fv[i]; /* Save entry value */
    fn--; /* Shift array */
    if (i < fn) {
      Sys.doubleCopy(fx, i + 1, fx, i, fn - i);
      System.arraycopy(fv, i + 1, fv, i, fn - i);
    }
    // The vacated last slot is nulled so the model holds no reference to a move that has been
    // removed or shifted.
    fv[fn] = null; // clear reference
    return v;
  }

  @Override
  public void moveFaderMoves(int index, int end, double ro) {
    // Offsets are changed in place with no re-sorting, so binary searches stay correct only while
    // the shifted range keeps all offsets ascending and distinct.
    for (int i = index; i < end; i++) {
      fx[i] += ro;
    }
  }

  @Override
  public ScratchEditorModel createCopy() {
    // A scale of 1.0 for both time and needle yields a copy with the same offsets and values.
    return createCopy(1.0, 1.0);
  }

  public ScratchEditorModel createCopy(double timeScale, double needleScale) {
    // The copy starts with the same array capacities, so every live entry fits without growth.
    int initTimecodeCapacity = tx.length;
    int initFaderCapacity = fx.length;
    DefaultScratchEditorModel copy = new DefaultScratchEditorModel(initTimecodeCapacity, initFaderCapacity);
    // Copy timecode points
    int tn = this.tn;
    for (int i = 0; i < tn; i++) {
      double time = tx[i] * timeScale;
      // Scaling can bring an offset to zero or below, for example with a time scale of 0. Such
      // offsets are raised to MIN_TIME_OFFSET, because a later put in the copy only accepts
      // positive offsets.
      if (time <= 0) {
        time = MIN_TIME_OFFSET;
      }
      copy.tx[i] = time;
      copy.tv[i] = tv[i] * needleScale;
    }
    copy.tn = tn;
    // Copy fader moves
    int fn = this.fn;
    for (int i = 0; i < fn; i++) {
      double time = fx[i] * timeScale;
      if (time <= 0) {
        time = MIN_TIME_OFFSET;
      }
      copy.fx[i] = time;
      // Each fader move is copied through its own createCopy with the time scale, so the copy does
      // not share these FaderMove objects.
      copy.fv[i] = fv[i].createCopy(timeScale);
    }
    copy.fn = fn;
    return copy;
  }

}
