/*
 * Reads and writes the track list of a Serato crate. readFrom requires a leading vrsn record,
 * skips its data, then scans the top-level records and collects the ptrk text of each otrk record,
 * ignoring all other records. writeTo writes a fixed version, one sort record and six column
 * records, then one otrk record per track, with the path passed through stripRoot.
 * isSeratoCrateFile checks only the extension and the first tag.
 */
package com.dravivik.util.media.library.serato;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

/**
 * Serato ".crate" file: a sequence of records, each a 4 character tag, a big-endian int length
 * and its data. Texts are UTF-16BE. "vrsn" holds the version text, "osrt" the sort column,
 * "ovct" each shown column and "otrk" each track, whose "ptrk" record holds the track path
 * relative to the drive root (without the drive and leading slash).
 */
public class SeratoCrateFile implements SeratoCrateConst {

    /**
     * Written as the vrsn text; readFrom reads that text but does not compare it.
     */
    public static final String VERSION = "1.0/Serato ScratchLive Crate";

    private static final String[] COLUMNS = {
        COLUMN_SONG, COLUMN_ARTIST, COLUMN_ALBUM, COLUMN_LENGTH, COLUMN_BPM, COLUMN_COMMENT
    };

    /**
     * Raw list of String paths, kept in insertion order with duplicates allowed; getTracks copies
     * it into a new array on each call.
     */
    private final ArrayList tracks = new ArrayList();

    /* ------------------------------------------- */

    public String[] getTracks() {
        return (String[])tracks.toArray(new String[tracks.size()]);
    }

    public void addTrack(String path) {
        tracks.add(path);
    }

    /* ------------------------------------------- */

    public static boolean isSeratoCrateFile(File file) {
        if (file == null || !file.isFile() || !file.getName().toLowerCase().endsWith(CRATE_FILE_EXTENSION)) {
            return false;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // A file shorter than 4 bytes throws EOFException, which is an IOException, so the
            // result is false.
            return "vrsn".equals(readTag(in));
        } catch (IOException ex) {
            return false;
        }
    }

    public static SeratoCrateFile readFrom(File file) throws IOException {
        SeratoCrateFile crateFile = new SeratoCrateFile();
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            if (!"vrsn".equals(readTag(in))) {
                throw new StreamCorruptedException("Not a serato crate file: " + file);
            }
            // The version data is read and discarded.
            in.readFully(new byte[readLength(in)]);
            for(;;) {
                String tag;
                // Only an end of stream exactly at a tag boundary ends the scan; an end inside a
                // length or its data propagates as EOFException.
                try {
                    tag = readTag(in);
                } catch (EOFException ex) {
                    break;
                }
                byte[] data = new byte[readLength(in)];
                in.readFully(data);
                if (tag.equals("otrk")) {
                    DataInputStream trackIn = new DataInputStream(new java.io.ByteArrayInputStream(data));
                    // For a ByteArrayInputStream, available() is the exact number of bytes left,
                    // so the loop stops at the end of this record's data, and a truncated
                    // sub-record throws EOFException.
                    while(trackIn.available() > 0) {
                        String subTag = readTag(trackIn);
                        byte[] subData = new byte[readLength(trackIn)];
                        trackIn.readFully(subData);
                        if (subTag.equals("ptrk")) {
                            // Each ptrk record inside one otrk adds its own track.
                            crateFile.addTrack(new String(subData, "UTF-16BE"));
                        }
                    }
                }
            }
        }
        return crateFile;
    }

    public void writeTo(File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            writeText(out, "vrsn", VERSION);
            // One buffer is reused for every nested record and reset before each one; the osrt
            // record holds a tvcn text for the song column and a brev record of a single zero
            // byte.
            ByteArrayOutputStream record = new ByteArrayOutputStream();
            DataOutputStream recordOut = new DataOutputStream(record);
            writeText(recordOut, "tvcn", COLUMN_SONG);
            writeRecord(recordOut, "brev", new byte[] { 0 });
            writeRecord(out, "osrt", record.toByteArray());
            for(int i = 0; i < COLUMNS.length; i++) {
                record.reset();
                writeText(recordOut, "tvcn", COLUMNS[i]);
                writeText(recordOut, "tvcw", "0");
                writeRecord(out, "ovct", record.toByteArray());
            }
            int num = tracks.size();
            for(int i = 0; i < num; i++) {
                record.reset();
                // Paths are stripped only on write, so readFrom returns the relative paths as
                // stored.
                writeText(recordOut, "ptrk", stripRoot((String)tracks.get(i)));
                writeRecord(out, "otrk", record.toByteArray());
            }
        }
    }

    /* ------------------------------------------- */

    /**
     * "C:\Music\a.mp3" gives "Music/a.mp3", "/home/u/a.mp3" gives "home/u/a.mp3".
     */
    protected static String stripRoot(String path) {
        // A colon after the first slash is kept: "dir/a:b" gives indexOf(':') 5, which is not less
        // than 3, so only leading slashes are removed. With no slash at all, indexOf('/') is -1
        // and "C:a.mp3" stays whole.
        path = path.replace('\\', '/');
        int x = path.indexOf(':');
        if (x >= 0 && x < path.indexOf('/')) { path = path.substring(x + 1); }
        while(path.startsWith("/")) { path = path.substring(1); }
        return path;
    }

    private static String readTag(DataInputStream in) throws IOException {
        byte[] tag = new byte[4];
        in.readFully(tag);
        // ISO-8859-1 maps each byte to exactly one character, so any 4 bytes give a 4-character
        // tag.
        return new String(tag, "ISO-8859-1");
    }

    private static int readLength(DataInputStream in) throws IOException {
        int len = in.readInt();
        // A length with the top bit set reads as negative and is rejected.
        if (len < 0) { throw new StreamCorruptedException("Invalid serato crate record length: " + len); }
        return len;
    }

    private static void writeText(DataOutputStream out, String tag, String text) throws IOException {
        // UTF-16BE writes no byte order mark, matching the reading of ptrk texts with the same
        // charset.
        writeRecord(out, tag, text.getBytes("UTF-16BE"));
    }

    private static void writeRecord(DataOutputStream out, String tag, byte[] data) throws IOException {
        out.write(tag.getBytes("ISO-8859-1"));
        // DataOutputStream writes the length big-endian, as readLength expects.
        out.writeInt(data.length);
        out.write(data);
    }

    /* ------------------------------------------- */

}
