/*
 * Checks FLAC support against one fixture file: plugin signature and extension detection, every
 * registered scanner reading Vorbis comment tags and cue markers, and the audio file reader with
 * the format converter decoding to 16-bit PCM. Other files are made by rewriting the fixture's
 * bytes, either renaming tag keys or turning the tag block into padding. WAV-like headers check
 * that the scanner and the reader both refuse other data.
 */
package com.dravivik.util.media.flac;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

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
import com.dravivik.util.media.flac.plugin.FlacMediaPluginDescriptor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * FLAC: the plugin's file type and scanner read the Vorbis comments (with Serato cue points), and
 * the distribution's reader and converter decode the file to PCM. tagged.flac is 400 frames of a
 * 440 Hz tone (8 kHz mono), encoded by Debian's flac with the tags asserted below.
 */
@Timeout(30)
class FlacScanAndDecodeTest {

	@TempDir
	static Path tmp;

	static File flac;

	@BeforeAll
	static void copy() throws IOException {
		// TempDir on a static field gives one folder shared by all tests of the class, so the copy
		// is made once.
		flac = PluginFixture.copy(FlacScanAndDecodeTest.class, "tagged.flac", tmp);
	}

	@Test
	void pluginRecognisesAndScansVorbisComments() throws Exception {
		Platform p = PluginFixture.start(new FlacMediaPluginDescriptor());
		assertEquals("FLAC", PluginFixture.detectSignature(flac).getFormatName());

		FileFormat format = FileFormatManager.getInstance().createFileFormatDetector().detectExtension(flac.getPath());
		MediaScanner[] scanners = PluginFixture.scanners(p, format);
		// The first scanner is kept as the plugin's own and is used for the refusal check after
		// the loop.
		MediaScanner own = scanners[0];
		for (MediaScanner scanner : scanners) {
			MediaEntry e = scanner.scanMediaResource(new FileResource(flac), null);
			assertEquals("FLAC", e.getFormat());
			assertEquals("Tiny Tone", e.getTitle());
			assertEquals("Test Artist", e.getArtist());
			assertEquals("Test Album", e.getAlbum());
			assertEquals("Techno", e.getGenre());
			assertEquals("2024", e.getYear());
			assertEquals(7, e.getAlbumTrack());
			assertEquals(126.5, e.getAudioEntry().getBpmStored());
			// SERATO_MARKERS_V2 is wrapped over three lines, as Serato writes it
			MediaMarker[] m = e.getMarkers();
			assertEquals(2, m.length);
			assertEquals(330.0, m[0].getPosition());
			assertEquals("Intro", m[0].getName());
			// The second marker keeps index 3, so an index does not follow the marker's place in
			// the array.
			assertEquals(3, m[1].getIndex());
			assertEquals(61500.0, m[1].getPosition());
			assertEquals("Drop", m[1].getName());
		}

		File notFlac = tmp.resolve("fake.flac").toFile();
		Files.write(notFlac.toPath(), "RIFF....WAVEfmt ".getBytes());
		assertThrows(IOException.class, () -> own.scanMediaResource(new FileResource(notFlac), null));
	}

	@Test
	void scansKeysInAnyCase() throws Exception {
		// Vorbis comment field names are case-insensitive: "title" and "Artist" are the same tags
		String text = new String(Files.readAllBytes(flac.toPath()), "ISO-8859-1");
		File lower = tmp.resolve("lower.flac").toFile();
		Files.write(lower.toPath(), text.replace("TITLE=", "title=").replace("ARTIST=", "Artist=").getBytes("ISO-8859-1"));
		MediaEntry e = new FlacMediaScanner().scanMediaResource(new FileResource(lower), null);
		assertEquals("Tiny Tone", e.getTitle());
		assertEquals("Test Artist", e.getArtist());
	}

	@Test
	void scansFileWithoutTags() throws Exception {
		// the Vorbis comment block is turned into padding of the same length: a FLAC file without tags
		byte[] b = Files.readAllBytes(flac.toPath());
		// Walks the metadata block headers after the 4-byte stream marker: byte 0 holds the
		// last-block flag (0x80) and the type, and the next three bytes hold a big-endian length,
		// so the next header is at pos + 4 + length; the first block, STREAMINFO of 34 bytes,
		// moves pos from 4 to 42.
		for (int pos = 4; ; pos += 4 + ((b[pos + 1] & 0xff) << 16 | (b[pos + 2] & 0xff) << 8 | (b[pos + 3] & 0xff))) {
			if ((b[pos] & 0x7f) == 4) {
				// Type 4 (Vorbis comment) becomes type 1 (padding), and the last-block flag is
				// kept.
				b[pos] = (byte) ((b[pos] & 0x80) | 1);
			}
			if ((b[pos] & 0x80) != 0) {
				break;
			}
		}
		File untagged = tmp.resolve("untagged.flac").toFile();
		Files.write(untagged.toPath(), b);
		MediaEntry e = new FlacMediaScanner().scanMediaResource(new FileResource(untagged), null);
		assertEquals("FLAC", e.getFormat());
		assertNull(e.getTitle());
	}

	@Test
	void readerAndConverterDecodeToPcm() throws Exception {
		AudioInputStream coded = new FlacAudioFileReader().getAudioInputStream(flac);
		AudioFormat f = coded.getFormat();
		// Signed little-endian PCM with the rate, sample size and channel count of the coded
		// stream.
		AudioFormat pcm = new AudioFormat(f.getSampleRate(), f.getSampleSizeInBits(), f.getChannels(), true, false);
		FlacFormatConversionProvider converter = new FlacFormatConversionProvider();
		assertTrue(converter.isConversionSupported(pcm, f));
		AudioInputStream in = converter.getAudioInputStream(pcm, coded);
		assertEquals(8000f, in.getFormat().getSampleRate());
		assertEquals(1, in.getFormat().getChannels());
		byte[] data = in.readAllBytes();
		in.close();
		// 400 mono frames of 2 bytes each give 800 bytes.
		assertEquals(800, data.length);
		int peak = 0;
		for (int i = 0; i < data.length; i += 2) {
			// Rebuilds each signed 16-bit little-endian sample: the low byte is masked, the high
			// byte is shifted with its sign, and the result is narrowed to short.
			peak = Math.max(peak, Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))));
		}
		assertTrue(peak > 10000 && peak < 17000, "peak " + peak);
	}

	@Test
	void readerRefusesOtherFilesAndStreams() throws Exception {
		File wav = tmp.resolve("tone.wav").toFile();
		Files.write(wav.toPath(), "RIFF$...WAVEfmt ".getBytes());
		assertThrows(UnsupportedAudioFileException.class, () -> new FlacAudioFileReader().getAudioFileFormat(wav));

		// a refused stream is reset for the next reader
		BufferedInputStream stream = new BufferedInputStream(new java.io.ByteArrayInputStream("RIFF$...WAVEfmt ".getBytes()));
		assertThrows(UnsupportedAudioFileException.class, () -> new FlacAudioFileReader().getAudioInputStream(stream));
		// BufferedInputStream supports mark and reset, and the refused stream must start again at
		// its first byte.
		assertEquals('R', stream.read());
	}
}
