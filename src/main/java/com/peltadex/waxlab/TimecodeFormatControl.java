/*
 * EnumControl of timecode formats whose no-format value is "<select>".
 */
package com.peltadex.waxlab;

import com.dravivik.util.media.control.EnumControl;

public interface TimecodeFormatControl extends EnumControl
{
	public static final String TIMECODE_FORMAT_NONE = "<select>";
}
