package com.peltadex.audio.jnajack;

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
 * Device provider for JNA-Jack audio devices.
 */
public class JackDeviceProvider extends DeviceProvider {
	public static final String PROVIDER_NAME = "JNAJackDeviceProvider";
	public static final String JACK_DEVICE_NAME = "JNAJack-Audio";
	public static final String DEVICE_CATEGORY_NAME = "Audio Devices";

	private static final Logger logger = Logger
			.getLogger(JackDeviceProvider.class.getName());

	private static final String CLASS_NAME = JackDeviceProvider.class
			.getName();

	private AudioEngineConfig config;

	public JackDeviceProvider() {
		super(PROVIDER_NAME);

		// setConfig replaces this object. Supports that were already built keep the config they
		// were given, so only later port rebuilds see the new one.
		this.config = new AudioEngineConfig();

		// explicitly initialize JNAJack Devices Provider...
		initJackDeviceProvider();
	}

	/**
	 * Initializes this provider...
	 */
	protected void initJackDeviceProvider() {
		String tooltip = "JNA-Jack Client";

		// create just one device info...
		Icon icon = Tools.getIcon(JackDeviceProvider.class,
				"/com/peltadex/audio/jnajack/icons/jack_audio_icon16.png");
		JackDeviceInfo sourceInfo = new JackDeviceInfo(JACK_DEVICE_NAME,
				tooltip, icon);

		// add one-and-only app device info...
		addDeviceInfo(sourceInfo);
	}

	public void refreshDeviceInfo() {
		// do nothing here...
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized Device createDevice(DeviceInfo info)
			throws StudioException {
		if (logger.isLoggable(Level.FINER))
			logger.entering(CLASS_NAME, "createDevice", info);

		// Only infos of this package's type are accepted. A null info also throws.
		if (info == null || !(info instanceof JackDeviceInfo)) {
			throw new StudioException("Invalid DeviceInfo: " + info);
		}
		JackDeviceInfo jackInfo = (JackDeviceInfo) info;

		String devName = jackInfo.getDeviceName();
		// JackDeviceInfo returns the same icon for any kind.
		Icon iconColor16 = info.getIcon(1);
		// The constructor already queries JACK, so creating a device can block on the JACK server.
		JackDevice dev = new JackDevice(this, devName, iconColor16, jackInfo);

		String title = JACK_DEVICE_NAME;
		String subtitle = null;
		dev.setTitle(title);
		dev.setSubtitle(subtitle);

		if (logger.isLoggable(Level.FINER))
			logger.exiting(CLASS_NAME, "createDevice", dev);

		return dev;
	}

	/**
	 * Activates the specified device.
	 * 
	 * @param device
	 *            The device to activate.
	 * @throws StudioException
	 *             If activation fails.
	 */
	protected synchronized void activate(JackDevice device)
			throws StudioException {
		// set of (input/output) sync-groups of the device's ports...
		Set<JackAudioSyncGroup> groups = new HashSet<JackAudioSyncGroup>();
		AudioPort[] ports = device.getAudioPorts();
		for (int i = 0; i < ports.length; i++) {
			AudioPort port = ports[i];
			if (port instanceof JackAudioInputPort) {
				JackAudioInputPort inputPort = (JackAudioInputPort) port;
				JackAudioSupport support = inputPort.getJackAudioSupport();
				groups.add(support.getJackAudioSyncGroup());
			} else if (port instanceof JackAudioOutputPort) {
				JackAudioOutputPort outputPort = (JackAudioOutputPort) port;
				JackAudioSupport support = outputPort.getJackAudioSupport();
				groups.add(support.getJackAudioSyncGroup());
			}
		}

		Iterator<JackAudioSyncGroup> i = groups.iterator();
		while (i.hasNext()) {
			JackAudioSyncGroup group = i.next();
			group.getJackAudioEngine().activateJackAudioDevice(device);
		}
	}

	/**
	 * Deactivates the specified device.
	 * 
	 * @param device
	 *            The device to deactivate.
	 * @throws StudioException
	 *             If deactivation fails.
	 */
	protected synchronized void deactivate(JackDevice device)
			throws StudioException {
		// set of (input/output) sync-groups of the device's ports...
		Set<JackAudioSyncGroup> groups = new HashSet<JackAudioSyncGroup>();
		AudioPort[] ports = device.getAudioPorts();
		for (int i = 0; i < ports.length; i++) {
			AudioPort port = ports[i];
			if (port instanceof JackAudioInputPort) {
				JackAudioInputPort inputPort = (JackAudioInputPort) port;
				JackAudioSupport support = inputPort.getJackAudioSupport();
				groups.add(support.getJackAudioSyncGroup());
			} else if (port instanceof JackAudioOutputPort) {
				JackAudioOutputPort outputPort = (JackAudioOutputPort) port;
				JackAudioSupport support = outputPort.getJackAudioSupport();
				groups.add(support.getJackAudioSyncGroup());
			}
		}

		Iterator<JackAudioSyncGroup> i = groups.iterator();
		while (i.hasNext()) {
			JackAudioSyncGroup group = i.next();
			group.getJackAudioEngine().deactivateJackAudioDevice(device);
		}
	}

	/**
	 * Returns the audio port type with the given name.
	 * 
	 * @param typeName
	 *            The name of the port type.
	 */
	public PortType getPortType(String typeName) {
		return AudioPortType.getAudioPortType(typeName);
	}

	/**
	 * Gets the audio engine configuration used by this provider.
	 */
	public AudioEngineConfig getConfig() {
		return config;
	}

	/**
	 * Sets the audio engine configuration used by this provider.
	 */
	public void setConfig(AudioEngineConfig config) {
		this.config = config;
	}

}
