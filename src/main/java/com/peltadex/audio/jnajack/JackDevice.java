/*
 * Keeps this device's audio ports in step with the audio ports of a running JACK server. At
 * construction and on each refresh, it opens a short-lived JACK client and lists output ports as
 * sources, then input ports as targets. It then closes the client and rebuilds the AudioPort array
 * only when the names differ from the current ports. Activation and deactivation go through the
 * provider, after which the lazily created JackDevicePanel is redrawn on the Swing event thread.
 * Refusals and JACK failures are kept in errorMessage, which the panel reads to choose its status
 * text and icon.
 */
package com.peltadex.audio.jnajack;

import com.peltadex.audio.AudioPort;
import com.peltadex.audio.device.AudioDevice;
import com.peltadex.studio.StudioException;

import java.awt.Component;
import java.util.EnumSet;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import org.jaudiolibs.jnajack.Jack;
import org.jaudiolibs.jnajack.JackClient;
import org.jaudiolibs.jnajack.JackOptions;
import org.jaudiolibs.jnajack.JackPortFlags;
import org.jaudiolibs.jnajack.JackPortType;
import org.jaudiolibs.jnajack.JackStatus;

public class JackDevice extends AudioDevice {
	private static final Logger logger = Logger.getLogger(JackDevice.class
			.getName());

	private final JackDeviceProvider provider;
	private final JackDeviceInfo info;

	/**
	 * Created on first call to getCustomizer and null until then; refreshPanel does nothing while
	 * it is null.
	 */
	private JackDevicePanel jackDevicePanel;
	/**
	 * Cleared at the start of each allowed port refresh and set when a refresh is refused or a
	 * JACK call fails, so it always reflects the latest refresh attempt.
	 */
	private String errorMessage;

	public JackDevice(JackDeviceProvider provider, String name,
			Icon iconColor16, JackDeviceInfo info) {
		super(provider, name);

		setIconColor16(iconColor16);

		this.provider = provider;
		this.info = info;

		// Runs after provider and info are assigned because rebuilding ports reads
		// provider.getConfig().
		refreshAudioPorts();
	}

	public final JackDeviceProvider getJackDeviceProvider() {
		return provider;
	}

	public final JackDeviceInfo getJackDeviceInfo() {
		return info;
	}

	// for AudioDevice...

	public synchronized Component getCustomizer() {
		// The method lock ensures concurrent callers get the same single panel.
		if (jackDevicePanel == null) {
			jackDevicePanel = new JackDevicePanel();
			jackDevicePanel.setOpaque(false);
			// setDevice also calls refresh, so the panel shows the current status as soon as it is
			// handed out.
			jackDevicePanel.setDevice(this);
		}
		return jackDevicePanel;
	}

	protected void activate() throws StudioException {
		provider.activate(this);
		// Skipped if activation throws, so the panel keeps its old status in that case.
		refreshPanel();
	}

	protected void deactivate() throws StudioException {
		provider.deactivate(this);
		refreshPanel();
	}

