/*
 * Callback interface for run-state changes and for edits to a line list, each edit reported with
 * its Line and an index.
 */
package com.peltadex.waxlab;

import java.util.EventListener;

public interface WaxLabListener extends EventListener {
    public void stateChanged(boolean activated);

    public void lineChanged(Line line);

    public void lineInserted(Line line, int index);

    public void lineRemoved(Line line, int index);

    public void lineMoved(Line line, int index);
}
