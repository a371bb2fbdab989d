/*
 * Builds a studio device with a configurable number of multi-channel audio inputs and outputs, a
 * MIDI input and a MIDI output, and two integer controls that pick one input index and one output
 * index. setChannels, setInputCount and setOutputCount rebuild the audio port arrays and then call
 * refreshPorts, which orders the device's ports and disconnects ports that were dropped. Audio and
 * MIDI sync groups are created lazily from the current ports and cleared by deactivate.
 * createAudioProcessor builds an AudioSwitchBox with the current indices and stores it, so later
 * control changes and MIDI actions are forwarded to it. MIDI action mappings are saved and
 * restored through properties and pushed to each MidiActionProcessor.
 */
package com.peltadex.audio.common;

import com.dravivik.util.media.control.AbstractIntControl;
import com.dravivik.util.media.control.EnumControl;
import com.dravivik.util.media.control.IntControl;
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
 * The switch state lives in the two index controls, and the live processor only receives changes
 * through their applyInt hooks.
 */
public class AudioSwitchBoxDevice extends Device {

    public static final String KEY_CHANNELS = "channels";
    public static final String KEY_INPUT_COUNT = "inputCount";
    public static final String KEY_OUTPUT_COUNT = "outputCount";
    public static final String KEY_INPUT_INDEX = "inputIndex";
    public static final String KEY_OUTPUT_INDEX = "outputIndex";
    /**
     * Each mapping key is this prefix plus a three-digit zero-padded index, for example
     * "midiMapping.007".
     */
    public static final String KEY_MIDI_MAPPING_PREFIX = "midiMapping.";
    public static final String KEY_MIDI_MAPPING_COUNT = "midiMappingCount";
    public static final int DEFAULT_CHANNELS = 2;
    public static final int DEFAULT_PORT_COUNT = 4;
    /**
     * Upper bound enforced by setInputCount and setOutputCount; the lower bound there is 1.
     */
    public static final int MAX_PORT_COUNT = 16;
    /**
     * Port names are a prefix plus a one-based number ("In-1", "Out-4"), and
     * getInputPortIndex/getOutputPortIndex parse them back.
     */
    private static final String INPUT_PORT_PREFIX = "In-";
    private static final String OUTPUT_PORT_PREFIX = "Out-";
    /**
     * Passed to every audio port at creation, so all audio ports share the one lazily built sync
     * group.
     */
    private final AudioSupportImpl audioSupport = new AudioSupportImpl();
    private final MidiSupportImpl midiSupport = new MidiSupportImpl();
    private final InputIndexControl inputIndexControl;
    private final OutputIndexControl outputIndexControl;
    /**
     * Both counts start at zero in the constructor, so the first setInputCount/setOutputCount
     * takes the grow path and creates every port.
     */
    private int channels;
    private int inputCount;
    private int outputCount;
    /**
     * After each setInputCount/setOutputCount/setChannels, these arrays hold exactly inputCount
     * and outputCount ports.
     */
    private AudioInputPort[] audioInputPorts;
    private AudioOutputPort[] audioOutputPorts;
    private MidiInputPort midiInputPort;
    private MidiOutputPort midiOutputPort;
    private MidiAction[] midiActions;
    private MidiMapping[] midiActionMappings;
    private SwitchControlMidiAction incrementInputIndexMidiAction;
    private SwitchControlMidiAction decrementInputIndexMidiAction;
    private SwitchControlMidiAction incrementOutputIndexMidiAction;
    private SwitchControlMidiAction decrementOutputIndexMidiAction;
    /**
     * Most recent processor from createAudioProcessor; null before the first one and after
     * audioSupport.reset clears it, in which case index changes only update the controls.
     */
    private AudioSwitchBox audioSwitchBox;
    /**
     * Created on first getCustomizer call and reused afterwards.
     */
    private AudioSwitchBoxPanel audioSwitchBoxPanel;

    protected class AudioSupportImpl extends AudioSupport {

        private AudioSyncGroup syncGroup;

        public AudioSupportImpl() {
            super();
        }

        /**
         * Dropping the group also drops the switch box, so the next getAudioSyncGroup call
         * rebuilds from the ports that exist at that time.
         */
        public synchronized void reset() {
            if (syncGroup != null) {
                syncGroup = null;
                audioSwitchBox = null;
            }
        }

