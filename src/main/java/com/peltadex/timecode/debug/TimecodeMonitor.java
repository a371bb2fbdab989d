/*
 * Audio processor that, while metering is on, copies each processed block of the left and right
 * input buffers into two ring arrays kept in package-visible fields. Every slot starts as NaN, so
 * slots that were never written can be told apart. offset is the next write index and wraps to 0
 * at capacity.
 */
package com.peltadex.timecode.debug;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

public class TimecodeMonitor implements AudioProcessor {

	private final SampleBuffer	left;
	private final SampleBuffer	right;
	private volatile boolean	meter;
	final double[]				leftValues;
	final double[]				rightValues;
	final int					capacity;
	int							offset;

	public TimecodeMonitor(SampleBuffer left, SampleBuffer right, int pixels) {
		this.left = left;
		this.right = right;
		// Capacity is raised to at least one block, so a single process call wraps the ring no
		// more than once.
		if (pixels < left.getSamples()) {
			pixels = left.getSamples();
		}
		meter = false;
		capacity = pixels;
		leftValues = new double[capacity];
		rightValues = new double[capacity];
		for (int i = 0; i < capacity; i++) {
			leftValues[i] = Double.NaN;
			rightValues[i] = Double.NaN;
		}
	}

	@Override
	public void process(long time, int frameCount) throws AudioException {
		if (meter) {
			// Because the test is strict, a block that ends exactly at capacity takes the else
			// branch. With capacity 1000, offset 488 and 512 frames, all 512 frames are copied and
			// offset goes back to 0.
			if (offset + frameCount < capacity) {
				left.get(0, leftValues, offset, frameCount);
				right.get(0, rightValues, offset, frameCount);
				offset += frameCount;
			} else {
				// Fill up to the end of the ring buffer, then wrap around
				int i = capacity - offset;
				left.get(0, leftValues, offset, i);
				right.get(0, rightValues, offset, i);
				// Wrap example: with capacity 1000, offset 800 and 512 frames, 200 frames fill the
				// tail, the other 312 are read from source index 200 into the head, and offset
				// becomes 312.
				if (frameCount > i) {
					offset = frameCount - i;
					left.get(i, leftValues, 0, offset);
					right.get(i, rightValues, 0, offset);
				} else {
					offset = 0;
				}
			}
		}
	}

	@Override
	public void shutdown() throws AudioException {
	}

	public boolean isMeter() {
		return meter;
	}

	public void setMeter(boolean meter) {
		this.meter = meter;
	}

}
