/*
 * Keeps the media libraries and crates known to one context, and holds the sound system, media
 * heap and block size that BaseMediaLibrary reads back through its context. Libraries are kept
 * twice: in a list for ordered listing and in a map for lookup by id, both under the object's own
 * lock. Crates live in a separate map of weak references that uses the map's own lock, so crate
 * calls do not wait on library calls. Library lookups that miss locally fall through to the
 * superclass, while getMediaLibraryArray walks the parent chain itself. Directory enumeration
 * checks the path and then hands the work to the DirectoryMediaIndex.
 */
package com.dravivik.util.media.library;

import com.dravivik.util.heap.Heap;
import com.dravivik.util.media.AbstractMediaContext;
import com.dravivik.util.media.AbstractMediaCrate;
import com.dravivik.util.media.DirectoryMediaCrate;
import com.dravivik.util.media.DirectoryMediaIndex;
import com.dravivik.util.media.MediaContext;
import com.dravivik.util.media.MediaCrate;
import com.dravivik.util.media.MediaLibrary;
import com.dravivik.util.sound.SoundSystem;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class BaseMediaContext extends AbstractMediaContext {

    private static final Logger logger = Logger.getLogger(BaseMediaContext.class.getName());

    private final List libraryList = new ArrayList();

    private final Map libraryMap = new HashMap();

    private final Random random = new Random();

    /**
     * Maps crate id to a WeakReference, so registration does not keep a crate reachable. An entry
     * whose crate has been collected stays in the map, and generateUniqueCrateId still treats its
     * id as taken.
     */
    private final Map crateMap = new HashMap();

    private final DirectoryMediaIndex directoryMediaIndex;

    private final SoundSystem soundSystem;

    private final Heap mediaHeap;

    private final int blockSize;

    public BaseMediaContext(MediaContext parent,
                            DirectoryMediaIndex directoryMediaIndex,
                            SoundSystem soundSystem, Heap mediaHeap, int blockSize) {
        super(parent);
        this.directoryMediaIndex = directoryMediaIndex;
        this.soundSystem = soundSystem;
        this.mediaHeap = mediaHeap;
        this.blockSize = blockSize;
    }

    /**
     * Only this context's own registrations are checked here; the superclass resolves any miss.
     */
    public synchronized MediaLibrary getMediaLibrary(String libraryId) throws IOException {
        MediaLibrary lib = (MediaLibrary) libraryMap.get(libraryId);
        if (lib != null) {
            return lib;
        }
        return super.getMediaLibrary(libraryId);
    }

    /**
     * Libraries come out in chain order: this context's first, then each ancestor's in turn up to
     * the root. Null slots are skipped, and a library registered in two contexts appears twice.
     */
    public synchronized MediaLibrary[] getMediaLibraryArray() throws IOException {
        LinkedList libList = new LinkedList();
        for (MediaContext context = this; context != null; context = context.getParent()) {
            MediaLibrary[] arr = context.getRegisteredMediaLibraryArray();
            if (arr != null) {
                int num = arr.length;
                for (int i = 0; i < num; i++) {
                    MediaLibrary lib = arr[i];
                    if (lib != null) {
                        libList.add(lib);
                    }
                }
            }
        }
        return (MediaLibrary[]) libList.toArray(new MediaLibrary[libList.size()]);
    }

    public synchronized MediaLibrary[] getRegisteredMediaLibraryArray() {
        return (MediaLibrary[]) libraryList.toArray(
                new MediaLibrary[libraryList.size()]);
    }

    /**
     * A library whose id is already in this context's map is rejected with
     * IllegalArgumentException, after the superclass call has run.
     */
    public synchronized void registerMediaLibrary(MediaLibrary library) throws IOException {
        super.registerMediaLibrary(library);
        String libraryId = library.getId();
        if (libraryMap.containsKey(libraryId)) {
            throw new IllegalArgumentException("Duplicate media library id: " + libraryId);
        }
        libraryMap.put(libraryId, library);
        libraryList.add(library);
    }

    public synchronized void unregisterMediaLibrary(MediaLibrary library) throws IOException {
        libraryList.remove(library);
        String libraryId = library.getId();
        MediaLibrary lib = (MediaLibrary) libraryMap.get(libraryId);
        // The map entry is dropped only when it points to this very instance, so a different
        // library holding the same id stays reachable by id.
        if (lib == library) {
            libraryMap.remove(libraryId);
        }
        super.unregisterMediaLibrary(library);
    }

    /**
     * Draws random ids until getMediaLibrary finds nothing under the id. That lookup also consults
     * the superclass, so the id is free beyond this context's own map.
     */
    public synchronized String generateUniqueLibraryId() throws IOException {
        String id;
        MediaLibrary lib;
        do {
            id = generateRandomId();
            lib = getMediaLibrary(id);
        } while (lib != null);
        return id;
    }

    public boolean registerMediaCrate(MediaCrate crate) {
        if (crate == null) {
            return false;
        }
        String id = crate.getId();
        // Only an AbstractMediaCrate with a null or empty id gets a generated id; any other crate
        // is stored under whatever id it reports. Registering a second crate under an existing id
        // replaces the first entry.
        if ((id == null || id.length() < 1) && (crate instanceof AbstractMediaCrate)) {
            AbstractMediaCrate amc = (AbstractMediaCrate) crate;
            id = generateUniqueCrateId();
            setCrateId(amc, id);
        }
        synchronized (crateMap) {
            crateMap.put(id, new WeakReference(crate));
        }
        return true;
    }

    public boolean unregisterMediaCrate(MediaCrate crate) {
        if (crate == null) {
            return false;
        }
        String id = crate.getId();
        if (id == null || id.length() < 1) {
            return false;
        }
        synchronized (crateMap) {
            Object ref = crateMap.get(id);
            if (ref != null) {
                WeakReference weak = (WeakReference) ref;
                // Removal requires the reference to still point to this same crate. A cleared
                // reference, or a different crate under the id, leaves the entry in place and
                // returns false.
                if (weak.get() == crate) {
                    crateMap.remove(id);
                    return true;
                }
            }
        }
        return false;
    }

    protected String generateUniqueCrateId() {
        // The map lock is held across the whole loop, so every containsKey check sees the same
        // map.
        synchronized (crateMap) {
            String id;
            do {
                id = generateRandomId();
            } while (crateMap.containsKey(id));
            return id;
        }
    }

    protected String generateRandomId() {
        // Long.toHexString gives 1 to 16 lowercase hex digits without leading zeros, for example
        // 255 becomes "ff", so ids vary in length.
        long value = random.nextLong();
        return Long.toHexString(value);
    }

    public void enumerateDirectoryMediaCrates(DirectoryMediaCrate parent, Collection dstSubCrates) {
        String path = parent.getPath();
        if (path == null) {
            return;
        }
        // A missing path or a plain file returns without adding anything to the destination
        // collection.
        File parentDir = new File(path);
        if (!parentDir.exists()) {
            return;
        }
        if (!parentDir.isDirectory()) {
            return;
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.finer("Enumerate directories: " + parentDir);
        }
        directoryMediaIndex.enumerateDirectoryMediaCrates(parentDir, parent, dstSubCrates);
    }

    public void enumerateDirectoryMediaCrateEntries(DirectoryMediaCrate parent, Collection dstCrateEntries) {
        String path = parent.getPath();
        if (path == null) {
            return;
        }
        File parentDir = new File(path);
        if (!parentDir.exists()) {
            return;
        }
        if (!parentDir.isDirectory()) {
            return;
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.finer("Enumerate media files: " + parentDir);
        }
        directoryMediaIndex.enumerateDirectoryMediaCrateEntries(parentDir, parent, dstCrateEntries);
    }

    /**
     * BaseMediaLibrary reads these accessors each time it decodes or buffers a stream.
     */
    protected SoundSystem getSoundSystem() {
        return soundSystem;
    }

    protected Heap getMediaHeap() {
        return mediaHeap;
    }

    protected int getBlockSize() {
        return blockSize;
    }
}
