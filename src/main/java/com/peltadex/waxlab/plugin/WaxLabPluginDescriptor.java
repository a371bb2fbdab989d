/*
 * Builds the Wax Lab plugin descriptor in its constructor. It sets the plugin's identity and
 * plugin class, declares two extension points (timecode formats and scratch-pattern providers),
 * and then adds a long list of extensions. Most extensions are tooling entries of one of two
 * kinds. The first kind is a Tool: a TToolBar or TPopupMenu group, a TMenu, a separator, or an
 * action class from WaxLabExtensions with text, icon, priority and tooltip children. The second
 * kind is a ToolProvider, which links one group id to an ordered list of tool ids. A device
 * provider extension binds named slots such as toolBarGroup and audioLinePopupMenuGroup to nine of
 * those group ids, and a view provider names WaxLabView as the view class. Extensions refer to one
 * another only through id strings, so a tool defined once can be placed in several menus.
 */
package com.peltadex.waxlab.plugin;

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
import com.dravivik.util.workbench.DefaultViewProvider;

/**
 * All configuration runs through initPluginDescriptor, which the constructor calls once. The class
 * has no instance fields of its own, so everything it builds is held by the
 * DefaultPluginDescriptor superclass through setId, addExtensionPoint, addExtension and the other
 * setters.
 */
public class WaxLabPluginDescriptor extends DefaultPluginDescriptor {
    /**
     * Java serialization version id. A stream written under a different value fails to deserialize
     * with InvalidClassException, so the value stays fixed as long as serialized descriptors must
     * stay readable.
     */
    private static final long serialVersionUID = 8774182897730893835L;

    /**
     * Ids of tools that act on the selected line or lines. Each constant names one Tool extension
     * built by a create method below and is also used as that tool's name child. A tool is defined
     * once and placed by listing its id in one or more ToolProvider tools lists;
     * ConfigureSelectedLine, for example, appears in both the toolbar list and the title popup
     * list.
     */
    private static final String ID_MENUITEM_WAXLAB_CONFIGURESELECTEDLINE = "MenuItem_WaxLab_ConfigureSelectedLine";
    private static final String ID_MENUITEM_WAXLAB_EXPORTSELECTEDLINE = "MenuItem_WaxLab_ExportSelectedLine";
    private static final String ID_MENUITEM_WAXLAB_MOVESELECTEDLINESUP = "MenuItem_WaxLab_MoveSelectedLinesUp";
    private static final String ID_MENUITEM_WAXLAB_MOVESELECTEDLINESDOWN = "MenuItem_WaxLab_MoveSelectedLinesDown";
    private static final String ID_MENUITEM_WAXLAB_REMOVESELECTEDLINES = "MenuItem_WaxLab_RemoveSelectedLines";
    private static final String ID_MENUITEM_WAXLAB_MAXIMIZESELECTEDLINEACTION = "MenuItem_WaxLab_MaximizeSelectedLineAction";
    /**
     * The timecode decoder is listed in the toolbar and, together with the scratch analyzer, in
     * the Tools menu of the title popup, so one extension serves both places.
     */
    private static final String ID_MENUITEM_WAXLAB_TIMECODEDECODER = "MenuItem_WaxLab_TimecodeDecoder";

    /**
     * Select All and Deselect All are the whole content of the ruler popup. Open File is the first
     * entry of the toolbar list.
     */
    private static final String ID_MENUITEM_WAXLAB_SELECTALL = "MenuItem_WaxLab_SelectAll";
    private static final String ID_MENUITEM_WAXLAB_DESELECTALL = "MenuItem_WaxLab_DeselectAll";
    private static final String ID_MENUITEM_WAXLAB_OPENFILE = "MenuItem_WaxLab_OpenFile";
    
    /**
     * Ids of the generator and analyzer tools. The toolbar lists all three; the scratch analyzer
     * is also listed by the Tools menu provider.
     */
    private static final String ID_MENUITEM_WAXLAB_MOVIEGENERATOR = "MenuItem_WaxLab_MovieGenerator";
    private static final String ID_MENUITEM_WAXLAB_TIMECODEGENERATOR = "MenuItem_WaxLab_TimecodeGenerator";
    private static final String ID_MENUITEM_WAXLAB_SCRATCHANALYZER = "MenuItem_WaxLab_ScratchAnalyzer";

    /**
     * Ids of the editor line popup's actions. createWaxLabView_ToolProvider_EditorLinePopup01
     * lists them in this order, with the two WaxEditor separators placed after the Insert menu and
     * after Properties.
     */
    private static final String ID_MENUITEM_WAXEDITOR_PROPERTIES = "MenuItem_WaxEditor_Properties";
    private static final String ID_MENUITEM_WAXEDITOR_CLONE = "MenuItem_WaxEditor_Clone";
    private static final String ID_MENUITEM_WAXEDITOR_COPY = "MenuItem_WaxEditor_Copy";
    private static final String ID_MENUITEM_WAXEDITOR_CUT = "MenuItem_WaxEditor_Cut";
    private static final String ID_MENUITEM_WAXEDITOR_PASTE = "MenuItem_WaxEditor_Paste";
    private static final String ID_MENUITEM_WAXEDITOR_DELETE = "MenuItem_WaxEditor_Delete";

    /**
     * The three entries of the editor Insert menu. createWaxEditor_Menu_Insert_ToolProvider_01 is
     * the only provider that lists them.
     */
    private static final String ID_MENUITEM_WAXEDITOR_INSERT_FADERCLICK = "MenuItem_WaxEditor_Insert_FaderClick";
    private static final String ID_MENUITEM_WAXEDITOR_INSERT_TIMECODEPOINT = "MenuItem_WaxEditor_Insert_TimecodePoint";
    private static final String ID_MENUITEM_WAXEDITOR_INSERT_SCRATCHPATTERN = "MenuItem_WaxEditor_Insert_ScratchPattern";

	/**
	 * Menu separator ids. The 280 suffix of the last one matches the 280.03319 priority set in
	 * createMenuSeparator_LinePanel_280.
	 */
	private static final String ID_MENUSEPARATOR_WAXEDITOR_01 = "MenuSeparator_WaxEditor_01";
	private static final String ID_MENUSEPARATOR_WAXEDITOR_02 = "MenuSeparator_WaxEditor_02";
	private static final String ID_MENUSEPARATOR_LINEPANEL_01 = "MenuSeparator_LinePanel_01";
	private static final String ID_MENUSEPARATOR_LINEPANEL_280 = "MenuSeparator_LinePanel_280";

    /**
     * Line panel actions. Copy, Cut, Paste and Delete are listed directly in each of the four
     * audio, midi, timecode and fader line popups. PasteReplace is listed only by the More menu
     * provider, and Reverse and Inverse only by the Effect menu provider.
     */
    private static final String ID_MENUITEM_LINEPANEL_COPY = "MenuItem_LinePanel_Copy";
    private static final String ID_MENUITEM_LINEPANEL_CUT = "MenuItem_LinePanel_Cut";
    private static final String ID_MENUITEM_LINEPANEL_PASTE = "MenuItem_LinePanel_Paste";
    private static final String ID_MENUITEM_LINEPANEL_PASTEREPLACE = "MenuItem_LinePanel_PasteReplace";
    private static final String ID_MENUITEM_LINEPANEL_DELETE = "MenuItem_LinePanel_Delete";
    private static final String ID_MENUITEM_LINEPANEL_REVERSE = "MenuItem_LinePanel_Reverse";
    private static final String ID_MENUITEM_LINEPANEL_INVERSE = "MenuItem_LinePanel_Inverse";

    /**
     * These four ids are public, while every other id in the class is private. Code outside this
     * class can therefore refer to the Start, Pause, Stop and DVS-View tools by the same strings
     * the descriptor registers.
     */
    public static final String ID_MENUITEM_WAXLAB_START = "MenuItem_WaxLab_Start";
    public static final String ID_MENUITEM_WAXLAB_PAUSE = "MenuItem_WaxLab_Pause";
    public static final String ID_MENUITEM_WAXLAB_STOP = "MenuItem_WaxLab_Stop";
    public static final String ID_MENUITEM_WAXLAB_DVS_VIEW = "MenuItem_WaxLab_DvsView";

    /**
     * Unlike its neighbours, this value has no MenuItem_ prefix. It is the id of the Layout TMenu,
     * which is both the single tool listed in the corner popup and the group that the MenuLayout01
     * provider fills with the two orientation items.
     */
    private static final String ID_MENUITEM_WAXLAB_MENU_LAYOUT = "WaxLab_Menu_Layout";
    
    /**
     * The two orientation items, placed in the Layout menu by
     * createWaxLabView_ToolProvider_MenuLayout01 with Left-Right listed before Top-Down.
     */
    private static final String ID_MENUITEM_WAXLAB_LAYOUT_TOPDOWN = "MenuItem_WaxLab_Layout_TopDown";
    private static final String ID_MENUITEM_WAXLAB_LAYOUT_LEFTRIGHT = "MenuItem_WaxLab_Layout_LeftRight";

    private static final String ID_MENUITEM_WAXLAB_SAVE = "MenuItem_WaxLab_Save";
    
    private static final String ID_MENUITEM_WAXLAB_SETTINGS = "MenuItem_WaxLab_Settings";
    private static final String ID_MENUITEM_WAXLAB_WIZARD = "MenuItem_WaxLab_Wizard";

    /**
     * Tools for adding the four kinds of line. In the toolbar list all four sit between the third
     * and fourth toolbar separators.
     */
    private static final String ID_MENUITEM_WAXLAB_ADDAUDIOLINE = "MenuItem_WaxLab_AddAudioLine";
    private static final String ID_MENUITEM_WAXLAB_ADDMIDILINE = "MenuItem_WaxLab_AddMidiLine";
    private static final String ID_MENUITEM_WAXLAB_ADDTIMECODELINE = "MenuItem_WaxLab_AddTimecodeLine";
    private static final String ID_MENUITEM_WAXLAB_ADDEDITORLINE = "MenuItem_WaxLab_AddEditorLine";

    /**
     * Each line panel menu uses a pair of ids: the TMenu tool itself, and a _ToolProvider_01
     * provider that names the TMenu as its group and supplies its items. Insert File is the only
     * item of the Insert menu.
     */
    private static final String ID_LINEPANEL_MENU_INSERT_TOOLPROVIDER_01 = "LinePanel_Menu_Insert_ToolProvider_01";
    private static final String ID_LINEPANEL_MENU_INSERT = "LinePanel_Menu_Insert";
    private static final String ID_MENUITEM_LINEPANEL_INSERT_FILE = "MenuItem_LinePanel_Insert_File";

    private static final String ID_LINEPANEL_MENU_EFFECT_TOOLPROVIDER_01 = "LinePanel_Menu_Effect_ToolProvider_01";
    private static final String ID_LINEPANEL_MENU_EFFECT = "LinePanel_Menu_Effect";

    private static final String ID_LINEPANEL_MENU_MORE_TOOLPROVIDER_01 = "LinePanel_Menu_More_ToolProvider_01";
    private static final String ID_LINEPANEL_MENU_MORE = "LinePanel_Menu_More";
    
    /**
     * Ids of ToolProvider extensions. Each provider pairs one group id with an ordered tools list:
     * the toolbar, the title, ruler and corner popups, the layout menu, the five line-type popups
     * and the Tools menu.
     */
    private static final String ID_WAXLABVIEW_TOOLPROVIDER_TOOLBAR01 = "WaxLabView_ToolProvider_ToolBar01";
    private static final String ID_WAXLABVIEW_TOOLPROVIDER_TITLEPOPUP01 = "WaxLabView_ToolProvider_TitlePopup01";
    private static final String ID_WAXLABVIEW_TOOLPROVIDER_RULERPOPUP01 = "WaxLabView_ToolProvider_RulerPopup01";
    private static final String ID_WAXLABVIEW_TOOLPROVIDER_CORNERPOPUP01 = "WaxLabView_ToolProvider_CornerPopup01";
    private static final String ID_WAXLABVIEW_TOOLPROVIDER_MENULAYOUT01 = "WaxLabView_ToolProvider_MenuLayout01";
    private static final String ID_WAXLABVIEW_TOOLPROVIDER_AUDIOLINEPOPUP01 = "WaxLabView_ToolProvider_AudioLinePopup01";
    private static final String ID_WAXLABVIEW_TOOLPROVIDER_MIDILINEPOPUP01 = "WaxLabView_ToolProvider_MidiLinePopup01";
    private static final String ID_WAXLABVIEW_TOOLPROVIDER_TIMECODELINEPOPUP01 = "WaxLabView_ToolProvider_TimecodeLinePopup01";
    private static final String ID_WAXLABVIEW_TOOLPROVIDER_FADERLINEPOPUP01 = "WaxLabView_ToolProvider_FaderLinePopup01";
    private static final String ID_WAXLABVIEW_TOOLPROVIDER_EDITORLINEPOPUP01 = "WaxLabView_ToolProvider_EditorLinePopup01";
    private static final String ID_WAXLABVIEW_TOOLPROVIDER_LINEPOPUP_TOOLS01 = "WaxLabView_ToolProvider_LinePopup_Tools01";

