package com.peltadex.audio.jasiohost;

import com.dravivik.util.sound.RawSampleBuffer;
import com.synthbot.jasiohost.AsioChannel;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

/**
 * An {@link AudioProcessor} that reads ASIO input buffer bytes from a
 * designated {@link AsioChannel} and fills them into a byte buffer storage.
 */
public class JAsioReader implements AudioProcessor {
    
    
    private final AsioChannel ac;
    private final RawSampleBuffer sb;
    private final int len;
    
    public JAsioReader(AsioChannel ac, RawSampleBuffer sb) {
        this.ac = ac;
        this.sb = sb;
        // Captured once, so the copy size is fixed for this reader's lifetime.
        this.len = sb.getByteLength();
    }

    @Override
    public void process(final long time, final int frames) throws AudioException {
        // Copies len bytes of the channel's current ASIO buffer into sb at offset 0. The frames
        // argument does not affect the amount.
        sb.write(0, ac.getByteBuffer(), len);
    }

    @Override
    public void shutdown() throws AudioException {
    }

    @Override
    public String toString() {
        return super.toString() + "[channel=" + ac + ", target=" + sb + 
                ", bytes=" + len + "]";
    }
    
}
