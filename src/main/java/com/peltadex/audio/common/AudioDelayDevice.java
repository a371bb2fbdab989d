/*
 * Runs a delay effect over a configurable number of audio input/output port pairs, with a
 * delay-in-milliseconds control and a dry/wet control that MIDI control-change messages can also
 * drive. Every audio port shares one AudioSupportImpl, which lazily builds a single
 * AudioSyncGroupImpl over the current ports; its createAudioProcessor builds an AudioDelay from
 * the control values, and later control changes are pushed into that AudioDelay through
 * applyDouble. The MIDI-In and MIDI-Out ports share MidiSupportImpl, whose sync group keeps one
 * MidiActionProcessor per input port, each loaded with the device's actions and mappings and
 * reloaded by setMidiActionMappings. deactivate resets both supports so the next use rebuilds the
 * groups. Properties persist channels, port count, maximum delay and the indexed MIDI mappings.
 */
package com.peltadex.audio.common;

import com.dravivik.util.media.control.AbstractDoubleControl;
import com.dravivik.util.media.control.DoubleControl;
import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioInputPort;
import com.peltadex.audio.AudioInputPortType;
import com.peltadex.audio.AudioOutputPort;
import com.peltadex.audio.AudioOutputPortType;
import com.peltadex.audio.AudioPort;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.audio.AudioSupport;
import com.peltadex.audio.AudioSyncGroup;
import com.peltadex.midi.AbstractMidiAction;
import com.peltadex.midi.MidiAction;
import com.peltadex.midi.MidiException;
import com.peltadex.midi.MidiInputPort;
import com.peltadex.midi.MidiInputPortType;
import com.peltadex.midi.MidiMapping;
import com.peltadex.midi.MidiOutputPort;
import com.peltadex.midi.MidiOutputPortType;
import com.peltadex.midi.MidiPort;
import com.peltadex.midi.MidiProcessor;
import com.peltadex.midi.MidiSupport;
import com.peltadex.midi.MidiSyncGroup;
import com.peltadex.midi.common.MidiActionProcessor;
import com.peltadex.studio.Device;
import com.peltadex.studio.DeviceProvider;
import com.peltadex.studio.Port;
import com.peltadex.studio.Studio;
import com.peltadex.studio.StudioException;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.Icon;

/**
 * A standard audio delay device.
 */
public class AudioDelayDevice extends Device {

    /**
     * Property keys read by applyProperty and setProperties; KEY_DELAY and KEY_DRY_WET are also
     * the names given to the two controls.
     */
    public static final String KEY_CHANNELS           = "channels";
    public static final String KEY_PORT_COUNT         = "portCount";
    public static final String KEY_MAX_DELAY          = "maxDelay";
    public static final String KEY_DELAY              = "delay";
    public static final String KEY_DRY_WET            = "dryWet";

    /**
     * Mapping keys are this prefix plus a zero-padded three-digit index, such as "midiMapping.007"
     * for index 7.
     */
    public static final String KEY_MIDI_MAPPING_PREFIX = "midiMapping.";

    /**
     * setProperties ignores indexed mapping entries at or above this count, and a missing or
     * non-numeric count means 0, which loads no mappings.
     */
    public static final String KEY_MIDI_MAPPING_COUNT = "midiMappingCount";

    public static final int DEFAULT_CHANNELS   = 1;   // mono
    public static final int DEFAULT_PORT_COUNT = 2;
    /**
     * setPortCount rejects counts above this with an IllegalArgumentException.
     */
    public static final int MAX_PORT_COUNT = 16;

    /**
     * Passed to every audio port created in setPortCount and setChannels, so all audio ports
     * resolve to the same sync group.
     */
    private final AudioSupportImpl audioSupport = new AudioSupportImpl();
    private final MidiSupportImpl  midiSupport  = new MidiSupportImpl();

    // device
    private final DelayControl   delayControl;
    /**
     * Holds a value from 0 (dry only) to 1 (wet only); computeDry and computeWet turn it into the
     * two gains.
     */
    private final DryWetControl  dryWetControl;
    /**
     * Determines the audio port types, so changing it through setChannels replaces every audio
     * port.
     */
    private int channels;
    /**
     * Number of active port pairs; it is 0 only during construction, and after setPortCount or
     * setChannels the two arrays have exactly this length.
     */
    private int portCount;
    private AudioInputPort[] audioInputPorts;
    private AudioOutputPort[] audioOutputPorts;
    /**
     * Created once in the constructor; refreshPorts always places the MIDI ports before the audio
     * ports.
     */
    private MidiInputPort midiInputPort;
    private MidiOutputPort midiOutputPort;

