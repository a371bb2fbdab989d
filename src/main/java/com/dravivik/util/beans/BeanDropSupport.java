package com.dravivik.util.beans;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDragEvent;
import java.beans.beancontext.BeanContext;
import java.util.Collection;
import java.util.Iterator;

/**
 * Finds the beans carried by a drag or a drop and hands them to a target bean context. A target
 * that is a {@link TypeContext} takes only the types it supports.
 */
public class BeanDropSupport {

	public BeanDropSupport() {
	}

	/**
	 * Collects the beans of a drag in progress.
	 * 
	 * @return false if the data can't be read (yet)
	 */
	public boolean enumerateDropBeans(BeanContext target, DropTargetDragEvent event, Collection beans) {
		return enumerateDropBeans(target, event.getTransferable(), beans);
	}

	public boolean enumerateDropBeans(BeanContext target, Transferable trans, Collection beans) {
		return BeansTransferable.readBeans(trans, beans);
	}

	/**
	 * @return true if the target takes the bean
	 */
	public boolean acceptDropBean(BeanContext target, Object bean) {
		if (bean == null) {
			return false;
		}
		if (target instanceof TypeContext) {
			return ((TypeContext) target).supports(bean);
		}
		return true;
	}

	/**
	 * Adds every accepted bean to the target context.
	 */
	public void dropBeans(Collection beans, BeanContext target, int dropAction) {
		for (Iterator i = beans.iterator(); i.hasNext();) {
			Object bean = i.next();
			if (acceptDropBean(target, bean)) {
				target.add(bean);
			}
		}
	}

	Transferable createTransferable(Collection beans) {
		return new BeansTransferable(beans, null);
	}

}
