package com.peltadex.editor;

import com.peltadex.fader.FaderCurve;

import java.awt.Graphics;

/**
 * Paints fader points onto a canvas. When several points are drawn, call paintBackground for all
 * of them before paintPoint for any, so that no background covers a point already drawn. pointSize
 * is only a hint; a renderer may draw larger, and the min and max sizes may have no meaning on
 * some canvasses.
 */
public interface FaderPointRenderer {
    /** Returns the min size of the point. On certain
     *  canvasses it may have no meaning
     */
    public int getMinPointSize();
    
    /** Returns the max size of the point. On certain
     *  canvasses it may have no meaning
     */
    public int getMaxPointSize();
    
    /** Paints the point that the renderer knows how to
     *  render with respect to the specified curve. The implication
     *  is that the renderer supports extra interpolators or can generate simulations of scratches.
     *  @param g The drawing graphics object
     *  @param point The point being drawn
     *  @param curve The curve whose point is being drawn
     *  @param xOffset The x-offset on the drawing graphic that the point should be drawn on
     *  @param yOffset The y-offset on the drawing graphic that the point should be drawn on
     *  @param pointSize The size of the point as indicated by the editor. A renderer may draw slightly larger etc)
     *  @param selected Whether the point should be drawn selected.
     */
    public void paintPoint(Graphics g, FaderPoint point, FaderCurve curve, double xOffset, double yOffset, int pointSize, boolean selected);
    
    /** If the Fader point renderer has more than one item to paint
     *  (for instance a line), then the rendering of each item may be divided into two stages:
     *  the paint-background stage and the paint point stage. Hereby we can ensure that all the
     *  backgrounds are drawn before the point.
     *  @param g The drawing graphics object
     *  @param point The point being drawn
     *  @param curve The curve whose point is being drawn
     *  @param xOffset The x-offset on the drawing graphic that the point should be drawn on
     *  @param yOffset The y-offset on the drawing graphic that the point should be drawn on
     *  @param pointSize The size of the point as indicated by the editor. A renderer may draw slightly larger etc)
     *  @param selected Whether the point should be drawn selected.
     */
    public void paintBackground(Graphics g, FaderPoint point, FaderCurve curve, double xOffset, double yOffset, int pointSize, boolean selected);
    
}
