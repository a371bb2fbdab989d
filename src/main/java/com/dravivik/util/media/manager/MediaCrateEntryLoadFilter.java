/*
 * Accepts an object only when it is a MediaCrateEntry with a non-null resource whose location
 * string gets a file format from the detector. Everything else, null included, is rejected.
 */
package com.dravivik.util.media.manager;

import com.dravivik.util.Filter;
import com.dravivik.util.Resource;
import com.dravivik.util.format.FileFormat;
import com.dravivik.util.format.FileFormatDetector;
import com.dravivik.util.media.MediaCrateEntry;

/**
 * Accepts crate entries whose resource has an extension known to the format
 * detector.
 */
public class MediaCrateEntryLoadFilter implements Filter
{
    private FileFormatDetector detector;

    public MediaCrateEntryLoadFilter(FileFormatDetector detector)
    {
	this.detector = detector;
    }

    /** {@inheritDoc} */
    public boolean accept(Object obj)
    {
	if (obj != null) {
	    if (obj instanceof MediaCrateEntry) {
		MediaCrateEntry mce = (MediaCrateEntry) obj;
		Resource res = mce.getResource();
		if (res != null) {
		    if (acceptResource(res)) {
			return true;
		    }
		}
	    }
	}
	return false;
    }

    /**
     * This is the override point for subclasses. It is called only with a non-null resource.
     */
    protected boolean acceptResource(Resource resource)
    {
	String location = resource.toString();
	// The location is the resource's toString form. A null format means no known extension
	// matched, so the entry is rejected.
	FileFormat format = detector.detectExtension(location);
	return null != format;
    }
}
