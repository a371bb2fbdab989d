/*
 * Extends SampleBuffer with the buffer's sample type, sample size and byte length, plus paired
 * read and write methods. These move len units starting at index i between the buffer and byte
 * arrays, ByteBuffers, NIO channels, streams and RandomAccessFile. Only the channel, stream and
 * file variants declare IOException. For InputStream and RandomAccessFile there is both an
 * int-returning write and a writeFully that returns nothing.
 */
package com.dravivik.util.sound;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

public interface RawSampleBuffer extends SampleBuffer {

    public SampleType getSampleType();

    public int getSampleSize();

    public int getByteLength();


    public void read(int i, byte[] dst, int off, int len);

    public void write(int i, byte[] src, int off, int len);


    public void read(int i, ByteBuffer dst, int len);

    public void write(int i, ByteBuffer src, int len);


    public int read(int i, WritableByteChannel dst, int len) throws IOException;

    public int write(int i, ReadableByteChannel src, int len) throws IOException;


    public void read(int i, OutputStream dst, int len) throws IOException;

    public int write(int i, InputStream src, int len) throws IOException;

    public void writeFully(int i, InputStream src, int len) throws IOException;


    public void read(int i, RandomAccessFile file, int len) throws IOException;

    public int write(int i, RandomAccessFile file, int len) throws IOException;

    public void writeFully(int i, RandomAccessFile file, int len) throws IOException;
}
