package com.dravivik.util.media.mod;

import de.quippy.javamod.io.SoundOutputStreamImpl;
import de.quippy.javamod.mixer.Mixer;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;

/**
 * Ring buffer between the JavaMod mixer, which renders on a pool thread via run() and
 * writeSampleData, and a reader calling read. All state is guarded by the buf monitor. head is the
 * next byte to read, tail the next byte to write, and size the bytes stored; size tells full from
 * empty when head equals tail.
 */
public class ModSoundOutputWrapper extends SoundOutputStreamImpl implements Runnable
{
	private static final Logger logger =
		Logger.getLogger(ModSoundOutputWrapper.class.getName());
	
	private final Mixer mixer;
	private AudioFormat audioFormat;
	private byte[] buf;
	private int max;
	private int size;
	private int head;
	private int tail;
	private boolean eof;
	private volatile boolean cancel;
	
	public ModSoundOutputWrapper(Mixer myMixer, int bufferSize) {
		this.mixer = myMixer;
		this.max = bufferSize;
		this.buf = new byte[max];
	}
	
	/**
	 * Blocks until the mixer reports its format through changeAudioFormatTo. If playback ends
	 * first, it throws. Interrupts are ignored and waiting resumes.
	 */
	final AudioFormat getModAudioFormat() {
		AudioFormat format = audioFormat;
		if (format != null) {
			return format;
		}
		while (true) {
			synchronized(buf) {
				format = audioFormat;
				if (format != null) {
					return format;
				}
				if (eof) {
					throw new RuntimeException("Failed to get audio format!");
				}
				if (logger.isLoggable(Level.FINEST)) {
					logger.finest("getModAudioFormat: wait...");
				}
				try {
					buf.wait();
				}
				catch (InterruptedException e) {
				}
				if (logger.isLoggable(Level.FINEST)) {
					logger.finest("getModAudioFormat: resume...");
				}
			}
		}
	}
	
