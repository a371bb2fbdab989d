package com.dravivik.util.media.mod;

import com.dravivik.util.Resource;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaScanner;

import java.io.IOException;

import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Media scanner for the modules JavaMod reads (MOD, XM and SID): title, tracker and BPM come from
 * ModUtil. A file JavaMod refuses gives an IOException.
 */
public class ModMediaScanner implements MediaScanner
{
	public ModMediaScanner() {
	}
	
	public MediaEntry scanMediaResource(Resource resource, MediaEntry mediaEntry) throws IOException {
		try {
			return ModUtil.scanMediaResource(resource, mediaEntry);
		}
		catch (UnsupportedAudioFileException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
