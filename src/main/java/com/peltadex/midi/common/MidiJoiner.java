package com.peltadex.midi.common;

import com.peltadex.midi.MidiProcessor;

import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;

/**
 * A MIDI processor that simply forwards any received MIDI message the given 
 * target MIDI processor (see {@link #MidiJoiner(MidiProcessor)}.
 * This MIDI processor does not perform any additional modifications on the MIDI messages. Thus
 * this instance simply acts like a MIDI repeater. Throughout the different invocations 
 * of {@link #process(long, int)}, {@link #process(long, int, int)}, 
 * {@link #process(long, int, int, int)}, {@link #process(long, ShortMessage)}, {@link #process(long, SysexMessage)}
 * the given arguments are forwarded to the
 * corresponding <code>process</code> method of the target MIDI processor.
 */
public class MidiJoiner implements MidiProcessor {

    
    /**
     * the target MIDI processor.
     */
    private final MidiProcessor target;
    
    
    /**
     * creates a MidiJoiner that forwards all MIDI messages
     * unchanged to the given target MIDI processor.
     * 
     * @param target the MidiProcessor to be used as target MIDI processor.
     * @throws IllegalArgumentException if <code>target</code> is {@code null}.
     */
    public MidiJoiner(final MidiProcessor target) {
        // Rejecting null here lets every process overload forward without a null check. The target
        // is fixed for the lifetime of the joiner.
        if (target == null)
            throw new IllegalArgumentException("Target processor is null");
        this.target = target;
    } // method-end
    
    
    /**
     * forwards the received data to the {@link #target} MidiProcessor
     * unchanged.
     */
    public void process(final long timeStamp, final int midi128) {
        // Nothing is copied, filtered or reordered; all values and message objects are passed on
        // as received. shutdown() is not forwarded to the target.
        target.process(timeStamp, midi128);
    } // method-end
    
    
    /**
     * forwards the received data to the {@link #target} MidiProcessor
     * unchanged.
     */
    public void process(final long timeStamp, final int hi, final int mid) {
        target.process(timeStamp, hi, mid);
    } // method-end
    
    
    /**
     * forwards the received data to the {@link #target} MidiProcessor
     * unchanged.
     */
    public void process(final long timeStamp, final int hi, final int mid, final int lo) {
        target.process(timeStamp, hi, mid, lo);
    } // method-end
    
    
    /**
     * forwards the received data to the {@link #target} MidiProcessor
     * unchanged.
     */
    public void process(final long timeStamp, final ShortMessage midiMessage) {
        target.process(timeStamp, midiMessage);
    } // method-end
    
    
    /**
     * forwards the received data to the {@link #target} MidiProcessor
     * unchanged.
     */
    public void process(final long timeStamp, final SysexMessage midiMessage) {
        target.process(timeStamp, midiMessage);
    } // method-end
    

    /**
     * nothing to do.
     */
    public void shutdown() {
    } // method-end
    
    
} // class-end
