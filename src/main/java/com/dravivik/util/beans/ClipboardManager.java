package com.dravivik.util.beans;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Puts transferables and beans on the clipboard and reads them back. Beans stay references inside
 * this JVM; the system clipboard is used where there is one, so that text (paths) reaches other
 * programs too.
 */
public class ClipboardManager {

	private static final Logger logger = Logger.getLogger(ClipboardManager.class.getName());

	private Clipboard clipboard;

	/** the beans this manager put on the clipboard, while they are still there */
	private BeansTransferable current;

	public ClipboardManager() {
	}

	protected synchronized Clipboard getClipboard() {
		if (clipboard == null) {
			if (!GraphicsEnvironment.isHeadless()) {
				try {
					clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				} catch (Exception e) {
					logger.log(Level.FINE, e.getMessage(), e);
				}
			}
			if (clipboard == null) {
				clipboard = new Clipboard("beans");
			}
		}
		return clipboard;
	}

	public void setContents(final Transferable contents, final ClipboardOwner owner) {
		synchronized (this) {
			current = contents instanceof BeansTransferable ? (BeansTransferable) contents : null;
		}
		getClipboard().setContents(contents, new ClipboardOwner() {
			public void lostOwnership(Clipboard clipboard, Transferable transferable) {
				synchronized (ClipboardManager.this) {
					if (current == contents) {
						current = null;
					}
				}
				if (owner != null) {
					owner.lostOwnership(clipboard, transferable);
				}
			}
		});
	}

	/**
	 * Puts the beans on the clipboard. The source (may be null) is told of each bean handed out
	 * by {@link #getObjects()}.
	 */
	public void setContents(Collection beans, ClipboardOwner owner, ClipSource source) {
		setContents(new BeansTransferable(beans, source), owner);
	}

	/**
	 * @return the current contents, or null
	 */
	public Transferable getTransferable() {
		return getClipboard().getContents(this);
	}

	/**
	 * @return the beans on the clipboard (files for a file list), empty if there are none
	 */
	public Collection getObjects() {
		Transferable trans = getTransferable();
		List objects = new ArrayList();
		BeansTransferable.readBeans(trans, objects);
		BeansTransferable own;
		synchronized (this) {
			own = current;
		}
		if (own != null) {
			ClipSource source = own.getClipSource();
			if (source != null) {
				int action = source.getClipAction();
				for (Iterator i = objects.iterator(); i.hasNext();) {
					source.objectTransferred(i.next(), action);
				}
			}
		}
		return objects;
	}

}
