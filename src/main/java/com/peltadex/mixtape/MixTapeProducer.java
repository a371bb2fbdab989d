/*
 * Defines a two-step contract. prepareMixTape turns media entries and options into producer
 * entries, and produceMixTape writes those entries into an output sample model and returns a
 * count. cancel and getProgress let another thread stop the work or watch it.
 */
package com.peltadex.mixtape;

import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.sound.SampleModel;

import java.io.IOException;

import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Mix Tape Producer.
 */
public interface MixTapeProducer {

	public MixTapeProducerEntry[] prepareMixTape( MediaEntry[] mediaEntries, MixTapeProducerOptions producerOptions ) throws IOException, UnsupportedAudioFileException;
	
	public long produceMixTape( MixTapeProducerEntry[] producerEntries, MixTapeProducerOptions producerOptions, SampleModel outputSampleModel ) throws IOException, UnsupportedAudioFileException;
	
	public void cancel();
	
	public double getProgress();
	
}
