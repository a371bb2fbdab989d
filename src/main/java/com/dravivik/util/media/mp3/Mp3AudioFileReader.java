package com.dravivik.util.media.mp3;

import com.dravivik.util.sound.AudioFileReaderWrapper;

import java.io.BufferedInputStream;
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
 * Audio file reader for MP3 format.
 */
public class Mp3AudioFileReader extends AudioFileReaderWrapper
{
  /**
   * Loaded by name at run time, so this class compiles and loads even when that library is absent.
   */
  private static final String READER_CLASS = "javazoom.spi.mpeg.sampled.file.MpegAudioFileReader";

  private static final Logger logger = Logger.getLogger(Mp3AudioFileReader.class.getName());

  /** Constructor. */
  public Mp3AudioFileReader()
  {
    // Any failure is caught here, including a missing class, which arrives as an Error rather than
    // an Exception. The reader then stays unset, and the stream variant of getAudioInputStream
    // rejects every input.
    try
    {
      // First, try to load MPEG Audio file reader.
      Class clazz = Class.forName(READER_CLASS);
      AudioFileReader r = (AudioFileReader)clazz.newInstance();
      setReader(r);
    }
    catch(Throwable e)
    {
      // Unable to load reader, log this but don't do anything.
      logger.log(Level.WARNING, e.getMessage(), e);
    }
  }

  /**
   * Override AudioFileReader method.
   * 
   * @param url URL to check.
   * @throws IOException If I/O error occurred.
   * @throws UnsupportedAudioFileException If no supported MP3 reader or invalid MP3 file header found.
   */
  public AudioFileFormat getAudioFileFormat(URL url) throws UnsupportedAudioFileException, IOException
  {
    // The check reads through its own stream and closes it before the delegate gets the URL. A
    // source that fails the check never reaches the delegate.
    checkMp3URL(url);
    return super.getAudioFileFormat(url);
  }

  /**
   * Override AudioFileReader method.
   * 
   * @param file File to check.
   * @throws IOException If I/O error occurred.
   * @throws UnsupportedAudioFileException If no supported MP3 reader or invalid MP3 file header found.
   */
  public AudioFileFormat getAudioFileFormat(File file) throws UnsupportedAudioFileException, IOException
  {
    // The file is opened once for the check and closed again before the delegate is called.
    checkMp3File(file);
    return super.getAudioFileFormat(file);
  }

  /**
   * Override AudioFileReader method.
   * 
   * @param stream Stream to check.
   * @throws IOException If I/O error occurred.
   * @throws UnsupportedAudioFileException If no supported MP3 reader or invalid MP3 file header found.
   */
  public AudioFileFormat getAudioFileFormat(InputStream stream) throws UnsupportedAudioFileException, IOException
  {
    // checkMp3Stream rewinds the stream before returning, so the delegate reads from the first
    // byte. The stream must support mark and reset.
    checkMp3Stream(stream);
    return super.getAudioFileFormat(stream);
  }

  /**
   * Override AudioFileReader method.
   * 
   * @param url URL to check.
   * @throws IOException If I/O error occurred.
   * @throws UnsupportedAudioFileException If no supported MP3 reader or invalid MP3 file header found.
   */
  public AudioInputStream getAudioInputStream(URL url) throws UnsupportedAudioFileException, IOException
  {
    checkMp3URL(url);
    return super.getAudioInputStream(url);
  }

  /**
   * Override AudioFileReader method.
   * 
   * @param file File to check.
   * @throws IOException If I/O error occurred.
   * @throws UnsupportedAudioFileException If no supported MP3 reader or invalid MP3 file header found.
   */
  public AudioInputStream getAudioInputStream(File file) throws UnsupportedAudioFileException, IOException
  {
    checkMp3File(file);
    return super.getAudioInputStream(file);
  }

