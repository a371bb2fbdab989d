package com.peltadex.editor.impl;

import com.peltadex.editor.FaderPointRenderer;

/**
 * Base of the fader point renderers: keeps the min and max point size that the renderers clamp
 * the painted size to.
 */
public abstract class AbstractFaderPointRenderer implements FaderPointRenderer {

	protected int minPointSize;

	protected int maxPointSize;

	public int getMinPointSize() {
		return minPointSize;
	}

	public void setMinPointSize(int minPointSize) {
		this.minPointSize = minPointSize;
	}

	public int getMaxPointSize() {
		return maxPointSize;
	}

	public void setMaxPointSize(int maxPointSize) {
		this.maxPointSize = maxPointSize;
	}
}
