/*
 * Binds a group's audio input and output ports to caller-supplied sample buffers and creates the
 * single WaxLabAudioProcessor for them, registering it with the shared SyncMediator. It also
 * offers helpers that build joiners and splitters between mono and multi-channel buffers, allocate
 * play and dummy buffers, and check or log timecode models. Joiners are shared: setupAudioJoiner
 * reuses a recorded joiner whose inputs match and counts its users, and releaseAudioJoiner drops
 * it from the list once that count falls below one. createAudioProcessor attaches buffers to the
 * ports, and dispose detaches them again.
 */
package com.peltadex.waxlab.impl;

import com.dravivik.util.Platform;
import com.dravivik.util.sound.DoubleArraySampleBuffer;
import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.audio.AudioSyncGroup;
import com.peltadex.audio.common.AudioClearer;
import com.peltadex.audio.common.StereoJoiner;
import com.peltadex.audio.common.StereoSplitter;
import com.peltadex.audio.common.SurroundJoiner;
import com.peltadex.audio.common.SurroundSplitter;
import com.peltadex.midi.MidiAction;
import com.peltadex.midi.MidiMapping;
import com.peltadex.model.TimecodeModel;
import com.peltadex.waxlab.WaxLab;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

public class WaxLabAudioSyncGroup extends AudioSyncGroup {

    private static final Logger logger = Platform.getLogger(WaxLabAudioSyncGroup.class);

    /**
     * Initial value of audioShutdownTimeout, which setAudioShutdownTimeout can replace.
     */
    private static final int DEFAULT_AUDIO_SHUTDOWN_TIMEOUT = 1000;

    /**
     * Shared empty array handed to the WaxLabAudioProcessor constructor in createAudioProcessor,
     * in place of a processor list, so no array is allocated per call.
     */
    protected static final AudioProcessor[] NO_PROCS = new AudioProcessor[0];

    //********************************************************************************************
    //  MidiMappingInfo
    //********************************************************************************************

    protected static class MidiMappingInfo {

        final WaxLabMidiSupport waxLabMidiSupport;
        final WaxLabMidiInputPort midiInputPort;
        final MidiMapping midiMapping;
        final MidiAction midiAction;

        /**
         * Stores the four references as given; all fields are final, so an instance is a fixed
         * bundle of MIDI support object, input port, mapping and action that travel together.
         */
        public MidiMappingInfo(
                final WaxLabMidiSupport waxLabMidiSupport,
                final WaxLabMidiInputPort midiInputPort,
                final MidiMapping midiMapping,
                final MidiAction midiAction) {

            this.waxLabMidiSupport = waxLabMidiSupport;
            this.midiInputPort = midiInputPort;
            this.midiMapping = midiMapping;
            this.midiAction = midiAction;

        }

    }

    //********************************************************************************************
    //  Members
    //********************************************************************************************

    private final WaxLabAudioInputPort[] waxLabAudioInputPorts;

    /**
     * These are the same arrays passed to the superclass, kept with their concrete types so
     * createAudioProcessor and dispose can set buffers and clearers without casting.
     */
    private final WaxLabAudioOutputPort[] waxLabAudioOutputPorts;

    private final WaxLabDevice device;

    private final WaxLab waxLab;

    final SyncMediator syncMediator;

    /**
     * Null until createAudioProcessor succeeds; once set, any later createAudioProcessor call
     * fails.
     */
    private WaxLabAudioProcessor waxLabAudioProcessor;

    private int audioShutdownTimeout = DEFAULT_AUDIO_SHUTDOWN_TIMEOUT;

    /**
     * Joiners handed out by setupAudioJoiner, each with its use count; every access synchronizes
     * on the list itself.
     */
    private final List audioJoinerInfos;

    Set handlerSet;

    List handlerList;

    List prepareList;

    long syncTime;

    long syncFramePos;

    //********************************************************************************************
    //  Constructor
    //********************************************************************************************

