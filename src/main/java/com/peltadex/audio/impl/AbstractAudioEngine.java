package com.peltadex.audio.impl;

import com.peltadex.audio.AudioContext;
import com.peltadex.audio.AudioEngine;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.audio.AudioSyncGroup;
import com.peltadex.studio.Studio;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Base engine that decides which engine drives each sync group of a context, inserts sync managers
 * where groups on different engines meet, sets up buffer proxies, and prepares and starts groups
 * of other engines through those engines.
 */
public abstract class AbstractAudioEngine implements AudioEngine {

	/**
	 * System logger
	 */
    private static final Logger logger = Logger.getLogger(AbstractAudioEngine.class.getName());

    /**
     * AudioEngine configuration
     */
    protected final AudioEngineConfig config;
    
    /**
     * Whether or not to optimize output sample buffers (if possible). This
     * means to share the sample buffer proxy of a single target input port
     * instead of creating a new OutputBufferProxy.
     */
    protected final boolean optimizeSingleTargetEnabled;
        
    /**
     * Creates new instance
     * @param config AudioEngine configuration
     */
    public AbstractAudioEngine(AudioEngineConfig config) {
        this.config = config;
        // Read once here; later config changes do not affect buffer sharing.
        this.optimizeSingleTargetEnabled = config.isOptimizeSingleTargetEnabled();
    }
    
    /**
     * Obtains an AudioContextImpl object from the passed in AudioContext.
     * 
     * @param context AudioContext to cast
     * @return AudioContextImpl cast from AudioContext
     * @exception IllegalArgumentException if the passed in context is not 
     *  an instance of com.peltadex.audio.impl.AudioContextImpl<br />
     *  or if context is null
     */
    protected AudioContextImpl getAudioContextImpl(AudioContext context) {
        // instanceof is false for null as well, so both cases throw IllegalArgumentException.
        if (context == null || !(context instanceof AudioContextImpl)) {
            throw new IllegalArgumentException("Invalid AudioContext: " + context);
        }
        return (AudioContextImpl) context;
    }
    
    /**
     * Creates an AudioContext for the specified Studio.
     * @param studio Studio to create the context for
     * @return new AudioContextImpl owned by this engine
     */
    protected AudioContextImpl createAudioContextImpl(Studio studio) {
        // The strategy is created first so an override of createSyncManagerStrategy applies to
        // every new context.
        SyncManagerStrategy strategy = createSyncManagerStrategy(studio);
    	return new AudioContextImpl(studio, this, strategy);
    }
    
    /**
     * Allows to customize SyncManagerStrategy instance to be passed to the
     * AudioContext after creation.<br />
     * This method is invoked by createAudioContextImpl.
     *
     * @param studio Studio the context is created for
     * @return DefaultSyncManagerStrategy instance initialized with the
     *  specified AudioEngineConfig
     */
    protected SyncManagerStrategy createSyncManagerStrategy(Studio studio) {
    	return new DefaultSyncManagerStrategy(config);
    }
    
