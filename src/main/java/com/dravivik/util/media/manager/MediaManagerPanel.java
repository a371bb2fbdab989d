/*
 * A Swing panel that shows a crate tree on the left of a split pane and an entry table on the
 * right, with toolbars, a search field and an entry count above the table. Loading the selected
 * crates works in three steps. It wraps the selection in a LoadAsync and runs it on the loader
 * pool or on a new thread. That run builds a MediaTableEntryLoader, updates the table on the event
 * thread, runs the loader and then starts the table's media scan. A currentLoadAsync token,
 * guarded by the panel's monitor, lets a newer load request make an older one stop early. Shared
 * collaborators such as the toolkit, clipboard, undo manager, thread pools, filters and popup
 * menus are stored here and forwarded to the tree panel, the table panel or both. Crate files are
 * opened and saved through file choosers; saving renames the old file to a backup first and puts
 * it back if writing fails.
 */
package com.dravivik.util.media.manager;

import com.dravivik.util.BeansToolkit;
import com.dravivik.util.Editor;
import com.dravivik.util.EditorContext;
import com.dravivik.util.Filter;
import com.dravivik.util.Platform;
import com.dravivik.util.Tools;
import com.dravivik.util.beans.BeanDropSupport;
import com.dravivik.util.beans.ClipboardManager;
import com.dravivik.util.media.MediaContext;
import com.dravivik.util.media.MediaCrate;
import com.dravivik.util.media.MediaLibrary;
import com.dravivik.util.media.MediaPlayer;
import com.dravivik.util.media.MutableMediaCrate;
import com.dravivik.util.media.library.CrateFile;
import com.dravivik.util.media.library.CrateFileMediaCrate;
import com.dravivik.util.swing.DocumentAdapter;
import com.dravivik.util.table.TableExportWizard;
import com.dravivik.util.table.TableViewPanel;
import com.dravivik.util.thread.ThreadPool;
import com.dravivik.util.tooling.AbstractToolContext;
import com.dravivik.util.tooling.ToolGroup;
import com.dravivik.util.workbench.Perspective;
import com.dravivik.util.workbench.View;
import com.dravivik.util.workbench.Workbench;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.undo.UndoManager;

/**
 * Implements Editor so a host can ask isDirty and call save, and both answer from the root crate.
 */
public class MediaManagerPanel extends JPanel implements Editor {

    private static final long serialVersionUID = -412302527498015001L;

    private static final Logger logger = Logger.getLogger(MediaManagerPanel.class.getName());

    /**
     * Property key for the library font name, written by saveViewPreferences and read back by
     * loadViewPreferences.
     */
    private static final String KEY_LIBRARY_FONT_NAME = "libraryFontName";
    /**
     * Property key for the library font size; loadViewPreferences only applies a stored font when
     * this key parses to a positive number.
     */
    private static final String KEY_LIBRARY_FONT_SIZE = "libraryFontSize";

    /**
     * Property key for the split pane divider location in pixels; negative stored values are
     * ignored on load.
     */
    private static final String KEY_SPLIT_DIV_LOCATION = "splitDividerLocation";

    /**
     * Values of focusPanelIndex; navigateMove, navigatePush and navigateBack dispatch on them and
     * return false for any other value.
     */
    private static final int FOCUS_PANEL_TREE = 0;
    private static final int FOCUS_PANEL_TABLE = 1;

    /**
     * Tool-facing adapter whose methods each forward to the outer panel or its tree panel; the
     * MediaPlayer argument is passed on only by navigatePush.
     */
    protected class ToolContextImpl extends AbstractToolContext implements MediaManagerToolContext {

        public ToolContextImpl() {
        }

        /**
         * Walks view, then perspective, then workbench, and returns null when the view has no
         * perspective; getPerspective requires mediaManagerView to have been set.
         */
        @Override
        public Workbench getWorkbench() {
            Perspective pers = getPerspective();
            if (pers != null) {
                return pers.getWorkbench();
            }
            return null;
        }

        @Override
        public Perspective getPerspective() {
            return mediaManagerView.getPerspective();
        }

        @Override
        public View getView() {
            return mediaManagerView;
        }

        @Override
        public MediaManagerPanel getMediaManagerPanel() {
            return MediaManagerPanel.this;
        }

        @Override
        public void showOpenCrateDialog() {
            MediaManagerPanel.this.showOpenCrateDialog();
        }

        @Override
        public void showSaveCrateDialog() {
            MediaManagerPanel.this.showSaveCrateDialog();
        }

        /**
         * The IOException is logged at SEVERE and not rethrown, so a tool calling this gets no
         * failure signal.
         */
        @Override
        public void saveCrates() {
            try {
                MediaManagerPanel.this.saveCrates();
            } catch (IOException e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }

        /**
         * Starts a load of the crates currently selected in the tree, exactly as the panel's own
         * load action does.
         */
        @Override
        public void loadSelectedCrates() {
            MediaManagerPanel.this.actionLoadEntries(true);
        }

        @Override
        public boolean isAutoLoadSelectedCrates() {
            return mediaTreePanel.isAutoLoadSelectedCrates();
        }

        @Override
        public void setAutoLoadSelectedCrates(boolean enabled) {
            mediaTreePanel.setAutoLoadSelectedCrates(enabled);
        }

        @Override
        public boolean navigateCrateTree(MediaPlayer mediaPlayer) {
            return MediaManagerPanel.this.navigateCrateTree();
        }

        @Override
        public boolean navigatePlayList(MediaPlayer mediaPlayer) {
            return MediaManagerPanel.this.navigatePlayList();
        }

        @Override
        public boolean navigateMove(MediaPlayer mediaPlayer, int amount) {
            return MediaManagerPanel.this.navigateMove(amount);
        }

        @Override
        public boolean navigatePush(MediaPlayer mediaPlayer) {
            return MediaManagerPanel.this.navigatePush(mediaPlayer);
        }

        @Override
        public boolean navigateBack(MediaPlayer mediaPlayer) {
            return MediaManagerPanel.this.navigateBack();
        }

    }

    /**
     * Carries one crate selection to a worker thread. Its object identity is the token that
     * loadEntries compares with currentLoadAsync, so only the latest request runs to the end.
     */
    protected class LoadAsync implements Runnable {

        private List crates;

        public LoadAsync(List crates) {
            this.crates = crates;
        }

        @Override
        public void run() {
            MediaManagerPanel.this.loadEntries(this, crates);
        }

    }

    /**
     * A single reusable runnable that refreshMediaPlayersLater posts to the event thread.
     */
    protected class RefreshMediaPlayersImpl implements Runnable {

        @Override
        public void run() {
            MediaManagerPanel.this.refreshMediaPlayersImpl();
        }
    }

    /**
     * One shared instance, so repeated scheduling does not allocate a new runnable each time.
     */
    private final RefreshMediaPlayersImpl refreshMediaPlayersImpl = new RefreshMediaPlayersImpl();
    /**
     * Set by refreshMediaPlayersLater on the caller's thread and cleared on the event thread,
     * hence volatile. It merges a burst of player add and remove events into one refresh.
     */
    private volatile boolean refreshMediaPlayersPending;

    /**
     * Shared by the open and save dialogs so both show the same crate file filter.
     */
    private final CratesFileFilter cratesFileFilter = new CratesFileFilter();