    protected WaxLabAudioSyncGroup(
            final String name,
            final WaxLabDevice device,
            final WaxLabAudioInputPort[] inputPorts,
            final WaxLabAudioOutputPort[] outputPorts,
            final SyncMediator syncMediator) {

        super(name, inputPorts, outputPorts);
        this.waxLabAudioInputPorts = inputPorts;
        this.waxLabAudioOutputPorts = outputPorts;
        this.device = device;
        // The WaxLab instance is read from the device once here and cached for getWaxLab.
        this.waxLab = device.getWaxLab();
        this.syncMediator = syncMediator;
        this.handlerSet = new HashSet();
        this.handlerList = new ArrayList();
        this.prepareList = new ArrayList();
        this.audioJoinerInfos = new ArrayList();

    }

    //********************************************************************************************
    //  Getters
    //********************************************************************************************

    protected final WaxLabDevice getDevice() {
        return device;
    }

    protected final WaxLab getWaxLab() {
        return waxLab;
    }

    protected final SyncMediator getSyncMediator() {
        return syncMediator;
    }

    //********************************************************************************************
    //  Dispose
    //********************************************************************************************


    protected void dispose() {
        // Detaches the buffers that createAudioProcessor attached so the ports stop referring to
        // them; output ports also lose their AudioClearer.
        int inputCount = waxLabAudioInputPorts.length;
        for (int i = 0; i < inputCount; i++) {
            WaxLabAudioInputPort port = waxLabAudioInputPorts[i];
            port.setBuffer(null);
        }

        int outputCount = waxLabAudioOutputPorts.length;
        for (int i = 0; i < outputCount; i++) {
            WaxLabAudioOutputPort port = waxLabAudioOutputPorts[i];
            port.setBuffer(null);
            port.setClearer(null);
        }
    }

    //********************************************************************************************
    //  WaxLabAudioProcessor
    //********************************************************************************************

    /**
     * Returns WaxLabAudioProcessor instance
     *
     * @return the waxLabAudioProcessor
     */
    public WaxLabAudioProcessor getWaxLabAudioProcessor() {
        return waxLabAudioProcessor;
    }

    /**
     * Create new WaxLabAudioProcessor instance
     *
     * @return new WaxLabAudioProcessor instance
     * @throws com.peltadex.audio.AudioException anything went wrong
     */
    public synchronized AudioProcessor createAudioProcessor(
            final SampleBuffer[] in, final SampleBuffer[] out) throws AudioException {

        // The method is synchronized, so two threads cannot both pass this check and build two
        // processors for the same ports.
        if (waxLabAudioProcessor != null) {
            throw new AudioException("WaxLabAudioProcessor is already initialized: " + this);
        }

        final int inputCount = in.length;
        final int outputCount = out.length;

        // Buffers are matched to ports by index, so each array must be exactly as long as its port
        // array.
        if (inputCount != waxLabAudioInputPorts.length) {
            throw new AudioException("Invalid number of input buffers: "
                    + inputCount + " != " + waxLabAudioInputPorts.length);
        }

        if (outputCount != waxLabAudioOutputPorts.length) {
            throw new AudioException("Invalid number of output buffers: "
                    + outputCount + " != " + waxLabAudioOutputPorts.length);
        }

        // A group with no ports at all gets no processor, and the field stays null.
        if (inputCount < 1 && outputCount < 1) {
            return null;
        }

        SampleBuffer buf;
        // Block length in frames comes from the first non-null buffer, inputs before outputs: an
        // interleaved stereo buffer of 1024 samples gives 1024 / 2 = 512 frames. Null buffers are
        // still stored on their ports but do not set the length.
        int bufFrames = -1;
        for (int i = 0; i < inputCount; i++) {
            WaxLabAudioInputPort port = waxLabAudioInputPorts[i];
            if (port.getBuffer() != null) {
                throw new AudioException("WaxLabAudioInputPort buffer is already initialized: "
                        + port);
            }

            buf = in[i];
            port.setBuffer(buf);
            if (bufFrames < 1 && buf != null) {
                bufFrames = buf.getSamples() / buf.getChannels();
            }
        }

        for (int i = 0; i < outputCount; i++) {
            final WaxLabAudioOutputPort port = waxLabAudioOutputPorts[i];
            if (port.getBuffer() != null) {
                throw new AudioException("WaxLabAudioOutputPort buffer is already initialized: "
                        + port);
            }

            buf = out[i];
            // Each output port gets an AudioClearer wrapping its buffer, created before the buffer
            // itself is attached.
            port.setClearer(new AudioClearer(buf));
            port.setBuffer(buf);

            if (bufFrames < 1 && buf != null) {
                bufFrames = buf.getSamples() / buf.getChannels();
            }
        }

        // If every buffer was null there is no block length to run with, so no processor is
        // created; the ports keep the buffers just set.
        if (bufFrames < 1) {
            return null;
        }

        String name = getName();
        waxLabAudioProcessor =
                new WaxLabAudioProcessor(this, name, bufFrames, in, out, NO_PROCS);
        // Registration comes after the field is set, so the mediator is handed the same instance
        // the caller receives.
        syncMediator.addWaxLabAudioProcessor(waxLabAudioProcessor);

        return waxLabAudioProcessor;
    }