    /**
     * Two providers target the same WaxEditor_Menu_Insert group. The one without the _01 suffix
     * has a group node and no tools node, and the device provider names it by a string literal
     * equal to this constant's value. The _01 provider supplies the three insert items.
     */
    private static final String ID_WAXEDITOR_MENU_INSERT_TOOLPROVIDER_01 = "WaxEditor_Menu_Insert_ToolProvider_01";
    private static final String ID_WAXEDITOR_MENU_INSERT_TOOLPROVIDER = "WaxEditor_Menu_Insert_ToolProvider";
    private static final String ID_WAXEDITOR_MENU_INSERT = "WaxEditor_Menu_Insert";

    /**
     * Group ids. Nine of them (toolbar, title, ruler, corner, audio, midi, timecode, fader and
     * editor line popups) are bound to named slots by the device provider. The LinePopup Tools
     * group is instead a TMenu that is listed as a tool in the title popup.
     */
    private static final String ID_WAXLABVIEW_TOOLBAR_GROUP = "WaxLabView_ToolBar_Group";
    private static final String ID_WAXLABVIEW_TITLEPOPUPMENU_GROUP = "WaxLabView_TitlePopupMenu_Group";
    private static final String ID_WAXLABVIEW_RULERPOPUPMENU_GROUP = "WaxLabView_RulerPopupMenu_Group";
    private static final String ID_WAXLABVIEW_CORNERPOPUPMENU_GROUP = "WaxLabView_CornerPopupMenu_Group";
    private static final String ID_WAXLABVIEW_AUDIOLINEPOPUPMENU_GROUP = "WaxLabView_AudioLinePopupMenu_Group";
    private static final String ID_WAXLABVIEW_MIDILINEPOPUPMENU_GROUP = "WaxLabView_MidiLinePopupMenu_Group";
    private static final String ID_WAXLABVIEW_TIMECODELINEPOPUPMENU_GROUP = "WaxLabView_TimecodeLinePopupMenu_Group";
    private static final String ID_WAXLABVIEW_FADERLINEPOPUPMENU_GROUP = "WaxLabView_FaderLinePopupMenu_Group";
    private static final String ID_WAXLABVIEW_LINEPOPUP_TOOLS_MENU_GROUP = "WaxLabView_LinePopup_Tools_Menu_Group";
    private static final String ID_WAXLABVIEW_EDITORLINEPOPUPMENU_GROUP = "WaxLabView_EditorLinePopupMenu_Group";
    
    /**
     * The device provider, the preferences page and the view provider below are the three
     * extensions this descriptor adds to extension points outside the com.dravivik.util.tooling
     * Tool and ToolProvider points.
     */
    private static final String ID_PELTADEX_WAXLABDEVICEPROVIDER = "PeltaDex_WaxLabDeviceProvider";
    private static final String ID_PREFERENCESPAGE_WAXLAB = "PreferencesPage_WaxLab";
    /** The view provider that WaxLabExtensions.ShowWaxLabAction opens. */
    private static final String ID_WAXLABVIEWPROVIDER = "WaxLabViewProvider";

    /**
     * Toolbar separators. Separators 01 to 06 and WestEast are all listed in the toolbar tools
     * list and in no other list.
     */
    private static final String ID_TOOLBARSEPARATOR_WAXLAB_01 = "ToolBarSeparator_WaxLab_01";
    private static final String ID_TOOLBARSEPARATOR_WAXLAB_02 = "ToolBarSeparator_WaxLab_02";
    private static final String ID_TOOLBARSEPARATOR_WAXLAB_03 = "ToolBarSeparator_WaxLab_03";
    private static final String ID_TOOLBARSEPARATOR_WAXLAB_04 = "ToolBarSeparator_WaxLab_04";
    private static final String ID_TOOLBARSEPARATOR_WAXLAB_05 = "ToolBarSeparator_WaxLab_05";
    private static final String ID_TOOLBARSEPARATOR_WAXLAB_06 = "ToolBarSeparator_WaxLab_06";
    private static final String ID_TOOLBARSEPARATOR_WEST_EAST = "ToolBarSeparator_WaxLab_WestEast";

    /**
     * Builds the complete descriptor during construction, so a new instance is fully configured
     * before any caller receives it. initPluginDescriptor is protected and not final, so a
     * subclass override would run from here before the subclass's own field initialisers, a
     * standard Java ordering rule.
     */
    public WaxLabPluginDescriptor() {
        initPluginDescriptor();
    }

    /**
     * Sets identity and plugin class, declares the two extension points, and then adds every
     * extension in blocks: preferences, device and view providers; the nine group tools; then, for
     * each toolbar or popup, its provider followed by the tools it lists. Some providers are added
     * before the tools they name. The toolbar provider, for instance, lists ConfigureSelectedLine
     * and the timecode, scratch and movie tools, whose extensions are only added in the later
     * title popup block.
     */
    protected void initPluginDescriptor() {
        // The plugin id is a literal string that reads as a fully qualified WaxLabPlugin name. It
        // is separate from the Class object passed to setPluginClassName below, so renaming or
        // moving WaxLabPlugin updates that call but not this string.
        setId("com.peltadex.waxlab.plugin.WaxLabPlugin");
        setVersion("1.0.0");
        setName("Wax Lab Plugin");
        // Tooltip and description are set to null explicitly; both extension points below also get
        // a null description.
        setTooltip(null);
        setDescription(null);
        setAutostart(false);
        setPluginClassName(WaxLabPlugin.class);

        // Declares two extension points, one for timecode formats and one for scratch-pattern
        // providers. The descriptor contributes no extensions to either itself; no extension here
        // uses their ids as its extension point id.
        addExtensionPoint(createTimecodeFormatExtensionPoint());
        addExtensionPoint(createScratchPatternProviderExtensionPoint());

        // Non-tooling extensions: the preferences page, the device provider that binds the groups
        // to named slots, and the Wax Lab view provider.
        addExtension(createPreferencesPage_WaxLab());
        addExtension(createPeltaDex_WaxLabDeviceProvider());
        addExtension(createWaxLabViewProvider());

        // The nine group tools, one TToolBar and eight TPopupMenu extensions, whose ids the device
        // provider binds to its named slots.
        addExtension(createWaxLabView_ToolBar_Group());
        addExtension(createWaxLabView_TitlePopupMenu_Group());
        addExtension(createWaxLabView_RulerPopupMenu_Group());
        addExtension(createWaxLabView_CornerPopupMenu_Group());
        addExtension(createWaxLabView_AudioLinePopupMenu_Group());
        addExtension(createWaxLabView_MidiLinePopupMenu_Group());
        addExtension(createWaxLabView_TimecodeLinePopupMenu_Group());
        addExtension(createWaxLabView_FaderLinePopupMenu_Group());
        addExtension(createWaxLabView_EditorLinePopupMenu_Group());

        // Toolbar block: the provider first, then 19 of the 24 entries in its tools list. The
        // other five (Configure, Timecode Decoder, Scratch Analyzer, Timecode Generator, Movie
        // Generator) are added in the following block.
        addExtension(createWaxLabView_ToolProvider_ToolBar01());
        addExtension(createMenuItem_WaxLab_OpenFile());
        addExtension(createMenuItem_WaxLab_Save());
        addExtension(createToolBarSeparator_WaxLab_01());
        addExtension(createMenuItem_WaxLab_Settings());
        addExtension(createToolBarSeparator_WaxLab_02());
        addExtension(createMenuItem_WaxLab_Wizard());
        addExtension(createToolBarSeparator_WaxLab_03());
        addExtension(createMenuItem_WaxLab_AddAudioLine());
        addExtension(createMenuItem_WaxLab_AddMidiLine());
        addExtension(createMenuItem_WaxLab_AddTimecodeLine());
        addExtension(createMenuItem_WaxLab_AddEditorLine());
        addExtension(createToolBarSeparator_WaxLab_04());
        addExtension(createToolBarSeparator_WaxLab_05());
        addExtension(createToolBarSeparator_WaxLab_06());
        addExtension(createMenuItem_WaxLab_Start());
        addExtension(createMenuItem_WaxLab_Pause());
        addExtension(createMenuItem_WaxLab_Stop());
        addExtension(createToolBarSeparator_WaxLab_WestEast());
        addExtension(createMenuItem_WaxLab_DvsView());
        
        // Ruler and title popup block. It adds both providers, the Tools TMenu nested in the title
        // popup and its provider, then the selection, line and analysis tools that these lists and
        // the toolbar refer to.
        addExtension(createWaxLabView_ToolProvider_RulerPopup01());
        addExtension(createWaxLabView_ToolProvider_TitlePopup01());
        addExtension(createWaxLabView_LinePopup_Tools_Menu_Group());
        addExtension(createWaxLabView_ToolProvider_LinePopup_Tools01());
        addExtension(createMenuItem_WaxLab_SelectAll());
        addExtension(createMenuItem_WaxLab_DeselectAll());
        addExtension(createMenuItem_WaxLab_ConfigureSelectedLine());
        addExtension(createMenuItem_WaxLab_ExportSelectedLine());
        addExtension(createMenuItem_WaxLab_MaximizeSelectedLineAction());
        addExtension(createMenuItem_WaxLab_MoveSelectedLinesUp());
        addExtension(createMenuItem_WaxLab_MoveSelectedLinesDown());
        addExtension(createMenuItem_WaxLab_RemoveSelectedLines());
        addExtension(createMenuItem_WaxLab_TimecodeDecoder());
        addExtension(createMenuItem_WaxLab_ScratchAnalyzer());
        addExtension(createMenuItem_WaxLab_TimecodeGenerator());
        addExtension(createMenuItem_WaxLab_MovieGenerator());
        
        // Providers for the five per-line-type popups. The audio, midi, timecode and fader
        // providers refer to LinePanel tools added further down; the editor provider refers to the
        // WaxEditor tools added right after.
        addExtension(createWaxLabView_ToolProvider_AudioLinePopup01());
        addExtension(createWaxLabView_ToolProvider_MidiLinePopup01());
        addExtension(createWaxLabView_ToolProvider_TimecodeLinePopup01());
        addExtension(createWaxLabView_ToolProvider_FaderLinePopup01());
        addExtension(createWaxLabView_ToolProvider_EditorLinePopup01());

        // Editor line popup
        addExtension(createWaxEditor_Menu_Insert());
        addExtension(createMenuSeparator_WaxEditor_01());
        addExtension(createMenuItem_WaxEditor_Properties());
        addExtension(createMenuSeparator_WaxEditor_02());
        addExtension(createMenuItem_WaxEditor_Clone());
        addExtension(createMenuItem_WaxEditor_Copy());
        addExtension(createMenuItem_WaxEditor_Cut());
        addExtension(createMenuItem_WaxEditor_Paste());
        addExtension(createMenuItem_WaxEditor_Delete());

        // Both providers for the editor Insert menu, followed by the three insert items. Only the
        // _01 provider has a tools list.
        addExtension(createWaxEditor_Menu_Insert_ToolProvider());
        addExtension(createWaxEditor_Menu_Insert_ToolProvider_01());
        addExtension(createMenuItem_WaxEditor_Insert_FaderClick());
        addExtension(createMenuItem_WaxEditor_Insert_TimecodePoint());
        addExtension(createMenuItem_WaxEditor_Insert_ScratchPattern());

        // LinePopup Insert
        addExtension(createLinePanel_Menu_Insert());
        addExtension(createLinePanel_Menu_Insert_ToolProvider_01());
        addExtension(createMenuItem_LinePanel_Insert_File());
        addExtension(createMenuSeparator_LinePanel_01());

        // LinePanel Effect
        addExtension(createLinePanel_Menu_Effect());
        addExtension(createLinePanel_Menu_Effect_ToolProvider_01());

        // LinePanel More
        addExtension(createLinePanel_Menu_More());
        addExtension(createLinePanel_Menu_More_ToolProvider_01());

        // The separator and the line panel actions. Each is referenced by the four line popup
        // providers or by the Effect and More menu providers added just above.
        addExtension(createMenuSeparator_LinePanel_280());
        addExtension(createMenuItem_LinePanel_Copy());
        addExtension(createMenuItem_LinePanel_Cut());
        addExtension(createMenuItem_LinePanel_Paste());
        addExtension(createMenuItem_LinePanel_PasteReplace());
        addExtension(createMenuItem_LinePanel_Delete());
        addExtension(createMenuItem_LinePanel_Reverse());
        addExtension(createMenuItem_LinePanel_Inverse());

        // Corner popup block. Its provider lists only the Layout TMenu, which is in turn the group
        // of the MenuLayout01 provider that holds the two orientation items.
        addExtension(createWaxLabView_ToolProvider_CornerPopup01());
        addExtension(createWaxLab_Menu_Layout());
        addExtension(createWaxLabView_ToolProvider_MenuLayout01());
        addExtension(createMenuItem_WaxLab_Layout_LeftRight());
        addExtension(createMenuItem_WaxLab_Layout_TopDown());
    }

