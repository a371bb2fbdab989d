/*
 * Image helpers. drawImage maps the whole source image onto a target area, either stretching it or
 * fitting it proportionally and centred.
 */
package com.dravivik.util.media.manager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class PictureUtil
{
	private PictureUtil() { super(); }
	
	public static BufferedImage createBufferedImage(InputStream stream) throws IOException
	{
		return ImageIO.read(stream);
	}

	public static void drawImage(Image img, ImageObserver obs, Graphics2D g, int width, int height, Color bgcolor, boolean proportial)
	{
		int iw = img.getWidth(obs);
		// A size below 1 means the image's dimensions aren't known yet, so nothing is drawn.
		if (iw < 1)
			return;
		int ih = img.getHeight(obs);
		if (ih < 1)
			return;
		
		int sx1 = 0;
		int sy1 = 0;
		int sx2 = iw;
		int sy2 = ih;
		int dx1 = 0;
		int dy1 = 0;
		int dx2 = width;
		int dy2 = height;

		// scale to fit while keeping the aspect ratio, centered
		if (proportial)
		{
			// Example: a 400x200 image in a 300x300 area gives fw 0.75 and fh 1.5, so f is 0.75.
			// The image is drawn 300x150 and offset 75 from the top, giving destination corners
			// (0,75) and (300,225).
			double fw = ((double)width) / ((double)iw);
			double fh = ((double)height) / ((double)ih);

			double f = Math.min(fw,fh);
			
			dx2 = (int)Math.round(((double)iw) * f);
			dy2 = (int)Math.round(((double)ih) * f);
			// Clamps rounding overshoot so the drawn image never exceeds the target area.
			if (dx2 > width)
			{
				dx2 = width;
			}
			if (dy2 > height)
			{
				dy2 = height;
			}
			dx1 = (width - dx2) / 2;
			dy1 = (height - dy2) / 2;
			dx2 = dx2 + dx1;
			dy2 = dy2 + dy1;
		}
		
		g.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, null);
	}
}
