/*
 * Media library backed by a LibraryFile store. Resources owned by another library are forwarded to
 * that library, and the rest go to the store. getMediaEntryImpl returns a stored entry unless the
 * flags ask for checks that find it stale. Otherwise it runs the scanner, stamps file facts, the
 * scanner version and scan times on mutable results, writes them back, and optionally runs the
 * analyzer. Bulk lookups hand each run of consecutive resources from one remote library to that
 * library in a single call. Rating and comment edits are applied to the entry, then stored locally
 * or forwarded.
 */
package com.dravivik.util.media.library;

import com.dravivik.util.Resource;
import com.dravivik.util.media.MediaAnalyzer;
import com.dravivik.util.media.MediaCrateEntry;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaLibrary;
import com.dravivik.util.media.MediaResource;
import com.dravivik.util.media.MediaScanner;
import com.dravivik.util.media.MutableMediaEntry;
import com.dravivik.util.media.UnknownMediaEntry;
import com.dravivik.util.media.library.remote.RemoteMediaLibrary;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LibraryFileMediaLibrary extends BaseMediaLibrary {
	private static final Logger logger = Logger.getLogger(LibraryFileMediaLibrary.class.getName());

    /**
     * Stored as an entry's last scanner checksum; with nonzero flags, a stored entry carrying any
     * other value is rescanned.
     */
    private static final int SCANNER_VERSION = 2;

    /**
     * Any of these bits in flags forces a rescan without running the staleness checks.
     */
    private static final int FLAGS_FORCE_RESCAN_OR_ANALYZE = 24;

    /**
     * Persistent store for entries of resources that this library owns.
     */
    private final LibraryFile libraryFile;

    /**
     * Scanner and analyzer may be null; then scanning returns the stored entry as is, and analysis
     * is skipped.
     */
    private final MediaScanner scanner;
    private final MediaAnalyzer analyzer;

    public LibraryFileMediaLibrary(String id, BaseMediaContext context, LibraryFile libraryFile, MediaScanner scanner, MediaAnalyzer analyzer) {
    	super(id, context);
        this.libraryFile = libraryFile;

        this.scanner = scanner;
        this.analyzer = analyzer;
    }

    /**
     * Null gives false; a MediaResource of another library is answered by that library.
     */
    public boolean containsMediaEntry(Resource resource) throws IOException {
    	if (resource == null) {
    		return false;
    	} else if (resource instanceof MediaResource) {
    		MediaResource remoteResource = (MediaResource)resource;
    		MediaLibrary remoteLibrary = remoteResource.getLibrary();
    		if (remoteLibrary != this) {
    			return remoteLibrary.containsMediaEntry(remoteResource);
    		}
    	}
    	return libraryFile.containsMediaEntry(resource);
    }

    /**
     * Flags 0 returns a stored entry without any staleness check.
     */
    public MediaEntry getMediaEntry(Resource resource) throws IOException {
        if (resource == null) {
            return null;
        }
        int flags = 0;
        return getMediaEntryImpl(resource, flags);
    }

    public MediaEntry getMediaEntry(Resource resource, int flags) throws IOException {
    	if (resource == null) {
    		return null; // nothing to do!
    	}
    	return getMediaEntryImpl(resource, flags);
    }
    
    /**
     * Appends exactly one result per index from off to off+len-1, with null where the crate entry
     * or its resource is null, so dstMediaEntries stays aligned with the input; off+len must not
     * exceed the list size.
     */
    public void getMediaEntries(List crateEntryList, int off, int len, int flags, Collection dstMediaEntries) throws IOException {
    	int end = off+len;
    	for (int i=off; i<end; i++) {
    		MediaCrateEntry mce = (MediaCrateEntry)crateEntryList.get(i);
    		if (mce == null) {
    			dstMediaEntries.add(null);
    			continue;
    		}
    		Resource res = mce.getResource();
    		if (res == null) {
    			dstMediaEntries.add(null);
    			continue;
    		}
    		if (res instanceof MediaResource) {
    			MediaResource mr = (MediaResource)res;
	    		MediaLibrary lib = mr.getLibrary();
	    		// Consecutive entries owned by the same remote library are handed over in one bulk
	    		// call instead of one call each.
	    		if ((lib != this) && (lib instanceof RemoteMediaLibrary)) {
	    			// optimized bulk lookup...
	    			int k=i+1;
	    			for (; k<end; k++) {
	    				mce = (MediaCrateEntry)crateEntryList.get(k);
	    				if (mce == null) {
	    					break;
	    				}
	    				Resource nex = mce.getResource();
	    				if (nex == null) {
	    					break;
	    				} else if (!(nex instanceof MediaResource)) {
	    					break;
	    				}
	    				mr = (MediaResource)nex;
	    				if (mr.getLibrary() != lib) {
	    					break;
	    				}
	    			}
	    			// k stops at the first non-matching index, or at end; stepping back makes it
	    			// the last index of the run. Example: off 0, len 4, indexes 0 to 2 on remote R
	    			// and 3 local: k stops at 3 and becomes 2, R gets indexes 0 to 2 (len 3), and
	    			// i jumps to 2 so the loop resumes at 3.
	    			k--;
	    			// A run of one uses the single lookup.
	    			if (k == i) {
	    				MediaEntry me = lib.getMediaEntry(res, flags);
	    				dstMediaEntries.add(me);
	    				continue;
	    			}
	    			lib.getMediaEntries(crateEntryList, i, k-i+1, flags, dstMediaEntries);
	    			i = k;
	    			continue;
	    		}
    		}    		
    		MediaEntry me = getMediaEntryImpl(res, flags);
    		dstMediaEntries.add(me);
    	}
    }

    /**
     * Foreign resources are forwarded; otherwise the store is read, and a stored entry is reused
     * unless the flags demand a fresh look. A resource missing from the store is scanned whatever
     * the flags, as long as a scanner is set.
     */
    protected MediaEntry getMediaEntryImpl(Resource resource, int flags) throws IOException {
    	if (resource instanceof MediaResource) {
    		// this looks remote...
    		MediaResource mediaResource = (MediaResource)resource;
    		MediaLibrary remoteLibrary = mediaResource.getLibrary();
    		if (remoteLibrary != this) {
    			return remoteLibrary.getMediaEntry(mediaResource, flags);
    		}
    	}
		MediaEntry entry = libraryFile.getMediaEntry(resource);
		if (entry != null) {
			if (flags == 0) {
				return entry; // shortcut!
			}
			boolean rescan = (flags & FLAGS_FORCE_RESCAN_OR_ANALYZE) != 0;
			if (!rescan) {
				// A different scanner version always rescans. Size and modification time are
				// compared only when FLAG_CHECK_FILE_EXISTS is set and the file exists as a
				// regular file, so a vanished file keeps its stored entry.
				if (entry.getLastScannerChecksum() != SCANNER_VERSION) {
					rescan = true;
				} else if (resource.isFile()) {
					File file = resource.getFile();
					if ((file != null) && ((flags & FLAG_CHECK_FILE_EXISTS) != 0) && file.exists() && file.isFile()) {
						if (!rescan && (flags & FLAG_CHECK_FILE_SIZE) != 0) {
							long fileSize = file.length();
							if (fileSize != entry.getFileSize()) {
								rescan = true;
							}
						}
						if (!rescan && (flags & FLAG_CHECK_LAST_MODIFIED) != 0) {
							long lastMod = file.lastModified();
							if (lastMod != entry.getLastModified()) {
								rescan = true;
							}
						}
					}
				}
				if (!rescan) {
					return entry; // no rescan requested!
				}
			}
		}
		// With no scanner the result is the stored entry, which may be null.
		MediaScanner scanner = this.scanner;
		if (scanner == null) {
			return entry; // can't scan!?
		}
		// scan resource...
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Scanning media resource: "+resource);
		}
		// Taken before scanning, so lastScanned and a new firstScanned mark the start of the scan.
		long scanTime = System.currentTimeMillis();
		entry = scanner.scanMediaResource(resource, entry);
		// A scan that returns nothing still yields a placeholder entry, so the result is non-null
		// from here on.
		if (entry == null) {
			entry = new UnknownMediaEntry(resource);
		}
		// Only mutable entries are stamped and written to the store here; other entries stay
		// unstored unless the analyzer replaces them.
		if (entry instanceof MutableMediaEntry) {
			MutableMediaEntry ame = (MutableMediaEntry)entry;
			if (resource.isFile()) {
				File file = resource.getFile();
				if (file != null) {
					if (file.exists() && file.isFile()) {
						ame.setExisting(true);
						ame.setFileSize(file.length());
						ame.setLastModified(file.lastModified());
					} else {
						ame.setExisting(false);
					}
				}
			}
			ame.setLastScannerChecksum(SCANNER_VERSION);
			ame.setLastScanned(scanTime);
			// firstScanned survives later scans; zero means it was never set.
			if (ame.getFirstScanned() == 0) {
				ame.setFirstScanned(scanTime);
			}
			// Without a title, the last path segment of the resource string is used, split on
			// either slash kind: "C:\music\a.mp3" gives "a.mp3". A string ending in a separator
			// gives an empty name, and then no title is set.
			String title = entry.getTitle();
			if (title == null) {
				title = resource.toString();
				if (title != null) {
					int x = title.lastIndexOf('/');
					if (x >= 0) {title = title.substring(x+1);}
					x = title.lastIndexOf('\\');
					if (x >= 0) {title = title.substring(x+1);}
					if (title.length() > 0) {
						ame.setTitle(title);
					}
				}
			}
			libraryFile.putMediaEntry(resource, entry);
		}
		// Analysis is reached only after a scan in this call; analyzer failures are logged and the
		// scanned entry is returned.
		boolean analyze = (flags & FLAG_FORCE_ANALYZE) != 0;
		if (analyze) {
			MediaAnalyzer analyzer = this.analyzer;
			if (analyzer != null) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Analyzing media resource: "+resource);
				}
				try {
					MediaEntry analyzed = analyzer.analyzeMediaResource(resource, entry, this);
					if (analyzed != null) {
						entry = analyzed;
						libraryFile.putMediaEntry(resource, entry);
					}
				} catch (Exception e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
		}
    	return entry;
	}
    
    /**
     * Writes go to the library that owns a MediaResource, otherwise to the store.
     */
    public void putMediaEntry(Resource resource, MediaEntry entry) throws IOException {
    	if (resource instanceof MediaResource) {
    		// could be on remote library...
    		MediaResource remoteResource = (MediaResource)resource;
    		MediaLibrary remoteLibrary = remoteResource.getLibrary();
    		// Stored through the owning library when that is another library.
    		if (remoteLibrary != this) {
    			remoteLibrary.putMediaEntry(resource, entry);
    			return;
    		}
    	}
    	libraryFile.putMediaEntry(resource, entry);
    }

    /**
     * The rating is set on the entry before forwarding, so the caller's object changes even when
     * another library stores it; a null resource leaves the entry untouched.
     */
    public void setUserRating(MutableMediaEntry entry, double rating) throws IOException {
    	Resource resource = entry.getResource();
    	if (resource == null) {
    		return;
    	}
    	entry.setUserRating(rating);
    	if (resource instanceof MediaResource) {
    		// could be on remote library...
    		MediaResource remoteResource = (MediaResource)resource;
    		MediaLibrary remoteLibrary = remoteResource.getLibrary();
    		if (remoteLibrary != this) {
    			remoteLibrary.setUserRating(entry, rating);
    			return;
    		}
    	}
    	libraryFile.putMediaEntry(resource, entry);
    }

    /**
     * As with the rating, the comment is set on the entry first, and a null resource changes
     * nothing.
     */
    public void setUserComment(MutableMediaEntry entry, String comment) throws IOException {
    	Resource resource = entry.getResource();
    	if (resource == null) {
    		return;
    	}
    	entry.setUserComment(comment);
    	if (resource instanceof MediaResource) {
    		// could be on remote library...
    		MediaResource remoteResource = (MediaResource)resource;
    		MediaLibrary remoteLibrary = remoteResource.getLibrary();
    		if (remoteLibrary != this) {
    			remoteLibrary.setUserComment(entry, comment);
    			return;
    		}
    	}
    	libraryFile.putMediaEntry(resource, entry);
    }

    /**
     * Only the local store is flushed; libraries that received forwarded writes are not.
     */
    public void flush() throws IOException {
    	libraryFile.flush();
    }
    
}
