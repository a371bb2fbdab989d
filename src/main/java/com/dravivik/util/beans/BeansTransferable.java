package com.dravivik.util.beans;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A list of beans as a Transferable (JVM-local reference; a file list too when all beans are
 * files), and the reading of beans back out of any Transferable.
 */
class BeansTransferable implements Transferable {

	private static final Logger logger = Logger.getLogger(BeansTransferable.class.getName());

	private static DataFlavor uriListFlavor;

	private final List beans;
	private final ClipSource clipSource;

	BeansTransferable(Collection beans, ClipSource clipSource) {
		this.beans = new ArrayList(beans);
		this.clipSource = clipSource;
	}

	List getBeans() {
		return beans;
	}

	ClipSource getClipSource() {
		return clipSource;
	}

	private boolean isFileList() {
		if (beans.isEmpty()) {
			return false;
		}
		for (Iterator i = beans.iterator(); i.hasNext();) {
			if (!(i.next() instanceof File)) {
				return false;
			}
		}
		return true;
	}

	public DataFlavor[] getTransferDataFlavors() {
		if (isFileList()) {
			return new DataFlavor[] { BeanDropManager.getJavaJVMLocalObjectFlavor(), DataFlavor.javaFileListFlavor };
		}
		return new DataFlavor[] { BeanDropManager.getJavaJVMLocalObjectFlavor() };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		if (BeanDropManager.getJavaJVMLocalObjectFlavor().equals(flavor)) {
			return true;
		}
		return DataFlavor.javaFileListFlavor.equals(flavor) && isFileList();
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		return new ArrayList(beans);
	}

	/**
	 * Reads the beans of a Transferable into out: the objects of a JVM-local reference (a
	 * collection gives its elements), else the files of a file list or of a URI list.
	 * 
	 * @return false if the data could not be read
	 */
	static boolean readBeans(Transferable trans, Collection out) {
		if (trans == null) {
			return false;
		}
		try {
			if (trans instanceof BeansTransferable) {
				out.addAll(((BeansTransferable) trans).getBeans());
				return true;
			}
			DataFlavor local = BeanDropManager.getJavaJVMLocalObjectFlavor();
			if (trans.isDataFlavorSupported(local)) {
				Object data = trans.getTransferData(local);
				if (data instanceof Collection) {
					out.addAll((Collection) data);
				} else if (data != null) {
					out.add(data);
				}
				return true;
			}
			if (trans.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				Object data = trans.getTransferData(DataFlavor.javaFileListFlavor);
				if (data instanceof Collection) {
					out.addAll((Collection) data);
				}
				return true;
			}
			DataFlavor uris = getUriListFlavor();
			if (uris != null && trans.isDataFlavorSupported(uris)) {
				Object data = trans.getTransferData(uris);
				if (data != null) {
					StringTokenizer st = new StringTokenizer(data.toString(), "\r\n");
					while (st.hasMoreTokens()) {
						String line = st.nextToken().trim();
						if (line.startsWith("file:")) {
							out.add(new File(new URI(line)));
						}
					}
				}
				return true;
			}
		} catch (Exception e) {
			// For example data of another program, which is readable only after the drop was accepted.
			logger.log(Level.FINE, e.getMessage(), e);
		}
		return false;
	}

	private static synchronized DataFlavor getUriListFlavor() {
		if (uriListFlavor == null) {
			try {
				uriListFlavor = new DataFlavor("text/uri-list;class=java.lang.String");
			} catch (ClassNotFoundException e) {
				logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
		return uriListFlavor;
	}

}
