package com.dravivik.util.swing;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A document listener that hands every kind of change to {@link #handle(DocumentEvent)}.
 */
public abstract class DocumentAdapter implements DocumentListener
{

	public void insertUpdate(DocumentEvent e)
	{
		handle(e);
	}

	public void removeUpdate(DocumentEvent e)
	{
		handle(e);
	}

	public void changedUpdate(DocumentEvent e)
	{
		handle(e);
	}

	protected abstract void handle(DocumentEvent e);

}
