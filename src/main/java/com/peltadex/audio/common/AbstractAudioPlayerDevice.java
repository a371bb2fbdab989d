/*
 * Provides a studio device with MIDI-In, MIDI-Out and one Audio-Out port, while a subclass
 * supplies the actual audio player through createAudioPlayer and disposeAudioPlayer. setChannels
 * builds a new Audio-Out port for the channel count, and refreshPorts reorders the device's ports
 * and disconnects and drops the ones no longer listed. The audio and MIDI support objects each
 * build one sync group on first request. The audio group passes the single output buffer to the
 * subclass, and the MIDI group keeps one action processor per input port, set up from the current
 * actions and mappings. Channel count and mappings round-trip through Properties, and deactivate
 * throws away both groups and disposes the player.
 */
package com.peltadex.audio.common;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioInputPort;
import com.peltadex.audio.AudioOutputPort;
import com.peltadex.audio.AudioOutputPortType;
import com.peltadex.audio.AudioPort;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.audio.AudioSupport;
import com.peltadex.audio.AudioSyncGroup;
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

public abstract class AbstractAudioPlayerDevice extends Device {

    public static final String DEVICE_CATEGORY_NAME = "Audio Players";
    public static final String KEY_CHANNELS = "channels";
    /**
     * Mapping keys are this prefix plus a three-digit index, e.g. midiMapping.007 for the eighth
     * mapping.
     */
    public static final String KEY_MIDI_MAPPING_PREFIX = "midiMapping.";
    /**
     * Number of mapping slots written; setProperties ignores mapping keys whose index is not below
     * it.
     */
    public static final String KEY_MIDI_MAPPING_COUNT = "midiMappingCount";

    // ------------------------------------------------------------
    
    protected class AudioSupportImpl extends AudioSupport {

        /**
         * Dropped by reset, so the next request builds a group around whatever audioOutputPort is
         * current then.
         */
        private AudioSyncGroup syncGroup;

        /** {@inheritDoc AudioSupport#reset()} */
        public synchronized void reset() {
            if (syncGroup != null) {
                syncGroup = null;
            }
            // The finally clears the field even when disposeAudioPlayer throws.
            if (audioPlayer != null) {
                try {
                    disposeAudioPlayer(audioPlayer);
                }
                finally {
                    audioPlayer = null;
                }
            }
        }

        /** {@inheritDoc AudioSupport#getAudioSyncGroup(AudioPort)} */
        public synchronized AudioSyncGroup getAudioSyncGroup(AudioPort port) {            
            // The port argument is not consulted: every port shares this one group, which has no
            // inputs and the single audio output.
            if (syncGroup == null) {
                syncGroup = new AudioSyncGroupImpl(AbstractAudioPlayerDevice.this.getName(), new AudioInputPort[0],
                        new AudioOutputPort[] {audioOutputPort});
            }
            return syncGroup;
        }
    }

    // ------------------------------------------------------------
    
    protected class AudioSyncGroupImpl extends AudioSyncGroup {

        public AudioSyncGroupImpl(String name, AudioInputPort[] inputPorts, AudioOutputPort[] outputPorts) {
            super(name, inputPorts, outputPorts);
        }

        /** {@inheritDoc AudioSyncGroup#createAudioProcessor(SampleBuffer[],SampleBuffer[])} */
        public AudioProcessor createAudioProcessor(SampleBuffer[] in, SampleBuffer[] out) throws AudioException {
            // The group has exactly one output port, so any other buffer count is rejected.
            if (out.length != 1) {
                throw new AudioException("Invalid number of output buffers: " + out.length + " != " + 1);
            }
            SampleBuffer outputSampleBuffer = out[0];
            if (outputSampleBuffer == null) {
                // No output connections: Do not create a real processor
                return null;
            }

            // Stored in the outer audioPlayer field so that AudioSupportImpl.reset can dispose of
            // it later.
            audioPlayer = createAudioPlayer(outputSampleBuffer);
            return audioPlayer;
        }
    }

    // ------------------------------------------------------------

    protected class MidiSupportImpl extends MidiSupport {

        private MidiSyncGroupImpl syncGroup;

        /** {@inheritDoc MidiSupport#reset()} */
        public synchronized void reset() {
            if (syncGroup != null) {
                syncGroup = null;
            }
        }

