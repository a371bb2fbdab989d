/*
 * Shows the entries of the loaded media crates in a Swing table, filters and sorts them for
 * display, and lets the user reorder, remove, copy, paste, drop, relocate, rescan, analyze, rate
 * and play them. Crate entries are wrapped by the entry pool and appended to loadedEntryList.
 * refresh then filters that list with searchFilter and sorts it with entryComparator into
 * filterEntryList, which is copied into mediaTableModel, so table rows follow filterEntryList.
 * Removals, inserts, moves, relocations and stored sort orders go through EntryRemoveEdit and
 * EntryInsertEdit. These change the crate and loadedEntryList together, refresh the table, and are
 * registered with the UndoManager when one is set. Scans and analyses run on a thread pool or a
 * new thread, while active-entry updates, refreshes and navigation are posted to the Swing event
 * thread.
 */
package com.dravivik.util.media.manager;

import com.dravivik.util.BeansToolkit;
import com.dravivik.util.DesktopManager;
import com.dravivik.util.FileLocator;
import com.dravivik.util.FileResource;
import com.dravivik.util.Filter;
import com.dravivik.util.Platform;
import com.dravivik.util.Resource;
import com.dravivik.util.Tools;
import com.dravivik.util.URIResource;
import com.dravivik.util.URLResource;
import com.dravivik.util.beans.AbstractSelection;
import com.dravivik.util.beans.BeanDropSupport;
import com.dravivik.util.beans.BeanProperty;
import com.dravivik.util.beans.ClipSource;
import com.dravivik.util.beans.ClipboardManager;
import com.dravivik.util.beans.Property;
import com.dravivik.util.beans.Selection;
import com.dravivik.util.media.DefaultMediaCrateEntry;
import com.dravivik.util.media.DirectoryMediaCrate;
import com.dravivik.util.media.EntryOrder;
import com.dravivik.util.media.MediaAnalyzer;
import com.dravivik.util.media.MediaContext;
import com.dravivik.util.media.MediaCrate;
import com.dravivik.util.media.MediaCrateEntry;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaLibrary;
import com.dravivik.util.media.MediaMarker;
import com.dravivik.util.media.MediaPlayer;
import com.dravivik.util.media.MediaPlayerContext;
import com.dravivik.util.media.MediaResource;
import com.dravivik.util.media.MutableMediaCrate;
import com.dravivik.util.media.MutableMediaEntry;
import com.dravivik.util.media.analyzer.duplicate.DuplicateDetector;
import com.dravivik.util.media.analyzer.duplicate.DuplicateDetectorImpl;
import com.dravivik.util.media.analyzer.duplicate.DuplicateDetectorOptions;
import com.dravivik.util.media.analyzer.duplicate.DuplicateDetectorPanel;
import com.dravivik.util.media.library.BaseMediaContext;
import com.dravivik.util.media.library.remote.RemoteMediaResourcePanel;
import com.dravivik.util.media.manager.column.EntryAlbumArtistTableColumnProvider;
import com.dravivik.util.media.manager.column.EntryAlbumTableColumnProvider;
import com.dravivik.util.media.manager.column.EntryArtistTableColumnProvider;
import com.dravivik.util.media.manager.column.EntryBitDepthTableColumnProvider;
import com.dravivik.util.media.manager.column.EntryBitRateTableColumnProvider;
import com.dravivik.util.media.manager.column.EntryBpmTableColumnProvider;
import com.dravivik.util.media.manager.column.EntryChannelsTableColumnProvider;
import com.dravivik.util.media.manager.column.EntryCodecTableColumnProvider;
import com.dravivik.util.media.manager.column.EntryCorruptedTableColumnProvider;
import com.dravivik.util.media.manager.column.EntryDurationTableColumnProvider;
import com.dravivik.util.media.manager.column.EntryExistingTableColumnProvider;
import com.dravivik.util.media.manager.column.EntryFileSizeTableColumnProvider;
import com.dravivik.util.media.manager.column.EntryFirstScannedTableColumnProvider;
import com.dravivik.util.media.manager.column.EntryFormatTableColumnProvider;
import com.dravivik.util.media.manager.column.EntryFrameRateTableColumnProvider;
import com.dravivik.util.media.manager.column.EntryGenreTableColumnProvider;
import com.dravivik.util.media.manager.column.EntryImageAlphaTableColumnProvider;
import com.dravivik.util.media.manager.column.EntryImageHeightTableColumnProvider;
import com.dravivik.util.media.manager.column.EntryImageWidthTableColumnProvider;
import com.dravivik.util.media.manager.column.EntryInfiniteTableColumnProvider;
import com.dravivik.util.media.manager.column.EntryLastModifiedTableColumnProvider;
import com.dravivik.util.media.manager.column.EntryMarkersTableColumnProvider;
import com.dravivik.util.media.manager.column.EntryMaxAmplitudeTableColumnProvider;
import com.dravivik.util.media.manager.column.EntryMinAmplitudeTableColumnProvider;
import com.dravivik.util.media.manager.column.EntryNormalizedTableColumnProvider;
import com.dravivik.util.media.manager.column.EntryPeakRmsTableColumnProvider;
import com.dravivik.util.media.manager.column.EntryResourceTableColumnProvider;
import com.dravivik.util.media.manager.column.EntryRmsTableColumnProvider;
import com.dravivik.util.media.manager.column.EntryTitleTableColumnProvider;
import com.dravivik.util.media.manager.column.EntryTrackNumberTableColumnProvider;
import com.dravivik.util.media.manager.column.EntryUserCommentTableColumnProvider;
import com.dravivik.util.media.manager.column.EntryUserRatingTableColumnProvider;
import com.dravivik.util.media.manager.column.EntryYearTableColumnProvider;
import com.dravivik.util.media.manager.column.EntryZeroCrossingsTableColumnProvider;
import com.dravivik.util.swing.SwingTools;
import com.dravivik.util.table.TableColumnProvider;
import com.dravivik.util.table.TableViewPanel;
import com.dravivik.util.thread.ThreadPool;
import com.dravivik.util.tooling.AbstractToolContext;
import com.dravivik.util.tooling.ToolGroup;
import com.dravivik.util.workbench.AbstractSelectionManager;
import com.dravivik.util.workbench.Perspective;
import com.dravivik.util.workbench.SelectionCondition;
import com.dravivik.util.workbench.SelectionManager;
import com.dravivik.util.workbench.View;
import com.dravivik.util.workbench.ViewFocusCondition;
import com.dravivik.util.workbench.Workbench;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.beancontext.BeanContext;
import java.beans.beancontext.BeanContextSupport;
import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

/**
 * MediaTableViewPanel
 * 
 */
