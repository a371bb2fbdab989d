package com.peltadex.model;

import com.dravivik.util.sound.SampleModel;

import java.io.IOException;

public interface AudioModel extends LineModel, SampleModel {

	/**
	 * Length counted in frames, next to the nano and unit lengths from LineModel.
	 */
	long getFrameLength();

	/**
	 * Retrieves the absolute value of the samples at the specified position. The
	 * array "result" of length "Count" is used to contain the samples.
	 */
	void getValues(double pos, double step, double[] result, int offset, int count)
			throws IOException;

}
