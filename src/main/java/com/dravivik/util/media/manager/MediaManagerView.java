/*
 * Hosts a lazily built MediaManagerPanel inside the workbench View framework. When the panel is
 * first requested, it is wired with toolkit services, a load filter, toolbars and popup menus
 * built from tool groups, thread pools and a table entry pool. Apart from setMediaLibrary, every
 * setter here only affects a panel created after it is called, because createMediaManagerPanel
 * reads the fields once. A PluginHandler registered at construction forwards player added/removed
 * events to the panel, and dispose cancels the panel's loader and unregisters the handler. View
 * state round-trips through Properties, optionally relative to a base directory, and through a
 * Preferences node that holds those Properties plus the root path and player name as separate
 * entries.
 */
package com.dravivik.util.media.manager;

import com.dravivik.util.BeansToolkit;
import com.dravivik.util.Filter;
import com.dravivik.util.Platform;
import com.dravivik.util.Preferences;
import com.dravivik.util.beans.AbstractBeansToolkit;
import com.dravivik.util.beans.BeanDropSupport;
import com.dravivik.util.beans.ClipboardManager;
import com.dravivik.util.format.FileFormatDetector;
import com.dravivik.util.format.FileFormatManager;
import com.dravivik.util.media.MediaLibrary;
import com.dravivik.util.media.MediaPlayer;
import com.dravivik.util.table.DefaultTableExportWizard;
import com.dravivik.util.table.TableExportWizard;
import com.dravivik.util.thread.ThreadPool;
import com.dravivik.util.tooling.ToolGroup;
import com.dravivik.util.workbench.View;

import java.awt.Component;
import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.undo.UndoManager;

/**
 * View which hosts a MediaManagerPanel
 */
