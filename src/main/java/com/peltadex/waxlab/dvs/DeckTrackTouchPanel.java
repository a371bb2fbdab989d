/*
 * Draws a touch strip for a scratch deck: a background fill, then one filled triangle per cue
 * point, placed along the strip in proportion to that cue point's position over the model's
 * duration. Setting the deck, layout or side, and each cue-point callback, triggers a repaint.
 * Setting view settings pulls the background paint from them. Once a deck with a usable model is
 * present, paintComponent also reads cue-point colors from those settings.
 */
package com.peltadex.waxlab.dvs;

import com.peltadex.scratch.AudioScratchModel;
import com.peltadex.waxlab.CuePoint;
import com.peltadex.waxlab.ScratchDeck;
import com.peltadex.waxlab.view.WaxLabViewSettings;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;

import javax.swing.JComponent;

public class DeckTrackTouchPanel extends JComponent {
	private static final long serialVersionUID = 5914770830763947306L;
	
	private ScratchDeck scratchDeck;
	private boolean leftDeck;
	private WaxLabViewSettings viewSettings;
	private int deckLayout = WaxLabDvsLayout.DECK_LAYOUT_VERTICAL;
	
	private Paint backPaint = Color.GREEN;
	
	/**
	 * Four points form a triangle; the fourth repeats the first to close it.
	 */
	private int[] polyX = new int[4];
	private int[] polyY = new int[4];
	
	@Override
	public String toString() {
		return this.getClass().getName() + "@" + Integer.toHexString(this.hashCode()) + "[bounds=" + getBounds() + "]"; 
	}	
	
	public ScratchDeck getScratchDeck() {
		return scratchDeck;
	}	
	public void setScratchDeck(ScratchDeck scratchDeck) {
		this.scratchDeck = scratchDeck;
		refreshDeckInfo();
	}
	public void refreshDeckInfo() {
		repaint();
	}
	
	public WaxLabViewSettings getViewSettings() {
		return viewSettings;
	}
	public void setViewSettings(WaxLabViewSettings viewSettings) {
		this.viewSettings = viewSettings;
		refreshViewSettings();
	}
	/**
	 * A null touch background keeps the current back paint instead of clearing it.
	 */
	public void refreshViewSettings() {
		WaxLabViewSettings viewSettings;		
		if ((viewSettings = getViewSettings()) == null) {
			return;
		}

		Paint col;
		if ((col = viewSettings.getDvsTouchBackground()) != null) {
			setBackPaint(col);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		Graphics2D g2d = (Graphics2D) g;
		
		Paint backPaint;
		if ((backPaint = this.backPaint) != null) {
			g2d.setPaint(backPaint);
			g2d.fillRect(0, 0, w, h);
		}
		ScratchDeck scratchDeck;
		if ((scratchDeck = this.scratchDeck) == null) {
			return;
		}
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		AudioScratchModel scratchModel;
		double duration;
		// The negated comparison also rejects a NaN duration, not only a negative one.
		if ((scratchModel = scratchDeck.getScratchModel()) == null ||
				!((duration = scratchModel.getDuration()) >= 0)) {
			// No data, nor a useful model...
			return;
		}
		boolean horiz = (deckLayout == WaxLabDvsLayout.DECK_LAYOUT_HORIZONTAL); 
		
		Color cuePointDefaultColor = viewSettings.getDvsCuePointDefaultColor();
		Color[] cuePointColors = viewSettings.getDvsCuePointColors();
		int num = scratchDeck.getCuePointCount();

		int polyH;
		int polyW;
		// Horizontal markers span the strip height minus one, with a half-width of two thirds of
		// that; for h = 31, polyH = 30 and polyW = 20.
		if (horiz) {
			polyH = h - 1;
			polyW = polyH * 2 / 3;
		} else {
			// A negative width points the markers inwards on a left deck...
			polyW = (leftDeck? 1 - w: w - 1);
			// polyH keeps polyW's sign through integer division; for a left deck with w = 30,
			// polyW = -29 and polyH = -19.
			polyH = polyW * 2 / 3;
		}
		// A null cue point or a NaN position stops painting all later markers, while an off-strip
		// pixel skips only that one.
		for (int i = 0; i < num; i++) {
			CuePoint qp = scratchDeck.getSortedCuePointAt(i);
			if (qp == null) {
				return;
			}
			
			double pos = qp.getPosition();
			if (Double.isNaN(pos)) {
				return;
			}
			
			int idx = qp.getIndex();
			// Indexes past the color array, and null entries, fall back to the default cue-point
			// color.
			Color col = (idx < cuePointColors.length? cuePointColors[idx]: null);
			if (col == null) {
				col = cuePointDefaultColor;
			}
			int x;
			int y;
			if (horiz) {
				// For example, w = 201, pos = 30 and duration = 120 give round(200 * 0.25) = 50.
				long pix = Math.round((w - 1) * pos / duration);
				if (pix < 0 || pix >= w) {
					continue;
				}
				g2d.setColor(col);
				x = (int) pix;
				y = 0;
				polyX[0] = x;
				polyY[0] = y;
				polyX[1] = x + polyW;
				polyY[1] = y + polyH;
				polyX[2] = x - polyW;
				polyY[2] = y + polyH;
				polyX[3] = x;
				polyY[3] = y;
				g2d.fillPolygon(polyX, polyY, polyX.length);
			} else {
				long pix = Math.round((h - 1) * pos / duration);
				if (pix < 0 || pix >= h) {
					continue;
				}
				// The tip sits on one edge, and x + polyW reaches the opposite edge (0 or w - 1),
				// so the base spans the full width.
				x = (leftDeck? w - 1: 0);
				y = (int) pix;
				g2d.setColor(col);
				polyX[0] = x;
				polyY[0] = y;
				polyX[1] = x + polyW;
				polyY[1] = y + polyH;
				polyX[2] = x + polyW;
				polyY[2] = y - polyH;
				polyX[3] = x;
				polyY[3] = y;
				g2d.fillPolygon(polyX, polyY, polyX.length);
			}
		}
	}	

	public Paint getBackPaint() {
		return backPaint;
	}
	public void setBackPaint(Paint backPaint) {
		this.backPaint = backPaint;
	}
	
	public void cuePointAdded(ScratchDeck deck, int index) {
		repaint();
	}
	public void cuePointRemoved(ScratchDeck deck, int index) {
		repaint();
	}
	public void cuePointChanged(ScratchDeck deck, int index) {
		repaint();
	}

	public int getDeckLayout() {
		return deckLayout;
	}
	public void setDeckLayout(int deckLayout) {
		this.deckLayout = deckLayout;
		repaint();
	}

	public boolean isLeftDeck() {
		return leftDeck;
	}
	public void setLeftDeck(boolean leftDeck) {
		this.leftDeck = leftDeck;
		repaint();
	}
}