    /**
     * midiActions is filled by initMidiActions; midiActionMappings stays null until
     * setMidiActionMappings is called, and getProperties treats null as zero mappings.
     */
    private MidiAction[]  midiActions;
    private MidiMapping[] midiActionMappings;
    private DelayControlMidiAction delayControlMidiAction;
    private DryWetControlMidiAction dryWetControlMidiAction;

    // active objects
    private AudioDelay audioDelay;

    // runtime
    private int maxDelay = 20000;

    // GUI
    private AudioDelayPanel audioDelayPanel;

    // SUPPORT CLASSES

    protected class AudioSupportImpl extends AudioSupport {

        /**
         * Created on the first getAudioSyncGroup call and cleared by reset.
         */
        private AudioSyncGroup syncGroup;

        // CONSTRUCTORS

        public AudioSupportImpl() {}

        // AudioSupport impl

        /* (non-Javadoc)
         * @see com.peltadex.audio.AudioSupport#reset()
         */
        public synchronized void reset() {
            // reset state
            if (syncGroup != null) {
                // Clearing audioDelay as well makes the controls' applyDouble stop pushing values
                // into the processor of the discarded group.
                syncGroup = null;
                audioDelay = null;
            }
        }

        /* (non-Javadoc)
         * @see com.peltadex.audio.AudioSupport#getAudioSyncGroup(com.peltadex.audio.AudioPort)
         */
        public synchronized AudioSyncGroup getAudioSyncGroup(AudioPort port) {
            // The group gets copies of the first portCount ports taken at this moment and keeps
            // them until reset clears it.
            if (syncGroup == null) {
                AudioInputPort[] inputPorts = new AudioInputPort[portCount];
                System.arraycopy(audioInputPorts, 0, inputPorts, 0, portCount);
                AudioOutputPort[] outputPorts = new AudioOutputPort[portCount];
                System.arraycopy(audioOutputPorts, 0, outputPorts, 0, portCount);
                // Named with getName, while the MIDI group uses getTitleOrName.
                syncGroup = new AudioSyncGroupImpl(AudioDelayDevice.this.getName(), inputPorts, outputPorts);
            }
            return syncGroup;
        }

    } // protected class AudioSupportImpl

    /**
     * Checks the buffer counts against the device's port count and creates the AudioDelay
     * processor, storing it in the device so the controls can retune it while it runs.
     */
    protected class AudioSyncGroupImpl extends AudioSyncGroup {

        // CONSTRUCTORS

        /* (non-Javadoc)
         * @see com.peltadex.audio.AudioSyncGroup#AudioSyncGroup(java.lang.String, com.peltadex.audio.AudioInputPort[], com.peltadex.audio.AudioOutputPort[])
         */
        public AudioSyncGroupImpl(
                String name,
                AudioInputPort[] inputPorts,
                AudioOutputPort[] outputPorts) {
            super(name, inputPorts, outputPorts);
        }

        // AudioSyncGroup impl

        /* (non-Javadoc)
         * @see com.peltadex.audio.AudioSyncGroup#createAudioProcessor(com.dravivik.util.sound.SampleBuffer[], com.dravivik.util.sound.SampleBuffer[])
         */
        public AudioProcessor createAudioProcessor(
                SampleBuffer[] in, SampleBuffer[] out)
        throws AudioException {
            // validate
            if (in.length != portCount ) {
                // Both buffer arrays must match portCount as it is at call time, one buffer per
                // port pair.
                throw new AudioException(
                        "Invalid number of input buffers: " +
                        in.length + " != " + portCount);
            }
            if (out.length != portCount) {
                throw new AudioException(
                        "Invalid number of output buffers: " +
                        out.length + " != " + portCount);
            }
            // Reached only when portCount is below 1; the check guarantees out[0] exists for the
            // frame-rate read below.
            if (out.length < 1) {
                throw new AudioException(
                        "Invalid number of input/output buffers: " +
                        out.length + " < " + 1);
            }
            // initialize processor
            float frameRate = out[0].getFrameRate();
            // The first output buffer's frame rate is used for all conversions; for example the
            // default 10000 ms maximum at 44100 frames per second gives 441000 frames.
            int maxDelayFrames = computeDelay(maxDelay, frameRate);
            double delayMillis = delayControl.getDouble();
            // The control's current value is converted the same way: the default 100 ms at 44100
            // frames per second gives 4410 frames.
            int delayFrames = computeDelay(delayMillis, frameRate);
            double dryWet = dryWetControl.getDouble();
            // With the default dry/wet of 0.5 both gains come out as 1.
            double dry = computeDry(dryWet);
            double wet = computeWet(dryWet);
            // Each call replaces the stored processor, so the controls only affect the most
            // recently created one.
            audioDelay = new AudioDelay(
                    in, out, maxDelayFrames, delayFrames, dry, wet);
            return audioDelay;
        }

    } // protected class AudioSyncGroupImpl

