package com.peltadex.scratch;

import com.peltadex.fader.FaderCurve;

/**
 * Metadata for scratched audio/timecode model.
 * 
 *   <br>Subtypes:
 * 
 *     <br>____(1) LoadSong
 *     <br>____(2) SetLineFaderMode
 *     <br>____(3) SetLineFaderCurve
 *     <br>____(4) SetCrossFaderMode
 *     <br>____(5) SetCrossFaderCurve
 *     <br>____(6) SetCuePoint
 */
public interface ScratchMeta {
	/**
	 * Type for LoadSong
	 */
	static final int TYPE_LOAD_SONG = 0x80;
	/**
	 * Type for SetLineFaderMode
	 */
	static final int TYPE_SET_LINE_FADER_MODE = 0x90;
	/**
	 * Type for SetLineFaderCurve
	 */
	static final int TYPE_SET_LINE_FADER_CURVE = 0x91;
	/**
	 * Type for SetCrossFaderMode
	 */
	static final int TYPE_SET_CROSS_FADER_MODE = 0x92;
	/**
	 * Type for SetCrossFaderCurve
	 */
	static final int TYPE_SET_CROSS_FADER_CURVE = 0x93;
	/**
	 * Type for SetCuePoint
	 */
	static final int TYPE_SET_CUE_POINT = 0xA0;
	/**
	 * Ignore.
	 */
	static final int FADER_MODE_IGNORE = 0;
	/**
	 * Normal fader mode (no reversing)
	 */
	static final int FADER_MODE_NORMAL = 1;
	/**
	 * Reverse fader mode.
	 */
	static final int FADER_MODE_REVERSE = 2;
	
	/**
	 * Get type of meta.
	 */
	public int getType();
	/**
	 * Get length of data.
	 */
	public int getSize();
	/**
	 * Read meta from buffer. Throws ArrayIndexOutOfBoundsException if insufficient size.
	 * 
	 * @param     type Type of meta object.
	 * @param     data Buffer containing metadata.
	 * @param   start Starting offset.
	 * @param  length Maximum length.
	 * @exception ArrayIndexOutOfBoundsException
	 */
	public void read(int type, byte[] data, int start, int length) throws ArrayIndexOutOfBoundsException;
	
	/**
	 * Notifies start of a song.
	 */
	public interface LoadSong extends ScratchMeta { }
	/**
	 * Abstract setting fader mode.
	 */
	public interface SetFaderMode extends ScratchMeta {
		/**
		 * Get fader mode.
		 */
		int getFaderMode();
	}
	/**
	 * Set line fader mode.
	 */
	public interface SetLineFaderMode extends ScratchMeta.SetFaderMode { }
	/**
	 * Set cross fader mode.
	 */
	public interface SetCrossFaderMode extends ScratchMeta.SetFaderMode { }
	/**
	 * Abstract setting fader curve.
	 */
	public interface SetFaderCurve extends ScratchMeta {
		/**
		 * Get fader curve.
		 */
		FaderCurve getFaderCurve();
	}
	/**
	 * Set line fader curve.
	 */
	public interface SetLineFaderCurve extends ScratchMeta.SetFaderCurve { }
	/**
	 * Set cross fader curve.
	 */
	public interface SetCrossFaderCurve extends ScratchMeta.SetFaderCurve { }
	/**
	 * Abstract setting cue point.
	 */
	public interface CuePoint extends ScratchMeta {
		/**
		 * Get cue point.
		 */
		int getCuePoint();
	}
	/**
	 * Set cue point.
	 */
	public interface SetCuePoint extends ScratchMeta.CuePoint { }
}
