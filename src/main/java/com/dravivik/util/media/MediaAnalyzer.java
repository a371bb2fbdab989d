/*
 * Declares one step that builds a media entry from a resource, given the previous entry and the
 * owning library.
 */
package com.dravivik.util.media;

import com.dravivik.util.Resource;

import java.io.IOException;

import javax.sound.sampled.UnsupportedAudioFileException;

public interface MediaAnalyzer
{
	MediaEntry analyzeMediaResource(Resource resource, MediaEntry oldEntry, 
		MediaLibrary library) throws IOException, UnsupportedAudioFileException;
}
