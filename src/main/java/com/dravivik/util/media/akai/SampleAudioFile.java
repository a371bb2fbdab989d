/*
 * Reads and writes Akai sample files, which hold a 150-byte header followed by raw sample data,
 * and exposes them to javax.sound as 16-bit signed little-endian PCM. readSampleFile() checks the
 * two leading header bytes, stores the header, parses it with read() and sizes the data from the
 * stored sample count. readSampleData() later reopens the file at getSamplePath() and reads the
 * data that follows the header. saveTo() builds a fresh header from the current fields rather than
 * reusing the stored one. getAudioFileFormat() and getAudioInputStream() wrap readSampleFile() for
 * stream callers and rewind the stream when parsing fails.
 */
package com.dravivik.util.media.akai;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Akai Sample File:
 * <pre>
 * Offset Size Contents
 * 0	2	header indicator (0x03, 0x01)
 * 2	1	base note
 * 3	12	sample name
 * 16	1	loops
 * 19	1	loop mode
 * 20	1	fine tune
 * 21	1	coarse tune
 * 26	4	Number of samples
 * 30	4	Start offset
 * 34	4	End offset
 * 38	8*12	Loop markers, max 8 loops
 * 138	4	sample rate
 * 142	8	unused
 * 150	?	sample data
 * </pre>
 */
public class SampleAudioFile extends AudioFile {
	public final static int SAMPLE_HEADER_SIZE=150;
	/**
	 * Only the first two bytes are compared by readSampleFile(), which also overwrites this shared
	 * array with each header that passes that check, so its contents follow the most recently read
	 * file.
	 */
	public static byte[] SAMPLE_HEADER={3, 1, 60, 28, 18, 35, 10, 22, 19, 24, 15, 10, 1, 4, 10, -128, 0, 0, 0, 0, 0,
			0, -64, -115, 94, 0, -64, -124, 1, 0, 32, 0, 0, 0, -73, -124, 1, 0, 0, -60, 1, 0, 0, 0, 44, 3, 0, 0, 0, 0,
			0, -60, 1, 0, 0, 0, 44, 3, 0, 0, 0, 0, 0, -60, 1, 0, 0, 0, 44, 3, 0, 0, 0, 0, 0, -60, 1, 0, 0, 0, 44, 3, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, 68, -84, 0, 0, 0, -114, -61, -114, -37, -24, 41,
			0};
		
	// loop constants (saved in block)
	public static final int LOOP_IN_RELEASE=0;
	public static final int LOOP_UNTIL_RELEASE=1;
	public static final int LOOP_NONE=2;
	public static final int LOOP_PLAY_TO_END=3;
	
	// instance variables
	int baseNote=0;
	/**
	 * Read from header offset 26; the data size is twice this value because each sample is taken
	 * as 2 bytes.
	 */
	int sampleWords=0; // number of samples as saved to disk
	int startMarker=0;
	int endMarker=0;
	int loops=0;
	int loopMode=0;
	int fineTune=0;
	int coarseTune=0;
	/**
	 * Eight loop records, each laid out in a 12-byte slot starting at header offset 38.
	 */
	int[] loopMarker=new int[8];
	int[] loopFineLength=new int[8];
	int[] loopCoarseLength=new int[8];
	int[] loopTime=new int[8];
	
	private static final Logger logger=Logger.getLogger(SampleAudioFile.class.getName());
	
	public void copySampleFrom(AudioFile source) throws Exception {
		super.copySampleFrom(source);
		// Akai-specific fields are copied only when the source is itself an Akai sample; the loop
		// arrays are copied element by element, so the two objects do not share them.
		if(source instanceof SampleAudioFile) {
			SampleAudioFile other=(SampleAudioFile)source;			
			setBaseNote(other.getBaseNote());			
			this.sampleWords=other.sampleWords;
			this.startMarker=other.startMarker;
			this.endMarker=other.endMarker;
			this.loops=other.loops;
			this.loopMode=other.loopMode;
			this.fineTune=other.fineTune;
			this.coarseTune=other.coarseTune;
			System.arraycopy(other.loopMarker,0,loopMarker,0,8);
			System.arraycopy(other.loopFineLength,0,loopFineLength,0,8);
			System.arraycopy(other.loopCoarseLength,0,loopCoarseLength,0,8);
			System.arraycopy(other.loopTime,0,loopTime,0,8);
		}
	}
	
