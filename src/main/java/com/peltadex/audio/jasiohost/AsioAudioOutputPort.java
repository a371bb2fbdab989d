/*
 * Wraps one ASIO output channel as a mono output port and keeps its channel index and
 * AsioAudioSupport. AsioAudioDeviceProvider follows that support to the sync group and its engine
 * when it activates or deactivates the owning device.
 */
package com.peltadex.audio.jasiohost;

import com.peltadex.audio.AudioOutputPort;
import com.peltadex.audio.AudioOutputPortType;

public class AsioAudioOutputPort extends AudioOutputPort
{
    private final AsioAudioSupport asioAudioSupport;
    private final int channelIndex;
    
    public AsioAudioOutputPort(String name, AsioAudioSupport support, int channelIndex)
    {
        super(name, AudioOutputPortType.MONO, support);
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
