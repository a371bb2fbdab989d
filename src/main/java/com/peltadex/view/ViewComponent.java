package com.peltadex.view;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * This is the view of views.... :) It has a few public properties and methods, 
 * but it's not really intended to be used with the conventional swing layout managers and 
 * so forth. It is intended to be used with ParentView and internal views, which are managed by
 * ViewLayout derivatives. Normally you will only extend ParentView, but if you like you can construct
 * ViewComponents and configure the views array manually. You will also need a ViewLayout if you create
 * a ViewComponent on its own. 
 *
 */
public class ViewComponent extends JComponent
{
	private static final long serialVersionUID = 1752262844365297489L;
	
	public static final View[] NONE = new View[0];
	
	private View[] views = NONE;	
	private boolean opaque;			// same as opaque of container	
	private Paint back;				// an optional background to paint
	private Rectangle clip;			// current clip rectangle
	private int width, height;		// our current bounds
	

	/**
	 * Constructs an empty view component.
	 */
	public ViewComponent()
	{
		clip = getBounds();
		width = clip.width;
		height = clip.height;
		opaque = isOpaque();
	}

	/**
	 * Constructs a view component with child views
	 * @param views
	 */
	public ViewComponent(View[] views)
	{
		this();		
		setViews(views);
	}

	/**
	 * Optimized Swing paint method...
	 */
	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2d = (Graphics2D)g;
		
		Rectangle r = g2d.getClipBounds(clip);
		
		if (r != clip && r != null)
		{
			clip = r;
		}
		
		if (opaque)
		{
			Paint p = this.back;
			if (p != null)
			{
				g2d.setPaint(p);
				// Fills using the size cached by setBounds, in local coordinates.
				g2d.fillRect(0, 0, width, height);
			}
		}
		
		// Reads the array once so that a concurrent setViews cannot swap it during the loop.
		// setViews keeps the caller's array without copying it.
		final View[] views = this.views; // avoid race condition
		final int n = views.length;
		
		int tx = 0;
		int ty = 0;
		Rectangle clip = g2d.getClipBounds();					
		
		for (int i = 0; i < n; i++)
		{
			View v = views[i];
			Rectangle vb = v.getBounds();
			
			// clip calculations are moderately slow
			// so we make a quick test to see if 
			// the component needs to bother...
			
			if (clip.intersects(vb)) 
			{				
				tx = vb.x;
				ty = vb.y;
				
				g2d.translate(tx, ty);
				// The clip is applied after translating, so it is in the view's own coordinates
				// and the view cannot paint outside its bounds.
				g2d.clipRect(0, 0, vb.width, vb.height);					
				v.paint(g2d);
				// Translation is undone first because setClip works in the current coordinate
				// space. clipRect only narrows, so the clip must be restored for the next view.
				g2d.translate(-tx, -ty);
				g2d.setClip(clip);
			}
		}
	}
	
	/**
	 * Sets opacity and shares the opacity with the JComponent parents...
	 */
	@Override
	public void setOpaque(boolean isOpaque)
	{
		opaque = isOpaque;
		super.setOpaque(isOpaque);
	}

	/**
	 * Same as the usual setBounds but also refreshes the height and width available to paint.
	 */
	@Override
	public void setBounds(int x, int y, int width, int height)
	{
		this.width = width;
		this.height = height;
		super.setBounds(x, y, width, height);
	}

	public Paint getBack()
	{
		return back;
	}

	public void setBack(Paint back)
	{
		this.back = back;
	}

	/**
	 * Returns the views...
	 */
	public View[] getViews()
	{
		return views;
	}
	
	/**
	 * Configures the views...
	 */
	public void setViews(View[] views)
	{
		// Use NONE for no views.
		if (views == null)
			throw new NullPointerException();
		
		this.views = views;
	}
	
	
	/**
	 * Repaints a particular view
	 * @param view
	 */
	public void repaintView(View view)
	{
		Rectangle r = view.getBounds();
		repaint(r);
	}
}
