package com.peltadex.audio.jasiohost;

import com.dravivik.util.Clock;
import com.dravivik.util.ThreadManager;
import com.peltadex.audio.AudioInputPort;
import com.peltadex.audio.AudioOutputPort;
import com.peltadex.audio.AudioPort;
import com.peltadex.audio.AudioSupport;
import com.peltadex.audio.AudioSyncGroup;
import com.peltadex.audio.impl.AudioEngineConfig;
import com.peltadex.studio.Studio;

import java.util.LinkedList;

/**
 * An AudioSupport implementation that supports an underlying ASIO driver.
 * <p>
 * As an ASIO driver can support an unlimited number of channels, multiple ports
 * can be assigned to the same instance of this class (this is primarily beneficial
 * given that the current support impl is abstracted to be port-specific only).
 * 
 * @see com.peltadex.audio.jasiohost.AsioAudioSyncGroup
 */
public class AsioAudioSupport extends AudioSupport
{
    private final AsioAudioDevice asioDevice;
    /**
     * Passed unchanged to every engine this support creates.
     */
    private AudioEngineConfig config;
    
    /**
     * Cached group; null until the first successful getAsioAudioSyncGroup call and again after
     * reset.
     */
    private AsioAudioSyncGroup syncGroup;
    
    public AsioAudioSupport(AsioAudioDevice asioDevice, AudioEngineConfig config)
    {
        this.asioDevice = asioDevice;
        this.config = config;
    }
    
    // <editor-fold defaultstate="collapsed" desc="getter/setter methods">
    
    public final AsioAudioDevice getAsioDevice()
    {
        return asioDevice;
    }
    
    // </editor-fold>

    /**
     * Resets this AudioSupport.  In particular, this method will reset the underlying
     * AsioAudioSyncGroup for the associated device.
     * 
     * @see #getAsioAudioSyncGroup()
     */
    public synchronized void reset()
    {
        // Only drops the cached reference. The old group's engine is not touched, so the next get
        // builds a new engine.
        if(syncGroup != null)
            syncGroup = null;
    }
    
    @Override
    public synchronized AudioSyncGroup getAudioSyncGroup(AudioPort port)
    {
        // The port is ignored; every port using this support shares a single group.
        return getAsioAudioSyncGroup();
    } 
    
    /**
     * Gets the AsioAudioSyncGroup instance that is associated with the device to which
     * instances of this AudioSupport have been assigned.  This method will create a
     * new group instance if one doesn't already exist (for exmple, when the ASIO device
     * instance is configured).  When a configuration change is encountered, reset() can
     * be called to reset the internally held device reference.
     * <p>
     * Only input and output ports owned by the associated AsioAudioDevice are 
     * considered when creating the synchronization group.
     * 
     * @see #reset() 
     */
    public synchronized AsioAudioSyncGroup getAsioAudioSyncGroup()
    {
        // Once built, the same group is returned until reset is called.
        if(syncGroup != null)
        	return syncGroup;

        final AsioAudioDevice audioDevice = asioDevice;
        // Null results are not cached, so a later call tries again, for example once the device
        // has a studio.
        if(audioDevice == null)
        	return null;
        
        final Studio studio = audioDevice.getStudio();
        if(studio == null)
        	return null;
        
        //TODO: define additional criteria like max latency/min latency, etc. to get a better  
        //sync group definition; can merge groups in connected device list based these criteria

        //TODO: figure out if this should or shouldn't constrain the set of in/out ports to just
        //those on the current ASIO device

        //without an ASIO driver name no group can be created
        String asioDriverName = audioDevice.getAsioDriverName();
        // Both a null and an empty driver name give no group.
        if(asioDriverName == null || asioDriverName.length() < 1)
        	return null;
        
        // -1 marks "no rate yet"; any value of 0 or below is treated as unset.
        double asioSampleRate = -1;

        //determine the ports and sync criteria for the associated device (these are the only ports
        //that can be synchronized to the target)
        AsioAudioDevice sourceDevice = audioDevice, targetDevice = audioDevice;
        
        //get the output ports and sync rate from the source device (if there is one)
        LinkedList<AudioOutputPort> outputPortList = new LinkedList<>();
        // Source and target are the same device, so both blocks always run and both port lists
        // come from that one device.
        if(sourceDevice != null)
        {
            asioSampleRate = sourceDevice.getSampleRate();
            //only get output ports that are applicable to this support
            AudioPort[] ports = sourceDevice.getAudioPorts();
            // Null entries and non-ASIO ports are skipped; the ports stay in the device's order.
            for(AudioPort p : ports)
                if(p != null && p instanceof AsioAudioOutputPort)
                    outputPortList.add((AsioAudioOutputPort)p);
        }

        //get the input ports and sync rate from the target device (if there is one)
        LinkedList<AudioInputPort> inputPortList = new LinkedList<>();
        if(targetDevice != null)
        {
            // The rate is read a second time only when the first read gave 0 or less.
            if(asioSampleRate <= 0)
                asioSampleRate = targetDevice.getSampleRate();
            //only get input ports that are applicable to this support
            AudioPort[] ports = targetDevice.getAudioPorts();
            for(AudioPort p : ports)
                if(p != null && p instanceof AsioAudioInputPort)
                    inputPortList.add((AsioAudioInputPort)p);
        }
        
        //create the engine that will handle the driver
        AudioOutputPort[] outputPorts = outputPortList.toArray(new AudioOutputPort[outputPortList.size()]);
        AudioInputPort[] inputPorts = inputPortList.toArray(new AudioInputPort[inputPortList.size()]);
        Clock clock = studio.getClock();
        boolean async = audioDevice.isAsyncProcessing();
        ThreadManager threadManager = studio.getThreadManager();
        // Every new group gets its own engine for the named driver, built with the config given at
        // construction.
        AsioAudioEngine engine = new AsioAudioEngine(asioDriverName, config, clock, async, threadManager);
        
        syncGroup = new AsioAudioSyncGroup(asioDriverName, asioSampleRate, inputPorts, outputPorts, engine, this);
        
        return syncGroup;
    }
}
