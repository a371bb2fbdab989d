/*
 * Paints a time ruler strip for a MultiLinePanel in one of two modes. In scroll mode, a ScrollView
 * wraps a TileView holding a RulerView, and scroll shifts the view by a pixel offset along the
 * ruler's axis. In static mode, a single centred time text is drawn over a filled background
 * instead. doLayout rebuilds the tile view at the component's current size and recentres the
 * static text. In every mode the line panel paints its ruler foreground last. Orientation 0 runs
 * horizontally and 2 vertically; other values leave scrolling and static text untouched.
 */
package com.peltadex.waxlab.view;

import com.peltadex.studio.common.CharSeq;
import com.peltadex.view.ImageFontCache;
import com.peltadex.view.ScrollPos;
import com.peltadex.view.ScrollView;
import com.peltadex.view.TextView;
import com.peltadex.view.TileView;
import com.peltadex.view.View;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.ToolTipManager;

public class MultiLineRuler extends JComponent {
  private static final long serialVersionUID = 6135965103227176373L;

  /**
   * Values for rulerViewMode. Any value other than 0 or 1, including RULER_MODE_DISABLED, makes
   * paintComponent skip the ruler body.
   */
  public static final int RULER_MODE_DISABLED    = -1;
  public static final int RULER_MODE_SCROLL_TIME =  0;
  public static final int RULER_MODE_STATIC_TIME =  1;

  /** MultiLinePanel. */
  private MultiLinePanel linePanel;

  /** Orientation. */
  private int orientation;

  /** Back Paint. */
  private Paint backPaint = Color.GREEN;

  /** Ruler View Mode. */
  private int rulerViewMode;

  /** Max Tile Cache Count. */
  private int maxTileCacheCount = 5;

  /** RulerView. */
  private RulerView rulerView;

  /** TileView. */
  private TileView tileView;

  /** Tiled Scroll View. */
  private ScrollView scrollView;

  /** Ruler Font. */
  private Font rulerFont;

  /** Centered TextView. */
  private TextView staticTextView;

  /** Centered CharSeq. */
  private CharSeq staticCharSeq;

  /** Static Text Spacing. */
  private int staticTextSpacing = 5;

  /** Static Font. */
  private Font staticFont;

  /** Static Font Height. */
  private int staticFontHeight;

  /** Static Border Color. */
  private Color staticBorderColor = Color.GRAY;

  /*--------------------------------------------------
   * Constructors
   *--------------------------------------------------*/
  public MultiLineRuler() {
    super();

    // Setup scroll view
    scrollView = new ScrollView();

    // Setup rulerView
    rulerView = new RulerView();
    // With a null back paint, RulerView skips its own background fill; doLayout hands backPaint to
    // the TileView instead.
    rulerView.setBackPaint(null);

    // Setup staticTextView
    staticTextView = new TextView();
    // The text view starts with the largest possible bounds; layoutStaticViews later changes only
    // its x and y.
    staticTextView.setBounds(new Rectangle(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE));
    // The CharSeq starts empty; scroll fills it through setMillis while in static mode.
    staticCharSeq = new CharSeq(new char[CharSeq.MIN_LONG_LEN], 0, 0);
    staticTextView.setText(staticCharSeq);

    // Call doLayout() to attach views
    doLayout();

    // Register ToolTip
    ToolTipManager.sharedInstance().registerComponent(this);
  }

  /*--------------------------------------------------
   * Accessors
   *--------------------------------------------------*/
  public int getOrientation() {
    return orientation;
  }

  public void setOrientation(int orientation) {
    // Returns early when the orientation is the same, leaving the scroll position alone.
    if (this.orientation == orientation) {
      return;
    }

    this.orientation = orientation;
    rulerView.setOrientation(orientation);

    // Zeroes the scroll coordinate across the ruler's axis: y for horizontal, x for vertical.
    ScrollPos p = scrollView.getPosition();
    switch (orientation) {
    case 0:
      p.y = 0;
      break;
    case 2:
      p.x = 0;
      break;
    default:
      break;
    }
  }

