/*
 * Defines classpath paths for icon images, each built by joining a shared package directory prefix
 * with a file name.
 */
package com.peltadex.fader.impl.icons;

public class Resources
{
    private static final String PATH = "/com/peltadex/fader/impl/icons/";
    public static final String EXPORT_CURVE_GIF = PATH + "export_curve.gif";
    public static final String IMPORT_CURVE_GIF = PATH + "import_curve.gif";
    public static final String ADVANCED_ICON16_GIF = PATH + "advanced_icon16.gif";
    public static final String CHILLI_CURVE_ICON16_PNG = PATH + "chilli_curve_icon16.png";
}
