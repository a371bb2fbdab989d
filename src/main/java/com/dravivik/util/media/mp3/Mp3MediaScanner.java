package com.dravivik.util.media.mp3;

import com.dravivik.util.Resource;
import com.dravivik.util.media.AudioEntry;
import com.dravivik.util.media.DefaultAudioEntry;
import com.dravivik.util.media.DefaultMediaEntry;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaScanner;
import com.dravivik.util.media.MutableAudioEntry;
import com.dravivik.util.media.MutableMediaEntry;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Media scanner for MP3 files: reads the text frames of the ID3v2 tag at the start of the file.
 */
public class Mp3MediaScanner implements MediaScanner
{
  private static final Logger logger = Logger.getLogger(Mp3MediaScanner.class.getName());

  /** The reader's header check (ID3v2 tag or MPEG frame sync), which resets the stream. */
  private final Mp3AudioFileReader headerCheck = new Mp3AudioFileReader();

  /** Constructor. */
  public Mp3MediaScanner()
  {
    super();
  }

  /**
   * Scans an MP3 file.
   * @param resource the media resource to scan
   * @param me the media entry to fill up, or null to create a {@link DefaultMediaEntry}.
   * @return the media entry
   * @throws StreamCorruptedException if the resource starts with neither an ID3v2 tag nor an MPEG frame sync
   * @throws IOException if there was a I/O error while scanning the media
   */
  public MediaEntry scanMediaResource(Resource resource, MediaEntry me) throws IOException
  {
    MutableMediaEntry mme;
    if ((me != null) && (me instanceof MutableMediaEntry))
    {
      mme = (MutableMediaEntry)me;
    }
    else
    {
      mme = new DefaultMediaEntry();
    }
    AudioEntry ae = mme.getAudioEntry();
    MutableAudioEntry mae;
    if ((ae != null) && (ae instanceof MutableAudioEntry))
    {
      mae = (MutableAudioEntry)ae;
    }
    else
    {
      mae = new DefaultAudioEntry();
    }
    mme.setAudioEntry(mae);
    mme.setResource(resource);

    Mp3Id3 id3;
    InputStream in = new BufferedInputStream(resource.createInputStream());
    try
    {
      headerCheck.checkMp3Stream(in);
      id3 = Mp3Util.getInstance().readMp3Id3(in);
    }
    catch(UnsupportedAudioFileException e)
    {
      throw new StreamCorruptedException("No ID3 tag or MPEG frame sync: " + resource);
    }
    finally
    {
      in.close();
    }

    mme.setFormat(Mp3MediaFileFormat.FORMAT_NAME);
    if (logger.isLoggable(Level.FINE))
    {
      logger.fine("Scanning MP3 resource: " + resource + ", frames=" + (id3 == null ? 0 : id3.getFrameCount()));
    }
    if (id3 == null)
    {
      return mme;
    }

    String value = getText(id3, Mp3Id3.KEY_TIT2);
    if (value != null)
    {
      mme.setTitle(value);
    }
    value = getText(id3, Mp3Id3.KEY_TPE1);
    if (value != null)
    {
      mme.setArtist(value);
    }
    value = getText(id3, Mp3Id3.KEY_TPE2);
    if (value != null)
    {
      mme.setAlbumArtist(value);
    }
    value = getText(id3, Mp3Id3.KEY_TALB);
    if (value != null)
    {
      mme.setAlbum(value);
    }
    value = getText(id3, Mp3Id3.KEY_TCON);
    if (value != null)
    {
      mme.setGenre(value);
    }
    value = getText(id3, Mp3Id3.KEY_TYER);
    if (value != null)
    {
      mme.setYear(value);
    }
    value = getText(id3, Mp3Id3.KEY_TRCK);
    if (value != null)
    {
      // "3/12" gives track 3.
      int slash = value.indexOf('/');
      try
      {
        int track = Integer.parseInt((slash < 0 ? value : value.substring(0, slash)).trim());
        if (track > 0)
        {
          mme.setAlbumTrack(track);
        }
      }
      catch(NumberFormatException e)
      {
        // No track number.
      }
    }
    value = getText(id3, Mp3Id3.KEY_TBPM);
    if (value != null)
    {
      try
      {
        double bpm = Double.parseDouble(value);
        if (bpm > 0d)
        {
          mae.setBpmStored(bpm);
        }
      }
      catch(NumberFormatException e)
      {
        // No BPM.
      }
    }

    return mme;
  }

  /**
   * @return the trimmed text of the first frame with the given key, or null if none or empty
   */
  protected String getText(Mp3Id3 id3, String key)
  {
    String s = id3.getString(key);
    if (s == null)
    {
      return null;
    }
    // Text frames may end with a zero character.
    int end = s.indexOf('\u0000');
    s = (end < 0 ? s : s.substring(0, end)).trim();
    return s.length() > 0 ? s : null;
  }
}
