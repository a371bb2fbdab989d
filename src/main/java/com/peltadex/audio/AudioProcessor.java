/*
 * Per-block processing callback taking a timestamp and a frame count, plus a shutdown hook; both
 * may throw AudioException.
 */
package com.peltadex.audio;

public interface AudioProcessor {
    public void process (long timestamp, int frames) throws AudioException;

    public void shutdown () throws AudioException;
}
