/*
 * A media crate fetches its sub-crates and entries lazily from a remote library's MediaClient. A
 * null crates or entries list means "not fetched yet". Every listed accessor and mutator first
 * calls lazyInitCrates or lazyInitEntries, which fill the list through the client on first use,
 * and then delegates to DefaultMediaCrate. refresh drops both lists so the next access fetches
 * them again, and loadAll fetches the whole subtree in a single client call when neither list is
 * loaded yet.
 */
package com.dravivik.util.media.library.remote;

import com.dravivik.util.media.DefaultMediaCrate;
import com.dravivik.util.media.MediaCrate;
import com.dravivik.util.media.MediaCrateEntry;
import com.dravivik.util.media.MediaLibrary;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RemoteMediaCrate extends DefaultMediaCrate {

    private final static Logger logger = Logger
            .getLogger(RemoteMediaCrate.class.getName());

    /**
     * Never null: the constructor throws NullPointerException for a null library.
     */
    private final RemoteMediaLibrary library;
    private final String crateId;
    private final boolean readOnly;

    public RemoteMediaCrate(String id, String name,
            RemoteMediaLibrary library, String crateId, boolean readOnly) {
        super(id, name);
        if (library == null)
            throw new NullPointerException("library");
        this.library = library;
        this.crateId = crateId;
        this.readOnly = readOnly;
    }

    /**
     * Resetting both lists to null makes the next access go back to the client.
     */
    protected void init() {
        this.entries = null;
        this.crates = null;
    }

    /**
     * @return the crateId
     */
    public String getCrateId() {
        return crateId;
    }

    @Override
    public String toString() {
        // Example: a crate with id "42" prints as the library's toString followed by "#42".
        return library + "#" + crateId;
    }

    @Override
    public MediaLibrary getLibrary() {
        MediaLibrary lib = this.library;
        if (lib != null)
            return lib;
        return super.getLibrary();
    }

    /**
     * @return the readOnly
     */
    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Loads the entries if needed, then appends them to dst; the entry accessors below follow the
     * same load-then-delegate order.
     */
    @Override
    public void getEntries(Collection dst) {
        lazyInitEntries(dst);
    }

    @Override
    public int getEntryCount() {
        lazyInitEntries(null);
        return super.getEntryCount();
    }

    @Override
    public MediaCrateEntry getEntryAt(int index) {
        lazyInitEntries(null);
        return super.getEntryAt(index);
    }

    @Override
    public int getEntryIndex(MediaCrateEntry entry) {
        lazyInitEntries(null);
        return super.getEntryIndex(entry);
    }

    @Override
    public void addEntry(MediaCrateEntry entry) {
        lazyInitEntries(null);
        super.addEntry(entry);
    }

    @Override
    public void insertEntryAt(MediaCrateEntry entry, int index) {
        lazyInitEntries(null);
        super.insertEntryAt(entry, index);
    }

    @Override
    public MediaCrateEntry removeEntryAt(int index) {
        lazyInitEntries(null);
        return super.removeEntryAt(index);
    }

    @Override
    public int removeEntry(MediaCrateEntry entry) {
        lazyInitEntries(null);
        return super.removeEntry(entry);
    }

    /**
     * Crate-side counterpart of getEntries, loading sub-crates before copying them into dst.
     */
    @Override
    public void getCrates(Collection dst) {
        lazyInitCrates(dst);
    }

    @Override
    public int getCrateCount() {
        lazyInitCrates(null);
        return super.getCrateCount();
    }

    @Override
    public MediaCrate getCrateAt(int index) {
        lazyInitCrates(null);
        return super.getCrateAt(index);
    }

    @Override
    public int getCrateIndex(MediaCrate crate) {
        lazyInitCrates(null);
        return super.getCrateIndex(crate);
    }

    @Override
    public void addCrate(MediaCrate crate) {
        lazyInitCrates(null);
        super.addCrate(crate);
    }

    @Override
    public void insertCrateAt(MediaCrate crate, int index) {
        lazyInitCrates(null);
        super.insertCrateAt(crate, index);
    }

    @Override
    public MediaCrate cloneMediaCrate() throws CloneNotSupportedException {
        RemoteMediaCrate clone = (RemoteMediaCrate) super.cloneMediaCrate();
        return clone;
    }

    @Override
    public void refresh() {
        // Clearing after super.refresh makes both lists reload from the remote library on their
        // next use.
        super.refresh();
        this.crates = null;
        this.entries = null;
    }

    /**
     * Recursively load all crates and their entries.
     */
    @Override
    public void loadAll() {
        // The check is made outside and again inside the lock, and runs only when neither list is
        // loaded. The client is then expected to fill the whole tree, for example through load, in
        // one call; errors are logged, not thrown. If either list is already loaded, the
        // superclass's loadAll is used instead.
        if ((crates == null) && (entries == null)) {
            synchronized (this) {
                if ((crates == null) && (entries == null)) {
                    RemoteMediaLibrary lib = this.library;
                    if (lib == null)
                        return;
                    MediaClient client = lib.getClient();
                    if (client == null)
                        return;

                    try {
                        client.getSubCratesRecursive(this, lib);
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                    }
                    return;
                }
            }
        }
        super.loadAll();
    }

    /**
     * Installs both lists at once, and notifyAll wakes any thread waiting on this crate's monitor.
     */
    protected synchronized void load(ArrayList listCrates,
            ArrayList listEntries) {
        this.crates = listCrates;
        this.entries = listEntries;
        this.notifyAll();
    }

    /**
     * If the list is already loaded, it is copied into dst under its own lock and the method
     * returns. Otherwise the remote fetch runs outside the crate lock, and the finally block
     * always installs a list: an empty one when the client is missing, or whatever was collected
     * before an error. Either way there is no retry until refresh.
     */
    protected void lazyInitCrates(Collection dst) {
        Collection loadedCrates = this.crates;
        if (loadedCrates != null) {
            if (dst != null) {
                synchronized (loadedCrates) {
                    dst.addAll(loadedCrates);
                }
            }
            return;
        }
        ArrayList listCrates = null;
        synchronized (this) {
            if (this.crates != null) {
                if (dst != null) {
                    synchronized (crates) {
                        dst.addAll(crates);
                    }
                }
                return;
            }
        }

        try {
            listCrates = new ArrayList();
            RemoteMediaLibrary lib = this.library;
            if (lib == null)
                return;
            MediaClient client = lib.getClient();
            if (client == null)
                return;

            try {
                // Sub-crates are requested by the remote crateId and appended to listCrates.
                client.getSubCrates(crateId, this.library, listCrates);
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
            if (dst != null)
                dst.addAll(listCrates);
        } finally {
            synchronized (this) {
                this.crates = listCrates;
                this.notifyAll();
            }
        }
    }

    /**
     * Same protocol as lazyInitCrates, but for entries; this crate is passed to the client as the
     * owner of the new entries.
     */
    protected void lazyInitEntries(Collection dst) {
        Collection loadedEntries = this.entries;
        if (loadedEntries != null) {
            if (dst != null) {
                synchronized (loadedEntries) {
                    dst.addAll(loadedEntries);
                }
            }
            return;
        }
        ArrayList listEntries = null;
        synchronized (this) {
            if (this.entries != null) {
                if (dst != null) {
                    synchronized (entries) {
                        dst.addAll(entries);
                    }
                }
                return;
            }
        }

        try {
            listEntries = new ArrayList();
            RemoteMediaLibrary lib = this.library;
            if (lib == null)
                return;
            MediaClient client = lib.getClient();
            if (client == null)
                return;

            try {
                client.getCrateEntries(crateId, this, this.library, listEntries);
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
            if (dst != null)
                dst.addAll(listEntries);
        } finally {
            // Installing in finally means that a failed fetch still leaves a non-null list, so
            // later calls do not contact the client again.
            synchronized (this) {
                this.entries = listEntries;
                this.notifyAll();
            }
        }
    }

    public void saveCrateRecursive() throws IOException {
        if (!isDirty())
            return;

        logger.warning("TODO saveCrateRecursive: save remote crate changes: "
                + this + " => " + library);
    }
}
