/*
 * Base playback item holding the crate entry it came from, that entry's index, the resource and a
 * media entry. All four start as null or 0 and change only through the protected setters.
 */
package com.dravivik.util.media;

import com.dravivik.util.Resource;

public abstract class AbstractPlayerItem implements PlayerItem {

  private MediaCrateEntry crateEntry;
  private int crateEntryIndex;
  private Resource resource;
  private MediaEntry mediaEntry;

  public MediaCrateEntry getCrateEntry() {
    return crateEntry;
  }

  protected void setCrateEntry(MediaCrateEntry crateEntry) {
    this.crateEntry = crateEntry;
  }

  public int getCrateEntryIndex() {
    return crateEntryIndex;
  }

  protected void setCrateEntryIndex(int crateEntryIndex) {
    this.crateEntryIndex = crateEntryIndex;
  }

  public Resource getResource() {
    return resource;
  }

  protected void setResource(Resource resource) {
    this.resource = resource;
  }

  public MediaEntry getMediaEntry() {
    return mediaEntry;
  }

  protected void setMediaEntry(MediaEntry mediaEntry) {
    this.mediaEntry = mediaEntry;
  }

  @Override
  public String toString() {
    // Includes only the resource after Object's identity string; the crate entry and index do not
    // appear.
    return super.toString() + "[resource=" + this.resource + "]";
  }
}
