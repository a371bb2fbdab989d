package com.peltadex.mixtape;

import java.io.File;

/**
 * Mix Tape Producer Options.
 */
public class MixTapeProducerOptions {

	/**
	 * None of these setters check their input. Null, zero, negative or NaN values are stored as
	 * given, and min values are not kept below max values.
	 */
	private File audioOutputFile;
	/**
	 * The defaults give 16-bit stereo at 44100 Hz. The execution derives a frame size of ((16 + 7)
	 * / 8) * 2 = 4 bytes from them.
	 */
	private int audioChannels = 2;
	private int audioBitDepth = 16;
	private float audioSampleRate = 44100;
	/**
	 * This is kept separate from audioSampleRate: 96000 Hz by default, against the 44100 Hz
	 * output.
	 */
	private float resampleRate = 96000;
	
	/**
	 * All durations are in milliseconds. For example, 60 * 1000 = 60000 ms is one minute and 120 *
	 * 1000 is two minutes.
	 */
	private double minTrackMillis = 60 * 1000;
	private double maxTrackMillis = 120 * 1000;
	/**
	 * The pitch and fade ranges share the same defaults of 5000 to 20000 ms.
	 */
	private double minPitchMillis = 5 * 1000;
	private double maxPitchMillis = 20 * 1000;
	private double minFadeMillis = 5 * 1000;
	private double maxFadeMillis = 20 * 1000;
	/**
	 * The initial and final fades default to 20000 ms, the same as maxFadeMillis.
	 */
	private double initialFadeMillis = 20 * 1000;
	private double finalFadeMillis = 20 * 1000;
	
	private boolean normalizeTracks = true;
	/**
	 * The interpolation has no default and stays null until set.
	 */
	private String interpolation;

	/**
	 * By default, media markers and the first cue point are used, and the last cue point is not.
	 */
	private boolean useMediaMarkers = true;
	private boolean useFirstCuePoint = true;
	private boolean useLastCuePoint = false;

	private int mixBeats = 4; // The number of beats to mix during pitch in / out.
	
	/**
	 * Get the minimum track duration in milliseconds.
	 * 
	 * @return The minimum track duration in milliseconds.
	 */
	public double getMinTrackMillis() {
		return minTrackMillis;
	}

	/**
	 * Set the minimum track duration in milliseconds.
	 * 
	 * @param minTrackMillis The minimum track duration in milliseconds.
	 */
	public void setMinTrackMillis( double minTrackMillis ) {
		this.minTrackMillis = minTrackMillis;
	}

	/**
	 * Get the maximum track duration in milliseconds.
	 * 
	 * @return The maximum track duration in milliseconds.
	 */
	public double getMaxTrackMillis() {
		return maxTrackMillis;
	}

	/**
	 * Set the maximum track duration in milliseconds.
	 * 
	 * @param maxTrackMillis The maximum track duration in milliseconds.
	 */
	public void setMaxTrackMillis( double maxTrackMillis ) {
		this.maxTrackMillis = maxTrackMillis;
	}

	/**
	 * Get the minimum pitch in / out duration in milliseconds.
	 * 
	 * @return The minimum pitch in / out duration in milliseconds.
	 */
	public double getMinPitchMillis() {
		return minPitchMillis;
	}

	/**
	 * Set the minimum pitch in / out duration in milliseconds.
	 * 
	 * @param minPitchMillis The minimum pitch in / out duration in milliseconds.
	 */
	public void setMinPitchMillis( double minPitchMillis ) {
		this.minPitchMillis = minPitchMillis;
	}

	/**
	 * Get the maximum pitch in / out duration in milliseconds.
	 * 
	 * @return The maximum pitch in / out duration in milliseconds.
	 */
	public double getMaxPitchMillis() {
		return maxPitchMillis;
	}

	/**
	 * Set the maximum pitch in / out duration in milliseconds.
	 * 
	 * @param maxPitchMillis The maximum pitch in / out duration in milliseconds.
	 */
	public void setMaxPitchMillis( double maxPitchMillis ) {
		this.maxPitchMillis = maxPitchMillis;
	}

	/**
	 * Get the minimum fade in / fade out duration in milliseconds.
	 * 
	 * @return The minimum fade in / fade out duration in milliseconds.
	 */
	public double getMinFadeMillis() {
		return minFadeMillis;
	}

	/**
	 * Set the minimum fade in / fade out duration in milliseconds.
	 * 
	 * @param minFadeMillis The minimum fade in / fade out duration in milliseconds.
	 */
	public void setMinFadeMillis( double minFadeMillis ) {
		this.minFadeMillis = minFadeMillis;
	}

	/**
	 * Get the maximum fade in / fade out duration in milliseconds.
	 * 
	 * @return The maximum fade in / fade out duration in milliseconds.
	 */
	public double getMaxFadeMillis() {
		return maxFadeMillis;
	}

	/**
	 * Set the maximum fade in / fade out duration in milliseconds.
	 * 
	 * @param maxFadeMillis The maximum fade in / fade out duration in milliseconds.
	 */
	public void setMaxFadeMillis( double maxFadeMillis ) {
		this.maxFadeMillis = maxFadeMillis;
	}

	/**
	 * Get the initial fade duration in milliseconds.
	 * 
	 * @return The initial fade duration in milliseconds.
	 */
	public double getInitialFadeMillis() {
		return initialFadeMillis;
	}

	/**
	 * Set the initial fade duration in milliseconds.
	 * 
	 * @param initialFadeMillis The initial fade duration in milliseconds.
	 */
	public void setInitialFadeMillis( double initialFadeMillis ) {
		this.initialFadeMillis = initialFadeMillis;
	}

