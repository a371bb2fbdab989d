/*
 * Models an audio device driven by an ASIO driver, configured through three persisted properties:
 * driver name, sample rate and an async-processing flag. Applying the driver name looks up driver
 * info from JAsioDriverManager, and setting new driver info rebuilds the port list from the
 * driver's channels. Driver input channels become AsioAudioOutputPort sources and driver output
 * channels become AsioAudioInputPort targets, all sharing one AsioAudioSupport per rebuild. The
 * synchronized setters refresh the lazily created customizer panel, while activation and
 * deactivation are handed to the provider.
 */
package com.peltadex.audio.jasiohost;

import com.peltadex.audio.AudioPort;
import com.peltadex.audio.device.AudioDevice;
import com.peltadex.studio.Studio;
import com.peltadex.studio.StudioException;

import java.awt.Component;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

public class AsioAudioDevice extends AudioDevice {
	
	private static final Logger logger = Logger.getLogger(AsioAudioDevice.class.getName());
	
	/**
	 * Property keys shared by getProperties and applyProperty; a missing key leaves the matching
	 * field at its current value.
	 */
	private static final String KEY_DRIVER_NAME	= "asioDriverName";
	private static final String KEY_SAMPLE_RATE	= "sampleRate";
	private static final String KEY_ASYNC_PROCESSING = "asyncProcessing";

	private final AsioAudioDeviceProvider provider;
	private final AsioAudioDeviceInfo info;

	/**
	 * Created on the first getCustomizer call; the setters refresh it only once it exists.
	 */
	private AsioAudioDevicePanel asioDevicePanel;

	private String asioDriverName;
	private AsioAudioDriverInfo	asioDriverInfo;
	/**
	 * Stays zero until a positive rate is applied; getProperties omits it while it is not
	 * positive.
	 */
	private double sampleRate; 
	private boolean asyncProcessing;

	public AsioAudioDevice(AsioAudioDeviceProvider provider, String name, Icon iconColor16, AsioAudioDeviceInfo info) {
		super(provider, name);
		setIconColor16(iconColor16);
		this.provider = provider;
		this.info = info;		
	}

	public final AsioAudioDeviceProvider getAsioDeviceProvider() {
		return provider;
	}

	public final AsioAudioDeviceInfo getAsioDeviceInfo() {
		return info;
	}

	protected void activate() throws StudioException {
		provider.activate(this);
	}

	protected void deactivate() throws StudioException {
		provider.deactivate(this);
	}

	/**
	 * Synchronized so concurrent callers get one shared panel instead of each building their own.
	 */
	public synchronized Component getCustomizer() {
		if (asioDevicePanel == null) {
			asioDevicePanel = new AsioAudioDevicePanel();
			asioDevicePanel.setOpaque(false);
			asioDevicePanel.setDevice(this);
		}
		return asioDevicePanel;
	}
	
	@Override
	public synchronized Properties getProperties() {
		// Only non-default values are written; otherwise the key is removed, so a cleared driver
		// name or a zero rate leaves no entry.
		Properties props = super.getProperties();
		String drvName = getAsioDriverName();
		if (drvName != null) {
			props.setProperty(KEY_DRIVER_NAME, drvName);
		} else {
			props.remove(KEY_DRIVER_NAME);
		}
		double rate	= getSampleRate();
		if (rate > 0) {
			props.setProperty(KEY_SAMPLE_RATE, String.valueOf(rate));
		} else {
			props.remove(KEY_SAMPLE_RATE);
		}
		boolean async = isAsyncProcessing();
		if (async) {
			// For example, true is stored as "true", while false removes the key.
			props.setProperty(KEY_ASYNC_PROCESSING, Boolean.toString(async));
		} else {
			props.remove(KEY_ASYNC_PROCESSING);
		}
		
		return props;
	}
	
