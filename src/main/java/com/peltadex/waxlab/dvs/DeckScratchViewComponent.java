package com.peltadex.waxlab.dvs;

import com.peltadex.view.ScrollPos;
import com.peltadex.view.ScrollView;
import com.peltadex.view.TileView;
import com.peltadex.view.View;
import com.peltadex.view.ViewComponent;
import com.peltadex.waxlab.view.WaxLabViewSettings;

import java.awt.Paint;
import java.awt.Rectangle;

/**
 * Concrete ViewComponent for visualizing audio-data on a scratch-able DVS-deck.
 *  
 */
public class DeckScratchViewComponent extends ViewComponent {
	private static final long serialVersionUID = 2664586781197091117L;
	
	/**
	 * This is 2^30 - 1 = 1,073,741,823 px, used as an effectively unbounded extent along the
	 * scroll axis.
	 */
	private static final int MAX = 1024 * 1024 * 1024 - 1;
	
	/**
	 * Is the layout mode of the scratching-deck: 0 lays the audio
	 * out horizontally, any other value vertically.
	 */
	private int deckLayout = WaxLabDvsLayout.DECK_LAYOUT_VERTICAL;
	/**
	 * Flag indicating whether the deck is situated on the left of the
	 * laptop screen.
	 */
	private boolean leftDeck;
	
	private View[] scratchViews       = new View[0];
	private ScrollView scratchScrollView     = new ScrollView();
	private TileView scratchTileView;
	private DeckScratchCuePointsView cuePointsView;
	private DeckScratchMiddleView middleLineView;
	
	/**
	 * Stores the zoom-rate used for scrolling the scratch-view.
	 */
	private double zoomRate;
	/**
	 * Stores the associated view-settings.
	 */
	private WaxLabViewSettings viewSettings;

	/**
	 * Constructor.
	 */
	public DeckScratchViewComponent() {
		super();
		// The middle-line view is still null here, so the view array holds a null entry until
		// setMiddleLineView is called.
		resetViews();
	}

	/**
	 * Relays doLayout() to the super class first. Then invokes
	 * adjustViews() to have the managed instances adjusted for
	 * the currently effective dimension.
	 * @see #adjustViews()
	 */
	@Override
	public void doLayout() {
		super.doLayout();
		adjustViews();
	}
	