    /**
     * Test timecode model if it contain some invalid samples.
     *
     * @param tcModel a timecode model under test
     * @return true if model contains no NaN samples
     */
    protected boolean testTimecodeModel(final TimecodeModel tcModel)
            throws IOException {

        logger.info("testTimecodeModel: " + tcModel);

        long samples = tcModel.getSamples();
        long nanCount = 0;
        double[] arr = new double[1];

        // Reads the model one sample at a time into a one-element array and counts NaN values;
        // only the first nine NaN indices are logged, because the count is tested after it is
        // incremented.
        for (long i = 0; i < samples; i++) {
            tcModel.get(i, arr, 0, 1);
            if (Double.isNaN(arr[0])) {
                nanCount++;
                if (nanCount < 10) {
                    logger.warning("NaN timecode sample: #" + i);
                }
            }
        }
        // A single NaN is enough to mark the model invalid.
        if (nanCount > 0) {
            logger.warning("Invalid timecode model: samples="
                    + samples + ", nanCount=" + nanCount);
            return false;
        }

        return true;
    }

    protected void dumpTimecodeModel(final TimecodeModel tcModel)
            throws IOException {

        logger.info("dumpTimecodeModel: " + tcModel);

        long samples = tcModel.getSamples();
        logger.info("Timecode samples: " + samples);

        double[] arr = new double[1];

        for (long i = 0; i < samples; i++) {
            tcModel.get(i, arr, 0, 1);
            // Each value is rounded to three decimals for the log: 0.12345 becomes round(123.45) =
            // 123, then 0.123.
            logger.info("Timecode sample #" + i + " = "
                    + Math.round(arr[0] * 1000) / 1000.0);
        }

    }

