package com.dravivik.util.media.mp3;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;
import java.nio.charset.StandardCharsets;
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
import com.dravivik.util.media.mp3.plugin.Mp3MediaPluginDescriptor;
import com.dravivik.util.sound.SoundSystem;
import com.dravivik.util.sound.plugin.SoundPlugin;
import com.dravivik.util.sound.plugin.SoundPluginDescriptor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * MP3 files: the plugin's file type and scanner recognise them and read the ID3v2 text frames, the
 * sound plugin decodes them to PCM with the reader and converter the distribution names, and a file
 * that is no MP3 is refused.
 */
@Timeout(30)
class Mp3MediaTest {

	@TempDir
	Path tmp;

	/** A tag-less 8 kHz mono MP3 of 0.3 s made with lame. */
	static byte[] tone() throws IOException {
		try (InputStream in = Mp3MediaTest.class.getResourceAsStream("tone.mp3")) {
			return in.readAllBytes();
		}
	}

	static void frame(ByteArrayOutputStream out, String id, byte[] data) {
		out.writeBytes(id.getBytes(StandardCharsets.ISO_8859_1));
		out.writeBytes(new byte[] { (byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length, 0, 0 });
		out.writeBytes(data);
	}

	static byte[] text(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0);
		out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
		return out.toByteArray();
	}

	/** UTF-16 with a little-endian byte order mark and a closing zero, as lame writes it. */
	static byte[] utf16(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { 1, (byte) 0xFF, (byte) 0xFE });
		out.writeBytes((s + "\u0000").getBytes(StandardCharsets.UTF_16LE));
		return out.toByteArray();
	}

	/** An ID3v2.3 tag without padding (size in 7-bit bytes), followed by the given audio. */
	static byte[] tagged(byte[] audio) {
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		frame(frames, "TIT2", utf16("Night Drive"));
		frame(frames, "TPE1", text("The Artist"));
		frame(frames, "TALB", text("First Album"));
		frame(frames, "TCON", text("Techno"));
		frame(frames, "TYER", text("2021"));
		frame(frames, "TRCK", text("3/12"));
		frame(frames, "TBPM", text("128"));
		int size = frames.size();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { 'I', 'D', '3', 3, 0, 0, (byte) ((size >> 21) & 0x7F), (byte) ((size >> 14) & 0x7F), (byte) ((size >> 7) & 0x7F), (byte) (size & 0x7F) });
		out.writeBytes(frames.toByteArray());
		out.writeBytes(audio);
		return out.toByteArray();
	}

	private File write(String name, byte[] data) throws IOException {
		File f = tmp.resolve(name).toFile();
		Files.write(f.toPath(), data);
		return f;
	}

	@Test
	void pluginRecognisesAndScansId3Tags() throws Exception {
		Platform p = PluginFixture.start(new Mp3MediaPluginDescriptor());

		File f = write("Night Drive.mp3", tagged(tone()));
		FileFormat format = FileFormatManager.getInstance().createFileFormatDetector().detectExtension(f.getPath());
		assertEquals(Mp3MediaFileFormat.FORMAT_NAME, format.getFormatName());

		MediaScanner[] scanners = PluginFixture.scanners(p, format);
		MediaScanner own = scanners[0];
		for (MediaScanner scanner : scanners) {
			MediaEntry e = scanner.scanMediaResource(new FileResource(f), null);
			assertEquals("MP3", e.getFormat());
			assertEquals("Night Drive", e.getTitle());
			assertEquals("The Artist", e.getArtist());
			assertEquals("First Album", e.getAlbum());
			assertEquals("Techno", e.getGenre());
			assertEquals("2021", e.getYear());
			assertEquals(3, e.getAlbumTrack());
			assertEquals(128.0, e.getAudioEntry().getBpmStored());
			assertEquals(new FileResource(f), e.getResource());
		}

		// an MP3 without a tag is still an MP3
		MediaEntry bare = own.scanMediaResource(new FileResource(write("bare.mp3", tone())), null);
		assertEquals("MP3", bare.getFormat());
		assertNull(bare.getTitle());
	}

	@Test
	void id3FramesEndWithTheTag() throws IOException {
		// audio whose first bytes would read as one more frame of 32 bytes
		byte[] audio = new byte[64];
		audio[0] = (byte) 0xFF;
		audio[1] = (byte) 0xFB;
		audio[7] = 32;
		Mp3Id3 id3 = Mp3Util.getInstance().readMp3Id3(new ByteArrayInputStream(tagged(audio)));
		assertEquals(7, id3.getFrameCount());
		assertEquals("TBPM", id3.getFrameId(6));
	}

	@Test
	void id3v24FrameSizesAreSyncsafe() throws IOException {
		byte[] comment = text("c".repeat(199));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// header with tag size 224, then a COMM frame of 200 bytes (syncsafe 1 72) and a TPE1 frame
		out.writeBytes(new byte[] { 'I', 'D', '3', 4, 0, 0, 0, 0, 1, 96 });
		out.writeBytes(new byte[] { 'C', 'O', 'M', 'M', 0, 0, 1, 72, 0, 0 });
		out.writeBytes(comment);
		out.writeBytes(new byte[] { 'T', 'P', 'E', '1', 0, 0, 0, 4, 0, 0, 0, 'A', 'r', 't' });
		Mp3Id3 id3 = Mp3Util.getInstance().readMp3Id3(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(2, id3.getFrameCount());
		assertEquals("Art", id3.getString("TPE1"));
	}

	@Test
	void soundPluginDecodesMp3ToPcm() throws Exception {
		PluginFixture.start(new SoundPluginDescriptor(), PluginFixture.distribution());
		SoundSystem sound = SoundPlugin.getInstance().getSoundSystem();

		File f = write("tagged.mp3", tagged(tone()));
		AudioInputStream mpeg = sound.getAudioInputStream(f);
		assertTrue(mpeg.getFormat().getEncoding().toString().startsWith("MPEG"));
		AudioInputStream pcm = sound.getAudioInputStream(AudioFormat.Encoding.PCM_SIGNED, mpeg);
		assertEquals(8000f, pcm.getFormat().getSampleRate());
		assertEquals(1, pcm.getFormat().getChannels());
		byte[] b = pcm.readAllBytes();
		pcm.close();
		// 0.3 s at 8 kHz, 16 bit, plus the decoder's frame padding
		assertTrue(b.length / 2 >= 2400, "frames: " + b.length / 2);
		int peak = 0;
		for (int i = 0; i + 1 < b.length; i += 2) {
			peak = Math.max(peak, Math.abs((short) ((b[i] << 8) | (b[i + 1] & 0xFF))));
		}
		assertTrue(peak > 1000, "peak " + peak);
	}

	@Test
	void malformedMp3IsRefused() throws IOException {
		File text = write("readme.mp3", "This is not audio at all.".getBytes(StandardCharsets.US_ASCII));
		assertThrows(StreamCorruptedException.class, () -> new Mp3MediaScanner().scanMediaResource(new FileResource(text), null));
		assertThrows(UnsupportedAudioFileException.class, () -> new Mp3AudioFileReader().getAudioInputStream(text));
		// a tag cut off in its header gives no tag
		assertNull(Mp3Util.getInstance().readMp3Id3(new ByteArrayInputStream(new byte[] { 'I', 'D', '3', 3, 0 })));
	}
}
