/*
 * An undo failure that carries the exception that caused it; the superclass has no cause
 * constructor, so getCause is overridden.
 */
package com.peltadex.waxlab.edit;

import javax.swing.undo.CannotUndoException;

public class WaxLabCannotUndoException
extends
	CannotUndoException
{
	private static final long serialVersionUID = 4644520490638352780L;
	private Throwable	cause;

	public WaxLabCannotUndoException(Throwable cause)
	{
		super();
		this.cause = cause;
	}

	public Throwable getCause()
	{
		return cause;
	}
}
