package com.peltadex.audio.impl;

import com.peltadex.audio.AudioContext;
import com.peltadex.audio.AudioEngine;
import com.peltadex.audio.AudioInputPort;
import com.peltadex.audio.AudioOutputPort;
import com.peltadex.audio.AudioPort;
import com.peltadex.audio.AudioSupport;
import com.peltadex.audio.AudioSyncGroup;
import com.peltadex.studio.Connection;
import com.peltadex.studio.Device;
import com.peltadex.studio.Port;
import com.peltadex.studio.Studio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * @see     com.peltadex.audio.AudioContext
 */
public class AudioContextImpl implements AudioContext {

    /**
     * The logging.
     */
    private static final Logger logger = Logger.getLogger(
            AudioContextImpl.class.getName());

    /**
     * The studio instance.
     */
    private final Studio studio;

    /**
     * The owner audio engine.
     */
    private final AbstractAudioEngine ownerEngine;
    
    /**
     * The sync manager strategy.
     */
    private final SyncManagerStrategy syncManagerStrategy;

    /**
     * The wrapper map.
     */
    private Map wrapperMap;

    /**
     * The wrapper list.
     */
    private List wrapperList;

    /**
     * Constructs an audio context.
     * @param    studio
     *           The studio instance.
     * @param    owner
     *           The owner audio engine.
     * @param    syncManagerStrategy
     *           The sync manager strategy.
     */
    protected AudioContextImpl(Studio studio, AbstractAudioEngine owner, SyncManagerStrategy syncManagerStrategy) {

        this.studio = studio;
        this.ownerEngine = owner;
        this.syncManagerStrategy = syncManagerStrategy;

        this.wrapperMap = new HashMap();

        this.wrapperList = new LinkedList();
    }

    /**
     * Returns the studio instance.
     * @return   The studio instance.
     */
    public final Studio getStudio() {

        return this.studio;
    }

    /**
     * Returns the owner engine.
     * @return   The owner engine.
     */
    public final AudioEngine getOwnerEngine() {

        return this.ownerEngine;
    }
    
    public final SyncManagerStrategy getSyncManagerStrategy() {
        return this.syncManagerStrategy;
    }

    /**
     * Returns a string representation.
     * @return   The string representation.
     */
    public String toString() {

        return super.toString() + "[" + this.ownerEngine + "]";
    }

    /**
     * Returns a wrapped synchronization group for the specified
     * synchronization group.
     * @param    group
     *           The synchronization group.
     * @return   The wrapped synchronization group.
     * @throws   NullPointerException
     *           If the group is null.
     */
    public synchronized Wrapper getGroupWrapper(AudioSyncGroup group) {

        Wrapper wrapper = (Wrapper)this.wrapperMap.get(group);

        if ( wrapper != null ) {
            return wrapper;
        }

        //
        // Get list of synchronization groups to be wrapped,
        // sort in synchronization groups and out sync groups.
        //
        AudioSyncGroup[] groups = this.getAudioSyncGroupsRecursive(group);

        //
        // Create and connect missing wrappers.
        //
        Wrapper[] wrappers = new Wrapper[groups.length];

        for ( int i = 0; i < groups.length; i++ ) {

            AudioSyncGroup asg = groups[ i ];

            Wrapper sgw = (Wrapper)this.wrapperMap.get(asg);

            if ( sgw == null ) {

                sgw = new Wrapper(asg);

                this.wrapperMap.put(asg, sgw);

                this.wrapperList.add( sgw );
            }

            wrappers[ i ] = sgw;
        }

        //
        // Connect all wrappers.
        //

        // For all wrappers.
        for ( int i = 0; i < wrappers.length; i++ ) {

            Wrapper sgw = wrappers[ i ];

            // Update input ports.
            int inputCount = sgw.getInputPortCount();

            for ( int k = 0; k < inputCount; k++ ) {

                WrapperInputPort inputPort = sgw.getInputPortAt( k );

                AudioInputPort audioInputPort = inputPort.getAudioInputPort();

                // Get the connected output port.
                AudioOutputPort sourceAudioPort = audioInputPort.getSourcePort();

                // Any port connected?
                if ( sourceAudioPort != null ) {

                    AudioSyncGroup sourceGroup = getAudioSyncGroup( sourceAudioPort );

                    if ( sourceGroup != null ) {

                        Wrapper sourceWrapper = (Wrapper)
                                this.wrapperMap.get( sourceGroup );

                        // Source group is wrapped.
                        if ( sourceWrapper != null ) {

                            // Resolve output port.
                            WrapperOutputPort sourcePort =
                                    sourceWrapper.getOutputPort( sourceAudioPort );

                            // Bind output port to input port.
                            inputPort.setSourcePort( sourcePort );
                        }
                    }
                }
            }

            //
            // Update output ports.
            //
            int outputCount = sgw.getOutputPortCount();

            for ( int k = 0; k < outputCount; k++ ) {

                WrapperOutputPort outputPort = sgw.getOutputPortAt( k );

                AudioOutputPort audioOutputPort = outputPort.getAudioOutputPort();

                // Get all connected input ports.
                AudioInputPort[] targetAudioPorts = getTargetAudioInputPorts( audioOutputPort );

                // Collect all wrapped target ports,
                // assume list is small (mostly 1-key).
                List targetPortList = new ArrayList();

                // Resolve actual target ports.
                for ( int p = 0; p < targetAudioPorts.length; p++ ) {

                    // Get the connected input device port.
                    AudioInputPort destPort = targetAudioPorts[ p ];

                    AudioSyncGroup destGroup = getAudioSyncGroup( destPort );

                    if ( destGroup != null ) {

                        Wrapper destWrapper = (Wrapper)this.wrapperMap.get(destGroup);

                        if ( destWrapper == null ) {
                            continue;
                        }

                        WrapperInputPort targetPort = destWrapper.getInputPort(destPort);

                        if ( targetPort == null ) {
                            continue;
                        }

                        targetPortList.add( targetPort );
                    }
                }

                // Connect all target ports to the output port.
                WrapperInputPort[] targetPortArray = (WrapperInputPort[])
                        targetPortList.toArray( new WrapperInputPort[ targetPortList.size() ] );

                outputPort.setTargetPorts( targetPortArray );
            }
        }

        return (Wrapper)this.wrapperMap.get(group);
    }

