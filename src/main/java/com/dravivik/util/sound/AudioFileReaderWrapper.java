/*
 * Presents a single AudioFileReader that forwards every format and stream request to a wrapped
 * reader held in one mutable field. Each method copies the field into a local, throws
 * UnsupportedAudioFileException when no reader is set, and otherwise returns the wrapped reader's
 * result. Failures pass through handleException first; UnsupportedAudioFileException and
 * IOException are then rethrown unchanged, while any other Throwable is turned into an
 * UnsupportedAudioFileException carrying its text. Subclasses can start with no reader through the
 * protected constructor and install or swap one with setReader.
 */
package com.dravivik.util.sound;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.AudioFileReader;

/**
 *  A wrapper for AudioFileReader used for combining multiple
 *  AudioFileReader's.
 */
public class AudioFileReaderWrapper extends AudioFileReader {

  /**
   * Messages go out at FINER, so they appear only when this logger is configured at that level or
   * lower.
   */
  private static final Logger logger =
      Logger.getLogger(AudioFileReaderWrapper.class.getName());

  /**  The wrapped reader.  */
  private AudioFileReader reader;

  /**
   *  Default constructor for protected use.
   */
  protected AudioFileReaderWrapper() {
    super();
  }

  /**
   *  Constructor that takes a wrapped reader directly.
   */
  public AudioFileReaderWrapper(AudioFileReader reader) {
    // Chains to the protected constructor; a null reader is accepted and makes every request fail
    // with UnsupportedAudioFileException.
    this();
    this.reader = reader;
  }

  /**
   *  Logs an exception thrown by the wrapped reader class.
   */
  protected void handleException(Throwable ex)
      throws UnsupportedAudioFileException, IOException {
    // The guard avoids building the message string when FINER is disabled. In this class the
    // method only logs and the callers rethrow afterwards; the declared exceptions let an
    // overriding method throw instead.
    if (logger.isLoggable(Level.FINER)) {
      String msg = "Audio reader '" + reader + "' failed: " + ex;
      logger.finer(msg);
    }
  }

  //-------------------------------------------------------
  // INTERFACE javax.sound.sampled.spi.AudioFileReader
  //-------------------------------------------------------

  // inherit javadoc
  @Override
  public AudioFileFormat getAudioFileFormat(InputStream fis)
      throws UnsupportedAudioFileException, IOException {
    // Reading the field once keeps the null check and the delegated call on the same reader object
    // even if setReader is called in between.
    AudioFileReader r = reader;
    if (r == null) throw new UnsupportedAudioFileException();

    try {
      return r.getAudioFileFormat(fis);

    } catch (UnsupportedAudioFileException ex) {
      handleException(ex);
      throw ex;
    } catch (IOException ex) {
      handleException(ex);
      throw ex;
    } catch (Throwable ex) {
      // Catching Throwable also covers runtime exceptions and errors, which reach the caller as
      // UnsupportedAudioFileException whose message is the exception's toString.
      handleException(ex);
      throw new UnsupportedAudioFileException("" + ex);
    }
  }

  // inherit javadoc
  @Override
  public AudioFileFormat getAudioFileFormat(URL url)
      throws UnsupportedAudioFileException, IOException {
    AudioFileReader r = reader;
    if (r == null) throw new UnsupportedAudioFileException();

    try {
      return r.getAudioFileFormat(url);

    } catch (UnsupportedAudioFileException ex) {
      handleException(ex);
      throw ex;
    } catch (IOException ex) {
      handleException(ex);
      throw ex;
    } catch (Throwable ex) {
      handleException(ex);
      throw new UnsupportedAudioFileException("" + ex);
    }
  }

  // inherit javadoc
  @Override
  public AudioFileFormat getAudioFileFormat(File file)
      throws UnsupportedAudioFileException, IOException {
    AudioFileReader r = reader;
    if (r == null) throw new UnsupportedAudioFileException();

    try {
      return r.getAudioFileFormat(file);

    } catch (UnsupportedAudioFileException ex) {
      handleException(ex);
      throw ex;
    } catch (IOException ex) {
      handleException(ex);
      throw ex;
    } catch (Throwable ex) {
      handleException(ex);
      throw new UnsupportedAudioFileException("" + ex);
    }
  }

  // inherit javadoc
  @Override
  public AudioInputStream getAudioInputStream(
      InputStream fis
  ) throws UnsupportedAudioFileException, IOException {
    AudioFileReader r = reader;
    // Same delegation and exception mapping as the format queries, here returning the wrapped
    // reader's audio stream.
    if (r == null) throw new UnsupportedAudioFileException();

    try {
      return r.getAudioInputStream(fis);

    } catch (UnsupportedAudioFileException ex) {
      handleException(ex);
      throw ex;
    } catch (IOException ex) {
      handleException(ex);
      throw ex;
    } catch (Throwable ex) {
      handleException(ex);
      throw new UnsupportedAudioFileException("" + ex);
    }
  }

  // inherit javadoc
  @Override
  public AudioInputStream getAudioInputStream(URL url)
      throws UnsupportedAudioFileException, IOException {
    AudioFileReader r = reader;
    if (r == null) throw new UnsupportedAudioFileException();

    try {
      return r.getAudioInputStream(url);

    } catch (UnsupportedAudioFileException ex) {
      handleException(ex);
      throw ex;
    } catch (IOException ex) {
      handleException(ex);
      throw ex;
    } catch (Throwable ex) {
      handleException(ex);
      throw new UnsupportedAudioFileException("" + ex);
    }
  }

  // inherit javadoc
  @Override
  public AudioInputStream getAudioInputStream(File file)
      throws UnsupportedAudioFileException, IOException {
    AudioFileReader r = reader;
    if (r == null) throw new UnsupportedAudioFileException();

    try {
      return r.getAudioInputStream(file);

    } catch (UnsupportedAudioFileException ex) {
      handleException(ex);
      throw ex;
    } catch (IOException ex) {
      handleException(ex);
      throw ex;
    } catch (Throwable ex) {
      handleException(ex);
      throw new UnsupportedAudioFileException("" + ex);
    }
  }

  @Override
  public String toString() {
    return super.toString() + "[reader=" + reader + "]";
  }

  /**  Returns the wrapped reader.  */
  protected AudioFileReader getReader() {
    return reader;
  }

  /**  Sets the wrapped reader.  */
  protected void setReader(AudioFileReader reader) {
    // No null check: setting null makes every later request throw UnsupportedAudioFileException.
    this.reader = reader;
  }

}
