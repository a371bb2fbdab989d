package com.dravivik.util.media;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Read-only crate whose child crates and entries come from the library's MediaContext. Both lists
 * are built on first access and kept until refresh.
 */
public class DirectoryMediaCrate extends AbstractMediaCrate
{
	private final String path;
	private final boolean recursive;
	/**
	 * Null until the first access, and again after refresh. Guarded by this while being set.
	 */
	private transient List crates;
	private transient List entries;
	/**
	 * Thread currently building the list, or null. Guarded by this and waited on by other callers.
	 */
	private transient Thread crateInitThread;
	private transient Thread entryInitThread;
	
	public DirectoryMediaCrate(String id, String name, String path, boolean recursive)
	{
		super(id, name);
		this.path = path;
		this.recursive = recursive;
	}
	
	public DirectoryMediaCrate(AbstractMediaCrate par, String id, String name, String path, 
		boolean recursive)
	{
		this(id, name, path, recursive);
		setParent(par);
	}
	
	protected void setId(String id)
	{
		super.setId(id);
	}
	
	public void getEntries(Collection dst)
	{
		lazyInitEntries(dst);
	}
	
	public int getEntryCount()
	{
		int num;
		
		List list = initializedEntries();
		synchronized(list)
		{
			num = list.size();
		}
		return num;
	}

	public MediaCrateEntry getEntryAt(int index)
	{
		MediaCrateEntry entry;
		
		List list = initializedEntries();
		synchronized(list)
		{
			entry = (MediaCrateEntry)list.get(index);
		}
		return entry; 
	}

	public int getEntryIndex(MediaCrateEntry entry)
	{
		int num;
		
		List list = initializedEntries();
		synchronized(list)
		{
			num = list.indexOf(entry);
		}
		return num;
	}
	
	public void getCrates(Collection dst)
	{
		lazyInitCrates(dst);
	}
	
	public boolean isLeafCrate()
	{
		// This triggers crate enumeration. A non-recursive crate never gets children, so it is
		// always a leaf.
		return (getCrateCount() < 1);
	}
	
	public int getCrateCount()
	{
		int num;
		
		List list = initializedCrates();
		synchronized(list)
		{
			num = list.size(); 
		}
		return num;
	}

	public MediaCrate getCrateAt(int index)
	{
		MediaCrate crate;
		
		List list = initializedCrates();
		synchronized(list)
		{
			crate = (MediaCrate)list.get(index);
		}
		return crate; 
	}

	public int getCrateIndex(MediaCrate crate)
	{
		int num;
		
		List list = initializedCrates();
		synchronized(list)
		{
			num = list.indexOf(crate);
		}
		return num;
	}
	
	/**
	 * Builds crates at most once, with double-checked locking. Other threads wait while one thread
	 * enumerates. When dst is given, it is filled from the cache or from the new list.
	 */
	protected void lazyInitCrates(Collection dst)
	{
		// try shortcut
		List list = crates;
		if(list != null)
		{
			if(dst != null)
			{
				synchronized(list)
				{
					dst.addAll(list);
				}
			}
			return;
		}
		
		Thread thisThread = Thread.currentThread();
		synchronized(this)
		{
			// check if crates have been initialized in the mean time
			if(crates != null)
			{
				if(dst != null)
				{
					synchronized(crates)
					{
						dst.addAll(crates);
					}
				}
				return;
			}
			
			// make sure only one thread at a time can initialize
			if(thisThread == crateInitThread)
			{
				// The enumerating thread re-entering, for example from
				// enumerateDirectoryMediaCrates, would wait on itself forever, so it fails
				// instead.
				throw new IllegalStateException("Recursive invocation !");
			}
			// Interrupts do not end the wait; the interrupt flag is restored afterwards.
			boolean interrupted = false;
			while(crateInitThread != null)
			{
				try
				{
					wait();
				}
				catch(InterruptedException ex)
				{
					interrupted = true;
				}
			}
			if(interrupted)
			{
				thisThread.interrupt();
			}
			
			// check if initialization already been performed
			if(crates != null) 
			{ 
				if(dst != null)
				{
					synchronized(crates)
					{
						dst.addAll(crates);
					}
				}
				return; 
			}
			
			// remember initializer thread
			crateInitThread = thisThread;
		}
		
		// Enumeration runs outside the monitor. Other initializers are held back by
		// crateInitThread, not by the lock.
		List newCrates = new ArrayList();
		try
		{
			// enumerate direct child crates from media context
			if(recursive)
			{
				MediaLibrary lib = getLibrary();
				if(lib != null)
				{
					MediaContext ctx = lib.getContext();
					if(ctx != null)
					{
						ctx.enumerateDirectoryMediaCrates(this, newCrates);
						if(dst != null)
						{
							dst.addAll(newCrates);
						}
					}
				}
			}
		}
		finally
		{
			// Whatever was collected, even partially, is published and the waiters are released.
			// Any exception still propagates to the caller.
			synchronized(this)
			{
				// fill in crates (even if exception occured)
				crates = newCrates;
				
				// make it possible for other initializer threads
				// to proceed
				crateInitThread = null;
				notifyAll();
			}
		}
	}

