/*
 * Mixes several channels into left and right outputs. Each sample first passes through its
 * MixerChannel, then the channel outputs are summed with per-channel left and right gains and
 * scaled by a left and right master gain. The setters only change target values; during process
 * every gain moves a fixed fraction 1/div of the way to its target per sample, so changes glide
 * instead of jumping.
 */
package com.peltadex.audio.common;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

import java.util.Arrays;

public class StereoMixer implements AudioProcessor {
	
	private final MixerChannel[] mc;
	
	private final int nc;
	
	/**
	 * div is volumeAdjustSamples and mul is div-1; each step computes g = (g*mul + target)/div.
	 */
	private final int div, mul;
	
	private final double[] lPan, lPanNew, rPan, rPanNew;

	/**
	 * Current master gains and their targets; current values start at 0 and targets at 1, so
	 * output fades in from silence.
	 */
	private double lVol, lVolNew, rVol, rVolNew;
	
	private final SampleBuffer[] channelInputs;
	
	private final SampleBuffer[] channelOutputs;
	
	private final SampleBuffer leftMixOutput;
	
	private final SampleBuffer rightMixOutput;
	
	public StereoMixer(
			
			MixerChannel[] mixerChannels,
			SampleBuffer[] channelInputs,
			SampleBuffer[] channelOutputs,
			SampleBuffer leftMixOutput,
			SampleBuffer rightMixOutput,
			int volumeAdjustSamples
			
			) {
		
		mc=mixerChannels;
		
		nc=mixerChannels.length;
		
		if(nc<1)
			throw new IllegalArgumentException("Invalid number of mixer channels: "+nc+" < 1");

		
		// With div at least 2, each step moves a gain by 1/div of its distance to the target: for
		// div = 2 a gain goes 0, 0.5, 0.75, 0.875.
		if(volumeAdjustSamples<2)
			throw new IllegalArgumentException("Invalid volume adjustment samples: "+volumeAdjustSamples+" < "+2);

		
		this.channelInputs=channelInputs;
		this.channelOutputs=channelOutputs;
		this.leftMixOutput=leftMixOutput;
		this.rightMixOutput=rightMixOutput;
		
		div=volumeAdjustSamples;
		mul=div-1;
		
		lVol=0.0;
		rVol=0.0;
		
		lVolNew=1.0;
		rVolNew=1.0;
		
		lPan=new double[nc];
		rPan=new double[nc];
		
		lPanNew=new double[nc];
		rPanNew=new double[nc];

		Arrays.fill(lPan, 0.0);
		Arrays.fill(rPan, 0.0);

		Arrays.fill(lPanNew, 1.0);
		Arrays.fill(rPanNew, 1.0);
				
	}

	
	public int getChannelCount(){
		
		return nc;
		
	}

	
	/**
	 * Returns the target gain, not the value currently applied while it is still gliding.
	 */
	public double getChannelVolumeLeft(int i){
		
		return lPanNew[i];
		
	}


	public double getChannelVolumeRight(int i){
		
		return rPanNew[i];
		
	}


	public void setChannelVolumeLeft(int i, double v){
		
		lPanNew[i]=v;
		
	}


	public void setChannelVolumeRight(int i, double v){
		
		rPanNew[i]=v;
		
	}


	public void setChannelVolume(int i, double lv, double rv){
		
		lPanNew[i]=lv;
		rPanNew[i]=rv;
		
	}


	public double getMasterVolumeLeft(){
		
		return lVolNew;
		
	}


	public double getMasterVolumeRight(){
		
		return rVolNew;
		
	}


	public void setMasterVolumeLeft(double v){
		
		lVolNew=v;
		
	}


	public void setMasterVolumeRight(double v){
		
		rVolNew=v;
		
	}


	/**
	 * Runs every MixerChannel from in[k] to out[k] first, so both arrays need an entry for each
	 * channel before the mix reads the outputs.
	 */
	public void process(long time, int frames) throws AudioException {
		
		final SampleBuffer[] in=channelInputs;
		
		final SampleBuffer[] out=channelOutputs;

		final int nc=this.nc;
		
		int k;
		
		for (k = 0; k < nc; k++) {

			mc[k].process(in[k], out[k], frames);
			
		}

		final SampleBuffer lb=leftMixOutput;
		final SampleBuffer rb=rightMixOutput;
		
		final SampleBuffer fo=out[0];
		
		final double[] lPan=this.lPan;
		final double[] rPan=this.rPan;
		final double[] lPanNew=this.lPanNew;
		final double[] rPanNew=this.rPanNew;
		
		final int mul=this.mul, div=this.div;
		
		// mix channels; pan and master volumes glide towards their new values per sample
		for (int i = 0; i < frames; i++) {
			
			// Channel 0 is handled outside the inner loop to start the sums; the constructor
			// guarantees it exists.
			double x=fo.getDouble(i);
			
			// Each sample uses a gain's value from before this step, then the gain moves toward
			// its target.
			double l=x*lPan[0];
			double r=x*rPan[0];
			
			lPan[0]=(lPan[0]*mul+lPanNew[0])/div;
			rPan[0]=(rPan[0]*mul+rPanNew[0])/div;
			
			for (k = 1; k < nc; k++) {
				
				x=out[k].getDouble(i);
				
				l+=(x*lPan[k]);
				r+=(x*rPan[k]);
				
				lPan[k]=(lPan[k]*mul+lPanNew[k])/div;
				rPan[k]=(rPan[k]*mul+rPanNew[k])/div;
				
			}
			
			// Master gains scale the summed mix and glide like the channel gains, once per frame.
			lb.set(i, l*lVol);
			rb.set(i, r*rVol);
			
			lVol=(lVol*mul+lVolNew)/div;
			rVol=(rVol*mul+rVolNew)/div;
			
			
		}
		
	}

	
	public void shutdown() throws AudioException {
		
	}

	
}
