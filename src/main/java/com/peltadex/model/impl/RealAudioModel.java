/*
 * Presents a multi-channel audio SampleModel as an AudioModel whose interleaved samples are read
 * through a chain of buffers kept by RealSampleModel. audioModel answers for any frames the chain
 * doesn't hold. getValues walks the buffers under the shared read lock and fetches whatever
 * remains from audioModel after releasing it. Chunks made by createLineChunk register in chunks
 * and leave it when they close, and close drops the whole list.
 */
package com.peltadex.model.impl;

import com.dravivik.util.Resource;
import com.dravivik.util.lock.ReadWriteLock;
import com.dravivik.util.sound.SampleBuffer;
import com.dravivik.util.sound.SampleModel;
import com.dravivik.util.thread.ThreadPool;
import com.peltadex.model.AudioModel;
import com.peltadex.model.LineUtil;
import com.peltadex.model.MutableLineChunk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RealAudioModel extends RealSampleModel implements AudioModel {
	private final AudioModel audioModel;
	private final int bufFrames;

	private String name;
	private Resource resource;
	private String[] trackIds;
	
	protected List chunks;
	
	public RealAudioModel(AudioModel audioModel, SampleModel model,
			long sampleIndex, boolean readOnly, boolean closeModel,
			int bufferCount, int bufferSize, SampleBuffer[] sampleBuffers,
			ReadWriteLock bufLock, ThreadPool threadPool)
			throws IOException, InterruptedException {
		super(model, sampleIndex, readOnly, closeModel, bufferCount, bufferSize,
				sampleBuffers, bufLock, threadPool);
		this.audioModel = audioModel;
		// bufferSize counts interleaved samples, so a 4096-sample buffer with 2 channels holds
		// 2048 frames.
		this.bufFrames = bufferSize / channels;
		// audioModel must be non-null here, since its name is read.
		setName(audioModel.getName());
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	
	public Resource getResource() { return resource; }
	public void setResource(Resource resource) { this.resource = resource; }

	public String[] getTrackIds() { return trackIds; }
	public void setTrackIds(String[] trackIds) { this.trackIds = trackIds; }
	
	public long getFrameLength() { 
		// Samples are interleaved, so 48000 samples over 2 channels give 24000 frames.
		return getSamples() / channels;
	}
	
	public long getUnitLength() {
		return getSamples() / channels;
	}

	public float getUnitRate() {
		return frameRate;
	}
	
	public long getNanoLength() {
		// Rounded up so that a partial nanosecond still counts toward the length.
		return (long)Math.ceil(LineUtil.getNanoPos(getFrameLength(), frameRate));
	}
	
	public void getValues(double framePos, double fpu, double[] dst, int off, 
			int len) throws IOException {
		if (framePos < 0) throw new IOException("Invalid frame position: "+framePos);
		if (fpu <= 0) throw new IOException("Invalid frames per unit: "+fpu);
		
		// len counts output doubles. Each output frame copies all channels of the source frame at
		// floor(position), and the position grows by fpu per frame.
		int num = len / channels;
		long fp = (long)framePos;
		long i = fp * channels;
		double d = 0;
		int end = off + len;
		int n;

		lock.lockRead();
		try {
			Buf b = super.buf;
			
			// The cached current buffer is tried first when it holds sample index i, and d becomes
			// the fractional frame offset inside it.
			if (i >= b.ofs && i < b.end) {
				SampleBuffer sb = super.buf.sb;
				d = framePos - b.ofs/channels;
				// n counts the steps that stay inside the buffer: with bufFrames 1024, d 1000.5
				// and fpu 2, (1024 - 1000.5 - 1) / 2 truncates to 11, so n is 12, covering offsets
				// 1000.5 through 1022.5.
				n = 1 + (int)((bufFrames - d - 1) / fpu);
				if (n >= num) {
					/*
					 * All samples needed can be supplied by this buffer - copy
					 * now and return.
					 */
					while (off < end) {
						int x = ((int)d) * channels, z = x + channels;
						while (x < z) dst[off++] = sb.getDouble(x++);
						d += fpu;
					}
					return;
				}

				while (d < bufFrames) {
					int x = ((int)d) * channels, z = x + channels;
					while (x < z) dst[off++] = sb.getDouble(x++);
					d += fpu;
				}

				// Reading continues in the next buffer, with d carried over as an offset from its
				// start.
				b = b.next;
				d -= bufFrames;
			} else {
				// A null result sends the request to the lead-in check below.
				b = getBuf(i);
				if (b != null) {
					SampleBuffer sb = b.sb;
					d = framePos - b.ofs/channels;
					n = 1 + (int)((bufFrames - d - 1) / fpu);
					if (n >= num) {
						/*
						 * All samples needed can be supplied by this buffer.
						 */
						while (off < end) {
							int x = ((int)d) * channels, z = x + channels;
							while (x < z) dst[off++] = sb.getDouble(x++);
							d += fpu;
						}
						return;
					}
					
					while (d < bufFrames) {
						int x = ((int)d) * channels, z = x + channels;
						while (x < z) dst[off++] = sb.getDouble(x++);
						d += fpu;
					}
					
					b = b.next;
					d -= bufFrames;
				} else {
					// If the request starts before the first buffer but reaches into it,
					// audioModel supplies the frames before it and the walk resumes inside first
					// at the matching offset. Otherwise b stays null and the whole request is left
					// for audioModel after the lock.
					long fo = first.ofs;
					if (framePos < fo && framePos + (num - 1) * fpu > fo) {
						n = 1 + (int)((fo - framePos) / fpu);
						audioModel.getValues(framePos, fpu, dst, off, 
							n * channels);
						off += n * channels;
						b = first;
						d = framePos + (n * fpu) - fo;
					}
				}
			}

			// Any early return from this walk also skips flushRealtime and the trailing audioModel
			// read.
			while (b != null) {
				SampleBuffer sb = b.sb;
				
				n = 1 + (int)((bufFrames - d - 1) / fpu);
				if (n >= (end - off) / channels) {
					while (off < end) {
						int x = ((int)d) * channels, z = x + channels;
						while (x < z) dst[off++] = sb.getDouble(x++);
						d += fpu;
					}
					return;
				}

				while (d < bufFrames) {
					/*
					 * This buffer needed to completely supply this request; 
					 * copy and continue to next buffer.
					 */
					int x = ((int)d) * channels, z = x + channels;
					while (x < z) dst[off++] = sb.getDouble(x++);
					d += fpu;
				}
				
				b = b.next;
				d -= bufFrames;
			}

			flushRealtime();
		} finally {
			lock.unlockRead();
		}

		// Whatever the chain couldn't cover is read from audioModel, with framePos moved past the
		// frames already written.
		n = end - off;
		framePos += ((len - n) / channels) * fpu;
		audioModel.getValues(framePos, fpu, dst, off, n);
	}

	public final AudioModel getAudioModel() { return audioModel; }
	
	public void close() throws IOException {
		super.close();
		synchronized(this) {
			// Once the list is null, chunkClosed returns at once and getChunkCount reports 0.
			chunks = null;
		}
	}
	
	protected final synchronized void chunkCreated(AbstractLineChunk chunk) {
		if (chunks == null) chunks = new ArrayList();
		chunks.add(chunk);
	}

	protected final synchronized void chunkClosed(AbstractLineChunk chunk) {
		if (chunks == null) return;
		chunks.remove(chunk);
	}
	
	public final synchronized int getChunkCount() {
		return chunks == null ? 0 : chunks.size();
	}

	public MutableLineChunk createLineChunk(long chunkOfs, long chunkEnd, 
			long modelOfs, long modelEnd) {
		RealAudioChunk chunk = new RealAudioChunk(chunkOfs, chunkEnd, 
				modelOfs, modelEnd, this);
		chunkCreated(chunk);
		return chunk;
	}
}
