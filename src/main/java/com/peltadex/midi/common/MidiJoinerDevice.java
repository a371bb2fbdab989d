package com.peltadex.midi.common;

import com.peltadex.midi.MidiException;
import com.peltadex.midi.MidiInputPort;
import com.peltadex.midi.MidiInputPortType;
import com.peltadex.midi.MidiOutputPort;
import com.peltadex.midi.MidiOutputPortType;
import com.peltadex.midi.MidiPort;
import com.peltadex.midi.MidiProcessor;
import com.peltadex.midi.MidiSupport;
import com.peltadex.midi.MidiSyncGroup;
import com.peltadex.studio.Device;
import com.peltadex.studio.DeviceProvider;
import com.peltadex.studio.StudioException;

import java.awt.Component;
import java.util.Properties;

import javax.swing.Icon;

/**
 * A MIDI joiner/merger device. Its main task is to join/merge several
 * MIDI data streams (coming from the input ports) into a single MIDI output data stream without
 * modifying the MIDI messages.
 */
public class MidiJoinerDevice extends Device {
    
    
    /**
     * property key/tag denoting the number of MIDI input ports (as string key-value pair).
     */
    public final static String KEY_INPUT_PORTS = "inputPorts";
    
    
    /**
     * the MIDI support shared by all ports of this MIDI joiner device.
     */
    private final MidiSupportImpl support;
    
    
    /**
     * the number of available MIDI input ports.
     * 
     * @see #getInputPortCount()
     * @see #setInputPortCount(int)
     */
    private int inputPortCount;
    
    
    /**
     * the MIDI input ports of this device.
     */
    private MidiInputPort[] inputPorts;
    
    
    /**
     * the sole output port of this device.
     */
    private MidiOutputPort outputPort;
    
    
    /**
     * the customizer panel. This instance is null until #getCustomizer()
     * has been invoked for the first time.
     */
    private MidiJoinerPanel midiJoinerPanel;
    
    
    /**
     * the implementation of {@link MidiSupport}
     * for this MIDI joiner device.
     */
    protected class MidiSupportImpl extends MidiSupport {
        
        
        /**
         * the sole {@link MidiSyncGroup} instance (joining all input ports
         * to the sole output port) maintained by this {@link MidiSupport}
         * instance. This field is {@code null} until the internal {@link #syncGroup}
         * is required for the first time.
         * 
         * @see #getMidiSyncGroup(MidiPort)
         */
        private MidiSyncGroup syncGroup;
        
        
        /**
         * discards the current {@link MidiSyncGroup}, so that the next invocation of
         * {@link #getMidiSyncGroup(MidiPort)} creates a new one.
         */
        public synchronized void reset() {
            // Dropping the group makes the next getMidiSyncGroup() call build a new one from the
            // ports present at that time.
            if (syncGroup != null) {
                syncGroup = null;
            } // if
        } // method-end
        
        
        /**
         * returns a {@link MidiSyncGroup} for the given port
         * (though only a single syncGroup is created and returned until {@link #reset()}).
         * 
         * @param port a MIDI port originating from the related MIDI 
         * joiner/merger device or <code>null</code>.
         * @return the unique syncGroup of the associated MIDI joiner /
         * merger device.
         */
        public synchronized MidiSyncGroup getMidiSyncGroup(final MidiPort port) {
            // The port argument is ignored, so every port of the device gets the same group. The
            // group is handed the input port array current at this moment. setInputPortCount()
            // assigns a new array rather than changing that one, so reset() is what lets a later
            // call see a changed port set.
            if (syncGroup == null) {
                syncGroup = new SyncGroupImpl(
                        MidiJoinerDevice.this.getName(),
                        MidiJoinerDevice.this.inputPorts,
                        new MidiOutputPort[] {MidiJoinerDevice.this.outputPort}
                );
            } // if
            return syncGroup;
        } // method-end
        
        
    } // class-end
    
    
    /**
     * implementation of {@link MidiSyncGroup} for this
     * {@link MidiJoinerDevice}.
     */
    protected class SyncGroupImpl extends MidiSyncGroup {
        
        
        /**
         * the only target {@link MidiProcessor} of
         * <code>this</code> {@link MidiSyncGroup}. This
         * field is <code>null</code> until it has been set via
         * {@link #setTargetMidiProcessors(MidiProcessor[])}.
         * 
         * @see MidiSyncGroup#setTargetMidiProcessors(MidiProcessor[])
         */
        private MidiProcessor target;
        
        
        /**
         * the only {@link MidiJoiner} generated for
         * <code>this</code> {@link MidiSyncGroup}. Thus each MIDI input port will receive this
         * same instance if {@link #createMidiProcessor(MidiInputPort)} is invoked.
         * This field remains <code>null</code> until {@link #createMidiProcessor(MidiInputPort)}
         * is invoked with a non-null {@link #target} (which is set via
         * {@link #setTargetMidiProcessors(MidiProcessor[])}).
         * 
         * @see MidiSyncGroup#setTargetMidiProcessors(MidiProcessor[])
         * @see #target
         */
        private MidiJoiner midiJoiner;
        
        
        /**
         * creates a new MIDI joiner {@link MidiSyncGroup} from the arrays of {@link MidiInputPort}
         * and {@link MidiOutputPort} related to the MIDI joiner device.
         * 
         * @param name initial name.
         * @param inputPorts the MIDI input ports of the related MIDI joiner device.
         * @param outputPorts the MIDI output ports of the related MIDI joiner device.
         */
        public SyncGroupImpl(
                final String name,
                final MidiInputPort[] inputPorts,
                final MidiOutputPort[] outputPorts) {
            super(name, inputPorts, outputPorts);
            midiJoiner = null;
        } // constructor
        
        
        /**
         * since only one output port exists for a joiner, exactly one target
         * {@link MidiProcessor} is expected.
         *
         * @throws MidiException if <code>targets</code> does not contain exactly one entry.
         */
        public void setTargetMidiProcessors(final MidiProcessor[] targets) throws MidiException {
            // A joiner has a single output port, so exactly one target is required. A null array
            // throws NullPointerException here.
            if (targets.length != 1)
                throw new MidiException("Invalid number of target processors: " + 
                        targets.length + " != " + 1);
            // The target may be null; createMidiProcessor() then returns null until a non-null
            // target is set.
            this.target = targets[0]; // assume nullable
        } // method-end
        
        
        /**
         * return the (one and only) {@link MidiJoiner} for the provided input
         * port. It redirects all received data to the given
         * {@link #target} (which is set via {@link #setTargetMidiProcessors(MidiProcessor[])}).
         * 
         * @param port the MIDI input port related to this device.
         * @return the sole MIDI processor related to the {@link SyncGroupImpl}, or {@code null}
         * if no target has been set yet.
         */
        public synchronized MidiProcessor createMidiProcessor(final MidiInputPort port) throws MidiException {
            // One joiner is shared by all input ports, which is what merges their streams into the
            // single target. It is created on the first call made after a target is set, and later
            // calls return the same instance.
            if (midiJoiner == null) {
                if (target == null)
                    return null;
                midiJoiner = new MidiJoiner(target);
            } // if
            return midiJoiner;
        } // method-end
        
        
    } // class-end
    
    
    /**
     * constructs a MIDI joiner device with the given initial name and the number of 
     * specified input ports. The initial number of input ports may be zero.
     * 
     * @param provider the provider of this device.
     * @param name the initial name to be assigned to this device.
     * @param iconColor16 the icon to be used as small (coloured) icon by this device.
     * @param inputPortCount the number of input ports of the newly created MIDI joiner device.
     * 
     * @throws StudioException if any error occurs.
     */
    public MidiJoinerDevice(final DeviceProvider provider, 
            final String name, 
            final Icon iconColor16, 
            final int inputPortCount) throws StudioException {
        // The output port is added first. The input array starts empty with a count of 0, so
        // setInputPortCount() takes the expand path and creates every requested input port; a
        // count of 0 returns early.
        super(provider, name);
        support = new MidiSupportImpl();
        setIconColor16(iconColor16);
        outputPort = new MidiOutputPort("MIDI-Out", MidiOutputPortType.TYPE, support);
        addPort(outputPort);
        inputPorts = new MidiInputPort[0];
        this.inputPortCount = 0;
        setInputPortCount(inputPortCount);
    } // constructor


