// Stand-in for the native MsPinky wrapper be.kotuha.pinkywrapper (not served): reports no decodable signal.
package be.kotuha.pinkywrapper;

/**
 * Stand-in for the MsPinky wrapper (be.kotuha.pinkywrapper, a native library that is not served).
 * It keeps the decoder settings and takes the stereo input in blocks of 32 frames, as the native
 * decoder does, measuring each block's signal power. It does not decode the MsPinky signal: every
 * measurement reports a speed of 0 and an unknown position (NaN), which is how the native decoder
 * reports a deck without a readable signal.
 */
public class MsPinkyWrapper {

	/** Frames per measurement. */
	private static final int BLOCK = 32;

	private static final String[] GENERATIONS = {
		"1st Generation Vinyl", "2nd Generation Vinyl", "3rd Generation Vinyl", "4th Generation Vinyl",
		"Torq Vinyl", "5th Generation CD", "Reflex Vinyl" };

	private final int bufLen;
	private final float sampleRate;

	private boolean initialized;
	private boolean closed;
	private int generation;
	private boolean absoluteMode;
	private double cutoffSharpness = 2.0;
	private double signalPowerTreshold = -20.0;

	/** Frames taken in so far, and measurements handed out so far. */
	private long framesIn;
	private long measurementsOut;
	/** Power sum and frame count of the block being filled. */
	private double blockSum;
	private int blockFrames;
	/** Power of the last block taken in, in dB. */
	private double lastPower = Double.NEGATIVE_INFINITY;

	public MsPinkyWrapper(int bufLen, float sampleRate) {
		if (bufLen < 1 || !(sampleRate > 0)) {
			throw new IllegalArgumentException("bufLen=" + bufLen + ", sampleRate=" + sampleRate);
		}
		this.bufLen = bufLen;
		this.sampleRate = sampleRate;
	}

	public synchronized void init() {
		if (closed) {
			throw new IllegalStateException("MsPinky wrapper closed");
		}
		initialized = true;
		framesIn = 0;
		measurementsOut = 0;
		blockSum = 0;
		blockFrames = 0;
	}

	public synchronized void setGeneration(int generation) {
		if (generation < 0 || generation >= GENERATIONS.length) {
			throw new IllegalArgumentException("Unknown MsPinky generation: " + generation);
		}
		this.generation = generation;
	}

	public synchronized int getGeneration() {
		return generation;
	}

	public synchronized String getGenerationString() {
		return GENERATIONS[generation];
	}

	public synchronized void setAbsoluteMode(boolean absoluteMode) {
		this.absoluteMode = absoluteMode;
	}

	public synchronized boolean isAbsoluteMode() {
		return absoluteMode;
	}

	public synchronized void setCutoffSharpness(double cutoffSharpness) {
		this.cutoffSharpness = cutoffSharpness;
	}

	public synchronized double getCutoffSharpness() {
		return cutoffSharpness;
	}

	public synchronized void setSignalPowerTreshold(double signalPowerTreshold) {
		this.signalPowerTreshold = signalPowerTreshold;
	}

	public synchronized double getSignalPowerTreshold() {
		return signalPowerTreshold;
	}

	/**
	 * Takes {@code frames} frames of the left and right input and writes one measurement for each
	 * 32-frame block begun since the last call, at most {@code max} (the rest follow in the next
	 * call). A measurement holds the speed (0: not decoded), the signal power in dB of the last
	 * block, and the position (NaN: unknown).
	 *
	 * @return the number of measurements written
	 */
	public synchronized int processBuffer(float[] left, float[] right, int frames, double[] velocity,
			double[] power, double[] position, int max) {
		if (!initialized || closed) {
			throw new IllegalStateException("MsPinky wrapper not initialized");
		}
		if (frames < 0 || frames > bufLen) {
			throw new IllegalArgumentException("frames=" + frames + ", bufLen=" + bufLen);
		}
		for (int i = 0; i < frames; i++) {
			double l = left[i];
			double r = right[i];
			blockSum += 0.5 * (l * l + r * r);
			if (++blockFrames == BLOCK) {
				lastPower = toDecibel(blockSum / BLOCK);
				blockSum = 0;
				blockFrames = 0;
			}
		}
		framesIn += frames;
		if (blockFrames > 0) {
			lastPower = toDecibel(blockSum / blockFrames);
		}
		long begun = (framesIn + BLOCK - 1) / BLOCK;
		int num = (int) Math.min(begun - measurementsOut, Math.max(max, 0));
		for (int i = 0; i < num; i++) {
			velocity[i] = 0.0;
			power[i] = lastPower;
			position[i] = Double.NaN;
		}
		measurementsOut += num;
		return num;
	}

	public synchronized void close() {
		closed = true;
		initialized = false;
	}

	private static double toDecibel(double meanSquare) {
		return (meanSquare > 0) ? 10.0 * Math.log10(meanSquare) : Double.NEGATIVE_INFINITY;
	}

	@Override
	public String toString() {
		return "MsPinkyWrapper[bufLen=" + bufLen + ", sampleRate=" + sampleRate + ", generation=" + generation + "]";
	}
}
