/*
 * Maps a fader position to a volume and supplies a copy of itself.
 */
package com.peltadex.fader;

public interface FaderCurve
{
	float getVolume(float position);

	FaderCurve cloneFaderCurve() throws CloneNotSupportedException;
}