    /**
     * Returns a list of wrapped synchronization groups.
     * @return   A list of wrapped synchronization groups,
     *           maybe empty, never null.
     */
    public synchronized Wrapper[] getGroupWrappers() {

        return (Wrapper[])this.wrapperList.toArray(
                new Wrapper[ this.wrapperList.size() ]);
    }

    /**
     * Logs the audio context and, depending on the log level, its
     * wrapped synchronization groups and their ports.
     */
    public void dumpAudioContext() {
        
        if ( !logger.isLoggable(Level.INFO) ) {
            return;
        }
        
        logger.info("Audio context: " + this);
        
        if ( !logger.isLoggable(Level.FINE) ) {
            return;
        }
        
        // Dump synchronization group hierarchy.
        Wrapper[] wrappers = getGroupWrappers();

        logger.fine("AudioSyncGroup(s): " + wrappers.length);

        for ( int i = 0; i < wrappers.length; i++ ) {
            
            Wrapper wrapper = wrappers[i];                

            logger.fine(" - AudioSyncGroup #" + i + ": " +
                    "group=" + wrapper.getGroup() +
                    ", engine=" + wrapper.getAudioEngine() +
                    ", syncManager=" + wrapper.getSyncManagerProxy() +
                    ", frameRate=" + wrapper.getFrameRate() +
                    ", bufferSize=" + wrapper.getBufferSize());
            
            if ( !logger.isLoggable(Level.FINER) ) {
                continue;
            }
            
            // Inputs.
            int inputCount = wrapper.getInputPortCount();

            for ( int k = 0; k < inputCount; k++ ) {
                
                WrapperInputPort port = wrapper.getInputPortAt( k );
                
                logger.finer("   - Input #" + k + ": " +
                        "buffer=" + port.getSampleBufferProxy() +
                        ", port=" + port.getAudioInputPort());
            }
            
            // Outputs.
            int outputCount = wrapper.getOutputPortCount();

            for ( int k = 0; k < outputCount; k++ ) {
                
                WrapperOutputPort port = wrapper.getOutputPortAt( k );
                
                logger.finer("   - Output #" + k + ": " +
                        "buffer=" + port.getSampleBufferProxy() +
                        ", port=" + port.getAudioOutputPort());
            }
        }
    }

    /**
     * Returns the synchronization group of the specified port, or null
     * if its device is missing or disabled or has no audio support.
     *
     * @param audioPort
     * @return the synchronization group or null.
     */
    private final AudioSyncGroup getAudioSyncGroup( AudioPort audioPort ) {

        Device device = audioPort.getDevice();

        if ( device == null ) {
            return null;
        }

        if ( !device.isEnabled() ) {
            return null;
        }

        //
        // Check if corresponding device actually supports audio.
        //
        AudioSupport support = audioPort.getAudioSupport();

        if ( support == null ) {
            return null;
        }

        return support.getAudioSyncGroup( audioPort );
    }

