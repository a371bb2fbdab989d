/*
 * Builds this plugin's registration data in code. The constructor runs initPluginDescriptor, which
 * sets the plugin's identity and entry class, declares one extension point, and then adds the
 * extensions that the create methods return. Each create method returns a new DefaultExtension
 * whose DefaultConfigNode names a class and carries child values. Tool extensions describe menu
 * bars, toolbars, menus, menu items and a separator. ToolProvider extensions tie one group, given
 * by extension id, to a list of tool ids. All of these links are plain strings, so each id a
 * provider names must exactly match some extension's setId value.
 */
package com.peltadex.studio.plugin;

import com.dravivik.util.DefaultConfigNode;
import com.dravivik.util.DefaultExtension;
import com.dravivik.util.DefaultExtensionPoint;
import com.dravivik.util.DefaultPluginDescriptor;
import com.dravivik.util.tooling.TMenu;
import com.dravivik.util.tooling.TMenuBar;
import com.dravivik.util.tooling.TToolBar;
import com.dravivik.util.tooling.TToolSeparator;
import com.dravivik.util.tooling.Tool;
import com.dravivik.util.tooling.ToolProvider;

/**
 * A Wax Monster Plugin Descriptor.
 */
public class PeltaDexPluginDescriptor extends DefaultPluginDescriptor {
	/**
	 * Fixed serial id for the serialized form of this descriptor; it only needs to change if that
	 * form must stop being compatible.
	 */
	private static final long serialVersionUID = -8668676399224817787L;
	
	/**
	 * Ids of this plugin's own Tool extensions. Each one is used twice: as the extension's setId
	 * and as its "name" child. The File and MidiMapper providers refer to these ids, so a renamed
	 * value must stay the same in both places.
	 */
	private static final String ID_PELTADEX_MENUITEM_FILENEW ="PeltaDex_MenuItem_FileNew";
	private static final String ID_PELTADEX_MENUITEM_FILEOPEN ="PeltaDex_MenuItem_FileOpen";
	private static final String ID_PELTADEX_MENUITEM_FILESAVE ="PeltaDex_MenuItem_FileSave";
	private static final String ID_PELTADEX_MENUITEM_FILESAVEAS ="PeltaDex_MenuItem_FileSaveAs";
	private static final String ID_PELTADEX_MENUITEM_IMPORTSTUDIO ="PeltaDex_MenuItem_ImportStudio";
	private static final String ID_PELTADEX_MENUITEM_EXPORTSTUDIO ="PeltaDex_MenuItem_ExportStudio";
	private static final String ID_PELTADEX_MENUITEM_MIDIMAPPER ="PeltaDex_MenuItem_MidiMapper";
	
	/**
	 * Ids of the two bare group extensions. The menu bar and toolbar providers point their "group"
	 * node at these ids through setExtension.
	 */
	private static final String ID_WAXLAB_MENUBAR_GROUP ="WaxLab_MenuBar_Group";
	private static final String ID_WAXLAB_TOOLBAR_GROUP ="WaxLab_ToolBar_Group";
	
	/**
	 * The preferences page id is used only as an extension id. The WaxLab provider ids are each
	 * set on exactly one ToolProvider extension.
	 */
	private static final String ID_PREFERENCESPAGE_PELTADEX ="PreferencesPage_PeltaDex";
	private static final String ID_WAXLAB_TOOLPROVIDER_MENUBAR ="WaxLab_ToolProvider_MenuBar";
	private static final String ID_WAXLAB_TOOLPROVIDER_TOOLBAR ="WaxLab_ToolProvider_ToolBar";
	/**
	 * Ids of the three menus. The literal strings in the menu bar provider's tools list repeat
	 * these values, so changing a value here also means changing those literals.
	 */
	private static final String ID_WAXLAB_MENU_FILE ="WaxLab_Menu_File";
	private static final String ID_WAXLAB_MENU_EDIT ="WaxLab_Menu_Edit";
	private static final String ID_WAXLAB_MENU_TOOLS ="WaxLab_Menu_Tools";
	/**
	 * Ids of the providers that fill the File, Edit and Tools menus. Each provider's group node
	 * references the matching menu id, not a group extension.
	 */
	private static final String ID_WAXLAB_TOOLPROVIDER_MENU_FILE_GROUP ="WaxLab_ToolProvider_Menu_File_Group";
	private static final String ID_WAXLAB_TOOLPROVIDER_MENU_EDIT_GROUP ="WaxLab_ToolProvider_Menu_Edit_Group";
	private static final String ID_WAXLAB_TOOLPROVIDER_MENU_TOOLS_GROUP ="WaxLab_ToolProvider_Menu_Tools_Group";
	
