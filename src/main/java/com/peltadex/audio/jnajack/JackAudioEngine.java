/*
 * Runs one JACK client per Jack device sync group and feeds its audio into and out of the engine's
 * processor chain. prepareJackClient reserves the engine for one JackAudioSupport under the object
 * lock. It then collects the group's connected Jack output and input ports into source and target
 * lists, opens the client, copies the client's sample rate and buffer size into the group wrapper,
 * and registers one JACK port per entry. startJackClient must run after a successful prepare: it
 * builds readers, post-processors, context processors, pre-processors and writers into one array,
 * installs it as the process callback, activates the client and connects JACK ports by name.
 * deactivateJackClient undoes both steps and is also the rollback path when either of them fails.
 */
package com.peltadex.audio.jnajack;

import com.dravivik.util.Clock;
import com.dravivik.util.sound.FloatArraySampleBuffer;
import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioContext;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioInputPort;
import com.peltadex.audio.AudioOutputPort;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.audio.AudioSupport;
import com.peltadex.audio.AudioSyncGroup;
import com.peltadex.audio.impl.AbstractAudioEngine;
import com.peltadex.audio.impl.AudioContextImpl;
import com.peltadex.audio.impl.AudioEngineConfig;
import com.peltadex.audio.impl.SampleBufferProxy;
import com.peltadex.audio.impl.SourceBufferProxy;
import com.peltadex.audio.impl.Wrapper;
import com.peltadex.audio.impl.WrapperInputPort;
import com.peltadex.audio.impl.WrapperOutputPort;
import com.peltadex.studio.Connection;
import com.peltadex.studio.Device;
import com.peltadex.studio.Port;
import com.peltadex.studio.Studio;
import com.peltadex.studio.StudioException;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jaudiolibs.jnajack.Jack;
import org.jaudiolibs.jnajack.JackClient;
import org.jaudiolibs.jnajack.JackOptions;
import org.jaudiolibs.jnajack.JackPort;
import org.jaudiolibs.jnajack.JackPortFlags;
import org.jaudiolibs.jnajack.JackPortType;
import org.jaudiolibs.jnajack.JackStatus;

public class JackAudioEngine extends AbstractAudioEngine {
	
	private static final Logger logger = Logger.getLogger(JackAudioEngine.class.getName());
	
	/**
	 * Handed to the JackProcessor that startJackClient creates.
	 */
	private final Clock clock;
	
	// source ports information
	protected class JackSourceInfo {
		protected final JackAudioOutputPort sourcePort;
		/**
		 * Position of the port among the sync group's output ports, counting non-Jack ports too,
		 * so it also indexes the matching wrapper output port.
		 */
		protected final int sourcePortIndex;
		/**
		 * Parallel to targetGroups: entry k of each array belongs to the same connection.
		 */
		protected final AudioInputPort[] targetPorts;
		protected final AudioSyncGroup[] targetGroups;
		/**
		 * Both fields stay null until prepareJackClient registers the JACK port and creates the
		 * buffer.
		 */
		protected JackPort jackPort;
		protected SampleBuffer sampleBuffer;
		public JackSourceInfo(JackAudioOutputPort sourcePort, int sourcePortIndex, AudioInputPort[] targetPorts, AudioSyncGroup[] targetGroups) {
			this.sourcePort = sourcePort;
			this.sourcePortIndex = sourcePortIndex;
			this.targetPorts = targetPorts;
			this.targetGroups = targetGroups;
		}
	}
	
	// target ports information
	protected class JackTargetInfo {
		protected final AudioOutputPort sourcePort;
		protected final AudioSyncGroup sourceGroup;
		protected final JackAudioInputPort targetPort;
		/**
		 * Position among the sync group's input ports, used to find the wrapper input port and to
		 * build the JACK port name.
		 */
		protected final int targetPortIndex;
		protected JackPort jackPort;
		public JackTargetInfo(AudioOutputPort sourcePort, AudioSyncGroup sourceGroup, JackAudioInputPort targetPort, int targetPortIndex) {
			this.sourcePort = sourcePort;
			this.sourceGroup = sourceGroup;
			this.targetPort = targetPort;
			this.targetPortIndex = targetPortIndex;
		}
	}
	
