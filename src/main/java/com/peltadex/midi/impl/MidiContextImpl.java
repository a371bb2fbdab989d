/*
 * Builds and caches the graph of MidiSyncGroup wrappers that one owner engine works on. Asking
 * getGroupWrapper for a group walks the studio's port connections from it, gives every reachable
 * group a Wrapper in the shared map and creation-ordered list, then links each Wrapper's inputs to
 * their source output ports and each output to its target input ports. getGroupWrappers hands the
 * whole set back to the engines, so a group's wrappers appear there only after getGroupWrapper has
 * run for it. Ports on missing or disabled devices, or without MIDI support, are skipped while
 * walking.
 */
package com.peltadex.midi.impl;

import com.peltadex.midi.MidiContext;
import com.peltadex.midi.MidiInputPort;
import com.peltadex.midi.MidiOutputPort;
import com.peltadex.midi.MidiPort;
import com.peltadex.midi.MidiProcessor;
import com.peltadex.midi.MidiSupport;
import com.peltadex.midi.MidiSyncGroup;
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

public class MidiContextImpl implements MidiContext {
	private static final Logger logger = Logger.getLogger( MidiContextImpl.class.getName() );
	
	private final Studio						studio;
	private final AbstractMidiEngine 			ownerEngine;
	/**
	 * Maps each MidiSyncGroup to its single Wrapper; it is checked first so a group reached again
	 * keeps the same Wrapper and its port state.
	 */
	private Map				 					wrapperMap;
	/**
	 * Holds the same Wrappers as wrapperMap in creation order, which getGroupWrappers returns; the
	 * two are always updated together.
	 */
	private List 								wrapperList;
	
	
	public MidiContextImpl(Studio studio, AbstractMidiEngine ownerEngine) {
		this.studio = studio;
		this.ownerEngine = ownerEngine;
		this.wrapperMap = new HashMap();
		this.wrapperList = new LinkedList();
	}
	
	@Override
	public String toString() {
		return super.toString() + "[studio=" + studio + ", ownerEngine=" + ownerEngine + "]";
	}
	
	public final Studio getStudio() {
		return studio;
	}
	
	public final AbstractMidiEngine getOwnerEngine() {
		return ownerEngine;
	}
	
	/**
	 * Logs nothing unless INFO is enabled; the group list is added at FINE, and each group's input
	 * processors and output proxies at FINER.
	 */
	public void dumpMidiContext() {
		if ( !logger.isLoggable( Level.INFO ) ) {
			return;
		}
		logger.info( "MIDI context: " + this );
		if ( logger.isLoggable( Level.FINE ) ) {
			Wrapper[] wrappers = getGroupWrappers();
			logger.fine( "MidiSyncGroup(s): " + wrappers.length );
			for ( int i = 0; i < wrappers.length; i++ ) {
				Wrapper wrapper = wrappers[ i ];
				logger.fine( " - MidiSyncGroup #" + i + ": group=" + wrapper.getGroup() + ", engine=" + wrapper.getMidiEngine() );
				if ( logger.isLoggable( Level.FINER ) ) {
					int inputCount = wrapper.getInputPortCount();
					for ( int k = 0; k < inputCount; k++ ) {
						WrapperInputPort port = wrapper.getInputPortAt( k );
						MidiProcessor proc = port.getInputProcessor();
						logger.finer( "   - Input #" + k + ": processor=" + proc + ", port=" + port.getMidiInputPort() );
					}
					int outputCount = wrapper.getOutputPortCount();
					for ( int k = 0; k < outputCount; k++ ) {
						WrapperOutputPort port = wrapper.getOutputPortAt( k );
						MidiProcessorProxy proxy = port.getOutputProxy();
						logger.finer( "   - Output #" + k + ": port=" + port.getMidiOutputPort() + ", proxy=" + proxy );
					}
				}
			}
		}
	}
	