	/**
	 * Provider and separator ids for the MidiMapper addition to a toolbar group that this
	 * descriptor does not create.
	 */
	private static final String ID_PELTADEX_TOOLPROVIDER_MIDIMAPPER ="PeltaDex_ToolProvider_MidiMapper";
	private static final String ID_TOOLBARSEPARATOR_WAXSTUDIO_MIDIMAPPER ="ToolBarSeparator_WaxStudio_MidiMapper";
	
	/**
	 * Construct a new Plugin Descriptor.
	 */
	public PeltaDexPluginDescriptor() {
		// initialize all plugin properties
		initPluginDescriptor();
	}

	/**
	 * Runs from the constructor, so every instance is fully filled before the constructor returns.
	 * It is protected, so a subclass can change what gets registered.
	 */
	protected void initPluginDescriptor() {
		// This id string equals the fully qualified name of PeltaDexPlugin in this package, while
		// setPluginClassName below receives the class object itself.
		setId("com.peltadex.studio.plugin.PeltaDexPlugin");
		setVersion("1.0.0");
		setName("Wax Monster Plugin");
		// Tooltip and description are set to null on purpose, not to empty strings. The extension
		// point below leaves its description null in the same way.
		setTooltip(null);
		setDescription(null);
		// Autostart is off.
		setAutostart(false);
		// Passes a Class rather than a name string, so renaming or moving PeltaDexPlugin is
		// checked at compile time.
		setPluginClassName(PeltaDexPlugin.class);
		// add extension point to plugin
		addExtensionPoint(createPeltaDexTemplateExtensionPoint());
		// add extensions to plugin -------------------------------------------
		// add preferences component
		addExtension(createPreferencesPage_PeltaDex());
		// add menu / toolbar groups as extension
		addExtension(createWaxLab_MenuBar_Group());
		// The bare TToolBar group that the toolbar provider references.
		addExtension(createWaxLab_ToolBar_Group());
		// add menu / toolbar tools components
		addExtension(createWaxLab_Menu_File());
		// The Edit and Tools menus are built the same way as File and differ only in id, text and
		// priority.
		addExtension(createWaxLab_Menu_Edit());
		// Menu priorities descend from File (200.4546) to Edit (180.2342) to Tools (60.223), which
		// matches the order of the menu bar tools list.
		addExtension(createWaxLab_Menu_Tools());
		// add tool providers
		addExtension(createWaxLab_ToolProvider_MenuBar());
		// Providers are added before the menu items they name. Nothing in this method checks that
		// a referenced id was already added, so the order of these calls does not decide whether
		// the references link up.
		addExtension(createWaxLab_ToolProvider_ToolBar());
		// These three providers fill the menus. Each one uses a menu id as its group.
		addExtension(createWaxLab_ToolProvider_Menu_File_Group());
		addExtension(createWaxLab_ToolProvider_Menu_Edit_Group());
		addExtension(createWaxLab_ToolProvider_Menu_Tools_Group());
		// add tools (like menuitems)
		addExtension(createPeltaDex_MenuItem_FileNew());
		// The six File items are added in the same order in which the File provider lists them,
		// leaving out its separator literals.
		addExtension(createPeltaDex_MenuItem_FileOpen());
		addExtension(createPeltaDex_MenuItem_FileSave());
		addExtension(createPeltaDex_MenuItem_FileSaveAs());
		addExtension(createPeltaDex_MenuItem_ImportStudio());
		// Export is the last File item. Its priority of 683.557785 is the lowest of the six.
		addExtension(createPeltaDex_MenuItem_ExportStudio());
		
		// The MidiMapper provider, its item and its separator work as one unit and are added
		// together.
		addExtension(createPeltaDex_ToolProvider_MidiMapper());
		addExtension(createPeltaDex_MenuItem_MidiMapper());
		// The separator's id must match the second entry in the MidiMapper provider's tools list.
		addExtension(createToolBarSeparator_WaxStudio_MidiMapper());
	}

