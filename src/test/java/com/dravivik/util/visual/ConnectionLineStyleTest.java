package com.dravivik.util.visual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The connection lines of the studio's routing panel: drawn with a StrokeLineStyle (thicker and
 * in another colour when selected, arrow heads at the ends) and hit by a click near the line.
 */
@Timeout(30)
class ConnectionLineStyleTest {

	private static final Color LINE = new Color(0, 0, 0);
	private static final Color SELECTED = new Color(100, 100, 255);

	private static StrokeLineStyle style() {
		StrokeLineStyle style = new StrokeLineStyle();
		style.setSelectedStroke(new BasicStroke(5));
		style.setLineColor(LINE);
		style.setSelectedLineColor(SELECTED);
		style.setDestinationArrow(new ClosedArrowStyle());
		return style;
	}

	private static BufferedImage draw(LineStyle style, boolean selected, Stroke callerStroke) {
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 200, 100);
		g.setStroke(callerStroke);
		style.drawLine(g, 20, 50, 180, 50, selected, 0, 1);
		assertSame(callerStroke, g.getStroke(), "the caller's stroke is restored");
		g.dispose();
		return image;
	}

	@Test
	void drawsPlainAndSelectedLinesWithArrowHead() {
		Stroke caller = new BasicStroke(1);
		BufferedImage plain = draw(style(), false, caller);
		assertEquals(LINE.getRGB(), plain.getRGB(100, 50));
		assertEquals(Color.WHITE.getRGB(), plain.getRGB(100, 52), "one pixel wide");
		// the closed arrow head at the end is filled light grey, its wings reach back to the left
		assertEquals(Color.LIGHT_GRAY.getRGB(), plain.getRGB(170, 53));
		assertEquals(Color.WHITE.getRGB(), plain.getRGB(40, 53), "no head at the start");

		BufferedImage selected = draw(style(), true, caller);
		assertEquals(SELECTED.getRGB(), selected.getRGB(100, 52), "selected stroke is 5 pixels wide");

		Rectangle bounds = new Rectangle();
		style().getLineBounds(20, 50, 180, 50, false, 0, 1, bounds);
		Polygon head = new ClosedArrowStyle().getArrowPolygon(20, 50, 180, 50);
		assertTrue(bounds.contains(new Rectangle(20, 50, 161, 1)));
		assertTrue(bounds.contains(head.getBounds()));
	}

	@Test
	void arrowHeadsPointAlongTheLineInEveryDirection() {
		AbstractArrowStyle arrow = new OpenArrowStyle();
		int[][] lines = { { 0, 0, 100, 0 }, { 100, 0, 0, 0 }, { 0, 0, 0, 100 }, { 0, 100, 0, 0 },
				{ 0, 0, 100, 100 }, { 100, 100, 0, 0 }, { 100, 0, 0, 100 }, { 0, 100, 100, 0 } };
		for (int[] l : lines) {
			Polygon p = arrow.getArrowPolygon(l[0], l[1], l[2], l[3]);
			assertEquals(l[2], p.xpoints[0]);
			assertEquals(l[3], p.ypoints[0]);
			// both wings lie back towards the start, 20 pixels from the tip
			for (int w = 1; w <= 2; w++) {
				double back = (p.xpoints[w] - l[2]) * (double) (l[0] - l[2]) + (p.ypoints[w] - l[3]) * (double) (l[1] - l[3]);
				assertTrue(back > 0, "wing points back for " + java.util.Arrays.toString(l));
				assertEquals(20, VisualUtil.distance(l[2], l[3], p.xpoints[w], p.ypoints[w]), 1);
			}
		}
	}

	@Test
	void distanceToASegmentIsClampedToItsEnds() {
		assertEquals(5, VisualUtil.distance(0, 0, 100, 0, 50, 5), 1e-9);
		assertEquals(5, VisualUtil.distance(0, 0, 0, 100, -5, 30), 1e-9);
		// beyond an end the distance is measured to that end
		assertEquals(5, VisualUtil.distance(0, 0, 100, 0, 103, 4), 1e-9);
		assertEquals(5, VisualUtil.distance(100, 0, 0, 0, -3, -4), 1e-9);
		// on a diagonal, a point on the line is at distance 0, one beside it close to the true one
		assertEquals(0, VisualUtil.distance(0, 0, 100, 100, 30, 30), 1e-9);
		assertEquals(Math.sqrt(50), VisualUtil.distance(0, 0, 100, 100, 45, 55), 0.5);
	}
}
