/*
 * Audio properties of an entry: tempo in several forms, loudness, format and frame counts,
 * amplitude range, first and last sound times and raw tempo bytes, together with writing the entry
 * to a DataOutput and producing a copy that may throw CloneNotSupportedException.
 */
package com.dravivik.util.media;

import java.io.DataOutput;
import java.io.IOException;

public interface AudioEntry {

  public void writeEntry(DataOutput out) throws IOException;

  public AudioEntry cloneEntry() throws CloneNotSupportedException;

  public double getBpm();

  public double getBpmCustom();

  public double getBpmImport();

  public double getBpmStored();

  public double getRms();

  public double getPeakRms();

  public String getAudioCodec();

  public int getChannels();

  public float getFrameRate();

  public long getFrameCount();

  public int getBitDepth();

  public double getBitRate();

  public long getZeroCrossings();

  public double getMinAmplitude();

  public double getMaxAmplitude();

  public int getNormalized();

  public double getFirstSoundMillis();

  public double getLastSoundMillis();

  public byte[] getTempoData();

}
