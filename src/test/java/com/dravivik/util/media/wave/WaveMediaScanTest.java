package com.dravivik.util.media.wave;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import com.dravivik.util.FileResource;
import com.dravivik.util.Platform;
import com.dravivik.util.format.FileFormat;
import com.dravivik.util.format.FileFormatDetector;
import com.dravivik.util.format.FileFormatManager;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaFileFormat;
import com.dravivik.util.media.MediaMarker;
import com.dravivik.util.media.MediaScanner;
import com.dravivik.util.media.PluginFixture;
import com.dravivik.util.media.wave.plugin.WaveMediaPluginDescriptor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The WAVE plugin: its file types (WAV, AIFF) reach the platform's registry, and its scanner, called
 * the way the media manager calls it, reads the audio facts and the Serato tags of an "id3 " chunk.
 */
@Timeout(30)
class WaveMediaScanTest {

	@TempDir
	Path tmp;

	Platform platform;

	@BeforeEach
	void loadPlugin() {
		platform = PluginFixture.start(new WaveMediaPluginDescriptor());
	}

	private File sound(String name, AudioFileFormat.Type type, AudioFormat format, int frames) throws IOException {
		File f = tmp.resolve(name).toFile();
		byte[] pcm = new byte[frames * format.getFrameSize()];
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, frames), type, f);
		return f;
	}

	/** An ID3v2 GEOB frame as Serato writes it: description, then the tag's bytes. */
	private static byte[] geob(String description, byte[] data) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(0);
		body.writeBytes("application/octet-stream\0\0".getBytes(StandardCharsets.US_ASCII));
		body.writeBytes((description + "\0").getBytes(StandardCharsets.US_ASCII));
		body.writeBytes(data);
		ByteBuffer frame = ByteBuffer.allocate(10 + body.size());
		frame.put("GEOB".getBytes(StandardCharsets.US_ASCII)).putInt(body.size()).putShort((short) 0).put(body.toByteArray());
		return frame.array();
	}

	/** One Serato Markers2 "CUE" entry: index, position in ms, name. */
	private static byte[] cue(int index, int millis, String name) {
		byte[] n = name.getBytes(StandardCharsets.US_ASCII);
		ByteBuffer b = ByteBuffer.allocate(8 + 12 + n.length + 1);
		b.put("CUE\0".getBytes(StandardCharsets.US_ASCII)).putInt(12 + n.length + 1);
		b.put((byte) 0).put((byte) index).putInt(millis).put((byte) 0).put(new byte[] { (byte) 0xcc, 0, 0 }).putShort((short) 0);
		return b.put(n).put((byte) 0).array();
	}

	/** Appends an "id3 " chunk holding Serato Autotags (BPM) and Markers2 (cue points). */
	private static void addSeratoTags(File wav) throws IOException {
		ByteArrayOutputStream m2 = new ByteArrayOutputStream();
		m2.writeBytes(new byte[] { 1, 1 });
		m2.writeBytes(cue(0, 330, "Intro"));
		m2.writeBytes(cue(3, 61500, "Drop"));
		byte[] b64 = Base64.getEncoder().encode(m2.toByteArray());
		ByteArrayOutputStream markers = new ByteArrayOutputStream();
		markers.writeBytes(new byte[] { 1, 1 });
		markers.writeBytes(b64);
		markers.writeBytes(new byte[16]);

		ByteArrayOutputStream id3 = new ByteArrayOutputStream();
		byte[] frames1 = geob("Serato Autotags", "\u0001\u0001127.50\u0000-3.257\u00000.000\u0000".getBytes(StandardCharsets.US_ASCII));
		byte[] frames2 = geob("Serato Markers2", markers.toByteArray());
		int size = frames1.length + frames2.length;
		id3.writeBytes(new byte[] { 'I', 'D', '3', 4, 0, 0, (byte) (size >> 21 & 127), (byte) (size >> 14 & 127), (byte) (size >> 7 & 127), (byte) (size & 127) });
		id3.writeBytes(frames1);
		id3.writeBytes(frames2);

		byte[] old = Files.readAllBytes(wav.toPath());
		ByteBuffer out = ByteBuffer.allocate(old.length + 8 + id3.size()).order(ByteOrder.LITTLE_ENDIAN);
		out.put(old).put("id3 ".getBytes(StandardCharsets.US_ASCII)).putInt(id3.size()).put(id3.toByteArray());
		out.putInt(4, out.capacity() - 8);
		Files.write(wav.toPath(), out.array());
	}

	@Test
	void waveIsRecognisedAndScannedWithSeratoTags() throws Exception {
		File wav = sound("set.wav", AudioFileFormat.Type.WAVE, new AudioFormat(22050f, 16, 2, true, false), 11025);
		addSeratoTags(wav);

		FileFormat format = FileFormatManager.getInstance().createFileFormatDetector().detectExtension(wav.getPath());
		assertEquals(WaveMediaFileFormat.FORMAT_NAME, format.getFormatName());
		MediaScanner scanner = ((MediaFileFormat) format).getMediaScanner();
		MediaEntry e = scanner.scanMediaResource(new FileResource(wav), null);

		assertEquals("WAVE", e.getFormat());
		assertEquals(2, e.getAudioEntry().getChannels());
		assertEquals(22050f, e.getAudioEntry().getFrameRate());
		assertEquals(16, e.getAudioEntry().getBitDepth());
		assertEquals(11025, e.getAudioEntry().getFrameCount());
		assertEquals(0.5, e.getDuration(), 1e-9);
		assertEquals(127.5, e.getAudioEntry().getBpmStored(), 1e-9);

		MediaMarker[] markers = e.getMarkers();
		assertEquals(2, markers.length);
		assertEquals(0, markers[0].getIndex());
		assertEquals(330.0, markers[0].getPosition());
		assertEquals("Intro", markers[0].getName());
		assertEquals(3, markers[1].getIndex());
		assertEquals(61500.0, markers[1].getPosition());
		assertEquals("Drop", markers[1].getName());
	}

	@Test
	void seratoTagsAfterAnOddLengthDataChunkAreRead() throws Exception {
		File wav = sound("odd.wav", AudioFileFormat.Type.WAVE, new AudioFormat(8000f, 8, 1, false, false), 11);
		// the pad byte after the 11 data bytes
		Files.write(wav.toPath(), new byte[1], java.nio.file.StandardOpenOption.APPEND);
		addSeratoTags(wav);

		MediaEntry e = new WaveMediaScanner().scanMediaResource(new FileResource(wav), null);
		assertEquals(11, e.getAudioEntry().getFrameCount());
		assertEquals(127.5, e.getAudioEntry().getBpmStored(), 1e-9);
		assertEquals(2, e.getMarkers().length);
	}

	@Test
	void aiffHasAFileTypeButNoScannerOfItsOwn() throws Exception {
		File aiff = sound("loop.aiff", AudioFileFormat.Type.AIFF, new AudioFormat(44100f, 16, 1, true, true), 100);
		File renamed = sound("loop.bin", AudioFileFormat.Type.AIFF, new AudioFormat(44100f, 16, 1, true, true), 100);
		FileFormatDetector detector = FileFormatManager.getInstance().createFileFormatDetector();

		FileFormat format = detector.detectExtension(aiff.getPath());
		assertEquals("AIFF", format.getFormatName());
		assertEquals("AIFF", detector.detectSignature(new com.dravivik.util.format.DefaultFileFormatRequest(new FileResource(renamed))).getFormatName());
		assertNull(((MediaFileFormat) format).getMediaScanner());

		// the media manager then tries the registered scanners: the WAVE scanner refuses it
		MediaScanner wave = (MediaScanner) platform.getExtensionInstance(platform.getExtensions("com.dravivik.util.media.MediaScanner")[0]);
		assertThrows(StreamCorruptedException.class, () -> wave.scanMediaResource(new FileResource(aiff), null));
	}

	@Test
	void malformedWaveIsRefused() throws IOException {
		WaveMediaScanner scanner = new WaveMediaScanner();
		File wav = sound("cut.wav", AudioFileFormat.Type.WAVE, new AudioFormat(8000f, 8, 1, true, false), 10);
		addSeratoTags(wav);
		// the id3 chunk says it is longer than what is left of the file
		byte[] b = Files.readAllBytes(wav.toPath());
		Files.write(wav.toPath(), java.util.Arrays.copyOf(b, b.length - 40));
		assertThrows(StreamCorruptedException.class, () -> scanner.scanMediaResource(new FileResource(wav), null));
	}
}
