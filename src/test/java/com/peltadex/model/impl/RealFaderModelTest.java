/*
 * Builds a buffered fader model over a sample model of 100 values, where frame i holds i, with
 * five zeroed 10-frame buffers and no fader model. The thread pool's manager ignores registration.
 * The test then reads four values with a step of 2 from frame 80 and expects the sample model's
 * own values.
 */
package com.peltadex.model.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.dravivik.util.ThreadManager;
import com.dravivik.util.lock.LockManager;
import com.dravivik.util.sound.DoubleArraySampleModel;
import com.dravivik.util.sound.FloatArraySampleBuffer;
import com.dravivik.util.sound.SampleBuffer;
import com.dravivik.util.thread.DefaultThreadPool;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The buffered fader model that the lab's live fader reads: values come from its buffers, and
 * past them from the model behind it.
 */
@Timeout(30)
class RealFaderModelTest {

	@Test
	void valuesPastTheBuffersComeFromTheSampleModelWithoutAFaderModel() throws Exception {
		double[] v = new double[100];
		for (int i = 0; i < v.length; i++) {
			v[i] = i;
		}
		SampleBuffer[] buffers = new SampleBuffer[5];
		for (int i = 0; i < buffers.length; i++) {
			// The five buffers hold 50 mono frames at 1000 Hz in all, starting as zeros; frame 80
			// lies past them.
			buffers[i] = new FloatArraySampleBuffer(1, 10, 1000f, new float[10]);
		}
		// This ThreadManager does nothing on register and unregister, so the pool runs without a
		// real manager.
		ThreadManager threads = new ThreadManager() {
			public void registerThread(Thread thread) {
			}

			public void unregisterThread(Thread thread) {
			}
		};
		DefaultThreadPool pool = new DefaultThreadPool(threads, "Loader-", Thread.NORM_PRIORITY, true,
				getClass().getClassLoader(), 1, 1, 200);
		RealFaderModel fader = new RealFaderModel(null, new DoubleArraySampleModel(1, 1000f, v, v.length), 0, true,
				false, buffers.length, 10, buffers, LockManager.getInstance().createLockFactory().createReadWriteLock(false),
				pool);
		float[] read = new float[4];
		fader.getValues(80.0, 2.0, read, 0, read.length);
		// Positions 80, 82, 84 and 86 read their own indices, because v[i] = i.
		assertArrayEquals(new float[] { 80, 82, 84, 86 }, read);
		fader.close();
	}
}
