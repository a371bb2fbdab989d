/*
 * Holds the metadata of one media resource (file state, scan and analysis timestamps and
 * checksums, tags, rating, comment, markers, flags and optional audio and picture sub-entries) and
 * moves it to and from a versioned binary stream. writeEntry always emits the newest layout, and
 * readEntry accepts any version from 0 up to it, resetting fields that older layouts lack to their
 * defaults. cloneEntry makes a copy whose marker array and sub-entries are separate from this one.
 * mergeEntry folds another entry's known values into this one and reports whether anything
 * changed.
 */
package com.dravivik.util.media;

import com.dravivik.util.Resource;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.StreamCorruptedException;

public class DefaultMediaEntry implements MutableMediaEntry, Cloneable {

    /**
     * Layout versions accepted by readEntry; each gate there enables the fields that layout added,
     * and writeEntry always writes VERSION.
     */
    private static final int VERSION_0 = 0x0000;
    private static final int VERSION_1 = 0x0001;
    private static final int VERSION_3 = 0x0003;
    private static final int VERSION_4 = 0x0004;
    private static final int VERSION_5 = 0x0005;
    private static final int VERSION_6 = 0x0006;
    private static final int VERSION_7 = 0x0007;
    private static final int VERSION = VERSION_7;

    /**
     * Upper bound on markers per entry: writeEntry writes at most this many and readEntry rejects
     * a larger count as corrupt, so both sides must use the same limit.
     */
    private static final int MAX_MARKER_COUNT = 1000;

    /**
     * Not part of default Java serialization; writeEntry writes it explicitly through MediaUtil
     * and readEntry restores it using the given context.
     */
    private transient Resource resource;
    private boolean existing;
    private long fileSize;
    private long lastModified;
    private long firstScanned;
    private long lastScanned;
    private int lastScannerChecksum;
    private long lastAnalyzed;
    private int lastAnalyzerChecksum;
    private String format;
    private String title;
    private String artist;
    private String album;
    private String albumArtist;
    private int albumTrack;
    private String genre;
    private String year;
    /**
     * A negative value marks the duration as unknown; mergeEntry only takes durations of zero or
     * more from another entry.
     */
    private double duration = -1.0d;
    /**
     * NaN marks an unrated entry, and readEntry falls back to it for streams older than VERSION_3.
     */
    private double userRating = Double.NaN;
    private String userComment;
    private MediaMarker[] markers;

    private AudioEntry audioEntry;
    private PictureEntry pictureEntry;

    /**
     * Bit set tested through FLAG_CORRUPTED and FLAG_INFINITE; it is stored as a single byte, so
     * only its low 8 bits survive writeEntry and readEntry.
     */
    private int flags;

    @Override
    public Resource getResource() {
        return resource;
    }

    @Override
    public void setResource(Resource resource) {
        this.resource = resource;
    }

    @Override
    public boolean isExisting() {
        return existing;
    }

    @Override
    public void setExisting(boolean existing) {
        this.existing = existing;
    }

    @Override
    public long getFileSize() {
        return fileSize;
    }

    @Override
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public long getLastModified() {
        return lastModified;
    }

    @Override
    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    @Override
    public long getFirstScanned() {
        return firstScanned;
    }

    @Override
    public void setFirstScanned(long firstScanned) {
        this.firstScanned = firstScanned;
    }

    @Override
    public long getLastScanned() {
        return lastScanned;
    }

    @Override
    public void setLastScanned(long lastScanned) {
        this.lastScanned = lastScanned;
    }

    @Override
    public int getLastScannerChecksum() {
        return lastScannerChecksum;
    }

    @Override
    public void setLastScannerChecksum(int lastScannerChecksum) {
        this.lastScannerChecksum = lastScannerChecksum;
    }

    @Override
    public long getLastAnalyzed() {
        return lastAnalyzed;
    }

    @Override
    public void setLastAnalyzed(long lastAnalyzed) {
        this.lastAnalyzed = lastAnalyzed;
    }

