package com.dravivik.util.media.control;

/**
 * FileControlPanel also edits a TextControl, treating its text as the path.
 */
public interface TextControl extends Control
{
	/** Returns the text. */
	public String getText();
	/** Sets the text. */
	public void setText(final String text);
}
