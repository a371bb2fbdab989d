/*
 * Contract for feeding sample buffers to an analysis and then reading back its result.
 */
package com.peltadex.timecode.debug;

import com.dravivik.util.sound.SampleBuffer;

public interface TimecodeAnalyzer
{
	void process(SampleBuffer sb, int count);

	TimecodeAnalyzerResult getResult();
}
