package com.peltadex.midi.impl;

import com.peltadex.midi.MidiContext;
import com.peltadex.midi.MidiEngine;
import com.peltadex.midi.MidiException;
import com.peltadex.midi.MidiInputPort;
import com.peltadex.midi.MidiOutputPort;
import com.peltadex.midi.MidiProcessor;
import com.peltadex.midi.MidiSyncGroup;
import com.peltadex.studio.Studio;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base for engines that prepare and start MidiSyncGroups through a shared MidiContextImpl. Groups
 * owned by other engines are handed to those engines with the same context.
 */
public abstract class AbstractMidiEngine implements MidiEngine {
	private static final Logger logger = Logger.getLogger( AbstractMidiEngine.class.getName() );
	
	protected final MidiEngineConfig config;
	
	
	public AbstractMidiEngine(MidiEngineConfig config) {
		this.config = config;
	}
	
	/**
	 * Only contexts created by this package are accepted. Anything else, including null, is an
	 * IllegalArgumentException.
	 */
	protected MidiContextImpl getMidiContextImpl(MidiContext context) {
		if ( context == null || !(context instanceof MidiContextImpl) )
			throw new IllegalArgumentException( "Invalid MidiContext: " + context );
		return (MidiContextImpl) context;
	}
	
	protected MidiContextImpl createMidiContextImpl(Studio studio) {
		return new MidiContextImpl( studio, this );
	}

	/**
	 * Order matters: engines are resolved for every connected group first, then this engine wires
	 * its own groups, then other engines prepare theirs. Returns every wrapper in the context, not
	 * just those reachable from engineGroup.
	 */
	protected Wrapper[] prepareMidiSyncGroup(MidiSyncGroup engineGroup, MidiContextImpl context) throws MidiException {
		// The engine must own the specified group.
		MidiEngine engine = engineGroup.getMidiEngine();
		if ( engine != this ) 
			throw new MidiException( "Invalid MidiSyncGroup: group=" + engineGroup + ", engine=" + engine + " != " + this );
		// Make sure this group is not already prepared!
		Wrapper engineWrapper = context.getGroupWrapper( engineGroup );
		if ( engineWrapper.isPrepared() ) 
			throw new MidiException( "MidiSyncGroup is already prepared: " + engineGroup );
			
		// Resolve unspecified MidiEngines
		resolveWrapperRecursive( engineWrapper, context );
			
		// Recursively prepare this MidiEngine's MidiSyncGroups by creating default MidiProcessors,
		// i.e. wiring MidiOutputPort to MidiInputPort.
		Wrapper[] wrappers = context.getGroupWrappers();
		// Groups with no engine of their own but a resolved wrapper engine are wired here too.
		// Output proxies must exist before any engine is started.
		for ( int i = 0; i < wrappers.length; i++ ) {
			// Get the current engine
			Wrapper wrapper = wrappers[ i ];
			MidiEngine wrapperEngine = wrapper.getMidiEngine();
			// Skip non-MIDI-enabled groups
			if ( wrapperEngine == null )
				continue;
			// This engine prepares groups owned by this engine only.
			MidiSyncGroup wrapperGroup = wrapper.getGroup();
			MidiEngine wrapperGroupEngine = wrapperGroup.getMidiEngine();
			if ( wrapperGroupEngine != null && wrapperGroupEngine != this )
				// Skip - the MIDI engine says it will take care of itself.
				continue;	
			// Skip already-prepared MIDI engines (and their MidiSyncGroups).
			if ( wrapper.isPrepared() )
				continue;
				
			// Prepare output ports.
			int outputCount = wrapper.getOutputPortCount();
			// Proxies start with no targets, because downstream input processors may not exist
			// yet. startMidiEngines fills in the targets once every group is prepared.
			MidiProcessor[] targets = new MidiProcessor[ outputCount ];
			for ( int k = 0; k < outputCount; k++ ) {
				WrapperOutputPort outputPort = wrapper.getOutputPortAt( k );
				MidiOutputPort midiOutPort = outputPort.getMidiOutputPort();
				// Create a proxy for now.
				MidiProcessorProxy proxy = new MidiProcessorProxy( midiOutPort );
				targets[ k ] = proxy;
				outputPort.setOutputProxy( proxy );
			}
			wrapperGroup.setTargetMidiProcessors( targets );
			
			// Prepare input ports.
			int inputCount = wrapper.getInputPortCount();
			for ( int k = 0; k < inputCount; k++ ) {
				WrapperInputPort inputPort = wrapper.getInputPortAt( k );
				MidiInputPort midiInPort = inputPort.getMidiInputPort();
				MidiProcessor proc = wrapperGroup.createMidiProcessor( midiInPort );
				inputPort.setInputProcessor( proc );
			}
			
			// Update state.
			wrapper.setPrepared( true );
		}

		// Prepare dependencies
		for ( int i = 0; i < wrappers.length; i++ ) {
			// Other engines receive this same context, so their prepare skips wrappers already
			// flagged prepared here.
			Wrapper wrapper = wrappers[ i ];
			// Make sure this MidiEngine is not prepared yet.
			if ( wrapper.isPrepared() )
				continue;
			// This group does not have to be an engine group.
			// Is already prepared by the top engineGroup; skip.
			MidiSyncGroup syncGroup = wrapper.getGroup();
			if ( syncGroup == engineGroup )
				continue;
			// Check for non-MIDI groups.
			MidiEngine groupEngine = syncGroup.getMidiEngine();
			if ( groupEngine == this || groupEngine == null )
				continue;
				
			// Prepare the MidiEngine.
			if ( logger.isLoggable( Level.FINE ) )
				logger.fine( "Preparing MidiSyncGroup: group=" + syncGroup + ", engine=" + groupEngine );
			groupEngine.prepare( syncGroup, context );
			// The called engine must flag the wrapper itself; otherwise the failure is reported
			// with that wrapper attached.
			if ( !wrapper.isPrepared() )
				throw new MidiEngineException( wrapper, "Failed to prepare MidiEngine: group=" + syncGroup + ", engine=" + groupEngine );
			if ( logger.isLoggable( Level.FINE ) )
				logger.fine( "MidiSyncGroup prepared: group=" + syncGroup + ", engine=" + groupEngine );
		}
		
		// Nested prepare calls from other engines share the context, so only the owner dumps it,
		// and only once.
		if ( context.getOwnerEngine() == this ) {
			// Log current context
			context.dumpMidiContext();
		}
		
		return wrappers;
	}
	
