/*
 * Lays out a deck's track display as two views that fill this component: a tile view that holds
 * the track views, and an optional position-line view. Each layout pass runs adjustViews. It keeps
 * the tile view matched to the component's size, rebuilding it when the size changes, then hands
 * it the current track views and repaints its tiles. A zoom change also forces the tiles to be
 * redrawn.
 */
package com.peltadex.waxlab.dvs;

import com.peltadex.view.TileView;
import com.peltadex.view.View;
import com.peltadex.view.ViewComponent;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Rectangle;

public class DeckTrackViewComponent extends ViewComponent 
{
	private static final long serialVersionUID = 2664586781197091117L;

	private int deckLayout = WaxLabDvsLayout.DECK_LAYOUT_VERTICAL;
	private boolean leftDeck;
	private View[] trackViews = new View[0];
	private View positionLineView;
	private TileView trackTileView;
	private double zoomRate;
	
	@Override
	public void doLayout() 
	{
		super.doLayout();
		
    	// Every layout pass re-sizes the child views, so the tile view follows component resizes.
    	adjustViews();
	}
    
    /**
     * Adjust and resize all views (tile view, tracks, position line)
     */
    public void adjustViews()
    {
    	final int w = getWidth();
    	final int h = getHeight();
    	
    	TileView tileView = trackTileView;
    	final int tileWidth = w;
    	final int tileHeight = h;
    	
		// A tile view is bound to one tile size, so after a resize the old one is flushed and
		// dropped and a new one is built at the new size; for example, a 400x120 tile view inside
		// a 500x120 component triggers a rebuild.
		if(tileView != null && 
			(tileView.getTileWidth() != tileWidth || 
			tileView.getTileHeight() != tileHeight)) 
		{
			tileView.flush();
			
			tileView = null;
		}		    	
    	    	
		if(tileView == null)
		{
			// The new tile view caches up to 30 tiles.
			int maxTileCacheCount = 30;
			
			if(maxTileCacheCount < 1)
				maxTileCacheCount = 1;
			
			Paint tileBackground = new Color(0.23F, 0.23F, 0.23F);
			
			tileView = new TileView(tileWidth, tileHeight, maxTileCacheCount, tileBackground);
			
			trackTileView = tileView;
		}

		// ----------------------------------------------------------
		// Configure views

		tileView.replaceAllViews(trackViews);
		
		tileView.invalidate();
		
		View view;
		
		view = trackTileView;
		
		if(view != null)
		{
			Rectangle bounds = view.getBounds();
			
			bounds.x = 0;
			bounds.y = 0;
			bounds.width = w;
			bounds.height = h;
			
			view.setBounds(bounds);
			
			// Track views take the full component size but keep their own x and y.
			for(int i = 0; i < trackViews.length; i++)
			{
				bounds = trackViews[i].getBounds();
				
				bounds.width = w;
				bounds.height = h;
				
				trackViews[i].setBounds(bounds);
			}
		}
		
		view = positionLineView;
		
		if(view != null)
		{
			Rectangle bounds = view.getBounds();
			
			bounds.x = 0;
			bounds.y = 0;
			bounds.width = w;
			bounds.height = h;
			
			view.setBounds(bounds);
		}
		
		// Only the tile view and the position line are direct child views; the track views are
		// reached through the tile view.
		setViews(new View[] { trackTileView, positionLineView });
    }    
    
	public int getDeckLayout() {
		return deckLayout;
	}

	public void setDeckLayout(int deckLayout) {
		this.deckLayout = deckLayout;
	}	
	
	public boolean isLeftDeck() {
		return leftDeck;
	}

	public void setLeftDeck(boolean leftDeck) {
		this.leftDeck = leftDeck;
	}
	
	public View getPositionLineView() {
		return positionLineView;
	}

	public void setPositionLineView(View positionLineView) {
		this.positionLineView = positionLineView;
	}

	public View[] getTrackViews() {
		return trackViews;
	}

	public void setTrackViews(View[] trackViews) {
		this.trackViews = trackViews;
	}
	
	public double getZoomRate() {
		return zoomRate;
	}

	/**
	 * Setting the same rate does nothing; a changed rate invalidates the cached tiles so they are
	 * drawn again.
	 */
	public synchronized void setZoomRate(double zoomRate) 
	{
		if(this.zoomRate == zoomRate)
			return;
		
		this.zoomRate = zoomRate;
		
		TileView tileView = trackTileView;
	
		if(tileView != null) 
			tileView.invalidate();		
	}
}
