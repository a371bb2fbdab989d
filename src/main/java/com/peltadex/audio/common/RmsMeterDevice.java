/*
 * Studio device that feeds a configurable number of mono input ports into an RmsMeter and shows it
 * in a lazily built RmsMeterPanel. The audio layer asks the inner support object for a sync group,
 * built on first request over the current input ports and no outputs; that group's
 * createAudioProcessor creates the RmsMeter from the input buffers, applies the meter-enabled flag
 * and hands the meter to the panel if one exists. Deactivation drops the group and meter and
 * detaches the panel. Port count and meter flag are saved to and restored from Properties.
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
import com.peltadex.studio.StudioException;

import java.awt.Component;
import java.util.Properties;

import javax.swing.Icon;

public class RmsMeterDevice extends Device {

    /////////////////////////////////////////////////////////////////////////////
    // Constants
    //

    public static final String KEY_INPUT_PORTS         = "inputPorts";
    public static final String KEY_METER_ENABLED       = "meterEnabled";

    public static final int MAX_INPUT_PORTS = 16;

    /////////////////////////////////////////////////////////////////////////////
    // Protected inner classes
    //

    protected class AudioSupportImpl extends AudioSupport {

        private AudioSyncGroup syncGroup;

        /**
         * Clearing the group makes the next getAudioSyncGroup build a new one over the ports
         * present then.
         */
        public synchronized void reset() {
            if (syncGroup != null) {
                syncGroup = null;
            }
            if (rmsMeter != null) {
                rmsMeter = null;
            }
            RmsMeterPanel amp = rmsMeterPanel;
            if (amp != null) {
                amp.setRmsMeter(null);
            }
        }

        public synchronized AudioSyncGroup getAudioSyncGroup(AudioPort audioPort) {
            if (syncGroup == null) {
                // The group keeps the array current at creation; later port count changes replace
                // the field, not this group's ports.
                syncGroup = new AudioSyncGroupImpl(getName(), inputPorts, new AudioOutputPort[0]);
            }
            return syncGroup;
        }

    }

    /////////////////////////////////////////////////////////////////////////////
    // Protected inner classes
    //

    protected class AudioSyncGroupImpl extends AudioSyncGroup {

        public AudioSyncGroupImpl(String name, AudioInputPort[] inputPorts, AudioOutputPort[] outputPorts) {
            super(name, inputPorts, outputPorts);
        }

        public AudioProcessor createAudioProcessor(SampleBuffer[] in, SampleBuffer[] out) throws AudioException {
            // Stored in the outer field so setMeterEnabled and getCustomizer reach the live meter.
            rmsMeter = new RmsMeter(in);
            // RmsMeter starts with metering off, so the device flag must be copied in.
            rmsMeter.setMeter(meterEnabled);

            RmsMeterPanel amp = rmsMeterPanel;
            if (amp != null) {
                amp.setRmsMeter(rmsMeter);
            }

            return rmsMeter;
        }

    }

    /////////////////////////////////////////////////////////////////////////////
    // Private members
    //

    private final AudioSupportImpl audioSupport = new AudioSupportImpl();

    private int inputPortCount;
    private AudioInputPort[] inputPorts;

    private RmsMeter rmsMeter;
    private RmsMeterPanel rmsMeterPanel;

    private boolean meterEnabled;

    /////////////////////////////////////////////////////////////////////////////
    // Initialization
    //

    /**
     * Creates a new RmsMeterDevice
     *
     * @param deviceProvider the provider
     * @param name the name of the device
     * @param iconColor16 the color icon
     * @param inputPortCount the number input ports
     * @throws StudioException if the device could not be created
     */
    public RmsMeterDevice(DeviceProvider deviceProvider, String name, Icon iconColor16, int inputPortCount) throws StudioException {
        super(deviceProvider, name);
        setIconColor16(iconColor16);

        // Starting from an empty array and zero count makes setInputPortCount see a change and
        // build every port, e.g. 2 creates In-1 and In-2; a count of 0 returns early and leaves no
        // ports.
        inputPorts = new AudioInputPort[0];
        this.inputPortCount = 0;
        meterEnabled = true;

        setInputPortCount(inputPortCount);
    }

    /**
     * Creates a new RmsMeterDevice with two inputs
     *
     * @param deviceProvider the provider
     * @param name the name of the device
     * @param iconColor16 the color icon
     * @throws StudioException if the device could not be created
     */
    public RmsMeterDevice(DeviceProvider deviceProvider, String name, Icon iconColor16) throws StudioException {
        this(deviceProvider, name, iconColor16, 2);
    }


    /////////////////////////////////////////////////////////////////////////////
    // Public methods
    //

    /** {@inheritDoc} */
    @Override
    protected void activate() throws StudioException {
    }

    /** {@inheritDoc} */
    @Override
    protected void deactivate() throws StudioException {
        audioSupport.reset();
    }

    /**
     * Returns the number of audio input ports
     *
     * @return the number of input ports
     */
    public int getInputPortCount() {
        return inputPortCount;
    }

    /**
     * Sets the number of audio input ports
     * @param inputPortCount the number inputs ports
     * @throws StudioException if something goes wrong
     */
    public synchronized void setInputPortCount(int inputPortCount) throws StudioException {
        int oc = this.inputPortCount;
        int nc = inputPortCount;
        if (oc == nc) {
            return;
        }

        AudioInputPort[] ips = this.inputPorts;
        AudioInputPort[] nps = new AudioInputPort[nc];
        if (nc > oc) {
            // Growing keeps existing ports and their connections and appends new mono ports, e.g.
            // 2 to 4 adds In-3 and In-4.
            System.arraycopy(ips, 0, nps, 0, oc);
            for (int i = oc; i < nc; i++) {
                AudioInputPort port = new AudioInputPort("In-" + Integer.toString(i + 1), AudioInputPortType.MONO, audioSupport);
                nps[i] = port;
                addPort(port);
            }
        } else {
            // Shrinking keeps the first nc ports and removes from the highest index down, e.g. 4
            // to 2 disconnects and removes In-4, then In-3.
            System.arraycopy(ips, 0, nps, 0, nc);
            for (int i = oc - 1; i >= nc; i--) {
                AudioInputPort port = ips[i];

                // Disconnect port
                getStudio().disconnect(port);

                // Remove
                removePort(port);
            }
        }
        this.inputPorts = nps;
        // The count always follows the new array's length.
        this.inputPortCount = nps.length;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized Component getCustomizer() {
        // Built once and wired to this device and the current meter, which is null until a
        // processor has been created.
        if (rmsMeterPanel == null) {
            rmsMeterPanel = new RmsMeterPanel();
            rmsMeterPanel.setOpaque(false);
            rmsMeterPanel.setDevice(this);
            rmsMeterPanel.setRmsMeter(rmsMeter);
        }
        return rmsMeterPanel;
    }

    @Override
    public synchronized Properties getProperties() {
        // Both keys are added as strings on top of the base class properties.
        Properties props = super.getProperties();
        props.put(KEY_INPUT_PORTS, String.valueOf(getInputPortCount()));
        props.put(KEY_METER_ENABLED, String.valueOf(isMeterEnabled()));
        return props;
    }

    @Override
    protected void applyProperty(String key, String value) {
        if (KEY_INPUT_PORTS.equals(key)) {
            if (value != null) {
                try {
                    // applyProperty declares no checked exception, so a StudioException is
                    // rethrown wrapped in RuntimeException; null values and unknown keys are
                    // ignored.
                    setInputPortCount(parseIntProperty(key, value));
                } catch (StudioException e) {
                    throw new RuntimeException(e);
                }
            }
            return;
        }
        if (KEY_METER_ENABLED.equals(key)) {
            if (value != null) {
                // Any value other than "true", ignoring case, disables metering, e.g. "yes" gives
                // false.
                setMeterEnabled("true".equalsIgnoreCase(value));
            }
            return;
        }
    }

    public boolean isMeterEnabled() {
        return meterEnabled;
    }

    public synchronized void setMeterEnabled(boolean meterEnabled) {
        if (this.meterEnabled == meterEnabled) {
            return;
        }
        this.meterEnabled = meterEnabled;
        // A running meter is updated in place, so the change applies without rebuilding the
        // processor.
        RmsMeter meter = rmsMeter;
        if (meter != null) {
            meter.setMeter(meterEnabled);
        }
    }

}
