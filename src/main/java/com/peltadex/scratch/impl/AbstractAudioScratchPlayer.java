package com.peltadex.scratch.impl;

import com.peltadex.audio.AudioProcessor;
import com.peltadex.scratch.AudioScratchPlayer;

/**
 * Joins audio processing with the scratch-player contract and declares nothing itself.
 */
public abstract class AbstractAudioScratchPlayer 
implements AudioProcessor, AudioScratchPlayer {

}
