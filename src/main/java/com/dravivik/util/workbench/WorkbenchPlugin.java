package com.dravivik.util.workbench;

import com.dravivik.util.Extension;
import com.dravivik.util.ExtensionPoint;
import com.dravivik.util.Platform;
import com.dravivik.util.Plugin;
import com.dravivik.util.Preferences;
import com.dravivik.util.PreferencesRegistry;

import java.awt.Component;
import java.beans.beancontext.BeanContext;
import java.beans.beancontext.BeanContextSupport;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * The workbench plugin: declares the points ViewProvider, Perspective and PreferencesPage, opens
 * the main window with the first perspective when it starts (the descriptor says autostart), and
 * restores the views that were open at the last exit once the platform has started.
 */
public class WorkbenchPlugin extends Plugin {

	private static final Logger logger = Logger.getLogger(WorkbenchPlugin.class.getName());

	public static final String WORKBENCH_PLUGIN_ID = "com.dravivik.util.workbench.plugin";

	public static final String POINT_VIEW_PROVIDER = "com.dravivik.util.workbench.ViewProvider";
	public static final String POINT_PERSPECTIVE = "com.dravivik.util.workbench.Perspective";
	public static final String POINT_PREFERENCES_PAGE = "com.dravivik.util.workbench.PreferencesPage";

	/** Preferences key of the workbench session, and the keys inside. */
	static final String PREFERENCES_WORKBENCH = "workbench";
	static final String KEY_VIEWS = "views";
	static final String KEY_VIEW_PROVIDER_ID = "viewProviderId";

	static final String ID_MENU_WINDOW = "Menu_Window";

	private final BeanContextSupport perspectives = new BeanContextSupport();
	private final List<ViewProvider> viewProviders = new ArrayList<ViewProvider>();
	private final List<PreferencesPage> preferencesPages = new ArrayList<PreferencesPage>();

	private DefaultWorkbench workbench;

	public WorkbenchPlugin() {
	}

	public static WorkbenchPlugin getInstance() {
		return (WorkbenchPlugin) Platform.getInstance().getPlugin(WORKBENCH_PLUGIN_ID);
	}

	// plugin

	/**
	 * Opens the main window on the event thread and waits for it; the open views of the last
	 * session come back in a post-startup hook.
	 */
	@Override
	protected void startup() {
		super.startup();
		runOnEventThread(new Runnable() {
			public void run() {
				openWorkbench();
			}
		});
		getPlatform().addPostStartupHook(new Thread(new Runnable() {
			public void run() {
				runOnEventThread(new Runnable() {
					public void run() {
						restoreViews();
					}
				});
			}
		}, "WorkbenchRestore"));
	}

