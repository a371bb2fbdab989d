package com.peltadex.audio.jasiohost;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioInputPort;
import com.peltadex.audio.AudioOutputPort;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.audio.AudioSyncGroup;

/**
 * An {@code AudioSyncGroup} implementation that encapsulates an {@code AsioAudioEngine} instance.  Each sync group
 * implementation serves to associate a set of {@code AudioInputPort}s and {@code AudioOutputPort}s with an {@code Engine}
 * instance.
 */
public class AsioAudioSyncGroup extends AudioSyncGroup
{
    /**
     * The driver name and engine also go to the superclass; these typed copies let callers use the
     * ASIO types without casting.
     */
    private final String asioDriverName;
    private final double asioSampleRate;

    private final AsioAudioEngine asioAudioEngine;
    private final AsioAudioSupport asioAudioSupport;

    public AsioAudioSyncGroup(String asioDriverName, double asioSampleRate, AudioInputPort[] inputPorts,
        AudioOutputPort[] outputPorts, AsioAudioEngine engine, AsioAudioSupport asioAudioSupport)
    {
        super(asioDriverName, inputPorts, outputPorts, engine);
        this.asioDriverName = asioDriverName;
        // Not checked; it can be 0 or negative when the device reported no rate.
        this.asioSampleRate = asioSampleRate;
        this.asioAudioEngine = engine;
        this.asioAudioSupport = asioAudioSupport;
    }

    @Override
    public AudioProcessor createAudioProcessor(SampleBuffer[] in, SampleBuffer[] out) throws AudioException
    {
        // Always throws; processors for this group have to come from somewhere other than this
        // method.
        throw new UnsupportedOperationException();
    }
    
    // <editor-fold defaultstate="collapsed" desc="getter/setter methods">

    public final AsioAudioEngine getAsioAudioEngine()
    {
        return asioAudioEngine;
    }

    public final String getAsioDriverName()
    {
        return asioDriverName;
    }

    public final AsioAudioSupport getAsioAudioSupport()
    {
        return asioAudioSupport;
    }

    public final double getAsioSampleRate()
    {
        return asioSampleRate;
    }    
    
    // </editor-fold>
}
