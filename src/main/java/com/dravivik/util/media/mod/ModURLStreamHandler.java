package com.dravivik.util.media.mod;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Handler of a "javamod:" URL that hands out one given stream, so that JavaMod, which reads
 * modules from URLs, can read a module from any InputStream.
 */
public class ModURLStreamHandler extends URLStreamHandler
{
	private final ModURLInputStream in;
	
	public ModURLStreamHandler(ModURLInputStream in) {
		this.in = in;
	}
	
	@Override
	protected URLConnection openConnection(URL url) throws IOException {
		return new URLConnection(url) {
			@Override
			public void connect() {
				connected = true;
			}
			
			@Override
			public InputStream getInputStream() {
				connect();
				return in;
			}
		};
	}
}
