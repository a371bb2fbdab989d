package com.dravivik.util.media.server;

/**
 * Key of an open stream in the MediaInputManager's map: equal when the stream ids are equal. The
 * manager keeps one mutable key for lookups and stores a new key for each stream it puts.
 */
public class MediaInputKey {

	private int id;

	public MediaInputKey() {
	}

	public MediaInputKey(int id) {
		this.id = id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int hashCode() {
		return id;
	}

	public boolean equals(Object obj) {
		return (obj instanceof MediaInputKey) && ((MediaInputKey) obj).id == id;
	}
}
