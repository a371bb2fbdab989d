package com.peltadex.timecode.debug;

/**
 * Timecode Analyzer result class for use to receive analysis result.
 */
public class TimecodeAnalyzerResult {

	/**
	 * Used frame rate (Hz).
	 */
	private double frameRate;

	/**
	 * Number of times the primary signal crossed its dynamic zero line.
	 */
	private long primaryCrossed;

	/**
	 * Number of times the secondary signal crossed its dynamic zero line.
	 */
	private long secondaryCrossed;

	/**
	 * Number of direction changes.
	 */
	private long directionChanges;

	/**
	 * Current direction: 0 = unknown, 1 = forward, -1 = backward.
	 */
	private int direction;

	/**
	 * Count of forward transitions.
	 */
	private long forwardCount;

	/**
	 * Count of backward transitions.
	 */
	private long backwardCount;

	/**
	 * Frame count (total number of frames processed).
	 */
	private long frameCount;

	/**
	 * Total number of timecode bits read.
	 */
	private long bitCount;

	/**
	 * Number of zero-bits.
	 */
	private long zeroBitCount;

	/**
	 * Number of one-bits.
	 */
	private long oneBitCount;

	/**
	 * Number of valid timecode bits. 
	 * (Total number of valid shifts in either direction)
	 */
	private long validBitCount;

	/**
	 * Number of invalid timecode bits. 
	 * (Total number of invalid shifts in either direction)
	 */
	private long invalidBitCount;

	/**
	 * Total number of unknown slots.
	 */
	private long totalUnknownSlots;

	/**
	 * Total number of continuous slots.
	 */
	private long totalContinousSlots;

	/**
	 * Percentage of valid bits being "continuous slots".
	 */
	private double totalContinousSlotsPct;

	/**
	 * Max number of continuous slots. 
	 */
	private long maxContinousSlots;

	/**
	 * Percentage of valid bits being "max continuous slots". 
	 */
	private double maxContinousSlotsPct;

	/**
	 * Expected resolution.
	 */
	private double expectedResolution;

	/**
	 * Calculated average resolution.
	 */
	private double avgResolution;

	/**
	 * Forward percentage.
	 */
	private double forwardPct;

	/**
	 * Backward percentage.
	 */
	private double backwardPct;

	/**
	 * Timecode ticker.
	 */
	private long timecodeTicker;

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {

		// Values are rounded to two decimals via Math.round(x*100)/100, so 12.3456 prints as
		// 12.35. NaN prints as 0.0, since Math.round(NaN) is 0.
		StringBuffer sb = new StringBuffer();

		// A fixed "\n" makes the text identical on every platform.
		String newLine = "\n";

		sb.
		append("Frame rate: " + frameRate).append(newLine).
		append("Frames: " + frameCount).append(newLine).
		append("Primary crossings: " + primaryCrossed).append(newLine).
		append("Second. crossings: " + secondaryCrossed).append(newLine).
		append("Average resolution: " + Math.round(avgResolution*100.0)/100.0 + 
				" wave cycles/second (expected " + expectedResolution + ")"
				).append(newLine).
		append("Direction changes: " + directionChanges).append(newLine).
		append("Forward count: " + forwardCount + " frames (" + Math.round(forwardPct*100.0)/100.0 + " %)").append(newLine).
		append("Backward count: " + backwardCount + " frames (" + Math.round(backwardPct*100.0)/100.0 + " %)").append(newLine).
		append("Last direction: " + direction).append(newLine).
		append("Timecode bits: " + bitCount).append(newLine).
		append("Timecode 0-bits: " + zeroBitCount).append(newLine).
		append("Timecode 1-bits: " + oneBitCount).append(newLine).
		append("Timecode valid bits: " + validBitCount).append(newLine).
		append("Timecode invalid bits: " + invalidBitCount).append(newLine).
		append("Total unknown slots: " + totalUnknownSlots).append(newLine).
		append("Total continuous slots: " + Math.round(totalContinousSlotsPct*100.0)/100.0 + " % (" + 
				totalContinousSlots + " of " + validBitCount + " valid bits)").append(newLine).
		append("Max. continuous slots: " + Math.round(maxContinousSlotsPct*100.0)/100.0 + " % (" + 
				maxContinousSlots + " of " + validBitCount + " valid bits)").append(newLine)
		;
		
		return sb.toString();

	}


