package com.dravivik.util.tooling;

/**
 * An extension on the point com.dravivik.util.tooling.ToolProvider: tools to add to a group. The
 * tooling plugin adds them when the extension becomes available; several providers, also of
 * different plugins, may fill one group.
 */
public class ToolProvider {

	private ToolGroup group;
	private Tool[] tools;

	public ToolProvider() {
	}

	public ToolGroup getGroup() {
		return group;
	}

	public void setGroup(ToolGroup group) {
		this.group = group;
	}

	public Tool[] getTools() {
		return tools;
	}

	public void setTools(Tool[] tools) {
		this.tools = tools;
	}

}
