/*
 * Parameter set for one LFSR-based timecode, covering display text, code size and rate, LFSR
 * settings, lengths, channel switch flags and signal levels. Getters are public and setters
 * protected, so values are fixed by subclasses in their constructors, as every format class here
 * does, or opened up through CustomLfsrTimecodeDefinition. The copy constructor duplicates every
 * value of another definition, which lets a format take a snapshot of a mutable one.
 */
package com.peltadex.timecode.common;

public abstract class LfsrTimecodeDefinition {
	
	/**
	 * Short name of this format.
	 */
	private String name;
	
	/**
	 * Title/description of the format users can see.
	 */
	private String title;
	
	/**
	 * Number of bits in timecode. Note: 0 = relative mode.
	 */
	private int bits;
	
	/**
	 * Timecode resolution in Hz.
	 */
	private int resolution;

	/**
	 * LFSR:Seed
	 */
	private int seed;
	
	/**
	 * LFSR:Taps
	 */
	private int taps;
	
	/**
	 * Full length.
	 */
	private int length;
	
	/**
	 * Safe length.
	 */
	private int safe;
	
	/**
	 * Switch phase flag.
	 */
	private boolean switchPhase;
	
	/**
	 * Switch primary channel flag.
	 */
	private boolean switchPrimary;

	/**
	 * Switch polarity flag.
	 */
	private boolean switchPolarity;

	/**
	 * Overall signal amplitude.
	 */
	private double amp = 0.5D;
	
	/**
	 * Amplitude of zero bits.
	 */
	private double amp0 = 0.75D;
	
	/**
	 * Amplitude of one bits.
	 */
	private double amp1 = 1.0D;
	
	/**
	 * Angle between channels.
	 */
	private double angle = 0.0D;
	
	/**
	 * Range.
	 */
	private double range = 0.25D;
	
	/**
	 * Lead-in.
	 */
	private double leadIn = 0.0D;
	

	// PROTECTED CONSTRUCTOR:
	protected LfsrTimecodeDefinition() {
		// Repeats the field initialisers, so a fresh definition has a null name and title, zero
		// ints, false flags, amp 0.5, amp0 0.75, amp1 1.0, angle 0, range 0.25 and lead-in 0 until
		// a subclass overwrites them.
		name = null;
		title = null;
		bits = 0;
		resolution = 0;
		seed = 0;
		taps = 0;
		length = 0;
		safe = 0;
		switchPhase = false;
		switchPrimary = false;
		switchPolarity = false;
		amp = 0.5D;
		amp0 = 0.75D;
		amp1 = 1.0D;
		angle = 0.0D;
		range = 0.25D;
		leadIn = 0.0D;
	}
	
	/**
	 * Copies all values, name through leadIn, from the given definition.
	 */
	protected LfsrTimecodeDefinition(LfsrTimecodeDefinition def) {
		// Defaults are set first and then overwritten one by one; a null def throws
		// NullPointerException at the first getter call.
		this();
		// Values are read through the public getters, so a subclass of def that overrides a getter
		// decides what is copied.
		name = def.getName();
		title = def.getTitle();
		bits = def.getBits();
		resolution = def.getResolution();
		seed = def.getSeed();
		taps = def.getTaps();
		length = def.getLength();
		safe = def.getSafe();
		switchPhase = def.isSwitchPhase();
		switchPrimary = def.isSwitchPrimary();
		switchPolarity = def.isSwitchPolarity();
		amp = def.getAmp();
		amp0 = def.getAmp0();
		amp1 = def.getAmp1();
		angle = def.getAngle();
		range = def.getRange();
		leadIn = def.getLeadIn();
	}


	/**
	 * LfsrTimecodeFormat copies this into the format's own name at construction.
	 */
	public String getName() {
		return name;
	}

	
	protected void setName(String name) {
		this.name = name;
	}


	public String getTitle() {
		return title;
	}


	protected void setTitle(String title) {
		this.title = title;
	}


	/**
	 * Zero means relative mode; the list renderer shows a bit count only when this is above zero.
	 */
	public int getBits() {
		return bits;
	}


	protected void setBits(int bits) {
		this.bits = bits;
	}


	/**
	 * Shown as Hz in the list tooltip, e.g. 1000 gives "(1000 Hz. …".
	 */
	public int getResolution() {
		return resolution;
	}


	protected void setResolution(int resolution) {
		this.resolution = resolution;
	}


	public int getSeed() {
		return seed;
	}


	protected void setSeed(int seed) {
		this.seed = seed;
	}


	public int getTaps() {
		return taps;
	}


	protected void setTaps(int taps) {
		this.taps = taps;
	}


	public int getLength() {
		return length;
	}


	protected void setLength(int length) {
		this.length = length;
	}


	/**
	 * Each format here that sets it gives a value below its length, e.g. 707000 of 712000 or
	 * 300000 of 360000.
	 */
	public int getSafe() {
		return safe;
	}


	protected void setSafe(int safe) {
		this.safe = safe;
	}


	public boolean isSwitchPhase() {
		return switchPhase;
	}


	protected void setSwitchPhase(boolean switchPhase) {
		this.switchPhase = switchPhase;
	}
	

	public boolean isSwitchPrimary() {
		return switchPrimary;
	}


	protected void setSwitchPrimary(boolean switchPrimary) {
		this.switchPrimary = switchPrimary;
	}


	public boolean isSwitchPolarity() {
		return switchPolarity;
	}


	protected void setSwitchPolarity(boolean switchPolarity) {
		this.switchPolarity = switchPolarity;
	}


	public double getAmp() {
		return amp;
	}


	protected void setAmp(double amp) {
		this.amp = amp;
	}


	public double getAmp0() {
		return amp0;
	}


	protected void setAmp0(double amp0) {
		this.amp0 = amp0;
	}


	public double getAmp1() {
		return amp1;
	}


	protected void setAmp1(double amp1) {
		this.amp1 = amp1;
	}


	public double getAngle() {
		return angle;
	}


	protected void setAngle(double angle) {
		this.angle = angle;
	}


	public double getRange() {
		return range;
	}


	protected void setRange(double range) {
		this.range = range;
	}


	public double getLeadIn() {
		return leadIn;
	}


	protected void setLeadIn(double leadIn) {
		this.leadIn = leadIn;
	}


}
