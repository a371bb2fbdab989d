package com.peltadex.audio.player;

import com.dravivik.util.media.AbstractPlayer;
import com.dravivik.util.media.PlayerItem;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Abstract audio player.
 *
 */
public abstract class AbstractAudioPlayer
	extends AbstractPlayer
{
	public static final String		MIDI_ACTION_PLAY = "Play";
	public static final String		MIDI_ACTION_STOP = "Stop";
	public static final String		MIDI_ACTION_TOGGLE_START_STOP = "ToggleStartStop";
	public static final String		MIDI_ACTION_PAUSE = "Pause";
	public static final String		MIDI_ACTION_RESUME = "Resume";
	public static final String		MIDI_ACTION_TOGGLE_PAUSE_RESUME = "TogglePauseResume";
	public static final String		MIDI_ACTION_TOGGLE_PLAY_PAUSE = "TogglePlayPause";
	public static final String		MIDI_ACTION_SKIP_NEXT = "SkipNext";
	public static final String		MIDI_ACTION_SKIP_PREV = "SkipPrev";
	public static final String		MIDI_ACTION_ADD_MARKER = "AddMarker";
	public static final String		MIDI_ACTION_INCREMENT_RATING = "IncrementRating";
	public static final String		MIDI_ACTION_DECREMENT_RATING = "DecrementRating";

	/**
	 * Advances the cursor to the next item.
	 * @param cursor
	 * @return frame position to start at; negative values are treated as 0
	 */
	protected abstract long nextItem(AudioPlayerCursor cursor);

	/**
	 * called by a cursor when its current item changes.
	 * @param cursor
	 */
	protected abstract void fireItem(AudioPlayerCursor cursor);

	/**
	 * called by a cursor when its playback has reached an idle buffer.
	 * @param cursor
	 */
	protected abstract void idle(AudioPlayerCursor cursor);

	/**
	 * Called by the cursor with its own format, the requested start frame and seekable set to
	 * true. The format fixes channels and frame rate but leaves sample and frame size unspecified
	 * (-1). Returning null leaves the cursor without a stream, so it plays silence.
	 */
	protected abstract AudioInputStream createAudioInputStream(AudioPlayerItem item, AudioFormat format, boolean seekable, long framePos)
	throws IOException, UnsupportedAudioFileException;
	/**
	 * Called with the item that was current when the stream was dropped. Any exception is logged
	 * by the cursor, not passed on.
	 */
	protected abstract void closeAudioInputStream(AudioInputStream ais, PlayerItem item)
	throws IOException;
	protected abstract void dumpOpenStreams();
}