	/**
	 * Non-null means the engine is reserved. It is set and cleared only while holding the object
	 * lock.
	 */
	private JackAudioSupport jackAudioSupport;
	private JackAudioSyncGroup jackSyncGroup;
	private AudioContextImpl audioContext;
	private Jack jack;
	/**
	 * Stays null after a prepare that found nothing connected; startJackClient treats that as
	 * nothing to start.
	 */
	private JackClient jackClient;
	private JackProcessor jackProcessor;
	/**
	 * Copies of the JACK server's rate and buffer size taken at prepare, used to reset the
	 * processors at start.
	 */
	private float frameRate;
	private int bufferSize;
	private Wrapper syncGroupWrapper;
	private List<JackSourceInfo> jackSourceList;
	private List<JackTargetInfo> jackTargetList;
	
	public JackAudioEngine(AudioEngineConfig config, Clock clock) {
		super(config);
		this.clock = clock;
	}
	
	@Override
	public void prepare(AudioSyncGroup group, AudioContext context) throws AudioException {
		AudioContextImpl syncGroupContext = getAudioContextImpl(context);
		if(group == null || (!(group instanceof JackAudioSyncGroup))) {
			throw new AudioException("Invalid AudioSyncGroup: " + group);
		}
		JackAudioSyncGroup jackGroup = (JackAudioSyncGroup)group;
		JackAudioSupport jackSupport = jackGroup.getJackAudioSupport();
		prepareJackClient(jackSupport, syncGroupContext);
	}
	
	@Override
	public void start() throws AudioException {
		// in Jack we start all AudioEngines at the same time
		startJackClient();
	}
	
	/**
	 * Builds a fresh context from the device's studio. It starts the client only when prepare
	 * returns true, that is, when this call reserved the engine and opened a client.
	 */
	final void activateJackAudioDevice(JackDevice device) throws StudioException {
		Studio studio = device.getStudio();
		if(studio == null) {
			throw new StudioException("Device is not assigned to a studio: " + device);
		}
		JackAudioSupport jackSupport = device.getJackAudioSupport();
		AudioContextImpl syncGroupContext = createAudioContextImpl(studio); 
		boolean prepared = prepareJackClient(jackSupport, syncGroupContext);
		if(prepared) {
			startJackClient();
		}
	}
	
	final void deactivateJackAudioDevice(JackDevice device) throws StudioException {
		JackAudioSupport support = device.getJackAudioSupport();
		// A device without Jack support has nothing to tear down.
		if(support == null) {
			return;
		}
		deactivateJackClient(support);
	}
	
