package com.dravivik.util.movie;

import com.dravivik.util.Platform;
import com.dravivik.util.movie.plugin.MoviePlugin;
import com.dravivik.util.movie.plugin.MoviePluginDescriptor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Test fixture: the movie producer types as the movie plugin offers them, and frames to append.
 */
public final class TestMovies {

	private TestMovies() {
	}

	/** The producer type of that id, as the movie plugin offers it. */
	public static MovieProducerType type(String id) throws Exception {
		Platform platform = Platform.createInstance(null);
		platform.addPluginDescriptor(new MoviePluginDescriptor());
		for (MovieProducerType type : MoviePlugin.getInstance().getMovieProducerTypes()) {
			if (id.equals(type.getId())) {
				return type;
			}
		}
		throw new AssertionError("movie producer type not offered: " + id);
	}

	/** Frame i of a movie (0..12): all of it in the colour (i * 20, 0, 255 - i * 20). */
	public static BufferedImage frame(int width, int height, int i) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(i * 20, 0, 255 - i * 20));
		g.fillRect(0, 0, width, height);
		g.dispose();
		return image;
	}
}
