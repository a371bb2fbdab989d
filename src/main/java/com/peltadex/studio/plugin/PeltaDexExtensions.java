/*
 * Connects workbench menu actions to studio project operations. Each nested action class takes the
 * tool context and workbench from the invoking instance and passes them to a static action method.
 * That method catches and logs any Throwable. New and Open build a fresh StudioView through the
 * workbench plugin's "StudioViewProvider" and then load a template or a file into its panel. Save,
 * Save As, Export and Import act on the view that is selected in the current perspective instead.
 * Opening a file also puts it first in the recent-projects list kept in the "peltadex"
 * preferences.
 */
package com.peltadex.studio.plugin;

import com.dravivik.util.Platform;
import com.dravivik.util.Preferences;
import com.dravivik.util.PreferencesRegistry;
import com.dravivik.util.tooling.TAction;
import com.dravivik.util.tooling.ToolContext;
import com.dravivik.util.workbench.Perspective;
import com.dravivik.util.workbench.View;
import com.dravivik.util.workbench.ViewProvider;
import com.dravivik.util.workbench.Workbench;
import com.dravivik.util.workbench.WorkbenchAction;
import com.dravivik.util.workbench.WorkbenchPlugin;
import com.dravivik.util.workbench.WorkbenchToolContext;
import com.dravivik.util.workbench.WorkbenchUtilities;
import com.peltadex.midi.common.MidiMapperComponent;
import com.peltadex.studio.view.DeviceCustomizerView;
import com.peltadex.studio.view.StudioPanel;
import com.peltadex.studio.view.StudioView;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JInternalFrame;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

public class PeltaDexExtensions {

	private static final Logger logger = Logger.getLogger(PeltaDexExtensions.class.getName());

	/**
	 * Starting folder for the open dialog, shared by every open action because it is static. It
	 * stays null until a project is opened, then holds the folder one level above that project's
	 * folder.
	 */
	private static File currentDirectory = null;
	/**
	 * Created once when the class loads and reused by every MIDI mapper action, so each call shows
	 * this same component.
	 */
	private static MidiMapperComponent midiMapperComponent = new MidiMapperComponent();

	/*
		FileNewAction
	*/

	public static class FileNewAction extends WorkbenchAction {

		public void invoke(Object instance) {
			// Errors from the project operation are caught and logged inside actionFileNew, not
			// here.
			ToolContext ctx = getToolContext(instance);
			Workbench wb = getWorkbench(instance);
			actionFileNew(ctx, wb);
		}

	}

	/*
		FileOpenAction
	*/

	public static class FileOpenAction extends WorkbenchAction {

		public void invoke(Object instance) {
			ToolContext ctx = getToolContext(instance);
			Workbench wb = getWorkbench(instance);
			actionFileOpen(ctx, wb);
		}

	}

	/*
		FileSaveAction
	*/

	public static class FileSaveAction extends WorkbenchAction {

		public void invoke(Object instance) {
			ToolContext ctx = getToolContext(instance);
			Workbench wb = getWorkbench(instance);
			actionFileSave(ctx, wb);
		}

	}

	/*
		FileSaveAsAction
	*/

	public static class FileSaveAsAction extends WorkbenchAction {

		public void invoke(Object instance) {
			ToolContext ctx = getToolContext(instance);
			Workbench wb = getWorkbench(instance);
			actionFileSaveAs(ctx, wb);
		}

	}

	/*
		ExportStudioAction
	*/

	public static class ExportStudioAction extends WorkbenchAction {

		public void invoke(Object instance) {
			ToolContext ctx = getToolContext(instance);
			Workbench wb = getWorkbench(instance);
			actionExportStudio(ctx, wb);
		}

	}

	/*
		ImportStudioAction
	*/

	public static class ImportStudioAction extends WorkbenchAction {

		public void invoke(Object instance) {
			ToolContext ctx = getToolContext(instance);
			Workbench wb = getWorkbench(instance);
			actionImportStudio(ctx, wb);
		}

	}

	/*
		MidiMapperAction
	*/

	public static class MidiMapperAction extends TAction {

		public void invoke(Object instance) {
			// Unlike the workbench actions, this passes the invoking instance itself on, because
			// the mapper needs it as a Swing component to find its window.
			ToolContext ctx = getToolContext(instance);
			actionMidiMapper(instance, ctx);
		}

	}

	/*
		TemplateComparator
	*/

	protected static class TemplateComparator implements Comparator {