	/**
	 * Declares an extension point, not an extension. Other extensions would target it with
	 * setExtensionPointId using the id below. None of the extensions in this class target it.
	 */
	protected DefaultExtensionPoint createPeltaDexTemplateExtensionPoint() {
		// declaring own PeltaDex extension point
		DefaultExtensionPoint extensionPoint = new DefaultExtensionPoint();
		// This id follows the same package-style form as the plugin id and the tooling extension
		// point ids used in this class.
		extensionPoint.setId("com.peltadex.studio.plugin.PeltaDexTemplate");
		extensionPoint.setName("PeltaDexTemplate Extension-Point");
		extensionPoint.setDescription(null);
		return extensionPoint;
	}
	
	/**
	 * Registers PeltaDexPreferencesPage as a preferences page. The config children give its id,
	 * label, icon, tooltip and priority.
	 */
	protected DefaultExtension createPreferencesPage_PeltaDex() {
		// Wax Monster preferences page
		DefaultExtension extension = new DefaultExtension();
		// This extension targets a workbench extension point, unlike the tooling ones below.
		extension.setExtensionPointId("com.dravivik.util.workbench.PreferencesPage");
		extension.setId(ID_PREFERENCESPAGE_PELTADEX);
		DefaultConfigNode config = new DefaultConfigNode();
		// The page class is given as a Class object. Its settings come from the child nodes added
		// after this call.
		config.setClassName(PeltaDexPreferencesPage.class);
		// The parentId child is set to an empty string.
		config.addChild("parentId", "");
		// This "id" child is a separate value from the extension id set above.
		config.addChild("id", "preferences.peltadex");
		config.addChild("name", "Wax Monster");
		// This addChild overload takes a third argument. All icon children in this class pass
		// "icon" there.
		config.addChild("icon", "/com/peltadex/studio/plugin/icons/peltadex_icon16.png", "icon");
		config.addChild("tooltip", "Wax Monster preferences");
		// Priority is a double. 900.78838 is close to the File item priorities, but it is a
		// separate value.
		config.addChild("priority", 900.78838);
		extension.setConfigNode(config);
		return extension;
	}
	
	/**
	 * A bare group: it has only a TMenuBar class and no children. Everything inside it is supplied
	 * by the menu bar provider.
	 */
	protected DefaultExtension createWaxLab_MenuBar_Group() {
		// create menubar group
		DefaultExtension extension = new DefaultExtension();
		// Group, menu, item and separator extensions all target the Tool extension point. Only
		// providers target ToolProvider.
		extension.setExtensionPointId("com.dravivik.util.tooling.Tool");
		extension.setId(ID_WAXLAB_MENUBAR_GROUP);
		DefaultConfigNode config = new DefaultConfigNode();
		config.setClassName(TMenuBar.class);
		extension.setConfigNode(config);
		return extension;
	}
	
	/**
	 * Same shape as the menu bar group, with TToolBar as the class.
	 */
	protected DefaultExtension createWaxLab_ToolBar_Group() {
		// create toolbar group
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId("com.dravivik.util.tooling.Tool");
		extension.setId(ID_WAXLAB_TOOLBAR_GROUP);
		DefaultConfigNode config = new DefaultConfigNode();
		config.setClassName(TToolBar.class);
		extension.setConfigNode(config);
		return extension;
	}
	
