/*
 * Holds the settings for one MediaServer and can be serialised and cloned. The server's
 * constructor reads the file, wide-link and URI access flags and the media directory paths from
 * it. By default, file access is allowed while wide links and URI access are refused.
 * cloneMediaServerConfig gives the copy its own media path array, so replacing entries in one
 * config does not alter the other.
 */
package com.dravivik.util.media.server;

import com.dravivik.util.net.AbstractServerConfig;

import java.io.Serializable;

public class MediaServerConfig extends AbstractServerConfig implements Serializable, Cloneable {

	private static final long serialVersionUID = 39469387469734L;

	private String serverName;

	private String userRegistryName;
	
	private String mediaCrateFilePath;
	
    private String[] mediaDirectoryPaths;

    private boolean allowFileAccess = true;

	private boolean allowWideLinks = false;

	private boolean allowURIAccess = false;

	private int maxStreamsPerClient = -1;

	public MediaServerConfig() {
		super();
	}
	
	/**
	 * Shows "null" when no server name has been set.
	 */
	public String toString() {
		return String.valueOf(serverName);
	}
	
	public MediaServerConfig cloneMediaServerConfig() throws CloneNotSupportedException {
		// The base clone is cast back to this class. Only the path array is copied here; the
		// String entries themselves are shared.
		MediaServerConfig clone = (MediaServerConfig) super.cloneAbstractServerConfig();
		String[] mediaDirClones = null;
		String[] mediaDirs = this.mediaDirectoryPaths;
		if (mediaDirs != null) {
			mediaDirClones = new String[mediaDirs.length];
			System.arraycopy(mediaDirs, 0, mediaDirClones, 0, mediaDirs.length);
		}
		clone.mediaDirectoryPaths = mediaDirClones;
		return clone;
	}

	public String getUserRegistryName() {
		return userRegistryName;
	}

	public void setUserRegistryName(String userRegistryName) {
		this.userRegistryName = userRegistryName;
	}

	public boolean isAllowWideLinks() {
		return allowWideLinks;
	}

	public void setAllowWideLinks(boolean allowWideLinks) {
		this.allowWideLinks = allowWideLinks;
	}

	public String[] getMediaDirectoryPaths() {
		return mediaDirectoryPaths;
	}

	/**
	 * Stores the caller's array without copying, so later edits to that array show through the
	 * getter.
	 */
	public void setMediaDirectoryPaths(String[] mediaDirectoryPaths) {
		this.mediaDirectoryPaths = mediaDirectoryPaths;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public int getMaxStreamsPerClient() {
		return maxStreamsPerClient;
	}

	public void setMaxStreamsPerClient(int maxStreamsPerClient) {
		this.maxStreamsPerClient = maxStreamsPerClient;
	}

	public boolean isAllowFileAccess() {
		return allowFileAccess;
	}

	public void setAllowFileAccess(boolean allowFileAccess) {
		this.allowFileAccess = allowFileAccess;
	}

	public boolean isAllowURIAccess() {
		return allowURIAccess;
	}

	public void setAllowURIAccess(boolean allowURIAccess) {
		this.allowURIAccess = allowURIAccess;
	}

	public String getMediaCrateFilePath() {
		return mediaCrateFilePath;
	}

	public void setMediaCrateFilePath(String mediaCrateFilePath) {
		this.mediaCrateFilePath = mediaCrateFilePath;
	}
	
}
