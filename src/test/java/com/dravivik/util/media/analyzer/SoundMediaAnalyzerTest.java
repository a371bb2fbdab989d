/*
 * Runs SoundMediaAnalyzer through DefaultMediaAnalyzer on WAV files made in a temporary directory,
 * with a library file opened there for the analyzer to use. wav builds mono 16-bit PCM at 8000 Hz:
 * a silent lead, a 400 Hz sine and a silent tail. The expected length, RMS, peak, first and last
 * sound and zero-crossing count are worked out from those sections. A file of silence must report
 * zero levels and no sound positions.
 */
package com.dravivik.util.media.analyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.FileResource;
import com.dravivik.util.media.AudioEntry;
import com.dravivik.util.media.DefaultMediaAnalyzer;
import com.dravivik.util.media.DefaultMediaEntry;
import com.dravivik.util.media.MediaAnalyzer;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.library.BaseMediaContext;
import com.dravivik.util.media.library.DefaultMediaContext;
import com.dravivik.util.media.library.LibraryFileMediaLibrary;
import com.dravivik.util.media.library.LibraryFileUtil;
import com.dravivik.util.media.library.dir.DefaultDirectoryMediaIndex;
import com.dravivik.util.sound.plugin.DefaultSoundSystem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Path;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * "Analyze Files...": loudness, length and silence of a WAV file through the library's decoder,
 * as the Media Manager runs the analyzer extensions.
 */
@Timeout(60)
class SoundMediaAnalyzerTest {

	/**
	 * At 8000 Hz the section lengths are whole frame counts: 0.5 + 1.0 + 0.25 s gives 4000 + 8000
	 * + 2000 = 14000 frames.
	 */
	private static final float RATE = 8000f;

	@TempDir
	Path dir;

	private LibraryFileMediaLibrary library;
	private MediaAnalyzer analyzer;

	@BeforeEach
	void openLibrary() throws Exception {
		BaseMediaContext context = new DefaultMediaContext(null, new DefaultDirectoryMediaIndex(), new DefaultSoundSystem(), null, -1);
		File registry = dir.resolve("media.registry").toFile();
		library = new LibraryFileMediaLibrary("library", context, LibraryFileUtil.openLibraryFile(context, registry, false), null, null);
		analyzer = new DefaultMediaAnalyzer(new MediaAnalyzer[] { new SoundMediaAnalyzer() });
	}

	/** Mono 16 bit: silence, a sine of the given amplitude, silence (seconds). */
	private File wav(String name, double lead, double tone, double tail, double amplitude) throws Exception {
		int n1 = (int) (lead * RATE), n2 = (int) (tone * RATE), n3 = (int) (tail * RATE);
		byte[] data = new byte[(n1 + n2 + n3) * 2];
		for (int i = 0; i < n2; i++) {
			// A 400 Hz sine scaled to the fraction amplitude of full scale; with amplitude 0.5 the
			// peak is about 16384.
			int v = (int) Math.round(amplitude * 32767 * Math.sin(2 * Math.PI * 400 * i / RATE));
			// Low byte first, then high byte, matching the little-endian format declared below.
			data[(n1 + i) * 2] = (byte) v;
			data[(n1 + i) * 2 + 1] = (byte) (v >> 8);
		}
		AudioFormat format = new AudioFormat(RATE, 16, 1, true, false);
		File file = dir.resolve(name).toFile();
		// Each mono 16-bit frame is 2 bytes, so the frame length is data.length / 2.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, data.length / 2), AudioFileFormat.Type.WAVE, file);
		return file;
	}

	private static DefaultMediaEntry scanned() {
		DefaultMediaEntry entry = new DefaultMediaEntry();
		entry.setFormat("WAVE");
		return entry;
	}

	@Test
	void loudnessLengthAndSilence() throws Exception {
		File file = wav("tone.wav", 0.5, 1.0, 0.25, 0.5);
		MediaEntry entry = analyzer.analyzeMediaResource(new FileResource(file), scanned(), library);
		AudioEntry audio = entry.getAudioEntry();
		assertEquals(1.75, entry.getDuration(), 1e-9);
		assertEquals(1, audio.getChannels());
		assertEquals(16, audio.getBitDepth());
		assertEquals(14000, audio.getFrameCount());
		// A sine's RMS is A/√2, about 0.354 for A 0.5; the tone fills 1/1.75 of the frames, so the
		// mean square shrinks by that factor and the RMS by √(1/1.75), giving about 0.267.
		assertEquals(0.5 / Math.sqrt(2) * Math.sqrt(1 / 1.75), audio.getRms(), 1e-3);
		// The peak RMS is measured where the tone plays, so it has no silence to dilute it.
		assertEquals(0.5 / Math.sqrt(2), audio.getPeakRms(), 1e-3);
		assertEquals(0.5, audio.getMaxAmplitude(), 1e-3);
		assertEquals(-0.5, audio.getMinAmplitude(), 1e-3);
		assertEquals(-1, audio.getNormalized());
		// The tone starts after the 0.5 s lead and ends at 0.5 + 1.0 = 1.5 s.
		assertEquals(500, audio.getFirstSoundMillis(), 1);
		assertEquals(1500, audio.getLastSoundMillis(), 1);
		// 400 cycles in one second cross zero twice each, 800 in all; the tolerance of 2 covers
		// where the tone meets the silence.
		assertEquals(800, audio.getZeroCrossings(), 2);
		assertEquals(0, entry.getFlags() & 1);
	}

	@Test
	void silentFileHasNoSoundAndZeroAmplitudes() throws Exception {
		File file = wav("silence.wav", 1.0, 0, 0, 0);
		AudioEntry audio = analyzer.analyzeMediaResource(new FileResource(file), scanned(), library).getAudioEntry();
		assertEquals(0.0, audio.getRms());
		assertEquals(0.0, audio.getMinAmplitude());
		assertEquals(0.0, audio.getMaxAmplitude());
		assertEquals(-1, audio.getNormalized());
		// With no sound at all, first and last sound are NaN rather than 0.
		assertTrue(Double.isNaN(audio.getFirstSoundMillis()));
		assertTrue(Double.isNaN(audio.getLastSoundMillis()));
	}
}
