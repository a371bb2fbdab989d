/*
 * Serializable base settings for a scratch line, filled from the constants by the constructor.
 * Every setter stores its value as given without checks, so callers keep pitchMin, pitchFactor and
 * pitchMax in order themselves.
 */
package com.peltadex.waxlab;

import java.io.Serializable;

public abstract class ScratchLineConfig implements LineConfig, Serializable
{
	private static final long serialVersionUID = 8942834313922124512L;
	
	public static final float DEFAULT_VOLUME_FACTOR = 1.0f;
	/**
	 * The default rate is RESAMPLE_OUT, zero; RESAMPLE_NAN is a second marker, and since NaN never
	 * equals itself it must be tested with Float.isNaN, not ==.
	 */
	public static final float RESAMPLE_OUT = 0.0f;
	public static final float RESAMPLE_NAN = Float.NaN;
	public static final int DEFAULT_CUE_POINT_COUNT = 8;
	public static final int DEFAULT_BEAT_SLICE_COUNT = 8;
	public static final double DEFAULT_PITCH_FACTOR = 1.0d;
	/**
	 * The range sits symmetrically around the default factor: the constructor sets pitchMin to 1.0
	 * - 0.08, about 0.92, and pitchMax to about 1.08.
	 */
	public static final double DEFAULT_PITCH_RANGE = 0.08d;
	
	/**
	 * The constructor leaves this unset, so it stays 0 until setPlaybackFrameType is called.
	 */
	private int playbackFrameType;
	private float resampleRate;
	private int cuePointCount;
	private int beatSliceCount;
	/**
	 * Initialised inline, so auto-scrolling starts true.
	 */
	private boolean timecodeAutoScrolling = true;
	private double pitchFactor;
	private double pitchMin;
	private double pitchMax;

	public ScratchLineConfig()
	{
		resampleRate = RESAMPLE_OUT;
		cuePointCount = DEFAULT_CUE_POINT_COUNT;
		beatSliceCount = DEFAULT_BEAT_SLICE_COUNT;
		pitchFactor = DEFAULT_PITCH_FACTOR;
		pitchMin = DEFAULT_PITCH_FACTOR - DEFAULT_PITCH_RANGE;
		pitchMax = DEFAULT_PITCH_FACTOR + DEFAULT_PITCH_RANGE;
	}

	public float getResampleRate()
	{
		return resampleRate;
	}

	public void setResampleRate(float resampleRate)
	{
		this.resampleRate = resampleRate;
	}

	public double getPitchFactor()
	{
		return pitchFactor;
	}

	public void setPitchFactor(double pitchFactor)
	{
		this.pitchFactor = pitchFactor;
	}

	public double getPitchMin()
	{
		return pitchMin;
	}

	public void setPitchMin(double pitchMin)
	{
		this.pitchMin = pitchMin;
	}

	public double getPitchMax()
	{
		return pitchMax;
	}

	public void setPitchMax(double pitchMax)
	{
		this.pitchMax = pitchMax;
	}

	public int getCuePointCount()
	{
		return cuePointCount;
	}

	public void setCuePointCount(int cuePointCount)
	{
		this.cuePointCount = cuePointCount;
	}

	public boolean isTimecodeAutoScrolling()
	{
		return timecodeAutoScrolling;
	}

	public void setTimecodeAutoScrolling(boolean timecodeAutoScrolling)
	{
		this.timecodeAutoScrolling = timecodeAutoScrolling;
	}

	public int getBeatSliceCount()
	{
		return beatSliceCount;
	}

	public void setBeatSliceCount(int beatSliceCount)
	{
		this.beatSliceCount = beatSliceCount;
	}

	public int getPlaybackFrameType()
	{
		return playbackFrameType;
	}

	public void setPlaybackFrameType(int playbackFrameType)
	{
		this.playbackFrameType = playbackFrameType;
	}
}
