/*
 * Keeps an ordered list of editor items for a line model and tells registered listeners when an
 * item is added, removed or changed. An item may belong to only one model, and it records that
 * model as its parent. Item changes and property changes mark the model dirty, and flush writes a
 * dirty model to its resource file and then clears the flag. The model's length is worked out on
 * each call from the last item in the list: that item's start time plus its own model's time
 * length. Methods that touch the item list lock the model, so listeners are called while that lock
 * is held.
 */
package com.peltadex.editor.impl;

import com.dravivik.util.ListenerList;
import com.dravivik.util.Resource;
import com.peltadex.editor.ScratchEditorModel;
import com.peltadex.editor.WaxEditorItem;
import com.peltadex.editor.WaxEditorListener;
import com.peltadex.editor.WaxEditorModel;
import com.peltadex.model.LineModel;
import com.peltadex.model.MutableLineChunk;
import com.peltadex.model.impl.AbstractLineChunk;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class DefaultWaxEditorModel extends AbstractLineChunk implements WaxEditorModel {
	
	/**
	 * Used only by flush, to warn when there is no file to write to.
	 */
	private static final Logger logger = Logger.getLogger(DefaultWaxEditorModel.class.getName());

	/** Name.*/
	protected String name;
	/** Resource. */
	protected Resource resource;
	/** Track ids. */
	protected String[] trackIds;
	
	/** Line offset. */
	private long lineOfs;
	/** Title. */
	private String title;
	/** Description. */
	private String description;
	/** Default interpolation. */
	private String defaultInterpolation;
	/** Default BPM. */
	private double defaultBPM;
	/** Editable. */
	private boolean editable;

	/** Line color. */
	private Color lineColor;

	/** Underlying items. */
	private List items;
	/** Dirty. */
	private transient boolean dirty;
	/** Listeners. */
	private transient ListenerList<WaxEditorListener> listeners = new ListenerList(WaxEditorListener.class);
	
	public DefaultWaxEditorModel() {
		// Covers the full range from 0 to Long.MAX_VALUE for both the chunk and the model offsets.
		this(0L, Long.MAX_VALUE, 0L, Long.MAX_VALUE);
	}
	
	public DefaultWaxEditorModel(long chunkOfs, long chunkEnd, long modelOfs, long modelEnd) {
		super(chunkOfs, chunkEnd, modelOfs, modelEnd);
		// A new model starts editable, empty and not dirty.
		editable = true;
		items = new ArrayList();
	}

	/**
	 * The model serves as its own line model.
	 */
	public final LineModel getLineModel() {
		return this;
	}

	public MutableLineChunk createLineChunk(long chunkOfs, long chunkEnd, long modelOfs, long modelEnd) {
		// This model never has sub-chunks, which is why getChunkCount always returns 0.
		throw new UnsupportedOperationException("createLineChunk not supported");	
	}

	public final int getChunkCount() {
		return 0;
	}

	public final long getModelOfs() {
		return 0;
	}

	public final long getModelEnd() {
		// Recomputed from the items on every call, so the end moves as items are added or removed.
		return getNanoLength();
	}
	
	public long getLineOfs() {
		return lineOfs;
	}
	
	public void setLineOfs(long lineOfs) {
		this.lineOfs = lineOfs;
	}
	
	/* (non-Javadoc)
	 * @see com.peltadex.editor.WaxEditorModel#getStartTime()
	 */
	@Override
	public double getStartTime() {
		// lineOfs holds the start time times one million, so 2500000 gives 2.5.
		return lineOfs / 1E6;
	}
	
	public void setStartTime(double startTime) {
		// Rounds to the nearest whole millionth. For example, 2.5 gives 2500000.
		this.lineOfs = Math.round(startTime * 1E6);
	}
	
	/* (non-Javadoc)
	 * @see com.peltadex.editor.WaxEditorModel#addWaxEditorListener(com.peltadex.editor.WaxEditorListener)
	 */
	@Override
	public void addWaxEditorListener(WaxEditorListener l) {
		// A null listener is ignored and never stored, so the fire methods never meet one.
		if (l == null) {
			return;
		}
		listeners.add(l);
	}
	
	/* (non-Javadoc)
	 * @see com.peltadex.editor.WaxEditorModel#removeWaxEditorListener(com.peltadex.editor.WaxEditorListener)
	 */
	@Override
	public void removeWaxEditorListener(WaxEditorListener l) {
		if (l == null) {
			return;
		}
		listeners.remove(l);
	}
	
	protected final void fireItemAdded(WaxEditorItem item) {
		// Runs in the caller's thread; when called from a synchronized item method, every listener
		// runs while the model's lock is held.
		WaxEditorListener[] arr = listeners.array();
		for (WaxEditorListener l : arr) {
			l.itemAdded(item);
		}
	}
	
	protected final void fireItemRemoved(WaxEditorItem item) {
		WaxEditorListener[] arr = listeners.array();
		for (WaxEditorListener l : arr) {
			l.itemRemoved(item);
		}
	}

	protected final void fireItemChanged(WaxEditorItem item) {
		WaxEditorListener[] arr = listeners.array();
		for (WaxEditorListener l : arr) {
			l.itemChanged(item);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.peltadex.editor.WaxEditorModel#isEditable()
	 */
	@Override
	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		// Setters return early when nothing changes, so setting the same value leaves the dirty
		// flag alone. Only item add and remove send events; property setters just mark the model
		// dirty.
		if (this.editable == editable) {
			return;
		}
		this.editable = editable;
		setDirty(true);
	}
	
	/* (non-Javadoc)
	 * @see com.peltadex.editor.WaxEditorModel#getTitle()
	 */
	@Override
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		// The check compares references, so an equal but distinct String still counts as a change
		// and marks the model dirty.
		if (this.title == title) {
			return;
		}
		this.title = title;
		setDirty(true);
	}
	
	/* (non-Javadoc)
	 * @see com.peltadex.editor.WaxEditorModel#getDescription()
	 */
	@Override
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		if (this.description == description) {
			return;
		}
		this.description = description;
		setDirty(true);
	}
	
	/* (non-Javadoc)
	 * @see com.peltadex.editor.WaxEditorModel#getDefaultInterpolation()
	 */
	@Override
	public String getDefaultInterpolation() {
		return defaultInterpolation;
	}
	
	public void setDefaultInterpolation(String defaultInterpolation) {
		if (this.defaultInterpolation == defaultInterpolation) {
			return;
		}
		this.defaultInterpolation = defaultInterpolation;
		setDirty(true);
	}
	
	/* (non-Javadoc)
	 * @see com.peltadex.editor.WaxEditorModel#getItemCount()
	 */
	@Override
	public synchronized int getItemCount() {
		return items.size();
	}

	/* (non-Javadoc)
	 * @see com.peltadex.editor.WaxEditorModel#getItemAt(int)
	 */
	@Override
	public synchronized WaxEditorItem getItemAt(int index) {
		// ArrayList throws IndexOutOfBoundsException when the index is outside 0 to size - 1.
		return (WaxEditorItem) items.get(index);
	}
	
	/* (non-Javadoc)
	 * @see com.peltadex.editor.WaxEditorModel#addItem(com.peltadex.editor.WaxEditorItem)
	 */
	@Override
	public synchronized void addItem(WaxEditorItem item) {
		// Appending is an insert at the current size.
		insertItemAt(item, items.size());
	}
	
	public synchronized void insertItemAt(WaxEditorItem item, int index) {
		// A null item is ignored: nothing changes and no event is sent.
		if (item == null) {
			return;
		}
		// Only DefaultWaxEditorItem instances are accepted; any other implementation throws
		// ClassCastException here.
		DefaultWaxEditorItem def = (DefaultWaxEditorItem) item;
		/* the item must not belong to a model yet.*/
		final WaxEditorModel parent = def.getParent();
		// This also rejects an item that is already in this same model, so adding an item twice
		// throws.
		if (parent != null) {
			throw new IllegalStateException("Item is already in model: " + parent);
		}
		/* claim ownership and attach.*/
		def.setParent(this);
		items.add(index, def);
		setDirty(true);
		// The event fires after the item is in the list and the model is dirty, so listeners see
		// the new count.
		fireItemAdded(def);
	}
	
	public synchronized void removeItem(WaxEditorItem item) {
		// remove(Object) matches by equals; if the item is not in the list, nothing changes and no
		// event is sent.
		if (items.remove(item)) {
			setDirty(true);
			/* disown.*/
			final DefaultWaxEditorItem def = (DefaultWaxEditorItem) item;
			// The parent is cleared only if it still points to this model.
			if (def.getParent() == this) {
				def.setParent(null);
			}
			fireItemRemoved(def);
		}
	}

	public synchronized void removeItemAt(int index) {
		// An index outside the list throws before any state changes.
		DefaultWaxEditorItem item = (DefaultWaxEditorItem) items.remove(index);
		if (item != null) {
			setDirty(true);
			/* disown.*/
			if (item.getParent() == this) {
				item.setParent(null);
			}
			fireItemRemoved(item);
		}
	}
	
	public synchronized void itemChanged(WaxEditorItem item) {
		// Items that are detached or belong to another model are ignored, and the dirty flag is
		// not set.
		if (item == null || item.getParent() != this) {
			return;
		}
		fireItemChanged(item);
	}
	
	public Color getLineColor() {
		return lineColor;
	}
	
	public void setLineColor(Color lineColor) {
		if (this.lineColor == lineColor) {
			return;
		}
		this.lineColor = lineColor;
		setDirty(true);
	}
	
	/* (non-Javadoc)
	 * @see com.peltadex.editor.WaxEditorModel#getDefaultBPM()
	 */
	@Override
	public double getDefaultBPM() {
		return defaultBPM;
	}
	
	/* (non-Javadoc)
	 * @see com.peltadex.editor.WaxEditorModel#setDefaultBPM(double)
	 */
	@Override
	public void setDefaultBPM(double defaultBPM) {
		if (this.defaultBPM == defaultBPM) {
			return;
		}
		this.defaultBPM = defaultBPM;
		setDirty(true);
	}
	
	public boolean isDirty() {
		return dirty;
	}

	/* (non-Javadoc)
	 * @see com.peltadex.editor.WaxEditorModel#setDirty(boolean)
	 */
	@Override
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * Does nothing; there are no resources to release.
	 */
	public void close() {
	}
	
	public synchronized boolean isModelEmpty() {
		return items.isEmpty();
	}
	
	/**
	 * @return start time of the last item plus its time length, or 0 when empty
	 */
	private synchronized double getTimeLength() {
		// Uses the last item in list order, not the item that ends latest: if the last item starts
		// at 3.0 and its model lasts 1.5, the result is 4.5.
		int size = items.size();
		if (size > 0) {
			WaxEditorItem item = (WaxEditorItem) items.get(size - 1);
			double itemTime = item.getStartTime();
			ScratchEditorModel model = item.getModel();
			double timeLen = model.getTimeLength();
			return itemTime + timeLen;
		}
		return 0.0;
	}
	
	public long getNanoLength() {
		// Rounds up to a whole millionth: a time length of 4.5 gives 4500000.
		return (long) Math.ceil(1E6 * getTimeLength());
	}

	public long getUnitLength() {
		// Rounds up to a whole unit: 4.5 gives 5.
		return (long) Math.ceil(getTimeLength());
	}

	public float getUnitRate() {
		// A fixed rate of 1000, passed with the unit length to the inherited computeLineEnd.
		return 1000.0F;
	}

	public long computeLineEnd() {
		return super.computeLineEnd(getUnitLength(), getUnitRate());
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public Resource getResource() {
		return resource;
	}
	
	public void setResource(Resource resource) {
		this.resource = resource;
	}
	
	public String[] getTrackIds() {
		return trackIds;
	}
	
	public void setTrackIds(String[] trackIds) {
		this.trackIds = trackIds;
	}
	
	/**
	 * Writes a changed model to the file of its resource (one model a file, as the lab reads it
	 * back). A model without a file resource has nowhere to go and is only logged.
	 */
	public void flush() throws IOException {
		// A model that is not dirty is left alone and nothing is written.
		if (!isDirty()) {
			return;
		}
		Resource res = resource;
		// Only a resource that reports a file can be written to.
		File file = (res != null && res.isFile()) ? res.getFile() : null;
		if (file == null) {
			logger.warning("No file to write the editor model to: " + this);
			return;
		}
		new DefaultWaxEditorFile(file).writeWaxEditorFile(new WaxEditorModel[] { this });
		// The flag is cleared only after the write returns, so an IOException leaves the model
		// dirty.
		setDirty(false);
	}

}