    /**
     * MIDI support of this device.
     */
    protected class MidiSupportImpl extends MidiSupport {

        /**
         * Created on the first getMidiSyncGroup call and cleared by reset.
         */
        private MidiSyncGroupImpl syncGroup;

        // CONSTRUCTORS

        /**
         * Constructor for MidiSupport.
         */
        public MidiSupportImpl() {
            super();
        }

        // MidiSupport impl

        /**
         * @see com.peltadex.midi.MidiSupport#reset()
         */
        public synchronized void reset() {
            // reset state
            if (syncGroup != null) {
                syncGroup = null;
            }
        }

        /**
         * @see com.peltadex.midi.MidiSupport#getMidiSyncGroup(MidiPort)
         */
        public synchronized MidiSyncGroup getMidiSyncGroup(MidiPort port) {
            if (syncGroup == null) {
                // The group always holds exactly one MIDI input and one MIDI output port.
                MidiInputPort[] inputPorts = new MidiInputPort[] {
                    midiInputPort
                };
                MidiOutputPort[] outputPorts = new MidiOutputPort[] {
                    midiOutputPort
                };
                syncGroup = new MidiSyncGroupImpl(
                        AudioDelayDevice.this.getTitleOrName(), inputPorts, outputPorts);
            }
            return syncGroup;
        }

        /**
         * Applies the device's MIDI action mappings to the current sync group.
         */
        protected void applyMidiActionMappings() {
            // The field is read once into a local so a concurrent reset between the null check and
            // the call cannot cause a NullPointerException; with no group, mappings take effect
            // when createMidiProcessor builds processors later.
            MidiSyncGroupImpl group = this.syncGroup;
            if(group != null) {
                group.applyMidiActionMappings();
            }
        }

    } // protected class MidiSupportImpl

    /**
     * Keeps one MidiActionProcessor per MIDI input port and reloads the device's actions and
     * mappings into them whenever applyMidiActionMappings runs.
     */
    protected class MidiSyncGroupImpl extends MidiSyncGroup {

        /**
         * Raw map from input port to its processor; entries are added only by createMidiProcessor.
         */
        private Map/*<MidiInputPort,MidiActionProcessor>*/ procs = new HashMap();

        // CONSTRUCTORS

        /**
         * Constructor for MidiSyncGroup.
         * @param name
         * @param inputPorts
         * @param outputPorts
         */
        public MidiSyncGroupImpl(String name,
                MidiInputPort[] inputPorts,
                MidiOutputPort[] outputPorts) {
            super(name, inputPorts, outputPorts);
        }

        // MidiSyncGroup impl

        /**
         * @see com.peltadex.midi.MidiSyncGroup#setTargetMidiProcessors(MidiProcessor[])
         */
        public void setTargetMidiProcessors(MidiProcessor[] targets)
            throws MidiException {
            // Only the number of targets is checked; the targets themselves are not stored.
            if (targets.length != 1) {
                throw new MidiException(
                        "Invalid number of target ports: " +
                        targets.length + " != 1");
            }
        }

        /**
         * @see com.peltadex.midi.MidiSyncGroup#createMidiProcessor(MidiInputPort)
         */
        public MidiProcessor createMidiProcessor(MidiInputPort port)
                throws MidiException {
            // A second request for the same port returns the existing processor instead of
            // creating another.
            MidiActionProcessor proc = (MidiActionProcessor)procs.get(port);
            if (proc == null) {
                // create processor
                proc = new MidiActionProcessor(getName());
                procs.put(port, proc);
                // apply MIDI action bind
                applyMidiActionMappings(proc);
            }
            return proc;
        }

        /**
         * Applies MIDI action mappings to all processors of this group.
         */
        protected void applyMidiActionMappings() {
            // Reloads every processor created so far, so a mapping change reaches processors that
            // are already running.
            Iterator i = procs.values().iterator();
            while (i.hasNext()) {
                MidiActionProcessor proc = (MidiActionProcessor)i.next();
                if(proc != null) {
                    applyMidiActionMappings(proc);
                }
            }
        }

