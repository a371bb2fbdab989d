/*
 * Base node in a tree of crates: each crate holds a parent link, an id, a name, a description and
 * two lazily created listener lists. Every fire method reads its listener array under the crate's
 * lock, calls those listeners after releasing the lock, then invokes the same method on the
 * parent. An event raised deep in the tree therefore reaches listeners on every ancestor, always
 * carrying the crate where it started. The name and description setters raise crateUpdated, and
 * checkRecursiveChild refuses to take this crate or any of its ancestors as a child, which would
 * form a cycle.
 */
package com.dravivik.util.media;

import com.dravivik.util.ListenerList;

public abstract class AbstractMediaCrate implements MediaCrate {

  private AbstractMediaCrate parent;
  private String id;
  private String name;
  private String description;
  /**
   * Transient listener lists stay null until the first listener is added, and are null again after
   * deserialization until a listener is added.
   */
  private transient ListenerList<MediaCrateListener> crateListeners;
  private transient ListenerList<MediaCrateEntryListener> entryListeners;

  public AbstractMediaCrate(String id, String name) {
    this.id = id;
    this.name = name;
  }

  /**
   * Reads the parent into a local once, then asks it for the library, so the request climbs to the
   * root. A root crate returns null unless a subclass overrides this.
   */
  public MediaLibrary getLibrary() {
    MediaCrate p = this.parent;
    return (p != null ? p.getLibrary() : null);
  }

  public MediaCrate getParent() {
    return parent;
  }

  protected void setParent(AbstractMediaCrate parent) {
    this.parent = parent;
  }

  public String getId() {
    return id;
  }

  protected void setId(String id) {
    this.id = id;
  }

  /**
   * Lets a crate set the parent link of another crate through the protected setter, for use when a
   * child is attached or detached.
   */
  protected void setChildParent(AbstractMediaCrate crate, AbstractMediaCrate parent) {
    crate.setParent(parent);
  }

  public String getName() {
    return name;
  }

  protected void setName(String name) {
    // Compares references, not contents: a distinct but equal string still replaces the name and
    // fires crateUpdated, while setting null over null does nothing.
    if(this.name == name) return;
    this.name = name;
    fireCrateUpdated(this);
  }

  public String getDescription() {
    return description;
  }

  protected void setDescription(String description) {
    if(this.description == description) return;
    this.description = description;
    fireCrateUpdated(this);
  }

  public synchronized void addMediaCrateListener(MediaCrateListener listener) {
    // Null listeners are ignored, and the list is created only on the first add, so crates without
    // listeners hold no list.
    if(listener == null) return;
    if(this.crateListeners == null) {
      this.crateListeners = new ListenerList<MediaCrateListener>(MediaCrateListener.class);
    }
    this.crateListeners.add(listener);
  }

  public synchronized void removeMediaCrateListener(MediaCrateListener listener) {
    if(listener == null) return;
    // Removing from a crate that never had a listener is a no-op rather than a null dereference.
    if(this.crateListeners == null) return;
    this.crateListeners.remove(listener);
  }

  public synchronized void addMediaCrateEntryListener(MediaCrateEntryListener listener) {
    if(listener == null) return;
    if(this.entryListeners == null) {
      this.entryListeners = new ListenerList<MediaCrateEntryListener>(MediaCrateEntryListener.class);
    }
    this.entryListeners.add(listener);
  }

  public synchronized void removeMediaCrateEntryListener(MediaCrateEntryListener listener) {
    if(listener == null) return;
    if(this.entryListeners == null) return;
    this.entryListeners.remove(listener);
  }

  protected void fireStructureChanged(MediaCrate crate) {
    // Reading the array under the lock and calling listeners outside it means a listener that
    // blocks or calls back into this crate does not hold the crate's lock meanwhile.
    MediaCrateListener[] arr = null;
    synchronized(this) {
      if(this.crateListeners != null) arr = this.crateListeners.array();
    }
    if(arr != null) for(MediaCrateListener l : arr) l.structureChanged(crate);
    AbstractMediaCrate p = this.parent;
    // Passes the original crate, not this, to the parent. For a chain A > B > C, firing on C
    // notifies C's, then B's, then A's listeners, each receiving C.
    if(p != null) p.fireStructureChanged(crate);
  }

  /**
   * Same dispatch and bubbling as above; child and index are passed up unchanged, so an ancestor
   * sees the index within the crate where the insert happened.
   */
  protected void fireCrateInserted(MediaCrate crate, MediaCrate child, int index) {
    MediaCrateListener[] arr = null;
    synchronized(this) {
      if(this.crateListeners != null) arr = this.crateListeners.array();
    }
    if(arr != null) for(MediaCrateListener l : arr) l.crateInserted(crate, child, index);
    AbstractMediaCrate p = this.parent;
    if(p != null) p.fireCrateInserted(crate, child, index);
  }

