package com.peltadex.waxlab.dvs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.List;

/**
 * Smart layout manager for dvs playing deck.
 * 
 */
public class WaxLabDvsLayout implements LayoutManager2 {

	// Deck layout

	/** Horizontal deck layout */
	public static final int DECK_LAYOUT_HORIZONTAL	= 0;
	/** Vertical deck layout */
	public static final int DECK_LAYOUT_VERTICAL	= 1;

	// Layout coordinates

	/** North component layout */
	public static Object NORTH	= "North";
	/** South component layout */
	public static Object SOUTH	= "South";

	/** Deck header left component */
	public static Object DECK_HEADER_LEFT			= "DeckHeaderLeft";
	/** Deck component header right component */
	public static Object DECK_HEADER_RIGHT			= "DeckHeaderRight";
	/** Deck control component */
	public static Object DECK_CONTROL				= "DeckControl";
	/** Deck clock component */
	public static Object DECK_CLOCK					= "DeckClock";
	/** Deck touch vinyl component */
	public static Object DECK_TOUCH					= "DeckTouch";
	/** Deck track display component */
	public static Object DECK_TRACK					= "DeckTrack";
	/** Deck scratch vinyl component */
	public static Object DECK_SCRATCH				= "DeckScratch";

	/** Valid flag */
	protected boolean valid;

	/** Deck layout */
	protected int deckLayout = DECK_LAYOUT_HORIZONTAL;

	/** North component */
	protected Component north;

	/** South component */
	protected Component south;

	/** Deck components (list of DeckLayout objects) */
	protected List decks;

	/** Insets */
	protected Insets insets;

	/** Gap between the north component and the deck */
	protected int northGap = 10;

	/** Gap between the deck and south component */
	protected int southGap = 20;

	/** Gap between the two decks when layout is vertical */
	protected int deckGapX = 1;

	/** Gap between the decks when layout is horizontal */
	protected int deckGapY = 10;

	/** Clock component size as a factor of the full deck width */
	protected double clockSizeAmount = 0.3;

	/** Touch vinyl size as a factor of the full deck width */
	protected double touchSizeAmount = 0.015;

	/** Touch vinyl minimum size in pixels */
	protected int touchMinSize = 8;

	/** Track display component size as a factor of the full deck width */
	protected double trackSizeAmount = 0.03;

	/** Track display component minimum size in pixels */
	protected int trackMinSize = 14;

	/** Scratch vinyl component size as a factor of the full deck width */
	protected double scratchSizeAmount = 0.12;

	/** Scratch vinyl component minimum size in pixels */
	protected int scratchMinSize = 25;

	/** Components belonging to a single deck */
	protected class DeckLayout
	{
		protected boolean	leftDeck;
		protected Component	header;
		protected Component	control;
		protected Component	clock;
		protected Component	touch;
		protected Component	track;
		protected Component	scratch;
	}

	/**
	 * Default constructor.
	 */
	public WaxLabDvsLayout()
	{
		// Holds deck entries in the order their headers were added.
		decks = new ArrayList();
	}

	// LayoutManager2 interface

	public void addLayoutComponent(String name, Component comp)
	{
		if(comp == null) return;

		// The name is ignored, and every component added this way starts a new left deck with
		// itself as header.
		addLayoutComponent(comp, DECK_HEADER_LEFT);
	}

