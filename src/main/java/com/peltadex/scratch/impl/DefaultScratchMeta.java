/*
 * Represents one scratch metadata event as a type code, a declared size and a raw payload, with a
 * static factory that picks a subclass by type code. parseScratchMeta maps 0x80 to LoadSongImpl,
 * 0x90–0x93 to the line and cross fader mode and curve classes, and 0xA0 to SetCuePointImpl. Any
 * other code falls back to a plain DefaultScratchMeta. The mode and cue point subclasses decode
 * their value from the first payload byte in the constructor, so the stored array only needs to be
 * read at construction.
 */
package com.peltadex.scratch.impl;

import com.peltadex.fader.FaderCurve;
import com.peltadex.scratch.ScratchMeta;

public class DefaultScratchMeta implements ScratchMeta {
    protected int type;
    protected int size;
    protected byte[] data;
    
    protected DefaultScratchMeta() { }
    
    public DefaultScratchMeta(int type, int size, byte[] data) {
        this();
        this.type = type;
        this.size = size;
        this.data = data;
    }

    @Override
    public String toString() {
        // Shows the type in hex and the size but not the payload; for example, type 128 prints as
        // "type=0x80".
        return super.toString()+"[type=0x"+Integer.toHexString(type)+", size="+size+"]";
    }

    public int getType() {
        return type;
    }
    
    protected void setType(int type) {
        this.type = type;
    }
    
    public int getSize() {
        return size;
    }
    
    protected void setSize(int size) {
        this.size = size;
    }
    
    protected byte[] getData() {
        return data;
    }
    
    protected void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Copies len payload bytes starting at ofs into dst at off. Bounds are checked by
     * System.arraycopy against the array length, not against size.
     */
    public void read(int ofs, byte[] dst, int off, int len) throws ArrayIndexOutOfBoundsException {
        System.arraycopy(data, ofs, dst, off, len);
    }
    
    
    
    /**
     * Keeps the given size and data for every type, including unknown ones, so callers can still
     * read raw bytes through read.
     */
    public static ScratchMeta parseScratchMeta(int type, int size, byte[] data) {
        switch (type) {
            case 0x80: return new LoadSongImpl(type, size, data);
            case 0x90: return new SetLineFaderModeImpl(type, size, data);
            case 0x91: return new SetLineFaderCurveImpl(type, size, data);
            case 0x92: return new SetCrossFaderModeImpl(type, size, data);
            case 0x93: return new SetCrossFaderCurveImpl(type, size, data);
            case 0xA0: return new SetCuePointImpl(type, size, data);
            default: return new DefaultScratchMeta(type, size, data);
        }
    }
    
    
    
    public static class LoadSongImpl extends DefaultScratchMeta implements LoadSong {
        public LoadSongImpl(int type, int size, byte[] data) {
            super(type, size, data);
        }
    }
    
    
    
    public static abstract class SetFaderModeImpl extends DefaultScratchMeta implements SetFaderMode {
        protected int faderMode;
        
        {
            // Instance initializers run after super() returns and before the constructor body, so
            // 0x01 stays as the mode whenever size is 0.
            faderMode = 0x01;
        }
        
        public SetFaderModeImpl(int type, int size, byte[] data) {
            super(type, size, data);
            if (size > 0) {
                // The mask reads the byte as unsigned, so a byte of 0xFF gives 255, not -1. The
                // guard tests size rather than data.length, so a positive size needs at least one
                // byte in data.
                this.faderMode = (int)data[0] & 0xFF;
            }
        }

        public int getFaderMode() {
            return faderMode;
        }
    }
    
    public static abstract class SetFaderCurveImpl extends DefaultScratchMeta implements SetFaderCurve {
        protected FaderCurve faderCurve;
        
        public SetFaderCurveImpl(int type, int size, byte[] data) {
            super(type, size, data);
        }

        public FaderCurve getFaderCurve() {
            return faderCurve;
        }
    }
    
    public static class SetLineFaderModeImpl extends SetFaderModeImpl implements SetLineFaderMode {
        public SetLineFaderModeImpl(int type, int size, byte[] data) {
            super(type, size, data);
        }
    }
    
    public static class SetLineFaderCurveImpl extends SetFaderCurveImpl implements SetLineFaderCurve {
        public SetLineFaderCurveImpl(int type, int size, byte[] data) {
            super(type, size, data);
        }
    }
    
    public static class SetCrossFaderModeImpl extends SetFaderModeImpl implements SetCrossFaderMode {
        public SetCrossFaderModeImpl(int type, int size, byte[] data) {
            super(type, size, data);
        }
    }
    
    public static class SetCrossFaderCurveImpl extends SetFaderCurveImpl implements SetCrossFaderCurve {
        public SetCrossFaderCurveImpl(int type, int size, byte[] data) {
            super(type, size, data);
        }
    }
    
    
    
    public static abstract class CuePointImpl extends DefaultScratchMeta implements CuePoint {
        protected int cuePoint;
        
        public CuePointImpl(int type, int size, byte[] data) {
            super(type, size, data);
            if (size > 0) {
                // The value is read as unsigned, like the fader mode. With size 0 the value keeps
                // the int default of 0.
                this.cuePoint = (int)data[0] & 0xFF;
            }
        }

        public int getCuePoint() {
            return cuePoint;
        }
    }
    
    public static class SetCuePointImpl extends CuePointImpl implements SetCuePoint {
        public SetCuePointImpl(int type, int size, byte[] data) {
            super(type, size, data);
        }
    }
}
