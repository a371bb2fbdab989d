/*
 * Pushes the bytes already held in a raw sample buffer to an ASIO output channel on each
 * processing cycle. The byte count is fixed at construction, and the frames argument is ignored.
 */
package com.peltadex.audio.jasiohost;

import com.dravivik.util.sound.RawSampleBuffer;
import com.synthbot.jasiohost.AsioChannel;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

/**
 * Writes the bytes of a raw sample buffer to an ASIO output channel.
 */
public class JAsioWriter implements AudioProcessor {
    
    
    private final RawSampleBuffer sb;
    private final AsioChannel ac;
    private final int len;
    
    public JAsioWriter(final RawSampleBuffer sb, AsioChannel ac) {
        this.sb = sb;
        this.ac = ac;
        // The byte length is read once, so each process call copies this same amount.
        this.len = sb.getByteLength();
    }

    @Override
    public void process(final long time, final int frames) throws AudioException {
        // Copies len bytes starting at offset 0 of the raw buffer into the channel's byte buffer.
        sb.read(0, ac.getByteBuffer(), len);
    }

    @Override
    public void shutdown() throws AudioException {
    }

    @Override
    public String toString() {
        return super.toString() + "[channel=" + ac + ", source=" + sb + 
                ", bytes=" + len + "]";
    }
    
}
