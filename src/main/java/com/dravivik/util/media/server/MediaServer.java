/*
 * Accepts client connections for one media library and serves its crates and resources. handshake
 * reads a connect request, protocol version, library name, user name and password from the socket,
 * then authenticates against userRegistry and replies with a status byte. On success it hands the
 * socket to a newly started MediaClientHandler that shares this server's library, context and
 * input manager. File and directory requests pass through checkFileAccess, which admits only paths
 * under a configured media directory, and crate lookups are delegated to MediaCrateHandler.
 */
package com.dravivik.util.media.server;

import com.dravivik.util.FileResource;
import com.dravivik.util.Resource;
import com.dravivik.util.URIResource;
import com.dravivik.util.media.MediaContext;
import com.dravivik.util.media.MediaCrate;
import com.dravivik.util.media.MediaLibrary;
import com.dravivik.util.media.library.CrateFileMediaCrate;
import com.dravivik.util.media.library.remote.ProtocolConst;
import com.dravivik.util.member.User;
import com.dravivik.util.member.UserRegistry;
import com.dravivik.util.net.AbstractServer;
import com.dravivik.util.net.Handshake;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MediaServer extends AbstractServer implements ProtocolConst {

	private static final Logger logger = Logger.getLogger(MediaServer.class.getName());

    private final MediaLibrary mediaLibrary;

	private final MediaContext mediaContext;

    private final UserRegistry userRegistry;

	private final MediaCrateHandler crateHandler;

	private final MediaInputManager inputManager;

	/**
	 * The socket options below are applied to each connection only after a successful handshake; a
	 * timeout of 0 means reads block without limit.
	 */
	private int socketTimeout = 0;

	private boolean keepAlive = true;

	private boolean tcpNoDelay = true;

    private int threadPriority = Thread.NORM_PRIORITY;

	private boolean allowFileAccess;

	private boolean allowWideLinks;

	private boolean allowURIAccess;
	
	/**
	 * Paths as configured, matched against absolute paths by getMediaDir.
	 */
	private Set mediaDirs; // set of directory paths

	/**
	 * Canonical forms of the same directories, matched by getCanonicalMediaDir when links are
	 * checked.
	 */
	private Set canonicalDirs; // set of canonical directory paths

	public MediaServer(String serverName, MediaServerConfig serverConfig, UserRegistry userRegistry, MediaLibrary mediaLibrary, MediaContext mediaContext, CrateFileMediaCrate rootCrate) {
		super(serverName, serverConfig);
		this.userRegistry = userRegistry;
		this.mediaLibrary = mediaLibrary;
		this.mediaContext = mediaContext;
		this.allowFileAccess = serverConfig.isAllowFileAccess();
		this.allowWideLinks = serverConfig.isAllowWideLinks();
		this.allowURIAccess = serverConfig.isAllowURIAccess();
		this.mediaDirs = new HashSet();
		this.canonicalDirs = new HashSet();
		String[] mediaDirPaths = serverConfig.getMediaDirectoryPaths();
		if (mediaDirPaths != null) {
			int num = mediaDirPaths.length;
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("Resolving " + num + " media directories for server: " + serverName);
			}
			for (int i = 0; i < num; i++) {
				String mediaDirPath = mediaDirPaths[i];
				if (mediaDirPath == null || mediaDirPath.length() < 1)
					continue;
				if (logger.isLoggable(Level.FINER)) {
					logger.finer("Resolving media directory: " + mediaDirPath);
				}
				// Kept here even if canonicalisation below fails, in which case the directory has
				// no entry in canonicalDirs.
				mediaDirs.add(mediaDirPath);
				try {
					File mediaDir = new File(mediaDirPath);
					String canonicalPath = mediaDir.getCanonicalPath();
					if (canonicalPath.length() > 0) {
						canonicalDirs.add(canonicalPath);
						if (logger.isLoggable(Level.FINE)) {
							logger.fine("Media directory: " + mediaDirPath + " => " + canonicalPath);
						}
					}
				} catch (IOException e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
		}
		this.crateHandler = new MediaCrateHandler(this, rootCrate);
		this.inputManager = new MediaInputManager();
	}

	protected boolean handshake(Handshake handshake) throws Exception {
		Socket socket = handshake.getSocket();
		if (logger.isLoggable(Level.FINER)) {
			logger.finer("handshake: " + socket);
		}
		String clientInfo = String.valueOf(socket.getRemoteSocketAddress());
		InputStream in = socket.getInputStream();
		DataInputStream dataIn = new DataInputStream(in);
		OutputStream out = socket.getOutputStream();
		DataOutputStream dataOut = new DataOutputStream(out);
		byte req = dataIn.readByte();
		// A wrong request byte or version ends the exchange without writing any reply.
		if (req != RQ_CONNECT) {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("Invalid connect request: " + req + " != " + RQ_CONNECT);
			}
			return false;
		}
		int ver = dataIn.readInt();
		if (ver != VERSION) {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("Invalid protocol version: " + ver + " != " + VERSION);
			}
			return false;
		}
		String libName = dataIn.readUTF(); // the library the client asks for: this server's name
		String userName = dataIn.readUTF();
		int pwLen = dataIn.readInt();
		// same length bound as the modified UTF-8 strings read above
		if (pwLen < 0 || pwLen > 0xFFFF) {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("Invalid password length: " + pwLen);
			}
			return false;
		}
		byte[] pw = new byte[pwLen];
		// An odd length leaves the last byte unused: pwLen 7 gives 3 chars from the first 6 bytes.
		// Example: bytes 0x00 0x41 decode to 'A'.
		int passLen = pwLen / 2;
		char[] pass = new char[passLen];
		try {
			dataIn.readFully(pw);
			int off = 0;
			// two bytes per password char, high byte first
			for (int i = 0; i < passLen; i++) {
				char c = (char) ((pw[off++] & 0xff) << 8);
				c |= (pw[off++] & 0xff);
				pass[i] = c;
			}
		} finally {
			// The raw bytes are zeroed even if readFully throws.
			Arrays.fill(pw, (byte) 0);
		}
		String userPass = new String(pass);
		// The char buffer is cleared once new String has copied its contents.
		Arrays.fill(pass, 0, passLen, (char) 0);
		Properties cred = new Properties();
		if (userName != null) {
			cred.setProperty("user", userName);
		}
		if (userPass != null) {
			cred.setProperty("pass", userPass);
		}
		User user = null;
		try {
			// A request for a library other than this server's name leaves user null, so it fails
			// like a bad password. An exception from authenticate is logged and also ends as a
			// failure.
			if (libName.equals(getName()))
				user = userRegistry.authenticate(cred);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		if (user == null) {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("handshake failed: socket=" + socket + ", userName=" + userName);
			}
			dataOut.writeByte(RC_FAILED);
			dataOut.flush();
			return false;
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.finer("handshake successful: socket=" + socket + ", userName=" + userName + ", user=" + user);
		}
		dataOut.writeByte(RC_SUCCESS);
		dataOut.flush();
		// The options are set after the success byte is flushed and before the handler starts
		// reading.
		socket.setSoTimeout(socketTimeout);
		socket.setKeepAlive(keepAlive);
		socket.setTcpNoDelay(tcpNoDelay);
		String threadName = getName() + "-" + clientInfo;
		// The handler goes on using the same data streams that carried the handshake.
		MediaClientHandler handler = new MediaClientHandler(this, socket, dataIn, dataOut, mediaLibrary, mediaContext, threadName, threadPriority, inputManager);
		handler.start();
		if (logger.isLoggable(Level.FINER)) {
			logger.finer("Client handler thread started for socket: " + socket);
		}
		return true;
	}

	public int getSocketTimeout() {
		return socketTimeout;
	}

	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
	}

	public boolean isKeepAlive() {
		return keepAlive;
	}

	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	public boolean isTcpNoDelay() {
		return tcpNoDelay;
	}

	public void setTcpNoDelay(boolean tcpNoDelay) {
		this.tcpNoDelay = tcpNoDelay;
	}

	public int getThreadPriority() {
		return threadPriority;
	}

	public void setThreadPriority(int threadPriority) {
		this.threadPriority = threadPriority;
	}

	protected Resource getResource(MediaClientHandler handler, String path) throws Exception {
		// A "file:" prefix selects the local path after its five characters, and "file:" alone
		// yields null. Any other path is treated as a URI.
		if (path.startsWith("file:")) {
			String filePath = path.substring(5);
			if (filePath.length() > 0) {
				File file = checkFileAccess(handler, filePath);
				if (logger.isLoggable(Level.FINER)) {
					logger.finer("getResource: filePath=" + filePath + " => " + file);
				}
				if (file != null) {
					return new FileResource(file);
				}
			}
			return null;
		} else {
			URI uri = checkURIAccess(handler, path);
			return (uri == null) ? null : new URIResource(uri);
		}
	}

	/**
	 * Only strict ancestors are tested: "/media/music/a.mp3" checks "/media/music", then "/media",
	 * then "", so a configured directory given by itself yields null. Matching is exact string
	 * equality, so a trailing separator in the configured path prevents any match.
	 */
	protected String getMediaDir(String path) {
		if (path == null || path.length() < 1)
			return null;
		do {
			int x = path.lastIndexOf(File.separatorChar);
			if (x < 0)
				return null;
			path = path.substring(0, x);
			if (mediaDirs.contains(path))
				return path;
			
		} while (true);
	}

	/**
	 * Uses the same upward search as getMediaDir, but against the canonical set.
	 */
	protected String getCanonicalMediaDir(String path) {
		if (path == null || path.length() < 1)
			return null;
		do {
			int x = path.lastIndexOf(File.separatorChar);
			if (x < 0)
				return null;
			path = path.substring(0, x);
			if (canonicalDirs.contains(path))
				return path;
			
		} while (true);
	}

	protected File checkFileAccess(MediaClientHandler handler, String path) throws Exception {
		if (!allowFileAccess) {
			return null;
		}
		// Normalising the absolute path removes "." and ".." segments before the media-directory
		// test, so "/media/music/../../etc/x" is tested as "/etc/x".
		File file = new File(normalizePath(new File(path).getAbsolutePath()));
		String absolutePath = file.getAbsolutePath();
		String mediaDir = getMediaDir(absolutePath);
		if (mediaDir == null) {
			logger.warning("Media directory not found for absolute path: " + absolutePath);
			return null;
		}
		// With wide links disallowed, a path whose canonical form differs, such as one through a
		// symbolic link, is accepted only if its real location also lies under a canonical media
		// directory. When the two forms agree, the earlier test is enough.
		if (!allowWideLinks) {
			String canonicalPath = file.getCanonicalPath();
			if (!canonicalPath.equals(absolutePath)) {
				String canonicalDir = getCanonicalMediaDir(canonicalPath);
				if (canonicalDir == null) {
					logger.warning("Media directory not found for canonical path: " + canonicalPath);
					return null;
				}
			}
		}
		return file;
	}

	/**
	 * Directories get exactly the file rules, with no check that the path is a directory.
	 */
	protected File checkDirectoryAccess(MediaClientHandler handler, String path) throws Exception {
		return checkFileAccess(handler, path);
	}

	/**
	 * Splits on the platform separator and rebuilds the path. Example with '/': "/a/./b/../c"
	 * gives segments "", "a", ".", "b", "..", "c"; the "." is dropped and ".." removes "b", so the
	 * result is "/a/c". ".." never removes the first segment, so "/.." becomes "/", because a
	 * single remaining segment gets a trailing separator.
	 */
	private static String normalizePath(String path) {
		char sep = File.separatorChar;
		List segs = new ArrayList();
		int start = 0;
		int len = path.length();
		for (int i = 0; i <= len; i++) {
			if (i == len || path.charAt(i) == sep) {
				String part = path.substring(start, i);
				start = i + 1;
				// A "." or ".." as the very first segment is kept, which happens only for relative
				// input.
				if (segs.size() > 0 && part.equals("."))
					continue;
				if (segs.size() > 0 && part.equals("..")) {
					if (segs.size() > 1)
						segs.remove(segs.size() - 1);
					continue;
				}
				segs.add(part);
			}
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < segs.size(); i++) {
			if (i > 0)
				sb.append(sep);
			sb.append((String) segs.get(i));
		}
		if (segs.size() == 1)
			sb.append(sep);
		return sb.toString();
	}

	protected URI checkURIAccess(MediaClientHandler handler, String path) throws Exception {
		if (!allowURIAccess) {
			return null;
		}
		URI uri = new URI(path);
		logger.warning("TODO checkURIAccess: " + path + " => " + uri);
		throw new UnsupportedOperationException("TODO checkURIAccess: " + path + " => " + uri);
	}

	/**
	 * crateHandler enumerates the crate tree on its first use.
	 */
	protected MediaCrate getMediaCrate(MediaClientHandler handler, String crateId) throws Exception {
		return crateHandler.getMediaCrate(handler, crateId);
	}

}
