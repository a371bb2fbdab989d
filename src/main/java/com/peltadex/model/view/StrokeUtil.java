package com.peltadex.model.view;

import java.awt.BasicStroke;
import java.awt.Stroke;

/**
 * StrokeUtil shares commonly used Stroke instances.
 */
public class StrokeUtil {

  // Class members.
  // ------------------------------------------------------------------------

  private final static int MAX_SHARED_WIDTH = 20;

  private static volatile StrokeUtil instance;

  // Instance members.
  // ------------------------------------------------------------------------

  private Stroke defaultStroke;
  /**
   * Indexed by width, so only widths 1 to 19 are shared. Index 0 stays empty because width 0
   * returns the default stroke.
   */
  private Stroke[] strokeByWidth;

  // Constructors & Instance.
  // ------------------------------------------------------------------------

  /**
   * Create a StrokeUtil.
   */
  protected StrokeUtil() {
    // BasicStroke() is 1 pixel wide with square caps and miter joins.
    this.defaultStroke = new BasicStroke();
    this.strokeByWidth = new Stroke[MAX_SHARED_WIDTH];
  }

  /**
   * Access singleton instance.
   *
   * @return StrokeUtil singleton.
   */
  public static StrokeUtil getInstance() {
    // Built on first use. The second check inside the lock keeps two racing callers from both
    // constructing one.
    if (instance == null) {
      synchronized (StrokeUtil.class) {
        if (instance == null) {
          instance = new StrokeUtil();
        }
      }
    }
    return instance;
  }

  // Accessors.
  // ------------------------------------------------------------------------

  /**
   * Get the default stroke.
   *
   * @return default stroke.
   */
  public Stroke getDefaultStroke() {
    return this.defaultStroke;
  }

  /**
   * Create a stroke for the given width.
   *
   * @param width Stroke width.
   * @return Stroke for width.
   */
  public Stroke createStrokeForWidth(final float width) {
    return new BasicStroke(width);
  }

  /**
   * Get shared stroke for given width.
   *
   * @param width stroke width (0 = default stroke).
   * @return Stroke.
   */
  public Stroke getStrokeForWidth(final int width) {
    if (width == 0) {
      return this.defaultStroke;
    }
    final Stroke[] arr = this.strokeByWidth;
    // Widths outside the array get a new unshared stroke on each call. A negative width reaches
    // BasicStroke, which throws IllegalArgumentException.
    if (width >= 0 && width < arr.length) {
      Stroke s = arr[width];
      // Created on first request, then reused.
      if (s == null) {
        s = this.createStrokeForWidth(width);
        arr[width] = s;
      }
      return s;
    }
    return this.createStrokeForWidth(width);
  }
}
