package com.dravivik.util.media.mp4;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

import com.dravivik.util.FileResource;
import com.dravivik.util.Platform;
import com.dravivik.util.format.FileFormat;
import com.dravivik.util.format.FileFormatManager;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaMarker;
import com.dravivik.util.media.MediaScanner;
import com.dravivik.util.media.PluginFixture;
import com.dravivik.util.media.mp4.plugin.Mp4MediaPluginDescriptor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * MP4/M4A: the plugin's file type and scanner read the iTunes tags and the Serato "----" boxes, and
 * the distribution's reader decodes the AAC track to PCM. tagged.m4a is a hand-built file (moov
 * before mdat): one AAC-LC track, 44.1 kHz mono, of 8 silent frames; ilst with title, artist,
 * album, genre, Serato Markers2 (cues 0 at 330 ms "Intro", 3 at 61500 ms "Drop") and Serato
 * Autotags (BPM 126.50).
 */
@Timeout(30)
class Mp4ScanAndDecodeTest {

	@TempDir
	static Path tmp;

	static File m4a;

	@BeforeAll
	static void copy() throws IOException {
		m4a = PluginFixture.copy(Mp4ScanAndDecodeTest.class, "tagged.m4a", tmp);
	}

	@Test
	void pluginRecognisesAndScansITunesAndSeratoTags() throws Exception {
		Platform p = PluginFixture.start(new Mp4MediaPluginDescriptor());
		assertEquals("MP4", PluginFixture.detectSignature(m4a).getFormatName());

		FileFormat format = FileFormatManager.getInstance().createFileFormatDetector().detectExtension(m4a.getPath());
		MediaScanner[] scanners = PluginFixture.scanners(p, format);
		MediaScanner own = scanners[0];
		for (MediaScanner scanner : scanners) {
			MediaEntry e = scanner.scanMediaResource(new FileResource(m4a), null);
			assertEquals("MP4", e.getFormat());
			assertEquals("Tiny Tone", e.getTitle());
			assertEquals("Test Artist", e.getArtist());
			assertEquals("Test Album", e.getAlbum());
			assertEquals("Techno", e.getGenre());
			assertEquals(126.5, e.getAudioEntry().getBpmStored());
			MediaMarker[] m = e.getMarkers();
			assertEquals(2, m.length);
			assertEquals(330.0, m[0].getPosition());
			assertEquals("Intro", m[0].getName());
			assertEquals(3, m[1].getIndex());
			assertEquals("Drop", m[1].getName());
		}

		// a cut file and one that is no MP4 are refused
		File cut = tmp.resolve("cut.m4a").toFile();
		Files.write(cut.toPath(), Arrays.copyOf(Files.readAllBytes(m4a.toPath()), 600));
		assertThrows(IOException.class, () -> own.scanMediaResource(new FileResource(cut), null));
		File wav = tmp.resolve("fake.m4a").toFile();
		Files.write(wav.toPath(), "RIFF....WAVEfmt ........................".getBytes());
		assertThrows(IOException.class, () -> own.scanMediaResource(new FileResource(wav), null));
	}

	@Test
	void readerDecodesAacToPcm() throws Exception {
		AudioInputStream in = new Mp4AudioFileReader().getAudioInputStream(m4a);
		AudioFormat f = in.getFormat();
		assertEquals(AudioFormat.Encoding.PCM_SIGNED, f.getEncoding());
		assertEquals(44100f, f.getSampleRate());
		assertEquals(1, f.getChannels());
		byte[] pcm = in.readAllBytes();
		in.close();
		assertEquals(8 * 1024 * f.getFrameSize(), pcm.length);
	}

	@Test
	void readerRefusesOtherStreamsAndResetsThem() throws Exception {
		BufferedInputStream wav = new BufferedInputStream(new java.io.ByteArrayInputStream("RIFF$...WAVEfmt ".getBytes()));
		assertThrows(UnsupportedAudioFileException.class, () -> new Mp4AudioFileReader().getAudioInputStream(wav));
		assertEquals('R', wav.read());
	}
}
