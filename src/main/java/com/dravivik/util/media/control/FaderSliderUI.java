/*
 * Replaces the slider's look with icon thumbs and changes what a click on the track does.
 * Construction fills four shared static default icons on first use and copies them into
 * per-instance fields, from which getThumbIcon picks by orientation and enabled state;
 * getThumbSize and paintThumb both rest on that choice. MouseHandler records where the mouse was
 * pressed, and scrollDueToClickInTrack uses that point to jump the value there rather than step by
 * a block.
 */
package com.dravivik.util.media.control;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSliderUI;

public class FaderSliderUI extends BasicSliderUI
{
	private static final Logger logger = Logger.getLogger(FaderSliderUI.class.getName());
	/**
	 * Shared by all instances and created once, by the first construction that finds them null.
	 */
	private static Icon defaultHorizontalFaderIcon;
	private static Icon defaultVerticalFaderIcon;
	private static Icon defaultDisabledHorizontalFaderIcon;
	private static Icon defaultDisabledVerticalFaderIcon;
	private static final Color DEFAULT_SHADOW_COLOR = new Color(128, 128, 128);
	private static final Color DEFAULT_HIGHLIGHT_COLOR = new Color(150, 150, 150);
	private static final Color DEFAULT_FOCUS_COLOR = Color.BLACK;
	private static final Color DEFAULT_DISABLED_COLOR = new Color(180, 180, 180);
	private FaderSlider faderSlider;
	private Icon horizontalFaderIcon;
	private Icon verticalFaderIcon;
	private Icon disabledHorizontalFaderIcon;
	private Icon disabledVerticalFaderIcon;
	private Color shadowColor = DEFAULT_SHADOW_COLOR;
	private Color highlightColor = DEFAULT_HIGHLIGHT_COLOR;
	private Color focusColor = DEFAULT_FOCUS_COLOR;
	private Color disabledColor = DEFAULT_DISABLED_COLOR;
	/**
	 * False by default, so the focus outline is not painted until setPaintFocus(true) is called.
	 */
	private boolean paintFocus;
	private MouseHandler mouseHandler = new MouseHandler();
	/**
	 * -1 means no press has been recorded; scrollDueToClickInTrack then falls back to block
	 * scrolling.
	 */
	private int mouseX = -1;
	private int mouseY = -1;

	/**
	 * Tracks the mouse position.
	 */
	protected class MouseHandler extends MouseAdapter
	{
		@Override
		public void mousePressed(final MouseEvent e)
		{
			super.mousePressed(e);
			mouseX = e.getX();
			mouseY = e.getY();
		}

		public void mouseClicked(final MouseEvent e)
		{
			super.mouseClicked(e);
			mouseX = e.getX();
			mouseY = e.getY();
		}
	}
	
	public FaderSliderUI(final FaderSlider faderSlider)
	{
		super(faderSlider);
		this.faderSlider = faderSlider;
		
		initFaderUI();
	}
	
	@Override
	protected void installListeners(final JSlider slider)
	{
		// Added before the track listener so the position is known when it handles the press.
		slider.addMouseListener(mouseHandler);
		super.installListeners(slider);
	}
	
	@Override
	protected void uninstallListeners(final JSlider slider)
	{
		super.uninstallListeners(slider);
		slider.removeMouseListener(mouseHandler);
	}
	
	/**
	 * Swing factory method; the cast means any component other than a FaderSlider throws
	 * ClassCastException.
	 */
	public static ComponentUI createUI(final JComponent component)
	{
		return new FaderSliderUI((FaderSlider) component);
	}
	
	/**
	 * Each color getter returns the disabled color whenever the slider is disabled.
	 */
	protected Color getShadowColor()
	{
		return faderSlider.isEnabled() ? shadowColor : disabledColor;
	}
	
	protected Color getHighlightColor()
	{
		return faderSlider.isEnabled() ? highlightColor : disabledColor;
	}
	
	protected Color getFocusColor()
	{
		return faderSlider.isEnabled() ? focusColor : disabledColor;
	}
	
	public void paintThumb(final Graphics g)
	{
		// The base thumb is painted first and the icon over it, at the thumb rectangle's top-left
		// corner.
		super.paintThumb(g);
		
		final Rectangle knobBounds = thumbRect;
		final Icon icon = getThumbIcon();
		
		if(icon != null)
		{
			icon.paintIcon(slider, g, knobBounds.x, knobBounds.y);
		}
	}

