package com.peltadex.scratch;

/**
 * Scratch player for audio streams.
 */
public interface AudioScratchPlayer extends ScratchPlayer {
	/**
	 * Pitch mode that plays back audio at original pitch.
	 */
	static final int PITCH_MODE_NORMAL = 0;
	/**
	 * Pitch mode that plays back audio at custom specified pitch.
	 */
	static final int PITCH_MODE_CUSTOM = 1;
	/**
	 * Pitch mode that plays back audio at specified BPM.
	 */
	static final int PITCH_MODE_BPM = 2;
	/**
	 * Pitch mode that plays back audio at a PitchDeck.
	 */
	static final int PITCH_MODE_DECK = 3;
	
	/**
	 * Get number of channels.
	 */
	public int getChannels();
	
	/**
	 * Get current offset.
	 */
	public double getOffset();
	
	/**
	 * Get underlying audio model.
	 */
	public AudioScratchModel getAudioScratchModel();
	/**
	 * Set underlying audio model.
	 */
	public void setAudioScratchModel(AudioScratchModel model);
	
	/**
	 * Get output volume.
	 */
	public double getVolume();
	/**
	 * Set output volume.
	 */
	public void setVolume(double gain);
	
	/**
	 * Get normalized final pitch, out of nominal rate.
	 */
	public double getPitch();
	/**
	 * Get pitch mode.
	 */
	public int getPitchMode();
	/**
	 * Set pitch mode.
	 */
	public void setPitchMode(int mode);
	/**
	 * Get pitch scale for PITCH_MODE_CUSTOM.
	 */
	public double getPitchCustom();
	/**
	 * Set pitch scale for PITCH_MODE_CUSTOM.
	 */
	public void setPitchCustom(double custom);
	/**
	 * Get BPM for PITCH_MODE_BPM.
	 */
	public double getPitchBPM();
	/**
	 * Set BPM for PITCH_MODE_BPM.
	 */
	public void setPitchBPM(double bpm);
	/**
	 * Get PitchDeck for PITCH_MODE_DECK.
	 */
	public PitchDeck getPitchDeck();
	/**
	 * Set PitchDeck for PITCH_MODE_DECK.
	 */
	public void setPitchDeck(PitchDeck pitchDeck);
	
	/**
	 * Get additional pitch of the output.
	 */
	public double getSecondaryPitch();
	/**
	 * Set additional pitch of the output.
	 */
	public void setSecondaryPitch(double secondaryPitch);
	
	/**
	 * Get desired origin.
	 */
	public double getOrigin();
	/**
	 * Set desired origin.
	 */
	public void setOrigin(double origin);
	
	/**
	 * Get current audio slice.
	 */
	public AudioSlice getSlice();
	/**
	 * Set current audio slice.
	 */
	public void setSlice(AudioSlice slice);
}