	/**
	 * A TMenu tool whose "name" repeats its extension id. "text" is the visible label, and
	 * "preferred" is set to true.
	 */
	protected DefaultExtension createWaxLab_Menu_File() {
		// create default menubar component (File menu)
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId("com.dravivik.util.tooling.Tool");
		extension.setId(ID_WAXLAB_MENU_FILE);
		DefaultConfigNode config = new DefaultConfigNode();
		config.setClassName(TMenu.class);
		// Sets the priority. Its relation to the Edit and Tools priorities is noted where the
		// menus are added.
		config.addChild("priority", 200.4546);
		config.addChild("name", ID_WAXLAB_MENU_FILE);
		config.addChild("text", "File");
		// All three menus pass true here. No other extension in this class sets a "preferred"
		// child.
		config.addChild("preferred", true);
		extension.setConfigNode(config);
		return extension;
	}
	
	protected DefaultExtension createWaxLab_Menu_Edit() {
		// create default menubar component (Edit menu)
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId("com.dravivik.util.tooling.Tool");
		extension.setId(ID_WAXLAB_MENU_EDIT);
		DefaultConfigNode config = new DefaultConfigNode();
		config.setClassName(TMenu.class);
		config.addChild("priority", 180.2342);
		config.addChild("name", ID_WAXLAB_MENU_EDIT);
		config.addChild("text", "Edit");
		config.addChild("preferred", true);
		extension.setConfigNode(config);
		return extension;
	}
	
	protected DefaultExtension createWaxLab_Menu_Tools() {
		// create default menubar component (Tools menu)
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId("com.dravivik.util.tooling.Tool");
		extension.setId(ID_WAXLAB_MENU_TOOLS);
		DefaultConfigNode config = new DefaultConfigNode();
		config.setClassName(TMenu.class);
		config.addChild("priority", 60.223);
		config.addChild("name", ID_WAXLAB_MENU_TOOLS);
		config.addChild("text", "Tools");
		config.addChild("preferred", true);
		extension.setConfigNode(config);
		return extension;
	}
	
	/**
	 * Provider structure used by every provider in this class. A ToolProvider node gets a "group"
	 * child that points at one extension by id, and a "tools" child typed Tool[] that holds
	 * extension ids added one at a time.
	 */
	protected DefaultExtension createWaxLab_ToolProvider_MenuBar() {
		// add menubar group and components
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId("com.dravivik.util.tooling.ToolProvider");
		extension.setId(ID_WAXLAB_TOOLPROVIDER_MENUBAR);
		DefaultConfigNode configProvider = new DefaultConfigNode();
		configProvider.setClassName(ToolProvider.class);
		DefaultConfigNode configProviderGroup = new DefaultConfigNode();
		configProviderGroup.setName("group");
		// setExtension stores a reference to an extension id, not a class. This points the
		// provider at the TMenuBar group.
		configProviderGroup.setExtension(ID_WAXLAB_MENUBAR_GROUP);
		configProvider.addChild(configProviderGroup);
		DefaultConfigNode configProviderTools = new DefaultConfigNode();
		configProviderTools.setName("tools");
		// The Tool[] class marks this node as holding a list of tools, not a single class.
		configProviderTools.setClassName(Tool[].class);
		// The first three entries are literals whose text equals the File, Edit and Tools menu
		// constants.
		configProviderTools.addExtension("WaxLab_Menu_File");
		configProviderTools.addExtension("WaxLab_Menu_Edit");
		configProviderTools.addExtension("WaxLab_Menu_Tools");
		// The Window and Help menu ids are not extensions created in this class.
		configProviderTools.addExtension("Menu_Window");
		configProviderTools.addExtension("Menu_Help");
		// add separate monitor placeholder menubar item
		configProviderTools.addExtension("MonitorTray_Separator");
		configProviderTools.addExtension("SystemTray_Group");
		configProvider.addChild(configProviderTools);
		extension.setConfigNode(configProvider);
		return extension;
	}
	
