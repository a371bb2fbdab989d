/*
 * Runs a MixTapeProducer as a stoppable execution. execute builds a PCM output format from the
 * options, has the producer prepare its entries, and opens a wave file with a cached audio model
 * over it. It then produces the mix into that model, flushes it, closes both, and logs the file
 * and sample count. Progress and stop requests are passed straight to the producer.
 */
package com.peltadex.mixtape;

import com.dravivik.util.AbstractExecution;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.wave.WaveAudioFile;
import com.dravivik.util.sound.SoundUtil;
import com.peltadex.model.impl.CachedAudioModel;
import com.peltadex.waxlab.WaxLab;

import java.io.File;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;

/**
 * Mix Tape Producer Execution.
 */
public class MixTapeProducerExecution extends AbstractExecution {
	
	private static final Logger logger = Logger.getLogger( MixTapeProducerExecution.class.getName() );

	private final MediaEntry[] mediaEntries;
	private final MixTapeProducerOptions producerOptions;
	private final MixTapeProducer mixTapeProducer;
	
	private final WaxLab waxLab;

	public MixTapeProducerExecution( MediaEntry[] mediaEntries, MixTapeProducerOptions producerOptions, MixTapeProducer mixTapeProducer, WaxLab waxLab ) {
		this.mediaEntries = mediaEntries;
		this.producerOptions = producerOptions;
		this.mixTapeProducer = mixTapeProducer;
		this.waxLab = waxLab;
		
		setName( "Mix Tape Producer" );
		setDescription( "Mix Tape Producer" );
		
		setStopSupported( true );
	}

	protected void execute() throws Exception {
		File targetFile = producerOptions.getAudioOutputFile();
		
		int targetChannels = producerOptions.getAudioChannels();
		int targetBits = producerOptions.getAudioBitDepth();
		float targetRate = producerOptions.getAudioSampleRate();
		// The frame size is the bytes per sample, rounded up, times the channel count. With 16
		// bits and 2 channels: (16+7)/8 = 2 bytes, times 2 = 4 bytes. With 24 bits and 1 channel:
		// 31/8 = 3 bytes.
		int targetFrameSize = ((targetBits + 7) / 8) * targetChannels;
		
		// Frame rate equals sample rate, and the final false selects little-endian byte order.
		AudioFormat targetAudioFormat = new AudioFormat( SoundUtil.PCM_SIGNED, targetRate, targetBits, targetChannels, targetFrameSize, targetRate, false );
		
		MixTapeProducerEntry[] entries = mixTapeProducer.prepareMixTape( mediaEntries, producerOptions );
		if( entries.length < 1 ) {
		}
		
		long totalSamples;

		WaveAudioFile targetWaveFile = new WaveAudioFile( targetFile, targetAudioFormat );
		try {
			CachedAudioModel targetAudioModel = waxLab.createCachedAudioModel( targetWaveFile );
			// The nested finally blocks close the audio model before the wave file, even when
			// production throws. The flush happens only on success.
			try {
				totalSamples = mixTapeProducer.produceMixTape( entries, producerOptions, targetAudioModel );
				targetAudioModel.flush();
			} finally {
				targetAudioModel.close();
			}
		} finally {
			targetWaveFile.close();
		}
		
		logger.info( "Produced mix tape: " + targetFile );
		logger.info( "Number of samples: " + totalSamples );
	}
	
	public double getProgress() {
		return mixTapeProducer.getProgress();
	}
	
	@Override
	public void stop() {
		// The producer is told to cancel first, so a running produceMixTape can end before the
		// base stop handling runs.
		mixTapeProducer.cancel();
		super.stop();
	}

}
