package com.dravivik.util.media.control;

import javax.swing.JSlider;

/**
 * Slider that uses FaderSliderUI and records the time of the last track click.
 */
public class FaderSlider extends JSlider
{
	private static final long serialVersionUID = 1220849189937071662L;
	/**
	 * Long.MIN_VALUE means no track click has been recorded yet.
	 */
	private long trackClickMillis = Long.MIN_VALUE;

	public void updateUI()
	{
		super.updateUI();
		// Replaces the look-and-feel UI installed by super, so the fader UI also survives a
		// look-and-feel change.
		setUI(new FaderSliderUI(this));
	}
	
	public long getTrackClickMillis()
	{
		return trackClickMillis;
	}

	public void setTrackClickMillis(long trackClickMillis)
	{
		this.trackClickMillis = trackClickMillis;
	}
}
