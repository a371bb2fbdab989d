package com.peltadex.audio.jasiohost;

import com.dravivik.util.Tools;
import com.peltadex.audio.AudioPort;
import com.peltadex.audio.AudioPortType;
import com.peltadex.audio.impl.AudioEngineConfig;
import com.peltadex.studio.Device;
import com.peltadex.studio.DeviceInfo;
import com.peltadex.studio.DeviceProvider;
import com.peltadex.studio.PortType;
import com.peltadex.studio.StudioException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

/**
 * A {@code DeviceProvider} implementation that provides access to the audio input/output devices
 * supported by the currently installed ASIO drivers.
 * 
 * <p>
 * The current implementation uses the JAsioHost library to implement the ASIO protcol.
 * </p>
 * 
 * @see com.synthbot.jasiohost.AsioDriver
 * @see <a href="http://jasiohost.sourceforge.net">jasiohost.sourceforge.net</a>
 */
public class AsioAudioDeviceProvider extends DeviceProvider
{
    /**
     * Provider name handed to the DeviceProvider superclass by the constructor.
     */
    public static final String PROVIDER_NAME = "AsioDeviceProvider";
   
    public static final String ASIO_DEVICE_NAME = "ASIO-Audio";
    
    public static final String DEVICE_CATEGORY_NAME = "Audio Devices";
    
    private static final Logger logger = Logger.getLogger(AsioAudioDeviceProvider.class.getName());
    private static final String CLASS_NAME = AsioAudioDeviceProvider.class.getName();
    
    /**
     * Replaced by reference in setConfig, so anyone holding the old instance keeps seeing the old
     * values.
     */
    private AudioEngineConfig config = new AudioEngineConfig();
    
    /**
     * Creates a new ASIO DeviceProvider with a single ASIO root entry in its DeviceInfo list.
     */
    public AsioAudioDeviceProvider()
    {
        super(PROVIDER_NAME);
        initAsioDeviceProvider();
    }
    
    /**
     * Runs from the constructor, so an override runs before a subclass's own field initializers
     * have been applied.
     */
    protected void initAsioDeviceProvider()
    {
        //create the root device info with its tooltip and icon
        String tooltip = "ASIO-Audio Device"; 
        Icon dfltIcon = Tools.getIcon(AsioAudioDeviceProvider.class, "/com/peltadex/audio/jasiohost/icons/asio_audio_icon16.png");

        //create the singel root device info for this device category
        AsioAudioDeviceInfo sourceInfo = new AsioAudioDeviceInfo(ASIO_DEVICE_NAME, tooltip, dfltIcon);
        // This is the provider's only DeviceInfo; refreshDeviceInfo never adds, removes or
        // replaces entries.
        addDeviceInfo(sourceInfo);
    }

    /**
     * An empty method for AsioAudioDeviceProvider.  The current version of the audio
     * classes does not recognize the runtime addition or removal of ASIO drivers.
     */
    @Override
    public void refreshDeviceInfo()
    {
        //do nothing
    }

    /**
     * Creates a new AsioAudioDevice instance that is associated with the provided AsioAudioDeviceInfo.
     * The details stored in the provided info instance will be used to create the device -
     * only devices for the listed driver should be created here.
     */
    @Override
    public synchronized Device createDevice(DeviceInfo info) throws StudioException
    {
        // The level check means the entry record is only built when FINER logging is on.
        if(logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME, "createDevice", info);
        
        //TODO: keep track of physical device so it can be reused to create multiple virtual devices

        if(info != null && info instanceof AsioAudioDeviceInfo)
        {
            AsioAudioDeviceInfo asioInfo = (AsioAudioDeviceInfo)info;
            String devName = asioInfo.getDeviceName();
            Icon iconColor16 = info.getIcon(1);

            // Each call builds a new device; nothing is cached, so two calls with the same info
            // give two separate devices.
            AsioAudioDevice dev = new AsioAudioDevice(this, devName, iconColor16, asioInfo);
            // Every device gets the same fixed title and a null subtitle, whatever its driver.
            String title = "ASIO-Audio", subtitle = null;
            
            dev.setTitle(title);
            dev.setSubtitle(subtitle);
            
            if(logger.isLoggable(Level.FINER)) logger.exiting(CLASS_NAME, "createDevice", dev);

            return dev;
        } else
        {
            // Reached for null and for any DeviceInfo that is not an AsioAudioDeviceInfo.
            throw new StudioException("Invalid DeviceInfo: "+info);
        }
    }
    
