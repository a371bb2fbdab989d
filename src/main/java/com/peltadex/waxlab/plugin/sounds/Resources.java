/*
 * Supplies the classpath location of the plugin's one sound file, an MP3.
 */
package com.peltadex.waxlab.plugin.sounds;

public class Resources {
    private static final String PATH = "/com/peltadex/waxlab/plugin/sounds/";

    public static final String PELTADEX_WIZARD_MP3 = PATH +
        "peltadex_wizard.mp3";
}
