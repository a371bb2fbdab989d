package com.peltadex.audio;

import com.peltadex.studio.StudioException;

/**
 * Thrown when an audio engine, sync group or processor cannot be prepared, started or run.
 */
public class AudioException extends StudioException {
    private static final long serialVersionUID = 1L;

    public AudioException (String message) {
        super(message);
    }

    public AudioException (Throwable cause) {
        super(cause);
    }
}
