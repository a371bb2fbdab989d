/*
 * Declares the studio plugin: two extension points, plus extensions that build a view provider,
 * one toolbar and four popup menus out of config nodes. The constructor calls
 * initPluginDescriptor, which sets the descriptor's identity and then adds each extension point
 * and extension returned by the protected create methods. Extensions refer to each other only
 * through the private ID string constants. The view provider names five group containers. Each
 * tool provider pairs one container with an ordered list of tool ids. Each tool binds an action or
 * component class to its text, icon, priority and options. Every id that a config node references
 * has its own addExtension call in initPluginDescriptor.
 */
package com.peltadex.studio.view;

import com.dravivik.util.DefaultConfigNode;
import com.dravivik.util.DefaultExtension;
import com.dravivik.util.DefaultExtensionPoint;
import com.dravivik.util.DefaultPluginDescriptor;
import com.dravivik.util.tooling.TPopupMenu;
import com.dravivik.util.tooling.TSeparator;
import com.dravivik.util.tooling.TToolBar;
import com.dravivik.util.tooling.TToolSeparator;
import com.dravivik.util.tooling.Tool;
import com.dravivik.util.tooling.ToolProvider;

/**
 * Extension and extension point declaration.<br>
 * 	
 */
public class StudioPluginDescriptor extends DefaultPluginDescriptor {

	/**
	 * Java serialization compares this value when it reads a stored instance, so changing it makes
	 * instances written under the old value fail to load.
	 */
	private static final long serialVersionUID = 5737713660827339187L;

	/**
	 * The whole descriptor is built inside the constructor, so it is fully populated as soon as it
	 * exists. A subclass that overrides initPluginDescriptor or any create method has its override
	 * run here, before the subclass's own field initializers, so such overrides must not rely on
	 * subclass instance fields.
	 */
	public StudioPluginDescriptor() {
		initPluginDescriptor();
	}
	
	@Override
	protected void initPluginDescriptor() {
		setId("com.peltadex.studio.view.StudioPlugin");
		setVersion("1.0.0");
		setName("Studio Plugin");
		setTooltip(null);
		setDescription(null);
		setAutostart(false);
		// The plugin class is passed as a Class object, StudioPlugin.class, not as a name string.
		setPluginClassName(StudioPlugin.class);
		
		// Two extension points are declared, with ids com.peltadex.studio.DeviceProvider and
		// com.peltadex.studio.PresetProvider. No extension in this descriptor targets either of
		// them; every extension below targets a com.dravivik point.
		addExtensionPoint(createDeviceProviderExtensionPoint());
		addExtensionPoint(createPresetProviderExtensionPoint());
		
		// Extensions are added in four bands. First comes the view provider, then the five group
		// containers, then the five tool providers, then the eighteen individual tools. Each id
		// named inside a config node has a matching call in this list, and no id is added twice.
		// Keep both of these true when adding, removing or renaming a tool.
		addExtension(createStudioViewProvider());
		addExtension(createWaxStudioView_ToolBar_Group());
		addExtension(createWaxStudioView_StudioPopupMenu_Group());
		addExtension(createWaxStudioView_AddDevicePopupMenu_Group());
		addExtension(createWaxStudioView_DevicePopupMenu_Group());
		addExtension(createWaxStudioView_ConnectionPopupMenu_Group());
		addExtension(createWaxStudioView_ToolProvider_ToolBar01());
		addExtension(createWaxStudioView_ToolProvider_StudioPopupMenu01());
		addExtension(createWaxStudioView_ToolProvider_AddDevicePopupMenu01());
		addExtension(createWaxStudioView_ToolProvider_DevicePopupMenu01());
		addExtension(createWaxStudioView_ToolProvider_ConnectionPopupMenu01());
		addExtension(createWaxStudioView_AddDeviceMenu_Group());
		addExtension(createWaxStudioView_DeviceLayoutMenu_Group());
		addExtension(createMenuItem_WaxStudioView_OpenStudio());
		addExtension(createMenuItem_WaxStudioView_SaveStudio());
		addExtension(createToolBarSeparator_WaxStudio_01());
		addExtension(createToolBarSeparator_WaxStudio_02());
		addExtension(createMenuItem_WaxStudioView_AddDevice());
		addExtension(createToolBarSeparator_WaxStudio_03());
		addExtension(createMenuItem_WaxStudioView_StartStudio());
		addExtension(createMenuItem_WaxStudioView_StopStudio());
		addExtension(createMenuItem_WaxStudioView_ShowDeviceView());
		addExtension(createMenuItem_WaxStudioView_ShowDeviceSettings());
		addExtension(createMenuSeparator_DevicePopup_01());
		addExtension(createMenuItem_WaxStudioView_EnableDisableDevice());
		addExtension(createMenuItem_WaxStudioView_DisconnectDevice());
		addExtension(createMenuItem_WaxStudioView_ConnectNextPorts());
		addExtension(createMenuSeparator_DevicePopup_Last());
		addExtension(createMenuItem_WaxStudioView_Remove());
		
	}

