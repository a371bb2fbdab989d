package com.dravivik.util.media.mp3;

import java.io.DataInput;
import java.io.IOException;

/**
 * MP3 ID3 tag reader.
 */
public interface Mp3Id3
{
  /**
   * Four-character frame IDs as they appear in frame headers. Mp3Id3v2.getString compares them
   * with equals, so case must match exactly, and a key matching no frame gives null.
   */
  public static final String KEY_TRCK = "TRCK";
  public static final String KEY_TIT1 = "TIT1";
  public static final String KEY_TIT2 = "TIT2";
  public static final String KEY_TALB = "TALB";
  public static final String KEY_TPE1 = "TPE1";
  public static final String KEY_TPE2 = "TPE2";
  public static final String KEY_TYER = "TYER";
  public static final String KEY_TBPM = "TBPM";
  public static final String KEY_TKEY = "TKEY";
  public static final String KEY_APIC = "APIC";
  public static final String KEY_COMM = "COMM";
  public static final String KEY_TCON = "TCON";
  public static final String KEY_GEOB = "GEOB";

  /** 
   * Read ID3 tags from given input.
   * 
   * @param input Stream where data is read from.
   * @throws IOException If I/O error occurred.
   */
  public void read(DataInput input) throws IOException;

  /** 
   * Get number of frames found in this tag.
   * Note that reference implementation Mp3Id3v2 ignores frames with content of 1000000 bytes or more.
   * 
   * @return Number of frames in tag.
   */
  public int getFrameCount();

  /** 
   * Get frame ID at given index.
   * 
   * @return Frame ID.
   */
  public String getFrameId(int index);

  /** 
   * Get frame data at given index.
   * 
   * @return Frame data.
   */
  public byte[] getFrameData(int index);

  /** 
   * Get first string value matching a frame key.
   * 
   * @return String value of the first matching frame.
   */
  public String getString(String key);

  /**
   * Parse frame data as string.
   * 
   * @param data Frame data to parse.
   * @return Specified frame data as string.
   */
  public String parseString(byte[] data);
}
