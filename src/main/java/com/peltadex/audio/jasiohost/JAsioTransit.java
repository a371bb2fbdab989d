/*
 * Forwards audio from one ASIO channel straight to another by copying raw bytes on every
 * processing cycle, without any sample conversion or format check.
 */
package com.peltadex.audio.jasiohost;

import com.synthbot.jasiohost.AsioChannel;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

/**
 * Transfers the contents of an ASIO input channel to the respective ASIO output
 * channel.
 */
public class JAsioTransit implements AudioProcessor {
    
    
    private final AsioChannel sc;
    private final AsioChannel tc;
    
    public JAsioTransit(AsioChannel sc, AsioChannel tc) {
        this.sc = sc;
        this.tc = tc;
    }

    @Override
    public void process(final long time, final int frames) throws AudioException {
        // ByteBuffer.put copies all remaining bytes of the source and advances both positions; it
        // throws BufferOverflowException if the target has fewer remaining bytes.
        tc.getByteBuffer().put(sc.getByteBuffer());
    }

    @Override
    public void shutdown() throws AudioException {
    }

    @Override
    public String toString() {
        return super.toString() + "[source=" + sc + ", target=" + tc + "]";
    }
    
}
