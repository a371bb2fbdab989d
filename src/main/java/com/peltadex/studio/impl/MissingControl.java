/*
 * Control holding a plain value: setValue fires a change only when the new value is a different
 * reference, so an equal but distinct object still fires.
 */
package com.peltadex.studio.impl;

import com.dravivik.util.media.control.AbstractControl;

public class MissingControl extends AbstractControl {
	private Object value;
	
	public MissingControl(String name) {
		setName(name);
	}

	public Object getValue() {
		return value;
	}

	public synchronized void setValue(Object value) {
		if(this.value==value) return;
		this.value = value;
		fireControlChanged();
	}
}