        /**
         * Applies MIDI action mappings to the given processor.
         * @param proc  MIDI action processor.
         */
        protected void applyMidiActionMappings(MidiActionProcessor proc) {
            // The processor is reset with the device's action list and mapping array and then
            // validated.
            proc.reset(
                    AudioDelayDevice.this.getAvailableMidiActions(),
                    AudioDelayDevice.this.getMidiActionMappings());
            proc.validate();
        }

    } // protected class MidiSyncGroupImpl extends MidiSyncGroup

    /**
     * Turns control-change messages into delay values scaled to the current maximum delay.
     */
    protected class DelayControlMidiAction extends AbstractMidiAction {

        // CONSTRUCTORS

        public DelayControlMidiAction() {
            super("DelayControl");
        }

        // MidiAction impl

        /**
         * @see com.peltadex.midi.MidiAction#invoke(long, int, int, int)
         */
        public void invoke(long time, int status, int data1, int data2) {
            // Status values 240 and above are system messages; masking with 0xf0 drops the channel
            // nibble, so control changes on any channel are accepted and data1 is not examined
            // here.
            if (status < 240) { // ignore system messages
                switch (status & 0xf0) {
                    case 176: // control change
                        // data2 runs from 0 to 127, so with a maxDelay of 10000 a value of 64
                        // gives 64/127 × 10000 ≈ 5039.4 ms and 127 gives the full 10000 ms.
                        double delayMillis = (data2 / 127.0) * maxDelay;
                        delayControl.setDouble(delayMillis);
                        break;
                }
            }
        }

     } // protected class DelayControlMidiAction

    /**
     * Turns control-change messages into dry/wet values between 0 and 1.
     */
    protected class DryWetControlMidiAction extends AbstractMidiAction {

        // CONSTRUCTORS

        public DryWetControlMidiAction() {
            super("DryWetControl");
        }

        // MidiAction impl

        /**
         * @see com.peltadex.midi.MidiAction#invoke(long, int, int, int)
         */
        public void invoke(long time, int status, int data1, int data2) {
            if (status < 240) { // ignore system messages
                switch (status & 0xf0) {
                    case 176: // control change
                        // data2 of 0 gives 0.0 (dry only), 127 gives 1.0 (wet only) and 64 gives
                        // about 0.504.
                        dryWetControl.setDouble(data2 / 127.0);
                        break;
                }
            }
        }

     } // protected class DryWetControlMidiAction

    /**
     * Delay in milliseconds, starting at 100; changes are forwarded to the running AudioDelay as
     * frame counts.
     */
    protected class DelayControl extends AbstractDoubleControl {

        // CONSTRUCTORS

        public DelayControl() {
            setName(KEY_DELAY);
            setTooltip("Delay in milliseconds");
            setMinimum(0);
            // The constructor's setMaxDelay(10000) lowers this maximum right afterwards, and later
            // setMaxDelay calls keep it in step with maxDelay.
            setMaximum(60*1000);
            setDouble(100);
        }

        // AbstractDoubleControl impl

        /* (non-Javadoc)
         * @see com.dravivik.util.media.control.AbstractDoubleControl#applyDouble(double)
         */
        protected void applyDouble(double v) {
            // With no running processor the value stays only in the control and is read by
            // createAudioProcessor when the next processor is built.
            AudioDelay del = audioDelay;
            if(del != null) {
                double delayMillis = v;
                float frameRate = del.getFrameRate();
                // The conversion uses the running processor's frame rate, such as 250 ms at 48000
                // frames per second giving 12000 frames.
                int newDelay = computeDelay(delayMillis, frameRate);
                del.resetDelay(newDelay);
            }
        }

        /* (non-Javadoc)
         * @see com.dravivik.util.media.control.AbstractDoubleControl#setMaximum(double)
         */
        @Override
        protected void setMaximum(double maximum) {
            // Declaring the override in this package makes the protected setMaximum callable from
            // setMaxDelay in the enclosing class.
            super.setMaximum(maximum);
        }

    } // protected class DelayControl

    /**
     * Dry/wet mix from 0 to 1, starting at 0.5; changes are forwarded to the running AudioDelay as
     * separate dry and wet gains.
     */
    protected class DryWetControl extends AbstractDoubleControl {

        public DryWetControl() {
            setName(KEY_DRY_WET);
            setTooltip("Dry/Wet control");
            setMinimum(0);
            setMaximum(1);
            setDouble(0.5);
        }

        // AbstractDoubleControl impl

        /* (non-Javadoc)
         * @see com.dravivik.util.media.control.AbstractDoubleControl#applyDouble(double)
         */
        protected void applyDouble(double v) {
            AudioDelay del = audioDelay;
            if(del != null) {
                // For example v = 0.75 gives dry 0.5 and wet 1.
                double dry = computeDry(v);
                double wet = computeWet(v);
                del.resetDryWet(dry, wet);
            }
        }

    } // protected class DryWetControl

