/*
 * A mutable node in a tree of media crates, holding an ordered list of child crates and an ordered
 * list of entries. Each list is guarded by synchronizing on the list itself. Every change marks
 * the crate dirty and then fires an insert or remove event after the list lock is released. A
 * child crate's parent link is set when it is added and cleared when it is removed. isDirty walks
 * down the tree, and clearing the flag cascades to every descendant.
 */
package com.dravivik.util.media;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class DefaultMediaCrate extends AbstractMediaCrate implements MutableMediaCrate {
	/**
	 * Raw lists that also serve as their own locks; crates is cast to AbstractMediaCrate on every
	 * read.
	 */
	protected List crates;
	protected List entries;
	
	/**
	 * Records only this crate's own changes; isDirty also consults the children.
	 */
	protected transient boolean dirty;

	
	
	public DefaultMediaCrate(String id, String name) {
		super(id, name);
		
		init();
	}
	
	/**
	 * Called by the constructor and again by cloneMediaCrate, so that a clone gets fresh lists
	 * instead of sharing the original's.
	 */
	protected void init() {
        this.crates = new ArrayList();
        this.entries = new ArrayList();
	}

	@Override
	protected void setId(String id) {
		super.setId(id);
		
		setDirty(true);
	}

	@Override
	public void setName(String name) {
		super.setName(name);
		
		setDirty(true);
	}

	@Override
	public void setDescription(String description) {
		super.setDescription(description);
		
		setDirty(true);
	}

	/**
	 * Copies a snapshot while holding the entries lock; a null dst is ignored.
	 */
	@Override
	public void getEntries(Collection dst) {
		if(dst != null) {
			synchronized(entries) {
				dst.addAll(entries);
			}
		}
	}
	
	@Override
	public int getEntryCount() {
		synchronized(entries) {
			return entries.size();
		}
	}

	@Override
	public MediaCrateEntry getEntryAt(int index) {
		synchronized(entries) {
			return (MediaCrateEntry)entries.get(index);
		}
	}

	@Override
	public int getEntryIndex(MediaCrateEntry e) {
		synchronized(entries) {
			return entries.indexOf(e);
		}
	}

	@Override
	public void addEntry(MediaCrateEntry e) {
		if(e == null) {
			throw new NullPointerException();
		}
		
		final int index;
		synchronized(entries) {
			// The size before the add is the new entry's position, and it is reported in the
			// event.
			index = entries.size();
			entries.add(e);
		}

		setDirty(true);
        // Events fire outside the lock, so listeners can call back into this crate.
        fireEntryInserted(this, e, index);
	}

	/**
	 * An out-of-range index makes List.add throw before the dirty flag or any event.
	 */
	@Override
	public void insertEntryAt(MediaCrateEntry e, int index) {
		if(e == null) {
			throw new NullPointerException();
		}
		
		synchronized(entries) {
			entries.add(index, e);
		}

		setDirty(true);
		fireEntryInserted(this, e, index);
	}

	@Override
	public MediaCrateEntry removeEntryAt(int index) {
		final MediaCrateEntry old;
		synchronized(entries) {
			old = (MediaCrateEntry)entries.remove(index);
		}

		setDirty(true);
		fireEntryRemoved(this, old, index);
        return old;
	}

	/**
	 * Returns -1 when the entry is absent (matched with equals), and then there is no dirty flag
	 * and no event.
	 */
	@Override
	public int removeEntry(MediaCrateEntry e) {
		final int index;
		synchronized(entries) {
			index = entries.indexOf(e);
			if(index >= 0) {
				entries.remove(index);
			}
		}
		
		if(index >= 0) {
			setDirty(true);
			fireEntryRemoved(this, e, index);
		}

		return index;
	}

	@Override
	public void getCrates(Collection dst) {
		if(dst != null) {
			synchronized(crates) {
				dst.addAll(crates);
			}
		}
	}

	@Override
	public boolean isLeafCrate() {
		// Only child crates count here; a crate holding entries but no sub-crates is still a leaf.
		return getCrateCount() < 1;
	}

	@Override
	public int getCrateCount() {
		synchronized(crates) {
			return crates.size();
		}
	}

	@Override
	public MediaCrate getCrateAt(int index) {
		synchronized(crates) {
			return (MediaCrate)crates.get(index);
		}
	}

	@Override
	public int getCrateIndex(MediaCrate c) {
		synchronized(crates) {
			return crates.indexOf(c);
		}
	}

	@Override
	public MediaCrate newCrate(String id, String name) {
		return new DefaultMediaCrate(id, name);
	}

	@Override
	public void addCrate(MediaCrate c) {
		if(c == null || !(c instanceof AbstractMediaCrate)) {
			throw new IllegalArgumentException("Unsupported child crate: "+c);
		}
		
		AbstractMediaCrate child = (AbstractMediaCrate)c;
		// The child is locked while its parent is checked and set, so two crates cannot both claim
		// it. The crates lock is taken only afterwards, never nested.
		synchronized(child) {
			MediaCrate parent = child.getParent();
			if(parent != null) {
				throw new IllegalArgumentException("Crate has already a parent: child="+child+", parent="+parent);
			}
			
			checkRecursiveChild(child);
			child.setParent(this);
		}
		
		final int index;
		synchronized(crates) {
			index = crates.size();
			crates.add(child);
		}
		
		setDirty(true);
        fireCrateInserted(this, child, index);
	}

	@Override
	public void insertCrateAt(MediaCrate c, int index) {
		if(c == null || !(c instanceof AbstractMediaCrate)) {
			throw new IllegalArgumentException("Unsupported child crate: "+c);
		}

		AbstractMediaCrate child = (AbstractMediaCrate)c;
		synchronized(child) {
			MediaCrate parent = child.getParent();
			if(parent != null) {
				throw new IllegalArgumentException("Crate has already a parent: child="+child+", parent="+parent);
			}
			
			checkRecursiveChild(child);
			child.setParent(this);
		}
		
		// The parent is set before the list insert, so a failing insert rethrows with no dirty
		// flag and no event.
		try {
			synchronized(crates) {
				crates.add(index, child);
			}
		} catch(RuntimeException ex) {
			// The child was not added, so its parent link is undone.
			synchronized(child) {
				if(child.getParent() == this) {
					child.setParent(null);
				}
			}
			throw ex;
		}

		setDirty(true);
        fireCrateInserted(this, child, index);
	}

	@Override
	public int removeCrate(MediaCrate c) {
		final int index;
		AbstractMediaCrate child = null;
		synchronized(crates) {
			index = crates.indexOf(c);
			if(index >= 0) {
				child = (AbstractMediaCrate)crates.remove(index);
			}
		}
		
		if(child != null) {
			synchronized(child) {
				// The link is cleared only if it still points here, so a link already moved to
				// another parent is left alone.
				if(child.getParent() == this) {
					child.setParent(null);
				}
			}

			setDirty(true);
			fireCrateRemoved(this, child, index);
		}

		return index;
	}

	@Override
	public MediaCrate removeCrateAt(int index) {
		AbstractMediaCrate child;
		synchronized(crates) {
			child = (AbstractMediaCrate)crates.remove(index);
		}

		if(child != null) {
			synchronized(child) {
				if(child.getParent() == this) {
					child.setParent(null);
				}
			}

			setDirty(true);
			fireCrateRemoved(this, child, index);
		}

		return child;
	}
	
	@Override
	public void refresh() {
		// noop.
	}

	@Override
	public void loadAll() {
	    if(crates == null) {
	        return;
	    }
        
        int index = 0;
        // The lock is held only for each lookup, so a child's loadAll runs unlocked. The size is
        // rechecked on every pass, so crates added meanwhile are visited, while a removal can
        // shift one crate past the index.
        for(;;) {
            final AbstractMediaCrate crate;
            synchronized(crates) {
                if(index >= crates.size()) {
                    break;
                }
                
                crate = (AbstractMediaCrate)crates.get(index);
            }
            
            crate.loadAll();
            index++;
        }
	}

    @Override
	public MediaCrate cloneMediaCrate() throws CloneNotSupportedException {
	    // Object.clone copies every field, including the dirty flag and the list references. init
	    // then replaces the lists, and clearing the parent makes the clone a detached root.
	    DefaultMediaCrate clone = (DefaultMediaCrate)clone();
		
		//
		// reset some internal fields.
		//
		clone.init();
		clone.setParent(null);
		
		//
		// manually Deep copy some fields.
		//
		List cloneCrates = clone.crates;
		if(cloneCrates != null) {
			synchronized(crates) {
				for(Iterator i=crates.iterator(); i.hasNext();) {
					MediaCrate subCrate = (MediaCrate)i.next();
					MediaCrate subClone = subCrate.cloneMediaCrate();
					// Sub-clones that are not AbstractMediaCrate are added without a parent link.
					if(subClone instanceof AbstractMediaCrate) {
					    AbstractMediaCrate amc = (AbstractMediaCrate)subClone;
						amc.setParent(clone);
					}
					
					cloneCrates.add(subClone);
				}
			}
		}
		
		List cloneEntries = clone.entries;
		if(cloneEntries != null) {
			synchronized(entries) {
				for(Iterator it=entries.iterator(); it.hasNext();) {
					MediaCrateEntry mce = (MediaCrateEntry)it.next();
					// Entries are recreated to point at the clone and keep the same resource.
					cloneEntries.add(new DefaultMediaCrateEntry(clone, mce.getResource()));
				}
			}
		}
		
		return clone;
	}

	/**
	 * The crates lock stays held while each child checks its own subtree.
	 */
	@Override
	public boolean isDirty() {
		synchronized(this) {
			if(this.dirty) {
				return true;
			}
		}

		if(crates != null) {
			synchronized(crates) {
				int num = crates.size();
				for(int i=0; i<num; ++i) {
					AbstractMediaCrate crate = (AbstractMediaCrate)crates.get(i);
					if(crate.isDirty()) {
						return true;
					}
				}
			
				return false;
			}
		}
		
		return false;
	}

	@Override
	public void setDirty(boolean dirty) {
		synchronized(this) {
			this.dirty = dirty;
		}
		
		// Setting true marks only this crate, since isDirty finds it by walking down. Setting
		// false also clears every descendant: for example, a parent cleared while its child is
		// dirty leaves both clean.
		if(dirty) {
			return;
		}
		
		if(crates != null) {
			synchronized(crates) {
				int num = crates.size();
				for(int i=0; i<num; ++i) {
					AbstractMediaCrate crate = (AbstractMediaCrate)crates.get(i);
					crate.setDirty(false);
				}
			}
		}
	}
	
	@Override
	public boolean isReadOnly() {
		return false;
	}
}