	/**
	 * Returns the cached Wrapper at once for a known group; otherwise builds Wrappers for the
	 * group and every group reachable from it and wires their ports, so a later call for any of
	 * those groups hits the cache.
	 */
	public synchronized Wrapper getGroupWrapper(MidiSyncGroup group) {
		Wrapper wrapper = (Wrapper) wrapperMap.get( group );
		if ( wrapper != null )
			return wrapper;
		
		// Collect
		MidiSyncGroup[] groups = getMidiSyncGroupsRecursive( group );
		Wrapper[] wrappers = new Wrapper[ groups.length ];
		for ( int i = 0; i < groups.length; i++ ) {
			MidiSyncGroup asg = groups[ i ];
			// Groups already wrapped by an earlier call reuse their Wrapper; only new ones are
			// added to both the map and the list.
			Wrapper syncWrapper = (Wrapper) wrapperMap.get( asg );
			if ( syncWrapper == null ) {
				syncWrapper = new Wrapper( asg );
				wrapperMap.put( asg, syncWrapper );
				wrapperList.add( syncWrapper );
			}
			wrappers[ i ] = syncWrapper;
		}
		
		// Group MidiInputPort/MidiOutputPort must now be resolved.
		for ( int i = 0; i < wrappers.length; i++ ) {
			// Linking runs only after every reachable group has a Wrapper, because each source or
			// target lookup in wrapperMap needs the partner's Wrapper to exist.
			Wrapper syncWrapper = wrappers[ i ];
			
			// Resolve input sources and update WrapperInputport
			int inputCount = syncWrapper.getInputPortCount();
			for ( int k = 0; k < inputCount; k++ ) {
				WrapperInputPort inputPort = syncWrapper.getInputPortAt( k );
				MidiInputPort midiInputPort = inputPort.getMidiInputPort();
				MidiOutputPort sourceMidiPort = midiInputPort.getSourcePort();
				// An unconnected input, a source on a missing, disabled or non-MIDI device, or a
				// source group without a Wrapper leaves this input's source port as it was.
				if ( sourceMidiPort == null ) 
					continue;
				MidiSyncGroup sourceGroup = getMidiSyncGroup( sourceMidiPort );
				if ( sourceGroup == null )
					continue;
				Wrapper sourceWrapper = (Wrapper) wrapperMap.get( sourceGroup );
				if ( sourceWrapper == null )
					continue;
				// Update ports
				WrapperOutputPort sourcePort = sourceWrapper.getOutputPort( sourceMidiPort );
				inputPort.setSourcePort( sourcePort );
			}
			
			// Resolve target outputs and update WrapperOutputPort
			int outputCount = syncWrapper.getOutputPortCount();
			for ( int k = 0; k < outputCount; k++ ) {
				WrapperOutputPort outputPort = syncWrapper.getOutputPortAt( k );
				MidiOutputPort midiOutputPort = outputPort.getMidiOutputPort();
				// Every connected MidiInputPort is a candidate; those whose group is missing,
				// unwrapped or without a matching WrapperInputPort are dropped, so the target
				// array may be shorter than the connection list or empty.
				MidiInputPort[] targetMidiPorts = getTargetMidiInputPorts( midiOutputPort );
				// Resolve groups and later the WrapperInputPort
				ArrayList targetPortList = new ArrayList();
				for ( int p = 0; p < targetMidiPorts.length; p++ ) {
					MidiInputPort destPort = targetMidiPorts[ p ];
					MidiSyncGroup destGroup = getMidiSyncGroup( destPort );
					if ( destGroup == null )
						continue;
					// Find group's wrapper.
					Wrapper destWrapper = (Wrapper) wrapperMap.get( destGroup );
					if ( destWrapper == null )
						continue;
					// Find target-wrapper's input port.
					WrapperInputPort targetPort = destWrapper.getInputPort( destPort );
					if ( targetPort != null )
						targetPortList.add( targetPort );
				}
				WrapperInputPort[] targetPortArray = (WrapperInputPort[]) 
						targetPortList.toArray( new WrapperInputPort[ targetPortList.size() ] );
				// Replaces any target array set earlier when a wrapper is reached again by a later
				// call.
				outputPort.setTargetPorts( targetPortArray );
			}
		}
		
		// The requested group is always among the collected groups, so this lookup finds the
		// Wrapper created or reused above.
		return (Wrapper) wrapperMap.get( group );
	}
	
	/**
	 * Returns a new array built from the list in creation order, so callers can iterate it while
	 * the context keeps growing.
	 */
	public synchronized Wrapper[] getGroupWrappers() {
		return (Wrapper[]) wrapperList.toArray( new Wrapper[ wrapperList.size() ] );
	}
	
	/**
	 * Returns null when the port has no device, its device is disabled, or it has no MidiSupport;
	 * callers skip the port in that case.
	 */
	private final MidiSyncGroup getMidiSyncGroup( MidiPort midiPort ) {
		Device device = midiPort.getDevice();
		if ( device == null )
			return null;
		if ( !device.isEnabled() ) 
			return null;
		MidiSupport support = midiPort.getMidiSupport();
		if ( support == null ) 
			return null;
		return support.getMidiSyncGroup( midiPort );
	}

