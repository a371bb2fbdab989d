/*
 * Keeps fader data in a random-access file made of a fixed header followed by a flat data region
 * addressed in four-byte frames. The first constructor truncates the file and writes a header with
 * the given frame rate. The second constructor opens an existing file and checks the magic,
 * version and data offset, then derives the frame count from the file size. Reads and writes seek
 * to dataOfs plus four bytes per frame, and they are synchronized on the instance so each seek
 * stays paired with its transfer.
 */
package com.peltadex.model.impl;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StreamCorruptedException;
import java.util.Arrays;

public class DefaultFaderFile implements FaderFile {

    public static final String FADER_FILE_EXTENSION = ".wlf";

    private static final byte[] HEADER_MAGIC = "WlFd".getBytes();
    private static final byte[] HEADER_MAGIC_OLD = "FADR".getBytes();
    private static final int VERSION = 1;
    /**
     * The header holds four magic bytes, an int version, a float frame rate and a long data
     * offset, 20 bytes in all, in the same order writeHeader writes them.
     */
    private static final int HEADER_LENGTH = 4 + 4 + 4 + 8;

    private File file;
    private RandomAccessFile raf;
    private long dataOfs;
    private float frameRate;
    private long frameLength;

    public DefaultFaderFile(File file, float frameRate) throws IOException {
        this.file = file;
        this.frameRate = frameRate;
        frameLength = 0;
        dataOfs = HEADER_LENGTH;
        raf = new RandomAccessFile(file, "rw");
        // Truncating to zero discards earlier content, so the starting frameLength of zero matches
        // the file.
        raf.setLength(0);
        writeHeader();
    }

    public DefaultFaderFile(File file, boolean readOnly) throws IOException {
        this.file = file;
        String mode;
        mode = readOnly ? "r" : "rw";
        raf = new RandomAccessFile(file, mode);
        try {
            readHeader();
        } catch (IOException e) {
            // The handle is closed before rethrowing, so a file that fails header checks is not
            // left open.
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
        // Frames are four bytes each. For example, frame 10 with dataOfs 20 seeks to byte 60.
        raf.seek(dataOfs + framePosition * 4);
        raf.readFully(buf, off, len);
    }

    @Override
    public synchronized void write(long framePosition, byte[] buf, int off, int len) throws IOException {
        if (framePosition < 0) {
            throw new IllegalArgumentException("Invalid frame position: " + framePosition);
        }
        raf.seek(dataOfs + framePosition * 4);
        raf.write(buf, off, len);
        // frameLength records the highest frame end written. Writing 8 bytes at frame 10 gives z =
        // 12, and integer division drops a trailing partial frame.
        long z = framePosition + len / 4;
        if (z > frameLength) {
            frameLength = z;
        }
    }

    @Override
    public synchronized void flush() throws IOException {
        // nothing to do here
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
        if (!Arrays.equals(magic, HEADER_MAGIC) && !Arrays.equals(magic, HEADER_MAGIC_OLD)) {
            throw new StreamCorruptedException("Invalid fader file: " + file);
        }
        int ver = raf.readInt();
        if (ver != VERSION) {
            throw new StreamCorruptedException("Unsupported fader file version: " + ver + " != " + VERSION);
        }
        frameRate = raf.readFloat();
        dataOfs = raf.readLong();
        if (dataOfs < HEADER_LENGTH) {
            throw new StreamCorruptedException("Invalid fader data offset: " + dataOfs);
        }
        // Leftover bytes past the last whole frame are not counted. A 27-byte file with offset 20
        // holds one frame, because 7 / 4 = 1.
        frameLength = (raf.length() - dataOfs) / 4;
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

    public static boolean isFaderFile(File file) throws IOException {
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
            // A file shorter than the magic cannot match, and this check keeps readFully from
            // hitting end of file.
            if (raf.length() < HEADER_MAGIC.length) {
                return false;
            }
            byte[] magic = new byte[HEADER_MAGIC.length];
            raf.readFully(magic);
            // Either the current or the older magic is accepted. The version and data offset are
            // not checked here.
            return Arrays.equals(magic, HEADER_MAGIC) || Arrays.equals(magic, HEADER_MAGIC_OLD);
        } finally {
            raf.close();
        }
    }

}
