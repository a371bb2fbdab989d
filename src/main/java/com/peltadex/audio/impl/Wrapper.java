/*
 * Holds the runtime state of one AudioSyncGroup: its engine, negotiated frame rate and buffer
 * size, lifecycle flags, port wrappers, and extra processors placed before and after the group.
 * The constructor mirrors each group port with a wrapper port of the same channel count, index for
 * index. Once the ports have sample buffer proxies and the rate and size are set,
 * createAudioProcessors checks every buffer against those values and assembles the ordered chain:
 * pre-processors, the group's own processor, then post-processors.
 */
package com.peltadex.audio.impl;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioEngine;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioInputPort;
import com.peltadex.audio.AudioOutputPort;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.audio.AudioSyncGroup;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Wrapper
{

	private static final Logger logger = Logger.getLogger(Wrapper.class
			.getName());
	private final AudioSyncGroup group;
	private boolean prepared;
	private boolean started;
	private AudioEngine audioEngine;
	/**
	 * -1 marks an unset value for both rate and size; validateSampleBuffer rejects anything not
	 * above zero, so both must be set before processors are created.
	 */
	private float frameRate;
	private int bufferSize;
	private WrapperInputPort[] inputPorts;
	private WrapperOutputPort[] outputPorts;
	/**
	 * Kept in insertion order, which is the order these processors appear in the built chain.
	 */
	private List preProcessors;
	private List postProcessors;
	private SyncManagerProxy syncManagerProxy;

	protected Wrapper(AudioSyncGroup group)
	{

		this.group = group;
		this.prepared = false;
		this.started = false;
		// If the group reports no engine, setAudioEngine can supply one later; otherwise only that
		// same engine is accepted.
		this.audioEngine = group.getAudioEngine();
		this.frameRate = -1;
		this.bufferSize = -1;
		this.preProcessors = new LinkedList();
		this.postProcessors = new LinkedList();

		final int inputCount = group.getInputPortCount();
		// The port arrays are sized once here and never reassigned, so index i always matches the
		// group's port i.
		this.inputPorts = new WrapperInputPort[inputCount];
		for (int i = 0; i < inputCount; i++)
		{
			final AudioInputPort port = group.getInputPortAt(i);
			final int channels = port.getChannels();
			this.inputPorts[i] = new WrapperInputPort(this, channels, port);
		}

		final int outputCount = group.getOutputPortCount();
		this.outputPorts = new WrapperOutputPort[outputCount];
		for (int i = 0; i < outputCount; i++)
		{
			final AudioOutputPort port = group.getOutputPortAt(i);
			final int channels = port.getChannels();
			this.outputPorts[i] = new WrapperOutputPort(this, channels, port);
		}
	}

	public String toString()
	{

		return super.toString() + "[group=" + group + "]";
	}

	public final AudioSyncGroup getGroup()
	{

		return this.group;
	}

	public AudioEngine getAudioEngine()
	{

		return this.audioEngine;
	}

	public void setAudioEngine(AudioEngine audioEngine)
	{

		// Setting the same engine again does nothing; replacing a non-null engine with any other
		// value, null included, throws.
		if (this.audioEngine == audioEngine)
		{
			return;
		}
		if (this.audioEngine != null)
		{
			throw new IllegalStateException(
					"Another AudioEngine is already responsible: "
							+ this.audioEngine);
		}
		this.audioEngine = audioEngine;
	}

	public float getFrameRate()
	{

		return this.frameRate;
	}

	public void setFrameRate(float frameRate)
	{

		this.frameRate = frameRate;
	}

	public int getBufferSize()
	{

		return this.bufferSize;
	}

	public void setBufferSize(int bufferSize)
	{

		this.bufferSize = bufferSize;
	}

	public int getInputPortCount()
	{

		return this.inputPorts.length;
	}

	public WrapperInputPort getInputPortAt(int index)
	{

		return this.inputPorts[index];
	}

	public WrapperInputPort getInputPort(AudioInputPort audioPort)
	{

		// Matches by identity, not equals; returns null when no wrapper port wraps that exact
		// object.
		for (int i = 0; i < this.inputPorts.length; i++)
		{
			if (this.inputPorts[i].getAudioPort() == audioPort)
			{
				return this.inputPorts[i];
			}
		}
		return null;
	}

	public int getOutputPortCount()
	{

		return this.outputPorts.length;
	}

	public WrapperOutputPort getOutputPortAt(int index)
	{

		return this.outputPorts[index];
	}

	public WrapperOutputPort getOutputPort(AudioOutputPort audioPort)
	{

		for (int i = 0; i < this.outputPorts.length; i++)
		{
			if (this.outputPorts[i].getAudioPort() == audioPort)
			{
				return this.outputPorts[i];
			}
		}
		return null;
	}

	public boolean isPrepared()
	{

		return this.prepared;
	}

	public void setPrepared(boolean prepared)
	{

		this.prepared = prepared;
	}

	public boolean isStarted()
	{

		return this.started;
	}

	public void setStarted(boolean started)
	{

		this.started = started;
	}

	public ProcessorProxy[] getPreProcessors()
	{

		// Returns a fresh array, so changing it does not affect the registered list.
		return (ProcessorProxy[]) this.preProcessors
				.toArray(new ProcessorProxy[this.preProcessors.size()]);
	}

	public ProcessorProxy[] getPostProcessors()
	{

		return (ProcessorProxy[]) this.postProcessors
				.toArray(new ProcessorProxy[this.postProcessors.size()]);
	}

	public void addPreProcessor(ProcessorProxy processorProxy)
	{

		this.preProcessors.add(processorProxy);
	}

	public void addPostProcessor(ProcessorProxy processorProxy)
	{

		this.postProcessors.add(processorProxy);
	}

	public SyncManagerProxy getSyncManagerProxy()
	{

		return this.syncManagerProxy;
	}

	public void setSyncManagerProxy(SyncManagerProxy syncManagerProxy)
	{

		this.syncManagerProxy = syncManagerProxy;
	}

	public void validateSampleBuffer(final SampleBuffer sb)
			throws AudioException
	{

		// Unset rate or size fails first, so a mismatch message never reports the -1 default.
		if (this.frameRate <= 0)
		{
			throw new AudioException("Invalid frame rate: group=" + this.group
					+ ", frameRate=" + this.frameRate);
		}

		if (this.bufferSize <= 0)
		{
			throw new AudioException("Invalid buffer size: group=" + this.group
					+ ", bufferSize=" + this.bufferSize);
		}

		final float rate = sb.getFrameRate();
		// Compared exactly, with no tolerance for rounding.
		if (rate != this.frameRate)
		{
			throw new AudioException("Invalid frame rate: " + rate + " != "
					+ this.frameRate + ", group=" + this.group + ", buffer="
					+ sb);
		}

		final int channels = sb.getChannels();
		final int samples = sb.getSamples();
		// Example: 1024 samples over 2 channels is 512 frames, which must equal bufferSize;
		// integer division drops any partial frame.
		final int frames = samples / channels;

		if (frames != this.bufferSize)
		{
			throw new AudioException("Invalid buffer size: " + frames + " != "
					+ this.bufferSize + ", group=" + this.group + ", buffer="
					+ sb);
		}
	}

	public AudioProcessor[] createAudioProcessors() throws AudioException
	{

		final AudioSyncGroup group = this.getGroup();

		// preparing input buffer proxies

		final int inputCount = this.getInputPortCount();
		final SampleBuffer[] inputBuffers = new SampleBuffer[inputCount];
		for (int i = 0; i < inputCount; i++)
		{

			final WrapperInputPort inputPort = this.getInputPortAt(i);
			final WrapperOutputPort sourcePort = inputPort.getSourcePort();
			// An unconnected input gets a null slot, which validation skips and the group receives
			// unchanged.
			if (sourcePort == null)
			{
				inputBuffers[i] = null;
			} else
			{
				final SampleBufferProxy bufferProxy = inputPort
						.getSampleBufferProxy();
				// A connected input without a buffer proxy is an error rather than a null slot.
				if (bufferProxy == null)
				{
					throw new AudioException(
							"SampleBufferProxy not available for port: "
									+ inputPort.getAudioInputPort());
				}
				inputBuffers[i] = bufferProxy.getSampleBuffer();
			}
		}

		// preparing output buffer proxies

		final int outputCount = this.getOutputPortCount();
		final SampleBuffer[] outputBuffers = new SampleBuffer[outputCount];
		for (int i = 0; i < outputCount; i++)
		{
			final WrapperOutputPort outputPort = this.getOutputPortAt(i);
			final SampleBufferProxy bufferProxy = outputPort
					.getSampleBufferProxy();
			// Every output needs a proxy, whether connected or not.
			if (bufferProxy == null)
			{
				throw new AudioException(
						"SampleBufferProxy not available for port: "
								+ outputPort.getAudioOutputPort());
			}
			outputBuffers[i] = bufferProxy.getSampleBuffer();
		}

		if (logger.isLoggable(Level.FINE))
		{
			logger.fine("Creating AudioProcessor: group=" + group
					+ ", inputBuffers=" + inputBuffers.length + ", outputBuffers="
					+ outputBuffers.length);
			if (logger.isLoggable(Level.FINER))
			{
				for (int i = 0; i < inputBuffers.length; i++)
				{
					logger.finer(" - InputBuffer #" + i + ": "
							+ inputBuffers[i]);
				}
				for (int i = 0; i < outputBuffers.length; i++)
				{
					logger.finer(" - OutputBuffer #" + i + ": "
							+ outputBuffers[i]);
				}
			}
		}

		// validation

		for (int i = 0; i < inputBuffers.length; i++)
		{
			if (inputBuffers[i] != null)
			{
				this.validateSampleBuffer(inputBuffers[i]);
			}
		}
		for (int i = 0; i < outputBuffers.length; i++)
		{
			// Unlike inputs, outputs may never have a null buffer.
			if (outputBuffers[i] == null)
			{
				throw new AudioException("Output sample buffer not available: group="
						+ group + ", index=" + i);
			}
			this.validateSampleBuffer(outputBuffers[i]);
		}

		// creating AudioProcessor instance from pre-processors, AudioSyncGroup
		// and post-processors

		final AudioProcessor ap = group.createAudioProcessor(inputBuffers,
				outputBuffers);

		if (logger.isLoggable(Level.FINER))
		{
			logger.finer(" - AudioProcessor: " + ap);
		}

		// The group's processor is created before the pre-processors are fetched, though it sits
		// after them in the result; a null group processor is simply left out.
		final List list = new LinkedList();
		// Fetching a proxy's processor can trigger lazy setup elsewhere, such as creation of a
		// shared SyncManager.
		final AudioProcessor[] preProcessors = this.createPreProcessors();
		for (int i = 0; i < preProcessors.length; i++)
		{
			list.add(preProcessors[i]);
		}
		if (ap != null)
		{
			list.add(ap);
		}
		final AudioProcessor[] postProcessors = this.createPostProcessors();
		for (int i = 0; i < postProcessors.length; i++)
		{
			list.add(postProcessors[i]);
		}
		return (AudioProcessor[]) list
				.toArray(new AudioProcessor[list.size()]);
	}

	public AudioProcessor[] createPreProcessors() throws AudioException
	{

		final List list = new LinkedList();
		// Null proxies and proxies that yield no processor are skipped, so the result may be
		// shorter than the registered list.
		for (final Iterator i = this.preProcessors.iterator(); i.hasNext();)
		{
			final ProcessorProxy processorProxy = (ProcessorProxy) i.next();
			if (processorProxy != null)
			{
				final AudioProcessor ap = processorProxy.getAudioProcessor();
				if (ap != null)
				{
					list.add(ap);
				}
			}
		}
		return (AudioProcessor[]) list
				.toArray(new AudioProcessor[list.size()]);
	}

	public AudioProcessor[] createPostProcessors() throws AudioException
	{

		final List list = new LinkedList();
		// Same filtering as createPreProcessors, applied to the post-processor list.
		for (final Iterator i = this.postProcessors.iterator(); i.hasNext();)
		{
			final ProcessorProxy processorProxy = (ProcessorProxy) i.next();
			if (processorProxy != null)
			{
				final AudioProcessor ap = processorProxy.getAudioProcessor();
				if (ap != null)
				{
					list.add(ap);
				}
			}
		}
		return (AudioProcessor[]) list
				.toArray(new AudioProcessor[list.size()]);
	}
}
