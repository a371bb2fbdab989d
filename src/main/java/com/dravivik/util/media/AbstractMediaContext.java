/*
 * Forwards media library lookup, registration and unregistration to an optional parent context;
 * with no parent, lookup returns null and registration calls do nothing.
 */
package com.dravivik.util.media;

import java.io.IOException;

public abstract class AbstractMediaContext implements MediaContext {

  protected final MediaContext parent;

  public AbstractMediaContext(MediaContext parent) {
    this.parent = parent;
  }

  public final MediaContext getParent() {
    return parent;
  }

  public MediaLibrary getMediaLibrary(String libraryId) throws IOException {
    return (parent != null ? parent.getMediaLibrary(libraryId) : null);
  }

  public void registerMediaLibrary(MediaLibrary library) throws IOException {
    if(parent != null) parent.registerMediaLibrary(library);
  }

  public void unregisterMediaLibrary(MediaLibrary library) throws IOException {
    if(parent != null) parent.unregisterMediaLibrary(library);
  }

  /**
   * Lets context subclasses, including ones in other packages, assign a crate's id through the
   * crate's protected setter, which they could not call directly.
   */
  protected void setCrateId(AbstractMediaCrate crate, String id) {
    crate.setId(id);
  }

}