	/******************	Extension Points Declarations (start) *************************/
	protected DefaultExtensionPoint createDeviceProviderExtensionPoint() {
		// Only the id and name are set; the description is left null, as the plugin's own
		// description is above.
		DefaultExtensionPoint p = new DefaultExtensionPoint();
		p.setId("com.peltadex.studio.DeviceProvider");
		p.setName("Wax Monster Studio Device Provider");
		p.setDescription(null);
		return p;
	}
	
	/**
	 * Built the same way as the device provider point; only the id and name differ.
	 */
	protected DefaultExtensionPoint createPresetProviderExtensionPoint() {
		DefaultExtensionPoint p = new DefaultExtensionPoint();
		p.setId("com.peltadex.studio.PresetProvider");
		p.setName("Wax Monster Studio Preset Provider");
		p.setDescription(null);
		return p;
	}
	/******************	Extension Points Declarations (end) *************************/
	
	/******************	Extensions Provider Declarations (start) *************************/
	private static final String ID_STUDIOVIEWPROVIDER = "StudioViewProvider";
	/**
	 * Builds the extension that attaches the studio view to the
	 * com.dravivik.util.workbench.ViewProvider point. Its config node names StudioViewProvider as
	 * the class, repeats the extension id as the id child, and carries the display text, icon,
	 * tooltip, priority and the StudioView class name. It then holds five child nodes, each
	 * pointing by extension id to one group container created further down.
	 */
	protected DefaultExtension createStudioViewProvider() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.workbench.ViewProvider");
		x.setId(ID_STUDIOVIEWPROVIDER);

		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(StudioViewProvider.class);
		// The id child reuses ID_STUDIOVIEWPROVIDER, so the extension id and the configured id
		// stay equal if the constant changes.
		c.addChild("id", ID_STUDIOVIEWPROVIDER);
		c.addChild("name", "Studio Rack");
		c.addChild("icon", "/com/peltadex/studio/impl/icons/peltadex_studio_icon16.png", "icon");
		c.addChild("tooltip", "Open Studio Rack...");
		// A priority of 1003.98331 is far above every tool priority in this class; those all lie
		// between 50.4654 and 250.6533.
		c.addChild("priority", Double.valueOf(1003.98331));
		// The view class goes in as a name string through getName(), while the provider class
		// above goes in as a Class object.
		c.addChild("viewClassName", StudioView.class.getName());

		//view group
		DefaultConfigNode c07 = new DefaultConfigNode();
		// Each group link is a named child whose value is an extension reference, set with
		// setExtension, rather than a literal. The five names pair one-to-one with the five
		// container extensions; for example, toolBarGroup pairs with WaxStudioView_ToolBar_Group.
		c07.setName("toolBarGroup");
		// ID_WAXSTUDIOVIEW_TOOLBAR_GROUP is declared further down the class. Java allows this
		// forward use because the constant is read inside a method body.
		c07.setExtension(ID_WAXSTUDIOVIEW_TOOLBAR_GROUP);
		c.addChild(c07);

		DefaultConfigNode c08 = new DefaultConfigNode();
		c08.setName("studioPopupMenuGroup");
		c08.setExtension(ID_WAXSTUDIOVIEW_STUDIOPOPUPMENU_GROUP);
		c.addChild(c08);

		DefaultConfigNode c09 = new DefaultConfigNode();
		c09.setName("addDevicePopupMenuGroup");
		c09.setExtension(ID_WAXSTUDIOVIEW_ADDDEVICEPOPUPMENU_GROUP);
		c.addChild(c09);

		DefaultConfigNode c10 = new DefaultConfigNode();
		c10.setName("devicePopupMenuGroup");
		c10.setExtension(ID_WAXSTUDIOVIEW_DEVICEPOPUPMENU_GROUP);
		c.addChild(c10);

