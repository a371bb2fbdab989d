/*
 * Keeps a page's bytes in native memory allocated outside the Java heap through sun.misc.Unsafe,
 * and checks each access against the page size. Array transfers go through the Unsafer helper
 * using the byte-array base offset. Buffer transfers copy one byte at a time. Stream transfers
 * pass through the copy buffer cb while holding its lock. Page-to-page copies choose a route by
 * the source's type, and dispose releases the native block.
 */
package com.dravivik.util.heap.j16;

import com.dravivik.util.heap.AbstractPage;
import com.dravivik.util.heap.Area;
import com.dravivik.util.heap.ByteArrayPage;
import com.dravivik.util.heap.ByteBufferPage;
import com.dravivik.util.heap.Page;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

import sun.misc.Unsafe;

public class UnsafePage extends AbstractPage {
	private static final Logger logger = Logger.getLogger(UnsafePage.class.getName());
	private static final Unsafe unsafe = initUnsafe();
	/**
	 * Offset of the first element inside a byte[] object, which Unsafer needs to address array
	 * contents; it is 0 when Unsafe is unavailable or the lookup threw.
	 */
	private static final long arrayBaseOffset = initArrayBaseOffset();
	private long addr;
	/**
	 * Copy buffer passed in by the caller and possibly shared between pages, so every use locks on
	 * it; its length sets the chunk size.
	 */
	protected final byte[] cb;
	
	protected UnsafePage(final Area area, final int size, final byte[] copyBuf) {
		super(area, size);
		if(size < 1) throw new IllegalArgumentException("Invalid page size: "+size);
		// The new block's contents are uninitialized until written.
		final long addr = unsafe.allocateMemory(size);
		this.addr = addr;
		this.cb = copyBuf;
	}
	
	public static AbstractPage createUnsafePage(final Area area, final int size, final byte[] copyBuf) {
		// Null tells callers that Unsafe could not be obtained and another page type must be used.
		if( unsafe == null ) {
 			return null;
		}
		return new UnsafePage( area, size, copyBuf );
	}

	private static Unsafe initUnsafe() {
		return Unsafer.getUnsafe();
	}

	private static long initArrayBaseOffset() {
		try {
			final Unsafe unsafe = Unsafer.getUnsafe();
			if( unsafe == null ) {
				return 0;
			}
			return unsafe.arrayBaseOffset(byte[].class);
		} catch (final Throwable e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			return 0;
		}
	}


	void checkRange(final int off, final int len) {
		// Example: with size 4096, off 4000 and len 200, off+len is 4200, which exceeds 4096 and
		// throws.
		if( off<0 || off+len>size ) {
			throw new IndexOutOfBoundsException();
		}
	}
	
	
	@SuppressWarnings("static-access")
	public void read(final int off, final byte[] arr, final int ofs, final int len) throws IOException {
		checkRange(off, len);
		long a = addr + off;
		Unsafer.copyToArray( a, arr, arrayBaseOffset, ofs, len );
	}

	@SuppressWarnings("static-access")
	public void write(final int off, final byte[] arr, final int ofs, final int len) throws IOException {
		checkRange(off, len);
		long a = addr + off;
		Unsafer.copyFromArray( arr, arrayBaseOffset, ofs, a, len );
	}

	public void read( final int off, final ByteBuffer buf ) throws IOException {
		final int len = buf.remaining();
		checkRange(off, len);
		long a = addr + off;
		for( int i=0; i<len; i++ ) {
			buf.put(unsafe.getByte(a++));
		}
	}
	
	public void write(final int off, final ByteBuffer buf) throws IOException {
		final int len = buf.remaining();
		checkRange(off, len);
		long a = addr + off;
		for( int i=0; i<len; i++ ) {
			unsafe.putByte( a++, buf.get() );
		}
	}

	@SuppressWarnings("static-access")
	public void read(final int off, final OutputStream dst, int len) throws IOException {
		checkRange(off, len);
		long a = addr + off;
		synchronized( cb ) {
			for(;;) {
				// Example: len 10000 with a 4096-byte cb gives chunks of 4096, 4096 and 1808.
				final int n = Math.min(len, cb.length);
				Unsafer.copyToArray(a, cb, arrayBaseOffset, 0, n);
				dst.write(cb, 0, n);
				if(n>=len) return;
				len -= n;
				a += n;
			}
		}
	}

	@SuppressWarnings("static-access")
	public int write(final int off, final InputStream src, final int len) throws IOException {
		checkRange(off, len);
		final long a = addr + off;
		// Copies at most one buffer's worth per call and returns the count, 0 when nothing was
		// read, or -1 at end of stream, so callers must loop.
		int n = Math.min(len, cb.length);
		synchronized( cb ) {
			n = src.read(cb, 0, n);
			if(n<1) return n==0 ? 0 : -1;
			Unsafer.copyFromArray(cb, arrayBaseOffset, 0, a, n);
			return n;
		}
	}

	public void get(final int off, final Page dst, final int ofs, final int len) throws IOException {
		checkRange( off, len );
		dst.put( ofs, this, off, len );
	}
	
	public void put(int off, final Page src, int ofs, int len) throws IOException {
		if( src instanceof ByteArrayPage || src instanceof ByteBufferPage ) {
			// Array- and buffer-backed sources copy themselves into this page through their own
			// get.
			src.get(ofs, this, off, len);
		} else if( src instanceof UnsafePage ) {
			// direct native-to-native copy
			final UnsafePage up = (UnsafePage)src;
			up.checkRange(ofs, len);
			checkRange(off, len);
			// Both ranges are checked first because copyMemory performs no bounds checks.
			unsafe.copyMemory( up.addr + ofs, addr + off, len );
		} else {
			// other page types are copied through the shared buffer in chunks
			synchronized( cb ) {
				for(;;) {
					final int n = Math.min(len, cb.length);
					src.read(ofs, cb, 0, n);
					write(off, cb, 0, n);
					if(n>=len) return;
					ofs+=n;
					off+=n;
					len-=n;
				}
			}
		}
	}

	protected synchronized void dispose() throws IOException {
		// Clearing addr before freeing makes a repeated dispose do nothing, and the method lock
		// stops two threads from freeing the same block.
		final long a = addr;
		if( a!=0 ) {
			addr = 0;
			unsafe.freeMemory(a);
		}
	}
	
}
