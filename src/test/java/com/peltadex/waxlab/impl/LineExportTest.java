/*
 * Exports an editor line and a timecode line to files and reads each file back. Before each test,
 * an editor line is given a two-second sine track and one page whose needle starts at 200 ms and
 * runs at normal speed for a second. The tests export one second of it as 16-bit stereo audio,
 * into a sample model, as a timecode file and as a fader file. A timecode line built from two
 * chunks of one recording must come out as a single 80-frame timecode file.
 */
package com.peltadex.waxlab.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.FileResource;
import com.dravivik.util.sound.AudioFile;
import com.dravivik.util.sound.DoubleArraySampleModel;
import com.peltadex.editor.impl.DefaultFaderClick;
import com.peltadex.editor.impl.DefaultScratchEditorModel;
import com.peltadex.model.LineChunk;
import com.peltadex.model.impl.CachedFaderModel;
import com.peltadex.model.impl.CachedTimecodeModel;
import com.peltadex.model.impl.DefaultFaderFile;
import com.peltadex.model.impl.DefaultTimecodeFile;
import com.peltadex.waxlab.EditorLine;
import com.peltadex.waxlab.TimecodeLine;

import java.io.File;
import java.nio.file.Path;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Export of the selected line: an editor line plays its scratch audio into an audio file as its
 * timecode points and fader moves say, or is written as a timecode (.wlt) or fader (.wlf) file; a
 * timecode line is written as one timecode file. Each file is read back.
 */
@Timeout(60)
class LineExportTest {

	@TempDir
	Path dir;

	/**
	 * Line times are in nanoseconds.
	 */
	static final long SECOND = 1_000_000_000L;

	WaxLabImpl lab;
	EditorLine line;
	DefaultScratchEditorModel scratch;
	short[] track;

	@BeforeEach
	void editorLine() throws Exception {
		lab = Labs.newLab();
		lab.setContentDirectory(dir.toFile());
		// Two seconds of track cover the needle's path from 200 ms to 1200 ms.
		track = Labs.sine(2 * 44100);
		line = lab.createEditorLine();
		line.setScratchResource(new FileResource(Labs.wav(dir.resolve("track.wav").toFile(), track)), null);
		// from the needle at 200 ms, one second at normal speed
		scratch = new DefaultScratchEditorModel();
		scratch.putTimecodePoint(1000.0, 1000.0);
		line.getMutableChunkModel().addChunk(Labs.page(scratch, 200.0));
		lab.addLine(line);
	}

	/**
	 * Exports line time 0 to 1 s in blocks of 512 frames and expects 44100 frames written. It then
	 * reads the WAV back and returns only the left channel.
	 */
	short[] exportAudio() throws Exception {
		File out = dir.resolve("out.wav").toFile();
		AudioFile file = lab.createAudioFile(out, new AudioFormat(Labs.RATE, 16, 2, true, false));
		try {
			assertEquals(44100, lab.exportEditorLineToAudioFile(line, 0L, SECOND, 512, file, 0L));
		} finally {
			// The file is closed in finally, so it is complete before AudioSystem reads it.
			file.close();
		}
		AudioInputStream in = AudioSystem.getAudioInputStream(out);
		byte[] b = in.readAllBytes();
		in.close();
		short[] left = new short[b.length / 4];
		for (int i = 0; i < left.length; i++) {
			// Little-endian 16-bit: the low byte is masked to stop sign extension, and the high
			// byte keeps the sign.
			left[i] = (short) ((b[4 * i] & 0xff) | (b[4 * i + 1] << 8));
		}
		return left;
	}

	@Test
	void exportedEditorLineReadsBack() throws Exception {
		short[] audio = exportAudio();
		assertEquals(44100, audio.length);
		// at line time t the needle is at 200 ms + t of the track
		for (int i = 20000; i < 20100; i++) {
			// 200 ms at 44.1 kHz is 8820 frames, so export frame i should match track frame i +
			// 8820. The tolerance of 300 allows small differences in resampling.
			assertEquals(track[i + 8820], audio[i], 300, "frame " + i);
		}

		// the same into a model (as the mix tape producer takes it): appended
		DoubleArraySampleModel model = new DoubleArraySampleModel(2, Labs.RATE, new double[1024], 0);
		// The model starts with no samples and a 1024-double buffer, and the export appends to it.
		assertEquals(44100, lab.exportEditorLineToAudioModel(line, 0L, SECOND, 512, model));
		// Samples count both channels, so 44100 stereo frames give 88200.
		assertEquals(2 * 44100, model.getSamples());
		// Index 2 * 20000 is the left sample of frame 20000. The 16-bit file value is scaled by
		// 32768 to compare.
		assertEquals(audio[20000] / 32768.0, model.getDouble(2 * 20000), 0.001);

		File wlt = dir.resolve("out.wlt").toFile();
		DefaultTimecodeFile tcFile = new DefaultTimecodeFile(wlt, 1000f);
		try {
			// One second at 1000 frames a second, exported in blocks of 64, gives 1000 timecode
			// values.
			assertEquals(1000, lab.exportEditorLineToTimecodeFile(line, 0L, SECOND, 64, tcFile, 0L));
		} finally {
			tcFile.close();
		}
		CachedTimecodeModel tc = lab.createCachedTimecodeModel(new FileResource(wlt), null, true);
		double[] v = new double[3];
		tc.get(500, v, 0, 3);
		// At frame 500 (500 ms) the needle is at 200 + 500 = 700 ms, and it rises by 1 ms each
		// frame.
		assertArrayEquals(new double[] { 700, 701, 702 }, v, 1e-6);
	}