    /**
     * Activates the specified AsioAudioDevice.  This provider will register the activate() request
     * with each physical AsioAudioEngine that is associated with the device's AudioPorts.
     */
    protected synchronized void activate(AsioAudioDevice device) throws StudioException
    {
        //because there can be more than one AsioAudioEngine instance per device (multiple hardware devices),
        //it is necessary to determine which engines are represented by the device.
        Set<AsioAudioSyncGroup> groups = new HashSet<AsioAudioSyncGroup>();
        // The set removes duplicates, so an engine shared by many ports is activated once per
        // group. Ports that are neither ASIO input nor ASIO output are ignored.
        AudioPort[] ports = device.getAudioPorts();
        for(int i = 0; i<ports.length; i++)
        {
            AudioPort port = ports[i];
            if(port instanceof AsioAudioInputPort)
            {
                AsioAudioInputPort inputPort = (AsioAudioInputPort)port;
                AsioAudioSupport support = inputPort.getAsioAudioSupport();
                groups.add(support.getAsioAudioSyncGroup());
            }
            else if(port instanceof AsioAudioOutputPort)
            {
                AsioAudioOutputPort outputPort = (AsioAudioOutputPort)port;
                AsioAudioSupport support = outputPort.getAsioAudioSupport();
                groups.add(support.getAsioAudioSyncGroup());
            }
        }
        
        //post an activate message for each engine associated with the device
        Iterator<AsioAudioSyncGroup> i = groups.iterator();
        while(i.hasNext())
        {
            AsioAudioSyncGroup group = i.next();
            // Groups are visited in HashSet order, which is unspecified, so no engine may rely on
            // being activated before another.
            group.getAsioAudioEngine().activateAsioAudioDevice(device);
        }
    }
    
    /**
     * De-activates the specified AsioAudioDevice.  This provider will register the deactivate() request
     * with each physical AsioAudioEngine that is associated with the device's AudioPorts.
     */
    protected synchronized void deactivate(AsioAudioDevice device) throws StudioException
    {
        //because there can be more than one AsioAudioEngine instance per device (multiple hardware devices),
        //it is necessary to determine which engines are represented by the device.
        Set<AsioAudioSyncGroup> groups = new HashSet<AsioAudioSyncGroup>();
        // Collects the groups exactly as activate does, so every engine that was activated for
        // this device is also the one deactivated.
        AudioPort[] ports = device.getAudioPorts();
        for(int i = 0; i<ports.length; i++)
        {
            AudioPort port = ports[i];
            if(port instanceof AsioAudioInputPort)
            {
                AsioAudioInputPort inputPort = (AsioAudioInputPort)port;
                AsioAudioSupport support = inputPort.getAsioAudioSupport();
                groups.add(support.getAsioAudioSyncGroup());
            }
            else if(port instanceof AsioAudioOutputPort)
            {
                AsioAudioOutputPort outputPort = (AsioAudioOutputPort)port;
                AsioAudioSupport support = outputPort.getAsioAudioSupport();
                groups.add(support.getAsioAudioSyncGroup());
            }
        }
        
        //post a deactivate message for each engine associated with the device
        Iterator<AsioAudioSyncGroup> i = groups.iterator();
        while(i.hasNext())
        {
            AsioAudioSyncGroup group = i.next();
            group.getAsioAudioEngine().deactivateAsioAudioDevice(device);
        }
    }
    
    @Override
    public PortType getPortType(String typeName)
    {
        // The lookup is left entirely to AudioPortType; this provider adds no port types of its
        // own.
        return AudioPortType.getAudioPortType(typeName);
    }
    
    // <editor-fold defaultstate="collapsed" desc="getter/setter methods">
    
    public AudioEngineConfig getConfig()
    {
        return config;
    }

    public void setConfig(AudioEngineConfig config)
    {
        this.config = config;
    }
    
    // </editor-fold>    
}
