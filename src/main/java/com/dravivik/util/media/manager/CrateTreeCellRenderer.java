/*
 * Renders each crate tree node as one label showing the crate's name and an icon picked by the
 * crate's concrete type. getTreeCellRendererComponent refills that label on every call and returns
 * the same panel each time, so the label, the cached font and the last rendered node are shared
 * state overwritten per cell. Icons and the two fonts come from the setters; an icon left unset
 * leaves the label without one. Tooltips come from whichever node the renderer was last configured
 * for, so a caller must configure it for a cell before asking for that cell's tooltip.
 */
package com.dravivik.util.media.manager;

import com.dravivik.util.media.DirectoryMediaCrate;
import com.dravivik.util.media.MediaCrate;
import com.dravivik.util.media.library.CrateFileMediaCrate;
import com.dravivik.util.media.library.m3u.M3uMediaCrate;
import com.dravivik.util.media.library.remote.RemoteMediaCrate;
import com.dravivik.util.media.library.serato.SeratoMediaCrate;
import com.dravivik.util.swing.AbstractCellRenderer;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

public class CrateTreeCellRenderer extends AbstractCellRenderer implements
		TreeCellRenderer {

	private static final long serialVersionUID = 27115773023424732L;

	// Swing Components:
	private JLabel label;

	// Properties:
	private Icon defaultCrateIcon;
	private Icon directoryCrateIcon;
	private Icon crateFileIcon;
	private Icon remoteCrateIcon;
	private Icon remoteSubCrateIcon;
	private Icon seratoCrateIcon;
	private Icon m3uCrateIcon;
	private Font normalFont;
	private Font activeFont;

	// State:
	private Font currentFont;
	/**
	 * Written during rendering and read by the tooltip methods, which copy it to a local before
	 * the null check.
	 */
	private volatile CrateTreeNode currentNode;

	public CrateTreeCellRenderer() {
		super();

		setOpaque(false);

		label = new JLabel();
		// currentFont stays null here, so the first call with a non-null font always applies it.
		label.setFont(getFont());

		// A single-cell grid stretches the label over the whole panel.
		setLayout(new GridLayout(1,1));
		add(label);
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean isSelected, boolean isExpanded, boolean isLeaf, int row,
			boolean hasFocus) {

		String text = null;
		Icon icon = null;
		// Cleared first so a null or non-crate value never keeps the previous cell's tooltip.
		currentNode = null;
		if(value != null) {
			if(value instanceof CrateTreeNode) {
				CrateTreeNode treeNode = (CrateTreeNode)value;
				MediaCrate crate = treeNode.getCrate();
				if(crate != null) {
					text = crate.getName();
					icon = getCrateIcon(crate);
				}
				// Remembered even when its crate is null, so the tooltip still shows the node.
				currentNode = treeNode;
			}
		}

		Font f = isSelected ? activeFont : normalFont;
		// Compared by identity, so setFont runs only on a switch: rendering selected, unselected,
		// unselected calls it twice, not three times.
		if(f != currentFont) {
			label.setFont(f);
			currentFont = f;
		}
		// Covers null values, non-crate values, nodes without a crate and crates without a name.
		if(text == null) {
			text = "";
		}
		label.setText(text);
		label.setIcon(icon);

		setSelected(isSelected);
		setFocus(hasFocus);

		// The same instance is returned for every cell, so it must be painted before the next call
		// reconfigures it.
		return this;
	}

	/**
	 * The first matching type wins, and a crate matching none gets defaultCrateIcon.
	 */
	protected Icon getCrateIcon(MediaCrate crate) {
		if(crate instanceof DirectoryMediaCrate) {
			return directoryCrateIcon;
		}
		else if(crate instanceof CrateFileMediaCrate) {
			return crateFileIcon;
		}
		else if(crate instanceof RemoteMediaCrate) {

			// A remote crate under a non-remote parent is a top-level remote crate; one under
			// another remote crate is a sub-crate.
			MediaCrate parent = crate.getParent();
			if(parent != null) {
				if(parent instanceof RemoteMediaCrate) {
					return remoteSubCrateIcon;
				}
				else {
					return remoteCrateIcon;
				}
			}
			else {
				// A remote crate with no parent falls back to the sub-crate icon.
				return remoteSubCrateIcon;
			}

		}
		else {
			if(crate instanceof SeratoMediaCrate) {
				return seratoCrateIcon;
			} else if(crate instanceof M3uMediaCrate) {
				return m3uCrateIcon;
			}
		}
		return defaultCrateIcon;
	}

	public Icon getDefaultCrateIcon() {
		return defaultCrateIcon;
	}

	public void setDefaultCrateIcon(Icon defaultCrateIcon) {
		this.defaultCrateIcon = defaultCrateIcon;
	}

	public Icon getDirectoryCrateIcon() {
		return directoryCrateIcon;
	}

	public void setDirectoryCrateIcon(Icon directoryCrateIcon) {
		this.directoryCrateIcon = directoryCrateIcon;
	}

	public String getToolTipText() {
		return getCurrentNodeToolTipText();
	}

	/**
	 * The event is ignored; both variants report the last rendered node.
	 */
	public String getToolTipText(MouseEvent event) {
		return getCurrentNodeToolTipText();
	}

	public String getCurrentNodeToolTipText() {
		CrateTreeNode node = currentNode;
		return (node != null) ? String.valueOf(node) : null;
	}

	public Icon getSeratoCrateIcon() {
		return seratoCrateIcon;
	}

	public void setSeratoCrateIcon(Icon seratoCrateIcon) {
		this.seratoCrateIcon = seratoCrateIcon;
	}

	public Icon getCrateFileIcon() {
		return crateFileIcon;
	}

	public void setCrateFileIcon(Icon crateFileIcon) {
		this.crateFileIcon = crateFileIcon;
	}

	public Icon getM3uCrateIcon() {
		return m3uCrateIcon;
	}

	public void setM3uCrateIcon(Icon m3uCrateIcon) {
		this.m3uCrateIcon = m3uCrateIcon;
	}

	public Icon getRemoteCrateIcon() {
		return remoteCrateIcon;
	}

	public void setRemoteCrateIcon(Icon remoteCrateIcon) {
		this.remoteCrateIcon = remoteCrateIcon;
	}

	public Icon getRemoteSubCrateIcon() {
		return remoteSubCrateIcon;
	}

	public void setRemoteSubCrateIcon(Icon remoteSubCrateIcon) {
		this.remoteSubCrateIcon = remoteSubCrateIcon;
	}

	public Font getNormalFont() {
		return normalFont;
	}

	public void setNormalFont(Font normalFont) {
		this.normalFont = normalFont;
	}

	public Font getActiveFont() {
		return activeFont;
	}

	public void setActiveFont(Font activeFont) {
		this.activeFont = activeFont;
	}
}
