/*
 * Serializable bean holding a socket address, a library name and a remote-decoding flag, each with
 * a plain getter and setter and no validation.
 */
package com.dravivik.util.media;

import java.io.Serializable;
import java.net.SocketAddress;

public class MediaEndpoint implements Serializable
{
	/**
	 * Pinned so that Java serialization uses this id instead of deriving one from the class shape.
	 */
	static final long serialVersionUID = 49867604970463975L;
	
	private SocketAddress socketAddress;
	private String libraryName;
	private boolean remoteDecoding;

	public SocketAddress getSocketAddress()
	{
		return socketAddress;
	}
	
	public void setSocketAddress(SocketAddress socketAddress)
	{
		this.socketAddress = socketAddress;
	}
	
	public String getLibraryName()
	{
		return libraryName;
	}

	public void setLibraryName(String libraryName)
	{
		this.libraryName = libraryName;
	}
	
	public boolean isRemoteDecoding()
	{
		return remoteDecoding;
	}
	
	public void setRemoteDecoding(boolean remoteDecoding)
	{
		this.remoteDecoding = remoteDecoding;
	}
}
