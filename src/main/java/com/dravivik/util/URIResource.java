/*
 * Wraps a non-null URI as a Resource that counts as a file only under the file scheme, in any
 * letter case, and reads through the URL made from the URI.
 */
package com.dravivik.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

/**
 * A resource given by a URI.
 */
public class URIResource implements Resource {

	private final URI uri;

	public URIResource(URI uri) {
		if (uri == null) {
			throw new NullPointerException("uri");
		}
		this.uri = uri;
	}

	public boolean isFile() {
		// equalsIgnoreCase is false for a null scheme, so a relative URI is never a file.
		return "file".equalsIgnoreCase(uri.getScheme());
	}

	/** @return the file of a file: URI */
	public File getFile() throws IOException {
		if (!isFile()) {
			throw new IOException("Not a file: " + uri);
		}
		return new File(uri);
	}

	public URI getURI() {
		return uri;
	}

	public URL getURL() throws MalformedURLException {
		// toURL throws IllegalArgumentException for a URI that is not absolute.
		return uri.toURL();
	}

	public InputStream createInputStream() throws IOException {
		return getURL().openStream();
	}

	public boolean equals(Object obj) {
		// Equality and hash follow URI.equals, so a URLResource of the same location is not equal
		// to this one.
		return obj instanceof URIResource && ((URIResource) obj).uri.equals(uri);
	}

	public int hashCode() {
		return uri.hashCode();
	}

	public String toString() {
		return uri.toString();
	}
}