    // CONSTRUCTORS

    public AudioDelayDevice(
            DeviceProvider provider,
            String name,
            Icon iconColor16)
    throws StudioException {
        // Uses mono audio and two port pairs.
        this(provider, name, iconColor16, DEFAULT_CHANNELS, DEFAULT_PORT_COUNT);
    }

    public AudioDelayDevice(
            DeviceProvider provider,
            String name,
            Icon iconColor16,
            int channels,
            int portCount)
    throws StudioException {
        super(provider, name);
        // init icons
        setIconColor16(iconColor16);
        // init member fields
        this.channels = channels; // must be initialized prior to invoking refreshPorts
        // Starting at 0 makes the final setPortCount see a change and build all ports, and the
        // empty arrays give it nothing to copy.
        this.portCount = 0; // avoid invoking refreshPorts until fully initialized
        audioInputPorts = new AudioInputPort[0];
        audioOutputPorts = new AudioOutputPort[0];
        delayControl = new DelayControl();
        dryWetControl = new DryWetControl();
        delayControlMidiAction = new DelayControlMidiAction();
        dryWetControlMidiAction = new DryWetControlMidiAction();
        // Both MIDI ports share midiSupport, so they resolve to the same MIDI sync group.
        midiInputPort = new MidiInputPort("MIDI-In", MidiInputPortType.TYPE, midiSupport);
        midiOutputPort = new MidiOutputPort("MIDI-Out", MidiOutputPortType.TYPE, midiSupport);
        // register controls
        addControl(delayControl);
        // Adding both controls registers the delay and dry/wet values with the device.
        addControl(dryWetControl);
        // init MIDI actions
        initMidiActions();
        // set properties
        setMaxDelay(10*1000);
        // init device ports
        setPortCount(portCount);
    }

    // Device impl

    /* (non-Javadoc)
     * @see com.peltadex.studio.Device#activate()
     */
    protected void activate() throws StudioException {}

    /* (non-Javadoc)
     * @see com.peltadex.studio.Device#deactivate()
     */
    protected void deactivate() throws StudioException {
        // reset audio support
        audioSupport.reset();
        // reset MIDI support
        midiSupport.reset();
    }

    /**
     * @see com.peltadex.studio.Device#getProperties()
     */
    @Override
    public synchronized Properties getProperties() {
        // create property table
        Properties props = super.getProperties();
        // update properties
        props.put(KEY_CHANNELS, String.valueOf(channels));
        props.put(KEY_PORT_COUNT, String.valueOf(portCount));
        props.put(KEY_MAX_DELAY, String.valueOf(maxDelay));
        // Only these two keys are removed; channels, port count, maximum delay and the mappings
        // are written above and below.
        props.remove(KEY_DELAY); // redundant property
        props.remove(KEY_DRY_WET); // redundant property

        // save MIDI action mappings
        MidiMapping[] midiActionMappings = getMidiActionMappings();
        // A null mapping array is saved as a count of 0.
        int num = (midiActionMappings == null ? 0 : midiActionMappings.length);
        props.put(KEY_MIDI_MAPPING_COUNT, String.valueOf(num));
        for(int i = 0; i < num; i++) {
            MidiMapping mam = midiActionMappings[i];
            // Null entries are skipped but still counted, so the saved indexes can have gaps.
            if(mam != null) {
                // Adding 1000 and dropping the first digit zero-pads indexes below 1000 to three
                // digits: i = 7 gives "1007", then "007", so the key is "midiMapping.007".
                String key = KEY_MIDI_MAPPING_PREFIX
                        + String.valueOf(1000+i).substring(1);
                String value = mam.toString();
                props.put(key, value);
            }
        }

        // return properties
        return props;
    }

