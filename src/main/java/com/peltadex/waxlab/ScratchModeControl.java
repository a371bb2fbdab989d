/*
 * Scratch modes offered as string values of an EnumControl: five modes, with DEFAULT_SCRATCH_MODE
 * aliasing Relative.
 */
package com.peltadex.waxlab;

import com.dravivik.util.media.control.EnumControl;

public interface ScratchModeControl extends EnumControl
{
	public static final String SCRATCH_MODE_ABSOLUTE = "Absolute";
	public static final String SCRATCH_MODE_RELATIVE = "Relative";
	public static final String SCRATCH_MODE_SPLATTER = "Splatter";
	public static final String SCRATCH_MODE_ULTIMATE = "Ultimate";
	public static final String SCRATCH_MODE_INTERNAL = "Internal";

	public static final String DEFAULT_SCRATCH_MODE = SCRATCH_MODE_RELATIVE;
}
