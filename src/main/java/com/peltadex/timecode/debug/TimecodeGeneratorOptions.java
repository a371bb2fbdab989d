/*
 * Mutable holder for the parameters of an LFSR-based timecode: register bits, seed, taps, sequence
 * length, resolution, three switch flags, three amplitudes, an angle and a range. It can be filled
 * from an existing LfsrTimecodeDefinition, changed through its setters and turned back into a
 * fresh CustomLfsrTimecodeDefinition. Only the amplitudes, angle and range have non-zero defaults;
 * the other fields start at zero, false or null.
 */
package com.peltadex.timecode.debug;

import com.peltadex.timecode.common.CustomLfsrTimecodeDefinition;
import com.peltadex.timecode.common.LfsrTimecodeDefinition;

public class TimecodeGeneratorOptions {

	private String	name;

	private int		resolution;

	private int		bits;

	private int		seed;

	private int		taps;

	private int		length;

	private boolean	switchPhase;

	private boolean	switchPrimary;

	private boolean	switchPolarity;

	/**
	 * These defaults apply only to the no-argument constructor; the copying constructor overwrites
	 * them with the values of the definition.
	 */
	private double	amp		= 0.5;

	private double	amp0	= 0.75;

	private double	amp1	= 1;

	private double	angle	= 0;

	private double	range	= 0.25;

	public TimecodeGeneratorOptions() {
		super();
	}

	/**
	 * Constructor passing an {@link LfsrTimecodeDefinition} initialization
	 * object.
	 * 
	 * @param def
	 *            The {@link LfsrTimecodeDefinition} object.
	 */
	public TimecodeGeneratorOptions(LfsrTimecodeDefinition def) {
		// Calling this() first sets up the field defaults, and then every value read from def
		// replaces one of them. def must not be null, because its getters are called right away.
		this();
		setName(def.getName());
		setResolution(def.getResolution());
		setBits(def.getBits());
		setTaps(def.getTaps());
		setSeed(def.getSeed());
		setLength(def.getLength());

		setSwitchPhase(def.isSwitchPhase());
		setSwitchPrimary(def.isSwitchPrimary());
		setSwitchPolarity(def.isSwitchPolarity());

		setAmp(def.getAmp());
		setAmp0(def.getAmp0());
		setAmp1(def.getAmp1());

		setAngle(def.getAngle());
		setRange(def.getRange());
	}

	/**
	 * Create a timecode definition from this options.
	 * 
	 * @return The {@link LfsrTimecodeDefinition}.
	 */
	public LfsrTimecodeDefinition createLfsrTimecodeDefinition() {
		// Each call builds a new definition object, so options changed afterwards do not reach a
		// definition that was already returned.
		CustomLfsrTimecodeDefinition def = new CustomLfsrTimecodeDefinition();
		def.setName(name);
		def.setResolution(resolution);
		def.setBits(bits);
		def.setTaps(taps);
		def.setSeed(seed);
		def.setLength(length);
		// The options have no separate safe value, so the definition gets the sequence length as
		// its safe value. A safe value of a source definition that differs from its length does
		// not survive a round trip through this class.
		def.setSafe(length);

		def.setSwitchPhase(switchPhase);
		def.setSwitchPrimary(switchPrimary);
		def.setSwitchPolarity(switchPolarity);

		// The amplitude, angle and range values are copied as they are, with no range check in
		// either direction.
		def.setAmp(amp);
		def.setAmp0(amp0);
		def.setAmp1(amp1);

		def.setAngle(angle);
		def.setRange(range);
		return def;
	}

	public int getResolution() {
		return resolution;
	}

	public void setResolution(int resolution) {
		this.resolution = resolution;
	}

	public int getBits() {
		return bits;
	}

	public void setBits(int bits) {
		this.bits = bits;
	}

	public int getSeed() {
		return seed;
	}

	public void setSeed(int seed) {
		this.seed = seed;
	}

	public int getTaps() {
		return taps;
	}

	public void setTaps(int taps) {
		this.taps = taps;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public boolean isSwitchPhase() {
		return switchPhase;
	}

	public void setSwitchPhase(boolean switchPhase) {
		this.switchPhase = switchPhase;
	}

	public boolean isSwitchPrimary() {
		return switchPrimary;
	}

	public void setSwitchPrimary(boolean switchPrimary) {
		this.switchPrimary = switchPrimary;
	}

	public boolean isSwitchPolarity() {
		return switchPolarity;
	}

	public void setSwitchPolarity(boolean switchPolarity) {
		this.switchPolarity = switchPolarity;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getAmp() {
		return amp;
	}

	public void setAmp(double amp) {
		this.amp = amp;
	}

	public double getAmp0() {
		return amp0;
	}

	public void setAmp0(double amp0) {
		this.amp0 = amp0;
	}

	public double getAmp1() {
		return amp1;
	}

	public void setAmp1(double amp1) {
		this.amp1 = amp1;
	}

	public double getAngle() {
		return angle;
	}

	public void setAngle(double angle) {
		this.angle = angle;
	}

	public double getRange() {
		return range;
	}

	public void setRange(double range) {
		this.range = range;
	}

}
