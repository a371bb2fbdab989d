/*
 * Studio device with two audio inputs. It builds a TimecodeMonitor when the audio engine asks for
 * a processor and keeps display settings (meter, grid, proportional, meter scale, refresh rate,
 * pixel rate), which it saves as properties and passes on to a TimecodeMonitorPanel created on
 * first request. The inner AudioSupportImpl creates one sync group for both inputs on demand, and
 * reset drops that group along with the monitor. The group's createAudioProcessor sizes the
 * monitor from the input frame rate and the pixel rate, then hands it to the panel. Setters store
 * the value, then push it to the live monitor or panel if one exists.
 */
package com.peltadex.timecode.debug;

import com.dravivik.util.sound.DoubleArraySampleBuffer;
import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioInputPort;
import com.peltadex.audio.AudioInputPortType;
import com.peltadex.audio.AudioOutputPort;
import com.peltadex.audio.AudioPort;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.audio.AudioSupport;
import com.peltadex.audio.AudioSyncGroup;
import com.peltadex.studio.Device;
import com.peltadex.studio.DeviceProvider;
import com.peltadex.studio.Studio;
import com.peltadex.studio.StudioException;

import java.awt.Component;
import java.util.Properties;

import javax.swing.Icon;

public class TimecodeMonitorDevice extends Device {

	public static final String						KEY_REFRESH_RATE		= "refreshRate";
	public static final String						KEY_PIXEL_RATE			= "pixelRate";
	public static final String						KEY_METER_SCALE			= "meterScale";
	public static final String						KEY_METER_ENABLED		= "meterEnabled";
	public static final String						KEY_GRID_ENABLED		= "gridEnabled";
	public static final String						KEY_PROPORTIONAL		= "proportional";

	/**
	 * The pixel rate is ring slots per audio frame, so the cap of 1 allows at most one slot per
	 * frame. The default 0.1 gives 4410 slots at 44100 Hz.
	 */
	public static final double						MAX_PIXEL_RATE			= 1;
	public static final double						DEFAULT_PIXEL_RATE		= MAX_PIXEL_RATE * .1;

	public static final double						MAX_REFRESH_RATE		= 1000;
	/**
	 * Used whenever refreshRate is not positive: Math.round(1000 / 27) gives a 37 ms timer delay.
	 */
	public static final double						DEFAULT_REFRESH_RATE	= 27;

	/**
	 * setMeterScale clamps values to these bounds.
	 */
	public static final double						MIN_METER_SCALE			= 0.1;
	public static final double						MAX_METER_SCALE			= 10;
	public static final double						DEFAULT_METER_SCALE		= 1;

	private final AudioSupportImpl					audioSupport			= new AudioSupportImpl();

	// Audio input ports
	private AudioInputPort							leftInputPort;
	private AudioInputPort							rightInputPort;

	/**
	 * Starts at 0, which means the default rate is used and the key is left out of the saved
	 * properties.
	 */
	private double									refreshRate;

	private double									pixelRate;

	private double									meterScale;

	private boolean									meterEnabled;

	private TimecodeMonitor							monitor;

	private TimecodeMonitorPanel					monitorPanel;

	private boolean									gridEnabled				= true;

	private boolean									proportional			= true;

	protected class AudioSupportImpl extends AudioSupport {

		private AudioSyncGroup syncGroup;

		/** {@inheritDoc} */
		@Override
		public synchronized void reset() {
			// Dropping the group makes the next getAudioSyncGroup call build a new one, and the
			// panel lets go of the old monitor.
			if (this.syncGroup != null) {
				this.syncGroup = null;
			}
			if (monitor != null) {
				monitor = null;
			}
			TimecodeMonitorPanel panel = monitorPanel;
			if (panel != null) {
				panel.setMonitor(null);
			}
		}

		/** {@inheritDoc} */
		@Override
		public synchronized AudioSyncGroup getAudioSyncGroup(final AudioPort port) {
			if (this.syncGroup == null) {
				// The group takes only the two input ports and no outputs, because this device
				// only consumes audio.
				this.syncGroup = new AudioSyncGroupImpl(TimecodeMonitorDevice.this.getName(), new AudioInputPort[] { leftInputPort, rightInputPort }, new AudioOutputPort[0]);
			}
			return this.syncGroup;
		}

	}

	protected class AudioSyncGroupImpl extends AudioSyncGroup {

		public AudioSyncGroupImpl(final String name, final AudioInputPort[] inputPorts, final AudioOutputPort[] outputPorts) {
			super(name, inputPorts, outputPorts);
		}

