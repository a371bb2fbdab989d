/*
 * Provides a device with a left input, a right input and a stereo output that all share one
 * AudioSupportImpl. That support lazily creates a single sync group covering all three ports and
 * drops it on deactivate. The group builds a StereoJoiner from the buffers it receives, standing
 * in a silent buffer when exactly one input is missing.
 */
package com.peltadex.audio.common;

import com.dravivik.util.sound.DoubleArraySampleBuffer;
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
import com.peltadex.studio.Device;
import com.peltadex.studio.DeviceProvider;
import com.peltadex.studio.StudioException;

import javax.swing.Icon;

public class StereoJoinerDevice extends Device {
	
	private static final String PORT_LEFT_IN="Left-In";
	
	private static final String PORT_RIGHT_IN="Right-In";
	
	private static final String PORT_STEREO_OUT="Stereo-Out";
	
	/**
	 * Initialised before the constructor body runs, so it can be handed to the ports created
	 * there.
	 */
	private final AudioSupportImpl support=new AudioSupportImpl();
	
	private final AudioInputPort leftInputPort;
	
	private final AudioInputPort rightInputPort;
	
	private final AudioOutputPort stereoOutputPort;

	
	protected class AudioSupportImpl extends AudioSupport {
		
		
		private AudioSyncGroup syncGroup;

		/**
		 * Drops the cached group so the next getAudioSyncGroup call builds a fresh one.
		 */
		public synchronized void reset() {
			
			if(syncGroup!=null){
				
				syncGroup=null;
				
			}
			
		}
		

		/**
		 * Returns the same group whichever port asks, creating it on the first call; synchronized
		 * so concurrent first calls cannot create two groups.
		 */
		public synchronized AudioSyncGroup getAudioSyncGroup(AudioPort port) {

			if(syncGroup==null){
				
				syncGroup=new SyncGroupImpl(
						StereoJoinerDevice.this.getName(), 
						new AudioInputPort[]{leftInputPort, rightInputPort},
						new AudioOutputPort[]{stereoOutputPort}
					);
				
			}
			
			return syncGroup;
			
		}

	}

	
	protected class SyncGroupImpl extends AudioSyncGroup {
		
		
		public SyncGroupImpl(
				String name, 
				AudioInputPort[] inputPorts,
				AudioOutputPort[] outputPorts
				) {
			
			super(name, inputPorts, outputPorts);

		}

		/**
		 * Expects exactly two input buffers (left, right) and one output buffer, matching the port
		 * arrays given to the group.
		 */
		public AudioProcessor createAudioProcessor(SampleBuffer[] in,
				SampleBuffer[] out) throws AudioException {

			if(in.length!=2)
				throw new AudioException("Invalid number of input buffers: "+in.length+" != "+2);

			if(out.length!=1)
				throw new AudioException("Invalid number of output buffers: "+out.length+" != "+1);
			
			SampleBuffer l=in[0], r=in[1];
			
			SampleBuffer s=out[0];
			
			// Returns null, meaning no processor, when there is no output buffer or neither input
			// has a buffer.
			if(s==null)
				return null;
			
			if(l==null && r==null)
				return null;
			
			// a missing side is replaced by a silent mono buffer
			if(l==null){
				
				int n=r.getSamples();
				l=new DoubleArraySampleBuffer(1, n, r.getFrameRate(), new double[n]);
				
			}

			
			if(r==null){
				
				int n=l.getSamples();
				r=new DoubleArraySampleBuffer(1, n, l.getFrameRate(), new double[n]);
				
			}
			
			return new StereoJoiner(l, r, s);
			
		}

		
	}
	

	/**
	 * Ports are created after super and registered in the order left, right, stereo output.
	 */
	public StereoJoinerDevice(DeviceProvider provider, String name, Icon iconColor16) throws StudioException {
		
		super(provider, name);
		
		setIconColor16(iconColor16);
		
		leftInputPort=new AudioInputPort(PORT_LEFT_IN, AudioInputPortType.LEFT, support);
		rightInputPort=new AudioInputPort(PORT_RIGHT_IN, AudioInputPortType.RIGHT, support);
		stereoOutputPort=new AudioOutputPort(PORT_STEREO_OUT, AudioOutputPortType.STEREO, support);
		
		addPort(leftInputPort);
		addPort(rightInputPort);
		addPort(stereoOutputPort);
		
	}

	
	protected void activate() throws StudioException {
	}

	/**
	 * Clears the cached sync group so a later activation builds a new one.
	 */
	protected void deactivate() throws StudioException {
		support.reset();
	}

	
	protected void applyProperty(String key, String value) {
	}


}
