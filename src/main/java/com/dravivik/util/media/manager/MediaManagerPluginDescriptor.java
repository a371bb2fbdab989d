/*
 * Builds the plugin descriptor for a media manager. When an instance is constructed, it records
 * the plugin identity, declares scanner and analyzer extension points, and registers a preferences
 * page, a view, and the containers and tools behind the view's toolbars and popup menus. Each
 * create method builds one DefaultExtension around a DefaultConfigNode and hands it back to
 * initPluginDescriptor, which adds it. Extensions refer to one another only by id strings: the
 * view names its containers, and each ToolProvider names one container as its group plus an
 * ordered list of tool ids. A tool named by several lists is one shared extension.
 */
package com.dravivik.util.media.manager;

import com.dravivik.util.DefaultConfigNode;
import com.dravivik.util.DefaultExtension;
import com.dravivik.util.DefaultExtensionPoint;
import com.dravivik.util.DefaultPluginDescriptor;
import com.dravivik.util.tooling.TMenu;
import com.dravivik.util.tooling.TPopupMenu;
import com.dravivik.util.tooling.TSeparator;
import com.dravivik.util.tooling.TToolBar;
import com.dravivik.util.tooling.TToolSeparator;
import com.dravivik.util.tooling.Tool;
import com.dravivik.util.tooling.ToolProvider;

/**
 * All registration happens inside the constructor, so every instance is fully populated before any
 * caller can see it. Each create method is protected and is reached through initPluginDescriptor,
 * so a subclass can override one to replace a single extension. The replacement must keep the same
 * id, because groups, views and tool lists find it by that string and nothing else.
 */
public class MediaManagerPluginDescriptor extends DefaultPluginDescriptor {

	/**
	 * Changing this value makes streams written with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 7365282100671973578L;
	
	/**
	 * These values are extension ids, and references to them are matched by string. No two
	 * extensions may share a value, and each constant named in a tools list must equal the id its
	 * create method registers.
	 */
	private static final String ID_MEDIAMANAGERVIEWPROVIDER										= "MediaManagerViewProvider";
	/**
	 * The seven _Group ids each name a container extension. Apart from setId in its own create
	 * method, each one is used twice: once as the target of a child of the view node, and once as
	 * the group of exactly one ToolProvider. Changing a value here therefore moves both links
	 * together, and nothing else in this class needs to be edited.
	 */
	private static final String ID_MEDIAMANAGER_CRATELOADBAR_GROUP								= "MediaManager_CrateLoadBar_Group";
	private static final String ID_MEDIAMANAGER_CRATEPOPUPMENU_GROUP							= "MediaManager_CratePopupMenu_Group";
	private static final String ID_MEDIAMANAGER_CRATETOOLBAR_GROUP								= "MediaManager_CrateToolBar_Group";
	private static final String ID_MEDIAMANAGER_ENTRYPOPUPMENU_GROUP							= "MediaManager_EntryPopupMenu_Group";
	private static final String ID_MEDIAMANAGER_ENTRYTOOLBAR_GROUP								= "MediaManager_EntryToolBar_Group";
	/**
	 * This value has no _Group suffix, and the extension it names is built from
	 * MediaManagerExtensions.ShowHideTableColumnMenu with its own text, icon and priority. It is
	 * not a bare TToolBar or TPopupMenu container, even though the view links to it the same way
	 * it links to the containers above.
	 */
	private static final String ID_MEDIAMANAGER_SHOWHIDETABLECOLUMNMENU						= "MediaManager_ShowHideTableColumnMenu";
	private static final String ID_MEDIAMANAGER_TABLECORNERPOPUPMENU_GROUP						= "MediaManager_TableCornerPopupMenu_Group";
	private static final String ID_MEDIAMANAGER_TABLEHEADERPOPUPMENU_GROUP						= "MediaManager_TableHeaderPopupMenu_Group";
	/**
	 * Each ToolProvider id is used only by setId in its own create method. No group node, tools
	 * list or view child in this class refers to any of them, so changing one of these values
	 * breaks no link inside this descriptor.
	 */
	private static final String ID_MEDIAMANAGER_TOOLPROVIDER_CRATEINSERTTOOLSMENU01			= "MediaManager_ToolProvider_CrateInsertToolsMenu01";
	private static final String ID_MEDIAMANAGER_TOOLPROVIDER_CRATELOADBAR01						= "MediaManager_ToolProvider_CrateLoadBar01";
	private static final String ID_MEDIAMANAGER_TOOLPROVIDER_CRATEMORETOOLSMENU01				= "MediaManager_ToolProvider_CrateMoreToolsMenu01";
	private static final String ID_MEDIAMANAGER_TOOLPROVIDER_CRATEPOPUPMENU01					= "MediaManager_ToolProvider_CratePopupMenu01";
	private static final String ID_MEDIAMANAGER_TOOLPROVIDER_CRATETOOLBAR01						= "MediaManager_ToolProvider_CrateToolBar01";
	private static final String ID_MEDIAMANAGER_TOOLPROVIDER_ENTRYMORETOOLSMENU01				= "MediaManager_ToolProvider_EntryMoreToolsMenu01";
	private static final String ID_MEDIAMANAGER_TOOLPROVIDER_ENTRYPOPUPMENU01					= "MediaManager_ToolProvider_EntryPopupMenu01";
	private static final String ID_MEDIAMANAGER_TOOLPROVIDER_ENTRYTOOLBAR01					= "MediaManager_ToolProvider_EntryToolBar01";
	private static final String ID_MEDIAMANAGER_TOOLPROVIDER_TABLECORNERPOPUPMENU01				= "MediaManager_ToolProvider_TableCornerPopupMenu01";
	private static final String ID_MEDIAMANAGER_TOOLPROVIDER_TABLEHEADERPOPUPMENU01				= "MediaManager_ToolProvider_TableHeaderPopupMenu01";
	private static final String ID_MEDIAMANAGER_TOOLPROVIDER_TABLELAYOUTTOOLS01					= "MediaManager_ToolProvider_TableLayoutTools01";
	/**
	 * Several MenuItem ids appear in two tools lists, and each such id stands for one shared
	 * extension. These are crate Move Up and Move Down, the four new-crate items, LoadCrates,
	 * Play, entry Move Up and Move Down, and every table popup item. Any change made in one of
	 * these create methods therefore shows in both lists.
	 */
	private static final String ID_MENUITEM_MEDIAMANAGER_ADDREMOTERESOURCE						= "MenuItem_MediaManager_AddRemoteResource";
	private static final String ID_MENUITEM_MEDIAMANAGER_ADVANCEDSEARCH							= "MenuItem_MediaManager_AdvancedSearch";
	private static final String ID_MENUITEM_MEDIAMANAGER_ANALYZE								= "MenuItem_MediaManager_Analyze";
	private static final String ID_MENUITEM_MEDIAMANAGER_APPLYTABLESORTINGORDER					= "MenuItem_MediaManager_ApplyTableSortingOrder";
	private static final String ID_MENUITEM_MEDIAMANAGER_COPYPATH								= "MenuItem_MediaManager_CopyPath";
	private static final String ID_MENUITEM_MEDIAMANAGER_CRATECONVERT							= "MenuItem_MediaManager_CrateConvert";
	private static final String ID_MENUITEM_MEDIAMANAGER_CRATEMOVEDOWN							= "MenuItem_MediaManager_CrateMoveDown";
	private static final String ID_MENUITEM_MEDIAMANAGER_CRATEMOVEUP							= "MenuItem_MediaManager_CrateMoveUp";
	private static final String ID_MENUITEM_MEDIAMANAGER_CRATEPROPERTIES						= "MenuItem_MediaManager_CrateProperties";
	private static final String ID_MENUITEM_MEDIAMANAGER_CRATEREFRESH							= "MenuItem_MediaManager_CrateRefresh";
	private static final String ID_MENUITEM_MEDIAMANAGER_DECREASESELECTEDUSERRATING				= "MenuItem_MediaManager_DecreaseSelectedUserRating";
	private static final String ID_MENUITEM_MEDIAMANAGER_DETECTDUPLICATES						= "MenuItem_MediaManager_DetectDuplicates";
	private static final String ID_MENUITEM_MEDIAMANAGER_ENTRYMOVEDOWN							= "MenuItem_MediaManager_EntryMoveDown";
	private static final String ID_MENUITEM_MEDIAMANAGER_ENTRYMOVEUP							= "MenuItem_MediaManager_EntryMoveUp";
	private static final String ID_MENUITEM_MEDIAMANAGER_ENTRYPROPERTIES						= "MenuItem_MediaManager_EntryProperties";
	private static final String ID_MENUITEM_MEDIAMANAGER_EXPORTCRATEFILE						= "MenuItem_MediaManager_ExportCrateFile";
	private static final String ID_MENUITEM_MEDIAMANAGER_IMPORTCRATEFILE						= "MenuItem_MediaManager_ImportCrateFile";
	private static final String ID_MENUITEM_MEDIAMANAGER_INCREASESELECTEDUSERRATING				= "MenuItem_MediaManager_IncreaseSelectedUserRating";
	private static final String ID_MENUITEM_MEDIAMANAGER_LAYOUTTABLETOFITVALUES					= "MenuItem_MediaManager_LayoutTableToFitValues";
	private static final String ID_MENUITEM_MEDIAMANAGER_LAYOUTTABLETOFITWINDOW					= "MenuItem_MediaManager_LayoutTableToFitWindow";
	private static final String ID_MENUITEM_MEDIAMANAGER_LOADCRATES								= "MenuItem_MediaManager_LoadCrates";
	private static final String ID_MENUITEM_MEDIAMANAGER_M3UEXPORT								= "MenuItem_MediaManager_M3uExport";
	private static final String ID_MENUITEM_MEDIAMANAGER_NEWDEFAULTCRATE						= "MenuItem_MediaManager_NewDefaultCrate";
	private static final String ID_MENUITEM_MEDIAMANAGER_NEWDIRECTORYCRATE						= "MenuItem_MediaManager_NewDirectoryCrate";
	private static final String ID_MENUITEM_MEDIAMANAGER_NEWFILECRATE							= "MenuItem_MediaManager_NewFileCrate";
	private static final String ID_MENUITEM_MEDIAMANAGER_NEWREMOTECRATE							= "MenuItem_MediaManager_NewRemoteCrate";
	private static final String ID_MENUITEM_MEDIAMANAGER_OPEN									= "MenuItem_MediaManager_Open";
	private static final String ID_MENUITEM_MEDIAMANAGER_OPENLOCATION							= "MenuItem_MediaManager_OpenLocation";
	private static final String ID_MENUITEM_MEDIAMANAGER_PLAY									= "MenuItem_MediaManager_Play";
	private static final String ID_MENUITEM_MEDIAMANAGER_RELOCATE								= "MenuItem_MediaManager_Relocate";
	private static final String ID_MENUITEM_MEDIAMANAGER_REMOVEMISSING							= "MenuItem_MediaManager_RemoveMissing";
	private static final String ID_MENUITEM_MEDIAMANAGER_RESCAN									= "MenuItem_MediaManager_Rescan";
	private static final String ID_MENUITEM_MEDIAMANAGER_RESETTABLESORTINGORDER					= "MenuItem_MediaManager_ResetTableSortingOrder";
	private static final String ID_MENUITEM_MEDIAMANAGER_SAVE									= "MenuItem_MediaManager_Save";
	private static final String ID_MENUITEM_MEDIAMANAGER_SAVEAS									= "MenuItem_MediaManager_SaveAs";
	private static final String ID_MENUITEM_MEDIAMANAGER_SERATOEXPORT							= "MenuItem_MediaManager_SeratoExport";
	private static final String ID_MENUITEM_MEDIAMANAGER_SERATOLOAD								= "MenuItem_MediaManager_SeratoLoad";
	private static final String ID_MENUITEM_MEDIAMANAGER_SHOWTABLEEXPORTWIZARD					= "MenuItem_MediaManager_ShowTableExportWizard";
	private static final String ID_MENUITEM_MEDIAMANAGER_SHOWTABLEFONTDIALOG					= "MenuItem_MediaManager_ShowTableFontDialog";
	/**
	 * Four of the five Menu ids also serve as the group of a ToolProvider. Each of those is an
	 * entry in an outer list and a container for an inner one: CrateInsertTools, CrateMoreTools,
	 * EntryMoreTools and TableLayoutTools. PlayWith is listed as an entry only.
	 */
	private static final String ID_MENU_MEDIAMANAGER_CRATEINSERTTOOLS							= "Menu_MediaManager_CrateInsertTools";
	private static final String ID_MENU_MEDIAMANAGER_CRATEMORETOOLS								= "Menu_MediaManager_CrateMoreTools";
	private static final String ID_MENU_MEDIAMANAGER_ENTRYMORETOOLS								= "Menu_MediaManager_EntryMoreTools";
	private static final String ID_MENU_MEDIAMANAGER_PLAYWITH									= "Menu_MediaManager_PlayWith";
	private static final String ID_MENU_MEDIAMANAGER_TABLELAYOUTTOOLS							= "Menu_MediaManager_TableLayoutTools";
	/**
	 * The PopupMenuSeparator ids name TSeparator extensions, and they are placed only in popup
	 * menus or TMenu submenus. EntryMorePopupMenu01 sits inside the entry More... submenu, not in
	 * the entry popup itself.
	 */
	private static final String ID_POPUPMENUSEPARATOR_MEDIAMANAGER_CRATEPOPUPMENU01				= "PopupMenuSeparator_MediaManager_CratePopupMenu01";
	private static final String ID_POPUPMENUSEPARATOR_MEDIAMANAGER_CRATEPOPUPMENU015			= "PopupMenuSeparator_MediaManager_CratePopupMenu015";
	private static final String ID_POPUPMENUSEPARATOR_MEDIAMANAGER_CRATEPOPUPMENU02				= "PopupMenuSeparator_MediaManager_CratePopupMenu02";
	private static final String ID_POPUPMENUSEPARATOR_MEDIAMANAGER_CRATEPOPUPMENU03				= "PopupMenuSeparator_MediaManager_CratePopupMenu03";
	private static final String ID_POPUPMENUSEPARATOR_MEDIAMANAGER_ENTRYMOREPOPUPMENU01			= "PopupMenuSeparator_MediaManager_EntryMorePopupMenu01";
	private static final String ID_POPUPMENUSEPARATOR_MEDIAMANAGER_ENTRYPOPUPMENU00				= "PopupMenuSeparator_MediaManager_EntryPopupMenu00";
	private static final String ID_POPUPMENUSEPARATOR_MEDIAMANAGER_ENTRYPOPUPMENU01				= "PopupMenuSeparator_MediaManager_EntryPopupMenu01";
	private static final String ID_POPUPMENUSEPARATOR_MEDIAMANAGER_ENTRYPOPUPMENU02				= "PopupMenuSeparator_MediaManager_EntryPopupMenu02";
	private static final String ID_POPUPMENUSEPARATOR_MEDIAMANAGER_TABLEHEADERPOPUPMENU01		= "PopupMenuSeparator_MediaManager_TableHeaderPopupMenu01";
	private static final String ID_POPUPMENUSEPARATOR_MEDIAMANAGER_TABLEHEADERPOPUPMENU02		= "PopupMenuSeparator_MediaManager_TableHeaderPopupMenu02";
	/**
	 * Used only by setId in createPreferencesPage_MediaManager. No tools list or view child refers
	 * to it, so its value only has to stay unique.
	 */
	private static final String ID_PREFERENCESPAGE_MEDIAMANAGER									= "PreferencesPage_MediaManager";
	/**
	 * The ToolBarSeparator ids name TToolSeparator extensions placed in TToolBar lists. The
	 * numeric suffix exists only inside the id string. The one value each separator stores in its
	 * config node is its priority.
	 */
	private static final String ID_TOOLBARSEPARATOR_MEDIAMANAGER_CRATELOADBAR00					= "ToolBarSeparator_MediaManager_CrateLoadBar00";
	private static final String ID_TOOLBARSEPARATOR_MEDIAMANAGER_CRATETOOLBAR00					= "ToolBarSeparator_MediaManager_CrateToolBar00";
	private static final String ID_TOOLBARSEPARATOR_MEDIAMANAGER_CRATETOOLBAR01					= "ToolBarSeparator_MediaManager_CrateToolBar01";
	private static final String ID_TOOLBARSEPARATOR_MEDIAMANAGER_CRATETOOLBAR02					= "ToolBarSeparator_MediaManager_CrateToolBar02";
	private static final String ID_TOOLBARSEPARATOR_MEDIAMANAGER_CRATETOOLBAR03					= "ToolBarSeparator_MediaManager_CrateToolBar03";
	private static final String ID_TOOLBARSEPARATOR_MEDIAMANAGER_ENTRYTOOLBAR01					= "ToolBarSeparator_MediaManager_EntryToolBar01";
	private static final String ID_TOOLBARSEPARATOR_MEDIAMANAGER_ENTRYTOOLBAR03					= "ToolBarSeparator_MediaManager_EntryToolBar03";
	private static final String ID_TOOLBARSEPARATOR_MEDIAMANAGER_ENTRYTOOLBAR04					= "ToolBarSeparator_MediaManager_EntryToolBar04";
	
