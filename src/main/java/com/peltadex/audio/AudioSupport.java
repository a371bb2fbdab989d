/*
 * Base for audio support objects that can be reset and that map a port to its sync group.
 */
package com.peltadex.audio;

public abstract class AudioSupport {
    public abstract void reset ();

    public abstract AudioSyncGroup getAudioSyncGroup (AudioPort port);
}
