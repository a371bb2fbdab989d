package com.dravivik.util.media.manager;

import com.dravivik.util.beans.BeanObserver;
import com.dravivik.util.beans.Selectable;
import com.dravivik.util.beans.Selection;
import com.dravivik.util.workbench.View;

import java.awt.Component;

/**
 * A view of a media table.
 */
public class MediaTableView extends View implements BeanObserver, Selectable {

	/** the actual media table view panel */
	private MediaTableViewPanel mediaTableViewPanel;
	
	/**
	 * Default constructor.
	 * 
	 * @param mediaTableViewPanel the media table view panel
	 */
	public MediaTableView(MediaTableViewPanel mediaTableViewPanel) {
		super();
		this.mediaTableViewPanel = mediaTableViewPanel;
	}

	/**
	 * @see com.dravivik.util.workbench.View#createComponent()
	 */
	protected Component createComponent() {
		// Returns the panel given to the constructor, so every call yields the same component
		// instance.
		return mediaTableViewPanel;
	}

	/**
	 * @see com.dravivik.util.workbench.View#installChildComponent(com.dravivik.util.workbench.View, java.awt.Component)
	 */
	protected void installChildComponent(View child, Component childComponent) {
	}

	/**
	 * @see com.dravivik.util.workbench.View#uninstallChildComponent(com.dravivik.util.workbench.View, java.awt.Component)
	 */
	protected void uninstallChildComponent(View child, Component childComponent) {
	}

	/**
	 * @see com.dravivik.util.beans.Selectable#getSelection()
	 */
	public Selection getSelection() {
		// Selection comes entirely from the panel; this view holds no selection state of its own.
		return mediaTableViewPanel.getSelection();
	}

	/**
	 * @see com.dravivik.util.beans.BeanObserver#addBean(java.lang.Object)
	 */
	public boolean addBean(Object bean) throws Exception {
		throw new UnsupportedOperationException("TODO");
	}

}
