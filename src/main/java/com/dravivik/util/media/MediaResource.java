/*
 * Identifies a resource by its owning library and a path within that library, and reads its bytes
 * by delegating back to that library. It reports no file, URI or URL, so createInputStream is the
 * only way to reach its content.
 */
package com.dravivik.util.media;

import com.dravivik.util.Resource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class MediaResource implements Resource
{
	private final MediaLibrary library;
	private final String path;
	
	public MediaResource(MediaLibrary library, String path) 
	{
	    super();
	    
	    // Both parts are required: a null library or path throws at construction, so the getters
	    // and toString never see null.
	    if(library == null || path == null)
	    {
	    	throw new NullPointerException();
	    }
	    
	    this.library = library;
	    this.path = path;
    }

	public MediaLibrary getLibrary() 
	{
    	return library;
    }

	public String getPath() 
	{
    	return path;
    }

	public String toString() 
	{
		// Renders as the library's string form, a hash sign, then the path.
		return library + "#" + path;
    }

	public boolean isFile() 
	{
		return false;
    }

	public File getFile() throws IOException 
	{
		return null;
    }

	public URI getURI() throws IOException, URISyntaxException 
	{
		return null;
    }

	public URL getURL() throws IOException, MalformedURLException 
	{
		return null;
    }

	/**
	 * Passes this resource back to its own library, which resolves the path.
	 */
	public InputStream createInputStream() throws IOException 
	{
    	return library.createInputStream(this);
    }
}
