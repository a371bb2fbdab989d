package com.peltadex.audio.jsound;

import com.dravivik.util.Tools;
import com.peltadex.audio.AudioPort;
import com.peltadex.audio.AudioPortType;
import com.peltadex.audio.impl.AudioEngineConfig;
import com.peltadex.audio.jsound.icons.Resources;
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
 * JSoundDeviceProvider discovers entry points for creating JSoundDevices.
 */
public class JSoundDeviceProvider extends DeviceProvider {

    public static final String PROVIDER_NAME = "JSoundDeviceProvider";

    public static final String JSOUND_DEVICE_NAME = "Java-Sound";
    
    public static final String DEVICE_CATEGORY_NAME = "Audio Devices"; //$NON-NLS-1$
    
    private static final Logger logger = Logger.getLogger(JSoundDeviceProvider.class.getName());
    private static final String CLASS_NAME = JSoundDeviceProvider.class.getName();
    
    /** the audio configuration used by this device provider */
    private AudioEngineConfig config = new AudioEngineConfig();
    
    /**
     * @see #initJSoundDeviceProvider()
     */
    public JSoundDeviceProvider() { 
        super(PROVIDER_NAME);
        // This runs inside the constructor, so a subclass override executes before that subclass's
        // own field initializers. The config field is already set here, because its initializer
        // runs right after super().
        initJSoundDeviceProvider();
    }
    
    protected void initJSoundDeviceProvider() {

        String tooltip = "Java-Sound Device"; //$NON-NLS-1$
        // The icon path from Resources starts with "/", so it names a fixed classpath location
        // rather than one relative to this package.
        final Icon icon = Tools.getIcon(JSoundDeviceProvider.class, Resources.JSOUND_AUDIO_ICON16_PNG);
        JSoundDeviceInfo sourceInfo = new JSoundDeviceInfo(JSOUND_DEVICE_NAME, 
                                                           tooltip, 
                                                           icon);
        // This provider registers exactly one entry point. Every device it creates comes from this
        // single JSoundDeviceInfo.
        addDeviceInfo(sourceInfo);

    }
    
    /** 
     * The default behaviour does nothing. 
     */
    public synchronized void refreshDeviceInfo() { 
        
    }
    
    /**
     * Creates a JSoundDevice for the given DeviceInfo.
     * @param info the DeviceInfo used to create the JSoundDevice, cannot be null
     * @return a JSoundDevice for the given DeviceInfo (never null)
     * @exception StudioException if the given DeviceInfo is null or not a 
     * JSoundDeviceInfo
     */
    public Device createDevice(DeviceInfo info) throws StudioException {
        
        // The guard skips building the entry log record unless FINER is enabled.
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, "createDevice", info); //$NON-NLS-1$
        }
        
        // Rejecting null and foreign DeviceInfo types here means callers get a StudioException
        // instead of a ClassCastException at the cast below.
        if (info == null || !(info instanceof JSoundDeviceInfo)) {
            throw new StudioException("Invalid DeviceInfo: " + info); //$NON-NLS-1$
        }
        
        final JSoundDeviceInfo devInfo = (JSoundDeviceInfo) info;
        final String devName = devInfo.getDeviceName();
        final Icon iconColor16 = info.getIcon(1);

        
        JSoundDevice dev = new JSoundDevice(this, 
                                            devName,
                                            iconColor16,
                                            devInfo);
        // The title is always the fixed device name, whatever devName holds, and the subtitle is
        // explicitly cleared.
        String title = JSOUND_DEVICE_NAME;
        String subtitle = null;
        dev.setTitle(title);
        dev.setSubtitle(subtitle);
        
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, "createDevice", dev); //$NON-NLS-1$
        }
        
        return dev;
    }

    /**
     * Activates the given JSoundDevice. 
     * @param device the device that will be activated, cannot be null
     * @exception StudioException if the device cannot be activated
     */
    protected synchronized void activate(JSoundDevice device) throws StudioException {
        
        // The set collapses ports that share a sync group, so each group's engine is called once
        // per device. For example, four ports in two groups give two calls. HashSet order is
        // unspecified, so the order in which groups are activated is not defined.
        Set groups = new HashSet();
        AudioPort[] ports = device.getAudioPorts();
        for (int i = 0; i < ports.length; i++) {
            AudioPort port = ports[i];
            
            // Ports that are neither JSound input nor JSound output ports contribute no group. A
            // device with no such ports activates nothing.
            if (port instanceof JSoundAudioInputPort) {
                JSoundAudioInputPort inputPort = (JSoundAudioInputPort) port;
                JSoundAudioSupport support = inputPort.getJSoundAudioSupport();
                groups.add(support.getJSoundAudioSyncGroup());
                
            } else if (port instanceof JSoundAudioOutputPort) {
                JSoundAudioOutputPort outputPort = (JSoundAudioOutputPort) port;
                JSoundAudioSupport support = outputPort.getJSoundAudioSupport();
                groups.add(support.getJSoundAudioSyncGroup());
            }
        }

        for (Iterator i = groups.iterator(); i.hasNext();) {
            JSoundAudioSyncGroup  group = (JSoundAudioSyncGroup) i.next();
            // If one engine throws, the remaining groups are not processed, and groups already
            // activated stay active.
            group.getJSoundEngine().activateJSoundAudioDevice(device, group);
        }
    }
    
    
    /**
     * Deactivates the given JSoundDevice. 
     * @param device the device that will be deactivated, cannot be null
     * @exception StudioException if the device cannot be deactivated
     */
    protected synchronized void deactivate(JSoundDevice device) throws StudioException {
        
        // This collects the same group set as activate, so every group activated for the device is
        // also deactivated.
        Set groups = new HashSet();
        AudioPort[] ports = device.getAudioPorts();
        for (int i = 0; i < ports.length; i++) {
            AudioPort port = ports[i];
            
            if (port instanceof JSoundAudioInputPort) {
                JSoundAudioInputPort inputPort = (JSoundAudioInputPort) port;
                JSoundAudioSupport support = inputPort.getJSoundAudioSupport();
                groups.add(support.getJSoundAudioSyncGroup());
                
            } else if (port instanceof JSoundAudioOutputPort) {
                JSoundAudioOutputPort outputPort = (JSoundAudioOutputPort) port;
                JSoundAudioSupport support = outputPort.getJSoundAudioSupport();
                groups.add(support.getJSoundAudioSyncGroup());
            }
        }

        for (Iterator i = groups.iterator(); i.hasNext();) {
            JSoundAudioSyncGroup  group = (JSoundAudioSyncGroup) i.next();
            // As in activate, an exception here leaves later groups still active.
            group.getJSoundEngine().deactivateJSoundAudioDevice(device, group);
        }
    }

    /**
     * Returns the AudioEngineConfig that is used to configure the JSoundEngine.
     * @return the AudioEngineConfig that is used to configure the JSoundEngine.
     */
    public AudioEngineConfig getConfig() {
        // This returns the live instance, not a copy, so changes made by the caller affect this
        // provider's configuration.
        return this.config;
    }
    
    /**
     * Sets the AudioEngineConfig that is used to configure the JSoundEngine.
     * @param config the new AudioEngineConfig that is used to configure the JSoundEngine, cannot be null.
     */
    public void setConfig(AudioEngineConfig config) {
        // The value is stored unchecked and outside the provider's lock.
        this.config = config;
    }


    public PortType getPortType(String typeName) {
        return AudioPortType.getAudioPortType(typeName);
    }
}
