package com.dravivik.util.midi.file;

/**
 * Encapsulates metadata for a fragment in an associated
 * {@link TrackModelFile}.
 */
public abstract class TrackModelFrag {
	/**
	 * Start offset of this <tt>TrackModelFrag</tt> in the file.
	 */
	protected long blockOfs;
	
	/**
	 * Exclusive end offset of this <tt>TrackModelFrag</tt> in the file.
	 */
	protected long blockEnd;

	/** Previous <tt>TrackModelFrag</tt> preceding this in the file. */
	protected TrackModelFrag prevFrag;
	/** Next <tt>TrackModelFrag</tt> following this in the file. */
	protected TrackModelFrag nextFrag;
	
	/**
	 * An inheriting class should return <code>true</code> if it
	 * represents a part.
	 */
	public abstract boolean isPart();
	
	/**
	 * An inheriting class should return <code>true</code> if it
	 * represents a hole.
	 */
	public abstract boolean isHole();

	/**
	 * Gets a string representation of this fragment.
	 * @return a string representation of this fragment.
	 */
	public String toString() {
		// blockOfs and blockEnd are shown as a half-open range, matching the exclusive end
		// documented on blockEnd.
		return super.toString() +
			"[blockOfs=" + blockOfs + ", blockEnd=" + blockEnd + "]";
	}
}
