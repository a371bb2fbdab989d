/*
 * Paints a filled band for the deck's loop slice and a pair of triangular markers for each cue
 * point, in either horizontal or vertical layout. refreshCuePoints turns cue positions into pixels
 * ahead of time; every setter and cue-point callback runs it, and paint only reads that cache.
 * Positions map to pixels as position × zoomRate / 1000. paint skips anything outside the clip
 * rectangle.
 */
package com.peltadex.waxlab.dvs;

import com.peltadex.scratch.AudioScratchModel;
import com.peltadex.scratch.AudioSlice;
import com.peltadex.view.AbstractView;
import com.peltadex.waxlab.CuePoint;
import com.peltadex.waxlab.ScratchDeck;
import com.peltadex.waxlab.view.WaxLabViewSettings;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

public class DeckScratchCuePointsView extends AbstractView
{
	/**
	 * Cached pixel offset and colour of one cue point, refilled in place by refreshCuePoints.
	 */
	protected class CuePointInfo
	{
		protected double pix;
		protected Color col;
	}

	// 0 = horizontal, 1 = vertical
	private int deckLayout = WaxLabDvsLayout.DECK_LAYOUT_VERTICAL;
	private ScratchDeck scratchDeck;
	private double zoomRate;
	private WaxLabViewSettings viewSettings;

	private Color loopSliceColor = Color.CYAN;
	
	private CuePointInfo[] cuePointArray;
	/**
	 * Number of valid leading entries in cuePointArray, which may be longer.
	 */
	private int cuePointCount;

	public DeckScratchCuePointsView()
	{
		super();
		rect = new Rectangle();
	}

	private Rectangle rect;
	/**
	 * Point buffers reused for every marker; eight points draw both triangles as one polygon.
	 */
	private int[] polyX = new int[8];
	private int[] polyY = new int[8];
	private int cuePointSizeDivisor = 12;
	public void paint(Graphics2D g)
	{
		int i;
		int num;
		
		int w = bounds.width;
		int h = bounds.height;
		
		rect = g.getClipBounds(rect);
		
		boolean horiz = deckLayout == WaxLabDvsLayout.DECK_LAYOUT_HORIZONTAL;
		ScratchDeck scratchDeck = this.scratchDeck;
		
		AudioSlice slice = (scratchDeck == null ? null : scratchDeck.getLoopSlice());
		if (slice != null)
		{
			AudioScratchModel model = scratchDeck.getScratchModel();
			if (model != null)
			{
				// The slice is placed relative to the model's anchor: offset 2000, anchor 1000,
				// length 500 and zoomRate 100 give pixels 100 to 150, a band 51 pixels wide.
				double ofs = slice.getOffset() - model.getAnchor();
				double end = ofs + slice.getLength();
				double pixOfs = ofs * zoomRate / 1000.0;
				double pixEnd = end * zoomRate / 1000.0;
				
				if (horiz)
				{
					// Drawn only when the band overlaps the clip along the scrolling axis.
					if (pixEnd > rect.x && pixOfs < rect.x + rect.width)
					{
						g.setColor(this.loopSliceColor);
						g.fillRect((int) pixOfs, 0, (int) (pixEnd - pixOfs + 1), h);
					}
				}
				else
				{
					if (pixEnd > rect.y && pixOfs < rect.y + rect.height)
					{
						g.setColor(this.loopSliceColor);
						g.fillRect(0, (int) pixOfs, w, (int) (pixEnd - pixOfs + 1));
					}
				}
			}
		}
		
		if ((num = cuePointCount) <= 0) return;
		
		int polyW;
		int polyH;
		
		int pixMin;
		int pixMax;
		
		if(horiz)
		{
			// Markers scale with the cross-axis size: height 120 and divisor 12 give triangles 10
			// deep and 6 wide on each side.
			polyH = h / this.cuePointSizeDivisor;
			polyW = (polyH * 2) / 3;

			// The visible range is widened by the marker half-width, so markers cut by the clip
			// edge are still drawn.
			pixMin = rect.x - polyW;
			pixMax = rect.x + rect.width + polyW;
		}
		else
		{
			polyW = w / this.cuePointSizeDivisor;
			polyH = (polyW * 2) / 3;

			pixMin = rect.y - polyH;
			pixMax = rect.y + rect.height + polyH;
		}
		
		CuePointInfo[] arr = this.cuePointArray;
		boolean antiAlias = true;
		for(i=0; i<num; i++)
		{
			CuePointInfo info = arr[i];
			
			double pix = info.pix;
			
			if (pix < pixMin) continue;
			// Stopping here relies on entries ascending in pixel order, as refreshCuePoints fills
			// them from getSortedCuePointAt.
			if (pix > pixMax) break; // all over
			
			// enable antialiasing once, before the first visible marker
			if (antiAlias)
			{
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				antiAlias = false;
			}

			g.setColor(info.col);
			if (horiz)
			{
				int x = (int) pix;
				
				// One triangle at the top edge points inward to depth polyH and a mirrored one
				// sits at the bottom; points 3 and 4 join them along the marker's line.
				polyX[0] = x;        polyY[0] = polyH;
				polyX[1] = x - polyW;polyY[1] = 0;
				polyX[2] = x + polyW;polyY[2] = 0;
				polyX[3] = x;        polyY[3] = polyH;
				
				polyX[4] = x;        polyY[4] = h-1-polyH;
				polyX[5] = x - polyW;polyY[5] = h-1;
				polyX[6] = x + polyW;polyY[6] = h-1;
				polyX[7] = x;        polyY[7] = h-1-polyH;
				
				g.fillPolygon(polyX, polyY, 8);
				g.drawPolygon(polyX, polyY, 8);
			}
			else
			{
				int y = (int) pix;
				
				polyX[0] = polyW;  polyY[0] = y;
				polyX[1] = 0;      polyY[1] = y - polyH;
				polyX[2] = 0;      polyY[2] = y + polyH;
				polyX[3] = polyW;  polyY[3] = y;
				
				polyX[4] = w-1-polyW;polyY[4] = y;
				polyX[5] = w-1;      polyY[5] = y - polyH;
				polyX[6] = w-1;      polyY[6] = y + polyH;
				polyX[7] = w-1-polyW;polyY[7] = y;
				
				g.fillPolygon(polyX, polyY, 8);
				g.drawPolygon(polyX, polyY, 8);
			}
		}
	}

