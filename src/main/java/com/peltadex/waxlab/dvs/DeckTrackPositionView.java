package com.peltadex.waxlab.dvs;

import com.peltadex.scratch.AudioScratchModel;
import com.peltadex.scratch.AudioScratchPlayer;
import com.peltadex.view.AbstractView;
import com.peltadex.waxlab.ScratchDeck;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * A view for displaying the current track position/ 
 * playback position on the control.
 *  
 */
public class DeckTrackPositionView extends AbstractView {

	/**
	 * Is the layout mode of the scratching-deck: 0 for a
	 * horizontal layout, any other value for a vertical one.
	 */
	private int deckLayout = WaxLabDvsLayout.DECK_LAYOUT_VERTICAL;
	/**
	 * Stores the color with which the view draws the marker showing the
	 * playback position in the track.
	 */
	private Color lineColor = Color.WHITE;

	/**
	 * Is the scratch deck whose playback position is shown.
	 */
	private ScratchDeck scratchDeck;	
	/**
	 * Flag indicating whether the deck is situated on the left of the
	 * laptop screen.
	 */
	private boolean leftDeck;
	
	/**
	 * These arrays are reused by every paint. The five points trace a line plus a triangle head.
	 */
	private int[] polyX = new int[5];
	private int[] polyY = new int[5];

			
	public void paint(Graphics2D g) {
		ScratchDeck deck;
		if ((deck = scratchDeck) == null) {
			return;
		}
		AudioScratchPlayer player;
		if ((player = deck.getScratchPlayer()) == null) {
			return;
		}
		AudioScratchModel model;
		if ((model = deck.getScratchModel()) == null) {
			return;
		}

		// Position is measured from the model's anchor, then scaled to the last pixel and clamped.
		// For example, width 200, pos 30 and duration 120 give round(199 * 0.25) = 50.
		double duration = model.getDuration();
		double pos = player.getOffset() - model.getAnchor();

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int x;
		int y;
		// Layout 0 draws a vertical line from the bottom up to h/3, topped by a triangle 2 * polyW
		// wide at the top edge.
		if (deckLayout == WaxLabDvsLayout.DECK_LAYOUT_HORIZONTAL) {
			int h = bounds.height;
			int w = bounds.width - 1;
			// Paint vertical...
			x = (int) Math.round(w * pos / duration);
			if (x < 0) {
				x = 0;
			} else if (x > w) {
				x = w;
			}
			int polyH = h/3;
			int polyW = polyH * 2 / 3;
			polyX[0] = x;
			polyY[0] = h;
			polyX[1] = x;
			polyY[1] = polyH;
			polyX[2] = x - polyW;
			polyY[2] = 0;
			polyX[3] = x + polyW;
			polyY[3] = 0;
			polyX[4] = x;
			polyY[4] = polyH;
			g.setColor(lineColor);
			// Filling alone paints nothing for the zero-area line part of the polygon, so the
			// outline is drawn as well.
			g.fillPolygon(polyX, polyY, polyX.length);
			g.drawPolygon(polyX, polyY, polyX.length);
		} else {
			int w = bounds.width;
			int h = bounds.height - 1;
			// Paint horizontal...
			y = (int) Math.round(h * pos / duration);
			if (y < 0) {
				y = 0;
			} else if (y > h) {
				y = h;
			}
			int polyW = w/3;
			int polyH = polyW * 2 / 3;
			// On a left deck the line starts at the left edge and the head widens towards the
			// right edge; a right deck mirrors this.
			if (leftDeck) {
				polyX[0] = 0;
				polyY[0] = y;
				polyX[1] = w - 1 - polyW;
				polyY[1] = y;
				polyX[2] = w - 1;
				polyY[2] = y - polyH;
				polyX[3] = w - 1;
				polyY[3] = y + polyH;
				polyX[4] = w - 1 - polyW;
				polyY[4] = y;
			} else {
				polyX[0] = w;
				polyY[0] = y;
				polyX[1] = polyW;
				polyY[1] = y;
				polyX[2] = 0;
				polyY[2] = y - polyH;
				polyX[3] = 0;
				polyY[3] = y + polyH;
				polyX[4] = polyW;
				polyY[4] = y;
			}
			g.setColor(lineColor);
			g.fillPolygon(polyX, polyY, polyX.length);
			g.drawPolygon(polyX, polyY, polyX.length);
		}
	}
	
	public void flush() {
	}
	
	public int getDeckLayout() {
		return deckLayout;
	}	
	/**
	 * Sets the layout-mode of the form.
	 * @param deckLayout Is the layout-mode of the deck, 0 for a
	 * horizontal layout, any other value for a vertical one.
	 */
	public void setDeckLayout(int deckLayout) {
		this.deckLayout = deckLayout;
	}

	public ScratchDeck getScratchDeck() {
		return scratchDeck;
	}
	public void setScratchDeck(ScratchDeck scratchDeck) {
		this.scratchDeck = scratchDeck;
	}
	
	/**
	 * Returns whether the deck is positioned on the left side of the screen.
	 * 
	 * @return Returns true if the deck is on the left side, else false.
	 */
	public boolean isLeftDeck() {
		return leftDeck;
	}
	/**
	 * Sets the flag indicating whether the deck is on the left of the screen.
	 * @param leftDeck Set to true if the deck is positioned on the
	 * left side of the screen. Else false if the deck is placed on the
	 * right side.
	 */
	public void setLeftDeck(boolean leftDeck) {
		this.leftDeck = leftDeck;
	}

	public Color getLineColor() {
		return lineColor;
	}
	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}
}
