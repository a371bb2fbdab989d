package com.peltadex.waxlab.impl;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioProcessor;

/**
 * Tracks sample joiner
 * from multiple sample buffer sources into one sample buffer target.
 */
public class WaxLabAudioJoinerInfo {

	/**
	 * Input buffers joined by joiner.
	 */
	private final SampleBuffer[] inputs;	
	
	/**
	 * Output buffer joined by joiner.
	 */
	private final SampleBuffer output;	
	
	/**
	 * Audio processor(chain) to use.
	 */
	private final AudioProcessor joiner;

	/**
	 * Used count of this joiner info during mediation.
	 */
	protected int usedCount;
	
	/**
	 * Creates a new joiner info.
	 * @param inputs input buffers joined by joiner.
	 * @param output output buffer joined by joiner.
	 * @param joiner audio processor(chain) to use
	 */
	public WaxLabAudioJoinerInfo
	( SampleBuffer[] inputs, SampleBuffer output, AudioProcessor joiner ) {
		// The arrays and buffers are stored by reference. sameInputs compares against this exact
		// array, so the caller must not change it afterwards.
		this.inputs = inputs;
		this.output = output;
		this.joiner = joiner;
	}

	/**
	 * Returns the input buffers joined by joiner.
	 * @return the input buffers joined by joiner.
	 */
	public final SampleBuffer[] getInputs() {
		return inputs;
	}

	/**
	 * Returns the output buffer joined by joiner.
	 * @return the output buffer joined by joiner.
	 */
	public final SampleBuffer getOutput() {
		return output;
	}

	/**
	 * Returns the audio processor(chain) to use.
	 * @return the audio processor(chain) to use
	 */
	public final AudioProcessor getJoiner() {
		return joiner;
	}

	/**
	 * Compares the input buffers of this joiner with the given buffers by identity.
	 * @param inputs input buffers to compare against
	 * @return true, if both arrays hold the same buffers in the same order, false otherwise
	 */
	public boolean sameInputs( SampleBuffer[] inputs ) {
		// get input num
		int num = inputs.length;
		// bail out if "some" buffer input is unexpected
		if ( num != this.inputs.length ) return false;
		// check all inputs: bail out if "some" buffer input is unexpected
		for ( int i = 0; i < num; i++ ) {
			// Buffers are compared by identity, not equals, and order matters: swapping two inputs
			// counts as different. A null argument array throws NullPointerException.
			if ( inputs[i] != this.inputs[i] ) return false;
		}
		// inputs are equal
		return true;
	}

}
