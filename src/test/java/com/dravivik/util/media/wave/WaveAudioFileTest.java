/*
 * WaveAudioFile is written at frame positions out of order, read back at frame positions, reopened
 * in "r" and "rw" modes, grown after an odd-length chunk, round-tripped with float samples, and
 * made to refuse files and formats it cannot handle. Each check compares against frames(), whose
 * samples encode their own frame index, so any offset error shows up as wrong values.
 */
package com.dravivik.util.media.wave;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import com.dravivik.util.sound.SoundUtil;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * WaveAudioFile as the mix tape, timecode tools and the lab use it: PCM WAV written and read at frame
 * positions, a header that Java Sound reads, and the formats it refuses.
 */
@Timeout(30)
class WaveAudioFileTest {

	@TempDir
	Path tmp;

	/**
	 * Builds 16-bit stereo little-endian frames of 4 bytes each: left is the frame index, right
	 * its negation; frames(50, 2) gives 50, -50, 51, -51.
	 */
	private static byte[] frames(int first, int count) {
		ByteBuffer b = ByteBuffer.allocate(count * 4).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < count; i++) {
			b.putShort((short) (first + i)).putShort((short) -(first + i));
		}
		return b.array();
	}

	@Test
	void writesAndReadsPcmByFramePosition() throws Exception {
		File f = tmp.resolve("mix.wav").toFile();
		AudioFormat stereo = new AudioFormat(44100f, 16, 2, true, false);
		WaveAudioFile out = new WaveAudioFile(f, stereo);
		// Frames 50..99 are written before 0..49, so the file must place data by frame position;
		// 200 bytes are 50 frames of 4 bytes.
		out.write(50, frames(50, 50), 0, 200);
		out.write(0, frames(0, 50), 0, 200);
		out.close();

		// Java Sound reads what was written
		AudioInputStream in = AudioSystem.getAudioInputStream(f);
		assertTrue(stereo.matches(in.getFormat()));
		assertEquals(100, in.getFrameLength());
		assertArrayEquals(frames(0, 100), in.readAllBytes());
		in.close();

		// read back at a frame position; the end gives what is left, then -1
		WaveAudioFile r = new WaveAudioFile(f, "r");
		assertEquals(100, r.getFrameLength());
		byte[] buf = new byte[400];
		// From frame 90 only 10 frames remain, so 40 bytes come back although 400 were asked for.
		assertEquals(40, r.read(90, buf, 0, 400));
		assertArrayEquals(frames(90, 10), java.util.Arrays.copyOf(buf, 40));
		assertEquals(-1, r.read(100, buf, 0, 400));
		// A file opened with "r" refuses writes.
		assertThrows(IOException.class, () -> r.write(0, buf, 0, 4));
		r.close();

		// "rw" extends the file; the header grows on close
		WaveAudioFile rw = new WaveAudioFile(f, "rw");
		// 20 frames at position 100 extend the file to 120 frames.
		rw.write(100, frames(100, 20), 0, 80);
		// 6 bytes is not a whole number of 4-byte frames.
		assertThrows(IllegalArgumentException.class, () -> rw.write(0, buf, 0, 6));
		rw.close();
		// 120 is read from the header, so closing must rewrite the sizes.
		assertEquals(120, AudioSystem.getAudioFileFormat(f).getFrameLength());
	}

	@Test
	void growsAFileWhoseDataFollowsAnOddLengthChunk() throws Exception {
		// RIFF, WAVE, a 5-byte LIST chunk and its pad byte, then fmt and data
		File f = tmp.resolve("tagged.wav").toFile();
		// 12 bytes RIFF header, 14 for LIST (8 header, 5 data, 1 pad), 24 for fmt, 8 for the data
		// header and 40 for 10 frames: 98 in all.
		ByteBuffer b = ByteBuffer.allocate(12 + 14 + 24 + 8 + 40).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(b.capacity() - 8).put("WAVE".getBytes(StandardCharsets.US_ASCII));
		// The pad byte keeps the next chunk at an even offset, so a reader must skip 6 bytes after
		// the LIST header, not 5.
		b.put("LIST".getBytes(StandardCharsets.US_ASCII)).putInt(5).put("INFOx".getBytes(StandardCharsets.US_ASCII)).put((byte) 0);
		// fmt: PCM tag 1, 2 channels, 44100 Hz, 176400 bytes per second, block align 4, 16 bits.
		b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 2).putInt(44100).putInt(44100 * 4)
				.putShort((short) 4).putShort((short) 16);
		b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(40).put(frames(0, 10));
		Files.write(f.toPath(), b.array());

		WaveAudioFile rw = new WaveAudioFile(f, "rw");
		assertEquals(10, rw.getFrameLength());
		rw.write(10, frames(10, 10), 0, 40);
		rw.close();

		byte[] all = Files.readAllBytes(f.toPath());
		// LIST still sits at offset 12, so the file was grown in place and the earlier chunks were
		// kept.
		assertEquals("LIST", new String(all, 12, 4, StandardCharsets.US_ASCII));
		assertEquals(all.length - 8, ByteBuffer.wrap(all).order(ByteOrder.LITTLE_ENDIAN).getInt(4));
		WaveAudioFile r = new WaveAudioFile(f, "r");
		assertEquals(20, r.getFrameLength());
		byte[] back = new byte[80];
		assertEquals(80, r.read(0, back, 0, 80));
		assertArrayEquals(frames(0, 20), back);
		r.close();
	}

	@Test
	void floatFilesRoundTrip() throws Exception {
		File f = tmp.resolve("lab.wav").toFile();
		// 32-bit float mono gives 4-byte frames, so the 8 bytes below are 2 frames.
		AudioFormat fl = new AudioFormat(SoundUtil.PCM_FLOAT, 48000f, 32, 1, 4, 48000f, false);
		WaveAudioFile out = new WaveAudioFile(f, fl);
		byte[] data = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putFloat(0.5f).putFloat(-0.25f).array();
		out.write(0, data, 0, 8);
		out.close();

		WaveAudioFile r = new WaveAudioFile(f, "r");
		assertEquals(SoundUtil.PCM_FLOAT, r.getAudioFormat().getEncoding());
		assertEquals(2, r.getFrameLength());
		byte[] back = new byte[8];
		assertEquals(8, r.read(0, back, 0, 8));
		assertArrayEquals(data, back);
		r.close();
	}

	@Test
	void refusesWhatItCannotRead() throws Exception {
		assertThrows(FileNotFoundException.class, () -> new WaveAudioFile(tmp.resolve("none.wav").toFile(), "r"));

		File ulaw = tmp.resolve("phone.wav").toFile();
		AudioFormat u = new AudioFormat(AudioFormat.Encoding.ULAW, 8000f, 8, 1, 1, 8000f, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[80]), u, 80), AudioFileFormat.Type.WAVE, ulaw);
		// A u-law WAV that Java Sound writes is refused when opened.
		assertThrows(StreamCorruptedException.class, () -> new WaveAudioFile(ulaw, "r"));

		File big = tmp.resolve("big.wav").toFile();
		// Big-endian 16-bit PCM is refused at creation, and no file is left behind.
		assertThrows(IOException.class, () -> new WaveAudioFile(big, new AudioFormat(44100f, 16, 2, true, true)));
		assertFalse(big.exists());
	}
}