    // prepare context
    protected Wrapper[] prepareAudioSyncGroup(AudioSyncGroup engineGroup, AudioContextImpl context) 
    		throws AudioException {
    	// Only groups bound to this engine may be prepared here.
    	AudioEngine engine = engineGroup.getAudioEngine();
    	if (engine != this) {
    		throw new AudioException("Invalid AudioSyncGroup: group=" + 
    				engineGroup + ", engine=" + engine + " != " + this);
    	}
    	
    	// get wrapper and ensure it is not yet prepared
    	Wrapper engineWrapper = context.getGroupWrapper(engineGroup);
    	// A group is prepared once per context; a repeat throws rather than adding proxies again.
    	if (engineWrapper.isPrepared()) {
    		throw new AudioException("AudioSyncGroup is already prepared: " + 
    				engineGroup);
    	}

    	// recursively resolve responsible engines and required sync managers
    	resolveWrapperRecursive(engineWrapper, context);
    	    	
    	// now fetch all wrappers in context
    	Wrapper[] wrappers = context.getGroupWrappers();
    	
    	// set same framerate and buffer size 
    	for (int i = 0; i < wrappers.length; i++) {
    		Wrapper wrapper = wrappers[i];
    		// Wrappers already resolved to this engine take the frame rate and buffer size of the
    		// group being prepared, so everything one engine drives shares one rate and block
    		// size.
    		if (wrapper.getAudioEngine() == this && wrapper != engineWrapper) {
    			wrapper.setFrameRate(engineWrapper.getFrameRate());
    			wrapper.setBufferSize(engineWrapper.getBufferSize());
    		}
    	}
    	
    	// dump wrappers
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("AudioSyncGroup(s): group=" + engineGroup + ", wrappers=" + wrappers.length);
            for (int i = 0; i < wrappers.length; i++) {
                Wrapper wrapper = wrappers[i];
                logger.finer(" - AudioSyncGroup: group=" + wrapper.getGroup() + 
                        ", engine=" + wrapper.getAudioEngine() +
                        ", frameRate=" + wrapper.getFrameRate() +
                        ", bufferSize=" + wrapper.getBufferSize());
            }
        }

        // prepare proxies for wrappers with a sync manager
    	for (int i = 0; i < wrappers.length; i++) {
    		Wrapper wrapper = wrappers[i];
    		
    		AudioEngine wrapperEngine = wrapper.getAudioEngine();
    		if (wrapperEngine != null) {
    			// First pass: wrappers holding a sync manager proxy whose group has no engine or
    			// is bound to this engine. They are finished here and marked prepared so the later
    			// passes skip them.
    			SyncManagerProxy syncManagerProxy = wrapper.getSyncManagerProxy();
    			if (syncManagerProxy != null) {
    				AudioSyncGroup wrapperGroup = wrapper.getGroup();
    				AudioEngine wrapperGroupEngine = wrapperGroup.getAudioEngine();

    				// only handle sync managers and wrappers of this engine below, for 
    				//  all others groups will be prepared
                    if ((wrapperGroupEngine == null ||
                            wrapperGroupEngine == this) && !wrapper.isPrepared()) {	
    					if (logger.isLoggable(Level.FINER)) {
                            logger.finer("Preparing SyncManagerProxy: " + 
                                syncManagerProxy.getWrapper());
    					}

    					// prepare sync source proxies for sync manager
    					int inputCount = wrapper.getInputPortCount();
    					for (int k = 0; k < inputCount; k++) {
    						WrapperInputPort inputPort = wrapper.getInputPortAt(k);
    						WrapperOutputPort sourcePort = inputPort.getSourcePort();
    						if (sourcePort != null) {
    							Wrapper sourceWrapper = sourcePort.getWrapper();

    							// add sync source proxy to sync manager proxy
    							SyncSourceProxy syncSourceProxy = new SyncSourceProxy(
    									 syncManagerProxy, sourcePort, inputPort);
    							syncManagerProxy.addSyncSourceProxy(syncSourceProxy);

    							// add sync source to source wrapper
    							sourceWrapper.addPostProcessor(syncSourceProxy);

    							// add input port buffer proxy for sync source
    							if (inputPort.getSampleBufferProxy() == null) {
    								// An input port that already has a proxy keeps it; otherwise
    								// it reads through the sync source.
    								SyncBufferProxy inputBufferProxy = new SyncBufferProxy(
    										inputPort, syncSourceProxy);
    								inputPort.setSampleBufferProxy(inputBufferProxy);
    							}
    						}
    					}
   						
    					// prepare sync target proxy if the group has an explicit engine
    					if (wrapperGroupEngine != null) {
    						// A target proxy is added only for a group with an explicit engine; a
    						// group without one gets sources but no pre-processor.
    						SyncTargetProxy stw = new SyncTargetProxy(syncManagerProxy, wrapper);
    						syncManagerProxy.addSyncTargetProxy(stw);
    						wrapper.addPreProcessor(stw);
    					}
    					
    					// prepare output buffer proxies of sync manager
    					prepareOutputBufferProxies(wrapper);
    					wrapper.setPrepared(true);
    				}						
    			}					
    		}
    	}
    	