	/**
	 * Adds Undo and Redo to the TToolBar group. The Edit menu provider lists the same two ids, so
	 * one tool id appears under two providers.
	 */
	protected DefaultExtension createWaxLab_ToolProvider_ToolBar() {
		// add toolbar group and components
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId("com.dravivik.util.tooling.ToolProvider");
		extension.setId(ID_WAXLAB_TOOLPROVIDER_TOOLBAR);
		DefaultConfigNode configProvider = new DefaultConfigNode();
		configProvider.setClassName(ToolProvider.class);
		// add groups to provider
		DefaultConfigNode configProviderGroup = new DefaultConfigNode();
		configProviderGroup.setName("group");
		// Points at the bare toolbar group created earlier.
		configProviderGroup.setExtension(ID_WAXLAB_TOOLBAR_GROUP);
		configProvider.addChild(configProviderGroup);
		DefaultConfigNode configProviderTools = new DefaultConfigNode();
		configProviderTools.setName("tools");
		configProviderTools.setClassName(Tool[].class);
		// Both ids are literals and are not registered by this class.
		configProviderTools.addExtension("MenuItem_Undo");
		configProviderTools.addExtension("MenuItem_Redo");
		configProvider.addChild(configProviderTools);
		extension.setConfigNode(configProvider);
		return extension;
	}
	
	/**
	 * Fills the File menu. Its group is the TMenu extension itself, so a menu acts as the group
	 * for its items.
	 */
	protected DefaultExtension createWaxLab_ToolProvider_Menu_File_Group() {
		// add File menubar group components
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId("com.dravivik.util.tooling.ToolProvider");
		extension.setId(ID_WAXLAB_TOOLPROVIDER_MENU_FILE_GROUP);
		DefaultConfigNode configProvider = new DefaultConfigNode();
		configProvider.setClassName(ToolProvider.class);
		DefaultConfigNode configProviderGroup = new DefaultConfigNode();
		configProviderGroup.setName("group");
		// reference app specific menubar group
		configProviderGroup.setExtension(ID_WAXLAB_MENU_FILE);
		configProvider.addChild(configProviderGroup);
		DefaultConfigNode configProviderTools = new DefaultConfigNode();
		configProviderTools.setName("tools");
		configProviderTools.setClassName(Tool[].class);
		// Order of entries: New and Open, a separator, Save and Save As, a separator, then Import
		// and Export.
		configProviderTools.addExtension(ID_PELTADEX_MENUITEM_FILENEW);
		configProviderTools.addExtension(ID_PELTADEX_MENUITEM_FILEOPEN);
		// The separator ids are literals, and this class does not create them.
		configProviderTools.addExtension("MenuSeparator_File_01");
		configProviderTools.addExtension(ID_PELTADEX_MENUITEM_FILESAVE);
		configProviderTools.addExtension(ID_PELTADEX_MENUITEM_FILESAVEAS);
		configProviderTools.addExtension("MenuSeparator_File_02");
		configProviderTools.addExtension(ID_PELTADEX_MENUITEM_IMPORTSTUDIO);
		configProviderTools.addExtension(ID_PELTADEX_MENUITEM_EXPORTSTUDIO);
		configProvider.addChild(configProviderTools);
		extension.setConfigNode(configProvider);
		return extension;
	}
	
