/*
 * Describes module audio for the javax.sound.sampled file-format API. It holds one shared file
 * type, named "Amiga module" with extension "mod", which is built once when the class loads. Its
 * protected constructor lets ModUtil in this package create instances.
 */
package com.dravivik.util.media.mod;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;

public class ModAudioFileFormat extends AudioFileFormat
{
	//***********************************************************************************************
	// STATIC
	//***********************************************************************************************
	
	public final static ModFileType MOD_FILE_TYPE = createModFileType();
	
	protected ModAudioFileFormat(Type audioFileType, AudioFormat audioFormat, int frameLength) {
		super(audioFileType, audioFormat, frameLength);
	}
	
	protected static ModFileType createModFileType() {
		return new ModFileType("Amiga module", "mod");
	}
	
	protected static class ModFileType extends Type
	{
		protected ModFileType(String name, String extension) {
			super(name, extension);
		}
	}
}
