/*
 * Holds one block of an Akai block stream: a type number, its raw data bytes, their count and the
 * absolute offset where the next block starts. AkaiFormat sets all of these from the stream and
 * then calls load, which each subclass uses to parse the data into its own fields.
 */
package com.dravivik.util.media.akai;

public abstract class AkaiBlock {

	private int blockType = 0;

	private byte[] data = new byte[0];

	private int blockSize = 0;

	private int nextOffset = 0;

	public String dataString() {
		String s = "";
		for (int c = 0; c < data.length; c++) {
			s += "[" + c + "]:" + data[c] + " , ";
		}
		return s;
	}

	public String dataString2() {
		String s = "";
		for (int c = 0; c < data.length; c++) {
			s += "" + data[c] + ", ";
		}
		return s;
	}

	public int getBlockSize() {
		return blockSize;
	}

	public int getBlockType() {
		return blockType;
	}

	public byte[] getData() {
		return data;
	}

	public int getNextOffset() {
		return nextOffset;
	}

	public abstract void load();

	public void setBlockSize(final int newBlockSize) {
		blockSize = newBlockSize;
	}

	public void setBlockType(final int newBlockType) {
		blockType = newBlockType;
	}

	public void setData(final byte[] newData) {
		data = newData;
	}

	public void setNextOffset(final int newNextOffset) {
		nextOffset = newNextOffset;
	}
}
