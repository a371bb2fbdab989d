/*
 * Wraps a non-null File as a Resource: URI and URL come from File.toURI, and each
 * createInputStream opens a new stream the caller must close.
 */
package com.dravivik.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

/**
 * A resource in the file system.
 */
public class FileResource implements Resource {

	private final File file;

	public FileResource(File file) {
		if (file == null) {
			throw new NullPointerException("file");
		}
		this.file = file;
	}

	public boolean isFile() {
		return true;
	}

	public File getFile() {
		return file;
	}

	public URI getURI() {
		return file.toURI();
	}

	public URL getURL() throws MalformedURLException {
		return file.toURI().toURL();
	}

	public InputStream createInputStream() throws IOException {
		return new FileInputStream(file);
	}

	/**
	 * Equality follows File.equals, which compares the abstract paths, so a relative and an
	 * absolute path to the same file are not equal.
	 */
	public boolean equals(Object obj) {
		return obj instanceof FileResource && ((FileResource) obj).file.equals(file);
	}

	public int hashCode() {
		return file.hashCode();
	}

	public String toString() {
		return file.getPath();
	}
}