    	// prepare all other wrappers for this engine
    	for (int i = 0; i < wrappers.length; i++) {
    		Wrapper wrapper = wrappers[i];
    		
    		// if not already prepared ...
    		if (!wrapper.isPrepared()) {
    			AudioEngine wrapperEngine = wrapper.getAudioEngine();
    			// Second pass: wrappers resolved to this engine or to a sync engine created during
    			// resolution. Inputs are done before outputs, and an input proxy already set by an
    			// upstream output is kept.
    			if (wrapperEngine != null && (wrapperEngine == this || 
    					wrapperEngine instanceof SyncAudioEngine)) {

    				// ... prepare source buffer proxies from source wrappers 
    				prepareInputBufferProxies(wrapper);
    				
    				// ... prepare output buffer proxies for engine responsible for this wrapper
    				prepareOutputBufferProxies(wrapper);
    				wrapper.setPrepared(true);
    			}
    		}    			
    	}
        // Groups bound to this engine get no proxies from the helpers above, but the requested
        // group is still marked prepared here, before other engines are asked to prepare theirs.
        engineWrapper.setPrepared(true);

        // prepare all wrappers of other engines (if not already prepared)
    	for (int i = 0; i < wrappers.length; i++) {
    		Wrapper wrapper = wrappers[i];
    		if (!wrapper.isPrepared()) {
                AudioSyncGroup asg = wrapper.getGroup();
                if (asg != engineGroup) {
                    AudioEngine groupEngine = asg.getAudioEngine();
                    // The requested group and groups with no explicit engine are never delegated.
                    if (groupEngine != this && groupEngine != null) {
                        if (logger.isLoggable(Level.FINE)) {
                            logger.fine("Preparing AudioSyncGroup: " +
                                    "group=" + asg +
                                    ", engine=" + groupEngine);
                        }

                        // prepare group refered to this engine (Note: this must not
                        // fail if group engine is already prepared. This AudioEngine
                        // should increment the prepare counter and ignore calls)
                        groupEngine.prepare(asg, context);
                        // The foreign engine must mark this wrapper prepared through the shared
                        // context; returning without doing so counts as failure.
                        if (!wrapper.isPrepared()) {
                            throw new AudioException("Failed to prepare " +
                                    "AudioSyncGroup: group=" + asg +
                                    ", engine=" + groupEngine);
                        }

                        if (logger.isLoggable(Level.FINE)) {
                            logger.fine("AudioSyncGroup prepared: " +
                                    "group=" + asg +
                                    ", engine=" + groupEngine);
                        }                            
                    }                        
                }                    
            }
        }

