/*
 * A track with an id and a resource, disposed with a possible IOException.
 */
package com.peltadex.model;

import com.dravivik.util.Resource;

import java.io.IOException;

public interface LineTrack {

	Resource getResource();

	String getTrackId();

	void dispose() throws IOException;

}
