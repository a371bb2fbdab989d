package com.dravivik.util;

/**
 * A class known to the {@link ClassRegistry}, described by name without loading it.
 */
public interface ClassDescriptor {

	/** @return the fully qualified class name */
	String getClassName();

	/** @return the class, loaded without initializing it */
	Class getDescribedClass() throws ClassNotFoundException;
}
