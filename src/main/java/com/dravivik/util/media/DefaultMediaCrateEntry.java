/*
 * A concrete crate entry that binds a crate to a resource; its two setters only call the
 * superclass versions.
 */
package com.dravivik.util.media;

import com.dravivik.util.Resource;

public class DefaultMediaCrateEntry extends AbstractMediaCrateEntry {

	public DefaultMediaCrateEntry(MediaCrate crate, Resource resource) {
		super(crate, resource);
	}
	
	@Override
	public void setCrate(MediaCrate crate) {
		super.setCrate(crate);
	}
	
	@Override
	public void setResource(Resource resource) {
		super.setResource(resource);
	}
}
