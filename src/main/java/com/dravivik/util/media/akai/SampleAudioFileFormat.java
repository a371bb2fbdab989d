/*
 * Pairs a custom javax.sound file type, named "Akai sample" with extension "s", with an audio
 * format and a frame length; SampleAudioFile builds these when it reports a sample's format. The
 * constructor is protected, so instances are created within this package or by subclasses.
 */
package com.dravivik.util.media.akai;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;

public class SampleAudioFileFormat extends AudioFileFormat {
	public final static SampleFileType SAMPLE=createSampleFileType();

	protected SampleAudioFileFormat(Type type,AudioFormat format,int frameLength) {
		super(type,format,frameLength);
	} // SampleAudioFileFormat ctor
	
	protected static SampleFileType createSampleFileType() {
		SampleFileType type=new SampleFileType("Akai sample","s");
		return type;
	}

	protected static class SampleFileType extends Type {	
		protected SampleFileType(String name,String extension) {
			super(name,extension);
		} // SampleFileType ctor
	} // SampleFileType class
}
