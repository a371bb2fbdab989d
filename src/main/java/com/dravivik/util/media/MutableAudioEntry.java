package com.dravivik.util.media;

import java.io.DataInput;
import java.io.IOException;

/**
 * Interface for extendable AudioEntry implementations.
 */
public interface MutableAudioEntry extends AudioEntry {
	/**
	 * Reads the audio entry's data from the data input object.
	 * @param in
	 * @param context
	 * @throws IOException if an I/O error occurs while reading the entry data.
	 */
	void readEntry(DataInput in, MediaContext context)
			throws IOException;

	/**
	 * Merges the values of the specified audio entry into this audio entry.
	 * @param entry
	 * @return true if this entry was modified, or false otherwise
	 * @throws NullPointerException if the specified entry is <code>null</code>
	 */
	boolean mergeEntry(AudioEntry entry);

	void setAudioCodec(String codec);
	void setBitDepth(int bitDepth);
	void setBitRate(double bitRate);	
	void setBpmCustom(double bpm);
	void setBpmImport(double bpm);
	void setBpmStored(double bpm);
	void setChannels(int channels);
	
	void setFrameCount(long frameCount);
	void setFrameRate(float frameRate);
	
	void setPeakRms(double peakRms);
	void setRms(double rms);
	void setZeroCrossings(long zeroCrossings);
	
	void setMinAmplitude(double minAmplitude);
	void setMaxAmplitude(double maxAmplitude);
	
	void setNormalized(int normalized);
	void setFirstSoundMillis(double millis);
	void setLastSoundMillis(double millis);
	
	void setTempoData(byte[] data);

}