	public void addLayoutComponent(Component comp, Object constraints)
	{
		if(comp == null) return;

		// Constraints are matched with equals, so any equal string selects the slot. NORTH and
		// SOUTH replace a previous component rather than adding a second one.
		if(NORTH.equals(constraints))
		{
			north = comp;
			invalidate();
		}
		else if(SOUTH.equals(constraints))
		{
			south = comp;
			invalidate();
		}
		else if(DECK_HEADER_LEFT.equals(constraints))
		{
			DeckLayout deck = new DeckLayout();
			deck.leftDeck = true;
			deck.header = comp;
			decks.add(deck);
			invalidate();
		}
		else if(DECK_HEADER_RIGHT.equals(constraints))
		{
			DeckLayout deck = new DeckLayout();
			deck.leftDeck = false;
			deck.header = comp;
			decks.add(deck);
			invalidate();
		}
		else
		{
			// Parts other than headers attach to the most recently added deck, so each header must
			// be added before its control, clock, touch, track and scratch. If no deck exists yet,
			// a headerless deck is created. A constraint matching none of the names below still
			// creates that deck but stores nothing.
			int num = decks.size();
			DeckLayout deck;

			if(num > 0)
				deck = (DeckLayout)decks.get(num - 1);

			else
			{
				deck = new DeckLayout();
				decks.add(deck);
			}

			if(DECK_CONTROL.equals(constraints))
				deck.control = comp;

			else if(DECK_CLOCK.equals(constraints))
				deck.clock = comp;

			else if(DECK_TOUCH.equals(constraints))
				deck.touch = comp;

			else if(DECK_TRACK.equals(constraints))
				deck.track = comp;

			else if(DECK_SCRATCH.equals(constraints))
				deck.scratch = comp;

			invalidate();
		}
	}

	public void removeLayoutComponent(Component comp)
	{
		if(comp == north)
		{
			north = null;
			invalidate();
		}
		else if(comp == south)
		{
			south = null;
			invalidate();
		}
		else
		{
			int num = decks.size();

			for(int i = num - 1; i >= 0; i--)
			{
				DeckLayout deck = (DeckLayout)decks.get(i);

				if(deck.header	== comp) deck.header	= null;
				if(deck.control	== comp) deck.control	= null;
				if(deck.clock	== comp) deck.clock		= null;
				if(deck.touch	== comp) deck.touch		= null;
				if(deck.track	== comp) deck.track		= null;
				if(deck.scratch	== comp) deck.scratch	= null;

				// Removing a header drops the whole deck with its remaining parts, and a deck
				// created without a header is dropped too. The loop runs from the end so that
				// removing by index skips no entry.
				if(deck.header == null) decks.remove(i);
			}

			invalidate();
		}
	}

	/**
	 * Compute deck layout column count.
	 * 
	 * @param layout deck layout
	 * @param decks deck count
	 * @return how many columns there is
	 */
	protected int computeColumnCount(int layout, int decks)
	{
		// Horizontal layout places every deck in one column, one row each.
		if(layout == DECK_LAYOUT_HORIZONTAL) return 1;

		return decks > 1 ? 2 : 1;
	}

	/**
	 * Compute deck layout row count.
	 * 
	 * @param layout deck layout
	 * @param decks deck count
	 * @return how many rows there is
	 */
	protected int computeRowCount(int layout, int decks)
	{
		if(layout == DECK_LAYOUT_HORIZONTAL)
			return decks;

		// Vertical layout uses two columns once there are two or more decks, so 3 decks give 2
		// rows. No decks give zero rows.
		return decks > 1 ? ((decks + 1) / 2) : decks;
	}

