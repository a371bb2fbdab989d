/*
 * A Java Sound device described by a line type (source or target), a line name, an audio format
 * and a buffer size, all saved to and restored from Properties. Setting the format rebuilds the
 * ports. A source line with a positive channel count exposes one output port, a target line
 * exposes one input port, and otherwise there are no ports. The port array is replaced only when
 * its length or port type changes. Every port made in one rebuild shares a single new
 * JSoundAudioSupport, which later builds the sync group from them. Activation and deactivation are
 * delegated to the provider.
 */
package com.peltadex.audio.jsound;

import com.dravivik.util.media.control.AbstractAudioFormatControl;
import com.peltadex.audio.AudioInputPortType;
import com.peltadex.audio.AudioOutputPortType;
import com.peltadex.audio.AudioPort;
import com.peltadex.audio.device.AudioDevice;
import com.peltadex.studio.PortType;
import com.peltadex.studio.StudioException;

import java.awt.Component;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.swing.Icon;

public class JSoundDevice extends AudioDevice {
	
	private static final Logger logger = Logger.getLogger(JSoundDevice.class.getName());
	
	public static final String LINE_TYPE_SOURCE = "source";
	public static final String LINE_TYPE_TARGET = "target";
	
	private static final String KEY_LINE_TYPE = "lineType";
	private static final String KEY_LINE_NAME = "lineName";
	private static final String KEY_BUFFER_SIZE = "bufferSize";
	
	private final JSoundDeviceProvider provider;
	private final JSoundDeviceInfo info;
	
	private JSoundDevicePanel devicePanel;
	
	private String lineType; // source or target
	private String lineName;
	private JSoundLineProperties lineProperties;
	
	private AudioFormat audioFormat;
	private int bufferSize;
	
	public JSoundDevice(JSoundDeviceProvider provider, String name, Icon iconColor16, JSoundDeviceInfo info) {
		super(provider, name);
		setIconColor16(iconColor16);
		this.provider = provider;
		this.info = info;
		// New devices default to a target (input) line until properties say otherwise.
		this.lineType = LINE_TYPE_TARGET;
	}
	
	protected synchronized AudioPort[] getAudioPorts() {
		return super.getAudioPorts();
	}
	
	protected synchronized void refreshAudioPorts() {
		
		AudioFormat newFormat = this.audioFormat;
		// A missing format counts as zero channels, which produces no ports.
		int channels = newFormat == null ? 0 : newFormat.getChannels();

		String lineType = this.lineType;

		AudioInputPortType newInputPortType = null;
		AudioOutputPortType newOutputPortType = null;
		Object o = null;
		
		// Example: a stereo format on a source line gives channels 2, so the device gets one
		// output port type for 2 channels and a port named "Stereo-Out".
		if (LINE_TYPE_SOURCE.equals(lineType) && channels > 0) {
			// source device, output audio:
			newOutputPortType = AudioOutputPortType.getAudioOutputPortType(channels);
			o = newOutputPortType;
		}
		else if (LINE_TYPE_TARGET.equals(lineType) && channels > 0) {
			// target device, input audio:
			newInputPortType = AudioInputPortType.getAudioInputPortType(channels);
			o = newInputPortType;
		}
		
		int totalPortCount = 0;
		if (o != null) {
			totalPortCount += 1;
		}
		
		AudioPort[] oldPorts = getAudioPorts();
		// If the count matches and each old port has the same type (compared by reference), the
		// method returns early. The existing ports, and the support with its cached sync group,
		// are then kept.
		if (totalPortCount == oldPorts.length) {
			boolean changed = false;
			for (int i = 0; i < totalPortCount; i++) {
				AudioPort oldPort = oldPorts[i];
				PortType oldPortType;
				if (oldPort == null || (oldPortType = oldPort.getType()) != o) {
					changed = true;
					break;
				}
			}
			
			if (!changed) {
				// still the same:
				return;
			}
		}
		
		AudioPort[] newPorts = new AudioPort[totalPortCount];
		if (totalPortCount > 0) {
			AudioPort newPort;
			// A rebuild creates a new support, so any sync group cached by the old ports' support
			// is no longer reached through the new ports.
			JSoundAudioSupport audioSupport = new JSoundAudioSupport(this, this.provider.getConfig());
			for (int i = 0; i < totalPortCount; i++) {
				if (newOutputPortType != null) {
					String portName;
					if (channels == 1) {
						portName = "Mono-Out";
					}
					else if (channels == 2) {
						portName = "Stereo-Out";
					}
					else {
						portName = "Out";
					}
					newPort = new JSoundAudioOutputPort(portName, newOutputPortType, audioSupport);
				}
				else {
					String portName;
					if (channels == 1) {
						portName = "Mono-In";
					}
					else if (channels == 2) {
						portName = "Stereo-In";
					}
					else {
						portName = "In";
					}
					newPort = new JSoundAudioInputPort(portName, newInputPortType, audioSupport);
				}
				
				newPorts[i] = newPort;
			}
		}
		
		setAudioPorts(newPorts);
	}

	
	public final JSoundDeviceProvider getJSoundDeviceProvider() {
		return provider;
	}
	
	public final JSoundDeviceInfo getJSoundDeviceInfo() {
		return info;
	}

	protected void activate() throws StudioException {
		provider.activate(this);
	}
	
