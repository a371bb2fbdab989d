/*
 * Describes one ASIO channel by its index, name and sample type, and AsioAudioDriverInfo keeps
 * lists of these for a driver's inputs and outputs.
 */
package com.peltadex.audio.jasiohost;

import com.synthbot.jasiohost.AsioSampleType;

public class AsioAudioPortInfo
{
    /**
     * The fields are not final, so same-package or subclass code can change a description after
     * construction through the protected setters.
     */
    private int channelIndex;
    private String channelName;
    private AsioSampleType sampleType;
    
    public AsioAudioPortInfo(int channelIndex, String channelName, AsioSampleType sampleType)
    {
        this.channelIndex = channelIndex;
        this.channelName = channelName;
        this.sampleType = sampleType;
    }

    // <editor-fold defaultstate="collapsed" desc="getter/setter methods">
    
    public int getChannelIndex()
    {
        return channelIndex;
    }

    protected void setChannelIndex(int channelIndex)
    {
        this.channelIndex = channelIndex;
    }

    public String getChannelName()
    {
        return channelName;
    }

    protected void setChannelName(String channelName)
    {
        this.channelName = channelName;
    }

    public AsioSampleType getSampleType()
    {
        return sampleType;
    }

    protected void setSampleType(AsioSampleType sampleType)
    {
        this.sampleType = sampleType;
    }
    
    // </editor-fold>
}
