package com.dravivik.util.beans;

import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;

/**
 * The selected objects of a view and the edit operations on them (cut, copy, paste, remove), as
 * the Edit menu invokes them on the focused view's selection.
 */
public interface Selection {

	/**
	 * @return the amount of removed objects
	 */
	public int removeSelectedObjects();

	/**
	 * @return the amount of objects cut to the clipboard
	 */
	public int cutSelectedObjects();

	/**
	 * @return the amount of objects copied to the clipboard
	 */
	public int copySelectedObjects();

	public boolean isPasteSupported();

	/**
	 * @return the amount of pasted objects
	 */
	public int pasteObjects();

	public TreePath getSelectionPathAt(int index);

	/**
	 * @return a snapshot of the selected objects (never null)
	 */
	public Object[] getSelectedObjects();

	/**
	 * Adds a listener that is told when the selected objects change.
	 */
	public void addChangeListener(ChangeListener listener);

	public void removeChangeListener(ChangeListener listener);

}