	/**
	 * initPluginDescriptor runs during construction. An override in a subclass therefore executes
	 * before that subclass's own field initializers and must not rely on them.
	 */
	public MediaManagerPluginDescriptor() {
		// This is the only call to initPluginDescriptor in this class. The no-argument constructor
		// is the only one declared, so every instance is populated with the same identity, points
		// and extensions.
		initPluginDescriptor();
	}

	/**
	 * Sets identity and metadata, declares the two extension points, then adds every extension.
	 * Extensions are added in blocks by UI region: view and groups, crate toolbar and popup, crate
	 * submenus, load bar, entry toolbar and popup, entry submenu, then the table header and corner
	 * popups. Every constant a tools list names must have its create method called here, or that
	 * list refers to an id with no extension behind it.
	 */
	protected void initPluginDescriptor() {
		// The plugin id is a fixed string in the package namespace and does not depend on the
		// class name. Moving or renaming this class therefore leaves the id unchanged.
		setId                   ( "com.dravivik.util.media.manager.plugin" );
		setVersion              ( "1.0.0" );
		setName                 ( "Space-Killer Media Manager" );
		// Tooltip and description are passed as null explicitly, just as both extension points
		// below pass null for their descriptions.
		setTooltip              ( null );
		setDescription          ( null );
		setAutostart            ( false );
		// The plugin class is given as a class literal, so renaming MediaManagerPlugin is caught
		// at compile time. Every link between extensions in this class is a string instead, and
		// gets no such check.
		setPluginClassName      ( MediaManagerPlugin.class );

		// Both points are declared before any extension is added. No extension created in this
		// class targets either of them. Every extension here goes to the workbench PreferencesPage
		// or ViewProvider point, or to the tooling Tool or ToolProvider point.
		addExtensionPoint ( createMediaScannerExtensionPoint() );
		addExtensionPoint ( createMediaAnalyzerExtensionPoint() );
		addExtension      ( createPreferencesPage_MediaManager() );
		// The view is added before the groups it names. It stores only their id strings, so
		// building the view node needs none of those group extensions to exist yet.
		addExtension      ( createMediaManagerViewProvider() );
		// All seven containers are added in one run, ahead of every provider that fills them and
		// every tool placed in them.
		addExtension      ( createMediaManager_CrateToolBar_Group() );
		addExtension      ( createMediaManager_CrateLoadBar_Group() );
		addExtension      ( createMediaManager_CratePopupMenu_Group() );
		addExtension      ( createMediaManager_EntryToolBar_Group() );
		addExtension      ( createMediaManager_EntryPopupMenu_Group() );
		addExtension      ( createMediaManager_TableHeaderPopupMenu_Group() );
		addExtension      ( createMediaManager_TableCornerPopupMenu_Group() );
		// From here on, each region is added as its provider first, then the items it lists.
		// Toolbar and popup separators that share a priority value are added side by side. An item
		// listed by two providers is added once, at its first appearance.
		addExtension      ( createMediaManager_ToolProvider_CrateToolBar01() );
		addExtension      ( createMediaManager_ToolProvider_CratePopupMenu01() );
		addExtension      ( createMenuItem_MediaManager_Open() );
		addExtension      ( createMenuItem_MediaManager_Save() );
		addExtension      ( createMenuItem_MediaManager_SaveAs() );
		addExtension      ( createToolBarSeparator_MediaManager_CrateToolBar00() );
		addExtension      ( createMenuItem_MediaManager_NewDefaultCrate() );
		addExtension      ( createMenuItem_MediaManager_NewDirectoryCrate() );
		addExtension      ( createMenuItem_MediaManager_NewFileCrate() );
		addExtension      ( createMenuItem_MediaManager_NewRemoteCrate() );
		addExtension      ( createToolBarSeparator_MediaManager_CrateToolBar01() );
		addExtension      ( createPopupMenuSeparator_MediaManager_CratePopupMenu01() );
		addExtension      ( createMenuItem_MediaManager_CrateProperties() );
		addExtension      ( createPopupMenuSeparator_MediaManager_CratePopupMenu015() );
		addExtension      ( createMenuItem_MediaManager_CrateMoveUp() );
		addExtension      ( createMenuItem_MediaManager_CrateMoveDown() );
		addExtension      ( createToolBarSeparator_MediaManager_CrateToolBar02() );
		addExtension      ( createPopupMenuSeparator_MediaManager_CratePopupMenu02() );
		// The Insert... menu is added just before the provider that fills it. The four new-crate
		// tools that provider lists were already added for the crate toolbar, so none of them is
		// added again here.
		addExtension      ( createMenu_MediaManager_CrateInsertTools() );
		addExtension      ( createMediaManager_ToolProvider_CrateInsertToolsMenu01() );
		addExtension      ( createMenuItem_MediaManager_ImportCrateFile() );
		addExtension      ( createMenuItem_MediaManager_ExportCrateFile() );
		addExtension      ( createToolBarSeparator_MediaManager_CrateToolBar03() );
		addExtension      ( createPopupMenuSeparator_MediaManager_CratePopupMenu03() );
		// The crate More... menu and its provider are followed by the five tools that only this
		// provider lists, ending with the M3U export.
		addExtension      ( createMenu_MediaManager_CrateMoreTools() );
		addExtension      ( createMediaManager_ToolProvider_CrateMoreToolsMenu01() );
		addExtension      ( createMenuItem_MediaManager_CrateRefresh() );
		addExtension      ( createMenuItem_MediaManager_CrateConvert() );
		addExtension      ( createMenuItem_MediaManager_SeratoLoad() );
		addExtension      ( createMenuItem_MediaManager_SeratoExport() );
		addExtension      ( createMenuItem_MediaManager_M3uExport() );
		// The load bar block comes after the crate popup block, even though Auto-Load heads the
		// popup list. LoadCrates is added here, once, and serves both lists.
		addExtension      ( createMediaManager_ToolProvider_CrateLoadBar01() );
		addExtension      ( createToolBarSeparator_MediaManager_CrateLoadBar00() );
		addExtension      ( createMenuItem_MediaManager_LoadCrates() );
		// The entry toolbar and entry popup providers come first. Play follows, which both lists
		// share, and then Play with..., which only the popup lists.
		addExtension      ( createMediaManager_ToolProvider_EntryToolBar01() );
		addExtension      ( createMediaManager_ToolProvider_EntryPopupMenu01() );
		addExtension      ( createMenuItem_MediaManager_Play() );
		addExtension      ( createMenu_MediaManager_PlayWith() );
		addExtension      ( createPopupMenuSeparator_MediaManager_EntryPopupMenu00() );
		addExtension      ( createMenuItem_MediaManager_EntryProperties() );
		addExtension      ( createPopupMenuSeparator_MediaManager_EntryPopupMenu01() );
		// The entry toolbar separator EntryToolBar01 is added right after its popup counterpart
		// EntryPopupMenu01. In their own lists, both sit just above entry Move Up at 970.654787.
		addExtension      ( createToolBarSeparator_MediaManager_EntryToolBar01() );
		addExtension      ( createMenuItem_MediaManager_EntryMoveUp() );
		addExtension      ( createMenuItem_MediaManager_EntryMoveDown() );
		addExtension      ( createPopupMenuSeparator_MediaManager_EntryPopupMenu02() );
		addExtension      ( createMenuItem_MediaManager_IncreaseSelectedUserRating() );
		addExtension      ( createMenuItem_MediaManager_DecreaseSelectedUserRating() );
		// The remaining two entry toolbar separators are added together, though they sit far apart
		// on the toolbar: 965.6793 near Move Down and 580.6343 near Advanced Search.
		addExtension      ( createToolBarSeparator_MediaManager_EntryToolBar03() );
		addExtension      ( createToolBarSeparator_MediaManager_EntryToolBar04() );
		addExtension      ( createMenuItem_MediaManager_AdvancedSearch() );
		addExtension      ( createMenuItem_MediaManager_CopyPath() );
		addExtension      ( createMenuItem_MediaManager_OpenLocation() );
		// The entry More... menu and its provider come before the six tools and one separator that
		// only this submenu lists.
		addExtension      ( createMenu_MediaManager_EntryMoreTools() );
		addExtension      ( createMediaManager_ToolProvider_EntryMoreToolsMenu01() );
		addExtension      ( createMenuItem_MediaManager_AddRemoteResource() );
		addExtension      ( createMenuItem_MediaManager_Rescan() );
		addExtension      ( createMenuItem_MediaManager_Analyze() );
		addExtension      ( createPopupMenuSeparator_MediaManager_EntryMorePopupMenu01() );
		addExtension      ( createMenuItem_MediaManager_Relocate() );
		addExtension      ( createMenuItem_MediaManager_RemoveMissing() );
		addExtension      ( createMenuItem_MediaManager_DetectDuplicates() );
		// The table block starts with the Columns... tool, which the view and both table popups
		// refer to.
		addExtension      ( createMediaManager_ShowHideTableColumnMenu() );
		addExtension      ( createMenu_MediaManager_TableLayoutTools() );
		addExtension      ( createMediaManager_ToolProvider_TableLayoutTools01() );
		addExtension      ( createMenuItem_MediaManager_LayoutTableToFitWindow() );
		addExtension      ( createMenuItem_MediaManager_LayoutTableToFitValues() );
		addExtension      ( createMenuItem_MediaManager_ShowTableFontDialog() );
		addExtension      ( createPopupMenuSeparator_MediaManager_TableHeaderPopupMenu01() );
		addExtension      ( createMenuItem_MediaManager_ShowTableExportWizard() );
		addExtension      ( createPopupMenuSeparator_MediaManager_TableHeaderPopupMenu02() );
		addExtension      ( createMenuItem_MediaManager_ApplyTableSortingOrder() );
		addExtension      ( createMenuItem_MediaManager_ResetTableSortingOrder() );
		// The two table providers are added last, after every tool and separator they list has
		// already been added.
		addExtension      ( createMediaManager_ToolProvider_TableHeaderPopupMenu01() );
		addExtension      ( createMediaManager_ToolProvider_TableCornerPopupMenu01() );
	}

