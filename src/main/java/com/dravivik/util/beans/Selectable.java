package com.dravivik.util.beans;

/**
 * Something (usually a view) that has a {@link Selection}.
 */
public interface Selectable {

	public Selection getSelection();

}
