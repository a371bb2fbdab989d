/*
 * Describes a cloneable marker with a type code, a position, an index and a name; the type codes
 * are plain ints that skip 6 through 8.
 */
package com.dravivik.util.media;

public interface MediaMarker
{
	int TYPE_UNKNOWN = 0;
	int TYPE_START_POINT = 1;
	int TYPE_END_POINT = 2;
	int TYPE_CUE_POINT = 3;
	int TYPE_BAR_POINT = 4;
	int TYPE_BEAT_POINT = 5;
	
	int TYPE_SERATO_MARKER = 9;
	
	MediaMarker cloneMarker() throws CloneNotSupportedException;

	int getType();
	
	double getPosition();
	
	int getIndex();
	
	String getName();
}
