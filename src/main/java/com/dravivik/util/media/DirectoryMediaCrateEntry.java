/*
 * Pairs a media crate with a resource solely through the inherited constructor, adding no behavior
 * of its own.
 */
package com.dravivik.util.media;

import com.dravivik.util.Resource;

public class DirectoryMediaCrateEntry extends AbstractMediaCrateEntry
{
	public DirectoryMediaCrateEntry(MediaCrate crate, Resource resource)
    {
	    super(crate, resource);
    }

}