  public void doLayout() {
    super.doLayout();

    // getBounds is used, so the ruler view's bounds carry the component's own x and y, not just
    // its size.
    Rectangle r = getBounds();

    rulerView.setBounds(new Rectangle(r));

    int tileWidth  = r.width;
    int tileHeight = r.height;

    // Every layout builds a new tile view sized to the component and flushes the old one first.
    // Changes to maxTileCacheCount or backPaint therefore reach the tile view only here.
    if (tileView != null) {
      tileView.flush();
    }
    tileView = new TileView(
      tileWidth, tileHeight,
      maxTileCacheCount,
      backPaint
    );
    tileView.addView(rulerView);

    scrollView.setViews(new View[]{tileView});
    scrollView.setViewSize(new Dimension(r.width, r.height));

    layoutStaticViews();
  }

  protected void paintComponent(Graphics g) {
    Graphics2D g2d = (Graphics2D)g;

    switch (rulerViewMode) {
    case RULER_MODE_SCROLL_TIME:
      scrollView.paint(g2d);
      break;
    case RULER_MODE_STATIC_TIME:
      paintStaticViews(g2d);
      break;
    default:
      break;
    }

    // Read once into a local, so the null check and the call see the same panel.
    MultiLinePanel lp = linePanel;
    if (lp != null) {
      // Paint ruler foreground
      lp.paintRulerForeground(g2d);
    }
  }

  public RulerView getRulerView() {
    return rulerView;
  }

  protected void setRulerView(RulerView rulerView) {
    this.rulerView = rulerView;
  }

  /**
   * Only pix moves the scroll view; scrollPos is not read. In static mode timePos is divided by
   * 1e6 before setMillis, e.g. 2,500,000,000 becomes 2500.
   */
  public void scroll(long timePos, long scrollPos, long pix) {
    switch (orientation) {
    case 2:
    {
      ScrollPos p = scrollView.getPosition();
      p.y = pix;
      scrollView.setPosition(p);
      break;
    }
    case 0:
    {
      ScrollPos p = scrollView.getPosition();
      p.x = pix;
      scrollView.setPosition(p);
      break;
    }
    default:
      break;
    }
    if (rulerViewMode == RULER_MODE_STATIC_TIME) {
      // update, repaint
      staticCharSeq.setMillis(timePos / (long)1e+6);
      layoutStaticViews();
    }
  }

  /**
   * Centres the static text in the bar. Horizontal example: width 200, height 20, font height 12
   * and text width 60 give x = 100 - 30 = 70 and y = 10 - 6 = 4. Vertical swaps the roles of width
   * and height because the text is painted rotated.
   */
  protected void layoutStaticViews() {
    Rectangle staticTextBounds = staticTextView.getBounds();

    int barWidth  = getWidth();
    int barHeight = getHeight();

    switch (orientation) {
    case 2:
    {
      int textY = barWidth / 2 - staticFontHeight / 2;
      staticTextBounds.x = barHeight / 2 - staticTextView.textWidth() / 2;
      staticTextBounds.y = textY;
      break;
    }
    case 0:
    {
      int textY = barHeight / 2 - staticFontHeight / 2;
      staticTextBounds.x = barWidth / 2 - staticTextView.textWidth() / 2;
      staticTextBounds.y = textY;
      break;
    }
    default:
      break;
    }

    staticTextView.setBounds(staticTextBounds);
  }

