/*
 * Provides a studio device that splits one stereo input into separate left and right outputs. The
 * constructor creates and registers its three ports, all backed by one AudioSupportImpl. The first
 * getAudioSyncGroup call builds a single SyncGroupImpl linking the stereo input to both outputs,
 * and later calls return that same group until deactivate resets it. The group's
 * createAudioProcessor checks the buffer counts and wraps the buffers in a StereoSplitter, or
 * returns null when there is nothing to process.
 */
package com.peltadex.audio.common;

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

public class StereoSplitterDevice extends Device {

    private static final String PORT_STEREO_IN = "Stereo-In";
    private static final String PORT_LEFT_OUT = "Left-Out";
    private static final String PORT_RIGHT_OUT = "Right-Out";
    
    /**
     * Shared by all three ports, so whichever port asks, they resolve to the same sync group.
     */
    private final AudioSupportImpl support = new AudioSupportImpl();
    private final AudioInputPort stereoInputPort;
    private final AudioOutputPort leftOutputPort;
    private final AudioOutputPort rightOutputPort;
    
    public StereoSplitterDevice(DeviceProvider provider, String name,
        Icon iconColor16) throws StudioException {
        
        super(provider, name);
        
        setIconColor16(iconColor16);

        stereoInputPort = new AudioInputPort(PORT_STEREO_IN,
            AudioInputPortType.STEREO, support);
        leftOutputPort = new AudioOutputPort(PORT_LEFT_OUT,
            AudioOutputPortType.LEFT, support);
        rightOutputPort = new AudioOutputPort(PORT_RIGHT_OUT,
            AudioOutputPortType.RIGHT, support);
        
        // Ports are registered input first, then left, then right.
        addPort(stereoInputPort);
        addPort(leftOutputPort);
        addPort(rightOutputPort);
    }
    
    /*
     * @see com.peltadex.studio.Device#applyProperty(java.lang.String, java.lang.String)
     */
    protected void applyProperty(String key, String value) {
        // NOP
    }

    /*
     * @see com.peltadex.studio.AbstractDevice#activate()
     */
    protected void activate() throws StudioException {
        // NOP
    }

    /*
     * @see com.peltadex.studio.AbstractDevice#deactivate()
     */
    protected void deactivate() throws StudioException {
        // Dropping the cached group makes the next getAudioSyncGroup call build a fresh one.
        support.reset();
    }
    
    // ===============================================================
    
    protected class AudioSupportImpl extends AudioSupport {

        /**
         * Created lazily on first request and cleared by reset; both accesses are synchronized on
         * this support object.
         */
        private AudioSyncGroup syncGroup;
        
        /*
         * @see com.peltadex.audio.AudioSupport#reset()
         */
        public synchronized void reset() {
            
            if (syncGroup != null) {
                syncGroup = null;
            }
        }

        /*
         * @see com.peltadex.audio.AudioSupport#getAudioSyncGroup(com.peltadex.audio.AudioPort)
         */
        public synchronized AudioSyncGroup getAudioSyncGroup(
            AudioPort port) {
            
            // The port argument is not used, so every port gets the same group. The output array
            // lists left before right, matching how createAudioProcessor reads out[0] as left and
            // out[1] as right.
            if (syncGroup == null) {
                syncGroup = new SyncGroupImpl(StereoSplitterDevice.this.getName(),
                    new AudioInputPort[] { stereoInputPort },
                    new AudioOutputPort[] { leftOutputPort, rightOutputPort });
            }
            
            return syncGroup;
        }
    }
    
    protected class SyncGroupImpl extends AudioSyncGroup {

        public SyncGroupImpl(String name, AudioInputPort[] inputPorts,
            AudioOutputPort[] outputPorts) {
            
            super(name, inputPorts, outputPorts);
        }

        /*
         * @see com.peltadex.audio.AudioSyncGroup#createAudioProcessor(com.dravivik.util.sound.SampleBuffer[], com.dravivik.util.sound.SampleBuffer[])
         */
        public AudioProcessor createAudioProcessor(SampleBuffer[] in,
            SampleBuffer[] out) throws AudioException {
            
            // Exactly one input buffer and two output buffers are required. Any other count
            // throws, for example "Invalid number of output buffers: 1 != 2".
            if (in.length != 1) {
                throw new AudioException(
                    "Invalid number of input buffers: " + in.length 
                    + " != " + 1);
            }
            if (out.length != 2) {
                throw new AudioException(
                    "Invalid number of output buffers: " + out.length 
                    + " != " + 2);
            }

            final SampleBuffer stereoInput = in[0];
            final SampleBuffer leftOutput = out[0];
            final SampleBuffer rightOutput = out[1];
            
            // optimize:
            if (stereoInput == null) {
                return null;
            }
            // With no input buffer, or with neither output present, no processor is created and
            // null is returned. A single missing output is allowed because StereoSplitter skips
            // null outputs.
            if (leftOutput == null && rightOutput == null) {
                return null;
            }
            
            return new StereoSplitter(stereoInput, leftOutput, rightOutput);
        }
    }
}