	@Test
	void faderMovesCloseTheExportedAudioAndReadBackFromTheFaderFile() throws Exception {
		// the fader closed from 310 to 690 ms
		scratch.putFaderMove(300.0, new DefaultFaderClick(400.0, 10.0, 10.0, 0f, 1f));
		short[] audio = exportAudio();
		int peakOpen = 0, peakClosed = 0;
		// Two 100 ms windows (4410 frames) are compared. One starts at 0.2 s (frame 8820), before
		// the fader move. The other starts at 0.45 s (frame 19845), inside the closed span.
		for (int i = 0; i < 4410; i++) {
			peakOpen = Math.max(peakOpen, Math.abs(audio[(int) (0.2 * Labs.RATE) + i]));
			peakClosed = Math.max(peakClosed, Math.abs(audio[(int) (0.45 * Labs.RATE) + i]));
		}
		// The sine's amplitude is 10000, so an open fader should leave peaks near it.
		assertTrue(peakOpen > 9000, "open: " + peakOpen);
		assertEquals(0, peakClosed, "closed");

		File wlf = dir.resolve("out.wlf").toFile();
		DefaultFaderFile faderFile = new DefaultFaderFile(wlf, 1000f);
		try {
			assertEquals(1000, lab.exportEditorLineToFaderFile(line, 0L, SECOND, 64, faderFile, 0L));
		} finally {
			faderFile.close();
		}
		CachedFaderModel fader = lab.createCachedFaderModel(wlf, null, true);
		float[] f = new float[1];
		// At 200 ms the fader is fully open (1). At 500 ms it is closed (0).
		fader.get(200, f, 0, 1);
		assertEquals(1f, f[0], 1e-5f);
		fader.get(500, f, 0, 1);
		assertEquals(0f, f[0], 1e-5f);
	}

	@Test
	void timecodeLineExportsItsChunksAsOneFile() throws Exception {
		TimecodeLine deck = lab.createTimecodeLine(true);
		double[] values = new double[100];
		for (int i = 0; i < values.length; i++) {
			// One value per millisecond: value 1000 + i at i ms.
			values[i] = 1000 + i;
		}
		CachedTimecodeModel recorded = Labs.timecode(lab, values);
		// 0..50 ms of the recording at 0 ms on the line, then 20..40 ms of it at 60 ms
		deck.getMutableChunkModel().addChunk((LineChunk) recorded.createLineChunk(0L, 50_000_000L, 0L, 50_000_000L));
		deck.getMutableChunkModel().addChunk((LineChunk) recorded.createLineChunk(60_000_000L, 80_000_000L, 20_000_000L, 40_000_000L));
		lab.addLine(deck);

		File wlt = dir.resolve("deck.wlt").toFile();
		DefaultTimecodeFile tcFile = new DefaultTimecodeFile(wlt, 1000f);
		try {
			// 0 to 80 ms at 1000 frames a second gives 80 values, written in blocks of 16.
			assertEquals(80, lab.exportTimecodeLineToTimecodeFile(deck, 0L, 80_000_000L, 16, tcFile, 0L));
		} finally {
			tcFile.close();
		}
		CachedTimecodeModel tc = lab.createCachedTimecodeModel(new FileResource(wlt), null, true);
		assertEquals(80, tc.getFrameLength());
		double[] v = new double[80];
		tc.get(0, v, 0, v.length);
		// Frames 0 to 49 come from the first chunk (1000 to 1049). Frames 60 to 79 come from 20 to
		// 39 ms of the recording (1020 to 1039). The gap from 50 to 59 is not checked.
		assertEquals(1000.0, v[0]);
		assertEquals(1049.0, v[49]);
		assertEquals(1020.0, v[60]);
		assertEquals(1039.0, v[79]);
	}
}
