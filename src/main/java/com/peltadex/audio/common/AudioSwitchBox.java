/*
 * Copies one selected input SampleBuffer into one selected output SampleBuffer on each process
 * call, and lets another thread change the selection through the switch methods. Those methods
 * only check and store pending indices and raise the volatile update flag. process picks the
 * indices up at the start of its next call, clears the output it stops writing, and zeroes the new
 * output when the chosen input is null. Every buffer must report the same channel count.
 */
package com.peltadex.audio.common;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

/**
 * {@link AudioProcessor} that can switch between one of the many samplebuffers thru 
 * INPUT and OUTPUT switches.
 */
public class AudioSwitchBox implements AudioProcessor
{
	private final int nc;
	private final SampleBuffer inputs[];
	private final SampleBuffer outputs[];
	private int inputIndex;
	private int outputIndex;
	private SampleBuffer in;
	private SampleBuffer out;
	private volatile boolean update;
	private volatile int newInputIndex;
	private volatile int newOutputIndex;
	
	/**
	 * Takes the channel count from the first non-null input, or from the first output if every
	 * input is null, and throws on any buffer that differs. Null inputs are allowed, but each
	 * output is read and cleared here. Example: inputs of 2, null and 2 channels give 2, and then
	 * a 1-channel output throws.
	 */
	public AudioSwitchBox(SampleBuffer inputs[], int inputIndex, SampleBuffer outputs[], int outputIndex) throws AudioException
	{
		int channels = -1;
		for(int i=0; i<inputs.length; i++) {
			SampleBuffer sb = inputs[i];
			if(sb!=null) {
				int sbChannels = sb.getChannels();
				if(channels<0) channels = sbChannels;
				else if(sbChannels!=channels) throw new AudioException("Invalid number of audio channels: buf="+sb+", channels="+sbChannels+" != "+channels);
			}
		}
		for(int i=0; i<outputs.length; i++) {
			SampleBuffer sb = outputs[i];
			int sbChannels = sb.getChannels();
			if(channels<0) channels = sbChannels;
			else if(sbChannels!=channels) throw new AudioException("Invalid number of audio channels: buf="+sb+", channels="+sbChannels+" != "+channels);
			sb.clear(0, sb.getSamples());
		}
		// channels is still -1 when every input is null and outputs is empty, so this rejects that
		// case as well as zero-channel buffers.
		if(channels<1) throw new AudioException("Invalid number of audio channels: "+channels);
		this.nc = channels;
		this.inputs = inputs;
		this.outputs = outputs;
		
		this.inputIndex = inputIndex;
		this.outputIndex = outputIndex;
		this.in = inputs[inputIndex];
		this.out = outputs[outputIndex];
		
		this.newInputIndex = inputIndex;
		this.newOutputIndex = outputIndex;
		this.update = false;
	}
	
	public void process(long time, int frames) throws AudioException
	{
		// Samples to copy are frames times channels: 256 stereo frames copy 512 samples.
		int n = frames*nc;
		
		if(update==true) {
			
			// Backup previous output
			SampleBuffer oldOut = this.out;
			
			// Take over the new values.
			this.update = false;
			// update is cleared before the pending indices are read, so a switch made after that
			// sets the flag again and is applied on the next call instead of being lost.
			this.inputIndex = newInputIndex;
			this.outputIndex = newOutputIndex;
			this.in = inputs[inputIndex];
			this.out = outputs[outputIndex];
			
			// null values means 0 in and out
			if(this.in==null) {
				// The copy below is skipped while the input is null, so the new output is zeroed
				// once here and then stays silent.
				out.clear(0, out.getSamples());
			}

			// Clear something that was last time output.
			if(oldOut!=null && oldOut!=this.out) {
				oldOut.clear(0, oldOut.getSamples());
			}
		}
		
		// Actually copy
		if(this.in!=null) {
			this.out.set(0, this.in, 0, n);
		}
	}
	
	public void shutdown() throws AudioException
	{
	}
	
	public void switchInput(int newInputIndex)
	{
		// Keeps the pending output index, not the one process is using, so an output switch that
		// has not been applied yet is kept.
		switchInputOutput(newInputIndex, this.newOutputIndex);
	}
	
	public void switchOutput(int newOutputIndex)
	{
		switchInputOutput(this.newInputIndex, newOutputIndex);
	}
	
	// Changes the state atomically
	public void switchInputOutput(int newInputIndex, int newOutputIndex)
	{
		if(newInputIndex<0 || newInputIndex>=inputs.length) throw new IllegalArgumentException("Invalid new input index: "+newInputIndex);
		if(newOutputIndex<0 || newOutputIndex>=outputs.length) throw new IllegalArgumentException("Invalid new output index: "+newOutputIndex);
		this.newInputIndex = newInputIndex;
		this.newOutputIndex = newOutputIndex;
		this.update = true;
	}
}
