/*
 * Immutable description of an audio format: a name, channel count, frame rate and sample type,
 * with the constructor rejecting a null name or sample type. Identity rests on the name alone,
 * because equals and hashCode ignore the other three fields, so two formats with the same name but
 * different channels compare equal.
 */
package com.dravivik.util.sound;

public class SoundFormat
{

    private final String name;
    /**
     * Caches name.hashCode(), which stays valid because name is final.
     */
    private final int hash;
    private final int channels;
    private final float frameRate;
    private final SampleType sampleType;

    public SoundFormat(String name, int channels, float frameRate, SampleType sampleType)
    {
        if(name == null)
            throw new NullPointerException("name is null");
        if(sampleType == null)
        {
            throw new NullPointerException("sampleType is null");
        } else
        {
            this.name = name;
            hash = name.hashCode();
            this.channels = channels;
            this.frameRate = frameRate;
            this.sampleType = sampleType;
            return;
        }
    }

    public String toString()
    {
        return name;
    }

    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        // Comparing getClass means a subclass instance never equals a plain SoundFormat, even when
        // the names match.
        if(obj == null || obj.getClass() != getClass())
            return false;
        else
            return name.equals(((SoundFormat)obj).name);
    }

    public int hashCode()
    {
        return hash;
    }

    public final String getName()
    {
        return name;
    }

    public final int getChannels()
    {
        return channels;
    }

    public final float getFrameRate()
    {
        return frameRate;
    }

    public final SampleType getSampleType()
    {
        return sampleType;
    }
}
