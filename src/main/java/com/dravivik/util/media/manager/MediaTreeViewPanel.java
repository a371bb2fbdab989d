/*
 * Swing panel that shows a tree of media crates and lets the user build and rearrange it: adding,
 * removing, cutting, copying, pasting, dropping, moving, converting and renaming crates, and
 * importing or exporting crate, Serato and M3U files. Each structural change is built as an
 * undoable edit holding parallel arrays of parents, crates and indexes, executed at once, then
 * handed to the UndoManager when one is set. Tree selection changes flow through
 * handleCrateSelected into two bound flags, the workbench selection and, with auto-load on, the
 * media manager tool context. Collaborators arrive through setters and should be set before the
 * operations that use them.
 */
package com.dravivik.util.media.manager;

import com.dravivik.util.BeansToolkit;
import com.dravivik.util.Resource;
import com.dravivik.util.Tools;
import com.dravivik.util.beans.AbstractSelection;
import com.dravivik.util.beans.BeanDropSupport;
import com.dravivik.util.beans.BeanProperty;
import com.dravivik.util.beans.ClipSource;
import com.dravivik.util.beans.ClipboardManager;
import com.dravivik.util.beans.Property;
import com.dravivik.util.beans.Selection;
import com.dravivik.util.media.DefaultMediaCrate;
import com.dravivik.util.media.DefaultMediaCrateEntry;
import com.dravivik.util.media.DirectoryMediaCrate;
import com.dravivik.util.media.MediaContext;
import com.dravivik.util.media.MediaCrate;
import com.dravivik.util.media.MediaCrateEntry;
import com.dravivik.util.media.MediaLibrary;
import com.dravivik.util.media.MediaPlayer;
import com.dravivik.util.media.MutableMediaCrate;
import com.dravivik.util.media.library.BaseMediaContext;
import com.dravivik.util.media.library.CrateFile;
import com.dravivik.util.media.library.CrateFileMediaCrate;
import com.dravivik.util.media.library.m3u.M3uCrateFile;
import com.dravivik.util.media.library.m3u.M3uExport;
import com.dravivik.util.media.library.m3u.M3uMediaCrate;
import com.dravivik.util.media.library.remote.RemoteMediaCrate;
import com.dravivik.util.media.library.remote.RemoteMediaCratePanel;
import com.dravivik.util.media.library.serato.SeratoCrateFile;
import com.dravivik.util.media.library.serato.SeratoExport;
import com.dravivik.util.media.library.serato.SeratoMediaCrate;
import com.dravivik.util.media.library.serato.SeratoUtil;
import com.dravivik.util.tooling.AbstractToolContext;
import com.dravivik.util.workbench.AbstractSelectionManager;
import com.dravivik.util.workbench.Perspective;
import com.dravivik.util.workbench.SelectionCondition;
import com.dravivik.util.workbench.SelectionManager;
import com.dravivik.util.workbench.View;
import com.dravivik.util.workbench.ViewFocusCondition;
import com.dravivik.util.workbench.Workbench;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.beancontext.BeanContext;
import java.beans.beancontext.BeanContextSupport;
import java.io.File;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

/**
 * Panel holding a scroll pane with the crate JTree; inner classes supply the tool context,
 * keyboard actions, mouse and drop handling, selection objects and the undoable edits that all
 * crate operations share.
 */
public class MediaTreeViewPanel extends JPanel {

	private static final long serialVersionUID = -5452791252841257157L;

	private static final Logger logger = Logger.getLogger(MediaTreeViewPanel.class.getName());

	/**
	 * These names serve both as bound property names fired by the setters below and as keys under
	 * which initToolContextImpl publishes bean properties; the auto-load name is also the key used
	 * in saved view preferences.
	 */
	public static final String PROPERTY_CRATE_SELECTED = "crateSelected";
	public static final String PROPERTY_SINGLE_CRATE_SELECTED = "singleCrateSelected";
	private static final String PROPERTY_AUTO_LOAD_SELECTED_CRATES = "autoLoadSelectedCrates";

	/**
	 * One filter instance is shared by the file-crate, import and export choosers so they all show
	 * the same crate-file selection.
	 */
	private final CratesFileFilter cratesFileFilter = new CratesFileFilter();
	
	private MediaTreeView mediaTreeView;
	private MediaTreeToolContext mediaTreeToolContext;
	private MediaManagerToolContext mediaManagerToolContext;
	private MediaLibrary mediaLibrary;
	/**
	 * Fallback target whenever the lead selection has no mutable crate, and the crate returned for
	 * drop locations that hit no tree row; the tree model receives it later on the event queue in
	 * setRootCrate.
	 */
	private MutableMediaCrate rootCrate;
	/**
	 * Maps crates to CrateTreeNode instances; selection, expansion and navigation build their
	 * TreePaths from its getPathToRoot.
	 */
	private DefaultCrateTreeModel crateTreeModel;
	/**
	 * Starts enabled, so once a media manager tool context is set, every selection change loads
	 * the selected crates.
	 */
	private boolean autoLoadSelectedCrates = true;
	/**
	 * Cached so setCrateSelected and setSingleCrateSelected fire a property change only on a real
	 * transition.
	 */
	private boolean crateSelected;
	private boolean singleCrateSelected;
	/**
	 * Shown by showCratePopupMenu on any popup trigger, so it must be set before the user
	 * right-clicks the tree.
	 */
	private JPopupMenu cratePopupMenu;
	private SelectionManager selectionManager;
	private SelectionImpl selection;
	/**
	 * Remembered across the file-crate, import and export choosers so each opens where the last
	 * approved one ended.
	 */
	private File currentDirectory;
	private CrateMouseHandler crateMouseHandler = new CrateMouseHandler();
	private BeansToolkit beansToolkit;
	private ClipboardManager clipboardManager;
	private BeanDropSupport beanDropSupport;
	/**
	 * Optional; every operation executes its edit regardless and only records it when this is
	 * non-null, so without a manager changes still happen but cannot be undone.
	 */
	private UndoManager undoManager;

	private JTree treeCrates;
	/**
	 * Tree cell renderer.
	 */
	private CrateTreeCellRenderer treeRenderer;
	/**
	 * Normal font.
	 */
	private Font normalFont;
	/**
	 * Active font.
	 */
	private Font activeFont;

	/*
	 * ToolContext implementation.
	 */

	protected class ToolContextImpl
			extends AbstractToolContext
			implements MediaTreeToolContext
			
