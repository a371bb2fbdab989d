/*
 * Paints a single image scaled into the panel by PictureUtil, or a centred text placeholder when
 * there is no image. The text depends on the loading flag set by the owner.
 */
package com.dravivik.util.media.manager;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.JPanel;

public class PictureEntryViewerPanel extends JPanel
{
	private static final long serialVersionUID = 6903091582249539886L;

	private Image image;
	private boolean proportial = true;
	private boolean loading;
	
	public PictureEntryViewerPanel()
	{
		super();
		setOpaque(true);
	}
	
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D)g;
		applyRenderingHints(g2d);
		int width = getWidth();
		int height = getHeight();
		// Reads the field once, so the null check and the draw use the same reference even if
		// setImage is called from a loader thread.
		Image img = image;
		if (img != null)
		{
			Color bgcolor = getBackground();
			PictureUtil.drawImage(img, this, g2d, width, height, bgcolor, proportial); 
		}
		else
		{
			String msg;
			if (loading)
			{
				msg = "Loading image...";
			}
			else
			{
				msg = "No image available.";
			}
			g.setColor(getForeground());
			FontMetrics fm = g.getFontMetrics();
			// Horizontal centring: with width 200 and a text width of 80, x is 100 - 40 = 60;
			// adding half the ascent puts the baseline so that the text sits roughly at
			// mid-height.
			int x = (width / 2) - (fm.stringWidth(msg) / 2);
			int y = (height / 2) + (fm.getAscent() / 2);
			g.drawString(msg, x, y);
		}
	}
	
	protected void applyRenderingHints(Graphics2D g)
	{
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
	}

	public Image getImage() { return image; }
	public void setImage(Image image) { this.image = image; }

	public boolean isLoading() { return loading; }
	public void setLoading(boolean loading) { this.loading = loading; }
}