public class MediaTableViewPanel
        extends TableViewPanel
{

	private static final long serialVersionUID = -6161740735778503844L;

	private static final Logger logger = Logger.getLogger(MediaTableViewPanel.class.getName());

	/**
	 * Bean property names fired by the matching protected setters; ToolContextImpl binds them by
	 * these names, so they must match the isX/setX accessor names of this class.
	 */
	public static final String PROPERTY_ENTRY_SELECTED = "entrySelected";

	public static final String PROPERTY_SINGLE_ENTRY_SELECTED = "singleEntrySelected";

	public static final String PROPERTY_ENTRY_MOVE_DOWN_ENABLED = "entryMoveDownEnabled";

	public static final String PROPERTY_ENTRY_MOVE_UP_ENABLED = "entryMoveUpEnabled";

	/**
	 * Starting capacity of both loadedEntryList and filterEntryList; the lists grow past it as
	 * needed.
	 */
	private static final int TABLE_INIT_CAPACITY = 1024;

	/**
	 * Keys used by saveViewPreferences and loadViewPreferences; the name and width prefixes get
	 * the column position appended, for example "columnWidth.2" for the third column.
	 */
	private static final String KEY_COLUMN_COUNT = "columnCount";

	private static final String KEY_COLUMN_NAME_PREFIX = "columnName.";

	private static final String KEY_COLUMN_WIDTH_PREFIX = "columnWidth.";

	private static final String KEY_FIT_COLUMNS_TO_WINDOW = "fitColumnsToWindow";

	/**
	 * Default flag and batch values for the scanner; scanEntries() and the shared scanner field
	 * use both, while rescanSelectedEntries keeps the batch but passes a different flag value.
	 */
	public static final int DEFAULT_SCANNER_FLAGS = 7;

	public static final int DEFAULT_SCANNER_BATCH = 32;

	private MediaLibrary mediaLibrary;

	private MediaPlayer[] mediaPlayers;

	private MediaPlayer mediaPlayer;

	/**
	 * Passed to players by DefaultEntryActionWorker, so a player reads the filtered table and
	 * reports its current entry back through this object.
	 */
	private MediaPlayerContextImpl playerContext = new MediaPlayerContextImpl();

	/**
	 * These runnables hold no per-call state, so one instance of each is reused every time it is
	 * posted to the event thread.
	 */
	private ActiveEntryRefresher activeEntryRefresher = new ActiveEntryRefresher();

	private NavigateCrateTree navigateCrateTree = new NavigateCrateTree();

	private NavigatePlayList navigatePlayList = new NavigatePlayList();

	private NavigateBack navigateBack = new NavigateBack();

	private MediaTableView mediaTableView;

	private MediaTableToolContext mediaTableToolContext;

	private MediaManagerPanel mediaManagerPanel;

	/**
	 * Wraps crate entries into MediaTableEntry objects and takes them back in setLoadedCrates, so
	 * it must be set before any crate is loaded, pasted or dropped.
	 */
	private MediaTableEntryPool tableEntryPool;

	private ThreadPool workerThreadPool;

	private ThreadPool pictureThreadPool;

	private ThreadPool scannerThreadPool;

	private int scannerBatchSize;

	/**
	 * Crates whose entries are shown; isLoadedCrate also accepts any crate whose parent chain
	 * reaches one of these.
	 */
	private MediaCrate[] loadedCrates;

	/**
	 * Applied only to files found while expanding dropped or pasted directories, not to entries
	 * loaded from crates.
	 */
	private Filter loadFilter;

	/**
	 * When non-null, refresh and loadEntries show only the entries it accepts; null shows every
	 * loaded entry.
	 */
	private Filter searchFilter;

	/**
	 * When non-null, refresh sorts the shown entries with it, and handleEntrySelectionChanged
	 * disables moving entries up or down.
	 */
	private Comparator entryComparator;
	
	private EntryTableSortModel tableSortModel;

	/**
	 * Every loaded entry in load order; the row field of EntryChange indexes this list, not the
	 * displayed rows.
	 */
	private List loadedEntryList;

	/**
	 * The shown entries in display order, rebuilt by refresh; displayed row n is element n of this
	 * list.
	 */
	private List filterEntryList;

	private MediaTableModel mediaTableModel;

	/**
	 * The entry a player reports as current; refreshActiveEntry hands it to the table model and
	 * may select its row.
	 */
	private MediaTableEntry activeEntry;
	
	/**
	 * Row hint for activeEntry, or -1 when unknown; refreshActiveEntry replaces it with the row it
	 * found.
	 */
	private int activeRow = -1;

	private boolean followActiveEntry = true;

	/**
	 * Reused buffer for loadEntries; it only grows, to the size of the largest batch seen.
	 */
	private MediaTableEntry[] tableLoadArray = new MediaTableEntry[256];

	/**
	 * The scanner that is running or last started; read and replaced under this panel's monitor so
	 * cancelMediaScanner can stop it.
	 */
	private MediaTableEntryScanner crateEntryScanner;

	/**
	 * Posted by refreshLater; built with false, so these refreshes never start a scan.
	 */
	private final Refresher refresher = new Refresher(false);

	/**
	 * Built with a null list, so each run scans a snapshot of all loaded entries; refresh(Set,
	 * true) starts it.
	 */
	private final Scanner scanner = new Scanner(null, DEFAULT_SCANNER_FLAGS, DEFAULT_SCANNER_BATCH);

	private MediaTableEntryAnalyzer crateEntryAnalyzer;

	private boolean entrySelected;

	private boolean singleEntrySelected;

	private boolean entryMoveUpEnabled;

	private boolean entryMoveDownEnabled;

	private ActionListener entryActionListener;

	/**
	 * All registered column providers, whether shown or hidden; enabledColumnProviders holds those
	 * with a visible column, in the order they were enabled.
	 */
	private List tableColumnProviders;
	
	private List enabledColumnProviders;

	private SelectionManager selectionManager;

	private SelectionImpl selection;

	private BeansToolkit beansToolkit;

	private ClipboardManager clipboardManager;

	private BeanDropSupport beanDropSupport;

	private UndoManager undoManager;

	private String simpleSearchText;

	private AdvancedSearchOptions advancedSearchOptions;

	private AdvancedSearchPanel advancedSearchPanel;

	private JDialog advancedSearchDialog;

	private ToolGroup showHideColumnMenuGroup;
	
	private Font normalFont;
	
	private Font activeFont;
	
	private boolean fitColumnsToWindow = true;

	/**
	 * The last options the user confirmed; detectDuplicateEntries edits a clone, so cancelling the
	 * dialog leaves these unchanged.
	 */
	private DuplicateDetectorOptions duplicateDetectorOptions;

	/**
	 * The properties dialog and its panels are created on first use by showEntryPropertiesDialog
	 * and reused afterwards.
	 */
	private JDialog entryPropertiesDialog;

	private MediaEntryTabbedPanel mediaEntryPropertiesPanel;

	private MediaEntryOverviewPanel mediaEntryOverviewPanel;

	private AudioEntryPropertiesPanel audioEntryPropertiesPanel;

	private PictureEntryPropertiesPanel pictureEntryPropertiesPanel;

	private MediaMarkerPropertiesPanel mediaMarkerPropertiesPanel;

	private MediaEntryDetailsPanel mediaEntryDetailsPanel;

	/**
	 * ToolContextImpl
	 * 
	 */
	protected class ToolContextImpl
	        extends AbstractToolContext
	        implements MediaTableToolContext
	{

		/**
		 * Exposes the panel's operations and bound properties to the tool framework, mostly by
		 * delegating to the enclosing panel; the constructor registers the bean properties and a
		 * selection condition right away.
		 */
		public ToolContextImpl()
		{
			initToolContextImpl();
		}

		protected void initToolContextImpl()
		{
			// Any failure while binding a property becomes a RuntimeException, so a property that
			// cannot be bound stops the context from being created.
			try {
				Property entrySelectedProperty;
				entrySelectedProperty = BeanProperty.getBeanProperty(MediaTableViewPanel.this, PROPERTY_ENTRY_SELECTED);
				setProperty(PROPERTY_ENTRY_SELECTED, entrySelectedProperty);

				Property singleEntrySelectedProperty;
				singleEntrySelectedProperty = BeanProperty.getBeanProperty(MediaTableViewPanel.this, PROPERTY_SINGLE_ENTRY_SELECTED);
				setProperty(PROPERTY_SINGLE_ENTRY_SELECTED, singleEntrySelectedProperty);

				Property entryMoveUpEnabledProperty;
				entryMoveUpEnabledProperty = BeanProperty.getBeanProperty(MediaTableViewPanel.this, PROPERTY_ENTRY_MOVE_UP_ENABLED);
				setProperty(PROPERTY_ENTRY_MOVE_UP_ENABLED, entryMoveUpEnabledProperty);

				Property entryMoveDownEnabledProperty;
				entryMoveDownEnabledProperty = BeanProperty.getBeanProperty(MediaTableViewPanel.this, PROPERTY_ENTRY_MOVE_DOWN_ENABLED);
				setProperty(PROPERTY_ENTRY_MOVE_DOWN_ENABLED, entryMoveDownEnabledProperty);

				SelectionCondition objectsSelectedCondition;
				// getSelectionManager creates the manager on demand, so the condition is attached
				// to the same manager the panel keeps.
				objectsSelectedCondition = new SelectionCondition.ObjectsSelected();
				MediaTableViewPanel.this.getSelectionManager().addSelectionCondition(objectsSelectedCondition);
				setProperty("anyObjectSelected", objectsSelectedCondition);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		public MediaTableView getMediaTableView()
		{
			return MediaTableViewPanel.this.mediaTableView;
		}

		public MediaTableViewPanel getMediaTableViewPanel()
		{
			return MediaTableViewPanel.this;
		}

		public SelectionManager getSelectionManager()
		{
			return MediaTableViewPanel.this.selectionManager;
		}

		public void removeSelectedEntries()
		{
			MediaTableViewPanel.this.removeSelectedEntries(true);
		}

		public boolean isEntrySelected()
		{
			// Reads the selection model directly rather than the cached entrySelected flag, so the
			// answer is current even before the selection listener has run.
			return !MediaTableViewPanel.this.getSelectionModel().isSelectionEmpty();
		}

		public int[] getSelectedEntryRows()
		{
			return MediaTableViewPanel.this.getSelectedRows();
		}

		public MediaCrateEntry getEntryAt(int row)
		{
			return MediaTableViewPanel.this.getMediaTableEntryAt(row);
		}

		public void showEntryPropertiesDialog()
		{
			MediaTableViewPanel.this.showEntryPropertiesDialog();
		}

		public void copySelectedPathsToClipboard()
		{
			MediaTableViewPanel.this.copySelectedPathsToClipboard();
		}

		public void openSelectedFileLocation()
		{
			MediaTableViewPanel.this.openSelectedFileLocation();
		}

		public void openRelocateFilesDialog()
		{
			MediaTableViewPanel.this.openRelocateFilesDialog();
		}

		public void removeMissingFileEntries()
		{
			MediaTableViewPanel.this.removeMissingFileEntries();
		}

		public void detectDuplicateEntries()
		{
			MediaTableViewPanel.this.detectDuplicateEntries();
		}

		public void rescanSelectedEntries()
		{
			MediaTableViewPanel.this.rescanSelectedEntries();
		}

		public void analyzeSelectedEntries()
		{
			// Analysis started from a tool never forces a rescan.
			boolean forceRescan = false;
			MediaTableViewPanel.this.analyzeSelectedEntries(forceRescan);
		}

		public void openAdvancedSearchDialog()
		{
			MediaTableViewPanel.this.openAdvancedSearchDialog();
		}

		public void moveSelectedEntriesUp()
		{
			MediaTableViewPanel.this.moveSelectedEntriesUp();
		}

		public void moveSelectedEntriesDown()
		{
			MediaTableViewPanel.this.moveSelectedEntriesDown();
		}

		public void setSimpleSearchText(String text)
		{
			MediaTableViewPanel.this.setSimpleSearchText(text);
		}

		public void setAdvancedSearchOptions(AdvancedSearchOptions options)
		{
			MediaTableViewPanel.this.setAdvancedSearchOptions(options);
		}

		public void resetSearchFilter()
		{
			MediaTableViewPanel.this.resetSearchFilter();
		}

		public void resetSortingOrder()
		{
			MediaTableViewPanel.this.resetSortingOrder();
		}

		public void applySortingOrder()
		{
			MediaTableViewPanel.this.applySortingOrder();
		}

		public EntryTableColumnProvider[] getEntryTableColumnProviders()
		{
			return MediaTableViewPanel.this.getEntryTableColumnProviders();
		}

		public boolean isEntryTableColumnProviderEnabled(EntryTableColumnProvider columnProvider)
		{
			return MediaTableViewPanel.this.isColumnProviderEnabled(columnProvider);
		}

		public void setEntryTableColumnProviderEnabled(EntryTableColumnProvider columnProvider, boolean enabled)
		{
			MediaTableViewPanel.this.setColumnProviderEnabled(columnProvider, enabled);
		}

		public boolean increaseSelectedUserRating()
		{
			return MediaTableViewPanel.this.increaseSelectedUserRating();
		}

		public boolean decreaseSelectedUserRating()
		{
			return MediaTableViewPanel.this.decreaseSelectedUserRating();
		}

		public boolean setSelectedUserRating(double newRating)
		{
			return MediaTableViewPanel.this.setSelectedUserRating(newRating);
		}

		public boolean setUserRating(MutableMediaEntry entry, double newRating)
		{
			return MediaTableViewPanel.this.setUserRating(entry, newRating);
		}

		public boolean setUserComment(MutableMediaEntry entry, String newComment)
		{
			return MediaTableViewPanel.this.updateUserComment(entry, newComment);
		}

		public boolean setMediaMarkers(MutableMediaEntry entry, MediaMarker[] markers)
		{
			return MediaTableViewPanel.this.updateMediaMarkers(entry, markers);
		}

		public boolean putMediaMarker(MutableMediaEntry entry, MediaMarker marker)
		{
			return MediaTableViewPanel.this.putMediaMarker(entry, marker);
		}

		public void layoutTableToFitWindow()
		{
			MediaTableViewPanel.this.setFitColumnsToWindow(true);
		}

		public void layoutTableToFitValues()
		{
			MediaTableViewPanel.this.setFitColumnsToWindow(false);
		}

		public void addRemoteResource()
		{
			MediaTableViewPanel.this.addRemoteResource();
		}

		public MediaPlayer[] getMediaPlayers()
		{
			return MediaTableViewPanel.this.getMediaPlayers();
		}

		public MediaPlayer getSelectedMediaPlayer()
		{
			return MediaTableViewPanel.this.getMediaPlayer();
		}

		/**
		 * Goes through the manager panel rather than this panel's setMediaPlayer.
		 */
		public void setSelectedMediaPlayer(MediaPlayer player)
		{
			MediaTableViewPanel.this.getMediaManagerPanel().setMediaPlayer(player);
		}

		public void invokeDefaultEntryAction()
		{
			// A null player lets invokeDefaultEntryAction pick the current player or the first one
			// available.
			MediaPlayer player = null;
			MediaTableViewPanel.this.invokeDefaultEntryAction(player);
		}

		public void showTableExportWizard()
		{
			MediaTableViewPanel.this.showTableExportWizard();
		}

		public void showTableFontDialog()
		{
			// The font dialog lives in the manager panel, so nothing happens while no manager
			// panel is attached.
			MediaManagerPanel mmp = mediaManagerPanel;
			if (mmp != null) {
				mmp.showFontDialog();
			}
		}

		public String[] enumerateFileFormats()
		{
			return MediaTableViewPanel.this.enumerateFileFormats();
		}

	}

	/**
	 * EnterAction
	 * 
	 */
	protected class EnterAction
	        extends AbstractAction
	{

		private static final long serialVersionUID = -7253927285646306194L;

		/**
		 * Key under which initActionMap registers this action; initInputMap binds the Enter key to
		 * the same string.
		 */
		protected static final String ACTION_KEY = "enter";

		public void actionPerformed(ActionEvent e)
		{
			// Runs whatever entry action listener is installed, which by default plays the lead
			// entry or shows its properties.
			handleEntryActionPerformed();
		}

	}

	/**
	 * SpaceAction
	 * 
	 */
	protected class SpaceAction
	        extends AbstractAction
	{

		private static final long serialVersionUID = 3859750405677948929L;

		protected static final String ACTION_KEY = "space";

		public void actionPerformed(ActionEvent e)
		{
			// The Space key opens the table's popup menu.
			actionShowTablePopupMenu();
		}

	}

	/**
	 * DeleteAction
	 * 
	 */
	protected class DeleteAction
	        extends AbstractAction
	{

		private static final long serialVersionUID = -4675379577980186044L;

		protected static final String ACTION_KEY = "delete";

		public void actionPerformed(ActionEvent e)
		{
			// Plain Delete asks for confirmation before removing, while ControlDeleteAction passes
			// false and removes without asking.
			removeSelectedEntries(true);
		}

	}

	/**
	 * ControlDeleteAction
	 * 
	 */
	protected class ControlDeleteAction
	        extends AbstractAction
	{

		private static final long serialVersionUID = -270312260863040028L;

		protected static final String ACTION_KEY = "controlDelete";

		public void actionPerformed(ActionEvent e)
		{
			removeSelectedEntries(false);
		}

	}

	/**
	 * CopyAction
	 * 
	 */
	protected class CopyAction
	        extends AbstractAction
	{

		private static final long serialVersionUID = 1630704627151125327L;

		protected static final String ACTION_KEY = "copy";

		public void actionPerformed(ActionEvent e)
		{
			copySelectedEntries();
		}

	}

	/**
	 * CutAction
	 */
	protected class CutAction
	        extends AbstractAction
	{

		private static final long serialVersionUID = 8174359384871832609L;

		protected static final String ACTION_KEY = "cut";

		public void actionPerformed(ActionEvent e)
		{
			// The keyboard cut removes without a prompt, unlike cutSelectedObjects in
			// SelectionImpl, which prompts.
			boolean prompt = false;
			cutSelectedEntries(prompt);
		}

	}

	/**
	 * PasteAction
	 * 
	 */
	protected class PasteAction
	        extends AbstractAction
	{

		private static final long serialVersionUID = 4855265781489527483L;

		protected static final String ACTION_KEY = "paste";

		public void actionPerformed(ActionEvent e)
		{
			pasteEntries();
		}

	}

	/**
	 * UndoAction
	 * 
	 */
	protected class UndoAction
	        extends AbstractAction
	{

		private static final long serialVersionUID = 5324286413372532505L;

		protected static final String ACTION_KEY = "undo";

		public void actionPerformed(ActionEvent e)
		{
			UndoManager um = getUndoManager();
			// The checks keep a missing manager or an empty history from throwing
			// CannotUndoException.
			if (um != null && um.canUndo()) {
				um.undo();
			}
		}

	}

	/**
	 * RedoAction
	 * 
	 */
	protected class RedoAction
	        extends AbstractAction
	{

		private static final long serialVersionUID = 7898931805307047763L;

		protected static final String ACTION_KEY = "redo";

		public void actionPerformed(ActionEvent e)
		{
			UndoManager um = getUndoManager();
			if (um != null && um.canRedo()) {
				um.redo();
			}
		}

	}

	/**
	 * MoveUpAction
	 * 
	 */
	protected class MoveUpAction
	        extends AbstractAction
	{

		private static final long serialVersionUID = 2168635371737370042L;

		protected static final String ACTION_KEY = "moveUp";

		public void actionPerformed(ActionEvent e)
		{
			moveSelectedEntriesUp();
		}

	}

	/**
	 * MoveDownAction
	 * 
	 */
	protected class MoveDownAction
	        extends AbstractAction
	{

		private static final long serialVersionUID = -506375860263520213L;

		protected static final String ACTION_KEY = "moveDown";

		public void actionPerformed(ActionEvent e)
		{
			moveSelectedEntriesDown();
		}

	}

	/**
	 * TabForwardAction
	 * 
	 */
	protected class TabForwardAction
	        extends AbstractAction
	{

		private static final long serialVersionUID = 7823116515626991825L;

		protected static final String ACTION_KEY = "tabForward";

		public void actionPerformed(ActionEvent e)
		{
			// Because Tab is bound in the table's own input map, this binding replaces the table's
			// cell-to-cell Tab handling and moves focus to the next component.
			KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			manager.focusNextComponent();
		}

	}

	/**
	 * TabBackwardAction
	 * 
	 */
	protected class TabBackwardAction
	        extends AbstractAction
	{

		private static final long serialVersionUID = 6261924686961733075L;

		protected static final String ACTION_KEY = "tabBackward";

		public void actionPerformed(ActionEvent e)
		{
			KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			manager.focusPreviousComponent();
		}

	}

	/**
	 * SelectionImpl
	 * 
	 */
	protected class SelectionImpl
	        extends AbstractSelection
	{

		/**
		 * Workbench selection that mirrors the table's selected entries; its remove, cut, copy and
		 * paste hooks run the panel's operations, with prompts for remove and cut.
		 */
		public SelectionImpl(Object source)
		        throws NullPointerException
		{
			super(source);
		}

		public TreePath getSelectionPathAt(int i)
		{
			// The table is flat, so there are no tree paths to report.
			return null;
		}

		public int removeSelectedObjects() {
			return MediaTableViewPanel.this.removeSelectedEntries(true);
		}
		
		public int cutSelectedObjects() {
			return MediaTableViewPanel.this.cutSelectedEntries(true);
		}

		public int copySelectedObjects() {
			return MediaTableViewPanel.this.copySelectedEntries();
		}
		
		public boolean isPasteSupported() {
			return true;
		}
		
		public int pasteObjects() {
			return MediaTableViewPanel.this.pasteEntries();
		}

		/**
		 * Replaces the whole selection with the given entries; null leaves it empty.
		 */
		protected void entrySelectionChanged(MediaCrateEntry[] entries)
		{
			clearSelection();
			if (entries != null) {
				addSelectedObjects(entries);
			}
		}

	}

	/**
	 * SelectionManagerImpl
	 * 
	 */
	protected class SelectionManagerImpl
	        extends AbstractSelectionManager
	{

		/**
		 * Selection manager whose view is the panel's MediaTableView; the perspective and
		 * workbench are reached through that view, so those lookups need the view to be set.
		 */
		public SelectionManagerImpl()
		{
		}

		public View getView()
		{
			return MediaTableViewPanel.this.mediaTableView;
		}

		public Perspective getPerspective()
		{
			return getView().getPerspective();
		}

		public Workbench getWorkbench()
		{
			return getPerspective().getWorkbench();
		}

		public void addViewFocusCondition(ViewFocusCondition condition)
		{
			// View focus conditions are not supported: adding one throws, removing one does
			// nothing.
			throw (new UnsupportedOperationException());
		}

		public void removeViewFocusCondition(ViewFocusCondition condition)
		{
		}

		/**
		 * This override lets createSelectionManager, in the enclosing class, install the initial
		 * selection.
		 */
		protected synchronized void setSelection(Selection sel)
		{
			super.setSelection(sel);
		}

	}

	/**
	 * Refresher
	 * 
	 */
	protected class Refresher
	        implements Runnable
	{

		private final boolean startScanner;

		/**
		 * startScanner is passed on to refresh and decides whether a scan of all loaded entries
		 * follows the refresh.
		 */
		public Refresher(boolean startScanner)
		{
			this.startScanner = startScanner;
		}

		public void run()
		{
			MediaTableViewPanel.this.refresh(startScanner);
		}

	}

	/**
	 * Scanner
	 * 
	 */
	protected class Scanner
	        implements Runnable
	{

		private List scanEntryList;

		private int flags;

		private int batch;

		/**
		 * A null list makes scanEntries take a snapshot of every loaded entry at the moment it
		 * runs; flags and batch go unchanged to MediaTableEntryScanner.
		 */
		public Scanner(List scanEntryList, int flags, int batch)
		{
			this.scanEntryList = scanEntryList;
			this.flags = flags;
			this.batch = batch;
		}

		public void run()
		{
			scanEntries(scanEntryList, flags, batch);
		}
	}

	/**
	 * Analyzer
	 * 
	 */
	protected class Analyzer
	        implements Runnable
	{

		private MediaAnalyzer mediaAnalyzer;

		private List scanEntryList;

		private boolean forceRescan = false;

		/**
		 * Carries the analyzer, the entries to analyze and the rescan choice to analyzeEntries on
		 * a worker thread.
		 */
		public Analyzer(MediaAnalyzer mediaAnalyzer, List scanEntryList, boolean forceRescan)
		{
			this.mediaAnalyzer = mediaAnalyzer;
			this.scanEntryList = scanEntryList;
			this.forceRescan = forceRescan;
		}

		public void run()
		{
			analyzeEntries(mediaAnalyzer, scanEntryList, forceRescan);
		}
	}

	/**
	 * AbstractEntryEdit
	 * 
	 */
	protected abstract class AbstractEntryEdit
	        extends AbstractUndoableEdit
	{

		private static final long serialVersionUID = -9092957339704860417L;

		protected EntryChange[] changes;

		/**
		 * Base undoable edit over a batch of EntryChange records; the panel calls execute once
		 * before registering the edit, and redo calls it again. Subclasses pair execute and undo
		 * as opposite remove and insert operations over the same records.
		 */
		public AbstractEntryEdit(EntryChange[] changes)
		        throws NullPointerException
		{
			this.changes = changes;
		}

		public void redo()
		        throws CannotRedoException
		{
			super.redo();
			execute();
		}

		protected abstract void execute();

		/**
		 * Works from the last record to the first, so with records in ascending order removing a
		 * later entry does not shift the crate index or loaded row of an earlier one.
		 */
		protected void removeEntries(EntryChange[] changes)
		{
			int count = changes.length;
			mediaEntryLoop: for (int i = (count - 1); i >= 0; i--) {
				EntryChange change = changes[i];
				MutableMediaCrate mmc = change.crate;
				MediaTableEntry mmce = change.entry;
				MediaCrateEntry mce = mmce.getCrateEntry();
				int index = change.index;

				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Removing entry #" + index + " from crate " + mmc + ": " + mmce.getResource());
				}

				// Fast path when the recorded index still holds this exact crate entry; otherwise
				// the entry is removed by value, and an entry that is no longer in the crate is
				// skipped without touching the table lists.
				if (index >= 0 && index < mmc.getEntryCount() && mmc.getEntryAt(index) == mce) {
					mmc.removeEntryAt(index);
				} else {
					index = mmc.removeEntry(mce);
					if (index < 0) {
						continue;
					}
				}

				// Removal by equality is tried first; if that fails, the list is searched for a
				// wrapper holding the same crate entry object, because the wrapper given may not
				// be the one in the list.
				if (!loadedEntryList.remove(mmce)) {
					Iterator iter = loadedEntryList.iterator();
					while (iter.hasNext()) {
						MediaTableEntry entry = (MediaTableEntry) iter.next();
						if (entry.getCrateEntry() == mce) {
							iter.remove();
							continue mediaEntryLoop;
						}
					}
					continue;
				}
			}

			HashSet selEntries = null;
			// Passing no selection and no scan leaves the table unselected after removal.
			refresh(selEntries, false);
		}

		/**
		 * Works from the first record to the last, so with ascending records each insert lands at
		 * the position recorded for it; an index outside 0..count appends to the crate instead.
		 */
		protected void insertEntries(EntryChange[] changes)
		{
			int count = changes.length;

			HashSet selEntries = new HashSet();
			for (int i = 0; i < count; i++) {
				EntryChange change = changes[i];
				MutableMediaCrate mmc = change.crate;
				MediaTableEntry mmce = change.entry;
				MediaCrateEntry mce = mmce.getCrateEntry();
				int index = change.index;
				int row = change.row;

				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Inserting entry #" + index + " into crate " + mmc + ": " + mmce.getResource());
				}

				if (index < 0 || index > mmc.getEntryCount()) {
					mmc.addEntry(mce);
				} else {
					mmc.insertEntryAt(mce, index);
				}

				// Only entries of crates shown in the table get a row; the row is clamped to the
				// list end, so a recorded row of 10 with 7 loaded entries becomes 7.
				if (isLoadedCrate(mmc)) {
					int entryCount = loadedEntryList.size();
					if (row < 0 || row > entryCount) {
						row = entryCount;
					}
					loadedEntryList.add(row, mmce);

					selEntries.add(mmce);
				}
			}

			// The inserted entries become the new selection, and the refresh starts a scan so
			// their media data gets read.
			refresh(selEntries, true);
		}

	}

	/**
	 * EntryRemoveEdit
	 * 
	 */
	protected class EntryRemoveEdit
	        extends AbstractEntryEdit
	{

		private static final long serialVersionUID = -5516295552630612605L;

		public EntryRemoveEdit(EntryChange[] changes)
		        throws NullPointerException
		{
			super(changes);
		}

		/**
		 * Removing is the forward action; undo puts the same records back with insertEntries.
		 */
		protected void execute()
		{
			removeEntries(changes);
		}

		public void undo()
		        throws CannotUndoException
		{
			super.undo();
			insertEntries(changes);
		}

	}

	/**
	 * EntryInsertEdit
	 * 
	 */
	protected class EntryInsertEdit
	        extends AbstractEntryEdit
	{

		private static final long serialVersionUID = 5973510275768812838L;

		public EntryInsertEdit(EntryChange[] changes)
		        throws NullPointerException
		{
			super(changes);
		}

		/**
		 * Inserting is the forward action; undo takes the same records out again with
		 * removeEntries.
		 */
		protected void execute()
		{
			insertEntries(changes);
		}

		public void undo()
		        throws CannotUndoException
		{
			super.undo();
			removeEntries(changes);
		}

	}

	/**
	 * EntryChange
	 * 
	 */
	protected class EntryChange
	{

		/**
		 * entry is the table wrapper, crate the crate that holds it, index its position inside
		 * that crate and row its position in loadedEntryList; a negative index or row makes
		 * insertEntries append.
		 */
		protected MediaTableEntry entry;

		protected MutableMediaCrate crate;

		protected int index;

		protected int row;

		public EntryChange(MediaTableEntry entry, MutableMediaCrate crate, int index, int row)
		        throws NullPointerException
		{
			this.entry = entry;
			this.crate = crate;
			this.index = index;
			this.row = row;
		}

	}

	/**
	 * ClipSourceImpl
	 * 
	 */
	protected class ClipSourceImpl
	        implements ClipSource
	{

		public ClipSourceImpl()
		{
		}

		/**
		 * Advertises one fixed clip action code and accepts only that same code; transfers are
		 * only logged.
		 */
		public int getClipAction()
		{
			return 4;
		}

		public boolean isClipActionSupported(int action)
		{
			return (action == 4);
		}

		public void objectTransferred(Object object, int action)
		{
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("objectTransferred: " + object);
			}
		}
	}

	/**
	 * DropTargetHandler
	 * 
	 */
	protected class DropTargetHandler
	        implements DropTargetListener
	{

		/**
		 * A private bean context is handed to BeanDropSupport for every drag, and dropBeans keeps
		 * the beans from the last successful enumeration.
		 */
		private BeanContext beanContext;

		private Collection dropBeans;

		public DropTargetHandler()
		{
			beanContext = new BeanContextSupport();
			dropBeans = new ArrayList();
		}

		/**
		 * Without a BeanDropSupport the drag is neither accepted nor rejected here; otherwise a
		 * drag that enumerates no beans is rejected.
		 */
		public void dragEnter(DropTargetDragEvent dtde)
		{
			if (beanDropSupport == null) {
				return;
			}

			dropBeans.clear();

			beanDropSupport.enumerateDropBeans(beanContext, dtde, dropBeans);
			if (dropBeans.isEmpty()) {
				dtde.rejectDrag();
			}
		}

		public void dragExit(DropTargetEvent dte)
		{
			dropBeans.clear();
		}

		public void dragOver(DropTargetDragEvent dtde)
		{
			if (beanDropSupport == null) {
				return;
			}

			// Enumerating into a temporary list keeps the cached beans when enumeration fails.
			// When it succeeds, the drag is accepted if any bean passes both the support's test
			// and acceptDropBean; when it fails, the drag is still accepted and drop decides.
			ArrayList temp = new ArrayList();
			boolean searchSuccess;
			searchSuccess = beanDropSupport.enumerateDropBeans(beanContext, dtde, temp);
			if (searchSuccess) {
				dropBeans.clear();
				dropBeans.addAll(temp);

				boolean accepted = false;
				Iterator i = dropBeans.iterator();
				while (i.hasNext()) {
					Object o = i.next();
					if (o != null && beanDropSupport.acceptDropBean(beanContext, o) && acceptDropBean(o)) {
						accepted = true;
						break;
					}
				}

				if (accepted) {
					dtde.acceptDrag(dtde.getDropAction());
				} else {
					dtde.rejectDrag();
				}
			} else {
				dtde.acceptDrag(dtde.getDropAction());
			}
		}

		public void dropActionChanged(DropTargetDragEvent dtde)
		{
		}

		public void drop(DropTargetDropEvent dtde)
		{
			if (beanDropSupport == null) {
				return;
			}

			Transferable trans = dtde.getTransferable();
			int dropAction = dtde.getDropAction();
			// The drop position is converted into table coordinates so dropEntries can find the
			// row under the cursor.
			Point pos = SwingUtilities.convertPoint(MediaTableViewPanel.this, dtde.getLocation(), getJTable());

			ArrayList temp = new ArrayList();
			boolean enumSuccess;
			enumSuccess = beanDropSupport.enumerateDropBeans(beanContext, trans, temp);
			// If enumerating the final transferable fails, the beans cached during dragOver are
			// used instead.
			if (enumSuccess) {
				dropBeans.clear();
				dropBeans.addAll(temp);
			}

			if (!dropBeans.isEmpty()) {
				dtde.acceptDrop(dropAction);
				try {
					// The support sees the beans first, then they are inserted; any exception is
					// logged and the drop falls through to rejection.
					beanDropSupport.dropBeans(dropBeans, beanContext, dropAction);
					dropEntries(dropBeans, pos);
					dtde.dropComplete(true);
					dropBeans.clear();
					return;
				} catch (Exception e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}

			// rejectDrop throws InvalidDnDOperationException after acceptDrop has already been
			// called, so that case is ignored before completing the drop as failed.
			try {
				dtde.rejectDrop();
			} catch (InvalidDnDOperationException e) {
			}
			dtde.dropComplete(false);
			dropBeans.clear();
		}

		protected boolean acceptDropBean(Object o)
		{
			// Only files and crate entries count as droppable here.
			if (o == null) {
				return false;
			}

			if (o instanceof File) {
				return true;
			}

			if (o instanceof MediaCrateEntry) {
				return true;
			}

			return false;
		}

	}

	/**
	 * DefaultEntryActionHandler
	 * 
	 */
	protected class DefaultEntryActionHandler
	        implements ActionListener
	{

		public DefaultEntryActionHandler()
		{
		}

		public void actionPerformed(ActionEvent e)
		{
			// Default entry action installed by initMediaTableViewPanel; a null player lets
			// invokeDefaultEntryAction choose one.
			MediaPlayer player = null;
			invokeDefaultEntryAction(player);
		}

	}

	/**
	 * DefaultEntryActionWorker
	 * 
	 */
	protected class DefaultEntryActionWorker
	        implements Runnable
	{

		private MediaPlayer player;

		private MediaCrateEntry entry;

		private int index;

		public DefaultEntryActionWorker(MediaPlayer player, MediaCrateEntry entry, int index)
		{
			this.player = player;
			this.entry = entry;
			this.index = index;
		}

		/**
		 * Runs on the worker pool or on the caller's thread; the player gets the panel's player
		 * context and the displayed row as an index hint.
		 */
		public void run()
		{
			player.setCurrentEntry(entry, playerContext, index);
		}

	}

	/**
	 * MediaPlayerContextImpl
	 * 
	 */
	protected class MediaPlayerContextImpl
	        implements MediaPlayerContext
	{

		/**
		 * Counts displayed rows, so a player moves through the filtered and sorted view, not the
		 * whole loaded list.
		 */
		public int getEntryCount()
		{
			return mediaTableModel.getRowCount();
		}

		public MediaCrateEntry getEntryAt(int index)
		{
			return MediaTableViewPanel.this.getMediaTableEntryAt(index);
		}

		public int getEntryIndex(MediaCrateEntry entry)
		{
			return getEntryIndex(entry, -1);
		}

		/**
		 * A hint is trusted when its row holds the same wrapper or an entry with an equal
		 * resource; otherwise the model is searched by resource. For example, expectedIndex 5
		 * whose row shares the resource returns 5 without a search, and an entry without a
		 * resource returns -1.
		 */
		public int getEntryIndex(MediaCrateEntry entry, int expectedIndex)
		{
			if (entry == null) {
				return -1;
			}

			Resource resource = entry.getResource();

			if (expectedIndex >= 0) {
				MediaTableEntry mte = getMediaTableEntryAt(expectedIndex);
				if (mte != null) {
					if (mte == entry) {
						return expectedIndex;
					}

					if (resource != null && resource.equals(mte.getResource())) {
						return expectedIndex;
					}
				}
			}

			if (resource == null) {
				return -1;
			}

			return mediaTableModel.getEntryIndex(resource);
		}

		public MediaCrateEntry getSelectedEntry()
		{
			int index = getSelectedIndex();
			return (index < 0) ? null : getEntryAt(index);
		}

		public int getSelectedIndex()
		{
			// The lead selection index, which is -1 when nothing has been selected.
			return getSelectionModel().getLeadSelectionIndex();
		}

		public void setSelectedEntry(MediaCrateEntry activeEntry)
		{
			setSelectedEntry(activeEntry, -1);
		}

		public void setSelectedEntry(MediaCrateEntry activeEntry, int expectedIndex)
		{
			MediaTableEntry mte = null;
			// Entries that are not table wrappers set no active entry, which clears the highlight.
			if (activeEntry != null && activeEntry instanceof MediaTableEntry) {
				mte = (MediaTableEntry) activeEntry;
			}

			MediaTableViewPanel.this.setActiveEntry(mte, expectedIndex);
		}

		public void playerEntryChanged(MediaPlayer player, MediaCrateEntry activeEntry, int expectedIndex)
		{
			// Reports from players other than the panel's current player are ignored, so a
			// background player does not move the selection.
			if (player != null && player == MediaTableViewPanel.this.mediaPlayer) {
				setSelectedEntry(activeEntry, expectedIndex);
			}
		}

		public MediaEntry getMediaEntry(MediaCrateEntry entry)
		{
			if (entry == null || !(entry instanceof MediaTableEntry)) {
				return null;
			}

			MediaTableEntry mte = (MediaTableEntry) entry;
			return MediaTableViewPanel.this.getMediaEntry(mte);
		}

		public double increaseUserRating(MutableMediaEntry entry, double amount)
		{
			return MediaTableViewPanel.this.increaseUserRating(entry, amount);
		}

		public boolean updateUserRating(MutableMediaEntry entry, double rating)
		{
			return MediaTableViewPanel.this.setUserRating(entry, rating);
		}
		
		public boolean updateUserComment(MutableMediaEntry entry, String comment)
		{
            return MediaTableViewPanel.this.updateUserComment(entry, comment);
	    }

		public boolean updateMediaMarkers(MutableMediaEntry entry, MediaMarker[] markers)
		{
			return MediaTableViewPanel.this.updateMediaMarkers(entry, markers);
		}

		public boolean putMediaMarker(MutableMediaEntry entry, MediaMarker marker)
		{
			return MediaTableViewPanel.this.putMediaMarker(entry, marker);
		}

		public EntryOrder createNormalEntryOrder()
		{
			return new NormalEntryOrder(this);
		}

		public EntryOrder createShuffledEntryOrder()
		{
			return new ShuffledEntryOrder(this);
		}

		public boolean navigateCrateTree(MediaPlayer player)
		{
			try {
				// invokeAndWait blocks the player's thread until the manager panel has finished;
				// it must not be called on the event thread, where invokeAndWait throws an Error
				// instead of an Exception.
				SwingUtilities.invokeAndWait(navigateCrateTree);
				return true;
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}

			return false;
		}

		public boolean navigatePlayList(MediaPlayer player)
		{
			try {
				SwingUtilities.invokeAndWait(navigatePlayList);
				return true;
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}

			return false;
		}

		public boolean navigateBack(MediaPlayer player)
		{
			try {
				SwingUtilities.invokeAndWait(navigateBack);
				return true;
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}

			return false;
		}

		public boolean navigateMove(MediaPlayer player, int amount)
		{
			try {
				// A new runnable per call carries the amount; the call is posted asynchronously
				// and returns true before the move happens.
				NavigateMove move = new NavigateMove();
				move.setAmount(amount);
				SwingUtilities.invokeLater(move);
				return true;
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}

			return false;
		}

		public boolean navigatePush(MediaPlayer player)
		{
			try {
				SwingUtilities.invokeLater(new NavigatePush(player));
				return true;
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}

			return false;
		}

	}

	/**
	 * ActiveEntryRefresher
	 * 
	 */
	protected class ActiveEntryRefresher
	        implements Runnable
	{

		public ActiveEntryRefresher()
		{
		}

		/**
		 * Posted by setActiveEntry so the highlight and selection change on the event thread.
		 */
		public void run()
		{
			refreshActiveEntry();
		}
	}

	/**
	 * NavigateCrateTree
	 * 
	 */
	protected class NavigateCrateTree
	        implements Runnable
	{

		public NavigateCrateTree()
		{
		}

		/**
		 * The navigate runnables need a manager panel to be set when they run.
		 */
		public void run()
		{
			getMediaManagerPanel().navigateCrateTree();
		}
	}

	/**
	 * NavigatePlayList
	 * 
	 */
	protected class NavigatePlayList
	        implements Runnable
	{

		public NavigatePlayList()
		{
		}

		public void run()
		{
			getMediaManagerPanel().navigatePlayList();
		}
	}

	/**
	 * NavigatePush
	 * 
	 */
	protected class NavigatePush
	        implements Runnable
	{

		private MediaPlayer player;

		public NavigatePush(MediaPlayer player)
		{
			this.player = player;
		}

		public void run()
		{
			getMediaManagerPanel().navigatePush(player);
		}
	}

	/**
	 * NavigateBack
	 * 
	 */
	protected class NavigateBack
	        implements Runnable
	{

		public NavigateBack()
		{
		}

		public void run()
		{
			getMediaManagerPanel().navigateBack();
		}
	}

	/**
	 * NavigateMove
	 * 
	 */
	protected class NavigateMove
	        implements Runnable
	{

		private int amount;

		public NavigateMove()
		{
		}

		public void run()
		{
			getMediaManagerPanel().navigateMove(amount);
		}

		protected int getAmount()
		{
			return amount;
		}

		protected void setAmount(int amount)
		{
			this.amount = amount;
		}
	}

	/**
	 * The provider lists must exist before initMediaTableViewPanel, which registers and enables
	 * the default column providers.
	 */
	public MediaTableViewPanel()
	{
		super();

		tableColumnProviders = new ArrayList();
		enabledColumnProviders = new ArrayList();

		initMediaTableViewPanel();
	}

	/**
	 * Registers a provider without showing its column; nulls are ignored, and the same provider
	 * can be added more than once.
	 */
	public synchronized void addTableColumnProvider(TableColumnProvider tcp)
	{
		if (tcp == null) {
			return;
		}

		tableColumnProviders.add(tcp);
	}

	public synchronized void removeTableColumnProvider(TableColumnProvider tcp)
	{
		tableColumnProviders.remove(tcp);
	}

	public synchronized void removeAllTableColumnProviders()
	{
		tableColumnProviders.clear();
	}

	/**
	 * Initialize...
	 */
	protected void initMediaTableViewPanel()
	{
		// Both fonts start as the component's font until the setters and applyTableFont change
		// them.
		normalFont = getFont();
		activeFont = normalFont;
		
		// Matches the starting value true of fitColumnsToWindow.
		layoutResultToFitWindow();

		setShowHorizontalLines(false);
		setShowVerticalLines(false);

		tableSortModel = new EntryTableSortModel();

		loadedEntryList = new ArrayList(TABLE_INIT_CAPACITY);
		filterEntryList = new ArrayList(TABLE_INIT_CAPACITY);

		mediaTableModel = new MediaTableModel();
		setEntryActionListener(new DefaultEntryActionHandler());

		getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e)
			{
				handleEntrySelectionChanged();
			}
		});

		DropTargetHandler dropTargetHandler = new DropTargetHandler();
		// The drop target is the whole panel, so drops anywhere over it are handled, with
		// positions converted to table coordinates later.
		setDropTarget(new DropTarget(this, dropTargetHandler));

		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				handleEntryActionPerformed();
			}
		});

		addHeaderActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				Object source = e.getSource();
				// Only header actions whose source is a table column change the sorting.
				if (source == null || !(source instanceof TableColumn)) {
					return;
				}

				TableColumn column = (TableColumn) source;
				handleTableColumnHeaderActionPerformed(column);
			}
		});

		// Columns come only from providers, so automatic column creation is turned off before any
		// provider adds a column.
		setAutoCreateColumnModel(false);

		getJTable().setColumnModel(new DefaultTableColumnModel());

		// These columns are shown by default, in this order.
		EntryTableColumnProvider[] defaultColumnProviders = { new EntryTitleTableColumnProvider(),
		        new EntryAlbumTableColumnProvider(), new EntryArtistTableColumnProvider(), new EntryDurationTableColumnProvider(),
		        new EntryBpmTableColumnProvider(), };

		for (int i = 0; i < defaultColumnProviders.length; i++) {
			EntryTableColumnProvider tcp = defaultColumnProviders[i];
			if (tcp == null) {
				continue;
			}
			addTableColumnProvider(tcp);
			setColumnProviderEnabled(tcp, true);
		}

		// These columns are registered but hidden; they appear when enabled through the show/hide
		// menu or restored by loadViewPreferences.
		EntryTableColumnProvider[] optionalColumnProviders = {
		        new EntryAlbumArtistTableColumnProvider(), new EntryTrackNumberTableColumnProvider(), new EntryGenreTableColumnProvider(),
		        new EntryYearTableColumnProvider(), new EntryFormatTableColumnProvider(), new EntryResourceTableColumnProvider(),
		        new EntryExistingTableColumnProvider(), new EntryFileSizeTableColumnProvider(),
		        new EntryLastModifiedTableColumnProvider(), new EntryFirstScannedTableColumnProvider(),
		        new EntryCorruptedTableColumnProvider(), new EntryInfiniteTableColumnProvider(),
		        new EntryUserRatingTableColumnProvider(), new EntryUserCommentTableColumnProvider(),
		        new EntryMarkersTableColumnProvider(),
		        new EntryRmsTableColumnProvider(),       new EntryPeakRmsTableColumnProvider(),
		        new EntryCodecTableColumnProvider(),     new EntryChannelsTableColumnProvider(),
		        new EntryFrameRateTableColumnProvider(), new EntryBitDepthTableColumnProvider(),
		        new EntryBitRateTableColumnProvider(), 
		        new EntryZeroCrossingsTableColumnProvider(),
		        new EntryMinAmplitudeTableColumnProvider(), new EntryMaxAmplitudeTableColumnProvider(),
		        new EntryNormalizedTableColumnProvider(),
		        new EntryImageWidthTableColumnProvider(), new EntryImageHeightTableColumnProvider(),
		        new EntryImageAlphaTableColumnProvider(),
		        
		};

		for (int i = 0; i < optionalColumnProviders.length; i++) {
			EntryTableColumnProvider tcp = optionalColumnProviders[i];
			if (tcp == null) {
				continue;
			}
			addTableColumnProvider(tcp);
		}

		initActionMap();
		initInputMap();

		// The model is installed after the columns and key bindings are set up.
		setTableModel(mediaTableModel);
	}

	protected void initActionMap()
	{
		ActionMap actionMap = getJTable().getActionMap();
		if (actionMap == null) {
			return;
		}

		// These keys are the ACTION_KEY strings of the nested actions and must match the strings
		// used in initInputMap.
		actionMap.put("enter", new EnterAction());
		actionMap.put("space", new SpaceAction());
		actionMap.put("delete", new DeleteAction());
		actionMap.put("controlDelete", new ControlDeleteAction());
		actionMap.put("copy", new CopyAction());
		actionMap.put("cut", new CutAction());
		actionMap.put("paste", new PasteAction());
		actionMap.put("undo", new UndoAction());
		actionMap.put("redo", new RedoAction());
		actionMap.put("moveUp", new MoveUpAction());
		actionMap.put("moveDown", new MoveDownAction());
		actionMap.put("tabForward", new TabForwardAction());
		actionMap.put("tabBackward", new TabBackwardAction());
	}

	protected void initInputMap()
	{
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT keeps these bindings active while focus is on the
		// table or on a component inside it.
		InputMap inputMap = getJTable().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		if (inputMap == null) {
			return;
		}

		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "space");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, KeyEvent.CTRL_DOWN_MASK), "controlDelete");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK), "copy");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK), "cut");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK), "paste");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK), "undo");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK), "redo");
		// Ctrl+Up and Ctrl+Down reorder entries within their crate.
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.CTRL_DOWN_MASK), "moveUp");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.CTRL_DOWN_MASK), "moveDown");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "tabForward");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK), "tabBackward");
	}

	public ToolGroup getShowHideColumnMenuGroup()
	{
		return showHideColumnMenuGroup;
	}

	public void setShowHideColumnMenuGroup(ToolGroup showHideColumnMenuGroup)
	{
		this.showHideColumnMenuGroup = showHideColumnMenuGroup;
	}

	public synchronized boolean isColumnProviderEnabled(EntryTableColumnProvider provider)
	{
		return (enabledColumnProviders.contains(provider));
	}
	
	/**
	 * Returns the column that was added or removed, or null when nothing changed. Hiding is
	 * refused while one or fewer columns remain, and in that case the provider stays enabled. The
	 * show/hide menu is refreshed after each change.
	 */
	public synchronized TableColumn setColumnProviderEnabled(EntryTableColumnProvider provider, boolean enabled)
	{
		TableColumn col = null;
		
		if (enabled) {
			if (enabledColumnProviders.contains(provider)) {
				return null;
			}
			
			if (!enabledColumnProviders.add(provider)) {
				return null;
			}
			
			col = addTableColumn(provider);
		} else {
			if (getJTable().getColumnModel().getColumnCount() <= 1 || !enabledColumnProviders.remove(provider)) {
				return null;
			}
			
			col = removeTableColumn(provider);
		}
		
		ToolGroup columnMenuGroup = showHideColumnMenuGroup;
		if (columnMenuGroup != null) {
			columnMenuGroup.refresh();
		}
		
		return col;
	}
	
	protected TableColumn addTableColumn(EntryTableColumnProvider tcp)
	{
		if (tcp == null) {
			return null;
		}
		
		TableModel tableModel = getJTable().getModel();
		TableColumnModel columnModel = getJTable().getColumnModel();

		// The provider builds the column against the current model; the header renderer shares
		// tableSortModel so the header can show the sort state.
		TableColumn col = tcp.createTableColumn(tableModel);
		if (col == null) {
		    return null;
		}
	
		col.setHeaderRenderer(new EntryTableHeaderRenderer(tableSortModel, tcp));
		
		applyTableColumnFont(col);
		
		columnModel.addColumn(col);
		
		return col;
	}
	
	protected TableColumn removeTableColumn(EntryTableColumnProvider tcp)
	{
		if (tcp == null) {
			return null;
		}
		
		// Columns are matched by equal header values, and only the first match is removed.
		Object headerValue = tcp.getHeaderValue();
		if (headerValue == null) {
			return null;
		}

		TableColumnModel columnModel = getJTable().getColumnModel();
		int num = columnModel.getColumnCount();
		if (num <= 1) {
			return null;
		}
		
		for (int i = 0; i < num; i++) {
			TableColumn column = columnModel.getColumn(i);
			if (!headerValue.equals(column.getHeaderValue())) {
				continue;
			}
			
			columnModel.removeColumn(column);

			return column;
		}

		return null;
	}
	
	protected JTable getMediaEntryTable()
	{
		return super.getJTable();
	}

	public MediaLibrary getMediaLibrary()
	{
		return mediaLibrary;
	}

	public void setMediaLibrary(MediaLibrary mediaLibrary)
	{
		this.mediaLibrary = mediaLibrary;
	}

	public MediaTableView getMediaTableView()
	{
		return mediaTableView;
	}

	public void setMediaTableView(MediaTableView mediaTableView)
	{
		this.mediaTableView = mediaTableView;
	}

	public ThreadPool getWorkerThreadPool()
	{
		return workerThreadPool;
	}

	public void setWorkerThreadPool(ThreadPool workerThreadPool)
	{
		this.workerThreadPool = workerThreadPool;
	}

	public ThreadPool getScannerThreadPool()
	{
		return scannerThreadPool;
	}

	public void setScannerThreadPool(ThreadPool scannerThreadPool)
	{
		this.scannerThreadPool = scannerThreadPool;
	}

	public int getScannerBatchSize()
	{
		return scannerBatchSize;
	}

	public void setScannerBatchSize(int scannerBatchSize)
	{
		this.scannerBatchSize = scannerBatchSize;
	}

	public MediaTableEntryPool getTableEntryPool()
	{
		return tableEntryPool;
	}

	public void setTableEntryPool(MediaTableEntryPool tableEntryPool)
	{
		this.tableEntryPool = tableEntryPool;
	}

	protected SelectionManager createSelectionManager()
	{
		SelectionManagerImpl impl = new SelectionManagerImpl();
		// The manager starts with this panel's selection, which getSelection creates on demand.
		impl.setSelection(getSelection());
		return impl;
	}

	public SelectionManager getSelectionManager()
	{
		if (selectionManager == null) {
			setSelectionManager(createSelectionManager());
		}
		return selectionManager;
	}

	protected void setSelectionManager(SelectionManager selectionManager)
	{
		this.selectionManager = selectionManager;
	}

	public SelectionImpl getSelection()
	{
		if (selection == null) {
			setSelection(createSelection());
		}
		return selection;
	}

	protected void setSelection(SelectionImpl selection)
	{
		this.selection = selection;
	}

	protected SelectionImpl createSelection()
	{
		return new SelectionImpl(this);
	}

	public MediaTableToolContext getMediaTableToolContext()
	{
		// Created on first use; building ToolContextImpl also creates the selection manager if
		// none exists yet.
		if (mediaTableToolContext == null) {
			setMediaTableToolContext(createMediaTableToolContext());
		}
		return mediaTableToolContext;
	}

	protected void setMediaTableToolContext(MediaTableToolContext mediaTableToolContext)
	{
		this.mediaTableToolContext = mediaTableToolContext;
	}

	protected MediaTableToolContext createMediaTableToolContext()
	{
		return new ToolContextImpl();
	}

	/**
	 * Writes one line per selected row, joined with the platform line separator. A row without an
	 * entry or resource still adds its separator, so rows a, (none), c give "a", an empty line and
	 * "c". Nothing happens without a clipboard manager, and errors are only logged.
	 */
	public void copySelectedPathsToClipboard()
	{
		try {
			ClipboardManager cm = clipboardManager;
			if (cm == null) {
				return;
			}

			String newLine = System.getProperty("line.separator");
			if (newLine == null || newLine.length() < 1) {
				newLine = "\n";
			}

			StringBuffer sb = new StringBuffer();

			int[] rows = getSelectedRows();
			if (rows != null) {
				int num = rows.length;
				for (int i = 0; i < num; i++) {
					if (i > 0) {
						sb.append(newLine);
					}

					int row = rows[i];
					MediaCrateEntry entry = getMediaTableEntryAt(row);
					if (entry != null) {
						Resource res = entry.getResource();
						if (res != null) {
							sb.append(String.valueOf(res));
						}
					}
				}
			}

			String paths = sb.toString();
			Transferable transferable = new StringSelection(paths);
			ClipboardOwner clipOwner = new ClipboardOwner() {
				public void lostOwnership(Clipboard clipboard, Transferable contents)
				{
				}
			};
			cm.setContents(transferable, clipOwner);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	public void openSelectedFileLocation()
	{
		try {
			int[] rows = getSelectedRows();
			// Works only when exactly one row is selected; it opens the folder that holds that
			// entry's file with the platform's desktop manager.
			if (rows.length != 1) {
				return;
			}

			int row = rows[0];
			MediaCrateEntry entry = getMediaTableEntryAt(row);
			if (entry == null) {
				return;
			}

			Resource resource = entry.getResource();
			if (resource == null) {
				return;
			}

			if (!resource.isFile()) {
				return;
			}

			File file = resource.getFile();
			if (file == null) {
				return;
			}

			File dir = file.getParentFile();
			if (dir == null || !dir.isDirectory()) {
				return;
			}

			DesktopManager desktopManager = Platform.getInstance().getDesktopManager();
			if (desktopManager == null) {
				if (logger.isLoggable(Level.INFO)) {
					logger.info("DesktopManager is not available.");
				}
				return;
			}

			if (!desktopManager.isDesktopSupported()) {
				if (logger.isLoggable(Level.INFO)) {
					logger.info("Desktop is not supported.");
				}
				return;
			}

			if (logger.isLoggable(Level.INFO)) {
				logger.info("Opening directory location: " + dir);
			}
			desktopManager.open(dir);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	protected MediaTableEntry getMediaTableEntryAt(int row)
	{
		// Returns null for rows outside the model instead of throwing.
		int rows = mediaTableModel.getRowCount();
		if (row < 0 || row >= rows) {
			return null;
		}
		return (MediaTableEntry) mediaTableModel.getEntryAt(row);
	}

	public BeansToolkit getBeansToolkit()
	{
		return beansToolkit;
	}

	public void setBeansToolkit(BeansToolkit beansToolkit)
	{
		this.beansToolkit = beansToolkit;
	}

	public ClipboardManager getClipboardManager()
	{
		return clipboardManager;
	}

	public void setClipboardManager(ClipboardManager clipboardManager)
	{
		this.clipboardManager = clipboardManager;
	}

	public BeanDropSupport getBeanDropSupport()
	{
		return beanDropSupport;
	}

	public void setBeanDropSupport(BeanDropSupport beanDropSupport)
	{
		this.beanDropSupport = beanDropSupport;
	}

	protected void handleEntryActionPerformed()
	{
		ActionListener listener = getEntryActionListener();
		if (listener == null) {
			return;
		}

		// The event has the panel as source, id 0 and the command "action".
		listener.actionPerformed(new ActionEvent(this, 0, "action"));
	}

	/**
	 * Recomputes the four bound flags, refreshes an open properties dialog and passes the selected
	 * entries to the workbench selection in row order.
	 */
	protected void handleEntrySelectionChanged()
	{
		ListSelectionModel selModel = getSelectionModel();
		if (selModel.isSelectionEmpty()) {
			setEntrySelected(false);
			setSingleEntrySelected(false);

			setEntryMoveUpEnabled(false);
			setEntryMoveDownEnabled(false);
		} else {
			setEntrySelected(true);

			int min = selModel.getMinSelectionIndex();
			int max = selModel.getMaxSelectionIndex();
			setSingleEntrySelected(min == max);

			int totalRows = filterEntryList.size();

			boolean moveEnabled = false;
			// Moving is allowed only when no sort is active and either no filter is set or the
			// filter hides nothing, so displayed rows match the loaded order; the lead entry must
			// also belong to a mutable crate.
			if (entryComparator == null && (searchFilter == null || filterEntryList.size() == loadedEntryList.size())) {
				int leadIndex = selModel.getLeadSelectionIndex();
				if (leadIndex >= 0) {
					MediaTableEntry mte = (MediaTableEntry) filterEntryList.get(leadIndex);
					MediaCrate leadCrate = mte.getCrate();

					if (leadCrate != null && leadCrate instanceof MutableMediaCrate) {
						moveEnabled = true;
					}
				}
			}

			// Up needs a selected row above the first; down needs one below the last. With five
			// rows and rows 3 to 4 selected, down is disabled because 4 is not less than 4.
			setEntryMoveUpEnabled(moveEnabled && min > 0);
			setEntryMoveDownEnabled(moveEnabled && max >= 0 && max < (totalRows - 1));
		}

		JDialog propsDialog = entryPropertiesDialog;
		if (propsDialog != null && propsDialog.isShowing()) {
			refreshEntryPropertiesPanel();
		}

		int[] rows = getSelectedRows();
		int num = rows.length;
		if (num < 1) {
			getSelection().entrySelectionChanged(null);
		} else {
			MediaCrateEntry[] entries = new MediaCrateEntry[num];
			for (int i = 0; i < num; i++) {
				entries[i] = getMediaTableEntryAt(rows[i]);
			}

			getSelection().entrySelectionChanged(entries);
		}
	}

	public boolean isEntrySelected()
	{
		return entrySelected;
	}

	/**
	 * Fires only on a real change; since the value is boolean, the old value is its negation.
	 */
	protected synchronized void setEntrySelected(boolean entrySelected)
	{
		if (this.entrySelected == entrySelected) {
			return;
		}

		this.entrySelected = entrySelected;
		firePropertyChange(PROPERTY_ENTRY_SELECTED, !entrySelected, entrySelected);
	}

	public boolean isSingleEntrySelected()
	{
		return singleEntrySelected;
	}

	protected synchronized void setSingleEntrySelected(boolean singleEntrySelected)
	{
		if (this.singleEntrySelected == singleEntrySelected) {
			return;
		}

		this.singleEntrySelected = singleEntrySelected;
		firePropertyChange(PROPERTY_SINGLE_ENTRY_SELECTED, !singleEntrySelected, singleEntrySelected);
	}

	public boolean isEntryMoveUpEnabled()
	{
		return entryMoveUpEnabled;
	}

	protected synchronized void setEntryMoveUpEnabled(boolean entryMoveUpEnabled)
	{
		if (this.entryMoveUpEnabled == entryMoveUpEnabled) {
			return;
		}

		this.entryMoveUpEnabled = entryMoveUpEnabled;
		firePropertyChange(PROPERTY_ENTRY_MOVE_UP_ENABLED, !entryMoveUpEnabled, entryMoveUpEnabled);
	}

	public boolean isEntryMoveDownEnabled()
	{
		return entryMoveDownEnabled;
	}

	protected synchronized void setEntryMoveDownEnabled(boolean entryMoveDownEnabled)
	{
		if (this.entryMoveDownEnabled == entryMoveDownEnabled) {
			return;
		}

		this.entryMoveDownEnabled = entryMoveDownEnabled;
		firePropertyChange(PROPERTY_ENTRY_MOVE_DOWN_ENABLED, !entryMoveDownEnabled, entryMoveDownEnabled);
	}

	public UndoManager getUndoManager()
	{
		return undoManager;
	}

	public void setUndoManager(UndoManager undoManager)
	{
		this.undoManager = undoManager;
	}

	/**
	 * Builds one EntryChange per selected entry that can be found both in loadedEntryList and in
	 * its mutable crate. Entries that cannot be found are skipped without notice. Any entry in a
	 * directory crate or an immutable crate stops the whole removal with a warning. Returns the
	 * number of entries removed.
	 */
	public synchronized int removeSelectedEntries(boolean prompt)
	{
		int[] rows = getSelectedRows();
		if (rows.length < 1) {
			return 0;
		}

		LinkedList changeList = new LinkedList();
		int count = rows.length;
		int directoryCount = 0;
		int immutableCount = 0;

		for (int i = 0; i < count; i++) {
			int filterRow = rows[i];
			MediaTableEntry mte = getMediaTableEntryAt(filterRow);
			if (mte == null) {
				continue;
			}
			MediaCrateEntry mce = mte.getCrateEntry();
			if (mce == null) {
				continue;
			}
			MediaCrate mc = mte.getCrate();
			if (mc == null) {
				continue;
			}
			if (mc instanceof DirectoryMediaCrate) {
				directoryCount++;
				continue;
			}
			if (!(mc instanceof MutableMediaCrate)) {
				immutableCount++;
				continue;
			}
			MutableMediaCrate mmc = (MutableMediaCrate) mc;
			int loadedRow = loadedEntryList.indexOf(mte);
			if (loadedRow < 0) {
				continue;
			}
			int index = mmc.getEntryIndex(mce);
			if (index < 0) {
				continue;
			}

			changeList.add(new EntryChange(mte, mmc, index, loadedRow));
		}

		if (directoryCount > 0 || immutableCount > 0) {
			String title = "Cannot Remove Entries";
			Object message = "Cannot remove entries from an immutable directory crate !";
			int messageType = JOptionPane.WARNING_MESSAGE;
			JOptionPane.showMessageDialog(this, message, title, messageType);
			return 0;
		}

		int entryCount = changeList.size();
		if (entryCount < 1) {
			return 0;
		}

		if (prompt) {
			String title = "Remove Entries ?";
			Object message = "You are about to remove " + entryCount + " entries from the crate. Are you sure ?";
			int optionType = JOptionPane.OK_CANCEL_OPTION;
			int messageType = JOptionPane.QUESTION_MESSAGE;
			int rc = JOptionPane.showConfirmDialog(this, message, title, optionType, messageType);
			if (rc != JOptionPane.OK_OPTION) {
				return 0;
			}
		}

		// Sorting the records is what removeEntries and insertEntries rely on when they walk them
		// in opposite directions.
		sortEntryChanges(changeList);
		EntryChange[] changeArray = (EntryChange[]) changeList.toArray(new EntryChange[entryCount]);

		EntryRemoveEdit edit = new EntryRemoveEdit(changeArray);

		// The edit is applied here and then registered; addEdit itself does not apply it, so
		// without an undo manager the removal still happens.
		edit.execute();

		UndoManager um = getUndoManager();
		if (um != null) {
			um.addEdit(edit);
		}

		return entryCount;
	}

	private void sortEntryChanges(List changeList)
	{
		// Ascending loaded row, then crate index, so removal from last to first and insertion
		// from first to last keep each recorded position valid.
		Collections.sort(changeList, new Comparator() {
			public int compare(Object o1, Object o2)
			{
				EntryChange c1 = (EntryChange) o1;
				EntryChange c2 = (EntryChange) o2;
				if (c1.row != c2.row) {
					return (c1.row < c2.row) ? -1 : 1;
				}
				return (c1.index < c2.index) ? -1 : ((c1.index > c2.index) ? 1 : 0);
			}
		});
	}

	public synchronized int cutSelectedEntries(boolean prompt)
	{
		// The copy happens even when the removal that follows is cancelled or refused.
		copySelectedEntries();
		return removeSelectedEntries(prompt);
	}

	/**
	 * Puts plain File, URL or URI objects on the clipboard, or the media resource itself; other
	 * resource types are left out. Returns the number of objects placed.
	 */
	public synchronized int copySelectedEntries()
	{
		int[] rows = getSelectedRows();
		if (rows.length < 1) {
			return 0;
		}

		int num = rows.length;
		ArrayList beans = new ArrayList(num);
		for (int i = 0; i < num; i++) {
			MediaTableEntry entry = (MediaTableEntry) mediaTableModel.getEntryAt(rows[i]);
			Resource resource = entry.getResource();
			if (resource == null) {
				continue;
			}

			if (resource instanceof FileResource) {
				beans.add(((FileResource) resource).getFile());
			} else if (resource instanceof URLResource) {
				beans.add(((URLResource) resource).getURL());
			} else if (resource instanceof URIResource) {
				beans.add(((URIResource) resource).getURI());
			} else if (resource instanceof MediaResource) {
				beans.add(resource);
			}
		}

		if (beans.isEmpty()) {
			return 0;
		}

		ClipboardOwner clipOwner = new ClipboardOwner() {
			public void lostOwnership(Clipboard clipboard, Transferable contents)
			{
			}
		};

		ClipSource clipSource = new ClipSourceImpl();

		ClipboardManager cm = getClipboardManager();
		cm.setContents(beans, clipOwner, clipSource);

		return beans.size();
	}

	protected MutableMediaCrate getTargetMediaCrate()
	{
		// Picks the first mutable crate in loaded order; null when none of the loaded crates is
		// mutable.
		MediaCrate[] loaded = getLoadedCrates();
		int num = (loaded == null) ? 0 : loaded.length;
		for (int i = 0; i < num; i++) {
			MediaCrate crate = loaded[i];
			if (crate == null) {
				continue;
			}
			if (!(crate instanceof MutableMediaCrate)) {
				continue;
			}
			return (MutableMediaCrate) crate;
		}
		return null;
	}

	/**
	 * Pastes right after the lead selected entry in its crate and after its loaded row. With the
	 * lead at crate index 4 and loaded row 9, items go to index 5 and row 10, then 6 and 11, and
	 * so on. If there is no usable lead entry, items are appended to the first mutable loaded
	 * crate.
	 */
	public synchronized int pasteEntries()
	{
		ClipboardManager cm = getClipboardManager();
		if (cm == null) {
			return 0;
		}

		MutableMediaCrate target = null;
		int targetIndex = -1;
		int targetRow = -1;

		ListSelectionModel selModel = getJTable().getSelectionModel();
		int leadIndex = selModel.getLeadSelectionIndex();
		if (leadIndex >= 0 && !selModel.isSelectionEmpty()) {
			MediaTableEntry mte = getMediaTableEntryAt(leadIndex);
			if (mte != null) {
				MediaCrate mc = mte.getCrate();
				MediaCrateEntry mce = mte.getCrateEntry();
				if (mce != null && mc != null && mc instanceof MutableMediaCrate) {
					target = (MutableMediaCrate) mc;
					targetIndex = target.getEntryIndex(mce);
					if (targetIndex >= 0) {
						targetIndex++;
					}

					targetRow = loadedEntryList.indexOf(mte);
					if (targetRow >= 0) {
						targetRow++;
					}
				}
			}
		}

		if (target == null) {
			target = getTargetMediaCrate();
			if (target == null) {
				return 0;
			}
		}

		// A lead entry that is missing from its crate keeps targetIndex at -1 and so falls back to
		// appending; a loaded row of -1 is clamped to the end by insertEntries.
		if (targetIndex < 0) {
			targetIndex = target.getEntryCount();
			targetRow = loadedEntryList.size();
		}

		try {
			Collection beans = cm.getObjects();
			if (beans == null || beans.isEmpty()) {
				return 0;
			}
			
			return dropEntries(beans, target, targetIndex, targetRow);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		return 0;
	}

	/**
	 * Unlike paste, a drop goes before the row under the cursor: dropping onto the entry at crate
	 * index 4 inserts at 4, 5 and so on, and that entry moves down.
	 */
	protected synchronized int dropEntries(Collection beans, Point pos)
	{
		if (beans == null || beans.isEmpty()) {
			return 0;
		}

		MutableMediaCrate target = null;
		int targetIndex = -1;
		int targetRow = -1;

		int leadIndex = getJTable().rowAtPoint(pos);
		if (leadIndex >= 0) {
			MediaTableEntry mte = getMediaTableEntryAt(leadIndex);
			if (mte != null) {
				MediaCrate mc = mte.getCrate();
				MediaCrateEntry mce = mte.getCrateEntry();
				if (mce != null && mc != null && mc instanceof MutableMediaCrate) {
					target = (MutableMediaCrate) mc;
					targetIndex = target.getEntryIndex(mce);
					targetRow = loadedEntryList.indexOf(mte);
				}
			}
		}

		if (target == null) {
			target = getTargetMediaCrate();
			if (target == null) {
				return 0;
			}
		}

		if (targetIndex < 0) {
			targetIndex = target.getEntryCount();
			targetRow = loadedEntryList.size();
		}

		try {
			return dropEntries(beans, target, targetIndex, targetRow);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		return 0;
	}

	/**
	 * Each resource becomes a new crate entry wrapped by the pool, placed at consecutive crate
	 * indexes and loaded rows, and all of them are applied as one undoable insert. Duplicates are
	 * not filtered. Returns the number of resources inserted.
	 */
	public synchronized int dropEntries(Collection beans, MutableMediaCrate target, int targetIndex, int targetRow)
	{
		ArrayList resources = new ArrayList(beans.size());
		getResources(beans, resources);
		if (resources.isEmpty()) {
			return 0;
		}

		LinkedList changeList = new LinkedList();
		int num = resources.size();

		for (int i = 0; i < num; i++) {
			Resource resource = (Resource) resources.get(i);

			MediaCrateEntry entry = new DefaultMediaCrateEntry(target, resource);
			MediaTableEntry mte = tableEntryPool.getEntry(entry);

			changeList.add(new EntryChange(mte, target, targetIndex++, targetRow++));
		}

		int changeCount = changeList.size();
		if (changeCount < 1) {
			return 0;
		}

		EntryChange[] changeArray = (EntryChange[]) changeList.toArray(new EntryChange[changeCount]);

		EntryInsertEdit edit = new EntryInsertEdit(changeArray);

		edit.execute();

		UndoManager um = getUndoManager();
		if (um != null) {
			um.addEdit(edit);
		}

		return num;
	}

	/**
	 * Flattens beans into resources: resources are kept as they are, files are wrapped,
	 * directories are expanded recursively, URLs and URIs are wrapped, and nested collections are
	 * walked. Anything else is logged and skipped.
	 */
	protected void getResources(Collection beans, List dstResources)
	{
		Iterator i = beans.iterator();
		while (i.hasNext()) {
			Object bean = i.next();
			if (bean == null) {
				continue;
			}
			if (bean instanceof Resource) {
				dstResources.add((Resource) bean);
				continue;
			}
			if (bean instanceof File) {
				File file = (File) bean;
				if (file.isDirectory()) {
					getFileResources(file, dstResources, new HashSet());
				} else {
					dstResources.add(new FileResource(file));
				}
				continue;
			}
			if (bean instanceof URL) {
				dstResources.add(new URLResource((URL) bean));
				continue;
			}
			if (bean instanceof URI) {
				dstResources.add(new URIResource((URI) bean));
				continue;
			}
			if (bean instanceof Collection) {
				getResources((Collection) bean, dstResources);
				continue;
			}
			logger.warning("Unsupported bean: " + bean.getClass() + " => " + bean);
		}
	}

	protected void getFileResources(File dir, List dstResources, Set doneDirs)
	{
		// doneDirs stops a directory from being expanded twice, which also guards against links
		// that loop back.
		if (!doneDirs.add(dir)) {
			return; // already done !
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return; // ignore...
		}
		int num = files.length;

		// One scratch crate entry is reused to test each file against the load filter; directories
		// are always descended into, and only files are filtered.
		DefaultMediaCrateEntry mce = new DefaultMediaCrateEntry(null, null);
		Filter filter = loadFilter;

		for (int i = 0; i < num; i++) {
			File f = files[i];
			if (f.isDirectory()) {
				getFileResources(f, dstResources, doneDirs);
				continue;
			}

			FileResource res = new FileResource(f);
			if (filter != null) {
				mce.setResource(res);
				if (!filter.accept(mce)) {
					continue;
				}
			}

			dstResources.add(res);
		}
	}

	public MediaManagerPanel getMediaManagerPanel()
	{
		return mediaManagerPanel;
	}

	public void setMediaManagerPanel(MediaManagerPanel mediaManagerPanel)
	{
		this.mediaManagerPanel = mediaManagerPanel;
	}

	/**
	 * Selects the given rows, then scrolls to the last valid row of the range and then to the
	 * first, so the first row ends up visible. Negative rows are skipped when picking the scroll
	 * targets.
	 */
	protected void setSelectedEntries(int[] modelRows, int off, int len)
	{
		setSelectedRows(modelRows);
		if (len < 1) {
			return;
		}

		int end = off + len;

		int lastSubRow = -1;
		for (int i = end - 1; i >= off; i--) {
			lastSubRow = modelRows[i];
			if (lastSubRow >= 0) {
				break;
			}
		}

		if (lastSubRow >= 0) {
			scrollRowToVisible(lastSubRow);
		}

		int firstSubRow = -1;
		for (int i = off; i < end; i++) {
			firstSubRow = modelRows[i];
			if (firstSubRow >= 0) {
				break;
			}
		}

		if (firstSubRow >= 0) {
			scrollRowToVisible(firstSubRow);
		}
	}

	public ActionListener getEntryActionListener()
	{
		return entryActionListener;
	}

	public void setEntryActionListener(ActionListener entryActionListener)
	{
		this.entryActionListener = entryActionListener;
	}

	public MediaTableModel getMediaTableModel()
	{
		return mediaTableModel;
	}

	protected void setMediaTableModel(MediaTableModel mediaTableModel)
	{
		this.mediaTableModel = mediaTableModel;
	}

	public int getLoadedEntryCount()
	{
		return loadedEntryList.size();
	}

	public int getFilterEntryCount()
	{
		return filterEntryList.size();
	}

	protected boolean isLoadedCrate(MediaCrate crate)
	{
		MediaCrate[] arr = loadedCrates;
		if (arr == null) {
			return false;
		}

		int num = arr.length;

		// Walks up the parent chain, so a sub-crate counts as loaded when any of its ancestors is
		// loaded.
		while (crate != null) {
			for (int i = 0; i < num; i++) {
				if (arr[i] == crate) {
					return true;
				}
			}
			crate = crate.getParent();
		}

		return false;
	}

	protected MediaCrate[] getLoadedCrates()
	{
		return loadedCrates;
	}

	protected synchronized void setLoadedCrates(MediaCrate[] loadedCrates)
	{
		// The model is emptied before the old wrappers go back to the pool, and the lists are
		// cleared, so the next loadEntries starts from an empty table; the pool and the manager
		// panel must both be set.
		mediaTableModel.removeAllEntries();
		tableEntryPool.recycle(loadedEntryList);
		loadedEntryList.clear();
		filterEntryList.clear();

		this.loadedCrates = loadedCrates;

		mediaManagerPanel.updateEntryCount();
	}

	/**
	 * Appends a batch of crate entries, applying the current search filter but not the comparator,
	 * so new rows appear at the end until the next refresh sorts them. The buffer grows to the
	 * batch size, so 300 entries with a 256-slot buffer allocate 300, and the model receives a
	 * single insert.
	 */
	public synchronized void loadEntries(List entryList)
	{
		int num = entryList.size();

		if (num > tableLoadArray.length) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Increasing tableLoadArray size: " + tableLoadArray.length + " => " + num);
			}
			tableLoadArray = new MediaTableEntry[num];
		}

		Filter searchFilter = this.searchFilter;

		int insertCount = 0;
		for (int i = 0; i < num; i++) {
			MediaCrateEntry crateEntry = (MediaCrateEntry) entryList.get(i);
			MediaTableEntry tableEntry = tableEntryPool.getEntry(crateEntry);

			loadedEntryList.add(tableEntry);

			if (searchFilter == null || searchFilter.accept(tableEntry)) {
				filterEntryList.add(tableEntry);
				tableLoadArray[insertCount++] = tableEntry;
			}
		}

		if (insertCount > 0) {
			mediaTableModel.insertEntryInterval(mediaTableModel.getRowCount(), tableLoadArray, 0, insertCount);
		}

		mediaManagerPanel.updateEntryCount();
	}

	/**
	 * Falls back to a new thread when there is no pool or starting on the pool is interrupted.
	 */
	public void scanEntriesAsync(Scanner scanner)
	{
		ThreadPool pool = getScannerThreadPool();
		if (pool != null) {
			try {
				pool.start(scanner);
				return;
			} catch (InterruptedException e) {
			}
		}

		new Thread(scanner).start();
	}

	public void scanEntries()
	{
		List scanEntryList = null;
		scanEntries(scanEntryList, DEFAULT_SCANNER_FLAGS, DEFAULT_SCANNER_BATCH);
	}

	/**
	 * Under the monitor it stops any running scanner, waits for it, and installs the new one. The
	 * scan then runs on the calling thread outside the lock. A null list becomes a copy of the
	 * loaded entries, so later loads do not change what is scanned.
	 */
	protected void scanEntries(List scanEntryList, int flags, int batch)
	{
		MediaTableEntryScanner runScanner;
		synchronized (this) {
			cancelMediaScanner();

			if (scanEntryList == null) {
				scanEntryList = new ArrayList(loadedEntryList);
			}

			crateEntryScanner = new MediaTableEntryScanner(mediaLibrary, scanEntryList, getJTable(), flags, batch);
			runScanner = crateEntryScanner;
		}

		if (runScanner != null) {
			runScanner.run();
		}

		// A filter or sort may depend on the data just scanned, so the view is rebuilt afterwards.
		if (searchFilter != null || entryComparator != null) {
			refreshLater();
		}
	}

	/**
	 * Cancels and waits for the current scanner; the field is cleared only if no newer scanner has
	 * replaced it in the meantime.
	 */
	public void cancelMediaScanner()
	{
		MediaTableEntryScanner oldScanner;

		synchronized (this) {
			oldScanner = crateEntryScanner;
		}

		if (oldScanner == null) {
			return;
		}

		oldScanner.cancel();
		oldScanner.join();

		synchronized (this) {
			if (crateEntryScanner == oldScanner) {
				crateEntryScanner = null;
			}
		}
	}

	public void analyzeEntriesAsync(Analyzer analyzer)
	{
		ThreadPool pool = getScannerThreadPool();
		if (pool != null) {
			try {
				pool.start(analyzer);
				return;
			} catch (InterruptedException e) {
			}
		}

		new Thread(analyzer).start();
	}

	/**
	 * Follows the same pattern as scanEntries: stop the old analyzer, install a new one under the
	 * monitor, run it on the calling thread, then refresh when a filter or sort is active.
	 */
	protected void analyzeEntries(MediaAnalyzer mediaAnalyzer, List analyzeEntryList, boolean forceRescan)
	{
		MediaTableEntryAnalyzer runAnalyzer;
		synchronized (this) {
			cancelMediaAnalyzer();
			crateEntryAnalyzer = new MediaTableEntryAnalyzer(mediaLibrary, analyzeEntryList, getJTable(), forceRescan);
			runAnalyzer = crateEntryAnalyzer;
		}

		if (runAnalyzer != null) {
			runAnalyzer.run();
		}

		if (searchFilter != null || entryComparator != null) {
			refreshLater();
		}
	}

	public void cancelMediaAnalyzer()
	{
		MediaTableEntryAnalyzer oldScanner;

		synchronized (this) {
			oldScanner = crateEntryAnalyzer;
		}

		if (oldScanner == null) {
			return;
		}

		oldScanner.cancel();
		oldScanner.join();

		synchronized (this) {
			if (crateEntryAnalyzer == oldScanner) {
				crateEntryAnalyzer = null;
			}
		}
	}

	public Filter getLoadFilter()
	{
		return loadFilter;
	}

	public void setLoadFilter(Filter loadFilter)
	{
		this.loadFilter = loadFilter;
	}

	public Filter getSearchFilter()
	{
		return searchFilter;
	}

	/**
	 * Takes effect only when the refresher runs later on the event thread.
	 */
	public synchronized void setSearchFilter(Filter searchFilter)
	{
		this.searchFilter = searchFilter;
		refreshLater();
	}

	public Comparator getEntryComparator()
	{
		return entryComparator;
	}

	public synchronized void setEntryComparator(Comparator entryComparator)
	{
		this.entryComparator = entryComparator;
		refreshLater();
	}

	public void refreshLater()
	{
		SwingUtilities.invokeLater(refresher);
	}

	/**
	 * Remembers the selected entries themselves rather than their row numbers, so they can be
	 * selected again at their new rows after filtering and sorting.
	 */
	protected void refresh(boolean startScanner)
	{
		HashSet selEntries = null;
		int[] selRows = getSelectedRows();

		int numSel = selRows.length;
		if (numSel > 0) {
			selEntries = new HashSet();
			for (int i = 0; i < numSel; i++) {
				selEntries.add(mediaTableModel.getEntryAt(selRows[i]));
			}
		}

		refresh(selEntries, startScanner);
	}

	/**
	 * Rebuilds filterEntryList from loadedEntryList with the filter and comparator, finds the new
	 * rows of the remembered entries, replaces the model's contents, restores the selection and
	 * updates the entry count.
	 */
	protected void refresh(Set selEntries, boolean startScanner)
	{
		filterEntryList.clear();

		Filter searchFilter = this.searchFilter;
		if (searchFilter == null) {
			filterEntryList.addAll(loadedEntryList);
		} else {
			Iterator i = loadedEntryList.iterator();
			while (i.hasNext()) {
				MediaTableEntry tableEntry = (MediaTableEntry) i.next();
				if (searchFilter.accept(tableEntry)) {
					filterEntryList.add(tableEntry);
				}
			}
		}

		Comparator comp = entryComparator;
		if (comp != null) {
			// Collections.sort is stable, so entries the comparator ties keep their loaded order.
			Collections.sort(filterEntryList, comp);
		}

		int[] selRows = null;
		int newSel = 0;
		if (selEntries != null && !selEntries.isEmpty()) {
			selRows = new int[selEntries.size()];

			int row = 0;
			Iterator i = filterEntryList.iterator();
			while (i.hasNext()) {
				MediaTableEntry tableEntry = (MediaTableEntry) i.next();
				if (selEntries.contains(tableEntry)) {
					// An entry that appears at more than one row can yield more rows than the set
					// has members, so the array is doubled: two remembered entries found at three
					// rows grow it from 2 to 4.
					if (newSel >= selRows.length) {
						int[] grow = new int[newSel * 2];
						System.arraycopy(selRows, 0, grow, 0, selRows.length);
						selRows = grow;
					}
					selRows[newSel++] = row;
				}
				row++;
			}
		}

		mediaTableModel.removeAllEntries();
		mediaTableModel.insertEntryInterval(0, filterEntryList);

		if (newSel > 0) {
			setSelectedEntries(selRows, 0, newSel);
		}

		mediaManagerPanel.updateEntryCount();

		if (startScanner) {
			scanEntriesAsync(scanner);
		}
	}

	public void moveSelectedEntriesUp()
	{
		moveSelectedEntries(-1);
	}

	public void moveSelectedEntriesDown()
	{
		moveSelectedEntries(1);
	}

	/**
	 * Either every selected entry moves by the given amount or none does: any entry that cannot
	 * shift within both loadedEntryList and its mutable crate ends the method without a change. An
	 * entry at crate index 2 and loaded row 2 moved by -1 is removed there and inserted at index
	 * 1, row 1.
	 */
	public synchronized void moveSelectedEntries(int move)
	{
		int[] rows = getSelectedRows();

		int count = rows.length;
		if (count < 1) {
			return;
		}

		int loadedCount = loadedEntryList.size();

		LinkedList removeList = new LinkedList();
		LinkedList insertList = new LinkedList();

		for (int i = 0; i < count; i++) {
			int filterRow = rows[i];
			MediaTableEntry mte = getMediaTableEntryAt(filterRow);
			if (mte == null) {
				return;
			}
			MediaCrateEntry mce = mte.getCrateEntry();
			if (mce == null) {
				return;
			}
			MediaCrate mc = mce.getCrate();
			if (mc == null) {
				return;
			}
			if (!(mc instanceof MutableMediaCrate)) {
				return;
			}
			MutableMediaCrate mmc = (MutableMediaCrate) mc;
			int loadedRow = loadedEntryList.indexOf(mte);
			if (loadedRow < 0) {
				return;
			}
			int loadedRow2 = loadedRow + move;
			if (loadedRow2 < 0 || loadedRow2 >= loadedCount) {
				return;
			}
			int index = mmc.getEntryIndex(mce);
			if (index < 0) {
				return;
			}
			int index2 = index + move;
			if (index2 < 0 || index2 >= mmc.getEntryCount()) {
				return;
			}

			removeList.add(new EntryChange(mte, mmc, index, loadedRow));
			insertList.add(new EntryChange(mte, mmc, index2, loadedRow2));
		}

		int entryCount = removeList.size();
		if (entryCount < 1) {
			return;
		}

		EntryChange[] entryRemoveArray = (EntryChange[]) removeList.toArray(new EntryChange[removeList.size()]);
		EntryRemoveEdit removeEdit = new EntryRemoveEdit(entryRemoveArray);

		EntryChange[] entryInsertArray = (EntryChange[]) insertList.toArray(new EntryChange[insertList.size()]);
		EntryInsertEdit insertEdit = new EntryInsertEdit(entryInsertArray);

		// Both parts are applied at once and registered as one CompoundEdit, so a single undo
		// reverses the insert and then the remove.
		removeEdit.execute();
		insertEdit.execute();

		CompoundEdit edit = new CompoundEdit();
		edit.addEdit(removeEdit);
		edit.addEdit(insertEdit);
		edit.end();

		UndoManager um = getUndoManager();
		if (um != null) {
			um.addEdit(edit);
		}
	}

	public synchronized void detectDuplicateEntries()
	{
		try {
			// The dialog edits a clone, so cancelling leaves the stored options unchanged; only
			// confirmed options are kept.
			DuplicateDetectorOptions options = duplicateDetectorOptions;
			if (options != null) {
				options = options.cloneDuplicateDetectorOptions();
			}
			if (options == null) {
				options = new DuplicateDetectorOptions();
			}

			DuplicateDetectorPanel dudePanel = new DuplicateDetectorPanel();
			dudePanel.setOptions(options);

			Object message = dudePanel;
			String title = "Duplicate Detector";
			int optionType = JOptionPane.OK_CANCEL_OPTION;
			int messageType = JOptionPane.PLAIN_MESSAGE;
			int rc = JOptionPane.showConfirmDialog(this, message, title, optionType, messageType);

			if (rc != JOptionPane.OK_OPTION) {
				return;
			}

			options = dudePanel.getOptions();
			if (options == null) {
				return;
			}

			this.duplicateDetectorOptions = options;
			boolean selectedOnly = options.isCheckSelectedOnly();
			double threshold = options.getThreshold();

			DuplicateDetector dude = new DuplicateDetectorImpl(options);

			// Works on the displayed entries; meList runs parallel to entryList, so position i
			// refers to the same entry in both, even where a media entry is null.
			List entryList = filterEntryList;
			if (entryList == null || entryList.isEmpty()) {
				return;
			}

			ArrayList meList = new ArrayList();
			Iterator iter = entryList.iterator();
			while (iter.hasNext()) {
				MediaTableEntry entry = (MediaTableEntry) iter.next();
				MediaEntry me = (entry == null) ? null : entry.getMediaEntry();
				meList.add(me);
			}
			int count = meList.size();
			if (count < 2) {
				return;
			}

			Set checkSet = new HashSet();
			if (selectedOnly) {
				int[] sel = getSelectedRows();
				int num = sel.length;
				if (num < 1) {
					return;
				}
				for (int i = 0; i < num; i++) {
					MediaTableEntry entry = getMediaTableEntryAt(sel[i]);
					MediaEntry me = (entry == null) ? null : entry.getMediaEntry();
					if (me != null) {
						checkSet.add(me);
					}
				}
			}

			Set duplicateMediaTableEntries = new HashSet();
			// In the all-entries mode each entry is compared only with earlier ones, so each pair
			// is checked once. In selected-only mode each selected entry is compared with every
			// other entry. A value below the threshold marks both entries, and the search for that
			// entry stops at its first match; with threshold 0.1, a value of 0.05 marks the pair.
			for (int i = 0; i < count; i++) {
				MediaEntry me = (MediaEntry) meList.get(i);
				if (me == null) {
					continue;
				}
				int z;
				if (selectedOnly) {
					if (!checkSet.contains(me)) {
						continue;
					}
					z = count;
				} else {
					z = i;
				}
				for (int x = 0; x < z; x++) {
					if (x == i) {
						continue;
					}
					MediaEntry mx = (MediaEntry) meList.get(x);
					if (mx == null) {
						continue;
					}
					double v = dude.compareMediaEntry(me, mx);
					if (v >= threshold) {
						continue;
					}
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("Dude! Duplicate detected: " + "me=" + me + ", mx=" + mx
						        + ", diff=" + v + " < " + threshold);
					}

					MediaTableEntry mte = (MediaTableEntry) entryList.get(i);
					if (mte != null) {
						duplicateMediaTableEntries.add(mte);
					}
					MediaTableEntry mtx = (MediaTableEntry) entryList.get(x);
					if (mtx != null) {
						duplicateMediaTableEntries.add(mtx);
					}
					break;
				}
			}

			int duplicateCount = duplicateMediaTableEntries.size();
			if (duplicateCount < 1) {
				message = "No duplicate entries detected.";
				messageType = JOptionPane.INFORMATION_MESSAGE;
				JOptionPane.showMessageDialog(this, message, title, messageType);
				return;
			}

			// The selection is replaced by every marked entry that is still displayed.
			ListSelectionModel selModel = getJTable().getSelectionModel();
			selModel.clearSelection();

			iter = duplicateMediaTableEntries.iterator();
			while (iter.hasNext()) {
				MediaTableEntry entry = (MediaTableEntry) iter.next();
				if (entry == null) {
					continue;
				}
				int row = entryList.indexOf(entry);
				if (row < 0) {
					continue;
				}
				selModel.addSelectionInterval(row, row);
			}

			message = "Number of duplicates detected: " + duplicateCount;
			messageType = JOptionPane.INFORMATION_MESSAGE;
			JOptionPane.showMessageDialog(this, message, title, messageType);
		} catch (Throwable e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Collects the displayed rows whose file is missing, growing the row buffer by doubling from
	 * 16. It then selects those rows and removes them through removeSelectedEntries, with the
	 * usual prompt and crate checks. The selection stays changed even if the user cancels.
	 */
	public void removeMissingFileEntries()
	{
		try {
			List entryList = filterEntryList;

			int[] missingRows = new int[16];
			int missingCount = 0;

			int row = 0;
			Iterator i = entryList.iterator();
			while (i.hasNext()) {
				MediaTableEntry entry = (MediaTableEntry) i.next();
				Resource resource = entry.getResource();

				// entries without a resource count as missing, non-file resources never do
				boolean missing = true;
				if (resource != null) {
					if (!(resource instanceof FileResource)) {
						missing = false;
					} else {
						FileResource fileRes = (FileResource) resource;
						File file = fileRes.getFile();
						if (file != null && file.exists() && file.isFile()) {
							missing = false;
						}
					}
				}

				if (missing) {
					if (missingCount >= missingRows.length) {
						int[] grow = new int[missingCount * 2];
						System.arraycopy(missingRows, 0, grow, 0, missingCount);
						missingRows = grow;
					}

					missingRows[missingCount++] = row;
				}
				row++;
			}

			if (missingCount < 1) {
				String title = "Remove Missing Files";
				String message = "There are no missing file entries.";
				int messageType = JOptionPane.INFORMATION_MESSAGE;
				JOptionPane.showMessageDialog(this, message, title, messageType);
				return;
			}

			int[] rows = new int[missingCount];
			System.arraycopy(missingRows, 0, rows, 0, missingCount);
			setSelectedRows(rows);
			removeSelectedEntries(true);
		} catch (Throwable e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Goes through every displayed row whose entry is a file in a mutable crate and asks the
	 * platform locator for its file. When the locator returns a different file, the entry is
	 * replaced at the same crate index and loaded row by one for the new file. When it returns
	 * nothing, the file counts as missing and the user is asked whether to go on.
	 */
	public void openRelocateFilesDialog()
	{
		try {
			Platform platform = Platform.getInstance();

			FileLocator fileLocator = platform.getFileLocator();
			if (fileLocator == null) {
				logger.warning("FileLocator is not available!");
				return;
			}

			int num = mediaTableModel.getRowCount();
			if (num < 1) {
				return;
			}

			LinkedList entryRemoveList = new LinkedList();
			LinkedList entryInsertList = new LinkedList();

			int missingCount = 0;
			int relocatedCount = 0;

			for (int i = 0; i < num; i++) {
				int modelRow = i;
				MediaTableEntry mtce = (MediaTableEntry) mediaTableModel.getEntryAt(modelRow);
				if (mtce == null) {
					continue;
				}
				MediaCrateEntry entry = mtce.getCrateEntry();
				if (entry == null) {
					continue;
				}
				MediaCrate crate = mtce.getCrate();
				if (crate == null || !(crate instanceof MutableMediaCrate)) {
					continue;
				}
				MutableMediaCrate mutableCrate = (MutableMediaCrate) crate;
				Resource resource = mtce.getResource();
				if (resource == null || !(resource instanceof FileResource)) {
					continue;
				}
				FileResource fileRes = (FileResource) resource;
				File file = fileRes.getFile();
				if (file == null) {
					continue;
				}
				int loadedRow = loadedEntryList.indexOf(mtce);
				if (loadedRow < 0) {
					continue;
				}
				int index = mutableCrate.getEntryIndex(entry);
				if (index < 0) {
					continue;
				}

				File newFile = fileLocator.locateFile(file.getPath());
				if (newFile == null) {
					missingCount++;
					// The prompt counts the rows still ahead: at i = 3 of 10 it asks about the
					// next 6. Cancelling stops the loop, but replacements already found are still
					// applied.
					if (i + 1 < num) {
						String title = "Continue ?";
						Object message = "Do you want to relocate the next " + (num - i - 1) + " selected file(s) ?";
						int optionType = JOptionPane.OK_CANCEL_OPTION;
						int messageType = JOptionPane.QUESTION_MESSAGE;
						int rc = JOptionPane.showConfirmDialog(this, message, title, optionType, messageType);
						if (rc != JOptionPane.OK_OPTION) {
							break;
						}
					}
					continue;
				}

				if (newFile.equals(file)) {
					continue;
				}

				Resource newResource = new FileResource(newFile);
				MediaCrateEntry newCrateEntry = new DefaultMediaCrateEntry(mutableCrate, newResource);
				MediaTableEntry newTableEntry = tableEntryPool.getEntry(newCrateEntry);

				entryRemoveList.add(new EntryChange(mtce, mutableCrate, index, loadedRow));
				entryInsertList.add(new EntryChange(newTableEntry, mutableCrate, index, loadedRow));

				relocatedCount++;

			}

			if (relocatedCount > 0) {
				// Both lists are sorted so the remove and insert walks keep each recorded index
				// valid; the pair is registered as one compound edit.
				sortEntryChanges(entryRemoveList);
				sortEntryChanges(entryInsertList);
				EntryChange[] entryRemoveArray = (EntryChange[]) entryRemoveList.toArray(new EntryChange[entryRemoveList.size()]);
				EntryRemoveEdit removeEdit = new EntryRemoveEdit(entryRemoveArray);

				EntryChange[] entryInsertArray = (EntryChange[]) entryInsertList.toArray(new EntryChange[entryInsertList.size()]);
				EntryInsertEdit insertEdit = new EntryInsertEdit(entryInsertArray);

				removeEdit.execute();
				insertEdit.execute();

				CompoundEdit edit = new CompoundEdit();
				edit.addEdit(removeEdit);
				edit.addEdit(insertEdit);
				edit.end();

				UndoManager um = getUndoManager();
				if (um != null) {
					um.addEdit(edit);
				}
			}

			String title = "Relocate Missing Files";
			StringBuffer message = new StringBuffer();
			if (relocatedCount < 1 && missingCount < 1) {
				message.append("There are no missing file entries.");
			} else {
				message.append("Number of relocated files: " + relocatedCount);

				if (missingCount > 0) {
					message.append("\n");
					message.append("Number of missing files: " + missingCount);
				}
			}

			int messageType = JOptionPane.INFORMATION_MESSAGE;

			JOptionPane.showMessageDialog(this, message.toString(), title, messageType);
		} catch (Throwable e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	public MediaTableEntry getActiveEntry()
	{
		return activeEntry;
	}

	public void setActiveEntry(MediaTableEntry activeEntry)
	{
		setActiveEntry(activeEntry, -1);
	}

	public synchronized void setActiveEntry(MediaTableEntry activeEntry, int expectedRow)
	{
		// Setting the same entry again does nothing, even with a different row hint; otherwise the
		// work is posted to the event thread.
		if (this.activeEntry == activeEntry) {
			return;
		}
		this.activeEntry = activeEntry;
		this.activeRow = expectedRow;
		SwingUtilities.invokeLater(activeEntryRefresher);
	}

	protected void refreshActiveEntry()
	{
		mediaTableModel.setActiveEntry(activeEntry);

		JTable table = getJTable();

		int row = -1;
		// The selection follows the active entry only when it is empty or a single row, so a
		// multi-row selection made by the user is left alone.
		if (followActiveEntry) {
			boolean updateSelection = true;

			ListSelectionModel selModel = getSelectionModel();
			if (!selModel.isSelectionEmpty()) {
				int minSel = selModel.getMinSelectionIndex();
				int maxSel = selModel.getMaxSelectionIndex();
				if (minSel != maxSel) {
					updateSelection = false;
				}
			}

			if (updateSelection) {
				row = getFilterEntryRow(activeEntry, activeRow);
				if (row >= 0) {
					selModel.setSelectionInterval(row, row);
					scrollRowToVisible(row);
				}
			}
		}

		// The hint is used only once: it becomes the row just found, or -1 when following is off
		// or the entry is not displayed.
		activeRow = row;
		
		table.repaint();
	}

	public synchronized int getFilterEntryRow(MediaTableEntry entry, int expectedRow)
	{
		// The hint is used when its row holds this exact entry; otherwise a linear search is made,
		// for example hint 12 holding the entry returns 12 without searching.
		if (expectedRow >= 0 && expectedRow < filterEntryList.size() && filterEntryList.get(expectedRow) == entry) {
			return expectedRow;
		}
		return filterEntryList.indexOf(entry);
	}

	public boolean isFollowActiveEntry()
	{
		return followActiveEntry;
	}

	public void setFollowActiveEntry(boolean followActiveEntry)
	{
		this.followActiveEntry = followActiveEntry;
	}

	protected synchronized EntryTableColumnProvider[] getEntryTableColumnProviders()
	{
		return (EntryTableColumnProvider[]) tableColumnProviders.toArray(new EntryTableColumnProvider[tableColumnProviders.size()]);
	}

	protected synchronized EntryTableColumnProvider getEntryTableColumnProvider(TableColumn column)
	{
		if (column == null) {
			return null;
		}

		Object headerValue = column.getHeaderValue();
		if (headerValue == null) {
			return null;
		}

		return getEntryTableColumnProvider(headerValue);
	}

	/**
	 * Returns the first entry column provider whose header value equals the given one; the value
	 * must not be null.
	 */
	protected synchronized EntryTableColumnProvider getEntryTableColumnProvider(Object headerValue)
	{
		int num = tableColumnProviders.size();
		for (int i = 0; i < num; i++) {
			TableColumnProvider tcp = (TableColumnProvider) tableColumnProviders.get(i);
			if (tcp == null || !(tcp instanceof EntryTableColumnProvider)) {
				continue;
			}
			EntryTableColumnProvider provider = (EntryTableColumnProvider) tcp;
			if (headerValue.equals(provider.getHeaderValue())) {
				return provider;
			}
		}

		return null;
	}

	protected void handleTableColumnHeaderActionPerformed(TableColumn column)
	{
		EntryTableColumnProvider columnProvider = getEntryTableColumnProvider(column);
		if (columnProvider == null) {
			return;
		}

		// The sort model updates its state from the clicked column, and installing its comparator
		// schedules a refresh; the header is repainted to show the new state.
		tableSortModel.sortByColumn(columnProvider);
		setEntryComparator(tableSortModel.getEntryTableSortComparator());

		JTable table = getJTable();
		JTableHeader header = table.getTableHeader();
		header.repaint();
	}

	public synchronized void resetSortingOrder()
	{
		// Clearing the comparator schedules a refresh that shows the loaded order again.
		tableSortModel.reset();
		setEntryComparator(null);

		JTable table = getJTable();
		JTableHeader header = table.getTableHeader();
		header.repaint();
	}

	/**
	 * Stores the table's sorting order in the crates: the loaded entries of mutable crates are
	 * put in the order of the current column comparator, each crate keeping the index slots its
	 * entries held and the table keeping the rows. One undo restores the old order. The column
	 * sorting is reset afterwards, since the stored order now shows it.
	 */
	public synchronized void applySortingOrder()
	{
		Comparator comp = entryComparator;
		if (comp == null) {
			return;
		}

		// Entries of mutable crates, in loaded order, with their crate indexes.
		List oldList = new ArrayList();
		List sortedList = new ArrayList();
		List rowList = new ArrayList();
		Map slotMap = new HashMap();
		Map changeMap = new HashMap();
		int loadedCount = loadedEntryList.size();
		for (int row = 0; row < loadedCount; row++) {
			MediaTableEntry mte = (MediaTableEntry) loadedEntryList.get(row);
			MediaCrateEntry mce = mte.getCrateEntry();
			MediaCrate mc = (mce == null) ? null : mce.getCrate();
			if (!(mc instanceof MutableMediaCrate)) {
				continue;
			}
			MutableMediaCrate mmc = (MutableMediaCrate) mc;
			int index = mmc.getEntryIndex(mce);
			if (index < 0) {
				continue;
			}
			List slots = (List) slotMap.get(mmc);
			if (slots == null) {
				slots = new ArrayList();
				slotMap.put(mmc, slots);
			}
			slots.add(Integer.valueOf(index));
			EntryChange change = new EntryChange(mte, mmc, index, row);
			changeMap.put(mte, change);
			oldList.add(change);
			sortedList.add(mte);
			rowList.add(Integer.valueOf(row));
		}
		if (oldList.isEmpty()) {
			return;
		}

		// A stable sort of the loaded order: entries the comparator ties keep the order the table shows.
		Collections.sort(sortedList, comp);
		Iterator iter = slotMap.values().iterator();
		while (iter.hasNext()) {
			Collections.sort((List) iter.next());
		}

		// The k-th sorted entry of a crate takes the crate's k-th smallest index, and the k-th
		// sorted entry overall takes the k-th of the rows these entries held.
		Map usedMap = new HashMap();
		List newList = new ArrayList();
		boolean changed = false;
		int count = sortedList.size();
		// For example, loaded rows 0 to 2 hold "c" at index 2 of crate A, "a" at index 5 of A and
		// "b" at index 0 of B. Sorting by name gives a, b, c, and A's slots are [2, 5]. So "a"
		// takes index 2 and row 0, "b" keeps index 0 and moves to row 1, and "c" takes index 5 and
		// row 2.
		for (int i = 0; i < count; i++) {
			MediaTableEntry mte = (MediaTableEntry) sortedList.get(i);
			EntryChange old = (EntryChange) changeMap.get(mte);
			Integer used = (Integer) usedMap.get(old.crate);
			int k = (used == null) ? 0 : used.intValue();
			usedMap.put(old.crate, Integer.valueOf(k + 1));
			int index = ((Integer) ((List) slotMap.get(old.crate)).get(k)).intValue();
			int row = ((Integer) rowList.get(i)).intValue();
			if (index != old.index || row != old.row) {
				changed = true;
			}
			newList.add(new EntryChange(mte, old.crate, index, row));
		}

		// When nothing moves, no edit is recorded, but the column sorting is still reset below.
		if (changed) {
			EntryRemoveEdit removeEdit = new EntryRemoveEdit((EntryChange[]) oldList.toArray(new EntryChange[oldList.size()]));
			EntryInsertEdit insertEdit = new EntryInsertEdit((EntryChange[]) newList.toArray(new EntryChange[newList.size()]));
			removeEdit.execute();
			insertEdit.execute();

			CompoundEdit edit = new CompoundEdit();
			edit.addEdit(removeEdit);
			edit.addEdit(insertEdit);
			edit.end();

			UndoManager um = getUndoManager();
			if (um != null) {
				um.addEdit(edit);
			}
		}

		resetSortingOrder();
	}

	public void rescanSelectedEntries()
	{
		int[] rows = getSelectedRows();
		int num = rows.length;
		if (num < 1) {
			return;
		}

		List scanEntryList = new ArrayList(num);
		for (int i = 0; i < num; i++) {
			MediaTableEntry mte = getMediaTableEntryAt(rows[i]);
			if (mte == null) {
				continue;
			}

			// Dropping the cached media entry makes the scanner read it again.
			mte.setMediaEntry(null);
			scanEntryList.add(mte);
		}

		cancelMediaScanner();

		// The rescan passes its own flag value instead of DEFAULT_SCANNER_FLAGS, keeps the default
		// batch, and cancels any running scan first.
		int flags = 15;
		int batch = DEFAULT_SCANNER_BATCH;
		Scanner scanner = new Scanner(scanEntryList, flags, batch);
		scanEntriesAsync(scanner);
	}

	public void analyzeSelectedEntries(boolean forceRescan)
	{
		MediaAnalyzer mediaAnalyzer;
		try {
			// The analyzer comes from the plugin instance; if that lookup fails, nothing is
			// analyzed.
			MediaManagerPlugin plugin = MediaManagerPlugin.getInstance();
			mediaAnalyzer = plugin.getMediaAnalyzer();
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			return;
		}

		int[] rows = getSelectedRows();
		int num = rows.length;
		if (num < 1) {
			return;
		}

		List analyzeEntryList = new ArrayList(num);
		for (int i = 0; i < num; i++) {
			MediaTableEntry mte = getMediaTableEntryAt(rows[i]);
			if (mte == null) {
				continue;
			}
			analyzeEntryList.add(mte);
		}

		cancelMediaAnalyzer();

		Analyzer analyzer = new Analyzer(mediaAnalyzer, analyzeEntryList, forceRescan);
		analyzeEntriesAsync(analyzer);
	}

	public void requestTableFocus()
	{
		getJTable().requestFocus();
	}

	public void requestEntryTableFocus()
	{
		getJTable().requestFocus();
	}

	public JTable getMediaTable()
	{
		return getJTable();
	}

	public synchronized void openAdvancedSearchDialog()
	{
		AdvancedSearchOptions o = getAdvancedSearchOptions();
		o = (o == null) ? new AdvancedSearchOptions() : o;

		// The panel and dialog are built once and reused; the dialog is not modal, and each time
		// it opens it shows the current options, or fresh ones when none are set.
		if (advancedSearchPanel == null) {
			advancedSearchPanel = new AdvancedSearchPanel();
			advancedSearchPanel.setMediaTableToolContext(getMediaTableToolContext());
		}

		if (advancedSearchDialog == null) {
			advancedSearchDialog = SwingTools.createJDialog(this);
			advancedSearchPanel.setOwner(advancedSearchDialog);
			advancedSearchDialog.setTitle("Advanced Search");
			advancedSearchDialog.setModal(false);
			advancedSearchDialog.setContentPane(advancedSearchPanel);
			advancedSearchDialog.pack();
			Tools.centerWindow(this, advancedSearchDialog);
		}

		advancedSearchPanel.setOptions(o);
		advancedSearchDialog.setVisible(true);
		advancedSearchDialog.toFront();
	}

	public String getSimpleSearchText()
	{
		return simpleSearchText;
	}

	public void setSimpleSearchText(String text)
	{
		this.simpleSearchText = text;
		applySearchFilter();
	}

	public AdvancedSearchOptions getAdvancedSearchOptions()
	{
		return advancedSearchOptions;
	}

	public void setAdvancedSearchOptions(AdvancedSearchOptions options)
	{
		this.advancedSearchOptions = options;
		applySearchFilter();
	}

	public void resetSearchFilter()
	{
		this.simpleSearchText = null;
		this.advancedSearchOptions = null;
		applySearchFilter();
	}

	/**
	 * Each whitespace-separated token of the simple text becomes a case-insensitive substring
	 * filter, so "live 1999" adds two. Advanced options add an AdvancedMediaFilter, plus a
	 * case-insensitive regex filter when the trimmed pattern is not empty; a pattern that does not
	 * compile is logged and left out. No filters clears the search, one is used as it is, and
	 * several are wrapped in a MultiAndFilter.
	 */
	protected void applySearchFilter()
	{
		LinkedList andList = new LinkedList();

		String simple = getSimpleSearchText();
		if (simple != null) {
			boolean ignoreCase = true;
			StringTokenizer tok = new StringTokenizer(simple);
			while (tok.hasMoreTokens()) {
				String sub = tok.nextToken();
				andList.add(new SubStringSearchFilter(sub, ignoreCase));
			}
		}

		AdvancedSearchOptions options = getAdvancedSearchOptions();
		if (options != null) {
			andList.add(new AdvancedMediaFilter(options));

			String regex = options.getRegex();
			if (regex != null) {
				regex = regex.trim();
				if (regex.length() > 0) {
					try {
						int flags = Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
						Pattern pattern = Pattern.compile(regex, flags);
						if (pattern != null) {
							andList.add(new RegexSearchFilter(pattern));
						}
					} catch (Exception e) {
						logger.log(Level.SEVERE, e.getMessage(), e);
					}
				}
			}
		}

		Filter filter = null;

		int num = andList.size();
		if (num > 0) {
			if (num == 1) {
				filter = (Filter) andList.get(0);
			} else {
				Filter[] andFilters = (Filter[]) andList.toArray(new Filter[num]);
				filter = new MultiAndFilter(andFilters);
			}
		}

		setSearchFilter(filter);
	}

	protected void refreshEntryPropertiesPanel()
	{
		// Shows the media entry of the lead selected row, loading it from the library when needed;
		// the panel is refreshed only when that entry changes, and no lead row clears it.
		MediaEntryTabbedPanel mepp = mediaEntryPropertiesPanel;
		if (mepp == null) {
			return;
		}

		MediaEntry me = null;

		try {
			ListSelectionModel selModel = getSelectionModel();
			if (selModel != null) {
				int leadIndex = selModel.getLeadSelectionIndex();
				if (leadIndex >= 0) {
					MediaTableEntry mte = getMediaTableEntryAt(leadIndex);
					if (mte != null) {
						me = getMediaEntry(mte);
					}
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		if (mepp.getMediaEntry() == me) {
			return;
		}

		mepp.setMediaEntry(me);
		mepp.refresh();
	}

	protected MediaEntry getMediaEntry(MediaTableEntry mte)
	{
		// The cached entry is used when present; otherwise the library is asked and the result is
		// stored in the wrapper for later calls. Returns null when there is no resource, no
		// library or no entry, or when the lookup fails.
		MediaEntry me = mte.getMediaEntry();
		if (me != null) {
			return me;
		}

		try {
			Resource res = mte.getResource();
			MediaLibrary lib = getMediaLibrary();
			if (res == null || lib == null) {
				return null;
			}

			me = lib.getMediaEntry(res);
			if (me == null) {
				return null;
			}

			mte.setMediaEntry(me);
			return me;
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		return null;
	}

	public void showEntryPropertiesDialog()
	{
		try {
			// Builds the panel and dialog on first use, 450 by 320 and not modal, and refreshes
			// the panel before showing it, so it opens with the current lead entry.
			if (mediaEntryPropertiesPanel == null) {
				mediaEntryPropertiesPanel = createMediaEntryTabbedPanel();
				mediaEntryPropertiesPanel.setMediaTableToolContext(mediaTableToolContext);
				mediaEntryPropertiesPanel.setPreferredSize(new Dimension(450, 320));
			}

			if (entryPropertiesDialog == null) {
				entryPropertiesDialog = SwingTools.createJDialog(this);
				entryPropertiesDialog.setTitle("Media Properties");
				entryPropertiesDialog.setModal(false);
				entryPropertiesDialog.setContentPane(mediaEntryPropertiesPanel);
				entryPropertiesDialog.pack();
				Tools.centerWindow(this, entryPropertiesDialog);
			}

			refreshEntryPropertiesPanel();

			entryPropertiesDialog.setVisible(true);
			entryPropertiesDialog.toFront();
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	protected MediaEntryTabbedPanel createMediaEntryTabbedPanel()
	{
		MediaEntryTabbedPanel panel = new MediaEntryTabbedPanel();

		mediaEntryOverviewPanel = new MediaEntryOverviewPanel();
		audioEntryPropertiesPanel = new AudioEntryPropertiesPanel();
		pictureEntryPropertiesPanel = new PictureEntryPropertiesPanel();
		// The picture panel gets the current picture pool; setPictureThreadPool passes later
		// changes on to it.
		pictureEntryPropertiesPanel.setThreadPool(getPictureThreadPool());

		mediaMarkerPropertiesPanel = new MediaMarkerPropertiesPanel();
		mediaEntryDetailsPanel = new MediaEntryDetailsPanel();

		panel.setMediaEntryPropertiesPanels(new AbstractEntryPropertiesPanel[] { mediaEntryOverviewPanel,
		        audioEntryPropertiesPanel, pictureEntryPropertiesPanel, mediaMarkerPropertiesPanel, mediaEntryDetailsPanel });

		return panel;
	}

	/**
	 * Only the lead row is rated, and only when its wrapper already holds a mutable media entry,
	 * since no library lookup is made; once it gets that far it returns true even if the rating
	 * stays the same.
	 */
	public boolean increaseSelectedUserRating()
	{
		int leadIndex = getSelectionModel().getLeadSelectionIndex();
		if (leadIndex < 0) {
			return false;
		}

		MediaTableEntry entry = getMediaTableEntryAt(leadIndex);
		if (entry == null) {
			return false;
		}

		MediaEntry me = entry.getMediaEntry();
		if (me == null || !(me instanceof MutableMediaEntry)) {
			return false;
		}
		MutableMediaEntry ame = (MutableMediaEntry) me;

		increaseUserRating(ame, MediaTableToolContext.INC_USER_RATING);

		return true;
	}

	protected MediaTableEntry getLeadSelectionEntry()
	{
		int leadIndex = getSelectionModel().getLeadSelectionIndex();
		if (leadIndex < 0) {
			return null;
		}
		return getMediaTableEntryAt(leadIndex);
	}

	public boolean decreaseSelectedUserRating()
	{
		MediaTableEntry entry = getLeadSelectionEntry();
		if (entry == null) {
			return false;
		}

		MediaEntry me = entry.getMediaEntry();
		if (me == null || !(me instanceof MutableMediaEntry)) {
			return false;
		}
		MutableMediaEntry ame = (MutableMediaEntry) me;

		increaseUserRating(ame, MediaTableToolContext.DEC_USER_RATING);

		return true;
	}

	public boolean setSelectedUserRating(double newRating)
	{
		MediaTableEntry entry = getLeadSelectionEntry();
		if (entry == null) {
			return false;
		}

		MediaEntry me = entry.getMediaEntry();
		if (me == null || !(me instanceof MutableMediaEntry)) {
			return false;
		}
		MutableMediaEntry ame = (MutableMediaEntry) me;

		return setUserRating(ame, newRating);
	}

	public double increaseUserRating(MutableMediaEntry entry, double amount)
	{
		// A missing rating (NaN) counts as 0, and the sum is clamped to the allowed range, so a
		// NaN rating raised by an amount a becomes a clamped into that range.
		double oldRating = entry.getUserRating();
		if (Double.isNaN(oldRating)) {
			oldRating = 0;
		}

		double newRating = Math.max(MediaTableToolContext.MIN_USER_RATING, Math.min(MediaTableToolContext.MAX_USER_RATING, oldRating + amount));
		setUserRating(entry, newRating);

		return newRating;
	}

	/**
	 * NaN means clear the rating, and clearing a rating that is already NaN does nothing. Other
	 * values are clamped, and an unchanged value returns false. The write goes through the
	 * library, and the table is repainted whether or not it succeeds.
	 */
	public boolean setUserRating(MutableMediaEntry entry, double newRating)
	{
		if (entry == null) {
			return false;
		}

		Resource resource = entry.getResource();
		if (resource == null) {
			return false;
		}
		MediaLibrary lib = mediaLibrary;
		if (lib == null) {
			return false;
		}

		if (Double.isNaN(newRating)) {
			if (Double.isNaN(entry.getUserRating())) {
				return false;
			}
		} else {
			if (newRating > MediaTableToolContext.MAX_USER_RATING) {
				newRating = MediaTableToolContext.MAX_USER_RATING;
			}
			if (newRating < MediaTableToolContext.MIN_USER_RATING) {
				newRating = MediaTableToolContext.MIN_USER_RATING;
			}
			if (newRating == entry.getUserRating()) {
				return false;
			}
		}

		try {
			lib.setUserRating(entry, newRating);
			return true;
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			getJTable().repaint();
		}

		return false;
	}

	/**
	 * Returns NaN when the entry is not a table wrapper that holds a mutable media entry.
	 */
	public double increaseUserRating(MediaCrateEntry entry, double amount)
	{
		if (entry != null && entry instanceof MediaTableEntry) {
			MediaTableEntry mte = (MediaTableEntry) entry;
			MediaEntry me = mte.getMediaEntry();
			if (me != null && me instanceof MutableMediaEntry) {
				MutableMediaEntry ame = (MutableMediaEntry) me;
				return increaseUserRating(ame, amount);
			}
		}
		return Double.NaN;
	}
	
	public boolean updateUserComment(MutableMediaEntry entry, String comment)
	{
		if (entry == null) {
			return false;
		}

		MediaLibrary lib = mediaLibrary;
		if (lib == null) {
			return false;
		}

		// A null or empty comment is skipped only when the entry has no comment, so an empty
		// comment still replaces an existing one.
		if ((comment == null || comment.length() < 1) && (entry.getUserComment() == null)) {
			return false;
		}

		try {
			lib.setUserComment(entry, comment);
			return true;
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			getJTable().repaint();
		}

		return false;
	}
	
	public boolean putMediaMarker(MutableMediaEntry entry, MediaMarker marker)
	{
		if (entry == null || marker == null) {
			return false;
		}

		// Appends the marker to a copy of the current markers, keeping their order and without
		// checking for duplicates.
		MediaMarker[] oldMarkers = entry.getMarkers();
		int oldCount = (oldMarkers == null) ? 0 : oldMarkers.length;
		MediaMarker[] newMarkers = new MediaMarker[oldCount + 1];
		if (oldCount > 0) {
			System.arraycopy(oldMarkers, 0, newMarkers, 0, oldCount);
		}
		newMarkers[oldCount] = marker;

		return updateMediaMarkers(entry, newMarkers);
	}

	public boolean updateMediaMarkers(MutableMediaEntry entry, MediaMarker[] markers)
	{
		if (entry == null) {
			return false;
		}

		// The given entry is changed before the library checks, so it holds the new markers even
		// when false is returned because there is no library or resource. When the library already
		// has an entry for the resource, that entry is the one changed and stored.
		entry.setMarkers(markers);

		MediaLibrary lib = mediaLibrary;
		if (lib == null) {
			return false;
		}

		Resource res = entry.getResource();
		if (res == null) {
			return false;
		}

		try {
			if (lib.containsMediaEntry(res)) {
				// picked up an existing & possibly modified entry !
				MediaEntry me = lib.getMediaEntry(res);
				if (me != null && me instanceof MutableMediaEntry) {
					entry = (MutableMediaEntry) me;
					entry.setMarkers(markers);
				}
			}

			lib.putMediaEntry(res, entry);
			return true;
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		return false;
	}
	
	public boolean isFitColumnsToWindow()
    {
        return fitColumnsToWindow;
    }

    public synchronized void setFitColumnsToWindow(boolean fitColumnsToWindow)
    {
		// Only a real change switches TableViewPanel between fitting columns to the window and
		// fitting them to their values.
		if (this.fitColumnsToWindow == fitColumnsToWindow) {
			return;
		}
		this.fitColumnsToWindow = fitColumnsToWindow;
		if (fitColumnsToWindow) {
			layoutResultToFitWindow();
		} else {
			layoutResultToFitColumns();
		}
    }
    
    /**
     * Writes the layout flag, the column count and each column's header value and width by
     * position; a column without a provider is skipped but still counted, so loading finds a gap
     * at that position and skips it.
     */
    public void saveViewPreferences(Properties props) {
    	props.setProperty(KEY_FIT_COLUMNS_TO_WINDOW, Boolean.toString(fitColumnsToWindow));

    	TableColumnModel colModel = getJTable().getColumnModel();
    	int colCount = colModel.getColumnCount();
    	if (colCount > 0) {
    		props.setProperty(KEY_COLUMN_COUNT, Integer.toString(colCount));
    		
    		for (int i = 0; i < colCount; i++) {
        		TableColumn col = colModel.getColumn(i);
        		EntryTableColumnProvider tcp = getEntryTableColumnProvider(col);
        		if (tcp == null) {
        			continue;
        		}
        		
        		props.setProperty(KEY_COLUMN_NAME_PREFIX + i, String.valueOf(tcp.getHeaderValue()));
        		props.setProperty(KEY_COLUMN_WIDTH_PREFIX + i, Integer.toString(col.getWidth()));
        	}
    	}
    	
    	getLoadedCrates();
    	getActiveEntry();
    }
    
    public void loadViewPreferences(Properties props) {
    	
    	String s = props.getProperty(KEY_FIT_COLUMNS_TO_WINDOW);
    	if (s != null) {
    		// Any value other than "true", in any case, turns fitting to the window off.
    		setFitColumnsToWindow("true".equalsIgnoreCase(s));
    	}
    	
    	s = props.getProperty(KEY_COLUMN_COUNT);
    	if (s != null) {
    		try {
				int colCount = Integer.parseInt(s);
				if (colCount > 0) {
					// Every column is removed directly, which bypasses the keep-one rule in
					// setColumnProviderEnabled. The saved columns are then enabled in saved order,
					// with saved positive widths applied as preferred widths. Unknown names are
					// skipped, and a malformed number ends the restore, keeping the columns added
					// so far.
					enabledColumnProviders.clear();
					
					TableColumnModel columnModel = getJTable().getColumnModel();
	    			int oldCount = columnModel.getColumnCount();
	    			for (int i = oldCount-1; i >= 0; i--) {
	    				columnModel.removeColumn(columnModel.getColumn(i));
	    			}
	    			
	    			for (int i = 0; i < colCount; i++) {
	    				String headerValue = props.getProperty(KEY_COLUMN_NAME_PREFIX + i);
	    				EntryTableColumnProvider tcp = (headerValue == null) ? null : getEntryTableColumnProvider(headerValue);
	    				if (tcp == null) {
	    					continue;
	    				}

						TableColumn col = setColumnProviderEnabled(tcp, true);
	    				if (col == null) {
	    					continue;
	    				}
	    				
	    				String colWidth = props.getProperty(KEY_COLUMN_WIDTH_PREFIX + i);
	    				if (colWidth != null) {
	    					int width = Integer.parseInt(colWidth);
	    					if (width > 0) {
	    						col.setPreferredWidth(width);
	    					}
	    				}
	    			}
				}
			} catch (NumberFormatException e) {
			}
    	}
    }
    
    /**
     * Uses the same target as paste, after the lead entry or at the end of the first mutable
     * crate, and asks the user for a remote resource. It needs the library's context to be a
     * BaseMediaContext. The resource is inserted through dropEntries, so it can be undone; returns
     * the resource, or null when nothing was added.
     */
    protected MediaResource addRemoteResource()
    {
    	try {
    		MutableMediaCrate target = null;
    		int targetIndex = -1;
    		int targetRow = -1;
    		
    		ListSelectionModel selModel = getJTable().getSelectionModel();
    		int leadIndex = selModel.getLeadSelectionIndex();
    		if (leadIndex >= 0 && !selModel.isSelectionEmpty()) {
    			MediaTableEntry mte = getMediaTableEntryAt(leadIndex);
    			if (mte != null) {
    				MediaCrate mc = mte.getCrate();
    				MediaCrateEntry mce = mte.getCrateEntry();
    				if (mce != null && mc != null && mc instanceof MutableMediaCrate) {
    					target = (MutableMediaCrate) mc;
    					targetIndex = target.getEntryIndex(mce);
    					if (targetIndex >= 0) {
    						targetIndex++;
    					}

    					targetRow = loadedEntryList.indexOf(mte);
    					if (targetRow >= 0) {
    						targetRow++;
    					}
    				}
    			}
    		}

    		if (target == null) {
    			target = getTargetMediaCrate();
    			if (target == null) {
    				return null;
    			}
    		}

    		if (targetIndex < 0) {
    			targetIndex = target.getEntryCount();
    			targetRow = loadedEntryList.size();
    		}
    		
    		MediaLibrary library = getMediaLibrary();
    		if (library == null) {
    			return null;
    		}
			
			BaseMediaContext context = null; 
			MediaContext mc = library.getContext();
			if (mc != null && mc instanceof BaseMediaContext) {
				context = (BaseMediaContext) mc;
			}
    		if (context == null) {
    			return null;
    		}
    		
    		RemoteMediaResourcePanel panel = new RemoteMediaResourcePanel();
    		panel.setMediaContext(context);
    		
			boolean confirm = panel.showRemoteMediaResourceDialog(this);
			if (!confirm) {
				return null;
			}
			
			MediaResource mediaResource = panel.getMediaResource();
			if (mediaResource == null) {
				return null;
			}
			
			LinkedList beans = new LinkedList();
			beans.add(mediaResource);
			dropEntries(beans, target, targetIndex, targetRow);
			
			return mediaResource;
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

    	return null;
    }

    public void invokeDefaultEntryAction(MediaPlayer player)
    {
		try {
			// The player is, in this order, the argument, the current player, or the first listed
			// player, which then also becomes the current one through the manager panel.
			if (player == null) {
				player = getMediaPlayer();
			}
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("invokeDefaultEntryAction: " + this + " => " + player);
			}
	
	        if (player == null) {
	        	MediaPlayer[] players = getMediaPlayers();
	        	if (players != null && players.length > 0) {
		            player = players[0];
		            if (player != null) {
		            	getMediaManagerPanel().setMediaPlayer(player);
		            }
	        	}
	        }
	        if (player != null) {
				ListSelectionModel selModel = getSelectionModel();
				if (selModel != null) {
					int leadIndex = selModel.getLeadSelectionIndex();
					if (leadIndex >= 0) {
						MediaTableEntry entry = getMediaTableEntryAt(leadIndex);
						if (entry != null) {
							// The lead row's entry is handed to the player on the worker pool, or
							// on this thread when there is no pool. With no player, no lead entry
							// or an error, the method falls through to the properties dialog.
							DefaultEntryActionWorker worker = new DefaultEntryActionWorker(player, entry, leadIndex);
							ThreadPool threadPool = this.workerThreadPool;
							if (threadPool != null) {
								threadPool.start(worker);
							} else {
								worker.run();
							}
							return;
						}
					}
				}
	        }
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		
		showEntryPropertiesDialog();
    }

	public MediaPlayer getMediaPlayer()
    {
        return mediaPlayer;
    }

    public synchronized void setMediaPlayer(MediaPlayer mediaPlayer)
    {
		// A change refreshes the plugin's play-with menu, and that refresh happens only while a
		// Platform instance is available.
		if (this.mediaPlayer == mediaPlayer) {
			return;
		}
        this.mediaPlayer = mediaPlayer;
        refreshPlayWithMenuGroup();
    }
    
    public MediaPlayer[] getMediaPlayers()
    {
        return mediaPlayers;
    }

    public synchronized void setMediaPlayers(MediaPlayer[] mediaPlayers)
    {
        this.mediaPlayers = mediaPlayers;
        refreshPlayWithMenuGroup();
    }

	protected synchronized void refreshPlayWithMenuGroup() 
	{
		try {
			if (Platform.isInstanceAvailable()) {
				 MediaManagerPlugin plugin = MediaManagerPlugin.getInstance();
				 ToolGroup playWithMenuGroup = plugin.getPlayWithMenuGroup();
				 if (playWithMenuGroup != null) {
					 playWithMenuGroup.refresh();
				 }
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

    public ThreadPool getPictureThreadPool()
    {
        return pictureThreadPool;
    }

    public void setPictureThreadPool(ThreadPool pictureThreadPool)
    {
        this.pictureThreadPool = pictureThreadPool;
        
        PictureEntryPropertiesPanel pepp = pictureEntryPropertiesPanel;
        if (pepp != null) {
        	pepp.setThreadPool(pictureThreadPool);
        }
    }
    
    public void showTableExportWizard()
    {
    	// The columns are passed in the order they were enabled, which can differ from the order
    	// shown on screen.
    	TableColumnProvider[] columns = (TableColumnProvider[]) 
    		enabledColumnProviders.toArray(new TableColumnProvider[enabledColumnProviders.size()]);
    	showTableExportWizard(columns);
    }
    
    /**
     * Pushes both fonts into the entry cell and header renderers and sets the row height from the
     * normal font's line height; other renderer types are left unchanged.
     */
    public void applyTableFont()
    {
    	JTable table = getJTable();
    	
    	TableColumnModel columnModel = table.getColumnModel();
    	int cols = columnModel.getColumnCount();
    	for (int i = 0; i < cols; i++) {
    		applyTableColumnFont(columnModel.getColumn(i));
    	}
    	
        FontMetrics fm = getFontMetrics(normalFont);
        int rowHeight = fm.getHeight();
        table.setRowHeight(rowHeight);

    	table.getTableHeader().invalidate();
    	
    	validate();
    	repaint();
    }
    
    protected void applyTableColumnFont(TableColumn tableColumn)
    {
    	if (tableColumn == null) {
    		return;
    	}
    	
    	TableCellRenderer tcr = tableColumn.getCellRenderer();
    	if (tcr != null && tcr instanceof EntryTableCellRenderer) {
    		EntryTableCellRenderer etcr = (EntryTableCellRenderer) tcr;
    		etcr.setNormalFont(normalFont);
    		etcr.setActiveFont(activeFont);
    	}
    	
    	tcr = tableColumn.getHeaderRenderer();
    	if (tcr != null && tcr instanceof EntryTableHeaderRenderer) {
    		EntryTableHeaderRenderer ethr = (EntryTableHeaderRenderer) tcr;
    		ethr.setFont(normalFont);
    	}
    }
    
	public Font getNormalFont()
	{
		return normalFont;
	}

	public void setNormalFont(Font normalFont)
	{
		// Stores the font only; applyTableFont must be called for the table to use it.
		this.normalFont = normalFont;
	}
	
	public Font getActiveFont()
	{
		return activeFont;
	}

	public void setActiveFont(Font activeFont)
	{
		this.activeFont = activeFont;
	}
	
	/**
	 * Collects the distinct non-null formats of loaded entries whose media entry is already
	 * cached, in the natural order of the TreeSet.
	 */
	public String[] enumerateFileFormats()
	{
		Set fileFormats = new TreeSet();
		
		Iterator iter = loadedEntryList.iterator();
		while (iter.hasNext()) {
			MediaTableEntry entry = (MediaTableEntry) iter.next();
			MediaEntry me = entry.getMediaEntry();
			if (me == null) {
				continue;
			}
			String format = me.getFormat();
			if (format == null) {
				continue;
			}
			fileFormats.add(format);
		}
		
		return (String[]) fileFormats.toArray(new String[fileFormats.size()]);
	}
	
	public boolean moveMediaCursor(int count)
	{
		JTable table = getJTable();
		
		// With no selection the cursor starts at count - 1, so a count of 1 selects the first row.
		// The result is clamped to the table, so row 3 moved by -5 goes to 0. On an empty table
		// the row clamps to -1, equals the missing selection, and false is returned.
		int sel = table.getSelectedRow();
		
		int row;
		if (sel < 0) {
			row = count -1;
		} else {
			row = sel + count;
		}
		
		if (row < 0) {
			row = 0;
		}
		
		int rows = table.getRowCount(); 
		if (row >= rows) {
			row = rows-1;
		}
		
		if (row == sel) {
			return false;
		}
		
		table.changeSelection(row, -1, false, false);
		
		return true;
	}
	
	public boolean pushMediaCursor(MediaPlayer player)
	{
		// Always reports success once the default entry action has been invoked for the given
		// player.
		invokeDefaultEntryAction(player);
		return true;
	}
}
