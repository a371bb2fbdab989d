/*
 * A serializable bean for an extension: its id, the id of the extension point it belongs to, and
 * its configuration node (see DefaultConfigNode). Its toString joins id and point id with '@', so
 * id "x" at point "p" gives "x@p".
 */
package com.dravivik.util;

import java.io.Serializable;

/**
 * Default extension bean.
 */
public class DefaultExtension implements Extension, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String extensionPointId;
	private DefaultConfigNode configNode;

	public DefaultExtension() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getExtensionPointId() {
		return extensionPointId;
	}

	public void setExtensionPointId(String extensionPointId) {
		this.extensionPointId = extensionPointId;
	}

	public DefaultConfigNode getConfigNode() {
		return configNode;
	}

	public void setConfigNode(DefaultConfigNode configNode) {
		this.configNode = configNode;
	}

	public String toString() {
		return id + "@" + extensionPointId;
	}
}
