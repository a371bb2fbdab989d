/*
 * Playback loop that runs on its own thread. On each pass it asks every processor to render the
 * next buffer, copies the rendered samples into the byte buffer and writes those bytes to a
 * SourceDataLine. The line is started and primed with one buffer before the loop begins, so
 * rendering stays one buffer ahead of playback. The loop ends when stop clears the flag, when a
 * write comes back short, or when anything throws. In every case the finally block drains and
 * stops the line, shuts down each processor and unregisters the thread.
 */
package com.peltadex.audio.jsound;

import com.dravivik.util.Clock;
import com.dravivik.util.ThreadManager;
import com.dravivik.util.sound.ByteArraySampleBuffer;
import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioProcessor;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.SourceDataLine;

public class JSoundAudioWriter extends JSoundAudioThread {

	private static final Logger logger = Logger.getLogger(JSoundAudioWriter.class.getName());
	
	private final Clock ck;
	private final double frameRate;
	private final int bufferSize;
	private final AudioProcessor[] pr;
	private final SourceDataLine line;
	
	private final SampleBuffer src;
	private final ByteArraySampleBuffer rsb;
	
	public JSoundAudioWriter(String name, int threadPrio, AudioProcessor[] processors, SampleBuffer src, ByteArraySampleBuffer rsb, SourceDataLine line, Clock clock, ThreadManager threadManager) {
		super(name, threadPrio, threadManager);
		
		// If the source is the byte buffer itself, src becomes null so the per-pass copy into rsb
		// is skipped.
		this.src = (src == rsb) ? null : src;
		this.rsb = rsb;
		this.line = line;
		this.ck = clock;
		this.pr = processors;
		
		this.frameRate = rsb.getFrameRate();
		// For example, 2048 interleaved samples over 2 channels gives 1024 frames per buffer.
		this.bufferSize = rsb.getSamples() / rsb.getChannels();	// samples per channel
	}
	
	public void run() {
		try {
			
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("JSoundAudioWriter started: "+this);
			}
			
			if (threadManager != null) {
				threadManager.registerThread(Thread.currentThread());
			}
			
			int byteLength = rsb.getByteLength();
			int samples = rsb.getSamples();

			AudioProcessor[] procs = this.pr;
			int count = procs.length;
			
			int bufferFrames = this.bufferSize;
			// Duration of one buffer: at 44100 Hz, 1024 frames give round(1024 × 22675.74) =
			// 23219955 ns.
			long bufferNanos = Math.round(bufferFrames * (1E9 / frameRate));
			
			// prime the line with one buffer before processing starts
			this.line.start();
			this.line.write(this.rsb.array(), 0, byteLength);

			long now = ck.nanos();
			
			while (process) {

				int written;
				
				for (int i = 0; i < count; i++) {
					// Processors receive the time at which their output will actually play, one
					// buffer after now, because the line already holds a buffer queued ahead.
					procs[i].process(now + bufferNanos, bufferFrames);
				}
								
				if (this.src != null) {
					rsb.set(0, this.src, 0, samples);
				}
				
				written = this.line.write(this.rsb.array(), 0, byteLength);
				
				// SourceDataLine.write blocks until all bytes are accepted, unless the line is
				// stopped, flushed or closed. A short count therefore signals that playback should
				// end.
				if (written < byteLength) {
					break;
				}
				
				now = ck.nanos();
			}
			
		}
		catch (Throwable t) {
			logger.log(Level.SEVERE, t.getMessage(), t);
		}
		finally {

			if (this.line != null) {
				if (logger.isLoggable(Level.FINER)) {
					logger.finer("Draining SourceDataLine: "+this.line);
				}
				
				this.line.drain();
				
				if (logger.isLoggable(Level.FINER)) {
					logger.finer("Stopping SourceDataLine: "+this.line);
				}
				
				this.line.stop();
	
				if (logger.isLoggable(Level.FINER)) {
					logger.finer("SourceDataLine stopped: "+this.line);
				}
			}
	
			// Each shutdown call is guarded on its own, so one failing processor does not keep the
			// rest from shutting down.
			for(int i=0; i < this.pr.length; i++) {
				try {
					this.pr[i].shutdown();
				} catch (Exception e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
			
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("JSoundAudioWriter stopped: "+this);
			}
			
			if (threadManager != null) {
				threadManager.unregisterThread(Thread.currentThread());
			}
		}
	}
}
