package com.dravivik.util;

/**
 * A component that edits a document: it can tell whether it has unsaved changes and save them.
 */
public interface Editor {

	void setEditorContext(EditorContext context);

	boolean isDirty() throws Exception;

	void save() throws Exception;
}
