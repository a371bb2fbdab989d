package com.dravivik.util.media.flac;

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
import com.dravivik.util.media.library.serato.SeratoMarkers2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.UnsupportedAudioFileException;

import org.jflac.FLACDecoder;
import org.jflac.metadata.Metadata;
import org.jflac.metadata.VorbisComment;

/**
 * Media scanner for Free Lossless Audio Codec (FLAC) files.
 */
public class FlacMediaScanner implements MediaScanner {

    private static final Logger logger = Logger.getLogger(FlacMediaScanner.class.getName());
    //--------------------------------------------------------------------------
    
    public static final String FORMAT_FLAC = "FLAC";
    
    public static final String FLACTAG_TITLE = "TITLE";
    public static final String FLACTAG_ALBUM = "ALBUM";
    public static final String FLACTAG_ARTIST = "ARTIST";
    public static final String FLACTAG_GENRE = "GENRE";
    public static final String FLACTAG_DATE = "DATE";
    public static final String FLACTAG_TRACK_NUMBER = "TRACKNUMBER";
    public static final String FLACTAG_BPM = "BPM";
    private static final String FLACTAG_INITIAL_KEY = "INITIALKEY";
    
    private static final String FLACTAG_SERATO_MARKERS_V2 = "SERATO_MARKERS_V2";

    //--------------------------------------------------------------------------
    
    /**
     * Constructor.
     */
    public FlacMediaScanner() {
        super();
    }