    private MediaLibrary mediaLibrary;

    private MediaPlayer[] mediaPlayers;
    private MediaPlayer mediaPlayer;
    private String mediaPlayerName;

    /**
     * The root whose direct children are the top-level crates shown in the tree and written by
     * saveCrates.
     */
    private MutableMediaCrate rootCrate;

    /**
     * File the root was opened from or last saved to; when it is null, saveCrates() falls back to
     * the save dialog.
     */
    private File rootCrateFile;

    /**
     * Passed to each new MediaTableEntryLoader when it is created, and also given to the table
     * panel.
     */
    private Filter loadFilter;

    private Icon loadProgressIcon;

    /**
     * Last counts shown by updateEntryCount. They start at -1, which differs from any real count,
     * so the first call always writes the label.
     */
    private int prevFilterCount = -1;
    private int prevTotalCount = -1;

    private View mediaManagerView;
    private MediaTreeView mediaTreeView;
    private MediaTableView mediaTableView;
    private MediaManagerToolContext mediaManagerToolContext;
    private JToolBar crateToolBar;
    private JToolBar crateLoadBar;
    private JPopupMenu cratePopupMenu;
    private JToolBar entryToolBar;
    private JPopupMenu entryPopupMenu;
    private JPopupMenu tableHeaderPopupMenu;
    private JPopupMenu tableCornerPopupMenu;
    private TableExportWizard tableExportWizard;
    private ToolGroup showHideColumnMenuGroup;

    private BeansToolkit beansToolkit;
    private ClipboardManager clipboardManager;
    private BeanDropSupport beanDropSupport;
    private UndoManager undoManager;

    private File currentDirectory;

    /**
     * Upper bound on entries handed to each MediaTableEntryLoader; it defaults to one million.
     */
    private int maxTableEntries = 1000000;

    private MediaTableEntryPool tableEntryPool;
    private ThreadPool workerThreadPool;
    private ThreadPool loaderThreadPool;
    private ThreadPool pictureThreadPool;

    /**
     * The most recent load request; read and written only while holding this panel's monitor.
     */
    private LoadAsync currentLoadAsync;
    /**
     * Loader of the latest load. loadEntries cancels and joins it before starting another, and
     * actionCancelLoader reads it without the lock.
     */
    private MediaTableEntryLoader crateEntryLoader;

    /**
     * Text colour while the search field has been edited but the search has not yet been applied
     * with Enter.
     */
    private Color searchAdjustingColor = Color.BLUE;
    /**
     * Text colour once actionSearch has applied the field's text to the table.
     */
    private Color searchFilterColor = Color.BLACK;

    /**
     * Which panel navigation commands act on; set by navigateCrateTree and navigatePlayList.
     */
    private int focusPanelIndex;

    /**
     * Plain and bold variants of the same name and size, always rebuilt together by
     * applyFont(String, int).
     */
    private Font normalFont;
    private Font activeFont;

