/*
 * Wraps another DirectoryMediaIndex and stores, for each directory, the names of its
 * subdirectories and files in a LibraryFile keyed by a FileResource for that directory. When the
 * stored timestamp matches the directory's, crates and entries are rebuilt from those names.
 * Otherwise the wrapped index enumerates into the shared SubCrates and FileEntries collectors.
 * These pass each item on to the caller and record its name, and the names are then saved.
 */
package com.dravivik.util.media.library.dir;

import com.dravivik.util.FileResource;
import com.dravivik.util.Resource;
import com.dravivik.util.media.DefaultMediaCrateEntry;
import com.dravivik.util.media.DirectoryMediaCrate;
import com.dravivik.util.media.DirectoryMediaIndex;
import com.dravivik.util.media.MediaCrateEntry;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.library.DirectoryCacheEntry;
import com.dravivik.util.media.library.LibraryFile;

import java.io.File;
import java.io.IOException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CachedDirectoryMediaIndex implements DirectoryMediaIndex
{
	private static final Logger logger = Logger.getLogger(CachedDirectoryMediaIndex.class.getName());
	private final DirectoryMediaIndex index;
	private final LibraryFile cacheLibraryFile;
	private final SubCrates subCrates;
	private final FileEntries fileEntries;

	/**
	 * Add-only sink: size is always 0 and iteration throws. Call setup before an enumeration, and
	 * getNames and then reset after it.
	 */
	protected static class SubCrates extends AbstractCollection
	{
		protected final List names = new LinkedList();
		protected Collection dst;
		public SubCrates()
		{
			super();
		}
		protected void setup(Collection dst)
		{
			this.dst = dst;
			this.names.clear();
		}
		protected List getNames(List list)
		{
			// Reuses the caller's list after clearing it, or makes one sized to the names, and
			// fills it with a copy of the recorded names.
			if ( list == null )
				list = new ArrayList(this.names.size());
			else
				list.clear();

			list.addAll(this.names);
			return list;
		}
		protected void reset()
		{
			this.dst = null;
			this.names.clear();
		}
		public boolean add(Object e)
		{
			final DirectoryMediaCrate crate = (DirectoryMediaCrate)e;
			// With a null dst only the name is recorded, which is how one enumeration refreshes
			// the other list.
			if ( this.dst != null )
				this.dst.add(crate);
			this.names.add(crate.getName());
			return true;
		}
		public int size()
		{
			return 0;
		}
		public Iterator iterator()
		{
			throw new UnsupportedOperationException();
		}
	}

	protected static class FileEntries extends AbstractCollection
	{
		protected final List names = new LinkedList();
		protected Collection dst;
		public FileEntries()
		{
			super();
		}
		protected void setup(Collection dst)
		{
			this.dst = dst;
			this.names.clear();
		}
		protected List getNames(List list)
		{
			if ( list == null )
				list = new ArrayList(this.names.size());
			else
				list.clear();

			list.addAll(this.names);
			return list;
		}
		protected void reset()
		{
			this.dst = null;
			this.names.clear();
		}
		public boolean add(Object e)
		{
			final MediaCrateEntry entry = (MediaCrateEntry)e;
			if ( this.dst != null )
				this.dst.add(entry);
			final Resource res = entry.getResource();
			// Entries whose resource is not a FileResource are still passed on, but their names
			// are not recorded, so a later cache hit rebuilds only file entries.
			if ( res != null && res instanceof FileResource )
			{
				final File file = ((FileResource)res).getFile();
				this.names.add(file.getName());
			}
			return true;
		}
		public int size()
		{
			return 0;
		}
		public Iterator iterator()
		{
			throw new UnsupportedOperationException();
		}
	}

	public CachedDirectoryMediaIndex(DirectoryMediaIndex index, LibraryFile cacheLibraryFile)
	{
		super();

		this.subCrates = new SubCrates();
		this.fileEntries = new FileEntries();

		if ( index == null )
			throw new NullPointerException("index");
		if ( cacheLibraryFile == null )
			throw new NullPointerException("cacheLibraryFile");

		this.index = index;
		this.cacheLibraryFile = cacheLibraryFile;
	}
	public void enumerateDirectoryMediaCrates(File dir, DirectoryMediaCrate crate, Collection dstSubCrates)
	{
		final FileResource resource = new FileResource(dir);
		DirectoryCacheEntry cache = getDirectoryCacheEntry(resource);
		if ( cache != null )
		{
			if ( isCacheValid(cache, dir) )
			{
				synchronized (cache)
				{
					final List list = cache.getCrateNames();
					// A cached null or empty list means the directory had no subdirectories when
					// scanned, so nothing is added.
					if ( list == null )
						return;

					final int num = list.size();
					if ( num < 1 )
						return;

					final boolean recursive = crate.isRecursive();
					final String subIdPrefix = crate.getId() + "/";
					final String subPathPrefix = crate.getPath() + File.separator;
					for (int i = 0; i < num; i++)
					{
						final String name = (String)list.get(i);
						final String subId = subIdPrefix + name;
						final String subPath = subPathPrefix + name;
						dstSubCrates.add(new DirectoryMediaCrate(crate, subId, name, subPath, recursive));
					}
				}
				return;
			}
		}
		else
		{
			cache = new DirectoryCacheEntry();
		}

		// On a miss or stale entry, the timestamp is stored before the rescan. Both name lists are
		// refreshed, though only dstSubCrates receives results here.
		cache.setPath(dir.getPath());
		cache.setLastModified(dir.lastModified());
		updateDirectoryCacheEntry(cache, dir, resource, crate, dstSubCrates, null);
	}

	public void enumerateDirectoryMediaCrateEntries(File dir, DirectoryMediaCrate crate, Collection dstCrateEntries)
	{
		final FileResource resource = new FileResource(dir);
		// Mirrors the crate lookup, rebuilding each entry as a FileResource for dir plus the
		// cached file name.
		DirectoryCacheEntry cache = getDirectoryCacheEntry(resource);
		if ( cache != null )
		{
			if ( isCacheValid(cache, dir) )
			{
				synchronized (cache)
				{
					final List list = cache.getEntryNames();
					if ( list == null )
						return;

					final int num = list.size();
					if ( num < 1 )
						return;

					for (int i = 0; i < num; i++)
					{
						final String name = (String)list.get(i);
						final File file = new File(dir, name);
						dstCrateEntries.add(new DefaultMediaCrateEntry(crate, new FileResource(file)));
					}
				}
				return;
			}
		}
		else
		{
			cache = new DirectoryCacheEntry();
		}

		cache.setPath(dir.getPath());
		cache.setLastModified(dir.lastModified());
		updateDirectoryCacheEntry(cache, dir, resource, crate, null, dstCrateEntries);
	}

	protected DirectoryCacheEntry getDirectoryCacheEntry(FileResource dir)
	{
		try
		{
			// A missing entry, one of another type, or any exception (which is logged) gives null,
			// which makes the caller rescan.
			final MediaEntry me = this.cacheLibraryFile.getMediaEntry(dir);
			if ( me == null || !(me instanceof DirectoryCacheEntry) )
				return null;
		
			return (DirectoryCacheEntry)me;
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
			return null;
		}
	}

	protected boolean isCacheValid(DirectoryCacheEntry cache, File dir)
	{
		// Only the directory's own timestamp is compared, and any difference counts as stale.
		if ( cache.getLastModified() != dir.lastModified() )
			return false;
		
		return true;
	}

	protected void updateDirectoryCacheEntry(DirectoryCacheEntry cache, File dir, FileResource res,
		DirectoryMediaCrate crate, Collection dstSubCrates, Collection dstCrateEntries)
	{
		if ( logger.isLoggable(Level.FINER) )
		{
			logger.finer("updateDirectoryCacheEntry: " + dir);
		}

		List crateNames = cache.getCrateNames();
		// The collectors are shared across calls, so each enumeration holds its collector's lock
		// for the whole setup, enumerate and reset sequence.
		synchronized (this.subCrates)
		{
			try
			{
				this.subCrates.setup(dstSubCrates);
				this.index.enumerateDirectoryMediaCrates(dir, crate, this.subCrates);
			}
			finally
			{
				// Runs in finally so the names are taken and the collector cleared even when the
				// wrapped index throws.
				crateNames = this.subCrates.getNames(crateNames);
				this.subCrates.reset();
			}
		}

		List entryNames = cache.getEntryNames();
		synchronized (this.fileEntries)
		{
			try
			{
				this.fileEntries.setup(dstCrateEntries);
				this.index.enumerateDirectoryMediaCrateEntries(dir, crate, this.fileEntries);
			}
			finally
			{
				entryNames = this.fileEntries.getNames(entryNames);
				this.fileEntries.reset();
			}
		}

		try
		{
			// A failure while storing is logged and not rethrown; the caller's collections have
			// already been filled.
			cache.setCrateNames(crateNames);
			cache.setEntryNames(entryNames);
			this.cacheLibraryFile.putMediaEntry(res, cache);
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	public void clearCache()
		throws IOException
	{
		this.cacheLibraryFile.removeAllMediaEntries();
	}
}
