/*
 * Base entry that ties a resource to the crate holding it; its library is found through that
 * crate, and is null when the entry has no crate.
 */
package com.dravivik.util.media;

import com.dravivik.util.Resource;

public abstract class AbstractMediaCrateEntry implements MediaCrateEntry {

  protected MediaCrate crate;
  protected Resource resource;

  public AbstractMediaCrateEntry(MediaCrate crate, Resource resource) {
    this.crate = crate;
    this.resource = resource;
  }

  public MediaCrate getCrate() {
    return crate;
  }

  protected void setCrate(MediaCrate crate) {
    this.crate = crate;
  }

  public MediaLibrary getLibrary() {
    MediaCrate parent = this.crate;
    return (parent != null ? parent.getLibrary() : null);
  }

  public Resource getResource() {
    return resource;
  }

  protected void setResource(Resource resource) {
    this.resource = resource;
  }

  @Override
  public String toString() {
    // Prefixes Object's class-and-hash string, so two entries on the same resource still print
    // differently.
    return super.toString() + "[" + this.resource + "]";
  }

}