public class MediaManagerView
    extends View
{
    private static final Logger logger =
        Logger.getLogger(MediaManagerView.class.getName());

    // Generic ViewProperties

    public static final String KEY_ROOT_CRATE_PATH = "rootCratePath";
    /**
     * Preferences key for the whole view Properties object; the root crate path and player name
     * are also written under their own keys, both in Preferences and inside the Properties.
     */
    public static final String KEY_VIEW_PROPERTIES = "viewProperties";

    public static final String KEY_MEDIA_PLAYER_NAME = "mediaPlayerName";

    /**
     * Set only by createMediaManagerPanel through getMediaManagerPanel. isDirty, save, dispose,
     * setMediaLibrary, saveMediaManagerView(Preferences) and the PluginHandler read this field
     * directly, so they never force the panel into existence.
     */
    private MediaManagerPanel mediaManagerPanel;

    /**
     * Changed only by their setters; createMediaManagerPanel adds the panel's own tree and table
     * views as children without storing them here.
     */
    private MediaTreeView mediaTreeView;
    private MediaTableView mediaTableView;

    private MediaLibrary mediaLibrary;
    /**
     * Handed to the panel when it is created; they stay null unless set beforehand.
     */
    private ThreadPool workerThreadPool;
    private ThreadPool loaderThreadPool;
    private ThreadPool pictureThreadPool;
    private MediaTableEntryPool tableEntryPool;

    /**
     * Registered in initMediaManagerView and removed in dispose.
     */
    private MediaManagerView.PluginHandler pluginHandler;

    /**
     * Each group is turned into a component only when the panel is created; a null group gives the
     * panel a null component.
     */
    private ToolGroup crateToolBarGroup;
    private ToolGroup crateLoadBarGroup;
    private ToolGroup cratePopupMenuGroup;

    private ToolGroup entryToolBarGroup;
    private ToolGroup entryPopupMenuGroup;
    private ToolGroup tableHeaderPopupMenuGroup;
    private ToolGroup tableCornerPopupMenuGroup;

    private ToolGroup showHideColumnMenuGroup;

    private TableExportWizard tableExportWizard;

    protected class PluginHandler
        implements MediaManagerPluginListener
    {
        // constructor

        public PluginHandler()
        {
        }

        // MediaManagerPluginListener interface

        public void mediaPlayerAdded(MediaPlayer player)
        {
            // Reads the field rather than the getter, so a player event does not create the panel;
            // events that arrive while no panel exists are dropped.
            MediaManagerPanel mmp = MediaManagerView.this.mediaManagerPanel;
            if(mmp != null) {
                mmp.mediaPlayerAdded(player);
            }
        }

        public void mediaPlayerRemoved(MediaPlayer player)
        {
            MediaManagerPanel mmp = MediaManagerView.this.mediaManagerPanel;
            if(mmp != null) {
                mmp.mediaPlayerRemoved(player);
            }
        }
    }

    /** Create a Media Manager View */
    public MediaManagerView()
    { 
        initMediaManagerView();        
    }

    protected void initMediaManagerView()
    {
        try {
            // The handler is assigned before registration is attempted; a failure is logged rather
            // than thrown, so the view is still constructed but may receive no player events.
            this.pluginHandler = new MediaManagerView.PluginHandler();
            MediaManagerPlugin.getInstance().addPluginListener(pluginHandler);
        } catch(Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    // View interface

    protected Component createComponent()
    {
        return getMediaManagerPanel();
    }

    /**
     * Synchronized like the load and save methods. The loader is cancelled first, then the
     * listener is removed, and only then is the base View disposed.
     */
    protected synchronized void dispose()
    {
        MediaManagerPanel mmp = mediaManagerPanel;
        if(mmp != null) {
            mmp.actionCancelLoader();
        }

        try {
            MediaManagerPlugin.getInstance().removePluginListener(pluginHandler);
        } catch(Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }

        if(logger.isLoggable(Level.FINE)) {
            logger.fine("MediaTableEntryPool:" + tableEntryPool);
        }
        
        super.dispose();
    }

    /**
     * No-op: child views added in createMediaManagerPanel are not placed into any container by
     * this view.
     */
    protected void installChildComponent(View child, Component childComponent)
    {
        // nothing
    }

    protected void uninstallChildComponent(View child, Component childComponent)
    {
        // nothing
    }

    /** Get the MediaLibrary */
    public MediaLibrary getMediaLibrary()
    {
        return mediaLibrary;
    }

    /** Set the MediaLibrary */
    public void setMediaLibrary(MediaLibrary mediaLibrary)
    {
        // Forwarded only to an existing panel; before creation, the value is stored and applied by
        // createMediaManagerPanel.
        this.mediaLibrary = mediaLibrary;

        MediaManagerPanel mmp = mediaManagerPanel;
        if(mmp != null) {
            mmp.setMediaLibrary(mediaLibrary);
        }
    }

    /** Get the CrateToolBarGroup */
    public ToolGroup getCrateToolBarGroup()
    {
        return crateToolBarGroup;
    }

    /** Set the CrateToolBarGroup */
    public void setCrateToolBarGroup
        (ToolGroup crateToolBarGroup)
    {
        this.crateToolBarGroup = crateToolBarGroup;
    }

    /** Get the CrateLoadBarGroup */
    public ToolGroup getCrateLoadBarGroup()
    {
        return crateLoadBarGroup;
    }

    /** Set the CrateLoadBarGroup */
    public void setCrateLoadBarGroup
        (ToolGroup crateLoadBarGroup)
    {
        this.crateLoadBarGroup = crateLoadBarGroup;
    }

    /** Get the CratePopupMenuGroup */
    public ToolGroup getCratePopupMenuGroup()
    {
        return cratePopupMenuGroup;
    }

    /** Set the CratePopupMenuGroup */
    public void setCratePopupMenuGroup
        (ToolGroup cratePopupMenuGroup)
    {
        this.cratePopupMenuGroup = cratePopupMenuGroup;
    }

    /** Get the EntryToolBarGroup */
    public ToolGroup getEntryToolBarGroup()
    {
        return entryToolBarGroup;
    }

    /** Set the EntryToolBarGroup */
    public void setEntryToolBarGroup
        (ToolGroup entryToolBarGroup)
    {
        this.entryToolBarGroup = entryToolBarGroup;
    }

    /** Get the EntryPopupMenuGroup */
    public ToolGroup getEntryPopupMenuGroup()
    {
        return entryPopupMenuGroup;
    }

    /** Set the EntryPopupMenuGroup */
    public void setEntryPopupMenuGroup
        (ToolGroup entryPopupMenuGroup)
    {
        this.entryPopupMenuGroup = entryPopupMenuGroup;
    }

    /** Get the TableCornerPopupMenuGroup */
    public ToolGroup getTableCornerPopupMenuGroup()
    {
        return tableCornerPopupMenuGroup;
    }

    /** Set the TableCornerPopupMenuGroup */
    public void setTableCornerPopupMenuGroup
        (ToolGroup tableCornerPopupMenuGroup)
    {
        this.tableCornerPopupMenuGroup = tableCornerPopupMenuGroup;
    }

    /** Get the TableExportWizard */
    public TableExportWizard getTableExportWizard()
    {
        // Falls back to a DefaultTableExportWizard; the panel receives whatever is here when it is
        // created.
        if(tableExportWizard == null) {
            setTableExportWizard(createTableExportWizard());
        }

        return tableExportWizard;
    }

    /** Set the TableExportWizard */
    public void setTableExportWizard(TableExportWizard tableExportWizard)
    {
        this.tableExportWizard = tableExportWizard;
    }

    /** Create the TableExportWizard */
    protected TableExportWizard createTableExportWizard()
    {
        return new DefaultTableExportWizard();
    }

    /** Get the MediaTreeView */
    public MediaTreeView getMediaTreeView()
    {
        return mediaTreeView;
    }

    /** Set the MediaTreeView */
    public void setMediaTreeView(MediaTreeView mediaTreeView)
    {
        this.mediaTreeView = mediaTreeView;
    }

    /** Get the MediaTableView */
    public MediaTableView getMediaTableView()
    {
        return mediaTableView;
    }

    /** Set the MediaTableView */
    public void setMediaTableView(MediaTableView mediaTableView)
    {
        this.mediaTableView = mediaTableView;
    }

    /** Return true if View is dirty */ 
    public boolean isDirty()
        throws Exception
    {
        // Dirty if the base View is dirty, or if a panel exists and reports changes; with no
        // panel, nothing else is checked.
        if(super.isDirty()) {
            return true;
        }

        MediaManagerPanel panel = this.mediaManagerPanel;
        if(panel != null && panel.isDirty()) {
            return true;
        }

        return false;
    }

    /** Save this View and its crates */ 
    public void save()
        throws Exception
    {
        // The base save runs first, so if it throws, the crates are not saved.
        super.save();

        MediaManagerPanel panel = this.mediaManagerPanel;
        if(panel != null) {
            panel.saveCrates();
        }
    }

    /** Load the MediaManagerView from the given Preferences */
    public synchronized void loadMediaManagerView(Preferences prefs)
    {
        // Starts from the Properties stored under viewProperties, or an empty set if that entry is
        // missing or of another type. Non-empty standalone root path and player name entries then
        // override the copies inside it; for example, viewProperties holding rootCratePath=a plus
        // a separate rootCratePath=b loads b. A null node does nothing, and any exception is
        // logged rather than thrown.
        try {
            if(prefs != null) {
                Properties props = null;
                Object viewProps = prefs.getObject(KEY_VIEW_PROPERTIES);
                if(viewProps != null && viewProps instanceof Properties) {
                    props = (Properties) viewProps;
                }
                if(props == null) {
                    props = new Properties();
                }

                Object rootCratePath = prefs.getObject(KEY_ROOT_CRATE_PATH);
                if(rootCratePath != null) {
                    String path = String.valueOf(rootCratePath);
                    if(path.length() > 0) {
                        props.setProperty(KEY_ROOT_CRATE_PATH, path);
                    }
                }

                Object mediaPlayerName = prefs.getObject(KEY_MEDIA_PLAYER_NAME);
                if(mediaPlayerName != null) {
                    String name = String.valueOf(mediaPlayerName);
                    if(name.length() > 0) {
                        props.setProperty(KEY_MEDIA_PLAYER_NAME, name);
                    }
                }

                loadMediaManagerView(props);
            }
        } catch(Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /** Load the MediaManagerView from the given Properties */
    public void loadMediaManagerView(Properties props)
        throws Exception
    {
        // With no base directory, a relative root path is passed to File as given.
        File baseDirectory = null;
        loadMediaManagerView(props, baseDirectory);
    }

    /** Load the MediaManagerView from the given Properties */
    public synchronized void loadMediaManagerView
        (Properties props, File baseDirectory)
        throws Exception
    {
        // Creates the panel if needed. The order is view preferences first, then player name, then
        // root crate.
        MediaManagerPanel mmp = getMediaManagerPanel();
        mmp.loadViewPreferences(props);

        String mediaPlayerName = props.getProperty(KEY_MEDIA_PLAYER_NAME);
        // A missing or empty name leaves the panel's current player unchanged.
        if(mediaPlayerName != null && mediaPlayerName.length() > 0) {
            mmp.setMediaPlayerName(mediaPlayerName);
        }

        String rootCratePath = props.getProperty(KEY_ROOT_CRATE_PATH);
        if(rootCratePath != null && rootCratePath.length() > 0) {

            // Only relative paths are resolved against the base directory; for example, base /data
            // and path crates/root give /data/crates/root, while an absolute path is kept.
            if(baseDirectory != null) {
                File file = new File(rootCratePath);
                if(!file.isAbsolute()) {
                    file = new File(baseDirectory, rootCratePath);
                    rootCratePath = file.getPath();
                }
            }

            final File finalRootCrateFile = new File(rootCratePath);
            final MediaManagerPanel finalPanel = mmp;

            // Opening is deferred to the Swing event thread and runs after this method returns;
            // any failure there is logged, not reported to the caller.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    try {
                        finalPanel.openRootCrateFile(finalRootCrateFile);
                    } catch(Exception e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                    }
                }                
            });
        }
    }

    /** Save the MediaManagerView To Preferences */
    public synchronized void saveMediaManagerView(Preferences prefs)
    {
        // Returns without writing anything when no panel has been created, so existing entries
        // stay as they were.
        try {
            MediaManagerPanel mmp = mediaManagerPanel;
            if(mmp == null) {
                return;
            }

            Properties props = new Properties();
            // Passing no base directory keeps the root path exactly as the panel reports it.
            saveMediaManagerView(props);

            prefs.setObject(KEY_VIEW_PROPERTIES, props);

            String rootCratePath = props.getProperty(KEY_ROOT_CRATE_PATH);
            // Both entries are written even when the value is null, for example when no root crate
            // is open.
            prefs.setObject(KEY_ROOT_CRATE_PATH, rootCratePath);
            
            String mediaPlayerName = props.getProperty(KEY_MEDIA_PLAYER_NAME);
            prefs.setObject(KEY_MEDIA_PLAYER_NAME, mediaPlayerName);

        } catch(Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /** Save the MediaManagerView to the given Properties */
    public void saveMediaManagerView(Properties props)
    {
        File baseDirectory = null;
        saveMediaManagerView(props, baseDirectory);
    }

    /** Save the MediaManagerView to the given Properties */
    public synchronized void saveMediaManagerView
        (Properties props, File baseDirectory)
    {
        // getMediaManagerPanel creates the panel if needed, so saving from a fresh view builds one
        // first.
        MediaManagerPanel mmp = getMediaManagerPanel();
        if(mmp != null) {
            mmp.saveViewPreferences(props);
        }

        File rootCrateFile = mmp.getRootCrateFile();
        if(rootCrateFile != null) {
            String rootCratePath = rootCrateFile.getPath();
            if(rootCratePath != null) {

                if(baseDirectory != null) {
                    // A plain string prefix test, not a canonical path comparison; base /data and
                    // root /data/crates/root store crates/root, while /database/x or any path
                    // outside the base is stored unchanged.
                    String basePath = baseDirectory.getPath() + File.separator;
                    if(rootCratePath.startsWith(basePath)) {
                        rootCratePath = rootCratePath.substring(basePath.length());
                    }
                }

                // Keys are only ever set, never removed, so a root path or name already in props
                // stays when the panel has none.
                props.setProperty(KEY_ROOT_CRATE_PATH, rootCratePath);
            }
        }

        String mediaPlayerName = mmp.getMediaPlayerName();
        if(mediaPlayerName != null) {
            props.setProperty(KEY_MEDIA_PLAYER_NAME, mediaPlayerName);
        }
    }

    /** Get the MediaManagerPanel */
    public MediaManagerPanel getMediaManagerPanel()
    {
        // First call builds and wires the panel; later calls return the same instance.
        if(mediaManagerPanel == null)
        {
            setMediaManagerPanel(createMediaManagerPanel());
        }
        return mediaManagerPanel;
    }

    /**
     * Private, so only lazy creation assigns the panel.
     */
    private void setMediaManagerPanel(MediaManagerPanel mediaManagerPanel)
    {
        this.mediaManagerPanel = mediaManagerPanel;
    }

    /** Create the MediaManagerPanel */
    protected MediaManagerPanel createMediaManagerPanel() 
    {
        // Clipboard, drop support and undo manager are taken only from an AbstractBeansToolkit;
        // with any other toolkit they stay null, although the toolkit itself is still passed on.
        BeansToolkit btk = Platform.getInstance().getBeansToolkit();
        ClipboardManager cm = null;
        BeanDropSupport bds = null;
        UndoManager undoManager = null;
        if(btk != null && btk instanceof AbstractBeansToolkit) {
            AbstractBeansToolkit abt = (AbstractBeansToolkit) btk;
            cm = abt.getClipboardManager();
            bds = abt.getBeanDropSupport();
            undoManager = abt.getUndoManager();
        }

        MediaManagerPanel mmp = new MediaManagerPanel();

        MediaLibrary lib = getMediaLibrary();
        mmp.setMediaLibrary(lib);

        mmp.setBeansToolkit(btk);
        mmp.setClipboardManager(cm);
        mmp.setBeanDropSupport(bds);
        mmp.setUndoManager(undoManager);

        FileFormatDetector fileFormatDetector =
            FileFormatManager.getInstance().createFileFormatDetector();
        // Each panel gets a load filter built on a fresh file format detector from the
        // FileFormatManager.
        Filter loadFilter = new MediaCrateEntryLoadFilter(fileFormatDetector);
        mmp.setLoadFilter(loadFilter);

        // set the MediaManagerView
        mmp.setMediaManagerView(this);

        // CrateToolBar

        JToolBar crateToolBar = null;
        if(crateToolBarGroup != null) {
            // Crate bars and the crate menu are built against the panel's tree tool context, and
            // entry and table menus against its table tool context; the cast relies on
            // createInstance returning the requested type.
            crateToolBar = (JToolBar) crateToolBarGroup.createInstance
                (mmp.getMediaTreeToolContext(), JToolBar.class);
        }

        // CrateLoadBar

        JToolBar crateLoadBar = null;
        if(crateLoadBarGroup != null) {
            crateLoadBar = (JToolBar) crateLoadBarGroup.createInstance
                (mmp.getMediaTreeToolContext(), JToolBar.class);
        }

        JPopupMenu cratePopupMenu = null;

        // CratePopupMenu
        if(cratePopupMenuGroup != null) {
            cratePopupMenu = (JPopupMenu) cratePopupMenuGroup.createInstance
                (mmp.getMediaTreeToolContext(), JPopupMenu.class);
        }

        // EntryToolBar

        JToolBar entryToolBar = null;
        if(entryToolBarGroup != null) {
            entryToolBar = (JToolBar) entryToolBarGroup.createInstance
                (mmp.getMediaTableToolContext(), JToolBar.class);
        }

        // EntryPopupMenu

        JPopupMenu entryPopupMenu = null;
        if(entryPopupMenuGroup != null) {
            entryPopupMenu = (JPopupMenu) entryPopupMenuGroup.createInstance
                (mmp.getMediaTableToolContext(), JPopupMenu.class);
        }

        // TableHeaderPopupMenu

        JPopupMenu tableHeaderPopupMenu = null;
        if(tableHeaderPopupMenuGroup != null) {
            tableHeaderPopupMenu = (JPopupMenu) tableHeaderPopupMenuGroup.createInstance
                (mmp.getMediaTableToolContext(), JPopupMenu.class);
        }

        // TableCornerPopupMenu

        JPopupMenu tableCornerPopupMenu = null;
        if(tableCornerPopupMenuGroup != null) {
            tableCornerPopupMenu = (JPopupMenu) tableCornerPopupMenuGroup.createInstance
                (mmp.getMediaTableToolContext(), JPopupMenu.class);
        }

        // initialize the Media Manager Panel

        mmp.setCrateToolBar(crateToolBar);
        mmp.setCrateLoadBar(crateLoadBar);
        mmp.setCratePopupMenu(cratePopupMenu);

        mmp.setEntryToolBar(entryToolBar);
        // Triggers lazy creation of the export wizard if none was set.
        mmp.setTableExportWizard(getTableExportWizard());
        mmp.setEntryPopupMenu(entryPopupMenu);
        mmp.setTableHeaderPopupMenu(tableHeaderPopupMenu);
        mmp.setTableCornerPopupMenu(tableCornerPopupMenu);
        // Passed on as a group, not as a built menu instance.
        mmp.setShowHideColumnMenuGroup(showHideColumnMenuGroup);

        // children

        MediaTreeView mediaTreeView = mmp.getMediaTreeView();
        // Child views are added only when the panel supplies them.
        if(mediaTreeView != null) {
            addChild(mediaTreeView);
        }
        MediaTableView mediaTableView = mmp.getMediaTableView();
        if(mediaTableView != null) {
            addChild(mediaTableView);
        }

        // The current directory starts at the platform data directory; the pools and entry pool
        // are whatever the view holds now, possibly null.
        mmp.setCurrentDirectory(Platform.getInstance().getDataDir());
        mmp.setTableEntryPool(tableEntryPool);
        mmp.setWorkerThreadPool(workerThreadPool);
        mmp.setLoaderThreadPool(loaderThreadPool);
        mmp.setPictureThreadPool(pictureThreadPool);

        File rootFile = null;
        try {
            // Opened synchronously with a null root file; a failure is logged so that the players
            // are still refreshed and the panel is still returned.
            mmp.openRootCrateFileImpl(rootFile);
        } catch(Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
        mmp.refreshMediaPlayersImpl();

        return mmp;
    }

    /** Get the TableEntryPool */
    public MediaTableEntryPool getTableEntryPool()
    {
        return tableEntryPool;
    }

    /** Set the TableEntryPool */
    public void setTableEntryPool(MediaTableEntryPool tableEntryPool)
    {
        // Also logged at FINE level in dispose; it reaches only a panel created after this call.
        this.tableEntryPool = tableEntryPool;
    }

    /** Get the TableHeaderPopupMenuGroup */
    public ToolGroup getTableHeaderPopupMenuGroup()
    {
        return tableHeaderPopupMenuGroup;
    }

    /** Set the TableHeaderPopupMenuGroup */
    public void setTableHeaderPopupMenuGroup
        (ToolGroup tableHeaderPopupMenuGroup)
    {
        this.tableHeaderPopupMenuGroup = tableHeaderPopupMenuGroup;
    }

    /** Get the ShowHideColumnMenuGroup */
    public ToolGroup getShowHideColumnMenuGroup()
    {
        return showHideColumnMenuGroup;
    }

    /** Set the ShowHideColumnMenuGroup */
    public void setShowHideColumnMenuGroup
        (ToolGroup showHideColumnMenuGroup)
    {
        this.showHideColumnMenuGroup = showHideColumnMenuGroup;
    }

    /** Get the WorkerThreadPool */
    protected ThreadPool getWorkerThreadPool()
    {
        return workerThreadPool;
    }

    /** Set the WorkerThreadPool */
    protected void setWorkerThreadPool(ThreadPool workerThreadPool)
    {
        // Like the other pools, it reaches only a panel created after this call.
        this.workerThreadPool = workerThreadPool;
    }

    /** Get the LoaderThreadPool */
    protected ThreadPool getLoaderThreadPool()
    {
        return loaderThreadPool;
    }

    /** Set the LoaderThreadPool */
    protected void setLoaderThreadPool(ThreadPool loaderThreadPool)
    {
        this.loaderThreadPool = loaderThreadPool;
    }

    /** Get the PictureThreadPool */
    protected ThreadPool getPictureThreadPool()
    {
        return pictureThreadPool;
    }

    /** Set the PictureThreadPool */
    protected void setPictureThreadPool(ThreadPool pictureThreadPool)
    {
        this.pictureThreadPool = pictureThreadPool;
    }
}
