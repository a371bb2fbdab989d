package com.dravivik.util.media.mp4;

import com.dravivik.util.Resource;
import com.dravivik.util.media.AudioEntry;
import com.dravivik.util.media.DefaultAudioEntry;
import com.dravivik.util.media.DefaultMediaEntry;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaMarker;
import com.dravivik.util.media.MediaScanner;
import com.dravivik.util.media.MutableAudioEntry;
import com.dravivik.util.media.MutableMediaEntry;
import com.dravivik.util.media.library.serato.Base64Decoder;
import com.dravivik.util.media.library.serato.SeratoAutotags;
import com.dravivik.util.media.library.serato.SeratoMarkers2;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.sourceforge.jaad.mp4.MP4Container;
import net.sourceforge.jaad.mp4.boxes.Box;
import net.sourceforge.jaad.mp4.boxes.impl.meta.GenreBox;
import net.sourceforge.jaad.mp4.boxes.impl.meta.ITunesMetadataBox;

/**
 * A MP4 file format media scanner.
 * <P>
 * <B>Note:</B> This class references the JAAD library, which must be on the
 * classpath.
 * 
 * @see net.sourceforge.jaad.mp4.MP4Container
 */
public class Mp4MediaScanner
    implements MediaScanner
{

  // =========================================================================
  // CONSTANTS
  // =========================================================================

  /** The format name for the MediaEntry */
  public static final String FORMAT_MP4 = "MP4";

  /** Default maximum file size (100MB). */
  public static final long DEFAULT_MAX_FILE_SIZE = 100 * 1024 * 1024;

  // ========================================================================
  // PUBLIC METHODS
  // ========================================================================

  /**
   * Scans the provided media resource using the JAAD library and attempts to
   * extract various properties (title, album, artist, genre and Serato data)
   * from the resource.
   * <P>
   * If the <CODE>me</CODE> argument is a mutable media entry, then it is
   * updated and returned; otherwise a default media entry is created and
   * returned.
   * 
   * @param resource
   *          the media resource to scan
   * @param me
   *          the existing media entry to update or null to create a new entry
   * 
   * @return the entry argument updated, if mutable, or a new media entry, or
   *         null if the resource contains no mp4 boxes
   * 
   * @throws IOException
   *           if an I/O error occurs scanning the file
   */
  public MediaEntry scanMediaResource(Resource resource, MediaEntry me)
      throws IOException
  {
    MutableMediaEntry result;
    // A null or non-mutable entry is not modified. A new DefaultMediaEntry is filled in instead.
    if (me != null && me instanceof MutableMediaEntry)
    {
      result = ( MutableMediaEntry ) me;
    } else
    {
      result = new DefaultMediaEntry();
    }

    AudioEntry ae = result.getAudioEntry();
    MutableAudioEntry resultAudio;
    // A non-mutable audio entry is replaced by a new DefaultAudioEntry in the result.
    if (ae != null && ae instanceof MutableAudioEntry)
    {
      resultAudio = ( MutableAudioEntry ) ae;
    } else
    {
      resultAudio = new DefaultAudioEntry();
    }
    result.setAudioEntry(resultAudio);

    // The audio entry and resource are set before parsing. If null is returned below, a passed
    // mutable entry has already been changed.
    result.setResource(resource);

    // The stream is closed in the finally block, on both the null return and on exceptions.
    InputStream in = resource.createInputStream();
    try
    {
      MP4Container mp4Container = new MP4Container(in);
      List<Box> boxes = mp4Container.getBoxes();
      if (boxes == null)
      {
        // A null box list means nothing is parsed and the format is left unset.
        return null;
      }
      result.setFormat(FORMAT_MP4);

      // parse supported boxes
      for (Box box : boxes)
      {
        // Each top-level box is walked recursively, so tags are found at any depth.
        parseMp4Box(box, result, resultAudio);
      }

    } finally
    {
      in.close();
    }
    return result;
  }

  // ========================================================================
  // PRIVATE METHODS
  // ========================================================================

  /**
   * For debugging: dumps a mp4 box and all child boxes (recursively).
   * 
   * @param box
   *          the root box
   * @param indent
   *          the indent to add a levels
   */
  protected void dumpMp4Box(Box box, String indent)
  {
    System.out.println(indent + "- Box: name=" + box.getName() + ", size="
        + box.getSize() + ", type=" + box.getType() + ", class="
        + box.getClass().getName());

    if (box instanceof ITunesMetadataBox)
    {
      ITunesMetadataBox meta = ( ITunesMetadataBox ) box;
      String text = meta.getText();
      System.out.println("Text: " + text);
    }

    List<Box> children = box.getChildren();
    if (!children.isEmpty())
    {
      indent = indent + "  ";
      for (Box child : children)
      {
        dumpMp4Box(child, indent);
      }
    }
  }

  /**
   * Parses a recursive box structure. This method is called recursively on all
   * boxes until no more boxes/children have been processed.
   * 
   * @param box
   *          the root box to parse
   * @param mme
   *          the media entry to update
   * @param mae
   *          the audio entry to update
   * 
   * @throws IOException
   *           if an IO error occurs parsing a box
   */
  protected void parseMp4Box(Box box, MutableMediaEntry mme,
      MutableAudioEntry mae) throws IOException
  {
    // The checks are independent ifs rather than else-ifs. A later box of the same type overwrites
    // a value set by an earlier one.
    long type = box.getType();

    if (type == 0xa96e616dL)
    {
      String text = parseMp4TextBox(box);
      if (text != null)
      {
        mme.setTitle(text);
      }
    }
    if (type == 0xa9616c62L)
    {
      String text = parseMp4TextBox(box);
      if (text != null)
      {
        mme.setAlbum(text);
      }
    }
    if (type == 0xa9415254L)
    {
      String text = parseMp4TextBox(box);
      if (text != null)
      {
        mme.setArtist(text);
      }
    }
    // A box of this type sets no field. Its genre code has no mapping to a name.
    if (type == 0x676e7265L)
    {
      if (box instanceof GenreBox)
      {
        // genre codes are not mapped to a genre name
      }
    }
    if (type == 0xa967656eL)
    {
      String text = parseMp4TextBox(box);
      if (text != null)
      {
        mme.setGenre(text);
      }
    }
    if (type == 0x2d2d2d2dL)
    {
      String text = parseMp4TextBox(box);
      // Only text with this prefix goes to parseSeratoBox. Other text in boxes of this type is
      // ignored.
      if (text != null && text.startsWith("YXB"))
      {
        parseSeratoBox(text, mme, mae);
      }
    }

    // Children of every box are visited, including boxes whose own type matched above.
    List<Box> children = box.getChildren();
    for (Box child : children)
    {
      parseMp4Box(child, mme, mae);
    }
  }

  /**
   * Parses a mp4 box for <CODE>ITunesMetadataBox</CODE> boxes.
   * 
   * @param box
   *          the box to parse
   * 
   * @return any text data found the ITunesMetadataBox of <CODE>box</CODE> or
   *         null if none
   */
  protected String parseMp4TextBox(Box box)
  {
    // Only direct children are searched. The first ITunesMetadataBox with non-null text wins.
    String result;
    List<Box> children = box.getChildren();
    for (Box child : children)
    {
      if (child instanceof ITunesMetadataBox)
      {
        ITunesMetadataBox meta = ( ITunesMetadataBox ) child;
        String text = meta.getText();
        if (text != null)
        {
          result = text;
          return result;
        }
      }
    }
    return null;
  }

  protected Long parseMp4NumberBox(Box box)
  {
    Long result;
    List<Box> children = box.getChildren();
    for (Box child : children)
    {
      if (child instanceof ITunesMetadataBox)
      {
        ITunesMetadataBox meta = ( ITunesMetadataBox ) child;
        System.out.println("dataType: " + meta.getDataType());
        System.out.println("size: " + meta.getSize());
        System.out.println("data: " + new String(meta.getData()));

        Long number = new Long(meta.getInteger());
        result = number;
        return result;
      }
    }
    return null;
  }

  /**
   * Parses the Serato general encapsulated object data for either Serato
   * Markers2 or Serato Autotags.
   * <P>
   * Serato tags are base 64 binary data prefixed by the ASCII string
   * "Serato Markers2" or "Serato Autotags".
   * 
   * @param base64Text
   *          the base64 encoded ASCII text of the object
   * @param mme
   *          the media entry being parsed
   * @param mae
   *          the audio entry being parsed
   */
  protected void parseSeratoBox(String base64Text, MutableMediaEntry mme,
      MutableAudioEntry mae)
  {
    // Any exception while decoding or parsing is ignored, so bad tag data leaves the entry
    // unchanged instead of failing the scan.
    try
    {
      // first test if first few base64 chars match the ascii "Serato
      // Markers2"

      int testSize = Math.min(60, base64Text.length());
      // Decodes only a prefix to test the label cheaply. 60 base64 characters decode to 45 bytes,
      // enough to hold either 15-character label. Shorter text is tested whole.
      String testText = base64Text.substring(0, testSize);
      byte[] testEnc = testText.getBytes();
      byte[] testDec = Base64Decoder.decodeBase64(testEnc, 0, testEnc.length);
      testText = new String(testDec);
      int index = testText.indexOf("Serato Markers2");

      // If the prefix holds the markers label, autotags are never checked.
      if (index >= 0)
      {
        // is serato markers, parse fully
        byte[] enc = base64Text.getBytes();
        byte[] dec = Base64Decoder.decodeBase64(enc, 0, enc.length);
        testText = new String(dec);
        // The label is searched again because the index from the prefix is not reused after the
        // full decode.
        index = testText.indexOf("Serato Markers2");
        if (index >= 0)
        {
          // Everything after the label is passed on as bytes.
          byte[] base64Input =
              testText.substring(index + "Serato Markers2".length())
                  .getBytes();

          MediaMarker[] seratoMarkers =
              SeratoMarkers2.parseSeratoMarkers(base64Input);
          SeratoMarkers2
              .updateMediaEntrySeratoMarkers(mme, seratoMarkers);
        }
      } else
      {

        index = testText.indexOf("Serato Autotags");
        if (index >= 0)
        {
          // is serato autotags, parse fully
          byte[] enc = base64Text.getBytes();
          byte[] dec = Base64Decoder.decodeBase64(enc, 0, enc.length);
          testText = new String(dec);
          index = testText.indexOf("Serato Autotags");
          if (index >= 0)
          {
            byte[] autoTagsData =
                testText
                    .substring(
                        index + "Serato Autotags".length())
                    .getBytes();
            // NaN means no BPM was found, and the stored BPM is left unchanged.
            double bpm = SeratoAutotags.parseSeratoBPM(autoTagsData);
            if (!Double.isNaN(bpm))
            {
              mae.setBpmStored(bpm);
            }
          }
        }
      }

    } catch (Exception e)
    {
      // ignore
    }
  }

}