        /**
         * The port argument is not consulted: every audio port gets the same group. The port
         * arrays are copied into new arrays, so the group keeps the port set of its creation time
         * until reset, even if the counts change later.
         */
        public synchronized AudioSyncGroup getAudioSyncGroup(AudioPort port) {
            if (syncGroup == null) {
                AudioInputPort[] inputPorts = new AudioInputPort[inputCount];
                System.arraycopy(audioInputPorts, 0, inputPorts, 0, inputCount);
                AudioOutputPort[] outputPorts = new AudioOutputPort[outputCount];
                System.arraycopy(audioOutputPorts, 0, outputPorts, 0, outputCount);
                syncGroup = new AudioSyncGroupImpl(AudioSwitchBoxDevice.this.getName(), inputPorts, outputPorts);
            }
            return syncGroup;
        }
    }

    protected class AudioSyncGroupImpl extends AudioSyncGroup {

        public AudioSyncGroupImpl(String name, AudioInputPort[] inputPorts, AudioOutputPort[] outputPorts) {
            super(name, inputPorts, outputPorts);
        }

        /**
         * Buffer counts must match the port counts, for example 3 input buffers with inputCount 4
         * throws. The indices are read once here, and the box is stored in the device so later
         * control changes reach it.
         */
        public AudioProcessor createAudioProcessor(SampleBuffer[] in, SampleBuffer[] out) throws AudioException {
            if (in.length != inputCount) {
                throw new AudioException("Invalid number of input buffers: " + in.length + " != " + inputCount);
            }
            if (out.length != outputCount) {
                throw new AudioException("Invalid number of output buffers: " + out.length + " != " + outputCount);
            }
            int inputIndex = inputIndexControl.getInt();
            int outputIndex = outputIndexControl.getInt();
            AudioSwitchBox box = new AudioSwitchBox(in, inputIndex, out, outputIndex);
            audioSwitchBox = box;
            return box;
        }
    }

    /**
     * Same lazy single-group pattern as the audio support, with one MIDI input and one MIDI
     * output.
     */
    protected class MidiSupportImpl extends MidiSupport {

        private MidiSyncGroupImpl syncGroup;

        public MidiSupportImpl() {
            super();
        }

        public synchronized void reset() {
            if (syncGroup != null) {
                syncGroup = null;
            }
        }

        public synchronized MidiSyncGroup getMidiSyncGroup(MidiPort port) {
            if (syncGroup == null) {
                MidiInputPort[] inputPorts = {
                    midiInputPort
                };
                MidiOutputPort[] outputPorts = {
                    midiOutputPort
                };
                syncGroup = new MidiSyncGroupImpl(AudioSwitchBoxDevice.this.getTitleOrName(), inputPorts, outputPorts);
            }
            return syncGroup;
        }

        /**
         * Does nothing before a group exists; processors created later load the mappings
         * themselves in createMidiProcessor.
         */
        protected void applyMidiActionMappings() {
            MidiSyncGroupImpl group = syncGroup;
            if (group != null) {
                group.applyMidiActionMappings();
            }
        }
    }

    protected class MidiSyncGroupImpl extends MidiSyncGroup {

        /**
         * Maps each MIDI input port to its MidiActionProcessor, so repeated calls for one port
         * return the same processor.
         */
        private Map procs;

        public MidiSyncGroupImpl(String name, MidiInputPort[] inputPorts, MidiOutputPort[] outputPorts) {
            super(name, inputPorts, outputPorts);
            this.procs = new HashMap();
        }

        /**
         * Only the array length is checked: exactly one target is accepted, anything else throws
         * MidiException.
         */
        public void setTargetMidiProcessors(MidiProcessor[] targets) throws MidiException {
            if (targets.length != 1) {
                throw new MidiException("Invalid number of target ports: " + targets.length + " != 1");
            }
        }

        /**
         * A new processor is loaded with the device's current actions and mappings before it is
         * returned, so it never runs unconfigured.
         */
        public MidiProcessor createMidiProcessor(MidiInputPort port) throws MidiException {
            MidiActionProcessor proc = (MidiActionProcessor) procs.get(port);
            if (proc == null) {
                proc = new MidiActionProcessor(getName());
                procs.put(port, proc);
                applyMidiActionMappings(proc);
            }
            return proc;
        }

        /**
         * Called when the device's mappings change; reloads every processor created so far.
         */
        protected void applyMidiActionMappings() {
            Iterator i = procs.values().iterator();
            while (i.hasNext()) {
                MidiActionProcessor proc = (MidiActionProcessor) i.next();
                if (proc != null) {
                    applyMidiActionMappings(proc);
                }
            }
        }

