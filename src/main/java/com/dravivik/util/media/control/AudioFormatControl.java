package com.dravivik.util.media.control;

import javax.sound.sampled.AudioFormat;

/**
 * Audio <code>encoding</code>, <code>sampleRate</code> (frame rate), <code>sampleSize</code> (bit depth), <code>channels</code> and <code>bigEndian</code> (byte order).
 *
 */
public interface AudioFormatControl extends EnumControl {

	public AudioFormat getAudioFormat();

	public void setAudioFormat(AudioFormat audioFormat);

	public boolean isAudioFormatSupported(AudioFormat audioFormat);

	/**
	 * May omit the current format, in which case AudioFormatControlPanel appends it to its list.
	 */
	public AudioFormat[] getAudioFormats();

}