  protected void fireCrateRemoved(MediaCrate crate, MediaCrate child, int index) {
    MediaCrateListener[] arr = null;
    synchronized(this) {
      if(this.crateListeners != null) arr = this.crateListeners.array();
    }
    if(arr != null) for(MediaCrateListener l : arr) l.crateRemoved(crate, child, index);
    AbstractMediaCrate p = this.parent;
    if(p != null) p.fireCrateRemoved(crate, child, index);
  }

  protected void fireCrateUpdated(MediaCrate crate) {
    MediaCrateListener[] arr = null;
    synchronized(this) {
      if(this.crateListeners != null) arr = this.crateListeners.array();
    }
    if(arr != null) for(MediaCrateListener l : arr) l.crateUpdated(crate);
    AbstractMediaCrate p = this.parent;
    if(p != null) p.fireCrateUpdated(crate);
  }

  protected void fireEntryInserted(MediaCrate crate, MediaCrateEntry child, int index) {
    MediaCrateEntryListener[] arr = null;
    synchronized(this) {
      if(this.entryListeners != null) arr = this.entryListeners.array();
    }
    if(arr != null) for(MediaCrateEntryListener l : arr) l.entryInserted(crate, child, index);
    AbstractMediaCrate p = this.parent;
    if(p != null) p.fireEntryInserted(crate, child, index);
  }

  /**
   * Range events carry only the first and last index, passed up the chain as given; listeners look
   * up the entries themselves.
   */
  protected void fireEntriesInserted(MediaCrate crate, int firstIndex, int lastIndex) {
    MediaCrateEntryListener[] arr = null;
    synchronized(this) {
      if(this.entryListeners != null) arr = this.entryListeners.array();
    }
    if(arr != null) for(MediaCrateEntryListener l : arr) l.entriesInserted(crate, firstIndex, lastIndex);
    AbstractMediaCrate p = this.parent;
    if(p != null) p.fireEntriesInserted(crate, firstIndex, lastIndex);
  }

  protected void fireEntryRemoved(MediaCrate crate, MediaCrateEntry child, int index) {
    MediaCrateEntryListener[] arr = null;
    synchronized(this) {
      if(this.entryListeners != null) arr = this.entryListeners.array();
    }
    if(arr != null) for(MediaCrateEntryListener l : arr) l.entryRemoved(crate, child, index);
    AbstractMediaCrate p = this.parent;
    if(p != null) p.fireEntryRemoved(crate, child, index);
  }

  protected void fireEntriesRemoved(MediaCrate crate, int firstIndex, int lastIndex) {
    MediaCrateEntryListener[] arr = null;
    synchronized(this) {
      if(this.entryListeners != null) arr = this.entryListeners.array();
    }
    if(arr != null) for(MediaCrateEntryListener l : arr) l.entriesRemoved(crate, firstIndex, lastIndex);
    AbstractMediaCrate p = this.parent;
    if(p != null) p.fireEntriesRemoved(crate, firstIndex, lastIndex);
  }

  protected void fireEntryUpdated(MediaCrate crate, MediaCrateEntry child, int index) {
    MediaCrateEntryListener[] arr = null;
    synchronized(this) {
      if(this.entryListeners != null) arr = this.entryListeners.array();
    }
    if(arr != null) for(MediaCrateEntryListener l : arr) l.entryUpdated(crate, child, index);
    AbstractMediaCrate p = this.parent;
    if(p != null) p.fireEntryUpdated(crate, child, index);
  }

  protected void fireEntriesUpdated(MediaCrate crate, int firstIndex, int lastIndex) {
    MediaCrateEntryListener[] arr = null;
    synchronized(this) {
      if(this.entryListeners != null) arr = this.entryListeners.array();
    }
    if(arr != null) for(MediaCrateEntryListener l : arr) l.entriesUpdated(crate, firstIndex, lastIndex);
    AbstractMediaCrate p = this.parent;
    if(p != null) p.fireEntriesUpdated(crate, firstIndex, lastIndex);
  }

  @Override
  public String toString() {
    // String.valueOf yields "null" when no name is set, instead of throwing.
    return String.valueOf(this.name);
  }

  /**
   * Call before linking a child; it throws before any state is changed.
   */
  protected void checkRecursiveChild(MediaCrate child) throws IllegalArgumentException {
    if(isRecursiveChild(child)) throw new IllegalArgumentException("Recursive child detected: " + child);
  }

  /**
   * Walks from this crate up through getParent. For A > B > C, C.isRecursiveChild(A) is true
   * because A is an ancestor of C, C.isRecursiveChild(C) is true, an unrelated crate gives false,
   * and null gives false.
   */
  protected boolean isRecursiveChild(MediaCrate child) {
    if(child == null) return false;
    for(MediaCrate parent = this; parent != null; parent = parent.getParent()) {
      if(parent == child) return true;
    }
    return false;
  }

}
