/*
 * Builds the audio player plugin's registration record: its metadata plus a fixed set of
 * extensions for a device provider, a toolbar of playback tools and a popup menu holding a MIDI
 * mappings tool. The constructor fills everything in by calling initPluginDescriptor, which sets
 * the metadata and adds one extension per factory method. Each factory binds a DefaultExtension to
 * an extension point id and attaches a config node naming the class to use and its settings. The
 * two ToolProvider extensions tie a group extension to its tools by id string, so the id constants
 * below link the tools' setId calls to the providers' references.
 */
package com.peltadex.audio.player;

import com.dravivik.util.DefaultConfigNode;
import com.dravivik.util.DefaultExtension;
import com.dravivik.util.DefaultPluginDescriptor;
import com.dravivik.util.tooling.TPopupMenu;
import com.dravivik.util.tooling.TToolBar;
import com.dravivik.util.tooling.TToolSeparator;
import com.dravivik.util.tooling.Tool;
import com.dravivik.util.tooling.ToolProvider;

public class PeltaDexAudioPlayerPluginDescriptor extends
		DefaultPluginDescriptor {

	/**
	 * Pins the serialized form's version so it does not depend on the default hash computed from
	 * the class's shape.
	 */
	private static final long serialVersionUID = -3180706937969241506L;

	/**
	 * Unlike the playback ids this one is private, but it is still referenced by the popup
	 * ToolProvider built in this class.
	 */
	private static final String ID_MENUITEM_WAXMONSTERAUDIOPLAYER_MIDIMAPPINGS = "MenuItem_PeltaDexAudioPlayer_MidiMappings";

	/**
	 * Each tool id string is used twice: as the extension's id and as the config node's "name"
	 * child, so renaming a constant changes both at once.
	 */
	public static final String ID_MENUITEM_WAXMONSTERAUDIOPLAYER_STARTPLAYBACK = "MenuItem_PeltaDexAudioPlayer_StartPlayback";
	
	public static final String ID_MENUITEM_WAXMONSTERAUDIOPLAYER_PAUSEPLAYBACK = "MenuItem_PeltaDexAudioPlayer_PausePlayback";

	public static final String ID_MENUITEM_WAXMONSTERAUDIOPLAYER_STOPPLAYBACK = "MenuItem_PeltaDexAudioPlayer_StopPlayback";

	public static final String ID_MENUITEM_WAXMONSTERAUDIOPLAYER_SKIPPREV = "MenuItem_PeltaDexAudioPlayer_SkipPrev";

	public static final String ID_MENUITEM_WAXMONSTERAUDIOPLAYER_SKIPNEXT = "MenuItem_PeltaDexAudioPlayer_SkipNext";

	private static final String ID_MENUITEM_WAXMONSTERAUDIOPLAYER_TOGGLESHUFFLE = "MenuItem_PeltaDexAudioPlayer_ToggleShuffle";

	/**
	 * Separator ids carry no tool class of their own, only a priority, and are listed in the
	 * toolbar provider among the tool ids.
	 */
	private static final String ID_MENUSEPARATOR_WAXMONSTERAUDIOPLAYER_ENTRYTOOLBAR01 = "MenuSeparator_PeltaDexAudioPlayer_EntryToolBar01";

	private static final String ID_MENUSEPARATOR_WAXMONSTERAUDIOPLAYER_ENTRYTOOLBAR02 = "MenuSeparator_PeltaDexAudioPlayer_EntryToolBar02";

	/**
	 * Group ids are referenced from a provider's "group" node through setExtension, a single link,
	 * while tools are added with addExtension.
	 */
	private static final String ID_WAXMONSTERAUDIOPLAYER_POPUPMENUGROUP = "PeltaDexAudioPlayer_PopupMenuGroup";

	private static final String ID_WAXMONSTERAUDIOPLAYER_TOOLBARGROUP = "PeltaDexAudioPlayer_ToolBarGroup";

	private static final String ID_WAXMONSTERAUDIOPLAYER_TOOLPROVIDER_POPUPMENUGROUP01 = "PeltaDexAudioPlayer_ToolProvider_PopupMenuGroup01";

	private static final String ID_WAXMONSTERAUDIOPLAYER_TOOLPROVIDER_TOOLBARGROUP01 = "PeltaDexAudioPlayer_ToolProvider_ToolBarGroup01";

	private static final String ID_PELTADEX_AUDIOPLAYERDEVICEPROVIDER = "PeltaDex_AudioPlayerDeviceProvider";

	/**
	 * initPluginDescriptor runs inside the constructor, so a subclass override executes before
	 * that subclass's own field initializers have run.
	 */
	public PeltaDexAudioPlayerPluginDescriptor() {
		super();
		initPluginDescriptor();
	}

	protected void initPluginDescriptor() {
		// The plugin id, version and name are fixed literals; tooltip and description are
		// explicitly set to null.
		setId("com.peltadex.audio.player.plugin");
		setVersion("1.0.0");
		setName("Audio Player Plugin");
		setTooltip(null);
		setDescription(null);
		// The plugin is not autostarted, and setPluginClassName links this descriptor to
		// PeltaDexAudioPlayerPlugin.
		setAutostart(false);
		setPluginClassName(PeltaDexAudioPlayerPlugin.class);

		// Extensions

		addExtension(createPeltaDex_AudioPlayerDeviceProvider());

		// ToolBar Group
		addExtension(createPeltaDexAudioPlayer_ToolBarGroup());
		// ToolProvider_ToolBarGroup
		addExtension(createPeltaDexAudioPlayer_ToolProvider_ToolBarGroup01());

		// MenuItems
		addExtension(createMenuItem_PeltaDexAudioPlayer_StartPlayback());
		// These eight tool extensions are added in strictly descending priority: Play 1202.76243,
		// Pause 1201.7365, Stop 1200.444663, separator 1200.0065, Shuffle 1170.67863, separator
		// 1160.564667, Skip Previous 1151.487863, Skip Next 1150.4846663.
		addExtension(createMenuItem_PeltaDexAudioPlayer_PausePlayback());
		addExtension(createMenuItem_PeltaDexAudioPlayer_StopPlayback());
		addExtension(createMenuSeparator_PeltaDexAudioPlayer_EntryToolBar01());
		addExtension(createMenuItem_PeltaDexAudioPlayer_ToggleShuffle());
		addExtension(createMenuSeparator_PeltaDexAudioPlayer_EntryToolBar02());
		addExtension(createMenuItem_PeltaDexAudioPlayer_SkipPrev());
		addExtension(createMenuItem_PeltaDexAudioPlayer_SkipNext());

		// PopupMenu Group
		addExtension(createPeltaDexAudioPlayer_PopupMenuGroup());
		// ToolProvider_PopupMenuGroup
		addExtension(createPeltaDexAudioPlayer_ToolProvider_PopupMenuGroup01());

		// MidiMaps
		addExtension(createMenuItem_PeltaDexAudioPlayer_MidiMappings());
	}

	/**
	 * Registers PeltaDexAudioPlayerDeviceProvider against the studio's DeviceProvider extension
	 * point; the config node carries only the class, no settings.
	 */
	protected DefaultExtension createPeltaDex_AudioPlayerDeviceProvider() {
		DefaultExtension ext = new DefaultExtension();
		DefaultConfigNode root;

		ext.setExtensionPointId("com.peltadex.studio.DeviceProvider");
		ext.setId(ID_PELTADEX_AUDIOPLAYERDEVICEPROVIDER);
		root = new DefaultConfigNode();
		root.setClassName(PeltaDexAudioPlayerDeviceProvider.class);

		ext.setConfigNode(root);

		return ext;
	}

	// ***************************************************************************
	// Tooling
	// ***************************************************************************

	protected DefaultExtension createPeltaDexAudioPlayer_ToolBarGroup() {
		DefaultExtension ext = new DefaultExtension();
		DefaultConfigNode root;

		// An empty TToolBar tool; it gets its contents only through the ToolProvider whose "group"
		// node names this extension's id.
		ext.setExtensionPointId("com.dravivik.util.tooling.Tool");
		ext.setId(ID_WAXMONSTERAUDIOPLAYER_TOOLBARGROUP);
		root = new DefaultConfigNode();
		root.setClassName(TToolBar.class);

		ext.setConfigNode(root);

		return ext;
	}

	protected DefaultExtension createPeltaDexAudioPlayer_ToolProvider_ToolBarGroup01() {
		DefaultExtension ext = new DefaultExtension();
		DefaultConfigNode root;
		DefaultConfigNode subNode;

		// Connects the toolbar group to its tools: the "group" child points at the TToolBar
		// extension and the "tools" child, typed Tool[], lists tool extension ids.
		ext.setExtensionPointId("com.dravivik.util.tooling.ToolProvider");
		ext.setId(ID_WAXMONSTERAUDIOPLAYER_TOOLPROVIDER_TOOLBARGROUP01);
		root = new DefaultConfigNode();
		root.setClassName(ToolProvider.class);

		// group
		subNode = new DefaultConfigNode();
		subNode.setName("group");
		subNode.setExtension(ID_WAXMONSTERAUDIOPLAYER_TOOLBARGROUP);
		root.addChild(subNode);

		// tools
		subNode = new DefaultConfigNode();
		subNode.setName("tools");
		// The Tool[] class tells the config node to hold several tool references; each
		// addExtension call appends one id.
		subNode.setClassName(Tool[].class);
		subNode.addExtension(ID_MENUITEM_WAXMONSTERAUDIOPLAYER_STARTPLAYBACK);
		subNode.addExtension(ID_MENUITEM_WAXMONSTERAUDIOPLAYER_PAUSEPLAYBACK);
		subNode.addExtension(ID_MENUITEM_WAXMONSTERAUDIOPLAYER_STOPPLAYBACK);
		// This list places the first separator before Skip Previous and Shuffle after the second
		// separator, an order that differs from the priorities, which put Shuffle between the two
		// separators.
		subNode.addExtension(ID_MENUSEPARATOR_WAXMONSTERAUDIOPLAYER_ENTRYTOOLBAR01);
		subNode.addExtension(ID_MENUITEM_WAXMONSTERAUDIOPLAYER_SKIPPREV);
		subNode.addExtension(ID_MENUITEM_WAXMONSTERAUDIOPLAYER_SKIPNEXT);
		subNode.addExtension(ID_MENUSEPARATOR_WAXMONSTERAUDIOPLAYER_ENTRYTOOLBAR02);
		subNode.addExtension(ID_MENUITEM_WAXMONSTERAUDIOPLAYER_TOGGLESHUFFLE);
		root.addChild(subNode);

		ext.setConfigNode(root);

		return ext;
	}

	protected DefaultExtension createMenuItem_PeltaDexAudioPlayer_StartPlayback() {
		DefaultExtension ext = new DefaultExtension();
		DefaultConfigNode root;

		ext.setExtensionPointId("com.dravivik.util.tooling.Tool");
		ext.setId(ID_MENUITEM_WAXMONSTERAUDIOPLAYER_STARTPLAYBACK);
		root = new DefaultConfigNode();
		root
				.setClassName(PeltaDexAudioPlayerExtensions.StartPlaybackAction.class);
		// The "name" child repeats the extension id, so the tool's name and its extension id stay
		// identical.
		root.addChild("name", ID_MENUITEM_WAXMONSTERAUDIOPLAYER_STARTPLAYBACK);
		root.addChild("text", "Play");
		// Links enablement to a property of PeltaDexAudioPlayerToolContext. Shuffle, Skip
		// Previous, Skip Next and MIDI Mappings set none.
		root.addChild("enabledPropertyName", PeltaDexAudioPlayerToolContext.PROPERTY_PLAY_ENABLED);
		// Play is the only tool here marked preferred true; MIDI Mappings sets it false and the
		// rest leave it unset.
		root.addChild("preferred", true);
		// Priorities are doubles with many decimals so entries can be slotted between neighbours;
		// Play's 1202.76243 is the highest in the toolbar list.
		root.addChild("priority", 1202.76243d);
		root.addChild("tooltip", "Start playback");
		// The icon is a classpath resource path within this plugin's package; the third argument
		// "icon" is passed along with the path.
		root.addChild("icon", "/com/peltadex/audio/player/icons/wmap_play.gif", "icon");

		ext.setConfigNode(root);

		return ext;
	}
	
	protected DefaultExtension createMenuItem_PeltaDexAudioPlayer_PausePlayback() {
		DefaultExtension ext = new DefaultExtension();
		DefaultConfigNode root;

		ext.setExtensionPointId("com.dravivik.util.tooling.Tool");
		ext.setId(ID_MENUITEM_WAXMONSTERAUDIOPLAYER_PAUSEPLAYBACK);
		root = new DefaultConfigNode();
		root
				.setClassName(PeltaDexAudioPlayerExtensions.TogglePauseResumeAction.class);
		root.addChild("name", ID_MENUITEM_WAXMONSTERAUDIOPLAYER_PAUSEPLAYBACK);
		root.addChild("text", "Pause");
		// Pause enablement follows the context's pauseEnabled property; its action class toggles
		// between pause and resume.
		root.addChild("enabledPropertyName", PeltaDexAudioPlayerToolContext.PROPERTY_PAUSE_ENABLED);
		root.addChild("priority", 1201.7365d);
		root.addChild("tooltip", "Pause playback");
		root.addChild("icon", "/com/peltadex/audio/player/icons/wmap_pause.gif", "icon");

		ext.setConfigNode(root);

		return ext;
	}

	protected DefaultExtension createMenuItem_PeltaDexAudioPlayer_StopPlayback() {
		DefaultExtension ext = new DefaultExtension();
		DefaultConfigNode root;

		ext.setExtensionPointId("com.dravivik.util.tooling.Tool");
		ext.setId(ID_MENUITEM_WAXMONSTERAUDIOPLAYER_STOPPLAYBACK);
		root = new DefaultConfigNode();
		root
				.setClassName(PeltaDexAudioPlayerExtensions.StopPlaybackAction.class);
		root.addChild("name", ID_MENUITEM_WAXMONSTERAUDIOPLAYER_STOPPLAYBACK);
		root.addChild("text", "Stop");
		// Stop is gated on stopEnabled, so each of Play, Pause and Stop reads its own property.
		root.addChild("enabledPropertyName", PeltaDexAudioPlayerToolContext.PROPERTY_STOP_ENABLED);
		root.addChild("priority", 1200.444663d);
		root.addChild("tooltip", "Stop playback");
		root.addChild("icon", "/com/peltadex/audio/player/icons/wmap_stop.gif", "icon");

		ext.setConfigNode(root);

		return ext;
	}

	protected DefaultExtension createMenuSeparator_PeltaDexAudioPlayer_EntryToolBar01() {
		DefaultExtension ext = new DefaultExtension();
		DefaultConfigNode root;

		ext.setExtensionPointId("com.dravivik.util.tooling.Tool");
		ext.setId(ID_MENUSEPARATOR_WAXMONSTERAUDIOPLAYER_ENTRYTOOLBAR01);
		root = new DefaultConfigNode();
		root.setClassName(TToolSeparator.class);
		// 1200.0065 is just below Stop's 1200.444663 and above Shuffle's 1170.67863, so by
		// priority this separator falls right after Stop.
		root.addChild("priority", 1200.0065d);

		ext.setConfigNode(root);

		return ext;
	}
	
	protected DefaultExtension createMenuItem_PeltaDexAudioPlayer_ToggleShuffle() {
		DefaultExtension ext = new DefaultExtension();
		DefaultConfigNode root;

		ext.setExtensionPointId("com.dravivik.util.tooling.Tool");
		ext.setId(ID_MENUITEM_WAXMONSTERAUDIOPLAYER_TOGGLESHUFFLE);
		root = new DefaultConfigNode();
		root
				.setClassName(PeltaDexAudioPlayerExtensions.ToggleShuffleModeAction.class);
		root.addChild("name", ID_MENUITEM_WAXMONSTERAUDIOPLAYER_TOGGLESHUFFLE);
		root.addChild("text", "Shuffle Mode");
		// Shuffle has no enabledPropertyName child, unlike Play, Pause and Stop.
		root.addChild("priority", 1170.67863d);
		root.addChild("tooltip", "Toggle shuffle mode");
		root.addChild("icon", "/com/peltadex/audio/player/icons/wmap_shuffle.gif", "icon");

		ext.setConfigNode(root);

		return ext;
	}
	
	protected DefaultExtension createMenuSeparator_PeltaDexAudioPlayer_EntryToolBar02() {
		DefaultExtension ext = new DefaultExtension();
		DefaultConfigNode root;

		ext.setExtensionPointId("com.dravivik.util.tooling.Tool");
		ext.setId(ID_MENUSEPARATOR_WAXMONSTERAUDIOPLAYER_ENTRYTOOLBAR02);
		root = new DefaultConfigNode();
		root.setClassName(TToolSeparator.class);
		// 1160.564667 puts this separator below Shuffle and above Skip Previous's 1151.487863.
		root.addChild("priority", 1160.564667d);

		ext.setConfigNode(root);

		return ext;
	}
	
	protected DefaultExtension createMenuItem_PeltaDexAudioPlayer_SkipPrev() {
		DefaultExtension ext = new DefaultExtension();
		DefaultConfigNode root;

		ext.setExtensionPointId("com.dravivik.util.tooling.Tool");
		ext.setId(ID_MENUITEM_WAXMONSTERAUDIOPLAYER_SKIPPREV);
		root = new DefaultConfigNode();
		root
				.setClassName(PeltaDexAudioPlayerExtensions.SkipPrevAction.class);
		root.addChild("name", ID_MENUITEM_WAXMONSTERAUDIOPLAYER_SKIPPREV);
		root.addChild("text", "Skip Previous");
		// Skip Previous sits at 1151.487863, just above Skip Next's 1150.4846663, so it precedes
		// Skip Next in priority order.
		root.addChild("priority", 1151.487863d);
		root.addChild("tooltip", "Skip to previous entry");
		root.addChild("icon", "/com/peltadex/audio/player/icons/wmap_skip_prev.gif", "icon");

		ext.setConfigNode(root);

		return ext;
	}
	
	protected DefaultExtension createMenuItem_PeltaDexAudioPlayer_SkipNext() {
		DefaultExtension ext = new DefaultExtension();
		DefaultConfigNode root;

		ext.setExtensionPointId("com.dravivik.util.tooling.Tool");
		ext.setId(ID_MENUITEM_WAXMONSTERAUDIOPLAYER_SKIPNEXT);
		root = new DefaultConfigNode();
		root
				.setClassName(PeltaDexAudioPlayerExtensions.SkipNextAction.class);
		root.addChild("name", ID_MENUITEM_WAXMONSTERAUDIOPLAYER_SKIPNEXT);
		root.addChild("text", "Skip Next");
		root.addChild("priority", 1150.4846663d);
		root.addChild("tooltip", "Skip to next entry");
		root.addChild("icon", "/com/peltadex/audio/player/icons/wmap_skip_next.gif", "icon");

		ext.setConfigNode(root);

		return ext;
	}

	protected DefaultExtension createPeltaDexAudioPlayer_PopupMenuGroup() {
		DefaultExtension ext = new DefaultExtension();
		DefaultConfigNode root;

		ext.setExtensionPointId("com.dravivik.util.tooling.Tool");
		ext.setId(ID_WAXMONSTERAUDIOPLAYER_POPUPMENUGROUP);
		root = new DefaultConfigNode();
		// The popup counterpart of the toolbar group: an empty TPopupMenu filled by the second
		// ToolProvider.
		root.setClassName(TPopupMenu.class);

		ext.setConfigNode(root);

		return ext;
	}

	protected DefaultExtension createPeltaDexAudioPlayer_ToolProvider_PopupMenuGroup01() {
		DefaultExtension ext = new DefaultExtension();
		DefaultConfigNode root;
		DefaultConfigNode subNode;

		ext.setExtensionPointId("com.dravivik.util.tooling.ToolProvider");
		ext.setId(ID_WAXMONSTERAUDIOPLAYER_TOOLPROVIDER_POPUPMENUGROUP01);
		root = new DefaultConfigNode();
		root.setClassName(ToolProvider.class);

		// group
		subNode = new DefaultConfigNode();
		subNode.setName("group");
		// The popup provider mirrors the toolbar one but links a single tool, MIDI Mappings,
		// through its Tool[] "tools" node.
		subNode.setExtension(ID_WAXMONSTERAUDIOPLAYER_POPUPMENUGROUP);
		root.addChild(subNode);

		// tools
		subNode = new DefaultConfigNode();
		subNode.setName("tools");
		subNode.setClassName(Tool[].class);
		subNode
				.addExtension(ID_MENUITEM_WAXMONSTERAUDIOPLAYER_MIDIMAPPINGS);
		root.addChild(subNode);

		ext.setConfigNode(root);

		return ext;
	}

	protected DefaultExtension createMenuItem_PeltaDexAudioPlayer_MidiMappings() {
		DefaultExtension ext = new DefaultExtension();
		DefaultConfigNode root;

		ext.setExtensionPointId("com.dravivik.util.tooling.Tool");
		ext.setId(ID_MENUITEM_WAXMONSTERAUDIOPLAYER_MIDIMAPPINGS);
		root = new DefaultConfigNode();
		root
				.setClassName(PeltaDexAudioPlayerExtensions.EditMidiMappingsAction.class);
		root.addChild("name", ID_MENUITEM_WAXMONSTERAUDIOPLAYER_MIDIMAPPINGS);
		root.addChild("text", "MIDI Mappings...");
		root.addChild("preferred", false);
		// A priority of 569.77243 is far below every toolbar entry; this tool is reached through
		// the popup provider, not the toolbar list.
		root.addChild("priority", 569.77243d);
		root.addChild("tooltip", "Edit MIDI mappings...");
		// The icon path lies under the shared MIDI package, not this player's icons folder.
		root.addChild("icon", "/com/peltadex/midi/common/icons/midi_mapping_icon16.png", "icon");

		ext.setConfigNode(root);

		return ext;
	}

}