	/**
	 * notifyAll, rather than notify, so that every caller waiting in getModAudioFormat sees the
	 * new format.
	 */
	@Override
	public synchronized void changeAudioFormatTo(AudioFormat newFormat) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("changeAudioFormatTo: " + this + " => " + newFormat);
		}
		this.audioFormat = newFormat;
		super.changeAudioFormatTo(newFormat);
		synchronized(buf) {
			buf.notifyAll();
		}
	}
	
	@Override
	public void close() {
		super.close();
	}
	
	/**
	 * Blocks while the buffer is full and copies at most up to the end of the array per pass,
	 * wrapping tail to 0. A cancel sets eof and throws, so the mixer's playback loop is aborted
	 * from inside its write.
	 */
	public synchronized void writeSampleData(byte[] sampleBuffer, int bufferOffset, int bufferSize) {
		if (logger.isLoggable(Level.FINER)) {
			logger.finer("writeSampleData: " + this + ", len=" + bufferSize);
		}
		while(bufferSize > 0) { // loop until all data have been written
			synchronized(buf) {
				if(cancel) {
					eof = true;
					throw new RuntimeException("Mod-Stream cancelled!");
				}
				else
				if(size >= max) { // buffer full - wait for reader consume data
					if (logger.isLoggable(Level.FINER)) {
						logger.finer("writeSampleData: wait: head=" + head + ", tail=" + tail
							+ ", size=" + size + ", len=" + bufferSize);
					}
					try {
						buf.wait();
					}
					catch (InterruptedException e) {
					}
					if (logger.isLoggable(Level.FINER)) {
						logger.finer("writeSampleData: resume...");
					}
				}
				else
				if(head > tail) {
					int len2 = head - tail; // size of free space after tail and before head
					if(len2 < bufferSize) { // is this amount smaller than remaining data
						System.arraycopy(sampleBuffer, bufferOffset, buf, tail, len2); // yes - copy it
						tail += len2;
						size += len2;
						bufferOffset += len2;
						bufferSize -= len2;
						// wake up readSampleData to read data from the newly filled part of the
						// buffer:
						buf.notify();
					}
					else {
						// whole remaining data fit into the free space after tail and before
						// head:
						System.arraycopy(sampleBuffer, bufferOffset, buf, tail, bufferSize);
						//no data left:
						tail += bufferSize;
						size += bufferSize;
						// wake up readSampleData and return:
						buf.notify();
						return;
					}
				}
				else {
					// Here tail >= head, so free space runs from tail to the array end. Example:
					// max=8, head=3, tail=6, writing 4 bytes. The first pass copies 2, giving
					// tail=0 and size=5. The next pass takes the head > tail branch and copies 2
					// more, giving tail=2 and size=7.
					int len2 = max - tail; // size of the free space after tail up to end of array
					if(len2 < bufferSize) { // is it smaller than the remaining data
						// yes: fill the space between tail and the end of array:
						System.arraycopy(sampleBuffer, bufferOffset, buf, tail, len2);
						tail = 0;
						size += len2;
						bufferOffset += len2;
						bufferSize -= len2;
						// wake up readSampleData to read data from the newly filled part of the
						// buffer
						buf.notify();
					}
					else {
						// whole remaining data fit into the free space after tail and before end 
						// of array:
						System.arraycopy(sampleBuffer, bufferOffset, buf, tail, bufferSize);
						//no data left:
						tail = (tail + bufferSize) % max;
						size += bufferSize;
						// wake up readSampleData and return:
						buf.notify();
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Loops until len bytes are copied, so it blocks until the request is filled or playback ends.
	 * It returns the byte count, or -1 only when eof is set and nothing was copied.
	 */
	final int read(byte[] b, int off, int len) throws IOException {
		if (logger.isLoggable(Level.FINER)) {
			logger.finer("readSampleData: " + this + ", len=" + len);
		}
		int startOff = off;
		while(true) {
			synchronized(buf) {
				if(size > 0) {
					// Stored data is contiguous from head to tail.
					if(head < tail) {
						int len2 = tail - head; // data until tail only
						if(len2 < len) {
							// we have less than the requested data, so take all we can get
							System.arraycopy(buf, head, b, off, len2);
							head = tail;
							size -= len2;
							off += len2;
							len -= len2;
							buf.notify(); // wake up sampleReader to write some data in the buffer
						}
						else {
							// we have got the whole requested data
							System.arraycopy(buf, head, b, off, len);
							head += len;
							size -= len;
							// wake up SampleReader to write some data in the buffer
							buf.notify();
							return off + len - startOff;
						}
					}
					else {
						// head >= tail with data present, so data runs to the array end and
						// continues from index 0.
						int len2 = max - head; // parts until the end of array
						if(len2 < len) {
							// we have less than the requested data until the end of the array
							System.arraycopy(buf, head, b, off, len2);
							head = 0;
							size -= len2;
							off += len2;
							len -= len2;
							// wake up SampleReader to write some data in the buffer:
							buf.notify();
						}
						else {
							// we have got the whole requested data
							System.arraycopy(buf, head, b, off, len);
							head = (head + len) % max;
							size -= len;
							// wake up SampleReader to write some data in the buffer
							buf.notify();
							return off + len - startOff;
						}
					}
				}
				else { // no data available
					if(!eof) {
						if (logger.isLoggable(Level.FINER)) {
							logger.finer("readSampleData: wait: head=" + head + ", tail=" + tail
								+ ", size=" + size + ", len=" + len);
						}
						try {
							buf.wait(); // wait until some data are written into the buffer
						}
						catch (InterruptedException e) {
						}
						if (logger.isLoggable(Level.FINER)) {
							logger.finer("readSampleData: resume...");
						}
					}
					else {
						// At end of playback a partial read returns its count, and the next call
						// returns -1.
						int n = off - startOff;
						return n > 0? n: -1;
					}
				}
			}
		}
	}
	
	/**
	 * Runs on a pool thread. The finally block sets eof whether playback ends normally, throws, or
	 * is cancelled, releasing readers and format waiters.
	 */
	@Override
	public void run() {
		try {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("Start playback: mixer=" + mixer);
			}
			mixer.startPlayback();
		}
		finally {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("End playback: mixer=" + mixer);
			}
			synchronized(buf) {
				eof = true;
				buf.notifyAll();
			}
		}
	}
	
	/**
	 * cancel is set and waiters are woken before stopPlayback, so a writer blocked on a full
	 * buffer wakes and throws instead of staying blocked.
	 */
	final void stop() {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Stopping playback: mixer=" + mixer);
		}
		synchronized(buf) {
			cancel = true;
			buf.notifyAll();
		}
		mixer.stopPlayback();
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Stopped playback: mixer=" + mixer);
		}
	}
}
