package com.peltadex.waxlab;

import com.dravivik.util.Resource;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.control.Control;
import com.peltadex.scratch.AudioScratchModel;
import com.peltadex.scratch.AudioScratchPlayer;
import com.peltadex.scratch.AudioSlice;

/**
 * A model for a scratch line.
 * <p>
 * All scratch lines must have a data model, a player, and a timecode decoder.
 * 
 * <pre>
 * WAR:
 * The DECK LIGHTING is independent of the line. If the line/deck is not running, then the deck is not mapped and thus the
 * lighting can only be green lightened at this time. When the deck turns on, the lighting is refreshed! This is good for
 * messy setups.
 * </pre>
 * 
 */
public interface ScratchDeck {

    /**
     * Register the given ScratchDeckListener.
     * 
     * @param listener The ScratchDeckListener to register.
     */
    public void registerScratchDeckListener(ScratchDeckListener listener);

    /**
     * Unregister the given ScratchDeckListener.
     * 
     * @param listener The ScratchDeckListener to unregister.
     */
    public void unregisterScratchDeckListener(ScratchDeckListener listener);

    /**
     * Gets the name.
     * 
     * @return The name.
     */
    public String getName();
    
    /**
     * Gets the scratch line that this deck is linked to.
     * 
     * @return The ScratchLine that this deck is linked to.
     */
    public ScratchLine getScratchLine();
    
    /**
     * The number of output channels the ScratchDeck expects.
     * <p>
     * Valid values are:
     * <li/><3 - Mono/Dual Channel Mono
     * <li/>3-5 - Stereo
     * <li/>6-7 - Stereo + 1/2
     * <li/>8-9 - Quad Stereo
     * <li/>10-11 - Quad Stereo + 1/2
     * 
     * @return The number of output channels the ScratchDeck expects.
     */
    public int getChannels();

    /**
     * NaN marks resampling at the source rate. NaN never equals itself, so test for it with
     * Float.isNaN, not ==.
     */
    public static final float RESAMPLE_SOURCE_RATE = Float.NaN;
    /**
     * Zero marks resampling at the output rate; unlike the NaN marker, this one can be tested with
     * ==.
     */
    public static final float RESAMPLE_OUTPUT_RATE = 0f;
    /**
     * The value may be one of the two markers above rather than a rate; check NaN first, then
     * zero, before treating it as a rate.
     */
    public float getResampleRate();
    public void setResampleRate(float resampleRate);
    
    /**
     * Gets the scratch resource.
     * 
     * @return The scratch resource.
     */
  	public Resource getScratchResource();
  	
    /**
     * Retrieve the media entry for the deck.
     * <p>
     * This may be used to retrieve the live media or the scratch resource.
     * 
     * @return The media entry for the deck.
     */
   	public MediaEntry getMediaEntry();
   	
    /**
     * Gets the scratch model.
     * 
     * @return The scratch model.
     */
   	public AudioScratchModel getScratchModel();
    
    /**
     * Gets the scratch player.
     * 
     * @return The scratch player.
     */
   	public AudioScratchPlayer getScratchPlayer();

    public int getBeatSliceCount();
    
    public int getCuePointCount();
    public CuePoint getCuePointAt(int index);
    public CuePoint getSortedCuePointAt(int index);
    public boolean removeCuePoint(int index);

    public boolean jumpCuePoint(int index);
    public boolean jumpOrSetCuePoint(int index);
    public void cuePointReleased(int index);
    public boolean setCuePointPosition(int index);
    public boolean setCuePointPosition(int index, double position);
    public double getCuePointPosition(int index);
    
    public int getLoopRollCount();
    
    public int getAutoLoopCount();
    
    public boolean isLiveFeed();

    /**
     * Jump to the head of the live feed.
     * 
     * @return true if jump was performed.
     */
    public boolean jumpLiveFeedHead();
    
    public boolean instantDouble();

    public boolean beatJumpForward();
    public boolean beatJumpBackward();
    public boolean beatJump(double beats);

    /**
     * Determines if the ScratchDeck is running in censor mode.
     * 
     * @return true if the ScratchDeck is running in censor mode. 
     */
    public boolean isCensor();
    
    /**
     * Set if the ScratchDeck is running in censor mode.
     * <p>
     * "Goofy mode" or "Censor mode" is the golden standard of scratching.
     * Usually reserved for competition use.
     * 
     * @param goofyMode Set to true to enable goofy mode.
     */
    public void setCensor(boolean goofyMode);

    public boolean isGoofyMode();    
    public void setGoofyMode(boolean goofyMode);

    public Control[] getScratchControls();
    
    public VolumeControl getPostFaderVolumeControl();
    public VolumeControl getPreFaderVolumeControl();
    public TimecodeFormatControl getTimecodeFormatControl();
    
    public ScratchModeControl getScratchModeControl();
    public PitchModeControl getPitchModeControl();
    /**
     * PitchFactorControl treats 1 as normal pitch and PitchTuneControl treats 0 as normal tune, so
     * a neutral deck has factor 1 and tune 0.
     */
    public PitchFactorControl getPitchFactorControl();
    public PitchTuneControl getPitchTuneControl();
    /**
     * PitchBpmControl declares the BPM range as MIN_SYNC_BPM 1 through MAX_SYNC_BPM 250.
     */
    public PitchBpmControl getPitchBpmControl();
    public PitchDeckControl getPitchDeckControl();
    
    /**
     * BeatJumpControl spans 1/32 to 32 beats with default 1; halving five times from 1 reaches
     * 1/32, and doubling five times reaches 32.
     */
    public BeatJumpControl getBeatJumpControl();
    /**
     * BeatSliceControl spans 1/8 to 1 beat, and its default of 1 is already the maximum, so from
     * the default only halving moves it: 1, 1/2, 1/4, 1/8.
     */
    public BeatSliceControl getBeatSliceControl();

    public void refreshDeckLightings();
    
    public boolean startLoopRoll(int relativePointIndex);
    public boolean stopLoopRoll(int relativePointIndex);
    public boolean stopLoopRolls();
    public boolean startAutoLoop(int relativePointIndex);
    public boolean stopAutoLoop(int relativePointIndex);
    public boolean stopAutoLoops();
    public boolean toggleAutoLoop(int relativePointIndex);

    public boolean isSlipMode();
    public void setSlipMode(boolean slipMode);

    public double getSpin();
    public void setSpin(double spin);

    public boolean isBeatJumpEnabled();

    public boolean isBeatSlicerActive();
    public boolean startBeatSlicer();
    public boolean stopBeatSlicer();
    public boolean isBeatSlicerLoopMode();
    public void setBeatSlicerLoopMode(boolean beatSlicerLoopMode);
    
    /**
     * Trigger a beat slice.
     * <p>
     * If the Beat Slicer has not been enabled, it will be for this slice.
     * If the Beat Slicer was enabled explicitly, this will be in addition to that mode.
     * This is called a quick slice; that is, a Beat Slice is quickly entered, you <code>beatSliceReleased()</code>
     * is triggered, and the Beat Slicer mode exits.
     * 
     * @param beatSlice The beat slice into the beat.
     * @return true if the slice could be mapped to a slice point.
     *          note that slicer may not necessarily be active when completed.
     */
    public boolean beatSliceTriggered(int beatSlice);
    
    /**
     * Exit the beat slicer.
     * 
     * @param beatSlice The beat slice into the beat.
     * @return true if the slice could be mapped to a slice point and a slice is now active.
     *          note that slicer may not necessarily be active when completed.
     */
    public boolean beatSliceReleased(int beatSlice);
    
    public AudioSlice getLoopSlice();

}
