/*
 * Resolves crate ids to MediaCrate objects for the server. On the first lookup, getMediaCrate
 * fills crateMap by walking the crate tree below rootCrate, keyed by each crate's id, with the
 * root itself stored under null and "". An id missing from the map is resolved against its nearest
 * registered ancestor. If that ancestor is a DirectoryMediaCrate, the rest of the id is appended
 * to its filesystem path. If the server's access check then accepts that directory, a new
 * recursive DirectoryMediaCrate is built for it.
 */
package com.dravivik.util.media.server;

import com.dravivik.util.media.DirectoryMediaCrate;
import com.dravivik.util.media.MediaCrate;
import com.dravivik.util.media.MutableMediaCrate;
import com.dravivik.util.media.library.CrateFileMediaCrate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MediaCrateHandler {

	private final MediaServer server;
	
	private CrateFileMediaCrate rootCrate;

	/**
	 * Filled by enumerateCrates and read through the synchronized getCrate; both null and "" map
	 * to the root.
	 */
	private Map crateMap; // key=String id, value=MediaCrate
	
	private boolean crateMapLoaded;

	public MediaCrateHandler(MediaServer server, CrateFileMediaCrate rootCrate) {
		this.server = server;
		this.rootCrate = rootCrate;
		this.crateMap = new HashMap();
	}

    public MediaCrate getMediaCrate(MediaClientHandler handler, String crateId) throws Exception {
		lazyEnumerateCrates();
		return getMediaCrateImpl(handler, crateId);
	}
    
    protected MediaCrate getMediaCrateImpl(MediaClientHandler handler, String crateId) throws Exception {
		MediaCrate crate = getCrate(crateId);
		if (crate != null)
			return crate;
		if (crateId == null || crateId.length() < 1)
			return null;
		MediaCrate parent = null;
		String parentId = crateId;
		// walk up the id path until a known crate is found
		for (;;) {
			int x = parentId.lastIndexOf('/');
			if (x < 0)
				return null;
			parentId = parentId.substring(0, x);
			parent = getCrate(parentId);
			if (parent != null)
				break;
		}
		if (parent == null)
			return null;
		// Ids use '/' as separator. Example: for "music/rock/80s" with only "music" registered, as
		// a DirectoryMediaCrate at "/srv/music", the loop tries "music/rock" and then "music", and
		// subDirPath becomes "/srv/music/rock/80s".
		if (parent instanceof DirectoryMediaCrate) {
			DirectoryMediaCrate dirParent = (DirectoryMediaCrate) parent;
			String dirParentPath = dirParent.getPath();
			String subDirPath = dirParentPath + crateId.substring(parentId.length());
			File subDir = server.checkDirectoryAccess(handler, subDirPath);
			if (subDir != null) {
				String subDirName = subDir.getName();
				boolean recursive = true;
				// The new crate is not put into crateMap, so each such lookup builds a fresh
				// instance.
				return new DirectoryMediaCrate(dirParent, crateId, subDirName, subDirPath, recursive);
			}
		}
		return null;
	}

	protected synchronized MediaCrate getCrate(String id) {
		return (MediaCrate) crateMap.get(id);
	}

	protected void lazyEnumerateCrates() {
		if (crateMapLoaded)
			return;
		synchronized (this) {
			// Checked again under the lock so that only one thread enumerates. The flag is set
			// after enumerateCrates returns, so an exception leaves it false and the next call
			// tries again.
			if (crateMapLoaded)
				return;
			enumerateCrates();
			crateMapLoaded = true;
		}
	}
	
	protected synchronized void enumerateCrates() {
		CrateFileMediaCrate rootCrate = this.rootCrate;
		if (rootCrate == null)
			return;
		ArrayList tempList = new ArrayList();
		enumerateSubCratesRecursive(rootCrate, tempList);
		// Registered after the children, so the root wins over any child whose id is the empty
		// string; HashMap accepts the null key.
		crateMap.put(null, rootCrate);
		crateMap.put("", rootCrate);
	}
	
	protected synchronized void enumerateSubCratesRecursive(final MediaCrate parent, final ArrayList tempList) {
		// tempList collects every crate seen. This call's children sit between oldCount and
		// newCount, and recursion only appends past newCount, so that range stays intact.
		int oldCount = tempList.size();
		synchronized (parent) {
			parent.getCrates(tempList);
		}
		int newCount = tempList.size();
		boolean recursive = false;
		// Only children of a MutableMediaCrate are descended into; children of other crates are
		// registered, but their own children are not.
		if (parent instanceof MutableMediaCrate) {
			recursive = true;
		}
		if (recursive) {
			for (int i = oldCount; i < newCount; i++) {
				MediaCrate child = (MediaCrate) tempList.get(i);
				if (child != null) {
					String childId = child.getId();
					if (childId != null) {
						enumerateSubCratesRecursive(child, tempList);
					}
				}
			}
		}
		// Runs after the recursion, so when ids repeat, a shallower crate overwrites a deeper
		// one's entry. Crates with a null id are neither descended into nor registered.
		for (int i = oldCount; i < newCount; i++) {
			MediaCrate child = (MediaCrate) tempList.get(i);
			if (child != null) {
				String childId = child.getId();
				if (childId != null) {
					crateMap.put(childId, child);
				}
			}
		}
	}

}