	/**
	 * Get the final fade duration in milliseconds.
	 * 
	 * @return The final fade duration in milliseconds.
	 */
	public double getFinalFadeMillis() {
		return finalFadeMillis;
	}

	/**
	 * Set the final fade duration in milliseconds.
	 * 
	 * @param finalFadeMillis The final fade duration in milliseconds.
	 */
	public void setFinalFadeMillis( double finalFadeMillis ) {
		this.finalFadeMillis = finalFadeMillis;
	}

	/**
	 * Get the audio output file.
	 * 
	 * @return The audio output file.
	 */
	public File getAudioOutputFile() {
		return audioOutputFile;
	}

	/**
	 * Set the audio output file.
	 * 
	 * @param audioOutputFile The audio output file.
	 */
	public void setAudioOutputFile( File audioOutputFile ) {
		this.audioOutputFile = audioOutputFile;
	}

	/**
	 * Get the audio sample size in bit depth.
	 * 
	 * @return The audio sample size in bit depth.
	 */
	public int getAudioBitDepth() {
		return audioBitDepth;
	}

	/**
	 * Set the audio sample size in bit depth.
	 * 
	 * @param audioBitDepth The audio sample size in bit depth.
	 */
	public void setAudioBitDepth( int audioBitDepth ) {
		this.audioBitDepth = audioBitDepth;
	}

	/**
	 * Get the audio sample rate.
	 * 
	 * @return The audio sample rate.
	 */
	public float getAudioSampleRate() {
		return audioSampleRate;
	}

	/**
	 * Set the audio sample rate.
	 * 
	 * @param audioSampleRate The audio sample rate.
	 */
	public void setAudioSampleRate( float audioSampleRate ) {
		this.audioSampleRate = audioSampleRate;
	}

	/**
	 * Get the number of audio channels.
	 * 
	 * @return The number of audio channels.
	 */
	public int getAudioChannels() {
		return audioChannels;
	}

	/**
	 * Set the number of audio channels.
	 * 
	 * @param audioChannels The number of audio channels.
	 */
	public void setAudioChannels( int audioChannels ) {
		this.audioChannels = audioChannels;
	}

	/**
	 * Test whether the tracks should be normalized.
	 * 
	 * @return <code>true</code> if the tracks should be normalized otherwise <code>false</code>.
	 */
	public boolean isNormalizeTracks() {
		return normalizeTracks;
	}

	/**
	 * Set whether the tracks should be normalized.
	 * 
	 * @param normalizeTracks <code>true</code> if the tracks should be normalized otherwise <code>false</code>.
	 */
	public void setNormalizeTracks( boolean normalizeTracks ) {
		this.normalizeTracks = normalizeTracks;
	}

	/**
	 * Get the interpolation used during sample rate conversions.
	 * 
	 * @return The interpolation.
	 */
	public String getInterpolation() {
		return interpolation;
	}

	/**
	 * Set the interpolation used during sample rate conversions.
	 * 
	 * @param interpolation The interpolation.
	 */
	public void setInterpolation( String interpolation ) {
		this.interpolation = interpolation;
	}

	/**
	 * Test whether the audio media markers elements should be used in the mix tape generation.
	 * 
	 * @return <code>true</code> if the audio media marker elements should be used in the mix tape generation otherwise <code>false</code>.
	 */
	public boolean isUseMediaMarkers() {
		return useMediaMarkers;
	}

	/**
	 * Set whether the audio media markers elements should be used in the mix tape generation.
	 * 
	 * @param useMediaMarkers <code>true</code> if the audio media marker elements should be used in the mix tape generation otherwise <code>false</code>.
	 */
	public void setUseMediaMarkers( boolean useMediaMarkers ) {
		this.useMediaMarkers = useMediaMarkers;
	}

	/**
	 * Test whether the first cue point should be used in the mix tape generation.
	 * 
	 * @return <code>true</code> if the first cue point should be used otherwise <code>false</code>.
	 */
	public boolean isUseFirstCuePoint() {
		return useFirstCuePoint;
	}

	/**
	 * Set whether the first cue point should be used in the mix tape generation.
	 * 
	 * @param useFirstCuePoint <code>true</code> if the first cue point should be used otherwise <code>false</code>.
	 */
	public void setUseFirstCuePoint( boolean useFirstCuePoint ) {
		this.useFirstCuePoint = useFirstCuePoint;
	}

	/**
	 * Test whether the last cue point should be used in the mix tape generation.
	 * 
	 * @return <code>true</code> if the last cue point should be used otherwise <code>false</code>.
	 */
	public boolean isUseLastCuePoint() {
		return useLastCuePoint;
	}

	/**
	 * Set whether the last cue point should be used in the mix tape generation.
	 * 
	 * @param useLastCuePoint <code>true</code> if the last cue point should be used otherwise <code>false</code>.
	 */
	public void setUseLastCuePoint( boolean useLastCuePoint ) {
		this.useLastCuePoint = useLastCuePoint;
	}

	/**
	 * Get the number of mix beats to mix during pitch in / out.
	 * 
	 * @return The number of mix beats to mix during pitch in / out.
	 */
	public int getMixBeats() {
		return mixBeats;
	}

	/**
	 * Set the number of mix beats to mix during pitch in / out.
	 * 
	 * @param mixBeats The number of mix beats to mix during pitch in / out.
	 */
	public void setMixBeats( int mixBeats ) {
		this.mixBeats = mixBeats;
	}

	/**
	 * Get the sample rate used during resampling.
	 * 
	 * @return The sample rate used during resampling.
	 */
	public float getResampleRate() {
		return resampleRate;
	}

	/**
	 * Set the sample rate used during resampling.
	 * 
	 * @param resampleRate The sample rate used during resampling.
	 */
	public void setResampleRate( float resampleRate ) {
		this.resampleRate = resampleRate;
	}

}
