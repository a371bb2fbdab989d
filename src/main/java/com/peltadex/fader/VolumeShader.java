/*
 * Interface for a volume component that is set up through paired getters and setters for sample
 * rate, output buffer layout, volume factor, channel mask, volume, velocity and faders, and is
 * then driven by reset, seek, move and produce.
 */
package com.peltadex.fader;

public interface VolumeShader
{
	double getSampleRate();

	void setSampleRate(double sampleRate);

	double[] getOutputBuffer();

	void setOutputBuffer(double[] outputBuffer);

	int getOutputOffset();

	void setOutputOffset(int outputOffset);

	int getOutputChannels();

	void setOutputChannels(int outputChannels);

	double getVolumeFactor();

	void setVolumeFactor(double volumeFactor);

	int getChannelMask();

	void setChannelMask(int channelMask);

	double getVolume();

	void setVolume(double volume);

	double getVelocity();

	void setVelocity(double velocity);

	int getEventQueueSize();

	void setEventQueueSize(int eventQueueSize);

	Fader[] getFaders();

	void setFaders(Fader[] faders);

	double getInitVolume();

	void reset(double volume);

	double seek();

	boolean move(long postion);

	void produce(long frames, int outputOffset);
}