	protected void startMidiEngines(MidiContextImpl context) throws MidiException {
		// Update wiring
		Wrapper[] wrappers = context.getGroupWrappers();
		// Wiring is rebuilt for all wrappers before any engine starts. Target ports without an
		// input processor are left out.
		for ( int i = 0; i < wrappers.length; i++ ) {
			Wrapper wrapper = wrappers[ i ];
			int outputCount = wrapper.getOutputPortCount();
			for ( int k = 0; k < outputCount; k++ ) {
				WrapperOutputPort outputPort = wrapper.getOutputPortAt( k );
				WrapperInputPort[] targetPorts = outputPort.getTargetPorts();
				LinkedList targets = new LinkedList();
				for ( int j = 0; j < targetPorts.length; j++ ) {
					WrapperInputPort targetPort = targetPorts[ j ];
					MidiProcessor targetProc = targetPort.getInputProcessor();
					if ( targetProc != null ) 
						targets.add( targetProc );
				}
				MidiProcessorProxy proxy = outputPort.getOutputProxy();
				// Each proxy gets a new array rather than an edited one, so a process call already
				// running keeps iterating the old targets.
				proxy.setTargets( (MidiProcessor[]) targets.toArray( new MidiProcessor[ targets.size() ] ) );
			}
		}
		
		// Start engines
		for ( int i = 0; i < wrappers.length; i++ ) {
			Wrapper wrapper = wrappers[ i ];
			// Skip already started engines
			if ( wrapper.isStarted() ) 
				continue;
			// Get group and engine
			MidiSyncGroup syncGroup = wrapper.getGroup();
			MidiEngine groupEngine = syncGroup.getMidiEngine();
			// Skip non-MIDI groups and this engine 
			if ( groupEngine == this || groupEngine == null )
				continue;
			// Check prepared state
			if ( !wrapper.isPrepared() )
				throw new MidiException( "MidiSyncGroup is not prepared: " + syncGroup );
			// Start engine
			if ( logger.isLoggable( Level.FINE ) )
				logger.fine( "Starting MIDI engine: " + groupEngine );
			try {
				groupEngine.start();
				if ( !wrapper.isStarted() ) 
					throw new MidiException( "Failed to start engine: group=" + syncGroup + ", engine=" + groupEngine );
				if ( logger.isLoggable( Level.FINE ) )
					logger.fine( "MIDI engine started: " + groupEngine );
			} catch ( Throwable e ) {
				logger.log( Level.SEVERE, e.getMessage(), e );
				if ( groupEngine instanceof AbstractMidiEngine ) {
					AbstractMidiEngine abstractEngine = (AbstractMidiEngine) groupEngine;
					try {
						abstractEngine.handleEngineError( e );
					} catch ( Throwable x ) {
						logger.log( Level.SEVERE, x.getMessage(), x );
					}
				}
			}
		}
	}
	