  /**
   * Fills the whole component when backPaint is set, then draws the text and two border lines
   * along the ruler's long edges.
   */
  protected void paintStaticViews(Graphics2D g2d) {
    int w = getWidth();
    int h = getHeight();

    Paint backPaint = this.backPaint;
    if (backPaint != null) {
      g2d.setPaint(backPaint);
      g2d.fillRect(0, 0, w, h);
    }

    switch (orientation) {
    case 2:
    {
      // Moves the origin to the bottom-left and turns a quarter-turn counter-clockwise, so the
      // text reads bottom to top. The translate and rotate are undone in reverse order so the
      // border lines use normal coordinates.
      int transX = 0;
      int transY = h - 1;
      double theta = -Math.PI / 2d;

      g2d.translate(transX, transY);
      g2d.rotate(theta);

      // The text view paints at its own origin, so its layout position is applied as a translation
      // and removed afterwards.
      int tx = staticTextView.getX();
      int ty = staticTextView.getY();
      g2d.translate(tx, ty);
      staticTextView.paint(g2d);
      g2d.translate(-tx, -ty);

      g2d.rotate(-theta);
      g2d.translate(-transX, -transY);

      Color col = staticBorderColor;
      if (col != null) {
        g2d.setColor(col);
        g2d.drawLine(0  , 0, 0  , h-1);
        g2d.drawLine(w-1, 0, w-1, h-1);
      }
      break;
    }
    case 0:
    {
      int tx = staticTextView.getX();
      int ty = staticTextView.getY();
      g2d.translate(tx, ty);
      staticTextView.paint(g2d);
      g2d.translate(-tx, -ty);

      Color col = staticBorderColor;
      if (col != null) {
        g2d.setColor(col);
        g2d.drawLine(0, 0  , w-1, 0);
        g2d.drawLine(0, h-1, w-1, h-1);
      }
      break;
    }
    default:
      break;
    }
  }

  public Paint getBackPaint() {
    return backPaint;
  }

  public void setBackPaint(Paint backPaint) {
    this.backPaint = backPaint;
  }

  public int getMaxTileCacheCount() {
    return maxTileCacheCount;
  }

  public void setMaxTileCacheCount(int maxTileCacheCount) {
    this.maxTileCacheCount = maxTileCacheCount;
  }

  /*--------------------------------------------------
   * ToolTip
   *--------------------------------------------------*/
  public String getToolTipText(MouseEvent event) {
    // Mouse coordinates are shifted by the scroll offset into ruler content coordinates, which
    // RulerView turns into a time string.
    ScrollPos vp = scrollView.getPosition();
    long x = vp.x + event.getX();
    long y = vp.y + event.getY();

    return rulerView.getToolTipText(x, y);
  }

  public TileView getTileView() {
    return tileView;
  }

  protected void setTileView(TileView tileView) {
    this.tileView = tileView;
  }

  /*--------------------------------------------------
   * Bean Accessors
   *--------------------------------------------------*/
  public MultiLinePanel getLinePanel() {
    return linePanel;
  }

  public void setLinePanel(MultiLinePanel linePanel) {
    this.linePanel = linePanel;
  }

  public Font getRulerFont() {
    return rulerFont;
  }

  public void setRulerFont(Font rulerFont) {
    this.rulerFont = rulerFont;
    // A null font also turns label painting off in the ruler view.
    if (rulerView != null) {
      rulerView.setLabelPainted(rulerFont != null);
      rulerView.setFont(rulerFont);
    }
  }

  public Font getStaticFont() {
    return staticFont;
  }

  public void setStaticFont(Font staticFont) {
    this.staticFont = staticFont;

    Font               font      = staticFont;
    Color              fontBack  = getBackground();
    Color              fontColor = getForeground();

    // A Color back paint replaces the component background as the font background; other Paint
    // kinds fall back to getBackground().
    Paint              p       = backPaint;
    if (p != null && p instanceof Color) {
      fontBack = (Color)p;
    }

    ImageFontCache cache = null;

    // With a null font the cache stays null and staticFontHeight keeps its previous value.
    if (font != null) {
      FontMetrics metrics = getFontMetrics(font);
      if (metrics != null) {
        int trans = 1; // true
        cache = new ImageFontCache(metrics, fontBack, fontColor, trans);
        staticFontHeight = metrics.getHeight();
      }
    }

    if (staticTextView != null) {
      staticTextView.setFont(cache);
    }

    repaint();
  }

  public int getRulerViewMode() {
    return rulerViewMode;
  }

  public void setRulerViewMode(int rulerViewMode) {
    // The mode is read only in paintComponent, so a repaint is enough to switch.
    this.rulerViewMode = rulerViewMode;
    repaint();
  }

  public int getStaticTextSpacing() {
    return staticTextSpacing;
  }

  public void setStaticTextSpacing(int staticTextSpacing) {
    this.staticTextSpacing = staticTextSpacing;
  }

  public Color getStaticBorderColor() {
    return staticBorderColor;
  }

  public void setStaticBorderColor(Color staticBorderColor) {
    this.staticBorderColor = staticBorderColor;
  }
}
