/*
 * Holds the analysis results for one audio file (three tempo values, loudness, format details,
 * amplitude range, first and last sound times, and an opaque tempo byte block) and serializes them
 * in a versioned binary layout. writeEntry always emits the newest layout: a version byte, then
 * every field in a fixed order. readEntry accepts any version from 0 up to the current one. Fields
 * added in later versions are read only when the stored version includes them, and otherwise fall
 * back to their unset defaults. mergeEntry copies only values that look set from another entry,
 * and getBpm chooses among the three tempo sources.
 */
package com.dravivik.util.media;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.Arrays;

public class DefaultAudioEntry implements MutableAudioEntry, Cloneable {

	private static final int VERSION_0 = 0x0;
	private static final int VERSION_1 = 0x1;
	private static final int VERSION_2 = 0x2;
	private static final int VERSION_3 = 0x3;
	private static final int VERSION_4 = 0x4;
	/**
	 * The version byte written first by writeEntry; readEntry rejects anything above it. A new
	 * field must be appended at the end of writeEntry, and read in readEntry behind a check for
	 * the new version number.
	 */
	private static final int VERSION = VERSION_4;

    /**
     * The largest tempo block accepted on both write and read; it fits easily in the signed short
     * length prefix.
     */
    private static final short MAX_TEMPO_DATA_LENGTH = 1024;
    
    /**
     * 0.0 (or any non-positive value) means unset; getBpm prefers bpmCustom, then bpmImport, then
     * bpmStored. Only bpmStored is in the version 0 layout; the other two were added in version 4.
     */
    private double bpmCustom = 0.0;
    private double bpmImport = 0.0;
    private double bpmStored = 0.0;
    
    /**
     * May be null. Null and a zero-length array are both written as a single zero byte and read
     * back as null.
     */
    private byte[] tempoData;

    /**
     * NaN marks a value that was never measured; mergeEntry never copies a NaN over a stored
     * value.
     */
    private double rms = Double.NaN;
    private double peakRms = Double.NaN;
    
    private String audioCodec;
    /**
     * -1 marks an unknown format value; mergeEntry only takes positive values here (zero or more
     * for the frame count).
     */
    private int channels = -1;
    private float frameRate = -1;
    private long frameCount = -1;
    private int bitDepth = -1;
    private double bitRate = -1;
    
    private long zeroCrossings = -1;
    
    private double minAmplitude = Double.NaN;
    private double maxAmplitude = Double.NaN;
    /**
     * 0 means unset. It is written as a single byte and read back with sign extension, so only
     * values from -128 to 127 survive a round trip; for example 200 comes back as -56.
     */
    private int normalized = 0;
    
    private double firstSoundMillis = Double.NaN;
    private double lastSoundMillis = Double.NaN;
    
    
	
	public DefaultAudioEntry() {
		super();
	}

	@Override
	public double getRms() {
		return rms;
	}

	@Override
	public void setRms(double rms) {
		this.rms = rms;
	}

    @Override
    public double getPeakRms() {
        return peakRms;
    }

    @Override
    public void setPeakRms(double peakRms) {
        this.peakRms = peakRms;
    }

    @Override
	public int getChannels() {
		return channels;
	}

	@Override
	public void setChannels(int channels) {
		this.channels = channels;
	}

	@Override
	public float getFrameRate() {
		return frameRate;
	}

	@Override
	public void setFrameRate(float frameRate) {
		this.frameRate = frameRate;
	}

	@Override
	public long getFrameCount() {
		return frameCount;
	}

	@Override
	public void setFrameCount(long frameCount) {
		this.frameCount = frameCount;
	}

	@Override
	public int getBitDepth() {
		return bitDepth;
	}

	@Override
	public void setBitDepth(int bitDepth) {
		this.bitDepth = bitDepth;
	}

	@Override
	public double getBitRate() {
		return bitRate;
	}

	@Override
	public void setBitRate(double bitRate) {
		this.bitRate = bitRate;
	}

	@Override
	public String getAudioCodec() {
		return audioCodec;
	}

	@Override
	public void setAudioCodec(String audioCodec) {
		this.audioCodec = audioCodec;
	}

