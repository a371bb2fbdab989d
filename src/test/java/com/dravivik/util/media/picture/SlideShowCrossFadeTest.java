package com.dravivik.util.media.picture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.FileResource;
import com.dravivik.util.media.DefaultMediaCrate;
import com.dravivik.util.media.DefaultMediaCrateEntry;
import com.dravivik.util.media.MediaPlayerContext;
import com.dravivik.util.media.manager.MediaTableEntry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The picture player view shows the pictures of a crate one after another: the panel decodes the
 * entry's file and the viewer cross-fades from the previous picture to the new one.
 */
@Timeout(30)
class SlideShowCrossFadeTest {

	@TempDir
	Path dir;

	private static final MediaPlayerContext CONTEXT = (MediaPlayerContext) Proxy.newProxyInstance(
			SlideShowCrossFadeTest.class.getClassLoader(), new Class[] { MediaPlayerContext.class }, (p, m, a) -> null);

	private MediaTableEntry picture(String name, int width, int height, Color color) throws Exception {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.dispose();
		File file = dir.resolve(name + ".png").toFile();
		ImageIO.write(img, "png", file);
		DefaultMediaCrate crate = new DefaultMediaCrate("pictures", "Pictures");
		return new MediaTableEntry(new DefaultMediaCrateEntry(crate, new FileResource(file)));
	}

	/** @return the colour at (x,y) of what the viewer shows now */
	private static Color shown(SlideShowViewerPanel viewer, int x, int y) throws Exception {
		BufferedImage bi = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> viewer.paintBuffer(bi));
		return new Color(bi.getRGB(x, y));
	}

	private static void tick(SlideShowViewerPanel viewer) throws Exception {
		SwingUtilities.invokeAndWait(viewer::perform);
	}

	/** Shows the picture and ticks past the end of the panel's 100 ms fade. */
	private static void showFaded(PictureMediaPlayerPanel panel, MediaTableEntry picture) throws Exception {
		panel.setCurrentEntry(picture, CONTEXT, 0);
		tick(panel.getSlideShowViewerPanel());
		Thread.sleep(150);
		tick(panel.getSlideShowViewerPanel());
	}

	private static PictureMediaPlayerPanel panel() throws Exception {
		PictureMediaPlayerPanel[] panel = new PictureMediaPlayerPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new PictureMediaPlayerPanel();
			SlideShowViewerPanel viewer = panel[0].getSlideShowViewerPanel();
			// the timer ticks once at each new picture; the test ticks for it afterwards
			viewer.setTimerDelay(3600000);
			viewer.setTransitionMillis(100);
		});
		return panel[0];
	}

	@Test
	void nextPictureCrossFadesOverThePrevious() throws Exception {
		PictureMediaPlayerPanel panel = panel();
		SlideShowViewerPanel viewer = panel.getSlideShowViewerPanel();

		showFaded(panel, picture("red", 8, 8, Color.RED));
		assertEquals(Color.RED, shown(viewer, 20, 20));

		viewer.setTransitionMillis(10000);
		panel.setCurrentEntry(picture("blue", 8, 8, Color.BLUE), CONTEXT, 1);
		tick(viewer);
		Thread.sleep(1000);
		tick(viewer);
		// about a tenth into the fade: mostly the old picture, some of the new one
		Color mix = shown(viewer, 20, 20);
		assertTrue(mix.getRed() > 127 && mix.getBlue() > 0 && mix.getBlue() < 128, String.valueOf(mix));

		viewer.setTransitionMillis(1);
		tick(viewer);
		assertEquals(Color.BLUE, shown(viewer, 20, 20));
	}

	@Test
	void controlStripSwitchesProportionsOff() throws Exception {
		PictureMediaPlayerPanel panel = panel();
		SlideShowViewerPanel viewer = panel.getSlideShowViewerPanel();
		showFaded(panel, picture("wide", 20, 10, Color.GREEN));
		// kept proportions: a 2:1 picture leaves black bands above and below
		assertEquals(Color.BLACK, shown(viewer, 20, 2));
		assertEquals(Color.GREEN, shown(viewer, 20, 20));

		SwingUtilities.invokeAndWait(() -> {
			for (Component c : panel.getSlideShowControlPanel().getComponents()) {
				if (c instanceof JCheckBox) {
					((JCheckBox) c).doClick(0);
				}
			}
		});
		assertEquals(Color.GREEN, shown(viewer, 20, 2));
	}
}