    @Override
    public int getLastAnalyzerChecksum() {
        return lastAnalyzerChecksum;
    }

    @Override
    public void setLastAnalyzerChecksum(int lastAnalyzerChecksum) {
        this.lastAnalyzerChecksum = lastAnalyzerChecksum;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getArtist() {
        return artist;
    }

    @Override
    public void setArtist(String artist) {
        this.artist = artist;
    }

    @Override
    public String getAlbum() {
        return album;
    }

    @Override
    public void setAlbum(String album) {
        this.album = album;
    }

    @Override
    public String getAlbumArtist() {
        return albumArtist;
    }

    @Override
    public void setAlbumArtist(String albumArtist) {
        this.albumArtist = albumArtist;
    }

    @Override
    public int getAlbumTrack() {
        return albumTrack;
    }

    @Override
    public void setAlbumTrack(int albumTrack) {
        this.albumTrack = albumTrack;
    }

    @Override
    public String getGenre() {
        return genre;
    }

    @Override
    public void setGenre(String genre) {
        this.genre = genre;
    }

    @Override
    public String getYear() {
        return year;
    }

    @Override
    public void setYear(String year) {
        this.year = year;
    }

    @Override
    public double getDuration() {
        return duration;
    }

    @Override
    public void setDuration(double duration) {
        this.duration = duration;
    }

    @Override
    public String getFormat() {
        return format;
    }

    @Override
    public void setFormat(String format) {
        this.format = format;
    }

    @Override
    public double getUserRating() {
        return userRating;
    }

    @Override
    public void setUserRating(double userRating) {
        this.userRating = userRating;
    }

    @Override
    public String getUserComment() {
        return userComment;
    }

    @Override
    public void setUserComment(String userComment) {
        this.userComment = userComment;
    }

    @Override
    public MediaMarker[] getMarkers() {
        return markers;
    }

    @Override
    public void setMarkers(MediaMarker[] markers) {
        this.markers = markers;
    }

    @Override
    public AudioEntry getAudioEntry() {
        return audioEntry;
    }

    @Override
    public void setAudioEntry(AudioEntry audioEntry) {
        this.audioEntry = audioEntry;
    }

    @Override
    public PictureEntry getPictureEntry() {
        return pictureEntry;
    }

    @Override
    public void setPictureEntry(PictureEntry pictureEntry) {
        this.pictureEntry = pictureEntry;
    }

    @Override
    public int getFlags() {
        return flags;
    }

    @Override
    public void setFlags(int flags) {
        this.flags = flags;
    }

    @Override
    public boolean isCorrupted() {
        return (flags & FLAG_CORRUPTED) != 0;
    }

    @Override
    public boolean isInfinite() {
        return (flags & FLAG_INFINITE) != 0;
    }

    @Override
    public void writeEntry(DataOutput out) throws IOException {
        writeEntry(out, resource);
    }

    /**
     * Writes the fields in the fixed order that readEntry expects, using the given resource in
     * place of the stored one. Sub-entries follow as type-tagged sections, and an int 0 ends the
     * list.
     */
    @Override
    public void writeEntry(DataOutput out, Resource resource) throws IOException {
        out.writeByte(VERSION);
        MediaUtil.writeResource(resource, out);
        out.writeBoolean(existing);
        out.writeLong(fileSize);
        out.writeLong(lastModified);
        MediaUtil.writeString(format, out);
        MediaUtil.writeString(title, out);
        MediaUtil.writeString(artist, out);
        MediaUtil.writeString(album, out);
        MediaUtil.writeString(albumArtist, out);
        out.writeInt(albumTrack);
        MediaUtil.writeString(genre, out);
        MediaUtil.writeString(year, out);
        out.writeDouble(duration);
        // Local copy so the null check and the loop see the same array; more than MAX_MARKER_COUNT
        // markers are cut off silently, e.g. 1200 markers write a count of 1000 and only the first
        // 1000 entries.
        final MediaMarker[] markers = this.markers;
        int markerCount = (markers == null) ? 0 : markers.length;
        if (markerCount > MAX_MARKER_COUNT) {
            markerCount = MAX_MARKER_COUNT;
        }
        out.writeInt(markerCount);
        for (int i = 0; i < markerCount; i++) {
            final MediaMarker marker = markers[i];
            MediaUtil.writeMediaMarker(marker, out);
        }
        out.writeDouble(userRating);
        out.writeLong(firstScanned);
        out.writeLong(lastScanned);
        out.writeInt(lastScannerChecksum);
        out.writeLong(lastAnalyzed);
        out.writeInt(lastAnalyzerChecksum);
        MediaUtil.writeString(userComment, out);
        // writeByte keeps only the low 8 bits, and readEntry masks them back with 0xFF, so flag
        // values up to 0xFF round-trip.
        out.writeByte(flags);
        final AudioEntry ae = audioEntry;
        if (ae != null) {
            // Only the exact default classes are written, because readEntry always rebuilds
            // sub-entries as DefaultAudioEntry and DefaultPictureEntry; a subclass or another
            // implementation would not read back as its own type.
            if (ae.getClass() != DefaultAudioEntry.class) {
                throw new IOException("Unsupported audio entry type: " + ae.getClass());
            }
            DefaultAudioEntry dae = (DefaultAudioEntry) ae;
            out.writeInt(TYPE_AUDIO);
            writeDefaultAudioEntry(dae, out);
        }
        final PictureEntry pe = pictureEntry;
        if (pe != null) {
            if (pe.getClass() != DefaultPictureEntry.class) {
                throw new IOException("Unsupported picture entry type: " + pe.getClass());
            }
            DefaultPictureEntry dpe = (DefaultPictureEntry) pe;
            out.writeInt(TYPE_PICTURE);
            writeDefaultPictureEntry(dpe, out);
        }
        // Terminator of the tagged sub-entry list; readEntry stops on a type of 0.
        out.writeInt(0);
    }

    @Override
    public void readEntry(DataInput in, MediaContext context) throws IOException {
        // readByte is signed, so a stored byte above 127 reads as negative and is rejected by the
        // same check as versions newer than VERSION.
        int version = in.readByte();
        if (version > VERSION || version < VERSION_0) {
            throw new StreamCorruptedException("Unsupported version: " + version +
                " > " + VERSION);
        }
        resource = MediaUtil.readResource(in, context);
        existing = in.readBoolean();
        fileSize = in.readLong();
        lastModified = in.readLong();
        format = MediaUtil.readString(in);
        title = MediaUtil.readString(in);
        artist = MediaUtil.readString(in);
        album = MediaUtil.readString(in);
        albumArtist = MediaUtil.readString(in);
        albumTrack = in.readInt();
        genre = MediaUtil.readString(in);
        year = MediaUtil.readString(in);
        duration = in.readDouble();
        // Marker lists exist from VERSION_1 onward; older streams leave markers null. A count of 0
        // also yields null rather than an empty array.
        MediaMarker[] newMarkers = null;
        if (version >= VERSION_1) {
            int markerCount = in.readInt();
            if ((markerCount < 0) || (markerCount > MAX_MARKER_COUNT)) {
                throw new StreamCorruptedException("Invalid number of markers: " +
                    markerCount);
            }
            if (markerCount > 0) {
                newMarkers = new MediaMarker[markerCount];
                for (int i = 0; i < markerCount; i++) {
                    newMarkers[i] = MediaUtil.readMediaMarker(in);
                }
            }
        }
        markers = newMarkers;
        double newUserRating = Double.NaN;
        // Each later block is read only when the stream's version includes it, and otherwise takes
        // the default shown here, so the read position stays aligned with what writeEntry produced
        // for that version.
        if (version >= VERSION_3) {
            newUserRating = in.readDouble();
        }
        userRating = newUserRating;
        // Before VERSION_4 these scan and analysis fields are absent from the stream and are left
        // at whatever values this object already held.
        if (version >= VERSION_4) {
            firstScanned = in.readLong();
            lastScanned = in.readLong();
            lastScannerChecksum = in.readInt();
            lastAnalyzed = in.readLong();
            lastAnalyzerChecksum = in.readInt();
        }
        String newUserComment = null;
        if (version >= VERSION_6) {
            newUserComment = MediaUtil.readString(in);
        }
        userComment = newUserComment;
        int newFlags = 0x00;
        if (version >= VERSION_7) {
            // Masking undoes the sign extension of readByte, e.g. a stored 0x80 becomes 128 rather
            // than -128.
            newFlags = in.readByte() & 0xFF;
        }
        flags = newFlags;
        // Streams before VERSION_5 carry a single audio entry directly after the fields, with no
        // type tag. It is read here only for this exact class, so a subclass reading an old stream
        // has to handle that data itself.
        if (version < VERSION_5 && getClass() == DefaultMediaEntry.class) {
            audioEntry = readDefaultAudioEntry(in, context);
        }
        if (version >= VERSION_5) {
            // Reads type-tagged sub-entries until the 0 terminator; a repeated type replaces the
            // earlier one, and an unknown type throws because its length cannot be skipped.
            for (;;) {
                int type = in.readInt();
                if (type == 0) {
                    break;
                }
                switch (type) {
                    case TYPE_AUDIO: {
                        audioEntry = readDefaultAudioEntry(in, context);
                        break;
                    }
                    case TYPE_PICTURE: {
                        pictureEntry = readDefaultPictureEntry(in, context);
                        break;
                    }
                    default: {
                        throw new StreamCorruptedException(
                            "Invalid entry sub-type: " + type);
                    }
                }
            }
        }
    }

    /**
     * Hook through which subclasses can change how sub-entries are built or written; readEntry and
     * writeEntry call these four methods for every audio and picture section.
     */
    protected DefaultAudioEntry readDefaultAudioEntry(DataInput in, MediaContext context)
        throws IOException {
        DefaultAudioEntry ae = new DefaultAudioEntry();
        ae.readEntry(in, context);
        return ae;
    }

    protected void writeDefaultAudioEntry(DefaultAudioEntry ae, DataOutput out)
        throws IOException {
        ae.writeEntry(out);
    }

    protected DefaultPictureEntry readDefaultPictureEntry(DataInput in, MediaContext context)
        throws IOException {
        DefaultPictureEntry pe = new DefaultPictureEntry();
        pe.readEntry(in, context);
        return pe;
    }

    protected void writeDefaultPictureEntry(DefaultPictureEntry pe, DataOutput out)
        throws IOException {
        pe.writeEntry(out);
    }

    @Override
    public MediaEntry cloneEntry() throws CloneNotSupportedException {
        DefaultMediaEntry clone = (DefaultMediaEntry) clone();
        MediaMarker[] cloneMarkers = null;
        final MediaMarker[] origMarkers = markers;
        if (origMarkers != null) {
            int num = origMarkers.length;
            if (num > 0) {
                cloneMarkers = new MediaMarker[num];
                for (int i = 0; i < num; i++) {
                    final MediaMarker marker = origMarkers[i];
                    if (marker != null) {
                        cloneMarkers[i] = marker.cloneMarker();
                    }
                }
            }
        }
        clone.markers = cloneMarkers;
        AudioEntry ae = audioEntry;
        if (ae != null) {
            ae = ae.cloneEntry();
        }
        clone.audioEntry = ae;
        PictureEntry pe = pictureEntry;
        if (pe != null) {
            pe = pe.cloneEntry();
        }
        clone.pictureEntry = pe;
        return clone;
    }

    @Override
    public boolean mergeEntry(MediaEntry me) {
        if (me == null) {
            return false;
        }
        boolean merged = false;
        String s = mergeString(format, me.getFormat());
        // compareString is null-safe, so merged only turns true when the value actually changes.
        if (!compareString(format, s)) {
            format = s;
            merged = true;
        }
        s = mergeString(title, me.getTitle());
        if (!compareString(title, s)) {
            title = s;
            merged = true;
        }
        s = mergeString(artist, me.getArtist());
        if (!compareString(artist, s)) {
            artist = s;
            merged = true;
        }
        s = mergeString(album, me.getAlbum());
        if (!compareString(album, s)) {
            album = s;
            merged = true;
        }
        s = mergeString(albumArtist, me.getAlbumArtist());
        if (!compareString(albumArtist, s)) {
            albumArtist = s;
            merged = true;
        }
        s = mergeString(genre, me.getGenre());
        if (!compareString(genre, s)) {
            genre = s;
            merged = true;
        }
        s = mergeString(year, me.getYear());
        if (!compareString(year, s)) {
            year = s;
            merged = true;
        }
        s = mergeString(userComment, me.getUserComment());
        if (!compareString(userComment, s)) {
            userComment = s;
            merged = true;
        }
        int iValue = me.getAlbumTrack();
        if (iValue > 0 && iValue != albumTrack) {
            albumTrack = iValue;
            merged = true;
        }
        double dValue = me.getDuration();
        if (dValue >= 0.0d && dValue != duration) {
            duration = dValue;
            merged = true;
        }
        dValue = me.getUserRating();
        // A rating of 0.0 from the other entry is accepted only when this entry has no rating yet.
        // For example, 3.0 merged with 0.0 stays 3.0, while NaN merged with 0.0 becomes 0.0; NaN
        // is never taken.
        if (!Double.isNaN(dValue) && dValue != userRating &&
            (dValue != 0.0d || Double.isNaN(userRating))) {
            userRating = dValue;
            merged = true;
        }
        // Flags are only ever set by merging, never cleared.
        if (me.isCorrupted() && !isCorrupted()) {
            flags |= FLAG_CORRUPTED;
            merged = true;
        }
        if (me.isInfinite() && !isInfinite()) {
            flags |= FLAG_INFINITE;
            merged = true;
        }
        AudioEntry ae = me.getAudioEntry();
        if (ae != null) {
            final AudioEntry old = audioEntry;
            // An existing mutable sub-entry absorbs the other one in place. Otherwise a clone of
            // the other replaces it, and if cloning is unsupported the current value is kept
            // without marking a change.
            if (old != null && old instanceof MutableAudioEntry) {
                final MutableAudioEntry oae = (MutableAudioEntry) old;
                if (oae.mergeEntry(ae)) {
                    merged = true;
                }
            } else {
                try {
                    AudioEntry clone = ae.cloneEntry();
                    audioEntry = clone;
                    merged = true;
                } catch (CloneNotSupportedException ignored) {
                }
            }
        }
        PictureEntry pe = me.getPictureEntry();
        if (pe != null) {
            final PictureEntry old = pictureEntry;
            if (old != null && old instanceof MutablePictureEntry) {
                final MutablePictureEntry ope = (MutablePictureEntry) old;
                if (ope.mergeEntry(pe)) {
                    merged = true;
                }
            } else {
                try {
                    PictureEntry clone = pe.cloneEntry();
                    pictureEntry = clone;
                    merged = true;
                } catch (CloneNotSupportedException ignored) {
                }
            }
        }
        // Markers from the other entry are not copied, so this entry's markers stay as they are
        // after a merge.
        MediaMarker[] mm = me.getMarkers();
        if (mm != null && mm.length > 0) {
            // markers are not merged
        }
        return merged;
    }

    /**
     * A null or empty b counts as absent, so a is kept; any string of at least one character wins.
     */
    protected String mergeString(String a, String b) {
        if (b != null && b.length() >= 1) {
            return b;
        }
        return a;
    }

    protected boolean compareString(String a, String b) {
        // When a is null the result is true only if b is also null; otherwise it is string
        // equality.
        return a == null ? a == b : a.equals(b);
    }

}
