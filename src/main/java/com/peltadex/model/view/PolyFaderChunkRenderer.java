/*
 * Draws a FaderModel's values over the clipped span of a chunk as one polyline, with one point per
 * pixel along the time axis. paint uses the orientation to choose the draw direction, point count
 * and origin. It shifts the start when unitOfs is negative and trims the count at the model's
 * frame length. It then reads float values and scales them by the cross-axis size of bounds minus
 * one. Three reusable buffers hold the values, the scaled cross-axis coordinates and the 0,1,2,...
 * index sequence that serves as time-axis coordinates. Each buffer grows only when a call needs
 * more, and paint changes this state without locking.
 */
package com.peltadex.model.view;

import com.peltadex.model.FaderModel;
import com.peltadex.model.LineChunk;
import com.peltadex.model.LineModel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * PolyFaderChunkRenderer renders using a polyline.
 */
public class PolyFaderChunkRenderer implements ChunkRenderer {

  // Class members.
  // ------------------------------------------------------------------------

  private static final Logger logger = Logger.getLogger(PolyFaderChunkRenderer.class.getName());

  // Instance members.
  // ------------------------------------------------------------------------

  private float[] floatBuf;
  /**
   * Rounded cross-axis pixel offsets for the current paint; replaced by a larger array when len
   * exceeds its length, never shrunk.
   */
  private int[] intBuf;
  /**
   * Holds i at index i so it can be passed directly as the time-axis coordinates of the polyline;
   * updateSequenceArray keeps it filled.
   */
  private int[] seqBuf;
  private Color color = Color.BLACK;
  /**
   * When set, values grow from the far edge of bounds toward the near edge: paint negates the
   * factor and moves the origin by the extent minus one.
   */
  private boolean inverted = false;

  // Constructors.
  // ------------------------------------------------------------------------

  public PolyFaderChunkRenderer(int initCapacity) {
    // A negative initCapacity makes these allocations throw NegativeArraySizeException; zero is
    // allowed because paint grows every buffer on demand.
    this.floatBuf = new float[initCapacity];
    this.intBuf = new int[initCapacity];
    this.seqBuf = new int[initCapacity];
    // Fill the index sequence now, so paints with len up to initCapacity never need to refill it.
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
    if (!(model instanceof FaderModel)) {
      return;
    }

    final FaderModel fab = (FaderModel)model;
    double framePos = (double)(unitOfs);
    long frameLen = fab.getFrameLength();
    // Nothing to draw when the chunk starts past the last frame; with frameLen 100 the last start
    // that draws is 99.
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
    double factor;

    // Only orientations 0 and 2 draw. len covers the clip plus one pixel on each side, and the
    // origin starts one pixel before the clip. For example, clip.x 40 and width 100 give len 102
    // and tx 39, covering x 39 to 140.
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

    // factor turns a value into a cross-axis pixel offset. With bounds.height 51 and no inversion,
    // 0.5 lands 25 rows below bounds.y and 1.0 on the last row. When inverted, ty moves to the
    // last row and the sign flips, so 1.0 lands on bounds.y.
    if (horiz) {
      factor = bounds.height - 1;
      if (inverted) {
        factor = -factor;
        ty += (bounds.height - 1);
      }
    } else {
      factor = bounds.width - 1;
      if (inverted) {
        factor = -factor;
        tx += (bounds.width - 1);
      }
    }

    // A negative start means the chunk begins before frame 0. The origin skips z = -framePos / upp
    // pixels along the time axis, and reading starts at frame 0; unitOfs -30 with upp 10 moves tx
    // 3 pixels right.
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

    double frameEnd = framePos + (double)len * upp;

    // Trim len so the frames read stop at frameLen; frameLen 1000, framePos 900 and upp 2 leave 50
    // points. The cast truncates, so a partial last pixel is dropped.
    if (frameEnd > frameLen) {
      len = (int)(((double)frameLen - framePos) / upp);
    }

    // An empty clip, or a trim down to zero, leaves nothing to draw.
    if (len < 1) {
      return;
    }

    // Grow the value buffer only when it is too small; the model writes len values into it from
    // index 0.
    float[] floats = this.floatBuf;
    if (this.floatBuf.length < len) {
      floats = new float[len];
      this.floatBuf = floats;
    }

    // A model failure skips this paint instead of propagating, and it is logged only when FINE
    // logging is enabled.
    try {
      fab.getValues(framePos, upp, floats, 0, len);
    } catch (Exception e) {
      if (logger.isLoggable(Level.FINE)) {
        logger.log(Level.FINE, e.getMessage(), e);
      }
      return;
    }

    int[] ints = this.intBuf;
    if (ints.length < len) {
      ints = new int[len];
      this.intBuf = ints;
    }

    // Each value becomes a rounded pixel offset along the cross axis, relative to the translated
    // origin.
    for (int i = 0; i < len; ++i) {
      ints[i] = (int)Math.round((double)(floats[i]) * factor);
    }

    // Refill the index sequence when len outgrows it, then pick up the new array from the field.
    int[] seqs = this.seqBuf;
    if (seqs.length < len) {
      this.updateSequenceArray(len);
      seqs = this.seqBuf;
    }

    // Translate so both coordinate arrays are relative to (tx, ty). The finally block undoes this,
    // so g keeps its original origin even if drawing throws.
    g.translate(tx, ty);
    try {
      g.setColor(this.color);
      // Horizontal takes x from the index sequence and y from the values; vertical swaps the two
      // arrays.
      if (horiz) {
        g.drawPolyline(seqs, ints, len);
      } else {
        g.drawPolyline(ints, seqs, len);
      }

    } finally {
      g.translate(-tx, -ty);
    }
  }

  // Helpers.
  // ------------------------------------------------------------------------
  
  protected void updateSequenceArray(int len) {
    // Grows seqBuf to len when len is larger; otherwise it refills the whole existing array.
    // Either way every entry ends up equal to its index.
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

  public boolean isInverted() {
    return this.inverted;
  }

  public void setInverted(final boolean inverted) {
    this.inverted = inverted;
  }
}