    /**
     * Builds the fixed layout. The left side holds the crate tools, the load tools and the tree;
     * the right side holds the entry tools, the search field, the count and the table. Every
     * component field must be assigned before initMediaManagerPanel runs, because that method uses
     * them.
     */
    public MediaManagerPanel() {
        setLayout(new GridLayout(1, 1, 0, 0));

        splitPane = new JSplitPane();
        splitPane.setContinuousLayout(true);
        splitPane.setOneTouchExpandable(true);
        add(splitPane);

        panelCrates = new JPanel();
        splitPane.setLeftComponent(panelCrates);
        // A single column with weight 1.0 fills the width. Row 1 has weight 1.0, so the tree takes
        // all spare height, while the header row keeps its preferred height.
        GridBagLayout gbl_panelCrates = new GridBagLayout();
        gbl_panelCrates.columnWidths = new int[] { 0, 0 };
        gbl_panelCrates.rowHeights = new int[] { 0, 0, 0 };
        gbl_panelCrates.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
        gbl_panelCrates.rowWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
        panelCrates.setLayout(gbl_panelCrates);

        JPanel panelCratesHead = new JPanel();
        GridBagConstraints gbc_panelCratesHead = new GridBagConstraints();
        gbc_panelCratesHead.weightx = 1.0;
        gbc_panelCratesHead.fill = GridBagConstraints.BOTH;
        gbc_panelCratesHead.gridx = 0;
        gbc_panelCratesHead.gridy = 0;
        panelCrates.add(panelCratesHead, gbc_panelCratesHead);
        GridBagLayout gbl_panelCratesHead = new GridBagLayout();
        gbl_panelCratesHead.columnWidths = new int[] { 0, 0, 0, 0 };
        gbl_panelCratesHead.rowHeights = new int[] { 0, 0, 0 };
        // Column 0, which holds the crate toolbar, absorbs extra width, pushing the load tools in
        // column 2 to the right edge.
        gbl_panelCratesHead.columnWeights = new double[] { 1.0, 0.0, 0.0, Double.MIN_VALUE };
        gbl_panelCratesHead.rowWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
        panelCratesHead.setLayout(gbl_panelCratesHead);

        panelCrateTools = new JPanel();
        GridBagConstraints gbc_panelCrateTools = new GridBagConstraints();
        gbc_panelCrateTools.weightx = 1.0;
        gbc_panelCrateTools.fill = GridBagConstraints.BOTH;
        gbc_panelCrateTools.gridx = 0;
        gbc_panelCrateTools.gridy = 0;
        panelCratesHead.add(panelCrateTools, gbc_panelCrateTools);
        panelCrateTools.setLayout(new GridLayout(1, 0, 0, 0));

        panelLoadTools = new JPanel();
        GridBagConstraints gbc_panelLoadTools = new GridBagConstraints();
        // The EAST anchor only matters if the cell is wider than the component; with BOTH fill the
        // load toolbar stretches over its whole cell.
        gbc_panelLoadTools.anchor = GridBagConstraints.EAST;
        gbc_panelLoadTools.fill = GridBagConstraints.BOTH;
        gbc_panelLoadTools.gridx = 2;
        gbc_panelLoadTools.gridy = 0;
        panelCratesHead.add(panelLoadTools, gbc_panelLoadTools);
        panelLoadTools.setLayout(new GridLayout(1, 0, 0, 0));

        mediaTreePanel = new MediaTreeViewPanel();
        GridBagConstraints gbc_mediaTreePanel = new GridBagConstraints();
        gbc_mediaTreePanel.fill = GridBagConstraints.BOTH;
        gbc_mediaTreePanel.gridx = 0;
        gbc_mediaTreePanel.gridy = 1;
        panelCrates.add(mediaTreePanel, gbc_mediaTreePanel);

        panelEntries = new JPanel();
        splitPane.setRightComponent(panelEntries);
        GridBagLayout gbl_panelEntries = new GridBagLayout();
        gbl_panelEntries.columnWidths = new int[] { 0, 0 };
        gbl_panelEntries.rowHeights = new int[] { 0, 0, 0 };
        // The zero weights here are only minimums. GridBagLayout keeps the larger of these and the
        // constraint weights, so the table's weight of 1.0 still makes its row and column grow.
        gbl_panelEntries.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
        gbl_panelEntries.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
        panelEntries.setLayout(gbl_panelEntries);

        JPanel panelEntriesHead = new JPanel();
        GridBagConstraints gbc_panelEntriesHead = new GridBagConstraints();
        gbc_panelEntriesHead.fill = GridBagConstraints.BOTH;
        gbc_panelEntriesHead.gridx = 0;
        gbc_panelEntriesHead.gridy = 0;
        panelEntries.add(panelEntriesHead, gbc_panelEntriesHead);
        GridBagLayout gbl_panelEntriesHead = new GridBagLayout();
        gbl_panelEntriesHead.columnWidths = new int[] { 0, 0, 0 };
        gbl_panelEntriesHead.rowHeights = new int[] { 0, 0, 0 };
        gbl_panelEntriesHead.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
        gbl_panelEntriesHead.rowWeights = new double[] { 1.0, 1.0, Double.MIN_VALUE };
        panelEntriesHead.setLayout(gbl_panelEntriesHead);

        panelEntrySearch = new JPanel();
        GridBagConstraints gbc_panelEntrySearch = new GridBagConstraints();
        gbc_panelEntrySearch.weightx = 1.0;
        gbc_panelEntrySearch.fill = GridBagConstraints.HORIZONTAL;
        gbc_panelEntrySearch.gridx = 1;
        gbc_panelEntrySearch.gridy = 0;
        panelEntriesHead.add(panelEntrySearch, gbc_panelEntrySearch);
        GridBagLayout gbl_panelEntrySearch = new GridBagLayout();
        gbl_panelEntrySearch.columnWidths = new int[] { 0, 0, 0 };
        gbl_panelEntrySearch.rowHeights = new int[] { 0, 0 };
        gbl_panelEntrySearch.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
        gbl_panelEntrySearch.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
        panelEntrySearch.setLayout(gbl_panelEntrySearch);

        // Shows the entry count as the total, or as "filtered / total" (from updateEntryCount);
        // during a load it also carries the progress icon and wait cursor.
        lblEntryCount = new JLabel("0");
        GridBagConstraints gbc_lblEntryCount = new GridBagConstraints();
        gbc_lblEntryCount.insets = new Insets(0, 4, 0, 8);
        gbc_lblEntryCount.gridx = 1;
        gbc_lblEntryCount.gridy = 0;
        panelEntrySearch.add(lblEntryCount, gbc_lblEntryCount);
        lblEntryCount.setToolTipText("Number of entries");

        textFieldSearch = new JTextField();
        textFieldSearch.setMinimumSize(new Dimension(10, 26));
        textFieldSearch.setPreferredSize(new Dimension(50, 26));
        // Pressing Enter in the field applies the search through actionSearch; typing alone only
        // changes the text colour.
        textFieldSearch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MediaManagerPanel.this.actionSearch();
            }
        });
        textFieldSearch.setToolTipText("Search filter");
        textFieldSearch.setOpaque(false);
        GridBagConstraints gbc_textFieldSearch = new GridBagConstraints();
        gbc_textFieldSearch.weightx = 1.0;
        gbc_textFieldSearch.insets = new Insets(0, 4, 0, 4);
        gbc_textFieldSearch.fill = GridBagConstraints.HORIZONTAL;
        gbc_textFieldSearch.gridx = 0;
        gbc_textFieldSearch.gridy = 0;
        panelEntrySearch.add(textFieldSearch, gbc_textFieldSearch);
        textFieldSearch.setColumns(10);

        panelEntryTools = new JPanel();
        GridBagConstraints gbc_panelEntryTools = new GridBagConstraints();
        gbc_panelEntryTools.fill = GridBagConstraints.BOTH;
        gbc_panelEntryTools.gridx = 0;
        gbc_panelEntryTools.gridy = 0;
        panelEntriesHead.add(panelEntryTools, gbc_panelEntryTools);
        panelEntryTools.setLayout(new GridLayout(1, 0, 0, 0));

        // Placed in row 1 with both weights 1.0, so the table takes all remaining space under the
        // header.
        mediaTablePanel = new MediaTableViewPanel();
        GridBagConstraints gbc_mediaTablePanel = new GridBagConstraints();
        gbc_mediaTablePanel.weighty = 1.0;
        gbc_mediaTablePanel.weightx = 1.0;
        gbc_mediaTablePanel.fill = GridBagConstraints.BOTH;
        gbc_mediaTablePanel.gridx = 0;
        gbc_mediaTablePanel.gridy = 1;
        panelEntries.add(mediaTablePanel, gbc_mediaTablePanel);

        // Runs last, once every component above exists.
        initMediaManagerPanel();
    }

    protected TableViewPanel getMediaTablePanel() {
        return mediaTablePanel;
    }

    /**
     * Connects each view to its panel, passes the lazily created tool context to the tree, and
     * sets the starting fonts. It then loads the progress icon, installs the colour listener and
     * binds Ctrl+F.
     */
    protected void initMediaManagerPanel() {
        mediaTreeView = new MediaTreeView(mediaTreePanel);
        mediaTreePanel.setMediaTreeView(mediaTreeView);
        mediaTreePanel.setMediaManagerToolContext(getMediaManagerToolContext());

        mediaTableView = new MediaTableView(mediaTablePanel);
        mediaTablePanel.setMediaTableView(mediaTableView);
        mediaTablePanel.setMediaManagerPanel(this);

        // If the panel has no font yet, the name stays null and the size 12; java.awt.Font then
        // uses the logical name "Default".
        String fontName = null;
        int fontSize = 12;
        Font font = getFont();
        if (font != null) {
            fontName = font.getName();
            fontSize = font.getSize();
        }
        applyFont(fontName, fontSize);

        loadProgressIcon = Tools.getIcon(getClass(), "/com/dravivik/util/media/manager/icons/load_progress_icon16.png");

        textFieldSearch.setForeground(searchFilterColor);
        // Any insert, remove or change in the field switches it to the adjusting colour, showing
        // that the typed search is not yet in effect; actionSearch switches it back.
        textFieldSearch.getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            protected void handle(DocumentEvent e) {
                MediaManagerPanel.this.textFieldSearch.setForeground(searchAdjustingColor);
            }
        });

        initActionMap();
        initInputMap();
    }

    /**
     * Bound to Ctrl+F by initInputMap; selecting all first means typing replaces the previous
     * search text.
     */
    protected class FocusSearchFieldAction extends AbstractAction {

        private static final long serialVersionUID = -5645647896403L;

        protected static final String ACTION_KEY = "focusSearchField";

        @Override
        public void actionPerformed(ActionEvent e) {
            MediaManagerPanel.this.textFieldSearch.selectAll();
            MediaManagerPanel.this.textFieldSearch.requestFocus();
        }

    }

    /**
     * With no action map there is nothing to bind, so the key binding is silently skipped.
     */
    protected void initActionMap() {
        ActionMap actionMap = getActionMap();
        if (actionMap == null) {
            return;
        }
        actionMap.put(FocusSearchFieldAction.ACTION_KEY, new FocusSearchFieldAction());
    }

    protected void initInputMap() {
        // The ancestor-of-focused map makes Ctrl+F work while focus is anywhere inside this panel,
        // such as in the tree or the table.
        InputMap inputMap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        if (inputMap == null) {
            return;
        }
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK),
                FocusSearchFieldAction.ACTION_KEY);
    }

    protected JLabel getLblEntryCount() {
        return lblEntryCount;
    }

    public MutableMediaCrate getRootCrate() {
        return rootCrate;
    }

    /**
     * Hands the new root to the tree; entries already loaded in the table are not cleared here.
     */
    public void setRootCrate(MutableMediaCrate rootCrate) {
        this.rootCrate = rootCrate;
        mediaTreePanel.setRootCrate(rootCrate);
    }

    /**
     * Collects the tree's selected crates. An empty selection returns without touching
     * currentLoadAsync, so any load in flight carries on. The new token is published under the
     * lock before starting, so any older LoadAsync sees that it is stale. The requestTableFocus
     * argument is not used by this method.
     */
    protected void actionLoadEntries(boolean requestTableFocus) {
        LinkedList crates = new LinkedList();
        mediaTreePanel.getSelectedCrates(crates);
        if (crates.isEmpty()) {
            return;
        }
        LoadAsync loadAsync = new LoadAsync(crates);
        synchronized (this) {
            currentLoadAsync = loadAsync;
        }
        // Prefers the loader pool; if there is no pool, or starting on it is interrupted,
        // execution falls through to a dedicated new thread.
        ThreadPool pool = getLoaderThreadPool();
        if (pool != null) {
            try {
                pool.start(loadAsync);
                return;
            } catch (InterruptedException e) {
            }
        }
        new Thread(loadAsync).start();
    }

    /**
     * Cancels the current loader only while it reports itself active, then always cancels the
     * table's media scanner.
     */
    protected void actionCancelLoader() {
        MediaTableEntryLoader loader = crateEntryLoader;
        if (loader != null && loader.isActive()) {
            loader.cancel();
        }
        mediaTablePanel.cancelMediaScanner();
    }

    /**
     * Runs on a worker thread and checks the token three times: on entry, before creating the
     * loader and after the loader finishes. Example: the user loads crate A, then B. If A's
     * runnable is still queued when B's token is set, it returns at once. If A is already inside
     * loader.run, B cancels and joins A's loader, and A then fails the post-run check, so it
     * neither resets the cursor nor scans.
     */
    protected void loadEntries(LoadAsync loadAsync, List crates) {
        synchronized (this) {
            if (loadAsync != currentLoadAsync) {
                return;
            }
        }
        // Only one loader is active at a time: the previous one is cancelled and joined before a
        // new one is built.
        MediaTableEntryLoader oldLoader = crateEntryLoader;
        if (oldLoader != null) {
            oldLoader.cancel();
            oldLoader.join();
        }
        mediaTablePanel.cancelMediaScanner();
        // Every element of the list must be a MediaCrate; anything else would throw
        // ArrayStoreException here.
        final MediaCrate[] crateArray = (MediaCrate[]) crates.toArray(new MediaCrate[crates.size()]);
        MediaTableEntryLoader loader;
        // The staleness check and the publication of the new loader share one lock, so a newer
        // request cannot slip in between them.
        synchronized (this) {
            if (loadAsync != currentLoadAsync) {
                return;
            }
            loader = new MediaTableEntryLoader(this, crateArray, loadFilter, maxTableEntries);
            crateEntryLoader = loader;
        }
        try {
            // Waits until the table has the new crates and shows the progress icon and wait cursor
            // before any entries are loaded. If the event-thread call fails, the load is abandoned
            // after logging, leaving the just-created loader recorded but never run.
            SwingUtilities.invokeAndWait(new Runnable() {

                @Override
                public void run() {
                    mediaTablePanel.setLoadedCrates(crateArray);
                    lblEntryCount.setIcon(loadProgressIcon);
                    Cursor cursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
                    if (cursor != null) {
                        lblEntryCount.setCursor(cursor);
                        mediaTablePanel.setCursor(cursor);
                    }
                }
            });
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            return;
        }
        // Runs the loader on this worker thread and blocks until it finishes or is cancelled.
        loader.run();
        // A newer request replaced this one while the loader ran, so the UI reset and the scan are
        // left to that request.
        synchronized (this) {
            if (loadAsync != currentLoadAsync) {
                return;
            }
        }
        // Posted without waiting, so the icon and cursor reset may happen after scanEntries has
        // begun.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                lblEntryCount.setIcon(null);
                Cursor cursor = Cursor.getDefaultCursor();
                lblEntryCount.setCursor(cursor);
                mediaTablePanel.setCursor(cursor);
            }
        });

        // Starts scanning the freshly loaded entries; only the request that is still current gets
        // here.
        mediaTablePanel.scanEntries();
    }

    public int getMaxTableEntries() {
        return maxTableEntries;
    }

    public void setMaxTableEntries(int maxTableEntries) {
        this.maxTableEntries = maxTableEntries;
    }

    protected JPanel getPanelCrates() {
        return panelCrates;
    }

    protected JPanel getPanelEntries() {
        return panelEntries;
    }

    /**
     * Hands already-built entries straight to the table panel, with no token check.
     */
    protected void loadEntries(List entryList) {
        mediaTablePanel.loadEntries(entryList);
    }

    /**
     * Reads the loaded and filtered totals from the table and skips relabelling when neither
     * changed. Example: 250 loaded with 40 matching the search shows "40 / 250"; with no filter
     * effect it shows "250".
     */
    public void updateEntryCount() {
        int totalCount = mediaTablePanel.getLoadedEntryCount();
        int filterCount = mediaTablePanel.getFilterEntryCount();
        if (prevTotalCount == totalCount && prevFilterCount == filterCount) {
            return;
        }
        prevTotalCount = totalCount;
        prevFilterCount = filterCount;
        String text;
        if (filterCount == totalCount) {
            text = Integer.toString(totalCount);
        } else {
            text = Integer.toString(filterCount) + " / " + Integer.toString(totalCount);
        }
        lblEntryCount.setText(text);
    }

    /**
     * Applies the field's text as the table's simple search, passing it on as typed, including
     * empty text, and restores the filter colour.
     */
    protected void actionSearch() {
        String search = textFieldSearch.getText();
        textFieldSearch.setForeground(searchFilterColor);
        mediaTablePanel.setSimpleSearchText(search);
    }

    public JToolBar getCrateToolBar() {
        return crateToolBar;
    }

    /**
     * Replaces whatever the holder panel contained; null simply empties it. validate and repaint
     * make the change visible on a panel that is already showing.
     */
    public void setCrateToolBar(JToolBar crateToolBar) {
        this.crateToolBar = crateToolBar;
        panelCrateTools.removeAll();
        if (crateToolBar != null) {
            panelCrateTools.add(crateToolBar);
        }
        panelCrateTools.validate();
        panelCrateTools.repaint();
    }

    public JToolBar getCrateLoadBar() {
        return crateLoadBar;
    }

    /**
     * Same replace-then-revalidate pattern as setCrateToolBar, for the holder to the right of the
     * crate toolbar.
     */
    public void setCrateLoadBar(JToolBar crateLoadBar) {
        this.crateLoadBar = crateLoadBar;
        panelLoadTools.removeAll();
        if (crateLoadBar != null) {
            panelLoadTools.add(crateLoadBar);
        }
        panelLoadTools.validate();
        panelLoadTools.repaint();
    }

    public JPopupMenu getCratePopupMenu() {
        return cratePopupMenu;
    }

    /**
     * Stored here and installed on the tree panel, which decides when to show it.
     */
    public void setCratePopupMenu(JPopupMenu cratePopupMenu) {
        this.cratePopupMenu = cratePopupMenu;
        mediaTreePanel.setCratePopupMenu(cratePopupMenu);
    }

    public JToolBar getEntryToolBar() {
        return entryToolBar;
    }

    /**
     * Same replace-then-revalidate pattern, for the holder beside the search field.
     */
    public void setEntryToolBar(JToolBar entryToolBar) {
        this.entryToolBar = entryToolBar;
        panelEntryTools.removeAll();
        if (entryToolBar != null) {
            panelEntryTools.add(entryToolBar);
        }
        panelEntryTools.validate();
        panelEntryTools.repaint();
    }

    public JPopupMenu getEntryPopupMenu() {
        return entryPopupMenu;
    }

    /**
     * Stored here and installed as the table's popup menu.
     */
    public void setEntryPopupMenu(JPopupMenu entryPopupMenu) {
        this.entryPopupMenu = entryPopupMenu;
        mediaTablePanel.setTablePopupMenu(entryPopupMenu);
    }

    protected JPanel getPanelCrateTools() {
        return panelCrateTools;
    }

    protected JPanel getPanelLoadTools() {
        return panelLoadTools;
    }

    protected JPanel getPanelEntryTools() {
        return panelEntryTools;
    }

    public BeansToolkit getBeansToolkit() {
        return beansToolkit;
    }

    /**
     * Forwarded to both the tree and the table panel, so both work with the same toolkit.
     */
    public void setBeansToolkit(BeansToolkit beansToolkit) {
        this.beansToolkit = beansToolkit;
        mediaTreePanel.setBeansToolkit(beansToolkit);
        mediaTablePanel.setBeansToolkit(beansToolkit);
    }

    public ClipboardManager getClipboardManager() {
        return clipboardManager;
    }

    /**
     * Forwarded to both panels so copy and paste go through one shared clipboard manager.
     */
    public void setClipboardManager(ClipboardManager clipboardManager) {
        this.clipboardManager = clipboardManager;
        mediaTreePanel.setClipboardManager(clipboardManager);
        mediaTablePanel.setClipboardManager(clipboardManager);
    }

    public BeanDropSupport getBeanDropSupport() {
        return beanDropSupport;
    }

    /**
     * Forwarded to both panels so drops on the tree and on the table share one drop handler.
     */
    public void setBeanDropSupport(BeanDropSupport beanDropSupport) {
        this.beanDropSupport = beanDropSupport;
        mediaTreePanel.setBeanDropSupport(beanDropSupport);
        mediaTablePanel.setBeanDropSupport(beanDropSupport);
    }

    public UndoManager getUndoManager() {
        return undoManager;
    }

    /**
     * Forwarded to both panels so edits in either land in one undo history.
     */
    public void setUndoManager(UndoManager undoManager) {
        this.undoManager = undoManager;
        mediaTreePanel.setUndoManager(undoManager);
        mediaTablePanel.setUndoManager(undoManager);
    }

    public JPopupMenu getTableCornerPopupMenu() {
        return tableCornerPopupMenu;
    }

    public void setTableCornerPopupMenu(JPopupMenu tableCornerPopupMenu) {
        this.tableCornerPopupMenu = tableCornerPopupMenu;
        mediaTablePanel.setTableCornerPopupMenu(tableCornerPopupMenu);
    }

    public TableExportWizard getTableExportWizard() {
        return tableExportWizard;
    }

    public void setTableExportWizard(TableExportWizard tableExportWizard) {
        this.tableExportWizard = tableExportWizard;
        mediaTablePanel.setTableExportWizard(tableExportWizard);
    }

    /**
     * Created on first use. initMediaManagerPanel calls this from the constructor, so an
     * overriding createMediaManagerToolContext runs before a subclass's field initializers.
     */
    public MediaManagerToolContext getMediaManagerToolContext() {
        if (mediaManagerToolContext == null) {
            setMediaManagerToolContext(createMediaManagerToolContext());
        }
        return mediaManagerToolContext;
    }

    protected void setMediaManagerToolContext(MediaManagerToolContext mediaManagerToolContext) {
        this.mediaManagerToolContext = mediaManagerToolContext;
    }

    /**
     * Factory for the context returned by getMediaManagerToolContext; the default is a
     * ToolContextImpl bound to this panel.
     */
    protected MediaManagerToolContext createMediaManagerToolContext() {
        return new ToolContextImpl();
    }

    public View getMediaManagerView() {
        return mediaManagerView;
    }

    /**
     * Used by ToolContextImpl for the perspective and workbench, and by showSaveCrateDialog to
     * propose a file name.
     */
    public void setMediaManagerView(View mediaManagerView) {
        this.mediaManagerView = mediaManagerView;
    }

    protected MediaTreeViewPanel getMediaTreePanel() {
        return mediaTreePanel;
    }

    public MediaTreeView getMediaTreeView() {
        return mediaTreeView;
    }

    protected void setMediaTreeView(MediaTreeView mediaTreeView) {
        this.mediaTreeView = mediaTreeView;
    }

    public MediaTableView getMediaTableView() {
        return mediaTableView;
    }

    protected void setMediaTableView(MediaTableView mediaTableView) {
        this.mediaTableView = mediaTableView;
    }

    public MediaTreeToolContext getMediaTreeToolContext() {
        return mediaTreePanel.getMediaTreeToolContext();
    }

    public MediaTableToolContext getMediaTableToolContext() {
        return mediaTablePanel.getMediaTableToolContext();
    }

    public MediaLibrary getMediaLibrary() {
        return mediaLibrary;
    }

    /**
     * Setting the same library again does nothing; otherwise both panels receive the new one.
     */
    public synchronized void setMediaLibrary(MediaLibrary mediaLibrary) {
        if (this.mediaLibrary == mediaLibrary) {
            return;
        }
        this.mediaLibrary = mediaLibrary;
        mediaTreePanel.setMediaLibrary(mediaLibrary);
        mediaTablePanel.setMediaLibrary(mediaLibrary);
    }

    /**
     * The chooser starts in the last directory and preselects the current root file. The directory
     * is remembered as soon as a file is approved, even if the discard prompt is then declined.
     * With OK_CANCEL_OPTION the comparison with YES_OPTION works because OK_OPTION and YES_OPTION
     * share the same value. All failures are logged rather than thrown.
     */
    public void showOpenCrateDialog() {
        try {
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle("Open Crates File");
            chooser.setMultiSelectionEnabled(false);
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setFileFilter(cratesFileFilter);
            if (currentDirectory != null) {
                chooser.setCurrentDirectory(currentDirectory);
            }
            if (rootCrateFile != null) {
                chooser.setSelectedFile(rootCrateFile);
            }
            int rc = chooser.showOpenDialog(this);
            if (rc != JFileChooser.APPROVE_OPTION) {
                return;
            }
            File file = chooser.getSelectedFile();
            if (file == null) {
                return;
            }
            currentDirectory = chooser.getCurrentDirectory();
            if (rootCrate != null) {
                if (rootCrate.isDirty()) {
                    String title = "Discard Changes ?";
                    Object message = "There are unsaved changes. Are you sure ?";
                    int optionType = JOptionPane.OK_CANCEL_OPTION;
                    int messageType = JOptionPane.QUESTION_MESSAGE;
                    int confirm = JOptionPane.showConfirmDialog(this, message, title, optionType, messageType);
                    if (confirm != JOptionPane.YES_OPTION) {
                        return;
                    }
                }
            }
            openRootCrateFile(file);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Runs the open on the event thread: directly when already on it, otherwise through
     * invokeAndWait. Errors inside that runnable are only logged, so the IOException reaches the
     * caller only on the event-thread path. A failure of invokeAndWait itself is rethrown wrapped
     * in RuntimeException.
     */
    public void openRootCrateFile(final File file) throws IOException {
        if (SwingUtilities.isEventDispatchThread()) {
            openRootCrateFileImpl(file);
            return;
        }
        try {
            SwingUtilities.invokeAndWait(new Runnable() {

                @Override
                public void run() {
                    try {
                        openRootCrateFileImpl(file);
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                    }
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * With a file, builds the root from that file. With null, builds an empty root named "root"
     * with no file path. In both cases the root id is null, and the file is recorded before the
     * crate is installed.
     */
    protected void openRootCrateFileImpl(File file) throws IOException {
        MediaLibrary library = getMediaLibrary();
        String rootId = null;
        CrateFileMediaCrate newRoot;
        if (file != null) {
            newRoot = new CrateFileMediaCrate(rootId, this, library, file);
        } else {
            String name = "root";
            String crateFilePath = null;
            newRoot = new CrateFileMediaCrate(rootId, this, library, name, crateFilePath);
        }
        setRootCrateFile(file);
        setRootCrate(newRoot);
    }

    /**
     * Proposes the view title, else the view name, else "media", with ".crates" appended; a view
     * titled "Party" proposes "Party.crates". The chosen file becomes rootCrateFile before
     * writing, so later saveCrates() calls target it even if this write fails.
     */
    public void showSaveCrateDialog() {
        try {
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle("Save Crates File");
            chooser.setMultiSelectionEnabled(false);
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setFileFilter(cratesFileFilter);
            String proposedName = null;
            View mmv = getMediaManagerView();
            if (mmv != null) {
                proposedName = mmv.getTitle();
                if (proposedName == null) {
                    proposedName = mmv.getName();
                }
            }
            if (proposedName == null) {
                proposedName = "media";
            }
            proposedName += ".crates";
            chooser.setSelectedFile(new File(proposedName));
            if (currentDirectory != null) {
                chooser.setCurrentDirectory(currentDirectory);
            }
            int rc = chooser.showSaveDialog(this);
            if (rc != JFileChooser.APPROVE_OPTION) {
                return;
            }
            File file = chooser.getSelectedFile();
            if (file == null) {
                return;
            }
            currentDirectory = chooser.getCurrentDirectory();
            String fileName = file.getName();
            // Case-insensitive suffix test: "Mix.CRATES" is kept as is, while "Mix" becomes
            // "Mix.crates".
            if (!fileName.toLowerCase().endsWith(".crates".toLowerCase())) {
                file = new File(file.getPath() + ".crates");
            }
            // Only files that already exist on disk trigger the overwrite prompt; cancelling
            // leaves rootCrateFile unchanged.
            if (file.exists()) {
                String title = "Overwrite Existing File ?";
                Object message = "Are you sure to overwrite the existing file ?";
                int optionType = JOptionPane.OK_CANCEL_OPTION;
                int messageType = JOptionPane.QUESTION_MESSAGE;
                rc = JOptionPane.showConfirmDialog(this, message, title, optionType, messageType);
                if (rc != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            rootCrateFile = file;
            boolean backup = true;
            saveCrates(file, backup);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Does nothing without a root. With no file yet it opens the save dialog, which does the
     * writing itself; otherwise it rewrites the known file with a backup.
     */
    public void saveCrates() throws IOException {
        if (rootCrate == null) {
            return;
        }
        File file = getRootCrateFile();
        if (file == null) {
            showSaveCrateDialog();
            return;
        }
        boolean backup = true;
        saveCrates(file, backup);
    }

    /**
     * First renames an existing target file to "<name>.bak", deleting any older backup; either
     * failure throws before anything is written. If the write then fails, the partial target is
     * deleted and the backup renamed back. Example: "music.crates" becomes "music.crates.bak", the
     * write throws, the partial file is removed and the .bak returns to "music.crates". The
     * original exception still propagates.
     */
    protected void saveCrates(final File targetFile, boolean backup) throws IOException {
        File backupFile = null;
        if (backup && targetFile.exists() && targetFile.isFile()) {
            backupFile = new File(targetFile.getPath() + ".bak");
            if (backupFile.exists() && !backupFile.delete()) {
                throw new IOException("Failed to delete old crate backup file: " + backupFile);
            }
            if (!targetFile.renameTo(backupFile)) {
                throw new IOException("Failed to rename old crate file: " + targetFile + " -> " + backupFile);
            }
        }
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("Writing root crate file: " + targetFile);
        }
        boolean success = false;
        try {
            // Requires a non-null rootCrate and media library; only the root's direct children are
            // collected and passed to the writer.
            MutableMediaCrate root = rootCrate;
            int num = root.getCrateCount();
            final MediaCrate[] crateArray = new MediaCrate[num];
            for (int i = 0; i < num; i++) {
                crateArray[i] = root.getCrateAt(i);
            }
            MediaLibrary library = getMediaLibrary();
            MediaContext context = library.getContext();
            final CrateFile crateFile = new CrateFile(targetFile, library, context, this);
            crateFile.writeMediaCrateFile(crateArray);
            // The dirty flag is cleared only after the write returned normally.
            root.setDirty(false);
            success = true;
        } finally {
            if (!success) {
                // The backup is restored only when the target is gone, so a partial file that
                // cannot be deleted is never overwritten by the rename.
                if (targetFile.delete() || !targetFile.exists()) {
                    if (backupFile != null) {
                        if (backupFile.renameTo(targetFile)) {
                            logger.info("Restored backup file: " + backupFile + " -> " + targetFile);
                        } else {
                            logger.warning("Failed to restore backup file: " + backupFile + " -> " + targetFile);
                        }
                    }
                } else {
                    logger.warning("Failed to delete corrupted file: " + targetFile);
                }
            }
        }
    }

    /**
     * The editor context is not kept; this method does nothing.
     */
    public void setEditorContext(EditorContext context) {
    }

    /**
     * Dirty exactly when a root exists and reports unsaved changes; with no root there is nothing
     * to save.
     */
    public boolean isDirty() throws IOException {
        MutableMediaCrate root = rootCrate;
        if (root != null && root.isDirty()) {
            return true;
        }
        return false;
    }

    /**
     * Delegates to saveCrates(), so with no file yet this opens the save dialog instead of
     * writing.
     */
    public void save() throws Exception {
        saveCrates();
    }

    public File getRootCrateFile() {
        return rootCrateFile;
    }

    public void setRootCrateFile(File rootCrateFile) {
        this.rootCrateFile = rootCrateFile;
    }

    public File getCurrentDirectory() {
        return currentDirectory;
    }

    /**
     * Also forwarded to the tree panel; the file dialogs set the field directly and do not
     * forward.
     */
    public void setCurrentDirectory(File currentDirectory) {
        this.currentDirectory = currentDirectory;
        mediaTreePanel.setCurrentDirectory(currentDirectory);
    }

    public ThreadPool getWorkerThreadPool() {
        return workerThreadPool;
    }

    public synchronized void setWorkerThreadPool(ThreadPool workerThreadPool) {
        this.workerThreadPool = workerThreadPool;
        mediaTablePanel.setWorkerThreadPool(workerThreadPool);
    }

    public ThreadPool getLoaderThreadPool() {
        return loaderThreadPool;
    }

    /**
     * The loader pool also serves as the table's scanner pool. A null pool makes actionLoadEntries
     * start a new thread for every load.
     */
    public synchronized void setLoaderThreadPool(ThreadPool loaderThreadPool) {
        this.loaderThreadPool = loaderThreadPool;
        mediaTablePanel.setScannerThreadPool(loaderThreadPool);
    }

    public ThreadPool getPictureThreadPool() {
        return pictureThreadPool;
    }

    /**
     * Stored and forwarded to the table panel for its picture work.
     */
    public synchronized void setPictureThreadPool(ThreadPool pictureThreadPool) {
        this.pictureThreadPool = pictureThreadPool;
        mediaTablePanel.setPictureThreadPool(pictureThreadPool);
    }

    public MediaTableEntryPool getTableEntryPool() {
        return tableEntryPool;
    }

    public void setTableEntryPool(MediaTableEntryPool tableEntryPool) {
        this.tableEntryPool = tableEntryPool;
        mediaTablePanel.setTableEntryPool(tableEntryPool);
    }

    public Filter getLoadFilter() {
        return loadFilter;
    }

    /**
     * The filter is read when the next loader is created, so a change affects only later loads,
     * not one already running.
     */
    public synchronized void setLoadFilter(Filter loadFilter) {
        this.loadFilter = loadFilter;
        mediaTablePanel.setLoadFilter(loadFilter);
    }

    public Icon getLoadProgressIcon() {
        return loadProgressIcon;
    }

    /**
     * Takes effect at the next load, when the count label shows the icon.
     */
    public void setLoadProgressIcon(Icon loadProgressIcon) {
        this.loadProgressIcon = loadProgressIcon;
    }

    public Color getSearchAdjustingColor() {
        return searchAdjustingColor;
    }

    /**
     * Used the next time the search text is edited.
     */
    public void setSearchAdjustingColor(Color searchAdjustingColor) {
        this.searchAdjustingColor = searchAdjustingColor;
    }

    public Color getSearchFilterColor() {
        return searchFilterColor;
    }

    /**
     * Used the next time a search is applied.
     */
    public void setSearchFilterColor(Color searchFilterColor) {
        this.searchFilterColor = searchFilterColor;
    }

    public JPopupMenu getTableHeaderPopupMenu() {
        return tableHeaderPopupMenu;
    }

    public void setTableHeaderPopupMenu(JPopupMenu tableHeaderPopupMenu) {
        this.tableHeaderPopupMenu = tableHeaderPopupMenu;
        mediaTablePanel.setTableHeaderPopupMenu(tableHeaderPopupMenu);
    }

    /**
     * Moves keyboard focus to the tree and makes the tree the target of navigation; always returns
     * true.
     */
    public boolean navigateCrateTree() {
        mediaTreePanel.requestCrateTreeFocus();
        setFocusPanelIndex(FOCUS_PANEL_TREE);
        return true;
    }

    /**
     * Moves keyboard focus to the table and makes the table the target of navigation; always
     * returns true.
     */
    public boolean navigatePlayList() {
        mediaTablePanel.requestEntryTableFocus();
        setFocusPanelIndex(FOCUS_PANEL_TABLE);
        return true;
    }

    public ToolGroup getShowHideColumnMenuGroup() {
        return showHideColumnMenuGroup;
    }

    public void setShowHideColumnMenuGroup(ToolGroup showHideColumnMenuGroup) {
        this.showHideColumnMenuGroup = showHideColumnMenuGroup;
        mediaTablePanel.setShowHideColumnMenuGroup(showHideColumnMenuGroup);
    }

    /**
     * The font is written only once normalFont exists; the divider location is always written.
     * Both panels then add their own keys to the same Properties object.
     */
    public void saveViewPreferences(Properties props) {
        Font libFont = normalFont;
        if (libFont != null) {
            String fontName = libFont.getName();
            int fontSize = libFont.getSize();
            props.setProperty(KEY_LIBRARY_FONT_NAME, String.valueOf(fontName));
            props.setProperty(KEY_LIBRARY_FONT_SIZE, String.valueOf(fontSize));
        }
        int dividerLocation = splitPane.getDividerLocation();
        props.setProperty(KEY_SPLIT_DIV_LOCATION, Integer.toString(dividerLocation));
        mediaTreePanel.saveViewPreferences(props);
        mediaTablePanel.saveViewPreferences(props);
    }

    /**
     * The size is trimmed and parsed, and values that are non-positive or unparsable are ignored.
     * A missing name becomes null, which gives the default font. A divider value of " 240 " sets
     * 240, and negatives are skipped. The panels then read their own keys.
     */
    public void loadViewPreferences(Properties props) {
        String libFontSize = props.getProperty(KEY_LIBRARY_FONT_SIZE);
        if (libFontSize != null) {
            try {
                int fontSize = Integer.parseInt(libFontSize.trim());
                if (fontSize > 0) {
                    String fontName = props.getProperty(KEY_LIBRARY_FONT_NAME);
                    applyFont(fontName, fontSize);
                }
            } catch (NumberFormatException e) {
            }
        }
        String splitLocation = props.getProperty(KEY_SPLIT_DIV_LOCATION);
        if (splitLocation != null) {
            try {
                int dividerLocation = Integer.parseInt(splitLocation.trim());
                if (dividerLocation >= 0) {
                    splitPane.setDividerLocation(dividerLocation);
                }
            } catch (NumberFormatException e) {
            }
        }
        mediaTreePanel.loadViewPreferences(props);
        mediaTablePanel.loadViewPreferences(props);
    }

    public void mediaPlayerAdded(MediaPlayer player) {
        refreshMediaPlayersLater();
    }

    public void mediaPlayerRemoved(MediaPlayer player) {
        refreshMediaPlayersLater();
    }

    /**
     * Posts at most one refresh until it runs; further add and remove events are absorbed, because
     * the refresh rereads the whole player list anyway.
     */
    protected void refreshMediaPlayersLater() {
        if (refreshMediaPlayersPending) {
            return;
        }
        refreshMediaPlayersPending = true;
        SwingUtilities.invokeLater(refreshMediaPlayersImpl);
    }

    /**
     * The flag is cleared first, so events arriving during this refresh schedule another one.
     * Without a platform instance the list is empty, and the table receives no players.
     */
    protected void refreshMediaPlayersImpl() {
        refreshMediaPlayersPending = false;
        try {
            MediaPlayer[] mediaPlayers = null;
            if (Platform.isInstanceAvailable()) {
                MediaManagerPlugin plugin = MediaManagerPlugin.getInstance();
                mediaPlayers = plugin.getMediaPlayers();
            }
            if (mediaPlayers == null) {
                mediaPlayers = new MediaPlayer[0];
            }
            setMediaPlayers(mediaPlayers);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Returns a copy, so callers cannot change the stored array; a null list yields an empty
     * array.
     */
    public synchronized MediaPlayer[] getMediaPlayers() {
        int num = mediaPlayers == null ? 0 : mediaPlayers.length;
        MediaPlayer[] arr = new MediaPlayer[num];
        if (num > 0) {
            System.arraycopy(mediaPlayers, 0, arr, 0, num);
        }
        return arr;
    }

    /**
     * Stores and forwards the list. If no player is selected, it picks the first one whose name
     * matches the remembered mediaPlayerName. Example: with the remembered name "deck1" and
     * players [deck2, deck1], deck1 becomes current; with no match the selection stays null. A
     * current player that is no longer in the list stays selected.
     */
    public synchronized void setMediaPlayers(MediaPlayer[] mediaPlayers) {
        this.mediaPlayers = mediaPlayers;
        mediaTablePanel.setMediaPlayers(mediaPlayers);
        MediaPlayer oldPlayer = getMediaPlayer();
        if (oldPlayer == null) {
            if (mediaPlayers != null && mediaPlayers.length > 0) {
                MediaPlayer newPlayer = null;
                if (mediaPlayerName != null) {
                    for (int i = 0; i < mediaPlayers.length; i++) {
                        MediaPlayer player = mediaPlayers[i];
                        if (player != null && mediaPlayerName.equals(player.getPlayerName())) {
                            newPlayer = player;
                            break;
                        }
                    }
                }
                if (newPlayer != null) {
                    setMediaPlayer(newPlayer);
                }
            }
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * The same instance is ignored. The name is remembered so setMediaPlayers can reselect this
     * player after it disappears and returns; null clears the name too.
     */
    public synchronized void setMediaPlayer(MediaPlayer mediaPlayer) {
        if (this.mediaPlayer == mediaPlayer) {
            return;
        }
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("setMediaPlayer: " + this + " => " + mediaPlayer);
        }
        this.mediaPlayer = mediaPlayer;
        mediaPlayerName = (mediaPlayer == null) ? null : mediaPlayer.getPlayerName();
        mediaTablePanel.setMediaPlayer(mediaPlayer);
    }

    public String getMediaPlayerName() {
        return mediaPlayerName;
    }

    /**
     * Only stores the name; it takes effect at the next setMediaPlayers call made while no player
     * is selected.
     */
    public void setMediaPlayerName(String mediaPlayerName) {
        this.mediaPlayerName = mediaPlayerName;
    }

    /**
     * Passes the step amount to the panel named by focusPanelIndex and returns that panel's
     * answer, or false if there is no target.
     */
    public boolean navigateMove(int amount) {
        int focus = focusPanelIndex;
        if (focus == FOCUS_PANEL_TREE) {
            MediaTreeViewPanel mtvp = mediaTreePanel;
            if (mtvp != null) {
                return mtvp.moveMediaCursor(amount);
            }
            return false;
        } else if (focus == FOCUS_PANEL_TABLE) {
            MediaTableViewPanel mtvp = mediaTablePanel;
            if (mtvp != null) {
                return mtvp.moveMediaCursor(amount);
            }
            return false;
        }
        return false;
    }

    /**
     * Pushes the cursor item of the focused panel to the given player and returns the panel's
     * answer.
     */
    public boolean navigatePush(MediaPlayer player) {
        int focus = focusPanelIndex;
        if (focus == FOCUS_PANEL_TREE) {
            MediaTreeViewPanel mtvp = mediaTreePanel;
            if (mtvp != null) {
                return mtvp.pushMediaCursor(player);
            }
            return false;
        } else if (focus == FOCUS_PANEL_TABLE) {
            MediaTableViewPanel mtvp = mediaTablePanel;
            if (mtvp != null) {
                return mtvp.pushMediaCursor(player);
            }
            return false;
        }
        return false;
    }

    /**
     * In the tree it asks the tree to step back. In the table, "back" means returning focus to the
     * tree, which always succeeds.
     */
    public boolean navigateBack() {
        int focus = focusPanelIndex;
        if (focus == FOCUS_PANEL_TREE) {
            MediaTreeViewPanel mtvp = mediaTreePanel;
            if (mtvp != null) {
                return mtvp.backMediaCursor();
            }
            return false;
        } else if (focus == FOCUS_PANEL_TABLE) {
            navigateCrateTree();
            return true;
        }
        return false;
    }

    public int getFocusPanelIndex() {
        return focusPanelIndex;
    }

    public void setFocusPanelIndex(int focusPanelIndex) {
        this.focusPanelIndex = focusPanelIndex;
    }

    /**
     * The prompt shows the current size, or 12 without a font. Accepted sizes run from 1 to 100
     * and keep the current font name: "16" applies size 16, while "0", "101", text that is not a
     * number, or Cancel (a null result) change nothing.
     */
    public void showFontDialog() {
        String fontName = null;
        int fontSize = 12;
        Font font = normalFont;
        if (font != null) {
            fontName = font.getName();
            fontSize = font.getSize();
        }
        String title = "Font";
        Object message = "Font Size:";
        int messageType = JOptionPane.PLAIN_MESSAGE;
        Icon icon = null;
        Object[] selectionValues = null;
        Object initialSelectionValue = Integer.toString(fontSize);
        Object result = JOptionPane.showInputDialog(this, message, title, messageType, icon, selectionValues,
                initialSelectionValue);
        if (result == null) {
            return;
        }
        try {
            fontSize = Integer.parseInt(String.valueOf(result).trim());
            if (fontSize < 1) {
                return;
            }
            if (fontSize > 100) {
                return;
            }
            applyFont(fontName, fontSize);
        } catch (NumberFormatException e) {
            return;
        }
    }

    /**
     * Rebuilds both variants from one name and size, then pushes them to the panels.
     */
    protected void applyFont(String name, int size) {
        normalFont = new Font(name, Font.PLAIN, size);
        activeFont = new Font(name, Font.BOLD, size);
        applyFont();
    }

    /**
     * Sends the fonts to the table, then to the tree, and has each re-apply them. Call it after
     * setNormalFont or setActiveFont, which only store the new font.
     */
    public void applyFont() {
        mediaTablePanel.setNormalFont(normalFont);
        mediaTablePanel.setActiveFont(activeFont);
        mediaTablePanel.applyTableFont();
        mediaTreePanel.setNormalFont(normalFont);
        mediaTreePanel.setActiveFont(activeFont);
        mediaTreePanel.applyTreeFont();
    }

    public Font getNormalFont() {
        return normalFont;
    }

    /**
     * Only stores the font; nothing changes on screen until applyFont() is called.
     */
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
     * Created in the constructor. Its divider location is stored and restored through the view
     * preferences.
     */
    private JSplitPane splitPane;

    protected JSplitPane getSplitPane() {
        return splitPane;
    }

    /**
     * The component fields below are all created in the constructor and not reassigned afterwards.
     */
    private MediaTableViewPanel mediaTablePanel;
    private JLabel lblEntryCount;
    private JPanel panelCrates;
    private JPanel panelEntries;
    private JPanel panelEntrySearch;
    private JTextField textFieldSearch;
    private JPanel panelCrateTools;
    private JPanel panelEntryTools;
    private JPanel panelLoadTools;
    private MediaTreeViewPanel mediaTreePanel;

}