	@Override
	public long getZeroCrossings() {
		return zeroCrossings;
	}

	@Override
	public void setZeroCrossings(long zeroCrossings) {
		this.zeroCrossings = zeroCrossings;
	}
	
	@Override
    public double getMinAmplitude() {
		return minAmplitude;
	}

    @Override
    public void setMinAmplitude(double minAmplitude) {
		this.minAmplitude = minAmplitude;
	}

    @Override
	public double getMaxAmplitude() {
		return maxAmplitude;
	}

    @Override
    public void setMaxAmplitude(double maxAmplitude) {
		this.maxAmplitude = maxAmplitude;
	}

	@Override
	public int getNormalized() {
		return normalized;
	}

	@Override
	public void setNormalized(int normalized) {
		this.normalized = normalized;
	}

	@Override
    public double getFirstSoundMillis() {
		return firstSoundMillis;
	}

    @Override
    public void setFirstSoundMillis(double firstSoundMillis) {
		this.firstSoundMillis = firstSoundMillis;
	}

    @Override
	public double getLastSoundMillis() {
		return lastSoundMillis;
	}

    @Override
    public void setLastSoundMillis(double lastSoundMillis) {
		this.lastSoundMillis = lastSoundMillis;
	}

    @Override
	public byte[] getTempoData() {
		return tempoData;
	}

    @Override
    public void setTempoData(byte[] tempoData) {
		this.tempoData = tempoData;
	}

	/**
	 * The write order here must match the read order in readEntry exactly, because the stream
	 * carries no field tags.
	 */
	@Override
	public void writeEntry(DataOutput out) throws IOException {
		out.writeByte(VERSION);
		
		out.writeDouble(bpmStored);
		
		out.writeDouble(rms);
        out.writeDouble(peakRms);

        out.writeInt(channels);
		out.writeFloat(frameRate);
		out.writeLong(frameCount);
		out.writeInt(bitDepth);
		out.writeDouble(bitRate);
        MediaUtil.writeString(audioCodec, out);

		out.writeLong(zeroCrossings);
		
		out.writeDouble(minAmplitude);
		out.writeDouble(maxAmplitude);
		out.writeByte(normalized);
		out.writeDouble(firstSoundMillis);
		out.writeDouble(lastSoundMillis);
		
		//
		// v3.
		//
		final byte[] tempoData = this.tempoData;
        // The length prefix has three forms: 0 is a single zero byte; 1 to 254 is one length byte
        // followed by the data; 255 to 1024 is the 0xFF marker, a short length, then the data. For
        // example, 300 bytes are written as FF, 01 2C, then the 300 bytes.
        final int tempoDataLen = (tempoData == null) ? 0x0 : tempoData.length;
        if(tempoDataLen < 0x1) {
            out.writeByte(0x0);
        } else if(tempoDataLen < 0xFF) {
            //
            // up to 254 bytes.
            //
            out.writeByte((byte)tempoDataLen);
            out.write(tempoData, 0x0, tempoDataLen);
        } else if(tempoDataLen <= MAX_TEMPO_DATA_LENGTH) {
            //
            // up to 1024 bytes.
            //
            out.writeByte((byte)0xFF);
            out.writeShort((short)tempoDataLen);
            out.write(tempoData, 0x0, tempoDataLen);
        } else {
            // By this point every earlier field has already gone to out, so the stream is left
            // holding a partial record.
            throw new IllegalArgumentException("Invalid tempoDataLen: "+tempoDataLen
                    +" > "+MAX_TEMPO_DATA_LENGTH);
        }

        //
        // v4.
        //
        out.writeDouble(bpmCustom);
        out.writeDouble(bpmImport);
	}