	/**
	 * Same scheme as lazyInitCrates, but entries are enumerated whether or not the crate is
	 * recursive.
	 */
	protected void lazyInitEntries(Collection dst)
	{
		// try shortcut
		List list = entries;
		if(list != null)
		{
			if(dst != null)
			{
				synchronized(list)
				{
					dst.addAll(list);
				}
			}
			return;
		}
		
		Thread thisThread = Thread.currentThread();
		synchronized(this)
		{
			// check if entries have been initialized in the mean time
			if(entries != null)
			{
				if(dst != null)
				{
					synchronized(entries)
					{
						dst.addAll(entries);
					}
				}
				return;
			}
			
			// make sure only one thread at a time can initialize
			if(thisThread == entryInitThread)
			{
				throw new IllegalStateException("Recursive invocation !");
			}
			boolean interrupted = false;
			while(entryInitThread != null)
			{
				try
				{
					wait();
				}
				catch(InterruptedException ex)
				{
					interrupted = true;
				}
			}
			if(interrupted)
			{
				thisThread.interrupt();
			}
			
			// check if initialization already been performed
			if(entries != null) 
			{ 
				if(dst != null)
				{
					synchronized(entries)
					{
						dst.addAll(entries);
					}
				}
				return; 
			}
			
			// remember initializer thread
			entryInitThread = thisThread;
		}
		
		// enumerate crate entries from media context
		List newEntries = new ArrayList();
		try
		{
			MediaLibrary lib = getLibrary();
			if(lib != null)
			{
				MediaContext ctx = lib.getContext();
				if(ctx != null)
				{
					ctx.enumerateDirectoryMediaCrateEntries(this, newEntries);
					if(dst != null)
					{
						dst.addAll(newEntries);
					}
				}
			}
		}
		finally
		{
			synchronized(this)
			{
				// fill in entries (even if exception occured)
				entries = newEntries;
				
				// make it possible for other initializer threads
				// to proceed
				entryInitThread = null;
				notifyAll();
			}
		}
	}

	private List initializedCrates()
	{
		List list;
		do
		{
			lazyInitCrates(null);
			list = crates;
		}
		while(list == null);
		return list;
	}

	private List initializedEntries()
	{
		List list;
		do
		{
			lazyInitEntries(null);
			list = entries;
		}
		while(list == null);
		return list;
	}

	public void refresh()
	{
		// Clearing both caches makes the next access enumerate again. Listeners are notified while
		// this is locked.
		synchronized(this)
		{
			crates = null;
			entries = null;
			fireStructureChanged(this);
		}
	}
	
	public void loadAll()
	{
		// nothing more to load
	}
	
	public String toString()
	{
		return String.valueOf(path);
	}
	
	public String getPath()
	{
		return path;
	}

	public boolean isRecursive()
	{
		return recursive;
	}
	
	public void setName(String name)
	{
		super.setName(name);

		setDirty(true);
	}
	
	public void setDescription(String desc)
	{
		super.setDescription(desc);

		setDirty(true);
	}

	public boolean isReadOnly()
	{
		return true;
	}
	
	public boolean isDirty()
	{
		return false;
	}

	public void setDirty(boolean b)
	{
		// ignore
	}
	
	/**
	 * Path and recursive are shared. Parent, caches and init state are reset so the copy
	 * enumerates on its own.
	 */
	public MediaCrate cloneMediaCrate() throws CloneNotSupportedException
	{
		DirectoryMediaCrate clone = (DirectoryMediaCrate)clone();
		clone.setParent(null);
		clone.crates = null;			// will be lazy-initialized
		clone.entries = null;			// will be lazy-initialized
		clone.crateInitThread = null;	// reset initialization state
		clone.entryInitThread = null;	// reset initialization state
		return clone;
	}
}
