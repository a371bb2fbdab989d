package com.dravivik.util.media;

import com.dravivik.util.Data;

public class TempoInfo {	
	public static final int TEMPO_BPM_CUSTOM	= 10;
	
	public static final int TEMPO_BPM_ANALYZED	= 30;
	public static final int TEMPO_BPM_SERATO	= 31;
	public static final int TEMPO_BPM_BPMDJ		= 32;

	public static final int TEMPO_BPM_SEQUENCER	= 60;
	
	private static final int TEMPO_DONE		= 99;

	/**
	 * byte offset of stored tempo count in tempo info. zero-based.
	 */
	private static final int OFFSET_TEMPO_COUNT				= 0;

	private static final int TEMPO_INFO_HEADER_SIZE			= 2;
	
	private byte[] tempoData;
	
	public TempoInfo() {
		this(new byte[TEMPO_INFO_HEADER_SIZE]);
	}
	
	public TempoInfo(byte[] tempoData) {
		this.tempoData = tempoData;
	}
	
	/**
	 * Returns the stored tempo count.
	 */
	public int getTempoCount() {
		return Data.getShort(tempoData, OFFSET_TEMPO_COUNT);
	}
	
	/**
	 * In the range 0..Short.MAX_VALUE
	 * @param num
	 * @throws IllegalArgumentException if num is out of range.
	 */
	public void setTempoCount(int num) {
		short val = (short) num;
		if (val < 0 || val != num) {
			throw new IllegalArgumentException("Invalid short value: "+ num);
		}
		
		Data.setShort(tempoData, OFFSET_TEMPO_COUNT, val);
	}
		
	/**
	 * Returns NaN if no tempo is stored; otherwise not supported yet.
	 * @param tempoInfoType
	 */
	public double getBpm(int tempoInfoType) {
		int num = getTempoCount();
		if (num < 1) {
			return Double.NaN;
		}
		
		throw new UnsupportedOperationException("TODO");
	}

	public void setBpm(int tempoInfoType, double newBpm) {
		throw new UnsupportedOperationException("TODO");
	}

}