    /**
     * Scans a Free Lossless Audio Codec (FLAC) file.
     * @param resource the media resource to scan
     * @param me the media entry to fill up.
     * Allows an null reference. In this case an instance of {@link com.dravivik.util.media.DefaultMediaEntry} will be created.
     * @return the media entry or null if this resource cannot be scanned by this scanner
     * @throws StreamCorruptedException If the stream does not seem to contain an FLAC file.
     * @throws IOException if there was a I/O error while scanning the media
     */
    public MediaEntry scanMediaResource(Resource resource, MediaEntry me) throws IOException {
        // Create a new default media entry if none given
        MutableMediaEntry mutableMediaEntry;
        // An entry that is null or not mutable is replaced, so the returned entry may not be me.
        // Callers must use the return value.
        if ((me==null) || (!(me instanceof MutableMediaEntry))) {
            mutableMediaEntry = new DefaultMediaEntry();
        } else {
            mutableMediaEntry = (MutableMediaEntry) me;
        }
        
        AudioEntry audioEntry = mutableMediaEntry.getAudioEntry();
        MutableAudioEntry audioEntryMutable;
        if ((audioEntry==null) || (!(audioEntry instanceof MutableAudioEntry))) {
            audioEntryMutable = new DefaultAudioEntry();
        } else {
            audioEntryMutable = (MutableAudioEntry) audioEntry;
        }
        // The given entry is changed here and by setResource, even when null is returned or an
        // exception is thrown below.
        mutableMediaEntry.setAudioEntry(audioEntryMutable);
                
        mutableMediaEntry.setResource(resource);
        
        Map tags = null;
        // UnsupportedAudioFileException is rethrown as StreamCorruptedException, an IOException,
        // to fit this method's throws clause.
        try {
            tags = getFlacTags(resource);
        } catch (UnsupportedAudioFileException e) {
            // Log file corrupted
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, e.getMessage(), e);
            }
            // throw unsupported audio file as StreamCorruptedException
            throw new StreamCorruptedException(e.getMessage());
        }
        // Null means no tag key was found in any Vorbis comment. The file is still FLAC, so an
        // empty map is used and all tags are left unset.
        if (tags==null) { tags = new HashMap(); }
        
        mutableMediaEntry.setFormat(FORMAT_FLAC);
                                
        Object value;
        
        // Set media title
        value = tags.get(FLACTAG_TITLE);
        if (value!=null) {
            mutableMediaEntry.setTitle(String.valueOf(value));
        }
        
        // Set album
        value = tags.get(FLACTAG_ALBUM);
        if (value!=null) {
            mutableMediaEntry.setAlbum(String.valueOf(value));
        }
        
        // Set artist
        value = tags.get(FLACTAG_ARTIST);
        if (value!=null) {
            mutableMediaEntry.setArtist(String.valueOf(value));
        }
        
        // Set genre
        value = tags.get(FLACTAG_GENRE);
        if (value!=null) {
            mutableMediaEntry.setGenre(String.valueOf(value));
        }
        
        // Set year
        value = tags.get(FLACTAG_DATE);
        if (value!=null) {
            mutableMediaEntry.setYear(String.valueOf(value));
        }
        
        // Set album track
        value = tags.get(FLACTAG_TRACK_NUMBER);
        if (value!=null) {
            // Only a whole positive number is kept. "3/12", "0" or "-1" leave the track unset.
            String sTrack = String.valueOf(value).trim();
            if (sTrack.length() > 0) {
                try {
                    int track = Integer.parseInt(sTrack);
                    if (track>0) {
                        mutableMediaEntry.setAlbumTrack(track);
                    }
                } catch (NumberFormatException nfe) { }
            }
        }

        // Set BPM (stored)
        value = tags.get(FLACTAG_BPM);
        if (value!=null) {
            // The value is parsed as a double, so "128" and "127.5" both work. Zero, negative or
            // unparsable values are skipped.
            String sBPM = String.valueOf(value).trim();
            if (sBPM.length() > 0) {
                try {
                    double bpm = Double.parseDouble(sBPM);
                    if (bpm>0d) {
                        audioEntryMutable.setBpmStored(bpm);
                    }
                } catch (NumberFormatException nfe) { }
            }
        }
        
        // Key value is read but currently not stored
        value = tags.get(FLACTAG_INITIAL_KEY);
        if (value!=null) {
            String sKey = String.valueOf(value).trim();
            if (sKey.length() > 0) {
            }
        }
        
        // Parse serato markers V2
        value = tags.get(FLACTAG_SERATO_MARKERS_V2);
        if (value!=null) {
            String sMarkers = String.valueOf(value).trim();
            if (sMarkers.length() > 0) {
                
                try {
                    // Parse base64 encoded value
                    byte[] base64Value = sMarkers.getBytes();
                    byte[] base64MarkersV2 = Base64Decoder.decodeBase64(base64Value, 0, base64Value.length);
                    
                    // Look for serato markers string
                    String base64MarkersV2String = new String(base64MarkersV2);
                    int startIndex = base64MarkersV2String.indexOf("Serato Markers2");
                    if (startIndex>=0) {
                        // Found serato markers, get input bytes of markers2 content
                        startIndex += "Serato Markers2".length();
                        // This skips the 15 characters of "Serato Markers2". The rest is turned
                        // back into bytes for the parser.
                        byte[] base64Input = base64MarkersV2String.substring(startIndex).getBytes();
                        
                        // Parse serato markers v2
                        MediaMarker[] seratoMarkers = SeratoMarkers2.parseSeratoMarkers(base64Input); 
                        SeratoMarkers2.updateMediaEntrySeratoMarkers(mutableMediaEntry, seratoMarkers);
                    }
                } catch (Exception e) {
                    // Ignore parsing exceptions here (invalid info only, no need to stop scanning)
                }
            }
        }
        
        // Return created media entry
        return mutableMediaEntry;
    }
    
    //--------------------------------------------------------------------------
    
    protected Map getFlacTags(Resource resource) throws IOException, UnsupportedAudioFileException {
        // Keys are stored in upper case, so lookups by the upper-case constants match keys
        // written in any case. The method returns null if no key line was found, and
        // the stream is closed in all cases.
        Map tags = null;
        InputStream in = resource.createInputStream();
        try {
            FLACDecoder decoder = new FLACDecoder(in);
            Metadata[] metaData = decoder.readMetadata();
            for(int i=0; i<metaData.length; i++) {
                if (metaData[i] instanceof VorbisComment) {
                    VorbisComment vc = (VorbisComment) metaData[i];
                    // Tags are taken from the text form of each Vorbis comment block, one
                    // KEY=value per line.
                    String comment = vc.toString();
                    
                    // key and buffer start fresh for each block. A key repeated later, in the same
                    // block or a later one, replaces the earlier value in the map.
                    String key = null;
                    StringBuffer buffer = new StringBuffer();
                    
                    BufferedReader reader = new BufferedReader(new StringReader(comment));
                    while(true) {
                        String s = reader.readLine();
                        if (s==null) {
                            // EOF
                            if (key!=null) {
                                if (tags == null) {
                                    tags = new HashMap();
                                }
                                tags.put(key, buffer.toString());
                            }
                            break;
                        }
                        s = s.trim();
                        int x = s.indexOf("=");
                        // indexOf gives -1 when there is no "=" and 0 for a leading "=". Both
                        // kinds of line are continuations, appended without a line break, and
                        // dropped if no key has started yet. For example, "TITLE=Foo" followed by
                        // "bar" gives TITLE "Foobar".
                        if (x < 1) {
                            // New key expected in this line, but this line does not contain a =, not starting data value?
                            if (key!=null) {
                                buffer.append(s);
                            }
                        } else {
                            // Found an key
                            if (key != null) {
                                if (tags == null) {
                                    tags = new HashMap();
                                }
                                tags.put(key, buffer.toString());
                            }
                            // The previous key has been flushed above, so the buffer can be
                            // cleared and reused for the new value.
                            buffer.delete(0, buffer.length());
                            key = s.substring(0, x).trim().toUpperCase(Locale.ROOT);
                            String value = s.substring(x + 1).trim();
                            buffer.append(value);
                        }
                        
                    }
                }
            }
        } finally {
            in.close();
        }
        return tags;
    }

}
