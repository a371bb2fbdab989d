package com.peltadex.studio;

/**
 * A checked exception, so callers of DeviceProvider.createDevice must catch or declare it.
 */
public class StudioException extends java.lang.Exception {
    /**
     * Creates a new instance of <code>StudioException</code> without detail message.
     */
    public StudioException() {
    }

    /**
     * Constructs an instance of <code>StudioException</code> with the specified detail message and cause.
     * @param message the detail message.
     * @param cause the cause.
     */
    public StudioException( String message, Throwable cause ) {
        super( message, cause );
    }

    public StudioException( String message ) {
        super( message );
    }

    public StudioException( Throwable cause ) {
        super( cause );
    }
    /**
     * A fixed serialVersionUID keeps serialized instances compatible as long as it stays
     * unchanged.
     */
    private static final long serialVersionUID = -4155510632978691685L;
}
