/*
 * Draws a rating as a row of icons, using star icons for non-negative ratings and sad icons for
 * negative ones. setRating precomputes the icon slots, the count and the total size; paintIcon
 * only draws the first count slots from left to right. Reverse mode loads right-facing half icons
 * and puts the half icon first instead of last.
 */
package com.dravivik.util.media.manager;

import com.dravivik.util.Tools;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class RatingIcon implements Icon 
{
	private boolean reverse;
	private Icon fullStarIcon;
	private Icon halfStarIcon;
	private Icon fullSadIcon;
	private Icon halfSadIcon;
	private double rating;
	/**
	 * Slots filled by setRating; only the first count entries are painted.
	 */
	private Icon[] icons;
	private int count;
	private int width;
	private int height;

	public RatingIcon(boolean reverse) 
	{
		this.reverse = reverse;
		this.icons = new Icon[10];
		this.fullStarIcon = Tools.getIcon(getClass(),"/com/dravivik/util/media/manager/icons/star_full_icon.png");
		this.fullSadIcon = Tools.getIcon(getClass(),"/com/dravivik/util/media/manager/icons/sad_full_icon.png");
		if (reverse)
		{
			this.halfStarIcon = Tools.getIcon(getClass(),"/com/dravivik/util/media/manager/icons/star_half_right_icon.png");
			this.halfSadIcon = Tools.getIcon(getClass(),"/com/dravivik/util/media/manager/icons/sad_half_right_icon.png");
		}
		else
		{
			this.halfStarIcon = Tools.getIcon(getClass(),"/com/dravivik/util/media/manager/icons/star_half_left_icon.png");
			this.halfSadIcon = Tools.getIcon(getClass(),"/com/dravivik/util/media/manager/icons/sad_half_left_icon.png");
		}
	}

	public int getIconWidth() { return width; }
	public int getIconHeight() { return height; }

	public void paintIcon(Component c, Graphics g, int x, int y) 
	{
		// Null slots, for example from an icon resource that failed to load, are skipped without
		// advancing x.
		int n = count;
		for(int i=0;i<n;i++)
		{
			Icon icon = icons[i];
			if (icon == null) continue;
			icon.paintIcon(c, g, x, y);
			x += icon.getIconWidth();
		}
	}

	public double getRating() { return rating; }
	
	public void setRating(double rating)
	{
		this.rating = rating;
		int newCount = 0;
		int newWidth = 0;
		int newHeight = 0;
		// NaN leaves count, width and height at zero, so nothing is painted.
		if (!Double.isNaN(rating))
		{
			Icon fullIcon = null;
			Icon halfIcon = null;
			if (rating < 0.0)
			{
				rating = -rating;
				fullIcon = fullSadIcon;
				halfIcon = halfSadIcon;
			}
			else
			{
				fullIcon = fullStarIcon;
				halfIcon = halfStarIcon;
			}
			
			// Each 0.1 of rating is one half icon, capped at 10 halves. Example: 0.73 rounds to 7
			// halves, giving 3 full icons plus 1 half icon; in reverse mode the half icon goes in
			// slot 0 and the full icons in slots 1 to 3.
			int halfCount = (int)Math.round(rating / 0.1);
			if (halfCount > 10)
			{
				halfCount = 10;
			}
			boolean half = ((halfCount % 2) > 0);
			int fullCount = halfCount / 2;
			if ((fullCount + 1) > icons.length)
			{
				icons = new Icon[fullCount + 1];
			}
			Icon icon = fullIcon;
			// in reverse mode the half icon takes the first slot
			int k = reverse && half ? 1 : 0;
			for(int i=0;i<fullCount;i++)
			{
				icons[k++] = icon;
			}
			if (icon != null)
			{
				// Width is the sum of the icon widths, and height is the tallest of the full and
				// half icons.
				newWidth = icon.getIconWidth() * fullCount;
				newHeight = icon.getIconHeight();
			}
			newCount = fullCount;
			if (half)
			{
				icon = halfIcon;
				if (reverse)
				{
					icons[0] = icon;
				}
				else
				{
					icons[fullCount] = icon;
				}
				if (icon != null)
				{
					newWidth += icon.getIconWidth();
					int h = icon.getIconHeight();
					if (h > newHeight)
					{
						newHeight = h;
					}
				}
				newCount++;
			}
		}
		count = newCount;
		width = newWidth;
		height = newHeight;
	}
	
	public Icon getFullStarIcon() { return fullStarIcon; }
	/**
	 * A replaced icon takes effect only at the next setRating call, since that is the only place
	 * the slots are rebuilt.
	 */
	public void setFullStarIcon(Icon fullStarIcon) { this.fullStarIcon = fullStarIcon; }
	
	public Icon getHalfStarIcon() { return halfStarIcon; }
	public void setHalfStarIcon(Icon halfStarIcon) { this.halfStarIcon = halfStarIcon; }

}
