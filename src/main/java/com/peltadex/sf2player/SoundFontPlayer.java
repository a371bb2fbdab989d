/*
 * Produces audio by pulling 16-bit little-endian PCM from a software synthesizer's stream instead
 * of a sound line. The constructor matches the stream's channel count and rate to the destination
 * buffer, unloads the synthesizer's default instruments and fetches its MIDI receiver. Each
 * process call reads one block of bytes into a raw buffer and copies it into the destination.
 * Instruments are loaded, selected and unloaded through synchronized methods, and selection sends
 * a program change on channel 0. shutdown closes the synthesizer and clears the reference.
 */
package com.peltadex.sf2player;

import com.sun.media.sound.SoftSynthesizer;
import com.dravivik.util.sound.RawSampleBuffer;
import com.dravivik.util.sound.SampleBuffer;
import com.dravivik.util.sound.SampleType;
import com.dravivik.util.sound.SampleTypes;
import com.dravivik.util.sound.SoundFormat;
import com.dravivik.util.sound.SoundUtil;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.midi.Instrument;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.Patch;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Synthesizer;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

public class SoundFontPlayer implements AudioProcessor
{

    private static final Logger logger = Logger.getLogger(SoundFontPlayer.class.getName());

    /**
     * Filled with the rendered samples on each process call.
     */
    private final SampleBuffer dst;
    private final int nc;
    private final RawSampleBuffer rsb;
    private final int frameSize;
    private Synthesizer synth;
    private Receiver receiver;
    private AudioInputStream ais;

    public SoundFontPlayer(SampleBuffer dst) throws Exception
    {
        this.dst = dst;
        this.nc = dst.getChannels();
        float rate = dst.getFrameRate();
        int samples = dst.getSamples();

        // use always int16 PCM output
        SampleType sampleType = SampleTypes.Int16Lsb;

        int channels = nc;
        // Bytes per frame, for example 2 channels times 2 bytes per sample gives 4.
        frameSize = channels * sampleType.getSampleSize();

        String formatName = sampleType.getName();
        SoundFormat soundFormat = new SoundFormat(formatName, channels, rate, sampleType);
        AudioFormat targetFormat = SoundUtil.createAudioFormat(soundFormat);

        // The raw buffer holds as many frames as the destination buffer, at the same rate and
        // channel count.
        rsb = sampleType.createRawSampleBuffer(channels, rate, samples);

        //  init sound synthesizer
        if( logger.isLoggable(Level.FINE) )
            logger.fine("Creating SoftSynthesizer...");
        SoftSynthesizer softSynth = new SoftSynthesizer();
        synth = softSynth;

        // After this loop only instruments added through loadInstrument are loaded, so nothing
        // plays until one is loaded and selected.
        Instrument[] defaultInstr = synth.getLoadedInstruments();
        for(int i=0; i<defaultInstr.length; i++)
        {
            if( logger.isLoggable(Level.FINER) )
                logger.finer("Unloading default instrument: " + defaultInstr[i]);
            synth.unloadInstrument(defaultInstr[i]);
        }

        if( logger.isLoggable(Level.FINE) )
            logger.fine("Opening synthesizer stream...");
        Map<String, Object> info = new HashMap<String, Object>();
        // Opening the stream opens the synthesizer as well; the format chosen above decides the
        // byte layout that process reads.
        ais = softSynth.openStream(targetFormat, info);
        if( logger.isLoggable(Level.FINER) )
            logger.finer("Synthesizer stream: " + ais);

        if( logger.isLoggable(Level.FINE) )
            logger.fine("Opening synthesizer receiver...");
        receiver = synth.getReceiver();
        if( logger.isLoggable(Level.FINER) )
            logger.finer("Synthesizer receiver: " + receiver);
    }

    public void process(long time, int frames) throws AudioException
    {
        // n counts samples across all channels, for example 256 frames times 2 channels gives 512,
        // while the read below asks for 256 times 4, that is 1024 bytes.
        int n = frames * nc;
        try
        {
            rsb.write(0, ais, frames * frameSize);
        }
        catch(IOException ex)
        {
            // On a read failure the raw buffer is cleared so the copy in the finally block writes
            // silence before the exception reaches the caller.
            rsb.clear(0, n);
            throw new AudioException(ex);
        }
        finally
        {
            // Runs on success and failure alike, so the destination always receives this block.
            dst.set(0, rsb, 0, n);
        }
    }

    public void shutdown() throws AudioException
    {
        if(synth != null)
        {
            if( logger.isLoggable(Level.FINER) )
                logger.finer("Closing synthesizer: " + synth);
            synth.close();
            if( logger.isLoggable(Level.FINER) )
                logger.finer("Synthesizer closed: " + synth);
            // Clearing the reference makes a second shutdown call do nothing.
            synth = null;
        }
    }

    protected Receiver getReceiver()
    {
        return receiver;
    }

    /**
     * Returns false for a null info, a null instrument, or when the synthesizer refuses the
     * instrument.
     */
    public synchronized boolean loadInstrument(InstrumentInfo info)
    {
        if(info == null)
            return false;
        Instrument instr = info.getInstrument();
        if(instr == null)
            return false;
        if( logger.isLoggable(Level.FINE) )
            logger.fine("Loading instrument: " + instr);
        if(!synth.loadInstrument(instr))
        {
            if( logger.isLoggable(Level.INFO) )
                logger.info("Failed to load instrument: " + instr);
            return false;
        }
        if( logger.isLoggable(Level.FINE) )
            logger.fine("Instrument loaded: " + instr + ", patch=" + instr.getPatch());
        return true;
    }

    public synchronized boolean selectInstrument(InstrumentInfo info) throws InvalidMidiDataException
    {
        if(info == null)
            return false;
        Instrument instr = info.getInstrument();
        if(instr == null)
            return false;

        // Only the program number of the patch is sent below; its bank is not.
        Patch patch = instr.getPatch();
        if(patch == null)
            return false;

        int program = patch.getProgram();
        int channel = 0;

        // send MIDI program change command
        if( logger.isLoggable(Level.FINE) )
            logger.fine("Sending MIDI program change: channel=" + channel+ ", program=" + program);
        ShortMessage sm = new ShortMessage();
        // For example program 5 on channel 0 builds the status byte for program change on channel
        // 0 with data byte 5; the second data byte is unused for this command.
        sm.setMessage(ShortMessage.PROGRAM_CHANGE | channel, program, 0);
        // A timestamp of -1 asks the receiver to act at once rather than at a scheduled time.
        receiver.send(sm, -1);

        return true;
    }

    public synchronized boolean unloadInstrument(InstrumentInfo info)
    {
        if(info == null)
            return false;
        Instrument instr = info.getInstrument();
        if(instr == null)
            return false;
        if( logger.isLoggable(Level.FINE) )
            logger.fine("Unloading instrument: " + instr);
        // Returns true whether or not the instrument was loaded before.
        synth.unloadInstrument(instr);
        if( logger.isLoggable(Level.FINER) )
            logger.finer("Instrument unloaded: " + instr);
        return true;
    }

}
