// Stand-in for the ASIO host library com.synthbot.jasiohost (Windows only, not served): a driver without hardware.
package com.synthbot.jasiohost;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Stand-in for the driver class of the ASIO host library (com.synthbot.jasiohost, Windows only, no
 * sound card here). It offers one driver without hardware: two inputs and two outputs, whose buffer
 * switch runs on a timer thread at the set sample rate and buffer size. Output halves are consumed
 * at that pace, input halves deliver silence. As with the real host, one driver is loaded at a time.
 */
public class AsioDriver {

	private static final Logger logger = Logger.getLogger(AsioDriver.class.getName());

	/** The name of the one driver this stand-in offers. */
	static final String NULL_DRIVER_NAME = "Null ASIO Driver (no sound card)";

	private static final int CHANNELS = 2;
	private static final int PREFERRED_BUFFER_FRAMES = 512;
	private static final double DEFAULT_SAMPLE_RATE = 44100.0;
	private static final double MIN_SAMPLE_RATE = 8000.0;
	private static final double MAX_SAMPLE_RATE = 192000.0;

	private static AsioDriver currentDriver;

	private final String name;
	private final AsioChannel[] inputs = new AsioChannel[CHANNELS];
	private final AsioChannel[] outputs = new AsioChannel[CHANNELS];
	private final List<AsioDriverListener> listeners = new CopyOnWriteArrayList<AsioDriverListener>();

	private double sampleRate = DEFAULT_SAMPLE_RATE;
	private Set<AsioChannel> activeChannels;
	private int bufferFrames;
	private Thread timer;
	private volatile boolean running;
	private boolean loaded = true;

	private AsioDriver(String name) {
		this.name = name;
		for (int i = 0; i < CHANNELS; i++) {
			inputs[i] = new AsioChannel(i, true, "Null In " + (i + 1), AsioSampleType.ASIOSTFloat32LSB);
			outputs[i] = new AsioChannel(i, false, "Null Out " + (i + 1), AsioSampleType.ASIOSTFloat32LSB);
		}
	}

	/** The names of the installed drivers. */
	public static List<String> getDriverNames() {
		List<String> names = new ArrayList<String>();
		names.add(NULL_DRIVER_NAME);
		return names;
	}

	/**
	 * Loads the named driver.
	 *
	 * @throws IllegalArgumentException if no driver has that name
	 * @throws IllegalStateException if another driver is loaded
	 */
	public static synchronized AsioDriver getDriver(String driverName) {
		if (!getDriverNames().contains(driverName)) {
			throw new IllegalArgumentException("No such ASIO driver: " + driverName);
		}
		if (currentDriver != null) {
			if (currentDriver.name.equals(driverName)) {
				return currentDriver;
			}
			throw new IllegalStateException("Another ASIO driver is loaded: " + currentDriver.name);
		}
		currentDriver = new AsioDriver(driverName);
		return currentDriver;
	}

	/** The loaded driver, or null. */
	public static synchronized AsioDriver getCurrentDriver() {
		return currentDriver;
	}

	public String getName() {
		return name;
	}

	public int getVersion() {
		return 1;
	}

	public int getAsioVersion() {
		return 2;
	}

	public int getNumChannelsInput() {
		return CHANNELS;
	}

	public int getNumChannelsOutput() {
		return CHANNELS;
	}

	public AsioChannel getChannelInput(int index) {
		return inputs[index];
	}

	public AsioChannel getChannelOutput(int index) {
		return outputs[index];
	}

	public int getBufferPreferredSize() {
		return PREFERRED_BUFFER_FRAMES;
	}

	public synchronized double getSampleRate() {
		return sampleRate;
	}

	public boolean canSampleRate(double rate) {
		return rate >= MIN_SAMPLE_RATE && rate <= MAX_SAMPLE_RATE;
	}

	/**
	 * Sets the sample rate; a running timer takes it from the next buffer switch on.
	 */
	public synchronized void setSampleRate(double rate) {
		checkLoaded();
		if (!canSampleRate(rate)) {
			throw new IllegalArgumentException("Sample rate not supported: " + rate);
		}
		sampleRate = rate;
	}

