package com.dravivik.util.media.mp3;

import com.dravivik.util.Data;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Mp3 ID3 v2 tag reader.
 * Note that the word ID3 is used instead of ID3v2 within this class for reasons of simplicity.
 */
public class Mp3Id3v2 implements Mp3Id3
{
  /**
   * Frames of this size or more are skipped instead of stored, which bounds memory per frame.
   * Example: 999999 bytes is kept, 1000000 is skipped.
   */
  private static final int MAX_FRAME_SIZE = 1000000;

  /** 
   * Frame of ID3 tag.
   */
  protected static class Frame
  {
    private String id;
    private byte[] data;

    public Frame(String id, byte[] data)
    {
      super();
      this.id = id;
      this.data = data;
    }
  }

  /**
   * Frames in read order. read only appends, so reading twice adds to the earlier list.
   */
  private List frames = new ArrayList();

  /**
   * Major version of the tag; from 4 on frame sizes are syncsafe.
   */
  private final int majorVersion;

  /**
   * Constructor.
   * @param majorVersion Major version from the tag header, e.g. 3 for ID3v2.3.
   */
  public Mp3Id3v2(int majorVersion)
  {
    super();
    this.majorVersion = majorVersion;
  }

  /**
   * Read ID3 tags from given input.
   * 
   * @param input Stream where to read frames from.
   * @throws IOException If I/O error occurred.
   */
  public void read(DataInput input) throws IOException
  {
    try
    {
      byte[] head = new byte[10];
      for(;;)
      {
        // The 10-byte header has the ID in bytes 0–3 and the size in bytes 4–7; bytes 8–9 are not
        // used. An EOFException here or in a frame body ends reading and keeps the frames
        // completed so far.
        input.readFully(head, 0, head.length);
        String frameId = new String(head, 0, 4);
        // ID3v2.4 stores the frame size syncsafe (7 bits a byte), as the tag size.
        int frameSize = majorVersion < 4 ? Data.getInt(head, 4)
          : (head[4] & 0x7F) << 21 | (head[5] & 0x7F) << 14 | (head[6] & 0x7F) << 7 | (head[7] & 0x7F);

        // Zero frame size indicates padding, so stop reading frames.
        if (frameSize < 1)
        {
          break;
        }
        
        // Note that frame size greater than some 1 MB is considered not sane. It's
        // enough to skip over it. For most relevant content such as artist, description, 
        // lyrics etc. this is more than enough. This keeps also caller routine from having
        // problems with memory. 
        if (frameSize < MAX_FRAME_SIZE)
        {
          byte[] data = new byte[frameSize];
          input.readFully(data, 0, data.length);
          frames.add(new Frame(frameId, data));
        }
        else
        {
          input.skipBytes(frameSize);
        }
      }
    }
    catch(EOFException e)
    {
      // End of data ends the frame list.
    }
  }

  /** @see Mp3Id3#getFrameCount */
  public int getFrameCount()
  {
    return frames.size();
  }

  /** @see Mp3Id3#getFrameId */
  public String getFrameId(int index)
  {
    // An index outside 0..getFrameCount()-1 throws from the list.
    Frame frame = (Frame)frames.get(index);
    return frame == null ? null : frame.id;
  }

  /** @see Mp3Id3#getFrameData */
  public byte[] getFrameData(int index)
  {
    Frame frame = (Frame)frames.get(index);
    // Returns the stored array itself, so changes by the caller show in later calls.
    return frame == null ? null : frame.data;
  }

  /** @see Mp3Id3#getString */
  public String getString(String key)
  {
    int count = getFrameCount();
    for (int i = 0; i < count; i++)
    {
      // A frame whose text gives null is passed over, and the next frame with the same ID is
      // tried.
      if (key.equals(getFrameId(i)))
      {
        byte[] data = getFrameData(i);
        String text = parseString(data);

        // Return this frame data.
        if (text != null)
        {
          return text;
        }
      }
    }

    return null;
  }

  /** @see Mp3Id3#parseString */
  public String parseString(byte[] data)
  {
    // Fewer than 2 bytes leaves no text after the encoding byte.
    if (data.length < 2)
    {
      return null;
    }

    // The first byte of a text frame gives its text encoding.
    int enc = data[0];
    // The byte is signed, so values 0x80 and above come out negative and fall to the last branch.
    if (enc == 0)
    {
      // ISO-8859-1
      byte[] arr = new byte[data.length-1];
      System.arraycopy(data, 1, arr, 0, arr.length);
      try
      {
        return new String(arr, "ISO-8859-1");
      }
      catch(UnsupportedEncodingException e)
      {
        return new String(arr);
      }
    }
    else if (enc == 1)
    {
      // UNICODE
      int x = 1;
      boolean bigEndian = true;

      // Parse BOM.
      if (data.length < 3)
      {
        return "";
      }
      int bom0 = (data[x++] & 0xFF);
      int bom1 = (data[x++] & 0xFF);

      // Check BOM for byte ordering.
      if (bom0 == 0xFF && bom1 == 0xFE)
      {
        bigEndian = true;
      }
      if (bom0 == 0xFE && bom1 == 0xFF)
      {
        bigEndian = false;
      }

      // Principal conversion from two 8 bit numbers to 16 bit value and to single character.
      int numChars = (data.length - x)/2;
      // An odd trailing byte is dropped. Example: 8 bytes give (8-3)/2 = 2 chars.
      if (numChars < 1)
      {
        return "";
      }
      char[] chars = new char[numChars];
      if (bigEndian)
      {
        // The first byte of each pair is the low byte, so 41 00 gives 'A'.
        for (int p = 0; p < numChars; p++)
        {
          chars[p] = (char)((data[x  ] & 0xFF) + (((data[x+1] & 0xFF) << 8)));
          x += 2;
        }
      }
      else
      {
        for (int p = 0; p < numChars; p++)
        {
          // The first byte of each pair is the high byte, so 00 41 gives 'A'.
          chars[p] = (char)((data[x+1] & 0xFF) + (((data[x  ] & 0xFF) << 8)));
          x += 2;
        }
      }

      // Also handle terminating null character (UTF16 string encoding is zero terminated).
      String s;
      // Only one trailing zero char is removed.
      if (chars[numChars-1] == 0)
      {
        s = new String(chars, 0, numChars-1);
      }
      else
      {
        s = new String(chars);
      }

      return s;
    }
    else if (enc == 3)
    {
      // UTF8
      byte[] arr = new byte[data.length-1];
      System.arraycopy(data, 1, arr, 0, arr.length);
      try
      {
        return new String(arr, "UTF8");
      }
      catch(UnsupportedEncodingException e)
      {
        return new String(arr);
      }
    }
    else
    {
      // Everything else.
      return "<" + enc + ">" + new String(data);
    }
  }
}