    /**
     * Setup audio joiner with specified input audio signals
     *
     * @param recPorts audio input ports
     * @return audio joiner with output samples buffer
     * @throws com.peltadex.audio.AudioException anything went wrong
     */
    protected WaxLabAudioJoinerInfo setupAudioJoiner(final WaxLabAudioInputPort[] recPorts)
            throws AudioException {

        // One input port per output channel; an empty array yields null rather than a joiner.
        int channels = recPorts.length;
        if (channels < 1) {
            return null;
        }

        int bufFrames = -1;
        float bufRate = -1;

        WaxLabAudioInputPort port;
        SampleBuffer buffer;
        SampleBuffer[] inputs = new SampleBuffer[channels];
        // Only mono buffers are accepted. The first one fixes the frame count, and the first one
        // with that count fixes the rate. A port that is null, unbuffered, multi-channel, or
        // differs in length or rate leaves its slot null: with mono buffers of 512, 512 and 256
        // samples at one rate, the third slot stays null.
        for (int i = 0; i < channels; i++) {
            port = recPorts[i];
            if (port != null) {
                buffer = port.getBuffer();
                if (buffer != null && buffer.getChannels() == 1) {
                    int frames = buffer.getSamples();
                    if (bufFrames < 1) {
                        bufFrames = frames;
                    }
                    if (frames == bufFrames) {
                        float rate = buffer.getFrameRate();
                        if (bufRate <= 0) {
                            bufRate = rate;
                        }
                        if (rate == bufRate) {
                            inputs[i] = buffer;
                        }
                    }
                }
            }
        }

        // No usable mono buffer was found, so there is nothing to join.
        if (bufFrames < 1 || bufRate <= 0) {
            return null;
        }

        WaxLabAudioJoinerInfo joinerInfo = null;
        // Lookup and creation both happen under the list lock, so two callers with the same inputs
        // share one joiner instead of each adding one.
        synchronized (audioJoinerInfos) {
            WaxLabAudioJoinerInfo inst;
            int num = audioJoinerInfos.size();
            for (int i = 0; i < num; i++) {
                inst = (WaxLabAudioJoinerInfo) audioJoinerInfos.get(i);
                // The array that still holds nulls is what gets stored and compared here, not the
                // copy with silent fillers.
                if (inst.sameInputs(inputs)) {
                    joinerInfo = inst;
                    break;
                }
            }

            if (joinerInfo == null) {

                // Create real inputs (no nulls!)...
                SampleBuffer[] inputsNotNull = inputs;
                // Empty slots are filled with one shared zeroed mono buffer of the same rate and
                // length, so the joiner reads silence there; the array is copied only when a gap
                // exists, leaving the stored inputs untouched.
                for (int i = 0; i < channels; i++) {
                    if (inputs[i] == null) {
                        SampleBuffer dummy = createDummyBuffer(bufRate, 1, bufFrames);
                        inputsNotNull = new SampleBuffer[channels];
                        for (int k = 0; k < channels; k++) {
                            buffer = inputs[k];
                            inputsNotNull[k] = (buffer != null) ? buffer : dummy;
                        }
                        break;
                    }
                }

                // The output has one channel per port and the same frame count: 6 ports of 512
                // frames give a 3072-sample buffer.
                SampleBuffer output = createJoinBuffer(bufRate, channels, bufFrames);
                AudioProcessor joiner = createAudioJoiner(inputsNotNull, output);

                joinerInfo = new WaxLabAudioJoinerInfo(inputs, output, joiner);
                audioJoinerInfos.add(joinerInfo);
            }
            // Counts every caller, whether the joiner is new or reused, so each call needs a
            // matching releaseAudioJoiner.
            joinerInfo.usedCount++;

            return joinerInfo;
        }
    }

    /**
     * Decrements the use count and forgets the joiner when no users remain, so the next
     * setupAudioJoiner with those inputs builds a new one. A null argument is ignored, matching
     * the null that setupAudioJoiner can return.
     */
    protected synchronized void releaseAudioJoiner(final WaxLabAudioJoinerInfo joinerInfo) {
        if (joinerInfo == null) {
            return;
        }
        synchronized (audioJoinerInfos) {
            joinerInfo.usedCount--;
            if (joinerInfo.usedCount < 1) {
                audioJoinerInfos.remove(joinerInfo);
            }
        }
    }

    protected SampleBuffer createJoinBuffer(
            final float frameRate, final int channels, final int bufFrames) {
        // Interleaved buffer of channels × frames samples, zero-filled because new Java arrays
        // start at zero.
        int samples = channels * bufFrames;
        return new DoubleArraySampleBuffer(
                channels, samples, frameRate, new double[samples]);
    }

