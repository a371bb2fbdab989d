/*
 * Connects one ASIO driver to a single sync group of studio ports, in two phases.
 * prepareAsioDriver claims the engine for one AsioAudioSupport and collects the ASIO ports that
 * have an enabled partner. It then opens the driver, fixes the rate and buffer size, and binds one
 * raw mono buffer per ASIO channel into the group wrapper. startAsioDriver then builds the
 * processor array (readers, post-processors, context processors, pre-processors, writers), wraps
 * it in a driver handler registered as listener, creates the driver buffers and starts the driver.
 * The claim fields are set and cleared under the engine's monitor, and deactivateAsioDriver undoes
 * either phase.
 */
package com.peltadex.audio.jasiohost;

import com.dravivik.util.Clock;
import com.dravivik.util.ThreadManager;
import com.dravivik.util.sound.RawSampleBuffer;
import com.dravivik.util.sound.SampleBuffer;
import com.dravivik.util.sound.SampleType;
import com.dravivik.util.sound.SampleTypes;
import com.synthbot.jasiohost.AsioChannel;
import com.synthbot.jasiohost.AsioDriver;
import com.synthbot.jasiohost.AsioSampleType;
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
import com.peltadex.audio.impl.Wrapper;
import com.peltadex.audio.impl.WrapperInputPort;
import com.peltadex.audio.impl.WrapperOutputPort;
import com.peltadex.studio.Connection;
import com.peltadex.studio.Device;
import com.peltadex.studio.Port;
import com.peltadex.studio.Studio;
import com.peltadex.studio.StudioException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds at most one prepared driver setup at a time; a second support is rejected until
 * deactivateAsioDriver clears the first.
 */
public class AsioAudioEngine extends AbstractAudioEngine {

	private static final Logger logger = Logger.getLogger(AsioAudioEngine.class.getName());
	
	/**
	 * Name passed to the driver manager when opening, and repeated in log messages.
	 */
	private final String asioDriverName;
	private final Clock clock;
	/**
	 * When true and there are context processors, they run behind one JAsioAsync stage instead of
	 * inline in the handler's processor array.
	 */
	private final boolean async;
	private final ThreadManager threadManager;
	
	/**
	 * Non-null means the engine is claimed; set together with asioSyncGroup and audioContext under
	 * the monitor, cleared together in deactivateAsioDriver.
	 */
	private AsioAudioSupport asioAudioSupport;
	private AsioAudioSyncGroup asioSyncGroup;
	private AudioContextImpl audioContext;
	/**
	 * When present, deactivation closes the driver through this manager; otherwise it calls
	 * shutdownAndUnloadDriver on the driver.
	 */
	private JAsioDriverManager asioDriverManager;
	private AsioDriver asioDriver;
	private AsioAudioDriverHandler asioDriverHandler;
	/**
	 * Every ASIO input and output channel bound during prepare, handed as one set to createBuffers
	 * at start; a channel reached twice is counted once.
	 */
	private Set<AsioChannel> channelsToInit;
	/**
	 * Rate and buffer size read back from the driver after any rate change, also pushed into the
	 * group wrapper.
	 */
	private float frameRate;
	private int bufferSize;
	private Wrapper syncGroupWrapper;
	/**
	 * Filled by prepareAsioDriver and read by startAsioDriver to build readers and writers;
	 * startAsioDriver relies on them being set first.
	 */
	private List<AsioSourceInfo> asioSourceList;
	private List<AsioTargetInfo> asioTargetList;
	
	/**
	 * An ASIO output port, which carries audio captured from a driver input channel, together with
	 * its index in the sync group. It also holds the enabled targets it feeds, with targetPorts
	 * and targetGroups kept in matching order. The channel and buffer are filled later in
	 * prepareAsioDriver.
	 */
	protected class AsioSourceInfo {
		protected final AsioAudioOutputPort sourcePort;
		protected final int sourcePortIndex;
		protected final AudioInputPort[] targetPorts;
		protected final AudioSyncGroup[] targetGroups;
		protected AsioChannel asioInputChannel;
		protected RawSampleBuffer sampleBuffer;
		public AsioSourceInfo(AsioAudioOutputPort sourcePort, int sourcePortIndex, 
				AudioInputPort[] targetPorts, AudioSyncGroup[] targetGroups) {
			this.sourcePort = sourcePort;
			this.sourcePortIndex = sourcePortIndex;
			this.targetPorts = targetPorts;
			this.targetGroups = targetGroups;
		}
	}
	