	/**
	 * Refreshes the customizer panel, if one was created, on the Swing event
	 * thread.
	 */
	protected void refreshPanel() {
		final JackDevicePanel panel;
		// The field is read under the device lock, but the panel's refresh is posted to the event
		// thread outside it.
		synchronized (this) {
			panel = jackDevicePanel;
			if (panel == null)
				return;
		}
		final JackDevicePanel panelFinal = panel;
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				panelFinal.refresh();
			}
		});
	}

	@Override
	public synchronized Properties getProperties() {
		return super.getProperties();
	}

	protected void applyProperty(String name, String value) {
	}

	/**
	 * Overridden so the provider in this package can set the subtitle.
	 * 
	 * @see com.peltadex.studio.Device
	 */
	@Override
	protected void setSubtitle(String subtitle) {
		super.setSubtitle(subtitle);
	}

	/**
	 * Gets the JACK audio support shared by this device's ports, taken from
	 * the first JACK port found.
	 */
	final JackAudioSupport getJackAudioSupport() {
		// Every port built in one refresh shares one JackAudioSupport, so the first JACK port
		// found is enough; returns null when there are no JACK ports.
		AudioPort[] ports = getAudioPorts();
		for (int i = 0; i < ports.length; i++) {
			AudioPort port = ports[i];
			if (port != null) {
				if (port instanceof JackAudioInputPort) {
					JackAudioInputPort jackPort = (JackAudioInputPort) port;
					return jackPort.getJackAudioSupport();
				} else if (port instanceof JackAudioOutputPort) {
					JackAudioOutputPort jackPort = (JackAudioOutputPort) port;
					return jackPort.getJackAudioSupport();
				}
			}
		}
		return null;
	}

	//
	// JNA-Jack Client (to refresh ports)...
	//
	@Override
	protected synchronized AudioPort[] getAudioPorts() {
		return super.getAudioPorts();
	}

	/**
	 * Reads the JACK audio ports and rebuilds this device's audio ports if
	 * they have changed.
	 */
	protected synchronized void refreshAudioPorts() {
		// While active, the existing ports are kept and the message stays set for the panel to
		// show.
		if (isActive()) {
			// refreshJackPorts not allowed while device is ACTIVE!...
			this.errorMessage = "Cannot refresh ports while device is active!";
			return;
		}

		this.errorMessage = null;

		// Create JNA-Jack client instance...
		Jack jack = null;
		try {
			jack = Jack.getInstance();
		} catch (Throwable e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		JackClient jackClient = null;
		if (jack != null) {
			String jackClientName = null;

			if (jackClientName == null || jackClientName.length() < 1)
				jackClientName = getTitle();
			if (jackClientName == null || jackClientName.length() < 1)
				jackClientName = getName();
			if (jackClientName == null || jackClientName.length() < 1)
				jackClientName = getClass().getName();

			EnumSet<JackOptions> jackOptions = EnumSet
					.of(JackOptions.JackNullOption);
			// Passed so openClient can fill in status flags, which are printed in the error
			// message when opening fails.
			EnumSet<JackStatus> jackStatus = EnumSet
					.noneOf(JackStatus.class);
			
			try {
				jackClient = jack.openClient(jackClientName, jackOptions, jackStatus);
			} catch (Throwable e) {
				// jackClient stays null here, so no ports are listed and the counts below become
				// zero.
				errorMessage = "Failed to create Jack client: " + jackStatus;
				logger.severe(errorMessage);
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}

		// refresh ports...
		String jackSourcePortNames[] = null;
		String jackTargetPortNames[] = null;
		if (jackClient != null) {
			try {
				// A null pattern matches every port name; JackPortIsOutput selects ports that
				// produce audio, which become this device's sources.
				String sourceRegex = null;
				JackPortType sourcePortType = JackPortType.AUDIO;
				EnumSet<JackPortFlags> sourceFlags = EnumSet
						.of(JackPortFlags.JackPortIsOutput);
				jackSourcePortNames = jack.getPorts(jackClient, sourceRegex,
						sourcePortType, sourceFlags);

				String targetRegex = null;
				JackPortType targetPortType = JackPortType.AUDIO;
				EnumSet<JackPortFlags> targetFlags = EnumSet
						.of(JackPortFlags.JackPortIsInput);
				jackTargetPortNames = jack.getPorts(jackClient, targetRegex,
						targetPortType, targetFlags);
			} catch (Throwable e) {
				this.errorMessage = e.getMessage();
				logger.log(Level.SEVERE, e.getMessage(), e);
			} finally {
				// The client is closed even when getPorts fails; only the name strings are kept
				// past this point.
				jackClient.close(); // releases and closes any ports too!
			}
		}
		// Null arrays count as zero ports; for example, 2 sources and 2 targets give a total of 4.
		int jackSourcePortCount = (jackSourcePortNames == null ? 0
				: jackSourcePortNames.length);
		int jackTargetPortCount = (jackTargetPortNames == null ? 0
				: jackTargetPortNames.length);
		int totalPortCount = jackSourcePortCount + jackTargetPortCount;

		// do we really need to create/replace ports???
		AudioPort[] oldPorts = getAudioPorts();
		// A different count always rebuilds; an equal count rebuilds only if some name differs.
		if (totalPortCount == oldPorts.length) {

			// compare the port names, so nothing is rebuilt
			// when the ports have not changed...
			boolean changed = false;
			// New names are laid out like the old ports: sources first, then targets. With 2
			// sources, index 3 is compared against target name 1.
			for (int i = 0; i < totalPortCount; i++) {
				String jackPortName;
				if (i < jackSourcePortCount) {
					jackPortName = jackSourcePortNames[i];
				} else {
					jackPortName = jackTargetPortNames[i - jackSourcePortCount];
				}
				AudioPort oldPort = oldPorts[i];
				if (jackPortName == null || oldPort == null) {
					changed = true;
					break;
				}
				if (oldPort instanceof JackAudioOutputPort) {
					JackAudioOutputPort jackPort = (JackAudioOutputPort) oldPort;
					if (!jackPortName.equals(jackPort.getJackPortName())) {
						changed = true;
						break;
					}
				} else if (oldPort instanceof JackAudioInputPort) {
					JackAudioInputPort jackPort = (JackAudioInputPort) oldPort;
					if (!jackPortName.equals(jackPort.getJackPortName())) {
						changed = true;
						break;
					}
				} else {
					// Any port that is not a JACK port forces a rebuild.
					changed = true;
					break;
				}
			}
			// Nothing changed, so the existing port objects are kept and setAudioPorts is not
			// called.
			if (!changed)
				return;
		}

		// create all audio ports...
		AudioPort[] newPorts = new AudioPort[totalPortCount];
		if (totalPortCount > 0) {
			// One support object is shared by all new ports, which is what getJackAudioSupport and
			// the provider's grouping by sync group rely on.
			JackAudioSupport audioSupport = new JackAudioSupport(this,
					provider.getConfig());

			// sources first, then targets...
			int portIndex = 0;
			for (int i = 0; i < jackSourcePortCount; i++) {
				String jackPortName = jackSourcePortNames[i];
				// Numbering restarts for each direction, so with 2 sources and 2 targets both
				// sides get Channel-1 and Channel-2; the tooltip appends the JACK port name to
				// tell them apart.
				String portName = "Channel-" + (i + 1);
				String tooltip = portName + ": " + jackPortName;
				JackAudioOutputPort sourcePort = new JackAudioOutputPort(
						portName, audioSupport, jackPortName);
				sourcePort.setTooltip(tooltip);
				newPorts[portIndex++] = sourcePort;
			}

			// targets...
			for (int i = 0; i < jackTargetPortCount; i++) {
				String jackPortName = jackTargetPortNames[i];
				String portName = "Channel-" + (i + 1);
				String tooltip = portName + ": " + jackPortName;
				JackAudioInputPort targetPort = new JackAudioInputPort(
						portName, audioSupport, jackPortName);
				targetPort.setTooltip(tooltip);
				newPorts[portIndex++] = targetPort;
			}
		}

		// replace current audio ports...
		setAudioPorts(newPorts);
	}

	protected String getErrorMessage() {
		return errorMessage;
	}

}