	/**
	 * Returns true only after a client was opened and the group prepared. It returns false if the
	 * support or group is already the active one, or if nothing is connected. In that last case
	 * the reservation is kept, so a later start does nothing.
	 */
	protected boolean prepareJackClient(JackAudioSupport support, AudioContextImpl syncGroupContext) throws AudioException {
		JackAudioSyncGroup syncGroup;
		boolean success = false;
		// Only the reservation runs under the lock; it keeps two callers from both claiming the
		// engine, and port analysis and client setup run outside it.
		synchronized(this) {
			// Check order matters: re-preparing the same support or group returns false before the
			// already-activated check can throw.
			if(jackAudioSupport == support) {
				return false;
			}
			syncGroup = support.getJackAudioSyncGroup(); 
			if(syncGroup == null) {
				throw new AudioException("No JackAudioSyncGroup available: " + support);
			}
			if(jackSyncGroup == syncGroup) { 
				return false;
			}
			if(jackAudioSupport != null) {
				throw new AudioException("JackAudioEngine is already activated: " + this);
			}
			JackAudioEngine engine = syncGroup.getJackAudioEngine();
			// The group must have been built with this engine; JackAudioSupport creates a new
			// engine for each group it builds.
			if(engine != this) {
				throw new AudioException("Invalid JackAudioEngine: " + engine + " != " + this);
			}
			// From here on a failure leaves success false, and the finally block calls
			// deactivateJackClient, which clears these fields because the support matches.
			jackAudioSupport = support; // reserve it 
			jackSyncGroup = syncGroup; 
			audioContext = syncGroupContext;
		}
		try {
			// analyze source audio ports and build up the source audio port list
			final int sourceCount = syncGroup.getOutputPortCount();
			jackSourceList = new ArrayList<JackSourceInfo>(sourceCount);
			Map<JackAudioOutputPort, JackSourceInfo> jackSourceMap = new HashMap<JackAudioOutputPort, JackSourceInfo>();
			// Non-Jack ports are skipped but still advance i. Example: with outputs [plain,
			// JackA], JackA gets sourcePortIndex 1 and later the JACK name "input_2".
			for(int i=0;i<sourceCount;i++) {
				AudioOutputPort port = syncGroup.getOutputPortAt(i);
				if(port instanceof JackAudioOutputPort) {
					JackAudioOutputPort jackPort = (JackAudioOutputPort)port;
					List<AudioInputPort> targetPortList = new LinkedList<AudioInputPort>();
					List<AudioSyncGroup> targetGroupList = new LinkedList<AudioSyncGroup>();
					Connection[] conns = jackPort.getConnections();
					for(int k=0;k<conns.length;k++) {
						Port partner = conns[k].getPartner(jackPort);
						if(partner == null) {
							continue;
						}
						if(!(partner instanceof AudioInputPort)) {
							// This is not an AudioException, so the generic catch below wraps it
							// and the finally block rolls back.
							throw new StudioException("Unsupported partner port: " + partner);
						}
						AudioInputPort destPort = (AudioInputPort)partner;
						Device destDevice = destPort.getDevice();
						// A partner is dropped if its device is disabled or it has no audio
						// support or sync group; only the remaining partners count as targets.
						if(!destDevice.isEnabled()) {
							continue;
						}
						AudioSupport destSupport = destPort.getAudioSupport();
						if(destSupport == null) {
							continue;
						}
						AudioSyncGroup destGroup = destSupport.getAudioSyncGroup(destPort);
						if(destGroup == null) {
							continue;
						}
						targetPortList.add(destPort);
						targetGroupList.add(destGroup);
					}
					// A source with no usable target gets no entry and no JACK port.
					if(targetPortList.isEmpty()) {
						continue;
					}
					AudioInputPort[] targetPorts = targetPortList.toArray(new AudioInputPort[targetPortList.size()]);
					AudioSyncGroup[] targetGroups = targetGroupList.toArray(new AudioSyncGroup[targetGroupList.size()]);
					JackSourceInfo jackSourceInfo = new JackSourceInfo(jackPort, i, targetPorts, targetGroups);
					jackSourceList.add(jackSourceInfo);
					jackSourceMap.put(jackPort, jackSourceInfo);
				}
			}
			// analyze target audio ports and build up the target audio port list
			final int destCount = syncGroup.getInputPortCount();
			jackTargetList = new ArrayList<JackTargetInfo>(destCount);
			Map<JackAudioInputPort, JackTargetInfo> jackTargetMap = new HashMap<JackAudioInputPort, JackTargetInfo>();
			// A Jack input port is kept only if its source port exists, that source's device is
			// enabled, and the source has audio support and a sync group.
			for(int i=0;i<destCount;i++) {
				AudioInputPort port = syncGroup.getInputPortAt(i);
				if(port instanceof JackAudioInputPort) {
					JackAudioInputPort jackPort = (JackAudioInputPort)port;
					AudioOutputPort sourcePort = port.getSourcePort();
					if(sourcePort == null) {
						continue;
					}
					Device sourceDevice = sourcePort.getDevice();
					if(!sourceDevice.isEnabled()) {
						continue;
					}
					AudioSupport sourceSupport = sourcePort.getAudioSupport();
					if(sourceSupport == null) {
						continue;
					}
					AudioSyncGroup sourceGroup = sourceSupport.getAudioSyncGroup(sourcePort);
					if(sourceGroup == null) {
						continue;
					}
					JackTargetInfo jackTargetInfo = new JackTargetInfo(sourcePort, sourceGroup, jackPort, i);
					jackTargetList.add(jackTargetInfo);
					jackTargetMap.put(jackPort, jackTargetInfo);
				}
			}
			// nothing connected: no Jack client needed
			if(jackSourceList.isEmpty() && jackTargetList.isEmpty()) {
				// success is true so the finally block keeps the reservation, and startJackClient
				// then returns early because jackClient is null.
				success = true;
				return false;
			}
			// create the single Jack client for the sync group, this includes all source and target ports of the sync group
			jack = Jack.getInstance();
			String jackClientName = "peltadex";
			EnumSet<JackOptions> jackOptions = EnumSet.of(JackOptions.JackNullOption);
			EnumSet<JackStatus> jackStatus = EnumSet.noneOf(JackStatus.class); 
			// A failure to open throws a non-AudioException that is wrapped and triggers rollback;
			// the status set is passed for the library to fill.
			jackClient = jack.openClient(jackClientName, jackOptions, jackStatus);
			float rate = jackClient.getSampleRate();
			int bufSize = jackClient.getBufferSize();
			// The whole group runs at the JACK server's rate and buffer size rather than at values
			// of its own.
			Wrapper wrapper = syncGroupContext.getGroupWrapper(syncGroup);
			wrapper.setFrameRate(rate);
			wrapper.setBufferSize(bufSize);
			syncGroupWrapper = wrapper;
			frameRate = rate;
			bufferSize = bufSize;
			// create sample buffers for source ports
			for(JackSourceInfo info : jackSourceList) {
				int mono = 1;
				// One mono buffer of bufSize frames per source. JackPortReader fills it, and the
				// proxy on the wrapper output port lets readers downstream use it.
				SampleBuffer sb = new FloatArraySampleBuffer(mono, bufSize, rate, new float[bufSize]);
				WrapperOutputPort outputPort = wrapper.getOutputPortAt(info.sourcePortIndex);
				SampleBufferProxy bufferProxy = new SampleBufferProxy(outputPort, sb);
				outputPort.setSampleBufferProxy(bufferProxy);
				info.sampleBuffer = sb;
				// register the port in jack
				// TODO: name is hardcoded
				String jackPortName = "input_" + String.valueOf(1 + info.sourcePortIndex);
				// Registered as a JACK input because this client receives the device port's audio
				// on it.
				info.jackPort = jackClient.registerPort(jackPortName, JackPortType.AUDIO, JackPortFlags.JackPortIsInput);
			}
			// connect wrapped target ports with their sources
			for(JackTargetInfo info : jackTargetList) {
				WrapperInputPort inputPort = wrapper.getInputPortAt(info.targetPortIndex);
				WrapperOutputPort sourcePort = inputPort.getSourcePort();
				// A target fed from a port of this group reads straight from that port's buffer and
				// gets no buffer of its own; for any other source prepareAudioSyncGroup gives it one.
				if(sourcePort != null && sourcePort.getWrapper() == wrapper) {
					SampleBufferProxy bufferProxy = new SourceBufferProxy(inputPort, sourcePort);
					inputPort.setSampleBufferProxy(bufferProxy);
				}
				// register the port in jack
				// TODO: name is hardcoded
				String jackPortName = "output_" + String.valueOf(1 + info.targetPortIndex);
				// Registered as a JACK output; startJackClient connects it to the device input
				// port named by the target.
				info.jackPort = jackClient.registerPort(jackPortName, JackPortType.AUDIO, JackPortFlags.JackPortIsOutput);
			}
			// prepare the sync group in the audio context
			prepareAudioSyncGroup(jackSyncGroup, syncGroupContext);
			success = true;
			if(logger.isLoggable(Level.FINE)) {
				logger.fine("Jack audio engine prepared: " + this);
			}
			return true;
		} catch (AudioException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw e;
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new AudioException(e);
		} finally {
			if(!success) {
				try{deactivateJackClient(support);}catch(Exception e){logger.log(Level.SEVERE, e.getMessage(), e);}
			}
		}
	}
	
