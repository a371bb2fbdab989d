/*
 * Holds a text value, forwards each real change to applyText and then to listeners, and accepts
 * any object through its toString.
 */
package com.dravivik.util.media.control;

public abstract class AbstractTextControl extends AbstractControl implements TextControl {

	private String text;

	@Override
	public Object getValue() {
		return this.text;
	}

	@Override
	public void setValue(final Object value) {
		final String text = value == null ? null : value.toString();
		setText(text);
	}

	@Override
	public String getText() {
		return this.text;
	}

	@Override
	public synchronized void setText(final String text) {
		final String oldText = this.text;
		if (oldText == null) {
			if (text == null) {
				return;
			}
		} else {
			if (oldText.equals(text)) {
				return;
			}
		}

		this.text = text;
		applyText(text);
		fireControlChanged();
	}

	protected abstract void applyText(final String text);

}