    protected SampleBuffer createDummyBuffer(
            final float frameRate, final int channels, final int bufFrames) {

        // Same layout as createJoinBuffer; setupAudioJoiner uses it with one channel as silent
        // input for empty slots.
        int samples = channels * bufFrames;
        return new DoubleArraySampleBuffer(
                channels, samples, frameRate, new double[samples]);
    }

    /**
     * Creates new audio joiner
     *
     * @param in audio
     * @param out audio
     * @return new audio joiner
     * @throws com.peltadex.audio.AudioException anything went wrong
     */
    protected AudioProcessor createAudioJoiner(
            final SampleBuffer[] in, final SampleBuffer out)
            throws AudioException {

        // The output's channel count picks the joiner: exactly two uses StereoJoiner, and any
        // other count, including one, uses SurroundJoiner.
        int channels = out.getChannels();
        if (in.length != channels) {
            throw new AudioException("Invalid number of input channels: "
                    + in.length + " != " + channels);
        }

        return (channels == 2)
                ? new StereoJoiner(in[0], in[1], out)
                : new SurroundJoiner(in, out);
    }

    protected DoubleArraySampleBuffer createPlayBuffer(
            final SampleBuffer buf, final int channels,
            final int frames, final float rate) {

        // Example: 2 channels of 512 frames give 1024 samples, so a DoubleArraySampleBuffer with 2
        // channels, 1024 samples and the same rate is returned as is; otherwise a new zeroed
        // buffer is made.
        int samples = frames * channels;

        // Reuse the given buffer if it already has the requested layout
        if (buf != null && buf instanceof DoubleArraySampleBuffer
                && channels == buf.getChannels()
                && samples == buf.getSamples()
                && rate == buf.getFrameRate()) {
            return (DoubleArraySampleBuffer) buf;
        }

        // Create new DoubleArraySampleBuffer instance...
        return new DoubleArraySampleBuffer(channels, samples, rate, new double[samples]);
    }

    protected DoubleArraySampleBuffer createPlayBuffer(
            final int channels, final int frames, final float rate) {

        // Passing null skips the reuse test, so this overload always allocates.
        return createPlayBuffer(null, channels, frames, rate);
    }

    /**
     * Creates mono split buffers for a multi-channel audio signal.
     *
     * @param in multi-channel signal
     * @return one mono buffer per input channel
     */
    protected SampleBuffer[] createSplitBuffers(final SampleBuffer in) {
        float frameRate = in.getFrameRate();
        int channels = in.getChannels();
        // Frames per channel come from the interleaved length: 1024 samples over 2 channels give
        // 512, and each mono buffer then holds 512 samples.
        int frames = in.getSamples() / channels;

        SampleBuffer[] out = new SampleBuffer[channels];
        for (int i = 0; i < channels; i++) {
            out[i] = new DoubleArraySampleBuffer(1, frames, frameRate, new double[frames]);
        }
        return out;
    }

    /**
     * Create stereo/surround splitter instance
     *
     * @param in input sample buffer
     * @param out split buffers
     */
    protected AudioProcessor createAudioSplitter(
            final SampleBuffer in, final SampleBuffer[] out)
            throws AudioException {

        // Mirrors createAudioJoiner: two channels use StereoSplitter, every other count uses
        // SurroundSplitter, and the output array must hold one buffer per input channel.
        int channels = in.getChannels();
        if (out.length != channels) {
            throw new AudioException("Invalid number of output channels: "
                    + out.length + " != " + channels);
        }

        return (channels == 2)
                ? new StereoSplitter(in, out[0], out[1])
                : new SurroundSplitter(in, out);
    }

    //********************************************************************************************
    //  Getters
    //********************************************************************************************

    public int getAudioShutdownTimeout() {
        return audioShutdownTimeout;
    }

    //********************************************************************************************
    //  Setters
    //********************************************************************************************

    public void setAudioShutdownTimeout(final int audioShutdownTimeout) {
        // Stored as given, with no range check.
        this.audioShutdownTimeout = audioShutdownTimeout;
    }

}