	/**
	 * Only the reservation check is locked. Any failure before success is set, including a second
	 * start, rolls back through deactivateJackClient.
	 */
	protected void startJackClient() throws AudioException {
		JackAudioSupport support;
		boolean success = false;
		synchronized(this) {
			support = jackAudioSupport;
			if(support == null) {
				throw new AudioException("JackAudioEngine is not prepared: " + this);
			}
		}
		try {
			// nothing connected: prepare created no Jack client, so there is nothing to start
			if(jackClient == null) {
				success = true;
				return;
			}
			if(syncGroupWrapper.isStarted()) {
				throw new AudioException("JackAudioEngine is already started: " + this);
			}
			// build the processor chain: Jack readers, context processors, Jack writers
			ArrayList<AudioProcessor> jackReaderList = new ArrayList<AudioProcessor>(jackSourceList.size());
			for(JackSourceInfo info : jackSourceList) {
				JackPort src = info.jackPort;
				SampleBuffer dst = info.sampleBuffer;
				AudioProcessor jackReader = new JackPortReader(src, dst);
				jackReaderList.add(jackReader);
			}
			AudioProcessor[] postProcessors = syncGroupWrapper.createPostProcessors();
			for(int i=0;i<postProcessors.length;i++) {
				jackReaderList.add(postProcessors[i]);
			}
			AudioProcessor[] contextProcessors = this.createAudioProcessors(audioContext);
			// Output stage: the wrapper's pre-processors come first, then one JackPortWriter per
			// target copies the target's proxied buffer to its JACK port.
			ArrayList<AudioProcessor> jackWriterList = new ArrayList<AudioProcessor>(jackTargetList.size());
			AudioProcessor[] preProcessors = syncGroupWrapper.createPreProcessors();
			for(int i=0;i<preProcessors.length;i++) {
				jackWriterList.add(preProcessors[i]);
			}
			for(JackTargetInfo info : jackTargetList) {
				JackPort dst = info.jackPort;
				WrapperInputPort inputPort = syncGroupWrapper.getInputPortAt(info.targetPortIndex);
				SampleBufferProxy bufferProxy = inputPort.getSampleBufferProxy();
				// A missing proxy means the target never got a buffer during prepare; the
				// exception rolls the client back.
				if(bufferProxy == null) {
					throw new AudioException("SampleBufferProxy not available for port: " + inputPort.getAudioInputPort());
				}
				SampleBuffer src = bufferProxy.getSampleBuffer();
				AudioProcessor jackWriter = new JackPortWriter(src, dst);
				if(jackWriter == null) {
					continue;
				}
				jackWriterList.add(jackWriter);
			}
			// The final array order is readers, post-processors, context processors,
			// pre-processors, writers.
			ArrayList<AudioProcessor> apList = new ArrayList<AudioProcessor>(jackReaderList.size()+contextProcessors.length+jackWriterList.size());
			apList.addAll(jackReaderList);
			for(AudioProcessor cp : contextProcessors) {
				apList.add(cp);
			}
			apList.addAll(jackWriterList);
			AudioProcessor[] audioProcessors = apList.toArray(new AudioProcessor[apList.size()]);
			jackProcessor = new JackProcessor(clock);
			// The chain is sized with the buffer size and rate read from the client during
			// prepare.
			jackProcessor.resetAudioProcessors(bufferSize, frameRate, audioProcessors);
			// The callback is installed before activate, since JACK takes the process callback
			// only before the client is activated.
			jackClient.setProcessCallback(jackProcessor);
			// activate callback
			if(logger.isLoggable(Level.FINE)) {
				logger.fine("Activating Jack client: " + jackClient);
			}
			jackClient.activate();
			if(logger.isLoggable(Level.FINE)) {
				logger.fine("Jack client activated: " + jackClient);
			}
			// connect audio input with Jack ports
			for(JackSourceInfo info : jackSourceList) {
				JackAudioOutputPort jackSourcePort = info.sourcePort;
				String jackSourcePortName = jackSourcePort.getJackPortName();
				String jackDestPortName = info.jackPort.getName();
				if(logger.isLoggable(Level.FINE)) {
					logger.fine("Connecting Jack port: " + jackSourcePortName + " => " + jackDestPortName);
				}
				jack.connect(jackClient, jackSourcePortName, jackDestPortName);
			}
			// connect audio output with Jack ports
			for(JackTargetInfo info : jackTargetList) {
				JackAudioInputPort jackDestPort = info.targetPort;
				String jackDestPortName = jackDestPort.getJackPortName();
				String jackSourcePortName = info.jackPort.getName();
				if(logger.isLoggable(Level.FINE)) {
					logger.fine("Connecting Jack port: " + jackSourcePortName + " => " + jackDestPortName);
				}
				jack.connect(jackClient, jackSourcePortName, jackDestPortName);
			}
			// set wrapper started
			syncGroupWrapper.setStarted(true);
			// finish
			success = true;
			if(logger.isLoggable(Level.FINE)) {
				logger.fine("Jack client started: " + jackClient);
			}
			this.startAudioEngines(audioContext);
		} catch (AudioException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw e;
		} catch (Throwable e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new AudioException(e);
		} finally {
			if(!success) {
				try{deactivateJackClient(support);}catch(Exception e){logger.log(Level.SEVERE, e.getMessage(), e);}
			}
		}
	}
	
