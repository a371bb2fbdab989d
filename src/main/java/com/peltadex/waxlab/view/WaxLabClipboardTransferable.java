package com.peltadex.waxlab.view;

import com.dravivik.util.beans.BeanDropManager;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Carries a copied line area ({@link WaxLabClipboardContent}) on the clipboard as a reference
 * inside this JVM. It owns its clipboard entry: when another entry replaces it, the content is
 * disposed.
 */
public class WaxLabClipboardTransferable implements Transferable, ClipboardOwner {
	private final WaxLabClipboardContent content;
	
	public WaxLabClipboardTransferable(WaxLabClipboardContent content) {
		this.content = content;
	}
	
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { BeanDropManager.getJavaJVMLocalObjectFlavor() };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return BeanDropManager.getJavaJVMLocalObjectFlavor().equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		return content;
	}

	public void lostOwnership(Clipboard clipboard, Transferable contents) {
		content.dispose();
	}
}
