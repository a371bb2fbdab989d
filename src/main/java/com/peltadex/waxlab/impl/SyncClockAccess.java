package com.peltadex.waxlab.impl;

import com.peltadex.studio.SyncClock;

/**
 * Implementation-specific interface to {@link SyncClock SyncClock}.
 */
public interface SyncClockAccess extends SyncClock {

	/**
	 * Returns nanosecond base associated with this clock.
	 * @return nanosecond base associated with this clock.
	 */
	public abstract long nanoBase();

	/**
	 * Rebases the clock to the specified base.
	 * The specified base is the new nanosecond base
	 * to associate with this clock.
	 * @param nanoBase the nanosecond base to associate with this clock.
	 */
	public abstract void rebase( long nanoBase );
	
}
