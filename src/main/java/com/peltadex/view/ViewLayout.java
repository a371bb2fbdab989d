package com.peltadex.view;

import java.awt.Dimension;

/**
 * Works like a layout manager
 * for ViewComponents
 */
public interface ViewLayout
{
	public void addView(View view, Object constraints);
	public void removeView(View view);
	public void removeAllViews();
	public Dimension preferredLayoutSize();
	/**
	 * Positions every added view to fit within the given size.
	 */
	public void layoutViews(Dimension size);
}
