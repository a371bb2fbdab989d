/*
 * Probes a resource for an Akai sample by opening a stream and having
 * SampleAudioFile.getAudioFileFormat() parse its header, and returns null on any failure. When the
 * probe succeeds, it reuses the existing entry and that entry's audio entry if they are mutable,
 * and otherwise creates default ones. It then attaches the resource and the AKAI format tag. The
 * audio entry is attached but not filled with the detected format.
 */
package com.dravivik.util.media.akai;

import com.dravivik.util.Resource;
import com.dravivik.util.media.AudioEntry;
import com.dravivik.util.media.DefaultAudioEntry;
import com.dravivik.util.media.DefaultMediaEntry;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaScanner;
import com.dravivik.util.media.MutableAudioEntry;
import com.dravivik.util.media.MutableMediaEntry;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Scans media resources for audio/sample files. It only identifies the format so far.
 * 
 * @see DefaultMediaEntry
 */
public class SampleAudioFileMediaScanner implements MediaScanner {
	private final static Logger logger=Logger.getLogger(SampleAudioFileMediaScanner.class.getName());
	
	public final static String FORMAT_AKAI="AKAI";

	public MediaEntry scanMediaResource(Resource resource, MediaEntry existing) throws IOException {
		AudioFileFormat format=null;
		InputStream in=resource.createInputStream();
		try {
			format=SampleAudioFile.getAudioFileFormat(in);
		} catch(UnsupportedAudioFileException e) {
			return null;
		} catch(IOException e) {
			return null;
		} catch (Exception e) {
			logger.log(Level.SEVERE,e.getMessage(),e);
			return null;
		} finally {
			in.close();
		}
		if(format==null) {
			return null;
		}
		MutableMediaEntry mutableEntry;
		// An existing entry that is not mutable is replaced by a new DefaultMediaEntry rather than
		// updated.
		if(existing!=null&&(existing instanceof MutableMediaEntry)) {
			mutableEntry=(MutableMediaEntry) existing;
		} else {
			mutableEntry=(MutableMediaEntry) (new DefaultMediaEntry());
		}
		MutableAudioEntry mutableAudio;
		AudioEntry audioEntry=mutableEntry.getAudioEntry();
		if(audioEntry!=null&&(audioEntry instanceof MutableAudioEntry)) {
			mutableAudio=(MutableAudioEntry)audioEntry;
		} else {
			mutableAudio=(MutableAudioEntry) (new DefaultAudioEntry());
		}
		
		mutableEntry.setAudioEntry(mutableAudio);
		mutableEntry.setResource(resource);
		mutableEntry.setFormat(FORMAT_AKAI);
		return (MediaEntry) mutableEntry;
	}
}