	/**
	 * Fills the Edit menu. Every tool id in this list is a literal string, and none of them is
	 * registered by this descriptor.
	 */
	protected DefaultExtension createWaxLab_ToolProvider_Menu_Edit_Group() {
		// add Edit menubar group components
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId("com.dravivik.util.tooling.ToolProvider");
		extension.setId(ID_WAXLAB_TOOLPROVIDER_MENU_EDIT_GROUP);
		DefaultConfigNode configProvider = new DefaultConfigNode();
		configProvider.setClassName(ToolProvider.class);
		DefaultConfigNode configProviderGroup = new DefaultConfigNode();
		configProviderGroup.setName("group");
		// reference app specific menubar group
		configProviderGroup.setExtension(ID_WAXLAB_MENU_EDIT);
		configProvider.addChild(configProviderGroup);
		DefaultConfigNode configProviderTools = new DefaultConfigNode();
		configProviderTools.setName("tools");
		configProviderTools.setClassName(Tool[].class);
		configProviderTools.addExtension("MenuItem_Undo");
		configProviderTools.addExtension("MenuItem_Redo");
		// The separator numbering continues from File (01, 02) to Edit (03, 04), so every
		// separator id stays distinct.
		configProviderTools.addExtension("MenuSeparator_Edit_03");
		configProviderTools.addExtension("MenuItem_Object_Cut");
		configProviderTools.addExtension("MenuItem_Object_Copy");
		configProviderTools.addExtension("MenuItem_Object_Paste");
		configProviderTools.addExtension("MenuSeparator_Edit_04");
		configProviderTools.addExtension("MenuItem_Object_Remove");
		configProvider.addChild(configProviderTools);
		extension.setConfigNode(configProvider);
		return extension;
	}
	
	/**
	 * Fills the Tools menu with two tool ids that this class refers to only as literal strings.
	 */
	protected DefaultExtension createWaxLab_ToolProvider_Menu_Tools_Group() {
		// add Tools menubar group components
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId("com.dravivik.util.tooling.ToolProvider");
		extension.setId(ID_WAXLAB_TOOLPROVIDER_MENU_TOOLS_GROUP);
		DefaultConfigNode configProvider = new DefaultConfigNode();
		configProvider.setClassName(ToolProvider.class);
		DefaultConfigNode configProviderGroup = new DefaultConfigNode();
		configProviderGroup.setName("group");
		// reference app specific menubar group
		configProviderGroup.setExtension(ID_WAXLAB_MENU_TOOLS);
		configProvider.addChild(configProviderGroup);
		DefaultConfigNode configProviderTools = new DefaultConfigNode();
		configProviderTools.setName("tools");
		configProviderTools.setClassName(Tool[].class);
		// reference application app specific tools
		configProviderTools.addExtension("InfectionUpdateManager");
		configProviderTools.addExtension("UserRegistryPanel");
		configProvider.addChild(configProviderTools);
		extension.setConfigNode(configProvider);
		return extension;
	}
	
	/**
	 * Each menu item follows one pattern. It has an action class nested in PeltaDexExtensions,
	 * "name" equal to its id, a label, an icon, a priority and a tooltip.
	 */
	protected DefaultExtension createPeltaDex_MenuItem_FileNew() {
		// add File / New menuitem
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId("com.dravivik.util.tooling.Tool");
		extension.setId(ID_PELTADEX_MENUITEM_FILENEW);
		DefaultConfigNode config = new DefaultConfigNode();
		// The action class is passed as a Class object, so the binding is checked at compile time.
		config.setClassName(PeltaDexExtensions.FileNewAction.class);
		config.addChild("name", ID_PELTADEX_MENUITEM_FILENEW);
		config.addChild("text", "New Project...");
		config.addChild("icon", "/com/peltadex/studio/plugin/icons/peltadex_new_icon16.gif", "icon");
		// 910.343465 is the highest of the File item priorities. The values then descend:
		// 900.345565, 890.77755, 889.43345, 684.6634 and 683.557785.
		config.addChild("priority", 910.343465);
		config.addChild("tooltip", "New studio project...");
		extension.setConfigNode(config);
		return extension;
	}
	
