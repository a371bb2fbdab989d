/*
 * A redo failure that carries the exception that caused it; the superclass has no cause
 * constructor, so getCause is overridden.
 */
package com.peltadex.waxlab.edit;

import javax.swing.undo.CannotRedoException;

public class WaxLabCannotRedoException
extends
	CannotRedoException
{
	private static final long serialVersionUID = -4138195712779058086L;
	private Throwable	cause;

	public WaxLabCannotRedoException(Throwable cause)
	{
		super();
		this.cause = cause;
	}

	public Throwable getCause()
	{
		return this.cause;
	}
}
