package com.dravivik.util.media.mp3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * MP3 related utility functionality and services. 
 * This is currently a singleton.
 */
public class Mp3Util
{
  private static final Logger logger = Logger.getLogger(Mp3Util.class.getName());

  private static Mp3Util instance = null;

  /** Constructor. */
  private Mp3Util()
  {
    super();
  }

  /**
   * Get the single instance of this class.
   * @return Instance of this class.
   */
  public static Mp3Util getInstance()
  {
    // Created on the first call; later calls return the same object.
    if (instance == null)
    {
      instance = new Mp3Util();
    }

    return instance;
  }

  /**
   * Read MP3 ID3 tag from given file. 
   * @param file File from where ID3 tag found at the beginning of stream is read.
   * @return Mp3Id3 instance. Null if no ID3 tag found.
   * @throws IOException If I/O error occurred.
   */
  public Mp3Id3 readMp3Id3(File file) throws IOException
  {
    // The stream is closed in finally even when reading fails.
    FileInputStream in = new FileInputStream(file);
    try
    {
      return readMp3Id3(in);
    }
    finally
    {
      in.close();
    }
  }

  /**
   * Read MP3 ID3 tag from given URL. 
   * @param url URL from where ID3 tag found at the beginning of stream is read.
   * @return Mp3Id3 instance. Null if no ID3 tag found.
   * @throws IOException If I/O error occurred.
   */
  public Mp3Id3 readMp3Id3(URL url) throws IOException
  {
    InputStream in = url.openStream();
    try
    {
      return readMp3Id3(in);
    }
    finally
    {
      in.close();
    }
  }

  /**
   * Read MP3 ID3 tag from given input. Currently this can only read an ID3v2 tag.
   * @param input Stream from where to read MP3 frame data.
   * @return Mp3Id3 instance. Null if no valid ID3 tag found from beginning of stream.
   * @throws IOException If I/O error occurred.
   */
  public Mp3Id3 readMp3Id3(InputStream input) throws IOException
  {
    // The wrapper is not closed, so the input stays owned by the caller, who must close it.
    DataInputStream in = new DataInputStream(input);
    try
    {
      //
      // Make simple frame header check.
      //
      byte[] buf = new byte[10];

      // Allow running out of data by returning null.
      in.readFully(buf, 0, 3);
      // Anything but "ID3" in the first three bytes gives null; only an ID3v2 tag is read.
      if (!"ID3".equals(new String(buf, 0, 3)))
      {
        return null;
      }

      //
      // Read ID3v2 header.
      //
      byte majorVersion = in.readByte();
      byte minorVersion = in.readByte();
      int flags = (in.readByte() & 0xFF);
      int tagSize = readTagSize(in);

      // Log tag details.
      if (logger.isLoggable(Level.FINEST))
      {
        logger.finest("ID3 version: " + majorVersion + "." + minorVersion + ", flags=" + flags + ", tagSize=" + tagSize);
      }

      // The frames follow the header; read no further than the tag's end.
      DataInputStream frames = new DataInputStream(new ByteArrayInputStream(in.readNBytes(tagSize)));

      //
      // Read ID3v2 frames. 
      //
      Mp3Id3v2 id3 = new Mp3Id3v2(majorVersion);
      // read stops at padding, at end of data or at a frame it cannot complete. The tag is
      // returned even when it holds no frames.
      id3.read(frames);

      return id3;
    }
    catch(EOFException e)
    {
      // Running out of data means no valid tag.
    }

    return null;
  }

  /**
   * Read ID3(v2) tag size from given stream.
   * @param in Stream where tag header data is read from (tag size field).
   * @return Parsed tag size.
   * @throws IOException If I/O error occurred.
   */
  private int readTagSize(InputStream in) throws IOException
  {
    // Accumulate using a long, then make up an integer from it.
    long value = 0;

    // Consume the four size bytes.
    for (int i = 0; i < 4; i++)
    {
      value = (value << 7) + (in.read() & 0x7F);
    }

    // Return as integer by simple casting.
    return (int)value;
  }
}