	protected void deactivate() throws StudioException {
		provider.deactivate(this);
	}

	/**
	 * The panel is created once under the lock and reused on later calls.
	 */
	public synchronized Component getCustomizer() {
		if (devicePanel == null) {
			devicePanel = new JSoundDevicePanel();
			devicePanel.setOpaque(false);
			devicePanel.setDevice(this);
		}
		return devicePanel;
	}
	
	protected void setSubtitle(String subtitle) {
		super.setSubtitle(subtitle);
	}

	/**
	 * Writes the current settings over the superclass properties. When a value is unset, its key
	 * is removed so a stale entry does not persist. The line name comes from the resolved line
	 * properties when present, otherwise from the stored name.
	 */
	public synchronized Properties getProperties() {
		Properties props = super.getProperties();
		
		// lineType:
		String selType = lineType;
		if (selType != null) {
			props.setProperty(KEY_LINE_TYPE, selType);
		}
		else {
			props.remove(KEY_LINE_TYPE);
		}

		// lineName:
		String selName = lineName;
		JSoundLineProperties selLine = lineProperties;
		if (selLine != null) {
			selName = selLine.getLineName();
		}
		if (selName != null) {
			props.setProperty(KEY_LINE_NAME, selName);
		}
		else {
			props.remove(KEY_LINE_NAME);
		}
		
		// audioFormat:
		AudioFormat format = this.audioFormat;
		if (format != null) {
			String keyPrefix = "";
			// An empty prefix places the format keys at the same level as the other device keys.
			Properties formatProps = AbstractAudioFormatControl.getAudioFormatProperties(format, keyPrefix);
			props.putAll(formatProps);
		}
		
		// Buffer size:
		int bufferSize = this.bufferSize;
		// A buffer size of zero or less counts as unset.
		if (bufferSize > 0) {
			props.setProperty(KEY_BUFFER_SIZE, String.valueOf(bufferSize));
		}
		else {
			props.remove(KEY_BUFFER_SIZE);
		}
		
		return props;
	}
	
	/**
	 * The line type must be applied before the name is resolved, because the lookup picks mixer
	 * lines according to getLineType. A missing type or name becomes null, while a missing format
	 * or a non-positive buffer size leaves the current value unchanged.
	 */
	public synchronized void setProperties(Properties newProperties) {
		super.setProperties(newProperties);
		
		// lineType:
		String selType = newProperties.getProperty(KEY_LINE_TYPE);
		setLineType(selType);
		
		// lineName:
		String selName = newProperties.getProperty(KEY_LINE_NAME);
		setLineName(selName);
		JSoundLineProperties selLine = getJSoundLineProperties(selName);
		setLineProperties(selLine);

		// audioFormat:
		String keyPrefix = "";
		AudioFormat audioFormat = AbstractAudioFormatControl.parseAudioFormatProperties(newProperties, keyPrefix);
		if (audioFormat != null) {
			setAudioFormat(audioFormat);
		}
		
		// bufferSize:
		String s = newProperties.getProperty(KEY_BUFFER_SIZE);
		if (s != null) {
			int bufferSize = parseIntProperty(KEY_BUFFER_SIZE, s);
			if (bufferSize > 0) {
				setBufferSize(bufferSize);
			}
		}
	}
	
	/**
	 * Returns the first line, across all mixers, whose name matches. A source type searches each
	 * mixer's input lines and a target type its output lines. Any other type, a null name or no
	 * match gives null. Exceptions are logged and also give null.
	 */
	protected JSoundLineProperties getJSoundLineProperties(String name) {
		if (name == null) {
			return null;
		}

		try {
			String lineType = getLineType();

			// Searching the line by name
			AudioSystemManager manager = AudioSystemManager.getInstance();
			JSoundMixerProperties[] mixerProps = manager.getJSoundMixerProperties();
			for (int i = 0; i < mixerProps.length; i++) {
				JSoundMixerProperties mixer = mixerProps[i];
				
				JSoundLineProperties[] lineProps = null;
				if (LINE_TYPE_SOURCE.equals(lineType)) {
					lineProps = mixer.getInputLines();
				}
				else if (LINE_TYPE_TARGET.equals(lineType)) {
					lineProps = mixer.getOutputLines();
				}
				
				if (lineProps != null) {
					for (int k = 0; k < lineProps.length; k++) {
						JSoundLineProperties line = lineProps[k];
						if (name.equals(line.getLineName())) {
							return line;
						}
					}
				}
			}
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		return null;
	}
	
	protected void applyProperty(String key, String value) {
		
	}

	public AudioFormat getAudioFormat() {
		return audioFormat;
	}

	public synchronized void setAudioFormat(AudioFormat audioFormat) {
		this.audioFormat = audioFormat;
		refreshAudioPorts();
	}

	public int getBufferSize() {
		return bufferSize;
	}

	/**
	 * Unlike setAudioFormat, this setter does not rebuild the ports.
	 */
	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public String getLineType() {
		return lineType;
	}

	/**
	 * Changing the line type alone leaves the ports as they are; they follow the new type only at
	 * the next setAudioFormat.
	 */
	public void setLineType(String lineType) {
		this.lineType = lineType;
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public JSoundLineProperties getLineProperties() {
		return lineProperties;
	}

	public void setLineProperties(JSoundLineProperties lineProperties) {
		this.lineProperties = lineProperties;
	}
}
