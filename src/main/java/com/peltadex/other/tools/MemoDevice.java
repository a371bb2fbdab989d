/*
 * Keeps one memo string as device state and stores it in the device properties under "memoText"
 * for saving and restoring. It also builds a MemoPanel on demand as its editor, which reads and
 * writes that same string. Activation and deactivation do nothing.
 */
package com.peltadex.other.tools;

import com.peltadex.studio.Device;
import com.peltadex.studio.DeviceProvider;
import com.peltadex.studio.StudioException;

import java.awt.Component;
import java.util.Properties;

import javax.swing.Icon;

public class MemoDevice extends Device {

	public static final String KEY_MEMO_TEXT = "memoText";

	private MemoPanel memoPanel;

	private String memoText;

	// constructor
	public MemoDevice(DeviceProvider provider, String name, Icon iconColor16) throws StudioException {
		super(provider, name);
		setIconColor16(iconColor16);
	}

	protected void activate() throws StudioException {
		// nothing to do
	}

	protected void deactivate() throws StudioException {
		// nothing to do
	}

	/**
	 * The panel is built only on the first call and linked to this device, so it opens showing the
	 * current text. Later calls return the same instance.
	 */
	public synchronized Component getCustomizer() {
		if (memoPanel == null) {
			memoPanel = new MemoPanel();
			memoPanel.setOpaque(false);
			memoPanel.setDevice(this);
		}
		return memoPanel;
	}

	/**
	 * Overriding: Support for "memoText".
	 * 
	 * @see com.peltadex.studio.Device#getProperties()
	 */
	@Override
	public synchronized Properties getProperties() {
		Properties props = super.getProperties();
		// Reads the field once into a local. A null memo is left out of the properties rather than
		// stored as a value.
		String theText = memoText;
		if (theText != null) {
			props.setProperty(KEY_MEMO_TEXT, theText);
		}
		return props;
	}

	/**
	 * Overriding: Support for "memoText".
	 * 
	 * @see com.peltadex.studio.Device#applyProperty(String, String)
	 */
	protected void applyProperty(String key, String value) {
		// Any other key is ignored here.
		if (KEY_MEMO_TEXT.equals(key)) {
			setMemoText(value);
			return;
		}
	}

	// 
	// ** Some Getters & Setters
	// 

	public String getMemoText() {
		return memoText;
	}

	public void setMemoText(String memoText) {
		this.memoText = memoText;
	}

}
