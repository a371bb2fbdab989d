package com.dravivik.util.media.mod;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

import com.dravivik.util.FileResource;
import com.dravivik.util.Platform;
import com.dravivik.util.format.FileFormat;
import com.dravivik.util.format.FileFormatDetector;
import com.dravivik.util.format.FileFormatManager;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaFileFormat;
import com.dravivik.util.media.MediaScanner;
import com.dravivik.util.media.PluginFixture;
import com.dravivik.util.media.mod.plugin.ModMediaPluginDescriptor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * MOD/XM and SID through JavaMod: the plugin's file types and scanner give title, tracker and BPM,
 * and the Java Sound reader renders the module to an endless PCM stream, from a file or a stream.
 */
@Timeout(60)
class ModuleScanAndDecodeTest {

	@TempDir
	static Path tmp;

	static File mod;
	static File sid;

	/** A four-channel ProTracker module: one looped square-wave sample played on row 0. */
	static byte[] tinyMod(String title) {
		byte[] b = new byte[1084 + 1024 + 64];
		System.arraycopy(title.getBytes(), 0, b, 0, title.length());
		b[20 + 23] = 32; // sample 1: 32 words long
		b[20 + 25] = 64; // volume
		b[20 + 29] = 32; // loop of 32 words
		b[950] = 1; // song length
		b[951] = 127;
		System.arraycopy("M.K.".getBytes(), 0, b, 1080, 4);
		b[1085] = (byte) 214; // row 0, channel 0: period 214
		b[1086] = 0x10; // sample 1
		for (int i = 0; i < 64; i++) {
			b[2108 + i] = (byte) (i % 16 < 8 ? 100 : -100);
		}
		return b;
	}

	/** A PSID tune whose init routine starts a triangle voice. */
	static byte[] tinySid(String name, String author) {
		byte[] code = { (byte) 0xA9, 0x0F, (byte) 0x8D, 0x18, (byte) 0xD4, (byte) 0xA9, 0x10, (byte) 0x8D, 0x01, (byte) 0xD4,
				(byte) 0xA9, (byte) 0xF0, (byte) 0x8D, 0x06, (byte) 0xD4, (byte) 0xA9, 0x11, (byte) 0x8D, 0x04, (byte) 0xD4,
				0x60, 0x60 };
		ByteBuffer b = ByteBuffer.allocate(0x7C + 2 + code.length);
		b.put("PSID".getBytes()).putShort((short) 2).putShort((short) 0x7C).putShort((short) 0);
		b.putShort((short) 0x1000).putShort((short) (0x1000 + code.length - 1)).putShort((short) 1).putShort((short) 1).putInt(0);
		b.put(ByteBuffer.allocate(32).put(name.getBytes()).array()).put(ByteBuffer.allocate(32).put(author.getBytes()).array());
		b.position(0x7C);
		return b.put((byte) 0x00).put((byte) 0x10).put(code).array();
	}

	@BeforeAll
	static void files() throws IOException {
		mod = tmp.resolve("tiny.mod").toFile();
		Files.write(mod.toPath(), tinyMod("Tiny Tune"));
		sid = tmp.resolve("tiny.sid").toFile();
		Files.write(sid.toPath(), tinySid("Tiny SID", "Tester"));
	}

	private static int nonZero(AudioInputStream in, int bytes) throws IOException {
		byte[] buf = in.readNBytes(bytes);
		assertEquals(bytes, buf.length);
		int n = 0;
		for (byte x : buf) {
			if (x != 0) n++;
		}
		return n;
	}

	@Test
	void pluginRecognisesAndScansModules() throws Exception {
		Platform p = PluginFixture.start(new ModMediaPluginDescriptor());
		FileFormatDetector detector = FileFormatManager.getInstance().createFileFormatDetector();
		assertEquals("MOD", detector.detectExtension("/music/song.XM").getFormatName());
		assertEquals("SID", PluginFixture.detectSignature(sid).getFormatName());

		FileFormat modFormat = detector.detectExtension(mod.getPath());
		MediaEntry e = ((MediaFileFormat) modFormat).getMediaScanner().scanMediaResource(new FileResource(mod), null);
		assertEquals("MOD", e.getFormat());
		assertEquals("Tiny Tune", e.getTitle());
		assertEquals("JavaMod-ProTracker", e.getAudioEntry().getAudioCodec());
		assertEquals(125.0, e.getAudioEntry().getBpmStored());
		assertEquals(0, e.getFlags() & MediaEntry.FLAG_INFINITE);

		// the scanner on the MediaScanner point reads SID tunes too: endless
		MediaScanner scanner = (MediaScanner) p.getExtensionInstance(p.getExtensions("com.dravivik.util.media.MediaScanner")[0]);
		MediaEntry s = scanner.scanMediaResource(new FileResource(sid), null);
		assertEquals("SID", s.getFormat());
		assertTrue(s.getTitle().startsWith("Tiny SID"), s.getTitle());
		assertEquals(MediaEntry.FLAG_INFINITE, s.getFlags() & MediaEntry.FLAG_INFINITE);

		// not a module name: no entry; a module name on a corrupt file: refused
		assertNull(scanner.scanMediaResource(new FileResource(tmp.resolve("x.wav").toFile()), null));
		File corrupt = tmp.resolve("corrupt.mod").toFile();
		Files.write(corrupt.toPath(), new byte[100]);
		assertThrows(IOException.class, () -> scanner.scanMediaResource(new FileResource(corrupt), null));
	}

	@Test
	void readerRendersModulesToPcm() throws Exception {
		ModAudioFileReader reader = new ModAudioFileReader();
		AudioInputStream in = reader.getAudioInputStream(mod);
		AudioFormat f = in.getFormat();
		assertEquals(AudioFormat.Encoding.PCM_SIGNED, f.getEncoding());
		assertEquals(javax.sound.sampled.AudioSystem.NOT_SPECIFIED, in.getFrameLength());
		assertTrue(nonZero(in, 8192 * f.getFrameSize()) > 0);
		// the song is played once (no loops): the stream ends, after the 64 rows of its pattern
		long rest = in.readAllBytes().length / f.getFrameSize();
		assertTrue(rest > 44100 && rest < 10 * 44100, "frames " + rest);
		in.close();

		// from a stream, through the "javamod:" URL
		try (FileInputStream fis = new FileInputStream(mod)) {
			AudioInputStream s = reader.getAudioInputStream(new BufferedInputStream(fis));
			assertTrue(nonZero(s, 8192 * s.getFormat().getFrameSize()) > 0);
			s.close();
		}

		AudioInputStream tune = reader.getAudioInputStream(sid);
		assertTrue(nonZero(tune, 8192 * tune.getFormat().getFrameSize()) > 0);
		tune.close();
	}

	@Test
	void readerRefusesWhatIsNoModule() throws Exception {
		ModAudioFileReader reader = new ModAudioFileReader();
		File corrupt = tmp.resolve("broken.mod").toFile();
		Files.write(corrupt.toPath(), new byte[100]);
		assertThrows(UnsupportedAudioFileException.class, () -> reader.getAudioInputStream(corrupt));
		File wav = tmp.resolve("tone.wav").toFile();
		Files.write(wav.toPath(), new byte[100]);
		assertThrows(UnsupportedAudioFileException.class, () -> reader.getAudioFileFormat(wav));

		// a refused stream is reset for the next reader
		BufferedInputStream bad = new BufferedInputStream(new java.io.ByteArrayInputStream(new byte[100]));
		assertThrows(UnsupportedAudioFileException.class, () -> reader.getAudioInputStream(bad));
		assertEquals(100, bad.readAllBytes().length);
	}
}
