package com.dravivik.util.media.library.m3u;

import com.dravivik.util.FileResource;
import com.dravivik.util.Resource;
import com.dravivik.util.URLResource;
import com.dravivik.util.media.DefaultMediaCrate;
import com.dravivik.util.media.DefaultMediaCrateEntry;
import com.dravivik.util.media.MediaCrate;
import com.dravivik.util.media.MediaCrateEntry;

import java.io.File;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A crate backed by one M3U file at path. Its entries are loaded on first access, and it never has
 * sub crates.
 */
public class M3uMediaCrate extends DefaultMediaCrate
{
	private static final Logger logger = Logger.getLogger (M3uMediaCrate.class.getName());
	
	private String path;
	
	private transient boolean corrupted;
	private transient Thread entryInitThread; // Lazy initialization in progress

	public M3uMediaCrate (String id, File crateFile)
	{
		// The name is the file name without its last extension, e.g. "mix.v2.m3u" gives "mix.v2".
		this (id, parseCrateNamePrefix(crateFile), crateFile.getPath());
	}
	
	public M3uMediaCrate (String id, String name, String crateFilePath)
	{
		super (id, name);
		this.path = crateFilePath;
		
		crates = null; // no subcrates
		// A null entries list means "not loaded yet". Every entry accessor below calls
		// lazyInitEntries first.
		entries = null; // lazy initialization of entries

	}
	protected void setId (String id)
	{
		super.setId (id);
	}
	
	public String getPath()
	{
		return path;
	}
	protected void setPath (String path)
	{
		this.path = path;
	}
	public String toString()
	{
		return String.valueOf (path);
	}
	
	
	public static String parseCrateNamePrefix (File crateFile)
	{
		String name = crateFile.getName();
		
		int x = name.lastIndexOf ('.');
		if (x>=0)
		{
			name = name.substring (0, x); // strip suffix
		}
		
		return name;
	}
	
	public void getEntries (Collection dst)
	{
		lazyInitEntries (dst);
	}
	public int getEntryCount()
	{
		lazyInitEntries (null);
		return super.getEntryCount();
	}
	public MediaCrateEntry getEntryAt (int index)
	{
		lazyInitEntries (null);
		return super.getEntryAt (index);
	}
	public int getEntryIndex (MediaCrateEntry entry)
	{
		lazyInitEntries (null);
		return super.getEntryIndex (entry);
	}
	public void addEntry (MediaCrateEntry entry)
	{
		lazyInitEntries (null);
		super.addEntry (entry);
	}
	public void insertEntryAt (MediaCrateEntry entry, int index)
	{
		lazyInitEntries (null);
		super.insertEntryAt (entry, index);
	}
	public MediaCrateEntry removeEntryAt (int index)
	{
		lazyInitEntries (null);
		return super.removeEntryAt (index);
	}
	public int removeEntry (MediaCrateEntry entry)
	{
		lazyInitEntries (null);
		return super.removeEntry (entry);
	}

	
	public int getCrateCount()
	{
		return 0; // No sub crates within M3U playlist....
	}
	public void getCrates (Collection dst)
	{
		// No sub crates within M3U playlist....
	}
	public void addCrate (MediaCrate crate)
	{
		throw new UnsupportedOperationException ("Sub crates not supported for M3U playlists");
	}
	public void insertCrateAt (MediaCrate crate, int index)
	{
		throw new UnsupportedOperationException ("Sub crates not supported for M3U playlists");
	}
	public MediaCrate newCrate (String id, String name)
	{
		return null; // Sub crates not supported on M3U playlists...., so return null
	}
	

