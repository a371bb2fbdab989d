package com.dravivik.util;

import java.io.File;
import java.util.Iterator;

import javax.swing.Icon;

/**
 * A kind of file: name, icon, extensions, and whether a file is of this kind.
 */
public interface FileType {

	String getName();

	/** @param iconKind the icon size or variant wanted */
	Icon getIcon(int iconKind);

	Icon getIcon(File file, int iconKind);

	/** @return the main file extension */
	String getFileExtension();

	String[] getFileExtensions();

	/** @return the name of the file as shown to the user */
	String getFileName(File file);

	boolean matches(File file);

	String[] getCustomizerClassNames();

	/** @return the actions that open a file of this kind */
	Iterator getOpenWithActions(File file);
}
