/*
 * Describes the media manager plugin as four extensions: a device provider registration, a MIDI
 * mapping menu tool, and two tool providers that put that tool into the table header and table
 * corner popup menus. The constructor runs initPluginDescriptor, which sets the id, name and
 * version, turns autostart off and adds the extensions. Each tool provider refers to the menu tool
 * by its extension id. That id string must therefore stay identical in the tool and in both
 * providers' tools lists.
 */
package com.peltadex.media.manager;

import com.dravivik.util.DefaultConfigNode;
import com.dravivik.util.DefaultExtension;
import com.dravivik.util.DefaultPlugin;
import com.dravivik.util.DefaultPluginDescriptor;
import com.dravivik.util.tooling.Tool;
import com.dravivik.util.tooling.ToolProvider;
import com.peltadex.media.manager.icons.Resources;

public class MediaManagerPluginDescriptor extends DefaultPluginDescriptor {

	private static final long serialVersionUID = -1541191105220265062L;
	
	public static final String PLUGIN_ID = "com.peltadex.media.plugin";
	
	/**
	 * Extension ids; the menu item id is also reused as the tool's name and as the entry in both
	 * tools lists.
	 */
	private static final String ID_MEDIAMANAGER_TOOLPROVIDER_TABLECORNERPOPUPMENU_MIDIMAPPINGS01 = "MediaManager_ToolProvider_TableCornerPopupMenu_MidiMappings01";
	private static final String ID_MEDIAMANAGER_TOOLPROVIDER_TABLEHEADERPOPUPMENU_MIDIMAPPINGS01 = "MediaManager_ToolProvider_TableHeaderPopupMenu_MidiMappings01";
	private static final String ID_MENUITEM_MEDIAMANAGER_MIDIMAPPINGACTION = "MenuItem_MediaManager_MidiMappingAction";
	private static final String ID_PELTADEX_MEDIAMANAGERDEVICEPROVIDER = "PeltaDex_MediaManagerDeviceProvider";
	
	
	public MediaManagerPluginDescriptor() {
		initPluginDescriptor();
	}
	
	protected void initPluginDescriptor() {
		
		setId(PLUGIN_ID);
		setVersion("1.0.0");
		setName("Media Manager Plugin");
		setTooltip(null);
		setDescription(null);
		setAutostart(false);
		// No plugin-specific class is supplied; the generic DefaultPlugin is named instead.
		setPluginClassName(DefaultPlugin.class);
		
		addExtension(createPeltaDex_MediaManagerDeviceProvider());
		addExtension(createMenuItem_MediaManager_MidiMappingAction());
		addExtension(createMediaManager_ToolProvider_TableHeaderPopupMenu_MidiMappings01());
		addExtension(createMediaManager_ToolProvider_TableCornerPopupMenu_MidiMappings01());
	}
	
	protected DefaultExtension createPeltaDex_MediaManagerDeviceProvider() {
		
		DefaultExtension x = new DefaultExtension(); 
		// Ties the provider to the studio DeviceProvider extension point by its string id, which
		// must match that point's id exactly.
		x.setExtensionPointId("com.peltadex.studio.DeviceProvider");
		x.setId(ID_PELTADEX_MEDIAMANAGERDEVICEPROVIDER);
		
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(MediaManagerDeviceProvider.class);
		x.setConfigNode(c);

		return x;
	}
	
	protected DefaultExtension createMenuItem_MediaManager_MidiMappingAction() {

		DefaultExtension x = new DefaultExtension(); 
		x.setExtensionPointId("com.dravivik.util.tooling.Tool");
		x.setId(ID_MENUITEM_MEDIAMANAGER_MIDIMAPPINGACTION);
		
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(MediaManagerMidiMappingAction.class);
		// The name reuses the extension id, the same id the two tool providers list.
		c.addChild("name", ID_MENUITEM_MEDIAMANAGER_MIDIMAPPINGACTION);
		c.addChild("text", "MIDI Mappings...");
		// Icon path comes from Resources so it stays in step with the icon files.
		c.addChild("icon", Resources.MIDI_MAPPING_ICON16_PNG, "icon");
		c.addChild("priority", 1276.01399);
		c.addChild("tooltip", "Show MIDI mapping dialog...");
		x.setConfigNode(c);
	
		return x;
	}
	
	protected DefaultExtension createMediaManager_ToolProvider_TableHeaderPopupMenu_MidiMappings01() {
		
		DefaultExtension x = new DefaultExtension(); 
		x.setExtensionPointId("com.dravivik.util.tooling.ToolProvider");
		x.setId(ID_MEDIAMANAGER_TOOLPROVIDER_TABLEHEADERPOPUPMENU_MIDIMAPPINGS01);
		
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(ToolProvider.class);

		DefaultConfigNode groupNode = new DefaultConfigNode();
		groupNode.setName("group");
		// The group extension id selects which popup menu receives the tools, here the table
		// header menu.
		groupNode.setExtension("MediaManager_TableHeaderPopupMenu_Group");
		c.addChild(groupNode);

		DefaultConfigNode toolsNode = new DefaultConfigNode();
		toolsNode.setName("tools");
		// Typed as a Tool array and filled by extension id, pointing at the MIDI mapping menu
		// item.
		toolsNode.setClassName(Tool[].class);
		toolsNode.addExtension(ID_MENUITEM_MEDIAMANAGER_MIDIMAPPINGACTION);
		c.addChild(toolsNode);

		x.setConfigNode(c);
		
		return x;
	}

	/**
	 * Same shape as the header provider; only the extension id and the target group differ.
	 */
	protected DefaultExtension createMediaManager_ToolProvider_TableCornerPopupMenu_MidiMappings01() {

		DefaultExtension x = new DefaultExtension(); 
		x.setExtensionPointId("com.dravivik.util.tooling.ToolProvider");
		x.setId(ID_MEDIAMANAGER_TOOLPROVIDER_TABLECORNERPOPUPMENU_MIDIMAPPINGS01);
		
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(ToolProvider.class);

		DefaultConfigNode groupNode = new DefaultConfigNode();
		groupNode.setName("group");
		// Targets the table corner popup menu instead of the header one.
		groupNode.setExtension("MediaManager_TableCornerPopupMenu_Group");
		c.addChild(groupNode);

		DefaultConfigNode toolsNode = new DefaultConfigNode();
		toolsNode.setName("tools");
		toolsNode.setClassName(Tool[].class);
		toolsNode.addExtension(ID_MENUITEM_MEDIAMANAGER_MIDIMAPPINGACTION);
		c.addChild(toolsNode);

		x.setConfigNode(c);
		
		return x;
	}
}