    /**
     * Returns all audio input ports connected to the specified output port.
     *
     * @param port
     * @return the connected input ports, maybe empty.
     */
    private final AudioInputPort[] getTargetAudioInputPorts(
            AudioOutputPort port) {

        // Assume there's only a few connections.
        LinkedList targetPorts = new LinkedList();

        Connection[] conns = port.getConnections();

        for ( int k = 0; k < conns.length; k++ ) {

            Connection conn = conns[ k ];

            Port partner = conn.getPartner( port );

            if ( partner == null ) {
                continue;
            }

            if ( !(partner instanceof AudioInputPort) ) {
                continue;
            }

            AudioInputPort destPort = (AudioInputPort)partner;

            targetPorts.add( destPort );
        }

        return (AudioInputPort[])targetPorts.toArray(
                new AudioInputPort[ targetPorts.size() ]);
    }

    /**
     * Returns the specified group and all groups connected to it,
     * upstream groups before downstream groups.
     * @param group
     * @return the ordered synchronization groups.
     */
    private final AudioSyncGroup[] getAudioSyncGroupsRecursive(
            final AudioSyncGroup group) {

        // Sync group work result set.
        HashSet groupSet = new HashSet();

        groupSet.add(group);

        // Sync group work buffer.
        LinkedList groupList = new LinkedList();

        groupList.add(group);

        int groupIndex = 0;

        this.getAudioSyncGroupsRecursive(
                group, groupSet, groupList, groupIndex);

        // Allocate specifically sized array.
        AudioSyncGroup[] groups = (AudioSyncGroup[])
                groupList.toArray(new AudioSyncGroup[ groupList.size() ]);

        return groups;
    }

    /**
     * Inserts the groups connected to the specified group into the list
     * around the given index.
     *
     * @param group
     * @return the number of inserted groups.
     */
    private final int getAudioSyncGroupsRecursive(
            AudioSyncGroup group,
            Set groupSet,
            List groupList,
            int groupIndex) {

        int insertCount = 0;

        //
        // Inputs.
        //
        // Go up.
        //
        int inputCount = group.getInputPortCount();

        for ( int i = 0; i < inputCount; i++ ) {

            AudioInputPort port = group.getInputPortAt(i);

            if ( port == null ) {
                continue;
            }

            Device dev = port.getDevice();

            if ( dev == null ) {
                continue;
            }

            if ( !dev.isEnabled() ) {
                continue;
            }

            AudioOutputPort sourcePort = port.getSourcePort();

            if ( sourcePort == null ) {
                continue;
            }

            AudioSyncGroup sourceGroup =
                    this.getAudioSyncGroup( sourcePort );

            if ( sourceGroup == null ) {
                continue;
            }

            if ( !groupSet.add(sourceGroup) ) {
                continue;
            }

            //
            // Add to sync group list recursively right before
            // the current sync group! (Since up means upstream,
            // which should actually be processed first,
            // so it recursively prepends itself before the
            // current sync group.)
            //
            groupList.add( groupIndex, sourceGroup );

            int insertInput = this.getAudioSyncGroupsRecursive(
                    sourceGroup, groupSet, groupList, groupIndex);

            insertInput++; // sync group start

            insertCount += insertInput;

            groupIndex += insertInput;
        }

        // Insert one more position after the last input.
        int insertIndex = groupIndex + 1;

        //
        // Outputs.
        //
        // Go down.
        //
        int outputCount = group.getOutputPortCount();

        for ( int i = 0; i < outputCount; i++ ) {

            AudioOutputPort port = group.getOutputPortAt(i);

            if ( port == null ) {
                continue;
            }

            Device dev = port.getDevice();

            if ( dev == null ) {
                continue;
            }

            if ( !dev.isEnabled() ) {
                continue;
            }

            //
            // Looking for destination ports.
            //
            AudioInputPort[] targetPorts =
                    this.getTargetAudioInputPorts(port);

            for ( int k = 0; k < targetPorts.length; k++ ) {

                AudioInputPort destPort = targetPorts[ k ];

                AudioSyncGroup destGroup =
                        this.getAudioSyncGroup( destPort );

                if ( destGroup == null ) {
                    continue;
                }

                if ( !groupSet.add(destGroup) ) {
                    continue;
                }

                //
                // Add immediately to the right of current sync group.
                //
                groupList.add( insertIndex, destGroup );

                int insertOutput = this.getAudioSyncGroupsRecursive(
                        destGroup, groupSet, groupList, insertIndex);

                insertOutput++; // sync group start

                insertCount += insertOutput;

                insertIndex += insertOutput;
            }
        }

        return insertCount;
    }
}