	/**
	 * Open follows New, and its priority is about 10 lower.
	 */
	protected DefaultExtension createPeltaDex_MenuItem_FileOpen() {
		// add File / Open menuitem
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId("com.dravivik.util.tooling.Tool");
		extension.setId(ID_PELTADEX_MENUITEM_FILEOPEN);
		DefaultConfigNode config = new DefaultConfigNode();
		config.setClassName(PeltaDexExtensions.FileOpenAction.class);
		config.addChild("name", ID_PELTADEX_MENUITEM_FILEOPEN);
		config.addChild("text", "Open Project...");
		config.addChild("icon", "/com/peltadex/studio/plugin/icons/peltadex_open_icon16.gif", "icon");
		config.addChild("priority", 900.345565);
		config.addChild("tooltip", "Open studio project...");
		extension.setConfigNode(config);
		return extension;
	}
	
	/**
	 * Save and Save As, below, use the same icon path and differ in label, action class and
	 * priority.
	 */
	protected DefaultExtension createPeltaDex_MenuItem_FileSave() {
		// add File / Save menuitem
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId("com.dravivik.util.tooling.Tool");
		extension.setId(ID_PELTADEX_MENUITEM_FILESAVE);
		DefaultConfigNode config = new DefaultConfigNode();
		config.setClassName(PeltaDexExtensions.FileSaveAction.class);
		config.addChild("name", ID_PELTADEX_MENUITEM_FILESAVE);
		config.addChild("text", "Save Project");
		config.addChild("icon", "/com/peltadex/studio/plugin/icons/peltadex_save_icon16.gif", "icon");
		// 890.77755 sits just above Save As at 889.43345, which keeps the pair adjacent.
		config.addChild("priority", 890.77755);
		config.addChild("tooltip", "Save studio project...");
		extension.setConfigNode(config);
		return extension;
	}
	
	/**
	 * Uses FileSaveAsAction, a separate class from Save.
	 */
	protected DefaultExtension createPeltaDex_MenuItem_FileSaveAs() {
		// add File / Save As menuitem
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId("com.dravivik.util.tooling.Tool");
		extension.setId(ID_PELTADEX_MENUITEM_FILESAVEAS);
		DefaultConfigNode config = new DefaultConfigNode();
		config.setClassName(PeltaDexExtensions.FileSaveAsAction.class);
		config.addChild("name", ID_PELTADEX_MENUITEM_FILESAVEAS);
		config.addChild("text", "Save Project as...");
		config.addChild("icon", "/com/peltadex/studio/plugin/icons/peltadex_save_icon16.gif", "icon");
		config.addChild("priority", 889.43345);
		config.addChild("tooltip", "Save studio project as...");
		extension.setConfigNode(config);
		return extension;
	}
	
	/**
	 * Import and Export take their icons from a dravivik workbench resource path, not from this
	 * plugin's icon folder.
	 */
	protected DefaultExtension createPeltaDex_MenuItem_ImportStudio() {
		// add File / Import studio menuitem
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId("com.dravivik.util.tooling.Tool");
		extension.setId(ID_PELTADEX_MENUITEM_IMPORTSTUDIO);
		DefaultConfigNode config = new DefaultConfigNode();
		config.setClassName(PeltaDexExtensions.ImportStudioAction.class);
		config.addChild("name", ID_PELTADEX_MENUITEM_IMPORTSTUDIO);
		config.addChild("text", "Import Project...");
		config.addChild("icon", "/com/dravivik/util/workbench/icons/import_wiz.gif", "icon");
		// 684.6634 puts Import about 205 below Save As, and the File provider inserts a separator
		// between them.
		config.addChild("priority", 684.6634);
		config.addChild("tooltip", "Import studio project from zip file...");
		extension.setConfigNode(config);
		return extension;
	}
	
