/*
 * Models one Serato crate file and the sub-crates named after it, loading both lazily from disk
 * and writing them back. Each read or change of entries first runs lazyInitEntries, which reads
 * the crate file once and resolves track paths against the drive root. Each sub-crate access first
 * runs lazyInitCrates, which scans the crate's folder for "<name>%%<sub>.crate" files. Both
 * loaders share this object's monitor: one thread loads while others wait, and a null list means
 * not yet loaded. saveCrateRecursive backs up and rewrites dirty crate files, then recurses into
 * dirty sub-crates.
 */
package com.dravivik.util.media.library.serato;

import com.dravivik.util.FileResource;
import com.dravivik.util.Resource;
import com.dravivik.util.media.AbstractMediaCrate;
import com.dravivik.util.media.DefaultMediaCrate;
import com.dravivik.util.media.DefaultMediaCrateEntry;
import com.dravivik.util.media.MediaCrate;
import com.dravivik.util.media.MediaCrateEntry;

import java.io.File;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SeratoMediaCrate extends DefaultMediaCrate implements SeratoCrateConst {

    private static final Logger logger = 
        Logger.getLogger(SeratoMediaCrate.class.getName());

    /**
     * Path of this crate's file; it decides where entries are read and written and which sibling
     * files count as sub-crates.
     */
    private String path;

    /**
     * Set true while the file is being read and cleared only once every track was added, so a
     * failed read makes saveCrateRecursive refuse to overwrite the file.
     */
    private transient boolean corrupted;

    /**
     * Thread currently running the matching loader, or null; guarded by this object's monitor, and
     * waiting threads are woken when it is cleared.
     */
    private transient Thread crateInitThread;
    private transient Thread entryInitThread;

    /* ------------------------------------------- */

    public SeratoMediaCrate(String id, File crateFile) {
        this(id, parseCrateNamePrefix(crateFile), crateFile.getPath());
    }

    public SeratoMediaCrate(String id, String name, String crateFilePath) {
        super(id, name);
        this.path = crateFilePath;
        // Null lists mark both as not yet loaded, so the first access reads from disk.
        this.crates = null;
        this.entries = null;
    }

    /* ------------------------------------------- */

    protected void setId(String id) {
        super.setId(id);
    }

    public String getPath() {
        return path;
    }

    protected void setPath(String path) {
        this.path = path;
    }

    /* ------------------------------------------- */

    public void getEntries(Collection dst) {
        // Loads entries on first use; with a non-null dst the entries are also copied into it.
        lazyInitEntries(dst);
    }

    public int getEntryCount() {
        // Each entry accessor and mutator loads first so the inherited list exists before the
        // superclass works on it.
        lazyInitEntries(null);
        return super.getEntryCount();
    }

    public MediaCrateEntry getEntryAt(int index) {
        lazyInitEntries(null);
        return super.getEntryAt(index);
    }

    public int getEntryIndex(MediaCrateEntry entry) {
        lazyInitEntries(null);
        return super.getEntryIndex(entry);
    }

    public void addEntry(MediaCrateEntry entry) {
        lazyInitEntries(null);
        super.addEntry(entry);
    }

    public void insertEntryAt(MediaCrateEntry entry, int index) {
        lazyInitEntries(null);
        super.insertEntryAt(entry, index);
    }

    public MediaCrateEntry removeEntryAt(int index) {
        lazyInitEntries(null);
        return super.removeEntryAt(index);
    }

    public int removeEntry(MediaCrateEntry entry) {
        lazyInitEntries(null);
        return super.removeEntry(entry);
    }

    /* ------------------------------------------- */

    public void getCrates(Collection dst) {
        lazyInitCrates(dst);
    }

    public int getCrateCount() {
        lazyInitCrates(null);
        return super.getCrateCount();
    }

    public MediaCrate getCrateAt(int index) {
        lazyInitCrates(null);
        return super.getCrateAt(index);
    }

    public int getCrateIndex(MediaCrate crate) {
        lazyInitCrates(null);
        return super.getCrateIndex(crate);
    }

    public void addCrate(MediaCrate crate) {
        // The type check runs before loading, so a non-Serato crate fails without a folder scan.
        checkSeratoSubCrate(crate);
        lazyInitCrates(null);
        super.addCrate(crate);
    }

    public void insertCrateAt(MediaCrate crate, int index) {
        checkSeratoSubCrate(crate);
        lazyInitCrates(null);
        super.insertCrateAt(crate, index);
    }

    protected void checkSeratoSubCrate(MediaCrate crate) {
        // Null or any other MediaCrate type is rejected with IllegalArgumentException;
        // saveCrateRecursive only saves SeratoMediaCrate children.
        if (crate != null && crate instanceof SeratoMediaCrate) {
            return;
        } else {
            throw new IllegalArgumentException("Invalid serato sub crate: " + crate);
        }
    }

    public int removeCrate(MediaCrate crate) {
        lazyInitCrates(null);
        return super.removeCrate(crate);
    }

    public MediaCrate removeCrateAt(int index) {
        lazyInitCrates(null);
        return super.removeCrateAt(index);
    }

    /* ------------------------------------------- */

    protected void lazyInitCrates(Collection dst) {
        // Fast path without the monitor once loaded; the checks under the lock below cover a load
        // that is still running.
        if (crates != null) {
            // already initialized:
            if (dst != null) { synchronized(crates) { dst.addAll(crates); } } // warning: synchronized can be recursive
            return;
        }
        Thread thread = Thread.currentThread();
        synchronized(this) {
            if (crates != null) {
                // already initialized:
                if (dst != null) { synchronized(crates) { dst.addAll(crates); } } // warning: synchronized can be recursive
                return;
            }
            // wait until released:
            if (thread == crateInitThread) { throw new IllegalStateException("Recursive invocation !"); }
            // Other threads wait on this monitor until the loader clears crateInitThread; an
            // interrupt does not end the wait.
            while(crateInitThread != null) {
                try { this.wait(); } catch (InterruptedException ex) { }
            }
            // Checked again because the loader that just finished has usually published the list.
            if (crates != null) {
                // already initialized:
                if (dst != null) { synchronized(crates) { dst.addAll(crates); } } // warning: synchronized can be recursive
                return;
            }
            // acquired:
            crateInitThread = thread;
        }

        // From here the folder scan runs outside the monitor; only threads that need crates wait
        // for it.
        ArrayList listCrates = null;

        try {
            // read all nested crates:
            // Serato Sub-Crates use this naming convention:
            // "<ParentCrateName>%%<SubCrateName>.crate"
            // The above grammer has 4 component:
            // 1. "<ParentCrateName>"
            // 2. "%%"
            // 3. "<SubCrateName>"
            // 4. ".crate"
            listCrates = new ArrayList();

            File crateFile = new File(path);
            File dir = crateFile.getParentFile();
            if (dir != null) {

                File[] files = dir.listFiles();
                int num = files == null ? 0 : files.length;

                // Example: for "House.crate" the prefix is "House%%", so "House%%Deep.crate"
                // yields sub-crate "Deep" with id getId() + "%%Deep". The prefix match is
                // case-sensitive while the extension match is not.
                String namePrefix = parseCrateNamePrefix(crateFile) + "%%";
                
                for(int i = 0; i < num; i++) {
                    File f = files[i];
                    if (f == null || !f.isFile()) { continue; }

                    String name = f.getName();

                    // Component #1
                    // Check "%%" here:
                    if (!name.startsWith(namePrefix)) { continue; }
                    if (!name.toLowerCase().endsWith(".crate")) { continue; }

                    // Now extract sub-crate-name:
                    String subCrateName =
                        name.substring(
                            // Component #3:
                            namePrefix.length(),
                            // Component #4:
                            name.length() - ".crate".length() );

                    if (subCrateName.indexOf("%%") >= 0) {
                        // deeper nested sub-crates belong to a sub-crate, not to this crate
                        continue;
                    }

                    String subCrateId = getId() + "%%" + subCrateName;

                    listCrates.add(new SeratoMediaCrate(subCrateId, subCrateName, f.getPath()));
                }

            } // if dir != null

        } finally { // *** finally:
            // Runs even if the scan throws, so waiters always wake. A partly filled list is
            // published as loaded, while a null list leaves the crate unloaded for the next call.
            synchronized(this) {
                // force initialized:
                crates = listCrates;

                // release:
                crateInitThread = null;

                // notify all waiting threads:
                this.notifyAll();

            } // synchronized(this)
        } // try

    }

    protected void lazyInitEntries(Collection dst) {
        if (entries != null) {
            // already initialized:
            if (dst != null) { synchronized(entries) { dst.addAll(entries); } } // warning: synchronized can be recursive
            return;
        }
        Thread thread = Thread.currentThread();
        synchronized(this) {
            if (entries != null) {
                // already initialized:
                if (dst != null) { synchronized(entries) { dst.addAll(entries); } } // warning: synchronized can be recursive
                return;
            }
            // wait until released:
            if (thread == entryInitThread) { throw new IllegalStateException("Recursive invocation !"); }
            while(entryInitThread != null) {
                try { this.wait(); } catch (InterruptedException ex) { }
            }
            if (entries != null) {
                // already initialized:
                if (dst != null) { synchronized(entries) { dst.addAll(entries); } } // warning: synchronized can be recursive
                return;
            }
            // acquired:
            entryInitThread = thread;
        }

        ArrayList listEntries = null;

        try {
            // read all nested entries:
            listEntries = new ArrayList();

            File crateFile = new File(path);
            // A missing file yields an empty, loaded entry list and leaves corrupted false.
            if (crateFile.exists() && crateFile.isFile()) {

                corrupted = true;
                try {
                    // SeratoCrateFile reads the track paths; any exception is logged and the
                    // entries added so far stay.
                    SeratoCrateFile seratoCrateFile = SeratoCrateFile.readFrom(crateFile);

                    String[] tracks = seratoCrateFile.getTracks();
                    int num = tracks.length;

                    // Track paths are resolved against the root of the drive that holds the crate
                    // folder.
                    File rootDir = getDriveRootDirectory(crateFile.getParentFile());

                    for(int i = 0; i < num; i++) {

                        Resource resource = new FileResource(new File(rootDir, tracks[i]));

                        DefaultMediaCrateEntry me;

                        me = new DefaultMediaCrateEntry(this, resource);

                        listEntries.add(me);
                        // On first load, dst is filled here one entry at a time instead of by the
                        // addAll used once loaded.
                        if (dst != null) { dst.add(me); }
                    }

                    corrupted = false;

                } catch (Exception ex) {
                    logger.log(Level.SEVERE, ex.getMessage(), ex);
                }
            } // if crate file exists

        } finally { // *** finally:
            // As in lazyInitCrates, the list is published and waiters are woken even after an
            // error.
            synchronized(this) {
                // force initialized:
                entries = listEntries;

                // release:
                entryInitThread = null;

                // notify all waiting threads:
                this.notifyAll();

            } // synchronized(this)
        } // try

    }

    /* ------------------------------------------- */

    public String toString() {
        // Gives "null" when no path is set.
        return String.valueOf(path);
    }

    /* ------------------------------------------- */

    public static String parseCrateNamePrefix(File crateFile) {
        String name = crateFile.getName();
        // Only the last extension is removed; a name without a dot is returned whole.
        int x = name.lastIndexOf('.');
        if (x >= 0) { name = name.substring(0, x); }
        return name;
    }

    /* ------------------------------------------- */

    protected File getDriveRootDirectory(File dir) {
        // Backslashes become slashes and everything after the first slash is cut:
        // "D:\Music\_Serato_" gives "D:/", and "/home/u/_Serato_" gives "/".
        String path = dir.getAbsolutePath().replace('\\', '/');
        int x = path.indexOf('/');
        if (x >= 0) { path = path.substring(0, x + 1); }
        return new File(path).getAbsoluteFile();
    }

    /* ------------------------------------------- */

    public MediaCrate newCrate(String id, String name) {
        // Only builds the object. The path follows the "<this name>%%<name>.crate" rule next to
        // this crate's file, but no file is written and the new crate is not added to this one.
        File crateFile = new File(path);
        File dir = crateFile.getParentFile();
        String subCrateFileName =
            parseCrateNamePrefix(crateFile) + "%%" + name + ".crate";
        File subCrateFile = new File(dir, subCrateFileName);
        return new SeratoMediaCrate(id, name, subCrateFile.getPath());
    }

    /* ------------------------------------------- */

    /**
     * @see #setParent(AbstractMediaCrate)
     */
    public MediaCrate cloneMediaCrate() throws CloneNotSupportedException {
        SeratoMediaCrate clone = (SeratoMediaCrate)this.clone();
        // Parent and both lists are reset so the copy is detached and reloads from its path on
        // first access.
        clone.setParent(null);
        synchronized(clone) {
            clone.crates = null;
            clone.entries = null;
        }
        return clone;
    }

    /* ------------------------------------------- */

    protected void setParent(AbstractMediaCrate parent) {
        super.setParent(parent);
    }

    public void setName(String name) {
        super.setName(name);
    }

    public void setDescription(String description) {
        super.setDescription(description);
    }

    /* ------------------------------------------- */

    public void saveCrateRecursive() throws IOException {
        // Nothing is written, not even dirty sub-crates, unless this crate itself is dirty.
        if (!isDirty()) { return; }

        File file = new File(path);
        // Only a crate read from its file has sub-crate files of its own to keep; a crate without
        // a file yet (new or exported) writes just the sub-crates it was given.
        boolean fileExisted = file.exists();

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Saving serato crate file: " + path);
        }

        synchronized(this) {
            // A failed read must not be overwritten with a partial entry list.
            if (corrupted) {
                throw new StreamCorruptedException("Existing crate file seems to be corrupted: " + path);
            }
        }

        // When entries were never loaded and the file exists, its contents are left as they are. A
        // missing file is created, and it is empty if nothing was loaded.
        if (entries != null || !file.exists()) {
            if (file.exists() && file.isFile()) {
                // The old file is moved to "<path>.bak", and an older backup is deleted first; if
                // either step fails, an IOException stops the save before anything is written.
                File backupFile = new File(path + ".bak");

                if (logger.isLoggable(Level.FINER)) {
                    logger.finer("Backup serato crate file: " + file + " -> " + backupFile);
                }

                if (backupFile.exists()) {
                    if (!backupFile.delete()) {
                        throw new IOException("Failed to delete old crate backup file: " + backupFile);
                    }
                }

                if (!file.renameTo(backupFile)) {
                    throw new IOException("Failed to rename old crate file: " + file + " -> " + backupFile);
                }
            }

            if (logger.isLoggable(Level.FINER)) {
                logger.finer("Writing serato crate file: " + file);
            }

            SeratoCrateFile crateFile = new SeratoCrateFile();

            // Only entries whose resource is a file are kept, each as an absolute path; the others
            // are left out of the written crate.
            if (entries != null) {
                synchronized(entries) {
                    int num = entries.size();
                    for(int i = 0; i<num; i++) {
                        MediaCrateEntry entry = (MediaCrateEntry)entries.get(i);
                        if (entry == null) { continue; }
                        Resource resource = entry.getResource();
                        if (resource == null || !resource.isFile()) { continue; }
                        File track = resource.getFile();
                        if (track == null) { continue; }
                        crateFile.addTrack(track.getAbsolutePath());
                    }
                }

            }

            // SeratoCrateFile writes the collected paths to this crate's own path.
            crateFile.writeTo(file);

        } // if (entries != null || !file.exists())

        if (crates != null) {
            // Must run before the renames below, which move away the files the loaders read.
            if (fileExisted) {
                loadSubCratesRecursive();
            }
            File dir = file.getParentFile();
            if (dir != null) {

                // Same prefix that parseCrateNamePrefix gives for a ".crate" file, but only a
                // ".crate" ending, in any case, is stripped.
                String subCrateNamePrefix = file.getName();
                if (subCrateNamePrefix.toLowerCase().endsWith(".crate")) {
                    subCrateNamePrefix = subCrateNamePrefix.substring(0, subCrateNamePrefix.length() - ".crate".length());
                }
                subCrateNamePrefix = subCrateNamePrefix + "%%";

                File[] files = dir.listFiles();
                int num = files == null ? 0 : files.length;

                for(int i = 0; i < num; i++) {
                    File subFile = files[i];
                    String subName = subFile.getName();

                    // The prefix also matches deeper levels, e.g. "House%%Deep%%Dub.crate", so
                    // every descendant file is moved to ".bak" here. Their ".crate.bak" names no
                    // longer match during the child's own save, so nothing is moved twice.
                    if (!subName.startsWith(subCrateNamePrefix)) { continue; }
                    if (!subName.toLowerCase().endsWith(".crate")) { continue; }

                    File backupFile = new File(subFile.getPath() + ".bak");

                    if (logger.isLoggable(Level.FINER)) {
                        logger.finer("Backup serato crate file: " + subFile + " -> " + backupFile);
                    }

                    if (backupFile.exists()) {
                        if (!backupFile.delete()) {
                            throw new IOException("Failed to delete old crate backup file: " + backupFile);
                        }
                    }

                    if (!subFile.renameTo(backupFile)) {
                        throw new IOException("Failed to rename old crate file: " + subFile + " -> " + backupFile);
                    }
                } // for each file

            } // if dir != null (parent folder is defined)

            // A snapshot taken under the list's lock lets the saves below run without holding it.
            MediaCrate[] crateArray;
            synchronized(crates) {
                if (crates.isEmpty()) { crateArray = new MediaCrate[0]; }
                else { crateArray = (MediaCrate[])crates.toArray(new MediaCrate[crates.size()]); }
            }

            int num = crateArray.length;
            for(int i = 0; i < num; i++) {
                MediaCrate crate = crateArray[i];
                // A child saved here finds its file already moved, so fileExisted is false for it.
                // It writes its loaded entries and sub-crates without reloading them.
                if (crate.isDirty()) {
                    if (crate instanceof SeratoMediaCrate) {
                        SeratoMediaCrate smCrate = (SeratoMediaCrate)crate;
                        smCrate.saveCrateRecursive();
                    } else {
                        // Non-Serato children are skipped with a warning rather than failing the
                        // save.
                        logger.warning("Invalid nested serato crate: " + crate);
                    }
                } // if (crate.isDirty())
            } // for each crate
        } // if (crates != null)

        // Reached only when no step threw, so a failed save leaves the crate dirty.
        setDirty(false);
    }

    private void loadSubCratesRecursive() {
        // Sub-crate files of every level are moved to ".bak" before any is written again, so all
        // levels are loaded first and marked dirty so that each one is rewritten.
        MediaCrate[] crateArray;
        synchronized(crates) {
            // Runs only after crates was checked non-null; each child's lazyInitCrates sets its
            // list before the recursive call reads it.
            crateArray = (MediaCrate[])crates.toArray(new MediaCrate[crates.size()]);
        }
        for(int i = 0; i < crateArray.length; i++) {
            if (crateArray[i] instanceof SeratoMediaCrate) {
                SeratoMediaCrate smCrate = (SeratoMediaCrate)crateArray[i];
                smCrate.lazyInitEntries(null);
                smCrate.lazyInitCrates(null);
                smCrate.setDirty(true);
                smCrate.loadSubCratesRecursive();
            }
        }
    }

    /* ------------------------------------------- */

}