        /** {@inheritDoc MidiSupport#getMidiSyncGroup(MidiPort)} */
        public synchronized MidiSyncGroup getMidiSyncGroup(MidiPort port) {
            // Built from the two MIDI ports and the device's title-or-name; the port argument is
            // not consulted.
            if (syncGroup == null) {
                MidiInputPort[] inputPorts = {midiInputPort};
                MidiOutputPort[] outputPorts = {midiOutputPort};
                syncGroup = new MidiSyncGroupImpl(getTitleOrName(), inputPorts, outputPorts);
            }
            return syncGroup;
        }

        /** {@inheritDoc MidiSupport#applyMidiActionMappings()} */
        protected void applyMidiActionMappings() {
            // This method is not synchronized, so the field is copied to a local first; a
            // concurrent reset that nulls the field then cannot cause a null dereference between
            // the check and the call.
            MidiSyncGroupImpl group = syncGroup;
            if (group != null) {
                group.applyMidiActionMappings();
            }
        }
    }

    // ------------------------------------------------------------
    
    protected class MidiSyncGroupImpl extends MidiSyncGroup {

        /**
         * Maps each MIDI input port to its MidiActionProcessor, so repeated createMidiProcessor
         * calls for one port return the same processor and a mapping change reaches every
         * processor already handed out.
         */
        private Map procs;

        public MidiSyncGroupImpl(String name, MidiInputPort[] inputPorts, MidiOutputPort[] outputPorts) {
            super(name, inputPorts, outputPorts);
            procs = new HashMap();
        }

        /** {@inheritDoc com.peltadex.midi.MidiSyncGroup#setTargetMidiProcessors(com.peltadex.midi.MidiProcessor[])} */
        public void setTargetMidiProcessors(MidiProcessor[] targets) throws MidiException {
            // Only the count is checked: the group accepts exactly one target processor.
            if (targets.length != 1) {
                throw new MidiException("Invalid number of target ports: " + targets.length + " != " + 1);
            }
        }

        /** {@inheritDoc MidiSyncGroup#createMidiProcessor(MidiInputPort)} */
        public MidiProcessor createMidiProcessor(MidiInputPort port) throws MidiException {
            MidiActionProcessor proc = (MidiActionProcessor) procs.get(port);
            // A processor is set up from the current actions and mappings only when it is first
            // created; later changes reach it through applyMidiActionMappings().
            if (proc == null) {
                proc = new MidiActionProcessor(getName());
                procs.put(port, proc);
                applyMidiActionMappings(proc);
            }
            return proc;
        }

        /** {@inheritDoc MidiSyncGroup#applyMidiActionMappings()} */
        protected void applyMidiActionMappings() {
            for (Iterator i = procs.values().iterator(); i.hasNext();) {
                MidiActionProcessor proc = (MidiActionProcessor) i.next();
                if (proc != null) {
                    applyMidiActionMappings(proc);
                }
            }
        }
        
        protected void applyMidiActionMappings(MidiActionProcessor proc) {
            // getAvailableMidiActions returns a fresh copy, so the processor never holds the
            // device's own midiActions array; validate() runs after every reset.
            proc.reset(getAvailableMidiActions(), getMidiActionMappings());
            proc.validate();
        }        
    }

    // ------------------------------------------------------------

    private final AudioSupportImpl audioSupport = new AudioSupportImpl();
    /**
     * Field initializers run before the constructor body, so both support objects exist when the
     * constructor passes midiSupport to the MIDI ports and setChannels passes audioSupport to the
     * audio port.
     */
    private final MidiSupportImpl midiSupport = new MidiSupportImpl();

    /**
     * Zero only during construction; setChannels keeps it at 1 or more afterwards.
     */
    private int channels;

    /**
     * Null until the constructor's setChannels call, then replaced on every change of channel
     * count.
     */
    private AudioOutputPort audioOutputPort;
    private MidiInputPort midiInputPort;
    private MidiOutputPort midiOutputPort;

    /**
     * Supplied by the subclass through setMidiActions; null means no actions.
     */
    private MidiAction[] midiActions;
    private MidiMapping[] midiActionMappings;

    /**
     * Last processor returned by createAudioPlayer; AudioSupportImpl.reset disposes of it and
     * clears this field.
     */
    private AudioProcessor audioPlayer;

    // ------------------------------------------------------------