	public Dimension preferredLayoutSize(java.awt.Container parent)
	{
		int prefWidth = 0, prefHeight = 0;

		if(north != null)
			prefHeight += north.getPreferredSize().height;

		int numDecks = decks.size();

		int headerPrefHeight = 0;
		int controlPrefWidth = 0;
		int controlPrefHeight = 0;

		Dimension clockPrefSize = null;
		Dimension touchPrefSize = null;
		Dimension trackPrefSize = null;
		Dimension scratchPrefSize = null;

		for(int i = 0; i < numDecks; i++)
		{
			DeckLayout	deck = (DeckLayout)decks.get(i);
			// Header height and control size take the largest value over all decks. Clock, touch,
			// track and scratch sizes come from the last deck that has them.
			Component	comp = deck.header;

			if(comp != null)
			{
				Dimension compPref = comp.getPreferredSize();

				if(compPref.height > headerPrefHeight)
					headerPrefHeight = compPref.height;
			}

			comp = deck.control;

			if(comp != null)
			{
				Dimension compPref = comp.getPreferredSize();

				if(compPref.width > controlPrefWidth) controlPrefWidth = compPref.width;
				if(compPref.height > controlPrefHeight) controlPrefHeight = compPref.height;
			}

			comp = deck.clock;

			if(comp != null)
				clockPrefSize = comp.getPreferredSize();

			comp = deck.touch;

			if(comp != null)
				touchPrefSize = comp.getPreferredSize();

			comp = deck.track;

			if(comp != null)
				trackPrefSize = comp.getPreferredSize();

			comp = deck.scratch;

			if(comp != null)
				scratchPrefSize = comp.getPreferredSize();
		}

		int clockPrefWidth = clockPrefSize == null ? 0 : clockPrefSize.width;
		int touchPrefWidth = touchPrefSize == null ? 0 : touchPrefSize.width;
		int trackPrefWidth = trackPrefSize == null ? 0 : trackPrefSize.width;
		int scratchPrefWidth = scratchPrefSize == null ? 0 : scratchPrefSize.width;

		int deckPrefWidth = controlPrefWidth + clockPrefWidth + touchPrefWidth +
			trackPrefWidth + scratchPrefWidth;

		int deckPrefHeight = headerPrefHeight + controlPrefHeight;

		double deckPrefFactor = 1.2;
		// The summed part sizes are scaled up by 20%, so 200 px becomes 240.
		deckPrefWidth = (int)((double)deckPrefWidth * deckPrefFactor);
		deckPrefHeight = (int)((double)deckPrefHeight * deckPrefFactor);

		int columns = computeColumnCount(deckLayout, numDecks);
		int rows = computeRowCount(deckLayout, numDecks);

		prefWidth += (columns * deckPrefWidth) + ((columns - 1) * deckGapX);
		prefHeight += (rows * deckPrefHeight) + ((rows - 1) * deckGapY);

		if(south != null)
			prefHeight += south.getPreferredSize().height;

		if(insets != null)
		{
			prefWidth += insets.left + insets.right;
			prefHeight += insets.top + insets.bottom;
		}

		return new Dimension(prefWidth, prefHeight);
	}

	public Dimension minimumLayoutSize(java.awt.Container parent)
	{
		// The parent may shrink to nothing. Negative heights for north, south and the deck block
		// are clamped to zero in layoutContainer.
		return new Dimension(0, 0);
	}