	protected void applyProperty(String key, String value) {
		// The name is stored before the lookup, so it is kept even when the lookup throws; the
		// exception is logged and the driver info stays as it was.
		if (KEY_DRIVER_NAME.equals(key)) {
			setAsioDriverName(value);
			try {
				AsioAudioDriverInfo driverInfo = null;
				// A null value sets null driver info, which empties the port list on the next
				// rebuild.
				if (value != null) {
					String driverName = value;
					JAsioDriverManager manager = JAsioDriverManager.getInstance();
					driverInfo = manager.getAsioDriverInfo(driverName);
				}
				setAsioDriverInfo(driverInfo);
			} catch (Throwable e) {
				logger.log(Level.SEVERE, e.getMessage(),e);
			}
			return;
		}
		
		if (KEY_SAMPLE_RATE.equals(key)) {
			// A rate of zero or less is ignored and the current rate is kept.
			double rate	= parseDoubleProperty(key, value);
			if (rate > 0) {
				setSampleRate(rate);
			}
			return;
		}
		
		if (KEY_ASYNC_PROCESSING.equals(key)) {
			// Any value other than "true" in any letter case, including null, turns async
			// processing off.
			setAsyncProcessing("true".equalsIgnoreCase(value));
			return;
		}
		
		
	}
	
	public String getAsioDriverName() {
		return this.asioDriverName;
	}
	
	public void setAsioDriverName(String asioDriverName) {
		this.asioDriverName	= asioDriverName;
	}
	
	public AsioAudioDriverInfo getAsioDriverInfo() {
		return this.asioDriverInfo;
	}
	
	public synchronized void setAsioDriverInfo(AsioAudioDriverInfo info) {
		// Identity check: passing the same object again skips the port rebuild and the panel
		// refresh.
		if (this.asioDriverInfo == info) return;
		
		this.asioDriverInfo	= info;
		
		refreshAudioPorts();
		
		if (this.asioDevicePanel != null)
				this.asioDevicePanel.refresh(false);

	}
	
	public double getSampleRate() {
		return this.sampleRate;
	}
	
	public synchronized void setSampleRate(double sampleRate) {
		// Exact double comparison; an equal rate causes no panel refresh.
		if (this.sampleRate == sampleRate) return;
		
		this.sampleRate = sampleRate;
		
		if (this.asioDevicePanel != null)
				this.asioDevicePanel.refresh(false);
		
	}
	
	public boolean isAsyncProcessing() {
		return this.asyncProcessing;
	}
	
	public synchronized void setAsyncProcessing(boolean asyncProcessing) {
		if (this.asyncProcessing == asyncProcessing) return;
		
		this.asyncProcessing	= asyncProcessing;
		
		if (this.asioDevicePanel != null)
				this.asioDevicePanel.refresh(false);
		
	}
	
	
	@Override
	protected void setSubtitle(String subtitle) {
		super.setSubtitle(subtitle);
	}
	
	/**
	 * All ports from one rebuild share a single AsioAudioSupport, so the first ASIO port found is
	 * enough; returns null when there is none.
	 */
	final AsioAudioSupport getAsioAudioSupport() {
		AudioPort[] ports = getAudioPorts();
		for (int i = 0; i < ports.length; i++) {
			AudioPort port = ports[i];
			if (port == null) continue;
			
			if (port instanceof AsioAudioInputPort) {
				AsioAudioInputPort asioPort = (AsioAudioInputPort)port;
				return asioPort.getAsioAudioSupport();
			} else if (port instanceof AsioAudioOutputPort) {
				AsioAudioOutputPort asioPort = (AsioAudioOutputPort)port;
				return asioPort.getAsioAudioSupport();
			}
			
		}
		return null;
	}
	
	@Override
	protected synchronized AudioPort[] getAudioPorts() {
		return super.getAudioPorts();
	}
	
