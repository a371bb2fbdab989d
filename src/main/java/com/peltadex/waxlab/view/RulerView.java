/*
 * Draws a time ruler with minor ticks, major ticks and optional time labels for whatever part of
 * it the graphics clip covers. Tick spacing is in pixels. Each major tick position is turned into
 * a time offset through LineUtil.getNanoOfs with the zoom rate, then formatted as minutes:seconds.
 * Orientation 0 draws along x and orientation 2 along y with rotated labels; other orientations
 * only fill the background. Tooltips use the same formatting, while getLabelText drops a zero
 * milliseconds part.
 */
package com.peltadex.waxlab.view;

import com.peltadex.model.LineUtil;
import com.peltadex.view.AbstractView;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;

/**
 * RulerView.
 */
public class RulerView extends AbstractView {
  private int orientation;

  private Paint backPaint = Color.LIGHT_GRAY;

  private Color borderColor = Color.GRAY;

  /**
   * Tick spacing in pixels of ruler content; fractional values are allowed because positions are
   * rounded when drawn.
   */
  private double minorTickSize = 20;
  private double majorTickSize = 100;

  private Color minorTickColor = Color.GRAY;
  private Color majorTickColor = Color.DARK_GRAY;

  /**
   * Passed with each pixel position to LineUtil.getNanoOfs; zero until set.
   */
  private double zoomRate;

  private Color labelColor = Color.DARK_GRAY;

  private boolean labelPainted;
  private Font    font;

  /**
   * Holds no cached resources, so there is nothing to release.
   */
  public void flush() {
    // do nothing
  }

  public void paint(Graphics2D g) {
    // Only the clip area is filled and ticked; a clip must be set because its fields are read
    // directly.
    Rectangle clip = g.getClipBounds();

    int cx = clip.x;
    int cy = clip.y;
    int cw = clip.width;
    int ch = clip.height;

    Paint backPaint = this.backPaint;
    if (backPaint != null) {
      g.setPaint(backPaint);
      g.fillRect(cx, cy, cw, ch);
    }

    switch (orientation) {
    case 0:
    {
      int endPos = cx + cw;

      // Major ticks run from half height and minor ticks from three quarters down to the bottom
      // row, e.g. height 24 gives y0 = 12, y1 = 18 and y2 = 23.
      int y0 = bounds.height / 2;
      int y1 = bounds.height * 3 / 4;
      int y2 = bounds.height - 1;

      double nextPos;
      int pos;

      Color borderColor = this.borderColor;
      if (borderColor != null) {
        g.setColor(borderColor);
        g.drawLine(cx, 0 , endPos, 0);
        g.drawLine(cx, y2, endPos, y2);
      }

      // Paint minor tick
      g.setColor(minorTickColor);
      // Starts at the last multiple of the spacing at or before the clip edge, so ticks line up
      // across clips. For example, cx 130 with spacing 20 starts at 120 and draws 120, 140 and so
      // on while below endPos.
      nextPos = cx - cx % minorTickSize;
      while (nextPos < endPos) {
        pos = (int)Math.round(nextPos);
        g.drawLine(pos, y1, pos, y2);
        nextPos += minorTickSize;
      }

      // Paint major tick
      g.setColor(majorTickColor);
      nextPos = cx - cx % majorTickSize;
      while (nextPos < endPos) {
        pos = (int)Math.round(nextPos);
        g.drawLine(pos, y0, pos, y2);
        nextPos += majorTickSize;
      }

      // Paint labels
      if (labelPainted) {
        g.setColor(labelColor);
        g.setFont(font);
        // Centres the label baseline in the band above the minor ticks, e.g. y1 18 and ascent 10
        // give 9 + 5 - 1 = 13.
        int y = y1 / 2 + g.getFontMetrics().getAscent() / 2 - 1;
        nextPos = cx - cx % majorTickSize;
        while (nextPos < endPos) {
          long lineOfs = LineUtil.getNanoOfs(nextPos, zoomRate);
          String s = getLabelText(lineOfs);
          pos = (int)Math.round(nextPos);
          // Each label starts one pixel right of its major tick.
          g.drawString(s, pos + 1, y);
          nextPos += majorTickSize;
        }
      }
      break;
    }
    case 2:
    {
      int endPos = cy + ch;

      int x0 = bounds.width / 2;
      int x1 = bounds.width * 3 / 4;
      int x2 = bounds.width - 1;

      double nextPos;
      int pos;

      Color borderColor = this.borderColor;
      if (borderColor != null) {
        g.setColor(borderColor);
        g.drawLine(0 , cy, 0 , endPos);
        g.drawLine(x2, cy, x2, endPos);
      }

      // Paint minor tick
      g.setColor(minorTickColor);
      nextPos = cy - cy % minorTickSize;
      while (nextPos < endPos) {
        pos = (int)Math.round(nextPos);
        g.drawLine(x1, pos, x2, pos);
        nextPos += minorTickSize;
      }

      // Paint major tick
      g.setColor(majorTickColor);
      nextPos = cy - cy % majorTickSize;
      while (nextPos < endPos) {
        pos = (int)Math.round(nextPos);
        g.drawLine(x0, pos, x2, pos);
        nextPos += majorTickSize;
      }

      // Paint labels
      if (labelPainted) {
        g.setColor(labelColor);
        g.setFont(font);
        FontMetrics fm = g.getFontMetrics();
        int x = x1 / 2 + fm.getAscent() / 2 - 1;
        nextPos = cy - cy % majorTickSize;

        // -- Rotate Counter ClockWise --
        double theta = -Math.PI / 2d;
        // The rotation by -90 degrees about the origin sends a point (X, Y) to device (Y, -X). The
        // label's y argument therefore picks the device column, and its x argument the device row.
        g.rotate(theta);

        while (nextPos < endPos) {
          long lineOfs = LineUtil.getNanoOfs(nextPos, zoomRate);
          String s = getLabelText(lineOfs);
          pos = (int)Math.round(nextPos);
          // X = -pos - width - 1 places the text from device y pos + width + 1 up to pos + 1, so
          // it reads upward and ends one pixel below the tick.
          g.drawString(s, -pos - fm.stringWidth(s) - 1, x);
          nextPos += majorTickSize;
        }

        // -- Rotate ClockWise --
        g.rotate(-theta);

      }
      break;
    }
    default:
      break;
    }
  }

