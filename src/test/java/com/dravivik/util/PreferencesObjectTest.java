package com.dravivik.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import org.junit.jupiter.api.Test;

/**
 * setDefaults of a settings bean copies every field of a fresh instance (its own and its parents'
 * private fields) through setFieldValues; clone copies; toString is the class name.
 */
public class PreferencesObjectTest {

	public static class Base extends PreferencesObject {
		private static final long serialVersionUID = 1L;
		private int port = 10;

		public Base() {
			super(false);
		}

		protected void setDefaults() {
			super.setDefaults();
			setFieldValues(new Settings());
		}
	}

	public static class Settings extends Base {
		private static final long serialVersionUID = 1L;
		private String name = "default";
	}

	@Test
	public void setDefaultsRestoresAllFields() throws Exception {
		Settings s = new Settings();
		s.name = "changed";
		((Base) s).port = 99;
		Settings copy = (Settings) s.clone();
		s.setDefaults();
		assertEquals("default", s.name);
		assertEquals(10, ((Base) s).port);
		assertNotSame(s, copy);
		assertEquals("changed", copy.name);
		assertEquals(Settings.class.getName(), s.toString());
	}
}