    /**
     * nothing to do -- the number of input ports can be configured via setInputPortCount()
     * at any time, even if not active.
     * 
     * @see com.peltadex.studio.Device#activate()
     * @see #setInputPortCount(int)
     */
    protected void activate() throws StudioException {
    } // method-end
    
    
    /**
     * resets {@link #support}.
     * 
     * @see com.peltadex.studio.Device#deactivate()
     * @see #support
     */
    protected void deactivate() throws StudioException {
        // The shared sync group is dropped so that it is rebuilt with the ports present after
        // reactivation.
        support.reset();
    } // method-end


    /**
     * gets the customizer view for this MIDI joiner.
     * 
     * @return a customizer component that can be used to control the joiner's number of input ports.
     */
    public synchronized Component getCustomizer() {
        // The panel is created on the first call and reused afterwards.
        if (midiJoinerPanel == null) {
            midiJoinerPanel = new MidiJoinerPanel();
            midiJoinerPanel.setOpaque(false);
            midiJoinerPanel.setDevice(this);
        } // if
        return midiJoinerPanel;
    } // method-end
    
    
    /**
     * gets the number of available input ports.
     * 
     * @return Returns the inputPortCount.
     */
    public int getInputPortCount() {
        // This is not synchronized and returns the count last stored by setInputPortCount().
        return inputPortCount;
    } // method-end
    
    
    /**
     * configures the number of input ports.
     * 
     * @param newInputPortCount The requested number of input ports.
     */
    public synchronized void setInputPortCount(final int newInputPortCount) throws StudioException {
        // An equal count returns early and leaves ports and connections untouched.
        if (inputPortCount == newInputPortCount)
            return; // unchanged
        // A negative count throws NegativeArraySizeException here, before any port is changed.
        MidiInputPort[] newArray = new MidiInputPort[newInputPortCount];
        // Surviving ports keep their identity and connections; only ports at or above the smaller
        // count are created or removed.
        if (newInputPortCount > inputPortCount) {
            // expand current port array
            System.arraycopy(inputPorts, 0 ,newArray, 0, inputPortCount);
            for (int index = inputPortCount; index < newInputPortCount; index++) {
                // Port names are one-based: index 0 becomes "MIDI-In-1".
                final MidiInputPort newPort = 
                    new MidiInputPort("MIDI-In-" + Integer.toString(index + 1), MidiInputPortType.TYPE, support);
                newArray[ index] = newPort;
                addPort(newPort);
            } // for index
        } else {
            // shrink current port array
            System.arraycopy(inputPorts, 0, newArray, 0, newInputPortCount);
            // Ports are removed from the highest index down. Each one is disconnected in the
            // studio before it is removed from the device.
            for (int index = inputPortCount - 1; index >= newInputPortCount; index--) {
                final MidiInputPort oldPort = inputPorts[index];
                getStudio().disconnect(oldPort);
                removePort(oldPort);
            } // for index
        } // if ...
        inputPorts = newArray;
        inputPortCount = newArray.length;
    } // method-end
    
    
    /**
     * add the property that specifies the number of joined
     * MIDI input ports, represented by the tag {@link MidiJoinerDevice#KEY_INPUT_PORTS}.
     * 
     * @see com.peltadex.studio.Device#getProperties()
     */
    public synchronized Properties getProperties() {
        final Properties props = super.getProperties();
        // The count is stored as a decimal string, the form applyProperty() parses back.
        props.put(KEY_INPUT_PORTS, String.valueOf(getInputPortCount()));
        return props;
    } // method-end
    
    
    /**
     * apply the property that specifies the number of joined
     * MIDI input ports, represented by the tag {@link MidiJoinerDevice#KEY_INPUT_PORTS}.
     * 
     * @see com.peltadex.studio.Device#applyProperty(String, String)
     */
    protected void applyProperty(final String key, final String stringValue) {
        // Only this key is handled; other keys are ignored by this override. A StudioException is
        // wrapped because this method declares no checked exceptions.
        if (KEY_INPUT_PORTS.equals(key) && (stringValue != null)) {
            try {
                setInputPortCount(parseIntProperty(key, stringValue));
            } catch (StudioException ex) {
                throw new RuntimeException(ex);
            } // catch
        } // if
    } // method-end
    

} // class-end
