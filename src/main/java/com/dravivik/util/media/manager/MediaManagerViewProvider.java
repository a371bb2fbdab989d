/*
 * Builds media manager views and hands each one its collaborators: the media library, three thread
 * pools, the table entry pool and the tool groups for its bars and menus. The library, the pools
 * and the entry pool are created on first request, using double-checked locking on this provider's
 * monitor, so every view this provider initializes shares the same instances. Tool groups are
 * plain fields that must be set from outside before views are initialized; until then views
 * receive null. Loading and saving run the superclass logic first and then let a media manager
 * view read or write its own preferences.
 */
package com.dravivik.util.media.manager;

import com.dravivik.util.Platform;
import com.dravivik.util.Preferences;
import com.dravivik.util.ThreadManager;
import com.dravivik.util.media.MediaLibrary;
import com.dravivik.util.thread.DefaultThreadPool;
import com.dravivik.util.thread.ThreadPool;
import com.dravivik.util.tooling.ToolGroup;
import com.dravivik.util.workbench.DefaultViewProvider;
import com.dravivik.util.workbench.View;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MediaManagerViewProvider extends DefaultViewProvider {

    private static final Logger logger = 
        Logger.getLogger(MediaManagerViewProvider.class.getName());
    
    /**
     * These fields are volatile so the unlocked null check in each lazy getter sees a value fully
     * published by another thread.
     */
    private volatile MediaLibrary mediaLibrary;
    private volatile ThreadPool workerThreadPool;
    private volatile ThreadPool loaderThreadPool;
    private volatile ThreadPool pictureThreadPool;
    private volatile MediaTableEntryPool tableEntryPool;
    
    /**
     * Tool groups are never created here; they stay null until a setter is called, and initView
     * passes whatever they hold at that moment.
     */
    private ToolGroup crateToolBarGroup;
    private ToolGroup crateLoadBarGroup;
    private ToolGroup cratePopupMenuGroup;
    
    private ToolGroup entryToolBarGroup;
    private ToolGroup entryPopupMenuGroup;
    
    private ToolGroup tableHeaderPopupMenuGroup;
    private ToolGroup tableCornerPopupMenuGroup;
    
    private ToolGroup showHideColumnMenuGroup;
    
    @Override
    protected void initView(View v) {
        // The superclass setup runs before any media-specific member is set; views of other types
        // get only that setup.
        super.initView(v);
        if (v instanceof MediaManagerView) {
            MediaManagerView mmv = (MediaManagerView)v;
            //init mediamanager view...
            try {
                // A failed library lookup is only logged, so the view lacks a library while the
                // members below are still set; the field stays null, so the next view retries the
                // lookup.
                mmv.setMediaLibrary(getMediaLibrary());
            } catch(Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
            try {
                //set members...
                mmv.setCrateToolBarGroup(getCrateToolBarGroup());
                mmv.setCrateLoadBarGroup(getCrateLoadBarGroup());
                mmv.setCratePopupMenuGroup(getCratePopupMenuGroup());
                mmv.setEntryToolBarGroup(getEntryToolBarGroup());
                mmv.setEntryPopupMenuGroup(getEntryPopupMenuGroup());
                mmv.setTableHeaderPopupMenuGroup(getTableHeaderPopupMenuGroup());
                mmv.setTableCornerPopupMenuGroup(getTableCornerPopupMenuGroup());
                
                // Each pool is created only on its first request, so all views share one worker,
                // one loader and one picture pool; a pool whose creation failed arrives here as
                // null.
                mmv.setWorkerThreadPool(getWorkerThreadPool());
                mmv.setLoaderThreadPool(getLoaderThreadPool());
                mmv.setPictureThreadPool(getPictureThreadPool());
                mmv.setShowHideColumnMenuGroup(getShowHideColumnMenuGroup());
                // getTableEntryPool turns lookup failures into a RuntimeException, which the catch
                // below logs.
                mmv.setTableEntryPool(getTableEntryPool());
            } catch(Exception e) {
                // The library is set in its own block and the entry pool is set last, so a failed
                // lookup of either does not keep the tool groups or thread pools from being set.
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

    @Override
    public View loadView(Preferences prefs) throws Exception {
        return super.loadView(prefs);
    }
    
    @Override
    protected void loadView(View view, Preferences prefs) throws Exception {
        // The superclass restores its part first, then the media manager view reads its own state
        // from the same preferences.
        super.loadView(view, prefs);
        if (view != null && view instanceof MediaManagerView) {
            MediaManagerView mmv = (MediaManagerView)view;
            mmv.loadMediaManagerView(prefs);
        }
    }

    @Override
    public void saveView(View view, Preferences prefs) throws Exception {
        // Same order as loading: superclass state is written before the media manager view's own,
        // both into the same preferences object.
        super.saveView(view, prefs);
        if (view != null && view instanceof MediaManagerView) {
            MediaManagerView mmv = (MediaManagerView)view;
            mmv.saveMediaManagerView(prefs);
        }
    }

    public ToolGroup getCrateToolBarGroup() {
        return crateToolBarGroup;
    }

    public void setCrateToolBarGroup(ToolGroup crateToolBarGroup) {
        this.crateToolBarGroup = crateToolBarGroup;
    }

    public ToolGroup getCrateLoadBarGroup() {
        return crateLoadBarGroup;
    }

    public void setCrateLoadBarGroup(ToolGroup crateLoadBarGroup) {
        this.crateLoadBarGroup = crateLoadBarGroup;
    }

    public ToolGroup getCratePopupMenuGroup() {
        return cratePopupMenuGroup;
    }

    public void setCratePopupMenuGroup(ToolGroup cratePopupMenuGroup) {
        this.cratePopupMenuGroup = cratePopupMenuGroup;
    }

    public ToolGroup getEntryToolBarGroup() {
        return entryToolBarGroup;
    }

    public void setEntryToolBarGroup(ToolGroup entryToolBarGroup) {
        this.entryToolBarGroup = entryToolBarGroup;
    }

    public ToolGroup getEntryPopupMenuGroup() {
        return entryPopupMenuGroup;
    }

    public void setEntryPopupMenuGroup(ToolGroup entryPopupMenuGroup) {
        this.entryPopupMenuGroup = entryPopupMenuGroup;
    }

    /**
     * The unlocked check skips locking once the library is set, and the locked recheck keeps two
     * threads from both doing the lookup. A lookup exception reaches the caller and leaves the
     * field null, as does a lookup that returns null, so a later call tries again.
     */
    public MediaLibrary getMediaLibrary() throws Exception {
        if (mediaLibrary == null) {
            synchronized(this) {
                if (mediaLibrary == null) {
                    setMediaLibrary(lookupMediaLibrary());
                }
            }
        }
        return mediaLibrary;
    }

    public void setMediaLibrary(MediaLibrary mediaLibrary) {
        this.mediaLibrary = mediaLibrary;
    }

    /**
     * By default the library comes from the plugin singleton; a subclass can override this to
     * supply it another way.
     */
    protected MediaLibrary lookupMediaLibrary() throws Exception {
        MediaManagerPlugin mmp = MediaManagerPlugin.getInstance();
        return mmp.getMediaLibrary();
    }

    public ToolGroup getTableCornerPopupMenuGroup() {
        return tableCornerPopupMenuGroup;
    }

    public void setTableCornerPopupMenuGroup(ToolGroup tableCornerPopupMenuGroup) {
        this.tableCornerPopupMenuGroup = tableCornerPopupMenuGroup;
    }

    /**
     * Uses the same locking as getMediaLibrary, but creation errors are logged rather than thrown.
     * On failure it returns null and retries creation on the next call.
     */
    protected ThreadPool getWorkerThreadPool() {
        if (workerThreadPool == null) {
            synchronized(this) {
                if (workerThreadPool == null) {
                    try {
                        setWorkerThreadPool(createWorkerThreadPool());
                    } catch(Exception e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                    }
                }
            }
        }
        return workerThreadPool;
    }

    protected void setWorkerThreadPool(ThreadPool workerThreadPool) {
        this.workerThreadPool = workerThreadPool;
    }
    
    /**
     * Builds a pool with the MediaWorker- name prefix, priority 4, daemon set and a minimum of 2
     * threads. Its maximum of Integer.MAX_VALUE sets no practical upper bound, and the idle
     * timeout of 60000 is passed on unchanged. The class loader that loaded this provider is
     * passed as the context loader.
     */
    protected ThreadPool createWorkerThreadPool() throws InterruptedException {
        ThreadManager manager = 
            Platform.getInstance().getThreadManager();
        ClassLoader contextLoader = getClass().getClassLoader();
        String namePrefix = "MediaWorker-";
        int priority = 4;
        boolean daemon = true;
        int minThreadCount = 2;
        int maxThreadCount = Integer.MAX_VALUE;
        int idleTimeout = 60000;
        DefaultThreadPool pool = 
            new DefaultThreadPool(manager, namePrefix, priority, daemon, 
                                  contextLoader, minThreadCount, maxThreadCount, 
                                  idleTimeout);
        return pool;
    }
    
    protected ThreadPool getLoaderThreadPool() {
        if (loaderThreadPool == null) {
            synchronized(this) {
                if (loaderThreadPool == null) {
                    try {
                        setLoaderThreadPool(createLoaderThreadPool());
                    } catch(Exception e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                    }
                }
            }
        }
        return loaderThreadPool;
    }
    
    protected void setLoaderThreadPool(ThreadPool threadPool) {
        this.loaderThreadPool = threadPool;
    }
    
    /**
     * Same settings as the worker pool except the MediaLoader- prefix and a minimum of 4 threads
     * instead of 2.
     */
    protected ThreadPool createLoaderThreadPool() throws InterruptedException {
        ThreadManager manager = 
            Platform.getInstance().getThreadManager();
        ClassLoader contextLoader = getClass().getClassLoader();
        String namePrefix = "MediaLoader-";
        int priority = 4;
        boolean daemon = true;
        int minThreadCount = 4;
        int maxThreadCount = Integer.MAX_VALUE;
        int idleTimeout = 60000;
        DefaultThreadPool pool = 
            new DefaultThreadPool(manager, namePrefix, priority, daemon, 
                                  contextLoader, minThreadCount, maxThreadCount, 
                                  idleTimeout);
        return pool;
    }

    protected ThreadPool getPictureThreadPool() {
        if (pictureThreadPool == null) {
            synchronized(this) {
                if (pictureThreadPool == null) {
                    try {
                        setPictureThreadPool(createPictureThreadPool());
                    } catch(Exception e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                    }
                }
            }
        }
        return pictureThreadPool;
    }

    protected void setPictureThreadPool(ThreadPool pictureThreadPool) {
        this.pictureThreadPool = pictureThreadPool;
    }

    /**
     * Priority 3 is one below the worker and loader pools; the minimum is 2 threads and the prefix
     * is PictureLoader-.
     */
    protected ThreadPool createPictureThreadPool() throws InterruptedException {
        ThreadManager manager = 
            Platform.getInstance().getThreadManager();
        ClassLoader contextLoader = getClass().getClassLoader();
        String namePrefix = "PictureLoader-";
        int priority = 3;
        boolean daemon = true;
        int minThreadCount = 2;
        int maxThreadCount = Integer.MAX_VALUE;
        int idleTimeout = 60000;
        DefaultThreadPool pool = 
            new DefaultThreadPool(manager, namePrefix, priority, daemon, 
                                  contextLoader, minThreadCount, maxThreadCount, 
                                  idleTimeout);
        return pool;
    }
    
    /**
     * Unlike the other lazy getters, a failure here is rethrown unchecked instead of being logged,
     * so callers outside initView see the exception. The field stays null, so the next call
     * retries.
     */
    protected MediaTableEntryPool getTableEntryPool() {
        if (tableEntryPool == null) {
            synchronized(this) {
                if (tableEntryPool == null) {
                    try {
                        setTableEntryPool(
                                          MediaManagerPlugin.getInstance()
                                          .getMediaTableEntryPool());
                    } catch(Exception e) {
                        // The cause is kept inside the unchecked wrapper, because this method
                        // declares no checked exceptions.
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return tableEntryPool;
    }
    
    protected void setTableEntryPool(MediaTableEntryPool tableEntryPool) {
        this.tableEntryPool = tableEntryPool;
    }

    public ToolGroup getTableHeaderPopupMenuGroup() {
        return tableHeaderPopupMenuGroup;
    }

    public void setTableHeaderPopupMenuGroup(ToolGroup tableHeaderPopupMenuGroup) {
        this.tableHeaderPopupMenuGroup = tableHeaderPopupMenuGroup;
    }

    public ToolGroup getShowHideColumnMenuGroup() {
        return showHideColumnMenuGroup;
    }

    public void setShowHideColumnMenuGroup(ToolGroup showHideColumnMenuGroup) {
        this.showHideColumnMenuGroup = showHideColumnMenuGroup;
    }
}