	/**
	 * A null context is a no-op. Only wrappers whose resolved engine is this one are cleared.
	 */
	protected void shutdownMidiProcessors(MidiContextImpl context) throws MidiException {
		if ( context == null )
			return;
		
		// Remove duplicate MidiProcessor instances ..
		LinkedList procList = new LinkedList();
		Set 		procSet = new HashSet();
		
		Wrapper[] wrappers = context.getGroupWrappers();
		for ( int i = 0; i < wrappers.length; i++ ) {
			Wrapper wrapper = wrappers[ i ];
			// Check the engine owning this group.
			MidiEngine engine = wrapper.getMidiEngine();
			if ( engine != this ) 
				continue;
			// Get .. and set null ..
			int inputCount = wrapper.getInputPortCount();
			for ( int k = 0; k < inputCount; k++ ) {
				WrapperInputPort inputPort = wrapper.getInputPortAt( k );
				MidiProcessor inputProc = inputPort.getInputProcessor();
				if ( inputProc == null )
					continue;
				// A processor shared by several input ports is shut down once; the list keeps
				// discovery order.
				if ( procSet.add( inputProc ) )
					procList.add( inputProc );
				// The port is cleared before shutdown, so it stays cleared even if shutdown
				// throws.
				inputPort.setInputProcessor( null );
			}
		}
		
		// Shutdown all MidiProcessors
		Iterator procIterator = procList.iterator();
		while ( procIterator.hasNext() ) {
			MidiProcessor midiProc = (MidiProcessor) procIterator.next();
			if ( logger.isLoggable( Level.FINER ) ) {
				logger.finer( "shutdownMidiProcessor: " + midiProc );
			}
			try {
				midiProc.shutdown();
			} catch (Throwable e) {
				logger.log( Level.SEVERE, e.getMessage(), e );
			}
		}
	}

	/**
	 * The starting wrapper must already have an engine. Its group is marked done first, so the
	 * walk never re-enters it.
	 */
	private final void resolveWrapperRecursive(Wrapper wrapper, MidiContextImpl context) throws MidiException {
		// Find engine starting from the specified group
		MidiSyncGroup group = wrapper.getGroup();
		MidiEngine engine = wrapper.getMidiEngine();
		if ( engine == null )
			throw new MidiException( "No MIDI engine available for group: " + group );
				
		// Resolve connected groups
		if ( logger.isLoggable( Level.FINER ) )
			logger.finer( "resolveWrapperRecursive: wrapper=" + wrapper + ", engine=" + engine );
		Set doneGroups = new HashSet();
		doneGroups.add( group );
		resolveResponsibleEngineRecursive( wrapper, context, engine, doneGroups );
	}
	
	/**
	 * Upstream groups are walked with the same candidate engine. Downstream groups with no engine
	 * inherit this group's engine, or the candidate if it has none. Example: A→B→C with only A on
	 * engine E, starting at A: B gets E, then C gets E.
	 */
	private final void resolveResponsibleEngineRecursive(Wrapper wrapper, MidiContextImpl context, MidiEngine possibleEngine, Set doneGroups) throws MidiException {
		MidiSyncGroup group = wrapper.getGroup();
		if ( logger.isLoggable( Level.FINER ) )
			logger.finer( "resolveResponsibleEngineRecursive: group=" + group + ", engine=" + wrapper.getMidiEngine() + ", possibleEngine=" + possibleEngine );
		
		// Recurse through other connected MidiSyncGroups, finding their related engines.
		int connectedInputs = 0;
		int inputCount = wrapper.getInputPortCount();
		for ( int i = 0; i < inputCount; i++ ) {
			WrapperInputPort inputPort = wrapper.getInputPortAt( i );
			WrapperOutputPort sourcePort = inputPort.getSourcePort();
			if ( sourcePort == null ) 
				continue;
			// Check if the input is actually connected to output.
			connectedInputs++;
			// Inspect engine
			Wrapper sourceWrapper = sourcePort.getWrapper();
			MidiSyncGroup sourceGroup = sourceWrapper.getGroup();
			// Self-connections are ignored, but they still count as connected inputs.
			if ( sourceGroup == group ) 
				continue;
			// Don't resolve already-resolved groups
			if ( !doneGroups.add( sourceGroup ) ) 
				continue;
			resolveResponsibleEngineRecursive( sourceWrapper, context, possibleEngine, doneGroups );
		}
		
		// Recurse outputs ..
		MidiEngine engine = wrapper.getMidiEngine();
		if ( engine == null ) {
			engine = possibleEngine;
		}
		int outputCount = wrapper.getOutputPortCount();
		for ( int i = 0; i < outputCount; i++ ) {
			WrapperOutputPort outputPort = wrapper.getOutputPortAt( i );
			WrapperInputPort[] targetPorts = outputPort.getTargetPorts();
			for ( int k = 0; k < targetPorts.length; k++ ) {
				WrapperInputPort targetPort = targetPorts[ k ];
				// Update target group
				Wrapper targetWrapper = targetPort.getWrapper();
				MidiSyncGroup targetGroup = targetWrapper.getGroup();
				// Provide best guess engine
				MidiEngine targetEngine = targetWrapper.getMidiEngine();
				if ( targetEngine == null ) {
					// Replace null with possible engine
					targetWrapper.setMidiEngine(engine);
					// Use found engine
					targetEngine = engine;
				}
				// Don't resolve already-resolved groups
				if ( doneGroups.add( targetGroup ) ) {
					resolveResponsibleEngineRecursive( targetWrapper, context, targetEngine, doneGroups );
				}
			}
		}
		
		// Allow missing input connections; only output connections can be resolved.
		// Make sure engine is currently null ..
		if ( wrapper.getMidiEngine() == null && connectedInputs < 1 ) {
			wrapper.setMidiEngine( possibleEngine );
		}
	}

	
	/**
	 * Hook for start failures. It does nothing by default.
	 */
	protected void handleEngineError(Throwable error) {
		
	}
	
}
