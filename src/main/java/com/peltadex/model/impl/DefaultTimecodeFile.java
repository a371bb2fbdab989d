/*
 * Stores timecode data as 8-byte records, one per frame, after a fixed header holding the magic
 * bytes, a version int, the frame rate float and the data offset long. The create constructor
 * truncates the file and writes the header. The open constructor reads and checks the header, and
 * closes the file if the check fails. Reads and writes seek to dataOfs + frame * 8 on one shared
 * RandomAccessFile, and are synchronized so the seek and the transfer stay together. frameLength
 * is taken from the file size on open and grows as frames are written.
 */
package com.peltadex.model.impl;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StreamCorruptedException;
import java.util.Arrays;

public class DefaultTimecodeFile implements TimecodeFile {
	public static final String TIMECODE_FILE_EXTENSION = ".wlt";

	private static final byte[] HEADER_MAGIC = "WlTc".getBytes();

	private static final byte[] HEADER_MAGIC_OLD = "TIMC".getBytes();

	private static final int VERSION = 1;

	/**
	 * 4 magic bytes + 4 version + 4 frame rate + 8 data offset = 20 bytes; new files start their
	 * data right after it.
	 */
	private static final int HEADER_LENGTH = 4 + 4 + 4 + 8;

	private File file;

	private RandomAccessFile raf;

	/**
	 * Byte offset of frame 0; read from the header on open, HEADER_LENGTH for new files.
	 */
	private long dataOfs;

	private float frameRate;

	/**
	 * Count of whole 8-byte frame records known to exist in the data area.
	 */
	private long frameLength;

	/**
	 * Constructor for creating new timecode file.
	 * 
	 * @param file the timecode file
	 * @param frameRate the frame rate
	 * @throws IOException
	 */
	public DefaultTimecodeFile(File file, float frameRate) throws IOException {
		this.file = file;
		this.frameRate = frameRate;
		frameLength = 0;
		dataOfs = HEADER_LENGTH;
		raf = new RandomAccessFile(file, "rw");
		// Truncate so leftover bytes of an existing file at this path are not counted as frames.
		raf.setLength(0);
		writeHeader();
	}

	/**
	 * Constructor for existing timecode files.
	 * 
	 * @param file the timecode file
	 * @param readOnly to be opened in read only mode or read and write mode
	 * @throws IOException
	 */
	public DefaultTimecodeFile(File file, boolean readOnly) throws IOException {
		this.file = file;
		String mode = readOnly ? "r" : "rw";
		raf = new RandomAccessFile(file, mode);
		try {
			readHeader();
		}
		catch (IOException e) {
			// The caller gets no object when the constructor throws, so the file has to be closed
			// here.
			raf.close();
			throw e;
		}
	}

	@Override
	public File getFile() {
		return file;
	}

	@Override
	public String getPath() {
		return file.getPath();
	}

	@Override
	public synchronized void read(long framePosition, byte[] buf, int off, int len) throws IOException {
		if (framePosition < 0) {
			throw new IllegalArgumentException("Invalid frame position: " + framePosition);
		}

		// Frame 3 with dataOfs 20 starts at byte 44; readFully throws EOFException if fewer than
		// len bytes remain.
		raf.seek(dataOfs + framePosition * 8);
		raf.readFully(buf, off, len);
	}

	@Override
	public synchronized void write(long framePosition, byte[] buf, int off, int len) throws IOException {
		if (framePosition < 0) {
			throw new IllegalArgumentException("Invalid frame position: " + framePosition);
		}

		raf.seek(dataOfs + framePosition * 8);
		raf.write(buf, off, len);
		// Only whole records count: writing 20 bytes at frame 2 gives 2 + 20 / 8 = 4.
		long newLength = framePosition + len / 8;
		// Overwriting earlier frames never shrinks the length.
		if (newLength > frameLength) {
			frameLength = newLength;
		}
	}

	@Override
	public synchronized void flush() throws IOException {
		// nothing to do
	}

	@Override
	public synchronized void close() throws IOException {
		flush();
		raf.close();
	}

	protected synchronized void writeHeader() throws IOException {
		raf.seek(0);
		raf.write(HEADER_MAGIC);
		raf.writeInt(VERSION);
		raf.writeFloat(frameRate);
		raf.writeLong(dataOfs);
	}

	protected synchronized void readHeader() throws IOException {
		raf.seek(0);
		byte[] magic = new byte[HEADER_MAGIC.length];
		raf.readFully(magic);
		// Either the current or the older magic is accepted; the rest of the header is read the
		// same way for both.
		if (!Arrays.equals(magic, HEADER_MAGIC)) {
			if (!Arrays.equals(magic, HEADER_MAGIC_OLD)) {
				throw new StreamCorruptedException("Invalid timecode file: " + file);
			}
		}
		int ver = raf.readInt();
		if (ver != VERSION) {
			throw new StreamCorruptedException("Unsupported timecode file version: " + ver + " != " + VERSION);
		}
		frameRate = raf.readFloat();
		dataOfs = raf.readLong();
		// An offset inside the header would make frame data overlap the header fields.
		if (dataOfs < HEADER_LENGTH) {
			throw new StreamCorruptedException("Invalid timecode data offset: " + dataOfs);
		}
		// Integer division drops a partial trailing record: length 47 with offset 20 gives 27 / 8
		// = 3 frames.
		frameLength = (raf.length() - dataOfs) / 8;
	}

	@Override
	public float getFrameRate() {
		return frameRate;
	}

	@Override
	public long getFrameLength() {
		return frameLength;
	}

	@Override
	public String toString() {
		return super.toString() + "[" + file + "]";
	}

	/**
	 * Returns false for null, missing or non-regular files, and checks only the magic, not the
	 * version, so opening may still fail.
	 */
	public static boolean isTimecodeFile(File file) throws IOException {
		if (file == null) {
			return false;
		}
		if (!file.exists()) {
			return false;
		}
		if (!file.isFile()) {
			return false;
		}
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			raf.seek(0);
			// Too short to hold the magic; checked so readFully does not throw EOFException.
			if (raf.length() < HEADER_MAGIC.length) {
				return false;
			}
			byte[] magic = new byte[HEADER_MAGIC.length];
			raf.readFully(magic);
			return Arrays.equals(magic, HEADER_MAGIC) || Arrays.equals(magic, HEADER_MAGIC_OLD);
		}
		finally {
			raf.close();
		}
	}
}
