package com.peltadex.editor.impl;

import com.peltadex.editor.ScratchEditorModel;
import com.peltadex.editor.WaxEditorItem;
import com.peltadex.editor.WaxEditorModel;

/**
 * editable is true unless set, which is the value kept by items read from version 1 files.
 */
public class DefaultWaxEditorItem implements WaxEditorItem, Cloneable {

	/**
	 * The owning model is not part of the item's serialized state.
	 */
	private transient WaxEditorModel parent;
	private ScratchEditorModel model;
	private double startTime;
	private double startValue;
	private String interpolation;
	private boolean autoConnect;
	private boolean editable = true;
	
	public DefaultWaxEditorItem(ScratchEditorModel model) {
		this.model = model;
	}

	@Override
	public final WaxEditorModel getParent() {
		return parent;
	}
	
	/**
	 * Package-private, so only classes in this package can attach an item to a model.
	 */
	final void setParent(WaxEditorModel parent) {
		this.parent = parent;
	}
	
	/**
	 * Shallow clone: the clone shares this item's scratch model and starts with no parent.
	 */
	public WaxEditorItem createClone() throws CloneNotSupportedException {
		DefaultWaxEditorItem clone = (DefaultWaxEditorItem) clone();
		clone.parent = null;
		return clone;
	}
	
	/**
	 * The scratch model is copied, so edits to the copy's model leave this one unchanged; a null
	 * model stays null.
	 */
	public WaxEditorItem createCopy() throws CloneNotSupportedException {
		ScratchEditorModel sem = model;
		if (sem != null) {
			sem = sem.createCopy();
		}
		DefaultWaxEditorItem copy = (DefaultWaxEditorItem) clone();
		copy.parent = null;
		copy.model = sem;
		return copy;
	}

	/**
	 * Returns the model.
	 *
	 * @return ScratchEditorModel
	 */
	@Override
	public ScratchEditorModel getModel() {
		return model;
	}

	/**
	 * Sets the model.
	 * 
	 * @param model The model to set
	 */
	@Override
	public void setModel(ScratchEditorModel model) {
		this.model = model;
	}

	/**
	 * Returns the startTime.
	 *
	 * @return double
	 */
	@Override
	public double getStartTime() {
		return startTime;
	}

	/**
	 * Sets the startTime.
	 * 
	 * @param startTime The startTime to set
	 */
	@Override
	public void setStartTime(double startTime) {
		this.startTime = startTime;
	}

	/**
	 * Returns the startValue.
	 *
	 * @return double
	 */
	@Override
	public double getStartValue() {
		return startValue;
	}

	/**
	 * Sets the startValue.
	 * 
	 * @param startValue The startValue to set
	 */
	@Override
	public void setStartValue(double startValue) {
		this.startValue = startValue;
	}

	@Override
	public boolean isAutoConnect() {
		return autoConnect;
	}

	@Override
	public void setAutoConnect(boolean b) {
		autoConnect = b;
	}

	/**
	 * Returns the interpolation.
	 *
	 * @return String
	 */
	@Override
	public String getInterpolation() {
		return interpolation;
	}

	/**
	 * @param interpolation The interpolation to set.
	 */
	@Override
	public void setInterpolation(String interpolation) {
		this.interpolation = interpolation;
	}

	@Override
	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}
}