	/**
	 * An ASIO input port, which sends audio to a driver output channel, paired with its enabled
	 * source port, that port's group, and its index in the sync group.
	 */
	protected class AsioTargetInfo {
		protected final AudioOutputPort sourcePort;
		protected final AudioSyncGroup sourceGroup;
		protected final AsioAudioInputPort targetPort;
		protected final int targetPortIndex;
		protected AsioChannel asioOutputChannel;
		protected RawSampleBuffer sampleBuffer;
		public AsioTargetInfo(AudioOutputPort sourcePort, AudioSyncGroup sourceGroup,
				AsioAudioInputPort targetPort, int targetPortIndex) {
			this.sourcePort = sourcePort;
			this.sourceGroup = sourceGroup;
			this.targetPort = targetPort;
			this.targetPortIndex = targetPortIndex;
		}
	}
	
	public AsioAudioEngine(String asioDriverName, AudioEngineConfig config, 
			Clock clock, boolean async, ThreadManager threadManager) {
		super(config);
		this.asioDriverName = asioDriverName;
		this.clock = clock;
		this.async = async;
		this.threadManager = threadManager;
	}
	
	@Override
	public String toString() {
		return super.toString() + "[" + asioDriverName + "]";
	}

	/**
	 * Narrows to float and rejects any rate the float cannot hold exactly. For example, 48000.0
	 * passes unchanged, while 44100.1 comes back different after the cast and throws
	 * IllegalArgumentException.
	 */
	public static float castAsioSampleRate(double sampleRate) {
		float rate = (float) sampleRate;
		if (sampleRate != rate) {
			throw new IllegalArgumentException("Unsupported sample rate: "
					+ sampleRate + " != " + (double) rate);
		}
		return rate;
	}
	
	/**
	 * Maps each ASIO format to the matching sample type. Any 32-bit container holding 20, 18 or 16
	 * valid bits throws, as does any other constant. Because prepare calls this for every bound
	 * channel, one unsupported channel fails the whole preparation.
	 */
	public static SampleType getSampleType(AsioSampleType asioSampleType) {
		switch(asioSampleType) {
		case ASIOSTInt16MSB :
			return SampleTypes.Int16Msb;
		case ASIOSTInt16LSB :
			return SampleTypes.Int16Lsb;
		case ASIOSTInt24MSB :
			return SampleTypes.Int24Msb;
		case ASIOSTInt24LSB :
			return SampleTypes.Int24Lsb;
		case ASIOSTInt32MSB :
			return SampleTypes.Int32Msb;
		case ASIOSTInt32LSB :
			return SampleTypes.Int32Lsb;
		case ASIOSTFloat64MSB :
			return SampleTypes.Double64Msb;
		case ASIOSTFloat64LSB :
			return SampleTypes.Double64Lsb;
		case ASIOSTFloat32MSB :
			return SampleTypes.Float32Msb;
		case ASIOSTFloat32LSB :
			return SampleTypes.Float32Lsb;
		case ASIOSTInt32MSB24 :
			return SampleTypes.Int32Msb24;
		case ASIOSTInt32LSB24 :
			return SampleTypes.Int32Lsb24;
		case ASIOSTInt32MSB20 :
		case ASIOSTInt32LSB20 :
		case ASIOSTInt32MSB18 :
		case ASIOSTInt32LSB18 :
		case ASIOSTInt32MSB16 :
		case ASIOSTInt32LSB16 :
			throw new UnsupportedOperationException("ASIO sample type is currently not supported: " + asioSampleType);
		default :
			throw new UnsupportedOperationException("Unsupported ASIO sample type: " + asioSampleType);
		}
	}
	
	/**
	 * Accepts only an AsioAudioSyncGroup; anything else, null included, gives AudioException. The
	 * result of prepareAsioDriver is dropped here, so a repeat call is silently a no-op.
	 */
	@Override
	public void prepare(AudioSyncGroup group, AudioContext context) throws AudioException {
		AudioContextImpl syncGroupContext = getAudioContextImpl(context);
		AsioAudioSyncGroup asioGroup;
		if (group != null && group instanceof AsioAudioSyncGroup) {
			asioGroup = ((AsioAudioSyncGroup) group);
		} else {
			throw new AudioException("Invalid AudioSyncGroup: " + group);
		}
		AsioAudioSupport asioSupport = asioGroup.getAsioAudioSupport();
		prepareAsioDriver(asioSupport, syncGroupContext);
	}
	