		/**
		 * Orders templates by falling priority, with ties broken by rising hashCode. For example,
		 * priorities 0.5 and 2.0 sort as 2.0 then 0.5. Two templates with the same priority and
		 * the same hash code compare as equal.
		 */
		public int compare(Object o1, Object o2) {
			if (o1 == o2) {
				return 0;
			}
			// Null sorts before any template.
			if (o1 == null) {
				return (o2 == null) ? 0 : -1;
			}
			if (o2 == null) {
				return (o1 == null) ? 0 : 1;
			}
			PeltaDexTemplate t1 = (PeltaDexTemplate)o1;
			PeltaDexTemplate t2 = (PeltaDexTemplate)o2;
			double p1 = t1.getPriority();
			double p2 = t2.getPriority();
			// The usual sign is reversed here, so a lower priority compares as greater and sorts
			// later.
			if (p1 < p2) {
				return 1;
			}
			if (p1 > p2) {
				return -1;
			}
			// The hashCode tiebreak gives a fixed order only as long as the templates' hash codes
			// stay the same.
			int h1 = t1.hashCode();
			int h2 = t2.hashCode();
			if (h1 < h2) {
				return -1;
			}
			if (h1 > h2) {
				return 1;
			}
			return 0;
		}

	}

	/*
		PeltaDexExtensions
	*/

	private PeltaDexExtensions() {
	}

	/**
	 * Every public action method sends errors here, so they are logged at SEVERE with their stack
	 * trace instead of reaching the workbench.
	 */
	protected static void handleException(Throwable e) {
		logger.log(Level.SEVERE, e.getMessage(), e);
	}

	// actionFileNew

