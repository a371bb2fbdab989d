/*
 * Decides at startup which studio project to open and whether to auto-start it, combining a file
 * supplied by PeltaDexMain with the "peltadex" preferences. When a project is chosen, it disables
 * the manual load view and registers a post-startup hook. That hook later finds a workbench
 * through the registered perspectives and opens the project. startupPeltaDex writes
 * projectFileToLoad and autoStartStudio, and postStartupPeltaDex reads them, so startup must run
 * before the hook. Templates contributed to the template extension point are gathered into a list
 * that both writers and readers lock on.
 */
package com.peltadex.studio.plugin;

import com.dravivik.util.Extension;
import com.dravivik.util.ExtensionPoint;
import com.dravivik.util.Platform;
import com.dravivik.util.Plugin;
import com.dravivik.util.Preferences;
import com.dravivik.util.PreferencesRegistry;
import com.dravivik.util.workbench.Perspective;
import com.dravivik.util.workbench.Workbench;
import com.dravivik.util.workbench.WorkbenchUtilities;
import com.peltadex.studio.view.StudioViewProvider;

import java.beans.beancontext.BeanContext;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PeltaDexPlugin extends Plugin {
    private static final Logger logger = Logger.getLogger(PeltaDexPlugin.class.getName());

    public static final String PELTADEX_PLUGIN_ID = "com.peltadex.studio.plugin.PeltaDexPlugin";

    public static final String POINT_PELTADEX_TEMPLATE = "com.peltadex.studio.plugin.PeltaDexTemplate";

    /**
     * List handed to the class preloader when preloading is enabled.
     */
    private List preloadedClasses = new ArrayList();

    private File projectFileToLoad = null;

    private boolean autoStartStudio = false;

    private List peltaDexTemplates = new ArrayList();

    /**
     * Wrapped in a Thread and registered as a platform post-startup hook, so the project opens
     * only after startup has finished.
     */
    protected class PostStartup implements Runnable {
        @Override
        public void run() {
            postStartupPeltaDex();
        }
    }

    /**
     * Looks the plug-in up by PELTADEX_PLUGIN_ID, and the cast throws if a different plug-in type
     * is registered under that id.
     */
    public static PeltaDexPlugin getInstance() throws Exception {
        return (PeltaDexPlugin)Platform.getInstance().getPlugin(PELTADEX_PLUGIN_ID);
    }

    /**
     * Constructs a new plug-in.
     */
    public PeltaDexPlugin() {}

    /**
     * Plug-in initialization
     */
    @Override
    protected void startup() {
        super.startup();

        startupPeltaDex();
    }

    @Override
    protected void shutdown() {
        super.shutdown();
    }

    @Override
    protected void extensionAvailable(ExtensionPoint point, Extension x) {
        super.extensionAvailable(point, x);

        String pointId = point.getId();
        // Only template contributions are handled here, and the early return keeps them out of the
        // generic info log below.
        if (POINT_PELTADEX_TEMPLATE.equals(pointId)) {
            try {
                Object obj = getExtensionInstance(x);
                if (obj instanceof PeltaDexTemplate) {
                    PeltaDexTemplate template = (PeltaDexTemplate)obj;
                    // The same lock guards the copy in getPeltaDexTemplates, since extensions
                    // may arrive while templates are being read.
                    synchronized (peltaDexTemplates) {
                        peltaDexTemplates.add(template);
                    }

                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine("PeltaDexTemplate: "+template);
                    }
                } else {
                    // Contributions of any other type are logged and not stored.
                    logger.warning("Invalid PeltaDexTemplate class: "+obj.getClass().getName());
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }

            return;
        }

        logger.info("extensionAvailable: "+x);
    }

    @Override
    protected void extensionUnavailable(ExtensionPoint point, Extension x) {
        super.extensionUnavailable(point, x);

        logger.info("extensionUnavailable: "+x);
    }

    protected void startupPeltaDex() {
        try {
            // Get preferences
            boolean preloadClasses = true;

            PeltaDexMain peltaDexMain = PeltaDexMain.getInstance();
            projectFileToLoad = peltaDexMain.getProjectFileToLoad();
            // Only the default-project branch below can turn auto-start on, so a file passed in
            // through PeltaDexMain never auto-starts.
            autoStartStudio = false;

            PeltaDexPreferences peltaDexPreferences = null;

            PreferencesRegistry registry = Platform.getInstance().getPreferencesRegistry();
            try {
                Preferences peltaDexPrefs = registry.getPreferences("peltadex");
                peltaDexPreferences = PeltaDexPreferencesPage.getPeltaDexPreferences(peltaDexPrefs);
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }

            // none means no project will be opened at startup, which leaves the manual load view
            // enabled and registers no hook.
            boolean none = (projectFileToLoad == null);
            if (peltaDexPreferences != null) {
                preloadClasses = peltaDexPreferences.isPreloadClasses();

                boolean loadDefaultProject = peltaDexPreferences.isLoadDefaultProject();
                // A project file already supplied by PeltaDexMain takes precedence, so the
                // default project is only chosen when none was given.
                if (loadDefaultProject && projectFileToLoad == null) {
                    none = false;

                    File defProjectFile = null;
                    int defaultProjectType =peltaDexPreferences.getDefaultProjectType();
                    // Type 0 opens nothing, type 1 leaves no file chosen, type 3 uses the
                    // configured path, and any other value uses the first recent path. For
                    // example, type 3 with a blank path yields no file while none stays false.
                    switch (defaultProjectType) {
                    case 0:
                        none = true;
                        break;

                    case 1:
                        break;

                    case 3:
                        {
                            String path = peltaDexPreferences.getDefaultProjectPath();
                            if (path != null && path.trim().length()>0) {
                                defProjectFile = new File(path);
                            }
                        }
                        break;

                    default:
                        {
                            String[] recentPaths = peltaDexPreferences.getRecentProjectPaths();
                            if (recentPaths != null && recentPaths.length > 0) {
                                String path = recentPaths[0];
                                if (path != null && path.trim().length()>0) {
                                    defProjectFile = new File(path);
                                }
                            }
                        }
                        break;
                    }

                    // Auto-start is taken from preferences only when a default file was actually
                    // found.
                    if (defProjectFile != null) {
                        projectFileToLoad = defProjectFile;
                        autoStartStudio = peltaDexPreferences.isAutoStartDefaultProject();
                    }
                }
            }

            // Disable the Manual Load View
            if (!none) {
                StudioViewProvider.setLoadViewDisabled(true);

                // The hook is registered whenever none is false, even if no file was chosen, and
                // postStartupPeltaDex then skips the open because projectFileToLoad is null.
                Thread hook = new Thread(new PostStartup(), "WaxLabPlugin");
                Platform.getInstance().addPostStartupHook(hook);
            }

            logger.info("preloadClasses: "+preloadClasses);
            if (preloadClasses) {
                PeltaDexClassPreloader preloader = new PeltaDexClassPreloader();
                // Preloading runs regardless of whether a project will be opened.
                preloader.preloadClasses(preloadedClasses);
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    protected void postStartupPeltaDex() {
        try {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("postStartupPeltaDex...");
            }

            // This is null when no file was supplied and the default-project logic chose none, and
            // in that case nothing is opened.
            if (projectFileToLoad != null) {
                // Get workbench
                Workbench workbench = null;
                workbench = lookupPeltaDexWorkbench();
                if (workbench == null) {
                    logger.warning("Workbench not available!");
                    return;
                }

                // The workbench, the file and the auto-start flag decided during startup are all
                // handed over here.
                PeltaDexExtensions.openStudioProject(workbench, projectFileToLoad, autoStartStudio);
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Returns the workbench of the first Perspective in the platform's perspective context that
     * has one, skipping nulls and non-perspectives, and returns null if none is found.
     */
    protected Workbench lookupPeltaDexWorkbench() throws Exception {
        Workbench workbench = null;

        BeanContext perspectives = WorkbenchUtilities.getWorkbenchPlugin().getPerspectives();

        Iterator i = perspectives.iterator();
        while (i.hasNext()) {
            Object obj = i.next();

            if (obj == null || !(obj instanceof Perspective)) {
                continue;
            }

            Perspective pers = (Perspective)obj;
            workbench = pers.getWorkbench();
            if (workbench != null) {
                break;
            }
        }

        return workbench;
    }

    public PeltaDexTemplate[] getPeltaDexTemplates() {
        synchronized (peltaDexTemplates) {
            // Copying under the same lock used by extensionAvailable gives callers a fresh array
            // that later contributions do not change.
            return (PeltaDexTemplate[])peltaDexTemplates.toArray(new PeltaDexTemplate[peltaDexTemplates.size()]);
        }
    }
}