  /**
   * Override AudioFileReader method.
   * 
   * @param stream Stream to check.
   * @throws IOException If I/O error occurred.
   * @throws UnsupportedAudioFileException If no supported MP3 reader or invalid MP3 file header found.
   */
  public AudioInputStream getAudioInputStream(InputStream stream) throws UnsupportedAudioFileException, IOException
  {
    // The stream is rewound after the check, so the reader below sees the header bytes too.
    checkMp3Stream(stream);

    // Calls the loaded reader directly instead of the base class. When the constructor could not
    // load one, the stream is rejected as unsupported.
    AudioFileReader r = getReader();
    if (r == null)
    {
      throw new UnsupportedAudioFileException();
    }

    return r.getAudioInputStream(stream);
  }

  /**
   * Check that given file is in valid MP3 format.
   * 
   * @param file File to check.
   * @throws IOException If I/O error occurred.
   * @throws UnsupportedAudioFileException If invalid MP3 file header found.
   */
  protected void checkMp3File(File file) throws IOException, UnsupportedAudioFileException
  {
    // Both streams are closed in finally blocks, also when the check throws.
    InputStream in = new FileInputStream(file);
    try
    {
      BufferedInputStream bis = new BufferedInputStream(in);
      try
      {
        checkMp3Stream(bis);
      }
      finally
      {
        bis.close();
      }
    }
    finally
    {
      in.close();
    }
  }

  /**
   * Check that given data is in valid MP3 format.
   * 
   * @param url URL to check.
   * @throws IOException If I/O error occurred.
   * @throws UnsupportedAudioFileException If invalid MP3 file header found.
   */
  protected void checkMp3URL(URL url) throws IOException, UnsupportedAudioFileException
  {
    // Both streams are closed in finally blocks, also when the check throws.
    InputStream in = url.openStream();
    try
    {
      BufferedInputStream bis = new BufferedInputStream(in);
      try
      {
        checkMp3Stream(bis);
      }
      finally
      {
        bis.close();
      }
    }
    finally
    {
      in.close();
    }
  }

  /**
   * Check that given data is in valid MP3 format.
   * 
   * @param in Stream to check
   * @throws IOException If I/O error occurred.
   * @throws UnsupportedAudioFileException If invalid MP3 file header found.
   */
  protected void checkMp3Stream(InputStream in) throws IOException, UnsupportedAudioFileException
  {
    // The mark covers the 10 bytes read below with room to spare. The reset in the finally block
    // rewinds whether the check passes or throws.
    final int N = 1024;
    in.mark(N);
    try
    {
      byte[] head = new byte[10];

      // Verify that file is not empty or too short.
      int n = in.read(head);
      // A single read must return all 10 bytes. A shorter read is rejected even if more data would
      // follow.
      if (n != head.length)
      {
        throw new UnsupportedAudioFileException("Invalid mp3 file header");
      }

      // Check for ID3 tag
      String tag = bytes2String(head, 0, 3);
      // A leading ID3 tag is accepted without a sync check, since the audio frames follow the tag.
      if (tag.equals("ID3"))
      {
        return;
      }

      // Check for mp3 frame sync. The following heuristic is used:
      // all bits of the first byte must be set.
      int head0 = (head[0] & 0xFF);
      if (head0 != 0xFF)
      {
        throw new UnsupportedAudioFileException("Invalid mp3 file header");
      }

      // The top 3 bits of the second byte must also be set (11 sync bits in total).
      int head1 = (head[1] & 0xFF);
      // Example: 0xFB is 1111 1011, and shifted right by 5 it gives 7, so it passes. 0xDB gives 6
      // and is rejected.
      if ((head1 >> 5) != 7)
      {
        throw new UnsupportedAudioFileException("Invalid mp3 file header");
      }
    }
    finally
    {
      in.reset();
    }
  }

  /**
   * Converts sub-array of bytes to string composed of chars containing each byte.
   * 
   * @param data Source data.
   * @param off Start index of byte array.
   * @param len Number of bytes to be placed in string.
   * @return String containing given bytes.
   */
  private String bytes2String(byte[] data, int off, int len)
  {
    char[] chars = new char[len];
    for (int i = 0; i < len; ++i)
    {
      // Each byte becomes the char of the same value 0–255, so no charset is involved.
      chars[i] = (char)(data[off + i] & 0xFF);
    }

    return new String(chars);
  }
}