	@Override
	public void readEntry(DataInput in, MediaContext ctx) throws IOException {
        //
		// keep version for backward compatible support.
		//
        final int version = in.readByte();
		if(version > VERSION || version < VERSION_0) {
			throw new StreamCorruptedException("Unsupported version: "+version + " > "+VERSION);
		}
		
		// The version 0 fields are present in every supported layout, so they are read without a
		// version check.
		this.bpmStored = in.readDouble(); // i.e.: VERSION 0.

		this.rms = in.readDouble(); // v0
        this.peakRms = in.readDouble(); // v0

		this.channels = in.readInt(); // v0
		this.frameRate = in.readFloat(); // v0
		this.frameCount = in.readLong(); // v0
		this.bitDepth = in.readInt(); // v0
		this.bitRate = in.readDouble(); // v0
		this.audioCodec = MediaUtil.readString(in); // v0

		// The defaults for missing sections match the field initializers. Reading an older record
		// therefore resets those fields to unset instead of keeping whatever this object held
		// before.
		long zZeroCrossings = -1;
        if(version >= VERSION_1) {
            zZeroCrossings = in.readLong();
        }
        this.zeroCrossings = zZeroCrossings;
        
        double zMinAmplitude = Double.NaN;
        double zMaxAmplitude = Double.NaN;
        int zNormalized = 0x0;
        
        double zFirstSoundMillis = Double.NaN;
        double zLastSoundMillis = Double.NaN;
        if(version >= VERSION_2) {
            zMinAmplitude = in.readDouble();
            zMaxAmplitude = in.readDouble();
            zNormalized = in.readByte();
            
            zFirstSoundMillis = in.readDouble();
            zLastSoundMillis = in.readDouble();
        }
        this.minAmplitude = zMinAmplitude;
        this.maxAmplitude = zMaxAmplitude;
        this.normalized = zNormalized;
        
        this.firstSoundMillis = zFirstSoundMillis;
        this.lastSoundMillis = zLastSoundMillis;
        
        byte[] zTempoData = null;
        if(version >= VERSION_3) {
            // Masking with 0xFF gives 0 to 255, so the 0xFF marker can be told apart from a plain
            // length.
            int tempoDataLen = in.readByte()&0xFF;
            if(tempoDataLen > 0x0) {
                if(tempoDataLen == 0xFF) {
                    // readShort is signed, so a zero, negative or over-limit length is treated as
                    // a corrupt stream instead of sizing the array.
                    tempoDataLen = in.readShort();
                    if(tempoDataLen < 0x1) {
                        throw new StreamCorruptedException("Invalid tempoDataLen: "+tempoDataLen);
                    } else if(tempoDataLen > MAX_TEMPO_DATA_LENGTH) {
                        throw new StreamCorruptedException("Invalid tempoDataLen: "+tempoDataLen
                                +" > " +MAX_TEMPO_DATA_LENGTH);
                    }
                }
                zTempoData = new byte[tempoDataLen];
                in.readFully(zTempoData, 0x0, tempoDataLen);
            }
        }
        this.tempoData = zTempoData;
        
        //
        // include manual bpm overrides.
        //
        double zBpmCustom = 0.0;
        double zBpmImport = 0.0;
        if(version >= VERSION_4) {
            zBpmCustom = in.readDouble();
            zBpmImport = in.readDouble();
        }
        this.bpmCustom = zBpmCustom;
        this.bpmImport = zBpmImport;
	}

