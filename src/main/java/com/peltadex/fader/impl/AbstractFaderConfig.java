/*
 * Describes one fader's settings: name, numeric type code, enabled flag, channel mask, reverse
 * flag, starting value and volume curve. The static helpers convert between type codes 0 to 4, the
 * unspecified code -1, and their display names. Instances can be serialized without their runtime
 * id. cloneFaderConfig starts from a field-by-field copy and then gives the copy its own curve.
 * Subclasses inherit the getters, setters and an equals that compares every field except the
 * runtime id.
 */
package com.peltadex.fader.impl;

import com.peltadex.fader.FaderConfig;
import com.peltadex.fader.FaderCurve;

import java.io.Serializable;

/**
 * The Abstract Fader Config class
 */
public abstract class AbstractFaderConfig implements FaderConfig,
        Serializable, Cloneable {

	private static final long serialVersionUID = 4644459274010920551L;

	public final static String TYPENAME_UNSPECIFIED = "<null>";
	public final static String TYPENAME_LINE_FADER = "Line-Fader";
	public final static String TYPENAME_CROSS_FADER_LEFT_DECK = "Cross-Fader (Left Deck)";
	public final static String TYPENAME_CROSS_FADER_RIGHT_DECK = "Cross-Fader (Right Deck)";
	public final static String TYPENAME_BALANCE_FADER_LEFT_CHANNEL = "Balance-Fader (Left Channel)";
	public final static String TYPENAME_BALANCE_FADER_RIGHT_CHANNEL = "Balance-Fader (Right Channel)";

	/**
	 * Transient, so it is null after deserialization; a clone keeps the same reference.
	 */
	private transient Object runtimeId;
	private String faderName;
	private int faderType;
	private boolean faderEnabled = true;
	private int channelMask;
	private boolean reverseMode;
	private float initValue = 0.5f;
	/**
	 * Each new instance builds its own default curve, so two configs never start out sharing one
	 * curve object.
	 */
	private FaderCurve faderCurve = FaderCurveUtil.createDefaultFaderCurve(
	        "New Fader Curve", false);

	/**
	 * Returns a new array on each call, so callers may modify it; -1 is not included.
	 */
	public static int[] getFaderTypes() {
		return new int[] { 0, 1, 2, 3, 4 };
	}

	/**
	 * Codes outside -1..4 fall through to a generated label, e.g. 7 gives "FaderType#7", which
	 * getFaderType does not map back and returns -1 for.
	 */
	public static String getFaderTypeName(final int faderType) {
		switch (faderType) {
			case -1:
				return TYPENAME_UNSPECIFIED;
			case 0:
				return TYPENAME_LINE_FADER;
			case 1:
				return TYPENAME_CROSS_FADER_LEFT_DECK;
			case 2:
				return TYPENAME_CROSS_FADER_RIGHT_DECK;
			case 3:
				return TYPENAME_BALANCE_FADER_LEFT_CHANNEL;
			case 4:
				return TYPENAME_BALANCE_FADER_RIGHT_CHANNEL;
			default:
				return "FaderType#" + faderType;
		}
	}

	/**
	 * Matching ignores case, so "line-fader" gives 0. A null argument becomes the string "null"
	 * and, like "<null>" or any unknown text, returns -1.
	 */
	public static int getFaderType(final Object faderTypeName) {
		final String s = String.valueOf(faderTypeName);
		if (TYPENAME_LINE_FADER.equalsIgnoreCase(s)) {
			return 0;
		} else if (TYPENAME_CROSS_FADER_LEFT_DECK.equalsIgnoreCase(s)) {
			return 1;
		} else if (TYPENAME_CROSS_FADER_RIGHT_DECK.equalsIgnoreCase(s)) {
			return 2;
		} else if (TYPENAME_BALANCE_FADER_LEFT_CHANNEL.equalsIgnoreCase(s)) {
			return 3;
		} else if (TYPENAME_BALANCE_FADER_RIGHT_CHANNEL.equalsIgnoreCase(s)) {
			return 4;
		} else {
			return -1;
		}
	}

	/**
	 * super.clone copies every field, including the curve reference; the steps below replace that
	 * shared curve with a copy.
	 */
	public FaderConfig cloneFaderConfig() throws CloneNotSupportedException {
		final AbstractFaderConfig clone = (AbstractFaderConfig) super.clone();
		// DO NOT clone runtimeId because it is transient and a temporary
		// value at runtime only.
		clone.runtimeId = runtimeId;
		FaderCurve curve = faderCurve;
		if (curve != null) {
			// AbstractFaderCurve instances copy themselves. Any other FaderCurve is copied by
			// formatting it to text and parsing the text back.
			if (curve instanceof AbstractFaderCurve) {
				final AbstractFaderCurve afc = (AbstractFaderCurve) curve;
				curve = afc.cloneFaderCurve();
			} else {
				final String curveStr = FaderCurveUtil.formatFaderCurve(curve);
				curve = FaderCurveUtil.parseFaderCurve(curveStr);
			}
			// Skipped when the curve is null, so the clone keeps the null copied by super.clone.
			clone.setFaderCurve(curve);
		}
		return clone;
	}

	public Object getRuntimeId() {
		return runtimeId;
	}

	public void setRuntimeId(final Object runtimeId) {
		this.runtimeId = runtimeId;
	}

	public String getFaderName() {
		return faderName;
	}

	public void setFaderName(final String faderName) {
		this.faderName = faderName;
	}

	public int getFaderType() {
		return faderType;
	}

	public void setFaderType(final int faderType) {
		this.faderType = faderType;
	}

	public boolean isFaderEnabled() {
		return faderEnabled;
	}

	public void setFaderEnabled(final boolean faderEnabled) {
		this.faderEnabled = faderEnabled;
	}

	public int getChannelMask() {
		return channelMask;
	}

	public void setChannelMask(final int channelMask) {
		this.channelMask = channelMask;
	}

	public boolean isReverseMode() {
		return reverseMode;
	}

	public void setReverseMode(final boolean reverseMode) {
		this.reverseMode = reverseMode;
	}

	public float getInitValue() {
		return initValue;
	}

	public void setInitValue(final float initValue) {
		this.initValue = initValue;
	}

	public FaderCurve getFaderCurve() {
		return faderCurve;
	}

	public void setFaderCurve(final FaderCurve faderCurve) {
		this.faderCurve = faderCurve;
	}

	/**
	 * Equal only for the exact same runtime class. All fields except runtimeId must match.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final AbstractFaderConfig other = (AbstractFaderConfig) obj;
		if (channelMask != other.channelMask) {
			return false;
		}
		if (faderCurve == null) {
			if (other.faderCurve != null) {
				return false;
			}
		} else if (!faderCurve.equals(other.faderCurve)) {
			return false;
		}
		if (faderEnabled != other.faderEnabled) {
			return false;
		}
		if (faderName == null) {
			if (other.faderName != null) {
				return false;
			}
		} else if (!faderName.equals(other.faderName)) {
			return false;
		}
		if (faderType != other.faderType) {
			return false;
		}
		// Comparing the bit patterns makes NaN equal NaN and treats 0.0f and -0.0f as different.
		if (Float.floatToIntBits(initValue) != Float
		        .floatToIntBits(other.initValue)) {
			return false;
		}
		if (reverseMode != other.reverseMode) {
			return false;
		}
		return true;
	}
}
