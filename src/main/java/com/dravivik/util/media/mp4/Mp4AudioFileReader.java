package com.dravivik.util.media.mp4;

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

/**
 * An AudioFileReader wrapper that checks for a valid mp4 file header before
 * delegating to the real reader, whose class is named by
 * <CODE>READER_CLASS</CODE> and loaded via reflection. An unsupported file
 * format results in an <CODE>UnsupportedAudioFileException</CODE>.
 */
public class Mp4AudioFileReader
    extends AudioFileReaderWrapper
{

  // =========================================================================
  // CONSTANTS
  // =========================================================================

  /** The name of the real file_reader class to load via reflection */
  private static final String READER_CLASS =
      "net.sourceforge.jaad.spi.javasound.AACAudioFileReader";

  /**
   * Warnings from the constructor go here when the reader class cannot be loaded.
   */
  private static final Logger logger =
      Logger.getLogger(Mp4AudioFileReader.class.getName());

  /** The size of the mp4 header */
  private static final int MP4_HEADER_LEN = 8;

  /** The initial 4 bytes of the ftyp block (the data after the 4 byte size) */
  private static final byte[] MP4_FTYP =
  { ( byte ) 0x66, ( byte ) 0x74, ( byte ) 0x79, ( byte ) 0x70 };

  // =========================================================================
  // CONSTRUCTOR
  // =========================================================================

  /**
   * Creates a new instance. Attempts to load and instantiate an instance of the
   * AudioFileReader class defined by the <CODE>READER_CLASS</CODE> constant.
   */
  public Mp4AudioFileReader()
  {
    // If loading or creating the reader fails, the error is logged and this instance is still
    // created, just without a reader set.
    super();
    try
    {
      // The reader is looked up by name at run time, so this class loads even when that library is
      // absent from the classpath.
      Class<?> clazz = Class.forName(READER_CLASS);
      AudioFileReader r = ( AudioFileReader ) clazz.newInstance();
      setReader(r);
    } catch (Throwable e)
    {
      logger.log(Level.WARNING, e.getMessage(), e);
    }
  }

  // =========================================================================
  // PUBLIC METHODS
  // =========================================================================

  public AudioFileFormat getAudioFileFormat(InputStream stream)
      throws UnsupportedAudioFileException, IOException
  {
    // The stream must support mark/reset. The check leaves it at its start, so the delegate reads
    // the header bytes again.
    checkHeader(stream);
    return super.getAudioFileFormat(stream);
  }

  public AudioFileFormat getAudioFileFormat(URL url)
      throws UnsupportedAudioFileException, IOException
  {
    // The check opens and closes its own stream for the URL, separate from the one used by the
    // delegate call.
    checkHeader(url);
    return super.getAudioFileFormat(url);
  }

  public AudioFileFormat getAudioFileFormat(File file)
      throws UnsupportedAudioFileException, IOException
  {
    // The check reads the file through its own stream, which is closed before the delegate call.
    checkHeader(file);
    return super.getAudioFileFormat(file);
  }

  public AudioInputStream getAudioInputStream(InputStream stream)
      throws UnsupportedAudioFileException, IOException
  {
    // Same precondition as getAudioFileFormat(InputStream). A stream without mark/reset support
    // cannot be restored after the header is read.
    checkHeader(stream);
    return super.getAudioInputStream(stream);
  }

  public AudioInputStream getAudioInputStream(URL url)
      throws UnsupportedAudioFileException, IOException
  {
    checkHeader(url);
    return super.getAudioInputStream(url);
  }

  public AudioInputStream getAudioInputStream(File file)
      throws UnsupportedAudioFileException, IOException
  {
    checkHeader(file);
    return super.getAudioInputStream(file);
  }

  // =========================================================================
  // PRIVATE METHODS
  // =========================================================================

  /**
   * Checks the header information by creating an InputStream and calling the
   * other <CODE>checkHeader</CODE> method.
   * 
   * @param file
   *          the file to check.
   * 
   * @throws UnsupportedAudioFileException
   *           if the input stream does not point to valid mp4 audio file data
   *           recognized by the wrapped AudioFileReader.
   * 
   * @throws IOException
   *           if an I/O exception occurs
   */
  protected void checkHeader(File file) throws UnsupportedAudioFileException,
      IOException
  {
    // Only the FileInputStream is closed. The BufferedInputStream wrapper holds nothing else that
    // needs releasing.
    FileInputStream fis = new FileInputStream(file);
    try
    {
      // buffered so that mark/reset is supported
      checkHeader(new BufferedInputStream(fis));
    } finally
    {
      fis.close();
    }
  }

  /**
   * Checks the header information by creating an InputStream and calling the
   * other <CODE>checkHeader</CODE> method.
   * 
   * @param url
   *          the url to check.
   * 
   * @throws UnsupportedAudioFileException
   *           if the input stream does not point to valid mp4 audio file data
   *           recognized by the wrapped AudioFileReader.
   * 
   * @throws IOException
   *           if an I/O exception occurs
   */
  protected void checkHeader(URL url) throws UnsupportedAudioFileException,
      IOException
  {
    // The URL stream is closed in the finally block, whether the header check passes or throws.
    InputStream is = url.openStream();
    try
    {
      // buffered so that mark/reset is supported
      checkHeader(new BufferedInputStream(is));
    } finally
    {
      is.close();
    }
  }

  /**
   * Checks the header of mpeg 4 AAC files. Reads the first <CODE>
   * MP4_HEADER_LEN</CODE> bytes to confirm that the 4 bytes following the
   * block size are the ASCII sequence "ftyp". This method is called at the
   * beginning of all of the getAudioFileFormat and getAudioInputStream methods
   * of this class.
   * 
   * @param stream
   *          the input stream to check (positioned at the start of the audio
   *          data). This InputStream must support marks and resets
   *          (<CODE>markSupported</CODE> must return true) so that the stream
   *          can be reset after the header has been read.
   * 
   * @throws UnsupportedAudioFileException
   *           if the input stream does not point to valid mp4 audio file data
   *           recognized by the wrapped AudioFileReader.
   * 
   * @throws IOException
   *           if an I/O exception occurs
   */
  protected void checkHeader(InputStream stream)
      throws UnsupportedAudioFileException, IOException
  {

    // The read limit equals the bytes read below, so reset still works after exactly
    // MP4_HEADER_LEN bytes.
    stream.mark(MP4_HEADER_LEN);
    try
    {

      byte[] header = new byte[MP4_HEADER_LEN];
      // Input shorter than 8 bytes ends in EOFException, an IOException, not
      // UnsupportedAudioFileException.
      readFully(stream, header, 0, MP4_HEADER_LEN);
      for (int i = 0; i < 4; i++)
      {
        // Bytes 0 to 3 are the block size and are not checked. Only bytes 4 to 7 must match
        // MP4_FTYP.
        if (header[4 + i] != MP4_FTYP[i])
        {
          throw new UnsupportedAudioFileException("Invalid mp4 file header");
        }
      }

    } finally
    {
      // The reset runs on success, on a mismatch and on a short read, so the caller always gets
      // the stream back at its mark.
      stream.reset();
    }
  }

  /**
   * Reads <CODE>len</CODE> bytes from the specified <CODE>InputStream</CODE>
   * and puts them into the given byte array starting at the given offset. This
   * method will block until enough data is available.
   * 
   * @param stream
   *          the <CODE>InputStream</CODE> to read
   * @param b
   *          the byte array that will hold the data
   * @param off
   *          the offset in the byte array
   * @param len
   *          the number of bytes to read
   * @throws IOException
   *           any thrown IOExceptions are propagated to the caller
   */
  protected void readFully(InputStream stream,
                           byte[] b,
                           int off,
                           int len) throws IOException
  {
    int n;
    // Loops because a single read may return fewer bytes than asked. For example, with len 8,
    // reads of 5 and then 3 bytes finish it.
    while (len > 0)
    {
      n = stream.read(b, off, len);
      // read returns -1 at end of stream. With len > 0, any result of 0 or less is treated as a
      // premature end.
      if (n <= 0) throw new EOFException();
      off += n;
      len -= n;
    }
  }
}