	@Override
	public AudioEntry cloneEntry() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy, so the clone and the original share the same
		// tempoData array. Because this class implements Cloneable, the call does not throw for
		// it.
		return (DefaultAudioEntry)clone();
	}

	/**
	 * Copies each value from me that counts as set and differs from the current one; it returns
	 * true if at least one field changed. Unset values in me never clear a value here, so merging
	 * is add-or-overwrite only.
	 */
	@Override
	public boolean mergeEntry(AudioEntry me) {
		if(me == null) {
			return false;
		}
		
		boolean merged = false;

        double dValue;
        int iValue;
        float fValue;
        long lValue;
        String codec;

        dValue = me.getBpmCustom();
        // Example: if me has bpmCustom 0.0 and this entry has 128.0, the value stays 128.0 and
        // merged is not set.
        if(dValue > 0.0 && dValue != bpmCustom) {
            bpmCustom = dValue;
            merged = true;
        }

        dValue = me.getBpmImport();
        if(dValue > 0.0 && dValue != bpmImport) {
            bpmImport = dValue;
            merged = true;
        }

        dValue = me.getBpmStored();
        if(dValue > 0.0 && dValue != bpmStored) {
            bpmStored = dValue;
            merged = true;
        }

        dValue = me.getRms();
        if(!Double.isNaN(dValue) && dValue != rms) {
            rms = dValue;
            merged = true;
        }

        dValue = me.getPeakRms();
        if(!Double.isNaN(dValue) && dValue != peakRms) {
            peakRms = dValue;
            merged = true;
        }

		iValue = me.getChannels();
		if(iValue > 0 && iValue != channels) {
			channels = iValue;
			merged = true;
		}
		
		fValue = me.getFrameRate();
		if(fValue > 0f && fValue != frameRate) {
			frameRate = fValue;
			merged = true;
		}
		
		iValue = me.getBitDepth();
		if(iValue > 0 && iValue != bitDepth) {
			bitDepth = iValue;
			merged = true;
		}
		
		lValue = me.getFrameCount();
        // The frame count and zero crossings accept 0, because -1 is their unset marker, unlike
        // the channel, rate and depth checks above.
        if(lValue >= 0L && lValue != frameCount) {
			frameCount = lValue;
			merged = true;
		}
		
		dValue = me.getBitRate();
		if(dValue > 0.0 && dValue != bitRate) {
			bitRate = dValue;
			merged = true;
		}

        lValue = me.getZeroCrossings();
        if(lValue >= 0L && lValue != zeroCrossings) {
            zeroCrossings = lValue;
            merged = true;
        }
        
        codec = me.getAudioCodec();
		if(codec != null && codec.length() > 0 && !codec.equals(audioCodec)) {
			audioCodec = codec;
			merged = true;
		}
		
        dValue = me.getMinAmplitude();
        if(!Double.isNaN(dValue) && dValue != minAmplitude) {
            minAmplitude = dValue;
            merged = true;
        }

        dValue = me.getMaxAmplitude();
        if(!Double.isNaN(dValue) && dValue != maxAmplitude) {
            maxAmplitude = dValue;
            merged = true;
        }

        iValue = me.getNormalized();
        // Any non-zero value counts as set, including negative ones.
        if(iValue != 0 && iValue != normalized) {
            normalized = iValue;
            merged = true;
        }
        
        dValue = me.getFirstSoundMillis();
        if(!Double.isNaN(dValue) && dValue != firstSoundMillis) {
            firstSoundMillis = dValue;
            merged = true;
        }

        dValue = me.getLastSoundMillis();
        if(!Double.isNaN(dValue) && dValue != lastSoundMillis) {
            lastSoundMillis = dValue;
            merged = true;
        }

        //
        // update tempo data if required.
        //
        byte[] newData = me.getTempoData();
        // A null tempo block in me leaves the current one in place. A replacement is stored by
        // reference, and arrays with equal content count as unchanged.
        if(newData != null) {
            byte[] currData = tempoData;
            if(currData == null || !Arrays.equals(newData, currData)) {
                this.tempoData = newData;
                merged = true;
            }
        }
        
		return merged;
	}

    @Override
    public double getBpmCustom() {
        return bpmCustom;
    }

    @Override
    public void setBpmCustom(double bpmCustom) {
        this.bpmCustom = bpmCustom;
    }

    @Override
    public double getBpmImport() {
        return bpmImport;
    }

    @Override
    public void setBpmImport(double bpmImport) {
        this.bpmImport = bpmImport;
    }

    @Override
	public double getBpmStored() {
		return bpmStored;
	}

	@Override
	public void setBpmStored(double bpmStored) {
		this.bpmStored = bpmStored;
	}

    /**
     * Example: custom 0.0, import -1.0 and stored 120.0 give 120.0. Negative values are skipped
     * the same way as zero, and 0.0 is returned when no source is positive.
     */
    @Override
	public double getBpm() {
        double bpm = bpmCustom;
        if(bpm > 0.0) {
            return bpm;
        }

        bpm = bpmImport;
        if(bpm > 0.0) {
            return bpm;
        }

        bpm = bpmStored;
        if(bpm > 0.0) {
            return bpm;
        }

        return 0.0;
	}

}
