package com.dravivik.util.movie.jcodec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static com.dravivik.util.movie.TestMovies.frame;

import com.dravivik.util.movie.MovieProducer;
import com.dravivik.util.movie.TestMovies;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Properties;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Picture;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Movie export through the JCodec producer as the lab's movie generator runs it: the type from the
 * movie plugin, the settings from the producer's panel, begin, one appendImage per frame, finish.
 */
@Timeout(60)
class JCodecMovieExportTest {

	@TempDir
	Path dir;

	@Test
	void writesAnH264MovieOfTheFrames() throws Exception {
		File movie = new File(dir.toFile(), "clip.mov");
		MovieProducer producer = TestMovies.type(JCodecMovieProducerType.PRODUCER_ID).createMovieProducer();
		Properties settings = new Properties();
		settings.setProperty(JCodecMovieProducer.PROPERTY_VIDEO_OUTPUT_FILE, movie.getPath());
		JCodecMovieProducerPanel panel = new JCodecMovieProducerPanel();
		panel.setProperties(settings);
		producer.setProperties(panel.getProperties());

		// 12.5 frames per second is kept exactly (25/2): 5 frames last 0.4 s
		producer.begin(12.5, 5);
		for (int i = 0; i < 5; i++) {
			producer.appendImage(frame(64, 48, i));
		}
		producer.finish();

		try (SeekableByteChannel ch = NIOUtils.readableChannel(movie)) {
			FrameGrab grab = FrameGrab.createFrameGrab(ch);
			DemuxerTrackMeta meta = grab.getVideoTrack().getMeta();
			assertEquals(5, meta.getTotalFrames());
			assertEquals(0.4, meta.getTotalDuration(), 1e-6);
			Picture first = grab.getNativeFrame();
			assertEquals(64, first.getWidth());
			assertEquals(48, first.getHeight());
		}

		// the file is not overwritten unless the settings allow it
		long length = movie.length();
		IOException e = assertThrows(IOException.class, () -> producer.begin(25.0, 1));
		assertTrue(e.getMessage().contains("already exists"));
		assertEquals(length, movie.length());
		producer.getProperties().setProperty(JCodecMovieProducer.PROPERTY_OVERWRITE_FILES, "true");
		producer.begin(25.0, 1);
		// only BufferedImages are taken
		assertThrows(IllegalArgumentException.class, () -> producer.appendImage(null));
		producer.appendImage(frame(64, 48, 1));
		producer.close();
		try (SeekableByteChannel ch = NIOUtils.readableChannel(movie)) {
			assertEquals(1, FrameGrab.createFrameGrab(ch).getVideoTrack().getMeta().getTotalFrames());
		}
	}
}
