package com.dravivik.util.beans;

import java.awt.datatransfer.DataFlavor;

/**
 * Data flavors shared by the clipboard and drag and drop of beans.
 */
public class BeanDropManager {

	private static final DataFlavor JAVA_JVM_LOCAL_OBJECT_FLAVOR = createLocalObjectFlavor();

	private BeanDropManager() {
	}

	private static DataFlavor createLocalObjectFlavor() {
		try {
			return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=java.lang.Object");
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the flavor of objects passed by reference inside this JVM
	 */
	public static DataFlavor getJavaJVMLocalObjectFlavor() {
		return JAVA_JVM_LOCAL_OBJECT_FLAVOR;
	}

}
