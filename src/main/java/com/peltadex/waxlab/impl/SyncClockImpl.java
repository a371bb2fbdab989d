package com.peltadex.waxlab.impl;

/**
 * Implementation of {@link SyncClockAccess SyncClockAccess}.
 */
public class SyncClockImpl implements SyncClockAccess {

	/**
	 * Base to the clock.
	 */
	protected volatile long nanoBase;
	
	// 
	// implemented methods
	//
	
	/**
	 * @see com.peltadex.studio.SyncClock#nanoDelta()
	 */
	public final double nanoDelta() {
		return 0;
	}

	/**
	 * @see com.peltadex.studio.SyncClock#nanoSync(long)
	 */
	public long nanoSync( long nanoTime ) {
		// Sync time is the offset from the current base. For example, nanoTime 1500 with base 1000
		// gives 500.
		return nanoTime - nanoBase;
	}

	/**
	 * @see com.peltadex.studio.SyncClock#nanoSync(double)
	 */
	public long nanoSync( double nanoTime ) {
		// The double is truncated to long before the base is subtracted, so 1500.9 with base 1000
		// gives 500.
		return (long)nanoTime - nanoBase;
	}

	/**
	 * @see SyncClockAccess#nanoBase()
	 */
	public long nanoBase() {
		return nanoBase;
	}

	/**
	 * @see SyncClockAccess#rebase(long)
	 */
	public void rebase( long nanoBase ) {
		this.nanoBase = nanoBase;
	}

}
