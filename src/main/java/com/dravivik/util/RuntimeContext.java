package com.dravivik.util;

/**
 * The running program as seen by a component: it shows notices to the user.
 */
public interface RuntimeContext {

	/** Shows a notice to the user. */
	void notify(Object source, Object message);
}