    /**
     * Builds an extension point that has only an id and a name; its description is null. The id
     * lies in the com.peltadex.timecode namespace rather than in this plugin's package.
     */
    protected DefaultExtensionPoint createTimecodeFormatExtensionPoint() {
        DefaultExtensionPoint result = new DefaultExtensionPoint();
        result.setId("com.peltadex.timecode.TimecodeFormat");
        result.setName("TimecodeFormat Extension-Point");
        result.setDescription(null);
        return result;
    }

    /**
     * Same shape as the timecode-format point, for scratch-pattern providers under the
     * com.peltadex.editor namespace.
     */
    protected DefaultExtensionPoint createScratchPatternProviderExtensionPoint() {
        DefaultExtensionPoint result = new DefaultExtensionPoint();
        result.setId("com.peltadex.editor.ScratchPatternProvider");
        result.setName("ScratchPatternProvider Extension-Point");
        result.setDescription(null);
        return result;
    }

    /**
     * Registers WaxLabPreferencesPage with the workbench PreferencesPage point. All page
     * attributes are children of one config node whose class name is the page class.
     */
    protected DefaultExtension createPreferencesPage_WaxLab() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.workbench.PreferencesPage");
        result.setId(ID_PREFERENCESPAGE_WAXLAB);
        
        DefaultConfigNode rootNode = new DefaultConfigNode();
        rootNode.setClassName(WaxLabPreferencesPage.class);
        
        // parentId places this page under the page whose id is preferences.peltadex. The page's
        // own id repeats that prefix and appends .waxlab.
        rootNode.addChild("parentId","preferences.peltadex");
        rootNode.addChild("id","preferences.peltadex.waxlab");
        rootNode.addChild("name","Wax Lab");
        // The three-argument addChild tags the value with "icon". Every icon path in this
        // descriptor is added this way, while the two-argument form carries plain strings,
        // booleans and numbers.
        rootNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/wax_studio_icon16.png", "icon");
        rootNode.addChild("tooltip","Wax Lab preferences");
        // Priorities throughout the descriptor are double values; this page uses 1500.43638.
        rootNode.addChild("priority",1500.43638d);
        
        result.setConfigNode(rootNode);
        
