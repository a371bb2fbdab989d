/*
 * Lists a directory through filename filters, sorts the result with a comparator, and builds
 * DirectoryMediaCrate objects for subdirectories and DefaultMediaCrateEntry objects for files. By
 * default, subdirectory and regular-file filters are used and paths are ordered without regard to
 * case. Filters and comparator can also be supplied. Nothing is cached, so clearCache does
 * nothing.
 */
package com.dravivik.util.media.library.dir;

import com.dravivik.util.FileResource;
import com.dravivik.util.media.DefaultMediaCrateEntry;
import com.dravivik.util.media.DirectoryMediaCrate;
import com.dravivik.util.media.DirectoryMediaIndex;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

public class DefaultDirectoryMediaIndex implements DirectoryMediaIndex
{
	protected static final DefaultSubDirFilter DEFAULT_SUBDIR_FILTER = new DefaultSubDirFilter();
	protected static final DefaultFilenameFilter DEFAULT_FILENAME_FILTER = new DefaultFilenameFilter();
	protected static final DefaultFileComparator DEFAULT_FILE_COMPARATOR = new DefaultFileComparator();

	protected final FilenameFilter subDirFilter;
	protected final FilenameFilter filenameFilter;
	protected final Comparator fileComparator;

	protected static class DefaultSubDirFilter implements FilenameFilter
	{
		public boolean accept(File dir, String name)
		{
			final File subDir = new File(dir, name);
			if ( !subDir.exists() )
				return false;

			if ( !subDir.isDirectory() )
				return false;

			return true;
		}
	}

	protected static class DefaultFilenameFilter implements FilenameFilter
	{
		public boolean accept(File dir, String name)
		{
			final File file = new File(dir, name);
			if ( !file.exists() )
				return false;

			if ( !file.isFile() )
				return false;

			return true;
		}
	}

	protected static class DefaultFileComparator implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			// Files from one directory share a parent prefix, so the order follows their names;
			// for example, b.mp3 sorts before C.mp3.
			return ((File)o1).getPath().compareToIgnoreCase(((File)o2).getPath());
		}
	}

	public DefaultDirectoryMediaIndex()
	{
		super();

		this.subDirFilter = DEFAULT_SUBDIR_FILTER;
		this.filenameFilter = DEFAULT_FILENAME_FILTER;
		this.fileComparator = DEFAULT_FILE_COMPARATOR;
	}

	public DefaultDirectoryMediaIndex(FilenameFilter subDirFilter, FilenameFilter filenameFilter, Comparator fileComparator)
	{
		super();

		// Stored as given; File.listFiles with a null filter accepts every name, and Arrays.sort
		// with a null comparator uses File's natural ordering.
		this.subDirFilter = subDirFilter;
		this.filenameFilter = filenameFilter;
		this.fileComparator = fileComparator;
	}

	protected final FilenameFilter getSubDirFilter()
	{
		return this.subDirFilter;
	}

	protected final FilenameFilter getFilenameFilter()
	{
		return this.filenameFilter;
	}

	protected final Comparator getFileComparator()
	{
		return this.fileComparator;
	}

	public void enumerateDirectoryMediaCrates(File dir, DirectoryMediaCrate crate, Collection dstSubCrates)
	{
		final File[] subDirs = dir.listFiles(this.subDirFilter);
		// listFiles returns null when dir is not a directory or cannot be read, and then nothing
		// is added.
		if ( subDirs == null )
			return;

		final int num = subDirs.length;
		if ( num < 1 )
			return;

		Arrays.sort(subDirs, 0, num, this.fileComparator);
		final boolean recursive = crate.isRecursive();
		// A child id is the parent id, a slash and the subdirectory name. Its path comes from the
		// File, and it inherits the parent's recursive flag.
		final String subIdPrefix = crate.getId() + "/";

		for (int i = 0; i < num; i++)
		{
			final File sub = subDirs[i];
			if ( sub == null )
				continue;

			final String name = sub.getName();
			final String subId = subIdPrefix + name;
			dstSubCrates.add(new DirectoryMediaCrate(crate, subId, name, sub.getPath(), recursive));
		}
	}

	public void enumerateDirectoryMediaCrateEntries(File dir, DirectoryMediaCrate crate, Collection dstCrateEntries)
	{
		final File[] files = dir.listFiles(this.filenameFilter);
		if ( files == null )
			return;

		final int num = files.length;
		if ( num < 1 )
			return;

		// Sorting before adding gives the destination a stable order on each call.
		Arrays.sort(files, 0, num, this.fileComparator);
		for (int i = 0; i < num; i++)
		{
			final File file = files[i];
			if ( file == null )
				continue;

			dstCrateEntries.add(new DefaultMediaCrateEntry(crate, new FileResource(file)));
		}
	}
	public void clearCache()
		throws IOException
	{
	}
}
