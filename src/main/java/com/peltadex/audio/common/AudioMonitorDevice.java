/*
 * A studio device that exposes a resizable set of mono audio input ports and feeds them into an
 * AudioMonitor processor, with an optional Swing customizer panel. The ports live in inputPorts
 * and all share audioSupport, whose sync group is built lazily over the array current at that
 * moment and has no outputs. Creating the processor builds the monitor, applies the meter flag and
 * attaches it to the panel if one exists. Deactivation resets the support, dropping the group and
 * monitor so the next activation rebuilds them. Settings round-trip through getProperties and
 * applyProperty, and the refresh rate becomes the panel's timer delay.
 */
package com.peltadex.audio.common;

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

public class AudioMonitorDevice extends Device {

    /**
     * Property keys written by getProperties and read back by applyProperty.
     */
    public static final String KEY_INPUT_PORTS = "inputPorts";
    public static final String KEY_REFRESH_RATE = "refreshRate";
    public static final String KEY_METER_ENABLED = "meterEnabled";

    public static final int MAX_INPUT_PORTS = 16;
    public static final double MAX_REFRESH_RATE = 1000d;
    /**
     * Used by adjustTimerDelay when refreshRate is not positive: 13 per second gives
     * round(1000/13) = 77 ms.
     */
    public static final double DEFAULT_REFRESH_RATE = 13d;

    protected class AudioSupportImpl extends AudioSupport {

        /**
         * Created on first request and cleared by reset, so every port shares one group until the
         * next reset.
         */
        private AudioSyncGroup syncGroup;

        /**
         * Clearing the group, the monitor and the panel's monitor makes the next getAudioSyncGroup
         * and createAudioProcessor start from scratch.
         */
        public synchronized void reset() {
            if (syncGroup != null) {
                syncGroup = null;
            }
            if (audioMonitor != null) {
                audioMonitor = null;
            }
            AudioMonitorPanel amp = audioMonitorPanel;
            if (amp != null) {
                amp.setMonitor(null);
            }
        }

        /**
         * The port argument is ignored; every input port gets the same group.
         */
        public synchronized AudioSyncGroup getAudioSyncGroup(AudioPort port) {
            if (syncGroup == null) {
                syncGroup = new AudioSyncGroupImpl(getName(), inputPorts, new AudioOutputPort[0]);
            }
            return syncGroup;
        }

    }

    protected class AudioSyncGroupImpl extends AudioSyncGroup {

        public AudioSyncGroupImpl(String name, AudioInputPort[] inputPorts, AudioOutputPort[] outputPorts) {
            super(name, inputPorts, outputPorts);
        }

        /**
         * The out buffers are ignored; the monitor is built only on the input buffers and replaces
         * any earlier one.
         */
        public AudioProcessor createAudioProcessor(SampleBuffer[] in, SampleBuffer[] out) throws AudioException {
            audioMonitor = new AudioMonitor(in);
            audioMonitor.setMeter(meterEnabled);
            AudioMonitorPanel amp = audioMonitorPanel;
            if (amp != null) {
                amp.setMonitor(audioMonitor);
            }
            return audioMonitor;
        }

    }

    private final AudioSupportImpl audioSupport = new AudioSupportImpl();

    /**
     * Kept equal to inputPorts.length after every resize.
     */
    private int inputPortCount;
    private AudioInputPort[] inputPorts;
    /**
     * Starts at 0, which adjustTimerDelay treats as the default rate.
     */
    private double refreshRate;
    private boolean meterEnabled;

    private AudioMonitor audioMonitor;
    private AudioMonitorPanel audioMonitorPanel;

    /**
     * Starting from an empty array and a count of 0 makes setInputPortCount create and register
     * every port.
     */
    public AudioMonitorDevice(DeviceProvider deviceProvider, String deviceName, Icon iconColor16, int inputPortCount) throws StudioException {
        super(deviceProvider, deviceName);
        setIconColor16(iconColor16);
        this.inputPorts = new AudioInputPort[0];
        this.inputPortCount = 0;
        this.meterEnabled = true;
        setInputPortCount(inputPortCount);
    }

    public AudioMonitorDevice(DeviceProvider deviceProvider, String deviceName, Icon iconColor16) throws StudioException {
        this(deviceProvider, deviceName, iconColor16, 2);
    }

    protected void activate() throws StudioException {
    }

    protected void deactivate() throws StudioException {
        audioSupport.reset();
    }

    public int getInputPortCount() {
        return inputPortCount;
    }

