/*
 * Holds classpath paths of icon resources, each built from one shared package folder.
 */
package com.peltadex.other.tools.icons;

/** Resources. */
public class Resources {

	private static final String PATH = "/com/peltadex/other/tools/icons/";

	public static final String PELTADEX_MEMO_ICON16_PNG = PATH
			+ "peltadex_memo_icon16.png";

}
