/*
 * Interleaves two mono sample buffers into one stereo buffer, taking frame i of the left and right
 * inputs into output slots 2i and 2i+1.
 */
package com.peltadex.audio.common;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

public class StereoJoiner implements AudioProcessor {

	private final SampleBuffer l, r;
	
	private final SampleBuffer s;
	
	public StereoJoiner(SampleBuffer leftInput, SampleBuffer rightInput, SampleBuffer stereoOutput) {
		
		l=leftInput;
		r=rightInput;
		s=stereoOutput;
		
	}
	
	/**
	 * For n = 2 the output holds L0, R0, L1, R1; the stereo buffer must hold at least 2n samples.
	 */
	public void process(long time, int n) throws AudioException {
		
		SampleBuffer l=this.l, r=this.r, s=this.s;

		// interleave left and right samples into the stereo buffer
		int o=0;
		for (int i = 0; i < n; i++) {
			
			s.set(o++, l.getDouble(i));
			s.set(o++, r.getDouble(i));
			
		}
		
	}

	public void shutdown() throws AudioException {
	}

}
