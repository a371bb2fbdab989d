/*
 * Engine contract with a prepare step, given a sync group and its owning context, and a start
 * step; both may throw AudioException.
 */
package com.peltadex.audio;

public interface AudioEngine {
    public void prepare (AudioSyncGroup child, AudioContext owner) throws AudioException;

    public void start () throws AudioException;
}
