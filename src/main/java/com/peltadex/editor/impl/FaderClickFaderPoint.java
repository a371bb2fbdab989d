/*
 * A fader point tied to one fader click; it passes the click to the base class and also keeps it
 * for typed access.
 */
package com.peltadex.editor.impl;

import com.peltadex.editor.FaderClick;
import com.peltadex.editor.WaxEditorItem;

public class FaderClickFaderPoint extends AbstractFaderPoint {

	/** Click. */
	protected final FaderClick click;
	
	public FaderClickFaderPoint(WaxEditorItem item, FaderClick click) {
		super(item, click);
		this.click = click;
	}

	public final FaderClick getFaderClick() {
		return click;
	}

}
