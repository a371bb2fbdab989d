/*
 * Paints a line's name for a LineHeaderPanel, taking border, font, colours and background from the
 * panel according to the line's selected and focused state. The text is centred across the
 * component. When the panel's orientation is 0 or 1, it is drawn rotated a quarter turn
 * counter-clockwise so that it reads from bottom to top.
 */
package com.peltadex.waxlab.view;

import com.peltadex.waxlab.Line;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.border.Border;

public class LineHeaderTitle
extends JComponent {

	private static final long serialVersionUID = 3218479118651821846L;

	private LineHeaderPanel lineHeaderPanel;

	public LineHeaderTitle(LineHeaderPanel lineHeaderPanel) {
		this.lineHeaderPanel = lineHeaderPanel;
		setOpaque(true);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		LineHeaderPanel lhp = lineHeaderPanel;

		if(lhp == null) {
			return;
		}

		Graphics2D g2d = (Graphics2D)g;
		Color foreground = getForeground();
		Font font = getFont();

		// A null foreground or font from the panel falls back to the component's own; backgrounds
		// have no fallback, so null means no fill.
		Color selBackground = lhp.getSelectedViewBackground();
		Color selForeground = lhp.getSelectedViewForeground();
		if(selForeground == null) {
			selForeground = foreground;
		}
		Font selFont = lhp.getSelectedViewFont();
		if(selFont == null) {
			selFont = font;
		}

		Color focBackground = lhp.getFocusViewBackground();
		Color focForeground = lhp.getFocusViewForeground();
		if(focForeground == null) {
			focForeground = foreground;
		}
		Font focFont = lhp.getFocusViewFont();
		if(focFont == null) {
			focFont = font;
		}

		AbstractLineWrapper wrapper = lhp.getLineWrapper();

		if(wrapper == null) {
			return;
		}

		Line line = wrapper.getLine();

		if(line == null) {
			return;
		}

		String title = line.getName();

		if(title == null) {
			title = "";
		}

		int x, y, w, h;

		x = 0;
		y = 0;
		w = getWidth();
		h = getHeight();

		Border border = lhp.getNormalViewBorder();
		Font textFont = font;
		Color textColor = foreground;
		Color backColor = null;

		// Focus counts only together with selection: a focused but unselected line is drawn with
		// the normal border and the component's font and colour.
		if(lhp.isLineSelected()) {
			if(lhp.isLineFocused()) {
				border = lhp.getFocusViewBorder();
				textFont = focFont;
				textColor = focForeground;
				backColor = focBackground;
			} else {
				border = lhp.getSelectedViewBorder();
				textFont = selFont;
				textColor = selForeground;
				backColor = selBackground;
			}
		}

		if(backColor != null) {
			g.setColor(backColor);
			g.fillRect(x, y, w, h);
		}

		if(border != null) {
			border.paintBorder(this, g, x, y, w, h);
		}

		// Drawing in a copy keeps the rotation and font out of the caller's Graphics; the copy is
		// disposed at the end.
		Graphics2D gt = (Graphics2D)g2d.create(x, y, w, h);

		// Measure with the font the title is drawn in.
		FontMetrics fm = textFont != null? gt.getFontMetrics(textFont): gt.getFontMetrics();
		int tw = fm.stringWidth(title);
		int asc = fm.getAscent();

		gt.setFont(textFont);
		gt.setColor(textColor);

		int orient = lhp.getOrientation();
		boolean horiz = orient == 0
		|| orient == 1;

		// After the rotation, x runs up the component, so x = -h/2 - tw/2 centres the text
		// vertically: with h = 100 and tw = 40, x = -70 and the text spans screen y 70 to 30.
		// Baseline asc + 1 keeps the glyphs just inside the left edge. Unrotated, w = 80 and tw =
		// 40 give x = 20.
		if(horiz) {
			gt.rotate(-Math.PI/2.0);
			gt.drawString(title, -h/2 + -tw/2, asc + 1);
		} else {
			gt.drawString(title, w/2 - tw/2, asc + 1);
		}

		gt.dispose();
	}
}
