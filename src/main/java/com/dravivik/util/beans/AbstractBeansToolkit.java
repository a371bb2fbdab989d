package com.dravivik.util.beans;

import com.dravivik.util.BeansToolkit;

import javax.swing.undo.UndoManager;

/**
 * The platform's beans toolkit: one clipboard manager, one drop support and one undo manager for
 * the whole program.
 */
public class AbstractBeansToolkit implements BeansToolkit {

	private final ClipboardManager clipboardManager = new ClipboardManager();
	private final BeanDropSupport beanDropSupport = new BeanDropSupport();
	private final UndoManager undoManager = new UndoManager();

	public AbstractBeansToolkit() {
	}

	public ClipboardManager getClipboardManager() {
		return clipboardManager;
	}

	public BeanDropSupport getBeanDropSupport() {
		return beanDropSupport;
	}

	public UndoManager getUndoManager() {
		return undoManager;
	}

}
