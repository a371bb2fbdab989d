/*
 * Contract for renderers that draw a line chunk inside bounds, given an orientation and a zoom
 * rate.
 */
package com.peltadex.model.view.old;

import com.peltadex.model.LineChunk;

import java.awt.Graphics2D;
import java.awt.Rectangle;

public interface LineModelRenderer {

  /**
   * Draws the part of the chunk that falls inside r.
   */
  void paint(Graphics2D g, Rectangle r);

  Rectangle getBounds();

  void setBounds(Rectangle bounds);

  int getOrientation();

  void setOrientation(int orientation);

  double getZoomRate();

  void setZoomRate(double zoomRate);

  LineChunk getLineChunk();
}