	public AudioFormat getAudioFormat() {
		SampleAudioFile sample=this;
		AudioFormat.Encoding encoding=AudioFormat.Encoding.PCM_SIGNED;
		int channels=sample.getSamplingChannels();
		// always 16bit? (WAV converted...)
		int sampleBits=16;
		// Mono 16-bit audio gives 2-byte frames; the frame rate equals the sample rate because
		// each frame holds one sample per channel.
		int frameSize=sampleBits*channels/8;
		float sampleRate=sample.getSamplingRate();
		float frameRate=sampleRate;
		boolean bigEndian=false;
		AudioFormat format=new AudioFormat(encoding,sampleRate,sampleBits,channels,frameSize,frameRate,bigEndian);
		return format;
	}
	
	public int getBaseNote() {
		return baseNote;
	}
	
	int[] createCrackedBytes() {
		int[] crackedBytes={0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,16,19,20,21,26,27,28,29,34,35,36,37,138,139,140,141};
		return crackedBytes;
	}
	
	public String getFormat() {
		return "Akai sample file";
	}
	
	public String getSamplePath() {
		return getFileDirectory()+File.separator+getFileName();
	}
	
	/**
	 * Re-read the sample block.
	 */
	public boolean read() throws Exception {
		// Returns false when no header has been set, leaving every field as it was.
		if(header==null) return false;
		setTitle(new AkaiString(header,3,12).getString());
		setBaseNote(AudioToolkit.getByte(header,2));
		loops=AudioToolkit.getByte(header,16);
		loopMode=AudioToolkit.getByte(header,19);
		fineTune=AudioToolkit.getByte(header,20);
		coarseTune=AudioToolkit.getByte(header,21);
		sampleWords=AudioToolkit.getLong1(header,26);
		startMarker=AudioToolkit.getLong1(header,30);
		endMarker=AudioToolkit.getLong1(header,34);
		// Record c starts at 38+c*12, with the marker at +0, fine length at +4, coarse length at
		// +6 and time at +10; the last record (c=7) starts at 122.
		for(int c=0;c<8;c++) {
			loopMarker[c]=AudioToolkit.getLong1(header,38+c*12);
			loopFineLength[c]=AudioToolkit.getInt1(header,42+c*12);
			loopCoarseLength[c]=AudioToolkit.getLong1(header,44+c*12);
			loopTime[c]=AudioToolkit.getInt1(header,48+c*12);
		}
		setSamplingRate(AudioToolkit.getLong1(header,138));
		// Width and channel count are fixed rather than read, so every sample is treated as 2-byte
		// mono.
		setSamplingBytes(2);
		setSamplingChannels(1);
		return true;
	}

	public void readSampleData() throws Exception {
		// load data
		InputStream io=new FileInputStream(getSamplePath());
		try {
			// Moves past the header so that only sample data lands in the buffer; the finally
			// block closes the file even if reading throws.
			io.skip(SAMPLE_HEADER_SIZE);
			byte[] data=new byte[dataSize];
			io.read(data);
			setSamplingData(data);
		} finally {
			io.close();
		}
	}

	/**
	 * Create SampleObject from File.
	 */
	public static SampleAudioFile readSampleFile(String fname,InputStream in) throws Exception {
		// check header
		byte[] dat=new byte[SAMPLE_HEADER_SIZE];
		int numRead=in.read(dat);
		// A stream shorter than the header, or one that returns fewer than 150 bytes from this
		// single read, is rejected.
		if(numRead<SAMPLE_HEADER_SIZE) throw new UnsupportedAudioFileException("Invalid sample file");
		for(int c=0;c<2;c++) if(dat[c]!=SAMPLE_HEADER[c]) throw new UnsupportedAudioFileException("Invalid sample file header: ofs="+c+", value="+dat[c]+" != "+SAMPLE_HEADER[c]);
		// looks good, could be a sample
		SampleAudioFile sample=new SampleAudioFile();
		sample.setFileHeader(dat);
		System.arraycopy(dat,0,SAMPLE_HEADER,0,SAMPLE_HEADER_SIZE); // save header template
		sample.read();
		// Computed as a long so that an overflowing product is caught. For example, 44100 words
		// give 88200 bytes, while a negative count or a product above Integer.MAX_VALUE is
		// rejected.
		long dataLength=(long)sample.sampleWords*sample.getSamplingBytes();
		if(sample.sampleWords<0||dataLength>Integer.MAX_VALUE) throw new UnsupportedAudioFileException("Invalid sample file");
		sample.setSamplingData((int)dataLength);
		// The stream is left just past the header, at the first sample byte, which
		// getAudioInputStream() relies on.
		return sample;
	}
	
