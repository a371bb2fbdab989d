package com.dravivik.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * A readable resource: a file, a URL or a URI. {@code toString()} gives the bare path, URL or URI, and
 * two resources of the same kind and location are equal.
 */
public interface Resource {

	boolean isFile();

	File getFile() throws IOException;

	URI getURI() throws IOException, URISyntaxException;

	URL getURL() throws IOException, MalformedURLException;

	InputStream createInputStream() throws IOException;
}
