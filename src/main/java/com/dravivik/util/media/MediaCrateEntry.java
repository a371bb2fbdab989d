/*
 * Links one resource to the crate that holds it.
 */
package com.dravivik.util.media;

import com.dravivik.util.Resource;

public interface MediaCrateEntry
{
	MediaCrate getCrate();
	
	Resource getResource();
}
