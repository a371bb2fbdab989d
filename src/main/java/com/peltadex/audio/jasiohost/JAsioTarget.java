/*
 * Converts samples from a generic sample buffer into a raw byte buffer and hands those bytes to an
 * ASIO output channel on each processing cycle. The amount moved per cycle is fixed when the
 * object is built, not by the frames argument of process.
 */
package com.peltadex.audio.jasiohost;

import com.dravivik.util.sound.RawSampleBuffer;
import com.dravivik.util.sound.SampleBuffer;
import com.synthbot.jasiohost.AsioChannel;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

/**
 * Copies samples from a {@link SampleBuffer} into a raw buffer and writes
 * the resulting bytes to an ASIO output channel.
 */
public class JAsioTarget implements AudioProcessor {
    
    private final SampleBuffer sb;
    private final RawSampleBuffer rsb;
    private final AsioChannel ac;
    private final int num;
    private final int len;
    
    public JAsioTarget(final SampleBuffer sb, final RawSampleBuffer rsb, AsioChannel ac) {
        this.sb = sb;
        this.rsb = rsb;
        this.ac = ac;
        // Sample and byte counts are captured once here, so every process call moves the same
        // amounts.
        this.num = rsb.getSamples();
        this.len = rsb.getByteLength();
    }

    @Override
    public void process(final long time, final int frames) throws AudioException {
        // Conversion must run before the byte copy so the channel receives this cycle's samples,
        // not the previous ones.
        rsb.set(0, sb, 0, num);
        rsb.read(0, ac.getByteBuffer(), len);
    }

    @Override
    public void shutdown() throws AudioException {
    }

    @Override
    public String toString() {
        return super.toString() + "[channel=" + ac + ", source=" + sb + 
                ", raw=" + rsb + ", bytes=" + len + "]";
    }
    
}