	/**
	 * Save AudioFile as Akai sample.
	 */
	public void saveTo(OutputStream out) throws Exception {
		// Starts as an all-zero array, so every offset not set below is written as zero.
		byte[] head=new byte[SAMPLE_HEADER_SIZE];
		head[0]=(byte)0x03;
		head[1]=(byte)1;
		head[2]=(byte)getBaseNote();
		head[15]=(byte)0x80;
		head[16]=(byte)loops;
		head[17]=0;
		head[18]=0;
		head[19]=(byte)loopMode;
		head[20]=(byte)fineTune;
		head[21]=(byte)coarseTune;
		head[22]=0;
		head[23]=0x08;
		head[24]=2;
		head[25]=0;
		// The count comes from getSamples(), not from the sampleWords field read from a loaded
		// header.
		AudioToolkit.setLong1(head,26,getSamples());
		AudioToolkit.setLong1(head,30,startMarker);
		AudioToolkit.setLong1(head,34,endMarker);
		for(int c=0;c<8;c++) { // write 8x12 loop-marker bytes
			AudioToolkit.setLong1(head,38+c*12,loopMarker[c]);
			AudioToolkit.setInt1(head,42+c*12,loopFineLength[c]);
			AudioToolkit.setLong1(head,44+c*12,loopCoarseLength[c]);
			AudioToolkit.setInt1(head,48+c*12,loopTime[c]);
		}
		head[134]=0;
		head[135]=0;
		head[136]=(byte)0xFF;
		head[137]=(byte)0xFF;
		// sample rate
		AudioToolkit.setLong1(head,138,getSamplingRate());
		// remaining 8 bytes fill with 0
		for(int c=142;c<SAMPLE_HEADER_SIZE;c++) head[c]=0;
		// filename (limit to 12 characters !)
		String upperName=name.toUpperCase(); // sample names are stored uppercase
		byte[] nameBytes=new AkaiString(upperName,12).getBytes();
		System.arraycopy(nameBytes,0,head,3,nameBytes.length);
		// save
		out.write(head);
		// Header and data are written back to back; the caller owns the stream and must close it.
		out.write(getSamplingData());
	}
	
	public void setBaseNote(int n) {
		baseNote=n;
	}
	
	public String toString() {
		return "Akai-Sample "+getTitle();
	}
	
	private static SampleAudioFileFormat getSampleFileFormat(SampleAudioFile sampleFile) {
		AudioFormat audioFormat=sampleFile.getAudioFormat();
		int frames=sampleFile.getSamples();
		return new SampleAudioFileFormat(SampleAudioFileFormat.SAMPLE,audioFormat,frames);
	}
	
	public static AudioFileFormat getAudioFileFormat(InputStream in) throws IOException,UnsupportedAudioFileException {
		// The 256-byte mark covers the 150-byte header read, so reset() can rewind to the start
		// after a failed parse and leave the stream usable for another reader.
		in.mark(256); // needed for reset
		try {
			String fileName="unknown";
			SampleAudioFile sampleFile=readSampleFile(fileName,in);
			return getSampleFileFormat(sampleFile);
		} catch(UnsupportedAudioFileException e) {
			in.reset();
			// Format mismatches propagate unchanged; any other failure is logged and wrapped in an
			// IOException.
			throw e; // re-throw
		} catch(Exception e) {
			logger.log(Level.SEVERE,e.getMessage(),e);
			in.reset();
			throw new IOException(""+e);
		}
	}
	
	public static AudioInputStream getAudioInputStream(InputStream in) throws IOException,UnsupportedAudioFileException {
		in.mark(256); // needed for reset
		try {
			String fileName="unknown";
			SampleAudioFile sampleFile=readSampleFile(fileName,in);
			SampleAudioFileFormat sampleFileFormat=getSampleFileFormat(sampleFile);
			AudioFormat audioFormat=sampleFileFormat.getFormat();
			long frameLength=sampleFileFormat.getFrameLength();
			// The stream now sits just past the header, so the AudioInputStream reads sample data
			// directly, limited to getSamples() frames; on success the stream is not reset.
			return new AudioInputStream(in,audioFormat,frameLength);
		} catch(UnsupportedAudioFileException e) {
			in.reset();
			throw e; // re-throw
		} catch(Exception e) {
			logger.log(Level.SEVERE,e.getMessage(),e);
			in.reset();
			throw new IOException(""+e);
		}
	}
}