    /**
     * Growing copies the old ports and appends new ones named from one, so 2 to 4 adds In-3 and
     * In-4; shrinking works from the highest index down, so 4 to 2 removes In-4 then In-3. A
     * negative count makes the array allocation throw NegativeArraySizeException.
     */
    public synchronized void setInputPortCount(int newInputPortCount) throws StudioException {
        if (inputPortCount == newInputPortCount) {
            return;
        }
        AudioInputPort[] newArray = new AudioInputPort[newInputPortCount];
        if (newInputPortCount > inputPortCount) {
            System.arraycopy(inputPorts, 0, newArray, 0, inputPortCount);
            for (int i = inputPortCount; i < newInputPortCount; i++) {
                AudioInputPort inputPort = new AudioInputPort("In-" + Integer.toString(i + 1),
                        AudioInputPortType.MONO, audioSupport);
                newArray[i] = inputPort;
                addPort(inputPort);
            }
        } else {
            System.arraycopy(inputPorts, 0, newArray, 0, newInputPortCount);
            for (int i = inputPortCount - 1; i >= newInputPortCount; i--) {
                AudioInputPort inputPort = inputPorts[i];
                // Each port is disconnected in the studio before it is removed from the device.
                getStudio().disconnect(inputPort);
                removePort(inputPort);
            }
        }
        // The array and count are replaced only after all ports have been added or removed.
        inputPorts = newArray;
        inputPortCount = newArray.length;
    }

    /**
     * The panel is built once; the monitor passed in may still be null until a processor is
     * created.
     */
    public synchronized Component getCustomizer() {
        if (audioMonitorPanel == null) {
            audioMonitorPanel = new AudioMonitorPanel();
            audioMonitorPanel.setOpaque(false);
            audioMonitorPanel.setDevice(this);
            adjustTimerDelay();
            audioMonitorPanel.setStudio(getStudio());
            audioMonitorPanel.setMonitor(audioMonitor);
        }
        return audioMonitorPanel;
    }

    public synchronized Properties getProperties() {
        Properties props = super.getProperties();
        props.put(KEY_INPUT_PORTS, String.valueOf(getInputPortCount()));
        props.put(KEY_METER_ENABLED, String.valueOf(isMeterEnabled()));
        double rate;
        // A rate of 0 is not written, so a reload leaves refreshRate at 0 and the default applies.
        if ((rate = getRefreshRate()) > 0d) {
            props.put(KEY_REFRESH_RATE, String.valueOf(rate));
        }
        return props;
    }

    /**
     * Null values and unknown keys are ignored; the StudioException from resizing is wrapped
     * because this method declares none.
     */
    protected void applyProperty(String pk, String pv) {
        if (KEY_INPUT_PORTS.equals(pk)) {
            if (pv != null) {
                try {
                    setInputPortCount(parseIntProperty(pk, pv));
                } catch (StudioException ex) {
                    throw new java.lang.RuntimeException(ex);
                }
            }
            return;
        }
        if (KEY_REFRESH_RATE.equals(pk)) {
            if (pv != null) {
                setRefreshRate(parseDoubleProperty(pk, pv));
            }
            return;
        }
        if (KEY_METER_ENABLED.equals(pk)) {
            if (pv != null) {
                // Any value other than "true", in any case, turns the meter off.
                setMeterEnabled("true".equalsIgnoreCase(pv));
            }
            return;
        }
    }

    public boolean isMeterEnabled() {
        return meterEnabled;
    }

    /**
     * The flag is pushed to a live monitor here, and to later monitors in createAudioProcessor.
     */
    public synchronized void setMeterEnabled(boolean meterEnabled) {
        if (this.meterEnabled == meterEnabled) {
            return;
        }
        this.meterEnabled = meterEnabled;
        AudioMonitor mon = audioMonitor;
        if (mon != null) {
            mon.setMeter(meterEnabled);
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
     * Rate 4 gives 250 ms; 5000 rounds to 0 and is raised to 1 ms; 1e-7 gives 1e10, capped at
     * Integer.MAX_VALUE; NaN fails both comparisons, leaving -1, which becomes 1.
     */
    protected void adjustTimerDelay() {
        AudioMonitorPanel panel = audioMonitorPanel;
        if (panel == null) {
            return;
        }
        int timerDelay = -1;
        double rate = refreshRate;
        if (rate <= 0d) {
            rate = DEFAULT_REFRESH_RATE;
        }
        if (rate > 0d) {
            long millis = Math.round(1000d / rate);
            if (millis > Integer.MAX_VALUE) {
                millis = Integer.MAX_VALUE;
            }
            timerDelay = (int) millis;
        }
        if (timerDelay <= 0) {
            timerDelay = 1;
        }
        panel.setTimerDelay(timerDelay);
    }

    /**
     * Keeps an existing panel pointed at the device's new studio.
     */
    protected void studioChanged(Studio studio) {
        super.studioChanged(studio);
        AudioMonitorPanel panel = audioMonitorPanel;
        if (panel != null) {
            panel.setStudio(studio);
        }
    }

}
