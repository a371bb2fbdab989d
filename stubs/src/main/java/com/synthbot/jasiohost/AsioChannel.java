// Stand-in for the ASIO host library com.synthbot.jasiohost (Windows only, not served): a driver channel.
package com.synthbot.jasiohost;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for one channel of the ASIO host library (com.synthbot.jasiohost, Windows only, not
 * served). A channel created by {@link AsioDriver#createBuffers} owns two buffer halves of the
 * driver's buffer size; the driver swaps them at each buffer switch.
 */
public class AsioChannel {

	private final int index;
	private final boolean input;
	private final String name;
	private final AsioSampleType sampleType;

	private ByteBuffer[] halves;
	private volatile int current;

	AsioChannel(int index, boolean input, String name, AsioSampleType sampleType) {
		this.index = index;
		this.input = input;
		this.name = name;
		this.sampleType = sampleType;
	}

	public int getChannelIndex() {
		return index;
	}

	public String getChannelName() {
		return name;
	}

	public AsioSampleType getSampleType() {
		return sampleType;
	}

	/**
	 * The buffer half of the current buffer switch, or null while no buffers are created.
	 */
	public ByteBuffer getByteBuffer() {
		ByteBuffer[] h = halves;
		return (h == null) ? null : h[current];
	}

	void allocate(int bufferFrames) {
		int bytes = bufferFrames * sampleType.sampleBytes;
		ByteOrder order = sampleType.name().contains("MSB") ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
		halves = new ByteBuffer[] {
				ByteBuffer.allocateDirect(bytes).order(order),
				ByteBuffer.allocateDirect(bytes).order(order) };
		current = 0;
	}

	void release() {
		halves = null;
	}

	/**
	 * Turns to the given half and readies it: an input half is filled with the captured frames (a
	 * card without inputs captures silence), an output half is cleared for the listener to fill.
	 */
	void switchTo(int half) {
		ByteBuffer[] h = halves;
		if (h == null) {
			return;
		}
		ByteBuffer b = h[half];
		b.clear();
		while (b.remaining() >= 8) {
			b.putLong(0L);
		}
		while (b.hasRemaining()) {
			b.put((byte) 0);
		}
		b.clear();
		current = half;
	}

	@Override
	public String toString() {
		return (input ? "Input" : "Output") + "[" + index + ", " + name + ", " + sampleType + "]";
	}
}
