package com.peltadex.editor.impl;

import com.peltadex.editor.FaderClick;
import com.peltadex.editor.FaderMove;
import com.peltadex.editor.FaderPoint;
import com.peltadex.fader.FaderCurve;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;

/**
 * Draws fader points as ovals. A FaderClick whose peak exceeds its target is on-click, and
 * everything else is off-click. Only off-click points get a background strip.
 */
public class FaderClickFaderPointRenderer extends AbstractFaderPointRenderer {

	/** Off-click background paint. */
	private Paint offClickBackPaint;
	
	/** Off-click fill color. */
	private Color offClickFillColor;
	/** Off-click line color. */
	private Color offClickLineColor;

	/** On-click fill color. */
	private Color onClickFillColor;
	/** On-click line color. */
	private Color onClickLineColor;
	
	public FaderClickFaderPointRenderer() {
		offClickBackPaint = Color.WHITE;
		offClickFillColor = Color.RED;
		offClickLineColor = Color.RED;
		onClickFillColor = Color.GREEN;
		onClickLineColor = Color.GREEN;
		setMinPointSize(5);
		setMaxPointSize(50);
	}

	/* (non-Javadoc)
	 * @see com.peltadex.editor.FaderPointRenderer#paintPoint(java.awt.Graphics, com.peltadex.editor.FaderPoint, com.peltadex.fader.FaderCurve, double, double, int, boolean)
	 */
	@Override
	public void paintPoint(Graphics g, FaderPoint fp, FaderCurve fc, double mpu, double tpu, int orientation, boolean inverted) {
		/* convert to scaled values.*/
		double v = inverted ? (fp.getPointValue() / tpu) : (-fp.getPointValue() / tpu);
		double t = fp.getPointTime() / mpu;
		double s = fp.getPointSize() / mpu;
		/* determine point size (clamp).*/
		int ps = (int) Math.round(s);
		if (ps < minPointSize) {
			ps = minPointSize;
		}
		else if (ps > maxPointSize) {
			ps = maxPointSize;
		}
		/* determine point bounds.*/
		int px, py;
		int pw, ph;
		// Only orientations 0 and 2 are drawn: 0 puts time on x, 2 puts time on y. Any other
		// orientation paints nothing.
		switch (orientation) {
			case 0: {
				pw = ps;
				ph = ps;
				// Centres the oval on the point. For example, t 100 with size 10 gives px 95.
				px = (int) Math.round(t - pw / 2.0);
				py = (int) Math.round(v - ph / 2.0);
				break;
			}
			case 2: {
				pw = ps;
				ph = ps;
				px = (int) Math.round(v - pw / 2.0);
				py = (int) Math.round(t - ph / 2.0);
				break;
			}
			default: {
				return;
			}
		}
		/* check if point is on-click or off-click.*/
		Color fill = offClickFillColor;
		Color line = offClickLineColor;
		{
			FaderMove move = fp.getFaderMove();
			if (move != null) {
				if (move instanceof FaderClick) {
					FaderClick click = (FaderClick) move;
					float peak = click.getPeakValue();
					float target = click.getTargetValue();
					// Peak must be strictly above target. Equal values and non-click moves stay
					// off-click.
					if (peak > target) {
						fill = onClickFillColor;
						line = onClickLineColor;
					}
				}
			}
		}
		/* paint the point.*/
		if (fill != null) {
			g.setColor(fill);
			switch (orientation) {
				case 0: {
					g.fillOval(px, py, pw, ph);
					break;
				}
				case 2: {
					g.fillOval(px, py, pw, ph);
					break;
				}
			}
		}
		if (line != null) {
			g.setColor(line);
			switch (orientation) {
				case 0: {
					g.drawOval(px, py, pw, ph);
					break;
				}
				case 2: {
					g.drawOval(px, py, pw, ph);
					break;
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.peltadex.editor.FaderPointRenderer#paintBackground(java.awt.Graphics, com.peltadex.editor.FaderPoint, com.peltadex.fader.FaderCurve, double, double, int, boolean)
	 */
	@Override
	public void paintBackground(Graphics g, FaderPoint fp, FaderCurve fc, double mpu, double tpu, int orientation, boolean inverted) {
		/* check if point is off-click.*/
		{
			FaderMove move = fp.getFaderMove();
			if (move != null) {
				if (move instanceof FaderClick) {
					FaderClick click = (FaderClick) move;
					float peak = click.getPeakValue();
					float target = click.getTargetValue();
					// On-click points get no background, using the same test as paintPoint.
					if (peak > target) {
						return;
					}
				}
			}
		}
		/* check background paint (may be none).*/
		Paint paint = offClickBackPaint;
		if (paint == null) {
			return;
		}
		/* need clip bounds.*/
		Rectangle r = g.getClipBounds();
		// Without clip bounds there is no extent for the strip across the time axis.
		if (r == null) {
			return;
		}
		// Assumes the Graphics is a Graphics2D, otherwise ClassCastException.
		Graphics2D g2d = (Graphics2D) g;
		double t = fp.getStartTime() / mpu;
		double l = fp.getTimeLength() / mpu;
		/* paint background based on orientation.*/
		int mx, my, mw, mh;
		switch (orientation) {
			case 0: {
				mx = (int) Math.round(t);
				my = r.y;
				// At least one pixel wide, so zero-length points still show.
				mw = Math.max(1, (int) Math.round(l));
				mh = r.height;
				break;
			}
			case 2: {
				mx = r.x;
				my = (int) Math.round(t);
				mw = r.width;
				mh  = Math.max(1, (int) Math.round(l));
				break;
			}
			default: {
				return;
			}
		}
		/* paint the background.*/
		g2d.setPaint(paint);
		g2d.fillRect(mx, my, mw, mh);
	}
	
	/**
	 * @return the offClickFillColor
	 */
	public Color getOffClickFillColor() {
		return offClickFillColor;
	}
	
	/**
	 * @param offClickFillColor the offClickFillColor to set
	 */
	public void setOffClickFillColor(Color offClickFillColor) {
		this.offClickFillColor = offClickFillColor;
	}
	
	/**
	 * @return the offClickLineColor
	 */
	public Color getOffClickLineColor() {
		return offClickLineColor;
	}
	
	/**
	 * @param offClickLineColor the offClickLineColor to set
	 */
	public void setOffClickLineColor(Color offClickLineColor) {
		this.offClickLineColor = offClickLineColor;
	}
	
	/**
	 * @return the onClickFillColor
	 */
	public Color getOnClickFillColor() {
		return onClickFillColor;
	}
	
	/**
	 * @param onClickFillColor the onClickFillColor to set
	 */
	public void setOnClickFillColor(Color onClickFillColor) {
		this.onClickFillColor = onClickFillColor;
	}
	
	/**
	 * @return the onClickLineColor
	 */
	public Color getOnClickLineColor() {
		return onClickLineColor;
	}
	
	/**
	 * @param onClickLineColor the onClickLineColor to set
	 */
	public void setOnClickLineColor(Color onClickLineColor) {
		this.onClickLineColor = onClickLineColor;
	}

	/**
	 * @return the offClickBackPaint
	 */
	public Paint getOffClickBackPaint() {
		return offClickBackPaint;
	}
	
	/**
	 * @param offClickBackPaint the offClickBackPaint to set
	 */
	public void setOffClickBackPaint(Paint offClickBackPaint) {
		this.offClickBackPaint = offClickBackPaint;
	}

}