	protected synchronized void refreshAudioPorts() {
		
		Studio studio = getStudio();
		// Without a studio the current ports are left untouched.
		if (studio == null) return;
		
	    AsioAudioPortInfo[] inputChannels = null;
	    AsioAudioPortInfo[] outputChannels = null;
	    
		AsioAudioDriverInfo driverInfo =  asioDriverInfo;
		
	    if (driverInfo != null) {
	    		inputChannels = driverInfo.getInputChannels();
	    		outputChannels = driverInfo.getOutputChannels();
	    }
	    
	    // Null driver info gives zero counts on both sides, which leads to an empty port array.
	    int inputChannelCount = (inputChannels == null) ? 0 : inputChannels.length;
	    int outputChannelCount = (outputChannels == null) ? 0 : outputChannels.length;
	    int totalChannelCount = inputChannelCount + outputChannelCount;
	    
	    // Keep the existing ports (only refreshing tooltips) when the channel layout is unchanged
	    AudioPort[] oldPorts = getAudioPorts();
	    // Positions are matched in build order, input channels first and then output channels; any
	    // null, non-ASIO port or channel-index mismatch forces a full rebuild.
	    if (totalChannelCount == oldPorts.length) {
	    		boolean changed = false;
	    		
	    		for (int i = 0; i < totalChannelCount; i++) {
	    			AsioAudioPortInfo channel = null;
	    			if (i < inputChannelCount) {
	    				channel = inputChannels[i];
	    			} else {
	    				channel = outputChannels[i - inputChannelCount];
	    			}
	    			
	    			int channelIndex = channel.getChannelIndex();
	    			AudioPort oldPort = oldPorts[i];
	    			if ((channel == null) || (oldPort == null)) {
	    				changed	= true;
	    				break;
	    			}
	    			
	    			if (oldPort instanceof AsioAudioOutputPort) {
	    				AsioAudioOutputPort asioPort = (AsioAudioOutputPort)oldPort;
		    			if (asioPort.getChannelIndex() != channelIndex) {
		    				changed	= true;
		    				break;
		    			}
		    			// For example, channel index 0 gives "Channel-1" and the tooltip
		    			// "Channel-1: " followed by the driver's channel name.
		    			String portName = "Channel-" + (channelIndex + 1);
		    			String tooltip = portName+": "+channel.getChannelName();
		    			asioPort.setTooltip(tooltip);
	    			} else if (oldPort instanceof AsioAudioInputPort) {
	    				AsioAudioInputPort asioPort = (AsioAudioInputPort)oldPort;
		    			if (asioPort.getChannelIndex() != channelIndex) {
		    				changed	= true;
		    				break;
		    			}
		    			String portName = "Channel-" + (channelIndex + 1);
		    			String tooltip = portName+": "+channel.getChannelName();
		    			asioPort.setTooltip(tooltip);
	    			} else {
	    				changed	= true;
	    				break;
	    			}
	    		}
	    		
	    		// An unchanged layout keeps the existing port objects, with only their tooltips
	    		// updated.
	    		if (!changed) return;
	    }
	    

		AudioPort[] newPorts = new AudioPort[totalChannelCount];
		if (totalChannelCount > 0) {
			// Created only when there is at least one channel, and shared by every port built in
			// this pass.
			AsioAudioSupport audioSupport = new AsioAudioSupport(this, provider.getConfig());
			
			// Driver input channels become source ports, driver output channels become target ports
			int portIndex = 0;
		    // For example, with 2 input and 2 output channels, positions 0–1 hold source ports and
		    // positions 2–3 hold target ports.
		    for (int i = 0; i < inputChannelCount; i++) {
				AsioAudioPortInfo portInfo = inputChannels[i];
				String portIdentifier = portInfo.getChannelName();
				int channelIndex = portInfo.getChannelIndex();
				String portName = "Channel-" + (channelIndex + 1);
				String tooltip = portName+": "+portIdentifier;
				AsioAudioOutputPort sourcePort = new AsioAudioOutputPort(portName, audioSupport, channelIndex);
				sourcePort.setTooltip(tooltip);
				newPorts[portIndex++] = sourcePort;
		    }
		    
		    for (int i = 0; i < outputChannelCount; i++) {
				AsioAudioPortInfo portInfo = outputChannels[i];
				String portIdentifier = portInfo.getChannelName();
				int channelIndex = portInfo.getChannelIndex();
				String portName = "Channel-" + (channelIndex + 1);
				String tooltip = portName+": "+portIdentifier;
				AsioAudioInputPort targetPort = new AsioAudioInputPort(portName, audioSupport, channelIndex);
				targetPort.setTooltip(tooltip);
				newPorts[portIndex++] = targetPort;
		    }
		    
		}

		// With zero channels this installs an empty array.
		setAudioPorts(newPorts);

		 
	}
	

}
