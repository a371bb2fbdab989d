package com.dravivik.util.beans;

import java.util.Iterator;

/**
 * A context that takes only beans of some types. {@link BeanDropSupport} asks it before dropping.
 */
public interface TypeContext {

	/**
	 * @return the supported types (Class objects)
	 */
	public Iterator getSupportedTypes();

	public boolean supports(Class type);

	public boolean supports(Object bean);

}
