/*
 * Declares a store of media entries keyed by resource, together with stream factories for reading
 * a resource's raw bytes or decoded audio, optionally converted to a target format. Entries are
 * read one at a time or in slices of a resource list, written back with putMediaEntry, and edited
 * through the rating and comment setters. A library exposes its id and the context that owns it,
 * and flush pushes out pending changes.
 */
package com.dravivik.util.media;

import com.dravivik.util.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

public interface MediaLibrary
{
	/**
	 * Each flag is a distinct bit, so flags can be OR-ed into the flags argument: 0x1 | 0x4 = 0x5
	 * asks for both the existence check and the last-modified check.
	 */
	int FLAG_CHECK_FILE_EXISTS = 0x1;	// check if referenced library file exists
	int FLAG_CHECK_FILE_SIZE = 0x2;	// check changed file size
	int FLAG_CHECK_LAST_MODIFIED = 0x4;	// check if last-modified time stamp has been changed
	int FLAG_FORCE_RESCAN = 0x8;	// force re-scan for basic media entry data
	int FLAG_FORCE_ANALYZE = 0x10;	// force re-analyze for audio specific resource data
	
	String getId();

	MediaContext getContext();
	
	InputStream createInputStream(Resource resource) throws IOException;
	InputStream createInputStream(Resource resource, boolean noFail) throws IOException;
	
	AudioInputStream createAudioInputStream(Resource resource) throws IOException, UnsupportedAudioFileException;
	AudioInputStream createAudioInputStream(Resource resource, 
		boolean noFail) throws IOException, UnsupportedAudioFileException;
	AudioInputStream createAudioInputStream(Resource resource, AudioFormat targetFormat) 
		throws IOException, UnsupportedAudioFileException;
	AudioInputStream createAudioInputStream(Resource resource, AudioFormat targetFormat, 
		boolean noFail) throws IOException, UnsupportedAudioFileException;
	
	InputStream createSeekableInputStream(InputStream input, long pos) throws IOException;
	AudioInputStream createSeekableAudioInputStream(AudioInputStream input, long pos) throws IOException;
	
	boolean containsMediaEntry(Resource searchResource) throws IOException ;
	
	MediaEntry getMediaEntry(Resource searchResource) throws IOException ;
	MediaEntry getMediaEntry(Resource searchResource, int flags) throws IOException ;

	/**
	 * Works on numEntries resources starting at fromIndex in searchResources, applies the same
	 * flag bits to each, and adds the results to dst.
	 */
	void getMediaEntries(List searchResources, int fromIndex, int numEntries, 
		int flags, Collection dst) throws IOException;
	
	void putMediaEntry(Resource searchResource, MediaEntry entry) throws IOException ;
	
	void setUserRating(MutableMediaEntry entry, double rating) throws IOException;
	void setUserComment(MutableMediaEntry entry, String comment) throws IOException;

	void flush() throws IOException;
}
