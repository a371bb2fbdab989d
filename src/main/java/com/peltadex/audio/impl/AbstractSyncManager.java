package com.peltadex.audio.impl;

import com.peltadex.audio.AudioException;

/**
 * Holds the target frame rate and a fixed-size pool of sync sources filled by init.
 */
public abstract class AbstractSyncManager implements SyncManager {
	/**
	 * Target frame rate
	 */
	protected final float rate;
		
	/**
	 * Sync source pool
	 */
	protected final SyncSource[] src;
	
	/**
	 * Number of configured SyncSources
	 */
	protected final int sn;
			
	/**
	 * Creates new instance
	 */
	public AbstractSyncManager(float frameRate, int sources) {
		// Frame rate must be positive and at least one source is required.
		if (frameRate <= 0) {
			throw new IllegalArgumentException(
					"Invalid frame rate: " + frameRate);
		}
		if (sources < 1) {
			throw new IllegalArgumentException(
					"Invalid number of sources: " + sources + " < 1");
		}
		
		this.rate = frameRate;
		this.src = new SyncSource[sources];
		this.sn = sources;
	} 
	
	// implements SyncManager
	@Override
	public synchronized void init(SyncSource[] sources) throws AudioException {
		// The array length must equal the count given to the constructor. A null entry throws
		// after earlier entries were already stored.
		if (sources.length != sn) {
			throw new IllegalArgumentException(
					"Invalid number of sources: " + sources.length + 
					" != " + sn);
		}
		
		for (int i = 0; i < sn; i++) {
			SyncSource source = sources[i];
			if (source == null) {
				throw new AudioException(
						"Missing SyncSource at index: " + i);
			}				
			this.src[i] = source;
		}
	}
	
	// implements SyncManager
	@Override
	public final int getSyncSourceCount() {
		return sn;
	}

	// implements SyncManager
	@Override
	public final synchronized SyncSource getSyncSourceAt(int sourceIndex) {
		// The index is not range-checked, and before init the slot is null.
		return src[sourceIndex];
	}
	
	/**
	 * Performs a resync on the specified source. This method does 
	 * not skip frames if source is not behind the most recent
	 * source time. If frames could be skipped, the time value of
	 * source is updated and the resync flag will set back to false.
	 * 
	 * @param source SyncSource to resync
	 */
	protected synchronized void resync(SyncSource source) 
			throws AudioException {
		// search highest time offset
		long syncTime = src[0].time;
		// Sync time is the latest time of all pooled sources; this needs init to have filled the
		// pool.
		for (int i = 1; i < sn; i++) {
			SyncSource s = src[i];
			if (s.time > syncTime) {
				syncTime = s.time;
			}
		}
		
		// Times are nanoseconds: 10,000,000 ns behind at 48000 frames/s gives 480 frames to skip.
		long skipTime = (syncTime - source.time);
		if (skipTime > 0) {
			
			// estimate frames to skip			
			long skipFrames = (long) (skipTime * (double) rate / 1000000000.0d);
			int frames = (int) Math.min(skipFrames, source.todo);
			
			System.out.println("Resync: " +
					"syncTime=" + syncTime +
		    		", sourceTime=" + source.time + 
		    		", skipTime=" + skipTime + 
		    		", skipFrames=" + frames + 
		    		", source=" + source);			
			
			// With zero frames, e.g. less than one frame behind, the time is left unchanged but
			// the resync flag is still cleared below.
			if (frames > 0) {
				
				// skip required frame count and sync source time
				source.skip(frames);
				// Time jumps to the sync time even when the skip was capped.
				source.time = syncTime;
			}
			
			// resync done
			source.resync = false;

		}
		else {
			System.out.println("Resync: syncTime=" + syncTime +
		    		", skipTime=" + skipTime + 
		    		", source=" + source);
						
			// Equal time clears the flag; a negative difference keeps the resync pending.
			source.resync = skipTime < 0;
		}
	}
}
