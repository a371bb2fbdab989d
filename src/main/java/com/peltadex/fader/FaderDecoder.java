/*
 * Holds a channel count with arrays of fader configurations and volume shaders, each read and
 * replaced as a whole.
 */
package com.peltadex.fader;

public interface FaderDecoder
{
	int getChannelCount();

	void setChannelCount(int channelCount);

	FaderConfig[] getFaderConfigArray();

	void setFaderConfigArray(FaderConfig[] faderConfigArray);

	VolumeShader[] getVolumeShaderArray();

	void setVolumeShaderArray(VolumeShader[] volumeShaderArray);

}