	/**
	 * Other plugins contribute to this point by this exact id string. Changing the string
	 * disconnects any contribution that still uses the old one.
	 */
	protected DefaultExtensionPoint createMediaScannerExtensionPoint() {
		DefaultExtensionPoint extensionPoint = new DefaultExtensionPoint();
		
		extensionPoint.setId          ( "com.dravivik.util.media.MediaScanner" );
		extensionPoint.setName        ( "MediaScanner Extension-Point" );
		// Both extension points pass null here, the same way the plugin itself passes null for
		// tooltip and description.
		extensionPoint.setDescription ( null );
		
		return extensionPoint;
	}
	
	/**
	 * Matched by this id string in the same way as the MediaScanner point.
	 */
	protected DefaultExtensionPoint createMediaAnalyzerExtensionPoint() {
		DefaultExtensionPoint extensionPoint = new DefaultExtensionPoint();
		
		extensionPoint.setId          ( "com.dravivik.util.media.MediaAnalyzer" );
		extensionPoint.setName        ( "MediaAnalyzer Extension-Point" );
		extensionPoint.setDescription ( null );
		
		return extensionPoint;
	}
	
	/**
	 * Contributes to the workbench PreferencesPage point. The config id
	 * preferences.infection.media differs from the extension id and sits under parentId
	 * preferences.infection.
	 */
	protected DefaultExtension createPreferencesPage_MediaManager() {
		DefaultExtension extension = new DefaultExtension();
		// The target point id is a literal string, and so are all the other point ids in this
		// class. A typo in any of them still compiles.
		extension.setExtensionPointId ( "com.dravivik.util.workbench.PreferencesPage" );
		extension.setId               ( ID_PREFERENCESPAGE_MEDIAMANAGER );
		
		DefaultConfigNode node = new DefaultConfigNode();
		// The page class is passed as a Class object, while the view class further down is stored
		// as a name string in a child. The two references therefore react differently when a class
		// is renamed.
		node.setClassName         ( MediaManagerPreferencesPage.class );
		node.addChild             ( "parentId", "preferences.infection" );
		node.addChild             ( "id", "preferences.infection.media" );
		node.addChild             ( "name", "Media Manager" );
		// Every icon child in this class passes a third argument, icon, after the resource path.
		// No other kind of child is written with three arguments.
		node.addChild             ( "icon", "/com/dravivik/util/media/manager/icons/media-manager_icon16.png", "icon" );
		node.addChild             ( "tooltip", "Media Manager preferences" );
		// The value is passed as a double. 699.887 is a priority under the PreferencesPage point
		// and is not compared with any tool priority in this class.
		node.addChild             ( "priority", 699.887d );
		extension.setConfigNode   ( node );
		
		return extension;
	}

	/**
	 * Registers the view and links it to every tool container it hosts. In each child below, the
	 * name and the target extension id are independent strings. Changing a constant's value
	 * retargets the link but keeps the key name.
	 */
	protected DefaultExtension createMediaManagerViewProvider() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.workbench.ViewProvider" );
		extension.setId               ( ID_MEDIAMANAGERVIEWPROVIDER );
		
		DefaultConfigNode node = new DefaultConfigNode();
		// The provider class is set directly on the node, while the view class goes in as a name
		// string through the viewClassName child below.
		node.setClassName      ( MediaManagerViewProvider.class );
		// The config id reuses the extension id constant, so both change together.
		node.addChild          ( "id", ID_MEDIAMANAGERVIEWPROVIDER );
		node.addChild          ( "name", "Media Manager" );
		node.addChild          ( "icon", "/com/dravivik/util/media/manager/icons/media-manager_icon16.png", "icon" );
		node.addChild          ( "tooltip", "Media Manager" );
		// 1002.2565754 is the view's priority among ViewProvider contributions. The tool
		// priorities further down belong to other points and do not interact with it.
		node.addChild          ( "priority", 1002.2565754d );
		// Stored as a class name string, unlike setClassName. Deriving it from the class literal
		// keeps it correct when MediaManagerView is renamed.
		node.addChild          ( "viewClassName", MediaManagerView.class.getName() );
		
		{
			// Each group child carries only a key name and an extension reference. The container
			// class comes from the referenced extension, not from this node.
			DefaultConfigNode groupNode = new DefaultConfigNode();
			groupNode.setName      ( "crateToolBarGroup" );
			groupNode.setExtension ( ID_MEDIAMANAGER_CRATETOOLBAR_GROUP );
			
			node.addChild ( groupNode );
		}
		
		{
			DefaultConfigNode groupNode = new DefaultConfigNode();
			// The load bar is a second TToolBar beside the crate toolbar. It has its own key, its
			// own group extension and its own provider.
			groupNode.setName      ( "crateLoadBarGroup" );
			groupNode.setExtension ( ID_MEDIAMANAGER_CRATELOADBAR_GROUP );
			
			node.addChild ( groupNode );
		}
		
		{
			DefaultConfigNode groupNode = new DefaultConfigNode();
			// Popup groups are linked in the same way as toolbar groups. Only the class on the
			// target extension, TPopupMenu or TToolBar, tells them apart.
			groupNode.setName      ( "cratePopupMenuGroup" );
			groupNode.setExtension ( ID_MEDIAMANAGER_CRATEPOPUPMENU_GROUP );
			
			node.addChild ( groupNode );
		}
		
		{
			DefaultConfigNode groupNode = new DefaultConfigNode();
			groupNode.setName      ( "entryToolBarGroup" );
			groupNode.setExtension ( ID_MEDIAMANAGER_ENTRYTOOLBAR_GROUP );
			
			node.addChild ( groupNode );
		}
		
		{
			DefaultConfigNode groupNode = new DefaultConfigNode();
			groupNode.setName      ( "entryPopupMenuGroup" );
			groupNode.setExtension ( ID_MEDIAMANAGER_ENTRYPOPUPMENU_GROUP );
			
			node.addChild ( groupNode );
		}
		
		{
			DefaultConfigNode groupNode = new DefaultConfigNode();
			// The header and corner popups get separate keys and separate group extensions, even
			// though their two providers list identical tools.
			groupNode.setName      ( "tableHeaderPopupMenuGroup" );
			groupNode.setExtension ( ID_MEDIAMANAGER_TABLEHEADERPOPUPMENU_GROUP );
			
			node.addChild ( groupNode );
		}
		
		{
			DefaultConfigNode groupNode = new DefaultConfigNode();
			groupNode.setName      ( "tableCornerPopupMenuGroup" );
			groupNode.setExtension ( ID_MEDIAMANAGER_TABLECORNERPOPUPMENU_GROUP );
			
			node.addChild ( groupNode );
		}
		
		{
			// This key points at the Columns... tool, not at a TToolBar or TPopupMenu group
			// extension like the keys above.
			DefaultConfigNode groupNode = new DefaultConfigNode();
			groupNode.setName      ( "showHideColumnMenuGroup" );
			groupNode.setExtension ( ID_MEDIAMANAGER_SHOWHIDETABLECOLUMNMENU );
			
			node.addChild ( groupNode );
		}
		
		// The node is attached only after all of its children are in place, including the eight
		// group links and the viewClassName child.
		extension.setConfigNode ( node );
		
