/*
 * Builds a media entry from a resource, given any earlier entry.
 */
package com.dravivik.util.media;

import com.dravivik.util.Resource;

import java.io.IOException;

public interface MediaScanner
{
	public MediaEntry scanMediaResource(Resource resource, MediaEntry oldEntry) throws IOException; 
}
