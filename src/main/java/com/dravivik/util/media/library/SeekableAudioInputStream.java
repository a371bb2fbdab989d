/*
 * AudioInputStream whose byte position is held by a separate SeekableStream; seek moves that
 * stream and recomputes the frame position.
 */
package com.dravivik.util.media.library;

import com.dravivik.util.media.SeekableStream;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

public class SeekableAudioInputStream extends AudioInputStream implements SeekableStream {
	
	private final SeekableStream seekable;

	public SeekableAudioInputStream(SeekableStream seekable, InputStream stream, AudioFormat format, long length) {
		super(stream, format, length);
		this.seekable = seekable;
	}

	public InputStream getInputStream() {
		return this;
	}

	public long position() throws IOException {
		return seekable.position();
	}

	public void seek(long position) throws IOException {
		seekable.seek(position);
		// Integer division: position 4410 with frameSize 4 sets framePos to 1102, so a position
		// inside a frame counts as the start of that frame.
		framePos = position / frameSize;
	}
	
	public SeekableStream getSeekableStream() {
		return seekable;
	}

	public String toString() {
		return super.toString() + "[" + seekable + "]";
	}
	
}
