/*
 * Builds the whole workbench plugin configuration in memory when the descriptor is constructed:
 * identity and plugin class, three extension points, then extensions that other descriptors refer
 * to by id. Nearly every extension is a tool on the tooling plugin's tool point, made by
 * createTool with a config node holding the class, a name equal to the id, optional text and
 * tooltip, and a priority. Selection tools and separators are thin variants of createTool. The
 * Help menu gets its About item through a separate tool-provider extension, and the platform page
 * goes to the workbench's own preferences-page point.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.DefaultConfigNode;
import com.dravivik.util.DefaultExtension;
import com.dravivik.util.DefaultExtensionPoint;
import com.dravivik.util.DefaultPluginDescriptor;
import com.dravivik.util.tooling.TMenu;
import com.dravivik.util.tooling.TSeparator;
import com.dravivik.util.tooling.Tool;
import com.dravivik.util.tooling.ToolProvider;
import com.dravivik.util.tooling.ToolingPlugin;

/**
 * Declares the {@link WorkbenchPlugin} (started at boot), its extension points, and the tools and
 * the preferences page that other descriptors name by id: Undo/Redo, the object actions and
 * separators of the Edit menus, the File separators, the Window and Help menus, the menu bar tray,
 * the Tools menu items and the top preferences page "preferences.infection".
 */
public class WorkbenchPluginDescriptor extends DefaultPluginDescriptor {

	private static final long serialVersionUID = 6093350484466017530L;

	public WorkbenchPluginDescriptor() {
		super();

		// This runs from the constructor, so an override in a subclass runs before that subclass's
		// own field initialisers.
		initPluginDescriptor();
	}

	protected void initPluginDescriptor() {
		setId(WorkbenchPlugin.WORKBENCH_PLUGIN_ID);
		setVersion("1.0.0");
		setName("Workbench Plugin");
		setTooltip(null);
		setDescription(null);
		// With autostart the plugin's startup runs at boot; it opens the main window and adds the
		// hook that restores the last session's views.
		setAutostart(true);
		setPluginClassName(WorkbenchPlugin.class);

		// These ids are the ones WorkbenchPlugin.extensionAvailable compares against to collect
		// view providers, perspectives and preferences pages.
		addExtensionPoint(createExtensionPoint(WorkbenchPlugin.POINT_VIEW_PROVIDER, "ViewProvider Extension-Point"));
		addExtensionPoint(createExtensionPoint(WorkbenchPlugin.POINT_PERSPECTIVE, "Perspective Extension-Point"));
		addExtensionPoint(createExtensionPoint(WorkbenchPlugin.POINT_PREFERENCES_PAGE, "PreferencesPage Extension-Point"));

		// Edit menu; the priorities fit between the neighbours the providers list them with
		addExtension(createTool("MenuItem_Undo", WorkbenchExtensions.UndoAction.class, "Undo", "Undo the last edit", 760.5));
		// Undo (760.5) and Redo (760.45) lie above separator 03 at 760.4, Cut, Copy and Paste lie
		// between 760.4 and separator 04 at 760.0, and Remove (759.9) lies below 760.0.
		addExtension(createTool("MenuItem_Redo", WorkbenchExtensions.RedoAction.class, "Redo", "Redo the last undone edit", 760.45));
		// in a view's tool context that has "anyObjectSelected" (the media tree and table), Cut, Copy
		// and Remove follow that property
		addExtension(createSelectionTool("MenuItem_Object_Cut", WorkbenchExtensions.CutAction.class, "Cut", "Cut the selected objects", 760.3));
		addExtension(createSelectionTool("MenuItem_Object_Copy", WorkbenchExtensions.CopyAction.class, "Copy", "Copy the selected objects", 760.2));
		// Paste is made with createTool, so it gets no enabled property; PasteAction checks
		// isPasteSupported itself when invoked.
		addExtension(createTool("MenuItem_Object_Paste", WorkbenchExtensions.PasteAction.class, "Paste", "Paste objects", 760.1));
		addExtension(createSelectionTool("MenuItem_Object_Remove", WorkbenchExtensions.RemoveAction.class, "Remove", "Remove the selected objects", 759.9));
		addExtension(createSeparator("MenuSeparator_Edit_01", 806.0));
		addExtension(createSeparator("MenuSeparator_Edit_02", 780.0));
		addExtension(createSeparator("MenuSeparator_Edit_03", 760.4));
		addExtension(createSeparator("MenuSeparator_Edit_04", 760.0));
		// File menu
		addExtension(createSeparator("MenuSeparator_File_01", 895.0));
		addExtension(createSeparator("MenuSeparator_File_02", 700.0));

		// menu bar, after File, Edit and Tools
		addExtension(createTool("Menu_Window", WorkbenchExtensions.WindowMenu.class, "Window", null, 50.0));
		// A plain TMenu; its About item comes from the tool provider below, not from this entry.
		addExtension(createTool("Menu_Help", TMenu.class, "Help", null, 40.0));
		// Priorities 30 and 20 put the glue and the tray after Window (50) and Help (40).
		addExtension(createTool("MonitorTray_Separator", WorkbenchExtensions.MenuBarGlue.class, null, null, 30.0));
		addExtension(createTool("SystemTray_Group", WorkbenchExtensions.TrayGroup.class, null, null, 20.0));
		addExtension(createTool("Workbench_MenuItem_About", WorkbenchExtensions.AboutAction.class, "About...", "About this program", 10.0));
		// Both the group id and the tool ids are extension ids declared in this descriptor.
		addExtension(createToolProvider("Workbench_ToolProvider_Menu_Help", "Menu_Help", new String[] { "Workbench_MenuItem_About" }));

		// Tools menu
		addExtension(createTool("InfectionUpdateManager", WorkbenchExtensions.UpdateManagerAction.class, "Update Manager...",
				"Show the installed plugins", 100.0));
		addExtension(createTool("UserRegistryPanel", WorkbenchExtensions.UserRegistryAction.class, "User Registries...",
				"Check a user against the user registries", 90.0));

		addExtension(createPreferencesPage_Infection());
	}

