package com.dravivik.util.media;

public interface Player {
	/** Player is stopped. Next play() call starts from the beginning. */
	int STATE_STOPPED	= 0;
	/** Player is playing. */
	int STATE_PLAYING	= 1;
	/** Player is paused. Next play() call resumes playback at the current playback position. */
	int STATE_PAUSED	= 2;
	
	/**
	 * @return STATE_STOPPED, STATE_PLAYING, or STATE_PAUSED
	 */
	int getState();
	
	boolean isStopped();
	boolean isPaused();
	boolean isPlaying();
	
	void play(PlayerItem item) throws Exception;
	void play(PlayerSequence seq) throws Exception;

	/**
	 * Pauses a currently playing item. Does nothing if already paused.
	 * Throws Exception if already stopped.
	 */
	void pause() throws Exception;
	/**
	 * Resumes a paused item. Does nothing if already playing.
	 */
	void resume() throws Exception;
	void stop() throws Exception;
	
	void skip() throws Exception;
	
	/**
	 * Returns the playback speed factor or 0 if not (or currently not) supported.
	 */
	double getFrameRate();
			
	void addPlayerListener(PlayerListener listener);
	void removePlayerListener(PlayerListener listener);
	
	PlayerItem getCurrentItem();
	PlayerItem getNextItem();
	
	long getFramePosition(PlayerItem item);
	long getFrameLength(PlayerItem item);
	long setFramePosition(PlayerItem item, long framePosition);

	double getNormalPosition(PlayerItem item);
	boolean setNormalPosition(PlayerItem item, double normalPosition);

	double getTimePosition(PlayerItem item);
	boolean setTimePosition(PlayerItem item, double timePosition);
}
