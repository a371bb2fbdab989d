/*
 * Builds, from one shared folder prefix, the classpath resource names of the image files used by
 * the view's icons.
 */
package com.peltadex.waxlab.view.icons;

public class Resources {
    /**
     * The prefix starts and ends with a slash, so each name is absolute, e.g.
     * "/com/peltadex/waxlab/view/icons/insert.gif"; passed to Class.getResource, it resolves from
     * the classpath root rather than from the calling class's package.
     */
    private static final String PATH = "/com/peltadex/waxlab/view/icons/";

    /**
     * Each value concatenates final strings, so it is a compile-time constant that Java inlines
     * into any class using it; after changing the prefix or a file name, recompile every user of
     * these constants.
     */
    public static final String ADVANCED_ICON16_GIF = PATH + "advanced_icon16.gif";
    public static final String AUDIOLINE_ICON_GIF = PATH + "audioline_icon.gif";
    public static final String BUTTON_BROWSE_GIF = PATH + "button-browse.gif";
    public static final String CLOCK_SYNC_ICON_GIF = PATH + "clock_sync_icon.gif";
    public static final String DECK_ICON_GIF = PATH + "deck_icon.gif";
    public static final String EDITOR_ICON_PNG = PATH + "editor_icon.png";
    /**
     * Any added constant must keep the file extension exactly as on disk, since resource lookup
     * matches the whole name.
     */
    public static final String EXPORT_ICON16_GIF = PATH +"export_icon16.gif";
    public static final String EXPORT_WIZ_GIF = PATH + "export_wiz.gif";
    public static final String FADER_ICON_PNG = PATH + "fader_icon.png";
    public static final String IMPORT_WIZ_GIF = PATH + "import_wiz.gif";
    public static final String INFO_ICON16_GIF = PATH + "info_icon16.gif";
    public static final String INSERT_GIF = PATH + "insert.gif";
    public static final String MIDI_MAPPING_ICON16_PNG = PATH +"midi_mapping_icon16.png";
    public static final String NOTE_CLEF_ICON16_PNG = PATH + "note_clef_icon16.png";
    public static final String PAGEDOWN_GIF = PATH + "pagedown.gif";
    public static final String PAGEUP_GIF = PATH + "pageup.gif";
    public static final String RECORDING_ICON16_GIF = PATH + "recording_icon16.gif";
    public static final String REMOVE_ICON16_GIF = PATH + "remove_icon16.gif";
    public static final String SCRATCH_ANALYZER_ICON48_PNG = PATH + "scratch_analyzer_icon48.png";
    public static final String SCRATCH_MODE_WARN_GIF = PATH + "scratch_mode_warn.gif";
    public static final String COLOR_ICON_GIF = PATH + "color_icon.gif";
    public static final String CORNER_ICON16_GIF = PATH+"corner_icon16.gif";
    public static final String TIMECODE_ICON_PNG = PATH+"timecode_icon.png";
    public static final String WAX_WIZARD_PNG = PATH+"wax_wizard.png";
}
