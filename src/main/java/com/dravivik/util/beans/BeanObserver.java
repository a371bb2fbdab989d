package com.dravivik.util.beans;

/**
 * Something (usually a view) that takes beans handed to it, for example opened or dropped files.
 */
public interface BeanObserver {

	/**
	 * @param bean the bean
	 * @return true if the bean was taken
	 * @throws Exception if taking the bean failed
	 */
	public boolean addBean(Object bean) throws Exception;

}
