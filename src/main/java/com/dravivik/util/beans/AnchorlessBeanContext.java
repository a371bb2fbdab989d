package com.dravivik.util.beans;

import java.beans.beancontext.BeanContextSupport;

/**
 * A bean context with no peer: a plain target for dropped beans. Subclasses override add(Object)
 * to take the beans.
 */
public class AnchorlessBeanContext extends BeanContextSupport {

	private static final long serialVersionUID = 1L;

	public AnchorlessBeanContext() {
		super();
	}

}
