package com.dravivik.util.workbench;

/**
 * A condition on whether the view of a {@link SelectionManager} has the focus.
 */
public interface ViewFocusCondition {
}