    public AbstractAudioPlayerDevice(DeviceProvider provider, String name, Icon iconColor16, int channels) throws StudioException {
        super(provider, name);

        setIconColor16(iconColor16);

        // Starting at 0 means setChannels sees a change for any valid count, so it builds the
        // first Audio-Out port instead of returning early.
        this.channels = 0;

        // The MIDI ports must exist before setChannels, because refreshPorts lists them first.
        this.midiInputPort = new MidiInputPort("MIDI-In", MidiInputPortType.TYPE, midiSupport);
        this.midiOutputPort = new MidiOutputPort("MIDI-Out", MidiOutputPortType.TYPE, midiSupport);

        setChannels(channels);
    }

    // ------------------------------------------------------------
    // Public
    // ------------------------------------------------------------

    public MidiMapping[] getMidiActionMappings() {
        return midiActionMappings;
    }

    public void setMidiActionMappings(MidiMapping[] midiActionMappings) {
        this.midiActionMappings = midiActionMappings;
        // Pushes the new mappings to every MIDI processor already created; processors created
        // later pick them up in createMidiProcessor.
        midiSupport.applyMidiActionMappings();
    }

    public MidiAction[] getAvailableMidiActions() {        
        // Never returns null: with no actions set, the result is an empty array.
        int n = (midiActions == null) ? 0 : midiActions.length;
        MidiAction[] arr = new MidiAction[n];
        if (n > 0) {
            System.arraycopy(midiActions, 0, arr, 0, arr.length);
        }
        return arr;
    }

    // ------------------------------------------------------------
    // Activate
    // ------------------------------------------------------------

    /** {@inheritDoc Device#activate()} */
    protected void activate() throws StudioException {
        // empty
    }

    /** {@inheritDoc Device#deactivate()} */
    protected void deactivate() throws StudioException {
        // Both sync groups are dropped and the player is disposed, so later requests rebuild them
        // from the current ports and mappings.
        audioSupport.reset();
        midiSupport.reset();
    }

    // ------------------------------------------------------------
    // Properties
    // ------------------------------------------------------------

    public synchronized Properties getProperties() {
        Properties props = super.getProperties();

        props.put(KEY_CHANNELS, String.valueOf(channels));

        MidiMapping[] midiActionMappings = getMidiActionMappings();
        // The count includes null slots, whose keys are not written, so a later reload compacts
        // the array.
        int num = (midiActionMappings == null) ? 0 : midiActionMappings.length;
        props.put(KEY_MIDI_MAPPING_COUNT, String.valueOf(num));
        for (int i = 0; i < num; i++) {
            MidiMapping mapping = midiActionMappings[i];
            if (mapping != null) {
                // Adding 1000 and dropping the first digit zero-pads the index to three digits: i
                // = 7 gives 1007, then 007, so for indices 0 to 999 the keys sort as strings in
                // index order.
                final String key = KEY_MIDI_MAPPING_PREFIX + String.valueOf(1000 + i).substring(1);
                final String value = mapping.toString();
                props.put(key, value);
            }
        }

        return props;
    }

    public synchronized void setProperties(Properties newProperties) {
        // Config
        final String sChannels = newProperties.getProperty(KEY_CHANNELS);
        // Channels are applied first, so a bad count throws before any mapping state changes.
        if (sChannels != null) {
            applyProperty(KEY_CHANNELS, sChannels);
        }

        // MIDI mapping
        final TreeMap newMidiMappings = new TreeMap();
        // A missing or unparsable count stays 0, which rejects every mapping key below and leaves
        // an empty mapping array.
        int midiMappingCount = 0;
        final String midiMappingCountValue = newProperties.getProperty(KEY_MIDI_MAPPING_COUNT);
        if (midiMappingCountValue != null) {
            try {
                midiMappingCount = Integer.parseInt(midiMappingCountValue.trim());
            }
            catch (NumberFormatException exc) {
                // ignore
            }
        }

        // All entries are scanned instead of building keys, so midiMapping.7 and midiMapping.007
        // are both read as index 7 if it is below the count.
        for (final Iterator i = newProperties.entrySet().iterator(); i.hasNext();) {
            final Map.Entry entry = (Map.Entry) i.next();
            final String key = String.valueOf(entry.getKey());
            if (key.startsWith(KEY_MIDI_MAPPING_PREFIX)) {
                try {
                    final int index = Integer.parseInt(key.substring(KEY_MIDI_MAPPING_PREFIX.length()));

                    if ((index < 0) || (index >= midiMappingCount)) {
                        // illegal index
                        continue;
                    }
                    final String value = String.valueOf(entry.getValue());
                    MidiMapping mapping = MidiMapping.parseMidiMapping(value);
                    if (mapping != null) {
                        // The TreeMap orders mappings by key string, which for the padded keys
                        // from getProperties is index order; missing or null slots leave no gap in
                        // the resulting array.
                        newMidiMappings.put(key, mapping);
                    }
                }
                catch (NumberFormatException exc) {
                    // ignore illegal value
                    continue;
                }
            }
        }

        // Replaces the mappings as a whole, even with an empty array.
        setMidiActionMappings((MidiMapping[]) newMidiMappings.values().toArray(new MidiMapping[newMidiMappings.size()]));

        super.setProperties(newProperties);
    }