	/**
	 * @return the backwardCount
	 */
	public long getBackwardCount() {
		return backwardCount;
	}


	/**
	 * @param backwardCount the backwardCount to set
	 */
	public void setBackwardCount(long backwardCount) {
		// The analyzer fills this with frames spent moving backward, not with direction changes.
		this.backwardCount = backwardCount;
	}





	/**
	 * @return the primaryCrossed
	 */
	public long getPrimaryCrossed() {
		return primaryCrossed;
	}





	/**
	 * @param primaryCrossed the primaryCrossed to set
	 */
	public void setPrimaryCrossed(long primaryCrossed) {
		this.primaryCrossed = primaryCrossed;
	}





	/**
	 * @return the secondaryCrossed
	 */
	public long getSecondaryCrossed() {
		return secondaryCrossed;
	}





	/**
	 * @param secondaryCrossed the secondaryCrossed to set
	 */
	public void setSecondaryCrossed(long secondaryCrossed) {
		this.secondaryCrossed = secondaryCrossed;
	}





	/**
	 * @return the directionChanges
	 */
	public long getDirectionChanges() {
		return directionChanges;
	}





	/**
	 * @param directionChanges the directionChanges to set
	 */
	public void setDirectionChanges(long directionChanges) {
		this.directionChanges = directionChanges;
	}





	/**
	 * @return the direction
	 */
	public int getDirection() {
		return direction;
	}





	/**
	 * @param direction the direction to set
	 */
	public void setDirection(int direction) {
		// Uses the TimecodeAnalyzerImpl values FORWARD, BACKWARD and UNKNOWN.
		this.direction = direction;
	}





	/**
	 * @return the forwardCount
	 */
	public long getForwardCount() {
		return forwardCount;
	}





	/**
	 * @param forwardCount the forwardCount to set
	 */
	public void setForwardCount(long forwardCount) {
		// The analyzer fills this with frames spent moving forward.
		this.forwardCount = forwardCount;
	}





	/**
	 * @return the frameCount
	 */
	public long getFrameCount() {
		return frameCount;
	}





	/**
	 * @param frameCount the frameCount to set
	 */
	public void setFrameCount(long frameCount) {
		this.frameCount = frameCount;
	}





	/**
	 * @return the bitCount
	 */
	public long getBitCount() {
		return bitCount;
	}





	/**
	 * @param bitCount the bitCount to set
	 */
	public void setBitCount(long bitCount) {
		this.bitCount = bitCount;
	}





	/**
	 * @return the zeroBitCount
	 */
	public long getZeroBitCount() {
		return zeroBitCount;
	}





	/**
	 * @param zeroBitCount the zeroBitCount to set
	 */
	public void setZeroBitCount(long zeroBitCount) {
		this.zeroBitCount = zeroBitCount;
	}





	/**
	 * @return the oneBitCount
	 */
	public long getOneBitCount() {
		return oneBitCount;
	}





	/**
	 * @param oneBitCount the oneBitCount to set
	 */
	public void setOneBitCount(long oneBitCount) {
		this.oneBitCount = oneBitCount;
	}





	/**
	 * @return the validBitCount
	 */
	public long getValidBitCount() {
		return validBitCount;
	}





	/**
	 * @param validBitCount the validBitCount to set
	 */
	public void setValidBitCount(long validBitCount) {
		this.validBitCount = validBitCount;
	}





	/**
	 * @return the invalidBitCount
	 */
	public long getInvalidBitCount() {
		return invalidBitCount;
	}





	/**
	 * @param invalidBitCount the invalidBitCount to set
	 */
	public void setInvalidBitCount(long invalidBitCount) {
		this.invalidBitCount = invalidBitCount;
	}