	protected DefaultExtensionPoint createExtensionPoint(String id, String name) {
		DefaultExtensionPoint point = new DefaultExtensionPoint();
		point.setId(id);
		point.setName(name);
		point.setDescription(null);
		return point;
	}

	/**
	 * Text and tooltip are added only when non-null, so separators, glue and the tray get just a
	 * name and a priority.
	 */
	protected DefaultExtension createTool(String id, Class toolClass, String text, String tooltip, double priority) {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId(ToolingPlugin.POINT_TOOL);
		// The id is the lookup key: WorkbenchPlugin fetches the Window menu with
		// getExtensionInstance("Menu_Window"), so that id must stay in step with ID_MENU_WINDOW.
		extension.setId(id);
		DefaultConfigNode config = new DefaultConfigNode();
		config.setClassName(toolClass);
		config.addChild("name", id);
		if (text != null) {
			config.addChild("text", text);
		}
		if (tooltip != null) {
			config.addChild("tooltip", tooltip);
		}
		config.addChild("priority", priority);
		extension.setConfigNode(config);
		return extension;
	}

	protected DefaultExtension createSelectionTool(String id, Class toolClass, String text, String tooltip, double priority) {
		DefaultExtension extension = createTool(id, toolClass, text, tooltip, priority);
		// Ties the tool's enabled state to the "anyObjectSelected" property of the tool context it
		// is shown in.
		extension.getConfigNode().addChild("enabledPropertyName", "anyObjectSelected");
		return extension;
	}

	protected DefaultExtension createSeparator(String id, double priority) {
		return createTool(id, TSeparator.class, null, null, priority);
	}

	protected DefaultExtension createToolProvider(String id, String groupId, String[] toolIds) {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId(ToolingPlugin.POINT_TOOL_PROVIDER);
		extension.setId(id);
		DefaultConfigNode config = new DefaultConfigNode();
		config.setClassName(ToolProvider.class);
		// The group and each tool are referenced by extension id, so the tools appear in the order
		// of toolIds.
		DefaultConfigNode group = new DefaultConfigNode();
		group.setName("group");
		group.setExtension(groupId);
		config.addChild(group);
		DefaultConfigNode tools = new DefaultConfigNode();
		tools.setName("tools");
		tools.setClassName(Tool[].class);
		for (int i = 0; i < toolIds.length; i++) {
			tools.addExtension(toolIds[i]);
		}
		config.addChild(tools);
		extension.setConfigNode(config);
		return extension;
	}

	protected DefaultExtension createPreferencesPage_Infection() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId(WorkbenchPlugin.POINT_PREFERENCES_PAGE);
		extension.setId("PreferencesPage_Infection");
		DefaultConfigNode config = new DefaultConfigNode();
		// WorkbenchPlugin keeps this instance only if it implements PreferencesPage; otherwise it
		// logs a warning and drops it.
		config.setClassName(InfectionPreferencesPage.class);
		config.addChild("parentId", "");
		config.addChild("id", "preferences.infection");
		config.addChild("name", "Infection");
		config.addChild("tooltip", "Platform preferences");
		// A priority of 1000.0 is above every tool priority declared in this descriptor.
		config.addChild("priority", 1000.0);
		extension.setConfigNode(config);
		return extension;
	}
}
