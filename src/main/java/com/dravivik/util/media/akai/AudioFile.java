/*
 * Base for audio files that keeps the sample format, the raw sample bytes and the file's
 * directory, name and extension. The sample count is derived: each format setter recomputes it
 * from dataSize, sampleBytes and channels. Sample bytes can be loaded lazily, since
 * getSamplingData calls readSampleData only when no data is held; readHeaderInfo, readSampleData,
 * saveTo and updateHeaderInfo do nothing here, and subclasses may override them.
 */
package com.dravivik.util.media.akai;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public abstract class AudioFile {

	/**
	 * dataSize can differ from data.length, because setSamplingData(int) and releaseSampleData
	 * leave data empty while dataSize keeps its value.
	 */
	public int fileSize = 0, samples = 0, dataSize = 0, sampleBytes = 0, channels = 0, rate = 0;

	public byte[] data = new byte[0], header = new byte[0];

	public String dir = "", name = "", ext = "", title = "";

	public void copySampleFrom(final AudioFile f) throws Exception {
		setSamplingBytes(f.getSamplingBytes());
		setSamplingChannels(f.getSamplingChannels());
		setSamplingRate(f.getSamplingRate());
		setSamplingData(f.getSamplingData());
	}

	public String getFileDirectory() {
		return dir;
	}

	public byte[] getFileHeader() {
		return header;
	}

	public String getFileName() {
		return name + ext;
	}

	public int getFileSize() {
		return fileSize;
	}

	public abstract String getFormat();

	public String getName() {
		return name;
	}

	public int getSamples() {
		return samples;
	}

	public int getSampleSize() {
		return data.length;
	}

	public int getSamplingBytes() {
		return sampleBytes;
	}

	public int getSamplingChannels() {
		return channels;
	}

	public byte[] getSamplingData() throws Exception {
		if (!sampleDataAvailable()) {
			readSampleData();
		}
		return data;
	}

	public int getSamplingRate() {
		return rate;
	}

	public String getTitle() {
		return title;
	}

	public void readHeaderInfo() {
	}

	public void readSampleData() throws Exception {
	}

	public void releaseSampleData() {
		data = new byte[0];
	}

	public boolean sampleDataAvailable() {
		if (data == null) {
			return false;
		}
		if (data.length == 0) {
			return false;
		}
		return true;
	}

	public void save() throws Exception {
		// Loads the samples first so saveTo has them to write; the stream is closed even if
		// writing fails.
		getSamplingData();
		final FileOutputStream io = new FileOutputStream(dir + File.separator + name + ext);
		try {
			saveTo(io);
		} finally {
			io.close();
		}
	}

	public void saveTo(final OutputStream io) throws Exception {
	}

	public void setFileDirectory(final String dir) {
		this.dir = dir;
	}

	public void setFileHeader(final byte[] dat) {
		header = dat;
	}

	public void setFileName(final String name) {
		// Splits at the last dot: "kick.wav" gives name "kick" and ext ".wav", "a.b.c" gives "a.b"
		// and ".c", and a name without a dot gets an empty ext.
		final int i = name.lastIndexOf(".");
		if (i >= 0) {
			this.name = name.substring(0, i);
			ext = name.substring(i);
		} else {
			this.name = name;
			ext = "";
		}
	}

	public void setFileSize(final int s) {
		fileSize = s;
	}

	private void setSamples() {
		if (channels < 1 || sampleBytes < 1) {
			samples = 0;
		} else {
			// Integer division: 176400 bytes of 2-byte, 2-channel audio give 44100 samples;
			// channels or bytes below 1 give 0.
			samples = dataSize / sampleBytes / channels;
		}
	}

	public void setSamplingBytes(final int b) {
		sampleBytes = b;
		setSamples();
	}

	public void setSamplingChannels(final int ch) {
		channels = ch;
		setSamples();
	}

	public void setSamplingData(final byte[] dat) {
		data = dat;
		dataSize = dat.length;
		setSamples();
	}

	public void setSamplingData(final int siz) {
		// Records only the size, so the sample count is known before the bytes are read, while
		// sampleDataAvailable stays false.
		data = new byte[0];
		dataSize = siz;
		setSamples();
	}

	public void setSamplingRate(final int r) {
		rate = r;
		setSamples();
	}

	public void setTitle(final String t) {
		title = t;
	}

	@Override
	public String toString() {
		return "Audiofile " + getTitle();
	}

	public void updateHeaderInfo() {
	}
}
