/*
 * Holds the selected AudioFormat and the list of offered formats for an audio format control, plus
 * static helpers that write a format to Properties under a key prefix, read it back, and compare
 * two formats field by field. setAudioFormat compares the new format with the current one through
 * isAudioFormatEqual. Only on a change does it store the format, pass it to the subclass through
 * applyAudioFormat and notify listeners. The generic getValue, setValue and getValues calls map
 * onto the format-specific ones. Every format counts as supported unless a subclass overrides
 * isAudioFormatSupported.
 */
package com.dravivik.util.media.control;

import java.util.Properties;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioFormat.Encoding;

public abstract class AbstractAudioFormatControl extends AbstractControl implements AudioFormatControl {

	private static final float DEFAULT_AUDIO_FRAME_RATE = 44100;

	private static final float[] COMMON_AUDIO_FRAME_RATES = new float[] { 44100, 48000, 88200, 96000 };

	/**
	 * Returns a fresh copy each time, so callers cannot alter the shared table.
	 */
	public static float[] getCommonAudioFrameRates() {
		final float[] rates = new float[COMMON_AUDIO_FRAME_RATES.length];
		System.arraycopy(COMMON_AUDIO_FRAME_RATES, 0, rates, 0, rates.length);
		return rates;
	}

	public static float getDefaultAudioFrameRate() {
		return DEFAULT_AUDIO_FRAME_RATE;
	}

	/**
	 * Writes each field as text under keyPrefix plus a fixed name, and a null format yields empty
	 * Properties. bigEndian is written only when true, which parseAudioFormatProperties reads back
	 * as false when the key is absent.
	 */
	public static Properties getAudioFormatProperties(final AudioFormat format, final String keyPrefix) {
		final Properties props = new Properties();
		if (format != null) {
			props.setProperty(keyPrefix + "encoding", String.valueOf(format.getEncoding()));
			props.setProperty(keyPrefix + "frameRate", String.valueOf(format.getFrameRate()));
			props.setProperty(keyPrefix + "channels", String.valueOf(format.getChannels()));
			props.setProperty(keyPrefix + "bitDepth", String.valueOf(format.getSampleSizeInBits()));
			if (format.isBigEndian()) {
				props.setProperty(keyPrefix + "bigEndian", String.valueOf(format.isBigEndian()));
			}
		}
		return props;
	}

	/**
	 * Matches text, ignoring case, against the names of the four standard encodings and returns
	 * null for anything else, including null text. The parser then falls back to PCM_SIGNED.
	 */
	public static AudioFormat.Encoding parseEncoding(final String text) {
		if (AudioFormat.Encoding.PCM_SIGNED.toString().equalsIgnoreCase(text)) {
			return AudioFormat.Encoding.PCM_SIGNED;
		}
		if (AudioFormat.Encoding.PCM_UNSIGNED.toString().equalsIgnoreCase(text)) {
			return AudioFormat.Encoding.PCM_UNSIGNED;
		}
		if (AudioFormat.Encoding.ALAW.toString().equalsIgnoreCase(text)) {
			return AudioFormat.Encoding.ALAW;
		}
		if (AudioFormat.Encoding.ULAW.toString().equalsIgnoreCase(text)) {
			return AudioFormat.Encoding.ULAW;
		}
		return null;
	}

	/**
	 * Reverses getAudioFormatProperties: absent or empty keys keep the sentinel -1 or false, and
	 * non-numeric text throws NumberFormatException from the parse calls.
	 */
	public static AudioFormat parseAudioFormatProperties(final Properties props, final String keyPrefix) {
		AudioFormat.Encoding encoding = null;
		float frameRate = -1;
		int channels = -1;
		int bits = -1;
		boolean bigEndian = false;

		String text;

		text = props.getProperty(keyPrefix + "encoding");
		if (text != null && text.length() > 0) {
			encoding = AbstractAudioFormatControl.parseEncoding(text);
		}

		text = props.getProperty(keyPrefix + "frameRate");
		if (text != null && text.length() > 0) {
			frameRate = Float.parseFloat(text.trim());
		}

		text = props.getProperty(keyPrefix + "channels");
		if (text != null && text.length() > 0) {
			channels = Integer.parseInt(text.trim());
		}

		text = props.getProperty(keyPrefix + "bitDepth");
		if (text != null && text.length() > 0) {
			bits = Integer.parseInt(text.trim());
		}

		text = props.getProperty(keyPrefix + "bigEndian");
		if (text != null && text.length() > 0) {
			bigEndian = "true".equalsIgnoreCase(text.trim());
		}

		// A format needs a positive frame rate, at least one channel and at least one bit per
		// sample; without all three, null is returned and the encoding and byte order are ignored.
		if (frameRate <= 0 || channels < 1 || bits < 1) {
			return null;
		}

		if (encoding == null) {
			encoding = Encoding.PCM_SIGNED;
		}

		// Sample rate is taken equal to frame rate, and frame size is the bits of all channels
		// rounded up to whole bytes: 2 channels of 16 bits give (32 + 7) / 8 = 4, and 1 channel of
		// 12 bits gives (12 + 7) / 8 = 2.
		final float sampleRate = frameRate;
		final int frameSize = (channels * bits + 7) / 8;
		return new AudioFormat(encoding, sampleRate, bits, channels, frameSize, frameRate, bigEndian);
	}