        return result;
    }

    /**
     * The view provider of the Wax Lab view (a lab of its own, outside the Studio Rack).
     */
    protected DefaultExtension createWaxLabViewProvider() {
        // x is the extension and c its config node. The steps are the same as in the other create
        // methods: point id, extension id, config node, children.
        DefaultExtension x = new DefaultExtension();
        x.setExtensionPointId("com.dravivik.util.workbench.ViewProvider");
        x.setId(ID_WAXLABVIEWPROVIDER);
        DefaultConfigNode c = new DefaultConfigNode();
        // The config node's class is the generic DefaultViewProvider rather than a Wax Lab class.
        // What makes it the Wax Lab view comes only from the children below, above all
        // viewClassName.
        c.setClassName(DefaultViewProvider.class);
        // The id child repeats the extension id WaxLabViewProvider, taken from the same constant,
        // so the two stay equal if the constant changes.
        c.addChild("id", ID_WAXLABVIEWPROVIDER);
        c.addChild("name", "Wax Lab");
        c.addChild("icon", "/com/peltadex/waxlab/plugin/icons/wax_studio_icon16.png", "icon");
        c.addChild("tooltip", "Wax Lab");
        c.addChild("priority", 1002.5);
        // The view class is passed as the String from getName(), where other nodes take a Class
        // through setClassName. Because the string is derived from the class literal, renaming
        // WaxLabView still keeps it correct.
        c.addChild("viewClassName", WaxLabView.class.getName());
        x.setConfigNode(c);
        return x;
    }

    /**
     * Registers WaxLabDeviceProvider with the studio DeviceProvider point. It gets ten named
     * children, each pointing by setExtension at another extension of this descriptor: the nine
     * toolbar and popup groups and the editor Insert tool provider.
     */
    protected DefaultExtension createPeltaDex_WaxLabDeviceProvider() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.peltadex.studio.DeviceProvider");
        result.setId(ID_PELTADEX_WAXLABDEVICEPROVIDER);
        
        DefaultConfigNode rootNode = new DefaultConfigNode();
        rootNode.setClassName(WaxLabDeviceProvider.class);
        
        // Pattern for every slot below: a node with no class name, a slot name such as
        // toolBarGroup, and, through setExtension, the id of the single extension attached to that
        // slot.
        DefaultConfigNode toolBarNode = new DefaultConfigNode();
        toolBarNode.setName("toolBarGroup");
        toolBarNode.setExtension(ID_WAXLABVIEW_TOOLBAR_GROUP);
        rootNode.addChild(toolBarNode);
        
        // Title popup slot. The group it names is filled by
        // createWaxLabView_ToolProvider_TitlePopup01 with the selected-line tools and the Tools
        // TMenu.
        DefaultConfigNode titlePopupMenuNode = new DefaultConfigNode();
        titlePopupMenuNode.setName("titlePopupMenuGroup");
        titlePopupMenuNode.setExtension(ID_WAXLABVIEW_TITLEPOPUPMENU_GROUP);
        rootNode.addChild(titlePopupMenuNode);
        
        DefaultConfigNode rulerPopupMenuNode = new DefaultConfigNode();
        rulerPopupMenuNode.setName("rulerPopupMenuGroup");
        rulerPopupMenuNode.setExtension(ID_WAXLABVIEW_RULERPOPUPMENU_GROUP);
        rootNode.addChild(rulerPopupMenuNode);
        
        DefaultConfigNode cornerPopupMenuNode = new DefaultConfigNode();
        cornerPopupMenuNode.setName("cornerPopupMenuGroup");
        cornerPopupMenuNode.setExtension(ID_WAXLABVIEW_CORNERPOPUPMENU_GROUP);
        rootNode.addChild(cornerPopupMenuNode);
        
        // Audio line slot. The midi, timecode and fader slots that follow repeat the pattern, and
        // the four providers behind them list identical tools.
        DefaultConfigNode audioLinePopupMenuNode = new DefaultConfigNode();
        audioLinePopupMenuNode.setName("audioLinePopupMenuGroup");
        audioLinePopupMenuNode.setExtension(ID_WAXLABVIEW_AUDIOLINEPOPUPMENU_GROUP);
        rootNode.addChild(audioLinePopupMenuNode);
        
        DefaultConfigNode midiLinePopupMenuNode = new DefaultConfigNode();
        midiLinePopupMenuNode.setName("midiLinePopupMenuGroup");
        midiLinePopupMenuNode.setExtension(ID_WAXLABVIEW_MIDILINEPOPUPMENU_GROUP);
        rootNode.addChild(midiLinePopupMenuNode);
        
        DefaultConfigNode timecodeLinePopupMenuNode = new DefaultConfigNode();
        timecodeLinePopupMenuNode.setName("timecodeLinePopupMenuGroup");
        timecodeLinePopupMenuNode.setExtension(ID_WAXLABVIEW_TIMECODELINEPOPUPMENU_GROUP);
        rootNode.addChild(timecodeLinePopupMenuNode);

        DefaultConfigNode faderLinePopupMenuNode = new DefaultConfigNode();
        faderLinePopupMenuNode.setName("faderLinePopupMenuGroup");
        faderLinePopupMenuNode.setExtension(ID_WAXLABVIEW_FADERLINEPOPUPMENU_GROUP);
        rootNode.addChild(faderLinePopupMenuNode);
        
        // Editor line popup slot. Its provider lists the WaxEditor tools, starting with the Insert
        // TMenu.
        DefaultConfigNode editorLinePopupMenuNode = new DefaultConfigNode();
        editorLinePopupMenuNode.setName("editorLinePopupMenuGroup");
        editorLinePopupMenuNode.setExtension(ID_WAXLABVIEW_EDITORLINEPOPUPMENU_GROUP);
        rootNode.addChild(editorLinePopupMenuNode);

        // Unlike the nine group slots, this slot points at a ToolProvider extension. It names that
        // provider by a string literal equal to ID_WAXEDITOR_MENU_INSERT_TOOLPROVIDER rather than
        // through the constant, so the literal and the constant have to be kept equal by hand.
        DefaultConfigNode editorMenuInsertNode = new DefaultConfigNode();
        editorMenuInsertNode.setName("editorMenuInsertToolProvider");
        editorMenuInsertNode.setExtension("WaxEditor_Menu_Insert_ToolProvider");
        rootNode.addChild(editorMenuInsertNode);
        
        result.setConfigNode(rootNode);
        
        return result;
    }

    /**
     * The toolbar group: a Tool extension whose config node has only the TToolBar class and no
     * children. Its contents come from the ToolBar01 provider, which names this id as its group.
     */
    protected DefaultExtension createWaxLabView_ToolBar_Group() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_WAXLABVIEW_TOOLBAR_GROUP);

        DefaultConfigNode rootNode = new DefaultConfigNode();
        rootNode.setClassName(TToolBar.class);
        result.setConfigNode(rootNode);
        
        return result;
    }

    /**
     * Title popup group, a TPopupMenu with no children of its own. The TitlePopup01 provider fills
     * it.
     */
    protected DefaultExtension createWaxLabView_TitlePopupMenu_Group() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_WAXLABVIEW_TITLEPOPUPMENU_GROUP);

        DefaultConfigNode rootNode = new DefaultConfigNode();
        rootNode.setClassName(TPopupMenu.class);
        
        result.setConfigNode(rootNode);
        
        return result;
    }

    /**
     * Ruler popup group, filled by the RulerPopup01 provider with Select All and Deselect All.
     */
    protected DefaultExtension createWaxLabView_RulerPopupMenu_Group() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_WAXLABVIEW_RULERPOPUPMENU_GROUP);

        DefaultConfigNode rootNode = new DefaultConfigNode();
        rootNode.setClassName(TPopupMenu.class);
        
        result.setConfigNode(rootNode);
        
        return result;
    }

    /**
     * Corner popup group, filled by the CornerPopup01 provider with the Layout TMenu alone.
     */
    protected DefaultExtension createWaxLabView_CornerPopupMenu_Group() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_WAXLABVIEW_CORNERPOPUPMENU_GROUP);

        DefaultConfigNode rootNode = new DefaultConfigNode();
        rootNode.setClassName(TPopupMenu.class);
        
        result.setConfigNode(rootNode);
        
        return result;
    }

    /**
     * Audio line popup group. Its provider's tools list matches the midi, timecode and fader lists
     * entry for entry.
     */
    protected DefaultExtension createWaxLabView_AudioLinePopupMenu_Group() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_WAXLABVIEW_AUDIOLINEPOPUPMENU_GROUP);

        DefaultConfigNode rootNode = new DefaultConfigNode();
        rootNode.setClassName(TPopupMenu.class);
        
        result.setConfigNode(rootNode);
        
        return result;
    }

    /**
     * Midi line popup group, filled by the MidiLinePopup01 provider.
     */
    protected DefaultExtension createWaxLabView_MidiLinePopupMenu_Group() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_WAXLABVIEW_MIDILINEPOPUPMENU_GROUP);

        DefaultConfigNode rootNode = new DefaultConfigNode();
        rootNode.setClassName(TPopupMenu.class);
        
        result.setConfigNode(rootNode);
        
        return result;
    }

    /**
     * Timecode line popup group, filled by the TimecodeLinePopup01 provider.
     */
    protected DefaultExtension createWaxLabView_TimecodeLinePopupMenu_Group() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_WAXLABVIEW_TIMECODELINEPOPUPMENU_GROUP);

        DefaultConfigNode rootNode = new DefaultConfigNode();
        rootNode.setClassName(TPopupMenu.class);
        
        result.setConfigNode(rootNode);
        
        return result;
    }

    /**
     * Fader line popup group, filled by the FaderLinePopup01 provider.
     */
    protected DefaultExtension createWaxLabView_FaderLinePopupMenu_Group() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_WAXLABVIEW_FADERLINEPOPUPMENU_GROUP);

        DefaultConfigNode rootNode = new DefaultConfigNode();
        rootNode.setClassName(TPopupMenu.class);
        
        result.setConfigNode(rootNode);
        
        return result;
    }

    /**
     * Editor line popup group. It is the only line popup whose provider lists WaxEditor tools
     * instead of LinePanel tools.
     */
    protected DefaultExtension createWaxLabView_EditorLinePopupMenu_Group() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_WAXLABVIEW_EDITORLINEPOPUPMENU_GROUP);

        DefaultConfigNode rootNode = new DefaultConfigNode();
        rootNode.setClassName(TPopupMenu.class);
        
        result.setConfigNode(rootNode);
        
        return result;
    }

    /**
     * Fills the toolbar group. A ToolProvider's config node has two children: group, pointing by
     * setExtension at one group id, and tools, a Tool[] node whose addExtension calls give the
     * ordered member ids. This list has 24 entries, seven of which are separators.
     */
    protected DefaultExtension createWaxLabView_ToolProvider_ToolBar01() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.ToolProvider");
        result.setId(ID_WAXLABVIEW_TOOLPROVIDER_TOOLBAR01);

        DefaultConfigNode rootNode = new DefaultConfigNode();
        rootNode.setClassName(ToolProvider.class);

        // setExtension on the group node takes a single id; the tools node below collects several
        // ids with repeated addExtension calls.
        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setName("group");
        tmpNode.setExtension(ID_WAXLABVIEW_TOOLBAR_GROUP);
        rootNode.addChild(tmpNode);
        
        tmpNode = new DefaultConfigNode();
        tmpNode.setName("tools");
        tmpNode.setClassName(Tool[].class);
        // Open and Save come first, with priorities 900.345565 and 890.5655, the two highest among
        // the toolbar tools.
        tmpNode.addExtension(ID_MENUITEM_WAXLAB_OPENFILE);
        tmpNode.addExtension(ID_MENUITEM_WAXLAB_SAVE);
        tmpNode.addExtension(ID_TOOLBARSEPARATOR_WAXLAB_01);
        tmpNode.addExtension(ID_MENUITEM_WAXLAB_WIZARD);
        tmpNode.addExtension(ID_TOOLBARSEPARATOR_WAXLAB_02);
        tmpNode.addExtension(ID_MENUITEM_WAXLAB_SETTINGS);
        tmpNode.addExtension(ID_TOOLBARSEPARATOR_WAXLAB_03);
        tmpNode.addExtension(ID_MENUITEM_WAXLAB_ADDAUDIOLINE);
        tmpNode.addExtension(ID_MENUITEM_WAXLAB_ADDMIDILINE);
        tmpNode.addExtension(ID_MENUITEM_WAXLAB_ADDTIMECODELINE);
        tmpNode.addExtension(ID_MENUITEM_WAXLAB_ADDEDITORLINE);
        tmpNode.addExtension(ID_TOOLBARSEPARATOR_WAXLAB_04);
        // Configure is the only selected-line tool in the toolbar. Export, Maximize, Move Up, Move
        // Down and Remove are listed only by the title popup provider.
        tmpNode.addExtension(ID_MENUITEM_WAXLAB_CONFIGURESELECTEDLINE);
        tmpNode.addExtension(ID_TOOLBARSEPARATOR_WAXLAB_05);
        // The decoder, analyzer and the two generators. The decoder and analyzer extensions are
        // also listed by the Tools menu provider.
        tmpNode.addExtension(ID_MENUITEM_WAXLAB_TIMECODEDECODER);
        tmpNode.addExtension(ID_MENUITEM_WAXLAB_SCRATCHANALYZER);
        tmpNode.addExtension(ID_MENUITEM_WAXLAB_TIMECODEGENERATOR);
        tmpNode.addExtension(ID_MENUITEM_WAXLAB_MOVIEGENERATOR);
        tmpNode.addExtension(ID_TOOLBARSEPARATOR_WAXLAB_06);
        // Transport tools. Start, Pause and Stop each have their own enabled property name:
        // startEnabled, pauseEnabled and stopEnabled.
        tmpNode.addExtension(ID_MENUITEM_WAXLAB_START);
        tmpNode.addExtension(ID_MENUITEM_WAXLAB_PAUSE);
        tmpNode.addExtension(ID_MENUITEM_WAXLAB_STOP);
        // The west-east separator is the last separator, just before the DVS-View toggle. Its
        // priority of 200.545467 is far below the other toolbar separators, which run from
        // 860.558489 down to 750.8978.
        tmpNode.addExtension(ID_TOOLBARSEPARATOR_WEST_EAST);
        tmpNode.addExtension(ID_MENUITEM_WAXLAB_DVS_VIEW);
        rootNode.addChild(tmpNode);
        
        result.setConfigNode(rootNode);
        
        return result;
    }
    
    /**
     * Open File tool: WaxLabExtensions.OpenFileAction with name, text, icon, priority, tooltip and
     * enabledPropertyName children. The name child repeats the extension id, a pattern every
     * action tool in the descriptor follows.
     */
    protected DefaultExtension createMenuItem_WaxLab_OpenFile() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_WAXLAB_OPENFILE);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.OpenFileAction.class);
        tmpNode.addChild("name",ID_MENUITEM_WAXLAB_OPENFILE);
        tmpNode.addChild("text","Open");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/open_wax.gif", "icon");
        tmpNode.addChild("priority",900.345565d);
        tmpNode.addChild("tooltip","Open...");
        // openEnabled is also the enabled property name of the Movie Generator tool, so both tools
        // are keyed to the same property name.
        tmpNode.addChild("enabledPropertyName", "openEnabled");
        result.setConfigNode(tmpNode);
        
        return result;
    }

    /**
     * Save tool, priority 890.5655, just below Open's 900.345565. Its enabled state is keyed to
     * saveEnabled.
     */
    protected DefaultExtension createMenuItem_WaxLab_Save() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_WAXLAB_SAVE);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.SaveAction.class);
        tmpNode.addChild("name",ID_MENUITEM_WAXLAB_SAVE);
        tmpNode.addChild("text","Save");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/save_wax.gif", "icon");
        tmpNode.addChild("priority",890.5655d);
        tmpNode.addChild("tooltip","Save...");
        tmpNode.addChild("enabledPropertyName", "saveEnabled");
        result.setConfigNode(tmpNode);
        
        return result;
    }

    /**
     * Separator tools carry only a TToolSeparator class and a priority; they have no name, text,
     * icon or tooltip.
     */
    protected DefaultExtension createToolBarSeparator_WaxLab_01() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_TOOLBARSEPARATOR_WAXLAB_01);
        
        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(TToolSeparator.class);
        tmpNode.addChild("priority",860.558489d);
        result.setConfigNode(tmpNode);
        
        return result;
    }

    /**
     * Settings tool, with no enabledPropertyName child. The same holds for Wizard, the four
     * add-line tools, DVS-View, the timecode generator, Select and Deselect All, the insert items
     * and the two layout items.
     */
    protected DefaultExtension createMenuItem_WaxLab_Settings() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_WAXLAB_SETTINGS);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.OpenSettingsAction.class);
        tmpNode.addChild("name",ID_MENUITEM_WAXLAB_SETTINGS);
        tmpNode.addChild("text","Settings");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/waxlab_settings_icon16.gif", "icon");
        tmpNode.addChild("priority",859.46777d);
        tmpNode.addChild("tooltip","Wax Lab Settings...");
        result.setConfigNode(tmpNode);
        
        return result;
    }

    /**
     * Separator 02, priority 855.87533.
     */
    protected DefaultExtension createToolBarSeparator_WaxLab_02() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_TOOLBARSEPARATOR_WAXLAB_02);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(TToolSeparator.class);
        tmpNode.addChild("priority",855.875330d);
        result.setConfigNode(tmpNode);
        
        return result;
    }

    /**
     * Wizard tool, priority 852.77664, using WaxLabExtensions.OpenWizardAction.
     */
    protected DefaultExtension createMenuItem_WaxLab_Wizard() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_WAXLAB_WIZARD);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.OpenWizardAction.class);
        tmpNode.addChild("name",ID_MENUITEM_WAXLAB_WIZARD);
        tmpNode.addChild("text","Wizard");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/wizard_icon16.gif", "icon");
        tmpNode.addChild("priority",852.776640d);
        tmpNode.addChild("tooltip","Wax Wizard...");
        result.setConfigNode(tmpNode);
        
        return result;
    }

    protected DefaultExtension createToolBarSeparator_WaxLab_03() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_TOOLBARSEPARATOR_WAXLAB_03);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(TToolSeparator.class);
        // This priority literal has no d suffix. In Java an unsuffixed decimal literal is already
        // a double, so the value has the same type as the suffixed ones.
        tmpNode.addChild("priority",851.645645);
        result.setConfigNode(tmpNode);
        
        return result;
    }

    /**
     * Add audio line tool. Its icon is loaded from the view package's icons folder rather than the
     * plugin's, as are the midi, timecode and editor line icons and the DVS-View icon.
     */
    protected DefaultExtension createMenuItem_WaxLab_AddAudioLine() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_WAXLAB_ADDAUDIOLINE);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.AddAudioLineAction.class);
        tmpNode.addChild("name",ID_MENUITEM_WAXLAB_ADDAUDIOLINE);
        tmpNode.addChild("text","Add audio line");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/view/icons/audioline_icon.gif", "icon");
        tmpNode.addChild("priority",850.55315d);
        tmpNode.addChild("tooltip","Add Audio Line...");
        result.setConfigNode(tmpNode);
        
        return result;
    }

    /**
     * Add midi line tool, priority 845.43241, using WaxLabExtensions.AddMidiLineAction.
     */
    protected DefaultExtension createMenuItem_WaxLab_AddMidiLine() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_WAXLAB_ADDMIDILINE);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.AddMidiLineAction.class);
        tmpNode.addChild("name",ID_MENUITEM_WAXLAB_ADDMIDILINE);
        tmpNode.addChild("text","Add midi line");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/view/icons/note_clef_icon16.png", "icon");
        tmpNode.addChild("priority",845.43241d);
        tmpNode.addChild("tooltip","Add Midi Line...");
        result.setConfigNode(tmpNode);
        
        return result;
    }

    /**
     * Add timecode line tool. Its label and tooltip read scratch line, while the action class and
     * the id read timecode line.
     */
    protected DefaultExtension createMenuItem_WaxLab_AddTimecodeLine() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_WAXLAB_ADDTIMECODELINE);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.AddTimecodeLineAction.class);
        tmpNode.addChild("name",ID_MENUITEM_WAXLAB_ADDTIMECODELINE);
        tmpNode.addChild("text","Add scratch line");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/view/icons/timecode_icon.png", "icon");
        tmpNode.addChild("priority",841.2355d);
        tmpNode.addChild("tooltip","Add Scratch Line...");
        result.setConfigNode(tmpNode);
        
        return result;
    }

    /**
     * Add editor line tool, the last of the four add-line tools, with priority 838.54776. Its
     * tooltip calls it a Scratch-Editor line.
     */
    protected DefaultExtension createMenuItem_WaxLab_AddEditorLine() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_WAXLAB_ADDEDITORLINE);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.AddEditorLineAction.class);
        tmpNode.addChild("name",ID_MENUITEM_WAXLAB_ADDEDITORLINE);
        tmpNode.addChild("text","Add editor line");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/view/icons/editor_icon.png", "icon");
        tmpNode.addChild("priority",838.547760d);
        tmpNode.addChild("tooltip","Add Scratch-Editor Line...");
        result.setConfigNode(tmpNode);
        
        return result;
    }

    /**
     * Separator 04, priority 820.49589. In the toolbar list it sits between the add-line tools and
     * Configure.
     */
    protected DefaultExtension createToolBarSeparator_WaxLab_04() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_TOOLBARSEPARATOR_WAXLAB_04);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(TToolSeparator.class);
        tmpNode.addChild("priority",820.49589d);
        result.setConfigNode(tmpNode);
        
        return result;
    }

    /**
     * Separator 05, priority 780.65581. In the toolbar list it sits between Configure and the
     * timecode decoder.
     */
    protected DefaultExtension createToolBarSeparator_WaxLab_05() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_TOOLBARSEPARATOR_WAXLAB_05);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(TToolSeparator.class);
        tmpNode.addChild("priority",780.65581d);
        result.setConfigNode(tmpNode);
        
        return result;
    }

    /**
     * Separator 06, priority 750.8978. In the toolbar list it sits between the movie generator and
     * Start.
     */
    protected DefaultExtension createToolBarSeparator_WaxLab_06() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_TOOLBARSEPARATOR_WAXLAB_06);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(TToolSeparator.class);
        tmpNode.addChild("priority",750.897800d);
        result.setConfigNode(tmpNode);
        
        return result;
    }

    /**
     * West-east separator, priority 200.545467. In the toolbar list it sits between Stop and
     * DVS-View.
     */
    protected DefaultExtension createToolBarSeparator_WaxLab_WestEast() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_TOOLBARSEPARATOR_WEST_EAST);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(TToolSeparator.class);
        tmpNode.addChild("priority",200.545467d);
        result.setConfigNode(tmpNode);
        
        return result;
    }

    /**
     * Start tool, priority 708.3443, the highest of the three transport tools; Pause has 705.65787
     * and Stop has 704.235777.
     */
    protected DefaultExtension createMenuItem_WaxLab_Start() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_WAXLAB_START);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.StartAction.class);
        tmpNode.addChild("name",ID_MENUITEM_WAXLAB_START);
        tmpNode.addChild("text","Start");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/play_wax.gif", "icon");
        tmpNode.addChild("priority",708.344300d);
        tmpNode.addChild("tooltip","Start");
        tmpNode.addChild("enabledPropertyName", "startEnabled");
        result.setConfigNode(tmpNode);
        
        return result;
    }

    /**
     * Pause tool, using WaxLabExtensions.PauseAction and keyed to pauseEnabled.
     */
    protected DefaultExtension createMenuItem_WaxLab_Pause() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_WAXLAB_PAUSE);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.PauseAction.class);
        tmpNode.addChild("name",ID_MENUITEM_WAXLAB_PAUSE);
        tmpNode.addChild("text","Pause");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/pause_wax.gif", "icon");
        tmpNode.addChild("priority",705.657870d);
        tmpNode.addChild("tooltip","Pause");
        tmpNode.addChild("enabledPropertyName", "pauseEnabled");
        result.setConfigNode(tmpNode);
        
        return result;
    }

    /**
     * Stop tool, using WaxLabExtensions.StopAction and keyed to stopEnabled.
     */
    protected DefaultExtension createMenuItem_WaxLab_Stop() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_WAXLAB_STOP);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.StopAction.class);
        tmpNode.addChild("name",ID_MENUITEM_WAXLAB_STOP);
        tmpNode.addChild("text","Stop");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/stop_wax.gif", "icon");
        tmpNode.addChild("priority",704.235777d);
        tmpNode.addChild("tooltip","Stop");
        tmpNode.addChild("enabledPropertyName", "stopEnabled");
        result.setConfigNode(tmpNode);
        
        return result;
    }

    /**
     * DVS-View tool, using WaxLabExtensions.DvsViewToggleAction, with priority 779.9966234 and no
     * enabledPropertyName child.
     */
    protected DefaultExtension createMenuItem_WaxLab_DvsView() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_WAXLAB_DVS_VIEW);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.DvsViewToggleAction.class);
        tmpNode.addChild("name",ID_MENUITEM_WAXLAB_DVS_VIEW);
        tmpNode.addChild("text","DVS-View");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/view/icons/deck_icon.gif", "icon");
        tmpNode.addChild("priority",779.9966234d);
        tmpNode.addChild("tooltip","DVS-View");
        result.setConfigNode(tmpNode);
        
        return result;
    }

    /**
     * Fills the ruler popup group with Select All and Deselect All. Their priorities, 1492.66377
     * and 1490.66377, fall in the same order as the list.
     */
    protected DefaultExtension createWaxLabView_ToolProvider_RulerPopup01() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.ToolProvider");
        result.setId(ID_WAXLABVIEW_TOOLPROVIDER_RULERPOPUP01);

        DefaultConfigNode rootNode = new DefaultConfigNode();
        rootNode.setClassName(ToolProvider.class);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setName("group");
        tmpNode.setExtension(ID_WAXLABVIEW_RULERPOPUPMENU_GROUP);
        rootNode.addChild(tmpNode);

        tmpNode = new DefaultConfigNode();
        tmpNode.setName("tools");
        tmpNode.setClassName(Tool[].class);
        tmpNode.addExtension(ID_MENUITEM_WAXLAB_SELECTALL);
        tmpNode.addExtension(ID_MENUITEM_WAXLAB_DESELECTALL);
        rootNode.addChild(tmpNode);
        
        result.setConfigNode(rootNode);
        return result;
    }

    /**
     * Fills the title popup group. The seven entries are listed in descending priority order, from
     * Configure at 790.464547 down to Remove at 110.376899.
     */
    protected DefaultExtension createWaxLabView_ToolProvider_TitlePopup01() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.ToolProvider");
        result.setId(ID_WAXLABVIEW_TOOLPROVIDER_TITLEPOPUP01);

        DefaultConfigNode rootNode = new DefaultConfigNode();
        rootNode.setClassName(ToolProvider.class);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setName("group");
        tmpNode.setExtension(ID_WAXLABVIEW_TITLEPOPUPMENU_GROUP);
        rootNode.addChild(tmpNode);

        tmpNode = new DefaultConfigNode();
        tmpNode.setName("tools");
        tmpNode.setClassName(Tool[].class);
        tmpNode.addExtension(ID_MENUITEM_WAXLAB_CONFIGURESELECTEDLINE);
        tmpNode.addExtension(ID_MENUITEM_WAXLAB_EXPORTSELECTEDLINE);
        tmpNode.addExtension(ID_MENUITEM_WAXLAB_MAXIMIZESELECTEDLINEACTION);
        tmpNode.addExtension(ID_MENUITEM_WAXLAB_MOVESELECTEDLINESUP);
        tmpNode.addExtension(ID_MENUITEM_WAXLAB_MOVESELECTEDLINESDOWN);
        // This entry is itself the group of another provider. Through it, the title popup holds
        // the Tools TMenu that createWaxLabView_ToolProvider_LinePopup_Tools01 fills; its priority
        // 125.5673 sits between Move Down's 129.86548 and Remove's 110.376899.
        tmpNode.addExtension(ID_WAXLABVIEW_LINEPOPUP_TOOLS_MENU_GROUP);
        tmpNode.addExtension(ID_MENUITEM_WAXLAB_REMOVESELECTEDLINES);
        rootNode.addChild(tmpNode);
        
        result.setConfigNode(rootNode);
        return result;
    }

    /**
     * The Tools TMenu has text, icon and priority children but no name child, and unlike the other
     * TMenus here it has no preferred child.
     */
    protected DefaultExtension createWaxLabView_LinePopup_Tools_Menu_Group() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_WAXLABVIEW_LINEPOPUP_TOOLS_MENU_GROUP);

        DefaultConfigNode rootNode = new DefaultConfigNode();
        rootNode.setClassName(TMenu.class);
        rootNode.addChild("text","Tools");
        rootNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/wax_tools.png", "icon");
        rootNode.addChild("priority",125.567300d);
        result.setConfigNode(rootNode);
        return result;
    }

    /**
     * Fills the Tools TMenu with the timecode decoder and scratch analyzer, the same two
     * extensions that the toolbar lists.
     */
    protected DefaultExtension createWaxLabView_ToolProvider_LinePopup_Tools01() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.ToolProvider");
        result.setId(ID_WAXLABVIEW_TOOLPROVIDER_LINEPOPUP_TOOLS01);

        DefaultConfigNode rootNode = new DefaultConfigNode();
        rootNode.setClassName(ToolProvider.class);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setName("group");
        tmpNode.setExtension(ID_WAXLABVIEW_LINEPOPUP_TOOLS_MENU_GROUP);
        rootNode.addChild(tmpNode);

        tmpNode = new DefaultConfigNode();
        tmpNode.setName("tools");
        tmpNode.setClassName(Tool[].class);
        tmpNode.addExtension(ID_MENUITEM_WAXLAB_TIMECODEDECODER);
        tmpNode.addExtension(ID_MENUITEM_WAXLAB_SCRATCHANALYZER);
        rootNode.addChild(tmpNode);
        
        result.setConfigNode(rootNode);
        return result;
    }

    /**
     * Select All tool, with no icon and no enabledPropertyName.
     */
    protected DefaultExtension createMenuItem_WaxLab_SelectAll() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_WAXLAB_SELECTALL);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.SelectAllAction.class);
        tmpNode.addChild("name",ID_MENUITEM_WAXLAB_SELECTALL);
        tmpNode.addChild("text","Select All");
        // Select All's 1492.66377 is exactly 2 above Deselect All's 1490.66377.
        tmpNode.addChild("priority",1492.663770d);
        tmpNode.addChild("tooltip","Select all...");
        result.setConfigNode(tmpNode);
        
        return result;
    }

    protected DefaultExtension createMenuItem_WaxLab_DeselectAll() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_WAXLAB_DESELECTALL);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.DeselectAllAction.class);
        tmpNode.addChild("name",ID_MENUITEM_WAXLAB_DESELECTALL);
        tmpNode.addChild("text","Deselect All");
        tmpNode.addChild("priority",1490.663770d);
        tmpNode.addChild("tooltip","Deselect all...");
        result.setConfigNode(tmpNode);
        
        return result;
    }

    /**
     * Configure tool. The enabled property lineSelected is shared by Configure, Export, Maximize
     * and Remove, while Move Up and Move Down have their own property names.
     */
    protected DefaultExtension createMenuItem_WaxLab_ConfigureSelectedLine() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_WAXLAB_CONFIGURESELECTEDLINE);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.ConfigureSelectedLineAction.class);
        tmpNode.addChild("name",ID_MENUITEM_WAXLAB_CONFIGURESELECTEDLINE);
        tmpNode.addChild("text","Configure...");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/config_wax.png", "icon");
        tmpNode.addChild("priority",790.464547d);
        tmpNode.addChild("tooltip","Configure Line...");
        tmpNode.addChild("enabledPropertyName", "lineSelected");
        result.setConfigNode(tmpNode);
        
        return result;
    }

    /**
     * Export tool, keyed to lineSelected. It is listed only in the title popup, with priority
     * 780.65477.
     */
    protected DefaultExtension createMenuItem_WaxLab_ExportSelectedLine() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_WAXLAB_EXPORTSELECTEDLINE);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.ExportSelectedLineAction.class);
        tmpNode.addChild("name",ID_MENUITEM_WAXLAB_EXPORTSELECTEDLINE);
        tmpNode.addChild("text","Export...");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/export_wax.gif", "icon");
        tmpNode.addChild("priority",780.654770d);
        tmpNode.addChild("tooltip","Export Line...");
        tmpNode.addChild("enabledPropertyName", "lineSelected");
        result.setConfigNode(tmpNode);
        
        return result;
    }

    /**
     * Maximize tool. Here the method name and the constant include the word Action, unlike the
     * other tool ids.
     */
    protected DefaultExtension createMenuItem_WaxLab_MaximizeSelectedLineAction() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_WAXLAB_MAXIMIZESELECTEDLINEACTION);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.MaximizeSelectedLineAction.class);
        tmpNode.addChild("name",ID_MENUITEM_WAXLAB_MAXIMIZESELECTEDLINEACTION);
        tmpNode.addChild("text","Maximize");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/maximize.gif", "icon");
        tmpNode.addChild("priority",155.234451d);
        tmpNode.addChild("tooltip","Maximize selected line view");
        tmpNode.addChild("enabledPropertyName", "lineSelected");
        result.setConfigNode(tmpNode);
        
        return result;
    }

    /**
     * Move Up tool, keyed to moveUpEnabled, so it can be disabled separately from the other
     * selected-line tools.
     */
    protected DefaultExtension createMenuItem_WaxLab_MoveSelectedLinesUp() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_WAXLAB_MOVESELECTEDLINESUP);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.MoveSelectedLinesUpAction.class);
        tmpNode.addChild("name",ID_MENUITEM_WAXLAB_MOVESELECTEDLINESUP);
        tmpNode.addChild("text","Move Up");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/pageup.gif", "icon");
        tmpNode.addChild("priority",130.867868d);
        tmpNode.addChild("tooltip","Move selected line(s) up");
        tmpNode.addChild("enabledPropertyName", "moveUpEnabled");
        result.setConfigNode(tmpNode);
        
        return result;
    }

    /**
     * Move Down tool, keyed to moveDownEnabled. Its priority of 129.86548 is just below Move Up's
     * 130.867868.
     */
    protected DefaultExtension createMenuItem_WaxLab_MoveSelectedLinesDown() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_WAXLAB_MOVESELECTEDLINESDOWN);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.MoveSelectedLinesDownAction.class);
        tmpNode.addChild("name",ID_MENUITEM_WAXLAB_MOVESELECTEDLINESDOWN);
        tmpNode.addChild("text","Move Down");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/pagedown.gif", "icon");
        tmpNode.addChild("priority",129.865480d);
        tmpNode.addChild("tooltip","Move selected line(s) down");
        tmpNode.addChild("enabledPropertyName", "moveDownEnabled");
        result.setConfigNode(tmpNode);
        
        return result;
    }

    /**
     * Remove tool, keyed to lineSelected, the last entry of the title popup list.
     */
    protected DefaultExtension createMenuItem_WaxLab_RemoveSelectedLines() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_WAXLAB_REMOVESELECTEDLINES);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.RemoveSelectedLinesAction.class);
        tmpNode.addChild("name",ID_MENUITEM_WAXLAB_REMOVESELECTEDLINES);
        tmpNode.addChild("text","Remove");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/delete_line.gif", "icon");
        tmpNode.addChild("priority",110.376899d);
        tmpNode.addChild("tooltip","Remove selected line(s)");
        tmpNode.addChild("enabledPropertyName", "lineSelected");
        result.setConfigNode(tmpNode);
        
        return result;
    }

    /**
     * Timecode decoder tool, keyed to audioLineSelected rather than to the general lineSelected.
     */
    protected DefaultExtension createMenuItem_WaxLab_TimecodeDecoder() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_WAXLAB_TIMECODEDECODER);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.TimecodeDecoderAction.class);
        tmpNode.addChild("name",ID_MENUITEM_WAXLAB_TIMECODEDECODER);
        tmpNode.addChild("text","Timecode Decoder...");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/decode_timecode.png", "icon");
        tmpNode.addChild("priority",754.94337220d);
        tmpNode.addChild("tooltip","Timecode Decoder...");
        tmpNode.addChild("enabledPropertyName", "audioLineSelected");
        result.setConfigNode(tmpNode);
        
        return result;
    }
    
    /**
     * Scratch analyzer tool, keyed to timecodeLineSelected.
     */
    protected DefaultExtension createMenuItem_WaxLab_ScratchAnalyzer() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_WAXLAB_SCRATCHANALYZER);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.ScratchAnalyzerAction.class);
        tmpNode.addChild("name",ID_MENUITEM_WAXLAB_SCRATCHANALYZER);
        tmpNode.addChild("text","Scratch Analyzer...");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/analyze_scratch.png", "icon");
        tmpNode.addChild("priority",752.945220d);
        tmpNode.addChild("tooltip","Scratch Analyzer...");
        tmpNode.addChild("enabledPropertyName", "timecodeLineSelected");
        result.setConfigNode(tmpNode);
        
        return result;
    }
    
    /**
     * Timecode generator tool, with no enabledPropertyName child.
     */
    protected DefaultExtension createMenuItem_WaxLab_TimecodeGenerator() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_WAXLAB_TIMECODEGENERATOR);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.TimecodeGeneratorAction.class);
        tmpNode.addChild("name",ID_MENUITEM_WAXLAB_TIMECODEGENERATOR);
        tmpNode.addChild("text","Timecode Generator...");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/timecode_icon.gif", "icon");
        tmpNode.addChild("priority",752.624656d);
        tmpNode.addChild("tooltip","Timecode Generator...");
        result.setConfigNode(tmpNode);
        
        return result;
    }
    
    /**
     * Movie generator tool, keyed to openEnabled, the same property name as Open File.
     */
    protected DefaultExtension createMenuItem_WaxLab_MovieGenerator() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_WAXLAB_MOVIEGENERATOR);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.MovieGeneratorAction.class);
        tmpNode.addChild("name",ID_MENUITEM_WAXLAB_MOVIEGENERATOR);
        tmpNode.addChild("text","Movie Generator...");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/generate_movie.png", "icon");
        tmpNode.addChild("priority",751.924300d);
        tmpNode.addChild("tooltip","Movie Generator...");
        tmpNode.addChild("enabledPropertyName", "openEnabled");
        result.setConfigNode(tmpNode);
        
        return result;
    }

    /**
     * Fills the audio line popup with nine entries: the Insert menu, a separator, the Effect and
     * More menus, a second separator, then Copy, Cut, Paste and Delete. Three of the entries are
     * TMenus whose items come from their own providers.
     */
    protected DefaultExtension createWaxLabView_ToolProvider_AudioLinePopup01() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.ToolProvider");
        result.setId(ID_WAXLABVIEW_TOOLPROVIDER_AUDIOLINEPOPUP01);

        DefaultConfigNode rootNode = new DefaultConfigNode();
        rootNode.setClassName(ToolProvider.class);
        
        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setName("group");
        tmpNode.setExtension(ID_WAXLABVIEW_AUDIOLINEPOPUPMENU_GROUP);
        rootNode.addChild(tmpNode);
        
        tmpNode = new DefaultConfigNode();
        tmpNode.setName("tools");
        tmpNode.setClassName(Tool[].class);
        tmpNode.addExtension(ID_LINEPANEL_MENU_INSERT);
        tmpNode.addExtension(ID_MENUSEPARATOR_LINEPANEL_01);
        tmpNode.addExtension(ID_LINEPANEL_MENU_EFFECT);
        tmpNode.addExtension(ID_LINEPANEL_MENU_MORE);
        tmpNode.addExtension(ID_MENUSEPARATOR_LINEPANEL_280);
        tmpNode.addExtension(ID_MENUITEM_LINEPANEL_COPY);
        tmpNode.addExtension(ID_MENUITEM_LINEPANEL_CUT);
        tmpNode.addExtension(ID_MENUITEM_LINEPANEL_PASTE);
        tmpNode.addExtension(ID_MENUITEM_LINEPANEL_DELETE);
        
        rootNode.addChild(tmpNode);
        
        result.setConfigNode(rootNode);
        return result;
    }
    
    /**
     * Same nine entries as the audio line popup. A change to the shared line popup contents has to
     * be repeated in the audio, midi, timecode and fader methods.
     */
    protected DefaultExtension createWaxLabView_ToolProvider_MidiLinePopup01() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.ToolProvider");
        result.setId(ID_WAXLABVIEW_TOOLPROVIDER_MIDILINEPOPUP01);

        DefaultConfigNode rootNode = new DefaultConfigNode();
        rootNode.setClassName(ToolProvider.class);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setName("group");
        tmpNode.setExtension(ID_WAXLABVIEW_MIDILINEPOPUPMENU_GROUP);
        rootNode.addChild(tmpNode);
        
        tmpNode = new DefaultConfigNode();
        tmpNode.setName("tools");
        tmpNode.setClassName(Tool[].class);
        tmpNode.addExtension(ID_LINEPANEL_MENU_INSERT);
        tmpNode.addExtension(ID_MENUSEPARATOR_LINEPANEL_01);
        tmpNode.addExtension(ID_LINEPANEL_MENU_EFFECT);
        tmpNode.addExtension(ID_LINEPANEL_MENU_MORE);
        tmpNode.addExtension(ID_MENUSEPARATOR_LINEPANEL_280);
        tmpNode.addExtension(ID_MENUITEM_LINEPANEL_COPY);
        tmpNode.addExtension(ID_MENUITEM_LINEPANEL_CUT);
        tmpNode.addExtension(ID_MENUITEM_LINEPANEL_PASTE);
        tmpNode.addExtension(ID_MENUITEM_LINEPANEL_DELETE);
        rootNode.addChild(tmpNode);

        result.setConfigNode(rootNode);
        
        return result;
    }
    
    /**
     * Timecode line popup, with the same nine entries as the audio line popup.
     */
    protected DefaultExtension createWaxLabView_ToolProvider_TimecodeLinePopup01() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.ToolProvider");
        result.setId(ID_WAXLABVIEW_TOOLPROVIDER_TIMECODELINEPOPUP01);

        DefaultConfigNode rootNode = new DefaultConfigNode();
        rootNode.setClassName(ToolProvider.class);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setName("group");
        tmpNode.setExtension(ID_WAXLABVIEW_TIMECODELINEPOPUPMENU_GROUP);
        rootNode.addChild(tmpNode);
        
        tmpNode = new DefaultConfigNode();
        tmpNode.setName("tools");
        tmpNode.setClassName(Tool[].class);
        tmpNode.addExtension(ID_LINEPANEL_MENU_INSERT);
        tmpNode.addExtension(ID_MENUSEPARATOR_LINEPANEL_01);
        tmpNode.addExtension(ID_LINEPANEL_MENU_EFFECT);
        tmpNode.addExtension(ID_LINEPANEL_MENU_MORE);
        tmpNode.addExtension(ID_MENUSEPARATOR_LINEPANEL_280);
        tmpNode.addExtension(ID_MENUITEM_LINEPANEL_COPY);
        tmpNode.addExtension(ID_MENUITEM_LINEPANEL_CUT);
        tmpNode.addExtension(ID_MENUITEM_LINEPANEL_PASTE);
        tmpNode.addExtension(ID_MENUITEM_LINEPANEL_DELETE);
        rootNode.addChild(tmpNode);

        result.setConfigNode(rootNode);
        
        return result;
    }
    
    /**
     * Fader line popup, with the same nine entries as the audio line popup.
     */
    protected DefaultExtension createWaxLabView_ToolProvider_FaderLinePopup01() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.ToolProvider");
        result.setId(ID_WAXLABVIEW_TOOLPROVIDER_FADERLINEPOPUP01);

        DefaultConfigNode rootNode = new DefaultConfigNode();
        rootNode.setClassName(ToolProvider.class);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setName("group");
        tmpNode.setExtension(ID_WAXLABVIEW_FADERLINEPOPUPMENU_GROUP);
        rootNode.addChild(tmpNode);
        
        tmpNode = new DefaultConfigNode();
        tmpNode.setName("tools");
        tmpNode.setClassName(Tool[].class);
        tmpNode.addExtension(ID_LINEPANEL_MENU_INSERT);
        tmpNode.addExtension(ID_MENUSEPARATOR_LINEPANEL_01);
        tmpNode.addExtension(ID_LINEPANEL_MENU_EFFECT);
        tmpNode.addExtension(ID_LINEPANEL_MENU_MORE);
        tmpNode.addExtension(ID_MENUSEPARATOR_LINEPANEL_280);
        tmpNode.addExtension(ID_MENUITEM_LINEPANEL_COPY);
        tmpNode.addExtension(ID_MENUITEM_LINEPANEL_CUT);
        tmpNode.addExtension(ID_MENUITEM_LINEPANEL_PASTE);
        tmpNode.addExtension(ID_MENUITEM_LINEPANEL_DELETE);
        rootNode.addChild(tmpNode);

        result.setConfigNode(rootNode);
        
        return result;
    }
    
    /**
     * Fills the editor line popup with the WaxEditor Insert menu, Properties, two separators and
     * the clone, copy, cut, paste and delete actions. The list runs in descending priority from
     * 350.5567 down to 200.5675.
     */
    protected DefaultExtension createWaxLabView_ToolProvider_EditorLinePopup01() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.ToolProvider");
        result.setId(ID_WAXLABVIEW_TOOLPROVIDER_EDITORLINEPOPUP01);

        DefaultConfigNode rootNode = new DefaultConfigNode();
        rootNode.setClassName(ToolProvider.class);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setName("group");
        tmpNode.setExtension(ID_WAXLABVIEW_EDITORLINEPOPUPMENU_GROUP);
        rootNode.addChild(tmpNode);
        
        tmpNode = new DefaultConfigNode();
        tmpNode.setName("tools");
        tmpNode.setClassName(Tool[].class);
        tmpNode.addExtension(ID_WAXEDITOR_MENU_INSERT);
        tmpNode.addExtension(ID_MENUSEPARATOR_WAXEDITOR_01);
        tmpNode.addExtension(ID_MENUITEM_WAXEDITOR_PROPERTIES);
        tmpNode.addExtension(ID_MENUSEPARATOR_WAXEDITOR_02);
        tmpNode.addExtension(ID_MENUITEM_WAXEDITOR_CLONE);
        tmpNode.addExtension(ID_MENUITEM_WAXEDITOR_COPY);
        tmpNode.addExtension(ID_MENUITEM_WAXEDITOR_CUT);
        tmpNode.addExtension(ID_MENUITEM_WAXEDITOR_PASTE);
        tmpNode.addExtension(ID_MENUITEM_WAXEDITOR_DELETE);
        rootNode.addChild(tmpNode);

        result.setConfigNode(rootNode);
        
        return result;
    }
    
    /**
     * Editor Insert TMenu. Its name child is a literal equal to ID_WAXEDITOR_MENU_INSERT's value,
     * and both Insert providers name this id as their group.
     */
    protected DefaultExtension createWaxEditor_Menu_Insert() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_WAXEDITOR_MENU_INSERT);

        DefaultConfigNode rootNode = new DefaultConfigNode();
        rootNode.setClassName(TMenu.class);
        rootNode.addChild("name", "WaxEditor_Menu_Insert");
        rootNode.addChild("text", "Insert");
        rootNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/editor_insert.png", "icon");
        rootNode.addChild("priority", 350.5567d);
        // preferred is set to false on every TMenu here except the Tools menu, with the boolean
        // passed through the same addChild used for strings and numbers.
        rootNode.addChild("preferred", false);
        rootNode.addChild("tooltip", "Insert element...");
        result.setConfigNode(rootNode);
        
        return result;
    }
    
    /**
     * Editor separator 01, priority 300.1245.
     */
    protected DefaultExtension createMenuSeparator_WaxEditor_01() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUSEPARATOR_WAXEDITOR_01);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(TSeparator.class);
        tmpNode.addChild("priority",300.1245d);
        result.setConfigNode(tmpNode);
        
        return result;
    }
    
    /**
     * Properties tool, keyed to editorPropertiesEnabled.
     */
    protected DefaultExtension createMenuItem_WaxEditor_Properties() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_WAXEDITOR_PROPERTIES);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.EditorPropertiesAction.class);
        tmpNode.addChild("name",ID_MENUITEM_WAXEDITOR_PROPERTIES);
        tmpNode.addChild("text","Properties...");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/editor_properties.gif", "icon");
        tmpNode.addChild("priority",290.06767d);
        tmpNode.addChild("tooltip","Show properties of selected element...");
        tmpNode.addChild("enabledPropertyName", "editorPropertiesEnabled");
        result.setConfigNode(tmpNode);
        
        return result;
    }
    
    /**
     * Editor separator 02, priority 260.4355, between Properties and Clone.
     */
    protected DefaultExtension createMenuSeparator_WaxEditor_02() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUSEPARATOR_WAXEDITOR_02);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(TSeparator.class);
        tmpNode.addChild("priority",260.4355d);
        result.setConfigNode(tmpNode);
        
        return result;
    }

    /**
     * Clone tool, keyed to editorCloneEnabled.
     */
    protected DefaultExtension createMenuItem_WaxEditor_Clone() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_WAXEDITOR_CLONE);
        
        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.EditorCloneAction.class);
        tmpNode.addChild("name",ID_MENUITEM_WAXEDITOR_CLONE);
        tmpNode.addChild("text","Clone");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/editor_clone.png", "icon");
        tmpNode.addChild("priority",250.657567d);
        tmpNode.addChild("tooltip","Clone selected element(s)");
        tmpNode.addChild("enabledPropertyName", "editorCloneEnabled");
        result.setConfigNode(tmpNode);
        
        return result;
    }
    
    /**
     * Editor Copy tool. It uses the same icon as the line panel Copy, and its priority 240.6785673
     * differs from the line panel's 240.6785631 only in the last digits.
     */
    protected DefaultExtension createMenuItem_WaxEditor_Copy() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_WAXEDITOR_COPY);
        
        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.EditorCopyAction.class);
        tmpNode.addChild("name",ID_MENUITEM_WAXEDITOR_COPY);
        tmpNode.addChild("text","Copy");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/editor_copy.gif", "icon");
        tmpNode.addChild("priority",240.67856730d);
        tmpNode.addChild("tooltip","Copy selected element(s)");
        tmpNode.addChild("enabledPropertyName", "editorCopyEnabled");
        result.setConfigNode(tmpNode);
        
        return result;
    }
    
    /**
     * Editor Cut tool, keyed to editorCutEnabled.
     */
    protected DefaultExtension createMenuItem_WaxEditor_Cut() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_WAXEDITOR_CUT);
        
        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.EditorCutAction.class);
        tmpNode.addChild("name",ID_MENUITEM_WAXEDITOR_CUT);
        tmpNode.addChild("text","Cut");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/editor_cut.gif", "icon");
        tmpNode.addChild("priority",235.667300d);
        tmpNode.addChild("tooltip","Cut selected element(s)");
        tmpNode.addChild("enabledPropertyName", "editorCutEnabled");
        result.setConfigNode(tmpNode);
        
        return result;
    }
    
    /**
     * Editor Paste tool, keyed to editorPasteEnabled.
     */
    protected DefaultExtension createMenuItem_WaxEditor_Paste() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_WAXEDITOR_PASTE);
        
        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.EditorPasteAction.class);
        tmpNode.addChild("name",ID_MENUITEM_WAXEDITOR_PASTE);
        tmpNode.addChild("text","Paste");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/editor_paste.gif", "icon");
        tmpNode.addChild("priority",230.164323d);
        tmpNode.addChild("tooltip","Paste element(s) from clipboard");
        tmpNode.addChild("enabledPropertyName", "editorPasteEnabled");
        result.setConfigNode(tmpNode);
        
        return result;
    }
    
    /**
     * Editor Delete tool. Its action class is RemoveSelectedElementsAction and its property
     * editorElementsSelected, unlike the editorXEnabled names of the other editor edit actions.
     */
    protected DefaultExtension createMenuItem_WaxEditor_Delete() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_WAXEDITOR_DELETE);
        
        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.RemoveSelectedElementsAction.class);
        tmpNode.addChild("name",ID_MENUITEM_WAXEDITOR_DELETE);
        tmpNode.addChild("text","Delete");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/editor_delete.gif", "icon");
        tmpNode.addChild("priority",200.567500d);
        tmpNode.addChild("tooltip","Delete selected element(s)");
        tmpNode.addChild("enabledPropertyName", "editorElementsSelected");
        result.setConfigNode(tmpNode);
        
        return result;
    }
    
    /**
     * Provider with a group node aimed at the editor Insert menu and no tools node. It is the
     * extension the device provider's editorMenuInsertToolProvider slot names.
     */
    protected DefaultExtension createWaxEditor_Menu_Insert_ToolProvider() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.ToolProvider");
        result.setId(ID_WAXEDITOR_MENU_INSERT_TOOLPROVIDER);
        
        DefaultConfigNode rootNode = new DefaultConfigNode();
        rootNode.setClassName(ToolProvider.class);
        
        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setName("group");
        tmpNode.setExtension(ID_WAXEDITOR_MENU_INSERT);
        rootNode.addChild(tmpNode);
        
        result.setConfigNode(rootNode);
        return result;
    }

    /**
     * Second provider for the same editor Insert group. It lists the three insert items in
     * descending priority order.
     */
    protected DefaultExtension createWaxEditor_Menu_Insert_ToolProvider_01() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.ToolProvider");
        result.setId(ID_WAXEDITOR_MENU_INSERT_TOOLPROVIDER_01);
        
        DefaultConfigNode rootNode = new DefaultConfigNode();
        rootNode.setClassName(ToolProvider.class);
        
        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setName("group");
        tmpNode.setExtension(ID_WAXEDITOR_MENU_INSERT);
        rootNode.addChild(tmpNode);

        tmpNode = new DefaultConfigNode();
        tmpNode.setName("tools");
        tmpNode.setClassName(Tool[].class);
        tmpNode.addExtension(ID_MENUITEM_WAXEDITOR_INSERT_FADERCLICK);
        tmpNode.addExtension(ID_MENUITEM_WAXEDITOR_INSERT_TIMECODEPOINT);
        tmpNode.addExtension(ID_MENUITEM_WAXEDITOR_INSERT_SCRATCHPATTERN);
        rootNode.addChild(tmpNode);
        
        result.setConfigNode(rootNode);
        return result;
    }

    /**
     * Fader Click insert item, priority 2100.78943, the highest value in the descriptor.
     */
    protected DefaultExtension createMenuItem_WaxEditor_Insert_FaderClick() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_WAXEDITOR_INSERT_FADERCLICK);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.InsertFaderClickAction.class);
        tmpNode.addChild("name",ID_MENUITEM_WAXEDITOR_INSERT_FADERCLICK);
        tmpNode.addChild("text","Fader Click");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/editor_insert_fader_click.png", "icon");
        tmpNode.addChild("priority",2100.789430d);
        tmpNode.addChild("tooltip","Insert fader click");
        result.setConfigNode(tmpNode);
        
        return result;
    }

    /**
     * Insert item whose class and id say timecode point, while its label and tooltip say scratch
     * point.
     */
    protected DefaultExtension createMenuItem_WaxEditor_Insert_TimecodePoint() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_WAXEDITOR_INSERT_TIMECODEPOINT);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.InsertTimecodePointAction.class);
        tmpNode.addChild("name",ID_MENUITEM_WAXEDITOR_INSERT_TIMECODEPOINT);
        tmpNode.addChild("text","Scratch Point");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/editor_insert_timecode_point.png", "icon");
        tmpNode.addChild("priority",2000.534300d);
        tmpNode.addChild("tooltip","Insert scratch interpolation point");
        result.setConfigNode(tmpNode);
        
        return result;
    }

    /**
     * Scratch Pattern insert item, priority 2000.12557, just below the scratch point's 2000.5343.
     */
    protected DefaultExtension createMenuItem_WaxEditor_Insert_ScratchPattern() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_WAXEDITOR_INSERT_SCRATCHPATTERN);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.InsertScratchPatternAction.class);
        tmpNode.addChild("name",ID_MENUITEM_WAXEDITOR_INSERT_SCRATCHPATTERN);
        tmpNode.addChild("text","Scratch Pattern...");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/editor_insert_scratch_pattern.png", "icon");
        tmpNode.addChild("priority",2000.12557d);
        tmpNode.addChild("tooltip","Insert scratch pattern...");
        result.setConfigNode(tmpNode);
        
        return result;
    }

    /**
     * Line panel Insert TMenu. It uses the same icon as the editor Insert menu; its priority
     * 350.5567351 differs from the editor's 350.5567 only in the added digits.
     */
    protected DefaultExtension createLinePanel_Menu_Insert() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_LINEPANEL_MENU_INSERT);

        DefaultConfigNode rootNode = new DefaultConfigNode();
        rootNode.setClassName(TMenu.class);
        rootNode.addChild("name", "LinePanel_Menu_Insert");
        rootNode.addChild("text", "Insert");
        rootNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/editor_insert.png", "icon");
        rootNode.addChild("priority", 350.5567351d);
        rootNode.addChild("preferred", false);
        rootNode.addChild("tooltip", "Insert...");
        result.setConfigNode(rootNode);
        return result;
    }

    /**
     * Fills the line panel Insert menu with its single item, Insert File.
     */
    protected DefaultExtension createLinePanel_Menu_Insert_ToolProvider_01() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.ToolProvider");
        result.setId(ID_LINEPANEL_MENU_INSERT_TOOLPROVIDER_01);
        
        DefaultConfigNode rootNode = new DefaultConfigNode();
        rootNode.setClassName(ToolProvider.class);
        
        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setName("group");
        tmpNode.setExtension(ID_LINEPANEL_MENU_INSERT);
        rootNode.addChild(tmpNode);

        tmpNode = new DefaultConfigNode();
        tmpNode.setName("tools");
        tmpNode.setClassName(Tool[].class);
        tmpNode.addExtension(ID_MENUITEM_LINEPANEL_INSERT_FILE);
        rootNode.addChild(tmpNode);
        result.setConfigNode(rootNode);
        return result;
    }

    /**
     * Insert File item, using WaxLabExtensions.WaxLabInsertFileAction, with no enabledPropertyName
     * child.
     */
    protected DefaultExtension createMenuItem_LinePanel_Insert_File() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_LINEPANEL_INSERT_FILE);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.WaxLabInsertFileAction.class);
        tmpNode.addChild("name",ID_MENUITEM_LINEPANEL_INSERT_FILE);
        tmpNode.addChild("text","File...");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/editor_insert_file.gif", "icon");
        tmpNode.addChild("priority",349.135562d);
        tmpNode.addChild("tooltip","Insert File...");
        result.setConfigNode(tmpNode);
        
        return result;
    }

    /**
     * Line panel separator 01, priority 300.1245877. In the line popup list it sits between the
     * Insert menu and the Effect menu.
     */
    protected DefaultExtension createMenuSeparator_LinePanel_01() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUSEPARATOR_LINEPANEL_01);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(TSeparator.class);
        tmpNode.addChild("priority",300.1245877d);
        result.setConfigNode(tmpNode);
        return result;
    }

    /**
     * Effect TMenu. It has no icon child, and its text ends with an ellipsis.
     */
    protected DefaultExtension createLinePanel_Menu_Effect() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_LINEPANEL_MENU_EFFECT);

        DefaultConfigNode rootNode = new DefaultConfigNode();
        rootNode.setClassName(TMenu.class);
        rootNode.addChild("name", "LinePanel_Menu_Effect");
        rootNode.addChild("text", "Effect...");
        rootNode.addChild("priority", 295.8872d);
        rootNode.addChild("preferred", false);
        rootNode.addChild("tooltip", "Effects...");
        result.setConfigNode(rootNode);
        return result;
    }

    /**
     * Fills the Effect menu with Reverse and Inverse.
     */
    protected DefaultExtension createLinePanel_Menu_Effect_ToolProvider_01() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.ToolProvider");
        result.setId(ID_LINEPANEL_MENU_EFFECT_TOOLPROVIDER_01);
        
        DefaultConfigNode rootNode = new DefaultConfigNode();
        rootNode.setClassName(ToolProvider.class);
        
        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setName("group");
        tmpNode.setExtension(ID_LINEPANEL_MENU_EFFECT);
        rootNode.addChild(tmpNode);

        tmpNode = new DefaultConfigNode();
        tmpNode.setName("tools");
        tmpNode.setClassName(Tool[].class);
        tmpNode.addExtension(ID_MENUITEM_LINEPANEL_REVERSE);
        tmpNode.addExtension(ID_MENUITEM_LINEPANEL_INVERSE);
        rootNode.addChild(tmpNode);
        result.setConfigNode(rootNode);
        return result;
    }

    /**
     * More TMenu, with no icon child. Its only item is Paste Replace.
     */
    protected DefaultExtension createLinePanel_Menu_More() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_LINEPANEL_MENU_MORE);

        DefaultConfigNode rootNode = new DefaultConfigNode();
        rootNode.setClassName(TMenu.class);
        rootNode.addChild("name", "LinePanel_Menu_More");
        rootNode.addChild("text", "More...");
        rootNode.addChild("priority", 290.5124d);
        rootNode.addChild("preferred", false);
        rootNode.addChild("tooltip", "More actions...");
        result.setConfigNode(rootNode);
        return result;
    }

    /**
     * Fills the More menu with Paste Replace.
     */
    protected DefaultExtension createLinePanel_Menu_More_ToolProvider_01() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.ToolProvider");
        result.setId(ID_LINEPANEL_MENU_MORE_TOOLPROVIDER_01);
        
        DefaultConfigNode rootNode = new DefaultConfigNode();
        rootNode.setClassName(ToolProvider.class);
        
        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setName("group");
        tmpNode.setExtension(ID_LINEPANEL_MENU_MORE);
        rootNode.addChild(tmpNode);

        tmpNode = new DefaultConfigNode();
        tmpNode.setName("tools");
        tmpNode.setClassName(Tool[].class);
        tmpNode.addExtension(ID_MENUITEM_LINEPANEL_PASTEREPLACE);
        rootNode.addChild(tmpNode);
        result.setConfigNode(rootNode);
        return result;
    }

    /**
     * Line panel separator 280, placed between the More menu and Copy in each line popup.
     */
    protected DefaultExtension createMenuSeparator_LinePanel_280() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUSEPARATOR_LINEPANEL_280);

        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(TSeparator.class);
        tmpNode.addChild("priority",280.03319d);
        result.setConfigNode(tmpNode);
        return result;
    }

    /**
     * Line panel Copy tool, using WaxLabExtensions.WaxLabCopyAction and keyed to
     * linePanelCopyEnabled.
     */
    protected DefaultExtension createMenuItem_LinePanel_Copy() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_LINEPANEL_COPY);
        
        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.WaxLabCopyAction.class);
        tmpNode.addChild("name",ID_MENUITEM_LINEPANEL_COPY);
        tmpNode.addChild("text","Copy");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/editor_copy.gif", "icon");
        tmpNode.addChild("priority",240.6785631d);
        tmpNode.addChild("tooltip","Copy selected area");
        tmpNode.addChild("enabledPropertyName", "linePanelCopyEnabled");
        result.setConfigNode(tmpNode);
        return result;
    }

    /**
     * Line panel Cut tool, keyed to linePanelCutEnabled.
     */
    protected DefaultExtension createMenuItem_LinePanel_Cut() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_LINEPANEL_CUT);
        
        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.WaxLabCutAction.class);
        tmpNode.addChild("name",ID_MENUITEM_LINEPANEL_CUT);
        tmpNode.addChild("text","Cut");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/editor_cut.gif", "icon");
        tmpNode.addChild("priority",239.12631d);
        tmpNode.addChild("tooltip","Cut selected area");
        tmpNode.addChild("enabledPropertyName", "linePanelCutEnabled");
        result.setConfigNode(tmpNode);
        return result;
    }

    /**
     * Line panel Paste tool, keyed to linePanelPasteEnabled.
     */
    protected DefaultExtension createMenuItem_LinePanel_Paste() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_LINEPANEL_PASTE);
        
        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.WaxLabPasteAction.class);
        tmpNode.addChild("name",ID_MENUITEM_LINEPANEL_PASTE);
        tmpNode.addChild("text","Paste");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/editor_paste.gif", "icon");
        tmpNode.addChild("priority",230.454631430d);
        tmpNode.addChild("tooltip","Paste content from clipboard");
        tmpNode.addChild("enabledPropertyName", "linePanelPasteEnabled");
        result.setConfigNode(tmpNode);
        return result;
    }

    /**
     * Paste Replace shares linePanelPasteEnabled with Paste. Its priority of 230.31323 is just
     * below Paste's 230.45463143, although the two are listed in different menus.
     */
    protected DefaultExtension createMenuItem_LinePanel_PasteReplace() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_LINEPANEL_PASTEREPLACE);
        
        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.WaxLabPasteReplaceAction.class);
        tmpNode.addChild("name",ID_MENUITEM_LINEPANEL_PASTEREPLACE);
        tmpNode.addChild("text","Paste Replace");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/editor_paste.gif", "icon");
        tmpNode.addChild("priority",230.313230d);
        tmpNode.addChild("tooltip","Paste content from clipboard (replace)");
        tmpNode.addChild("enabledPropertyName", "linePanelPasteEnabled");
        result.setConfigNode(tmpNode);
        return result;
    }

    /**
     * Line panel Delete tool, keyed to linePanelAreaSelected, which Reverse and Inverse share.
     */
    protected DefaultExtension createMenuItem_LinePanel_Delete() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_LINEPANEL_DELETE);
        
        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.WaxLabDeleteAction.class);
        tmpNode.addChild("name",ID_MENUITEM_LINEPANEL_DELETE);
        tmpNode.addChild("text","Delete");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/editor_delete.gif", "icon");
        tmpNode.addChild("priority",200.5226750d);
        tmpNode.addChild("tooltip","Delete selected area");
        tmpNode.addChild("enabledPropertyName", "linePanelAreaSelected");
        result.setConfigNode(tmpNode);
        return result;
    }

    /**
     * Reverse item, with no icon. Its priority of 2099.9975 is above Inverse's 2098.4542, matching
     * their order in the Effect list.
     */
    protected DefaultExtension createMenuItem_LinePanel_Reverse() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_LINEPANEL_REVERSE);
        
        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.WaxLabReverseAction.class);
        tmpNode.addChild("name",ID_MENUITEM_LINEPANEL_REVERSE);
        tmpNode.addChild("text","Reverse");
        tmpNode.addChild("priority",2099.99750d);
        tmpNode.addChild("tooltip","Reverse selected area");
        tmpNode.addChild("enabledPropertyName", "linePanelAreaSelected");
        result.setConfigNode(tmpNode);
        return result;
    }

    /**
     * Inverse item, with no icon, keyed to linePanelAreaSelected.
     */
    protected DefaultExtension createMenuItem_LinePanel_Inverse() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_LINEPANEL_INVERSE);
        
        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.WaxLabInverseAction.class);
        tmpNode.addChild("name",ID_MENUITEM_LINEPANEL_INVERSE);
        tmpNode.addChild("text","Inverse");
        tmpNode.addChild("priority",2098.45420d);
        tmpNode.addChild("tooltip","Inverse selected area (+/-)");
        tmpNode.addChild("enabledPropertyName", "linePanelAreaSelected");
        result.setConfigNode(tmpNode);
        return result;
    }

    /**
     * Left-Right layout item, priority 90.399. Here the icon child comes after the tooltip.
     */
    protected DefaultExtension createMenuItem_WaxLab_Layout_LeftRight() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_WAXLAB_LAYOUT_LEFTRIGHT);
        
        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.LayoutLeftRightAction.class);
        tmpNode.addChild("name",ID_MENUITEM_WAXLAB_LAYOUT_LEFTRIGHT);
        tmpNode.addChild("text","Left-Right");
        tmpNode.addChild("priority",90.399d);
        tmpNode.addChild("tooltip","Left-Right orientation");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/view_layout_leftright_icon16.png", "icon");
        result.setConfigNode(tmpNode);
        return result;
    }

    /**
     * Top-Down layout item, priority 80.3569, listed after Left-Right in the Layout menu.
     */
    protected DefaultExtension createMenuItem_WaxLab_Layout_TopDown() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_WAXLAB_LAYOUT_TOPDOWN);
        
        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(WaxLabExtensions.LayoutTopDownAction.class);
        tmpNode.addChild("name",ID_MENUITEM_WAXLAB_LAYOUT_TOPDOWN);
        tmpNode.addChild("text","Top-Down");
        tmpNode.addChild("priority",80.3569d);
        tmpNode.addChild("tooltip","Top-Down orientation");
        tmpNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/view_layout_topdown_icon16.png", "icon");
        result.setConfigNode(tmpNode);
        return result;
    }

    /**
     * Fills the corner popup group with the Layout TMenu as its only entry.
     */
    protected DefaultExtension createWaxLabView_ToolProvider_CornerPopup01() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.ToolProvider");
        result.setId(ID_WAXLABVIEW_TOOLPROVIDER_CORNERPOPUP01);
        
        DefaultConfigNode rootNode = new DefaultConfigNode();
        rootNode.setClassName(ToolProvider.class);
        
        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setName("group");
        tmpNode.setExtension(ID_WAXLABVIEW_CORNERPOPUPMENU_GROUP);
        rootNode.addChild(tmpNode);

        tmpNode = new DefaultConfigNode();
        tmpNode.setName("tools");
        tmpNode.setClassName(Tool[].class);
        tmpNode.addExtension(ID_MENUITEM_WAXLAB_MENU_LAYOUT);
        rootNode.addChild(tmpNode);
        result.setConfigNode(rootNode);
        return result;
    }

    /**
     * Layout TMenu. Its name child is a literal equal to ID_MENUITEM_WAXLAB_MENU_LAYOUT's value,
     * and its priority 31.5376 is an unsuffixed double.
     */
    protected DefaultExtension createWaxLab_Menu_Layout() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.Tool");
        result.setId(ID_MENUITEM_WAXLAB_MENU_LAYOUT);
        
        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setClassName(TMenu.class);
        tmpNode.addChild("name","WaxLab_Menu_Layout");
        tmpNode.addChild("text","Layout");
        tmpNode.addChild("priority",31.5376);
        tmpNode.addChild("preferred",false);
        tmpNode.addChild("icon", "/com/peltadex/waxlab/plugin/icons/view_layout_icon16.png", "icon");
        result.setConfigNode(tmpNode);
        return result;
    }

    /**
     * Fills the Layout TMenu with the Left-Right and Top-Down items. Its group is the same id that
     * the corner popup lists as a tool.
     */
    protected DefaultExtension createWaxLabView_ToolProvider_MenuLayout01() {
        DefaultExtension result = new DefaultExtension();
        result.setExtensionPointId("com.dravivik.util.tooling.ToolProvider");
        result.setId(ID_WAXLABVIEW_TOOLPROVIDER_MENULAYOUT01);
        
        DefaultConfigNode rootNode = new DefaultConfigNode();
        rootNode.setClassName(ToolProvider.class);
        
        DefaultConfigNode tmpNode = new DefaultConfigNode();
        tmpNode.setName("group");
        tmpNode.setExtension(ID_MENUITEM_WAXLAB_MENU_LAYOUT);
        rootNode.addChild(tmpNode);

        tmpNode = new DefaultConfigNode();
        tmpNode.setName("tools");
        tmpNode.setClassName(Tool[].class);
        tmpNode.addExtension(ID_MENUITEM_WAXLAB_LAYOUT_LEFTRIGHT);
        tmpNode.addExtension(ID_MENUITEM_WAXLAB_LAYOUT_TOPDOWN);
        rootNode.addChild(tmpNode);
        result.setConfigNode(rootNode);
        return result;
    }
}
