/*
 * Mutable LFSR definition: each override only widens a protected base setter to public, so code
 * outside the package can fill in a definition field by field. A definition starts either from the
 * base defaults or from a copy of another one. CustomLfsrTimecodeFormat later copies it again, so
 * changes made after that copy do not reach the format.
 */
package com.peltadex.timecode.common;

/**
 * A timecode definition whose values can be set programmatically.
 */
public class CustomLfsrTimecodeDefinition extends LfsrTimecodeDefinition {
	
	/**
	 * Starts from the base defaults: null name and title, every int and flag zero or false, amp
	 * 0.5, amp0 0.75, amp1 1.0, range 0.25.
	 */
	public CustomLfsrTimecodeDefinition() {
		super();
	}
	
	/**
	 * Goes through the base copy constructor, so every value of def is copied.
	 */
	public CustomLfsrTimecodeDefinition(LfsrTimecodeDefinition def) {
		super(def);
	}

	@Override
	public void setName(String name) {
		super.setName(name);
	}

	@Override
	public void setTitle(String title) {
		super.setTitle(title);
	}

	@Override
	public void setBits(int bits) {
		// Zero selects relative mode, as the base field says; the list renderer then prints
		// "relative" instead of a bit count.
		super.setBits(bits);
	}

	@Override
	public void setResolution(int resolution) {
		super.setResolution(resolution);
	}

	@Override
	public void setSeed(int seed) {
		super.setSeed(seed);
	}

	@Override
	public void setTaps(int taps) {
		super.setTaps(taps);
	}

	@Override
	public void setLength(int length) {
		super.setLength(length);
	}

	@Override
	public void setSafe(int safe) {
		super.setSafe(safe);
	}

	@Override
	public void setSwitchPhase(boolean switchPhase) {
		super.setSwitchPhase(switchPhase);
	}

	@Override
	public void setSwitchPrimary(boolean switchPrimary) {
		super.setSwitchPrimary(switchPrimary);
	}

	@Override
	public void setSwitchPolarity(boolean switchPolarity) {
		super.setSwitchPolarity(switchPolarity);
	}

	@Override
	public void setAmp(double amp) {
		super.setAmp(amp);
	}

	@Override
	public void setAmp0(double amp0) {
		super.setAmp0(amp0);
	}

	@Override
	public void setAmp1(double amp1) {
		super.setAmp1(amp1);
	}

	@Override
	public void setAngle(double angle) {
		super.setAngle(angle);
	}

	@Override
	public void setRange(double range) {
		super.setRange(range);
	}

	@Override
	public void setLeadIn(double leadIn) {
		super.setLeadIn(leadIn);
	}
	
}
