package com.peltadex.scratch;

import com.dravivik.util.sound.SampleModel;

/**
 * Model for audio scratch data.
 * 
 */
public interface AudioScratchModel extends ScratchModel {
	/**
	 * Get number of channels.
	 */
	public int getChannels();
	/**
	 * Get audio sample model.
	 */
	public SampleModel getAudioModel();
	/**
	 * Get interpolated buffer.
	 * @param time0  Starting offset in SampleModel.
	 * @param time1  Ending offset in SampleModel.
	 * @param out    Interpolated resultant buffer.
	 * @param offset Starting index in out.
	 */
	public void get(double time0, double time1, double[] out, int offset);
	/**
	 * Get anchor point.
	 */
	public double getAnchor();
	/**
	 * Set anchor point.
	 */
	public void setAnchor(double offset);
	/**
	 * Get desired origin.
	 */
	public double getOrigin();
	/**
	 * Set desired origin.
	 */
	public void setOrigin(double offset);
	/**
	 * Get duration.
	 */
	public double getDuration();
	/**
	 * Get source beats per minute.
	 */
	public double getBPM();
}
