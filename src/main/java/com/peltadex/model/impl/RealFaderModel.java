/*
 * Reads single-channel fader values, one float per frame, from a chain of buffers kept by
 * RealSampleModel. It uses the same buffer walk as the audio model, but without channel
 * interleaving. Values the chain lacks come from faderModel when it is set; otherwise they are
 * read straight from the underlying sample model at the truncated frame index. Chunks created
 * through createLineChunk are tracked in chunks until they close or the model closes.
 */
package com.peltadex.model.impl;

import com.dravivik.util.Resource;
import com.dravivik.util.lock.ReadWriteLock;
import com.dravivik.util.sound.SampleBuffer;
import com.dravivik.util.sound.SampleModel;
import com.dravivik.util.thread.ThreadPool;
import com.peltadex.model.FaderModel;
import com.peltadex.model.LineUtil;
import com.peltadex.model.MutableLineChunk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Mono buffered view over a SampleModel, with frames outside the buffers read from faderModel,
 * or from the SampleModel when there is no faderModel.
 */
public class RealFaderModel extends RealSampleModel implements FaderModel {
	private final FaderModel faderModel;
	private final int bufFrames;
	
	private String name;
	private Resource resource;
	private String[] trackIds;	

	protected List chunks;
	
	public RealFaderModel(FaderModel faderModel, SampleModel model,
			long sampleIndex, boolean readOnly, boolean closeModel,
			int bufferCount, int bufferSize, SampleBuffer[] sampleBuffers,
			ReadWriteLock bufLock, ThreadPool threadPool)
			throws IOException, InterruptedException {
		super(model, sampleIndex, readOnly, closeModel, bufferCount, bufferSize,
				sampleBuffers, bufLock, threadPool);
		this.faderModel = faderModel;
		// Construction fails unless channels is 1, so in a built model bufFrames equals
		// bufferSize.
		bufFrames = bufferSize / channels;
		if (channels != 1) throw new IllegalArgumentException(
			"Invalid number of fader channels: " + channels + " != 1");
		// A null faderModel is allowed here; the name is then left unset and values outside the
		// buffers come from the sample model.
		if (faderModel != null) {
			setName(faderModel.getName());
		}
	}
	
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	
	public Resource getResource() {	return resource; }
	public void setResource(Resource resource) { this.resource = resource; }

	public String[] getTrackIds() {	return trackIds; }
	public void setTrackIds(String[] trackIds) { this.trackIds = trackIds; }
	
	/**
	 * With one channel, samples and frames coincide.
	 */
	public long getFrameLength() { return getSamples(); }
	
	public long getUnitLength() { return getSamples(); }

	public float getUnitRate() { return frameRate; }
	
    public long getNanoLength() {
		return (long)Math.ceil(LineUtil.getNanoPos(getFrameLength(), frameRate));
    }
    
	public void getValues(double framePos, double fpu, float[] dst, int off, 
			int len) throws IOException {
		if (framePos < 0) throw new IOException("Invalid frame position: " + framePos);
		if (fpu <= 0) throw new IOException("Invalid frames per unit: " + fpu);
		
		// Each output value takes the frame at floor(position), and the position then advances by
		// fpu. For example, framePos 10.5 with fpu 0.5 reads frames 10, 11, 11 and 12.
		int num = len;
		long i = (long)framePos;
		double d = 0;
		int end = off + len;
		int n;
		
		lock.lockRead();
		try {
			Buf b = super.buf;

			// The cached current buffer is tried first, and d is the fractional frame offset into
			// it.
			if (i >= b.ofs && i < b.end) {
				SampleBuffer sb = super.buf.sb;
				d = framePos - b.ofs;
				// n is how many fpu steps land before bufFrames. For example, bufFrames 512, d 500
				// and fpu 4 give 1 + (11 / 4) = 3 values, read at 500, 504 and 508.
				n = 1 + (int)((bufFrames - d - 1) / fpu);
				if (n >= num) {
					while (off < end) {
						dst[off++] = sb.getFloat((int)d);
						d += fpu;
					}
					return;
				}
				
				while (d < bufFrames) {
					dst[off++] = sb.getFloat((int)d);
					d += fpu;
				}
				
				b = b.next;
				// d carries over into the next buffer's offsets.
				d -= bufFrames;
			} else {
				b = getBuf(i);
				if (b != null) {
					SampleBuffer sb = b.sb;
					d = framePos - b.ofs;
					n = 1 + (int)((bufFrames - d - 1) / fpu);
					if (n >= num) {
						while (off < end) {
							dst[off++] = sb.getFloat((int)d);
							d += fpu;
						}
						return;
					}
					
					while (d < bufFrames) {
						dst[off++] = sb.getFloat((int)d);
						d += fpu;
					}
					
					b = b.next;
					d -= bufFrames;
				} else {
					long fo = first.ofs;
					// Lead-in case: the request begins before the first buffer yet reaches past
					// its start. The part before it is filled from the fallback source, and
					// reading resumes inside first.
					if (framePos < fo && framePos + (len - 1) * fpu > fo) {
						n = 1 + (int)((fo - framePos) / fpu);
						if (faderModel != null) {
							faderModel.getValues(framePos, fpu, dst, off, n);
						} else {
							// Without a faderModel, each value is the sample model's float at the
							// truncated frame position.
							for (int k = 0; k < n; k++) dst[off + k] = model.getFloat((long)(framePos + k * fpu));
						}
						off += n;
						b = first;
						d = framePos + (n * fpu) - fo;
					}
				}
			}
			
			// Each further buffer is drained until the remaining count fits. Running off the end
			// of the chain leaves the rest for the fallback after the lock.
			while (b != null) {
				SampleBuffer sb = b.sb;
				
				n = 1 + (int)((bufFrames - d - 1) / fpu);
				if (n >= end - off) {
					while (off < end) {
						dst[off++] = sb.getFloat((int)d);
						d += fpu;
					}
					return;
				}
				
				while (d < bufFrames) {
					dst[off++] = sb.getFloat((int)d);
					d += fpu;
				}
				
				b = b.next;
				d -= bufFrames;
			}
			
			// This is reached only when the chain ends before the request is filled; the early
			// returns skip it.
			flushRealtime();
		} finally {
			lock.unlockRead();
		}
		
		// framePos advances past the values already written, and the remainder is read from
		// faderModel, or without one from the sample model, outside the lock.
		n = end - off;
		framePos += (len - n) * fpu;
		if (faderModel != null) {
			faderModel.getValues(framePos, fpu, dst, off, n);
		} else {
			for (int k = 0; k < n; k++) dst[off + k] = model.getFloat((long)(framePos + k * fpu));
		}
    }  	

	public final FaderModel getFaderModel() { return faderModel; }
	
	public void close() throws IOException {
		super.close();
		synchronized(this) {
			chunks = null;
		}
	}

	protected final synchronized void chunkCreated(AbstractLineChunk chunk) {
		// The list is created lazily, so a model that never made a chunk holds none.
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
		RealFaderChunk chunk = new RealFaderChunk(chunkOfs, chunkEnd, modelOfs, 
			modelEnd, this);
		chunkCreated(chunk);
		return chunk;
	}	
}