	public void addAsioDriverListener(AsioDriverListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Creates the two buffer halves of each given channel, with the preferred buffer size.
	 *
	 * @throws IllegalStateException if buffers exist already
	 */
	public synchronized void createBuffers(Set<AsioChannel> channels) {
		checkLoaded();
		if (activeChannels != null) {
			throw new IllegalStateException("ASIO buffers already created: " + this);
		}
		Set<AsioChannel> set = new LinkedHashSet<AsioChannel>();
		for (AsioChannel ch : channels) {
			if (ch != inputs[ch.getChannelIndex()] && ch != outputs[ch.getChannelIndex()]) {
				throw new IllegalArgumentException("Channel of another driver: " + ch);
			}
			set.add(ch);
		}
		bufferFrames = getBufferPreferredSize();
		for (AsioChannel ch : set) {
			ch.allocate(bufferFrames);
		}
		activeChannels = Collections.unmodifiableSet(set);
	}

	/**
	 * Starts the buffer switches.
	 *
	 * @throws IllegalStateException if no buffers were created
	 */
	public synchronized void start() {
		checkLoaded();
		if (activeChannels == null) {
			throw new IllegalStateException("ASIO buffers not created: " + this);
		}
		if (running) {
			return;
		}
		running = true;
		timer = new Thread(new Runnable() {
			public void run() {
				runBufferSwitches();
			}
		}, "ASIO-" + name);
		timer.setDaemon(true);
		timer.setPriority(Thread.MAX_PRIORITY);
		timer.start();
	}

	/**
	 * Shows the driver's settings; this driver has no settings to change.
	 */
	public void openControlPanel() {
		final String text = name + "\nSample rate: " + getSampleRate() + " Hz\nBuffer size: "
				+ getBufferPreferredSize() + " frames\nInputs: " + CHANNELS + " (silence)\nOutputs: " + CHANNELS;
		if (GraphicsEnvironment.isHeadless()) {
			logger.info(text);
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(null, text, "ASIO Control Panel", JOptionPane.INFORMATION_MESSAGE);
			}
		});
	}

	/**
	 * Stops the buffer switches, releases the buffers and the listeners and unloads the driver.
	 * May be called from a buffer switch.
	 */
	public void shutdownAndUnloadDriver() {
		Thread t;
		synchronized (this) {
			running = false;
			t = timer;
			timer = null;
		}
		if (t != null && t != Thread.currentThread()) {
			LockSupport.unpark(t);
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		synchronized (this) {
			if (activeChannels != null) {
				for (AsioChannel ch : activeChannels) {
					ch.release();
				}
				activeChannels = null;
			}
			listeners.clear();
			loaded = false;
		}
		synchronized (AsioDriver.class) {
			if (currentDriver == this) {
				currentDriver = null;
			}
		}
	}

	private void checkLoaded() {
		if (!loaded) {
			throw new IllegalStateException("ASIO driver unloaded: " + name);
		}
	}

	/**
	 * The timer: switch n is due at n buffer periods after the start. A late switch keeps the
	 * frame position of the time it runs at, so frames lost to a stall show as a gap in the
	 * positions, as with a card.
	 */
	private void runBufferSwitches() {
		final Set<AsioChannel> channels;
		final int frames;
		synchronized (this) {
			channels = activeChannels;
			frames = bufferFrames;
		}
		double rate = getSampleRate();
		long t0 = System.nanoTime();
		long posBase = 0;
		long cycle = 0;
		int half = 0;
		while (running) {
			double r = getSampleRate();
			if (r != rate) {
				// the new rate counts from the frame position reached
				posBase += cycle * frames;
				t0 = System.nanoTime();
				cycle = 0;
				rate = r;
			}
			double periodNanos = frames * 1e9 / rate;
			long now = System.nanoTime();
			long due = t0 + (long) (cycle * periodNanos);
			if (now < due) {
				LockSupport.parkNanos(due - now);
				continue;
			}
			long behind = (long) ((now - t0) / periodNanos);
			if (behind > cycle + 1) {
				cycle = behind;
			}
			for (AsioChannel ch : channels) {
				ch.switchTo(half);
			}
			long position = posBase + cycle * frames;
			for (AsioDriverListener l : listeners) {
				try {
					l.bufferSwitch(System.nanoTime(), position, channels);
				} catch (RuntimeException e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
				if (!running) {
					break;
				}
			}
			half = 1 - half;
			cycle++;
		}
	}

	@Override
	public String toString() {
		return "AsioDriver[" + name + "]";
	}
}
