package com.peltadex.editor.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltadex.editor.FaderPoint;
import com.peltadex.editor.WaxEditorItem;
import com.peltadex.editor.WaxEditorModel;
import com.peltadex.model.view.old.TimecodeLineView;
import com.peltadex.view.TileView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The editor line view paints the interpolated timecode of the items with their points and fader
 * points, and keeps the selection of items, timecode points and fader points.
 */
@Timeout(30)
class WaxEditorLineViewTest {

	static final int W = 200, H = 100;

	/** Value 0 of the needle is drawn at ZERO_BASE; the image shows 50 pixels above and below it. */
	static final int TOP = TimecodeLineView.ZERO_BASE - H / 2;

	static BufferedImage paint(DefaultWaxEditorLineView view) {
		BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.translate(0, -TOP);
		g.setClip(0, TOP, W, H);
		view.paint(g);
		g.dispose();
		return img;
	}

	static int count(BufferedImage img, Color c, int y0, int y1) {
		return count(img, c, 0, W, y0, y1);
	}

	static int count(BufferedImage img, Color c, int x0, int x1, int y0, int y1) {
		int n = 0;
		for (int y = y0; y < y1; y++) {
			for (int x = x0; x < x1; x++) {
				if ((img.getRGB(x, y) & 0xffffff) == (c.getRGB() & 0xffffff)) n++;
			}
		}
		return n;
	}

	@Test
	void itemsArePaintedAndSelected() throws Exception {
		DefaultScratchEditorModel sem = new DefaultScratchEditorModel();
		sem.putTimecodePoint(500.0, 300.0); // forward 300 ms in half a second...
		sem.putTimecodePoint(1000.0, 0.0); // ...and back
		sem.putFaderMove(400.0, new DefaultFaderClick(200.0, 20.0, 20.0, 0f, 1f));
		DefaultWaxEditorItem item = new DefaultWaxEditorItem(sem);
		item.setStartTime(200.0);
		DefaultWaxEditorModel wem = new DefaultWaxEditorModel();
		wem.addItem(item);

		// as the lab's editor line sets it up: 100 pixels a second, tiles as large as the track
		TileView tiles = new TileView(H, H, 8, Color.WHITE);
		DefaultWaxEditorLineView view = new DefaultWaxEditorLineView(1000f, tiles);
		view.setInterpolatorRegistry(EditorInterpolationTest.registry());
		view.setFaderClickRenderer(new FaderClickFaderPointRenderer());
		view.setFaderMoveRenderer(new FaderMoveFaderPointRenderer());
		view.setZoomRate(100.0);
		view.replaceAllWaxEditorModels(new WaxEditorModel[] { wem });

		BufferedImage img = paint(view);
		// the needle line rises above the zero line (values grow upward) with its points in red
		assertTrue(count(img, Color.BLUE, 0, H / 2 - 5) > 50, "timecode line above zero");
		assertEquals(0, count(img, Color.BLUE, H / 2 + 2, H));
		// the line starts where the item starts, 200 ms = 20 pixels into the line
		assertEquals(0, count(img, Color.BLUE, 0, 19, 0, H));
		assertTrue(count(img, Color.BLUE, 20, 30, 0, H) > 0);
		assertTrue(count(img, Color.RED, 0, H) > 0, "timecode and off-click points");
		assertEquals(1, view.getFaderPointCount());
		FaderPoint click = view.getFaderPointAt(0);
		assertEquals(700.0, click.getPointTime(), 1e-9);
		// the point sits on the needle line: at 500 ms into the item the needle is at 300 ms
		assertEquals(300.0, click.getPointValue(), 1.0);

		AtomicInteger events = new AtomicInteger();
		view.addSelectionChangeListener(e -> events.incrementAndGet());
		view.selectWaxEditorItem(item);
		view.selectTimecodePoint(item, 1);
		view.selectTimecodePoint(item, 0);
		view.selectTimecodePoint(item, 1);
		view.selectFaderPoint(click);
		assertEquals(4, events.get(), "one event a change");
		assertTrue(view.isWaxEditorItemSelected(item));
		assertEquals(2, view.getSelectedTimecodePoints(item).length);
		assertEquals(item, view.getWaxEditorItemsForSelectedPoints()[0]);
		assertEquals(1, view.getSelectedFaderPointCount());
		tiles.invalidate();
		img = paint(view);
		assertTrue(count(img, Color.MAGENTA, 0, H) > 100, "selected item background");
		assertTrue(count(img, Color.GREEN, 0, H) > 0, "selected points");

		view.deselectAllWaxEditorItems();
		view.deselectAllTimecodePoints();
		assertFalse(view.isTimecodePointSelected(item, 0));

		// inverted, the needle line grows downward
		view.setInverted(true);
		view.refresh();
		img = paint(view);
		assertTrue(count(img, Color.BLUE, H / 2 + 5, H) > 50, "timecode line below zero");
		assertEquals(0, count(img, Color.BLUE, 0, H / 2 - 2));
	}
}
