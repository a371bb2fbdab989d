package com.peltadex.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The off-screen views the lab's line panels, rulers and DVS screen are built of: a ViewComponent
 * paints its views at their bounds (set by a GridBagViewLayout), a ScrollView shifts its content,
 * a TileView caches tiles until told to repaint them, a TextView draws cached glyphs.
 */
@Timeout(30)
class ViewToolkitPaintTest {

	/**
	 * Fills its size with a colour from x = at. Views inside a TileView or ScrollView paint in
	 * content coordinates, as the lab's line renderers do; a ViewComponent moves each of its own
	 * views to its bounds.
	 */
	static class Fill extends AbstractView {
		Color color;
		int at;
		int paints;

		Fill(Color color) {
			this.color = color;
		}

		public void paint(Graphics2D g) {
			paints++;
			g.setColor(color);
			g.fillRect(at, 0, bounds.width, bounds.height);
		}
	}

	private static BufferedImage paint(ViewComponent vc) {
		BufferedImage image = new BufferedImage(vc.getWidth(), vc.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setClip(0, 0, image.getWidth(), image.getHeight());
		vc.paint(g);
		g.dispose();
		return image;
	}

	private static GridBagConstraints cell(int x, double weight) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = x;
		c.weightx = weight;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		return c;
	}

	@Test
	void componentPaintsLaidOutViewsScrolledAndCached() {
		// a fixed 40 pixel ruler on the left, a scrolling line view taking the rest
		Fill ruler = new Fill(Color.RED);
		ruler.setPreferredSize(new Dimension(40, 10));
		Fill content = new Fill(Color.BLUE);
		content.setBounds(new Rectangle(0, 0, 1000, 100));
		Fill marker = new Fill(Color.GREEN);
		marker.at = 300;
		marker.setBounds(new Rectangle(0, 0, 10, 100));
		TileView tiles = new TileView(64, 64, 16, Color.WHITE);
		tiles.addView(content);
		tiles.addView(marker);
		ScrollView scroll = new ScrollView();
		scroll.setViews(new View[] { tiles });
		scroll.setPreferredSize(new Dimension(10, 10));

		GridBagViewLayout layout = new GridBagViewLayout();
		layout.addView(ruler, cell(0, 0));
		layout.addView(scroll, cell(1, 1));
		layout.layoutViews(new Dimension(200, 50));
		assertEquals(new Rectangle(0, 0, 40, 50), ruler.getBounds());
		assertEquals(new Rectangle(40, 0, 160, 50), scroll.getBounds());

		ViewComponent vc = new ViewComponent(new View[] { ruler, scroll });
		vc.setBounds(0, 0, 200, 50);
		BufferedImage img = paint(vc);
		assertEquals(Color.RED.getRGB(), img.getRGB(10, 10));
		assertEquals(Color.BLUE.getRGB(), img.getRGB(100, 10));

		// scrolled by 250 pixels the marker at content x 300 shows at 40 + 50
		ScrollPos pos = scroll.getPosition();
		pos.x = 250;
		scroll.setPosition(pos);
		img = paint(vc);
		assertEquals(Color.GREEN.getRGB(), img.getRGB(95, 10));
		assertEquals(Color.BLUE.getRGB(), img.getRGB(120, 10));

		// tiles are painted from the cache until invalidated
		int paints = marker.paints;
		marker.color = Color.YELLOW;
		img = paint(vc);
		assertEquals(paints, marker.paints);
		assertEquals(Color.GREEN.getRGB(), img.getRGB(95, 10));
		tiles.invalidate(new Rectangle(300, 0, 10, 100));
		img = paint(vc);
		assertEquals(Color.YELLOW.getRGB(), img.getRGB(95, 10));
		assertEquals(Color.BLUE.getRGB(), img.getRGB(120, 10));
		tiles.flush();
	}

	@Test
	void textViewDrawsGlyphsAndMeasuresTheirAdvance() {
		BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		Graphics2D sg = scratch.createGraphics();
		FontMetrics fm = sg.getFontMetrics(new Font(Font.MONOSPACED, Font.BOLD, 20));
		sg.dispose();
		ImageFontCache font = new ImageFontCache(fm, Color.BLACK, Color.WHITE, Transparency.OPAQUE);
		TextView text = new TextView(font, "12:34");
		assertEquals(fm.stringWidth("12:34"), text.textWidth());
		text.setBounds(new Rectangle(0, 0, text.textWidth(), fm.getHeight()));
		assertTrue(text.toString().endsWith("[text=12:34]"));

		ViewComponent vc = new ViewComponent(new View[] { text });
		vc.setBounds(0, 0, text.textWidth() + 10, fm.getHeight());
		BufferedImage img = paint(vc);
		int lit = 0;
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				if ((img.getRGB(x, y) & 0xffffff) > 0x808080) {
					lit++;
				}
			}
		}
		assertTrue(lit > 20, "glyph pixels drawn: " + lit);
		// chars past the cache's range are skipped and take no space
		text.setText("1\u4e002");
		assertEquals(fm.stringWidth("12"), text.textWidth());
	}
}
