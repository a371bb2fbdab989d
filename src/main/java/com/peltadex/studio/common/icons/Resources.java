/*
 * Holds string paths to icon images, each built by joining one shared package directory with a
 * file name.
 */
package com.peltadex.studio.common.icons;

public class Resources {
        /**
         * Ends with a slash, so appending a bare file name gives a complete path.
         */
        private static final String PATH = "/com/peltadex/studio/common/icons/";
        public static final String INSERT_GIF = PATH + "insert.gif";
        public static final String PELTADEX_DEVICE_ACTIVE_ICON16_PNG = PATH + "peltadex_device_active_icon16.png";
        public static final String PELTADEX_DEVICE_DISABLED_ICON16_PNG = PATH + "peltadex_device_disabled_icon16.png";
        public static final String PELTADEX_DEVICE_IDLE_ICON16_PNG = PATH + "peltadex_device_idle_icon16.png";
}
