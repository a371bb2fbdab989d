/*
 * Builds a transferable for the beans through a BeanDropSupport and starts the drag with this
 * handler as its listener. Of the listener methods, only the end of the drop does anything: it
 * logs whether the drop succeeded.
 */
package com.dravivik.util.beans;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Starts the drag of a collection of beans (a JVM-local reference, and a file list when they are
 * files) and listens to the drag source.
 */
public class DefaultDragSourceHandler implements DragSourceListener {

	private static final Logger logger = Logger.getLogger(DefaultDragSourceHandler.class.getName());

	private BeanDropSupport beanDropSupport;

	public DefaultDragSourceHandler() {
	}

	public void setBeanDropSupport(BeanDropSupport beanDropSupport) {
		this.beanDropSupport = beanDropSupport;
	}

	public void startDrag(DragGestureEvent dge, Collection beans) {
		// Without a configured BeanDropSupport, each drag gets a fresh default one, so startDrag
		// works before setBeanDropSupport is called.
		BeanDropSupport support = beanDropSupport != null ? beanDropSupport : new BeanDropSupport();
		Transferable trans = support.createTransferable(beans);
		try {
			// With a null cursor the drag source picks its default drag cursor. A drag that cannot
			// start is logged and dropped, so the exception never reaches the gesture code.
			dge.startDrag(null, trans, this);
		} catch (InvalidDnDOperationException e) {
			logger.log(Level.WARNING, e.getMessage(), e);
		}
	}

	public void dragEnter(DragSourceDragEvent dsde) {
	}

	public void dragOver(DragSourceDragEvent dsde) {
	}

	public void dropActionChanged(DragSourceDragEvent dsde) {
	}

	public void dragExit(DragSourceEvent dse) {
	}

	public void dragDropEnd(DragSourceDropEvent dsde) {
		// The guard skips building the message string when FINE logging is off.
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("dragDropEnd: success=" + dsde.getDropSuccess());
		}
	}

}