	{

		/**
		 * Registration runs in the constructor, so creating the context also creates the panel's
		 * selection manager through getSelectionManager.
		 */
		public ToolContextImpl() {
			initToolContextImpl();
		}

		/**
		 * Publishes the panel's auto-load, crate-selected and single-crate-selected bean
		 * properties under their own names, and registers an ObjectsSelected condition with the
		 * selection manager under "anyObjectSelected"; any failure is rethrown unchecked so a
		 * half-initialized context is never returned.
		 */
		protected void initToolContextImpl() {
			try {
				Property prop;
				Property autoLoadSelectedCratesProperty = BeanProperty.getBeanProperty(MediaTreeViewPanel.this, PROPERTY_AUTO_LOAD_SELECTED_CRATES);
				setProperty(PROPERTY_AUTO_LOAD_SELECTED_CRATES, autoLoadSelectedCratesProperty);
				prop = BeanProperty.getBeanProperty(MediaTreeViewPanel.this, PROPERTY_CRATE_SELECTED);
				setProperty(PROPERTY_CRATE_SELECTED, prop);
				prop = BeanProperty.getBeanProperty(MediaTreeViewPanel.this, PROPERTY_SINGLE_CRATE_SELECTED);
				setProperty(PROPERTY_SINGLE_CRATE_SELECTED, prop);
				SelectionCondition anySel = new SelectionCondition.ObjectsSelected();
				MediaTreeViewPanel.this.getSelectionManager().addSelectionCondition(anySel);
				setProperty("anyObjectSelected", anySel);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		public MediaTreeView getMediaTreeView() {
			return mediaTreeView;
		}
		
		public MediaTreeViewPanel getMediaTreeViewPanel() {
			return MediaTreeViewPanel.this;
		}

		public SelectionManager getSelectionManager() {
			return selectionManager;
		}

		/**
		 * Order follows the tree's selection paths; with nothing selected the result is an empty
		 * array rather than null.
		 */
		public MediaCrate[] getSelectedCrates() {
			LinkedList<MediaCrate> crates = new LinkedList<MediaCrate>();
			MediaTreeViewPanel.this.getSelectedCrates(crates);
			return crates.toArray(new MediaCrate[crates.size()]);
		}
		
		/**
		 * A null crate becomes a null array, which setSelectedCrates treats as a request to clear
		 * the selection.
		 */
		public void setSelectedCrate(MediaCrate crate) {
			MediaCrate[] crates = crate == null ? null : new MediaCrate[] {crate};
			MediaTreeViewPanel.this.setSelectedCrates(crates);
		}

		public void setSelectedCrates(MediaCrate[] crates) {
			MediaTreeViewPanel.this.setSelectedCrates(crates);
		}

		public void refreshSelectedCrates() {
			MediaTreeViewPanel.this.refreshSelectedCrates();
		}

		public void removeSelectedCrates() {
			MediaTreeViewPanel.this.removeSelectedCrates(true);
		}

		public void newDefaultCrate() {
			addNewCrate();
		}

		public void newDirectoryCrate() {
			addDirectoryCrate();
		}

		public void newFileCrate() {
			addFileCrate();
		}

		public void newRemoteCrate() {
			addRemoteCrate();
		}

		public void showCrateImportDialog() {
			actionImportCrateFile();
		}

		public void showCrateExportDialog() {
			actionExportCrateFile();
		}

		public void showSeratoLoadDialog() {
			MediaTreeViewPanel.this.showSeratoLoadDialog();
		}

		public void showSeratoExportDialog() {
			MediaTreeViewPanel.this.showSeratoExportDialog();
		}

		public void showM3uExportDialog() {
			MediaTreeViewPanel.this.showM3uExportDialog();
		}

		public void moveSelectedCratesUp() {
			MediaTreeViewPanel.this.moveSelectedCratesUp();
		}

		public void moveSelectedCratesDown() {
			MediaTreeViewPanel.this.moveSelectedCratesDown();
		}

		public void showCrateConvertDialog() {
			MediaTreeViewPanel.this.showCrateConvertDialog();
		}

		public void showCratePropertiesDialog() {
			MediaTreeViewPanel.this.showCratePropertiesDialog();
		}

		/**
		 * This and the methods below that forward to mediaManagerToolContext dereference it
		 * directly, so it has to be set through setMediaManagerToolContext before they are called.
		 */
		public void loadSelectedCrates() {
			mediaManagerToolContext.loadSelectedCrates();
		}

		public boolean isAutoLoadSelectedCrates() {
			return MediaTreeViewPanel.this.isAutoLoadSelectedCrates();
		}

		public void setAutoLoadSelectedCrates(boolean enabled) {
			MediaTreeViewPanel.this.setAutoLoadSelectedCrates(enabled);
		}

		public MediaManagerPanel getMediaManagerPanel() {
			return mediaManagerToolContext.getMediaManagerPanel();
		}
		
		public void showOpenCrateDialog() {
			mediaManagerToolContext.showOpenCrateDialog();
		}

		public void showSaveCrateDialog() {
			mediaManagerToolContext.showSaveCrateDialog();
		}

		public void saveCrates() {
			mediaManagerToolContext.saveCrates();
		}

		public View getView() {
			return mediaManagerToolContext.getView();
		}

		public Perspective getPerspective() {
			return mediaManagerToolContext.getPerspective();
		}

		public Workbench getWorkbench() {
			return mediaManagerToolContext.getWorkbench();
		}

		public boolean navigateCrateTree(MediaPlayer player) {
			return mediaManagerToolContext.navigateCrateTree(player);
		}
		
		public boolean navigatePlayList(MediaPlayer player) {
			return mediaManagerToolContext.navigatePlayList(player);
		}
		
		public boolean navigateMove(MediaPlayer player,int amount) {
			return mediaManagerToolContext.navigateMove(player,amount);
		}
		
		public boolean navigatePush(MediaPlayer player) {
			return mediaManagerToolContext.navigatePush(player);
		}
		
		public boolean navigateBack(MediaPlayer player) {
			return mediaManagerToolContext.navigateBack(player);
		}
	}

	/*
	 * Local actions.
	 */

	/**
	 * Enter key.
	 */
	protected class EnterAction
			extends AbstractAction
	{
		private static final long serialVersionUID = -5501815249086143413L;
		protected static final String ACTION_KEY = "enter";

		/**
		 * Invoked when an action occurs.
		 */
		public void actionPerformed(ActionEvent e) {
			// A key event carries no player, so pushMediaCursor gets null: it either expands a
			// single collapsed branch or loads the selection and navigates the playlist with that
			// null player.
			MediaPlayer player = null;
			pushMediaCursor(player);
		}
	}
	
	/**
	 * Space bar.
	 */
	protected class SpaceAction
			extends AbstractAction
	{
		private static final long serialVersionUID = 3640353813664808835L;
		protected static final String ACTION_KEY = "space";

		/**
		 * Invoked when an action occurs.
		 */
		public void actionPerformed(ActionEvent e) {
			logger.info("SpaceAction...");
		}
	}
	
	/**
	 * Delete Crate(s).
	 */
	protected class DeleteAction
			extends AbstractAction
	{
		private static final long serialVersionUID = -1065956147186049753L;
		protected static final String ACTION_KEY = "delete";

		/**
		 * Invoked when an action occurs.
		 */
		public void actionPerformed(ActionEvent e) {
			// Plain Delete asks for confirmation before removing; the removal is recorded as an
			// undoable edit either way.
			removeSelectedCrates(true);
		}
	}

	/**
	 * Ctrl-Delete Crate(s).
	 */
	protected class ControlDeleteAction
			extends AbstractAction
	{
		private static final long serialVersionUID = -8282018265941497919L;
		protected static final String ACTION_KEY = "controlDelete";

		/**
		 * Invoked when an action occurs.
		 */
		public void actionPerformed(ActionEvent e) {
			// Ctrl-Delete removes without the confirmation prompt, but still through the same
			// undoable remove edit.
			removeSelectedCrates(false);
		}
	}

	/**
	 * Copy Crate(s) action.
	 */
	protected class CopyAction
			extends AbstractAction
	{
		private static final long serialVersionUID = -7663591321511363022L;
		protected static final String ACTION_KEY = "copy";

		/**
		 * Invoked when an action occurs.
		 */
		public void actionPerformed(ActionEvent e) {
			copySelectedCrates();
		}
	}

	/**
	 * Cut Crate(s) action.
	 */
	protected class CutAction
			extends AbstractAction
	{
		private static final long serialVersionUID = -2588010229995646556L;
		protected static final String ACTION_KEY = "cut";

		/**
		 * Invoked when an action occurs.
		 */
		public void actionPerformed(ActionEvent e) {
			// Prompting is on, yet the crates are placed on the clipboard before the prompt
			// appears.
			cutSelectedCrates(true);
		}
	}

	/**
	 * Paste Crate(s) action.
	 */
	protected class PasteAction
			extends AbstractAction
	{
		private static final long serialVersionUID = 8539892197210458310L;
		protected static final String ACTION_KEY = "paste";

		/**
		 * Invoked when an action occurs.
		 */
		public void actionPerformed(ActionEvent e) {
			pasteCrates();
		}
	}

	/**
	 * Undo action.
	 */
	protected class UndoAction
			extends AbstractAction
	{
		private static final long serialVersionUID = -1068051200215265177L;
		protected static final String ACTION_KEY = "undo";

		/**
		 * Invoked when an action occurs.
		 */
		public void actionPerformed(ActionEvent e) {
			// Both guards keep the key binding harmless when no undo manager is set or nothing is
			// left to undo.
			UndoManager um = getUndoManager();
			if (um != null && um.canUndo()) {
				um.undo();
			}
		}
	}

	/**
	 * Redo action.
	 */
	protected class RedoAction
			extends AbstractAction
	{
		private static final long serialVersionUID = 6010760759077522796L;
		protected static final String ACTION_KEY = "redo";

		/**
		 * Invoked when an action occurs.
		 */
		public void actionPerformed(ActionEvent e) {
			// Mirrors the undo action: a no-op without a manager or when nothing is left to redo.
			UndoManager um = getUndoManager();
			if (um != null && um.canRedo()) {
				um.redo();
			}
		}
	}

	/**
	 * Move Up action.
	 */
	protected class MoveUpAction
			extends AbstractAction
	{
		private static final long serialVersionUID = -2923569564250979913L;
		protected static final String ACTION_KEY = "moveUp";

		/**
		 * Invoked when an action occurs.
		 */
		public void actionPerformed(ActionEvent e) {
			moveSelectedCratesUp();
		}
	}

	/**
	 * Move Down action.
	 */
	protected class MoveDownAction
			extends AbstractAction
	{
		private static final long serialVersionUID = 8503250548838783170L;
		protected static final String ACTION_KEY = "moveDown";

		/**
		 * Invoked when an action occurs.
		 */
		public void actionPerformed(ActionEvent e) {
			moveSelectedCratesDown();
		}
	}

	/**
	 * Mouse handler for the crate tree.
	 */
	protected class CrateMouseHandler
			extends MouseAdapter
	{

		/**
		 * Mouse click.
		 */
		public void mouseClicked(MouseEvent e) {
			// Popup trigger is tested on click, press and release because platforms differ in
			// which mouse event reports isPopupTrigger.
			super.mouseClicked(e);
			if (e.isPopupTrigger()) {
				showCratePopupMenu(e.getX(),e.getY());
				return;
			}
		}
		
		/**
		 * Mouse pressed.
		 */
		public void mousePressed(MouseEvent e) {
			super.mousePressed(e);
			if (e.isPopupTrigger()) {
				showCratePopupMenu(e.getX(),e.getY());
				return;
			}
		}
		
		/**
		 * Mouse released.
		 */
		public void mouseReleased(MouseEvent e) {
			super.mouseReleased(e);
			if (e.isPopupTrigger()) {
				showCratePopupMenu(e.getX(),e.getY());
				return;
			}
		}
		
	}
	
	/**
	 * Default selection implementation.
	 */
	protected class SelectionImpl
			extends AbstractSelection
	{

		/**
		 * The panel itself is the source of the selection that the workbench sees.
		 */
		public SelectionImpl(Object source) {
			super(source);
		}

		public TreePath getSelectionPathAt(int i) {
			return null;
		}
		
		/**
		 * Workbench-level remove, cut, copy and paste on this selection forward to the panel's
		 * crate operations, with removal always confirming first.
		 */
		public int removeSelectedObjects() {
			return removeSelectedCrates(true);
		}
		
		public int cutSelectedObjects() {
			return cutSelectedCrates(true);
		}
		
		public int copySelectedObjects() {
			return copySelectedCrates();
		}
		
		public boolean isPasteSupported() {
			return true;
		}
		
		public int pasteObjects() {
			return pasteCrates();
		}

		/**
		 * Replaces the whole selection content with the given crates; handleCrateSelected calls it
		 * after every tree selection change.
		 */
		protected void crateSelectionChanged(Collection crates) {
			clearSelection();
			addSelectedObjects(crates.toArray(new Object[crates.size()]));
		}
		
	}

	/**
	 * Default selection manager implementation.
	 */
	protected class SelectionManagerImpl
			extends AbstractSelectionManager
	{
		/**
		 * View, perspective and workbench are reached as a chain starting at mediaTreeView, so
		 * that field must be set before any of them is asked for.
		 */
		public View getView() {
			return mediaTreeView;
		}

		public Perspective getPerspective() {
			return getView().getPerspective();
		}

		public Workbench getWorkbench() {
			return getPerspective().getWorkbench();
		}

		public void addViewFocusCondition(ViewFocusCondition condition) {
			throw new UnsupportedOperationException();
		}

		public void removeViewFocusCondition(ViewFocusCondition condition) {
		}

		/**
		 * Redeclared in the nested class so createSelectionManager in the enclosing panel can call
		 * it.
		 */
		protected synchronized void setSelection(Selection sel) {
			super.setSelection(sel);
		}
	}

	/**
	 * Base class for crate edits.
	 */
	protected abstract class AbstractCrateEdit
			extends AbstractUndoableEdit
	{
		/**
		 * Element i of the three arrays describes one crate, its parent and its index there; the
		 * arrays are walked by the length of parents, so entries beyond that length are ignored.
		 */
		private static final long serialVersionUID = -3809738136240230144L;
		protected MutableMediaCrate[] parents;
		protected MediaCrate[] crates;
		protected int[] indexes;
		
		public AbstractCrateEdit(MutableMediaCrate[] parents, MediaCrate[] crates,
				int[] indexes) {
			this.parents = parents;
			this.crates = crates;
			this.indexes = indexes;
		}
		
		/**
		 * super.redo checks the edit's undo/redo state before the subclass reapplies its change.
		 */
		public void redo() throws CannotRedoException {
			super.redo();
			execute();
		}
		
		protected abstract void execute();
		
		/**
		 * Walks the entries backwards so removing a higher index first keeps lower indexes of the
		 * same parent valid; for indexes [2, 5] in one parent, 5 is removed before 2. An index is
		 * trusted only when the crate still sits there by identity; otherwise removal falls back
		 * to removeCrate by object.
		 */
		protected void removeCrates(MutableMediaCrate[] parents, MediaCrate[] crates, int[] indexes) {
			int num = parents.length;
			for (int i=num-1; i>=0; i--) {
				MutableMediaCrate parent = parents[i];
				MediaCrate crate = crates[i];
				int index = indexes[i];
				int size = parent.getCrateCount();
				if (index >= 0 && index < size) {
					if (parent.getCrateAt(index) == crate) {
						MediaCrate removed = parent.removeCrateAt(index);
						if (removed == crate) {
							continue;
						}
					}
				}
				parent.removeCrate(crate);
			}
		}
		
		/**
		 * Inserts in forward order, so ascending indexes land in place: with three children,
		 * indexes 3 and 4 append both crates in order. An index of exactly getCrateCount means
		 * append, out-of-range indexes append via addCrate, and each parent is expanded so the new
		 * children are visible.
		 */
		protected void insertCrates(MutableMediaCrate[] parents, MediaCrate[] crates, int[] indexes) {
			int num = parents.length;
			for (int i=0; i<num; i++) {
				MutableMediaCrate parent = parents[i];
				MediaCrate crate = crates[i];
				int index = indexes[i];
				if (index >= 0 && index <= parent.getCrateCount()) {
					parent.insertCrateAt(crate,index);
				}
				else {
					parent.addCrate(crate);
				}
				CrateTreeNode parentNode = crateTreeModel.getCrateTreeNode(parent);
				if (parentNode != null) {
					TreeNode[] path = crateTreeModel.getPathToRoot(parentNode);
					treeCrates.expandPath(new TreePath(path));
				}
			}
			// Selection is queued with invokeLater, so it runs after the current event has
			// finished, and the inserted crates end up selected.
			setSelectedCratesLater(crates);
		}
	}

	/**
	 * Insert undo action.
	 */
	protected class CrateInsertEdit
			extends AbstractCrateEdit
	{
		private static final long serialVersionUID = 1029222895685473619L;

		public CrateInsertEdit(MutableMediaCrate[] parents, MediaCrate[] crates, int[] indexes) {
			super(parents, crates, indexes);
		}
		
		/**
		 * Insert and its undo are exact inverses over the same triples, so undo removes each crate
		 * from the index it was inserted at.
		 */
		protected void execute() {
			insertCrates(parents, crates, indexes);
		}
		
		public void undo() throws CannotUndoException {
			super.undo();
			removeCrates(parents, crates, indexes);
		}
	}
	
	/**
	 * Remove undo action.
	 */
	protected class CrateRemoveEdit
			extends AbstractCrateEdit
	{
		private static final long serialVersionUID = -7656046920236697895L;

		public CrateRemoveEdit(MutableMediaCrate[] parents, MediaCrate[] crates, int[] indexes) {
			super(parents, crates, indexes);
		}
		
		/**
		 * The inverse of the insert edit: execute removes, undo reinserts at the recorded indexes,
		 * restoring the original order.
		 */
		protected void execute() {
			removeCrates(parents, crates, indexes);
		}
		
		public void undo() throws CannotUndoException {
			super.undo();
			insertCrates(parents, crates, indexes);
		}
	}
	
	/**
	 * Move undo action.
	 */
	protected class CrateMoveEdit
			extends AbstractCrateEdit
	{
		private static final long serialVersionUID = -311600688863422921L;
		/**
		 * New positions are kept apart from the old ones so the move can be replayed in either
		 * direction.
		 */
		protected MutableMediaCrate[] newParents;
		protected int[] newIndexes;
		
		public CrateMoveEdit(MutableMediaCrate[] parents, MediaCrate[] crates, int[] indexes,
				MutableMediaCrate[] newParents, int[] newIndexes) {
			super(parents, crates, indexes);
			this.newParents = newParents;
			this.newIndexes = newIndexes;
		}
		
		/**
		 * Removes from the old positions, then inserts at the new ones; moving a crate from index
		 * 2 to 1 takes it out of slot 2 and reinserts it at slot 1, and undo removes it from 1 and
		 * puts it back at 2.
		 */
		protected void execute() {
			removeCrates(parents, crates, indexes);
			insertCrates(newParents, crates, newIndexes);
		}
		
		public void undo() throws CannotUndoException {
			super.undo();
			removeCrates(newParents, crates, newIndexes);
			insertCrates(parents, crates, indexes);
		}
	}
	
	/**
	 * Properties edit.
	 */
	protected class CratePropertiesEdit
			extends AbstractUndoableEdit
	{
		private static final long serialVersionUID = -6857249465884550907L;
		/**
		 * Both snapshots are DefaultMediaCrate holders used only for their name and description;
		 * they never enter the tree.
		 */
		protected MediaCrate mediaCrate;
		protected MediaCrate oldProps;
		protected MediaCrate newProps;
		
		public CratePropertiesEdit(MediaCrate mediaCrate, MediaCrate oldProps,
				MediaCrate newProps) {
			this.mediaCrate = mediaCrate;
			this.oldProps = oldProps;
			this.newProps = newProps;
		}
		
		protected void execute() {
			String name = newProps.getName();
			String descr = newProps.getDescription();
			applyCrateProperties(mediaCrate, name, descr);
		}
		
		public void redo() throws CannotRedoException {
			super.redo();
			execute();
		}
		
		public void undo() throws CannotUndoException {
			super.undo();
			String name = oldProps.getName();
			String descr = oldProps.getDescription();
			applyCrateProperties(mediaCrate, name, descr);
		}

		/**
		 * Mutable crates are renamed directly; directory crates only when their parent is absent
		 * or mutable; any other crate type is left as it is, but it is reselected in every case.
		 */
		protected void applyCrateProperties(MediaCrate crate, String name, String descr) {
			if (crate instanceof MutableMediaCrate) {
				MutableMediaCrate mutableCrate = (MutableMediaCrate) crate;
				mutableCrate.setName(name);
				mutableCrate.setDescription(descr);
			}
			else if (crate instanceof DirectoryMediaCrate) {
				DirectoryMediaCrate dirCrate = (DirectoryMediaCrate) crate;
				MediaCrate dirParent = dirCrate.getParent();
				if (dirParent == null || dirParent instanceof MutableMediaCrate) {
					dirCrate.setName(name);
					dirCrate.setDescription(descr);
				}
			}
			MediaTreeViewPanel.this.setSelectedCratesLater(new MediaCrate[] {crate});
		}
		
	}
	
	/**
	 * Default clip source.
	 */
	protected class ClipSourceImpl
			implements ClipSource
	{

		public int getClipAction() {
			return 4;
		}

		public boolean isClipActionSupported(int action) {
			return action == 4;
		}

		/**
		 * Transfers are only logged at FINE level; nothing else happens when a clipped crate is
		 * transferred.
		 */
		public void objectTransferred(Object object, int action) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("objectTransferred: " + object);
			}
		}
	}