        // resolve frame rate and buffer size for all wrappers which have not
    	// already set a frame rate or buffer size of > 0
    	for(;;) {
    		// Repeat whole passes until one resolves nothing, so a rate reaches the end of a chain
    		// of any length whatever the array order. Only unresolved wrappers are touched and
    		// each productive pass resolves at least one, so this stops after at most
    		// wrappers.length + 1 passes.
    		boolean resolved = false;
    		for (int i = 0; i < wrappers.length; i++) {
    			Wrapper wrapper = wrappers[i];
    			
    			SyncManagerProxy syncManagerProxy = wrapper.getSyncManagerProxy();
    			// The negated test also treats a NaN frame rate as unresolved.
    			if (!(wrapper.getFrameRate() > 0) || wrapper.getBufferSize() <= 0) {
        			if (syncManagerProxy != null) {
        				syncManagerProxy.resolveFrameRateAndBufferSize();
            			if (wrapper.getFrameRate() > 0 && wrapper.getBufferSize() > 0) {
            				resolved = true;
            			}
        			}
        			else {
        				float frameRate = -1f;
        				int bufferSize = -1;
        				
        				// get frame rate and buffer size from source wrappers
            			int inputCount = wrapper.getInputPortCount();
            			for (int k = 0; k < inputCount; k++) {
            				WrapperInputPort inputPort = wrapper.getInputPortAt(k);
            				WrapperOutputPort sourcePort = inputPort.getSourcePort();
            				if (sourcePort != null) {
            					Wrapper sourceWrapper = sourcePort.getWrapper();
            					
            					float sourceFrameRate = sourceWrapper.getFrameRate();
            					int sourceBufferSize = sourceWrapper.getBufferSize();
            					if (!(sourceFrameRate <= 0) && sourceBufferSize > 0) {
            						if (frameRate <= 0) {
            							frameRate = sourceFrameRate;
            							bufferSize = sourceBufferSize;
            						}
            						else {
            							// ensure same frame rate and buffer size for all sources
            							if (sourceFrameRate != frameRate) {
    										// All resolved sources must agree exactly, e.g. one
    										// source at 44100 and another at 48000 throws; nothing
    										// is converted.
    										throw new AudioException("Invalid frame rate: " +
                                                    sourceFrameRate + " != " + frameRate +
                                                    ", group=" + wrapper.getGroup());
    									}
    									
    									if (sourceBufferSize != bufferSize) {
    										throw new AudioException("Invalid buffer size: " +
                                                    sourceBufferSize + " != " + bufferSize +
                                                    ", group=" + wrapper.getGroup());
    									}
            						}            						
            					}            							
            				}           				
            			}  
            			
            			// if valid frame rate and buffer size detected ...
        				if (frameRate > 0 && bufferSize > 0) {
    	        			// Sources not yet resolved are ignored here; the wrapper may still be
    	        			// resolved in a later pass once they are.
    	        			wrapper.setFrameRate(frameRate);
    	        			wrapper.setBufferSize(bufferSize);
    	        			resolved = true;
    	        		}        				
        			}        			
    			}
    		}
    		
    		// if not resolving frame rates any more ...
    		if (!resolved) {
    			break;  // we are done for all wrappers with valid framerate and buffer size
    		}
    	}
    	
    	// Only the owner engine dumps, so nested prepare calls from other engines on the same
    	// context do not dump it again.
    	if (context.getOwnerEngine() == this) {
    		context.dumpAudioContext();
    	}

