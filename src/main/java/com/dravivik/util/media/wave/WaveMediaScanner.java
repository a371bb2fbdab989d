package com.dravivik.util.media.wave;

import com.dravivik.util.Resource;
import com.dravivik.util.media.AudioEntry;
import com.dravivik.util.media.DefaultAudioEntry;
import com.dravivik.util.media.DefaultMediaEntry;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaMarker;
import com.dravivik.util.media.MediaScanner;
import com.dravivik.util.media.MutableAudioEntry;
import com.dravivik.util.media.MutableMediaEntry;
import com.dravivik.util.media.library.serato.SeratoAutotags;
import com.dravivik.util.media.library.serato.SeratoMarkers2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StreamCorruptedException;

public class WaveMediaScanner 
implements MediaScanner
{
	public static final String FORMAT_WAVE = "WAVE";
	
	public WaveMediaScanner() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.dravivik.util.media.MediaScanner#scanMediaResource(com.dravivik.util.Resource, com.dravivik.util.media.MediaEntry)
	 */
	public MediaEntry scanMediaResource(Resource res, MediaEntry old) 
	throws IOException 
	{
		File f = res.getFile();
		if( f == null ) { return null; }
		//	Setup MediaEntry:
		MutableMediaEntry mme;
		if( old != null && old instanceof MutableMediaEntry ) {
			mme = (MutableMediaEntry)old; 
		} else {
			mme = new DefaultMediaEntry();
		}
		//	Setup MutableAudioEntry:
		MutableAudioEntry mae;
		AudioEntry ae = mme.getAudioEntry();
		if( ae != null && ae instanceof MutableAudioEntry ) {
			mae = (MutableAudioEntry)ae; 
		} else {
			mae = new DefaultAudioEntry();
		}
		mme.setAudioEntry(mae);
		mme.setResource(res);
		//	Scan the WAVE data:
		RandomAccessFile raf = new RandomAccessFile(f, "r");
		try {
			parseWaveFile(raf, mme, mae);
		} 
		finally {
			raf.close();
		}
		//  Finally, declare a format:
		mme.setFormat(FORMAT_WAVE);
		return mme;
	}
	
	protected void parseWaveFile(RandomAccessFile raf, MutableMediaEntry mme, MutableAudioEntry mae)
	throws IOException
	{
		byte[] buf = new byte[4];

		//	Check that it is RIFF data:
		raf.seek(0);
		raf.readFully(buf);
		if( !(new String(buf)).equals("RIFF") ) {
			throw new StreamCorruptedException("File does not contain wave data: " + buf);
		}
		//	Read the RIFF chunk length:
		raf.readFully(buf);
		//	Read the "WAVE" marker:
		raf.readFully(buf);

		int channels = -1, frameRate = -1, bitDepth = -1;
		long pos;
		int len;
		String s;
				
		while( (pos = raf.getFilePointer()) + 8 <= raf.length() ) {
			//	Read the type marker:
			raf.readFully(buf);
			s = new String(buf);
			//	Read the chunk length:
			raf.readFully(buf);
			len = getInt32Lsb(buf, 0);
			//	Process a few supported RIFF types:
			if( s.equals("fmt ") ) {
				byte[] dat = readChunk(raf, len);
				//	Channels:
				if( dat.length >= 16 ) {
					channels = getInt16Lsb(dat, 2);
					if( channels > 0 ) {
						mae.setChannels(channels);
					}
					//	Frame-Rate:
					frameRate = getInt32Lsb(dat, 4);
					if( frameRate > 0 ) {
						mae.setFrameRate(frameRate);
					}
					//	Bit-Depth:
					bitDepth = getInt16Lsb(dat, 14);
					if( bitDepth > 0 ) {
						mae.setBitDepth(bitDepth);
					}
				}
			} else if( s.equals("data") ) {
				//  Frame-Count:
				raf.skipBytes(len);
				if( channels > 0 && frameRate > 0 && bitDepth > 0 ) {
					int frameSize = (channels * bitDepth / 8);
					if( frameSize > 0 ) {
						long frameCount = len / frameSize;
						mae.setFrameCount(frameCount);
						mme.setDuration((double)frameCount / (double)frameRate);
					}
				}
			}
			//  look for serato auto-tags:
			else if( s.equals("id3 ") ) {
				byte[] dat = readChunk(raf, len);
				String id3 = new String(dat);
				//  serato autotags:
				String search = "Serato Autotags" + '\u0000';
				int seratoAutoTagIndex = id3.indexOf(search);
				if( seratoAutoTagIndex >= 0 ) {
					String autoTags = id3.substring(seratoAutoTagIndex+search.length()-1);
					double bpm = SeratoAutotags.parseSeratoBPM(autoTags.getBytes());
					if( Double.isNaN(bpm) == false ) {
						mae.setBpmStored(bpm);
					}
				}
				//  serato markers2:
				search = "Serato Markers2" + '\u0000';
				int seratoMarkers2Index = id3.indexOf(search);
				if( seratoMarkers2Index >= 0 ) {
					String markers2 = id3.substring(seratoMarkers2Index+search.length());
					byte[] b64 = markers2.getBytes();
					MediaMarker[] markers = SeratoMarkers2.parseSeratoMarkers(b64);
					SeratoMarkers2.updateMediaEntrySeratoMarkers(mme, markers);
				}
			}
			//	Skip other markers:
			else {
				raf.skipBytes(len);
			}
			//	Skip the pad byte of an odd-length chunk:
			if( (len & 1) != 0 ) {
				raf.skipBytes(1);
			}
		}
	}
	
	private static byte[] readChunk(RandomAccessFile raf, int len) throws IOException {
		if( len < 0 || len > raf.length() - raf.getFilePointer() ) {
			throw new StreamCorruptedException("Invalid chunk length: " + len);
		}
		byte[] dat = new byte[len];
		raf.readFully(dat);
		return dat;
	}
	
	private static int getInt16Lsb(byte[] arr, int offset) {
		int a = arr[offset];
		int b = arr[offset+1] << 8;
		return (a & 0xff) | b;
	}
	
	private static int getInt32Lsb(byte[] arr, int offset) {
		int a = arr[offset];
		int b = arr[offset+1] << 8;
		int c = arr[offset+2] << 16;
		int d = arr[offset+3] << 24;
		int abcd = ((a & 0xff) | (b & 0xff00) | (c & 0xff0000) | d);
		return abcd;
	}
}
