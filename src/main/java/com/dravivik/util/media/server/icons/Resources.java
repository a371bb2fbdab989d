/*
 * Holds rooted resource paths for two 16-pixel PNG icons, each formed by prefixing a file name
 * with one shared directory.
 */
package com.dravivik.util.media.server.icons;

public class Resources {

    /**
     * The trailing slash lets each file name be appended directly, e.g. PATH +
     * "media_server_icon16.png".
     */
    private static final String PATH = "/com/dravivik/util/media/server/icons/";
    public static final String MEDIA_SERVER_ICON16_PNG      = PATH + "media_server_icon16.png";
    public static final String CRATE_FILE_ICON16_PNG        = PATH + "crate-file_icon16.png";
}