    /** {@inheritDoc Device#applyProperty(String,String)} */
    protected void applyProperty(String key, String value) {
        if (key == null) {
            return;
        }

        if (KEY_CHANNELS.equals(key)) {
            try {
                setChannels(parseIntProperty(key, value));
            }
            catch (StudioException exc) {
                // setChannels declares the checked StudioException, which this override cannot
                // throw, so it is wrapped in an unchecked exception.
                throw new RuntimeException(exc);
            }
            return;
        }
    }

    // ------------------------------------------------------------
    // Channels
    // ------------------------------------------------------------

    /** Returns the number of available audio channels */
    public synchronized int getChannels() {
        return channels;
    }

    /** Sets the number of available audio channels */
    public synchronized void setChannels(int channels) throws StudioException {
        if (channels < 1) {
            throw new IllegalArgumentException("Invalid number of audio channels: " + channels + " < 1");
        }

        final int oldChannels = this.channels;
        // An unchanged count keeps the existing port and its connections.
        if (oldChannels == channels) {
            return;
        }

        // Create output port with specified channel count
        AudioOutputPortType outputPortType = AudioOutputPortType.getAudioOutputPortType(channels);
        // A new port is built instead of changing the old one; refreshPorts then finds the old
        // port unlisted, disconnects it and removes it.
        AudioOutputPort newOutputPort = new AudioOutputPort("Audio-Out", outputPortType, audioSupport);

        this.channels = channels;
        this.audioOutputPort = newOutputPort;
        refreshPorts();
    }

    // ------------------------------------------------------------
    // Port changes
    // ------------------------------------------------------------

    protected synchronized void refreshPorts() throws StudioException {
        // When the device is in no studio this is null, and old ports are removed without being
        // disconnected.
        Studio studio = getStudio();

        // Old ports
        Port[] oldPorts = getPorts();

        // New ports
        LinkedList newInputPorts = new LinkedList();
        LinkedList newOutputPorts = new LinkedList();
        // Target order: MIDI-In, then MIDI-Out, then Audio-Out when one exists.
        newInputPorts.add(midiInputPort);
        newOutputPorts.add(midiOutputPort);
        if (audioOutputPort != null) {
            newOutputPorts.add(audioOutputPort);
        }
        
        // Whatever stays in this set after the next loop is a port the device no longer offers.
        Set oldPortSet = new HashSet();
        for (int i = 0; i < oldPorts.length; i++) {
            oldPortSet.add(oldPorts[i]);
        }
       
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

            // remove first, re-add later
            if (newPort.getDevice() == this) {
                removePort(newPort);
            }

            // Inserting at a running index rebuilds the order from position 0, so after a channel
            // change the list starts MIDI-In, MIDI-Out, new Audio-Out.
            insertPortAt(newPort, nextPortIndex);
            nextPortIndex++;
        }

        // Disconnect and remove ports that are no longer used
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

    // ------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------

    protected MidiAction[] getMidiActions() {
        return midiActions;
    }

    /**
     * Existing MIDI processors keep the old actions until mappings are applied again, e.g. by
     * setMidiActionMappings.
     */
    protected void setMidiActions(MidiAction[] midiActions) {
        this.midiActions = midiActions;
    }    

    // ------------------------------------------------------------
    // Abstract
    // ------------------------------------------------------------

    /** Creates a new audio player instance */
    protected abstract AudioProcessor createAudioPlayer(SampleBuffer outputSampleBuffer) throws AudioException;

    /** Disposes an existing audio player instance */
    protected abstract void disposeAudioPlayer(AudioProcessor player);
}
