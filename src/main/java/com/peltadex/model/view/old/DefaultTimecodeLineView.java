/*
 * Line view that draws a timecode chunk through a replaceable TimecodeModelRenderer. The setters
 * for chunk, bounds, orientation and zoom update the view and forward the same value to the
 * current renderer. Setting a renderer pushes all stored state into it, and inversion is passed on
 * only to the polyline renderer. paint draws only where the graphics clip overlaps the view
 * bounds.
 */
package com.peltadex.model.view.old;

import com.peltadex.model.LineChunk;
import com.peltadex.model.TimecodeChunk;
import com.peltadex.model.view.AbstractLineView;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.logging.Logger;

public class DefaultTimecodeLineView extends AbstractLineView implements
    TimecodeLineView {

  private static final Logger logger = Logger
      .getLogger(DefaultTimecodeLineView.class.getName());

  private TimecodeChunk timecodeChunk;

  private TimecodeModelRenderer timecodeRenderer;

  private boolean inverted;

  /**
   * Buffer reused by paint for the intersection of clip and bounds, so no rectangle is allocated
   * per paint.
   */
  private final Rectangle rect = new Rectangle();

  /**
   * Filled in place by getClipBounds on each paint.
   */
  private final Rectangle clip = new Rectangle();

  public LineChunk getLineChunk() {
    return timecodeChunk;
  }

  @Override
  public TimecodeChunk getTimecodeChunk() {
    return timecodeChunk;
  }

  @Override
  public void setTimecodeChunk(final TimecodeChunk timecodeChunk) {
    this.timecodeChunk = timecodeChunk;

    TimecodeModelRenderer renderer = timecodeRenderer;
    if (renderer != null) {
      renderer.setTimecodeChunk(timecodeChunk);
    }
  }

  @Override
  public void setBounds(final Rectangle bounds) {
    super.setBounds(bounds);

    TimecodeModelRenderer renderer = timecodeRenderer;
    if (renderer != null) {
      renderer.setBounds(bounds);
    }
  }

  @Override
  public void setOrientation(final int orientation) {
    super.setOrientation(orientation);

    TimecodeModelRenderer renderer = timecodeRenderer;
    if (renderer != null) {
      renderer.setOrientation(orientation);
    }
  }

  @Override
  public void setZoomRate(final double zoomRate) {
    super.setZoomRate(zoomRate);

    TimecodeModelRenderer renderer = timecodeRenderer;
    if (renderer != null) {
      renderer.setZoomRate(zoomRate);
    }
  }

  @Override
  public TimecodeModelRenderer getTimecodeRenderer() {
    return timecodeRenderer;
  }

  @Override
  public void setTimecodeRenderer(final TimecodeModelRenderer timecodeRenderer) {
    this.timecodeRenderer = timecodeRenderer;
    refreshRenderer();
  }

  /**
   * Brings a newly set renderer up to date, since it has seen none of the setter calls made before
   * it was attached.
   */
  protected void refreshRenderer() {
    TimecodeModelRenderer renderer = timecodeRenderer;
    if (renderer == null) {
      return;
    }
    renderer.setBounds(bounds);
    renderer.setOrientation(orientation);
    renderer.setZoomRate(zoomRate);
    renderer.setTimecodeChunk(timecodeChunk);
    if (renderer instanceof PolyTimecodeModelRenderer) {
      ((PolyTimecodeModelRenderer) renderer).setInverted(inverted);
    }
  }

  public void paint(final Graphics2D g) {
    TimecodeModelRenderer renderer = timecodeRenderer;
    if (renderer == null) {
      return;
    }
    // Without a clip, the whole bounds are painted.
    Rectangle pa = g.getClip() == null ? null : g.getClipBounds(clip);
    Rectangle r;
    if (pa == null) {
      r = bounds;
    } else {
      intersect(pa, bounds, rect);
      r = rect;
    }
    renderer.paint(g, r);
  }

  @Override
  public boolean isInverted() {
    return inverted;
  }

  /**
   * Handed on to the renderer when it draws a polyline (the one renderer that can invert).
   */
  @Override
  public void setInverted(final boolean inverted) {
    this.inverted = inverted;
    if (timecodeRenderer instanceof PolyTimecodeModelRenderer) {
      ((PolyTimecodeModelRenderer) timecodeRenderer).setInverted(inverted);
    }
  }
}