	/**
	 * Default drop target handler.
	 */
	protected class DropTargetHandler
			implements DropTargetListener
	{

		/**
		 * One bean context is reused for every drag; dropBeans holds the beans found for the drag
		 * in progress and is cleared on enter, exit and at the end of each drop.
		 */
		private BeanContext beanContext = new BeanContextSupport();
		private Collection dropBeans = new ArrayList();

		/**
		 * Without drop support the event is neither accepted nor rejected. A drag is refused
		 * outright unless the pointer is over a mutable crate; empty space counts as the root
		 * crate through getMediaCrateForLocation.
		 */
		public void dragEnter(DropTargetDragEvent dtde) {
			if (beanDropSupport == null) {
				return;
			}

			// Start clean...
			dropBeans.clear();
			Point pos = dtde.getLocation();
			MediaCrate targetCrate = getMediaCrateForLocation(pos.x, pos.y);
			if (targetCrate != null && targetCrate instanceof MutableMediaCrate) {
				// Collect drop beans for initial check...
				beanDropSupport.enumerateDropBeans(beanContext, dtde, dropBeans);
			}
			else {
				dtde.rejectDrag();
			}
		}

		public void dragExit(DropTargetEvent dte) {
			dropBeans.clear();
		}

		/**
		 * Beans are enumerated into a temporary list so a failed enumeration does not discard the
		 * ones collected earlier. When enumeration fails the drag is accepted as offered;
		 * otherwise it is accepted as soon as one non-null bean passes both the drop support check
		 * and acceptDropBean.
		 */
		public void dragOver(DropTargetDragEvent dtde) {
			if (beanDropSupport == null) {
				return;
			}
			Point pos = dtde.getLocation();
			MediaCrate targetCrate = getMediaCrateForLocation(pos.x, pos.y);
			if (targetCrate != null && targetCrate instanceof MutableMediaCrate) {
				// Collect drop beans for initial check...
				ArrayList temp = new ArrayList();
				boolean searchSuccess = beanDropSupport.enumerateDropBeans(beanContext, dtde, temp);
				if (searchSuccess) {
					dropBeans.clear();
					dropBeans.addAll(temp);
					boolean accepted = false;
					for (Iterator i = dropBeans.iterator(); i.hasNext();) {
						Object o = i.next();
						if (o != null) {
							if (beanDropSupport.acceptDropBean(beanContext, o) && acceptDropBean(o)) {
								accepted = true;
								break;
							}
						}
					}
					if (accepted) {
						dtde.acceptDrag(dtde.getDropAction());
					}
					else {
						dtde.rejectDrag();
					}
				}
				else {
					dtde.acceptDrag(dtde.getDropAction());
				}
			}
			else {
				dtde.rejectDrag();
			}
		}

		public void dropActionChanged(DropTargetDragEvent dtde) {
		}

		/**
		 * Beans are taken from the transferable; if enumeration fails, the beans gathered during
		 * dragOver are dropped instead. The drop is accepted only with a non-empty list and a
		 * mutable target; failures during insertion are logged and fall through to the reject path
		 * below.
		 */
		public void drop(DropTargetDropEvent dtde) {
			if (beanDropSupport == null) {
				return;
			}

			// Collect drop beans...
			Transferable trans = dtde.getTransferable();
			int dropAction = dtde.getDropAction();
			Point pos = dtde.getLocation();
			MediaCrate targetCrate = getMediaCrateForLocation(pos.x, pos.y);
			if (targetCrate != null && targetCrate instanceof MutableMediaCrate) {
				ArrayList temp = new ArrayList();
				boolean enumSuccess = beanDropSupport.enumerateDropBeans(beanContext, trans, temp);
				if (enumSuccess) {
					dropBeans.clear();
					dropBeans.addAll(temp);
				}
				if (!dropBeans.isEmpty()) {
					dtde.acceptDrop(dropAction);
					try {
						beanDropSupport.dropBeans(dropBeans, beanContext, dropAction);
						dropCrates(dropBeans, (MutableMediaCrate) targetCrate);
						dtde.dropComplete(true);
						dropBeans.clear();
						return;
					} catch (Exception e) {
						logger.log(Level.SEVERE,e.getMessage(),e);
					}
				}
			}

			// Reject drop...
			try {
				// Any InvalidDnDOperationException from rejecting is swallowed so
				// dropComplete(false) and the cleanup still run.
				dtde.rejectDrop();
			}
			catch (InvalidDnDOperationException e) {
				// ignore...
			}
			dtde.dropComplete(false);
			dropBeans.clear();
		}

		/**
		 * Crates are always acceptable and files only when they exist; whether a file is really a
		 * crate is decided later by prepareCrate, which may still yield nothing.
		 */
		protected boolean acceptDropBean(Object o) {
			if (o == null) {
				return false;
			}
			if (o instanceof MediaCrate) {
				return true;
			}
			if (o instanceof File) {
				File f = (File) o;
				return f.exists();
			}
			return false;
		}

	}