        /**
         * reset installs the actions and mappings first, so validate checks the new combination.
         */
        protected void applyMidiActionMappings(MidiActionProcessor proc) {
            // Update MidiAction mappings and validate
            proc.reset(AudioSwitchBoxDevice.this.getAvailableMidiActions(),
                    AudioSwitchBoxDevice.this.getMidiActionMappings());
            proc.validate();
        }
    }

    /**
     * The input flag chooses the input or output control; the increment (+1 or -1) is used only
     * for note-on messages.
     */
    protected class SwitchControlMidiAction extends AbstractMidiAction {

        private final boolean input;
        private final int increment;

        public SwitchControlMidiAction(String name, boolean input, int increment) {
            super(name);
            this.input = input;
            this.increment = increment;
        }

        /**
         * Status values of 0xF0 and above (system messages) are ignored, and masking off the low
         * nibble makes every MIDI channel act alike. Note-on with velocity 0 does nothing. Control
         * change and program change set the index directly, whatever the increment. Any other
         * channel message is ignored.
         */
        public void invoke(long time, int status, int data1, int data2) {
            if (status < 0xF0) {
                switch (status & 0xF0) {
                    case 0x90: // Note on
                        if (data2 > 0) {
                            if (input) {
                                int newIndex = inputIndexControl.getInt();
                                newIndex += increment;
                                // Wraps below zero, for example index 0, increment -1 and 4 inputs
                                // gives -1, then 3.
                                while (newIndex < 0) {
                                    newIndex += inputCount;
                                }
                                // Wraps past the end to the first port, for example index 3 plus 1
                                // with 4 inputs gives 0.
                                if (newIndex >= inputCount) {
                                    newIndex = 0;
                                }
                                inputIndexControl.setInt(newIndex);
                            } else {
                                int newIndex = outputIndexControl.getInt();
                                newIndex += increment;
                                while (newIndex < 0) {
                                    newIndex += outputCount;
                                }
                                if (newIndex >= outputCount) {
                                    newIndex = 0;
                                }
                                outputIndexControl.setInt(newIndex);
                            }
                        }
                        break;
                    case 0xB0: // Control change
                        if (input) {
                            // The controller value (data2) becomes the index, clamped to the last
                            // port: value 10 with 4 inputs gives 3.
                            int newIndex = data2;
                            if (newIndex >= inputCount) {
                                newIndex = inputCount - 1;
                            }
                            inputIndexControl.setInt(newIndex);
                        } else {
                            int newIndex = data2;
                            if (newIndex >= outputCount) {
                                newIndex = outputCount - 1;
                            }
                            outputIndexControl.setInt(newIndex);
                        }
                        break;
                    case 0xC0: // Program change
                        // The program number (data1) becomes the index, clamped the same way:
                        // program 6 with 4 outputs gives 3.
                        int program = data1;
                        if (input) {
                            int newIndex = program;
                            if (newIndex >= inputCount) {
                                newIndex = inputCount - 1;
                            }
                            inputIndexControl.setInt(newIndex);
                        } else {
                            int newIndex = program;
                            if (newIndex >= outputCount) {
                                newIndex = outputCount - 1;
                            }
                            outputIndexControl.setInt(newIndex);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Presents the input index both as an int and as an enumeration of input port names.
     */
    protected class InputIndexControl
            extends AbstractIntControl
            implements EnumControl {

        public InputIndexControl() {
            super();
            setName("inputPort");
            setTooltip("Switch input port");
            // The range stays 0 to 0 until setInputCount raises the maximum to inputCount - 1.
            setMinimum(0);
            setMaximum(0);
            setInt(0);
        }

        /**
         * Names follow index order, so position i of the result is the name for index i.
         */
        public Object[] getValues() {
            int num = inputCount;
            Object[] portNames = new Object[num];
            for (int i = 0; i < num; i++) {
                portNames[i] = getInputPortName(i);
            }
            return portNames;
        }

        public Object getValue() {
            return getInputPortName(getInt());
        }

        /**
         * A Number is passed to the superclass, and its text form then fails the name parse and is
         * ignored. A port name such as "In-2" selects index 1. An unknown name or null leaves the
         * index unchanged.
         */
        public void setValue(Object value) {
            if (value != null) {
                if (value instanceof Number) {
                    super.setValue(value);
                }
                int index = getInputPortIndex(String.valueOf(value));
                if (index >= 0) {
                    setInt(index);
                }
            }
        }

        /**
         * Any Number is accepted. A string is accepted when it parses as "In-" followed by an
         * integer of at least 1: "In-3" gives 2 and true, "Out-1" gives -1 and false.
         */
        public boolean isValueSupported(Object value) {
            if (value == null) {
                return false;
            }
            if (value instanceof Number) {
                return true;
            }
            int index = getInputPortIndex(String.valueOf(value));
            if (index >= 0) {
                return true;
            }
            return false;
        }

        /**
         * Forwards the new index to the live switch box if one exists. Otherwise the value is only
         * stored and is read at the next createAudioProcessor.
         */
        protected void applyInt(int v) {
            AudioSwitchBox box = audioSwitchBox;
            if (box != null) {
                box.switchInput(v);
            }
        }

        /**
         * A protected override declared in this package, which lets the enclosing device call it
         * from setInputCount.
         */
        protected void setMaximum(int maximum) {
            super.setMaximum(maximum);
        }
    }

    /**
     * Mirror of InputIndexControl for the output index, using "Out-" names and switchOutput.
     */
    protected class OutputIndexControl
            extends AbstractIntControl
            implements EnumControl {

        public OutputIndexControl() {
            super();
            setName("outputPort");
            setTooltip("Switch output port");
            setMinimum(0);
            setMaximum(0);
            setInt(0);
        }

        public Object[] getValues() {
            int num = outputCount;
            Object[] portNames = new Object[num];
            for (int i = 0; i < num; i++) {
                portNames[i] = getOutputPortName(i);
            }
            return portNames;
        }

        public Object getValue() {
            return getOutputPortName(getInt());
        }

        /**
         * Same rules as the input control: a name such as "Out-2" selects index 1, and unknown
         * names are ignored.
         */
        public void setValue(Object value) {
            if (value != null) {
                if (value instanceof Number) {
                    super.setValue(value);
                }
                int index = getOutputPortIndex(String.valueOf(value));
                if (index >= 0) {
                    setInt(index);
                }
            }
        }

        public boolean isValueSupported(Object value) {
            if (value == null) {
                return false;
            }
            if (value instanceof Number) {
                return true;
            }
            int index = getOutputPortIndex(String.valueOf(value));
            if (index >= 0) {
                return true;
            }
            return false;
        }

        /**
         * Forwards the new output index to the live switch box, if any.
         */
        protected void applyInt(int v) {
            AudioSwitchBox box = audioSwitchBox;
            if (box != null) {
                box.switchOutput(v);
            }
        }

        /**
         * Same reason as the input control: the enclosing device calls it from setOutputCount.
         */
        protected void setMaximum(int maximum) {
            super.setMaximum(maximum);
        }
    }

    /**
     * Defaults to 2 channels with 4 inputs and 4 outputs.
     */
    public AudioSwitchBoxDevice(
            DeviceProvider provider,
            String name,
            Icon iconColor16)
            throws StudioException {
        this(provider, name, iconColor16, DEFAULT_CHANNELS, DEFAULT_PORT_COUNT, DEFAULT_PORT_COUNT);
    }

    /**
     * Order matters: channels is set before the ports are built so they get the right port type.
     * The controls and MIDI ports exist before setInputCount, because it updates the control
     * maximum and refreshPorts lists the MIDI ports. Counts outside 1 to 16 raise
     * IllegalArgumentException.
     */
    public AudioSwitchBoxDevice(
            DeviceProvider provider,
            String name,
            Icon iconColor16,
            int channels,
            int inputCount,
            int outputCount)
            throws StudioException {
        super(provider, name);

        // Initialize
        setIconColor16(iconColor16);
        this.channels = channels;
        // Zero counts and empty arrays make the following setInputCount/setOutputCount calls build
        // every port from index 0.
        this.inputCount = 0;
        this.outputCount = 0;
        this.audioInputPorts = new AudioInputPort[0];
        this.audioOutputPorts = new AudioOutputPort[0];
        this.inputIndexControl = new InputIndexControl();
        this.outputIndexControl = new OutputIndexControl();
        this.incrementInputIndexMidiAction = new SwitchControlMidiAction("IncrementInputIndex", true, 1);
        this.decrementInputIndexMidiAction = new SwitchControlMidiAction("DecrementInputIndex", true, -1);
        this.incrementOutputIndexMidiAction = new SwitchControlMidiAction("IncrementOutputIndex", false, 1);
        this.decrementOutputIndexMidiAction = new SwitchControlMidiAction("DecrementOutputIndex", false, -1);
        this.midiInputPort = new MidiInputPort("MIDI-In", MidiInputPortType.TYPE, midiSupport);
        this.midiOutputPort = new MidiOutputPort("MIDI-Out", MidiOutputPortType.TYPE, midiSupport);

        // Set controls
        addControl(inputIndexControl);
        addControl(outputIndexControl);

        // Initialize MidiActions
        initMidiActions();

        // Update ports accordingly
        setInputCount(inputCount);
        setOutputCount(outputCount);
    }

    protected void activate() throws StudioException {
    }

    /**
     * Clears both sync groups, and the audio switch box with them, so the next use rebuilds them
     * from the current ports.
     */
    protected void deactivate() throws StudioException {
        audioSupport.reset();
        midiSupport.reset();
    }

    /**
     * This method gets the properties of this device.
     *
     * @return the properties of this object
     */
    public synchronized Properties getProperties() {
        // Writes channels and both counts as strings. The current input and output index keys are
        // removed, so they are not part of the returned set.
        Properties props = super.getProperties();

        // Update properties
        props.put(KEY_CHANNELS, String.valueOf(channels));
        props.put(KEY_INPUT_COUNT, String.valueOf(inputCount));
        props.put(KEY_OUTPUT_COUNT, String.valueOf(outputCount));
        props.remove(KEY_INPUT_INDEX);
        props.remove(KEY_OUTPUT_INDEX);

        // Set MIDI mappings
        MidiMapping[] midiActionMappings = getMidiActionMappings();
        // A null mapping array is saved as a count of 0.
        int num = midiActionMappings == null ? 0 : midiActionMappings.length;
        props.put(KEY_MIDI_MAPPING_COUNT, String.valueOf(num));
        for (int i = 0; i < num; i++) {
            MidiMapping mam = midiActionMappings[i];
            if (mam != null) {
                // The suffix is 1000 + i with its first digit dropped: i = 7 gives "1007", then
                // "007". Null entries are skipped, but the saved count still includes them.
                String key = KEY_MIDI_MAPPING_PREFIX + String.valueOf(1000 + i).substring(1);
                String value = mam.toString();
                props.put(key, value);
            }
        }

        return props;
    }

    /**
     * This method sets the properties of this device.
     *
     * @param newProperties the properties of this object
     */
    public synchronized void setProperties(Properties newProperties) {
        // Read properties by starting with more important ones
        String sChannels = newProperties.getProperty(KEY_CHANNELS);
        if (sChannels != null) {
            applyProperty(KEY_CHANNELS, sChannels);
        }
        String sInputCount = newProperties.getProperty(KEY_INPUT_COUNT);
        if (sInputCount != null) {
            applyProperty(KEY_INPUT_COUNT, sInputCount);
        }
        String sOutputCount = newProperties.getProperty(KEY_OUTPUT_COUNT);
        if (sOutputCount != null) {
            applyProperty(KEY_OUTPUT_COUNT, sOutputCount);
        }
        String sInputIndex = newProperties.getProperty(KEY_INPUT_INDEX);
        if (sInputIndex != null) {
            applyProperty(KEY_INPUT_INDEX, sInputIndex);
        }
        String sOutputIndex = newProperties.getProperty(KEY_OUTPUT_INDEX);
        if (sOutputIndex != null) {
            applyProperty(KEY_OUTPUT_INDEX, sOutputIndex);
        }

        // Set MIDI mappings
        TreeMap newMidiMappings = new TreeMap();
        int midiMappingCount = 0;
        String midiMappingCountValue = newProperties.getProperty(KEY_MIDI_MAPPING_COUNT);
        if (midiMappingCountValue != null) {
            try {
                // An unparsable count stays 0, which makes the loop below drop every mapping.
                midiMappingCount = Integer.parseInt(midiMappingCountValue.trim());
            } catch (NumberFormatException ex) {
            }
        }
        for (Iterator i = newProperties.entrySet().iterator(); i.hasNext();) {
            Map.Entry me = (Map.Entry) i.next();
            String key = String.valueOf(me.getKey());
            if (key.startsWith(KEY_MIDI_MAPPING_PREFIX)) {
                try {
                    // Keys whose suffix is not an integer, or whose index falls outside 0 to count
                    // - 1, are skipped. A mapping that parses to null is skipped too.
                    int index = Integer.parseInt(key.substring(KEY_MIDI_MAPPING_PREFIX.length()));
                    if (index >= 0 && index < midiMappingCount) {
                        String value = String.valueOf(me.getValue());
                        MidiMapping mapping = MidiMapping.parseMidiMapping(value);
                        if (mapping != null) {
                            newMidiMappings.put(key, mapping);
                        }
                    }
                } catch (NumberFormatException ex) {
                }
            }
        }
        // Mappings are always replaced, with an empty array if none were found, and pushed to any
        // live MIDI processors.
        setMidiActionMappings((MidiMapping[]) newMidiMappings.values().toArray(
                new MidiMapping[newMidiMappings.size()]));

        // The superclass handles its own keys after this device's keys have been applied.
        super.setProperties(newProperties);
    }

    /**
     * This method updates the properties of this device.
     *
     * @param key   the key of the property
     * @param value the value of the property
     */
    protected void applyProperty(String key, String value) {
        // Null and unknown keys are ignored. StudioException from the setters is rethrown as
        // RuntimeException. IllegalArgumentException from the range checks propagates unchanged.
        if (key == null) {
            return;
        } else if (KEY_CHANNELS.equals(key)) {
            try {
                setChannels(parseIntProperty(key, value));
            } catch (StudioException ex) {
                throw new RuntimeException(ex);
            }
        } else if (KEY_INPUT_COUNT.equals(key)) {
            try {
                setInputCount(parseIntProperty(key, value));
            } catch (StudioException ex) {
                throw new RuntimeException(ex);
            }
        } else if (KEY_OUTPUT_COUNT.equals(key)) {
            try {
                setOutputCount(parseIntProperty(key, value));
            } catch (StudioException ex) {
                throw new RuntimeException(ex);
            }
        } else if (KEY_INPUT_INDEX.equals(key)) {
            inputIndexControl.setInt(parseIntProperty(key, value));
        } else if (KEY_OUTPUT_INDEX.equals(key)) {
            outputIndexControl.setInt(parseIntProperty(key, value));
        }
    }

    /**
     * Exposed as plain IntControl; the enum view remains available through the object itself.
     */
    public IntControl getInputIndexControl() {
        return inputIndexControl;
    }

    public IntControl getOutputIndexControl() {
        return outputIndexControl;
    }

    public synchronized int getInputCount() {
        return inputCount;
    }

    /**
     * Accepts 1 to MAX_PORT_COUNT and returns at once if the count is unchanged. Growing keeps the
     * existing port objects and appends new ones. Shrinking keeps the leading ports, so going from
     * 4 to 2 keeps In-1 and In-2, and refreshPorts disconnects In-3 and In-4.
     */
    public synchronized void setInputCount(int inputCount) throws StudioException {
        if (inputCount < 1) {
            throw new IllegalArgumentException(
                    "Invalid number of input ports: " + inputCount + " < 1");
        }
        if (inputCount > MAX_PORT_COUNT) {
            throw new IllegalArgumentException(
                    "Invalid number of input ports: " + inputCount + " > " + MAX_PORT_COUNT);
        }

        // Check for no change
        int oldCount = this.inputCount;
        if (oldCount == inputCount) {
            return;
        }

        // Update ports
        AudioInputPortType inputPortType = AudioInputPortType.getAudioInputPortType(channels);
        AudioInputPort[] newInputPorts = new AudioInputPort[inputCount];
        if (inputCount > oldCount) {
            // Keep existing ports and add new ports
            if (oldCount > 0) {
                System.arraycopy(audioInputPorts, 0, newInputPorts, 0, oldCount);
            }
            for (int i = oldCount; i < inputCount; i++) {
                String portName = getInputPortName(i);
                newInputPorts[i] = new AudioInputPort(portName, inputPortType, audioSupport);
            }
        } else {
            // Only keep leading existing ports
            System.arraycopy(audioInputPorts, 0, newInputPorts, 0, inputCount);
        }
        this.inputCount = inputCount;
        this.audioInputPorts = newInputPorts;

        // Update control
        inputIndexControl.setMaximum(inputCount - 1);
        if (inputIndexControl.getInt() >= inputCount) {
            inputIndexControl.setInt(0);
        }

        // Refresh ports
        refreshPorts();
    }

    public synchronized int getOutputCount() {
        return outputCount;
    }

    /**
     * Same grow/shrink rules as setInputCount, applied to the output ports and the output index
     * control.
     */
    public synchronized void setOutputCount(int outputCount) throws StudioException {
        if (outputCount < 1) {
            throw new IllegalArgumentException(
                    "Invalid number of output ports: " + outputCount + " < 1");
        }
        if (outputCount > MAX_PORT_COUNT) {
            throw new IllegalArgumentException(
                    "Invalid number of output ports: " + outputCount + " > " + MAX_PORT_COUNT);
        }

        // Check for no change
        int oldCount = this.outputCount;
        if (oldCount == outputCount) {
            return;
        }

        // Update ports
        AudioOutputPortType outputPortType = AudioOutputPortType.getAudioOutputPortType(channels);
        AudioOutputPort[] newOutputPorts = new AudioOutputPort[outputCount];
        if (outputCount > oldCount) {
            // Keep existing ports and add new ports
            if (oldCount > 0) {
                System.arraycopy(audioOutputPorts, 0, newOutputPorts, 0, oldCount);
            }
            for (int i = oldCount; i < outputCount; i++) {
                String portName = getOutputPortName(i);
                newOutputPorts[i] = new AudioOutputPort(portName, outputPortType, audioSupport);
            }
        } else {
            // Only keep leading existing ports
            System.arraycopy(audioOutputPorts, 0, newOutputPorts, 0, outputCount);
        }
        this.outputCount = outputCount;
        this.audioOutputPorts = newOutputPorts;

        // Update control
        outputIndexControl.setMaximum(outputCount - 1);
        if (outputIndexControl.getInt() >= outputCount) {
            outputIndexControl.setInt(0);
        }

        // Refresh ports
        refreshPorts();
    }

    public synchronized int getChannels() {
        return channels;
    }

    /**
     * Only a lower bound of 1 is checked. Every audio port is recreated with the new type, not
     * just the new ones, so refreshPorts treats all previous audio ports as abandoned and
     * disconnects them.
     */
    public synchronized void setChannels(int channels) throws StudioException {
        if (channels < 1) {
            throw new IllegalArgumentException(
                    "Invalid number of audio channels: " + channels + " < 1");
        }

        // Check for no change
        int oldChannels = this.channels;
        if (oldChannels == channels) {
            return;
        }

        // Change port and buffer types
        AudioInputPortType inputPortType = AudioInputPortType.getAudioInputPortType(channels);
        AudioOutputPortType outputPortType = AudioOutputPortType.getAudioOutputPortType(channels);
        AudioInputPort[] newInputPorts = new AudioInputPort[inputCount];
        for (int i = 0; i < inputCount; i++) {
            String portName = getInputPortName(i);
            newInputPorts[i] = new AudioInputPort(portName, inputPortType, audioSupport);
        }
        AudioOutputPort[] newOutputPorts = new AudioOutputPort[outputCount];
        for (int i = 0; i < outputCount; i++) {
            String portName = getOutputPortName(i);
            newOutputPorts[i] = new AudioOutputPort(portName, outputPortType, audioSupport);
        }
        // Fields are assigned only after both arrays are fully built.
        this.channels = channels;
        this.audioInputPorts = newInputPorts;
        this.audioOutputPorts = newOutputPorts;

        // Refresh ports
        refreshPorts();
    }

    /**
     * Creates the panel once, binds it to this device, and returns the same instance on later
     * calls.
     */
    public synchronized Component getCustomizer() {
        if (audioSwitchBoxPanel == null) {
            audioSwitchBoxPanel = new AudioSwitchBoxPanel();
            audioSwitchBoxPanel.setOpaque(false);
            audioSwitchBoxPanel.setDevice(this);
        }
        return audioSwitchBoxPanel;
    }

    /**
     * The target order is MIDI-In, In-1..n, MIDI-Out, Out-1..m. Each wanted port is taken out of
     * the old set and reinserted at the next position; one already on this device is removed
     * first, which moves it into the new order. Ports left in the old set are disconnected, when
     * the device is in a studio, and then removed.
     */
    protected synchronized void refreshPorts()
            throws StudioException {
        // Get studio
        Studio studio = getStudio();

        // Assemble old ports
        Port[] oldPorts = getPorts();

        // Add MIDI and audio ports to port lists
        LinkedList newInputPorts = new LinkedList();
        LinkedList newOutputPorts = new LinkedList();
        newInputPorts.add(midiInputPort);
        newOutputPorts.add(midiOutputPort);
        for (int i = 0; i < inputCount; i++) {
            newInputPorts.add(audioInputPorts[i]);
        }
        for (int i = 0; i < outputCount; i++) {
            newOutputPorts.add(audioOutputPorts[i]);
        }

        // Collect old ports
        Set oldPortSet = new HashSet();
        for (int i = 0; i < oldPorts.length; i++) {
            oldPortSet.add(oldPorts[i]);
        }

        // Re-add ports
        int nextPortIndex = 0;
        ArrayList newPorts = new ArrayList(newInputPorts.size() + newOutputPorts.size());
        newPorts.addAll(newInputPorts);
        newPorts.addAll(newOutputPorts);
        for (Iterator i = newPorts.iterator(); i.hasNext();) {
            Port newPort = (Port) i.next();
            if (newPort == null) {
                continue;
            }
            oldPortSet.remove(newPort);
            if (newPort.getDevice() == this) {
                removePort(newPort);
            }
            insertPortAt(newPort, nextPortIndex);
            nextPortIndex++;
        }

        // Disconnect abandoned ports
        for (Iterator i = oldPortSet.iterator(); i.hasNext();) {
            Port oldPort = (Port) i.next();
            if (oldPort == null) {
                continue;
            }
            if (studio != null) {
                studio.disconnect(oldPort);
            }
            removePort(oldPort);
        }
    }

    /**
     * Converts a zero-based index to a one-based name: 0 gives "In-1".
     */
    protected String getInputPortName(int index) {
        return INPUT_PORT_PREFIX + (index + 1);
    }

    protected String getOutputPortName(int index) {
        return OUTPUT_PORT_PREFIX + (index + 1);
    }

    /**
     * Inverse of getInputPortName: "In-3" gives 2, "In- 3" also gives 2 after trimming, "In-0"
     * gives -1, and a name without the prefix or with a non-integer suffix gives -1.
     */
    protected int getInputPortIndex(String portName) {
        if (portName != null && portName.startsWith(INPUT_PORT_PREFIX)) {
            String s = portName.substring(INPUT_PORT_PREFIX.length()).trim();
            try {
                return Integer.parseInt(s) - 1;
            } catch (NumberFormatException ex) {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Inverse of getOutputPortName, with the same parsing and -1 results.
     */
    protected int getOutputPortIndex(String portName) {
        if (portName != null && portName.startsWith(OUTPUT_PORT_PREFIX)) {
            String s = portName.substring(OUTPUT_PORT_PREFIX.length()).trim();
            try {
                return Integer.parseInt(s) - 1;
            } catch (NumberFormatException ex) {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * May be null until setMidiActionMappings or setProperties has run.
     */
    public MidiMapping[] getMidiActionMappings() {
        return midiActionMappings;
    }

    /**
     * Stores the array as given and reloads it, with the action list, into each existing MIDI
     * processor.
     */
    public void setMidiActionMappings(MidiMapping[] midiActionMappings) {
        this.midiActionMappings = midiActionMappings;
        midiSupport.applyMidiActionMappings();
    }

    /**
     * The four switch actions, in the order set by initMidiActions.
     */
    public MidiAction[] getAvailableMidiActions() {
        return midiActions;
    }

    /**
     * Must run after the four action fields are assigned, as the constructor does; otherwise the
     * array would hold nulls.
     */
    protected void initMidiActions() {
        midiActions = new MidiAction[]{
            incrementInputIndexMidiAction,
            decrementInputIndexMidiAction,
            incrementOutputIndexMidiAction,
            decrementOutputIndexMidiAction
        };
    }

    /**
     * Accessors for the individual switch actions held in the available action list.
     */
    protected SwitchControlMidiAction getIncrementInputIndexMidiAction() {
        return incrementInputIndexMidiAction;
    }

    protected SwitchControlMidiAction getDecrementInputIndexMidiAction() {
        return decrementInputIndexMidiAction;
    }

    protected SwitchControlMidiAction getIncrementOutputIndexMidiAction() {
        return incrementOutputIndexMidiAction;
    }

    protected SwitchControlMidiAction getDecrementOutputIndexMidiAction() {
        return decrementOutputIndexMidiAction;
    }
}
