package com.peltadex.model.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dravivik.util.lock.LockFactory;
import com.dravivik.util.lock.LockManager;
import com.dravivik.util.lock.ReadWriteLock;
import com.dravivik.util.sound.DoubleArraySampleModel;
import com.peltadex.model.LineChunk;
import com.peltadex.model.impl.old.MergedAudioModelOLD;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The chunks placed on a line are read as one model (as the lab's line player reads an audio
 * line): each chunk gives its part of its model where it lies on the line.
 */
@Timeout(30)
class MergedLineModelTest {

	@TempDir
	Path dir;

	@Test
	void chunksOfALineAreReadAsOneModel() throws Exception {
		LockFactory locks = LockManager.getInstance().createLockFactory();
		CachedTimecodeModel tc = new CachedTimecodeModel(1000f, 0, 64, 4, locks, false, false, null,
				new DefaultTimecodeFile(dir.resolve("t.wlt").toFile(), 1000f), false);
		double[] v = new double[100];
		for (int i = 0; i < v.length; i++) {
			v[i] = 1000 + i;
		}
		tc.append(v, 0, v.length);
		ReadWriteLock lock = locks.createReadWriteLock(false);
		DefaultChunkModel line = new DefaultChunkModel(lock, 2, 2);
		// 0..50 ms of the model at 0 ms on the line, then 20..40 ms of it at 60 ms
		line.addChunk((LineChunk) tc.createLineChunk(0, 50_000_000L, 0, 50_000_000L));
		line.addChunk((LineChunk) tc.createLineChunk(60_000_000L, 80_000_000L, 20_000_000L, 40_000_000L));

		MergedTimecodeModel merged = new MergedTimecodeModel(line, lock, 1000f, 8);
		merged.setOut(-1.0);
		merged.start();
		assertEquals(80, merged.getFrameLength());
		double[] read = new double[80];
		merged.get(0, read, 0, read.length);
		assertEquals(1000.0, read[0]);
		assertEquals(1049.0, read[49]);
		assertArrayEquals(new double[] { -1.0, -1.0 }, new double[] { read[50], read[59] }, "a gap reads as out");
		assertEquals(1020.0, read[60]);
		assertEquals(1039.0, read[79]);
		merged.close();
		tc.close();
	}

	@Test
	void aChunkLaidOverTwoOthersAlsoCoversTheGapBetweenThem() throws Exception {
		LockFactory locks = LockManager.getInstance().createLockFactory();
		CachedTimecodeModel tc = new CachedTimecodeModel(1000f, 0, 64, 4, locks, false, false, null,
				new DefaultTimecodeFile(dir.resolve("t.wlt").toFile(), 1000f), false);
		double[] v = new double[100];
		for (int i = 0; i < v.length; i++) {
			v[i] = 1000 + i;
		}
		tc.append(v, 0, v.length);
		ReadWriteLock lock = locks.createReadWriteLock(false);
		DefaultChunkModel line = new DefaultChunkModel(lock, 2, 2);
		// 0..20 ms and 40..60 ms of the model, then 0..80 ms of it on top of both
		line.addChunk((LineChunk) tc.createLineChunk(0, 20_000_000L, 0, 20_000_000L));
		line.addChunk((LineChunk) tc.createLineChunk(40_000_000L, 60_000_000L, 40_000_000L, 60_000_000L));
		line.addChunk((LineChunk) tc.createLineChunk(0, 80_000_000L, 0, 80_000_000L));

		MergedTimecodeModel merged = new MergedTimecodeModel(line, lock, 1000f, 8);
		merged.setOut(-1.0);
		merged.start();
		double[] read = new double[80];
		merged.get(0, read, 0, read.length);
		assertArrayEquals(new double[] { 1010.0, 1030.0, 1050.0, 1070.0 },
				new double[] { read[10], read[30], read[50], read[70] }, "the top chunk plays over the gap too");
		merged.close();
		tc.close();
	}

	@Test
	void framesAtChunkEdgesBetweenFramesReadTheSameWhenReadAgain() throws Exception {
		LockFactory locks = LockManager.getInstance().createLockFactory();
		CachedTimecodeModel tc = new CachedTimecodeModel(1000f, 0, 64, 4, locks, false, false, null,
				new DefaultTimecodeFile(dir.resolve("t.wlt").toFile(), 1000f), false);
		double[] v = new double[100];
		for (int i = 0; i < v.length; i++) {
			v[i] = 1000 + i;
		}
		tc.append(v, 0, v.length);
		ReadWriteLock lock = locks.createReadWriteLock(false);
		DefaultChunkModel line = new DefaultChunkModel(lock, 2, 2);
		// the first chunk ends half way through frame 50, the second starts half way through frame 60
		line.addChunk((LineChunk) tc.createLineChunk(0, 50_500_000L, 0, 50_500_000L));
		line.addChunk((LineChunk) tc.createLineChunk(60_500_000L, 80_500_000L, 0, 20_000_000L));

		MergedTimecodeModel merged = new MergedTimecodeModel(line, lock, 1000f, 8);
		merged.setOut(-1.0);
		merged.start();
		double[] first = new double[80];
		merged.get(0, first, 0, first.length);
		assertEquals(1049.0, first[49]);
		assertEquals(-1.0, first[55]);
		// read again, as a loop or a seek back does
		double[] again = new double[80];
		merged.get(0, again, 0, again.length);
		assertArrayEquals(first, again);
		merged.close();
		tc.close();
	}

	@Test
	void audioModelsAreReadWhereTheyStart() throws Exception {
		MergedAudioModelOLD merged = new MergedAudioModelOLD(1, 1000f);
		merged.addAudioModel(placed(0.0, 1, 2, 3, 4));
		merged.addAudioModel(placed(6.0, 5, 6, 7, 8));
		assertEquals(10, merged.getFrameLength());
		double[] read = new double[10];
		merged.get(0, read, 0, read.length);
		assertArrayEquals(new double[] { 1, 2, 3, 4, 0, 0, 5, 6, 7, 8 }, read);
	}

	/** A mono audio model at 1000 Hz holding the given values, starting at startTime ms. */
	private static ChunkAudioModel placed(double startTime, double... values) {
		DoubleArraySampleModel data = new DoubleArraySampleModel(1, 1000f, values, values.length);
		return new ChunkAudioModel(null, values.length, data, 0, values.length) {
			public double getStartTime() {
				return startTime;
			}
		};
	}
}