    /**
     * @see com.peltadex.studio.Device#setProperties(Properties)
     */
    @Override
    public synchronized void setProperties(Properties newProperties) {

        // NOTE: we need to set channels and port count before setting other properties
        String sChannels = newProperties.getProperty(KEY_CHANNELS);
        // setChannels, setPortCount and setMaxDelay each return early on an unchanged value, so
        // applying the same keys again later in the same table has no effect.
        if (sChannels != null) {
            applyProperty(KEY_CHANNELS, sChannels);
        }
        String sPortCount = newProperties.getProperty(KEY_PORT_COUNT);
        if (sPortCount != null) {
            applyProperty(KEY_PORT_COUNT, sPortCount);
        }
        String sMaxDelay = newProperties.getProperty(KEY_MAX_DELAY);
        if (sMaxDelay != null) {
            applyProperty(KEY_MAX_DELAY, sMaxDelay);
        }

        // read MIDI action mappings
        TreeMap newMidiMappings = new TreeMap();
        // If the count is missing or not a number it stays 0, and every indexed mapping entry is
        // then ignored.
        int midiMappingCount = 0;
        String midiMappingCountValue =
            newProperties.getProperty(KEY_MIDI_MAPPING_COUNT);
        if(midiMappingCountValue != null) {
            try {
                midiMappingCount = Integer.parseInt(midiMappingCountValue.trim());
            } catch(NumberFormatException e) {
                // ignore
            }
        }
        Iterator i = newProperties.entrySet().iterator();
        while(i.hasNext()) {
            Map.Entry me = (Map.Entry)i.next();
            String key = String.valueOf(me.getKey());
            // The suffix after the prefix must parse as an integer, so "midiMapping.007" gives
            // index 7 and a non-numeric suffix is skipped by the catch below.
            if(key.startsWith(KEY_MIDI_MAPPING_PREFIX)) {
                try {
                    int index = Integer.parseInt(
                            key.substring(KEY_MIDI_MAPPING_PREFIX.length()));
                    if(index >= 0 && index < midiMappingCount) {
                        String value = String.valueOf(me.getValue());
                        MidiMapping mapping =
                            MidiMapping.parseMidiMapping(value);
                        if(mapping != null) {
                            // The TreeMap orders mappings by key string, so the zero-padded keys
                            // "midiMapping.002" and "midiMapping.010" come out in index order,
                            // whereas unpadded ".10" would sort before ".2".
                            newMidiMappings.put(key, mapping);
                        }
                    }
                } catch(NumberFormatException e) {
                    continue;
                }
            }
        }
        // Mappings that failed to parse are left out and the array is compacted, so surviving
        // mappings can shift to lower positions; the call always runs, replacing existing mappings
        // even when none are read.
        setMidiActionMappings((MidiMapping[])
                (MidiMapping[])newMidiMappings.values().toArray(
                        new MidiMapping[newMidiMappings.size()]));

        // set other properties
        super.setProperties(newProperties);
    }

    /* (non-Javadoc)
     * @see com.peltadex.studio.Device#applyProperty(java.lang.String, java.lang.String)
     */
    protected void applyProperty(String key, String value) {

        // A null key is ignored, and keys not matched below fall through without any effect.
        if (key == null) {
            return;
        }

        if (KEY_CHANNELS.equals(key)) {
            try {
                setChannels(parseIntProperty(key, value));
            } catch (StudioException e) {
                // applyProperty declares no checked exceptions, so a StudioException from
                // rebuilding ports is rethrown unchecked.
                throw new RuntimeException(e);
            }
            return;
        }

        if (KEY_PORT_COUNT.equals(key)) {
            try {
                setPortCount(parseIntProperty(key, value));
            } catch (StudioException e) {
                throw new RuntimeException(e);
            }
            return;
        }

        if (KEY_MAX_DELAY.equals(key)) {
            // setMaxDelay raises values below 1 to 1.
            setMaxDelay(parseIntProperty(key, value));
            return;
        }

        if (KEY_DELAY.equals(key)) {
            // Setting the control also pushes the new delay into a running processor through
            // applyDouble.
            delayControl.setDouble(parseDoubleProperty(key, value));
            return;
        }

        if (KEY_DRY_WET.equals(key)) {
            dryWetControl.setDouble(parseDoubleProperty(key, value));
            return;
        }

    }

    /**
     * @return  Number of ports.
     */
    public synchronized int getPortCount() {
        return portCount;
    }

