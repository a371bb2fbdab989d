/*
 * Plays a sequence of audio items by copying samples from cursor objects into one shared output
 * SampleBuffer on each process call. Control calls (stop, pause, resume, switchCursor) set a
 * volatile action code and wait on the player's monitor until process, running on the audio
 * thread, acknowledges it and calls notifyAll. Item changes run on the prepare pool: skip queues
 * SkipAsync and setFramePosition queues SeekAsync, and both end in seek, which prepares a cursor
 * and switches to it. Each skip or seek request bumps skipCounter, so a request overtaken by a
 * newer one drops its cursor. Cursors no longer in use are recycled into a spare list, and the
 * last opened stream is kept under streamLock so a seek within the same item can reuse it.
 */
package com.peltadex.audio.player;

import com.dravivik.util.Resource;
import com.dravivik.util.media.MediaLibrary;
import com.dravivik.util.media.PlayerItem;
import com.dravivik.util.media.PlayerSequence;
import com.dravivik.util.media.SeekableStream;
import com.dravivik.util.media.SingleItemPlayerSequence;
import com.dravivik.util.sound.SampleBuffer;
import com.dravivik.util.thread.ThreadPool;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

public class PeltaDexAudioPlayer extends AbstractAudioPlayer 
	implements AudioProcessor
{
	private static final Logger logger = 
			Logger.getLogger(PeltaDexAudioPlayer.class.getName());

	/**
	 * Action codes handed from control threads to process; process turns PAUSE and STOP into IDLE,
	 * and RESUME and SWITCH into PLAY.
	 */
	protected static final int ACTION_IDLE 		= 0;
	protected static final int ACTION_PLAY 		= 1;
	protected static final int ACTION_PAUSE 	= 2;
	protected static final int ACTION_RESUME 	= 3;
	protected static final int ACTION_SWITCH 	= 4;
	protected static final int ACTION_STOP 		= 5;
	
	// immutable state
	protected final SampleBuffer dst;
	/**
	 * Channel count of the output buffer; process reads frames * nc samples per call.
	 */
	protected final int nc;
	protected final float fr;
	/**
	 * Milliseconds per frame: at 44100 frames per second this is about 0.02268, so 44100 frames
	 * map to 1000 ms.
	 */
	protected final double mpf;
	protected final int bufferSamples;
	
	protected final ThreadPool playerPool;
	protected final ThreadPool preparePool;

	// mutable state
	private int state = STATE_STOPPED;
	/**
	 * Read by process without a lock and written by control methods inside synchronized blocks, so
	 * volatile makes each change visible to the audio thread.
	 */
	private volatile int action;
	/**
	 * The cursor process reads from; set by process when it handles ACTION_SWITCH and again by
	 * switchCursor after its wait.
	 */
	private volatile AudioPlayerCursor currentCursor;
	private volatile AudioPlayerCursor nextCursor;
	/**
	 * Item that nextItem is preparing, reported by getNextItem until the finally block clears it.
	 */
	private volatile PlayerItem nextItem;
	
	private List cursors;
	/**
	 * Spare cursors, guarded by locking the list itself; prepare takes from the front and seek and
	 * prepare return cursors to it.
	 */
	private LinkedList availableCursors;
	private PlayerSequence playerSequence;
	/**
	 * openItem and openStream are the last stream createAudioInputStream opened, read and written
	 * only under streamLock.
	 */
	private PlayerItem openItem;
	private AudioInputStream openStream;
	
	private final Object streamLock = new Object();
	private final SkipAsync skipAsync = new SkipAsync();
	/**
	 * Request counter: skip, seek and setFramePosition increment it, and a prepared cursor is used
	 * only if the count it was given still matches.
	 */
	private volatile int skipCounter;
	
	/**
	 * One shared task; passing a null cursor to nextItem skips the check that the caller is the
	 * current cursor.
	 */
	protected class SkipAsync implements Runnable
	{
		@Override
		public void run()
		{
			PeltaDexAudioPlayer.this.nextItem(null);
		}
	}
	
	/**
	 * A new instance per seek request; the null old cursor makes prepare take a spare cursor
	 * instead of re-preparing the playing one.
	 */
	protected class SeekAsync implements Runnable
	{
		private AudioPlayerItem item;
		private long framePos;
		private int skipCounter;
		
		protected void reset(AudioPlayerItem item, long framePos, int skipCounter)
		{
			this.item = item;
			this.framePos = framePos;
			this.skipCounter = skipCounter;
		}
		
		public void run()
		{
			try
			{
				AudioPlayerCursor oldCursor = null;
				seek(item, framePos, skipCounter, oldCursor);
			}
			catch (Exception e)
			{
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Creates the current cursor plus minCursorCount - 1 spares, with at least one spare;
	 * minCursorCount 3 gives the current cursor and two spares, each started on the player pool.
	 */
	public PeltaDexAudioPlayer(SampleBuffer outputBuffer, 
			int inputBufSamples, ThreadPool playerThreadPool,
			int minCursorCount, 
			ThreadPool prepareThreadPool
			) throws InterruptedException
	{
		dst = outputBuffer;
		nc = outputBuffer.getChannels();
		fr = outputBuffer.getFrameRate();
		mpf = 1000d / fr;
		bufferSamples = inputBufSamples;
		
		playerPool = playerThreadPool;
		
		preparePool = prepareThreadPool;
		
		cursors = new ArrayList();
		availableCursors = new LinkedList();
		
		currentCursor = createCursor();
		nextCursor = currentCursor;
		
		if (minCursorCount < 2) minCursorCount = 2;
		
		for (int i = 1; i < minCursorCount; i++)
		{
			AudioPlayerCursor cursor = createCursor();
			availableCursors.add(cursor);
		}
	}
	
	@Override
	public double getFrameRate()
	{
		return fr;
	}

	@Override
	public int getState() 
	{
		return state;
	}

	/**
	 * Listeners are notified only on an actual change, so repeated calls with the same state fire
	 * nothing.
	 */
	protected synchronized void setState(int state)
	{
		if (this.state == state) return;
		
		this.state = state;
		
		fireStateChanged(this);
	}
	
	/**
	 * Blocks until process runs and sets ACTION_IDLE, so it needs an audio thread calling process
	 * or a shutdown call to wake it.
	 */
	@Override
	public void stop() throws Exception 
	{
		if (logger.isLoggable(Level.FINER)) logger.finer("stop...");
		
		synchronized (this)
		{
			if (action != ACTION_IDLE)
			{
				action = ACTION_STOP;
				
				if (logger.isLoggable(Level.FINER)) logger.finer("waiting...");
				
				while (action == ACTION_STOP)
				{
					wait();
				}
				
				if (logger.isLoggable(Level.FINER)) logger.finer("stopped.");
			}
			
			// A stop while already idle, for example after a pause, still moves the state to
			// stopped.
			if (action == ACTION_IDLE && state != STATE_STOPPED)
			{
				setState(STATE_STOPPED);
			}
		}
	}
	
	@Override
	public void pause() throws Exception 
	{
		if (logger.isLoggable(Level.FINER)) logger.finer("pause...");
		
		synchronized (this)
		{
			// Returns without changes when nothing is playing or a stop is pending.
			if (action == ACTION_IDLE || action == ACTION_STOP) return;
			
			action = ACTION_PAUSE;
			
			while (action == ACTION_PAUSE)
			{
				wait();
			}
			
			if (action == ACTION_IDLE)
			{
				setState(STATE_PAUSED);
				
				if (logger.isLoggable(Level.FINER)) logger.finer("paused");
			}
		}
	}
	
	@Override
	public void resume() throws Exception 
	{
		if (logger.isLoggable(Level.FINER)) logger.finer("resume...");
		
		synchronized (this)
		{
			if (action == ACTION_PLAY) return;
			// Also used from ACTION_IDLE, so a stopped or paused player restarts from its current
			// cursor on the next process call.
			action = ACTION_RESUME;
			
			while (action == ACTION_RESUME)
			{
				wait();
			}
			
			if (action == ACTION_PLAY)
			{
				setState(STATE_PLAYING);
				
				if (logger.isLoggable(Level.FINER)) logger.finer("resumed");
			}
		}
	}

	/**
	 * Returns framePos when the cursor is in use, or -1 when a newer request made this one stale.
	 * A cursor re-prepared in place (the same as oldCursor) needs no switch. Otherwise the cursor
	 * left over, either the previously playing one or the rejected new one, is recycled and put
	 * back in the spare list.
	 */
	protected long seek(AudioPlayerItem item, long framePos, 
			int skipCounter, AudioPlayerCursor oldCursor
			) throws Exception
	{
		if (logger.isLoggable(Level.FINER)) 
		{
			logger.finer("seek: framePos=" + framePos + ", item=" + item);
		}
		
		AudioPlayerCursor cursor = prepare(item, framePos, oldCursor);
		
		if (cursor == oldCursor)
		{
			if (logger.isLoggable(Level.FINE))
			{
				logger.fine("seeked: framePos=" + framePos + ", item=" + item);
			}
			
			return framePos;
		}
		else
		{
			boolean okay;
			
			synchronized (this)
			{
				okay = (skipCounter == this.skipCounter);
			}
			
			AudioPlayerCursor old;
			
			if (okay)
			{
				old = switchCursor(cursor);
				
				if (logger.isLoggable(Level.FINE))
				{
					logger.fine("switched: framePos=" + framePos + ", item=" + item);
				}
			}
			else
			{
				old = cursor;
				cursor = null;
				framePos = -1;
				
				if (logger.isLoggable(Level.FINE))
				{
					logger.fine("ignored: framePos=" + framePos + ", item=" + item);
				}
			}
			
			if (old != null && old != cursor)
			{
				old.recycle();
				
				synchronized (availableCursors)
				{
					availableCursors.add(old);
				}
			}
			
			return framePos;
		}
	}
	
	/**
	 * Waits with interrupts logged and ignored, since leaving before process adopts the cursor
	 * would let the caller recycle a cursor still being read.
	 */
	protected synchronized AudioPlayerCursor switchCursor(AudioPlayerCursor cursor) 
	{
		AudioPlayerCursor old = currentCursor;
		nextCursor = cursor;
		action = ACTION_SWITCH;
		while (action == ACTION_SWITCH)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
		
		// a pause or stop may have taken the audio thread idle before it took the new cursor
		currentCursor = cursor;
		
		// The state becomes playing only if playback was running; a switch made while paused or
		// stopped keeps that state.
		if (action == ACTION_PLAY)
		{
			setState(STATE_PLAYING);
		}
		
		fireItemChanged(this);
		
		return old;
	}
	
	/**
	 * Called with null from SkipAsync, or with a cursor; a cursor that is not the current one gets
	 * -1 and changes nothing.
	 */
	@Override
	protected long nextItem(AudioPlayerCursor cursor) 
	{
		final PlayerSequence sequence = this.playerSequence;
		if (sequence == null) return -1;
		
		if (cursor != null)
		{
			synchronized (this)
			{
				if (cursor != currentCursor)
				{
					return -1;
				}
			}
		}
		
		final int counter;
		Resource failedResource = null;
		
		synchronized (this)
		{
			// Claims a new request number, so any seek or skip still in progress becomes stale.
			counter = ++skipCounter;
		}
		
		try
		{
			do
			{
				PlayerItem item = sequence.nextItem();
				if (item == null) return -1;
				Resource resource = item.getResource();
				// The first failing resource is remembered; if the sequence returns it again every
				// item was tried, which ends the loop instead of repeating failures forever.
				if (failedResource != null && failedResource.equals(resource))
				{
					logger.warning("Player item already failed: resource=" + resource);
					return -1;
				}
				
				nextItem = item;
				
				if (item instanceof AudioPlayerItem)
				{
					try
					{
						AudioPlayerItem playerItem = (AudioPlayerItem) item;
						long framePos = 0;
						long result = seek(playerItem, framePos, counter, cursor);
						if (result >= 0)
						{
							return result;
						}
					}
					catch (UnsupportedAudioFileException e)
					{
						if (logger.isLoggable(Level.FINE))
						{
							logger.log(Level.FINE, e.getMessage(), e);
						}
						
						if (logger.isLoggable(Level.WARNING))
						{
							String msg = "Unsupported audio file: " + resource;
							logger.warning(msg);
						}
					}
					catch (Exception e)
					{
						String msg = "Failed to play resource: '" + resource + "', Cause: " + e.getMessage();
						logger.log(Level.SEVERE, msg, e);
					}
					
					if (failedResource == null)
					{
						failedResource = resource;
					}
				}
				else
				{
					logger.warning("Unsupported nextItem: " + item);
				}
				
				// After a failed or rejected item, a newer request ends this one rather than
				// moving on to further items.
				synchronized (this)
				{
					if (counter != skipCounter)
					{
						return -1;
					}
				}
				
			} while (true);
		}
		finally
		{
			nextItem = null;
		}
	}

	@Override
	protected void fireItem(AudioPlayerCursor cursor)
	{
		fireItemChanged(this);
	}
	
	@Override
	protected void idle(AudioPlayerCursor cursor)
	{
		try
		{
			synchronized (this)
			{
				// only the playing cursor running out of items stops the player, not a spare
				// cursor loading its first silence while playback is being switched to another
				if (cursor != currentCursor || action != ACTION_PLAY) return;
				
				// stop re-enters this monitor and wait releases it, so process can still reach its
				// synchronized block and set ACTION_IDLE.
				stop();
			}
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	@Override
	protected AudioInputStream createAudioInputStream(AudioPlayerItem item,
			AudioFormat targetFormat, boolean seekable, long framePos
			) throws IOException, UnsupportedAudioFileException
	{
		if (item == null) return null;
		
		Resource resource = item.getResource();
		if (resource == null) return null;
		
		MediaLibrary mediaLibrary = item.getMediaLibrary();
		if (mediaLibrary == null) return null;
		
		if (logger.isLoggable(Level.FINER)) 
		{
			logger.finer("Creating audio stream: " + item);
		}
		
		AudioInputStream ais;
		
		// For the item whose stream is already open, a seekable stream is asked to re-seek from
		// the old one: framePos 100 with 4-byte frames gives byte position 400.
		synchronized (streamLock)
		{
			if (item == openItem)
			{
				AudioInputStream old = openStream;
				
				if (old != null && old instanceof SeekableStream)
				{
					AudioFormat inputFormat = old.getFormat();
					int frameSize = inputFormat.getFrameSize();
					long bytePos = framePos * frameSize;
					
					ais = mediaLibrary.createSeekableAudioInputStream(old, bytePos);
					
					if (ais != null)
					{
						synchronized (streamLock)
						{
							openItem = item;
							openStream = ais;
						}
						
						if (logger.isLoggable(Level.FINER)) 
						{
							logger.finer("Audio stream seeked: " + ais);
						}
						
						return ais;
					}
				}
			}
		}
		
		// Fresh stream path, used for a new item, a non-seekable old stream, or when the library
		// returns null for the re-seek.
		boolean done = false;
		
		ais = mediaLibrary.createAudioInputStream(resource, targetFormat, seekable);
		try
		{
			if (framePos > 0)
			{
				if (ais instanceof SeekableStream)
				{
					SeekableStream sk = (SeekableStream) ais;
					AudioFormat inputFormat = ais.getFormat();
					int frameSize = inputFormat.getFrameSize();
					long bytePos = framePos * frameSize;
					sk.seek(bytePos);
				}
				else
				{
					logger.warning("Audio stream is not seekable: " + ais);
				}
			}
			
			synchronized (streamLock)
			{
				openItem = item;
				openStream = ais;
			}
			
			if (logger.isLoggable(Level.FINER))
			{
				logger.finer("Audio stream created: " + item + " => " + ais);
			}
			
			done = true;
			
			return ais;
		}
		finally
		{
			// Closes the new stream if seeking or recording it threw, so a failed open leaves no
			// stream behind.
			if (!done)
			{
				ais.close();
			}
		}
	}

	@Override
	protected void closeAudioInputStream(AudioInputStream stream, PlayerItem item) throws IOException
	{
		if (stream == null) return;
		
		if (logger.isLoggable(Level.FINER))
		{
			logger.finer("Closing audio stream: " + item + " => " + stream);
		}
		
		synchronized (streamLock)
		{
			// Forgets the stream only if it is the recorded one, so createAudioInputStream never
			// reuses a closed stream.
			if (openStream == stream)
			{
				openStream = null;
				openItem = null;
			}
		}
		
		stream.close();
		
		if (logger.isLoggable(Level.FINER))
		{
			logger.finer("Audio stream closed: " + item + " => " + stream);
		}
	}

	@Override
	protected void dumpOpenStreams()
	{
	}

	/**
	 * Runs once per audio block. PAUSE and STOP clear the whole output buffer and skip the cursor,
	 * while IDLE and unknown codes leave dst untouched. RESUME and SWITCH are acknowledged and
	 * then fall through to reading, so 512 frames of stereo copy 1024 samples from the current
	 * cursor.
	 */
	public void process(long time, int frames)
			throws AudioException
	{
		switch (action)
		{
		case ACTION_PAUSE:
		case ACTION_STOP:
			dst.clear(0, dst.getSamples());
			
			synchronized (this)
			{
				action = ACTION_IDLE;
				notifyAll();
			}
			
			return;
		case ACTION_RESUME:
			synchronized (this)
			{
				action = ACTION_PLAY;
				notifyAll();				
			}
			break;
		case ACTION_SWITCH:
			// Adopted before the action changes, so switchCursor sees the new cursor installed
			// when its wait ends.
			currentCursor = nextCursor;
			
			synchronized (this)
			{
				action = ACTION_PLAY;
				notifyAll();				
			}
			break;
		case ACTION_PLAY:
			break;
		default: return;
		}
		
		int len = frames * nc;
		currentCursor.get(dst, 0, len);
	}

	/**
	 * Forcing ACTION_IDLE and calling notifyAll ends every waiting loop in stop, pause, resume and
	 * switchCursor, since none of them waits on IDLE.
	 */
	public synchronized void shutdown() throws AudioException
	{
		action = ACTION_IDLE;
		setState(STATE_STOPPED);
		
		synchronized (availableCursors)
		{
			availableCursors.clear();
		}
		
		synchronized (cursors)
		{
			int num = cursors.size();
			for (int i = 0; i < num; i++)
			{
				AudioPlayerCursor cursor = (AudioPlayerCursor) cursors.get(i);
				cursor.close();
			}
			
			cursors.clear();
		}
		
		notifyAll();
	}
	
	public void play(PlayerItem item) throws Exception
	{
		if (item == null) return;
		play(new SingleItemPlayerSequence(item));
	}
	
	@Override
	public void play(PlayerSequence sequence) throws Exception
	{
		playerSequence = sequence;
		// Playback starts asynchronously on the prepare pool; this call returns before the first
		// item is prepared.
		skip();
	}
	
	public void skip() throws Exception
	{
		final PlayerSequence sequence = this.playerSequence;
		if (sequence == null) return;
		
		preparePool.start(skipAsync);
	}
	
	@Override
	public PlayerItem getCurrentItem()
	{
		return currentCursor.getPlayerItem();
	}
	
	@Override
	public PlayerItem getNextItem() 
	{
		PlayerItem item = this.nextItem;
		if (item != null) return item;
		return nextCursor.getPlayerItem();
	}

	public long getFramePosition(PlayerItem item)
	{
		return currentCursor.getFramePosition(item);
	}
	
	/**
	 * Returns the requested position as soon as the seek is queued, not when it finishes; -1 means
	 * queuing failed, as when the item is not an AudioPlayerItem.
	 */
	public long setFramePosition(PlayerItem item, long framePos)
	{
		try
		{
			AudioPlayerItem playerItem = (AudioPlayerItem) item;
			
			final int counter;
			final SeekAsync task = new SeekAsync();
			
			synchronized (this)
			{
				counter = ++skipCounter;
				task.reset(playerItem, framePos, counter);
			}
			
			preparePool.start(task);
			
			return framePos;
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
			return -1;
		}
	}
	
	/**
	 * Gives -1 when the cursor has no position for the item or its length is unknown; otherwise
	 * frame 250 of 1000 gives 0.25.
	 */
	public double getNormalPosition(PlayerItem item)
	{
		long framePos = currentCursor.getFramePosition(item);
		if (framePos < 0) return -1;
		
		AudioPlayerItem playerItem = (AudioPlayerItem) item;
		long frameLen = playerItem.frameLength;
		if (frameLen < 0) return -1;
		
		return ((double) framePos) / frameLen;
	}
	
	public boolean setNormalPosition(PlayerItem item, double position)
	{
		AudioPlayerItem playerItem = (AudioPlayerItem) item;
		long frameLen = playerItem.frameLength;
		if (frameLen < 0) return false;
		
		// Position 0.25 of a 1000-frame item rounds to frame 250.
		long framePos = Math.round(frameLen * position);
		if (framePos < 0) return false;
		
		long newPos = setFramePosition(item, framePos);
		return newPos == framePos;
	}
	
	@Override
	public double getTimePosition(PlayerItem item)
	{
		long framePos = currentCursor.getFramePosition(item);
		if (framePos < 0) return -1;
		
		return framePos * mpf;
	}
	
	public boolean setTimePosition(PlayerItem item, double position)
	{
		AudioPlayerItem playerItem = (AudioPlayerItem) item;
		long frameLen = playerItem.frameLength;
		if (frameLen < 0) return false;
		
		// 2000 ms at 44100 frames per second rounds to frame 88200.
		long framePos = Math.round(position / mpf);
		if (framePos < 0) return false;
		
		long newPos = setFramePosition(item, framePos);
		return newPos == framePos;
	}
	
	public long getFrameLength(PlayerItem item)
	{
		AudioPlayerItem playerItem = (AudioPlayerItem) item;
		return playerItem.frameLength;
	}
	
	/**
	 * Returns null for a null item or negative position. Without a cursor it takes a spare or
	 * creates one and resets it, putting it back on failure before rethrowing. With a cursor it
	 * re-prepares that cursor in place and returns it unchanged.
	 */
	protected AudioPlayerCursor prepare(AudioPlayerItem item, long framePos, 
			AudioPlayerCursor cursor
			) throws Exception
	{
		if (item == null) return null;
		
		if (framePos < 0) return null;
		
		if (cursor == null)
		{
			synchronized (availableCursors)
			{
				if (availableCursors.isEmpty() == false)
				{
					cursor = (AudioPlayerCursor) availableCursors.removeFirst();
				}
			}
			
			if (cursor == null)
			{
				cursor = createCursor();
			}
			
			try
			{
				cursor.reset(item, framePos);
			}
			catch (Exception e)
			{
				cursor.recycle();
				
				synchronized (availableCursors)
				{
					availableCursors.add(cursor);
				}
				
				throw e;
			}
		}
		else
		{
			cursor.prepare(item, framePos);
		}
		
		return cursor;
	}
	
	/**
	 * Every cursor is registered in cursors so shutdown can close it, and it is started on the
	 * player pool before use.
	 */
	protected AudioPlayerCursor createCursor() throws InterruptedException 
	{
		AudioPlayerCursor cursor = new AudioPlayerCursor(this, 
				nc, fr, bufferSamples);
		
		synchronized (cursors)
		{
			cursors.add(cursor);
		}
		
		playerPool.start(cursor);
		
		return cursor;
	}
}