	/**
	 * Does nothing when nothing is reserved. A call for a support other than the reserved one is
	 * ignored, so one device cannot release another's reservation.
	 */
	protected void deactivateJackClient(JackAudioSupport support) throws AudioException {
		JackClient client;
		synchronized(this) {
			client = jackClient;
			if(client == null && jackSyncGroup == null && jackAudioSupport == null) {
				return;
			}
			if(support != jackAudioSupport) {
				if(logger.isLoggable(Level.FINER)) {
					logger.finer("Ignored invalid JackAudioSupport: " + support + " != " + jackAudioSupport);
				}
				return;
			}
		}
		if(client != null) {
			String clientInfo = client.toString();
			// deactivate client
			if(logger.isLoggable(Level.FINE)) {
				logger.fine("Deactivating Jack client: " + clientInfo);
			}
			// The client is deactivated before it is closed, and processors are shut down only
			// after both steps, when JACK no longer invokes the callback.
			client.deactivate();
			if(logger.isLoggable(Level.FINE)) {
				logger.fine("Jack client deactivated: " + clientInfo);
			}
			// close client
			if(logger.isLoggable(Level.FINE)) {
				logger.fine("Closing Jack client: " + clientInfo);
			}
			client.close();
			if(logger.isLoggable(Level.FINE)) {
				logger.fine("Jack client closed: " + clientInfo);
			}
		}
		// shutdown audio processors
		JackProcessor theProcessor = jackProcessor;
		if(theProcessor != null) {
			theProcessor.shutdownAudioProcessors();
		}
		// Clearing the reservation here lets prepareJackClient accept a new support.
		synchronized(this) {
			jack = null;
			jackClient = null;
			audioContext = null;
			jackSyncGroup = null;
			jackAudioSupport = null;
		}
		if(support != null) {
			// Drops the cached sync group, so the support's next getJackAudioSyncGroup builds a
			// new group with a new engine.
			support.reset();
		}
	}
	
}