	/**
	 * Rebuilds the array returned by the getViews() method. It holds
	 * the scroll-view of the scratch-views and the
	 * {@link #middleLineView} for visualizing the middle-line.
	 */
	protected void resetViews() {
		View[] views = new View[] { scratchScrollView, middleLineView };
		this.setViews(views);
	}
	/**
	 * Is invoked from under the doLayout() method. Depending on the current
	 * width and height of the component, the method assigns the scrollable
	 * folding dimension to all managed views.
	 * 
	 * @see  #doLayout()
	 * @see  ScrollView
	 */
	protected void adjustViews() {
		int width   = getWidth();
		int height  = getHeight();
		TileView tileView;
		
		tileView = scratchTileView;
		// Tiles are exactly the component size, so any resize flushes the old tile view and builds
		// a new one.
		int tileWidth = width;
		int tileHeight = height;
		if (tileView != null &&
				(tileView.getTileWidth() != tileWidth ||
				tileView.getTileHeight() != tileHeight)) {
			// Flush tile-view in case the tile-dimension
			// no longer matches with the component-dimension..
			tileView.flush();
			tileView = null;
		}
		// No tile view exists until view settings are set. The cache count is raised to at least
		// 1.
		if (tileView == null && viewSettings != null) {
			int maxTileCacheCount = viewSettings.getDvsAudioTileCacheCount();
			if (maxTileCacheCount < 1) {
				maxTileCacheCount = 1;
			}
			Paint dvsAudioViewBackground = viewSettings.getDvsAudioViewBackground();
			tileView = new TileView(tileWidth, tileHeight, maxTileCacheCount, dvsAudioViewBackground);
			scratchTileView = tileView;
			// The scroll view's content is replaced when a tile view is built, and again by
			// setCuePointsView while one exists.
			scratchScrollView.setViews(new View[] { tileView, cuePointsView });
		}

		// Scratch views are handed over on every layout, so setScratchViews takes effect on the
		// next doLayout.
		if (tileView != null) {
			tileView.replaceAllViews(scratchViews);
			tileView.invalidate();
		}
		
		View view;
		Rectangle bounds;
		int width_;
		int height_;
		if ((view = scratchScrollView) != null) {
			bounds = view.getBounds();
			bounds.x = 0;
			bounds.y = 0;
			bounds.width  = width;
			bounds.height = height;
			view.setBounds(bounds);
			// Layout 0 scrolls horizontally and any other value vertically. The scroll axis gets
			// MAX and the other axis the component size.
			if (deckLayout == WaxLabDvsLayout.DECK_LAYOUT_HORIZONTAL) {
				width_  = MAX;
				height_ = height;
			} else {
				width_  = width;
				height_ = MAX;
			}
			for (int i = 0; i < scratchViews.length; i++) {
				bounds = scratchViews[i].getBounds();
				bounds.width  = width_;
				bounds.height = height_;
				scratchViews[i].setBounds(bounds);
			}
			if (cuePointsView != null) {
				bounds = cuePointsView.getBounds();
				bounds.width  = width_;
				bounds.height = height_;
				cuePointsView.setBounds(bounds);
			}
		}

		if ((view = middleLineView) != null) {
			bounds = view.getBounds();
			bounds.x = 0;
			bounds.y = 0;
			bounds.width  = width;
			bounds.height = height;
			view.setBounds(bounds);
		}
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
	
	public DeckScratchCuePointsView getCuePointsView() {
		return cuePointsView;
	}
	/**
	 * Sets the cue-points-view for visualizing the
	 * cue-points in the model.
	 * 
	 * @param cuePointsView Is the cue-points-view to register.
	 */
	public void setCuePointsView(DeckScratchCuePointsView cuePointsView) {
		this.cuePointsView = cuePointsView;
		if (scratchTileView != null) {
			scratchScrollView.setViews(new View[] { scratchTileView, cuePointsView });
		}
		resetViews();
		adjustViews();
	}
	
	public DeckScratchMiddleView getMiddleLineView() {
		return middleLineView;
	}
	/**
	 * Sets the view for drawing the middle-line and rebuilds
	 * the managed views.
	 * @param middleLineView Is the view for drawing the middle-line.
	 */
	public void setMiddleLineView(DeckScratchMiddleView middleLineView) {
		this.middleLineView = middleLineView;
		resetViews();
		adjustViews();
	}
	
	public View[] getScratchViews() {
		return scratchViews;
	}
	/**
	 * Sets the array of all registered scratching-views.
	 * 
	 * @param scratchViews Is an array of all registered views.
	 */
	public void setScratchViews(View[] scratchViews) {
		this.scratchViews = scratchViews;
	}
	
	public double getZoomRate() {
		return zoomRate;
	}
	/**
	 * Sets the zoom-rate and invalidates the tile-view on a change.
	 * 
	 * @param zoomRate Is the zoom-rate to use.
	 */
	public synchronized void setZoomRate(double zoomRate) {
		// An unchanged rate returns early and keeps the cached tiles.
		if (this.zoomRate == zoomRate) {
			return;
		}
		this.zoomRate = zoomRate;
		TileView tileView;
		if ((tileView = scratchTileView) != null) {
			tileView.invalidate();
		}
	}

	public WaxLabViewSettings getViewSettings() {
		return viewSettings;
	}	
	public void setViewSettings(WaxLabViewSettings viewSettings) {
		this.viewSettings = viewSettings;
	}	
	
    /**
     * Scrolls the scratching-view so that the given position
     * is centered along the layout direction of the deck.
     * @param scratchPosition Is the position in the model to center.
     */
    public void scrollScratchView(double scratchPosition) {
    	// Model position times zoomRate / 1000 gives pixels; half the viewport is then subtracted
    	// to center. For example, position 5000 at rate 2 gives 10 px, and with height 400 the
    	// scroll y is 10 - 200 = -190.
    	double pix = scratchPosition * zoomRate / 1000;
		ScrollPos p = scratchScrollView.getPosition();
		// Only layouts 0 and 1 move the position. Other non-zero values, which adjustViews treats
		// as vertical, leave it unchanged.
		switch (deckLayout) {
		case WaxLabDvsLayout.DECK_LAYOUT_VERTICAL:
			p.x = 0;
			p.y = (long) (pix - scratchScrollView.getHeight()/2d);
			break;
		case WaxLabDvsLayout.DECK_LAYOUT_HORIZONTAL:
			p.x = (long) (pix - scratchScrollView.getWidth()/2d);
			p.y = 0;
			break;
		}
		scratchScrollView.setPosition(p);
	}			
}