  /*--------------------------------------------------
   * Accessors
   *--------------------------------------------------*/
  public Paint getBackPaint() {
    return backPaint;
  }

  public void setBackPaint(Paint backPaint) {
    this.backPaint = backPaint;
  }

  public double getMinorTickSize() {
    return minorTickSize;
  }

  public void setMinorTickSize(double minorTickSize) {
    this.minorTickSize = minorTickSize;
  }

  public double getMajorTickSize() {
    return majorTickSize;
  }

  public void setMajorTickSize(double majorTickSize) {
    this.majorTickSize = majorTickSize;
  }

  public Color getMinorTickColor() {
    return minorTickColor;
  }

  public void setMinorTickColor(Color minorTickColor) {
    this.minorTickColor = minorTickColor;
  }

  public Color getMajorTickColor() {
    return majorTickColor;
  }

  public void setMajorTickColor(Color majorTickColor) {
    this.majorTickColor = majorTickColor;
  }

  public int getOrientation() {
    return orientation;
  }

  public void setOrientation(int orientation) {
    this.orientation = orientation;
  }

  /*--------------------------------------------------
   * ToolTip
   *--------------------------------------------------*/
  public String getToolTipText(long x, long y) {
    long lineOfs;
    // Only horizontal orientation produces text; orientation 2 and all others return null.
    switch (orientation) {
      case 0:
        lineOfs = LineUtil.getNanoOfs(x, zoomRate);
        return getToolTipText(lineOfs);
      case 2:
        lineOfs = LineUtil.getNanoOfs(y, zoomRate);
        break;
      default:
        break;
    }

    return null;
  }

  public String getToolTipText(long lineOfs) {
    // Divides by 1e6, then splits into minutes, seconds and millis, e.g. 83,456,000,000 gives v
    // 83456, millis 456, secs 23, mins 1 and "1:23.456". Adding 100 or 1000 and dropping the first
    // digit zero-pads, so 5 seconds becomes "05"; minutes are not padded.
    long v = (lineOfs / (long)1e+6);
    int millis = (int)(v % (long)1e3);
    v /= (long)1e3;
    int secs = (int)(v % 60);
    long mins = (v / 60);

    StringBuffer sb = new StringBuffer();
    sb.append(mins);
    sb.append(':');
    sb.append(String.valueOf(100 + secs).substring(1));
    sb.append('.');
    sb.append(String.valueOf(1000 + millis).substring(1));

    return sb.toString();
  }

  public String getLabelText(long lineOfs) {
    long v = (lineOfs / (long)1e+6);
    int millis = (int)(v % (long)1e3);
    v /= (long)1e+3;
    int secs = (int)(v % 60);
    long mins = (v / 60);

    StringBuffer sb = new StringBuffer();
    sb.append(mins);
    sb.append(':');
    sb.append(String.valueOf(100 + secs).substring(1));
    // Whole-second labels omit the fraction, e.g. 60,000,000,000 gives "1:00".
    if (millis > 0) {
      sb.append('.');
      sb.append(String.valueOf(1000 + millis).substring(1));
    }

    return sb.toString();
  }

  /*--------------------------------------------------
   * Bean Accessors
   *--------------------------------------------------*/
  public double getZoomRate() {
    return zoomRate;
  }

  public void setZoomRate(double zoomRate) {
    this.zoomRate = zoomRate;
  }

  public Font getFont() {
    return font;
  }

  public void setFont(Font font) {
    this.font = font;
  }

  public Color getLabelColor() {
    return labelColor;
  }

  public void setLabelColor(Color labelColor) {
    this.labelColor = labelColor;
  }

  public boolean isLabelPainted() {
    return labelPainted;
  }

  public void setLabelPainted(boolean labelPainted) {
    this.labelPainted = labelPainted;
  }

  public Color getBorderColor() {
    return borderColor;
  }

  public void setBorderColor(Color borderColor) {
    this.borderColor = borderColor;
  }
}
