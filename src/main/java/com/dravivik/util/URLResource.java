/*
 * Wraps a non-null URL as a Resource that reads straight from the URL and compares by the URL's
 * external form.
 */
package com.dravivik.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * A resource given by a URL.
 */
public class URLResource implements Resource {

	private final URL url;

	public URLResource(URL url) {
		if (url == null) {
			throw new NullPointerException("url");
		}
		this.url = url;
	}

	public boolean isFile() {
		// The protocol is matched in any letter case, so a FILE: URL counts as a file too.
		return "file".equalsIgnoreCase(url.getProtocol());
	}

	/** @return the file of a file: URL */
	public File getFile() throws IOException {
		if (!isFile()) {
			throw new IOException("Not a file: " + url);
		}
		// A file URL whose text is not a valid URI, such as one with an unescaped space, or whose
		// URI new File rejects, falls back to the raw URL path, which keeps any percent escapes
		// undecoded.
		try {
			return new File(url.toURI());
		} catch (URISyntaxException | IllegalArgumentException e) {
			return new File(url.getPath());
		}
	}

	public URI getURI() throws URISyntaxException {
		return url.toURI();
	}

	public URL getURL() {
		return url;
	}

	public InputStream createInputStream() throws IOException {
		return url.openStream();
	}

	public boolean equals(Object obj) {
		// Comparing external forms avoids URL.equals, which may resolve host names; hashCode uses
		// the same string so the two agree.
		return obj instanceof URLResource && ((URLResource) obj).url.toExternalForm().equals(url.toExternalForm());
	}

	public int hashCode() {
		return url.toExternalForm().hashCode();
	}

	public String toString() {
		return url.toExternalForm();
	}
}
