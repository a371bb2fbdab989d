package com.dravivik.util.tooling;

/**
 * The context the Swing instances of tools are created in (a view's panel, the main window ...).
 * A tool gets it back for an instance with {@link Tool#getToolContext(Object)}.
 */
public interface ToolContext {

}