	public Dimension maximumLayoutSize(Container target)
	{
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public void layoutContainer(Container parent)
	{
		boolean horiz = deckLayout == DECK_LAYOUT_HORIZONTAL;

		int x = 0;
		int y = 0;
		int width = parent.getWidth();
		int height = parent.getHeight();

		// These are the layout's own insets set through setInsets, not the parent's, and null
		// means none.
		if(insets != null)
		{
			x = insets.left;
			y = insets.top;
			width -= insets.left + insets.right;
			height -= insets.top + insets.bottom;
		}

		int northHeight = 0;

		if(north != null)
		{
			// North gets its minimum height, not its preferred one, capped by the available
			// height. The north gap is added only when a north component exists.
			northHeight = Math.min(height, north.getMinimumSize().height);
			if(northHeight < 0) northHeight = 0;

			north.setBounds(x, y, width, northHeight);

			northHeight += northGap;
		}

		int southMinHeight = 0;

		if(south != null)
		{
			// Only south's minimum height plus its gap is reserved here. South later receives all
			// height left below the decks.
			southMinHeight = Math.min(height - northHeight,
				south.getMinimumSize().height);

			if(southMinHeight < 0) southMinHeight = 0;

			southMinHeight += southGap;
		}

		int decksMaxWidth = width;
		int decksMaxHeight = height - northHeight - southMinHeight;

		int numDecks = decks.size();

		int columns = computeColumnCount(deckLayout, numDecks);
		int rows = computeRowCount(deckLayout, numDecks);

		int deckWidth;

		if(horiz)
			deckWidth = decksMaxWidth;

		else
		{
			// Two columns share the width less one gap, so 801 px with a 1 px gap gives 400 px per
			// deck.
			deckWidth = (decksMaxWidth - ((columns - 1) * deckGapX)) / columns;
		}

		// Gaps scale with deck width: 1% across a horizontal deck and 3% on a vertical one. So 800
		// px gives 8 and 400 px gives 12.
		int headerTrackGap			= horiz ? (int)((double)deckWidth * 0.01) : (int)((double)deckWidth * 0.03);
		int headerControlGap		= headerTrackGap;
		int clockTrackGap			= headerTrackGap;
		int clockControlGap			= headerTrackGap;

		int headerHeight			= 0;
		int controlPrefWidth		= 0;
		int controlsPrefHeight		= 0;
		int decksPrefHeight;

		int clockWidth;
		int clockHeight;

		int touchWidth;
		int touchHeight;

		int trackWidth;
		int trackHeight;

		int scratchWidth;
		int scratchHeight;

		for(int i = 0; i < numDecks; i++)
		{
			DeckLayout deck  = (DeckLayout)decks.get(i);
			Component comp  = deck.header;

			if(comp != null)
			{
				int prefH = comp.getPreferredSize().height;

				if(prefH > headerHeight)
					headerHeight = prefH;
			}
		}

		// The header row never exceeds the height left between north and south.
		if(headerHeight > decksMaxHeight)
			headerHeight = decksMaxHeight;

		for(int i = 0; i < numDecks; i++)
		{
			DeckLayout	deck = (DeckLayout)decks.get(i);
			Component	comp = deck.control;

			if(comp != null)
			{
				// The control is given half the deck width and the height left under the header,
				// then validated before its preferred size is read, so that size reflects the
				// space it will get.
				comp.setSize(deckWidth / 2, decksMaxHeight - headerHeight - headerControlGap);
				comp.validate();

				Dimension compPref = comp.getPreferredSize();
				
				int prefW = compPref.width;

				if(prefW > controlPrefWidth)
					controlPrefWidth = prefW;

				int prefH = compPref.height;

				if(horiz)
				{
					// Horizontal decks are stacked, so control heights add up with a gap between
					// each. Vertical decks sit in rows, so only the tallest control counts.
					controlsPrefHeight += prefH;

					if(i > 0)
						controlsPrefHeight += deckGapY;
				}
				else
				{
					if(prefH > controlsPrefHeight)
						controlsPrefHeight = prefH;
				}
			}
		}

		if(controlPrefWidth > deckWidth)
			controlPrefWidth = deckWidth;

		if(horiz)
			decksPrefHeight = controlsPrefHeight + numDecks * (headerHeight + headerControlGap);

		else
		{
			decksPrefHeight = rows * (controlsPrefHeight + headerHeight +
				headerControlGap);
		}

		int decksHeight = Math.min(decksMaxHeight, decksPrefHeight);

		if(decksHeight < 0) decksHeight = 0;

		int deckHeight;

		if(horiz)
		{
			if(numDecks > 0)
			{
				// The gaps are taken out before dividing, and the total is recomputed so leftover
				// pixels are dropped. For example, 300 px for 3 decks with a 10 px gap gives 93 px
				// each and a total of 299.
				deckHeight = (decksHeight - ((numDecks - 1) * deckGapY)) / numDecks;
				decksHeight = numDecks * deckHeight + (numDecks - 1) * deckGapY;
			}
			else deckHeight = decksHeight = 0;
		}
		else
		{
			deckHeight = rows < 1 ? 0 : decksHeight / rows;
			decksHeight = rows * deckHeight;
		}

		clockWidth = (int)((double)deckWidth * clockSizeAmount);

		clockHeight = horiz ? deckHeight : (deckHeight - headerHeight - headerControlGap);

		// The clock is square, with its side the smaller of 30% of deck width and the height
		// available to it.
		if(clockWidth < clockHeight)
			clockHeight = clockWidth;

		else
			clockWidth = clockHeight;

		int controlWidth = controlPrefWidth;

		if(horiz)
		{
			int totalHeight = deckHeight - headerHeight - headerControlGap;
			// Horizontal decks stack scratch, track and touch in one column right of the control,
			// splitting the height below the header in the ratio 0.12 : 0.03 : 0.015. With 165 px,
			// touch gets 15, track 30 and scratch the remaining 120. The minimums only raise touch
			// and track, and scratch takes whatever is left.
			double totalAmount = touchSizeAmount + trackSizeAmount + scratchSizeAmount;

			touchWidth = deckWidth - clockWidth - headerTrackGap - clockTrackGap -
				controlWidth;

			touchHeight = (int)Math.max(touchMinSize,
				(double)totalHeight * touchSizeAmount / totalAmount);

			trackWidth = touchWidth;
			trackHeight = (int)Math.max(trackMinSize,
				(double)totalHeight * trackSizeAmount / totalAmount);

			scratchWidth = touchWidth;
			scratchHeight = totalHeight - touchHeight - trackHeight;
		}
		else
		{
			touchWidth = (int)Math.max(touchMinSize, (double)deckWidth * touchSizeAmount);
			touchHeight = deckHeight;

			trackWidth = (int)Math.max(trackMinSize, (double)deckWidth * trackSizeAmount);
			trackHeight = deckHeight;

			scratchWidth = (int)Math.max(scratchMinSize, (double)deckWidth * scratchSizeAmount);
			scratchHeight = deckHeight;
		}

		for(int i = 0; i < numDecks; i++)
		{
			DeckLayout deck = (DeckLayout)decks.get(i);

			boolean left = deck.leftDeck;

			// Decks fill the grid in insertion order, row by row. The leftDeck flag only mirrors a
			// deck's inner arrangement and does not choose its column.
			int row = i / columns;
			int column = i % columns;

			int deckX = x + (column * (deckWidth + deckGapX));
			int deckY = y + northHeight + (row * (deckHeight + deckGapY));

			int clockX, clockY, headerW, headerH, headerX, headerY,
			controlX, controlY, controlW, controlH, trackX, trackY,
			scratchX, scratchY, touchX, touchY;

			if(horiz)
			{
				clockX = deckX + deckWidth - clockWidth;
				clockY = deckY;

				headerW = Math.max(0, deckWidth - clockWidth - headerTrackGap - clockTrackGap);
				headerH = headerHeight;
				headerX = deckX;
				headerY = deckY;

				controlX = deckX;
				controlY = headerY + headerH + headerControlGap;
				controlW = Math.min(headerW, controlWidth);
				controlH = Math.max(0, deckHeight - headerH - headerControlGap);

				trackX = controlX + controlW + clockTrackGap;
				trackY = controlY + scratchHeight;

				scratchX = trackX;
				scratchY = controlY;

				touchX = trackX;
				touchY = controlY + trackHeight + scratchHeight;
			}
			else
			{
				// Vertical decks put full-height touch, track and scratch strips on the inner
				// side. They follow the header on a left deck and come before it on a right deck
				// (scratch, track, touch from the left edge). The clock sits under the header next
				// to the strips, and the control takes the outer side.
				headerW = Math.max(0, deckWidth - touchWidth - trackWidth -
					scratchWidth - headerTrackGap);

				headerH = headerHeight;

				headerX = left ? deckX : deckX + touchWidth + trackWidth +
					scratchWidth + headerTrackGap;

				headerY = deckY;

				clockX = left ? headerX + headerW - clockWidth : headerX;
				clockY = headerY + headerH + headerControlGap;

				controlX = left ? headerX : headerX + clockWidth + clockControlGap;
				controlY = headerY + headerH + headerControlGap;
				controlW = headerW - clockWidth - clockControlGap;
				controlH = deckHeight - headerH - headerControlGap;

				touchX = left ? deckX + headerW + headerTrackGap : deckX + scratchWidth +
					trackWidth;

				touchY = deckY;

				scratchX = left ? deckX + headerW + headerTrackGap + touchWidth +
					trackWidth : deckX;

				scratchY = deckY;
				trackX = left ? deckX + headerW + headerTrackGap + touchWidth : deckX +
					scratchWidth;

				trackY = deckY;
			}

			if(deck.header != null)
				deck.header.setBounds(headerX, headerY, headerW, headerH);

			if(deck.control != null)
			{
				deck.control.setBounds(controlX, controlY, controlW, controlH);
				// Validated again so the control lays out its children at its final bounds.
				deck.control.validate();
			}

			if(deck.clock != null)
				deck.clock.setBounds(clockX, clockY, clockWidth, clockHeight);

			if(deck.touch != null)
				deck.touch.setBounds(touchX, touchY, touchWidth, touchHeight);

			if(deck.track != null)
				deck.track.setBounds(trackX, trackY, trackWidth, trackHeight);

			if(deck.scratch != null)
				deck.scratch.setBounds(scratchX, scratchY, scratchWidth, scratchHeight);
		}

		if(south != null)
		{
			int southH = height - northHeight - decksHeight - southGap;

			if(southH < 0) southH = 0;

			south.setBounds(x, y + northHeight + decksHeight + southGap, width, southH);
		}
	}

	public float getLayoutAlignmentX(Container target)
	{
		return 0;
	}

	public float getLayoutAlignmentY(Container target)
	{
		return 0;
	}

	public void invalidateLayout(Container target)
	{
		invalidate();
	}

	protected void invalidate()
	{
		valid = false;
	}

	/**
	 * Get deck container insets.
	 * 
	 * @return deck container insets
	 */
	public Insets getInsets()
	{
		return insets;
	}

	/**
	 * Set deck container insets.
	 * 
	 * @param insets deck container insets
	 */
	public void setInsets(Insets insets)
	{
		this.insets = insets;
		invalidate();
	}

	/**
	 * Get current deck layout.
	 * 
	 * @return which kind of deck layout
	 */
	public int getDeckLayout()
	{
		return deckLayout;
	}

	/**
	 * Set deck layout.
	 * 
	 * @param deckLayout which kind of deck layout
	 */
	public void setDeckLayout(int deckLayout)
	{
		this.deckLayout = deckLayout;
		invalidate();
	}

	/**
	 * Get how much horizontal gap will be added between decks
	 * when placed side by side.
	 * 
	 * @return horizontal pixel count for the gap
	 */
	public int getDeckGapX()
	{
		return deckGapX;
	}

	/**
	 * Set how much horizontal gap will be added between decks
	 * when placed side by side.
	 * 
	 * @param deckGapX horizontal pixel count for the gap
	 */
	public void setDeckGapX(int deckGapX)
	{
		this.deckGapX = deckGapX;
		invalidate();
	}

	/**
	 * Get how much vertical gap will be added between decks
	 * when placed on top of each other.
	 * 
	 * @return vertical pixel count for the gap
	 */
	public int getDeckGapY()
	{
		return deckGapY;
	}

	/**
	 * Set how much vertical gap will be added between decks
	 * when placed on top of each other.
	 * 
	 * @param deckGapY vertical pixel count for the gap
	 */
	public void setDeckGapY(int deckGapY)
	{
		this.deckGapY = deckGapY;
		invalidate();
	}

	/**
	 * Get how much vertical gap will be added between decks
	 * and north component.
	 * 
	 * @return vertical pixel count for the gap
	 */
	public int getNorthGap()
	{
		return northGap;
	}

	/**
	 * Set how much vertical gap will be added between decks
	 * and north component.
	 * 
	 * @param northGap vertical pixel count for the gap
	 */
	public void setNorthGap(int northGap)
	{
		this.northGap = northGap;
		invalidate();
	}

	/**
	 * Get how much vertical gap will be added between decks
	 * and south component.
	 * 
	 * @return vertical pixel count for the gap
	 */
	public int getSouthGap()
	{
		return southGap;
	}

	/**
	 * Set how much vertical gap will be added between decks
	 * and south component.
	 * 
	 * @param southGap vertical pixel count for the gap
	 */
	public void setSouthGap(int southGap)
	{
		this.southGap = southGap;
		invalidate();
	}
}
