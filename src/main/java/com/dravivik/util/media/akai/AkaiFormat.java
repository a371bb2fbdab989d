/*
 * Reads and writes a stream of Akai blocks, each a type byte, a two-byte little-endian absolute
 * offset of the next block, then the data. readAkaiBlocks collects each Program and attaches every
 * Keygroup that follows to the last Program read; writeAkaiBlocks writes a Program and then its
 * keygroups, summing the offsets as it goes.
 */
package com.dravivik.util.media.akai;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public final class AkaiFormat {

	public static final int BLOCK_PROGRAM = 1;

	public static final int BLOCK_KEYGROUP = 2;

	/**
	 * Reads one block: a type byte, the 16-bit little-endian offset of the
	 * next block, then the block data.
	 */
	private static AkaiBlock readAkaiBlock(final String fdir, final String fname, final int ofs, final InputStream io)
			throws Exception {
		AkaiBlock block = null;
		final int type = io.read();
		switch (type) {
		case BLOCK_PROGRAM:
			block = new Program(fdir, fname);
			break;
		case BLOCK_KEYGROUP:
			block = new Keygroup();
			break;
		default:
			throw new IllegalArgumentException("Unknown Block-Type " + type);
		}
		// Bytes 0xC0 then 0x01 give 192 + 256 = 448.
		block.setNextOffset((char) io.read() + (char) io.read() * 256);
		// The offset counts from the stream start, so with ofs 0 and a next offset of 192 the 3
		// header bytes leave 189 data bytes.
		block.setBlockSize(block.getNextOffset() - ofs - 3);
		if (block.getBlockSize() < 0) {
			throw new IllegalArgumentException("Invalid Block-Size " + block.getBlockSize());
		}
		block.setData(new byte[block.getBlockSize()]);
		final byte[] data = block.getData();
		// read may return fewer bytes than asked, so it loops; at end of stream the rest of the
		// array stays zero.
		for (int n = 0, r; n < data.length; n += r) {
			r = io.read(data, n, data.length - n);
			if (r < 0) {
				break;
			}
		}
		block.load();
		return block;
	}

	public static Vector readAkaiBlocks(final String fdir, final String fname, final InputStream io) throws Exception {
		final Vector v = new Vector();
		int ofs = 0;
		int avail = io.available();
		Program prog = null;

		while (avail > 0) {
			final AkaiBlock block = readAkaiBlock(fdir, fname, ofs, io);
			if (block instanceof Program) {
				v.addElement(block);
				prog = (Program) block;
			} else if (prog != null && block instanceof Keygroup) {
				prog.addKeygroup((Keygroup) block);
			}
			// The drop in available() is the count of bytes this block used, which moves ofs to
			// the next block's start.
			ofs += avail - io.available();
			avail = io.available();
		}
		return v;
	}

	public static void writeAkaiBlocks(final Program p, final OutputStream io) throws Exception {
		byte[] data = p.getBytes();
		io.write(BLOCK_PROGRAM);
		// size always holds the absolute offset of the next block, as readAkaiBlock expects: 189
		// program bytes give 192, and a following 146-byte keygroup gives 341.
		int size = data.length + 3;
		io.write(size & 255);
		io.write(size >> 8);
		io.write(data);
		for (final Enumeration en = p.keygroups.elements(); en.hasMoreElements();) {
			final AkaiBlock block = (AkaiBlock) en.nextElement();
			data = block.getData();
			io.write(BLOCK_KEYGROUP);
			size += data.length + 3;
			io.write(size & 255);
			io.write(size >> 8);
			io.write(data);
		}
	}
}
