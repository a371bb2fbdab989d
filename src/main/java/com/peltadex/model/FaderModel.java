package com.peltadex.model;

import com.dravivik.util.sound.SampleModel;

import java.io.IOException;

/**
 * Same shape as AudioModel, but getValues fills a float array instead of a double one.
 */
public interface FaderModel extends LineModel, SampleModel {

	long getFrameLength();

	/**
	 * Retrieves the absolute value of the samples at the specified position. The
	 * array "result" of length "Count" is used to contain the samples.
	 */
	void getValues(double pos, double step, float[] result, int offset, int count)
			throws IOException;

}