		return extension;
	}

	/**
	 * A group extension only fixes the container class. The view reaches it by id, and
	 * ToolProviders fill it with tools. The crate toolbar, crate load bar and entry toolbar groups
	 * use TToolBar, and the popup groups use TPopupMenu.
	 */
	protected DefaultExtension createMediaManager_CrateToolBar_Group() {
		DefaultExtension extension = new DefaultExtension();
		// Groups register under the Tool point, the same point that every tool and every TMenu
		// acting as a group uses. A group id and a tool id therefore share one namespace.
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId               ( ID_MEDIAMANAGER_CRATETOOLBAR_GROUP );
		
		DefaultConfigNode node = new DefaultConfigNode();
		// A group node has a class and nothing more: no name, text, icon, tooltip or priority
		// child, unlike every tool in this class.
		node.setClassName      ( TToolBar.class );
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * A separate TToolBar group from the crate toolbar. Only the CrateLoadBar01 provider fills it.
	 */
	protected DefaultExtension createMediaManager_CrateLoadBar_Group() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId               ( ID_MEDIAMANAGER_CRATELOADBAR_GROUP );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( TToolBar.class );
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * A TPopupMenu group filled by the CratePopupMenu01 provider.
	 */
	protected DefaultExtension createMediaManager_CratePopupMenu_Group() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId               ( ID_MEDIAMANAGER_CRATEPOPUPMENU_GROUP );
		
		DefaultConfigNode node = new DefaultConfigNode();
		// Apart from the id, the only difference among the seven group methods is TPopupMenu here
		// versus TToolBar for the three toolbar groups.
		node.setClassName ( TPopupMenu.class );
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * A TToolBar group filled by the EntryToolBar01 provider.
	 */
	protected DefaultExtension createMediaManager_EntryToolBar_Group() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId               ( ID_MEDIAMANAGER_ENTRYTOOLBAR_GROUP );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( TToolBar.class );
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * A TPopupMenu group filled by the EntryPopupMenu01 provider.
	 */
	protected DefaultExtension createMediaManager_EntryPopupMenu_Group() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId               ( ID_MEDIAMANAGER_ENTRYPOPUPMENU_GROUP );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( TPopupMenu.class );
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * A TPopupMenu group filled by the TableHeaderPopupMenu01 provider.
	 */
	protected DefaultExtension createMediaManager_TableHeaderPopupMenu_Group() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId               ( ID_MEDIAMANAGER_TABLEHEADERPOPUPMENU_GROUP );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( TPopupMenu.class );
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * A TPopupMenu group filled by the TableCornerPopupMenu01 provider with the same tools as the
	 * header group.
	 */
	protected DefaultExtension createMediaManager_TableCornerPopupMenu_Group() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId               ( ID_MEDIAMANAGER_TABLECORNERPOPUPMENU_GROUP );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( TPopupMenu.class );
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * Binds the tools below to the crate toolbar group through that group's id. Move Up and Move
	 * Down are the same extensions the crate popup lists, so changing their text, icon or priority
	 * changes both places. Priorities descend in list order, from 1220.45442 for Open to 809.54454
	 * for Move Down.
	 */
	protected DefaultExtension createMediaManager_ToolProvider_CrateToolBar01() {
		DefaultExtension extension = new DefaultExtension();
		// Providers register under the ToolProvider point, not under the Tool point that groups
		// and tools use.
		extension.setExtensionPointId ( "com.dravivik.util.tooling.ToolProvider" );
		extension.setId               ( ID_MEDIAMANAGER_TOOLPROVIDER_CRATETOOLBAR01 );
		
		DefaultConfigNode node = new DefaultConfigNode();
		// Every provider in this class sets ToolProvider itself as its class. Providers differ
		// only through their group and tools children.
		node.setClassName ( ToolProvider.class );
		{
			DefaultConfigNode groupConfigNode = new DefaultConfigNode();
			// The child key is the literal group in every provider, and its extension reference
			// names the container that receives these tools.
			groupConfigNode.setName      ( "group" );
			groupConfigNode.setExtension ( ID_MEDIAMANAGER_CRATETOOLBAR_GROUP );
			
			node.addChild ( groupConfigNode );
		}

		{
			DefaultConfigNode toolsConfigNode = new DefaultConfigNode();
			// The tools child is typed Tool[] and holds extension references in the order they are
			// added. That order matches falling priority in each list made only of this class's
			// ids.
			toolsConfigNode.setName        ( "tools" );
			toolsConfigNode.setClassName   ( Tool[].class );
			// The file tools head the crate toolbar at 1220.45442, 1210.34334 and 1200.54456. They
			// are the highest values in this list.
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_OPEN );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_SAVE );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_SAVEAS );
			toolsConfigNode.addExtension   ( ID_TOOLBARSEPARATOR_MEDIAMANAGER_CRATETOOLBAR00 );
			// These four new-crate tools, from 950.7435 down to 941.45265, are the same extensions
			// the Insert... submenu lists. Editing one of them changes both places.
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_NEWDEFAULTCRATE );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_NEWDIRECTORYCRATE );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_NEWFILECRATE );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_NEWREMOTECRATE );
			// This is the TToolSeparator at 890.4578945, not the popup TSeparator that carries the
			// same value.
			toolsConfigNode.addExtension   ( ID_TOOLBARSEPARATOR_MEDIAMANAGER_CRATETOOLBAR01 );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_CRATEMOVEUP );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_CRATEMOVEDOWN );
			
			node.addChild ( toolsConfigNode );
		}
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * Lists the crate popup entries in the order they appear. Each entry from this class has a
	 * lower priority than the one before it, from 900.854954 for Auto-Load down to 760.65658 for
	 * More.... A new entry needs a value between its neighbours to keep that order.
	 */
	protected DefaultExtension createMediaManager_ToolProvider_CratePopupMenu01() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.ToolProvider" );
		extension.setId               ( ID_MEDIAMANAGER_TOOLPROVIDER_CRATEPOPUPMENU01 );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( ToolProvider.class );
		{
			DefaultConfigNode groupConfigNode = new DefaultConfigNode();
			groupConfigNode.setName      ( "group" );
			groupConfigNode.setExtension ( ID_MEDIAMANAGER_CRATEPOPUPMENU_GROUP );
			
			node.addChild ( groupConfigNode );
		}

		{
			DefaultConfigNode toolsConfigNode = new DefaultConfigNode();
			toolsConfigNode.setName        ( "tools" );
			toolsConfigNode.setClassName   ( Tool[].class );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_LOADCRATES );
			toolsConfigNode.addExtension   ( ID_POPUPMENUSEPARATOR_MEDIAMANAGER_CRATEPOPUPMENU01 );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_CRATEPROPERTIES );
			toolsConfigNode.addExtension   ( ID_POPUPMENUSEPARATOR_MEDIAMANAGER_CRATEPOPUPMENU015 );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_CRATEMOVEUP );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_CRATEMOVEDOWN );
			toolsConfigNode.addExtension   ( ID_POPUPMENUSEPARATOR_MEDIAMANAGER_CRATEPOPUPMENU02 );
			// Insert... and More... are TMenu entries whose items come from their own providers.
			// This list fixes only where the two menus themselves appear.
			toolsConfigNode.addExtension   ( ID_MENU_MEDIAMANAGER_CRATEINSERTTOOLS );
			// Import... and Export... appear only in this popup, right after Insert..., at
			// 786.7625 and 785.1996.
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_IMPORTCRATEFILE );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_EXPORTCRATEFILE );
			toolsConfigNode.addExtension   ( ID_POPUPMENUSEPARATOR_MEDIAMANAGER_CRATEPOPUPMENU03 );
			toolsConfigNode.addExtension   ( ID_MENU_MEDIAMANAGER_CRATEMORETOOLS );
			// The ids from here on are plain strings, not constants of this class, and
			// initPluginDescriptor never creates extensions under them. They resolve only if
			// another descriptor registers extensions with exactly these strings, and a typo still
			// compiles.
			toolsConfigNode.addExtension   ( "MenuSeparator_Edit_03" );
			toolsConfigNode.addExtension   ( "MenuItem_Object_Cut" );
			toolsConfigNode.addExtension   ( "MenuItem_Object_Copy" );
			toolsConfigNode.addExtension   ( "MenuItem_Object_Paste" );
			toolsConfigNode.addExtension   ( "MenuSeparator_Edit_04" );
			toolsConfigNode.addExtension   ( "MenuItem_Object_Remove" );
			
			node.addChild ( toolsConfigNode );
		}
		extension.setConfigNode ( node );
		
		return extension;
	}

	/**
	 * Open, Save and the new-crate tools set no enabledPropertyName, so nothing in this config
	 * ties them to a selection.
	 */
	protected DefaultExtension createMenuItem_MediaManager_Open() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENUITEM_MEDIAMANAGER_OPEN );
		
		DefaultConfigNode node = new DefaultConfigNode();
		// The action class is a nested type of MediaManagerExtensions referenced by class literal,
		// as for every item tool here. A rename of the action is therefore caught by the compiler,
		// unlike a rename of an id.
		node.setClassName ( MediaManagerExtensions.OpenAction.class );
		// Every tool's name child equals its extension id. Keep the two in step when adding a
		// tool.
		node.addChild ( "name", ID_MENUITEM_MEDIAMANAGER_OPEN );
		node.addChild ( "text", "Open" );
		// Icon paths follow this class's package with an icons folder added. The crate file tools
		// use .gif files, while most other tools use .png files.
		node.addChild ( "icon", "/com/dravivik/util/media/manager/icons/crate_open.gif", "icon" );
		// 1220.45442 is the highest value in the crate toolbar list, so Open comes first whenever
		// that list is read by priority.
		node.addChild ( "priority", 1220.45442d );
		node.addChild ( "tooltip", "Open crate file..." );
		
		extension.setConfigNode ( node );
		
		return extension;
	}

	/**
	 * Built the same way as Open: class, name, text, icon, priority and tooltip, with no enabled
	 * property. At 1210.34334 it falls between Open and Save As.
	 */
	protected DefaultExtension createMenuItem_MediaManager_Save() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENUITEM_MEDIAMANAGER_SAVE );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.SaveAction.class );
		node.addChild ( "name", ID_MENUITEM_MEDIAMANAGER_SAVE );
		node.addChild ( "text", "Save" );		
		node.addChild ( "icon", "/com/dravivik/util/media/manager/icons/crate_save.gif", "icon" );
		node.addChild ( "priority", 1210.34334d );
		node.addChild ( "tooltip", "Save crates" );
		
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * At 1200.54456 it is the last file tool before separator CrateToolBar00 at 1000.030302. It
	 * checks no selection property, like Open and Save.
	 */
	protected DefaultExtension createMenuItem_MediaManager_SaveAs() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENUITEM_MEDIAMANAGER_SAVEAS );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.SaveAsAction.class );
		node.addChild ( "name", ID_MENUITEM_MEDIAMANAGER_SAVEAS );
		node.addChild ( "text", "Save As" );
		node.addChild ( "icon", "/com/dravivik/util/media/manager/icons/crate_save_as.gif", "icon" );
		node.addChild ( "priority", 1200.54456d );
		node.addChild ( "tooltip", "Save crates as..." );
		
		extension.setConfigNode ( node );
		
		return extension;
	}

	/**
	 * Toolbar separators are TToolSeparator and carry only a priority. 1000.030302 places this one
	 * between Save at 1210.34334 and New Crate at 950.7435.
	 */
	protected DefaultExtension createToolBarSeparator_MediaManager_CrateToolBar00() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_TOOLBARSEPARATOR_MEDIAMANAGER_CRATETOOLBAR00 );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( TToolSeparator.class );
		node.addChild ( "priority", 1000.030302d );
		
		extension.setConfigNode ( node );
		
		return extension;
	}

	/**
	 * First of the four new-crate tools. At 950.7435 it has the highest value of the four, so it
	 * leads both the toolbar run and the Insert... submenu.
	 */
	protected DefaultExtension createMenuItem_MediaManager_NewDefaultCrate() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENUITEM_MEDIAMANAGER_NEWDEFAULTCRATE );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.NewDefaultCrateAction.class );
		node.addChild ( "name", ID_MENUITEM_MEDIAMANAGER_NEWDEFAULTCRATE );
		node.addChild ( "text", "New Crate" );
		node.addChild ( "icon", "/com/dravivik/util/media/manager/icons/media-crate_icon16.png", "icon" );
		node.addChild ( "priority", 950.7435d );
		node.addChild ( "tooltip", "Insert new crate" );
		
		extension.setConfigNode ( node );
		
		return extension;
	}

	/**
	 * At 945.545445 it is second among the new-crate tools, in both lists that show them.
	 */
	protected DefaultExtension createMenuItem_MediaManager_NewDirectoryCrate() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENUITEM_MEDIAMANAGER_NEWDIRECTORYCRATE );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.NewDirectoryCrateAction.class );
		node.addChild ( "name", ID_MENUITEM_MEDIAMANAGER_NEWDIRECTORYCRATE );
		node.addChild ( "text", "Crate Directory..." );
		node.addChild ( "icon", "/com/dravivik/util/media/manager/icons/directory-crate_icon16.png", "icon" );
		node.addChild ( "priority", 945.545445d );
		node.addChild ( "tooltip", "Insert crate directory..." );
		
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * At 942.56665 it follows Crate Directory... at 945.545445 and precedes Remote Crate... at
	 * 941.45265.
	 */
	protected DefaultExtension createMenuItem_MediaManager_NewFileCrate() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENUITEM_MEDIAMANAGER_NEWFILECRATE );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.NewFileCrateAction.class );
		node.addChild ( "name", ID_MENUITEM_MEDIAMANAGER_NEWFILECRATE );
		node.addChild ( "text", "Crate File..." );
		node.addChild ( "icon", "/com/dravivik/util/media/manager/icons/crate-file_icon16.png", "icon" );
		node.addChild ( "priority", 942.56665d );
		node.addChild ( "tooltip", "Insert crate file..." );
		
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * At 941.45265 it has the lowest value of the four new-crate tools, so it closes their run on
	 * the toolbar and in the Insert... submenu.
	 */
	protected DefaultExtension createMenuItem_MediaManager_NewRemoteCrate() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENUITEM_MEDIAMANAGER_NEWREMOTECRATE );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.NewRemoteCrateAction.class );
		node.addChild ( "name", ID_MENUITEM_MEDIAMANAGER_NEWREMOTECRATE );
		node.addChild ( "text", "Remote Crate..." );
		node.addChild ( "icon", "/com/dravivik/util/media/manager/icons/remote_crate_icon16.png", "icon" );
		node.addChild ( "priority", 941.45265d );
		node.addChild ( "tooltip", "Insert remote crate..." );
		
		extension.setConfigNode ( node );
		
		return extension;
	}

	/**
	 * Uses the same value, 890.4578945, as the crate popup separator CratePopupMenu01. They are
	 * separate extensions, so changing one leaves the other as it is.
	 */
	protected DefaultExtension createToolBarSeparator_MediaManager_CrateToolBar01() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_TOOLBARSEPARATOR_MEDIAMANAGER_CRATETOOLBAR01 );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( TToolSeparator.class );
		node.addChild ( "priority", 890.4578945d );
		
		extension.setConfigNode ( node );
		
		return extension;
	}

	/**
	 * A popup separator is a TSeparator, while the toolbar counterpart with the same priority is a
	 * TToolSeparator. Each list keeps to its own kind.
	 */
	protected DefaultExtension createPopupMenuSeparator_MediaManager_CratePopupMenu01() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_POPUPMENUSEPARATOR_MEDIAMANAGER_CRATEPOPUPMENU01 );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( TSeparator.class );
		node.addChild ( "priority", 890.4578945d );
		
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * Enabled by singleCrateSelected rather than the crateSelected used by the other crate tools.
	 */
	protected DefaultExtension createMenuItem_MediaManager_CrateProperties() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENUITEM_MEDIAMANAGER_CRATEPROPERTIES );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.CratePropertiesAction.class );
		node.addChild ( "name", ID_MENUITEM_MEDIAMANAGER_CRATEPROPERTIES );
		node.addChild ( "text", "Properties..." );
		node.addChild ( "icon", "/com/dravivik/util/media/manager/icons/crate-properties_icon16.png", "icon" );
		node.addChild ( "priority", 820.56276d );
		node.addChild ( "tooltip", "Crate properties..." );
		node.addChild ( "enabledPropertyName", "singleCrateSelected" );
		
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * At 815.54567 it falls between Properties at 820.56276 and Move Up at 810.6576. Its 015
	 * suffix sorts between the 01 and 02 separators, matching where it sits in the crate popup
	 * list.
	 */
	protected DefaultExtension createPopupMenuSeparator_MediaManager_CratePopupMenu015() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_POPUPMENUSEPARATOR_MEDIAMANAGER_CRATEPOPUPMENU015 );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( TSeparator.class );
		node.addChild ( "priority", 815.54567d );
		
		extension.setConfigNode ( node );
		
		return extension;
	}	
	
	/**
	 * The crate toolbar and the crate popup share this extension, so its single priority of
	 * 810.6576 places it in both lists.
	 */
	protected DefaultExtension createMenuItem_MediaManager_CrateMoveUp() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENUITEM_MEDIAMANAGER_CRATEMOVEUP );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.CrateMoveUpAction.class );
		node.addChild ( "name", ID_MENUITEM_MEDIAMANAGER_CRATEMOVEUP );
		node.addChild ( "text", "Move Up" );
		node.addChild ( "icon", "/com/dravivik/util/media/manager/icons/move_up_icon16.gif", "icon" );
		node.addChild ( "priority", 810.6576d );
		node.addChild ( "tooltip", "Move selected crate(s) up" );
		// The enabled property is given by name as a plain string, so a misspelled name still
		// compiles.
		node.addChild ( "enabledPropertyName", "crateSelected" );
		
		extension.setConfigNode ( node );
		
		return extension;
	}

	/**
	 * At 809.54454 it stays just below Move Up in both lists that include it.
	 */
	protected DefaultExtension createMenuItem_MediaManager_CrateMoveDown() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENUITEM_MEDIAMANAGER_CRATEMOVEDOWN );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.CrateMoveDownAction.class );
		node.addChild ( "name", ID_MENUITEM_MEDIAMANAGER_CRATEMOVEDOWN );
		node.addChild ( "text", "Move Down" );
		node.addChild ( "icon", "/com/dravivik/util/media/manager/icons/move_down_icon16.gif", "icon" );
		node.addChild ( "priority", 809.54454d );
		node.addChild ( "tooltip", "Move selected crate(s) down" );
		node.addChild ( "enabledPropertyName", "crateSelected" );
		
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * Shares 790.5945 with the popup separator CratePopupMenu02, but is a separate extension.
	 */
	protected DefaultExtension createToolBarSeparator_MediaManager_CrateToolBar02() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_TOOLBARSEPARATOR_MEDIAMANAGER_CRATETOOLBAR02 );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( TToolSeparator.class );
		node.addChild ( "priority", 790.5945d );
		
		extension.setConfigNode ( node );
		
		return extension;
	}

	/**
	 * At 790.5945 it falls between Move Down at 809.54454 and Insert... at 788.566 in the crate
	 * popup.
	 */
	protected DefaultExtension createPopupMenuSeparator_MediaManager_CratePopupMenu02() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_POPUPMENUSEPARATOR_MEDIAMANAGER_CRATEPOPUPMENU02 );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( TSeparator.class );
		node.addChild ( "priority", 790.5945d );
		
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * This TMenu is both an entry of the crate popup and the group that the CrateInsertToolsMenu01
	 * provider fills. Changing its id constant moves both links together.
	 */
	protected DefaultExtension createMenu_MediaManager_CrateInsertTools() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENU_MEDIAMANAGER_CRATEINSERTTOOLS );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( TMenu.class );
		// A TMenu carries a name child just as the item tools do, and the value equals its id.
		node.addChild ( "name", ID_MENU_MEDIAMANAGER_CRATEINSERTTOOLS );
		node.addChild ( "text", "Insert..." );
		node.addChild ( "icon", "/com/dravivik/util/media/manager/icons/crate_insert_icon16.png", "icon" );
		node.addChild ( "tooltip", "Insert sub-crate..." );
		// 788.566 places the menu just under separator CratePopupMenu02 at 790.5945 and just above
		// Import... at 786.7625.
		node.addChild ( "priority", 788.566d );
		
		extension.setConfigNode ( node );
		
		return extension;
	}

	/**
	 * The group here is the Insert... TMenu extension itself. That menu therefore serves as the
	 * container for these four tools while also being a tool in the crate popup list. The four
	 * new-crate tools are the same extensions the crate toolbar shows.
	 */
	protected DefaultExtension createMediaManager_ToolProvider_CrateInsertToolsMenu01() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.ToolProvider" );
		extension.setId               ( ID_MEDIAMANAGER_TOOLPROVIDER_CRATEINSERTTOOLSMENU01 );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( ToolProvider.class );
		{
			DefaultConfigNode groupConfigNode = new DefaultConfigNode();
			groupConfigNode.setName      ( "group" );
			groupConfigNode.setExtension ( ID_MENU_MEDIAMANAGER_CRATEINSERTTOOLS );
			
			node.addChild ( groupConfigNode );
		}
		
		{
			DefaultConfigNode toolsConfigNode = new DefaultConfigNode();
			toolsConfigNode.setName        ( "tools" );
			toolsConfigNode.setClassName   ( Tool[].class );
			// These four carry the same priorities here as on the crate toolbar, from 950.7435 to
			// 941.45265, because they are the same extensions. All four lie above the menu's own
			// 788.566.
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_NEWDEFAULTCRATE );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_NEWDIRECTORYCRATE );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_NEWFILECRATE );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_NEWREMOTECRATE );
			node.addChild ( toolsConfigNode );
		}
		
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * Unlike Export..., it sets no enabledPropertyName, so it does not depend on crateSelected
	 * here.
	 */
	protected DefaultExtension createMenuItem_MediaManager_ImportCrateFile() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENUITEM_MEDIAMANAGER_IMPORTCRATEFILE );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.CrateImportAction.class );
		node.addChild ( "name", ID_MENUITEM_MEDIAMANAGER_IMPORTCRATEFILE );
		node.addChild ( "text", "Import..." );
		node.addChild ( "icon", "/com/dravivik/util/media/manager/icons/import-crate_icon16.gif", "icon" );
		node.addChild ( "priority", 786.7625d );
		node.addChild ( "tooltip", "Import crate(s) from a file..." );
		
		extension.setConfigNode ( node );
		
		return extension;
	}

	/**
	 * At 785.1996 it stays just below Import... at 786.7625. It is the only crate tool in the
	 * popup body that exports, and it checks crateSelected.
	 */
	protected DefaultExtension createMenuItem_MediaManager_ExportCrateFile() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENUITEM_MEDIAMANAGER_EXPORTCRATEFILE );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.CrateExportAction.class );
		node.addChild ( "name", ID_MENUITEM_MEDIAMANAGER_EXPORTCRATEFILE );
		node.addChild ( "text", "Export..." );
		node.addChild ( "icon", "/com/dravivik/util/media/manager/icons/export-crate_icon16.gif", "icon" );
		node.addChild ( "priority", 785.1996d );
		node.addChild ( "tooltip", "Export selected crate(s) to a file..." );
		node.addChild ( "enabledPropertyName", "crateSelected" );
		
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * Shares 770.5945 with the popup separator CratePopupMenu03, but is a separate extension.
	 */
	protected DefaultExtension createToolBarSeparator_MediaManager_CrateToolBar03() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_TOOLBARSEPARATOR_MEDIAMANAGER_CRATETOOLBAR03 );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( TToolSeparator.class );
		node.addChild ( "priority", 770.5945d );
		
		extension.setConfigNode ( node );
		
		return extension;
	}

	/**
	 * At 770.5945 it falls between Export... at 785.1996 and More... at 760.65658.
	 */
	protected DefaultExtension createPopupMenuSeparator_MediaManager_CratePopupMenu03() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_POPUPMENUSEPARATOR_MEDIAMANAGER_CRATEPOPUPMENU03 );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( TSeparator.class );
		node.addChild ( "priority", 770.5945d );
		
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * Unlike Insert..., it has no icon child. It is the group that the CrateMoreToolsMenu01
	 * provider fills.
	 */
	protected DefaultExtension createMenu_MediaManager_CrateMoreTools() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENU_MEDIAMANAGER_CRATEMORETOOLS );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( TMenu.class );
		node.addChild ( "name", ID_MENU_MEDIAMANAGER_CRATEMORETOOLS );
		node.addChild ( "text", "More..." );
		node.addChild ( "tooltip", "More crate tools..." );
		node.addChild ( "priority", 760.65658d );
		
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * The group is the crate More... menu. Its five tools descend from 685.1766 for Refresh to
	 * 647.755777 for the M3U export.
	 */
	protected DefaultExtension createMediaManager_ToolProvider_CrateMoreToolsMenu01() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.ToolProvider" );
		extension.setId               ( ID_MEDIAMANAGER_TOOLPROVIDER_CRATEMORETOOLSMENU01 );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( ToolProvider.class );
		{
			DefaultConfigNode groupConfigNode = new DefaultConfigNode();
			groupConfigNode.setName      ( "group" );
			groupConfigNode.setExtension ( ID_MENU_MEDIAMANAGER_CRATEMORETOOLS );
			
			node.addChild ( groupConfigNode );
		}
		
		{
			DefaultConfigNode toolsConfigNode = new DefaultConfigNode();
			toolsConfigNode.setName        ( "tools" );
			toolsConfigNode.setClassName   ( Tool[].class );
			// Refresh, Convert and the two export tools check crateSelected. The load tool at
			// 658.45566 checks nothing, so it can run without a crate being chosen.
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_CRATEREFRESH );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_CRATECONVERT );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_SERATOLOAD );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_SERATOEXPORT );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_M3UEXPORT );
			node.addChild ( toolsConfigNode );
		}
		
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * At 685.1766 it tops the crate More... submenu. It is gated by crateSelected like the other
	 * tools that act on chosen crates.
	 */
	protected DefaultExtension createMenuItem_MediaManager_CrateRefresh() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENUITEM_MEDIAMANAGER_CRATEREFRESH );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.CrateRefreshAction.class );
		node.addChild ( "name", ID_MENUITEM_MEDIAMANAGER_CRATEREFRESH );
		node.addChild ( "text", "Refresh" );
		node.addChild ( "icon", "/com/dravivik/util/media/manager/icons/crate-refresh_icon16.png", "icon" );
		node.addChild ( "priority", 685.1766d );
		node.addChild ( "tooltip", "Refresh selected crate(s)" );
		node.addChild ( "enabledPropertyName", "crateSelected" );
		
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * At 675.15466 it comes second in the crate More... submenu, about ten below Refresh at
	 * 685.1766. It uses the same crateSelected check.
	 */
	protected DefaultExtension createMenuItem_MediaManager_CrateConvert() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENUITEM_MEDIAMANAGER_CRATECONVERT );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.CrateConvertAction.class );
		node.addChild ( "name", ID_MENUITEM_MEDIAMANAGER_CRATECONVERT );
		node.addChild ( "text", "Convert..." );
		node.addChild ( "icon", "/com/dravivik/util/media/manager/icons/crate-convert_icon16.png", "icon" );
		node.addChild ( "priority", 675.15466d );
		node.addChild ( "tooltip", "Convert selected crate(s)..." );
		node.addChild ( "enabledPropertyName", "crateSelected" );
		
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * Shares its icon with Export Serato Crates..., but only the export is gated by crateSelected.
	 */
	protected DefaultExtension createMenuItem_MediaManager_SeratoLoad() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENUITEM_MEDIAMANAGER_SERATOLOAD );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.SeratoLoadAction.class );
		node.addChild ( "name", ID_MENUITEM_MEDIAMANAGER_SERATOLOAD );
		node.addChild ( "text", "Load Serato Crates..." );
		node.addChild ( "icon", "/com/dravivik/util/media/manager/icons/serato-crate_icon16.png", "icon" );
		// At 658.45566 it comes just ahead of the matching export at 655.7566, inside the same
		// submenu.
		node.addChild ( "priority", 658.45566d );
		node.addChild ( "tooltip", "Load crate(s) from Serato..." );
		
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * Gated by crateSelected. At 655.7566 it falls between the load tool at 658.45566 and the M3U
	 * export at 647.755777.
	 */
	protected DefaultExtension createMenuItem_MediaManager_SeratoExport() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENUITEM_MEDIAMANAGER_SERATOEXPORT );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.SeratoExportAction.class );
		node.addChild ( "name", ID_MENUITEM_MEDIAMANAGER_SERATOEXPORT );
		node.addChild ( "text", "Export Serato Crates..." );
		node.addChild ( "icon", "/com/dravivik/util/media/manager/icons/serato-crate_icon16.png", "icon" );
		node.addChild ( "priority", 655.7566d );
		node.addChild ( "tooltip", "Export selected crate(s) to Serato..." );
		node.addChild ( "enabledPropertyName", "crateSelected" );
				
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * At 647.755777 this is the last entry of the crate More... submenu. It is gated by
	 * crateSelected like the other two export tools.
	 */
	protected DefaultExtension createMenuItem_MediaManager_M3uExport() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENUITEM_MEDIAMANAGER_M3UEXPORT );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.M3uExportAction.class );
		node.addChild ( "name", ID_MENUITEM_MEDIAMANAGER_M3UEXPORT );
		node.addChild ( "text", "Export M3U Playlist...");
		node.addChild ( "icon", "/com/dravivik/util/media/manager/icons/m3u-crate_icon16.png", "icon" );
		node.addChild ( "priority", 647.755777d );
		node.addChild ( "tooltip", "Export selected crate(s) to a M3U playlist file..." );
		node.addChild ( "enabledPropertyName", "crateSelected" );
		
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * The separator leads this list at 1000.34343, ahead of Auto-Load at 900.854954, so the load
	 * bar opens with a separator.
	 */
	protected DefaultExtension createMediaManager_ToolProvider_CrateLoadBar01() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.ToolProvider" );
		extension.setId				  ( ID_MEDIAMANAGER_TOOLPROVIDER_CRATELOADBAR01 );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( ToolProvider.class );
		{
			DefaultConfigNode groupConfigNode = new DefaultConfigNode();
			groupConfigNode.setName      ( "group" );
			groupConfigNode.setExtension ( ID_MEDIAMANAGER_CRATELOADBAR_GROUP );
			
			node.addChild ( groupConfigNode );
		}
		
		{
			DefaultConfigNode toolsConfigNode = new DefaultConfigNode();
			toolsConfigNode.setName        ( "tools" );
			toolsConfigNode.setClassName   ( Tool[].class );
			toolsConfigNode.addExtension   ( ID_TOOLBARSEPARATOR_MEDIAMANAGER_CRATELOADBAR00 );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_LOADCRATES );
			node.addChild ( toolsConfigNode );
		}
		
		extension.setConfigNode ( node );
		
		return extension;
	}
		
	/**
	 * A TToolSeparator, because the load bar group is a TToolBar.
	 */
	protected DefaultExtension createToolBarSeparator_MediaManager_CrateLoadBar00() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_TOOLBARSEPARATOR_MEDIAMANAGER_CRATELOADBAR00 );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( TToolSeparator.class );
		// 1000.34343 is close to, but not the same as, separator CrateToolBar00 at 1000.030302.
		// The two are separate extensions placed in separate toolbars.
		node.addChild ( "priority", 1000.34343d );
		
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * This is a toggle. selectedPropertyName is set on no other tool in this class, and
	 * enabledPropertyName is crateSelected as for the other crate tools. The text reads Auto-Load
	 * while the id keeps LoadCrates. The crate load bar and the crate popup both list this single
	 * extension.
	 */
	protected DefaultExtension createMenuItem_MediaManager_LoadCrates() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENUITEM_MEDIAMANAGER_LOADCRATES );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.CrateAutoLoadToggleAction.class );
		node.addChild ( "name", ID_MENUITEM_MEDIAMANAGER_LOADCRATES );
		node.addChild ( "text", "Auto-Load" );
		node.addChild ( "icon", "/com/dravivik/util/media/manager/icons/load-crate_icon16.png", "icon" );
		node.addChild ( "preferred", true );
		node.addChild ( "priority", 900.854954d );
		node.addChild ( "tooltip", "Auto-Load selected crate(s)" );
		node.addChild ( "enabledPropertyName", "crateSelected" );
		node.addChild ( "selectedPropertyName", "autoLoadSelectedCrates" );
		
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * Play is the same extension the entry popup lists. The separators here are the TToolSeparator
	 * ids EntryToolBar01, 03 and 04, never the TSeparator ids the popups use. Priorities still
	 * descend along the list: 992.234276 for Play, 580.6343 for the last separator, 579.687787 for
	 * Advanced Search.
	 */
	protected DefaultExtension createMediaManager_ToolProvider_EntryToolBar01() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.ToolProvider" );
		extension.setId               ( ID_MEDIAMANAGER_TOOLPROVIDER_ENTRYTOOLBAR01 );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( ToolProvider.class );
		{
			DefaultConfigNode groupConfigNode = new DefaultConfigNode();
			groupConfigNode.setName      ( "group" );
			groupConfigNode.setExtension ( ID_MEDIAMANAGER_ENTRYTOOLBAR_GROUP );
			
			node.addChild ( groupConfigNode );
		}
		
		{
			DefaultConfigNode toolsConfigNode = new DefaultConfigNode();
			toolsConfigNode.setName        ( "tools" );
			toolsConfigNode.setClassName   ( Tool[].class );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_PLAY );
			toolsConfigNode.addExtension   ( ID_TOOLBARSEPARATOR_MEDIAMANAGER_ENTRYTOOLBAR01 );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_ENTRYMOVEUP );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_ENTRYMOVEDOWN );
			toolsConfigNode.addExtension   ( ID_TOOLBARSEPARATOR_MEDIAMANAGER_ENTRYTOOLBAR03 );
			// On the toolbar, Cut, Copy, Paste and Remove follow one another with no separator
			// between them. In the entry popup, MenuSeparator_Edit_04 splits Remove from the other
			// three.
			toolsConfigNode.addExtension   ( "MenuItem_Object_Cut" );
			toolsConfigNode.addExtension   ( "MenuItem_Object_Copy" );
			toolsConfigNode.addExtension   ( "MenuItem_Object_Paste" );
			toolsConfigNode.addExtension   ( "MenuItem_Object_Remove" );
			toolsConfigNode.addExtension   ( ID_TOOLBARSEPARATOR_MEDIAMANAGER_ENTRYTOOLBAR04 );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_ADVANCEDSEARCH );
			
			node.addChild ( toolsConfigNode );
		}
		
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * Priorities of this class's entries fall along the list, from 992.234276 for Play to
	 * 760.99948 for More.... Copy Path, at 805.65222, sits between Dislike at 967.13532 and Open
	 * Location at 804.665564. MenuSeparator_Edit_01 to _04 and the MenuItem_Object ids are not
	 * created by this descriptor.
	 */
	protected DefaultExtension createMediaManager_ToolProvider_EntryPopupMenu01() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.ToolProvider" );
		extension.setId               ( ID_MEDIAMANAGER_TOOLPROVIDER_ENTRYPOPUPMENU01 );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( ToolProvider.class );
		{
			DefaultConfigNode groupConfigNode = new DefaultConfigNode();
			groupConfigNode.setName      ( "group" );
			groupConfigNode.setExtension ( ID_MEDIAMANAGER_ENTRYPOPUPMENU_GROUP );
			
			node.addChild ( groupConfigNode );
		}
		
		{
			DefaultConfigNode toolsConfigNode = new DefaultConfigNode();
			toolsConfigNode.setName        ( "tools" );
			toolsConfigNode.setClassName   ( Tool[].class );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_PLAY );
			// Play with... is listed only here. At 991.545675 it follows Play at 992.234276.
			toolsConfigNode.addExtension   ( ID_MENU_MEDIAMANAGER_PLAYWITH );
			toolsConfigNode.addExtension   ( ID_POPUPMENUSEPARATOR_MEDIAMANAGER_ENTRYPOPUPMENU00 );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_ENTRYPROPERTIES );
			toolsConfigNode.addExtension   ( ID_POPUPMENUSEPARATOR_MEDIAMANAGER_ENTRYPOPUPMENU01 );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_ENTRYMOVEUP );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_ENTRYMOVEDOWN );
			toolsConfigNode.addExtension   ( ID_POPUPMENUSEPARATOR_MEDIAMANAGER_ENTRYPOPUPMENU02 );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_INCREASESELECTEDUSERRATING );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_DECREASESELECTEDUSERRATING );
			// The MenuSeparator_Edit ids are plain strings. The first splits the rating tools from
			// Copy Path, and the second splits Open Location from the More... menu.
			toolsConfigNode.addExtension   ( "MenuSeparator_Edit_01" );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_COPYPATH );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_OPENLOCATION );
			toolsConfigNode.addExtension   ( "MenuSeparator_Edit_02" );
			// The entry More... menu at 760.99948 lies just above the crate More... menu at
			// 760.65658. The two never appear in the same list.
			toolsConfigNode.addExtension   ( ID_MENU_MEDIAMANAGER_ENTRYMORETOOLS );
			toolsConfigNode.addExtension   ( "MenuSeparator_Edit_03" );
			toolsConfigNode.addExtension   ( "MenuItem_Object_Cut" );
			toolsConfigNode.addExtension   ( "MenuItem_Object_Copy" );
			toolsConfigNode.addExtension   ( "MenuItem_Object_Paste" );
			toolsConfigNode.addExtension   ( "MenuSeparator_Edit_04" );
			toolsConfigNode.addExtension   ( "MenuItem_Object_Remove" );
			
			node.addChild ( toolsConfigNode );
		}
		
		extension.setConfigNode ( node );
		
		return extension;
	}

	/**
	 * Listed in both the entry toolbar and the entry popup. Its 992.234276 is the highest priority
	 * in both lists.
	 */
	protected DefaultExtension createMenuItem_MediaManager_Play() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENUITEM_MEDIAMANAGER_PLAY );
		
		DefaultConfigNode node = new DefaultConfigNode();
		// Play uses a class whose name ends in Tool, while most item tools here use classes ending
		// in Action.
		node.setClassName ( MediaManagerExtensions.PlayButtonTool.class );
		node.addChild ( "name", ID_MENUITEM_MEDIAMANAGER_PLAY );
		node.addChild ( "text", "Play" );
		// Play and Play with... are both gated by entrySelected, so they become usable together.
		node.addChild ( "enabledPropertyName", "entrySelected" );
		node.addChild ( "priority", 992.234276d );
		node.addChild ( "tooltip", "Play" );
		node.addChild ( "icon", "/com/dravivik/util/media/manager/icons/entry_play.gif", "icon" );
		// preferred is also set on Auto-Load and Columns....
		node.addChild ( "preferred", true );
		
		extension.setConfigNode ( node );
		
		return extension;
	}
		
	/**
	 * The class is a menu type from MediaManagerExtensions rather than TMenu. No ToolProvider in
	 * this class uses this menu as a group.
	 */
	protected DefaultExtension createMenu_MediaManager_PlayWith() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENU_MEDIAMANAGER_PLAYWITH );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.PlayWithMenu.class );
		node.addChild ( "name", ID_MENU_MEDIAMANAGER_PLAYWITH );
		node.addChild ( "text", "Play with..." );
		node.addChild ( "enabledPropertyName", "entrySelected" );
		// At 991.545675 it sits just under Play at 992.234276. It has no icon child, unlike Play.
		node.addChild ( "priority", 991.545675d );
		node.addChild ( "tooltip", "Play with..." );
		
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * At 981.45774 it follows Play with... at 991.545675 and precedes Properties... at 972.455276.
	 */
	protected DefaultExtension createPopupMenuSeparator_MediaManager_EntryPopupMenu00() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_POPUPMENUSEPARATOR_MEDIAMANAGER_ENTRYPOPUPMENU00 );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( TSeparator.class );
		node.addChild ( "priority", 981.45774d );
		
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * Gated by entrySelected, whereas crate Properties... requires singleCrateSelected. The two
	 * share their text but not their selection rule.
	 */
	protected DefaultExtension createMenuItem_MediaManager_EntryProperties() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENUITEM_MEDIAMANAGER_ENTRYPROPERTIES );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.EntryPropertiesAction.class );
		node.addChild ( "name", ID_MENUITEM_MEDIAMANAGER_ENTRYPROPERTIES );
		node.addChild ( "text", "Properties..." );
		node.addChild ( "icon", "/com/dravivik/util/media/manager/icons/entry-properties_icon16.png", "icon" );
		node.addChild ( "priority", 972.455276d );
		node.addChild ( "tooltip", "Entry properties..." );
		node.addChild ( "enabledPropertyName", "entrySelected" );
		
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * 971.45464 here and 971.56333 on the entry toolbar separator are distinct values for distinct
	 * extensions. Each lies just above Move Up at 970.654787 in its own list.
	 */
	protected DefaultExtension createPopupMenuSeparator_MediaManager_EntryPopupMenu01() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_POPUPMENUSEPARATOR_MEDIAMANAGER_ENTRYPOPUPMENU01 );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( TSeparator.class );
		node.addChild ( "priority", 971.45464d );
		
		extension.setConfigNode ( node );
		
		return extension;
	}

	/**
	 * A TToolSeparator, because the entry toolbar group is a TToolBar.
	 */
	protected DefaultExtension createToolBarSeparator_MediaManager_EntryToolBar01() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_TOOLBARSEPARATOR_MEDIAMANAGER_ENTRYTOOLBAR01 );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( TToolSeparator.class );
		node.addChild ( "priority", 971.56333d );
		
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * Uses its own enabled property, entryMoveUpEnabled, instead of entrySelected. Move Down has a
	 * matching entryMoveDownEnabled.
	 */
	protected DefaultExtension createMenuItem_MediaManager_EntryMoveUp() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENUITEM_MEDIAMANAGER_ENTRYMOVEUP );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.EntryMoveUpAction.class );
		node.addChild ( "name", ID_MENUITEM_MEDIAMANAGER_ENTRYMOVEUP );
		node.addChild ( "text", "Move Up" );
		node.addChild ( "icon", "/com/dravivik/util/media/manager/icons/move_up_icon16.gif", "icon" );
		// The same 970.654787 applies in both entry lists because this is one extension. The same
		// holds for Move Down at 969.662787.
		node.addChild ( "priority", 970.654787d );
		node.addChild ( "tooltip", "Move selected entries up" );
		node.addChild ( "enabledPropertyName", "entryMoveUpEnabled" );
		
		extension.setConfigNode ( node );
		
		return extension;
	}

	/**
	 * Same text and icon as crate Move Down, but with a separate id, class and enabled property.
	 * Crate moves and entry moves can therefore change independently.
	 */
	protected DefaultExtension createMenuItem_MediaManager_EntryMoveDown() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENUITEM_MEDIAMANAGER_ENTRYMOVEDOWN );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.EntryMoveDownAction.class );
		node.addChild ( "name", ID_MENUITEM_MEDIAMANAGER_ENTRYMOVEDOWN );
		node.addChild ( "text", "Move Down" );
		node.addChild ( "icon", "/com/dravivik/util/media/manager/icons/move_down_icon16.gif", "icon" );
		node.addChild ( "priority", 969.662787d );
		node.addChild ( "tooltip", "Move selected entries down" );
		node.addChild ( "enabledPropertyName", "entryMoveDownEnabled" );
		
		extension.setConfigNode ( node );
		
		return extension;
	}

	/**
	 * At 968.547764 it falls between entry Move Down at 969.662787 and Like at 967.765713. It
	 * appears only in the entry popup.
	 */
	protected DefaultExtension createPopupMenuSeparator_MediaManager_EntryPopupMenu02() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_POPUPMENUSEPARATOR_MEDIAMANAGER_ENTRYPOPUPMENU02 );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( TSeparator.class );
		node.addChild ( "priority", 968.547764d );
		
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * At 967.765713, Like stays above Dislike at 967.13532. Both are gated by entrySelected.
	 */
	protected DefaultExtension createMenuItem_MediaManager_IncreaseSelectedUserRating() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENUITEM_MEDIAMANAGER_INCREASESELECTEDUSERRATING );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.IncreaseSelectedUserRatingAction.class );
		node.addChild ( "name", ID_MENUITEM_MEDIAMANAGER_INCREASESELECTEDUSERRATING );
		node.addChild ( "text", "Like" );
		node.addChild ( "icon", "/com/dravivik/util/media/manager/icons/rating_increase_icon16.png", "icon" );
		node.addChild ( "priority", 967.765713d );
		node.addChild ( "tooltip", "Increase rating of selected entry" );
		node.addChild ( "enabledPropertyName", "entrySelected" );
		
		extension.setConfigNode ( node );
		
		return extension;
	}

	/**
	 * Mirrors Like with a decrease icon and its own action class. Both check entrySelected, and
	 * both appear only in the entry popup, not on the entry toolbar.
	 */
	protected DefaultExtension createMenuItem_MediaManager_DecreaseSelectedUserRating() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENUITEM_MEDIAMANAGER_DECREASESELECTEDUSERRATING );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.DecreaseSelectedUserRatingAction.class );
		node.addChild ( "name", ID_MENUITEM_MEDIAMANAGER_DECREASESELECTEDUSERRATING );
		node.addChild ( "text", "Dislike" );
		node.addChild ( "icon", "/com/dravivik/util/media/manager/icons/rating_decrease_icon16.png", "icon" );
		node.addChild ( "priority", 967.13532d );
		node.addChild ( "tooltip", "Decrease rating of selected entry" );
		node.addChild ( "enabledPropertyName", "entrySelected" );
		
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * At 965.6793 it follows Move Down at 969.662787. The MenuItem_Object ids after it in the
	 * entry toolbar are not created by this descriptor.
	 */
	protected DefaultExtension createToolBarSeparator_MediaManager_EntryToolBar03() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_TOOLBARSEPARATOR_MEDIAMANAGER_ENTRYTOOLBAR03 );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( TToolSeparator.class );
		node.addChild ( "priority", 965.6793d );
		
		extension.setConfigNode ( node );
		
		return extension;
	}

	/**
	 * At 580.6343 it sits far below the previous toolbar separator at 965.6793 and just above
	 * Advanced Search at 579.687787.
	 */
	protected DefaultExtension createToolBarSeparator_MediaManager_EntryToolBar04() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_TOOLBARSEPARATOR_MEDIAMANAGER_ENTRYTOOLBAR04 );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( TToolSeparator.class );
		node.addChild ( "priority", 580.6343d );
		
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * No enabledPropertyName is set, so nothing in this config ties it to a selection.
	 */
	protected DefaultExtension createMenuItem_MediaManager_AdvancedSearch() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENUITEM_MEDIAMANAGER_ADVANCEDSEARCH );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.AdvancedSearchAction.class );
		node.addChild ( "name", ID_MENUITEM_MEDIAMANAGER_ADVANCEDSEARCH );
		node.addChild ( "text", "Advanced Search" );
		node.addChild ( "icon", "/com/dravivik/util/media/manager/icons/search_icon16.png", "icon" );
		// 579.687787 is the lowest priority in the entry toolbar list, so Advanced Search closes
		// that toolbar.
		node.addChild ( "priority", 579.687787d );
		node.addChild ( "tooltip", "Advanced search filter..." );
		
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * In the entry popup it follows MenuSeparator_Edit_01. Its 805.65222 keeps it above Open
	 * Location at 804.665564.
	 */
	protected DefaultExtension createMenuItem_MediaManager_CopyPath() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENUITEM_MEDIAMANAGER_COPYPATH );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.EntryPathCopyAction.class );
		node.addChild ( "name", ID_MENUITEM_MEDIAMANAGER_COPYPATH );
		node.addChild ( "text", "Copy Path" );
		node.addChild ( "icon", "/com/dravivik/util/media/manager/icons/copy_path_icon16.png", "icon" );
		node.addChild ( "priority", 805.65222d );
		node.addChild ( "tooltip", "Copy selected file path(s) to clipboard" );
		node.addChild ( "enabledPropertyName", "entrySelected" );
		
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * Gated by singleEntrySelected, not entrySelected.
	 */
	protected DefaultExtension createMenuItem_MediaManager_OpenLocation() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENUITEM_MEDIAMANAGER_OPENLOCATION );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.EntryLocationAction.class );
		node.addChild ( "name", ID_MENUITEM_MEDIAMANAGER_OPENLOCATION );
		node.addChild ( "text", "Open Location" );
		node.addChild ( "icon", "/com/dravivik/util/media/manager/icons/entry-location_icon16.png", "icon" );
		node.addChild ( "priority", 804.665564d );
		node.addChild ( "tooltip", "Open selected file location" );
		node.addChild ( "enabledPropertyName", "singleEntrySelected" );
		
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * Both More... menus use the same text but have separate ids. This one, at 760.99948, is the
	 * group of the EntryMoreToolsMenu01 provider.
	 */
	protected DefaultExtension createMenu_MediaManager_EntryMoreTools() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENU_MEDIAMANAGER_ENTRYMORETOOLS );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( TMenu.class );
		node.addChild ( "name", ID_MENU_MEDIAMANAGER_ENTRYMORETOOLS );
		node.addChild ( "text", "More..." );
		node.addChild ( "tooltip", "More entry tools..." );
		node.addChild ( "priority", 760.99948d );
		
		extension.setConfigNode ( node );
		
		return extension;
	}

	/**
	 * Insert Remote Resource comes first and carries 2456.466757, far above the 812.56624 of
	 * Rescan Files, so the descending order along the list holds. The separator in this submenu is
	 * a TSeparator because the group is a TMenu, not a toolbar.
	 */
	protected DefaultExtension createMediaManager_ToolProvider_EntryMoreToolsMenu01() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.ToolProvider" );
		extension.setId               ( ID_MEDIAMANAGER_TOOLPROVIDER_ENTRYMORETOOLSMENU01 );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( ToolProvider.class );
		{
			DefaultConfigNode groupConfigNode = new DefaultConfigNode();
			groupConfigNode.setName      ( "group" );
			groupConfigNode.setExtension ( ID_MENU_MEDIAMANAGER_ENTRYMORETOOLS );
			
			node.addChild ( groupConfigNode );
		}
		
		{
			DefaultConfigNode toolsConfigNode = new DefaultConfigNode();
			toolsConfigNode.setName        ( "tools" );
			toolsConfigNode.setClassName   ( Tool[].class );
			// Rescan Files... and Analyze Files..., at 812.56624 and 810.5664, sit above the
			// separator. Below it, only Relocate Missing... checks entrySelected.
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_ADDREMOTERESOURCE );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_RESCAN );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_ANALYZE );
			toolsConfigNode.addExtension   ( ID_POPUPMENUSEPARATOR_MEDIAMANAGER_ENTRYMOREPOPUPMENU01 );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_RELOCATE );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_REMOVEMISSING );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_DETECTDUPLICATES );
			
			node.addChild ( toolsConfigNode );
		}
		
		extension.setConfigNode ( node );
		
		return extension;
	}

	/**
	 * 2456.466757 is the highest priority in the entry More... list. It shares the remote crate
	 * icon with Remote Crate....
	 */
	protected DefaultExtension createMenuItem_MediaManager_AddRemoteResource() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENUITEM_MEDIAMANAGER_ADDREMOTERESOURCE );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.AddRemoteResourceAction.class );
		node.addChild ( "name", ID_MENUITEM_MEDIAMANAGER_ADDREMOTERESOURCE );
		node.addChild ( "text", "Insert Remote Resource..." );
		node.addChild ( "icon", "/com/dravivik/util/media/manager/icons/remote_crate_icon16.png", "icon" );
		node.addChild ( "priority", 2456.466757d );
		node.addChild ( "tooltip", "Insert remote resource..." );
		
		extension.setConfigNode ( node );
		
		return extension;
	}

	/**
	 * At 812.56624 it sits below Insert Remote Resource... and above Analyze Files... at 810.5664.
	 * It is gated by entrySelected.
	 */
	protected DefaultExtension createMenuItem_MediaManager_Rescan() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENUITEM_MEDIAMANAGER_RESCAN );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.RescanFilesAction.class );
		node.addChild ( "name", ID_MENUITEM_MEDIAMANAGER_RESCAN );
		node.addChild ( "text", "Rescan Files..." );
		node.addChild ( "icon", "/com/dravivik/util/media/manager/icons/rescan_media_icon16.png", "icon" );
		node.addChild ( "priority", 812.56624d );
		node.addChild ( "tooltip", "Rescan selected file(s)" );
		node.addChild ( "enabledPropertyName", "entrySelected" );
		
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * This is the last tool before the submenu's separator. Its 810.5664 is above that separator's
	 * 805.456677, and it checks entrySelected like Rescan Files....
	 */
	protected DefaultExtension createMenuItem_MediaManager_Analyze() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENUITEM_MEDIAMANAGER_ANALYZE );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.AnalyzeFilesAction.class );
		node.addChild ( "name", ID_MENUITEM_MEDIAMANAGER_ANALYZE );
		node.addChild ( "text", "Analyze Files..." );
		node.addChild ( "icon", "/com/dravivik/util/media/manager/icons/analyze_media_icon16.png", "icon" );
		node.addChild ( "priority", 810.5664d );
		node.addChild ( "tooltip", "Analyze selected file(s)" );
		node.addChild ( "enabledPropertyName", "entrySelected" );
		
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * At 805.456677 it separates Analyze Files... at 810.5664 from Relocate Missing... at
	 * 803.5679864.
	 */
	protected DefaultExtension createPopupMenuSeparator_MediaManager_EntryMorePopupMenu01() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_POPUPMENUSEPARATOR_MEDIAMANAGER_ENTRYMOREPOPUPMENU01 );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( TSeparator.class );
		node.addChild ( "priority", 805.456677d );
		
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * This is the first tool after the separator, at 803.5679864, and it checks entrySelected. The
	 * two tools below it set no enabled property.
	 */
	protected DefaultExtension createMenuItem_MediaManager_Relocate() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENUITEM_MEDIAMANAGER_RELOCATE );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.RelocateFilesAction.class );
		node.addChild ( "name", ID_MENUITEM_MEDIAMANAGER_RELOCATE );
		node.addChild ( "text", "Relocate Missing..." );
		node.addChild ( "icon", "/com/dravivik/util/media/manager/icons/relocate_icon16.png", "icon" );
		node.addChild ( "priority", 803.5679864d );
		node.addChild ( "tooltip", "Relocate missing file(s)..." );
		node.addChild ( "enabledPropertyName", "entrySelected" );
		
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * Sets no enabledPropertyName, unlike Relocate Missing... above it.
	 */
	protected DefaultExtension createMenuItem_MediaManager_RemoveMissing() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENUITEM_MEDIAMANAGER_REMOVEMISSING );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.RemoveMissingFilesAction.class );
		node.addChild ( "name", ID_MENUITEM_MEDIAMANAGER_REMOVEMISSING );
		node.addChild ( "text", "Remove Missing..." );
		node.addChild ( "icon", "/com/dravivik/util/media/manager/icons/remove_missing_icon16.png", "icon" );
		node.addChild ( "priority", 802.9454d );
		node.addChild ( "tooltip", "Remove missing file entries..." );
		
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * Sets no enabledPropertyName. At 802.66784 it stays just below Remove Missing... at 802.9454.
	 */
	protected DefaultExtension createMenuItem_MediaManager_DetectDuplicates() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.Tool" );
		extension.setId ( ID_MENUITEM_MEDIAMANAGER_DETECTDUPLICATES );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.DetectDuplicatesAction.class );
		node.addChild ( "name", ID_MENUITEM_MEDIAMANAGER_DETECTDUPLICATES );
		node.addChild ( "text", "Detect Duplicates..." );
		node.addChild ( "icon", "/com/dravivik/util/media/manager/icons/remove_duplicates_icon16.png", "icon" );
		node.addChild ( "priority", 802.66784d );
		node.addChild ( "tooltip", "Detect duplicate entries..." );
		
		extension.setConfigNode ( node );
		
		return extension;
	}
	
	/**
	 * This one extension is the target of the view's showHideColumnMenuGroup key and also the
	 * first tool in both table popup lists. Any change to it shows up in all three places.
	 */
	protected DefaultExtension createMediaManager_ShowHideTableColumnMenu() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId( "com.dravivik.util.tooling.Tool" );
		extension.setId              ( ID_MEDIAMANAGER_SHOWHIDETABLECOLUMNMENU );
		
		DefaultConfigNode node = new DefaultConfigNode();
		// The class comes from MediaManagerExtensions, not TMenu, even though the text Columns...
		// reads like a menu label.
		node.setClassName ( MediaManagerExtensions.ShowHideTableColumnMenu.class );
		node.addChild     ( "name", ID_MEDIAMANAGER_SHOWHIDETABLECOLUMNMENU );
		node.addChild     ( "text", "Columns..." );
		node.addChild     ( "icon", "/com/dravivik/util/media/manager/icons/columns_icon16.png", "icon" );
		// 1281.456647 is the top priority in both table popups, so Columns... leads each of them.
		node.addChild     ( "priority", 1281.456647d );
		node.addChild     ( "preferred", true );
		node.addChild     ( "tooltip", "Show/Hide columns" );
		
		extension.setConfigNode( node );
		
		return extension;
	}
		
	/**
	 * This TMenu is both a table popup entry and the group of the TableLayoutTools01 provider. At
	 * 1276.66775 it follows Columns... at 1281.456647.
	 */
	protected DefaultExtension createMenu_MediaManager_TableLayoutTools() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId( "com.dravivik.util.tooling.Tool" );
		extension.setId              ( ID_MENU_MEDIAMANAGER_TABLELAYOUTTOOLS );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( TMenu.class );
		node.addChild     ( "name", ID_MENU_MEDIAMANAGER_TABLELAYOUTTOOLS );
		node.addChild     ( "text", "Layout..." );
		node.addChild     ( "tooltip", "Table layout..." );
		node.addChild     ( "priority", 1276.66775d );
		node.addChild     ( "icon", "/com/dravivik/util/media/manager/icons/table_layout_icon16.png", "icon" );
		
		extension.setConfigNode( node );
		
		return extension;
	}
	
	/**
	 * The group is the Layout... TMenu. Fit to window at 120.54647 and Fit to values at 110.55447
	 * sit far below that menu's own 1276.66775, and still descend in listing order here.
	 */
	protected DefaultExtension createMediaManager_ToolProvider_TableLayoutTools01() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.ToolProvider" );
		extension.setId               ( ID_MEDIAMANAGER_TOOLPROVIDER_TABLELAYOUTTOOLS01 );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( ToolProvider.class );
		{
			DefaultConfigNode groupConfigNode = new DefaultConfigNode();
			groupConfigNode.setName      ( "group" );
			groupConfigNode.setExtension ( ID_MENU_MEDIAMANAGER_TABLELAYOUTTOOLS );
			
			node.addChild ( groupConfigNode );
		}
		
		{
			DefaultConfigNode toolsConfigNode = new DefaultConfigNode();
			toolsConfigNode.setName        ( "tools" );
			toolsConfigNode.setClassName   ( Tool[].class );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_LAYOUTTABLETOFITWINDOW );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_LAYOUTTABLETOFITVALUES );
			node.addChild ( toolsConfigNode );
		}
		
		extension.setConfigNode( node );
		
		return extension;
	}
	
	/**
	 * Fit to window is above Fit to values in both listing order and priority.
	 */
	protected DefaultExtension createMenuItem_MediaManager_LayoutTableToFitWindow() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId( "com.dravivik.util.tooling.Tool" );
		extension.setId              ( ID_MENUITEM_MEDIAMANAGER_LAYOUTTABLETOFITWINDOW );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.LayoutTableToFitWindowAction.class );
		node.addChild     ( "name", ID_MENUITEM_MEDIAMANAGER_LAYOUTTABLETOFITWINDOW );
		node.addChild     ( "text", "Fit to window" );
		// Neither layout tool has an icon child or an enabled property.
		node.addChild     ( "priority", 120.54647d );
		node.addChild     ( "tooltip", "Fit table to window size" );
		
		extension.setConfigNode( node );
		
		return extension;
	}
	
	/**
	 * At 110.55447 it stays just under Fit to window at 120.54647. Like that tool, it has no icon
	 * child and no enabled property.
	 */
	protected DefaultExtension createMenuItem_MediaManager_LayoutTableToFitValues() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId( "com.dravivik.util.tooling.Tool" );
		extension.setId              ( ID_MENUITEM_MEDIAMANAGER_LAYOUTTABLETOFITVALUES );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.LayoutTableToFitValuesAction.class );
		node.addChild     ( "name", ID_MENUITEM_MEDIAMANAGER_LAYOUTTABLETOFITVALUES );
		node.addChild     ( "text", "Fit to values" );
		node.addChild     ( "priority", 110.55447d );
		node.addChild     ( "tooltip", "Fit table to column values" );
		
		extension.setConfigNode( node );
		
		return extension;
	}
	
	/**
	 * At 1276.1112342 it sits between Layout... at 1276.66775 and the first table separator at
	 * 1275.6774.
	 */
	protected DefaultExtension createMenuItem_MediaManager_ShowTableFontDialog() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId( "com.dravivik.util.tooling.Tool" );
		extension.setId              ( ID_MENUITEM_MEDIAMANAGER_SHOWTABLEFONTDIALOG );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.ShowTableFontDialog.class );
		node.addChild     ( "name", ID_MENUITEM_MEDIAMANAGER_SHOWTABLEFONTDIALOG );
		node.addChild     ( "text", "Font..." );
		node.addChild     ( "priority", 1276.1112342d );
		node.addChild     ( "tooltip", "Font dialog..." );
		node.addChild     ( "icon", "/com/dravivik/util/media/manager/icons/font_size_icon16.png", "icon" );
		
		extension.setConfigNode( node );
		
		return extension;
	}
	
	/**
	 * Listed by both the table header and table corner providers, so one change affects both
	 * popups.
	 */
	protected DefaultExtension createPopupMenuSeparator_MediaManager_TableHeaderPopupMenu01() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId( "com.dravivik.util.tooling.Tool" );
		extension.setId              ( ID_POPUPMENUSEPARATOR_MEDIAMANAGER_TABLEHEADERPOPUPMENU01 );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( TSeparator.class );
		// 1275.6774 sits just above Export... at 1273.898234, so the separator comes before the
		// table export tool.
		node.addChild     ( "priority", 1275.6774d );
		
		extension.setConfigNode( node );
		
		return extension;
	}
	
	/**
	 * Its text, Export..., matches the crate Export... tool, but the ids and classes differ.
	 */
	protected DefaultExtension createMenuItem_MediaManager_ShowTableExportWizard() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId( "com.dravivik.util.tooling.Tool" );
		extension.setId              ( ID_MENUITEM_MEDIAMANAGER_SHOWTABLEEXPORTWIZARD );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.ShowTableExportWizard.class );
		node.addChild     ( "name", ID_MENUITEM_MEDIAMANAGER_SHOWTABLEEXPORTWIZARD );
		node.addChild     ( "text", "Export..." );
		// 1273.898234 lies between the two table separators, at 1275.6774 and 1270.5674, so
		// Export... stands alone between them.
		node.addChild     ( "priority", 1273.898234d );
		node.addChild     ( "tooltip", "Export table..." );
		node.addChild     ( "icon", "/com/dravivik/util/media/manager/icons/table_export_icon16.gif", "icon" );
		
		extension.setConfigNode( node );
		
		return extension;
	}
	
	/**
	 * At 1270.5674 it falls between Export... at 1273.898234 and Apply Order at 1269.9929647.
	 */
	protected DefaultExtension createPopupMenuSeparator_MediaManager_TableHeaderPopupMenu02() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId( "com.dravivik.util.tooling.Tool" );
		extension.setId              ( ID_POPUPMENUSEPARATOR_MEDIAMANAGER_TABLEHEADERPOPUPMENU02 );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( TSeparator.class );
		node.addChild     ( "priority", 1270.5674d );
		
		extension.setConfigNode( node );
		
		return extension;
	}
	
	/**
	 * Apply Order, at 1269.9929647, stays above Reset Order at 1269.6737 in both table popups.
	 */
	protected DefaultExtension createMenuItem_MediaManager_ApplyTableSortingOrder() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId( "com.dravivik.util.tooling.Tool" );
		extension.setId              ( ID_MENUITEM_MEDIAMANAGER_APPLYTABLESORTINGORDER );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.ApplyTableSortingOrderAction.class );
		node.addChild     ( "name", ID_MENUITEM_MEDIAMANAGER_APPLYTABLESORTINGORDER );
		node.addChild     ( "text", "Apply Order" );
		node.addChild     ( "icon", "/com/dravivik/util/media/manager/icons/apply_sort_order_icon16.png", "icon" );
		node.addChild     ( "priority", 1269.9929647d );
		node.addChild     ( "tooltip", "Apply table sorting order" );
		
		extension.setConfigNode( node );
		
		return extension;
	}
	
	/**
	 * At 1269.6737 this is the last entry of both table popups. Like Apply Order, it sets no
	 * enabled property.
	 */
	protected DefaultExtension createMenuItem_MediaManager_ResetTableSortingOrder() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId( "com.dravivik.util.tooling.Tool" );
		extension.setId              ( ID_MENUITEM_MEDIAMANAGER_RESETTABLESORTINGORDER );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( MediaManagerExtensions.ResetTableSortingOrderAction.class );
		node.addChild     ( "name", ID_MENUITEM_MEDIAMANAGER_RESETTABLESORTINGORDER );
		node.addChild     ( "text", "Reset Order" );
		node.addChild     ( "icon", "/com/dravivik/util/media/manager/icons/reset_sort_order_icon16.png", "icon" );
		node.addChild     ( "priority", 1269.6737d );
		node.addChild     ( "tooltip", "Reset table sorting order" );
		
		extension.setConfigNode( node );
		
		return extension;
	}
	
	/**
	 * Lists the same tools in the same order as the table corner provider. A change here has to be
	 * repeated there, or the two popups stop matching. Priorities descend along the list, from
	 * 1281.456647 for Columns... to 1269.6737 for Reset Order.
	 */
	protected DefaultExtension createMediaManager_ToolProvider_TableHeaderPopupMenu01() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.ToolProvider" );
		extension.setId               ( ID_MEDIAMANAGER_TOOLPROVIDER_TABLEHEADERPOPUPMENU01 );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( ToolProvider.class );
		{
			DefaultConfigNode groupConfigNode = new DefaultConfigNode();
			groupConfigNode.setName      ( "group" );
			// This group reference and the extension id are the only things that differ from the
			// table corner provider.
			groupConfigNode.setExtension ( ID_MEDIAMANAGER_TABLEHEADERPOPUPMENU_GROUP );
			
			node.addChild ( groupConfigNode );
		}
		
		{
			DefaultConfigNode toolsConfigNode = new DefaultConfigNode();
			toolsConfigNode.setName        ( "tools" );
			toolsConfigNode.setClassName   ( Tool[].class );
			toolsConfigNode.addExtension   ( ID_MEDIAMANAGER_SHOWHIDETABLECOLUMNMENU );
			toolsConfigNode.addExtension   ( ID_MENU_MEDIAMANAGER_TABLELAYOUTTOOLS );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_SHOWTABLEFONTDIALOG );
			toolsConfigNode.addExtension   ( ID_POPUPMENUSEPARATOR_MEDIAMANAGER_TABLEHEADERPOPUPMENU01 );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_SHOWTABLEEXPORTWIZARD );
			toolsConfigNode.addExtension   ( ID_POPUPMENUSEPARATOR_MEDIAMANAGER_TABLEHEADERPOPUPMENU02 );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_APPLYTABLESORTINGORDER );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_RESETTABLESORTINGORDER );
			
			node.addChild ( toolsConfigNode );
		}
		
		extension.setConfigNode ( node );
		
		return extension;
	}             
	
	/**
	 * Mirrors the table header list entry for entry, including the TableHeaderPopupMenu separator
	 * ids. Both popups therefore share those separators as the same extensions.
	 */
	protected DefaultExtension createMediaManager_ToolProvider_TableCornerPopupMenu01() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId ( "com.dravivik.util.tooling.ToolProvider" );
		extension.setId               ( ID_MEDIAMANAGER_TOOLPROVIDER_TABLECORNERPOPUPMENU01 );
		
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName ( ToolProvider.class );
		{
			DefaultConfigNode groupConfigNode = new DefaultConfigNode();
			groupConfigNode.setName      ( "group" );
			// Points at the corner group, a TPopupMenu group built exactly like the header group
			// apart from its id.
			groupConfigNode.setExtension ( ID_MEDIAMANAGER_TABLECORNERPOPUPMENU_GROUP );
			
			node.addChild ( groupConfigNode );
		}
		
		{
			DefaultConfigNode toolsConfigNode = new DefaultConfigNode();
			toolsConfigNode.setName        ( "tools" );
			toolsConfigNode.setClassName   ( Tool[].class );
			toolsConfigNode.addExtension   ( ID_MEDIAMANAGER_SHOWHIDETABLECOLUMNMENU );
			toolsConfigNode.addExtension   ( ID_MENU_MEDIAMANAGER_TABLELAYOUTTOOLS );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_SHOWTABLEFONTDIALOG );
			toolsConfigNode.addExtension   ( ID_POPUPMENUSEPARATOR_MEDIAMANAGER_TABLEHEADERPOPUPMENU01 );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_SHOWTABLEEXPORTWIZARD );
			toolsConfigNode.addExtension   ( ID_POPUPMENUSEPARATOR_MEDIAMANAGER_TABLEHEADERPOPUPMENU02 );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_APPLYTABLESORTINGORDER );
			toolsConfigNode.addExtension   ( ID_MENUITEM_MEDIAMANAGER_RESETTABLESORTINGORDER );
			
			node.addChild ( toolsConfigNode );
		}
		
		extension.setConfigNode ( node );
		
		return extension;
	}             
}
