/*
 * Lets callers use a remote media library over TCP through a bounded pool of logged-in
 * MediaConnection objects. Each operation borrows an entry with getConnection, delegates to its
 * connection, and returns it with releaseConnection; on a SocketException it disposes the entry
 * and tries again on another one, up to connectionRetries times. Stream-creating methods can keep
 * the entry checked out until the stream runs a PostReleaseConnection on close. New connections
 * come from createMediaConnection, which sends a hello, prompts for credentials through a
 * CallbackHandler from the platform LoginManager when none are cached, and caches the accepted
 * ones. The free list and the list of live entries are guarded by this object's monitor, and
 * notifyAll wakes callers waiting for a slot.
 */
package com.dravivik.util.media.library.remote;

import com.dravivik.util.LoginManager;
import com.dravivik.util.Platform;
import com.dravivik.util.media.MediaContext;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaResource;
import com.dravivik.util.media.SeekableStream;

import java.awt.Component;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Public operations may run on several threads at once; all pool state is read and written only
 * inside synchronized(this), and the same monitor carries the wait/notifyAll hand-off.
 */
public class MediaClient
	implements ProtocolConst
{
	private static final Logger logger = Logger.getLogger(MediaClient.class.getName());
	
	/**
	 * Limit on entries in the connections list, counting idle, in-use and still-connecting entries
	 * together; getConnection blocks once it is reached.
	 */
	public static final int DEFAULT_MAX_CONNECTIONS = 8;
	
	/**
	 * Counts retries after the first attempt, so with 3 a pooled operation makes up to four
	 * attempts, and only a SocketException triggers a retry.
	 */
	public static final int DEFAULT_CONNECT_RETRIES = 3;

	/**
	 * 30 seconds
	 */
	public static final int DEFAULT_CONNECT_TIMEOUT = 30000;
	
	/**
	 * 120 seconds (2 min)
	 */
	public static final int DEFAULT_LOGIN_TIMEOUT = 120000;
	
	/**
	 * 30 seconds
	 */
	public static final int DEFAULT_POOL_TIMEOUT = 30000;
	
	/**
	 * 256K
	 */
	public static final int DEFAULT_INPUT_BUFFER_SIZE = 256 * 1024;

	/**
	 * 32K
	 */
	public static final int DEFAULT_OUTPUT_BUFFER_SIZE = 32 * 1024;
	
	/**
	 * Node of the idle free list; an entry whose connection is null has been disposed and is
	 * ignored by releaseConnection.
	 */
	protected class PoolEntry
	{
		/**
		 * Link to the next idle entry while pooled; meaningless while the entry is checked out.
		 */
		protected PoolEntry next;
		/**
		 * Set once the server accepts the login and cleared by disposeConnection.
		 */
		protected MediaConnection connection;
	} // End of PoolEntry
	
	/**
	 * Returns the pool entry to the pool once the stream using it is closed.
	 */
	protected class PostReleaseConnection
		implements Runnable
	{
		/**
		 * Nulled on the first run so a repeated run cannot push the same entry onto the free list
		 * twice, which would make its next point to itself or hand one connection to two callers.
		 */
		private PoolEntry poolEntry;
		
		public PostReleaseConnection(PoolEntry poolEntry)
		{
			this.poolEntry = poolEntry;
		}
		
		@Override
		public void run()
		{	
			PoolEntry pe = poolEntry;
			if (logger.isLoggable(Level.FINER))
				logger.finer("PostReleaseConnection: " + pe);
			if (pe != null)
			{
				poolEntry = null;
				releaseConnection(pe);
			}
		}
	} // End of PostReleaseConnection
	
	private String name;
	
	private MediaContext context;
	
	/**
	 * Parent component for the login dialog created through the platform LoginManager.
	 */
	private Component parentComponent;

	/**
	 * Read each time a new connection is created, so it must be set before the first operation.
	 */
	private SocketAddress endpoint;	
	
	private String libraryName;
	
	private String defaultUserName;
	/**
	 * Credentials last accepted by the server, reused for every later connection without a prompt;
	 * both stay null until the first successful login.
	 */
	private String userName = null;
	/**
	 * Holds the password as big-endian UTF-16 bytes, two per character.
	 */
	private byte[] userPass = null;
	
	private boolean remoteDecoding;
	
	// Connection (pool) management
	private List connections;
	/**
	 * Head of the LIFO free list of idle entries linked through next; the connections list holds
	 * every live entry, and its size is what maxConnections limits.
	 */
	private PoolEntry pool;

	// Configuration
	private boolean shareStreamConnection;
	
	/**
	 * Milliseconds of one wait round in getConnection; when it expires the caller rechecks the
	 * pool and may wait again, so the timeout never fails the call.
	 */
	private int connectionPoolTimeout = DEFAULT_POOL_TIMEOUT;
	private int maxConnections = DEFAULT_MAX_CONNECTIONS;
	private int connectionRetries = DEFAULT_CONNECT_RETRIES;
	
	/**
	 * Used as the TCP connect timeout and also as the socket read timeout until the login phase
	 * starts.
	 */
	private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
	/**
	 * Read timeout while waiting for the login result; the user prompt happens inside this phase,
	 * after the hello is sent.
	 */
	private int loginTimeout = DEFAULT_LOGIN_TIMEOUT;
	private int socketTimeout = 0; // Socket infinite timeout
	
	private boolean keepAlive = true;
	private boolean tcpNoDelay = true;
	
	/**
	 * Both buffer sizes are raised to their defaults in createMediaConnection when set lower, so
	 * these settings can only enlarge buffers.
	 */
	private int inputBufferSize = DEFAULT_INPUT_BUFFER_SIZE;
	private int outputBufferSize = DEFAULT_OUTPUT_BUFFER_SIZE;
	
	
	/**
	 * No socket is opened here; connections are created lazily by the first operation that needs
	 * one.
	 */
	public MediaClient(String name, MediaContext context, Component parentComponent)
	{
		this.name = name;
		this.context = context;
		this.parentComponent = parentComponent;
	
		this.connections = new ArrayList(); // List<PoolEntry>
	}

	/**
	 * @return the name
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * @param name the name to set
	 */
	protected void setName(String name)
	{
		this.name = name;
	}

	/**
	 * @return the context
	 */
	public MediaContext getContext()
	{
		return this.context;
	}

	/**
	 * @param context the context to set
	 */
	protected void setContext(MediaContext context)
	{
		this.context = context;
	}
	
	@Override
	public String toString()
	{
		// Used in getConnection's log messages about waiting for a free connection.
		return super.toString() + "[name=" + this.name + ", endpoint=" + this.endpoint + ", library=" + this.libraryName + ", context=" + this.context +  "]";
	}

	/**
	 * @return the endpoint
	 */
	public SocketAddress getEndpoint()
	{
		return this.endpoint;
	}

	/**
	 * @param endpoint the endpoint to set
	 */
	public void setEndpoint(SocketAddress endpoint)
	{
		this.endpoint = endpoint;
	}
	
	/**
	 * @return the libraryName
	 */
	public String getLibraryName()
	{
		return this.libraryName;
	}

	/**
	 * @param libraryName the libraryName to set
	 */
	public void setLibraryName(String libraryName)
	{
		this.libraryName = libraryName;
	}

	/**
	 * @return the defaultUserName
	 */
	public String getDefaultUserName()
	{
		return this.defaultUserName;
	}

	/**
	 * @param defaultUserName the defaultUserName to set
	 */
	public void setDefaultUserName(String defaultUserName)
	{
		this.defaultUserName = defaultUserName;
	}

	/**
	 * @return the connectTimeout
	 */
	public int getConnectTimeout()
	{
		return this.connectTimeout;
	}

	/**
	 * @param connectTimeout the connectTimeout to set
	 */
	public void setConnectTimeout(int connectTimeout)
	{
		this.connectTimeout = connectTimeout;
	}

	/**
	 * @return the loginTimeout
	 */
	public int getLoginTimeout()
	{
		return this.loginTimeout;
	}

	/**
	 * @param loginTimeout the loginTimeout to set
	 */
	public void setLoginTimeout(int loginTimeout)
	{
		this.loginTimeout = loginTimeout;
	}

	/**
	 * @return the socketTimeout
	 */
	public int getSocketTimeout()
	{
		return this.socketTimeout;
	}

	/**
	 * @param socketTimeout the socketTimeout to set
	 */
	public void setSocketTimeout(int socketTimeout)
	{
		this.socketTimeout = socketTimeout;
	}

	/**
	 * @return the keepAlive
	 */
	public boolean isKeepAlive()
	{
		return this.keepAlive;
	}

	/**
	 * @param keepAlive the keepAlive to set
	 */
	public void setKeepAlive(boolean keepAlive)
	{
		this.keepAlive = keepAlive;
	}

	/**
	 * @return the tcpNoDelay
	 */
	public boolean isTcpNoDelay()
	{
		return this.tcpNoDelay;
	}

	/**
	 * @param tcpNoDelay the tcpNoDelay to set
	 */
	public void setTcpNoDelay(boolean tcpNoDelay)
	{
		this.tcpNoDelay = tcpNoDelay;
	}

	/**
	 * @return the shareStreamConnection
	 */
	public boolean isShareStreamConnection()
	{
		return this.shareStreamConnection; 
	}

	/**
	 * @param shareStreamConnection the shareStreamConnection to set
	 */
	public void setShareStreamConnection(boolean shareStreamConnection)
	{
		this.shareStreamConnection = shareStreamConnection;
	}

	/**
	 * @return the connectionPoolTimeout
	 */
	public int getConnectionPoolTimeout()
	{
		return this.connectionPoolTimeout;
	}

	/**
	 * @param connectionPoolTimeout the connectionPoolTimeout to set
	 */
	public void setConnectionPoolTimeout(int connectionPoolTimeout)
	{
		this.connectionPoolTimeout = connectionPoolTimeout;
	}

	/**
	 * @return the maxConnections
	 */
	public int getMaxConnections()
	{
		return this.maxConnections;
	}

	/**
	 * @param maxConnections the maxConnections to set
	 */
	public void setMaxConnections(int maxConnections)
	{
		// Lowering the limit closes nothing; it only stops new connections from being created
		// until enough are disposed.
		this.maxConnections = maxConnections;
	}
	
	public synchronized int getConnectionCount()
	{
		// Includes idle, in-use and reserved entries that are still connecting.
		return this.connections.size();
	}

	/**
	 * Retry pattern shared by all pooled operations. On a SocketException the entry is disposed,
	 * which nulls its connection so the finally's releaseConnection skips it, and the next round
	 * fetches another entry. With connectionRetries 3, failures at i = 0, 1 and 2 are retried and
	 * a failure at i = 3 is rethrown; other IOExceptions propagate at once, and the finally
	 * returns the entry to the pool.
	 */
	public boolean containsMediaEntry(MediaResource entry) throws IOException
	{
		for (int i=0; ; i++)
		{
			PoolEntry poolEntry = getConnection();
			try
			{
				return poolEntry.connection.containsMediaEntry(entry);
			}
			catch (SocketException err)
			{
				if (i >= this.connectionRetries)
					throw err;
				// Disposal frees a slot, so the next round may take another idle entry or create a
				// fresh connection instead of waiting.
				disposeConnection(poolEntry, err);
			}
			finally
			{
				releaseConnection(poolEntry);
			}
		}
	}
	
	public MediaEntry getMediaEntry(MediaResource entry, int entryFlags) throws IOException
	{
		for (int i=0; ; i++)
		{
			PoolEntry poolEntry = getConnection();
			try
			{
				return poolEntry.connection.getMediaEntry(entry, entryFlags);
			}
			catch (SocketException err)
			{
				if (i >= this.connectionRetries)
					throw err;
				disposeConnection(poolEntry, err);
			}
			finally
			{
				releaseConnection(poolEntry);
			}
		}
	}
	
	public void getMediaEntries(List crateEntryList, int off, int len, int flags, Collection dstMediaEntries) throws IOException
	{
		for (int i=0; ; i++)
		{
			PoolEntry poolEntry = getConnection();
			try
			{
				poolEntry.connection.getMediaEntries(crateEntryList, off, len, flags, dstMediaEntries);
				// Void operations return right after the delegate call to leave the retry loop;
				// the finally still releases the entry.
				return;
			}
			catch (SocketException err)
			{
				if (i >= this.connectionRetries)
					throw err;
				disposeConnection(poolEntry, err);
			}
			finally
			{
				releaseConnection(poolEntry);
			}
		}
	}
	
	public void putMediaEntry(MediaResource entry, MediaEntry srcMediaEntry) throws IOException
	{
		for (int i=0; ; i++)
		{
			PoolEntry poolEntry = getConnection();
			try
			{
				poolEntry.connection.putMediaEntry(entry, srcMediaEntry);
				return;
			}
			catch (SocketException err)
			{
				if (i >= this.connectionRetries)
					throw err;
				disposeConnection(poolEntry, err);
			}
			finally
			{
				releaseConnection(poolEntry);
			}
		}
	}
	
	public void setUserRating(MediaResource crateEntry, double rating) throws IOException
	{
		for (int i=0; ; i++)
		{
			PoolEntry poolEntry = getConnection();
			try
			{
				poolEntry.connection.setUserRating(crateEntry, rating);
				return;
			}
			catch (SocketException err)
			{
				if (i >= this.connectionRetries)
					throw err;
				disposeConnection(poolEntry, err);
			}
			finally
			{
				releaseConnection(poolEntry);
			}
		}
	}
	
	public void setUserComment(MediaResource crateEntry, String comment) throws IOException
	{
		for (int i=0; ; i++)
		{
			PoolEntry poolEntry = getConnection();
			try
			{
				poolEntry.connection.setUserComment(crateEntry, comment);
				return;
			}
			catch (SocketException err)
			{
				if (i >= this.connectionRetries)
					throw err;
				disposeConnection(poolEntry, err);
			}
			finally
			{
				releaseConnection(poolEntry);
			}
		}
	}
	
	/**
	 * Unless shareStreamConnection is set, the entry stays checked out for the life of the
	 * returned stream. A PostReleaseConnection is passed to the connection, and the finally skips
	 * the release once a non-null stream exists, so the entry comes back only when that action
	 * runs. With shareStreamConnection set, no close action is passed and the entry returns to the
	 * pool as soon as the stream is created.
	 */
	public InputStream createInputStream(MediaResource resource, boolean seek) throws IOException
	{
		for (int i=0; ; i++)
		{
			PoolEntry poolEntry = getConnection();
			boolean releaseNow = true;
			Runnable postCloseAction = null;
			// True means the finally releases the entry right away and the stream gets no close
			// action.
			boolean forceReleaseOnClose = this.shareStreamConnection;
			if (!forceReleaseOnClose)
				postCloseAction = new PostReleaseConnection(poolEntry);
			try
			{
				InputStream inputStream = poolEntry.connection.createInputStream(resource, seek, postCloseAction);
				// Only a returned stream takes over the entry; with null, or on an exception,
				// releaseNow stays true and the finally releases it.
				if (inputStream != null)
					releaseNow = forceReleaseOnClose;
				return inputStream;
			}
			catch (SocketException err)
			{
				if (i >= this.connectionRetries)
					throw err;
				disposeConnection(poolEntry, err);
			}
			finally
			{
				if (releaseNow)
					releaseConnection(poolEntry);
			}
		}
	}
	
	/**
	 * Same checkout and retry rules as createInputStream, returning an audio stream.
	 */
	public AudioInputStream createAudioInputStream(MediaResource resource, boolean seek) throws IOException, UnsupportedAudioFileException
	{
		for (int i=0; ; i++)
		{
			PoolEntry poolEntry = getConnection();
			boolean releaseNow = true;
			Runnable postCloseAction = null;
			boolean forceReleaseOnClose = this.shareStreamConnection;
			if (!forceReleaseOnClose)
				postCloseAction = new PostReleaseConnection(poolEntry);
			try
			{
				AudioInputStream audioInputStream = poolEntry.connection.createAudioInputStream(resource, seek, postCloseAction);
				if (audioInputStream != null)
					releaseNow = forceReleaseOnClose;
				return audioInputStream;
			}
			catch (SocketException err)
			{
				if (i >= this.connectionRetries)
					throw err;
				disposeConnection(poolEntry, err);
			}
			finally
			{
				if (releaseNow)
					releaseConnection(poolEntry);
			}
		}
	}
	
	/**
	 * Same as the overload above, with the target audio format passed through to the connection.
	 */
	public AudioInputStream createAudioInputStream(MediaResource resource, AudioFormat targetFormat, boolean seek) throws IOException, UnsupportedAudioFileException
	{
		for (int i=0; ; i++)
		{
			PoolEntry poolEntry = getConnection();
			boolean releaseNow = true;
			Runnable postCloseAction = null;
			boolean forceReleaseOnClose = this.shareStreamConnection;
			if (!forceReleaseOnClose)
				postCloseAction = new PostReleaseConnection(poolEntry);
			try
			{
				AudioInputStream audioInputStream = poolEntry.connection.createAudioInputStream(resource, targetFormat, seek, postCloseAction);
				if (audioInputStream != null)
					releaseNow = forceReleaseOnClose;
				return audioInputStream;
			}
			catch (SocketException err)
			{
				if (i >= this.connectionRetries)
					throw err;
				disposeConnection(poolEntry, err);
			}
			finally
			{
				if (releaseNow)
					releaseConnection(poolEntry);
			}
		}
	}
	
	/**
	 * Same checkout and retry rules as createInputStream, applied to a seekable stream built from
	 * an existing RemoteInputStream and a position.
	 */
	public SeekableStream createSeekableInputStream(RemoteInputStream stream, long position) throws IOException
	{
		for (int i=0; ; i++)
		{
			PoolEntry poolEntry = getConnection();
			boolean releaseNow = true;
			Runnable postCloseAction = null;
			boolean forceReleaseOnClose = this.shareStreamConnection;
			if (!forceReleaseOnClose)
				postCloseAction = new PostReleaseConnection(poolEntry);
			try
			{
				SeekableStream inputStream = poolEntry.connection.createSeekableInputStream(stream, position, postCloseAction);
				if (inputStream != null)
					releaseNow = forceReleaseOnClose;
				return inputStream;
			}
			catch (SocketException err)
			{
				if (i >= this.connectionRetries)
					throw err;
				disposeConnection(poolEntry, err);
			}
			finally
			{
				if (releaseNow)
					releaseConnection(poolEntry);
			}
		}
	}

	public RemoteMediaCrateInfo getCrateInfo(String crateId) throws IOException
	{
		for (int i=0; ; i++)
		{
			PoolEntry poolEntry = getConnection();
			try
			{
				return poolEntry.connection.getCrateInfo(crateId);
			}
			catch (SocketException err)
			{
				if (i >= this.connectionRetries)
					throw err;
				disposeConnection(poolEntry, err);
			}
			finally
			{
				releaseConnection(poolEntry);
			}
		}
	}
	
	/**
	 * A retry repeats the whole delegated call on another connection.
	 */
	protected void getSubCratesRecursive(RemoteMediaCrate parentCrate, RemoteMediaLibrary library) throws IOException
	{
		for (int i=0; ; i++)
		{
			PoolEntry poolEntry = getConnection();
			try
			{
				poolEntry.connection.getSubCratesRecursive(parentCrate, library);
				return;
			}
			catch (SocketException err)
			{
				if (i >= this.connectionRetries)
					throw err;
				disposeConnection(poolEntry, err);
			}
			finally
			{
				releaseConnection(poolEntry);
			}
		}
	}

	protected void getSubCrates(String parentId, RemoteMediaLibrary library, Collection dstCrates) throws IOException
	{
		for (int i=0; ; i++)
		{
			PoolEntry poolEntry = getConnection();
			try
			{
				poolEntry.connection.getSubCrates(parentId, library, dstCrates);
				return;
			}
			catch (SocketException err)
			{
				if (i >= this.connectionRetries)
					throw err;
				disposeConnection(poolEntry, err);
			}
			finally
			{
				releaseConnection(poolEntry);
			}
		}
	}
	
	protected void getCrateEntries(String locationId, RemoteMediaCrate crate, RemoteMediaLibrary library, Collection dstEntries) throws IOException
	{
		for (int i=0; ; i++)
		{
			PoolEntry poolEntry = getConnection();
			try
			{
				poolEntry.connection.getCrateEntries(locationId, crate, library, dstEntries);
				return;
			}
			catch (SocketException err)
			{
				if (i >= this.connectionRetries)
					throw err;
				disposeConnection(poolEntry, err);
			}
			finally
			{
				releaseConnection(poolEntry);
			}
		}
	}

	/**
	 * @return the connectionRetries
	 */
	public int getConnectionRetries()
	{
		return this.connectionRetries;
	}

	/**
	 * @param connectionRetries the connectionRetries to set
	 */
	public void setConnectionRetries(int connectionRetries)
	{
		this.connectionRetries = connectionRetries;
	}

	/**
	 * Takes a pooled connection, or creates a new one while below the limit,
	 * otherwise waits for a connection to be released.
	 */
	protected PoolEntry getConnection() throws IOException
	{
		// Loops until it returns; a wait timeout never ends it, only a pooled entry, a newly
		// created connection, an interrupt or a failure from createMediaConnection does.
		for (;;)
		{
			// Allocated outside the lock on each round and discarded when an idle entry is popped
			// or the caller waits.
			PoolEntry reserved = new PoolEntry();
			synchronized (this)
			{
				PoolEntry ce = this.pool;
				if (ce != null)
				{
					// Pops the most recently released entry, so the free list is used last in,
					// first out.
					this.pool = ce.next;
					return ce;
				}
				
				// Example: with maxConnections 8 and eight live entries, all busy because any idle
				// one was popped above, a ninth caller waits until releaseConnection,
				// disposeConnection or a failed creation calls notifyAll, or the timeout expires.
				if (this.connections.size() >= this.maxConnections)
				{
					if (logger.isLoggable(Level.FINE))
						logger.fine("Waiting for available media connection: " + this);
					try
					{
						wait(this.connectionPoolTimeout);
					}
					catch (InterruptedException err)
					{
						// Wrapped because the method declares only IOException; wait clears the
						// thread's interrupt flag when it throws.
						throw new RuntimeException(err);
					}
					if (logger.isLoggable(Level.FINE))
						logger.fine("Retry after waiting for available media connection: " + this);
					continue;
				}
				// Reserving the slot before connecting lets the slow connect and login run outside
				// the lock while concurrent callers still count it against the limit.
				this.connections.add(reserved);
			}
			
			boolean created = false;
			try
			{
				reserved.connection = createMediaConnection();
				created = true;
			}
			finally
			{
				// On any failure the reservation is dropped and waiters are woken so they can use
				// the freed slot.
				if (!created)
				{
					synchronized (this)
					{
						this.connections.remove(reserved);
						notifyAll();
					}
				}
			}
			return reserved;
		}
	}
	
	protected void releaseConnection(PoolEntry ce)
	{
		// Disposed entries are not pooled, which makes the release in the retry loops' finally
		// harmless after disposeConnection.
		if (ce.connection == null)
			return;
		synchronized (this)
		{
			// Pushes onto the free-list head; notifyAll wakes callers blocked in getConnection.
			ce.next = this.pool;
			this.pool = ce;
			notifyAll();
		}
	}
	
	protected void disposeConnection(PoolEntry ce, Throwable t)
	{
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "Dispose connection due to error: " + t, t);
		MediaConnection conn = ce.connection;
		// An entry already disposed is left alone, so a second call does nothing.
		if (conn == null)
			return;
		synchronized (this)
		{
			// A null connection marks the entry dead for releaseConnection; removing it from
			// connections frees a slot, and waiters are woken only when it was actually there.
			ce.next = null;
			ce.connection = null;
			synchronized (this)
			{
				if (this.connections.remove(ce))
					notifyAll();
			}
		}
		if (conn != null)
		{
			try
			{
				// Closed after leaving the monitor, so other threads are not held up by the close;
				// errors are logged, not thrown.
				conn.close();
			}
			catch (Exception e)
			{
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}
	
	protected CallbackHandler createCallbackHandler(SocketAddress endpoint, String libraryName)
	{
		LoginManager loginManager = Platform.getInstance().getLoginManager();
		
		// Create realm string
		String realm = "" + endpoint + "/" + libraryName;
		String dialogTitle = "Media Library Login";
		
		return loginManager.createCallbackHandler(realm, this.parentComponent, dialogTitle);
	}
	
	/**
	 * Connects and logs in to the media library, asking the user for
	 * credentials when none are known or the previous attempt failed.
	 */
	protected MediaConnection createMediaConnection() throws IOException
	{
		// Cached credentials are tried first, and the user is prompted when either part is
		// missing. A failed login on a connected socket loops back with the error shown in the
		// next prompt. A failed connect throws at once, and an exception from the prompt ends the
		// loop with the cancellation IOException.
		SocketAddress endpoint = getEndpoint();
		String libraryName = getLibraryName();

		String userName = this.userName;
		if (userName == null)
			userName = getDefaultUserName();
		
		byte[] userPass = this.userPass;
		
		Throwable lastError = null;
		retry_connect:
		for (;;)
		{
			Socket socket = null;
			boolean resultOK = false;
			try
			{
				socket = new Socket();
				// Set before connect so a read timeout already applies once connected; connect
				// itself uses the same value as its timeout.
				socket.setSoTimeout(this.connectTimeout);
				socket.setKeepAlive(this.keepAlive);
				socket.setTcpNoDelay(this.tcpNoDelay);
				
				socket.connect(endpoint, this.connectTimeout);
	
				InputStream rawInputStream = socket.getInputStream();
				DataInputStream inputStream = new DataInputStream(rawInputStream);
					
				OutputStream rawOutputStream = socket.getOutputStream();
				DataOutputStream outputStream = new DataOutputStream(rawOutputStream);
				
				byte rc;
				
				// Execute handshake
				{
					// Send hello with the library name
					outputStream.writeByte(RQ_CONNECT);
					// Hello layout: request byte, four-byte flags word sent as zero, then the
					// library name as length-prefixed modified UTF-8 from writeUTF.
					outputStream.writeInt(0); // Flags (reserved)
					outputStream.writeUTF(libraryName);
					outputStream.flush();
	
					// Use login timeout during login
					socket.setSoTimeout(this.loginTimeout);
				
					// Authorization
					if (userName == null || userPass == null)
					{
						// Need to clear password entered by user
						if (userPass != null)
						{
							Arrays.fill(userPass, (byte) 0);
							userPass = null;
						}
						
						List callbacks_ = new LinkedList(); // List<Callback> 
						
						// Add error text message
						TextOutputCallback errorOutputCallback = null;
						// lastError is only set after a failed attempt on a connected socket, so
						// the first prompt has no error line.
						if (lastError != null)
						{
							int messageType = TextOutputCallback.ERROR;
							String message = String.valueOf(lastError);
							errorOutputCallback = new TextOutputCallback(messageType, message);
						}						
						
						// Add info text message
						TextOutputCallback infoOutputCallback;
						{
							int messageType = TextOutputCallback.INFORMATION;
							String message = "Login to Media Library: " + endpoint + "/" + libraryName;
							infoOutputCallback = new TextOutputCallback(messageType, message);
						}
						
						// Add user name callback
						String promptText = "User Name";
						NameCallback nameCallback;
						String defaultUserName_ = getDefaultUserName();
						// Prefills the name field only when the default is non-empty.
						if (defaultUserName_ != null && defaultUserName_.length() > 0)
							nameCallback = new NameCallback(promptText, defaultUserName_);
						else
							nameCallback = new NameCallback(promptText);
						
						// Add password callback
						promptText = "Password";
						boolean echoPass = false;
						PasswordCallback passwordCallback = new PasswordCallback(promptText, echoPass);
			
						// Add callbacks to list
						callbacks_.add(infoOutputCallback);
						callbacks_.add(nameCallback);
						callbacks_.add(passwordCallback);
						// The error message, when present, comes last, after the info, name and
						// password callbacks.
						if (errorOutputCallback != null)
							callbacks_.add(errorOutputCallback);

						// Create callbacks array
						Callback[] callbacks = (Callback[]) callbacks_.toArray(new Callback[callbacks_.size()]);
						try
						{
							CallbackHandler callbackHandler = createCallbackHandler(endpoint, libraryName);
							// Blocks until the handler fills the callbacks; any exception from it
							// breaks out of the retry loop, and the finally below closes the
							// socket.
							callbackHandler.handle(callbacks);
							
							userName = nameCallback.getName();
							
							char[] pass = passwordCallback.getPassword();
							try
							{
								int passLen = pass == null ? 0 : pass.length;
								// Each character becomes two bytes, high byte first: 'A' (0x0041)
								// gives 0x00 then 0x41, so a five-character password yields ten
								// bytes. A null password gives an empty array.
								userPass = new byte[passLen * 2];
								if (passLen > 0)
								{
									int ofs = 0;
									for (int i = 0; i < passLen; i++)
									{
										char ch = pass[i];
										userPass[ofs++] = (byte) ((ch & 0xff00) >> 8);
										userPass[ofs++] = (byte) (ch & 0xff);
									}
								}
							}
							finally
							{
								// The returned character array is zeroed whether or not the
								// conversion finished.
								if (pass != null)
									Arrays.fill(pass, (char) 0);
							}
							
							// Stored so the next prompt prefills this name.
							setDefaultUserName(userName);
						}
						catch (Exception e)
						{
							logger.log(Level.SEVERE, e.getMessage(), e);
							break retry_connect;
						}
						finally
						{
							passwordCallback.clearPassword();
						}
					}
					boolean authenticated = false;
					try
					{
						// Set user name
						outputStream.writeUTF(userName);
						
						// Set user password
						int passLen = userPass == null ? 0 : userPass.length;
						// The password is sent as a four-byte length followed by the raw bytes; a
						// zero length sends no bytes.
						outputStream.writeInt(passLen);
						if (passLen > 0)
							outputStream.write(userPass, 0, passLen);
						
						outputStream.flush();
	
						// One reply byte decides the login; anything other than RC_SUCCESS becomes
						// an IOException handled by the retry logic below.
						rc = inputStream.readByte();
						if (rc != RC_SUCCESS)
							throw new IOException("Handshake failed with return code: " + rc);

						// Cached only after success, so later connections log in without
						// prompting.
						this.userName = userName;
						this.userPass = userPass;
						authenticated = true;
					}
					finally
					{
						if (!authenticated)
						{
							if (userPass != null)
							{
								// An array that is also this.userPass is not wiped, since the
								// cached credentials live there; nulling the local copy forces a
								// prompt on the next round.
								if (userPass != this.userPass)
									Arrays.fill(userPass, (byte) 0);
								userPass = null;
							}
						}
					}
				}
				// Normal traffic uses socketTimeout, where 0 lets reads block without limit.
				socket.setSoTimeout(this.socketTimeout);
				
				int inputBufSize = getInputBufferSize();
				// Example: after setInputBufferSize(64 * 1024) the connection still gets 256K.
				if (inputBufSize < DEFAULT_INPUT_BUFFER_SIZE)
					inputBufSize = DEFAULT_INPUT_BUFFER_SIZE;
				int outputBufSize = getOutputBufferSize();
				if (outputBufSize < DEFAULT_OUTPUT_BUFFER_SIZE)
					outputBufSize = DEFAULT_OUTPUT_BUFFER_SIZE;
				
				// Logger named by the connection class plus "-" plus this client's name, giving
				// each client's connections their own logger.
				Logger logger_ = Logger.getLogger(MediaConnection.class.getName() + "-" + this.name);
				
				MediaConnection connection = new MediaConnection(this.context, logger_, socket, inputStream, inputBufSize, outputStream, outputBufSize);
				
				if (logger.isLoggable(Level.FINE))
					logger.fine("MediaClient connected: " + connection);
				
				resultOK = true;
				return connection;
			}
			catch (IOException err)
			{
				logger.log(Level.SEVERE, err.getMessage(), err);
				// Retries only when the TCP connect succeeded, so a failure after connecting, such
				// as a rejected login, leads to a new prompt; a failed connect is rethrown with
				// endpoint and library in the message.
				boolean retryConnect = socket != null && socket.isConnected();
				if (retryConnect)
				{
					lastError = err;
					continue retry_connect;
				}
				
				throw new IOException("Failed to connect to media library " + endpoint + "/" + libraryName + ": " + err.getMessage());
			}
			finally
			{
				// Every path that does not return a connection, including the break from the
				// prompt, closes the socket.
				if (!resultOK)
				{
					if (socket != null)
						socket.close();
				}
			}
		}
		
		// Reached only through the break from a failed or cancelled credential prompt.
		throw new IOException("Connection cancelled on user request");
	}

	/**
	 * @return the remoteDecoding
	 */
	public boolean isRemoteDecoding()
	{
		return this.remoteDecoding;
	}

	/**
	 * @param remoteDecoding the remoteDecoding to set
	 */
	public void setRemoteDecoding(boolean remoteDecoding)
	{
		this.remoteDecoding = remoteDecoding;
	}

	/**
	 * @return the inputBufferSize
	 */
	public int getInputBufferSize()
	{
		return this.inputBufferSize;
	}

	/**
	 * @param inputBufferSize the inputBufferSize to set
	 */
	public void setInputBufferSize(int inputBufferSize)
	{
		this.inputBufferSize = inputBufferSize;
	}

	/**
	 * @return the outputBufferSize
	 */
	public int getOutputBufferSize()
	{
		return this.outputBufferSize;
	}

	/**
	 * @param outputBufferSize the outputBufferSize to set
	 */
	public void setOutputBufferSize(int outputBufferSize)
	{
		this.outputBufferSize = outputBufferSize;
	}

} // End of MediaClient
