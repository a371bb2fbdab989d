/*
 * Abstract group that binds a fixed set of input and output ports under a name, optionally with an
 * engine, and lets subclasses build a processor from sample buffers. Ports are found by position
 * or by identity, and the port arrays are stored as passed in.
 */
package com.peltadex.audio;

import com.dravivik.util.sound.SampleBuffer;

public abstract class AudioSyncGroup {
    protected final String name;
    private final AudioInputPort[] inputs;
    private final AudioOutputPort[] outputs;
    private final AudioEngine engine;

    public AudioSyncGroup (String name, AudioInputPort[] inputPorts, AudioOutputPort[] outputPorts) {
        // Passes a null engine, so getAudioEngine returns null for groups built this way.
        this(name, inputPorts, outputPorts, (AudioEngine)null);
    }

    public AudioSyncGroup (String name, AudioInputPort[] inputPorts, AudioOutputPort[] outputPorts, AudioEngine engine) {
        this.name = name;
        inputs = inputPorts;
        outputs = outputPorts;
        this.engine = engine;
    }

    @Override
    public String toString () {
        // Object's class-and-hash text followed by the name in brackets.
        return super.toString() + "[" + name + "]";
    }

    public final String getName () {
        return name;
    }

    public final int getInputPortCount () {
        return inputs.length;
    }

    /**
     * An index outside 0 to count minus 1 throws ArrayIndexOutOfBoundsException.
     */
    public final AudioInputPort getInputPortAt (int index) {
        return inputs[index];
    }

    /**
     * Compares by identity, not equals, and returns the first matching position, or -1 when no
     * slot holds this exact port.
     */
    public final int getInputPortIndex (AudioInputPort port) {
        for (int i = 0; i < inputs.length; i++) {
            if (port == inputs[i]) {
                return i;
            }
        }

        return -1;
    }

    public final int getOutputPortCount () {
        return outputs.length;
    }

    public final AudioOutputPort getOutputPortAt (int index) {
        return outputs[index];
    }

    /**
     * Same identity search over the outputs, with -1 when the port is not in this group.
     */
    public final int getOutputPortIndex (AudioOutputPort port) {
        for (int i = 0; i < outputs.length; i++) {
            if (port == outputs[i]) {
                return i;
            }
        }

        return -1;
    }

    public final AudioEngine getAudioEngine () {
        return engine;
    }

    /**
     * Each subclass turns the given input and output buffers into its processor; a failure
     * surfaces as AudioException.
     */
    public abstract AudioProcessor createAudioProcessor (SampleBuffer[] inputBuffers, SampleBuffer[] outputBuffers) throws AudioException;
}