	/**
	 * Export follows Import. Its priority is about 1.1 lower.
	 */
	protected DefaultExtension createPeltaDex_MenuItem_ExportStudio() {
		// add File / Export studio menuitem
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId("com.dravivik.util.tooling.Tool");
		extension.setId(ID_PELTADEX_MENUITEM_EXPORTSTUDIO);
		DefaultConfigNode config = new DefaultConfigNode();
		config.setClassName(PeltaDexExtensions.ExportStudioAction.class);
		config.addChild("name", ID_PELTADEX_MENUITEM_EXPORTSTUDIO);
		config.addChild("text", "Export Project...");
		config.addChild("icon", "/com/dravivik/util/workbench/icons/export_wiz.gif", "icon");
		config.addChild("priority", 683.557785);
		config.addChild("tooltip", "Export studio project to zip file...");
		extension.setConfigNode(config);
		return extension;
	}
	
	/**
	 * Adds the MidiMapper item and a separator to "WaxStudioView_ToolBar_Group". That group id is
	 * not one of the two groups this class creates.
	 */
	protected DefaultExtension createPeltaDex_ToolProvider_MidiMapper() {
		// add midimapper component to studio view
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId("com.dravivik.util.tooling.ToolProvider");
		extension.setId(ID_PELTADEX_TOOLPROVIDER_MIDIMAPPER);
		DefaultConfigNode configProvider = new DefaultConfigNode();
		configProvider.setClassName(ToolProvider.class);
		DefaultConfigNode configProviderGroup = new DefaultConfigNode();
		configProviderGroup.setName("group");
		// The target group is given as a literal string. It is the only provider group in this
		// class that is not an ID_ constant.
		configProviderGroup.setExtension("WaxStudioView_ToolBar_Group");
		configProvider.addChild(configProviderGroup);
		DefaultConfigNode configProviderTools = new DefaultConfigNode();
		configProviderTools.setName("tools");
		configProviderTools.setClassName(Tool[].class);
		// Both entries use constants, so they stay in step with the item and separator extensions
		// built below.
		configProviderTools.addExtension(ID_PELTADEX_MENUITEM_MIDIMAPPER);
		configProviderTools.addExtension(ID_TOOLBARSEPARATOR_WAXSTUDIO_MIDIMAPPER);
		configProvider.addChild(configProviderTools);
		extension.setConfigNode(configProvider);
		return extension;
	}
	
	/**
	 * A toolbar item that runs MidiMapperAction. Its label and its tooltip are the same text.
	 */
	protected DefaultExtension createPeltaDex_MenuItem_MidiMapper() {
		// add MidiMapper toggle menuitem
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId("com.dravivik.util.tooling.Tool");
		extension.setId(ID_PELTADEX_MENUITEM_MIDIMAPPER);
		DefaultConfigNode config = new DefaultConfigNode();
		config.setClassName(PeltaDexExtensions.MidiMapperAction.class);
		config.addChild("name", ID_PELTADEX_MENUITEM_MIDIMAPPER);
		config.addChild("text", "Midi Mapping Mode");
		// The icon comes from a resource path outside this plugin's icon folder.
		config.addChild("icon", "/com/peltadex/midi/common/icons/midi_mapping_icon16.png", "icon");
		// 149.7455567 is just above the separator's 148.5445, and the provider lists the item
		// before the separator.
		config.addChild("priority", 149.7455567);
		config.addChild("tooltip", "Midi Mapping Mode");
		extension.setConfigNode(config);
		return extension;
	}
	
	/**
	 * A TToolSeparator that has only a priority child and no name, text or icon.
	 */
	protected DefaultExtension createToolBarSeparator_WaxStudio_MidiMapper() {
		// toolbar extension item (for seperation of midimapper and studio view)
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId("com.dravivik.util.tooling.Tool");
		extension.setId(ID_TOOLBARSEPARATOR_WAXSTUDIO_MIDIMAPPER);
		DefaultConfigNode config = new DefaultConfigNode();
		config.setClassName(TToolSeparator.class);
		// Kept about 1.2 below the MidiMapper item's priority.
		config.addChild("priority", 148.5445);
		extension.setConfigNode(config);
		return extension;
	}

}
