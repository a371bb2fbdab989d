/*
 * Draws a fader move's point as a circle whose diameter follows the point's time length, clamped
 * between 4 and 40 pixels. The fill colour is chosen from a palette by the move's target value,
 * optionally mapped through a FaderCurve, and the circle gets an outline colour. Backgrounds are
 * not drawn.
 */
package com.peltadex.editor.impl;

import com.peltadex.editor.FaderMove;
import com.peltadex.editor.FaderPoint;
import com.peltadex.fader.FaderCurve;

import java.awt.Color;
import java.awt.Graphics;

public class FaderMoveFaderPointRenderer extends AbstractFaderPointRenderer {

	private Color pointLineColor = Color.GRAY;
	private Color[] pointFillColors = {Color.BLACK};
	
	public FaderMoveFaderPointRenderer() {
		super();
		setMinPointSize(4);
		setMaxPointSize(40);
	}
	
	public void paintPoint(Graphics g, FaderPoint fp, FaderCurve fc, double mpu, double tpu, int orientation, boolean inverted) {
		// The value is negated unless inverted is set. Dividing by tpu and mpu converts value and
		// time into pixels.
		double v = inverted ? fp.getPointValue() / tpu : -fp.getPointValue() / tpu;
		double t = fp.getPointTime() / mpu;
		double s = fp.getTimeLength() / mpu;

		// For example, a time length of 10 with mpu 0.5 gives 20 pixels. A result of 2 is raised
		// to minPointSize, and 90 is cut to maxPointSize.
		int ps = (int)Math.round(s);
		if (ps < minPointSize) {
			ps = minPointSize;
		} else if (ps > maxPointSize) {
			ps = maxPointSize;
		}

		int pw, ph;
		int px, py;
		// Orientation 0 puts time on x and value on y; orientation 2 swaps the axes. Any other
		// orientation draws nothing. In both cases the circle is centred on the point.
		switch (orientation) {
		case 0:
			pw = ps;
			ph = ps;
			px = (int)Math.round(t - (pw / 2.0));
			py = (int)Math.round(v - (ph / 2.0));
			break;
		case 2:
			pw = ps;
			ph = ps;
			px = (int)Math.round(v - (pw / 2.0));
			py = (int)Math.round(t - (ph / 2.0));
			break;
		default:
			return;
		}

		Color fill = null;
		FaderMove fm = fp.getFaderMove();
		if (fm != null) {
			float vol = fm.getTargetValue();
			if (fc != null)
				vol = fc.getVolume(vol);
			int num = pointFillColors.length;
			// The palette index is the rounded volume times the palette size, clamped to the valid
			// range. With 4 colours, 0.6 gives index 2, and 0.9 gives round(3.6) = 4, clamped to
			// 3. With the default one-colour palette, the index is always 0.
			int x = Math.round(vol * num);
			if (x < 0)
				x = 0;
			else if (x >= num)
				x = num - 1;
			fill = pointFillColors[x];
		}
		
		if (fill != null) {
			g.setColor(fill);
			g.fillOval(px, py, pw, ph);
		}

		// A null line colour skips the outline, and a missing fader move skips the fill, so the
		// point can end up with just one of the two or neither.
		if (pointLineColor != null) {
			g.setColor(pointLineColor);
			g.drawOval(px, py, pw, ph);
		}
	}

	public void paintBackground(Graphics g, FaderPoint fp, FaderCurve fc, double mpu, double tpu, int orientation, boolean inverted) {
	}

	public Color getPointLineColor() {
		return pointLineColor;
	}
	
	public void setPointLineColor(Color pointLineColor) {
		this.pointLineColor = pointLineColor;
	}

	public Color[] getPointFillColors() {
		return pointFillColors;
	}

	public void setPointFillColors(Color[] pointFillColors) {
		this.pointFillColors = pointFillColors;
	}
	
	
}
