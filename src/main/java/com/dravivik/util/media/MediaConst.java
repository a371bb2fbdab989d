/*
 * Holds two string keys equal to the fully qualified names of the scanner and analyzer interfaces.
 */
package com.dravivik.util.media;

public interface MediaConst
{
	String POINT_MEDIA_SCANNER = "com.dravivik.util.media.MediaScanner";
	String POINT_MEDIA_ANALYZER = "com.dravivik.util.media.MediaAnalyzer";
}