	/**
	 * Keeps the partner of each connection only if it is a MidiInputPort; an output with no
	 * connections yields an empty array.
	 */
	private final MidiInputPort[] getTargetMidiInputPorts(MidiOutputPort port) {
		LinkedList targetPorts = new LinkedList();
		Connection[] conns = port.getConnections();
		for ( int k = 0; k < conns.length; k++ ) {
			Port partner = conns[ k ].getPartner( port );
			if ( partner != null && partner instanceof MidiInputPort ) {
				MidiInputPort destPort = (MidiInputPort) partner;
				targetPorts.add( destPort );
			}
		}
		return (MidiInputPort[]) 
			targetPorts.toArray( new MidiInputPort[ targetPorts.size() ] );
	}
	
	/**
	 * Orders reachable groups so sources come before the groups they feed and targets after; for a
	 * group G fed by S and feeding T the list grows from [G] to [S, G] to [S, G, T]. groupSet
	 * stops revisits, so cycles end.
	 */
	private final MidiSyncGroup[] getMidiSyncGroupsRecursive(MidiSyncGroup group) {
		HashSet groupSet = new HashSet();
		groupSet.add( group );
		LinkedList groupList = new LinkedList();
		groupList.add( group );
		int groupIndex = 0;
		getMidiSyncGroupsRecursive( group, groupSet, groupList, groupIndex );
		return (MidiSyncGroup[]) groupList.toArray( new MidiSyncGroup[ groupList.size() ] );
	}
	
	/**
	 * groupIndex is group's current position in groupList; the return value counts every group
	 * inserted during this call and its nested calls, which the caller needs to shift its own
	 * indexes.
	 */
	private final int getMidiSyncGroupsRecursive(MidiSyncGroup group, Set groupSet, List groupList, int groupIndex) {
		int insertCount = 0;
		// Recurse back along inputs first
		int inputCount = group.getInputPortCount();
		for ( int i = 0; i < inputCount; i++ ) {
			MidiInputPort port = group.getInputPortAt( i );
			if ( port == null )
				continue;
			// Device must be enabled
			Device dev = port.getDevice();
			if ( dev == null || !dev.isEnabled() )
				continue;
			MidiOutputPort sourcePort = port.getSourcePort();
			if ( sourcePort == null )
				continue;
			MidiSyncGroup sourceGroup = getMidiSyncGroup( sourcePort );
			if ( sourceGroup == null ) 
				continue;
			// Add group and recurse .. 
			if ( groupSet.add( sourceGroup ) ) {
				// Group not already present; insert at current group index
				groupList.add( groupIndex, sourceGroup );
				// The source was inserted at groupIndex, pushing group right, so adding the source
				// plus its recursive insertions keeps groupIndex on group; in the [S, G] example
				// it moves from 0 to 1.
				int added = 1 + getMidiSyncGroupsRecursive( sourceGroup, groupSet, groupList, groupIndex );
				insertCount += added;
				groupIndex += added;
			}
		}
		// .. then add outputs.
		int insertIndex = groupIndex + 1;
		// Targets go right after group, each after the previous target and whatever its recursion
		// inserted; with G at index 1, T lands at 2.
		int outputCount = group.getOutputPortCount();
		for ( int i = 0; i < outputCount; i++ ) {
			MidiOutputPort port = group.getOutputPortAt( i );
			if ( port == null )
				continue;
			// Device must be enabled
			Device dev = port.getDevice();
			if ( dev == null || !dev.isEnabled() )
				continue;
			MidiInputPort[] targetPorts = getTargetMidiInputPorts( port );
			for ( int k = 0; k < targetPorts.length; k++ ) {
				MidiInputPort destPort = targetPorts[ k ];
				MidiSyncGroup destGroup = getMidiSyncGroup( destPort );
				if ( destGroup == null ) 
					continue;
				if ( groupSet.add( destGroup ) ) {
					groupList.add( insertIndex, destGroup );
					int added = 1 + getMidiSyncGroupsRecursive( destGroup, groupSet, groupList, insertIndex );
					insertCount += added;
					insertIndex += added;
				}
			}
		}
		// Upstream and downstream insertions are both counted, since both happen before the
		// caller's next insert position.
		return insertCount;
	}

	
}