	public void flush()
	{
	}

	public void cuePointAdded(ScratchDeck deck, int cuePointIndex)
	{
		// Each cue-point callback ignores its arguments and rebuilds the whole cache.
		refreshCuePoints();
	}

	public void cuePointRemoved(ScratchDeck deck, int cuePointIndex)
	{
		refreshCuePoints();
	}

	public void cuePointChanged(ScratchDeck deck, int cuePointIndex)
	{
		refreshCuePoints();
	}

	public void refreshCuePoints()
	{
		ScratchDeck scratchDeck = this.scratchDeck;
		int i;
		int num = (scratchDeck == null ? 0 : scratchDeck.getCuePointCount());
		
		CuePointInfo[] arr = this.cuePointArray;
		
		// The array grows only when too small and is otherwise reused; entries past cuePointCount
		// are ignored by paint.
		if (arr == null || arr.length < num)
		{
			arr = new CuePointInfo[num];
			for(i=0; i<num; i++)
			{
				arr[i] = new CuePointInfo();
			}
		}
	
		int iMin = 0;
		WaxLabViewSettings viewSettings = this.viewSettings;
		// Without view settings no entry is filled, so the count becomes 0 and no markers are
		// drawn.
		if (viewSettings != null)
		{
			Color cuePointDefaultColor = viewSettings.getDvsCuePointDefaultColor();
			Color[] cuePointColors = viewSettings.getDvsCuePointColors();
			
			for(i=0; i<num; i++)
			{
				CuePoint cuePoint = scratchDeck.getSortedCuePointAt(i);
				// A null cue point or a NaN position ends the fill early, keeping only the entries
				// before it.
				if (cuePoint == null) break;
				
				double pos = cuePoint.getPosition();
				if (Double.isNaN(pos)) break;
				
				// Pixel
				double pix = pos * zoomRate / 1000.0;
				
				// Colour is chosen by the cue point's own index, not its sorted place, and falls
				// back to the default colour when that index has no colour or a null one.
				int idx = cuePoint.getIndex();
				Color col = null;
				if (idx < cuePointColors.length)
				{
					col = cuePointColors[idx];
				}
				if (col == null) col = cuePointDefaultColor;
	
				// Write back into array...
				arr[iMin].pix = pix;
				arr[iMin].col = col;
				iMin++;
			}
		}
		this.cuePointArray = arr;
		this.cuePointCount = iMin;
	}
	
	public ScratchDeck getScratchDeck()
	{
		return this.scratchDeck;
	}

	public void setScratchDeck(ScratchDeck scratchDeck)
	{
		this.scratchDeck = scratchDeck;
		refreshCuePoints();
	}

	public int getDeckLayout()
	{
		return this.deckLayout;
	}

	public void setDeckLayout(int deckLayout)
	{
		this.deckLayout = deckLayout;

		refreshCuePoints();
	}

	public double getZoomRate()
	{
		return this.zoomRate;
	}

	public void setZoomRate(double zoomRate)
	{
		this.zoomRate = zoomRate;
		refreshCuePoints();
	}

	public WaxLabViewSettings getViewSettings()
	{
		return this.viewSettings;
	}

	public void setViewSettings(WaxLabViewSettings viewSettings)
	{
		this.viewSettings = viewSettings;
		// Null settings keep the previous loop colour.
		if (viewSettings != null)
		{
			this.loopSliceColor = viewSettings.getDvsLoopSliceColor();
		}
		refreshCuePoints();
	}
}
