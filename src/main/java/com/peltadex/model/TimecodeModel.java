package com.peltadex.model;

import com.dravivik.util.sound.SampleModel;

import java.io.IOException;

/**
 * Unlike AudioModel's doc, result here needs room for offset plus count entries.
 */
public interface TimecodeModel extends LineModel, SampleModel {

	long getFrameLength();

	/**
	 * Retrieves absolute values of the samples for one channel at the specified position.
	 * The array "result" of minimum length count + offset is used to store the samples.
	 */
	void getValues(double pos, double step, double[] result, int offset, int count)
			throws IOException;

}
