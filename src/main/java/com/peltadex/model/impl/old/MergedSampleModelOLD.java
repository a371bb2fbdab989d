/*
 * Forms a read-only base for sample models. Every write operation (set, clear, insert, remove,
 * append) throws UnsupportedOperationException. Subclasses supply the reading side plus a validity
 * flag: isValid reports whether a cached structure is current, invalidate marks it stale, and
 * validate rebuilds it before reads proceed.
 */
package com.peltadex.model.impl.old;

import com.dravivik.util.sound.AbstractSampleModel;
import com.dravivik.util.sound.SampleBuffer;

import java.io.IOException;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;

public abstract class MergedSampleModelOLD extends AbstractSampleModel{
	
	/**
	 * Channel count and frame rate go to the superclass unchanged; this class adds no state of its
	 * own.
	 */
	public MergedSampleModelOLD(int channelCount, float frameRate){
		super(channelCount, frameRate);
	}
	
	/**
	 * Check if the model is still valid.
	 * If not, it will be validated before the reading begins.
	 * @return false if the model has to be validated
	 */
	public abstract boolean isValid();
	
	/**
	 * Declare the model invalid.
	 */
	public abstract void invalidate();
	
	/**
	 * Validate the model structure
	 * which is probably some sort of cache for access optimization.
	 */
	public abstract void validate() throws IOException;

	/**
	 * close only delegates to flush, so a subclass that overrides flush also gets that work on
	 * close.
	 */
	public void close() throws IOException {
		flush();
	}

	/**
	 * Does nothing here, so close on an unmodified subclass is a no-op.
	 */
	public void flush() throws IOException {
	}
	
	/**
	 * Always true, consistent with every mutator below throwing.
	 */
	public boolean isReadOnly(){
		return true;
	}
	
	/**
	 * This and each following write method throw the unchecked UnsupportedOperationException, not
	 * the declared IOException, so callers catching only IOException will not intercept it.
	 */
	public void set(long i, float val) throws IOException {
		throw new UnsupportedOperationException();
	}
	
	public void set(long i, double val) throws IOException {
		throw new UnsupportedOperationException();
	}
	
	public void set(long i, float[] src, int off, int len) throws IOException {
		throw new UnsupportedOperationException();
	}
	
	public void set(long i, FloatBuffer src, int len) throws IOException {
		throw new UnsupportedOperationException();
	}
	
	public void set(long i, double[] src, int off, int len) throws IOException {
		throw new UnsupportedOperationException();
	}
	
	public void set(long i, DoubleBuffer src, int len) throws IOException {
		throw new UnsupportedOperationException();
	}
	
	public void set(long i, SampleBuffer src, int off, int len) throws IOException {
		throw new UnsupportedOperationException();
	}
	
	public void clear(long i, int len) throws IOException {
		throw new UnsupportedOperationException();
	}
	
	public void insert(long i, int len) throws IOException {
		throw new UnsupportedOperationException();
	}
	
	public void remove(long i, int len) throws IOException {
		throw new UnsupportedOperationException();
	}
	
	public long append(int len) throws IOException {
		throw new UnsupportedOperationException();
	}
	
	public long append(double[] src, int off, int len) throws IOException {
		throw new UnsupportedOperationException();
	}
	
	public long append(DoubleBuffer src, int len) throws IOException {
		throw new UnsupportedOperationException();
	}
	
	public long append(float[] src, int off, int len) throws IOException {
		throw new UnsupportedOperationException();
	}
	
	public long append(FloatBuffer src, int len) throws IOException {
		throw new UnsupportedOperationException();
	}
	
	public long append(SampleBuffer src, int off, int len) throws IOException {
		throw new UnsupportedOperationException();
	}
	
	
}
