/*
 * Presents a window of another SampleModel as a read-only model: indices below intro and at or
 * past outro read as the fill value none, and indices in between read from the wrapped model
 * shifted by modelOfs. The constructor derives intro and outro once from modelOfs and modelEnd.
 * Every get method then walks the same three parts in order: leading fill, a copy from the model,
 * trailing fill. Every set, clear, remove, insert and append throws UnsupportedOperationException,
 * and flush does nothing.
 */
package com.peltadex.model.impl;

import com.dravivik.util.sound.SampleBuffer;
import com.dravivik.util.sound.SampleModel;
import com.peltadex.model.LineChunk;
import com.peltadex.model.LineUtil;

import java.io.IOException;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;

public abstract class ChunkSampleModel extends ChunkLineModel implements SampleModel {
	protected int channels;
	protected float unitRate;
	protected long unitLen;
	protected SampleModel model;
	protected long modelOfs;
	protected long modelEnd;
	protected long intro;
	protected long outro;
	/**
	 * Fill value returned outside the intro to outro range; stays 0.0 here unless a subclass
	 * assigns it.
	 */
	protected double none;

	public ChunkSampleModel(LineChunk chunk, long unitLen, SampleModel model, long modelOfs,  long modelEnd) {
		super(chunk);
		this.channels = model.getChannels();
		this.unitRate = model.getFrameRate();
		this.unitLen = unitLen;
		this.model = model;
		this.modelOfs = modelOfs;
		this.modelEnd = modelEnd;
		// a negative model offset is padded with "none" values before the model data starts
		this.intro = ( modelOfs < 0 ? -modelOfs : 0 );
		// outro is the exclusive end of the model-backed range, e.g. modelOfs=-3, modelEnd=10
		// gives intro=3, outro=13, so index 3 reads model index 0, while modelOfs=5, modelEnd=20
		// gives intro=0, outro=15, so indices 0 to 14 read model indices 5 to 19.
		this.outro = ( modelOfs < 0 ? intro+modelEnd : intro+modelEnd-modelOfs );
	}

	@Override
	public String toString() {
		return super.toString()+"[modelOfs="+modelOfs+", modelEnd="+modelEnd+", model="+model+"]";
	}

	public SampleModel getSampleModel() { return model; }

	@Override
	public int getChannels() { return channels; }
	
	public float getUnitRate() { return unitRate; }
	
	public long getUnitLength() { return unitLen; }

	@Override
	public long getSamples() { return unitLen*channels; }
	
	/**
	 * Rounded up so a partial nanosecond still counts toward the length.
	 */
	public long getNanoLength() { return (long)Math.ceil(LineUtil.getNanoPos(unitLen, unitRate)); }

	public boolean isModelEmpty() { return ( unitLen < 1 ); }
	
	public boolean isEmpty() { return ( unitLen < 1 ); }

	@Override
	public float getFrameRate() { return unitRate; }

	@Override
	public boolean isReadOnly() { return true; }
	
	@Override
	public void set(long i, float v) throws IOException { throw new UnsupportedOperationException(); }

	@Override
	public void set(long i, double v) throws IOException { throw new UnsupportedOperationException(); }

	@Override
	public void set(long i, float[] src, int off, int len) throws IOException { throw new UnsupportedOperationException(); }

	@Override
	public void set(long i, FloatBuffer src, int len) throws IOException { throw new UnsupportedOperationException(); }

	@Override
	public void set(long i, double[] src, int off, int len) throws IOException { throw new UnsupportedOperationException(); }

	@Override
	public void set(long i, DoubleBuffer src, int len) throws IOException { throw new UnsupportedOperationException(); }

	@Override
	public void set(long i, SampleBuffer src, int off, int len) throws IOException { throw new UnsupportedOperationException(); }

	@Override
	public void clear(long i, int len) throws IOException { throw new UnsupportedOperationException(); }

	public void remove(long i, int len) throws IOException { throw new UnsupportedOperationException(); }

	public void insert(long i, int len) throws IOException { throw new UnsupportedOperationException(); }
	
	public long append(int len) throws IOException { throw new UnsupportedOperationException(); }
	
	public long append(double[] src, int off, int len) throws IOException { throw new UnsupportedOperationException(); }
	
	public long append(DoubleBuffer src, int len) throws IOException { throw new UnsupportedOperationException(); }
	
	public long append(float[] src, int off, int len) throws IOException { throw new UnsupportedOperationException(); }
	
	public long append(FloatBuffer src, int len) throws IOException { throw new UnsupportedOperationException(); }
	
	public long append(SampleBuffer src, int off, int len) throws IOException { throw new UnsupportedOperationException(); }
	
	@Override
	public void flush() throws IOException {
	}