	/**
	 * Two nulls are equal and one null is not. Otherwise the formats must share a runtime class
	 * and match on encoding identity, frame rate, channels, sample size, frame size, sample rate
	 * and byte order. Floats are compared with !=, so only exact values match.
	 */
	public static boolean isAudioFormatEqual(final AudioFormat format1, final AudioFormat format2) {
		if (format1 == null) {
			if (format2 == null) {
				return true;
			} else {
				return false;
			}
		} else if (format2 == null) {
			return false;
		}

		if (format1.getClass() != format2.getClass()) {
			return false;
		}

		if (format1.getEncoding() != format2.getEncoding()) {
			return false;
		}

		final Encoding enc1 = format1.getEncoding();
		final Encoding enc2 = format2.getEncoding();
		if (enc1 != enc2) {
			return false;
		}

		if (format1.getFrameRate() != format2.getFrameRate()) {
			return false;
		}

		if (format1.getChannels() != format2.getChannels()) {
			return false;
		}

		if (format1.getSampleSizeInBits() != format2.getSampleSizeInBits()) {
			return false;
		}

		if (format1.getFrameSize() != format2.getFrameSize()) {
			return false;
		}

		if (format1.getSampleRate() != format2.getSampleRate()) {
			return false;
		}

		if (format1.isBigEndian() != format2.isBigEndian()) {
			return false;
		}

		return true;
	}

	private AudioFormat audioFormat;

	/**
	 * Offered formats as set by the subclass; getAudioFormats hands out copies, and a null array
	 * reads as empty.
	 */
	private AudioFormat[] audioFormats;

	@Override
	public Object getValue() {
		return this.audioFormat;
	}

	/**
	 * Accepts only an AudioFormat or null, and any other object throws.
	 */
	@Override
	public void setValue(final Object value) {
		if (value == null) {
			setAudioFormat(null);
		} else if (value instanceof AudioFormat) {
			setAudioFormat((AudioFormat) value);
		} else {
			throw new UnsupportedOperationException("Parse audio format: " + value);
		}
	}

	@Override
	public boolean isValueSupported(final Object value) {
		if (value == null) {
			return true;
		} else if (value instanceof AudioFormat) {
			return isAudioFormatSupported((AudioFormat) value);
		} else {
			return false;
		}
	}

	@Override
	public AudioFormat getAudioFormat() {
		return this.audioFormat;
	}

	/**
	 * An old null with a new null is no change. With an old format, isAudioFormatEqual treats a
	 * new null as a change, so the format can be cleared and applyAudioFormat then receives null.
	 */
	@Override
	public synchronized void setAudioFormat(final AudioFormat audioFormat) {
		final AudioFormat oldFormat = this.audioFormat;

		if (oldFormat == null) {
			if (audioFormat == null) {
				return;
			}
		} else {
			if (AbstractAudioFormatControl.isAudioFormatEqual(oldFormat, audioFormat)) {
				return;
			}
		}

		// Stores before applying so the subclass and listeners read the new value through
		// getAudioFormat.
		this.audioFormat = audioFormat;
		applyAudioFormat(audioFormat);
		fireControlChanged();
	}

	/**
	 * Runs inside the synchronized setter after the field is updated, and may receive null.
	 */
	protected abstract void applyAudioFormat(final AudioFormat audioFormat);

	@Override
	public Object[] getValues() {
		return getAudioFormats();
	}

	@Override
	public AudioFormat[] getAudioFormats() {
		final int num = this.audioFormats == null ? 0 : this.audioFormats.length;
		final AudioFormat[] formats = new AudioFormat[num];
		if (num > 0) {
			System.arraycopy(this.audioFormats, 0, formats, 0, num);
		}
		return formats;
	}

	protected void setAudioFormats(final AudioFormat[] audioFormats) {
		this.audioFormats = audioFormats;
	}

	@Override
	public boolean isAudioFormatSupported(final AudioFormat audioFormat) {
		return true;
	}

}
