/*
 * Turns extensions of the tool provider point into group contents: each such extension is
 * instantiated, checked to be a ToolProvider with a group, and its tools are added to that group,
 * whose addChild sorts them by priority and refreshes live instances. Extensions of other points
 * are ignored.
 */
package com.dravivik.util.tooling;

import com.dravivik.util.Extension;
import com.dravivik.util.ExtensionPoint;
import com.dravivik.util.Plugin;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The tooling plugin. It declares the points {@link #POINT_TOOL} and {@link #POINT_TOOL_PROVIDER};
 * each ToolProvider extension that becomes available has its tools added to its group.
 */
public class ToolingPlugin extends Plugin {

	private static final Logger logger = Logger.getLogger(ToolingPlugin.class.getName());

	public static final String POINT_TOOL = "com.dravivik.util.tooling.Tool";

	public static final String POINT_TOOL_PROVIDER = "com.dravivik.util.tooling.ToolProvider";

	public ToolingPlugin() {
	}

	protected void extensionAvailable(ExtensionPoint point, Extension x) {
		// Only provider extensions are handled here; Tool extensions are left to whoever
		// instantiates them.
		if (!POINT_TOOL_PROVIDER.equals(point.getId())) {
			return;
		}
		try {
			Object obj = getExtensionInstance(x);
			if (!(obj instanceof ToolProvider)) {
				logger.warning("Not a ToolProvider: " + x);
				return;
			}
			ToolProvider provider = (ToolProvider) obj;
			ToolGroup group = provider.getGroup();
			Tool[] tools = provider.getTools();
			if (group == null) {
				logger.warning("ToolProvider without group: " + x);
				return;
			}
			// A null tools array counts as empty, so a provider that names only a group adds
			// nothing.
			int num = tools == null ? 0 : tools.length;
			for (int i = 0; i < num; i++) {
				group.addChild(tools[i]);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "ToolProvider " + x + ": " + e, e);
		}
	}

}
