/*
 * Holds the classpath locations of the plugin's image files as string constants, each joining one
 * shared folder prefix with a file name, so callers can name an image by constant instead of
 * spelling out its path. Nothing is loaded here; the class only supplies names.
 */
package com.peltadex.waxlab.plugin.icons;

public class Resources {
    /**
     * Ends in a slash so each constant below is folder plus bare file name; the leading slash
     * makes the result an absolute name for Class.getResource, which otherwise resolves names
     * against the caller's package.
     */
    private static final String PATH = "/com/peltadex/waxlab/plugin/icons/";

    /**
     * The file name contains spaces and must match the packaged file exactly; each of these
     * constants is built only from literals, so its value is inlined into callers, and renaming a
     * file means recompiling them.
     */
    public static final String KOPIE_VON_FADER_ICON_PNG = PATH +
        "Kopie von fader_icon.png";

    public static final String ANALYZE_SCRATCH_PNG = PATH +
        "analyze_scratch.png";

    public static final String ANTI_ALIASING_PNG = PATH + "anti_aliasing.png";

    public static final String CLEAR_LINE_GIF = PATH + "clear_line.gif";

    public static final String CONFIG_WAX_PNG = PATH + "config_wax.png";

    public static final String DECODE_TIMECODE_PNG = PATH +
        "decode_timecode.png";

    public static final String DELETE_LINE_GIF = PATH + "delete_line.gif";

    public static final String EDITOR_CLONE_PNG = PATH + "editor_clone.png";

    public static final String EDITOR_CONNECT_PNG = PATH + "editor_connect.png";

    public static final String EDITOR_COPY_GIF = PATH + "editor_copy.gif";

    public static final String EDITOR_CUT_GIF = PATH + "editor_cut.gif";

    public static final String EDITOR_DELETE_GIF = PATH + "editor_delete.gif";

    public static final String EDITOR_INSERT_PNG = PATH + "editor_insert.png";

    public static final String EDITOR_INSERT_FADER_CLICK_PNG = PATH +
        "editor_insert_fader_click.png";

    public static final String EDITOR_INSERT_FILE_GIF = PATH +
        "editor_insert_file.gif";

    public static final String EDITOR_INSERT_SCRATCH_PATTERN_PNG = PATH +
        "editor_insert_scratch_pattern.png";

    public static final String EDITOR_INSERT_TIMECODE_POINT_PNG = PATH +
        "editor_insert_timecode_point.png";

    public static final String EDITOR_PASTE_GIF = PATH + "editor_paste.gif";

    public static final String EDITOR_PROPERTIES_GIF = PATH +
        "editor_properties.gif";

    public static final String EDITOR_REMOVE_GIF = PATH + "editor_remove.gif";

    public static final String EDITOR_SCALE_SCRATCH_MODEL_PNG = PATH +
        "editor_scale_scratch_model.png";

    public static final String EDITOR_SPLIT_PNG = PATH + "editor_split.png";

    public static final String EXPORT_WAX_GIF = PATH + "export_wax.gif";

    /**
     * A GIF, separate from the PNG named by the constant at the top; the suffix on each constant's
     * name gives the file's format.
     */
    public static final String FADER_ICON_GIF = PATH + "fader_icon.gif";

    public static final String GENERATE_MOVIE_PNG = PATH + "generate_movie.png";

    public static final String MAXIMIZE_GIF = PATH + "maximize.gif";

    public static final String OPEN_WAX_GIF = PATH + "open_wax.gif";

    public static final String PAGEDOWN_GIF = PATH + "pagedown.gif";

    public static final String PAGEUP_GIF = PATH + "pageup.gif";

    public static final String PAUSE_WAX_GIF = PATH + "pause_wax.gif";

    public static final String PLAY_WAX_GIF = PATH + "play_wax.gif";

    public static final String RECORD_WAX_GIF = PATH + "record_wax.gif";

    public static final String SAVE_WAX_GIF = PATH + "save_wax.gif";

    public static final String STOP_WAX_GIF = PATH + "stop_wax.gif";

    public static final String TIMECODE_ICON_GIF = PATH + "timecode_icon.gif";

    /**
     * Constant names mirror the file names, so renaming one of these layout icons means renaming
     * both.
     */
    public static final String VIEW_LAYOUT_ICON16_PNG = PATH +
        "view_layout_icon16.png";

    public static final String VIEW_LAYOUT_LEFTRIGHT_ICON16_PNG = PATH +
        "view_layout_leftright_icon16.png";

    public static final String VIEW_LAYOUT_TOPDOWN_ICON16_PNG = PATH +
        "view_layout_topdown_icon16.png";

    public static final String WAX_STUDIO_ICON16_PNG = PATH +
        "wax_studio_icon16.png";

    public static final String WAX_TOOLS_PNG = PATH + "wax_tools.png";

    public static final String WAXLAB_ICON16_GIF = PATH + "waxlab_icon16.gif";

    public static final String WAXLAB_SETTINGS_ICON16_GIF = PATH +
        "waxlab_settings_icon16.gif";

    /**
     * A new image is added as another constant built on PATH.
     */
    public static final String WIZARD_ICON16_GIF = PATH + "wizard_icon16.gif";
}
