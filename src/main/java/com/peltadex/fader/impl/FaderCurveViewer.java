/*
 * A Swing component that plots one or more fader curves as polylines over its full width and
 * height. Curves and their colours are kept in two index-aligned lists that are filled and cleared
 * in pairs, and paintComponent walks both lists together. The orientation decides which axis
 * carries the fader position and which carries the volume.
 */
package com.peltadex.fader.impl;

import com.peltadex.fader.FaderCurve;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;

public class FaderCurveViewer extends JComponent {

	private static final long serialVersionUID = -3715879809322575368L;

	public static final int LEFT_RIGHT = 1;
	public static final int BOTTOM_UP = 2;

	/**
	 * Index-aligned with colors: entry i of each list belongs to the same curve.
	 */
	private List curves;
	private List colors;
	private int orientation = LEFT_RIGHT;

	public FaderCurveViewer() {
		curves = new LinkedList();
		colors = new LinkedList();
		setPreferredSize(new Dimension(100, 100));
	}

	public int getFaderCurveCount() {
		return curves.size();
	}

	public FaderCurve getFaderCurveAt(int index) {
		return (FaderCurve) curves.get(index);
	}

	public Color getFaderCurveColorAt(int index) {
		return (Color) colors.get(index);
	}

	public void addFaderCurve(FaderCurve curve, Color color) {
		// A null curve or colour adds neither entry, which keeps the two lists the same length.
		if (curve == null || color == null) {
			return;
		}

		curves.add(curve);
		colors.add(color);
	}

	public void removeAllFaderCurves() {
		curves.clear();
		colors.clear();
	}

	@Override
	protected void paintComponent(Graphics gfx) {
		super.paintComponent(gfx);
		Graphics2D g = (Graphics2D) gfx;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		Iterator colorIter = colors.iterator();
		Iterator curveIter = curves.iterator();
		while (curveIter.hasNext()) {
			if (colorIter.hasNext()) {
				FaderCurve curve = (FaderCurve) curveIter.next();
				Color color = (Color) colorIter.next();
				paintFaderCurve(curve, gfx, color);
			}
		}
	}

	protected void paintFaderCurve(FaderCurve curve, Graphics g, Color color) {
		Dimension size = getSize();
		int w = size.width;
		int h = size.height;
		boolean horiz = (orientation == LEFT_RIGHT);
		// One sample per pixel along the position axis; p is the largest pixel coordinate on the
		// volume axis.
		int n = horiz ? w : h;
		int p = horiz ? (h - 1) : (w - 1);
		int[] xPoints = new int[n];
		int[] yPoints = new int[n];

		for (int i = 0; i < n; i++) {
			// Spreads the position evenly from 0 to 1, e.g. with n = 101 sample 50 reads position
			// 0.5.
			float value = (float) i / (float) (n - 1);
			float volume = curve.getVolume(value);
			// Clamping keeps the plotted line inside the component even if a curve returns values
			// outside 0..1.
			if (volume < 0f) {
				volume = 0f;
			}
			if (volume > 1f) {
				volume = 1f;
			}

			switch (orientation) {
				case LEFT_RIGHT:
					xPoints[i] = i;
					// Screen y grows downward, so volume 1 maps to the top row; with h = 100 (p =
					// 99), volume 0.5 gives round(49.5) = 50.
					yPoints[i] = Math.round(p - volume * p);
					break;
				case BOTTOM_UP:
					// Volume maps to x and the position index to the row.
					xPoints[i] = Math.round(volume * p);
					yPoints[i] = i;
					break;
			}
		}
		g.setColor(color);
		// Any orientation other than the two constants leaves every point at 0,0.
		g.drawPolyline(xPoints, yPoints, n);
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		// Nothing is repainted here; the new orientation shows on the next paint.
		this.orientation = orientation;
	}
}