	public void paintFocus(Graphics g)
	{
		if(isPaintFocus())
			super.paintFocus(g);
	}
	
  protected Dimension getThumbSize()
  {
  	// A 1 by 1 thumb is used when there is no icon; otherwise the icon's size, 7 by 14 for the
  	// horizontal defaults and 14 by 7 for the vertical ones.
  	int w = 1;
  	int h = 1;
  	
		final Icon icon = getThumbIcon();
  	
		if(icon != null)
		{
	  	w = icon.getIconWidth();
	  	h = icon.getIconHeight();
		}
  	
  	return new Dimension(w, h);
  }
  
  /** Returns the icon depending on orientation and enabled. */
	protected Icon getThumbIcon()
	{
		if(faderSlider.getOrientation() == SwingConstants.HORIZONTAL)
			return faderSlider.isEnabled() ? horizontalFaderIcon : disabledHorizontalFaderIcon;
		else
			return faderSlider.isEnabled() ? verticalFaderIcon : disabledVerticalFaderIcon;
	}
	
	private void initFaderUI()
	{
		try
		{
			if(defaultHorizontalFaderIcon == null)
			{
				defaultHorizontalFaderIcon = new FaderSliderIcon(7, 14, true, Color.DARK_GRAY, Color.WHITE);
				defaultVerticalFaderIcon = new FaderSliderIcon(14, 7, false, Color.DARK_GRAY, Color.WHITE);
				defaultDisabledHorizontalFaderIcon = new FaderSliderIcon(7, 14, true, Color.GRAY, Color.WHITE);
				defaultDisabledVerticalFaderIcon = new FaderSliderIcon(14, 7, false, Color.GRAY, Color.WHITE);
			}
			
			horizontalFaderIcon = defaultHorizontalFaderIcon;
			verticalFaderIcon = defaultVerticalFaderIcon;
			disabledHorizontalFaderIcon = defaultDisabledHorizontalFaderIcon;
			disabledVerticalFaderIcon = defaultDisabledVerticalFaderIcon;
		}
		catch(final Exception e)
		{
			// A failure leaves the icon fields null, which getThumbSize and paintThumb treat as
			// having no icon.
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * When the mouse position is known, moves the value to the clicked
	 * position instead of scrolling by a block.
	 */
	protected void scrollDueToClickInTrack(int dir)
	{
		final int mx = mouseX;
		final int my = mouseY;

		// Stamped before either branch, so every track click is timed on the slider whether or not
		// the jump path runs.
		faderSlider.setTrackClickMillis(System.currentTimeMillis());

		// Both coordinates must be known; otherwise the slider steps by a block in the given
		// direction as BasicSliderUI does.
		if(mx >= 0 && my >= 0)
		{
			// Set the value before passing the synthetic mouse press to the
			// track listener.
			int value = slider.getValue();

			// Only the coordinate along the slider's axis is converted; any other orientation
			// value keeps the current value.
			if(slider.getOrientation() == SwingConstants.HORIZONTAL)
				value = valueForXPosition(mx);
			else if(slider.getOrientation() == SwingConstants.VERTICAL)
				value = valueForYPosition(my);

			slider.setValue(value);

			// Pass a synthetic mouse press to the track listener.
			int id = 1;
			long when = System.currentTimeMillis();
			int modifiers = 0;

			// With the thumb now under the mouse, the track listener gets a press at the same
			// recorded point, built as a single left-button click.
			trackListener.mousePressed(new MouseEvent(slider, id, when, modifiers, mx, my, 1, false, MouseEvent.BUTTON1));
		}
		else
		{
			super.scrollDueToClickInTrack(dir);
		}
	}
	
	protected int getMouseX()
	{
		return mouseX;
	}

	protected void setMouseX(int mouseX)
	{
		this.mouseX = mouseX;
	}

	protected int getMouseY()
	{
		return mouseY;
	}

	protected void setMouseY(int mouseY)
	{
		this.mouseY = mouseY;
	}

	/**
	 * Whether the focus is painted.
	 * @return Value of paintFocus.
	 */
	public boolean isPaintFocus()
	{
		return paintFocus;
	}

	/**
	 * Set the value of paintFocus. 
	 * @param paintFocus Value to assign to paintFocus.
	 */
	public void setPaintFocus(final boolean paintFocus)
	{
		this.paintFocus = paintFocus;
	}
}
