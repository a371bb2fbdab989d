/*
 * Mutable settings holder for the mix tape generator, filled through the generator dialog and
 * handed to the generator. It groups the output name, two entry-handling flags, and similarity
 * weights for artist, album and title. It also holds weights for BPM and RMS closeness, target BPM
 * and RMS values at the start and end with their own weights, and the search limits. Setters store
 * any value without checks, including zero, negative or NaN.
 */
package com.peltadex.mixtape;

public class MixTapeGeneratorOptions {
	
	/**
	 * Defaults for the BPM and RMS weights and for the start and end BPM; the static getters at
	 * the end return these same values.
	 */
	public static final double NORMAL_WEIGHT = 1.0d;
	public static final double NORMAL_BPM = 100.0d;
	
	private String name;
	
	private boolean shuffleEntries;
	private boolean appendUnusedEntries;
	
	/**
	 * Java defaults leave these six weights, the four start and end weights declared below and
	 * both flags above at 0.0 or false until set.
	 */
	private double sameArtistWeight;
	private double sameAlbumWeight;
	private double sameTitleWeight;
	private double otherArtistWeight;
	private double otherAlbumWeight;
	private double otherTitleWeight;
	/**
	 * Unlike the similarity weights, these two start at the normal weight of 1.0.
	 */
	private double bpmWheight = NORMAL_WEIGHT;
	private double rmsWheight = NORMAL_WEIGHT;

	private double startBpm = NORMAL_BPM; // TODO Support for NaN as no constraint
	private double startBpmWheight;
	private double endBpm = NORMAL_BPM; // TODO Support for NaN as no constraint
	private double endBpmWheight;
	/**
	 * The RMS targets start as NaN rather than a number, while the BPM targets above start at 100.
	 */
	private double startRms = Double.NaN;
	private double startRmsWheight;
	private double endRms = Double.NaN;
	private double endRmsWheight;
	
  /**
   * The search limits default to 100 iterations and a 60000 ms timeout.
   */
  private int maxIterations = 100;
  private long timeoutMillis = 60000L; // 1 minute

	// TODO Create output crate name option
	// TODO Create unique output file option
	// TODO Option or sibling algorithm to embed meta tags into output file
	// TODO Missing transition handling configuration
	
	public String getName() {
		// Null until set; the extensions class sets it to "Mix Tape" only when it builds
		// first-time defaults.
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public boolean isShuffleEntries() {
		return shuffleEntries;
	}
	public void setShuffleEntries(boolean shuffleEntries) {
		this.shuffleEntries = shuffleEntries;
	}
	
	public boolean isAppendUnusedEntries() {
		return appendUnusedEntries;
	}
	public void setAppendUnusedEntries(boolean appendUnusedEntries) {
		this.appendUnusedEntries = appendUnusedEntries;
	}
	
	public double getSameArtistWeight() {
		return sameArtistWeight;
	}
	public void setSameArtistWeight(double sameArtistWeight) {
		this.sameArtistWeight = sameArtistWeight;
	}
	public double getSameAlbumWeight() {
		return sameAlbumWeight;
	}
	public void setSameAlbumWeight(double sameAlbumWeight) {
		this.sameAlbumWeight = sameAlbumWeight;
	}
	public double getSameTitleWeight() {
		return sameTitleWeight;
	}
	public void setSameTitleWeight(double sameTitleWeight) {
		this.sameTitleWeight = sameTitleWeight;
	}
	public double getOtherArtistWeight() {
		return otherArtistWeight;
	}
	public void setOtherArtistWeight(double otherArtistWeight) {
		this.otherArtistWeight = otherArtistWeight;
	}
	public double getOtherAlbumWeight() {
		return otherAlbumWeight;
	}
	public void setOtherAlbumWeight(double otherAlbumWeight) {
		this.otherAlbumWeight = otherAlbumWeight;
	}
	public double getOtherTitleWeight() {
		return otherTitleWeight;
	}
	public void setOtherTitleWeight(double otherTitleWeight) {
		this.otherTitleWeight = otherTitleWeight;
	}
	public double getBpmWheight() {
		return bpmWheight;
	}
	public void setBpmWheight(double bpmWheight) {
		this.bpmWheight = bpmWheight;
	}
	public double getRmsWheight() {
		return rmsWheight;
	}
	public void setRmsWheight(double rmsWheight) {
		this.rmsWheight = rmsWheight;
	}
	
	public double getStartBpm() {
		return startBpm;
	}
	public void setStartBpm(double startBpm) {
		this.startBpm = startBpm;
	}
	public double getStartBpmWheight() {
		return startBpmWheight;
	}
	public void setStartBpmWheight(double startBpmWheight) {
		this.startBpmWheight = startBpmWheight;
	}

	public double getEndBpm() {
		return endBpm;
	}
	public void setEndBpm(double endBpm) {
		this.endBpm = endBpm;
	}
	public double getEndBpmWheight() {
		return endBpmWheight;
	}
	public void setEndBpmWheight(double endBpmWheight) {
		this.endBpmWheight = endBpmWheight;
	}
	
	public double getStartRms() {
		return startRms;
	}
	public void setStartRms(double startRms) {
		this.startRms = startRms;
	}
	public double getStartRmsWheight() {
		return startRmsWheight;
	}
	public void setStartRmsWheight(double startRmsWheight) {
		this.startRmsWheight = startRmsWheight;
	}

	public double getEndRms() {
		return endRms;
	}
	public void setEndRms(double endRms) {
		this.endRms = endRms;
	}
	public double getEndRmsWheight() {
		return endRmsWheight;
	}
	public void setEndRmsWheight(double endRmsWheight) {
		this.endRmsWheight = endRmsWheight;
	}
	
  public int getMaxIterations() {
		return maxIterations;
	}
	/**
	 * Stored as given, so zero or negative limits are not rejected here.
	 */
	public void setMaxIterations(int maxIterations) {
		this.maxIterations = maxIterations;
	}
	public long getTimeoutMillis() {
		return timeoutMillis;
	}
	public void setTimeoutMillis(long timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}

	/**
	 * Returns the constant directly, independent of any instance's current weights.
	 */
	public static double getNormalWeight() {
		return NORMAL_WEIGHT;
	}
	
	public static double getNormalBpm() {
		return NORMAL_BPM;
	}
	
}
