/*
 * Turns base64 tag data into media markers and merges them into an entry. parseSeratoMarkers
 * decodes the whole input, scans the bytes for each "CUE" tag and hands the rest of the buffer to
 * parseSeratoMarker, which reads one fixed-layout record into a marker of the Serato type.
 * updateMediaEntrySeratoMarkers then swaps an entry's earlier Serato markers for the new ones
 * while keeping all other markers. The main method runs the parser on a bundled sample and prints
 * each marker it finds.
 */
package com.dravivik.util.media.library.serato;

import com.dravivik.util.media.DefaultMediaMarker;
import com.dravivik.util.media.MediaMarker;
import com.dravivik.util.media.MutableMediaEntry;

import java.io.IOException;
import java.util.LinkedList;

/**
 * Parses the base64 encoded "Serato Markers2" tag data into media markers.
 */
public class SeratoMarkers2 {

    public static final String SERATO_MARKERS_2="Serato Markers2";

    /* ------------------------------------------- */

    public static void main(String[] args) {

        try {
            String testString = "AQFDT0xPUgAAAAAEAP///0NVRQAAAAANAAAAAAAAAMwAAAAAAENVRQAAAAANAAEAAAFKAMyIAAAAAENVRQAAAAANAAIAACcjAAAAzAAAAENVRQAAAAANAAMAAE5IAMzMAAAAAENVRQAAAAANAAQABJPuAADMAAAAAENVRQAAAAARAAUAAAFKAMwAzAAAVGVzdABCUE1MT0NLAAAAAAEAA";
            byte[] base64Input = testString.getBytes();

            // A null result means no marker parsed, hence the zero count below.
            MediaMarker[] markers = parseSeratoMarkers(base64Input);
            int num = markers == null ? 0 : markers.length;
            System.out.println("Number of markers: " + num);
            for(int i = 0; i < num; i++) {
                MediaMarker marker = markers[i];
                System.out.println("Marker: index=" + marker.getIndex() + ", position=" + marker.getPosition() + ", name=" + marker.getName());
            }
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        }

    }

    /* ------------------------------------------- */

    public static MediaMarker[] parseSeratoMarkers(byte[] base64Input) throws IOException {
        // The whole input is decoded first; every later offset points into the decoded bytes, not
        // the base64 text.
        byte[] data = Base64Decoder.decodeBase64(base64Input, 0, base64Input.length);
        LinkedList markers = null;

        int len = data.length;
        int max = len - 3;
        // i stays below len - 3, so the read of data[i+2] stays in range. After a match the scan
        // resumes at the next byte rather than past the record, so "CUE" bytes inside a record are
        // tried again as a new record.
        for(int i = 0; i < max; i++) {
            if (data[i] != 'C' || data[i+1] != 'U' || data[i+2] != 'E') {
                continue;
            }
            // A null from the record parser (truncated or too short) just skips this match.
            MediaMarker marker = parseSeratoMarker(data, i, len - i);
            if (marker == null) {
                continue;
            }
            if (markers == null) {
                markers = new LinkedList();
            }
            markers.add(marker);
        }

        // Returns null rather than an empty array when no record parsed, so callers must check.
        return (markers == null)
            ? null
            : (MediaMarker[])markers.toArray(new MediaMarker[markers.size()]);
    }

    /* ------------------------------------------- */

    public static MediaMarker parseSeratoMarker(byte[] arr, int off, int len) {

        // end is exclusive; len counts from the C of the tag to the end of the buffer.
        int end = off + len;

        // CUE:
        off += 3;

        off += 4; // skip unknown 4 bytes

        if (off >= end) { return null; }
        // The length byte counts the bytes after itself, so markerEnd is exclusive; a record that
        // would run past the buffer is rejected.
        int markerLen = arr[off++] & 0xff;
        int markerEnd = off+markerLen;
        if (markerEnd > end) { return null; }

        // marker length: 13 bytes min
        if (markerLen < 13) { return null; }

        // After the length byte the record holds 1 skipped byte, the index byte, a 4-byte
        // big-endian position and 6 more skipped bytes, 12 in all; the 13-byte minimum keeps these
        // reads inside markerEnd.
        off++; // skip unknown 1 byte
        int markerIndex = arr[off++] & 0xff;
        // position is read as a signed 32 bit value
        long markerMillis = (long)((arr[off++] & 0xff) << 24);
        markerMillis += (long)(arr[off++] & 0xff) << 16;
        markerMillis += (long)(arr[off++] & 0xff) << 8;
        markerMillis += (long)arr[off++] & 0xff;
        // The value goes into the marker as read, with no unit conversion.
        double markerPosition = markerMillis;

        off++; // skip unknown 1 byte
        off += 3; // skip unknown 3 bytes
        off += 2; // skip 2 bytes

        String markerName = null;
        // A name is taken only when the record ends in a zero byte and at least one byte lies
        // before it; it is decoded with the platform default charset. With length 13, off is
        // markerEnd - 1 here and no name is read; with length 17, the name is the 4 bytes before
        // the final zero.
        if (arr[markerEnd-1] == 0 && markerEnd > off + 1) {
            markerName = new String(arr, off, markerEnd - off - 1);
        }

        // marker type used for serato markers
        int markerType = MediaMarker.TYPE_SERATO_MARKER;

        return new DefaultMediaMarker(markerType, markerIndex, markerPosition, markerName);
    }

    /* ------------------------------------------- */

    public static void updateMediaEntrySeratoMarkers(MutableMediaEntry targetEntry, MediaMarker[] seratoMarkers) {
        // A null entry is left alone; a null marker array still clears the entry's Serato markers.
        if (targetEntry == null) { return; }

        MediaMarker[] oldMarkers = targetEntry.getMarkers();
        LinkedList newMarkers = new LinkedList();

        // Non-Serato markers are kept first, in their old order; null slots are dropped from both
        // arrays.
        if (oldMarkers != null) {
            int num = oldMarkers.length;
            for(int i = 0; i < num; i++) {
                MediaMarker marker = oldMarkers[i];
                if (marker == null) { continue; }
                // drop previous serato markers
                if (marker.getType() == MediaMarker.TYPE_SERATO_MARKER)
                    continue;
                newMarkers.add(marker);
            }
        }

        if (seratoMarkers != null) {
            int num = seratoMarkers.length;
            for(int i = 0; i < num; i++) {
                MediaMarker marker = seratoMarkers[i];
                if (marker == null) { continue; }
                newMarkers.add(marker);
            }
        }

        // setMarkers always gets a fresh array, empty when nothing is left.
        targetEntry.setMarkers((MediaMarker[])newMarkers.toArray(new MediaMarker[newMarkers.size()]));
    }

    /* ------------------------------------------- */
}
