package com.peltadex.audio.player;

import com.dravivik.util.media.AbstractPlayer;
import com.dravivik.util.media.PlayerItem;
import com.dravivik.util.sound.RawSampleBuffer;
import com.dravivik.util.sound.SampleBuffer;
import com.dravivik.util.sound.SampleCursor;
import com.dravivik.util.sound.SampleType;
import com.dravivik.util.sound.SoundUtil;

import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

/**
 * A cursor that decodes and buffers the items of an audio player.
 *
 */
public class AudioPlayerCursor
	implements SampleCursor, Runnable
{
    private static final Logger logger = Logger.getLogger(AudioPlayerCursor.class.getName());

    /**
     * Commands for the loader thread in run(). Recycle and shutdown are set by other threads. Run
     * handles each once and then falls back to active.
     */
    protected static final int ACTION_IDLE = 0;
    protected static final int ACTION_ACTIVE = 1;
    protected static final int ACTION_RECYCLE = 2;
    protected static final int ACTION_SHUTDOWN = 3;

    // the owning instance
    private final AbstractAudioPlayer player;

    // the cursor thread's current action
    private int action;
    // number of channels
    private final int nc;
    // frame rate
    private final float fr;
    // cursor buffer size (samples)
    private final int bs;
    // audio format (for resampling etc)
    private final AudioFormat af;

    // active buffers
    private final Buf first;
    private final Buf last;
    // current active buffer
    private volatile Buf buf;
    // number of samples loaded so far
    private long bp;

    // the current playlist item
    private volatile PlayerItem item;
    // position offset of the actual audio source file
    private volatile long isp;
    // current position (samples)
    private volatile long pos;
    // current input stream
    private AudioInputStream is;
    // sample buffer for input
    private RawSampleBuffer rb;
    // read size in bytes
    private int rs;
    // sample size in bytes
    private int ss;

    // drop-outs (samples)
    private volatile long outs;

    // system time for debugging drop-out
    private volatile long debugTime = Long.MIN_VALUE;

    /**
     * One of two buffers linked in a ring. The loader fills the buffer that is not being played,
     * and the playback thread drains the current one.
     */
    protected class Buf
    {
	// next buffer
	protected Buf next;
	// the local buffer
	protected final double[] arr;
	// sample get starting point
	protected volatile int ofs;
	// sample get end
	protected volatile int end;
	// whether ready to consume
	protected volatile boolean ready;
	// whether idle
	protected volatile boolean idle;
	// absolute position
	protected long abs;

	public Buf(final double[] arr)
	{
	    this.arr = arr;
	}

	public int get(final SampleBuffer dst, final int off, final int len)
	{
	    // get it from the buffer
	    final int n = end - ofs;
	    // Strictly less than: a request that empties the buffer exactly takes the else branch, so
	    // the buffer is released and the switch still happens.
	    if (len < n) {
		dst.set(off, arr, ofs, len);
		ofs += len;
		return len;
	    } else {
		dst.set(off, arr, ofs, n);
		ofs = end;
		ready = false;
		// switch buffers
		if (next.ready) bufferSwitch(next);
		return n;
	    }
	}
    }

    public AudioPlayerCursor(AbstractAudioPlayer player, int channels, float frameRate, int bufferSamples)
    {
	if (player == null) throw new NullPointerException("player");
	this.player = player;
	// save parameters
	nc = channels;
	fr = frameRate;
	bs = bufferSamples;
	// Sample size and frame size are -1 (unspecified). Only channels and rate are fixed for the
	// stream the player creates.
	af = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, frameRate, -1, channels, -1, frameRate, false);

	// double-buffers
	pos = 0L;
	first = new Buf(new double[bufferSamples]);
	first.abs = pos;
	last = new Buf(new double[bufferSamples]);
	last.abs = pos + bufferSamples;
	// link them
	first.next = last;
	last.next = first;
	// initialize
	buf = first;
    }

    @Override
    public String toString()
    {
	return super.toString() + "[player=" + player + "]";
    }

    public AbstractPlayer getPlayer()
    {
	return player;
    }

    protected synchronized void reset(AudioPlayerItem item, final long framePos)
    throws Exception
    {
	// just prepare the file
	prepare(item, framePos);
	// set initial values
	pos = 0L;
	// Aligns the source start with the requested frame. For example, framePos 1000 with 2 channels
	// gives isp -2000, so getFramePosition reports 1000 at pos 0.
	isp = pos - framePos * nc;
	bp = 0L;
	// load two buffers
	first.ready = false;
	// Both buffers are filled on the calling thread before playback switches to the first.
	loadBuf(first);
	last.ready = false;
	loadBuf(last);
	// switch
	bufferSwitch(first);
    }

    protected synchronized void closeStream()
    {
    	final AudioInputStream oldStream = is;
    	
    	// if stream was never opened, no tracks were opened in this cursor,
    	// therefore, no need to close the stream again
    	if (oldStream == null) {
    		return;
    	}
    	
    	is = null;
	
		if (oldStream != null) {
		    try {
		    	final AbstractAudioPlayer p = player;
		    	if (p != null) {
		    		// The item still refers to the outgoing stream here, because prepare closes
		    		// the stream before it changes the item.
		    		PlayerItem oldItem = this.item;
		    		p.closeAudioInputStream(oldStream, oldItem);
		    	} else oldStream.close();
		    } catch (Exception e) {
		        logger.log(Level.SEVERE, e.getMessage(), e);
		    }
		}
    }

	protected synchronized boolean prepare(AudioPlayerItem item, final long framePos)
	throws Exception
	{
	    // close any previous stream
	    closeStream();
	
	    // need a player
	    final AbstractAudioPlayer p = player;
	    if (p == null) return false;
	
	    // check if it's a new file
	    if (item != this.item) {
	    	this.item  = item;
	    	// Fired before the stream is created, so listeners also see items that end up with no
	    	// stream, including null.
	    	p.fireItem(this);
	    
	    }
	
	    // skip if bad stuff
	    if (item == null) {
	    	return false;
		}
    	final AudioInputStream newStream = p.createAudioInputStream(item, af, true, framePos);
	
	    // anything?
	    if (newStream == null) {
	    	return false;
		}
	    if (logger.isLoggable(Level.FINER)) logger.finer("Created audio stream: " + newStream);
	
	    // get the new format
	    final AudioFormat ofmt = newStream.getFormat();
	    // May throw before the new stream is stored in is, so the stream is closed here then.
	    try {
	    	prepareBuffer(ofmt);
	    } catch (Exception e) {
	    	p.closeAudioInputStream(newStream, item);
	    	throw e;
	    }
	    // get sizes
	    final int channels = ofmt.getChannels();
	    final int frameSize = ofmt.getFrameSize();
	    // save them all
	    this.item = item;
	    is = newStream;
	    // Bytes per single sample. For 16-bit stereo, frame size 4 over 2 channels gives 2, and bs
	    // 4096 gives rs 8192 bytes.
	    ss = frameSize / channels;
	    rs = bs * ss;
	    // return success
	    return true;
	}

    protected synchronized void prepareBuffer(AudioFormat ofmt)
    throws Exception
    {
	// get properties
	SampleType t = SoundUtil.guessSampleType(ofmt);
	if (t == null) throw new Exception("Unsupported audio format: " + ofmt);
	int channels = ofmt.getChannels();
	if (channels < 1) throw new Exception("Unsupported audio format: " + ofmt);
	float frameRate = ofmt.getFrameRate();
	if (frameRate <= 0f) throw new Exception("Unsupported audio format: " + ofmt);
	// already matches
	RawSampleBuffer b = rb;
	// The raw buffer is only rebuilt when sample type, channels or frame rate change.
	if ((b != null) && (b.getSampleType() == t) && (b.getChannels() == channels) && (b.getFrameRate() == frameRate)) {
	    if (logger.isLoggable(Level.FINER)) logger.finer("Reusing existing sample buffer: " + b);
	    return;
	}
	// re-create it
	int samples = bs;
	b = t.createRawSampleBuffer(channels, frameRate, samples);
	rb = b;
    }

    public long getDropOutCount()
    {
	return outs;
    }

    protected synchronized void recycle()
    {
	action = ACTION_RECYCLE;
	notifyAll();
    }

    public synchronized void close()
    {
	action = ACTION_SHUTDOWN;
	notifyAll();
    }

    public int getChannels()
    {
	return nc;
    }

    public float getFrameRate()
    {
	return fr;
    }

    public long getPosition()
    {
	return pos;
    }

    public long getSamples()
    {
	throw new UnsupportedOperationException();
    }

    public void move(int n)
    {
	throw new UnsupportedOperationException();
    }

    /**
     * Player-optimized variant of SampleCursor.get()
     */
    public void get(final SampleBuffer dst, int off, int len) {

    	// Called on the playback thread without locking. It relies on the volatile buffer fields.
    	int n;
    	// get it from the buffer
    	n = buf.get(dst, off, len);
    	pos += n;
    	if (n < len) {
    		len -= n;
    		off += n;
    		// must switch buffers
    		// uses the opposite buffer
    		n = buf.get(dst, off, len);
    		pos += n;
    		// Whatever neither buffer could supply becomes silence and is added to the drop-out
    		// count.
    		if (n < len) {
    			// couldn't do it
    			off += n;
    			len -= n;
    			dst.clear(off, len);
    			outs += len;
    			if (logger.isLoggable(Level.FINE)) {
    				long tm = System.currentTimeMillis();
    				// Logs a drop-out at most once per second.
    				if (tm - 1000L > debugTime)
    				{
    					debugTime = tm;
    					logger.fine("Cursor drop-out: total=" + outs);
    				}
    			}
    		}
    	}

    }

    public void get(final double[] dst, final int off, final int len)
    {
		throw new UnsupportedOperationException();
    }

    public void get(final DoubleBuffer dst, final int len)
    {
		throw new UnsupportedOperationException();
    }

    public void get(final float[] dst, final int off, final int len)
    {
		throw new UnsupportedOperationException();
    }

    public void get(final FloatBuffer dst, final int len)
    {
		throw new UnsupportedOperationException();
    }

    public boolean isReadOnly()
    {
	return true;
    }

    public void set(final double[] src, final int off, final int len)
    {
		throw new UnsupportedOperationException();
    }

    public void set(final DoubleBuffer arr, final int len)
    {
		throw new UnsupportedOperationException();
    }

    public void set(final float[] arr, final int arrOff, final int len)
    {
		throw new UnsupportedOperationException();
    }

    public void set(FloatBuffer buf, final int len)
    {
	throw new UnsupportedOperationException();
    }

    public void set(final SampleBuffer src, final int off, final int len)
    {
	throw new UnsupportedOperationException();
    }

    public void flush()
    {
    }

    public PlayerItem getPlayerItem()
    {
    	return item;
    }

    public long getFramePosition(PlayerItem i)
    {
		if (i == item) {
			// pos counts interleaved samples, hence the division by nc. The item changes when the
			// loader opens it, ahead of playback, so this stays -1 until playback reaches the
			// item's first sample.
			long p = pos - isp;
	    	if (p < 0L) return -1L;
	    	return p / nc;
		}
		return -1L;
    }

    protected synchronized void bufferSwitch(final Buf b)
    {
		buf = b;
		// Wakes the loader so it refills the buffer just left.
		notifyAll();
    }

    protected void loadBuf(final Buf buf)
    {
		if (buf.ready) return;
	
		int ns = loadRaw(buf, bp);
	
		// end can be below bs when the playlist runs out, and it can be 0.
		buf.end = ns;
		buf.ofs = 0;
		buf.ready = true;
	
		// bp also counts silence, so it tracks pos.
		bp += ns;
    }

    protected int loadRaw(final Buf buf, final long abs)
    {
		// target array
		final double[] dst = buf.arr;
		if (logger.isLoggable(Level.FINER)) logger.finer(
			"loadRaw: " +
			"array=" + dst +
			", samples=" + bs +
			", bytes=" + rs
		);
		// current stream
		AudioInputStream ais = is;
		// load to idle if missing
		if (ais == null) {
		    // The idle flag keeps silence from being refilled on every pass.
		    if (!buf.idle) {
				Arrays.fill(dst, 0, bs, 0.0);
				buf.idle = true;
		    }
		    return bs;
		} else if (buf.idle) {
		    buf.idle = false;
		}
	
		int r;
		// try to read that many samples
		try {
		    r = rb.write(0, ais, rs);
		    if (r == rs) { // success
			rb.get(0, dst, 0, bs);
			return bs;
		    }
		} catch (Exception e) {
		    logger.log(Level.SEVERE, e.getMessage(), e);
		    r = -1;
		}
	
		// not enough, bail to the rest
		int ns = 0;
		if (r > 0) {
		    // Trailing bytes of an incomplete sample are dropped.
		    ns = r / ss;
		    rb.get(0, dst, 0, ns);
		} else {
		    r = 0;
		    ns = 0;
		    // A read error is handled like end of stream, so the buffer moves on to the next item.
		    ais = null;
		}
	
		while (true) {
		    // try for the next file
		    if (ais == null) {
			    // get next file and set the position
				// must close it first
				closeStream();
			    	
			    long p = 0L;
			    final AbstractAudioPlayer pl = player;
			    if (pl != null) {
				// The next item must be opened on this cursor through prepare during this call,
				// because only is is read afterwards. For example, with abs 8192, ns 1000, p 500
				// and 2 channels, isp is 8192, and position 500 is reported at pos 9192.
				p = pl.nextItem(this);
				if (p < 0L) {
				    p = 0L;
				}
			    }
			    // calculate source start frame
			    isp = abs + ns - p * nc;
			    // With no new stream, the buffer ends short at ns samples.
			    ais = is;
			    if (ais == null) {
			    	return ns;
			    }
			}
	
			// otherwise copy as before
			// (remaining sample count)
			int ds = bs - ns;
			// convert to bytes
			int db = ds * ss;
			try {
				r = rb.write(0, ais, db);
		    } catch (Exception e) {
		    	logger.log(Level.SEVERE, e.getMessage(), e);
		    	ais = null;
		    	continue;
		    }
	
		    if (r == db) {
				rb.get(0, dst, ns, ds);
				return bs;
		    } else if (r > 0) {
				// Partial read: the loop keeps filling from the same stream until it is exhausted
				// or the buffer is full.
				ds = r / ss;
				rb.get(0, dst, ns, ds);
				ns += ds;
		    } else {
		    	// end of stream
		    	ais = null;
		    }
		}
    }

    public void run()
    {
		// set default action
		int act;
	    try {
			synchronized(this) {
			    action = ACTION_ACTIVE;
			}
	
			if (logger.isLoggable(Level.FINE)) logger.fine("Cursor started: " + this);
	
			act = ACTION_ACTIVE;
	
			while (true) {
			    switch (act) {
				case ACTION_ACTIVE:
				    if (logger.isLoggable(Level.FINER)) logger.finer("Cursor active: " + this);
				    // With two buffers, next is always the one not being played.
				    Buf b = buf.next;
				    loadBuf(b);
				    // Stops once playback is in the silence after the last item, not when the
				    // silence is loaded ahead, so the last buffer of audio still plays.
				    if (buf.idle) {
				    	player.idle(this);
				    }
				    break;
				case ACTION_RECYCLE:
				    if (logger.isLoggable(Level.FINER)) logger.finer("Cursor recycle: " + this);
				    try {
						prepare(null, 0L);
				    } catch (Exception e) {
				    	logger.log(Level.SEVERE, e.getMessage(), e);
				    }
				    break;
				case ACTION_SHUTDOWN:
				    if (logger.isLoggable(Level.FINER)) logger.finer("Cursor shutdown: " + this);
				    return;
			    }
	
			    try {
					synchronized(this) {
					    if ((act = action) == ACTION_ACTIVE) {
							if (logger.isLoggable(Level.FINER)) {
								logger.finer("Cursor waiting: " + this);
							}
							if (buf.next.ready) wait();
							act = action;
					    } else {
							// A recycle or shutdown command is consumed here. act keeps it for one
							// pass, and later passes are active again.
							action = ACTION_ACTIVE;
					    }
					}
			    } catch (InterruptedException e) {
					synchronized(this) {
					    act = action;
					}
			    }
			}
	    } catch (Exception e) {
	    	logger.log(Level.SEVERE, e.getMessage(), e);
	    } finally {
			if (logger.isLoggable(Level.FINE)) logger.fine(
				"Cursor stopped: " + this + " (dropped: " + outs + " samples)"
			);
			try {
			    // Closes any open stream on every exit, including after an exception.
			    prepare(null, 0L);
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
	    }
	}
}