	/**
	 * Loads the file at most once per instance. dst, if given, receives all entries, either copied
	 * from the loaded list or added as they are parsed.
	 */
	protected void lazyInitEntries (Collection dst)
	{
		if (entries != null)
		{
			// Nothing to do
			if (dst != null) // populate dest
			{
				synchronized (entries) {dst.addAll (entries);}
			}
			return;
		}

		final Thread thread = Thread.currentThread();
	
		ArrayList listEntries;
		
		synchronized (this)
		{
			if (entries != null)
			{
				// Fast check in synchronized block...
				if (dst != null)
				{
					synchronized (entries) {dst.addAll (entries);}
				}
				return;
			}
			
			// A callback into this crate during loading would otherwise wait forever on its own
			// thread.
			if (thread == entryInitThread)
			{
				// Recursion detected !
				throw new IllegalStateException ("Recursive invocation !");
			}
			// Interrupts are swallowed, so a waiter keeps waiting until the loading thread clears
			// entryInitThread.
			while (entryInitThread != null)
			{
				// Wait for completion
				try {this.wait();}
				catch (InterruptedException ignored) {}
			}
			// Re-checked after waking, because the loader has just published entries.
			if (entries != null)
			{
				// Another thread has just finished
				if (dst != null)
				{
					synchronized (entries) {dst.addAll (entries);}
				}
				return;					
			}
			// Kick-off of the M3U playlist processing (and loading of entries)
			// MUST reside within SYNCHRONIZED block to ensure mutual exclusion
			// between the threads and exactly one initialization on a single instance of M3uMediaCrate
			entryInitThread = thread;
			listEntries = null;
		}

		// Parsing runs outside the monitor, so saveCrate's corrupted check is not blocked while
		// the file loads.
		try
		{
			// IMPLEMENTATION NOTE: The new 'entries' MUST be assigned ONLY AFTER complete
			// population. Any synchronization between other place(s) than the finally block below
			// and this method will be impacted by this requirement !!
			listEntries = new ArrayList();
			File crateFile = new File (path);
			// A missing file or a directory gives an empty list and is not marked corrupted.
			if (crateFile.exists() && crateFile.isFile())
			{
				// Set before parsing, so any exception leaves the crate corrupted, and saveCrate
				// then refuses to overwrite the file.
				corrupted = true;
				// ...and then try to load contents ...
				try
				{
					M3uCrateFile m3uCrateFile = new M3uCrateFile();
					m3uCrateFile.readFrom (crateFile);
					
					int num = m3uCrateFile.getTrackCount();
					for (int i=0; i<num; i++)
					{
						M3uCrateFileTrack track = m3uCrateFile.getTrackAt (i);
						String path = track.getPath();
						
						Resource resource = getResource (path);
						if (resource != null)
						{
							DefaultMediaCrateEntry me = new DefaultMediaCrateEntry (this, resource);
							listEntries.add (me);
							
							if (dst != null)
							{
								// On a parse failure, dst and entries both keep the tracks read up
								// to that point.
								dst.add (me);
							}
						}
					}
					corrupted = false; // reflects whether m3u crate file was parsed correctly or not
				}
				catch (Exception e)
				{
					logger.log (Level.SEVERE, e.getMessage(), e);
				}
			}
		}
		finally
		{
			synchronized (this)
			{
				// assign the new list BEFORE completing other threads pending on 'entryInitThread' to be null...
				entries = listEntries;
				entryInitThread = null;
				this.notifyAll();
			}
		}
	}

	protected Resource getResource (String path)
	{
		if (path==null) return null;
		
		path = path.trim();
		if (path.length() < 1) return null;
		
		// Only http and https become URL resources. Malformed URLs and every other path fall back
		// to a file resource.
		if (path.startsWith("http:") || path.startsWith("https:"))
		{
			try
			{
				return new URLResource (new URL (path));
			}
			catch (MalformedURLException ignored) {} // will now try FileResource...
			
		}
		
		return new FileResource (new File (path));
	}
	
	public void saveCrate() throws IOException
	{
		// A clean crate is never written.
		if (!isDirty()) return; // Nothing to do !
		
		File file = new File (path);
		if (logger.isLoggable (Level.FINE))
		{
			logger.fine ("Saving M3U crate file: " + path);
		}
		
		synchronized (this)
		{
			if (corrupted)
			{
				// Thrown before isDirty is cleared, so the crate stays dirty.
				throw new StreamCorruptedException ("Existing crate file seems to be corrupted: " + path);
			}
		}
		// If entries were never loaded and the file exists, nothing is written, but the crate is
		// still marked clean. With no file and no entries, a header-only playlist is created.
		if (entries!=null || !file.exists())
		{
			if (file.exists() && file.isFile())
			{
				// PRESERVE the old file if it exists by renaming...
				// ...instead of just overwriting it at the end.
				File backupFile = new File (path + ".bak");
				if (logger.isLoggable (Level.FINER))
				{
					logger.finer ("Backup M3U crate file: " + file + " -> " + backupFile);
				}
				if (backupFile.exists())
				{
					if (!backupFile.delete())
					{
						throw new IOException ("Failed to delete old crate backup file: " + backupFile);
					}
				}
				if (!file.renameTo (backupFile))
				{
					throw new IOException ("Failed to rename old crate file: " + file + " -> " + backupFile);
				}
			}
			if (logger.isLoggable (Level.FINER))
			{
				logger.finer ("Writing M3U crate file: " + file);
			}
			M3uCrateFile crateFile = new M3uCrateFile();
			if (entries != null)
			{
				synchronized (entries)
				{
					int num = entries.size();
					
					for (int i=0; i<num; i++)
					{
						MediaCrateEntry entry = (MediaCrateEntry) entries.get (i);
						if (entry==null) continue;
						
						Resource resource = entry.getResource();
						
						if (resource != null)
						{
							// Comments are not kept, so #EXTINF lines in the original file are
							// lost on save.
							String comment = null;
							crateFile.addTrack (new M3uCrateFileTrack (resource.toString(), comment));
						}
					}
				}
			}
			// If writing fails at this point, the previous content survives only in the .bak file.
			crateFile.writeTo (file);
		}
		setDirty (false);
		
	}
	
}
