/*
 * Wraps one ASIO input channel as a mono input port and keeps its channel index and
 * AsioAudioSupport. AsioAudioDeviceProvider reads that support to reach the sync group, and from
 * there the engine, when it activates or deactivates the port's device.
 */
package com.peltadex.audio.jasiohost;

import com.peltadex.audio.AudioInputPort;
import com.peltadex.audio.AudioInputPortType;

public class AsioAudioInputPort extends AudioInputPort
{
    private final AsioAudioSupport asioAudioSupport;
    private final int channelIndex;
    
    public AsioAudioInputPort(String name, AsioAudioSupport support, int channelIndex)
    {
        super(name, AudioInputPortType.MONO, support);
        asioAudioSupport = support;
        this.channelIndex = channelIndex;
    }
    
    // <editor-fold defaultstate="collapsed" desc="getter/setter methods">
    
    public final int getChannelIndex()
    {
        return channelIndex;
    }

    final AsioAudioSupport getAsioAudioSupport()
    {
        return asioAudioSupport;
    }

    @Override
    protected void setTooltip(String tooltip)
    {
        super.setTooltip(tooltip);
    }
            
    // </editor-fold>
}
