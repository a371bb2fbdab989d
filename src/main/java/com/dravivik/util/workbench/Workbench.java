package com.dravivik.util.workbench;

import com.dravivik.util.RuntimeContext;

import javax.swing.undo.UndoManager;

/**
 * The main window of the platform. It shows one perspective and offers the undo manager and the
 * runtime context shared by everything shown in it.
 */
public interface Workbench {

	/** @return the perspective shown in this workbench, or null before one is installed */
	public Perspective getPerspective();

	/** @return the undo manager that the Undo and Redo tools of this workbench work on */
	public UndoManager getUndoManager();

	/** @return the context through which views notify the user */
	public RuntimeContext getRuntimeContext();
}