	@Override
	protected void shutdown() {
		super.shutdown();
		final DefaultWorkbench wb = workbench;
		if (wb != null) {
			workbench = null;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					wb.dispose();
				}
			});
		}
	}

	@Override
	protected void extensionAvailable(ExtensionPoint point, Extension x) {
		super.extensionAvailable(point, x);
		String pointId = point.getId();
		try {
			if (POINT_VIEW_PROVIDER.equals(pointId)) {
				Object obj = getExtensionInstance(x);
				if (obj instanceof ViewProvider) {
					synchronized (viewProviders) {
						viewProviders.add((ViewProvider) obj);
					}
					if (workbench != null) {
						updateWindowMenu();
					}
				} else {
					logger.warning("Invalid ViewProvider: " + x);
				}
			} else if (POINT_PERSPECTIVE.equals(pointId)) {
				final Object obj = getExtensionInstance(x);
				if (obj instanceof Perspective) {
					perspectives.add(obj);
					if (workbench != null && workbench.getPerspective() == null && obj instanceof DefaultPerspective) {
						runOnEventThread(new Runnable() {
							public void run() {
								workbench.setPerspective((DefaultPerspective) obj);
							}
						});
					}
				} else {
					logger.warning("Invalid Perspective: " + x);
				}
			} else if (POINT_PREFERENCES_PAGE.equals(pointId)) {
				Object obj = getExtensionInstance(x);
				if (obj instanceof PreferencesPage) {
					synchronized (preferencesPages) {
						preferencesPages.add((PreferencesPage) obj);
					}
				} else {
					logger.warning("Invalid PreferencesPage: " + x);
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	// perspectives and views

	/**
	 * @return the perspectives of the Perspective point
	 */
	public BeanContext getPerspectives() {
		return perspectives;
	}

	/**
	 * @return the view provider whose "id" property is that id, or null
	 */
	public ViewProvider getViewProvider(String id) {
		synchronized (viewProviders) {
			for (ViewProvider p : viewProviders) {
				if (id != null && id.equals(p.getId())) {
					return p;
				}
			}
		}
		return null;
	}

	/** @return the view providers, highest priority first */
	ViewProvider[] getViewProviders() {
		ViewProvider[] ps;
		synchronized (viewProviders) {
			ps = viewProviders.toArray(new ViewProvider[viewProviders.size()]);
		}
		Arrays.sort(ps, (a, b) -> Double.compare(b.getPriority(), a.getPriority()));
		return ps;
	}

	/** @return the preferences pages */
	PreferencesPage[] getPreferencesPages() {
		synchronized (preferencesPages) {
			return preferencesPages.toArray(new PreferencesPage[preferencesPages.size()]);
		}
	}

	/** @return the main window, or null before it is open */
	Workbench getWorkbench() {
		return workbench;
	}

	/**
	 * Opens the main window with the first perspective. Runs on the event thread.
	 */
	void openWorkbench() {
		if (workbench != null) {
			return;
		}
		updateWindowMenu();
		workbench = new DefaultWorkbench(this);
		for (Object p : perspectives.toArray()) {
			if (p instanceof DefaultPerspective) {
				workbench.setPerspective((DefaultPerspective) p);
				break;
			}
		}
		workbench.getFrame().setVisible(true);
	}

	/** Lists the view providers in the Window menu. */
	private void updateWindowMenu() {
		try {
			Object menu = getPlatform().getExtensionInstance(ID_MENU_WINDOW);
			if (menu instanceof WorkbenchExtensions.WindowMenu) {
				((WorkbenchExtensions.WindowMenu) menu).setViewProviders(getViewProviders());
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Opens the preferences dialog with every page and waits until it is closed.
	 */
	void showPreferencesDialog(Component parent) {
		PreferencesDialog dialog = new PreferencesDialog(parent, getPreferencesPages());
		dialog.setVisible(true);
	}

	// session

	/**
	 * Stores the views shown in the perspective, each with its provider's saveView, for
	 * {@link #restoreViews()} at the next start. Views that no provider created are not stored.
	 */
	void saveViews() throws Exception {
		Workbench wb = workbench;
		if (wb == null || !(wb.getPerspective() instanceof DefaultPerspective)) {
			return;
		}
		PreferencesRegistry registry = getPlatform().getPreferencesRegistry();
		Preferences wbPrefs = registry.getPreferences(PREFERENCES_WORKBENCH);
		if (wbPrefs == null) {
			wbPrefs = registry.createPreferences(PREFERENCES_WORKBENCH);
		}
		Object old = wbPrefs.getObject(KEY_VIEWS);
		if (old instanceof String[]) {
			for (String key : (String[]) old) {
				registry.removePreferences(key);
			}
		}
		List<String> keys = new ArrayList<String>();
		View[] views = ((DefaultPerspective) wb.getPerspective()).getViews();
		for (View view : views) {
			ViewProvider provider = view.viewProvider;
			if (provider == null || provider.getId() == null) {
				continue;
			}
			String key = PREFERENCES_WORKBENCH + ".view." + keys.size();
			try {
				Preferences prefs = registry.createPreferences(key);
				prefs.setObject(KEY_VIEW_PROVIDER_ID, provider.getId());
				provider.saveView(view, prefs);
				registry.savePreferences(prefs);
				keys.add(key);
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
				registry.removePreferences(key);
			}
		}
		wbPrefs.setObject(KEY_VIEWS, keys.toArray(new String[keys.size()]));
		registry.savePreferences(wbPrefs);
	}

	/**
	 * Shows again the views stored by {@link #saveViews()}. Runs on the event thread.
	 */
	void restoreViews() {
		Workbench wb = workbench;
		Perspective perspective = (wb == null) ? null : wb.getPerspective();
		if (perspective == null) {
			return;
		}
		PreferencesRegistry registry = getPlatform().getPreferencesRegistry();
		Preferences wbPrefs = registry.getPreferences(PREFERENCES_WORKBENCH);
		Object keys = (wbPrefs == null) ? null : wbPrefs.getObject(KEY_VIEWS);
		if (!(keys instanceof String[])) {
			return;
		}
		for (String key : (String[]) keys) {
			try {
				Preferences prefs = registry.getPreferences(key);
				if (prefs == null) {
					continue;
				}
				ViewProvider provider = getViewProvider((String) prefs.getObject(KEY_VIEW_PROVIDER_ID));
				if (provider == null) {
					logger.warning("No view provider for the stored view " + key);
					continue;
				}
				View view = provider.loadView(prefs);
				if (view != null) {
					perspective.addView(view);
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	/**
	 * Exits the program from the main window: stores the open views, closes them (a view may
	 * cancel this), closes the window and shuts the platform down.
	 */
	void exit(DefaultWorkbench wb) {
		try {
			saveViews();
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		Perspective perspective = wb.getPerspective();
		if (perspective instanceof DefaultPerspective) {
			for (View view : ((DefaultPerspective) perspective).getViews()) {
				if (!view.close()) {
					return;
				}
			}
		}
		wb.dispose();
		workbench = null;
		Thread exit = new Thread(new Runnable() {
			public void run() {
				try {
					getPlatform().shutdown();
				} finally {
					System.exit(0);
				}
			}
		}, "WorkbenchExit");
		exit.start();
	}

	/**
	 * Runs on the event thread and waits for it.
	 */
	static void runOnEventThread(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (InvocationTargetException e) {
			logger.log(Level.SEVERE, e.getMessage(), e.getCause());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