		/** {@inheritDoc} */
		@Override
		public AudioProcessor createAudioProcessor(SampleBuffer[] in, SampleBuffer[] out) throws AudioException {
			// Only the first two buffers are used; any further channels are ignored.
			if (in.length < 2) {
				throw new AudioException("Invalid number of input channels: " + in.length + " != 2 (stereo)");
			}
			SampleBuffer left = in[0];
			SampleBuffer right = in[1];
			float rate = 0;
			int frames = 0;
			if (left != null) {
				rate = left.getFrameRate();
				frames = left.getSamples();
			} else if (right != null) {
				rate = right.getFrameRate();
				frames = right.getSamples();
			}
			// The rate and block size come from the left buffer if present, otherwise from the
			// right one. If both are missing or not positive, no monitor is made and null is
			// returned.
			if (rate <= 0 || frames <= 0) {
				return null;
			}
			// A missing channel is replaced by a zero-filled buffer of the same size, so the
			// monitor reads silence for it.
			if (left == null) {
				left = new DoubleArraySampleBuffer(1, frames, rate, new double[frames]);
			}
			if (right == null) {
				right = new DoubleArraySampleBuffer(1, frames, rate, new double[frames]);
			}
			// Example: 44100 Hz times 0.1 gives 4410 slots. A rate of 0 or less gives 1 slot, and
			// TimecodeMonitor then raises that to one block.
			int pixels = (int) (rate * pixelRate);
			if (pixels < 1) {
				pixels = 1;
			}
			// The monitor is stored in the device so that setMeterEnabled can reach it later, and
			// it starts with the current meter flag.
			monitor = new TimecodeMonitor(left, right, pixels);
			monitor.setMeter(meterEnabled);
			TimecodeMonitorPanel panel = monitorPanel;
			if (panel != null) {
				panel.setMonitor(monitor);
			}
			return monitor;
		}

	}

	public TimecodeMonitorDevice(final DeviceProvider provider, final String name, final Icon iconColor16) throws StudioException {
		super(provider, name);
		setIconColor16(iconColor16);
		this.pixelRate = DEFAULT_PIXEL_RATE;
		this.meterScale = DEFAULT_METER_SCALE;
		// Create the input ports
		this.leftInputPort = new AudioInputPort("Left-In", AudioInputPortType.LEFT, audioSupport);
		this.rightInputPort = new AudioInputPort("Right-In", AudioInputPortType.RIGHT, audioSupport);
		// Add the ports to the device
		addPort(leftInputPort);
		addPort(rightInputPort);
		// The field starts false, so this call does switch it to true; no monitor or panel exists
		// yet, so only the field changes.
		setMeterEnabled(true);
	}

	@Override
	protected void activate() throws StudioException {
	}

	@Override
	protected void deactivate() throws StudioException {
		// reset discards the sync group and the monitor; activate has nothing to undo.
		audioSupport.reset();
	}

	@Override
	public synchronized Component getCustomizer() {
		// The panel is created once and seeded with every current setting. adjustTimerDelay has to
		// run after monitorPanel is assigned, because it returns early while the panel is null.
		if (monitorPanel == null) {
			monitorPanel = new TimecodeMonitorPanel();
			monitorPanel.setOpaque(false);
			monitorPanel.setDevice(this);
			monitorPanel.setMeterScale(meterScale);
			adjustTimerDelay();
			monitorPanel.setMeter(meterEnabled);
			monitorPanel.setStudio(getStudio());
			monitorPanel.setMonitor(monitor);
			monitorPanel.setGridEnabled(gridEnabled);
			monitorPanel.setProportional(proportional);
		}
		return monitorPanel;
	}

	@Override
	public synchronized Properties getProperties() {
		Properties props = super.getProperties();
		props.put(KEY_METER_ENABLED, String.valueOf(isMeterEnabled()));
		props.put(KEY_GRID_ENABLED, String.valueOf(isGridEnabled()));
		props.put(KEY_PROPORTIONAL, String.valueOf(isProportional()));
		double scale = getMeterScale();
		// Values that are not positive are left out, so a reloaded device keeps its constructor
		// defaults for them.
		if (scale > 0) {
			props.put(KEY_METER_SCALE, String.valueOf(scale));
		}
		double rate = getRefreshRate();
		if (rate > 0) {
			props.put(KEY_REFRESH_RATE, String.valueOf(rate));
		}
		double pixels = getPixelRate();
		if (pixels > 0) {
			props.put(KEY_PIXEL_RATE, String.valueOf(pixels));
		}
		return props;
	}

