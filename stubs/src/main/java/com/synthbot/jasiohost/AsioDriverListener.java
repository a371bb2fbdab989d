// Stand-in for the ASIO host library com.synthbot.jasiohost (Windows only, not served): driver callbacks.
package com.synthbot.jasiohost;

import java.util.Set;

/**
 * Stand-in for the callback interface of the ASIO host library (com.synthbot.jasiohost, Windows
 * only, not served): the notifications an {@link AsioDriver} sends to its listeners.
 */
public interface AsioDriverListener {

	/** The driver's sample rate has changed. */
	void sampleRateDidChange(double sampleRate);

	/** The driver asks to be reset. */
	void resetRequest();

	/** The driver asks for a resync. */
	void resyncRequest();

	/** The driver's buffer size has changed. */
	void bufferSizeChanged(int bufferSize);

	/** The driver's latencies have changed. */
	void latenciesChanged(int inputLatency, int outputLatency);

	/**
	 * One buffer half is due: inputs hold fresh samples to read, outputs must be filled. Each
	 * active channel's {@link AsioChannel#getByteBuffer()} is positioned at its start.
	 *
	 * @param sampleTime system time of the switch in nanoseconds
	 * @param samplePosition frame position of the buffer's first frame
	 * @param activeChannels the channels whose buffers were created
	 */
	void bufferSwitch(long sampleTime, long samplePosition, Set<AsioChannel> activeChannels);
}