	@Override
	public void get(long i, SampleBuffer dst, int off, int len) throws IOException {
		if ( len < 1 )
			return;
		// Leading fill, e.g. intro=3, outro=13, modelOfs=-3, i=1, len=15 gives 2 fills, then 10
		// values from model index 0, then 3 trailing fills.
		if ( i < intro ) {
			// Capped at len, so the narrowing cast always fits in an int.
			int n = (int)Math.min(len, intro-i);
			dst.fill(off, n, none);
			if ( (len-=n) < 1 )
				return;
			off+=n;
			i = intro;
		}
		// i is at or past intro here, so modelOfs+i is never below the model's first index.
		if ( i < outro ) {
			int n = (int)Math.min(len, outro-i);
			model.get(modelOfs+i, dst, off, n);
			if ( (len-=n) < 1 )
				return;
			off+=n;
		}
		// Whatever remains lies at or past outro and gets none.
		dst.fill(off, len, none);
	}
	
	@Override
	public void get(long i, double[] dst, int off, int len) throws IOException {
		if ( len < 1 )
			return;
		// Same split as the SampleBuffer variant, but the fill loop writes dst directly and
		// advances off as it goes.
		if ( i < intro ) {
			int n = (int)Math.min(len, intro-i);
			double v = none;
			int z = off+n;
			while ( off < z )
				dst[off++] = v;
			if ( (len-=n) < 1 )
				return;
			i = intro;
		}
		if ( i < outro ) {
			int n = (int)Math.min(len, outro-i);
			model.get(modelOfs+i, dst, off, n);
			if ( (len-=n) < 1 )
				return;
			off+=n;
		}
		double v = none;
		int z = off+len;
		while ( off < z )
			dst[off++] = v;
	}
	
	@Override
	public void get(long i, float[] dst, int off, int len) throws IOException {
		if ( len < 1 )
			return;
		if ( i < intro ) {
			int n = (int)Math.min(len, intro-i);
			// none is narrowed to float once, before the loop.
			float v = (float)none;
			int z = off+n;
			while ( off < z )
				dst[off++] = v;
			if ( (len-=n) < 1 )
				return;
			i = intro;
		}
		if ( i < outro ) {
			int n = (int)Math.min(len, outro-i);
			model.get(modelOfs+i, dst, off, n);
			if ( (len-=n) < 1 )
				return;
			off+=n;
		}
		float v = (float)none;
		int z = off+len;
		while ( off < z )
			dst[off++] = v;
	}
	
	@Override
	public void get(long i, DoubleBuffer dst, int len) throws IOException {
		if ( len < 1 )
			return;
		// No offset here: values are put at the buffer's current position, and len is reduced
		// before the loop uses up n.
		if ( i < intro ) {
			int n = (int)Math.min(len, intro-i);
			double v = none;
			len-=n;
			while ( n-- > 0 )
				dst.put(v);
			if ( len < 1 )
				return;
			i = intro;
		}
		if ( i < outro ) {
			int n = (int)Math.min(len,outro-i);
			model.get(modelOfs+i, dst, n);
			if ( (len-=n) < 1 )
				return;
		}
		double v = none;
		while ( len-- > 0 )
			dst.put(v);
	}
	
	@Override
	public void get(long i, FloatBuffer dst, int len) throws IOException {
		if ( len < 1 )
			return;
		if ( i < intro ) {
			int n = (int)Math.min(len, intro-i);
			float v = (float)none;
			len-=n;
			while ( n-- > 0 )
				dst.put(v);
			if ( len < 1 )
				return;
			i = intro;
		}
		if ( i < outro ) {
			int n = (int)Math.min(len,outro-i);
			model.get(modelOfs+i, dst, n);
			if ( (len-=n) < 1 )
				return;
		}
		float v = (float)none;
		while ( len-- > 0 )
			dst.put(v);
	}
	
	@Override
	public double getDouble(long i) throws IOException {
		// Single-index form of the split: none before intro and from outro on, the model value at
		// modelOfs+i in between.
		if ( i < intro )
			return none;
		if ( i < outro )
			return model.getDouble(modelOfs+i);
		return none;
	}
	
	@Override
	public float getFloat(long i) throws IOException {
		if ( i < intro )
			return (float)none;
		if ( i < outro )
			return model.getFloat(modelOfs+i);
		return (float)none;
	}

	public long getIntro() { return intro; }
	/**
	 * Changing intro or outro moves the boundaries every get method checks, but not the modelOfs
	 * shift applied to model indices.
	 */
	protected void setIntro(long intro) { this.intro = intro; }

	public long getOutro() { return outro; }
	protected void setOutro(long outro) { this.outro = outro; }

}