	/**
	 * Constructor.
	 */
	public MediaTreeViewPanel() {
		// A single-cell grid bag whose only component, the scroll pane, takes all the weight and
		// fills both ways, so the tree fills the panel.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] {0, 0};
		gridBagLayout.rowHeights = new int[] {0, 0};
		gridBagLayout.columnWeights = new double[] {0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[] {0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		JScrollPane scrollPaneCrates = new JScrollPane();
		GridBagConstraints gbc_scrollPaneCrates = new GridBagConstraints();
		gbc_scrollPaneCrates.weightx = 1.0;
		gbc_scrollPaneCrates.weighty = 1.0;
		gbc_scrollPaneCrates.fill = GridBagConstraints.BOTH;
		gbc_scrollPaneCrates.gridx = 0;
		gbc_scrollPaneCrates.gridy = 0;
		add(scrollPaneCrates, gbc_scrollPaneCrates);
		
		treeCrates = new JTree();
		treeCrates.addTreeExpansionListener(new TreeExpansionListener() {
			public void treeCollapsed(TreeExpansionEvent event) {
			}
			public void treeExpanded(TreeExpansionEvent event) {
				handleTreeExpanded(event);
			}
		});
		// Expansion is bracketed: will-expand sets a wait cursor and preloads children, and the
		// expanded callback restores the default cursor.
		treeCrates.addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillCollapse(TreeExpansionEvent event) {
			}
			public void treeWillExpand(TreeExpansionEvent event) {
				handleTreeWillExpand(event);
			}
		});
		treeCrates.setShowsRootHandles(true);
		// The root node is hidden and root handles shown, so the root crate's children appear as
		// expandable top-level entries.
		treeCrates.setRootVisible(false);
		treeCrates.setOpaque(false);
		treeCrates.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				handleCrateSelected();
			}
		});
		scrollPaneCrates.setViewportView(treeCrates);
		
		// Runs last because it installs the model, renderer, listeners and key bindings on the
		// tree created above.
		initMediaTreeViewPanel();
	}

	/**
	 * Fonts are taken from the panel, with the active font equal to the normal one until changed.
	 * Registering with ToolTipManager is needed because a JTree shows no tooltips until
	 * registered, and the closing handleCrateSelected sets the selection flags and workbench
	 * selection for the still-empty tree.
	 */
	protected void initMediaTreeViewPanel() {
		// Extract normal font from this panel...
		normalFont = getFont();
		activeFont = normalFont;

		crateTreeModel = new DefaultCrateTreeModel();
		treeCrates.setModel(crateTreeModel);
		
		treeRenderer = new CrateTreeCellRenderer();
		treeRenderer.setNormalFont(normalFont);
		treeRenderer.setActiveFont(activeFont);
		treeRenderer.setDefaultCrateIcon(Tools.getIcon(getClass(),"/com/dravivik/util/media/manager/icons/media-crate_icon16.png"));
		treeRenderer.setDirectoryCrateIcon(Tools.getIcon(getClass(),"/com/dravivik/util/media/manager/icons/directory-crate_icon16.png"));
		treeRenderer.setCrateFileIcon(Tools.getIcon(getClass(),"/com/dravivik/util/media/manager/icons/crate-file_icon16.png"));
		treeRenderer.setRemoteCrateIcon(Tools.getIcon(getClass(),"/com/dravivik/util/media/manager/icons/remote_crate_icon16.png"));
		treeRenderer.setRemoteSubCrateIcon(Tools.getIcon(getClass(),"/com/dravivik/util/media/manager/icons/remote_subcrate_icon16.png"));
		treeRenderer.setSeratoCrateIcon(Tools.getIcon(getClass(),"/com/dravivik/util/media/manager/icons/serato-crate_icon16.png"));
		treeRenderer.setM3uCrateIcon(Tools.getIcon(getClass(),"/com/dravivik/util/media/manager/icons/m3u-crate_icon16.png"));
		treeCrates.setCellRenderer(treeRenderer);
		
		ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
		toolTipManager.registerComponent(treeCrates);

		treeCrates.addMouseListener(crateMouseHandler);

		treeCrates.setDropTarget(new DropTarget(treeCrates,
				new DropTargetHandler()));

		initActionMap();
		initInputMap();
		handleCrateSelected();
	}

	/**
	 * Initialize action map.
	 */
	protected void initActionMap() {
		// Action keys are registered first; initInputMap then binds keystrokes to these same keys.
		ActionMap actionMap = treeCrates.getActionMap();
		if (actionMap == null) {
			return;
		}
		actionMap.put(EnterAction.ACTION_KEY, new EnterAction());
		actionMap.put(SpaceAction.ACTION_KEY, new SpaceAction());
		actionMap.put(DeleteAction.ACTION_KEY, new DeleteAction());
		actionMap.put(ControlDeleteAction.ACTION_KEY, new ControlDeleteAction());
		actionMap.put(CopyAction.ACTION_KEY, new CopyAction());
		actionMap.put(CutAction.ACTION_KEY, new CutAction());
		actionMap.put(PasteAction.ACTION_KEY, new PasteAction());
		actionMap.put(UndoAction.ACTION_KEY, new UndoAction());
		actionMap.put(RedoAction.ACTION_KEY, new RedoAction());
		actionMap.put(MoveUpAction.ACTION_KEY, new MoveUpAction());
		actionMap.put(MoveDownAction.ACTION_KEY, new MoveDownAction());
	}

	/**
	 * Initialize input map.
	 */
	protected void initInputMap() {
		// The ancestor-of-focused map makes the bindings fire while focus is in the tree or
		// anything inside it; Ctrl+Up and Ctrl+Down move crates among their siblings.
		InputMap inputMap = treeCrates.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		if (inputMap == null) {
			return;
		}
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), EnterAction.ACTION_KEY);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), DeleteAction.ACTION_KEY);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, KeyEvent.CTRL_DOWN_MASK), ControlDeleteAction.ACTION_KEY);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK), CopyAction.ACTION_KEY);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK), CutAction.ACTION_KEY);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK), PasteAction.ACTION_KEY);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK), UndoAction.ACTION_KEY);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK), RedoAction.ACTION_KEY);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), SpaceAction.ACTION_KEY);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.CTRL_DOWN_MASK), MoveUpAction.ACTION_KEY);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.CTRL_DOWN_MASK), MoveDownAction.ACTION_KEY);
	}

	/**
	 * Retrieve the user's target selection crate.
	 * The target crate is the crate where new crates are added at.
	 * 
	 * @return a <code>MutableMediaCrate</code>
	 */
	protected MutableMediaCrate getTargetSelectionCrate() {
		// First check for lead selection path...
		TreePath leadPath = treeCrates.getLeadSelectionPath();
		// Only the lead path counts, not the whole selection; when its crate is not mutable the
		// root is used, not that crate's parent, and the result is null if no root has been set.
		if (leadPath != null) {
			Object comp = leadPath.getLastPathComponent();
			if (comp != null && comp instanceof CrateTreeNode) {
				CrateTreeNode node = (CrateTreeNode) comp;
				MediaCrate mc = node.getCrate();
				if (mc != null && mc instanceof MutableMediaCrate) {
					return (MutableMediaCrate) mc;
				}
			}
		}
		// Default target crate is the root crate...
		return rootCrate;
	}
	
	/**
	 * Insert a new empty crate (with default name) in the current selection path.
	 * If no selection is active, the crate is inserted as the last child
	 * in the root node.
	 * 
	 * @return the newly created default crate instance
	 */
	public MediaCrate addNewCrate() {
		// The new crate gets a name unique among its siblings, is registered with the library's
		// context and is appended after the current last child through an insert edit. The library
		// must be set, since its context is read without a check.
		MutableMediaCrate parent = getTargetSelectionCrate();
		if (parent == null) {
			return null;
		}
		MediaLibrary library = getMediaLibrary();
		MediaContext context = library.getContext();
		String id = null;
		String name = generateCrateName(parent, "New Crate");
		MediaCrate crate = parent.newCrate(id,name);
		if (crate == null) {
			return null;
		}
		// Register crate...
		context.registerMediaCrate(crate);
		MutableMediaCrate[] parents = {parent};
		MediaCrate[] crates = {crate};
		int[] indexes = {parent.getCrateCount()};
		// Import crate...
		CrateInsertEdit edit = new CrateInsertEdit(parents,
				crates, indexes);
		edit.execute();
		UndoManager um = getUndoManager();
		if (um != null) {
			um.addEdit(edit);
		}
		return crate;
	}

	/**
	 * Collects the sibling names, then tries the bare prefix and the prefix with 2 to 1000
	 * appended; with siblings "New Crate" and "New Crate2" the result is "New Crate3". Only after
	 * all 1000 candidates are taken is the current time appended instead.
	 */
	protected String generateCrateName(MediaCrate parent, String namePrefix) {
		if (parent == null) {
			return namePrefix;
		}
		HashSet names = new HashSet();
		int num = parent.getCrateCount();
		for (int i=0; i<num; i++) {
			names.add(parent.getCrateAt(i).getName());
		}
		int max = 1000;
		for (int i=1; i<=max; i++) {
			String name = namePrefix;
			if (i > 1) {
				name += Integer.toString(i);
			}
			if (names.contains(name)) {
				continue;
			}
			return name;
		}
		return namePrefix + System.currentTimeMillis();
	}
	
	/**
	 * Insert directory crate.
	 * A directory crate acts like a folder on your local harddrive.
	 * 
	 * @return the newly created directory crates array or null if cancelled or error
	 */
	protected MediaCrate[] addDirectoryCrate() {
		// Each chosen folder becomes a recursive directory crate whose id, name and path are all
		// the folder path; all of them go into one insert edit at consecutive indexes after the
		// last child, so a single undo removes the whole batch.
		try {
			MediaLibrary lib = mediaLibrary;
			if (lib == null) {
				return null;
			}
			MutableMediaCrate parent = getTargetSelectionCrate();
			if (parent == null) {
				return null;
			}
			// Select import directory...
			JFileChooser chooser = new JFileChooser();
			chooser.setDialogTitle("Open Crate Directory");
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			chooser.setMultiSelectionEnabled(true);
			int rc = chooser.showOpenDialog(this);
			if (rc != JFileChooser.APPROVE_OPTION) {
				return null;
			}
			File[] files = chooser.getSelectedFiles();
			if (files == null || files.length < 1) {
				return null;
			}
			int num = files.length;
			MutableMediaCrate[] parents = new MutableMediaCrate[num];
			MediaCrate[] crates = new MediaCrate[num];
			int[] indexes = new int[num];
			// Determine import index....
			int index = parent.getCrateCount();
			// Create crates...
			for (int i=0; i<num; i++) {
				File dir = files[i];
				String path = dir.getPath();
				String id = path;
				String name = path;
				boolean recursive = true;
				DirectoryMediaCrate crate =
						new DirectoryMediaCrate(id,name,path, recursive);
				parents[i] = parent;
				crates[i] = crate;
				indexes[i] = index++;
			}
			CrateInsertEdit edit = new CrateInsertEdit(parents,
					crates, indexes);
			edit.execute();
			UndoManager um = getUndoManager();
			if (um != null) {
				um.addEdit(edit);
			}
			return crates;
		}
		catch (Exception e) {
			logger.log(Level.SEVERE,e.getMessage(),e);
			return null;
		}
	}
	
	/**
	 * Insert file crate.
	 * A file crate points to a crate file on the local harddrive.
	 * 
	 * @return the newly created file crates array or null if cancelled or error
	 * @see #actionImportCrateFile()
	 */
	protected MediaCrate[] addFileCrate() {
		// Every chosen file must be recognized by prepareCrate; a single unrecognized file aborts
		// the whole batch through the exception below, which is logged, nothing is inserted and
		// null is returned.
		try {
			MutableMediaCrate parent = getTargetSelectionCrate();
			if (parent == null) {
				return null;
			}
			// Select import crate file...
			JFileChooser chooser = new JFileChooser();
			chooser.setDialogTitle("Insert Crates File");
			chooser.setMultiSelectionEnabled(true);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setFileFilter(cratesFileFilter);
			if (currentDirectory != null) {
				chooser.setCurrentDirectory(currentDirectory);
			}
			int rc = chooser.showOpenDialog(this);
			if (rc != JFileChooser.APPROVE_OPTION) {
				return null;
			}
			File[] files = chooser.getSelectedFiles();
			if (files == null || files.length < 1) {
				return null;
			}
			// Mind the current directory...
			currentDirectory = chooser.getCurrentDirectory();
			int num = files.length;
			LinkedList crateList = new LinkedList();
			for (int i=0; i<num; i++) {
				File file = files[i];
				MediaCrate crate = prepareCrate(file);
				if (crate == null) {
					throw new StreamCorruptedException("Invalid media crate file: " + file );
				}
				crateList.add(crate);
			}
			if (crateList.isEmpty()) {
				return null;
			}
			// Prepare crates...
			MediaCrate[] crates = (MediaCrate[]) crateList.toArray(new MediaCrate[crateList.size()]);
			// Prepare insert...
			num = crates.length;
			MutableMediaCrate[] parents = new MutableMediaCrate[num];
			int[] indexes = new int[num];
			int index = parent.getCrateCount();
			for (int i=0; i<num; i++) {
				parents[i] = parent;
				indexes[i] = index++;
			}
			// Execute edit...
			CrateInsertEdit edit = new CrateInsertEdit(parents,
					crates, indexes);
			edit.execute();
			UndoManager um = getUndoManager();
			if (um != null) {
				um.addEdit(edit);
			}
			return crates;
			
		}
		catch (Exception e) {
			logger.log(Level.SEVERE,e.getMessage(),e);
			return null;
		}
	}
	
	/**
	 * Insert remote crate.
	 * A remote crate points to an external network data source.
	 * 
	 * @return the newly created remote crates array or null if cancelled or error
	 */
	protected MediaCrate[] addRemoteCrate() {
		// Remote crates need the parent library's context to be a BaseMediaContext; anything else
		// quietly returns null. The dialog is parented to the media manager panel when one is
		// available, else to this panel.
		try {
			MutableMediaCrate parent = getTargetSelectionCrate();
			if (parent == null) {
				return null;
			}
			MediaLibrary parentLibrary = parent.getLibrary();
			if (parentLibrary == null) {
				return null;
			}
			// Note: Your media context must implement the required interface
			BaseMediaContext context = null;
			MediaContext mc = parentLibrary.getContext();
			if (mc !=  null && mc instanceof BaseMediaContext) {
				context = (BaseMediaContext)mc;
			}
			if (context == null) {
				return null;
			}
			Component parentComponent = null;
			if (mediaManagerToolContext != null) {
				parentComponent = mediaManagerToolContext.getMediaManagerPanel();
			}
			if (parentComponent == null) {
				parentComponent = this;
			}
			RemoteMediaCratePanel panel = new RemoteMediaCratePanel();
			panel.setMediaContext(context);
			RemoteMediaCrate remoteCrate = panel.showRemoteMediaCrateDialog(parentComponent);
			if (remoteCrate == null) {
				return null;
			}
			// Register crate...
			context.registerMediaCrate(remoteCrate);
			MediaCrate[] crates = {remoteCrate};
			// Prepare insert...
			int num = crates.length;
			MutableMediaCrate[] parents = new MutableMediaCrate[num];
			int[] indexes = new int[num];
			int index = parent.getCrateCount();
			for (int i=0; i<num; i++) {
				parents[i] = parent;
				indexes[i] = index++;
			}
			// Execute edit...
			CrateInsertEdit edit = new CrateInsertEdit(parents,
					crates, indexes);
			edit.execute();
			UndoManager um = getUndoManager();
			if (um != null) {
				um.addEdit(edit);
			}
			return crates;
			
		}
		catch (Exception e) {
			logger.log(Level.SEVERE,e.getMessage(),e);
			return null;
		}
	}
	
	/**
	 * Remove selected crates.
	 * 
	 * @param prompt if true show user prompt asking for confirm the action
	 * @return amount of removed crates
	 */
	public synchronized int removeSelectedCrates(boolean prompt) {
		// Synchronized on the panel like the other editing operations. Crates without a parent are
		// skipped silently; any crate inside a directory crate or an immutable parent blocks the
		// whole removal with a warning, even if other selected crates could be removed.
		LinkedList crates = new LinkedList();
		getSelectedCrates(crates);
		if (crates.isEmpty()) {
			return 0;
		}
		LinkedList parentList = new LinkedList();
		LinkedList crateList = new LinkedList();
		// Sized for the whole selection, but only the first crateCount slots are filled;
		// removeCrates walks by the parent array length, so the trailing zeros are never read.
		int[] indexArray = new int[crates.size()];
		int crateCount = 0;
		int directoryCount = 0;
		int immutableCount = 0;
		for (Iterator i=crates.iterator(); i.hasNext();) {
			MediaCrate crate = (MediaCrate) i.next();
			MediaCrate parent = crate.getParent();
			if (parent == null) {
				continue;
			}
			// Directory crates cannot be removed...
			if (parent instanceof DirectoryMediaCrate) {
				directoryCount += 1;
				continue;
			}
			int index = parent.getCrateIndex(crate);
			if (index < 0) {
				continue;
			}
			if (parent instanceof MutableMediaCrate) {
				MutableMediaCrate mutable = (MutableMediaCrate) parent;
				parentList.add(mutable);
				crateList.add(crate);
				indexArray[crateCount] = index;
				crateCount += 1;
			}
			else {
				immutableCount += 1;
			}
		}
		// Check for restrictions...
		if (directoryCount > 0 || immutableCount > 0) {
			String title = "Cannot Remove Crates";
			String message = "Cannot remove crates from an immutable directory parent crate !";
			int messageType = JOptionPane.WARNING_MESSAGE;
			JOptionPane.showMessageDialog(this, message, title, messageType);
			return 0;
		}
		if (crateCount < 1) {
			return 0;
		}
		// Confirmation comes only after the restriction checks, so the user is never asked about a
		// removal that cannot happen.
		if (prompt) {
			String title = "Remove selected crate(s)";
			Object message = "Are you sure to remove the selected crate(s) ?";
			int optionType = JOptionPane.OK_CANCEL_OPTION;
			int messageType = JOptionPane.QUESTION_MESSAGE;
			int rc = JOptionPane.showConfirmDialog(this, message, title, optionType, messageType);
			if (rc != JOptionPane.OK_OPTION) {
				return 0;
			}
		}
		// Prepare removal...
		MutableMediaCrate[] parentArray = (MutableMediaCrate[]) parentList.toArray(
				new MutableMediaCrate[parentList.size()]);
		MediaCrate[] crateArray = (MediaCrate[]) crateList.toArray(
				new MediaCrate[crateList.size()]);
		CrateRemoveEdit edit = new CrateRemoveEdit(parentArray, crateArray,
				indexArray);
		edit.execute();
		UndoManager um = getUndoManager();
		if (um != null) {
			um.addEdit(edit);
		}
		return crateCount;
	}

	/**
	 * Cut selected crates.
	 * 
	 * @param prompt if true show prompt before removing selection
	 * @return amount of cut crates
	 * @see #removeSelectedCrates(boolean)
	 */
	public synchronized int cutSelectedCrates(boolean prompt) {
		// Places the selected crate objects themselves, not clones, on the clipboard and then
		// removes them. The clipboard is filled before the prompt, so a cancelled or blocked
		// removal returns 0 but leaves the crates on the clipboard.
		LinkedList crates = new LinkedList();
		getSelectedCrates(crates);
		if (crates.isEmpty()) {
			return 0;
		}
		// Collect crates...
		int num = crates.size();
		ArrayList beans = new ArrayList(num);
		for (Iterator i=crates.iterator(); i.hasNext();) {
			MediaCrate crate = (MediaCrate) i.next();
			if (crate == null) {
				continue;
			}
			beans.add(crate);
		}
		// Put crates on clipboard...
		ClipboardOwner clipOwner = new ClipboardOwner() {
			public void lostOwnership(Clipboard clipboard,
					Transferable contents) {
			}
		};
		ClipSource clipSource = new ClipSourceImpl();
		ClipboardManager cm = getClipboardManager();
		cm.setContents(beans, clipOwner, clipSource);
		// Remove crates...
		return removeSelectedCrates(prompt);
	}
	
	/**
	 * Copy selected crates.
	 * 
	 * @return amount of copied crates
	 */
	public synchronized int copySelectedCrates() {
		// Clones each selected crate; clones that fail are logged and left out, so the returned
		// count can be smaller than the selection.
		LinkedList crates = new LinkedList();
		getSelectedCrates(crates);
		if (crates.isEmpty()) {
			return 0;
		}
		// Clone crates...
		int num = crates.size();
		ArrayList clones = new ArrayList(num);
		for (Iterator i=crates.iterator(); i.hasNext();) {
			MediaCrate crate = (MediaCrate) i.next();
			if (crate == null) {
				continue;
			}
			try {
				MediaCrate clone = crate.cloneMediaCrate();
				if (clone != null) {
					clones.add(clone);
				}
			} catch (CloneNotSupportedException e) {
				logger.log(Level.SEVERE,e.getMessage(),e);
			}
		}
		// Put clones on clipboard...
		ClipboardOwner clipOwner = new ClipboardOwner() {
			public void lostOwnership(Clipboard clipboard,
					Transferable contents) {
			}
		};
		ClipSource clipSource = new ClipSourceImpl();
		ClipboardManager cm = getClipboardManager();
		cm.setContents(clones, clipOwner, clipSource);
		return clones.size();
	}
	
	/**
	 * Paste clipboard crates as last children of the target
	 * selection crate.
	 * 
	 * @return amount of pasted crates
	 */
	public synchronized int pasteCrates() {
		// The paste target follows the same lead-selection rule as new crates, falling back to the
		// root; without a clipboard manager nothing happens.
		ClipboardManager cm = getClipboardManager();
		if (cm == null) {
			return 0;
		}
		MutableMediaCrate parent = getTargetSelectionCrate();
		if (parent == null) {
			return 0;
		}
		try {
			Collection beans = cm.getObjects();
			if (beans == null || beans.isEmpty()) {
				return 0;
			}
			return dropCrates(beans,parent);
			
		}
		catch (Exception e) {
			logger.log(Level.SEVERE,e.getMessage(),e);
			return 0;
		}
	}
	
	/**
	 * Drop objects as children of a target crate.
	 * 
	 * @param beans the object collection
	 * @param target the target crate
	 * @return amount of inserted crates
	 */
	public synchronized int dropCrates(Collection beans, MutableMediaCrate target) {
		// Converts the beans with prepareCrates and appends all of them after the target's last
		// child in one insert edit; an empty result returns 0, and any exception, including
		// IOException from reading crate files, is logged and also returns 0.
		try {
			MediaCrate[] crateArray = prepareCrates(beans);
			int crateCount = crateArray.length;
			if (crateCount < 1) {
				return 0;
			}
			// Prepare insert...
			MutableMediaCrate[] parentArray = new MutableMediaCrate[crateCount];
			int[] indexArray = new int[crateCount];
			int index = target.getCrateCount();
			for (int i=0; i<crateCount; i++) {
				parentArray[i] = target;
				indexArray[i] = index++;
			}
			// Insert...
			CrateInsertEdit edit = new CrateInsertEdit(parentArray, crateArray,
					indexArray);
			edit.execute();
			UndoManager um = getUndoManager();
			if (um != null) {
				um.addEdit(edit);
			}
			return crateCount;
			
		}
		catch (Exception e) {
			logger.log(Level.SEVERE,e.getMessage(),e);
			return 0;
		}
	}

	/**
	 * Prepare or import objects as crates.
	 * Note: File objects result in file crates while MediaCrate
	 * instances are cloned if the instance has a parent.
	 * 
	 * @param beans the object collection
	 * @return the crates array
	 */
	protected MediaCrate[] prepareCrates(Collection beans)
			throws IOException {
		// Null beans are skipped and the order of the collection is kept in the result.
		LinkedList crateList = new LinkedList();
		for (Iterator i=beans.iterator(); i.hasNext();) {
			Object obj = i.next();
			if (obj == null) {
				continue;
			}
			prepareCrates(obj, crateList);
		}
		return (MediaCrate[]) crateList.toArray(new MediaCrate[crateList.size()]);
	}

	protected void prepareCrates(Object obj, Collection dstCrates)
			throws IOException {
		if (obj == null) {
			return;
		}
		if (obj instanceof MediaCrate) {
			MediaCrate crate = (MediaCrate) obj;
			// A crate already in a tree is cloned so the original keeps its place; a crate without
			// a parent is inserted as it is.
			if (crate.getParent() != null) {
				// Clone crate that already has a parent...
				try {
					crate = crate.cloneMediaCrate();
				} catch (CloneNotSupportedException e) {
					logger.log(Level.SEVERE,e.getMessage(),e);
				}
			}
			if (crate != null) {
				dstCrates.add(crate);
			}
			return;
		}
		if (obj instanceof File) {
			File f = (File) obj;
			MediaCrate crate = prepareCrate(f);
			if (crate != null) {
				dstCrates.add(crate);
			}
			return;
		}
		// Only File elements of a collection are used, one level deep; crates or nested
		// collections inside it are ignored.
		if (obj instanceof Collection) {
			Collection coll = (Collection) obj;
			for (Iterator iter=coll.iterator(); iter.hasNext();) {
				Object fileObj = iter.next();
				if (fileObj == null || ! (fileObj instanceof File)) {
					continue;
				}
				File f = (File) fileObj;
				MediaCrate crate = prepareCrate(f);
				if (crate != null) {
					dstCrates.add(crate);
				}
			}
			return;
		}
		// Unknown object...
		logger.warning("Unsupported crate object: (" + obj.getClass() + ") " + obj);
	}
	
	/**
	 * Checks run in a fixed order, directory first, then crate file, Serato and M3U, and the first
	 * match wins; ids are the file path, and a file that does not exist or matches none of them
	 * yields null.
	 */
	protected MediaCrate prepareCrate(File file) throws IOException {
		if (file.exists()) {
			String path = file.getPath();
			if (file.isDirectory()) {
				boolean recursive = true;
				String id = path;
				String name = path;
				return new DirectoryMediaCrate(id,name,path, recursive);
			}
			else if (CrateFile.isMediaCrateFile(file)) {
				MediaLibrary library = getMediaLibrary();
				String id = path;
				return new CrateFileMediaCrate(id, this, library, file);
			}
			else if (SeratoCrateFile.isSeratoCrateFile(file)) {
				String id = path;
				return new SeratoMediaCrate(id, file);
			}
			else if (M3uCrateFile.isM3uCrateFile(file)) {
				String id = path;
				return new M3uMediaCrate(id, file);
			}
		}
		return null;
	}
	
	/**
	 * Alternative method to invoke a refresh on selected crates.
	 */
	public void refreshSelectedCrates() {
		// Refreshes each selected crate in place; nothing is recorded for undo.
		LinkedList crates = new LinkedList();
		getSelectedCrates(crates);
		if (crates.isEmpty()) {
			return;
		}
		for (Iterator i=crates.iterator(); i.hasNext();) {
			MediaCrate crate = (MediaCrate) i.next();
			if (crate != null) {
				crate.refresh();
			}
		}
	}
	
	/**
	 * Prompt user for exporting crates to a .crates file.
	 * See <code>CrateFile</code> for more details.
	 * 
	 * @see CrateFile
	 */
	public void actionExportCrateFile() {
		// Writes all selected crates into one crate file chosen by the user. A name without the
		// extension gets it appended, case-insensitively: "mix" becomes "mix.crates" while
		// "MIX.CRATES" is kept. The overwrite check runs after that, on the real target, and the
		// library must be set.
		try {
			LinkedList crates = new LinkedList();
			getSelectedCrates(crates);
			if (crates.isEmpty()) {
				return;
			}
			// Prepare crates...
			MediaCrate[] selCrates = (MediaCrate[]) crates.toArray(
					new MediaCrate[crates.size()]);
			// Select export crate file...
			JFileChooser chooser = new JFileChooser();
			chooser.setDialogTitle("Export Crates");
			chooser.setDialogType(JFileChooser.SAVE_DIALOG);
			chooser.setMultiSelectionEnabled(false);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setFileFilter(cratesFileFilter);
			String proposedName = "export.crates";
			if (proposedName != null) {
				chooser.setSelectedFile(new File(proposedName));
			}
			if (currentDirectory != null) {
				chooser.setCurrentDirectory(currentDirectory);
			}
			int rc = chooser.showSaveDialog(this);
			if (rc != JFileChooser.APPROVE_OPTION) {
				return;
			}
			// Prepare export file...
			File file = chooser.getSelectedFile();
			if (file == null) {
				return;
			}
			// Mind the current directory...
			currentDirectory = chooser.getCurrentDirectory();
			// Check/cosmetics...
			String path = file.getPath();
			if (! path.toLowerCase().endsWith(".crates".toLowerCase())) {
				path += ".crates";
				file = new File(path);
			}
			// Confirm file overwrite...
			if (file.exists()) {
				String title = "Overwrite Existing File ?";
				Object message = "Are you sure to overwrite the existing file ?";
				int optionType = JOptionPane.OK_CANCEL_OPTION;
				int messageType = JOptionPane.QUESTION_MESSAGE;
				rc = JOptionPane.showConfirmDialog(this, message, title, optionType, messageType);
				if (rc != JOptionPane.OK_OPTION) {
					return;
				}
			}
			// Determine/prepare media context/crate file...
			MediaLibrary library = getMediaLibrary();
			MediaContext context = library.getContext();
			CrateFile crateFile = new CrateFile(file,library,context,this);
			// Write crates...
			crateFile.writeMediaCrateFile(selCrates);
		}
		catch (Exception e) {
			logger.log(Level.SEVERE,e.getMessage(),e);
		}
	}
	
	/**
	 * Prompt user for importing crates from a .crates file.
	 * See <code>CrateFile</code> for more details.
	 * 
	 * @see CrateFile
	 */
	public void actionImportCrateFile() {
		// The target comes from the tree's selection path rather than the lead path used by
		// getTargetSelectionCrate, with the root as fallback. A file that is not a crate file
		// raises a logged StreamCorruptedException, while a crate file that reads as null returns
		// quietly.
		try {
			// Determine target crate...
			MutableMediaCrate targetCrate = null;
			TreePath selCratePath = treeCrates.getSelectionPath();
			if (selCratePath != null) {
				CrateTreeNode node = (CrateTreeNode) selCratePath.getLastPathComponent();
				MediaCrate selCrate = node.getCrate();
				if (selCrate != null && selCrate instanceof MutableMediaCrate) {
					targetCrate = (MutableMediaCrate) selCrate;
				}
			}
			if (targetCrate == null) {
				targetCrate = rootCrate;
			}
			// Select import crate file...
			JFileChooser chooser = new JFileChooser();
			chooser.setDialogTitle("Import Crates");
			chooser.setDialogType(JFileChooser.OPEN_DIALOG);
			chooser.setMultiSelectionEnabled(false);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setFileFilter(cratesFileFilter);
			if (currentDirectory != null) {
				chooser.setCurrentDirectory(currentDirectory);
			}
			int rc = chooser.showOpenDialog(this);
			if (rc != JFileChooser.APPROVE_OPTION) {
				return;
			}
			File file = chooser.getSelectedFile();
			if (file == null) {
				return;
			}
			// Mind the current directory...
			currentDirectory = chooser.getCurrentDirectory();
			MediaCrate[] crates = null;
			if (CrateFile.isMediaCrateFile(file)) {
				MediaLibrary library = getMediaLibrary();
				MediaContext context = library.getContext();
				CrateFile crateFile = new CrateFile(file,library,context,this);
				crates = crateFile.readMediaCrateFile();
				if (crates == null) {
					return;
				}
			}
			if (crates == null) {
				throw new StreamCorruptedException("Invalid media crate file: " + file );
			}
			int num = crates.length;
			if (num < 1) {
				return;
			}
			// Prepare insert...
			MutableMediaCrate[] parents = new MutableMediaCrate[num];
			int[] indexes = new int[num];
			// Imported crates take consecutive indexes after the target's current last child, all
			// inside one insert edit.
			int index = targetCrate.getCrateCount();
			for (int i=0; i<num; i++) {
				parents[i] = targetCrate;
				indexes[i] = index++;
			}
			// Import crate...
			CrateInsertEdit edit = new CrateInsertEdit(parents,
					crates, indexes);
			edit.execute();
			UndoManager um = getUndoManager();
			if (um != null) {
				um.addEdit(edit);
			}
		}
		catch (Exception e) {
			logger.log(Level.SEVERE,e.getMessage(),e);
		}
	}
	
	/**
	 * Move selected crates up one record.
	 */
	public void moveSelectedCratesUp() {
		moveSelectedCrates(-1);
	}

	/**
	 * Move selected crates down one record.
	 */
	public void moveSelectedCratesDown() {
		moveSelectedCrates(1);
	}
	
	/**
	 * Move selected crates.
	 * If amount is negative the crates are moved up,
	 * if amount is > 0 the selected records are moved down.
	 * 
	 * @param amount the move direction and amount of record positions
	 */
	public synchronized void moveSelectedCrates(int amount) {
		// Old and new parents are the same array, so crates only move within their own parent. For
		// a crate at index 3 of five children, moving down gives 4, which is allowed; from index 4
		// it would give 5, which is past the end.
		LinkedList crates = new LinkedList();
		getSelectedCrates(crates);
		if (crates.isEmpty()) {
			return;
		}
		int num = crates.size();
		MediaCrate[] crateArray = (MediaCrate[]) crates.toArray(
				new MediaCrate[num]);
		MutableMediaCrate[] parents = new MutableMediaCrate[num];
		int[] indexes = new int[num];
		int[] newIndexes = new int[num];
		for (int i=0; i<num; i++) {
			MediaCrate crate = crateArray[i];
			MediaCrate parent = crate.getParent();
			if (parent == null || ! (parent instanceof MutableMediaCrate)) {
				return;
			}
			parents[i] = (MutableMediaCrate) parent;
			// Get index in parent...
			int index = parent.getCrateIndex(crate);
			if (index < 0) {
				return;
			}
			// Determine new index and check for boundaries...
			int newIndex = index + amount;
			// Any crate that is missing from its parent, has no mutable parent, or would move
			// below index zero or past the last child cancels the whole move. Nothing moves
			// partially. A crate at index 0 moved up yields -1 and stops everything.
			if (newIndex < 0 || newIndex >= parent.getCrateCount()) {
				return;
			}
			indexes[i] = index;
			newIndexes[i] = newIndex;
		}
		CrateMoveEdit edit = new CrateMoveEdit(parents, crateArray, indexes,
				parents, newIndexes);
		edit.execute();
		UndoManager um = getUndoManager();
		if (um != null) {
			um.addEdit(edit);
		}
	}
	
	/**
	 * Right-clicking an unselected row selects just that row, a row already selected keeps any
	 * multi-selection, and empty space clears the selection so the menu's actions fall back to the
	 * root.
	 */
	protected void showCratePopupMenu(int x, int y) {
		TreePath path = treeCrates.getPathForLocation(x, y);
		if (path == null) {
			treeCrates.clearSelection();
		}
		else if (! treeCrates.isPathSelected(path)) {
			treeCrates.setSelectionPath(path);
		}
		cratePopupMenu.show(treeCrates,x,y);
		
	}
	
	/**
	 * Collect the selected crates into the given collection.
	 * The user can make multiple crate selections.
	 * 
	 * @param dst the collection receiving the selected crates
	 */
	public void getSelectedCrates(Collection dst) {
		// Appends to dst without clearing it, in the tree's selection order; a node with a null
		// crate adds null, which is why several callers skip nulls.
		TreePath[] sel = treeCrates.getSelectionPaths();
		if (sel == null) {
			return;
		}
		int num = sel.length;
		if (num < 1) {
			return;
		}
		for (int i=0; i<num; i++) {
			TreePath path = sel[i];
			Object comp = path.getLastPathComponent();
			if (comp != null && comp instanceof CrateTreeNode) {
				CrateTreeNode node = (CrateTreeNode) comp;
				dst.add(node.getCrate());
			}
		}
	}

	/**
	 * Set crate paths selection.
	 * 
	 * @param crates the crates array to select
	 */
	public void setSelectedCrates(MediaCrate[] crates) {
		// Null or empty input clears the selection. Crates without a node in the model are
		// skipped, the first matched path is scrolled into view, and focus is requested even when
		// none matched.
		if (crates == null) {
			treeCrates.clearSelection();
			return;
		}
		int num = crates.length;
		if (num < 1) {
			treeCrates.clearSelection();
			return;
		}
		LinkedList pathList = new LinkedList();
		for (int i=0; i<num; i++) {
			MediaCrate crate = crates[i];
			CrateTreeNode node = crateTreeModel.getCrateTreeNode(crate);
			if (node != null) {
				pathList.add(new TreePath(crateTreeModel.getPathToRoot(node)));
			}
		}
		TreePath[] paths = (TreePath[]) pathList.toArray(new TreePath[pathList.size()]);
		treeCrates.setSelectionPaths(paths);
		if (paths.length > 0) {
			treeCrates.scrollPathToVisible(paths[0]);
		}
		treeCrates.requestFocus();
	}
	
	/**
	 * The array is captured as given and applied on the event queue after the current event
	 * completes.
	 */
	protected void setSelectedCratesLater(final MediaCrate[] crates) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setSelectedCrates(crates);
			}
		});
	}
	
	/**
	 * Runs on every tree selection change. Going from one to two selected crates fires only the
	 * single-crate change, since crateSelected stays true; the workbench selection is replaced
	 * and, with auto-load on and a tool context set, the crates are loaded.
	 */
	protected void handleCrateSelected() {
		LinkedList crates = new LinkedList();
		getSelectedCrates(crates);
		int num = crates.size();
		setCrateSelected(num > 0);
		setSingleCrateSelected(num == 1);
		getSelection().crateSelectionChanged(crates);
		// Autoload...
		if (autoLoadSelectedCrates && mediaManagerToolContext != null) {
			mediaManagerToolContext.loadSelectedCrates();
		}
	}
	
	/**
	 * Check value of property crate selection.
	 * 
	 * @return true if at least on crate is selected in the tree
	 */
	public boolean isCrateSelected() {
		return crateSelected;
	}

	/**
	 * Because equal values return early, the negated new value is always the true old value of the
	 * fired change.
	 */
	protected synchronized void setCrateSelected(boolean crateSelected) {
		if (this.crateSelected == crateSelected) {
			return;
		}
		this.crateSelected = crateSelected;
		firePropertyChange(PROPERTY_CRATE_SELECTED, ! crateSelected, crateSelected);
	}

	/**
	 * Check value of property single crate selection.
	 * 
	 * @return true if exactly one crate is selected in the tree
	 */
	public boolean isSingleCrateSelected() {
		return singleCrateSelected;
	}

	protected synchronized void setSingleCrateSelected(boolean singleCrateSelected) {
		if (this.singleCrateSelected == singleCrateSelected) {
			return;
		}
		this.singleCrateSelected = singleCrateSelected;
		firePropertyChange(PROPERTY_SINGLE_CRATE_SELECTED, ! singleCrateSelected, singleCrateSelected);
	}

	/*
	 * Bean support.
	 */

	public MutableMediaCrate getRootCrate() {
		return rootCrate;
	}

	/**
	 * The field changes at once but the model only later on the event queue, so until then
	 * getTargetSelectionCrate already returns the new root while the tree still shows the old one.
	 */
	public void setRootCrate(MutableMediaCrate rootCrate) {
		this.rootCrate = rootCrate;
		
		final MutableMediaCrate finalRoot = rootCrate;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				crateTreeModel.setRootCrate(finalRoot);
			}
		});
	}

	public MediaLibrary getMediaLibrary() {
		return mediaLibrary;
	}

	public void setMediaLibrary(MediaLibrary mediaLibrary) {
		this.mediaLibrary = mediaLibrary;
	}

	protected JTree getTreeCrates() {
		return treeCrates;
	}

	public JPopupMenu getCratePopupMenu() {
		return cratePopupMenu;
	}

	public void setCratePopupMenu(JPopupMenu cratePopupMenu) {
		this.cratePopupMenu = cratePopupMenu;
	}

	/**
	 * The manager is handed the panel's lazily created selection, so both exist together.
	 */
	protected SelectionManager createSelectionManager() {
		SelectionManagerImpl impl = new SelectionManagerImpl();
		impl.setSelection(getSelection());
		return impl;
	}

	/**
	 * Created on first use; the tool context constructor relies on this to register its selection
	 * condition.
	 */
	public SelectionManager getSelectionManager() {
		if (selectionManager == null) {
			setSelectionManager(createSelectionManager());
		}
		return selectionManager;
	}

	protected void setSelectionManager(SelectionManager selectionManager) {
		this.selectionManager = selectionManager;
	}

	public SelectionImpl getSelection() {
		if (selection == null) {
			setSelection(createSelection());
		}
		return selection;
	}

	protected void setSelection(SelectionImpl selection) {
		this.selection = selection;
	}

	protected SelectionImpl createSelection() {
		return new SelectionImpl(this);
	}

	public MediaTreeView getMediaTreeView() {
		return mediaTreeView;
	}

	public void setMediaTreeView(MediaTreeView mediaTreeView) {
		this.mediaTreeView = mediaTreeView;
	}

	/**
	 * Created on first use as a ToolContextImpl, whose constructor also creates the selection
	 * manager and registers the property bindings.
	 */
	public MediaTreeToolContext getMediaTreeToolContext() {
		if (mediaTreeToolContext == null) {
			setMediaTreeToolContext(createMediaTreeToolContext());
		}
		return mediaTreeToolContext;
	}

	protected void setMediaTreeToolContext(MediaTreeToolContext mediaTreeToolContext) {
		this.mediaTreeToolContext = mediaTreeToolContext;
	}

	protected MediaTreeToolContext createMediaTreeToolContext() {
		return new ToolContextImpl();
	}

	public BeansToolkit getBeansToolkit() {
		return beansToolkit;
	}

	public void setBeansToolkit(BeansToolkit beansToolkit) {
		this.beansToolkit = beansToolkit;
	}

	public ClipboardManager getClipboardManager() {
		return clipboardManager;
	}

	public void setClipboardManager(ClipboardManager clipboardManager) {
		this.clipboardManager = clipboardManager;
	}

	public BeanDropSupport getBeanDropSupport() {
		return beanDropSupport;
	}

	public void setBeanDropSupport(BeanDropSupport beanDropSupport) {
		this.beanDropSupport = beanDropSupport;
	}

	public MediaManagerToolContext getMediaManagerToolContext() {
		return mediaManagerToolContext;
	}

	public void setMediaManagerToolContext(
			MediaManagerToolContext mediaManagerToolContext) {
		this.mediaManagerToolContext = mediaManagerToolContext;
	}

	public UndoManager getUndoManager() {
		return undoManager;
	}

	public void setUndoManager(UndoManager undoManager) {
		this.undoManager = undoManager;
	}
	
	/**
	 * Retrieve media crate for a given component screen location.
	 * This is a helper method for determining a valid crate during
	 * the <i>dragEnter</i>, <i>dragOver</i>, and <i>drop</i> operations.
	 * <p>If no tree path matches the screen location the root crate is returned.</p>
	 * 
	 * @param x the screen location X
	 * @param y the screen location Y
	 * @return the corresponding media crate (may be null)
	 */
	protected MediaCrate getMediaCrateForLocation(int x, int y) {
		// Coordinates are relative to the tree, as getPathForLocation expects. A row whose node is
		// not a CrateTreeNode gives null, while a point on no row gives the root crate.
		TreePath treePath = treeCrates.getPathForLocation(x, y);
		if (treePath != null) {
			Object treeNode = treePath.getLastPathComponent();
			if (treeNode != null && treeNode instanceof CrateTreeNode) {
				CrateTreeNode crateNode = (CrateTreeNode) treeNode;
				return crateNode.getCrate();
			}
			return null;
		}
		return rootCrate;
	}
	
	/**
	 * Prompt user for converting selected directory or serato crates to mutable
	 * media crates.
	 */
	public void showCrateConvertDialog() {
		// Only directory or Serato crates with a mutable parent are converted; other selected
		// crates are skipped silently. Each converted copy replaces its original at the same
		// index.
		LinkedList crates = new LinkedList();
		getSelectedCrates(crates);
		if (crates.isEmpty()) {
			return;
		}
		LinkedList dirCrates = new LinkedList();
		LinkedList dirParents = new LinkedList();
		for (Iterator i=crates.iterator(); i.hasNext();) {
			MediaCrate crate = (MediaCrate) i.next();
			if (crate == null ||
					( ! ( (crate instanceof DirectoryMediaCrate) || (crate instanceof SeratoMediaCrate) ) ) ) {
				continue;
			}
			MediaCrate parent = crate.getParent();
			if (parent instanceof MutableMediaCrate) {
				dirParents.add(parent);
				dirCrates.add(crate);
			}
		}
		if (dirCrates.isEmpty()) {
			return;
		}
		int dirCount = dirCrates.size();
		String title = "Convert Crate(s)";
		Object message = "You are about to convert " + dirCount +
				" crate(s). Are you sure ?";
		int optionType = JOptionPane.OK_CANCEL_OPTION;
		int messageType = JOptionPane.QUESTION_MESSAGE;
		int rc = JOptionPane.showConfirmDialog(this, message, title, optionType, messageType);
		if (rc != JOptionPane.OK_OPTION) {
			return;
		}
		MediaLibrary library = getMediaLibrary();
		MediaContext context = library.getContext();
		MutableMediaCrate[] parents =
			(MutableMediaCrate[]) dirParents.toArray(
					new MutableMediaCrate[dirCount]);
		MediaCrate[] dirCrateArray =
			(MediaCrate[]) dirCrates.toArray(new MediaCrate[dirCount]);
		int[] indexes = new int[dirCount];
		MediaCrate[] convCrates = new MediaCrate[dirCount];
		// Prepare crates for remove and insert...
		for (int j=0; j<dirCount; j++) {
			MediaCrate dirCrate = dirCrateArray[j];
			indexes[j] = parents[j].getCrateIndex(dirCrate);
			convCrates[j] = createMutableMediaCrate(dirCrate, context);
		}
		// Undo mechanism...
		CrateRemoveEdit removeEdit = new CrateRemoveEdit(parents,
				dirCrateArray, indexes);
		CrateInsertEdit insertEdit = new CrateInsertEdit(parents,
				convCrates, indexes);
		CompoundEdit edits = new CompoundEdit();
		edits.addEdit(removeEdit);
		edits.addEdit(insertEdit);
		edits.end();
		// Execute...
		removeEdit.execute();
		insertEdit.execute();
		// Add to undo buffer...
		UndoManager um = getUndoManager();
		if (um != null) {
			um.addEdit(edits);
		}
	}

	/**
	 * Builds a DefaultMediaCrate with no id and the source's name, registers it with the context,
	 * copies each entry that has a resource into a new entry, and recurses into sub-crates; the
	 * result copies the source's entries and sub-crates at conversion time, as mutable crates.
	 */
	protected MutableMediaCrate createMutableMediaCrate(MediaCrate dirCrate,
			MediaContext context) {
		String id = null;
		String name = dirCrate.getName();
		DefaultMediaCrate newCrate = new DefaultMediaCrate(id, name);
		context.registerMediaCrate(newCrate);
		// Clone entries...
		{
			LinkedList list = new LinkedList();
			dirCrate.getEntries(list);
			if (!list.isEmpty()) {
				for (Iterator i=list.iterator(); i.hasNext();) {
					MediaCrateEntry mce = (MediaCrateEntry) i.next();
					if (mce == null) {
						continue;
					}
					Resource resource = mce.getResource();
					if (resource == null) {
						continue;
					}
					newCrate.addEntry(new DefaultMediaCrateEntry(newCrate, resource));
				}
			}
		}
		// Clone sub-crates recursively...
		{
			LinkedList list = new LinkedList();
			dirCrate.getCrates(list);
			if (!list.isEmpty()) {
				for (Iterator i=list.iterator(); i.hasNext();) {
					MediaCrate sub = (MediaCrate) i.next();
					if (sub == null) {
						continue;
					}
					MediaCrate newSubCrate = createMutableMediaCrate(sub, context);
					if (newSubCrate != null) {
						newCrate.addCrate(newSubCrate);
					}
				}
			}
		}
		return newCrate;
	}

	/**
	 * Show serato export dialog where user is prompted for the _Serato_ subcrates
	 * folder. The selected crates are then exported into this folder.
	 */
	public void showSeratoExportDialog() {
		// The chosen folder is expected to be named Subcrates, compared case-insensitively; any
		// other name needs an explicit confirmation before all selected crates are exported there.
		try {
			LinkedList crates = new LinkedList();
			getSelectedCrates(crates);
			if (crates.isEmpty()) {
				return;
			}
			// Prepare crates...
			MediaCrate[] selCrates = (MediaCrate[]) crates.toArray(
					new MediaCrate[crates.size()]);
			// Select Serato folder...
			JFileChooser chooser = new JFileChooser();
			chooser.setDialogTitle("Export Crate(s) to Serato Folder");
			chooser.setDialogType(JFileChooser.SAVE_DIALOG);
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			chooser.setMultiSelectionEnabled(false);
			int rc = chooser.showSaveDialog(this);
			if (rc != JFileChooser.APPROVE_OPTION) {
				return;
			}
			// Prepare export directory...
			File targetDir = chooser.getSelectedFile();
			if (targetDir == null) {
				return;
			}
			// Confirm unexpected folder name...
			String dirName = targetDir.getName();
			if (! "Subcrates".equalsIgnoreCase(dirName)) {
				String title = "Unexpected Folder Name";
				String message = "You are about to export crates to an unexpected folder: \n";
				message += targetDir.getPath() + "\n\n";
				message += "Expected folder name: _Serato_/Subcrates\n\n";
				message += "Are you sure ?";
				int optionType = JOptionPane.OK_CANCEL_OPTION;
				int messageType = JOptionPane.WARNING_MESSAGE;
				int confirm = JOptionPane.showConfirmDialog(this, message, title, optionType, messageType);
				if (confirm != JOptionPane.OK_OPTION) {
					return;
				}
			}
			if (logger.isLoggable(Level.INFO)) {
				logger.info("Exporting " + selCrates.length + " crate(s) to serato folder: " + targetDir);
			}
			// Export crates...
			SeratoExport seratoExport = new SeratoExport(targetDir);
			seratoExport.exportCratesToSerato(selCrates);
			if (logger.isLoggable(Level.INFO)) {
				logger.info("Exported crate(s) to serato folder.");
			}
			JOptionPane.showMessageDialog(this,"Exported "
					+ selCrates.length + " crate(s) to serato folder:\n" + targetDir);

		}
		catch (Exception e) {
			logger.log(Level.SEVERE,e.getMessage(),e);
		}
	}

	/**
	 * Enumerate/load contents relative to the _Serato_ subcrates folders.
	 * All discovered crate files are inserted in the crate tree.
	 * 
	 * @see SeratoUtil#enumerateSeratoFolders()
	 */
	public void showSeratoLoadDialog() {
		// SeratoUtil finds the Serato folders and their root crate files, and the user is told
		// when either is empty. The target follows the selection path with the root as fallback,
		// and each file becomes a SeratoMediaCrate keyed by its path, all inserted in one edit.
		try {
			File[] seratoFolders = SeratoUtil.enumerateSeratoFolders();
			if (seratoFolders.length < 1) {
				JOptionPane.showMessageDialog(this,"No serato folders found! (e.g. _Serato_/)");
				return;
			}
			File[] seratoCrateFiles =
				SeratoUtil.enumerateSeratoRootCrateFiles(seratoFolders);
			if (seratoCrateFiles.length < 1) {
				JOptionPane.showMessageDialog(this,"No serato crate files found! (e.g. _Serato_/Subcrates/...)");
				return;
			}
			// Determine target crate...
			MutableMediaCrate targetCrate = null;
			TreePath selCratePath = treeCrates.getSelectionPath();
			if (selCratePath != null) {
				CrateTreeNode node = (CrateTreeNode) selCratePath.getLastPathComponent();
				MediaCrate selCrate = node.getCrate();
				if (selCrate != null && selCrate instanceof MutableMediaCrate) {
					targetCrate = (MutableMediaCrate) selCrate;
				}
			}
			if (targetCrate == null) {
				targetCrate = rootCrate;
			}
			// Proceed confirm...
			String title = "Load Serato Crates ?";
			String message = "Found " + seratoCrateFiles.length + " serato crate(s) in " +
					seratoFolders.length + " folder(s):\n\n";
			message += "Do you want to load the crate(s) ?";
			int optionType = JOptionPane.OK_CANCEL_OPTION;
			int messageType = JOptionPane.QUESTION_MESSAGE;
			int rc = JOptionPane.showConfirmDialog(this, message, title, optionType, messageType);
			if (rc != JOptionPane.OK_OPTION) {
				return;
			}
			LinkedList crateList = new LinkedList();
			int numFiles = seratoCrateFiles.length;
			for (int i=0; i<numFiles; i++) {
				File crateFile = seratoCrateFiles[i];
				String crateId = crateFile.getPath();
				crateList.add(new SeratoMediaCrate(crateId,crateFile));
			}
			MediaCrate[] crates =
					(MediaCrate[]) crateList.toArray(new MediaCrate[crateList.size()]);
			// Prepare insert...
			int numCrates = crates.length;
			MutableMediaCrate[] parents = new MutableMediaCrate[numCrates];
			int[] indexes = new int[numCrates];
			int index = targetCrate.getCrateCount();
			for (int i=0; i<numCrates; i++) {
				parents[i] = targetCrate;
				indexes[i] = index++;
			}
			// Import crate...
			CrateInsertEdit edit = new CrateInsertEdit(parents,
					crates, indexes);
			edit.execute();
			UndoManager um = getUndoManager();
			if (um != null) {
				um.addEdit(edit);
			}
		}
		catch (Exception e) {
			logger.log(Level.SEVERE,e.getMessage(),e);
		}
	}

	/**
	 * Prompt user for exporting crates to a .m3u playlist file.
	 * See <code>M3uExport</code> for more details.
	 */
	public void showM3uExportDialog() {
		// The extension test lowercases the path, so "list.M3U" is kept as it is and "list"
		// becomes "list.m3u"; an existing file must be confirmed before it is overwritten.
		try {
			LinkedList crates = new LinkedList();
			getSelectedCrates(crates);
			if (crates.isEmpty()) {
				return;
			}
			// Prepare crates...
			MediaCrate[] selCrates = (MediaCrate[]) crates.toArray(
					new MediaCrate[crates.size()]);
			// Select export crate file...
			JFileChooser chooser = new JFileChooser();
			chooser.setDialogTitle("Export Crate(s) to M3U Playlist");
			chooser.setDialogType(JFileChooser.SAVE_DIALOG);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setMultiSelectionEnabled(false);
			int rc = chooser.showSaveDialog(this);
			if (rc != JFileChooser.APPROVE_OPTION) {
				return;
			}
			// Prepare export file...
			File targetFile = chooser.getSelectedFile();
			if (targetFile == null) {
				return;
			}
			// Cosmetics...
			String targetPath = targetFile.getPath();
			if (! targetPath.toLowerCase().endsWith(".m3u")) {
				targetPath += ".m3u";
				targetFile = new File(targetPath);
			}
			// Confirm file overwrite...
			if (targetFile.exists()) {
				String title = "Overwrite File ?";
				String message = "Are you sure to overwrite the existing file ? \n" +
						targetFile;
				int optionType = JOptionPane.OK_CANCEL_OPTION;
				int messageType = JOptionPane.WARNING_MESSAGE;
				rc = JOptionPane.showConfirmDialog(this, message, title, optionType, messageType);
				if (rc != JOptionPane.OK_OPTION) {
					return;
				}
			}
			if (logger.isLoggable(Level.INFO)) {
				logger.info("Exporting " + selCrates.length + " crate(s) to M3U playlist: " + targetFile);
			}
			// Export crates...
			M3uExport m3uExport = new M3uExport(targetFile);
			m3uExport.exportCratesToM3uFile(selCrates);
			if (logger.isLoggable(Level.INFO)) {
				logger.info("Exported crate(s) to M3U playlist.");
			}
			JOptionPane.showMessageDialog(this,"Exported "
					+ selCrates.length + " crate(s) to M3U playlist:\n"
					+ targetFile);
		}
		catch (Exception e) {
			logger.log(Level.SEVERE,e.getMessage(),e);
		}
	}

	/**
	 * Prompt user for editing crate properties.
	 */
	public void showCratePropertiesDialog() {
		// Works only with exactly one selected crate. Old and new name and description are
		// captured in holder crates with the crate's id, and the edit is executed and recorded
		// even if nothing was changed in the dialog.
		try {
			LinkedList crates = new LinkedList();
			getSelectedCrates(crates);
			if (crates.size() != 1) {
				return;
			}
			MediaCrate crate = (MediaCrate) crates.get(0);
			// Fetch user input...
			MediaCratePropertiesPanel propsPanel = new MediaCratePropertiesPanel();
			propsPanel.setMediaCrate(crate);
			Object message = propsPanel;
			String title = "Crate Properties";
			int optionType = JOptionPane.OK_CANCEL_OPTION;
			int messageType = JOptionPane.PLAIN_MESSAGE;
			int rc = JOptionPane.showConfirmDialog(this, message, title, optionType, messageType);
			if (rc != JOptionPane.OK_OPTION) {
				return;
			}
			// Prepare edit...
			String id = crate.getId();
			String oldName = crate.getName();
			String oldDescr = crate.getDescription();
			String newName = propsPanel.getNewName();
			String newDescr = propsPanel.getNewDescription();
			DefaultMediaCrate oldProps = new DefaultMediaCrate(id, oldName);
			oldProps.setDescription(oldDescr);
			DefaultMediaCrate newProps = new DefaultMediaCrate(id, newName);
			newProps.setDescription(newDescr);
			// Exec edit...
			CratePropertiesEdit edit = new CratePropertiesEdit(crate,
					oldProps, newProps);
			edit.execute();
			UndoManager um = getUndoManager();
			if (um != null) {
				um.addEdit(edit);
			}
			
		}
		catch (Exception e) {
			logger.log(Level.SEVERE,e.getMessage(),e);
		}
	}

	public File getCurrentDirectory() {
		return currentDirectory;
	}

	public void setCurrentDirectory(File currentDirectory) {
		this.currentDirectory = currentDirectory;
	}

	/**
	 * Check whether crates shall be automatically loaded
	 * when selected.
	 * 
	 * @return true if crates shall be automatically loaded in the player
	 */
	public boolean isAutoLoadSelectedCrates() {
		return autoLoadSelectedCrates;
	}

	/**
	 * Enable or disable automatic loading of selected crates.
	 * 
	 * @param autoLoadSelectedCrates true to load crates when selected
	 */
	public synchronized void setAutoLoadSelectedCrates(boolean autoLoadSelectedCrates) {
		// Enabling loads the current selection at once, before the property change is fired;
		// setting the same value does nothing.
		if (this.autoLoadSelectedCrates == autoLoadSelectedCrates) {
			return;
		}
		this.autoLoadSelectedCrates = autoLoadSelectedCrates;
		// Auto load selected crates...
		if (autoLoadSelectedCrates && mediaManagerToolContext != null) {
			mediaManagerToolContext.loadSelectedCrates();
		}
		firePropertyChange(PROPERTY_AUTO_LOAD_SELECTED_CRATES, ! autoLoadSelectedCrates, autoLoadSelectedCrates);
	}

	/**
	 * Request focus on the crate tree control. This is a utility method.
	 * @see #getTreeCrates()
	 */
	public void requestCrateTreeFocus() {
		treeCrates.requestFocus();
	}
	
	/*
	 * Session.
	 */
	
	public void saveViewPreferences(Properties props) {
		// The flag is stored as the text "true" or "false" under the auto-load property key.
		props.setProperty(PROPERTY_AUTO_LOAD_SELECTED_CRATES, Boolean.toString(autoLoadSelectedCrates));
		LinkedList selCrates = new LinkedList();
		getSelectedCrates(selCrates);
		int numCrates = selCrates.size();
	}

	/**
	 * A missing key leaves the setting alone; "true" in any letter case enables auto-load and any
	 * other value disables it.
	 */
	public void loadViewPreferences(Properties props) {
		String s;
		s = props.getProperty(PROPERTY_AUTO_LOAD_SELECTED_CRATES);
		if (s != null) {
			setAutoLoadSelectedCrates(s.equalsIgnoreCase("true"));
		}
	}
	
	/**
	 * The wait cursor is set before any check, so it stays until handleTreeExpanded resets it.
	 * getCrates is touched on the expanding crate and on each direct child, one level ahead of
	 * what the tree shows, and failures are only logged.
	 */
	protected void handleTreeWillExpand(TreeExpansionEvent event) {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		TreePath path = event.getPath();
		if (path == null) {
			return;
		}
		Object nodeObj = path.getLastPathComponent();
		if (nodeObj == null || !(nodeObj instanceof CrateTreeNode)) {
			return;
		}
		CrateTreeNode node = (CrateTreeNode) nodeObj;
		MediaCrate crate = node.getCrate();
		if (crate == null) {
			return;
		}
		try {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("treeWillExpand: " + crate);
			}
			crate.getCrates(null);
			int num = crate.getCrateCount();
			if (num > 0) {
				for (int i=0; i<num; i++) {
					MediaCrate subCrate = crate.getCrateAt(i);
					subCrate.getCrates(null);
				}
			}
		}
		catch (Exception e) {
			logger.log(Level.SEVERE,e.getMessage(),e);
		}
	}
	
	protected void handleTreeExpanded(TreeExpansionEvent event) {
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Move the crate tree selection by a number of rows.
	 * 
	 * @param count the row move direction and distance (may be negative)
	 * @return true if the selection was moved
	 */
	public boolean moveMediaCursor(int count) {
		// With no selection the lead row is -1, so count 1 selects row 0 and count 3 row 2. With a
		// lead row of 4, count -10 clamps to 0; with five rows and a lead row of 4, count 1 clamps
		// back to 4, equal to the lead, and returns false.
		final JTree tree = treeCrates;
		// Determine selected row...
		int sel = tree.getLeadSelectionRow();
		// Determine new row...
		int row;
		if (sel < 0) {
			row = count - 1;
		}
		else {
			row = sel + count;
		}
		if (row < 0) {
			row = 0;
		}
		// In an empty tree the row clamps to -1, which matches an absent selection and so returns
		// false.
		int rows = tree.getRowCount();
		if (row >= rows) {
			row = rows - 1;
		}
		// Did it change ?
		if (row == sel) {
			return false;
		}
		tree.setSelectionRow(row);
		tree.scrollRowToVisible(row);
		return true;
	}
	
	/**
	 * A single selected collapsed branch is only expanded. Leaves, expanded branches,
	 * multi-selection or no selection load the selected crates and move to the playlist instead,
	 * and the result is true either way.
	 */
	public boolean pushMediaCursor(MediaPlayer player) {
		// Determine selected crate
		TreePath[] sel = treeCrates.getSelectionPaths();
		if (sel != null && sel.length == 1) {
			TreePath path = sel[0];
			Object comp = path.getLastPathComponent();
			if (comp != null && comp instanceof CrateTreeNode) {
				CrateTreeNode node = (CrateTreeNode) comp;
				if (! crateTreeModel.isLeaf(node)) {
					if (! treeCrates.isExpanded(path)) {
						treeCrates.expandPath(path);
						return true;
					}
				}
			}
		}
		if (mediaManagerToolContext != null) {
			mediaManagerToolContext.loadSelectedCrates();
			mediaManagerToolContext.navigatePlayList(player);
		}
		return true;
	}
	
	/**
	 * Uses the first selected CrateTreeNode. An expanded node is collapsed; otherwise the parent
	 * is selected, except when the parent is the hidden root, which is only scrolled to before
	 * returning false.
	 */
	public boolean backMediaCursor() {
		// Determine selected crate
		TreePath[] sel = treeCrates.getSelectionPaths();
		if (sel == null) {
			return false;
		}
		int num = sel.length;
		if (num < 1) {
			return false;
		}
		CrateTreeNode node = null;
		for (int i=0; i<num; i++) {
			TreePath path = sel[i];
			Object comp = path.getLastPathComponent();
			if (comp != null && comp instanceof CrateTreeNode) {
				node = (CrateTreeNode) comp;
				break;
			}
		}
		if (node == null) {
			return false;
		}
		// Check node is expanded ?
		TreePath path = new TreePath(crateTreeModel.getPathToRoot(node));
		// isCollapsed also holds for leaves, so a leaf always goes on to its parent.
		if (! treeCrates.isCollapsed(path)) {
			treeCrates.collapsePath(path);
			treeCrates.scrollPathToVisible(path);
			return true;
		}
		// Select parent node (if it is the root node bail out...)
		TreeNode parent = node.getParent();
		if (parent == null) {
			return false;
		}
		path = new TreePath(crateTreeModel.getPathToRoot(parent));
		treeCrates.scrollPathToVisible(path);
		if (parent.getParent() == null) {
			return false;
		}
		treeCrates.setSelectionPath(path);
		return true;
	}
	
	/*
	 * Rendering.
	 */
	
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

	/**
	 * Row height is taken from the normal font's metrics, then the panel is revalidated and
	 * repainted so the new rows take effect.
	 */
	public void applyTreeFont() {
		// Adjust row heights...
		JTree tree = getTreeCrates();
		treeRenderer.setNormalFont(normalFont);
		treeRenderer.setActiveFont(normalFont);
		FontMetrics fm = getFontMetrics(normalFont);
		int rowHeight = fm.getHeight();
		tree.setRowHeight(rowHeight);
		// Repaint the entire crate view...
		validate();
		repaint();
	}

}
