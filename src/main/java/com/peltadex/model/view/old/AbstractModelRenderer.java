/*
 * Maps a line chunk onto the pixels of a paint rectangle and passes the visible unit range to a
 * subclass. Setters store the bounds, orientation, zoom and chunk, and they recompute units per
 * pixel from the model's unit rate and the zoom. paint clips the chunk against the rectangle along
 * the main axis, then calls paintModel with the trimmed rectangle and units.
 */
package com.peltadex.model.view.old;

import com.peltadex.model.LineChunk;
import com.peltadex.model.LineModel;
import com.peltadex.model.LineUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public abstract class AbstractModelRenderer implements LineModelRenderer {

  protected Rectangle bounds;

  protected int orient;

  protected boolean horiz;

  protected double pps;

  protected LineChunk lineChunk;

  protected LineModel lineModel;

  /**
   * Holds the model's unit rate, or 1 when no chunk or model is set.
   */
  protected double ups;

  /**
   * Holds units per pixel, recomputed whenever the chunk or the zoom changes.
   */
  protected double upp;

  @Override
  public LineChunk getLineChunk() {
    return lineChunk;
  }

  protected void setLineChunk(final LineChunk lineChunk) {
    this.lineChunk = lineChunk;

    if (lineChunk == null) {
      lineModel = null;
      ups = 1D;
    } else {
      LineModel model = lineChunk.getLineModel();
      this.lineModel = model;
      if (model == null) {
        ups = 1D;
      } else {
        ups = model.getUnitRate();
      }
    }
    computeFramesPerPixel();
  }

  @Override
  public Rectangle getBounds() {
    return bounds;
  }

  @Override
  public void setBounds(final Rectangle bounds) {
    this.bounds = bounds;
  }

  @Override
  public int getOrientation() {
    return orient;
  }

  @Override
  public void setOrientation(final int orientation) {
    orient = orientation;
    // Orientations 0 and 1 run horizontally, and all others run vertically.
    horiz = orientation == 0 || orientation == 1;
  }

  @Override
  public double getZoomRate() {
    return pps;
  }

  @Override
  public void setZoomRate(final double zoomRate) {
    pps = zoomRate;
    computeFramesPerPixel();
  }

  protected void computeFramesPerPixel() {
    upp = ups / pps;
  }

  protected void paintError(final Graphics2D g, int rx, int ry, int rw, int rh) {
    g.setColor(Color.RED);
    g.drawLine(rx, ry, rx + rw, ry + rh);
    g.drawLine(rx, ry + rh, rx + rw, ry);
  }

  @Override
  public void paint(final Graphics2D g, final Rectangle r) {
    LineChunk chunk = lineChunk;
    if (chunk == null) {
      return;
    }
    LineModel model = lineModel;
    if (model == null) {
      return;
    }

    int rx = r.x;
    int ry = r.y;
    int rw = r.width;
    int rh = r.height;

    long fpx;
    int num;
    if (horiz) {
      fpx = rx;
      num = rw;
    } else {
      fpx = ry;
      num = rh;
    }

    long co = chunk.getChunkOfs();
    long ce = chunk.getChunkEnd();
    long cl = ce - co;
    if (cl < 1L) {
      return;
    }

    // Gives the chunk start in pixels, relative to the rectangle start. A value at or past num
    // means the chunk starts after the rectangle.
    long fpo = LineUtil.getUnitOfs(co, pps) - fpx;
    if (fpo >= num) {
      return;
    }

    long mo = chunk.getModelOfs();
    long me = chunk.getModelEnd();
    // The model range is capped at the chunk length.
    me = Math.min(me, mo + cl);
    if (me <= mo) {
      return;
    }

    long uo = (long) Math.ceil(LineUtil.getUnitPos(mo, ups));
    long ue = (long) Math.floor(LineUtil.getUnitPos(me, ups));
    ue = Math.min(ue, model.getUnitLength());
    long ul = ue - uo;
    if (ul < 1L) {
      return;
    }

    // Gives the pixel where the chunk's units end, capped at the rectangle length. Example: fpo
    // 50, 400 pixels of units and num 200 give to 200.
    long to = fpo + LineUtil.longDivide(ul, upp);
    to = Math.min(num, to);
    if (to < 1L) {
      return;
    }

    ue = uo + ul;

    // When the chunk starts inside the rectangle, the rectangle start moves forward by fpo and
    // shrinks. In the example, rx 100 and rw 200 become rx 150 and rw 150.
    if (fpo >= 0) {
      if (to < num) {
        num = (int) to;
      }

      fpx += fpo;
      num -= (int) fpo;
      if (horiz) {
        rx = (int) fpx;
        rw = num;
      } else {
        ry = (int) fpx;
        rh = num;
      }
    } else {
      // When the chunk starts before the rectangle, the first unit advances by the pixels hidden
      // before the edge, converted to units.
      uo += LineUtil.longMultiply(-fpo, upp);
      if (to < num) {
        num = (int) to;
        if (horiz) {
          rw = num;
        } else {
          rh = num;
        }
      }
    }
    paintModel(g, rx, ry, rw, rh, model, uo, ue, num);
  }

  protected abstract void paintModel(Graphics2D g, int x, int y, int w, int h,
      LineModel model, long uo, long ue, int numPix);
}
