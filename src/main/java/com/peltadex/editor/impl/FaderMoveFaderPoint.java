/*
 * A fader point for a FaderMove, handing the item and move to AbstractFaderPoint.
 */
package com.peltadex.editor.impl;

import com.peltadex.editor.FaderMove;
import com.peltadex.editor.WaxEditorItem;

public class FaderMoveFaderPoint extends AbstractFaderPoint {

	public FaderMoveFaderPoint(WaxEditorItem item, FaderMove move) {
		super(item, move);
	}

}
