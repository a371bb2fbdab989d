/*
 * Plugs AKAI sample files into the Java Sound service-provider API. The File and URL variants open
 * a stream, wrap it in a BufferedInputStream and pass it to the matching InputStream variant.
 * Those InputStream variants hand all parsing to SampleAudioFile. Format queries always close the
 * stream they opened, while stream requests close it only when they fail.
 */
package com.dravivik.util.media.akai;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.AudioFileReader;

/**
 * AudioFileReader implementation for AKAI sample files.
 * 
 */

public class SampleAudioFileReader extends AudioFileReader {


    
    public SampleAudioFileReader() {
    }


    public AudioFileFormat getAudioFileFormat(File file)
            throws IOException, UnsupportedAudioFileException {
        
        FileInputStream fis = new FileInputStream(file);
        try {
            // The buffered wrapper supports mark and reset, which a raw FileInputStream does not;
            // the finally block still closes fis when parsing throws.
            return getAudioFileFormat(new BufferedInputStream(fis));
        }
        finally {
            fis.close();
        }
    }

    public AudioFileFormat getAudioFileFormat(URL url)
            throws IOException, UnsupportedAudioFileException {

        InputStream is = url.openStream();
        try {
            return getAudioFileFormat(new BufferedInputStream(is));
        }
        finally {
            is.close();
        }
    }

    public AudioFileFormat getAudioFileFormat(InputStream is)
            throws IOException, UnsupportedAudioFileException {

        // Detection and parsing live entirely in SampleAudioFile; this reader adds no checks of
        // its own.
        return SampleAudioFile.getAudioFileFormat(is);
    }

    public AudioInputStream getAudioInputStream(URL url)
            throws IOException, UnsupportedAudioFileException {

        InputStream is = url.openStream();
        try {
            // There is no finally block because the returned AudioInputStream still reads from is,
            // so on success the caller owns the stream and must close it.
            return getAudioInputStream(new BufferedInputStream(is));
        }
        catch(Exception ex) {
            // On any failure, an IOException included, the stream is closed quietly and the error
            // is rethrown as an UnsupportedAudioFileException whose message is the original
            // exception's toString.
            try { is.close(); } catch(IOException closeEx) {}
            throw new UnsupportedAudioFileException(""+ex);
        }
    }

    public AudioInputStream getAudioInputStream(File file)
            throws IOException, UnsupportedAudioFileException {

        FileInputStream fis = new FileInputStream(file);
        try {
            // Ownership matches the URL variant: the file stream stays open for the returned
            // AudioInputStream and is closed here only on failure.
            return getAudioInputStream(new BufferedInputStream(fis));
        }
        catch(Exception ex) {
            try { fis.close(); } catch(IOException closeEx) {}
            throw new UnsupportedAudioFileException(""+ex);
        }
    }

    public AudioInputStream getAudioInputStream(InputStream is)
        throws IOException, UnsupportedAudioFileException {

        return SampleAudioFile.getAudioInputStream(is);
    }

}