	@Override
	public void start() throws AudioException {
		startAsioDriver();
	}

	/**
	 * Builds a fresh context from the device's studio and starts the driver only when
	 * prepareAsioDriver reports a new preparation. An already prepared engine, or a group with
	 * nothing to route, therefore does not start.
	 */
	final void activateAsioAudioDevice(AsioAudioDevice device) throws StudioException {
		Studio studio = device.getStudio();
		if (studio == null) {
			throw new StudioException("Device is not assigned to a studio: " + device);
		}
		AsioAudioSupport asioSupport = device.getAsioAudioSupport();
		AudioContextImpl syncGroupContext = createAudioContextImpl(studio);
		boolean prepared = prepareAsioDriver(asioSupport, syncGroupContext);
		if (prepared) {
			startAsioDriver();
		}
	}
	
	final void deactivateAsioAudioDevice(AsioAudioDevice device) throws StudioException {
		AsioAudioSupport support = device.getAsioAudioSupport();
		if (support == null) {
			return;
		}
		deactivateAsioDriver(support);
	}
	
	/**
	 * Returns true only after claiming the engine, opening the driver and binding every buffer. It
	 * returns false when this support or its group is already prepared, or when no port has a
	 * usable partner. On that second false path the claim stays set, so later calls with the same
	 * support also return false.
	 */
	protected boolean prepareAsioDriver(AsioAudioSupport support, AudioContextImpl syncGroupContext) throws AudioException {

		// TODO -> make this flexible ...
		// currently at the moment only the whole system is supported in the
		// sense that there is only one AsioAudioSyncGroup that ALL 
		// participating AsioAudioDevices and their AsioAudioInputPorts and 
		// AsioAudioOutputPorts must be part of ...
		
		AsioAudioSyncGroup syncGroup;
		// The check and the claim happen in one monitor block so two callers cannot both claim the
		// engine; the slower driver work runs outside the lock.
		synchronized(this) {
			if (asioAudioSupport == support) {
				// already prepared ...
				return false;
			}
			syncGroup = support.getAsioAudioSyncGroup();
			if (syncGroup == null) {
				throw new AudioException("No AsioAudioSyncGroup available: " + support);
			}
			if (asioSyncGroup == syncGroup) {
				// already prepared ...
				return false;
			}
			// A different support while one is already claimed is an error, not a silent no-op.
			if (asioAudioSupport != null) {
				throw new AudioException("AsioAudioEngine is already activated: " + this);
			}
			AsioAudioEngine engine = syncGroup.getAsioAudioEngine();
			if (engine != this) {
				throw new AudioException("Invalid AsioAudioEngine: " + engine + " != " + this);
			}
			asioAudioSupport = support;
			asioSyncGroup = syncGroup;
			audioContext = syncGroupContext;
		}
		// Set only on the normal paths; the finally block below deactivates on any exception,
		// which releases the claim made above.
		boolean success = false;
		try {
			// sources ...
			int sourceCount = syncGroup.getOutputPortCount();
			asioSourceList = new ArrayList<AsioSourceInfo>(sourceCount);
			Map<AsioAudioOutputPort, AsioSourceInfo> asioSourceMap = 
				new HashMap<AsioAudioOutputPort, AsioAudioEngine.AsioSourceInfo>();
			// i is the port's index within the sync group, stored as sourcePortIndex so the
			// wrapper port at the same index can be found later.
			for (int i=0; i<sourceCount; i++) {
				AudioOutputPort port = syncGroup.getOutputPortAt(i);
				if (port instanceof AsioAudioOutputPort) {
					AsioAudioOutputPort asioPort = (AsioAudioOutputPort) port;
					List<AudioInputPort> targetPortList = new LinkedList<AudioInputPort>();
					List<AudioSyncGroup> targetGroupList = new LinkedList<AudioSyncGroup>();
					Connection[] conns = asioPort.getConnections();
					// A partner that is not an input port aborts with StudioException, which the
					// catch below wraps in AudioException. Input partners count only if their
					// device is enabled and their support yields a sync group.
					for (int k=0; k<conns.length; k++) {
						Port partner = conns[k].getPartner(asioPort);
						if (partner != null) {
							if (partner instanceof AudioInputPort) {
								AudioInputPort destPort = (AudioInputPort) partner;
								Device destDevice = destPort.getDevice();
								if (destDevice.isEnabled()) {
									AudioSupport destSupport = destPort.getAudioSupport();
									if (destSupport != null) {
										AudioSyncGroup destGroup = destSupport.getAudioSyncGroup(destPort);
										if (destGroup != null) {
											targetPortList.add(destPort);
											targetGroupList.add(destGroup);
										}
									}
								}
							} else {
								throw new StudioException("Unsupported partner port: " + partner);
							}
						}
					}
					// A port with no usable target is skipped, so no driver channel or buffer is
					// allocated for it.
					if (!targetPortList.isEmpty()) {
						AudioInputPort[] targetPorts = targetPortList.toArray(
								new AudioInputPort[targetPortList.size()]);
						AudioSyncGroup[] targetGroups = targetGroupList.toArray(
								new AudioSyncGroup[targetGroupList.size()]);
						AsioSourceInfo asioSourceInfo = new AsioSourceInfo(asioPort, i, 
								targetPorts, targetGroups);
						asioSourceList.add(asioSourceInfo);
						asioSourceMap.put(asioPort, asioSourceInfo);
					}
				}
			}

			// destinations ...
			int destCount = syncGroup.getInputPortCount();
			asioTargetList = new ArrayList<AsioTargetInfo>(destCount);
			Map<AsioAudioInputPort, AsioTargetInfo> asioTargetMap = 
				new HashMap<AsioAudioInputPort, AsioAudioEngine.AsioTargetInfo>();
			// Mirror of the source pass: an ASIO input port is kept only when it has a source
			// whose device is enabled and whose support yields a group.
			for (int i=0; i<destCount; i++) {
				AudioInputPort port = syncGroup.getInputPortAt(i);
				if (port instanceof AsioAudioInputPort) {
					AsioAudioInputPort asioPort = (AsioAudioInputPort) port;
					AudioOutputPort sourcePort = port.getSourcePort();
					if (sourcePort != null) {
						Device sourceDevice = sourcePort.getDevice();
						if (sourceDevice.isEnabled()) {
							AudioSupport sourceSupport = sourcePort.getAudioSupport();
							if (sourceSupport != null) {
								AudioSyncGroup sourceGroup = sourceSupport.getAudioSyncGroup(sourcePort);
								if (sourceGroup != null) {
									AsioTargetInfo asioTargetInfo = new AsioTargetInfo(sourcePort, sourceGroup, asioPort, i);
									asioTargetList.add(asioTargetInfo);
									asioTargetMap.put(asioPort, asioTargetInfo);
								}
							}
						}
					}
				}
			}

			// nothing to do ...
			if (asioSourceList.isEmpty() && asioTargetList.isEmpty()) {
				// No driver is opened; success stops the finally block from undoing the claim.
				success = true; 
				return false;
			}
			
			asioDriverManager = JAsioDriverManager.getInstance();
			asioDriver = asioDriverManager.openAsioDriver(asioDriverName);
			double defaultRate = asioDriver.getSampleRate();
			double prefRate = syncGroup.getAsioSampleRate();
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("ASIO Driver: " + asioDriverName 
						+ " -> " + asioDriver
						+ ", defaultRate=" + defaultRate
						+ ", prefRate=" + prefRate);
			}
			// Changes the rate only for a positive preference that differs from the driver's
			// current rate. For example, a driver at 44100 with a preferred 48000 gets
			// setSampleRate(48000), while a preferred 0 keeps 44100.
			if (prefRate > 0 && prefRate != defaultRate) {
				asioDriver.setSampleRate(prefRate);
			}
			// Re-read rather than reusing prefRate, so the rate the driver actually accepted is
			// what the buffers and wrapper use.
			float rate = castAsioSampleRate(asioDriver.getSampleRate());
			frameRate = rate;
			int bufSize = asioDriver.getBufferPreferredSize();
			bufferSize = bufSize;
			Wrapper wrapper = syncGroupContext.getGroupWrapper(syncGroup);
			wrapper.setFrameRate(rate);
			wrapper.setBufferSize(bufSize);
			syncGroupWrapper = wrapper;
			channelsToInit = new HashSet<AsioChannel>();
			for (AsioSourceInfo info : asioSourceList) {
				AsioAudioOutputPort asioPort = info.sourcePort;
				int channelIndex = asioPort.getChannelIndex();
				AsioChannel channel = asioDriver.getChannelInput(channelIndex);
				AsioSampleType asioSampleType = channel.getSampleType();
				SampleType sampleType = getSampleType(asioSampleType);
				// One mono buffer per driver channel, in that channel's own sample format and
				// sized to the driver's preferred buffer size.
				int channels = 1;
				RawSampleBuffer rsb = sampleType.createRawSampleBuffer(channels , rate, bufSize);
				WrapperOutputPort outputPort = wrapper.getOutputPortAt(info.sourcePortIndex);
				// The proxy ties the wrapper's output port to the raw buffer, so the group's
				// processors read captured audio from it.
				SampleBufferProxy bufferProxy = new SampleBufferProxy(outputPort, rsb);
				outputPort.setSampleBufferProxy(bufferProxy);
				info.asioInputChannel = channel;
				info.sampleBuffer = rsb;
				channelsToInit.add(channel);
			}
			for (AsioTargetInfo info : asioTargetList) {
				AsioAudioInputPort asioPort = info.targetPort;
				int channelIndex = asioPort.getChannelIndex();
				AsioChannel channel = asioDriver.getChannelOutput(channelIndex);
				AsioSampleType asioSampleType = channel.getSampleType();
				RawSampleBuffer rsb = null;
				AudioOutputPort sourcePort = info.sourcePort;
				// If this target is fed directly by an ASIO output port prepared above, its raw
				// buffer is shared instead of allocating one. startAsioDriver detects this by
				// identity and then writes that buffer straight to the output channel.
				if (sourcePort != null && sourcePort instanceof AsioAudioOutputPort) {
					AsioAudioOutputPort asioSourcePort = (AsioAudioOutputPort) sourcePort;
					AsioSourceInfo sourceInfo = asioSourceMap.get(asioSourcePort);
					if (sourceInfo != null) {
						RawSampleBuffer sourceBuffer = sourceInfo.sampleBuffer;
						if (sourceBuffer != null) {
							rsb = sourceBuffer;
						}
					}
				}
				if (rsb == null) {
					SampleType sampleType = getSampleType(asioSampleType);
					int channels = 1;
					rsb = sampleType.createRawSampleBuffer(channels, rate, bufSize);
				}
				WrapperInputPort inputPort = wrapper.getInputPortAt(info.targetPortIndex);
				SampleBufferProxy bufferProxy = new SampleBufferProxy(inputPort, rsb);
				inputPort.setSampleBufferProxy(bufferProxy);
				info.asioOutputChannel = channel;
				info.sampleBuffer = rsb;
				channelsToInit.add(channel);
			}	
			
			// Runs only after all proxies are bound, so the group is prepared against the final
			// buffers.
			prepareAudioSyncGroup(asioSyncGroup, syncGroupContext);
			success = true;
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("ASIO engine prepared: " + this);
			}
		} catch (AudioException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw e;
		} catch(Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new AudioException(e);
		} finally {
			if (!success) {
				try {
					deactivateAsioDriver(support);
				} catch(Exception e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
		}
		return true;
	}

	/**
	 * Requires a prior successful prepareAsioDriver and refuses a wrapper already marked started.
	 */
	protected void startAsioDriver() throws AudioException {
		AsioAudioSupport support;		
		synchronized(this) {
			support = asioAudioSupport;
			if (support == null) {
				throw new AudioException("AsioAudioEngine is not prepared: " + this);
			}
		}
		boolean success = false;
		try {
			if (syncGroupWrapper.isStarted()) {
				throw new AudioException("AsioAudioEngine is already started: " + this);
			}
			
			// The array starts with readers that copy each input channel into its raw buffer,
			// followed by the wrapper's post-processors.
			ArrayList<AudioProcessor> asioReaderList = new ArrayList<AudioProcessor>(asioSourceList.size());
			for (AsioSourceInfo info : asioSourceList) {
				AsioChannel channel = info.asioInputChannel;
				RawSampleBuffer rsb = info.sampleBuffer;
				asioReaderList.add(new JAsioReader(channel, rsb));
			}
			AudioProcessor[] postProcessors = syncGroupWrapper.createPostProcessors();
			for (int i=0; i<postProcessors.length; i++) {
				asioReaderList.add(postProcessors[i]);
			}
			AudioProcessor[] contextProcessors = createAudioProcessors(audioContext);
			ArrayList<AudioProcessor> asioWriterList = new ArrayList<AudioProcessor>(asioTargetList.size());
			// The writer side begins with the wrapper's pre-processors, then one processor per
			// output channel.
			AudioProcessor[] preProcessors = syncGroupWrapper.createPreProcessors();
			for (int i=0; i<preProcessors.length; i++) {
				asioWriterList.add(preProcessors[i]);
			}
			for (AsioTargetInfo info : asioTargetList) {
				AsioChannel channel = info.asioOutputChannel;
				RawSampleBuffer rsb = info.sampleBuffer;
				WrapperInputPort inputPort = syncGroupWrapper.getInputPortAt(info.targetPortIndex);
				SampleBufferProxy bufferProxy = inputPort.getSampleBufferProxy();
				if (bufferProxy == null) {
					throw new AudioException("SampleBufferProxy not available for port: " 
							+ inputPort.getAudioInputPort());
				}
				SampleBuffer src = bufferProxy.getSampleBuffer();
				// Identical buffers mean the source is the shared ASIO input buffer, so a plain
				// writer suffices; otherwise JAsioTarget gets the proxy's buffer and the raw
				// buffer together.
				if (src == rsb) {
					asioWriterList.add(new JAsioWriter(rsb, channel));
				} else {
					asioWriterList.add(new JAsioTarget(src, rsb, channel));
				}
			}
			
			ArrayList<AudioProcessor> apList;
			// In async mode all context processors are wrapped in one JAsioAsync started on a
			// max-priority thread. That stage sits between readers and writers in place of the
			// processors themselves.
			if (async && contextProcessors.length > 0) {
				int threadPrio = Thread.MAX_PRIORITY;
				String threadName = "JAsioAsync-" + asioDriver.getName();
				JAsioAsync asioAsync = new JAsioAsync(contextProcessors, threadManager, threadPrio, threadName);
				asioAsync.start();
				apList = new ArrayList<AudioProcessor>(asioReaderList.size() + asioWriterList.size() + 1);
				apList.addAll(asioReaderList);
				apList.add(asioAsync);
				apList.addAll(asioWriterList);
			} else {
				apList = new ArrayList<AudioProcessor>(asioReaderList.size() + contextProcessors.length + asioWriterList.size());
				apList.addAll(asioReaderList);
				for (AudioProcessor cp : contextProcessors) {
					apList.add(cp);
				}
				apList.addAll(asioWriterList);
			}
			AudioProcessor[] audioProcessors = apList.toArray(new AudioProcessor[apList.size()]);

			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Creating AsioDriverHandler: driver=" + asioDriverName 
						+ ", bufferSize=" + bufferSize + ", frameRate=" + frameRate
						+ ", processors=" + audioProcessors.length);
			}
			if (logger.isLoggable(Level.FINER)) {
				for (int i=0; i<audioProcessors.length; i++) {
					logger.finer(" - AudioProcessor #" + i + ": " + audioProcessors[i]);
				}
			}
	
			// set driver handler and created audio processors ...
			if (config.isDebug()) {
				asioDriverHandler = new DebugAsioAudioDriverHandler(this, asioDriver, bufferSize, frameRate, clock, audioProcessors);
			} else {
				asioDriverHandler = new AsioAudioDriverHandler(this, asioDriver, bufferSize, frameRate, clock, audioProcessors);
			}
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("AsioDriverHandler created: " + asioDriverHandler);
			}
			// The handler is registered before buffers are created and the driver starts, so it is
			// in place for the first callback.
			asioDriver.addAsioDriverListener(asioDriverHandler);
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Creating ASIO buffers: driver=" + asioDriverName
						+ ", bufferSize=" + bufferSize
						+ ", inputChannels=" + asioSourceList.size()
						+ ", outputChannels=" + asioTargetList.size());
			}
			asioDriver.createBuffers(channelsToInit);			
			if (logger.isLoggable(Level.FINER)) {
				int index = 0;
				for (Iterator<AsioChannel> iter = channelsToInit.iterator(); iter.hasNext(); ) {
					AsioChannel channel = iter.next();
					logger.finer("AsioChannel #" + (index) + ": " + channel + ", buffer=" + channel.getByteBuffer());
					index++;
				}
			}
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Starting ASIO driver: " + asioDriverName);
			}
			asioDriver.start();			
			// The wrapper is marked started only after driver.start succeeds. Success is set
			// before startAudioEngines, so a failure there is rethrown without tearing down the
			// driver.
			syncGroupWrapper.setStarted(true);
			success = true;
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("ASIO driver started: " + asioDriverName);
			}
			
			startAudioEngines(audioContext);
		} catch (AudioException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw e;
		} catch(Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new AudioException(e);
		} finally {
			if (!success) {
				try {
					deactivateAsioDriver(support);
				} catch(Exception e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Does nothing when nothing is claimed, or when the given support is not the current one.
	 * Otherwise it closes the driver outside the lock, shuts down the handler's processors, clears
	 * the claim fields and resets the support.
	 */
	protected void deactivateAsioDriver(AsioAudioSupport support) throws AudioException {
		JAsioDriverManager driverManager;
		AsioDriver driver;
		synchronized(this) {
			driverManager = asioDriverManager;
			driver = asioDriver;
			// All three null means neither prepare nor start left anything to undo.
			if (driver == null && asioSyncGroup == null && asioAudioSupport == null) {
				return;
			}
			if (support != asioAudioSupport) {
				if (logger.isLoggable(Level.FINER)) {
					logger.finer("Ignored invalid AsioAudioSupport: " + support + " != " + asioAudioSupport);
				}
				return;
			}
		}
		if (driver != null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Stopping ASIO driver: " + asioDriverName);
			}
			// Prefers the manager that opened the driver, falling back to unloading it directly.
			if (driverManager != null) {
				driverManager.closeAsioDriver(driver);
			} else {
				driver.shutdownAndUnloadDriver();
			}
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("ASIO driver stopped: " + asioDriverName);
			}
		}
		AsioAudioDriverHandler handler = asioDriverHandler;
		if (handler != null) {
			handler.shutdownAudioProcessors();
		}
		synchronized(this) {
			asioDriver = null;
			asioDriverManager = null;
			asioDriverHandler = null;
			audioContext = null;
			asioSyncGroup = null;
			asioAudioSupport = null;
		}
		if (support != null) {
			support.reset();
		}
	}
	
	/**
	 * Only logged; latency changes do not alter the running setup.
	 */
	protected void latenciesChanged(int inputLatency, int outputLatency) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("TODO ? latenciesChanged:" 
					+ " driver=" + asioDriverName
					+ ", inputLatency=" + inputLatency
					+ ", outputLatency=" + outputLatency);
		}
	}

	protected void resyncRequest() {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("TODO ? resyncRequest: driver=" + asioDriverName);
		}
	}

	/**
	 * Reset, buffer size and sample rate notifications all restart the engines with the current
	 * context. Any Throwable goes to handleError, which tears the driver down.
	 */
	protected void resetRequest() {
		try {
			this.restartAudioEngines(audioContext);
		} catch(Throwable e) {
			handleError(e);
		}
	}
	
	protected void bufferSizeChanged(int bufferSize) {
		try {
			this.restartAudioEngines(audioContext);
		} catch(Throwable e) {
			handleError(e);
		}
	}
	
	protected void sampleRateChanged(double sampleRate) {
		try {
			this.restartAudioEngines(audioContext);
		} catch(Throwable e) {
			handleError(e);
		}
	}

	/**
	 * Errors raised while the driver swaps buffers are handled the same way as failed restarts.
	 */
	protected void bufferSwitchError(Throwable e) {
		handleError(e);
	}
	
	/**
	 * Logs the error, then deactivates with the current support; the current support always
	 * matches, so the teardown is never ignored as a stale request.
	 */
	protected void handleError(Throwable e) {
		logger.log(Level.SEVERE, e.getMessage(), e);
		try {
			// make sure engine is deactivated after an error
			deactivateAsioDriver(asioAudioSupport);
		} catch(Throwable e2) {
			logger.log(Level.SEVERE, e2.getMessage(), e2);
			AsioDriver driver = this.asioDriver;
			if (driver != null) {
				try {
					// last resort: unload the driver directly
					driver.shutdownAndUnloadDriver();
				} catch(Throwable e3) {
					logger.log(Level.SEVERE, e3.getMessage(), e3);
				}
			}
		}
	}
	
}
