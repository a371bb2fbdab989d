package com.peltadex.waxlab.util;

/**
 * An I/O operation that was interrupted while it waited (for a lock or a thread), thrown from
 * methods that declare only IOException. The InterruptedException is kept as the cause.
 */
public class InterruptedIOException
    extends java.io.InterruptedIOException
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new exception for the given interruption.
     *
     * @param cause The interruption.
     */
    public InterruptedIOException(InterruptedException cause)
    {
        super(cause == null ? null : cause.getMessage());
        initCause(cause);
    }
}
