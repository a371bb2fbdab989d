/*
 * Writes timecode and fader lines through cached models backed by their file classes, closes them,
 * and opens new models over the same files to read the values back. The timecode test also checks
 * frame and nano lengths, stepped reads, a read past the end and the count of chunks taken from a
 * model. One test checks that frames appended after a part was loaded read as zero. Another checks
 * that both file classes refuse a file with a WAV-style header.
 */
package com.peltadex.model.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.lock.LockFactory;
import com.dravivik.util.lock.LockManager;
import com.peltadex.model.LineChunk;
import com.peltadex.model.MutableLineChunk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Recorded timecode (.wlt) and fader (.wlf) lines are kept in part-cached models over their files:
 * what is appended is written out in parts and read back after the files are opened again.
 */
@Timeout(30)
class LineModelFilesTest {

	@TempDir
	Path dir;

	/**
	 * Each test instance takes its own lock factory from the shared LockManager, and every model
	 * in the test is built with it.
	 */
	final LockFactory locks = LockManager.getInstance().createLockFactory();

	@Test
	void timecodeModelIsWrittenAndReadBack() throws Exception {
		File file = dir.resolve("scratch.wlt").toFile();
		double[] values = new double[1000];
		for (int i = 0; i < values.length; i++) {
			// Values rise by 0.25 per frame up to frame 600, then fall by 0.25 per frame (0.25 -
			// 0.5). For example, frame 1000 gives 500 + 250 - 200 = 550.
			values[i] = 500.0 + i * 0.25 - (i > 600 ? (i - 600) * 0.5 : 0);
		}
		// parts of 64 frames, at most 3 in memory: most of the line only exists on file
		CachedTimecodeModel model = new CachedTimecodeModel(4000f, 0, 64, 3, locks, false, false, null,
				new DefaultTimecodeFile(file, 4000f), false);
		model.append(values, 0, values.length);
		// Closing is what the test counts on to get the parts onto the file before it is opened
		// again.
		model.close();

		assertTrue(DefaultTimecodeFile.isTimecodeFile(file));
		// Unlike the writer above, which was given the frame rate, this one is opened on the
		// existing file and must report the rate stored there.
		DefaultTimecodeFile tcFile = new DefaultTimecodeFile(file, true);
		assertEquals(4000f, tcFile.getFrameRate());
		CachedTimecodeModel read = new CachedTimecodeModel(tcFile.getFrameRate(), tcFile.getFrameLength(), 64, 3, locks,
				false, false, null, tcFile, false);
		assertEquals(1000, read.getFrameLength());
		// 1000 frames at 4000 frames per second are 0.25 s, which is 250,000,000 ns.
		assertEquals(250_000_000L, read.getNanoLength());
		double[] back = new double[1000];
		read.get(0, back, 0, back.length);
		// A delta of 0.0 means every value must come back exactly as written.
		assertArrayEquals(values, back, 0.0);
		// every fourth frame from 2.0 on: positions are truncated to frames
		double[] step = new double[3];
		// Starting at 2.5 with a step of 4.0, the positions are 2.5, 6.5 and 10.5, which read
		// frames 2, 6 and 10.
		read.getValues(2.5, 4.0, step, 0, 3);
		assertArrayEquals(new double[] { values[2], values[6], values[10] }, step, 0.0);
		// From 998.0 the three reads need frames 998, 1002 and 1006, but the last frame is 999, so
		// an IOException is expected.
		assertThrows(IOException.class, () -> read.getValues(998.0, 2.0, step, 0, 3), "past the end");

		// a chunk placed on a line counts until it is closed
		MutableLineChunk chunk = read.createLineChunk(0, 250_000_000L, 0, 250_000_000L);
		assertEquals(1, read.getChunkCount());
		assertEquals(read, ((LineChunk) chunk).getLineModel());
		((CachedTimecodeChunk) chunk).close();
		// Only closing the chunk brings the count back to zero; the model itself is closed
		// afterwards.
		assertEquals(0, read.getChunkCount());
		read.close();
	}

	@Test
	void faderModelIsWrittenAndReadBack() throws Exception {
		File file = dir.resolve("fader.wlf").toFile();
		float[] values = new float[300];
		for (int i = 0; i < values.length; i++) {
			// Values run from 0 to 1 in steps of 1/49 and repeat every 50 frames: frame 49 is 1.0
			// and frame 50 is 0.0.
			values[i] = (i % 50) / 49f;
		}
		CachedFaderModel model = new CachedFaderModel(1000f, 0, 32, 2, locks, false, false, null,
				new DefaultFaderFile(file, 1000f));
		model.append(values, 0, values.length);
		model.close();

		assertTrue(DefaultFaderFile.isFaderFile(file));
		// The fader file must fail the timecode check, so the two file kinds can be told apart.
		assertFalse(DefaultTimecodeFile.isTimecodeFile(file));
		DefaultFaderFile faderFile = new DefaultFaderFile(file, true);
		CachedFaderModel read = new CachedFaderModel(faderFile.getFrameRate(), faderFile.getFrameLength(), 32, 2, locks,
				false, false, null, faderFile);
		float[] back = new float[300];
		// A step of 1.0 from 0.0 reads every frame in order, so the result must equal the written
		// array exactly.
		read.getValues(0.0, 1.0, back, 0, back.length);
		assertArrayEquals(values, back, 0f);
		read.close();
	}

	@Test
	void appendedSamplesAreSilentWhenAPartIsReloaded() throws Exception {
		File file = dir.resolve("grown.wlt").toFile();
		double[] values = new double[100];
		Arrays.fill(values, 0.5);
		// one part in memory: reloading the last part reuses the buffer of the first
		CachedTimecodeModel model = new CachedTimecodeModel(4000f, 0, 64, 1, locks, false, false, null,
				new DefaultTimecodeFile(file, 4000f), false);
		model.append(values, 0, values.length);
		// Reading frame 0 loads the first part into the only buffer before more frames are
		// appended.
		model.getDouble(0);
		// This is expected to add ten frames without values, giving 110 in all; frame 105 falls in
		// the second 64-frame part, which covers frames 64 to 127.
		model.append(10);
		assertEquals(0.0, model.getDouble(105));
		model.close();
	}

	@Test
	void foreignFilesAreRefused() throws Exception {
		File file = dir.resolve("other.wlt").toFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Only a WAV-style header is written, and both file classes must refuse it with
			// StreamCorruptedException.
			out.write("RIFF....WAVEfmt ".getBytes());
		}
		assertFalse(DefaultTimecodeFile.isTimecodeFile(file));
		assertThrows(StreamCorruptedException.class, () -> new DefaultTimecodeFile(file, true));
		assertThrows(StreamCorruptedException.class, () -> new DefaultFaderFile(file, true));
	}
}