	@Override
	protected void applyProperty(String key, String value) {
		// Unknown keys are ignored. A boolean is true only for a case-insensitive "true"; any
		// other text gives false.
		if (KEY_REFRESH_RATE.equals(key)) {
			if (value != null) {
				setRefreshRate(parseDoubleProperty(key, value));
			}
		} else if (KEY_PIXEL_RATE.equals(key)) {
			if (value != null) {
				setPixelRate(parseDoubleProperty(key, value));
			}
		} else if (KEY_METER_SCALE.equals(key)) {
			if (value != null) {
				setMeterScale(parseDoubleProperty(key, value));
			}
		} else if (KEY_METER_ENABLED.equals(key)) {
			if (value != null) {
				setMeterEnabled("true".equalsIgnoreCase(value));
			}
		} else if (KEY_GRID_ENABLED.equals(key)) {
			if (value != null) {
				setGridEnabled("true".equalsIgnoreCase(value));
			}
		} else if (KEY_PROPORTIONAL.equals(key)) {
			if (value != null) {
				setProportional("true".equalsIgnoreCase(value));
			}
		}
	}

	public boolean isMeterEnabled() {
		return meterEnabled;
	}

	public synchronized void setMeterEnabled(boolean meterEnabled) {
		// Returning early when nothing changed avoids pushing the same value to the monitor and
		// the panel again.
		if (this.meterEnabled == meterEnabled) {
			return;
		}
		this.meterEnabled = meterEnabled;
		TimecodeMonitor mon = monitor;
		if (mon != null) {
			mon.setMeter(meterEnabled);
		}
		TimecodeMonitorPanel panel = this.monitorPanel;
		if (panel != null) {
			panel.setMeter(meterEnabled);
		}
	}

	public boolean isGridEnabled() {
		return gridEnabled;
	}

	public synchronized void setGridEnabled(boolean gridEnabled) {
		if (this.gridEnabled == gridEnabled) {
			return;
		}
		this.gridEnabled = gridEnabled;
		TimecodeMonitorPanel panel = this.monitorPanel;
		if (panel != null) {
			panel.setGridEnabled(gridEnabled);
		}
	}

	public double getRefreshRate() {
		return refreshRate;
	}

	public synchronized void setRefreshRate(double refreshRate) {
		if (this.refreshRate == refreshRate) {
			return;
		}
		this.refreshRate = refreshRate;
		adjustTimerDelay();
	}

	/**
	 * Applies the refresh rate to the panel's timer delay.
	 */
	protected void adjustTimerDelay() {
		TimecodeMonitorPanel panel = this.monitorPanel;
		if (panel == null) {
			return;
		}
		int timerDelay;
		double rate = refreshRate;
		// Examples: a rate of 0 becomes 27 and gives 37 ms. A rate of 3000 rounds to 0 ms and is
		// raised to 1. A tiny rate is capped at Integer.MAX_VALUE. NaN fails both comparisons and
		// ends up at 1 ms.
		timerDelay = -1;
		if (rate <= 0) {
			rate = DEFAULT_REFRESH_RATE;
		}
		if (rate > 0) {
			long millis = Math.round(1000.0 / rate);
			if (millis > Integer.MAX_VALUE) {
				millis = Integer.MAX_VALUE;
			}
			timerDelay = (int) millis;
		}
		if (timerDelay <= 0) {
			timerDelay = 1;
		}
		panel.setDelay(timerDelay);
	}

	@Override
	protected void studioChanged(Studio studio) {
		super.studioChanged(studio);
		TimecodeMonitorPanel panel = this.monitorPanel;
		if (panel != null) {
			panel.setStudio(studio);
		}
	}

	public double getPixelRate() {
		return pixelRate;
	}

	public void setPixelRate(final double pixelRate) {
		// Only an upper bound is applied. A new value affects only monitors created after it,
		// because the ring size is fixed when createAudioProcessor runs.
		if (pixelRate > MAX_PIXEL_RATE) {
			this.pixelRate = MAX_PIXEL_RATE;
		} else {
			this.pixelRate = pixelRate;
		}
	}

	public double getMeterScale() {
		return meterScale;
	}

	public void setMeterScale(double meterScale) {
		// Examples: 20 becomes 10 and 0 becomes 0.1, so the saved scale is always positive.
		if (meterScale > MAX_METER_SCALE) {
			meterScale = MAX_METER_SCALE;
		}
		if (meterScale < MIN_METER_SCALE) {
			meterScale = MIN_METER_SCALE;
		}
		this.meterScale = meterScale;
		TimecodeMonitorPanel panel = this.monitorPanel;
		if (panel != null) {
			panel.setMeterScale(meterScale);
		}
	}

	public boolean isProportional() {
		return proportional;
	}

	public void setProportional(boolean proportional) {
		// Unlike the other setters, there is no equality check here, so the value is always passed
		// on to the panel.
		this.proportional = proportional;
		TimecodeMonitorPanel panel = this.monitorPanel;
		if (panel != null) {
			panel.setProportional(proportional);
		}
	}

}