    /**
     * Sets the number of audio input/output port pairs.
     * @param portCount  Number of ports, 1 to MAX_PORT_COUNT.
     * @throws StudioException
     */
    public synchronized void setPortCount(int portCount)
    throws StudioException {
        // Out-of-range counts throw IllegalArgumentException rather than StudioException.
        if (portCount < 1) {
            throw new IllegalArgumentException(
                    "Invalid number of ports: " +
                    portCount + " < 1");
        }
        if (portCount > MAX_PORT_COUNT) {
            throw new IllegalArgumentException(
                    "Invalid number of ports: " +
                    portCount + " > " + MAX_PORT_COUNT);
        }
        int oldCount = this.portCount;
        // An unchanged count rebuilds nothing; the constructor relies on portCount starting at 0
        // so its call is never skipped.
        if (oldCount == portCount) {
            return;
        }

        // create port types
        AudioInputPortType  inputPortType  = AudioInputPortType.getAudioInputPortType(channels);
        AudioOutputPortType outputPortType = AudioOutputPortType.getAudioOutputPortType(channels);

        // allocate new input/output ports
        AudioInputPort[] newInputPorts = new AudioInputPort[portCount];
        AudioOutputPort[] newOutputPorts = new AudioOutputPort[portCount];

        // Growing keeps the existing port objects below oldCount and adds 1-based named ports, so
        // going from 2 to 4 adds In-3, In-4, Out-3 and Out-4.
        if (portCount > oldCount) {
            // copy old port arrays
            if (oldCount > 0) {
                System.arraycopy(audioInputPorts, 0, newInputPorts, 0, oldCount);
                System.arraycopy(audioOutputPorts, 0, newOutputPorts, 0, oldCount);
            }
            // create remaining ports
            for (int i = oldCount; i < portCount; i++) {
                String portId = Integer.toString(i+1);
                newInputPorts[i] = new AudioInputPort(
                        "In-" + portId, inputPortType, audioSupport);
                newOutputPorts[i] = new AudioOutputPort(
                        "Out-" + portId, outputPortType, audioSupport);
            }
        } else { // portCount < oldCount
            // copy smaller port arrays
            System.arraycopy(audioInputPorts, 0, newInputPorts, 0, portCount);
            System.arraycopy(audioOutputPorts, 0, newOutputPorts, 0, portCount);
        }

        // update member fields
        this.portCount = portCount;
        // The fields must be updated before refreshPorts, which builds the port list from
        // portCount and these arrays.
        this.audioInputPorts = newInputPorts;
        this.audioOutputPorts = newOutputPorts;

        // refresh device ports
        refreshPorts();
    }

    /**
     * @return Audio channels. This property is initialized when creating ports for this device.
     */
    public synchronized int getChannels() {
        return channels;
    }

    /**
     * Sets the number of audio channels and recreates the audio ports.
     * @param channels  Number of audio channels, at least 1.
     * @throws StudioException
     */
    public synchronized void setChannels(int channels)
    throws StudioException {
        // Channel counts below 1 throw IllegalArgumentException.
        if (channels < 1) {
            throw new IllegalArgumentException(
                    "Invalid number of audio channels: " +
                    channels + " < 1");
        }
        int oldChannels = this.channels;
        if (oldChannels == channels) {
            return;
        }

        // create port types
        AudioInputPortType inputPortType =
            AudioInputPortType.getAudioInputPortType(channels);
        AudioOutputPortType outputPortType =
            AudioOutputPortType.getAudioOutputPortType(channels);

        // allocate new ports
        AudioInputPort[] newInputPorts = new AudioInputPort[portCount];
        AudioOutputPort[] newOutputPorts = new AudioOutputPort[portCount];

        // create ports
        for (int i = 0; i < portCount; i++) {
            String portId = Integer.toString(i+1);
            newInputPorts[i] = new AudioInputPort(
                    "In-" + portId, inputPortType, audioSupport);
            newOutputPorts[i] = new AudioOutputPort(
                    "Out-" + portId, outputPortType, audioSupport);
        }

        // update member fields
        this.channels = channels;
        audioInputPorts = newInputPorts;
        audioOutputPorts = newOutputPorts;

        // refresh device ports
        refreshPorts();
    }

    // Device impl

    /* (non-Javadoc)
     * @see com.peltadex.studio.Device#getCustomizer()
     */
    public synchronized Component getCustomizer() {
        // The panel is created on the first request and the same instance is returned afterwards.
        if (audioDelayPanel == null) {
            audioDelayPanel = new AudioDelayPanel();
            audioDelayPanel.setOpaque(false);
            audioDelayPanel.setDevice(this);
        }
        return audioDelayPanel;
    }

    // IMPLEMENTATION