		DefaultConfigNode c11 = new DefaultConfigNode();
		c11.setName("connectionPopupMenuGroup");
		c11.setExtension(ID_WAXSTUDIOVIEW_CONNECTIONPOPUPMENU_GROUP);
		c.addChild(c11);

		
		x.setConfigNode(c);
		return x;
	}
	/******************	Extensions Provider Declarations (end) *************************/

	/******************	Extensions Providers declarations (start) *************************/
	private static final String ID_WAXSTUDIOVIEW_TOOLBAR_GROUP = "WaxStudioView_ToolBar_Group";
	/**
	 * Creates the toolbar container: a Tool extension whose config node names only TToolBar. It
	 * lists no tools itself. createWaxStudioView_ToolProvider_ToolBar01 fills it by naming this id
	 * in its group child.
	 */
	protected DefaultExtension createWaxStudioView_ToolBar_Group() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.tooling.Tool");
		x.setId(ID_WAXSTUDIOVIEW_TOOLBAR_GROUP);
	
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(TToolBar.class);
		
		x.setConfigNode(c);
		return x;
	}

	private static final String ID_WAXSTUDIOVIEW_STUDIOPOPUPMENU_GROUP = "WaxStudioView_StudioPopupMenu_Group";
	/**
	 * Popup container for the studio as a whole. Its only entry comes from the StudioPopupMenu01
	 * provider, which lists just the Add Device submenu.
	 */
	protected DefaultExtension createWaxStudioView_StudioPopupMenu_Group() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.tooling.Tool");
		x.setId(ID_WAXSTUDIOVIEW_STUDIOPOPUPMENU_GROUP);
	
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(TPopupMenu.class);
		
		x.setConfigNode(c);
		return x;
	}

	private static final String ID_WAXSTUDIOVIEW_ADDDEVICEPOPUPMENU_GROUP = "WaxStudioView_AddDevicePopupMenu_Group";
	/**
	 * Popup container for adding devices. Its provider gives it the Add Device submenu and then
	 * the Layout submenu.
	 */
	protected DefaultExtension createWaxStudioView_AddDevicePopupMenu_Group() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.tooling.Tool");
		x.setId(ID_WAXSTUDIOVIEW_ADDDEVICEPOPUPMENU_GROUP);
	
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(TPopupMenu.class);
		
		x.setConfigNode(c);
		return x;
	}

	private static final String ID_WAXSTUDIOVIEW_DEVICEPOPUPMENU_GROUP = "WaxStudioView_DevicePopupMenu_Group";
	/**
	 * Popup container for one device. Its provider lists five action tools and two separators.
	 */
	protected DefaultExtension createWaxStudioView_DevicePopupMenu_Group() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.tooling.Tool");
		x.setId(ID_WAXSTUDIOVIEW_DEVICEPOPUPMENU_GROUP);
	
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(TPopupMenu.class);
		
		x.setConfigNode(c);
		return x;
	}

	private static final String ID_WAXSTUDIOVIEW_CONNECTIONPOPUPMENU_GROUP = "WaxStudioView_ConnectionPopupMenu_Group";
	/**
	 * Popup container for a connection. Its provider shares the last separator and the Remove tool
	 * with the device popup, so both menus reference the same two extension ids, and editing
	 * either extension changes both lists.
	 */
	protected DefaultExtension createWaxStudioView_ConnectionPopupMenu_Group() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.tooling.Tool");
		x.setId(ID_WAXSTUDIOVIEW_CONNECTIONPOPUPMENU_GROUP);
	
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(TPopupMenu.class);
		
		x.setConfigNode(c);
		return x;
	}
	/******************	Extensions Providers declarations (end) *************************/
	
	/******************	Toolbar Tool Provider declarations (start) *************************/
	private static final String ID_WAXSTUDIOVIEW_TOOLPROVIDER_TOOLBAR01 = "WaxStudioView_ToolProvider_ToolBar01";
	/**
	 * Fills the toolbar container. The config node is a ToolProvider with a group child pointing
	 * at the toolbar container and a tools child holding eight tool ids. In list order the
	 * priorities fall steadily: Open 201.4566, Save 200.4675, separators 199.5674 and 179.225674,
	 * Devices 178.45452, separator 150.5674, Start 101.4456, Stop 100.34569. List position and
	 * priority therefore agree; a new tool should get a priority between those of its neighbours
	 * to keep it that way.
	 */
	protected DefaultExtension createWaxStudioView_ToolProvider_ToolBar01() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.tooling.ToolProvider");
		x.setId(ID_WAXSTUDIOVIEW_TOOLPROVIDER_TOOLBAR01);

		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(ToolProvider.class);
		
		DefaultConfigNode c1 = new DefaultConfigNode();
		// The child named group ties this provider to exactly one container, referenced by
		// extension id.
		c1.setName("group");
		c1.setExtension(ID_WAXSTUDIOVIEW_TOOLBAR_GROUP);
		c.addChild(c1);

		DefaultConfigNode c2 = new DefaultConfigNode();
		c2.setName("tools");
		// Tool[].class is the array class, matching a node that holds several extension
		// references, each added with addExtension in the order shown.
		c2.setClassName(Tool[].class);
		c2.addExtension(ID_MENUITEM_WAXSTUDIOVIEW_OPENSTUDIO);
		c2.addExtension(ID_MENUITEM_WAXSTUDIOVIEW_SAVESTUDIO);
		c2.addExtension(ID_TOOLBARSEPARATOR_WAXSTUDIO_01);
		c2.addExtension(ID_TOOLBARSEPARATOR_WAXSTUDIO_02);
		c2.addExtension(ID_MENUITEM_WAXSTUDIOVIEW_ADDDEVICE);
		c2.addExtension(ID_TOOLBARSEPARATOR_WAXSTUDIO_03);
		c2.addExtension(ID_MENUITEM_WAXSTUDIOVIEW_STARTSTUDIO);
		c2.addExtension(ID_MENUITEM_WAXSTUDIOVIEW_STOPSTUDIO);
		c.addChild(c2);

		x.setConfigNode(c);
		
		return x;
	}

	private static final String ID_WAXSTUDIOVIEW_TOOLPROVIDER_STUDIOPOPUPMENU01 = "WaxStudioView_ToolProvider_StudioPopupMenu01";
	/**
	 * The studio popup gets one entry, the Add Device submenu. The add-device popup provider lists
	 * the same extension id, which shows that one tool id can appear in more than one tools list.
	 */
	protected DefaultExtension createWaxStudioView_ToolProvider_StudioPopupMenu01() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.tooling.ToolProvider");
		x.setId(ID_WAXSTUDIOVIEW_TOOLPROVIDER_STUDIOPOPUPMENU01);

		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(ToolProvider.class);
		
		DefaultConfigNode c1 = new DefaultConfigNode();
		c1.setName("group");
		c1.setExtension(ID_WAXSTUDIOVIEW_STUDIOPOPUPMENU_GROUP);
		c.addChild(c1);

		DefaultConfigNode c2 = new DefaultConfigNode();
		c2.setName("tools");
		c2.setClassName(Tool[].class);
		c2.addExtension(ID_WAXSTUDIOVIEW_ADDDEVICEMENU_GROUP);
		c.addChild(c2);

		x.setConfigNode(c);
		
		return x;
	}

	private static final String ID_WAXSTUDIOVIEW_TOOLPROVIDER_ADDDEVICEPOPUPMENU01 = "WaxStudioView_ToolProvider_AddDevicePopupMenu01";
	/**
	 * The add-device popup lists the Add Device submenu and then the Layout submenu. Neither
	 * submenu tool has a priority child, unlike the action and separator tools.
	 */
	protected DefaultExtension createWaxStudioView_ToolProvider_AddDevicePopupMenu01() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.tooling.ToolProvider");
		x.setId(ID_WAXSTUDIOVIEW_TOOLPROVIDER_ADDDEVICEPOPUPMENU01);

		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(ToolProvider.class);
		
		DefaultConfigNode c1 = new DefaultConfigNode();
		c1.setName("group");
		c1.setExtension(ID_WAXSTUDIOVIEW_ADDDEVICEPOPUPMENU_GROUP);
		c.addChild(c1);

		DefaultConfigNode c2 = new DefaultConfigNode();
		c2.setName("tools");
		c2.setClassName(Tool[].class);
		c2.addExtension(ID_WAXSTUDIOVIEW_ADDDEVICEMENU_GROUP);
		c2.addExtension(ID_WAXSTUDIOVIEW_DEVICELAYOUTMENU_GROUP);
		c.addChild(c2);

		x.setConfigNode(c);
		
		return x;
	}

	private static final String ID_WAXSTUDIOVIEW_TOOLPROVIDER_DEVICEPOPUPMENU01 = "WaxStudioView_ToolProvider_DevicePopupMenu01";
	/**
	 * The device popup provider lists seven ids, and their priorities descend in list order. View
	 * is 250.6533, Settings 230.6556, separator 220.03404, Enable/Disable 80.3673, separator
	 * 60.0554, Disconnect 53.5465 and Remove 50.4654. The first separator therefore falls between
	 * Settings and Enable/Disable, and the last falls between Enable/Disable and Disconnect.
	 */
	protected DefaultExtension createWaxStudioView_ToolProvider_DevicePopupMenu01() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.tooling.ToolProvider");
		x.setId(ID_WAXSTUDIOVIEW_TOOLPROVIDER_DEVICEPOPUPMENU01);

		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(ToolProvider.class);
		
		DefaultConfigNode c1 = new DefaultConfigNode();
		c1.setName("group");
		c1.setExtension(ID_WAXSTUDIOVIEW_DEVICEPOPUPMENU_GROUP);
		c.addChild(c1);

		DefaultConfigNode c2 = new DefaultConfigNode();
		c2.setName("tools");
		c2.setClassName(Tool[].class);
		c2.addExtension(ID_MENUITEM_WAXSTUDIOVIEW_SHOWDEVICEVIEW);
		c2.addExtension(ID_MENUITEM_WAXSTUDIOVIEW_SHOWDEVICESETTINGS);
		c2.addExtension(ID_MENUSEPARATOR_DEVICEPOPUP_01);
		c2.addExtension(ID_MENUITEM_WAXSTUDIOVIEW_ENABLEDISABLEDEVICE);
		c2.addExtension(ID_MENUSEPARATOR_DEVICEPOPUP_LAST);
		c2.addExtension(ID_MENUITEM_WAXSTUDIOVIEW_DISCONNECTDEVICE);
		c2.addExtension(ID_MENUITEM_WAXSTUDIOVIEW_REMOVE);
		c.addChild(c2);

		x.setConfigNode(c);
		
		return x;
	}

	private static final String ID_WAXSTUDIOVIEW_TOOLPROVIDER_CONNECTIONPOPUPMENU01 = "WaxStudioView_ToolProvider_ConnectionPopupMenu01";
	/**
	 * The connection popup reuses two device-popup extensions. It lists ConnectNextPorts at
	 * 70.356, the shared separator at 60.0554 and Remove at 50.4654, again descending in list
	 * order. ConnectNextPorts appears in no other list.
	 */
	protected DefaultExtension createWaxStudioView_ToolProvider_ConnectionPopupMenu01() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.tooling.ToolProvider");
		x.setId(ID_WAXSTUDIOVIEW_TOOLPROVIDER_CONNECTIONPOPUPMENU01);

		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(ToolProvider.class);
		
		DefaultConfigNode c1 = new DefaultConfigNode();
		c1.setName("group");
		c1.setExtension(ID_WAXSTUDIOVIEW_CONNECTIONPOPUPMENU_GROUP);
		c.addChild(c1);

		DefaultConfigNode c2 = new DefaultConfigNode();
		c2.setName("tools");
		c2.setClassName(Tool[].class);
		c2.addExtension(ID_MENUITEM_WAXSTUDIOVIEW_CONNECTNEXTPORTS);
		c2.addExtension(ID_MENUSEPARATOR_DEVICEPOPUP_LAST);
		c2.addExtension(ID_MENUITEM_WAXSTUDIOVIEW_REMOVE);
		c.addChild(c2);

		x.setConfigNode(c);
		
		return x;
	}
	/******************	Toolbar Tool Provider declarations (end) *************************/
	
	/******************	Tool declarations (start) *************************/
	private static final String ID_WAXSTUDIOVIEW_ADDDEVICEMENU_GROUP = "WaxStudioView_AddDeviceMenu_Group";
	/**
	 * Add Device submenu tool: the AddDeviceMenu class with a text child and an icon child, and no
	 * name, priority or tooltip. It is one of three tools that two providers both list; the other
	 * two are the last separator and Remove.
	 */
	protected DefaultExtension createWaxStudioView_AddDeviceMenu_Group() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.tooling.Tool");
		x.setId(ID_WAXSTUDIOVIEW_ADDDEVICEMENU_GROUP);
	
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(AddDeviceMenu.class);
		
		c.addChild("text", "Add Device");
		c.addChild("icon", "/com/peltadex/studio/impl/icons/peltadex_device_icon16.gif", "icon");
		
		x.setConfigNode(c);
		return x;
	}

	private static final String ID_WAXSTUDIOVIEW_DEVICELAYOUTMENU_GROUP = "WaxStudioView_DeviceLayoutMenu_Group";
	/**
	 * Layout submenu, built the same way as the Add Device submenu but with DeviceLayoutMenu as
	 * its class. Only the add-device popup lists it.
	 */
	protected DefaultExtension createWaxStudioView_DeviceLayoutMenu_Group() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.tooling.Tool");
		x.setId(ID_WAXSTUDIOVIEW_DEVICELAYOUTMENU_GROUP);
	
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(DeviceLayoutMenu.class);
		
		c.addChild("text", "Layout");
		c.addChild("icon", "/com/peltadex/studio/impl/icons/peltadex_layout_icon16.gif", "icon");
		
		x.setConfigNode(c);
		return x;
	}

	private static final String ID_MENUITEM_WAXSTUDIOVIEW_OPENSTUDIO = "MenuItem_WaxStudioView_OpenStudio";
	/**
	 * Open action for the toolbar, bound to StudioExtensions.OpenStudioAction. As with most action
	 * tools here, the name child repeats the extension id. The priority expression 201d+0.4566 is
	 * a constant sum, 201.4566, the highest in the toolbar list.
	 */
	protected DefaultExtension createMenuItem_WaxStudioView_OpenStudio() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.tooling.Tool");
		x.setId(ID_MENUITEM_WAXSTUDIOVIEW_OPENSTUDIO);
	
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(StudioExtensions.OpenStudioAction.class);
		
		c.addChild("name", ID_MENUITEM_WAXSTUDIOVIEW_OPENSTUDIO);
		c.addChild("text", "Open...");
		c.addChild("icon", "/com/peltadex/studio/impl/icons/peltadex_studio_open.gif", "icon");
		c.addChild("priority", Double.valueOf(201d+0.4566));
		c.addChild("tooltip", "Open studio...");
		// Open shares the enabled property name studioStopped with Start, and Stop uses
		// studioStarted. Save, Devices and every device-popup action set no enabledPropertyName
		// child.
		c.addChild("enabledPropertyName", "studioStopped");
		
		x.setConfigNode(c);
		return x;
	}

	private static final String ID_MENUITEM_WAXSTUDIOVIEW_SAVESTUDIO = "MenuItem_WaxStudioView_SaveStudio";
	/**
	 * Save action, laid out like Open but with no enabled property. Its priority is 200 + 0.4675 =
	 * 200.4675, just below Open's 201.4566.
	 */
	protected DefaultExtension createMenuItem_WaxStudioView_SaveStudio() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.tooling.Tool");
		x.setId(ID_MENUITEM_WAXSTUDIOVIEW_SAVESTUDIO);
	
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(StudioExtensions.SaveStudioAction.class);
		
		c.addChild("name", ID_MENUITEM_WAXSTUDIOVIEW_SAVESTUDIO);
		c.addChild("text", "Save");
		c.addChild("icon", "/com/peltadex/studio/impl/icons/peltadex_studio_save.gif", "icon");
		c.addChild("priority", Double.valueOf(200d + 0.4675));
		c.addChild("tooltip", "Save studio");
		
		x.setConfigNode(c);
		return x;
	}

	private static final String ID_TOOLBARSEPARATOR_WAXSTUDIO_01 = "ToolBarSeparator_WaxStudio_01";
	/**
	 * Toolbar separators carry only a class and a priority. The toolbar uses TToolSeparator, while
	 * the two popup separators use TSeparator.
	 */
	protected DefaultExtension createToolBarSeparator_WaxStudio_01() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.tooling.Tool");
		x.setId(ID_TOOLBARSEPARATOR_WAXSTUDIO_01);
	
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(TToolSeparator.class);
		
		// 199 + 0.5674 = 199.5674, which sits between Save at 200.4675 and the next separator at
		// 179.225674.
		c.addChild("priority", Double.valueOf(199d+0.5674));
		
		x.setConfigNode(c);
		return x;
	}

	private static final String ID_TOOLBARSEPARATOR_WAXSTUDIO_02 = "ToolBarSeparator_WaxStudio_02";
	protected DefaultExtension createToolBarSeparator_WaxStudio_02() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.tooling.Tool");
		x.setId(ID_TOOLBARSEPARATOR_WAXSTUDIO_02);
	
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(TToolSeparator.class);
		
		// 179 + 0.225674 = 179.225674, just above Devices at 178.45452.
		c.addChild("priority", Double.valueOf(179d+0.225674));
		
		x.setConfigNode(c);
		return x;
	}

	private static final String ID_MENUITEM_WAXSTUDIOVIEW_ADDDEVICE = "MenuItem_WaxStudioView_AddDevice";
	/**
	 * Devices action for the toolbar, bound to StudioExtensions.AddDeviceAction. Unlike the other
	 * action tools, it has no name child.
	 */
	protected DefaultExtension createMenuItem_WaxStudioView_AddDevice() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.tooling.Tool");
		x.setId(ID_MENUITEM_WAXSTUDIOVIEW_ADDDEVICE);
	
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(StudioExtensions.AddDeviceAction.class);
		
		c.addChild("text", "Devices");
		c.addChild("icon", "/com/peltadex/studio/impl/icons/peltadex_studio_settings_icon16.gif", "icon");
		c.addChild("priority", Double.valueOf(178d+0.45452));
		c.addChild("tooltip", "Devices...");
		
		x.setConfigNode(c);
		return x;
	}

	private static final String ID_TOOLBARSEPARATOR_WAXSTUDIO_03 = "ToolBarSeparator_WaxStudio_03";
	protected DefaultExtension createToolBarSeparator_WaxStudio_03() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.tooling.Tool");
		x.setId(ID_TOOLBARSEPARATOR_WAXSTUDIO_03);
	
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(TToolSeparator.class);
		
		// 150 + 0.5674 = 150.5674, which sits between Devices at 178.45452 and Start at 101.4456.
		c.addChild("priority", Double.valueOf(150d+0.5674));
		
		x.setConfigNode(c);
		return x;
	}

	private static final String ID_MENUITEM_WAXSTUDIOVIEW_STARTSTUDIO = "MenuItem_WaxStudioView_StartStudio";
	/**
	 * Start action. The int literal 101 is widened to double before 0.4456 is added, giving
	 * 101.4456.
	 */
	protected DefaultExtension createMenuItem_WaxStudioView_StartStudio() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.tooling.Tool");
		x.setId(ID_MENUITEM_WAXSTUDIOVIEW_STARTSTUDIO);
	
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(StudioExtensions.StartStudioAction.class);
		
		c.addChild("name", ID_MENUITEM_WAXSTUDIOVIEW_STARTSTUDIO);
		c.addChild("text", "Start");
		c.addChild("icon", "/com/peltadex/studio/impl/icons/peltadex_studio_power_on.png", "icon");
		c.addChild("priority", Double.valueOf(101+0.4456));
		c.addChild("tooltip", "Start studio");
		c.addChild("enabledPropertyName", "studioStopped");
		
		x.setConfigNode(c);
		return x;
	}

	private static final String ID_MENUITEM_WAXSTUDIOVIEW_STOPSTUDIO = "MenuItem_WaxStudioView_StopStudio";
	/**
	 * Stop action, last in the toolbar list at 100 + 0.34569 = 100.34569. Its enabled property is
	 * studioStarted, the other of the two names that Open and Start use.
	 */
	protected DefaultExtension createMenuItem_WaxStudioView_StopStudio() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.tooling.Tool");
		x.setId(ID_MENUITEM_WAXSTUDIOVIEW_STOPSTUDIO);
	
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(StudioExtensions.StopStudioAction.class);
		
		c.addChild("name", ID_MENUITEM_WAXSTUDIOVIEW_STOPSTUDIO);
		c.addChild("text", "Stop");
		c.addChild("icon", "/com/peltadex/studio/impl/icons/peltadex_studio_power_off.png", "icon");
		c.addChild("priority", Double.valueOf(100+0.34569));
		c.addChild("tooltip", "Stop studio");
		c.addChild("enabledPropertyName", "studioStarted");
		
		x.setConfigNode(c);
		return x;
	}

	private static final String ID_MENUITEM_WAXSTUDIOVIEW_SHOWDEVICEVIEW = "MenuItem_WaxStudioView_ShowDeviceView";
	/**
	 * View action, first in the device popup at 250 + 0.6533 = 250.6533. It is the only tool in
	 * this class with a preferred child, set to Boolean.TRUE.
	 */
	protected DefaultExtension createMenuItem_WaxStudioView_ShowDeviceView() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.tooling.Tool");
		x.setId(ID_MENUITEM_WAXSTUDIOVIEW_SHOWDEVICEVIEW);
	
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(StudioExtensions.ShowDeviceViewAction.class);
		
		c.addChild("name", ID_MENUITEM_WAXSTUDIOVIEW_SHOWDEVICEVIEW);
		c.addChild("text", "View");
		c.addChild("icon", "/com/peltadex/studio/impl/icons/peltadex_studio_device_view.gif", "icon");
		c.addChild("priority", Double.valueOf(250d + 0.6533));
		c.addChild("preferred", Boolean.TRUE);
		c.addChild("tooltip", "Show custom device view...");
		
		x.setConfigNode(c);
		return x;
	}

	private static final String ID_MENUITEM_WAXSTUDIOVIEW_SHOWDEVICESETTINGS = "MenuItem_WaxStudioView_ShowDeviceSettings";
	/**
	 * Settings action at 230 + 0.6556 = 230.6556, second in the device popup list.
	 */
	protected DefaultExtension createMenuItem_WaxStudioView_ShowDeviceSettings() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.tooling.Tool");
		x.setId(ID_MENUITEM_WAXSTUDIOVIEW_SHOWDEVICESETTINGS);
	
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(StudioExtensions.ShowDeviceSettingsAction.class);
		
		c.addChild("name", ID_MENUITEM_WAXSTUDIOVIEW_SHOWDEVICESETTINGS);
		c.addChild("text", "Settings...");
		c.addChild("icon", "/com/peltadex/studio/impl/icons/peltadex_studio_device_props.png", "icon");
		c.addChild("priority", Double.valueOf(230d + 0.6556));
		c.addChild("tooltip", "Show device settings...");
		
		x.setConfigNode(c);
		return x;
	}

	private static final String ID_MENUSEPARATOR_DEVICEPOPUP_01 = "MenuSeparator_DevicePopup_01";
	/**
	 * First device-popup separator, a TSeparator at 220.03404. Here the priority is a single
	 * literal rather than a sum.
	 */
	protected DefaultExtension createMenuSeparator_DevicePopup_01() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.tooling.Tool");
		x.setId(ID_MENUSEPARATOR_DEVICEPOPUP_01);
	
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(TSeparator.class);
		
		c.addChild("priority", Double.valueOf(220.03404));
		
		x.setConfigNode(c);
		return x;
	}

	private static final String ID_MENUITEM_WAXSTUDIOVIEW_ENABLEDISABLEDEVICE = "MenuItem_WaxStudioView_EnableDisableDevice";
	/**
	 * Enable/disable action at 80 + 0.3673 = 80.3673; it is the only tool between the two
	 * device-popup separators.
	 */
	protected DefaultExtension createMenuItem_WaxStudioView_EnableDisableDevice() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.tooling.Tool");
		x.setId(ID_MENUITEM_WAXSTUDIOVIEW_ENABLEDISABLEDEVICE);
	
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(StudioExtensions.EnableDisableDeviceAction.class);
		
		c.addChild("name", ID_MENUITEM_WAXSTUDIOVIEW_ENABLEDISABLEDEVICE);
		c.addChild("text", "Enable / Disable");
		c.addChild("icon", "/com/peltadex/studio/impl/icons/peltadex_studio_device_enable_disable.png", "icon");
		c.addChild("priority", Double.valueOf(80d + 0.3673));
		c.addChild("tooltip", "Toggle enable/disable selected device");
		
		x.setConfigNode(c);
		return x;
	}

	private static final String ID_MENUITEM_WAXSTUDIOVIEW_DISCONNECTDEVICE = "MenuItem_WaxStudioView_DisconnectDevice";
	/**
	 * Disconnect action at 53 + 0.5465 = 53.5465. Only the device popup lists it, after the last
	 * separator.
	 */
	protected DefaultExtension createMenuItem_WaxStudioView_DisconnectDevice() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.tooling.Tool");
		x.setId(ID_MENUITEM_WAXSTUDIOVIEW_DISCONNECTDEVICE);
	
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(StudioExtensions.DisconnectDeviceAction.class);
		
		c.addChild("name", ID_MENUITEM_WAXSTUDIOVIEW_DISCONNECTDEVICE);
		c.addChild("text", "Disconnect");
		c.addChild("icon", "/com/peltadex/studio/impl/icons/peltadex_studio_device_disconnect.gif", "icon");
		c.addChild("priority", Double.valueOf(53d + 0.5465));
		c.addChild("tooltip", "Disconnect selected device");
		
		x.setConfigNode(c);
		return x;
	}

	private static final String ID_MENUITEM_WAXSTUDIOVIEW_CONNECTNEXTPORTS = "MenuItem_WaxStudioView_ConnectNextPorts";
	/**
	 * Connect-next action at 70 + 0.356 = 70.356; the int 70 is widened to double before the sum.
	 * Only the connection popup lists it.
	 */
	protected DefaultExtension createMenuItem_WaxStudioView_ConnectNextPorts() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.tooling.Tool");
		x.setId(ID_MENUITEM_WAXSTUDIOVIEW_CONNECTNEXTPORTS);
	
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(StudioExtensions.ConnectNextPortsAction.class);
		
		c.addChild("name", ID_MENUITEM_WAXSTUDIOVIEW_CONNECTNEXTPORTS);
		c.addChild("text", "Connect Next");
		c.addChild("icon", "/com/peltadex/studio/impl/icons/peltadex_studio_connect_next.gif", "icon");
		c.addChild("priority", Double.valueOf(70 + 0.356));
		c.addChild("tooltip", "Connect next ports");
		
		x.setConfigNode(c);
		return x;
	}

	private static final String ID_MENUSEPARATOR_DEVICEPOPUP_LAST = "MenuSeparator_DevicePopup_Last";
	/**
	 * Shared separator at 60 + 0.0554 = 60.0554. The device and connection popup providers both
	 * list this one extension.
	 */
	protected DefaultExtension createMenuSeparator_DevicePopup_Last() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.tooling.Tool");
		x.setId(ID_MENUSEPARATOR_DEVICEPOPUP_LAST);
	
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(TSeparator.class);
		
		c.addChild("priority", Double.valueOf(60d+0.0554));
		
		x.setConfigNode(c);
		return x;
	}

	private static final String ID_MENUITEM_WAXSTUDIOVIEW_REMOVE = "MenuItem_WaxStudioView_Remove";
	/**
	 * Remove action at 50 + 0.4654 = 50.4654, the lowest tool priority in this class. It is the
	 * last id in both popup lists that include it.
	 */
	protected DefaultExtension createMenuItem_WaxStudioView_Remove() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.tooling.Tool");
		x.setId(ID_MENUITEM_WAXSTUDIOVIEW_REMOVE);
	
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(StudioExtensions.RemoveAction.class);
		
		c.addChild("name", ID_MENUITEM_WAXSTUDIOVIEW_REMOVE);
		c.addChild("text", "Remove");
		c.addChild("icon", "/com/peltadex/studio/impl/icons/peltadex_studio_remove.gif", "icon");
		c.addChild("priority", Double.valueOf(50d+0.4654));
		c.addChild("tooltip", "Remove selected element(s)");
		
		x.setConfigNode(c);
		return x;
	}

	/******************	Tool extensions (end) *************************/
}