	/**
	 * @return the avgResolution
	 */
	public double getAvgResolution() {
		return avgResolution;
	}





	/**
	 * @param avgResolution the avgResolution to set
	 */
	public void setAvgResolution(double avgResolution) {
		// Can be 0, or NaN, when the source produced no zero crossings.
		this.avgResolution = avgResolution;
	}





	/**
	 * @return the forwardPct
	 */
	public double getForwardPct() {
		return forwardPct;
	}





	/**
	 * @param forwardPct the forwardPct to set
	 */
	public void setForwardPct(double forwardPct) {
		this.forwardPct = forwardPct;
	}





	/**
	 * @return the backwardPct
	 */
	public double getBackwardPct() {
		return backwardPct;
	}





	/**
	 * @param backwardPct the backwardPct to set
	 */
	public void setBackwardPct(double backwardPct) {
		this.backwardPct = backwardPct;
	}





	/**
	 * @return the totalUnknownSlots
	 */
	public long getTotalUnknownSlots() {
		return totalUnknownSlots;
	}





	/**
	 * @param totalUnknownSlots the totalUnknownSlots to set
	 */
	public void setTotalUnknownSlots(long totalUnknownSlots) {
		this.totalUnknownSlots = totalUnknownSlots;
	}





	/**
	 * @return the maxContinousSlots
	 */
	public long getMaxContinousSlots() {
		return maxContinousSlots;
	}





	/**
	 * @param maxContinousSlots the maxContinousSlots to set
	 */
	public void setMaxContinousSlots(long maxContinousSlots) {
		this.maxContinousSlots = maxContinousSlots;
	}





	/**
	 * @return the totalContinousSlots
	 */
	public long getTotalContinousSlots() {
		return totalContinousSlots;
	}





	/**
	 * @param totalContinousSlots the totalContinousSlots to set
	 */
	public void setTotalContinousSlots(long totalContinousSlots) {
		this.totalContinousSlots = totalContinousSlots;
	}





	/**
	 * @return the totalContinousSlotsPct
	 */
	public double getTotalContinousSlotsPct() {
		return totalContinousSlotsPct;
	}





	/**
	 * @param totalContinousSlotsPct the totalContinousSlotsPct to set
	 */
	public void setTotalContinousSlotsPct(double totalContinousSlotsPct) {
		// The analyzer sets 0 when there were no valid bits.
		this.totalContinousSlotsPct = totalContinousSlotsPct;
	}





	/**
	 * @return the frameRate
	 */
	public double getFrameRate() {
		return frameRate;
	}





	/**
	 * @param frameRate the frameRate to set
	 */
	public void setFrameRate(double frameRate) {
		// Sample rate of the source, used here only for display.
		this.frameRate = frameRate;
	}


	/**
	 * @return the expectedResolution
	 */
	public double getExpectedResolution() {
		return expectedResolution;
	}


	/**
	 * @param expectedResolution the expectedResolution to set
	 */
	public void setExpectedResolution(double expectedResolution) {
		// Taken unchanged from the timecode definition.
		this.expectedResolution = expectedResolution;
	}


	/**
	 * @return the timecodeTicker
	 */
	public long getTimecodeTicker() {
		return timecodeTicker;
	}


	/**
	 * @param timecodeTicker the timecodeTicker to set
	 */
	public void setTimecodeTicker(long timecodeTicker) {
		// Frames since the last bit at snapshot time. Equals frameCount when no bit was read.
		this.timecodeTicker = timecodeTicker;
	}


	/**
	 * @return the maxContinousSlotsPct
	 */
	public double getMaxContinousSlotsPct() {
		return maxContinousSlotsPct;
	}


	/**
	 * @param maxContinousSlotsPct the maxContinousSlotsPct to set
	 */
	public void setMaxContinousSlotsPct(double maxContinousSlotsPct) {
		// The analyzer sets 0 when there were no valid bits.
		this.maxContinousSlotsPct = maxContinousSlotsPct;
	}

}
