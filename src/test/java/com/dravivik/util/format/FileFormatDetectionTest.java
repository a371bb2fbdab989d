package com.dravivik.util.format;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import com.dravivik.util.FileResource;
import com.dravivik.util.Platform;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File-format detection as the media manager uses it: the formats of the file types in the
 * platform's registry, found by extension (index, then full scan) or by signature.
 */
class FileFormatDetectionTest {

	/** A WAVE format set up the way the media parts set up theirs. */
	static class WaveFormat extends AbstractFileFormat {
		WaveFormat() {
			super("TEST-WAVE");
			setDefaultExtension(".wav");
			setSupportedExtensions(new String[]{".wav", ".wave"});
			setSupportedSignatures(new FileFormatSignature[]{
					new SimpleFileFormatSignature("RIFF", this, 0, "RIFF".getBytes(StandardCharsets.US_ASCII)),
					new SimpleFileFormatSignature("WAVE", this, 8, "WAVE".getBytes(StandardCharsets.US_ASCII))});
		}
	}

	/** A format with a two-dot extension, which only the full scan can find. */
	static class TarGzFormat extends AbstractFileFormat {
		TarGzFormat() {
			super("TEST-TGZ");
			setDefaultExtension(".tar.gz");
		}
	}

	static class Type extends AbstractFileFormatFileType {
		Type(FileFormat f) {
			super(f);
		}
	}

	static final WaveFormat WAVE = new WaveFormat();
	static final TarGzFormat TGZ = new TarGzFormat();

	@TempDir
	static Path tmp;

	@BeforeAll
	static void registerTypes() {
		// a platform of its own: the file types of an earlier test's platform stay out
		Platform platform = Platform.createInstance(null);
		platform.getFileTypeRegistry().registerFileType(new Type(WAVE));
		platform.getFileTypeRegistry().registerFileType(new Type(TGZ));
	}

	private static File writeWave(String name) throws IOException {
		AudioFormat pcm = new AudioFormat(44100f, 16, 2, true, false);
		byte[] silence = new byte[4410 * pcm.getFrameSize()];
		File f = tmp.resolve(name).toFile();
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(silence), pcm, 4410), AudioFileFormat.Type.WAVE, f);
		return f;
	}

	@Test
	void detectorTellsWaveFromUnknownFile() throws IOException {
		File wav = writeWave("take1.wav");
		File unknown = tmp.resolve("notes.xyz").toFile();
		Files.writeString(unknown.toPath(), "Set list: track 1, track 2, track 3");

		FileFormatDetector detector = FileFormatManager.getInstance().createFileFormatDetector();
		assertSame(WAVE, detector.detectExtension(wav.getPath()));
		assertNull(detector.detectExtension(unknown.getPath()));

		// by content: a WAV under a name that says nothing, and a text file
		File renamed = writeWave("take2.dat");
		assertSame(WAVE, detector.detectSignature(new DefaultFileFormatRequest(new FileResource(renamed))));
		assertNull(detector.detectSignature(new DefaultFileFormatRequest(new FileResource(unknown))));
	}

	@Test
	void extensionRulesOfTheDetector() throws IOException {
		FileFormatDetector detector = FileFormatManager.getInstance().createFileFormatDetector();
		// the index is case-insensitive and holds the supported extensions too
		assertSame(WAVE, detector.detectExtension("C:\\Music\\LOUD.WAV"));
		assertSame(WAVE, detector.detectExtension("/music/a.wave"));
		// ".tar.gz" is not the text after the last dot: found by the full scan
		assertSame(TGZ, detector.detectExtension("/backup/project.tar.gz"));
		assertNull(detector.detectExtension("/backup/project.gz"));
		assertNull(detector.detectExtension("/music/wav"));

		// a file type matches by suffix only
		assertTrue(new Type(WAVE).matches(new File("x.Wav")));
		assertFalse(new Type(WAVE).matches(new File("x.wav.txt")));

		// a file shorter than the signature window does not match
		File tiny = tmp.resolve("tiny.bin").toFile();
		Files.writeString(tiny.toPath(), "RIF");
		assertFalse(WAVE.checkSignature(new DefaultFileFormatRequest(new FileResource(tiny))));
	}
}
