/*
 * Audio file reader that rejects input not starting with the bytes "fLaC" and passes everything
 * else to an inner reader loaded by reflection. Each getAudioFileFormat and getAudioInputStream
 * override first runs checkHeader on the same kind of source, then delegates to the superclass,
 * which uses the reader given to setReader in the constructor. For File and URL sources the header
 * is read from a separate stream that is closed before delegating. For an InputStream the stream
 * is marked and reset, so the delegate reads it from its first byte.
 */
package com.dravivik.util.media.flac;

import com.dravivik.util.sound.AudioFileReaderWrapper;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.AudioFileReader;

public class FlacAudioFileReader extends AudioFileReaderWrapper {
    
    /**
     * Loading this class by name keeps this file free of a compile-time reference to it.
     */
    private static final String READER_CLASS = "org.jflac.sound.spi.FlacAudioFileReader";
    
    private static final Logger logger = Logger.getLogger(FlacAudioFileReader.class.getName());
    
    private static final byte[] FLAC_HEADER = {'f', 'L', 'a', 'C'};
    private static final int FLAC_HEADER_LEN = FLAC_HEADER.length;

    public FlacAudioFileReader() {
        super();
        try {
            Class clazz = Class.forName(READER_CLASS);
            AudioFileReader r = (AudioFileReader) clazz.newInstance();
            setReader(r);
        } catch (Throwable e) {
            logger.log(Level.WARNING, e.getMessage(), e);
        }
    }

    @Override
    public AudioFileFormat getAudioFileFormat(InputStream stream) throws UnsupportedAudioFileException, IOException {
        checkHeader(stream);
        return super.getAudioFileFormat(stream);
    }

    @Override
    public AudioFileFormat getAudioFileFormat(URL url) throws UnsupportedAudioFileException, IOException {
        checkHeader(url);
        return super.getAudioFileFormat(url);
    }

    @Override
    public AudioFileFormat getAudioFileFormat(File file) throws UnsupportedAudioFileException, IOException {
        checkHeader(file);
        return super.getAudioFileFormat(file);
    }

    @Override
    public AudioInputStream getAudioInputStream(InputStream stream) throws UnsupportedAudioFileException, IOException {
        checkHeader(stream);
        return super.getAudioInputStream(stream);
    }

    @Override
    public AudioInputStream getAudioInputStream(URL url) throws UnsupportedAudioFileException, IOException {
        checkHeader(url);
        return super.getAudioInputStream(url);
    }

    @Override
    public AudioInputStream getAudioInputStream(File file) throws UnsupportedAudioFileException, IOException {
        checkHeader(file);
        return super.getAudioInputStream(file);
    }
    
    protected void checkHeader(File file) throws UnsupportedAudioFileException, IOException {
        FileInputStream fis = new FileInputStream(file);
        try {
            // BufferedInputStream supports mark and reset, which the stream check needs.
            checkHeader(new BufferedInputStream(fis));
        } finally {
            fis.close();
        }
    }
    
    protected void checkHeader(URL url) throws UnsupportedAudioFileException, IOException {
        InputStream is = url.openStream();
        try {
            checkHeader(new BufferedInputStream(is));
        } finally {
            is.close();
        }
    }
    
    protected void checkHeader(InputStream stream) throws UnsupportedAudioFileException, IOException {
        // The read limit equals the header length, so reset stays valid after exactly four bytes
        // are read.
        stream.mark(FLAC_HEADER_LEN);
        try {
            byte[] b = new byte[FLAC_HEADER_LEN];
            // A stream shorter than four bytes ends here with EOFException, not
            // UnsupportedAudioFileException.
            readFully(stream, b , 0 , FLAC_HEADER_LEN);
            // Byte-by-byte compare: for example, a WAV file starting "RIFF" fails at the first
            // byte.
            for(int i=0; i<4; i++) {
                if (b[i] != FLAC_HEADER[i]) {
                    throw new UnsupportedAudioFileException("Invalid flac file header");
                }
            }
        } finally {
            // Runs even when the header is rejected, so the stream is always back at the mark.
            stream.reset();
        }
    }
    
    protected void readFully(InputStream stream, byte[] b, int off, int len) throws IOException {
        while(len > 0) {
            int n = stream.read(b, off, len);
            // A read returning zero or -1 before len bytes arrive throws EOFException rather than
            // looping forever. Otherwise off and len move by the count read, so reads of 3 and
            // then 1 byte fill a 4-byte array.
            if (n <= 0) {
                throw new EOFException();
            }
            off += n;
            len -= n;
        }
    }
}
