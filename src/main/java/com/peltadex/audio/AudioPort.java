/*
 * Common base for audio ports, which copies the channel count from the port type when built and
 * keeps the audio support it was given.
 */
package com.peltadex.audio;

import com.peltadex.studio.Port;

public abstract class AudioPort extends Port {
    protected final int channels;
    private final AudioSupport support;

    public AudioPort (String name, AudioPortType type, AudioSupport support) {
        super(name, type);
        // Cached here so subclasses compare partner channel counts straight from the field.
        channels = type.channels;
        this.support = support;
    }

    public final int getChannels () {
        return channels;
    }

    public final AudioSupport getAudioSupport () {
        return support;
    }
}
