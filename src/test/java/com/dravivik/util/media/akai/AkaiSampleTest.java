package com.dravivik.util.media.akai;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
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
import com.dravivik.util.media.MediaScanner;
import com.dravivik.util.media.PluginFixture;
import com.dravivik.util.media.akai.plugin.AkaiMediaPluginDescriptor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * AKAI ".s" samples: the plugin's file type and scanner recognise them, the Java Sound reader that the
 * distribution names decodes them to 16-bit mono PCM, and a file without the AKAI header is refused.
 */
@Timeout(30)
class AkaiSampleTest {

	@TempDir
	Path tmp;

	/** A 150-byte AKAI header (03 01 3C, sample count at 26, rate at 138) and the 16-bit LE samples. */
	static byte[] akaiSample(short[] samples, int rate) {
		byte[] b = new byte[SampleAudioFile.SAMPLE_HEADER_SIZE + samples.length * 2];
		b[0] = 3;
		b[1] = 1;
		b[2] = 0x3C;
		AudioToolkit.setLong1(b, 26, samples.length);
		AudioToolkit.setLong1(b, 138, rate);
		for (int i = 0; i < samples.length; i++) {
			AudioToolkit.setInt1(b, SampleAudioFile.SAMPLE_HEADER_SIZE + 2 * i, samples[i]);
		}
		return b;
	}

	private File write(String name, byte[] data) throws IOException {
		File f = tmp.resolve(name).toFile();
		Files.write(f.toPath(), data);
		return f;
	}

	@Test
	void pluginRecognisesAndScansSample() throws Exception {
		Platform p = PluginFixture.start(new AkaiMediaPluginDescriptor());

		File kick = write("KICK.s", akaiSample(new short[] { 0, 1000, -1000, 0 }, 22050));
		FileFormat format = FileFormatManager.getInstance().createFileFormatDetector().detectExtension(kick.getPath());
		assertEquals(SampleMediaFileFormat.FORMAT_NAME, format.getFormatName());

		MediaScanner[] scanners = PluginFixture.scanners(p, format);
		MediaScanner own = scanners[0];
		for (MediaScanner scanner : scanners) {
			MediaEntry entry = scanner.scanMediaResource(new FileResource(kick), null);
			assertEquals("AKAI", entry.getFormat());
			assertNotNull(entry.getAudioEntry());
			assertEquals(new FileResource(kick), entry.getResource());
		}

		// a ".s" file without the AKAI header gives no entry
		File text = write("notes.s", new byte[200]);
		assertNull(own.scanMediaResource(new FileResource(text), null));
	}

	@Test
	void readerDecodesToPcm() throws Exception {
		short[] samples = { 0, 1000, -1000, 32767, -32768, 7 };
		File f = write("SNARE.s", akaiSample(samples, 22050));

		AudioInputStream in = new SampleAudioFileReader().getAudioInputStream(f);
		AudioFormat fmt = in.getFormat();
		assertEquals(AudioFormat.Encoding.PCM_SIGNED, fmt.getEncoding());
		assertEquals(22050f, fmt.getSampleRate());
		assertEquals(1, fmt.getChannels());
		assertEquals(16, fmt.getSampleSizeInBits());
		assertFalse(fmt.isBigEndian());
		assertEquals(samples.length, in.getFrameLength());
		byte[] pcm = in.readAllBytes();
		in.close();
		assertEquals(samples.length * 2, pcm.length);
		for (int i = 0; i < samples.length; i++) {
			assertEquals(samples[i], (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8)));
		}

		// the stream form resets a stream it refuses, so the next reader sees it from the start
		ByteArrayInputStream riff = new ByteArrayInputStream(("RIFF" + "x".repeat(200)).getBytes());
		assertThrows(UnsupportedAudioFileException.class, () -> new SampleAudioFileReader().getAudioFileFormat(riff));
		assertEquals('R', riff.read());
	}

	@Test
	void readerAcceptsAnyBaseNote() throws Exception {
		// byte 2 is the sample's base note (saveTo writes it there); 60 is only one of its values
		byte[] b = akaiSample(new short[] { 0, 1000, -1000 }, 22050);
		b[2] = 48;
		File bass = write("BASS.s", b);
		assertEquals(3, new SampleAudioFileReader().getAudioFileFormat(bass).getFrameLength());
	}

	@Test
	void malformedFilesAreRefused() throws IOException {
		SampleAudioFileReader reader = new SampleAudioFileReader();
		File wrongHeader = write("bad.s", new byte[300]);
		File truncated = write("short.s", new byte[] { 3, 1, 0x3C, 0, 0 });
		assertThrows(UnsupportedAudioFileException.class, () -> reader.getAudioInputStream(wrongHeader));
		assertThrows(UnsupportedAudioFileException.class, () -> reader.getAudioFileFormat(truncated));
	}
}