    	return wrappers;
    }
    
    // create audio processors
    protected AudioProcessor[] createAudioProcessors(AudioContextImpl context) 
    		throws AudioException {

    	Wrapper[] wrappers = context.getGroupWrappers();
    	// Every wrapper is checked, not only this engine's, so any unresolved group fails before
    	// any processor is created.
    	for (int i = 0; i < wrappers.length; i++) {
    		Wrapper wrapper = wrappers[i];
    		AudioSyncGroup group = wrapper.getGroup();
    		
    		// ensure valid framerate and buffer size for all wrappers
    		float frameRate = wrapper.getFrameRate();
    		if (frameRate <= 0) {
    			throw new AudioException("Invalid frame rate: " +
                        "group=" + group + ", frameRate=" + frameRate);
    		}
    		
    		int bufferSize = wrapper.getBufferSize();
    		if (bufferSize <= 0) {
    			throw new AudioException("Invalid buffer size: " +
                        "group=" + group + ", bufferSize=" + bufferSize);
    		}
    	}
    		
    	LinkedList processorList = new LinkedList();
    	for (int i = 0; i < wrappers.length; i++) {
    		Wrapper wrapper = wrappers[i];
    		
    		AudioEngine wrapperEngine = wrapper.getAudioEngine();
    		if (wrapperEngine == this) {
    			AudioSyncGroup group = wrapper.getGroup();
    			AudioEngine groupEngine = group.getAudioEngine();
    			// Only wrappers resolved to this engine whose group has no explicit engine produce
    			// processors here.
    			if (groupEngine == null) {
    				
    				// only handle wrappers which have been prepared to this engine
    				AudioProcessor[] aps = wrapper.createAudioProcessors();
    				// A null array and null entries are skipped; the order follows the context's
    				// wrapper order.
    				if (aps != null) {
                        for (int k = 0; k < aps.length; k++) {
                            AudioProcessor ap = aps[k];
                            if (ap != null) {
                                processorList.add(ap);
                            }
                        }
                    }
    			}
    		}
    	}
    	
		return (AudioProcessor[]) processorList.toArray(
            new AudioProcessor[processorList.size()]);    	
    }
    
    // start audio engines
    protected void startAudioEngines(AudioContextImpl context) 
            throws AudioException {
        Wrapper[] wrappers = context.getGroupWrappers();
        for (int i = 0; i < wrappers.length; i++) {
            Wrapper wrapper = wrappers[i];

            // if wrapper has not been started ...
            if (!wrapper.isStarted()) {
                AudioSyncGroup asg = wrapper.getGroup();

                // if group is not handled by this engine (start all other engines) ...
                AudioEngine groupEngine = asg.getAudioEngine();
                // Only groups bound to another engine are started here, and they must have been
                // prepared first.
                if (groupEngine != this && groupEngine != null) {

                    // group must have been prepared before
                    if (!wrapper.isPrepared()) {
                        throw new AudioException("AudioSyncGroup is not prepared: " + asg);
                    }

                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine("Starting audio engine: " + groupEngine);
                    }

                    // start audio engine (Note: this must not fail if
                    // group engine is already started)
                    groupEngine.start();
                    // The engine must mark the wrapper started; wrappers already started, for
                    // example by a shared engine, are skipped by the check above.
                    if (!wrapper.isStarted()) {
                        throw new AudioException("Failed to start audio engine: " +
                            "group=" +asg + 
                            ", engine=" + groupEngine);
                    }					
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine("Audio engine started: " + groupEngine);
                    }
                }
            }
        }
    }
    
    /**
     * Recursively resolves the AudioEngine for each AudioSyncGroup in the
     * AudioContext based on their connected inputs and outputs. The rules
     * for resolving required SyncManager, AudioEngine and SyncAudioEngine
     * are the following:
     * <ul>
     * <li>IF all input ports of the detected wrapper have no connection THEN
     * assign the possible engine as responsible audio engine to the detected wrapper
     * <li>FOR each output port of the wrapper recursively resolve 
     * responsible AudioEngines for each target wrapper
     * <li>FOR each target wrapper, resolve required sync managers and SyncAudioEngines
     * based on the following:
     *   <ul>
     *   <li>If all source AudioEngines are equal for target wrapper THEN assign source
     *   AudioEngine as responsible AudioEngine to target wrapper 
     *   <li>IF different source AudioEngines required for target wrapper THEN
     *   create a SyncAudioEngine (target AudioEngine) and a SyncManagerProxy
     *   for the target group
     *   <li>IF existing target wrapper is already assigned to this AudioEngine
     *   and differs from the source engine THEN only create a SyncManagerProxy
     *   </ul>        
     * </ul>
     *
     * @param wrapper wrapper to start resolving from
     * @param context AudioContextImpl of the wrapper
     * @throws AudioException if the wrapper has no audio engine
     */
    private final void resolveWrapperRecursive(Wrapper wrapper, 
            AudioContextImpl context) throws AudioException {
        AudioSyncGroup group = wrapper.getGroup();
        AudioEngine engine = wrapper.getAudioEngine();		
        if (engine == null) {
            throw new AudioException("No audio engine available for group: " + 
                group);
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.finer("resolveWrapperRecursive: wrapper=" + wrapper + 
                    ", engine=" + engine);
        }

        Set doneGroups = new HashSet();
        doneGroups.add(group);

        // doneGroups is seeded with the start group and keeps every visited group, so cycles in
        // the connection graph do not recurse forever.
        resolveResponsibleEngineRecursive(wrapper, context, engine, doneGroups);
    }
    
    /**
     * Sources are walked before targets, so upstream wrappers are resolved before their targets
     * are examined.
     */
    private final void resolveResponsibleEngineRecursive(Wrapper wrapper, 
            AudioContextImpl context, AudioEngine possibleEngine, Set doneGroups)
            throws AudioException {
   		AudioSyncGroup group = wrapper.getGroup();
   		if (logger.isLoggable(Level.FINER)) {
   			logger.finer("resolveResponsibleEngineRecursive: group=" + group + 
                    ", engine=" + wrapper.getAudioEngine() + 
                    ", possibleEngine=" + possibleEngine);
   		}

   		// process source groups (input)
       	int connectedInputs = 0;
   		int inputCount = wrapper.getInputPortCount();
   		for (int i = 0; i < inputCount; i++) {
   			WrapperInputPort inputPort = wrapper.getInputPortAt(i);
   			WrapperOutputPort sourcePort = inputPort.getSourcePort();
   			if (sourcePort != null) {   				
   				connectedInputs++;
   				
   				Wrapper sourceWrapper = sourcePort.getWrapper();
   				AudioSyncGroup sourceGroup = sourceWrapper.getGroup();
                // do not process inner groups (internal connections)
   				if (sourceGroup != group && doneGroups.add(sourceGroup)) {
   					resolveResponsibleEngineRecursive(sourceWrapper, context, 
                        possibleEngine, doneGroups);
   				}
   			}   				
   		}
    
   		// figure out what audio engine wrapper could possibly be resolved to
        AudioEngine engine = wrapper.getAudioEngine();
        // An unresolved wrapper uses the possible engine only to decide its targets; it gets that
        // engine itself only below, and only with no connected inputs.
        if (engine == null) {
            engine = possibleEngine;			
        }
       	
       	// process target groups (outputs)
       	int outputCount = wrapper.getOutputPortCount();
       	for (int i = 0; i < outputCount; i++) {
       		WrapperOutputPort outputPort = wrapper.getOutputPortAt(i);
            WrapperInputPort[] targetPorts = outputPort.getTargetPorts();
       		for (int k = 0; k < targetPorts.length; k++) {
                WrapperInputPort targetPort = targetPorts[k];
       			Wrapper targetWrapper = targetPort.getWrapper();
       			AudioSyncGroup targetGroup = targetWrapper.getGroup();
       			
       			// determine responsible engine for target group
       			AudioEngine targetEngine = targetWrapper.getAudioEngine();
       			if (targetEngine == null) {		
       				Set groupSet = new HashSet();
       				groupSet.add(targetGroup);
       				
       				Set engineSet = new HashSet();
       				// Seeded with this wrapper's engine, so a target fed only from it resolves to
       				// the same engine.
       				engineSet.add(engine);
       				
       				// detect required source engines for target group
       				getSourceAudioEngines(targetWrapper, groupSet, engineSet);
       				
       				// if only one engine detected (same as source) ...
       				if (engineSet.size() < 2) {			
       					targetWrapper.setAudioEngine(engine);	
       					targetEngine = engine;
       				}
       				else {
       					// otherwise synchronize source engines
       					if (logger.isLoggable(Level.FINER)) {
                            logger.finer("Synchronization required " +
                                    "for multiple source engines: targetGroup=" +
                                    targetGroup + ", source engines: " +
                                    engineSet.size());
       					}
       					
       					// create a sync audio engine for the target group
       					SyncAudioEngine syncEngine = new SyncAudioEngine(
                            targetGroup.getName(), targetWrapper, config);
       					targetWrapper.setAudioEngine(syncEngine);
       					
       					// create sync manager proxy for target group
        				SyncManagerStrategy strategy = context.getSyncManagerStrategy();
       					SyncManagerProxy syncManagerProxy = new SyncManagerProxy(
                            targetWrapper, syncEngine, context, strategy);
       					targetWrapper.setSyncManagerProxy(syncManagerProxy);
       					
       					targetEngine = syncEngine;
       				}
       			}
       			else if (targetEngine != engine && targetEngine == this) {			
       				if (logger.isLoggable(Level.FINER)) {
                        logger.finer("Synchronization required " +
                                "for different target engine: sourceGroup=" +
                                group + ", targetGroup=" + targetGroup);
       				}
       				
    	        	// create sync manager proxy for target group
    				SyncManagerStrategy strategy = context.getSyncManagerStrategy();
   					SyncManagerProxy syncManagerProxy = new SyncManagerProxy(
                        targetWrapper, targetEngine, context, strategy);
   					targetWrapper.setSyncManagerProxy(syncManagerProxy);
       			}
       			
       			// process target group
   				if (doneGroups.add(targetGroup)) {
   					resolveResponsibleEngineRecursive(targetWrapper, context, 
                        targetEngine, doneGroups);
   				}
       		}			
       	}

       	// IF the wrapper has no connected inputs and no engine assigned
        // THEN assign possible engine
       	if (wrapper.getAudioEngine() == null && connectedInputs < 1) {
       		// Connected wrappers left unresolved stay null until a source resolves them as its
       		// target.
       		wrapper.setAudioEngine(possibleEngine);
    	}
    }
    
    /**
     * Collects the engine of the nearest resolved group on each upstream path, walking through
     * unresolved groups. Null groups and connections inside the same group are skipped; doneGroups
     * stops revisits.
     */
    private final void getSourceAudioEngines(Wrapper wrapper, Set doneGroups, Set doneEngines) {
   		AudioSyncGroup group = wrapper.getGroup();

   		// process source groups (input)
   		int inputCount = wrapper.getInputPortCount();
   		for (int i = 0; i < inputCount; i++) {
   			WrapperInputPort inputPort = wrapper.getInputPortAt(i);
   			WrapperOutputPort sourcePort = inputPort.getSourcePort();
   			if (sourcePort != null) { 				
   				Wrapper sourceWrapper = sourcePort.getWrapper();
   				AudioSyncGroup sourceGroup = sourceWrapper.getGroup();
   				if (sourceGroup != null && sourceGroup != group) {
   	       			AudioEngine sourceEngine = sourceWrapper.getAudioEngine();
   	   				if (sourceEngine != null) {
   	   					doneEngines.add(sourceEngine);
   	    			}
   	   				else {
   	   					if (doneGroups.add(sourceGroup)) {
   	   						getSourceAudioEngines(sourceWrapper, doneGroups, doneEngines);
   	   					}
   	   				}   					
   				}
   			}   				
   		}
    }
    
    /**
     * Internal method for preparing SourceBufferProxy instances for all
     * connected WrapperInputPorts of the specified wrapper which have no
     * SampleBufferProxy yet.<br />
     * 
     * The SourceBufferProxy forwards sample buffers from the source
     * WrapperOutputPort to the WrapperInputPort.
     */
    private void prepareInputBufferProxies(Wrapper wrapper) 
            throws AudioException {
        AudioSyncGroup group = wrapper.getGroup();
        AudioEngine groupEngine = group.getAudioEngine(); 
        // Groups bound to this engine get no proxies here.
        if (groupEngine == this) {
            return;
        }
        else if (wrapper.isPrepared()) {
            throw new AudioException("AudioSyncGroup is already prepared: " + group);
        }
        
        int inputCount = wrapper.getInputPortCount();
        for (int i = 0; i < inputCount; i++) {
            WrapperInputPort inputPort = wrapper.getInputPortAt(i);
            WrapperOutputPort sourcePort = inputPort.getSourcePort();
            if (sourcePort != null) {
                SampleBufferProxy inputBufferProxy = inputPort.getSampleBufferProxy();
                // An existing proxy is kept, e.g. an output proxy shared from upstream or a sync
                // buffer proxy.
                if (inputBufferProxy == null) {
                    inputBufferProxy = new SourceBufferProxy(inputPort, sourcePort);
                    inputPort.setSampleBufferProxy(inputBufferProxy);
                }
            }
        }
    }

    /**
     * Internal method for preparing OutputBufferProxy instances for all
     * WrapperOutputPorts of the specified wrapper which have no
     * SampleBufferProxy yet.<br />
     * 
     * The OutputBufferProxy is also assigned to the connected target
     * WrapperInputPorts of this engine which have no sync manager.
     */
    private void prepareOutputBufferProxies(Wrapper wrapper) 
    		throws AudioException {
        AudioSyncGroup group = wrapper.getGroup();
        AudioEngine groupEngine = group.getAudioEngine();	
        if (groupEngine == this) {
        	return;
        }
        
    	int outputCount = wrapper.getOutputPortCount();
        for (int i = 0; i < outputCount; i++) {
        	WrapperOutputPort outputPort = wrapper.getOutputPortAt(i);
			SampleBufferProxy outputBufferProxy = outputPort.getSampleBufferProxy();
			// Output ports that already have a proxy are left as they are.
			if (outputBufferProxy == null) {
				WrapperInputPort[] targetPorts = outputPort.getTargetPorts();
				
                // optimize port buffer
                if (optimizeSingleTargetEnabled && targetPorts.length == 1) {
	                WrapperInputPort targetPort = targetPorts[0];
                    Wrapper targetWrapper = targetPort.getWrapper();
                    if (targetWrapper.getSyncManagerProxy() == null &&
                            targetWrapper.getAudioEngine() == this) {
	    				SampleBufferProxy targetBufferProxy = targetPort.getSampleBufferProxy();
	    				if (targetBufferProxy != null) {
                            outputBufferProxy = targetBufferProxy;  // share sample buffer proxy from target
                        }
                    }
                }
                
                // if no sample buffer has been found ...
    			if (outputBufferProxy == null) {
    				outputBufferProxy = new OutputBufferProxy(outputPort);
    		        // The new proxy is also set on every target port of this engine without a sync
    		        // manager.
    		        for (int k = 0; k < targetPorts.length; k++) {
     	        		WrapperInputPort targetPort = targetPorts[k];
     	        		Wrapper targetWrapper = targetPort.getWrapper();
			        	if (targetWrapper.getSyncManagerProxy() == null &&
								targetWrapper.getAudioEngine() == this) {
			        		targetPort.setSampleBufferProxy(outputBufferProxy);
			        	}
                    }
    			}
    			outputPort.setSampleBufferProxy(outputBufferProxy);
    		}	
        }        
    }

    /**
     * Restarts the AudioEngine(s) for the passed in AudioContextImpl. The
     * restart is delegated to the owner engine of the context and performed
     * asynchronously on the AWT event dispatch thread.
     * 
     * @param context AudioContextImpl for which engines shall be restarted
     */
    protected void restartAudioEngines(AudioContextImpl context) {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("restartAudioEngines: delegated to " + this);
        }
        
        // ensure to invoke the restart on the AudioEngine which initiated the context
        AbstractAudioEngine aae = null;
        
        AudioEngine ownerEngine = context.getOwnerEngine();
        // Falls back to this engine when the owner is missing, is this engine, or is not an
        // AbstractAudioEngine.
        if (ownerEngine == this || ownerEngine == null ||
                !(ownerEngine instanceof AbstractAudioEngine)) {
            aae = this;
        }
        else {
            aae = (AbstractAudioEngine) ownerEngine;
        }
        
        aae.restartAudioEnginesAsync(context);
    }
    
    /**
     * Returns at once; the restart runs later on the AWT event dispatch thread.
     */
    private final void restartAudioEnginesAsync(final AudioContextImpl context) {
        if (logger.isLoggable(Level.FINE)) {
            context.dumpAudioContext();
        }
        
        if (logger.isLoggable(Level.INFO)) {
            logger.info("restartAudioEnginesAsync: " +
                    "context=" + context);
        }
        
        // delay operation on AWT event dispatch thread
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                restartAudioEnginesInternal(context);
            }
        });        
    }
    
    private final void restartAudioEnginesInternal(final AudioContextImpl context) {
        try {
            // Stop and start run in separate event dispatch events, so events queued in between
            // run first. Exceptions are logged, not rethrown, and a failed stop skips the start.
            final Studio studio = context.getStudio();
            logger.info("Stopping studio: " + studio);
            
            // try to stop Studio
            studio.stop();
            logger.info("Studio stopped: " + studio);
            
            // restart later on the event dispatch thread
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        logger.info("Restarting studio: " + studio);
                        studio.start();
                        logger.info("Studio restarted: " + studio);
                    }
                    catch (Exception e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                    }
                }
            });
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }        
    }
}
