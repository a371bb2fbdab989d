/*
 * Contract for a clock that gives a nanosecond delta and sync values from a previous time or a
 * beat factor.
 */
package com.peltadex.studio;

public interface SyncClock {

    public double nanoDelta();
    public long nanoSync( long previous );
    public long nanoSync( double beatFactor );
}
