/*
 * Reports which media kinds a format supports as bit flags, and provides its scanner.
 */
package com.dravivik.util.media;

public interface MediaFileFormat
{
	int NO_FLAGS = 0x0;
	int ANY_FLAGS = -1;
	
	int FLAG_AUDIO = 0x1;
	int FLAG_VIDEO = 0x2;
	int FLAG_PICTURE = 0x4;
	
	int getSupportedMediaFlags();
	
	MediaScanner getMediaScanner();
}