	public static void actionFileNew(ToolContext ctx, Workbench wb) {
		try {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("actionFileNew: wb="+wb);
			}
			PeltaDexTemplate[] templates = PeltaDexPlugin.getInstance().getPeltaDexTemplates();
			// Sorting before the chooser is filled makes it list the highest-priority templates
			// first.
			java.util.Arrays.sort(templates, new TemplateComparator());
			Component parent = getPerspectiveComponent(wb);
			String title = "New Studio Project";
			PeltaDexTemplateChooser templateChooser = new PeltaDexTemplateChooser();
			// newStudioProject accepts a null template, in which case importStudio receives a null
			// URL.
			templateChooser.setIncludeEmptyTemplate(true);
			templateChooser.setTemplates(templates);
			templateChooser.setPreferredSize(new Dimension(400, 300));
			// If the dialog is cancelled, the action returns before any view is created.
			boolean ok = templateChooser.showDialog(parent, title);
			if (!ok) {
				return;
			}
			PeltaDexTemplate selectedTemplate = templateChooser.getSelectedTemplate();
			newStudioProject(wb, selectedTemplate);
		}
		catch (Throwable e) {
			handleException(e);
		}
	}

	/**
	 * Gives dialogs their parent component. Returns null when there is no workbench or no
	 * perspective.
	 */
	protected static Component getPerspectiveComponent(Workbench wb) {
		if (wb != null) {
			Perspective pers = wb.getPerspective();
			if (pers != null) {
				return pers.getComponent();
			}
		}
		return null;
	}

	// actionFileOpen

	public static void actionFileOpen(ToolContext ctx, Workbench wb) {
		try {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("actionFileOpen: wb="+wb);
			}
			// getPerspectiveComponent
			Component parent = getPerspectiveComponent(wb);
			// currentFile is always null here, so only currentDirectory sets where the dialog
			// starts.
			File currentFile = null;
			File file = StudioPanel.showFileOpenDialog(parent, currentDirectory, currentFile);
			if (file == null) {
				return;
			}
			// currentDirectory
			File curr = file;
			// Choosing /projects/song/peltadex.xml first moves curr to /projects/song, then to
			// /projects, which becomes the next starting folder. Choosing the folder
			// /projects/song takes only the second step, which also gives /projects.
			if (curr != null && curr.isFile()) {
				curr = curr.getParentFile(); // directory
			}
			if (curr != null) {
				curr = curr.getParentFile(); // parent
				if (curr != null) {
					currentDirectory = curr;
				}
			}
			// autoStartStudio
			boolean autoStartStudio = false;
			openStudioProject(wb, file, autoStartStudio);
		}
		catch (Throwable e) {
			handleException(e);
		}
	}

	/**
	 * Returns false and changes nothing when there is no workbench or no view can be created. A
	 * view is created even when file is null, but only a non-null file is opened and recorded as a
	 * recent project.
	 */
	protected static boolean openStudioProject(Workbench wb, File file, boolean autoStartStudio) throws Exception {
		if (wb == null) {
			return false;
		}
		StudioView studioView = createStudioView(wb);
		if (studioView == null) {
			return false;
		}
		if (file != null) {
			StudioPanel studioPanel = studioView.getStudioPanel();
			if (studioPanel != null) {
				studioPanel.openStudio(file, autoStartStudio);
			}
			rememberRecentFile(file);
		}
		return true;
	}

	/**
	 * The template resource is resolved before any view is created, so a missing resource throws
	 * IOException and leaves no empty view behind. A template without a path, or no template at
	 * all, leads to importStudio(null).
	 */
	protected static boolean newStudioProject(Workbench wb, PeltaDexTemplate template) throws Exception {
		if (wb == null) {
			return false;
		}
		String templatePath = null;
		if (template != null) {
			templatePath = template.getPath();
		}
		// studioZipURL
		URL studioZipURL = null;
		if (templatePath != null) {
			// Class.getResource treats a path without a leading "/" as relative to this class's
			// package.
			studioZipURL = PeltaDexExtensions.class.getResource(templatePath);
			if (studioZipURL == null) {
				throw new java.io.IOException("Studio project file resource not found: "+templatePath);
			}
		}
		// createStudioView
		StudioView studioView = createStudioView(wb);
		if (studioView == null) {
			return false;
		}
		// importStudio
		StudioPanel studioPanel = studioView.getStudioPanel();
		if (studioPanel != null) {
			studioPanel.importStudio(studioZipURL);
		}
		return true;
	}

	/**
	 * Returns null when the workbench plugin or the provider named "StudioViewProvider" is
	 * missing, or when the created view is not a StudioView. The view is bound to the given
	 * workbench before it is returned.
	 */
	protected static StudioView createStudioView(Workbench wb) throws Exception {
		// getWorkbenchPlugin:
		WorkbenchPlugin wbPlugin = WorkbenchUtilities.getWorkbenchPlugin();
		if (wbPlugin == null) {
			return null;
		}
		// getViewProvider:
		ViewProvider studioViewProvider = wbPlugin.getViewProvider("StudioViewProvider");
		if (studioViewProvider == null) {
			return null;
		}
		// createView:
		View newView = studioViewProvider.createView();
		// StudioView:
		if (newView != null && newView instanceof StudioView) {
			StudioView studioView = (StudioView)newView;
			studioView.setStudioWorkbench(wb);
			return studioView;
		}
		return null;
	}

	// actionFileSave

	public static void actionFileSave(ToolContext ctx, Workbench wb) {
		try {
			// The view comes from the context's selected view, not from wb. If no studio view is
			// selected, the action does nothing.
			StudioView studioView = getStudioView(ctx);
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("actionFileSave: context="+ctx+", studioView="+studioView);
			}
			if (studioView == null) {
				return;
			}
			StudioPanel studioPanel = studioView.getStudioPanel();
			studioPanel.saveStudio();
		}
		catch (Throwable e) {
			handleException(e);
		}
	}

	// actionFileSaveAs

	public static void actionFileSaveAs(ToolContext ctx, Workbench wb) {
		try {
			StudioView studioView = getStudioView(ctx);
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("actionFileSaveAs: context="+ctx+", studioView="+studioView);
			}
			if (studioView == null) {
				return;
			}
			StudioPanel studioPanel = studioView.getStudioPanel();
			studioPanel.saveStudioAs();
		}
		catch (Throwable e) {
			handleException(e);
		}
	}

	// actionExportStudio

	public static void actionExportStudio(ToolContext ctx, Workbench wb) {
		try {
			StudioView studioView = getStudioView(ctx);
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("actionExportProject: context="+ctx+", studioView="+studioView);
			}
			if (studioView == null) {
				return;
			}
			StudioPanel studioPanel = studioView.getStudioPanel();
			// Export and import use the same selected view as save. With no studio view selected,
			// both do nothing.
			studioPanel.exportStudio();
		}
		catch (Throwable e) {
			handleException(e);
		}
	}

	// actionImportStudio

	public static void actionImportStudio(ToolContext ctx, Workbench wb) {
		try {
			StudioView studioView = getStudioView(ctx);
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("actionImportProject: context="+ctx+", studioView="+studioView);
			}
			if (studioView == null) {
				return;
			}
			StudioPanel studioPanel = studioView.getStudioPanel();
			studioPanel.importStudio();
		}
		catch (Throwable e) {
			handleException(e);
		}
	}

	// actionMidiMapper

	public static void actionMidiMapper(Object instance, ToolContext ctx) {
		// The action does nothing unless the instance is a Component whose window is a
		// RootPaneContainer, such as a JFrame or JDialog. Otherwise the enclosing internal frame
		// is sent behind its siblings, and then the shared mapper is shown on that root pane
		// container.
		try {
			// window:
			Component comp = null;
			Window window = null;
			if (instance != null && instance instanceof Component) {
				comp = (Component)instance;
				window = SwingUtilities.getWindowAncestor(comp);
			}
			if (window == null) {
				return;
			}
			// rootPaneContainer:
			RootPaneContainer rootPaneContainer = null;
			if (window instanceof RootPaneContainer) {
				rootPaneContainer = (RootPaneContainer)window;
			}
			if (rootPaneContainer == null) {
				return;
			}
			// sendStudioPanelToBack:
			sendStudioPanelToBack(comp);
			// showMidiMapper:
			midiMapperComponent.showMidiMapper(rootPaneContainer);
		}
		catch (Throwable e) {
			handleException(e);
		}
	}

	/**
	 * Walks up the parent chain and sends only the first JInternalFrame it finds to the back.
	 * Returns false when comp is not inside one, for example a button placed directly in a JFrame.
	 */
	protected static boolean sendStudioPanelToBack(Component comp) {
		while (comp != null) {
			if (comp instanceof JInternalFrame) {
				JInternalFrame frame = (JInternalFrame)comp;
				frame.toBack();
				return true;
			}
			comp = comp.getParent();
		}
		return false;
	}

	// StudioView

	public static StudioView getStudioView(ToolContext ctx) {
		// A selected StudioView is returned as is, and a selected DeviceCustomizerView gives the
		// studio view it reports. Any other view, or a context that is not a WorkbenchToolContext,
		// gives null.
		if (ctx != null && ctx instanceof WorkbenchToolContext) {
			WorkbenchToolContext wtc = (WorkbenchToolContext)ctx;
			Workbench wb = wtc.getWorkbench();
			if (wb != null) {
				Perspective pers = wb.getPerspective();
				if (pers != null) {
					View view = pers.getSelectedView();
					if (view != null) {
						if (view instanceof StudioView) {
							return (StudioView)view;
						}
						else if (view instanceof DeviceCustomizerView) {
							DeviceCustomizerView dcv = (DeviceCustomizerView)view;
							return dcv.getStudioView();
						}
					}
				}
			}
		}
		return null;
	}

	// PeltaDexPreferences

	protected static void rememberRecentFile(File file) throws Exception {
		// Rebuilds the recent list with the opened file first, then the earlier entries in their
		// order, skipping nulls and duplicates and stopping at getMaxRecentProjects. For example,
		// with max 3 and an old list [b, a, c], opening a gives [a, b, c]. With an old list [b, c,
		// d], opening a gives [a, b, c] and drops d. A max of 0 or less empties the list.
		PreferencesRegistry registry = Platform.getInstance().getPreferencesRegistry();
		Preferences peltaDexPrefs = registry.getPreferences("peltadex");
		// Without the "peltadex" preferences nothing is recorded. The method logs a warning and
		// returns without throwing, so the open still counts as successful.
		if (peltaDexPrefs == null) {
			logger.log(Level.WARNING, "PeltaDexPreferences not available: peltadex");
			return;
		}
		PeltaDexPreferences peltaDexPreferences = PeltaDexPreferencesPage.getPeltaDexPreferences(peltaDexPrefs);
		if (peltaDexPreferences != null) {
			int maxPaths = peltaDexPreferences.getMaxRecentProjects();
			ArrayList pathList = new ArrayList();
			HashSet pathSet = new HashSet();
			// currently opened project:
			if (file != null) {
				String path = file.getPath();
				if (path != null && pathList.size() < maxPaths) {
					if (pathSet.add(path)) {
						pathList.add(path);
					}
				}
			}
			// recent projects:
			String[] recentPaths = peltaDexPreferences.getRecentProjectPaths();
			if (recentPaths != null) {
				for (int i = 0; i < recentPaths.length; i++) {
					String path = recentPaths[i];
					if (path != null && pathList.size() < maxPaths) {
						if (pathSet.add(path)) {
							pathList.add(path);
						}
					}
				}
			}
			// save preferences:
			recentPaths = (String[])pathList.toArray(new String[pathList.size()]);
			peltaDexPreferences.setRecentProjectPaths(recentPaths);
			// The new list is written into the preferences and then saved through the registry
			// every time this method runs.
			PeltaDexPreferencesPage.setPeltaDexPreferences(peltaDexPreferences, peltaDexPrefs);
			registry.savePreferences(peltaDexPrefs);
		}
	}

}
