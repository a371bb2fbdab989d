/*
 * Adapts each chunk's sample source to this model's channel count and unit rate, then wraps it
 * with the chunk's bounds in interleaved samples. The frame and sample counts are read under the
 * shared lock's read side. getValues is not supported.
 */
package com.peltadex.model.impl;

import com.dravivik.util.lock.ReadWriteLock;
import com.dravivik.util.sound.ChannelSampleModel;
import com.dravivik.util.sound.CubicInterpolatedSampleModel;
import com.dravivik.util.sound.MonoMixedSampleModel;
import com.dravivik.util.sound.MultiChannelSampleModel;
import com.dravivik.util.sound.SampleModel;
import com.peltadex.model.AudioModel;
import com.peltadex.model.LineChunk;
import com.peltadex.model.LineUtil;

import java.io.IOException;

public class MergedAudioModel extends MergedSampleModel implements AudioModel {
    public MergedAudioModel (DefaultChunkModel chunkModel, ReadWriteLock lock, float unitRate, int channels, int maxParts) {
        super(chunkModel, lock, unitRate, channels, maxParts);
    }

    @Override
    public long getFrameLength () {
        // unitLen is read under the read lock so it matches what holders of the write lock have
        // set.
        try {
            lock.lockRead();
            return unitLen;
        }
        finally {
        	lock.unlockRead();
        }
    }

    @Override
    public long getSamples () {
        try {
            lock.lockRead();
            // Samples are interleaved, so 1000 frames of stereo give 2000 samples.
            return unitLen * channels;
        }
        finally {
        	lock.unlockRead();
        }
    }

	@Override
	public void getValues(double framePosition, double frameIncrement, double[] values, int offset, int length) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	protected SampleModel createConvertedModel(SampleModel sm) {
        int mc = sm.getChannels();
        // A source with no channels gives no converted model.
        if (mc < 1) {
            return null;
        }

        // Down-mixing to mono happens before resampling, so only one channel has to be
        // interpolated.
        if (mc != channels) {
            if (channels == 1) {
            	sm = new MonoMixedSampleModel(sm, false);
            	mc = 1;
            }
        }
        if (sm.getFrameRate() != unitRate) {
        	// A mono source is interpolated directly; a multichannel one is split so each channel
        	// is interpolated on its own and then recombined.
        	if (mc == 1) {
        		sm = new CubicInterpolatedSampleModel(unitRate, sm, false);
        	}
        	else {
        		// This local array hides the channels field; its length is the source count mc.
        		SampleModel[] channels = new SampleModel[mc];
        		for (int c = 0; c < channels.length; c++) {
        			SampleModel cm = new ChannelSampleModel(sm, c, false);
        			channels[c] = new CubicInterpolatedSampleModel(unitRate, cm, false);
        		}
        		sm = new MultiChannelSampleModel(channels, false);
        	}
        }
        // Still reached with a differing count only when the target is not mono, because the mono
        // case set mc to 1 above.
        if (mc != channels) {
        	SampleModel[] models = new SampleModel[channels];
        	if (mc > 1) {
        		if (mc > channels) {
        			// reduce channels
        			for (int c = 0; c < channels; c++) {
        				models[c] = new ChannelSampleModel(sm, c, false);
        			}
        		}
        		else {
        			// expand channels
        			for (int c = 0; c < mc; c++) {
                		models[c] = new ChannelSampleModel(sm, c, false);
            		}
        			// Source channels repeat cyclically: stereo to 5 gives 0, 1, 0, 1, 0.
        			for (int c = mc; c < channels; c++) {
        				models[c] = models[c % mc];
        			}
        		}
        	}
        	else {
        		// map mono to multi channel
        		for (int c = 0; c < channels; c++) {
        			// The same mono model fills every output channel.
        			models[c] = sm;
        		}
        	}
    		sm = new MultiChannelSampleModel(models, false);
        }
        return sm;
    }

	@Override
	protected ChunkSampleModel createChunkSampleModel(LineChunk chunk, SampleModel sm) {
        long samples = sm.getSamples();
        // The chunk's duration is converted to units and rounded up.
        long unitLen = (long) Math.ceil(LineUtil.getUnitPos(
                chunk.getChunkEnd() - chunk.getChunkOfs(), unitRate));
        long modelOfs = LineUtil.getUnitOfs(chunk.getModelOfs(), unitRate);
        long modelEnd = LineUtil.getUnitOfs(chunk.getModelEnd(), unitRate);
        // The model span may not exceed the chunk's length: modelOfs 50, modelEnd 400 and unitLen
        // 100 give an end of 150.
        modelEnd = Math.min(modelEnd, modelOfs + unitLen);
        // Converted from frames to interleaved sample offsets, then clamped to the source's sample
        // count.
        modelOfs *= channels;
        modelEnd *= channels;
        if (modelEnd > samples) {
            modelEnd = samples;
        }
        // An empty or inverted range gives no chunk model.
        if (modelOfs >= modelEnd) {
            return null;
        }
        return new ChunkAudioModel(chunk, unitLen, sm, modelOfs, modelEnd);
    }

}
