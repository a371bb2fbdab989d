/*
 * Holds mutable engine settings with defaults. AbstractSyncManagerStrategy copies debug and
 * minSyncMillis at construction, so later setter calls do not affect an existing strategy.
 */
package com.peltadex.audio.impl;

public class AudioEngineConfig {

    private boolean debug;

    private double minSyncMillis;

    private boolean optimizeSingleTargetEnabled;

    /**
     * Constructs an audio engine config.
     */
    public AudioEngineConfig() {

        // Default configuration.
        this.debug = false;

        // At 44100 frames per second, this default yields 88200 sync buffer frames.
        this.minSyncMillis = 2000.0;

        this.optimizeSingleTargetEnabled = true;
    }

    public boolean isDebug() {
        return this.debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public double getMinSyncMillis() {
        return minSyncMillis;
    }

    public void setMinSyncMillis( double millis ) {
        this.minSyncMillis = millis;
    }

    public boolean isOptimizeSingleTargetEnabled() {
        return optimizeSingleTargetEnabled;
    }

    public void setOptimizeSingleTargetEnabled(boolean enabled) {
        optimizeSingleTargetEnabled = enabled;
    }
}
