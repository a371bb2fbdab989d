/*
 * Exercises the image-sequence producer through the same path the movie plugin offers: the type is
 * looked up by id, properties are set, then begin, one appendImage per frame, and finish or close.
 * Both tests read the written files back from a fresh temporary folder. One test also covers the
 * overwrite guard, and the other covers unpadded numbering and the error raised when no output
 * folder is set.
 */
package com.dravivik.util.movie.image;

import static com.dravivik.util.movie.TestMovies.frame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.movie.MovieProducer;
import com.dravivik.util.movie.TestMovies;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Movie export as the lab's movie generator runs it: the producer type comes from the movie
 * plugin, its settings from the producer's configuration panel, then begin, one appendImage per
 * frame, finish.
 */
@Timeout(60)
class ImageMovieExportTest {

	/**
	 * JUnit gives each test its own empty folder, so file names and counts start from nothing.
	 */
	@TempDir
	Path dir;

	@Test
	void writesOneNumberedImagePerFrame() throws Exception {
		MovieProducer producer = TestMovies.type(ImageMovieProducerType.PRODUCER_ID).createMovieProducer();
		Properties settings = new Properties();
		settings.setProperty(ImageMovieProducer.PROPERTY_IMAGE_OUTPUT_DIR, dir.toString());
		// Passing the settings through the panel lets the panel fill in the prefix, suffix and
		// format that were never set here.
		ImageMovieProducerPanel panel = new ImageMovieProducerPanel();
		panel.setProperties(settings);
		producer.setProperties(panel.getProperties());

		// With 12 announced frames the last index is 11, so indices are padded to two digits.
		producer.begin(25.0, 12);
		for (int i = 0; i < 12; i++) {
			producer.appendImage(frame(32, 24, i));
		}
		producer.finish();

		// 12 frames: indices padded to two digits; prefix and ".png" from the panel's defaults
		String[] names = dir.toFile().list();
		// File.list returns names in no set order, so they are sorted before indexing.
		Arrays.sort(names);
		assertEquals(12, names.length);
		assertEquals("ImageMovie00.png", names[0]);
		assertEquals("ImageMovie11.png", names[11]);
		BufferedImage back = ImageIO.read(new File(dir.toFile(), "ImageMovie05.png"));
		assertNotNull(back);
		assertEquals(32, back.getWidth());
		// Frame 5 has the colour (5*20, 0, 255-5*20) = (100, 0, 155).
		assertEquals(new Color(100, 0, 155).getRGB(), back.getRGB(3, 3));

		// a second run into the same folder refuses to overwrite unless allowed
		producer.begin(25.0, 12);
		// With overwriting off, the first append fails because ImageMovie00.png is still there
		// from the first run.
		IOException e = assertThrows(IOException.class, () -> producer.appendImage(frame(32, 24, 0)));
		assertTrue(e.getMessage().contains("already exists"));
		// The flag is set on the object that getProperties returns, with no setProperties call,
		// and the next begin then writes over ImageMovie00.png.
		Properties overwrite = producer.getProperties();
		overwrite.setProperty(ImageMovieProducer.PROPERTY_OVERWRITE_FILES, "true");
		producer.begin(25.0, 12);
		producer.appendImage(frame(32, 24, 9));
		producer.close();
		// ImageMovie00.png now holds frame 9, whose colour is (180, 0, 75).
		assertEquals(new Color(180, 0, 75).getRGB(),
				ImageIO.read(new File(dir.toFile(), "ImageMovie00.png")).getRGB(0, 0));
	}

	@Test
	void framesPastTheAnnouncedCountAndAMissingFolder() throws Exception {
		MovieProducer producer = TestMovies.type(ImageMovieProducerType.PRODUCER_ID).createMovieProducer();
		Properties settings = new Properties();
		settings.setProperty(ImageMovieProducer.PROPERTY_IMAGE_OUTPUT_DIR, dir.toString());
		settings.setProperty(ImageMovieProducer.PROPERTY_IMAGE_FILE_PREFIX, "f");
		settings.setProperty(ImageMovieProducer.PROPERTY_IMAGE_FILE_SUFFIX, ".bmp");
		settings.setProperty(ImageMovieProducer.PROPERTY_IMAGE_FORMAT_NAME, "bmp");
		producer.setProperties(settings);
		// frames past the announced count keep counting without padding
		producer.begin(30.0, 1);
		for (int i = 0; i < 11; i++) {
			producer.appendImage(frame(32, 24, 1));
		}
		producer.finish();
		assertTrue(new File(dir.toFile(), "f9.bmp").isFile());
		assertTrue(new File(dir.toFile(), "f10.bmp").isFile());

		// Empty properties leave no output folder, and begin is expected to throw.
		producer.setProperties(new Properties());
		assertThrows(RuntimeException.class, () -> producer.begin(30.0, 1), "no output folder");
	}
}
