/*
 * Draws a TimecodeModel's double values over the clipped span of a chunk as one polyline, using
 * its own color and stroke. As in the fader renderer, the orientation picks the draw direction and
 * origin, and a negative unitOfs shifts the start. The point count is then trimmed at the model's
 * frame length, rounding up here. Values are scaled by pps/1000 and subtracted from ZERO_BASE, or
 * added to it when inverted. Buffers for values, coordinates and the index sequence are reused and
 * grow on demand. The caller's stroke and the translation on g are restored after drawing.
 */
package com.peltadex.model.view;

import com.peltadex.model.LineChunk;
import com.peltadex.model.LineModel;
import com.peltadex.model.TimecodeModel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * PolyTimecodeChunkRenderer renders using a polyline.
 */
public class PolyTimecodeChunkRenderer implements ChunkRenderer {

  // Class members.
  // ------------------------------------------------------------------------

  private static final Logger logger = Logger.getLogger(PolyTimecodeChunkRenderer.class.getName());

  /**
   * Base to which each scaled value is added or from which it is subtracted in paint to give the
   * cross-axis coordinate.
   */
  public static final int ZERO_BASE = 10485760;

  // Instance members.
  // ------------------------------------------------------------------------

  private double[] doubleBuf;
  /**
   * Cross-axis coordinates for the current paint; replaced by a larger array when len exceeds its
   * length.
   */
  private int[] intBuf;
  /**
   * Holds i at index i and serves as the time-axis coordinates of the polyline; filled by
   * updateSequenceArray.
   */
  private int[] seqBuf;
  private Color color = Color.BLUE;
  /**
   * Shared default stroke from the StrokeUtil singleton, set on g only for the duration of paint
   * and replaceable through setStroke.
   */
  private Stroke stroke = StrokeUtil.getInstance().getDefaultStroke();
  /**
   * Chooses whether scaled values are added to ZERO_BASE instead of subtracted from it.
   */
  private boolean inverted = false;

  // Constructors.
  // ------------------------------------------------------------------------

  public PolyTimecodeChunkRenderer(int initCapacity) {
    this.doubleBuf = new double[initCapacity];
    this.intBuf = new int[initCapacity];
    this.seqBuf = new int[initCapacity];
    // Fill the index sequence now; paint refills it only when len exceeds its length.
    this.updateSequenceArray(this.seqBuf.length);
  }

  // Rendering.
  // ------------------------------------------------------------------------