    /**
     * Refreshes MIDI-In, MIDI-Out and audio ports.
     * @throws StudioException
     */
    protected synchronized void refreshPorts() throws StudioException {
        // get scope
        Studio studio = getStudio();
        // get old ports
        Port[] oldPorts = getPorts();
        // build input ports
        LinkedList newInputPorts = new LinkedList();
        // The resulting order is MIDI-In, In-1 to In-n, MIDI-Out, Out-1 to Out-n; with two port
        // pairs that is six positions, 0 to 5.
        LinkedList newOutputPorts = new LinkedList();
        // add MIDI ports
        newInputPorts.add(midiInputPort);
        newOutputPorts.add(midiOutputPort);
        // add input/output audio ports
        for (int i = 0; i < portCount; i++) {
            newInputPorts.add(audioInputPorts[i]);
            newOutputPorts.add(audioOutputPorts[i]);
        }
        // build old port set
        Set oldPortSet = new HashSet();
        // Every port the device had before the refresh starts out here; whatever is left after the
        // loop below is no longer in use.
        for (int i = 0; i < oldPorts.length; i++) {
            oldPortSet.add(oldPorts[i]);
        }
        // add new ports in order
        int nextPortIndex = 0;
        ArrayList newPorts = new ArrayList(
                newInputPorts.size() + newOutputPorts.size());
        newPorts.addAll(newInputPorts);
        newPorts.addAll(newOutputPorts);
        for (Iterator i = newPorts.iterator(); i.hasNext();) {
            Port newPort = (Port)i.next();
            if(newPort == null) {
                continue;
            }
            // Any port that stays, old or new, is taken out of the stale set.
            oldPortSet.remove(newPort);
            // A port already attached to this device is removed and reinserted at its new
            // position, which reorders it without disconnecting it.
            if (newPort.getDevice() == this) {
                removePort(newPort);
            }
            insertPortAt(newPort, nextPortIndex);
            nextPortIndex++;
        }
        // remove old ports
        for (Iterator i = oldPortSet.iterator(); i.hasNext();) {
            Port oldPort = (Port)i.next();
            if(oldPort == null) {
                continue;
            }
            // Stale ports are disconnected from the studio before removal; without a studio they
            // are only removed.
            if (studio != null) {
                studio.disconnect(oldPort);
            }
            removePort(oldPort);
        }
    }

    public DoubleControl getDelayControl() {
        return delayControl;
    }

    public DoubleControl getDryWetControl() {
        return dryWetControl;
    }

    /**
     * Rounds milliseconds × frame rate ÷ 1000, so 100 ms at 48000 frames per second gives 4800
     * frames, and negative delays become 0.
     */
    protected int computeDelay(double delayMillis, float frameRate) {
        long frames = Math.round(delayMillis*frameRate/1000.0);
        // fix negative values
        if(frames < 0) {
            frames = 0;
        }
        return (int)frames;
    }

    /**
     * The dry gain stays 1 up to a mix of 0.5 and then falls linearly to 0 at 1; for example 0.75
     * gives 0.5.
     */
    protected double computeDry(double dryWet) {
        if(dryWet < 0.5) {
            return 1;
        } else {
            return (1-dryWet)*2;
        }
    }

    /**
     * The wet gain rises linearly from 0 to 1 across mixes 0 to 0.5 and stays 1 above; for example
     * 0.25 gives 0.5, and at 0.5 both gains are 1.
     */
    protected double computeWet(double dryWet) {
        if(dryWet > 0.5) {
            return 1;
        } else {
            return dryWet*2;
        }
    }

    public int getMaxDelay() {
        return maxDelay;
    }

    public synchronized void setMaxDelay(int maxDelay) {
        // Values below 1 are raised to 1 ms, so 0 or a negative value becomes 1.
        if(maxDelay < 1) {
            maxDelay = 1;
        }
        if(this.maxDelay == maxDelay) {
            return;
        }
        // The MIDI delay action scales controller values against this field, and the control's
        // maximum is updated to match.
        this.maxDelay = maxDelay;
        // apply change directly to control
        delayControl.setMaximum(maxDelay);
    }

    /**
     * @return MIDI action mappings.
     */
    public MidiMapping[] getMidiActionMappings() {
        return midiActionMappings;
    }

    /**
     * @param midiActionMappings  MIDI action mappings.
     */
    public void setMidiActionMappings(MidiMapping[] midiActionMappings) {
        // set MIDI action mappings
        this.midiActionMappings = midiActionMappings;
        // apply mapping to MIDI synchronization groups
        midiSupport.applyMidiActionMappings();
    }

    /**
     * @return Available MIDI actions.
     */
    public MidiAction[] getAvailableMidiActions() {
        return midiActions;
    }

    /**
     * Initializes MIDI actions.
     */
    protected void initMidiActions() {
        // Lists exactly the two control actions, delay first and dry/wet second, which the MIDI
        // processors receive as their available actions.
        midiActions = new MidiAction[] {
            delayControlMidiAction,
            dryWetControlMidiAction
        };
    }

    /**
     * @return  Delay MIDI action.
     */
    public DelayControlMidiAction getDelayControlMidiAction() {
        return delayControlMidiAction;
    }

    /**
     * @return  Dry/wet MIDI action.
     */
    public DryWetControlMidiAction getDryWetControlMidiAction() {
        return dryWetControlMidiAction;
    }

}
