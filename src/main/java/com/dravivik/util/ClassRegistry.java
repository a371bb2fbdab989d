package com.dravivik.util;

/**
 * The classes on the program's class path.
 */
public interface ClassRegistry {

	/** @return every top-level class on the class path, sorted by name */
	ClassDescriptor[] getClassDescriptors();

	/** @return the class of that name, loaded without initializing it */
	Class loadClass(String className) throws ClassNotFoundException;
}