  @Override
  public void paint(final Graphics2D                      g,
                    final Rectangle                       clip,
                    final Rectangle                       bounds,
                    final int                             orient,
                    final LineChunk                       chunk,
                    final LineModel                       model,
                    final long                            unitOfs,
                    final long                            unitEnd,
                    final int                             numPix,
                    final double                          pps,
                    final double                          upp)
  {

    // Any other model type draws nothing.
    if (!(model instanceof TimecodeModel)) {
      return;
    }

    final TimecodeModel fab = (TimecodeModel)model;
    double framePos = (double)(unitOfs);
    long frameLen = fab.getFrameLength();
    // A start past the last frame draws nothing; with frameLen 100 the last start that draws is
    // 99.
    if (framePos > frameLen - 1L) {
      return;
    }
    int len;
    int tx, ty;
    final int x = clip.x;
    final int y = clip.y;
    final int w = clip.width;
    final int h = clip.height;
    boolean horiz;

    // Only orientations 0 and 2 draw. len spans the clip plus one pixel on each side, and the
    // origin starts one pixel before the clip edge.
    switch (orient) {
    case 0:  // horizontal
      horiz = true;
      len = w + 2;
      tx = x - 1;
      ty = bounds.y;
      break;
    case 2:  // vertical
      horiz = false;
      len = h + 2;
      tx = bounds.x;
      ty = y - 1;
      break;
    default:
      return;  // FIXME orients
    }

    // A start before frame 0 moves the origin forward by -framePos / upp pixels and reads from
    // frame 0; unitOfs -30 with upp 10 shifts by 3 pixels.
    if (framePos < 0) {
      int z = (int)(-framePos / upp);
      switch (orient) {
      case 0:
        tx += z;
        break;
      case 1:
        tx -= z;
        break;
      case 2:
        ty += z;
        break;
      case 3:
        ty -= z;
        break;
      default:
        break;
      }
      framePos = 0.0;
    }


    // When the span would pass frameLen, the count is rounded up, so a partial last pixel still
    // gets a point. Example: frameLen 1000, framePos 900 and upp 3 give q 33.33, and len becomes
    // 34.
    if (framePos + len * upp > frameLen) {
      double q = (frameLen - framePos) / upp;
      len = (int)q;
      if (q > len) {
        ++len;
      }
    }

    // An empty clip or a trim to zero leaves nothing to draw.
    if (len < 1) {
      return;
    }

    // Grow the value buffer only when it is too small; it is never shrunk.
    double[] doubles = this.doubleBuf;
    if (this.doubleBuf.length < len) {
      doubles = new double[len];
      this.doubleBuf = doubles;
    }

    // On a model failure, the start, step, count and frame length go into the FINE log message,
    // and this paint is skipped.
    try {
      fab.getValues(framePos, upp, doubles, 0, len);
    } catch (Exception e) {
      if (logger.isLoggable(Level.FINE)) {
        String msg = "Failed to get samples: framePos=" + framePos
              + ", fpu=" + upp + ", num=" + len + ", frameLen="
              + frameLen + ", Cause: " + e.getMessage();
        logger.log(Level.FINE, msg, e);
      }
      return;
    }

    int[] ints = this.intBuf;
    if (ints.length < len) {
      ints = new int[len];
      this.intBuf = ints;
    }

    final int zero = ZERO_BASE;

    // Each value becomes a rounded offset of value * pps / 1000. A value of 2500 with pps 4 gives
    // 10, so the coordinate is ZERO_BASE - 10 normally and ZERO_BASE + 10 when inverted.
    if (this.inverted) {
      for (int i = 0; i < len; ++i) {
        ints[i] = zero + (int)Math.round((doubles[i] * pps / 1000.0));
      }
    } else {
      for (int i = 0; i < len; ++i) {
        ints[i] = zero - (int)Math.round((doubles[i] * pps / 1000.0));
      }
    }

    // Refill the index sequence when len outgrows it, then take the new array from the field.
    int[] seqs = this.seqBuf;
    if (seqs.length < len) {
      this.updateSequenceArray(len);
      seqs = this.seqBuf;
    }

    // Keep the caller's stroke so the finally block can restore it along with the translation; the
    // color set below stays on g after the call.
    final Stroke oldStroke = g.getStroke();
    g.setStroke(this.stroke);
    g.translate(tx, ty);
    try {
      g.setColor(this.color);
      // Horizontal uses the index sequence for x and the values for y; vertical swaps them.
      if (horiz) {
        g.drawPolyline(seqs, ints, len);
      } else {
        g.drawPolyline(ints, seqs, len);
      }

    } finally {
      g.setStroke(oldStroke);
      g.translate(-tx, -ty);
    }
  }

  // Helpers.
  // ------------------------------------------------------------------------

  protected void updateSequenceArray(int len) {
    // Grows seqBuf to len when larger, otherwise refills its full length, so every entry equals
    // its index.
    if (len > this.seqBuf.length) {
      this.seqBuf = new int[len];
    } else {
      len = this.seqBuf.length;
    }
    for (int i = 0; i < len; ++i) {
      this.seqBuf[i] = i;
    }
  }

  // Accessors.
  // ------------------------------------------------------------------------

  public Color getColor() {
    return this.color;
  }

  public void setColor(final Color color) {
    this.color = color;
  }

  public Stroke getStroke() {
    return this.stroke;
  }

  public void setStroke(final Stroke stroke) {
    this.stroke = stroke;
  }

  public boolean isInverted() {
    return this.inverted;
  }

  public void setInverted(final boolean inverted) {
    this.inverted = inverted;
  }
}
