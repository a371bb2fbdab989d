/*
 * Read-only settings for one fader, such as type code, channel mask, reverse mode, starting value
 * and volume curve, plus the shared constants for type codes and masks.
 */
package com.peltadex.fader;

public interface FaderConfig
{
	static final int TYPE_UNSPECIFIED = -1;
	static final int TYPE_LINE_FADER = 0;
	static final int TYPE_CROSS_FADER_LEFT_DECK = 1;
	static final int TYPE_CROSS_FADER_RIGHT_DECK = 2;
	static final int TYPE_BALANCE_FADER_LEFT_CHANNEL = 3;
	static final int TYPE_BALANCE_FADER_RIGHT_CHANNEL = 4;

	/**
	 * -1 has every bit set, so Fader.areAllChannelsMasked returns true for it at any channel
	 * count.
	 */
	static final int MASK_ALL = -1;
	static final int MASK_NONE = 0;
	static final int MASK_CHANNEL_LEFT = 1;
	static final int MASK_CHANNEL_RIGHT = 2;

	FaderConfig cloneFaderConfig() throws CloneNotSupportedException;

	String getFaderName();

	int getFaderType();

	boolean isFaderEnabled();

	int getChannelMask();

	boolean isReverseMode();

	float getInitValue();

	FaderCurve getFaderCurve();

}
