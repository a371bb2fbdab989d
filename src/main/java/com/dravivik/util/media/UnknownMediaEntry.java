/*
 * A DefaultMediaEntry with no extra behavior, optionally created with a resource set.
 */
package com.dravivik.util.media;

import com.dravivik.util.Resource;

public class UnknownMediaEntry extends DefaultMediaEntry {
	public UnknownMediaEntry() {
	}

	public UnknownMediaEntry(Resource res) {
		setResource(res);
	}
}
