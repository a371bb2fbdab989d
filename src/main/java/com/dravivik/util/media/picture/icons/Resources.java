/*
 * Holds classpath paths of the picture player's icon resources.
 */
package com.dravivik.util.media.picture.icons;

public class Resources {
    private static final String PATH = "/com/dravivik/util/media/picture/icons/";
	
    public static final String PICTURE_PLAYER_ICON16_PNG = PATH + "picture-player_icon16.png";
}
