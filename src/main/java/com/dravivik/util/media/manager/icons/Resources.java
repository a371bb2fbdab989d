/*
 * Holds classpath paths for the media manager's icon images, each built by appending a file name
 * to one shared package-directory prefix.
 */
package com.dravivik.util.media.manager.icons;

/**
 * Only static constants live here. Each constant's name is its file name upper-cased, with dots
 * and hyphens turned into underscores; for example "crate-convert_icon16.png" becomes
 * CRATE_CONVERT_ICON16_PNG, and a new icon should follow the same pattern. Each Javadoc repeats
 * the bare file name so that it shows in IDE hover text. Both PNG and GIF files are listed, so the
 * extension in each path must match the stored file. Because every value is a compile-time
 * constant, the Java compiler inlines it into classes that reference it, so changing PATH or a
 * file name means recompiling those classes too.
 */
public class Resources {
	/**
	 * The leading slash makes the path absolute when it is passed to Class.getResource, so the
	 * files resolve from the classpath root rather than from the caller's package. The trailing
	 * slash lets each file name be appended directly, so moving the images to another package
	 * changes only this prefix. The NON-NLS marker tells Eclipse that the literal is not text to
	 * translate.
	 */
	private static final String PATH = "/com/dravivik/util/media/manager/icons/"; //$NON-NLS-1$
	
	/** "analyze_media_icon16.png" */
	public static final String ANALYZE_MEDIA_ICON16_PNG = PATH + "analyze_media_icon16.png";
	/** "apply_icon12.png" */
	public static final String APPLY_ICON12_PNG = PATH + "apply_icon12.png";
	/** "apply_sort_order_icon16.png" */
	public static final String APPLY_SORT_ORDER_ICON16_PNG = PATH + "apply_sort_order_icon16.png";
	/** "button-settings.gif" */
	public static final String BUTTON_SETTINGS_GIF = PATH + "button-settings.gif";
	/** "cancel_icon12.png" */
	public static final String CANCEL_ICON12_PNG = PATH + "cancel_icon12.png";
	/** "columns_icon16.png" */
	public static final String COLUMNS_ICON16_PNG = PATH + "columns_icon16.png";
	/** "copy_path_icon16.png" */
	public static final String COPY_PATH_ICON16_PNG = PATH + "copy_path_icon16.png";
	/** "crate-convert_icon16.png" */
	public static final String CRATE_CONVERT_ICON16_PNG = PATH + "crate-convert_icon16.png";
	/** "crate-file_icon16.png" */
	public static final String CRATE_FILE_ICON16_PNG = PATH + "crate-file_icon16.png";
	/** "crate-properties_icon16.png" */
	public static final String CRATE_PROPERTIES_ICON16_PNG = PATH + "crate-properties_icon16.png";
	/** "crate-refresh_icon16.png" */
	public static final String CRATE_REFRESH_ICON16_PNG = PATH + "crate-refresh_icon16.png";
	/** "crate_insert_icon16.png" */
	public static final String CRATE_INSERT_ICON16_PNG = PATH + "crate_insert_icon16.png";
	/** "crate_open.gif" */
	public static final String CRATE_OPEN_GIF = PATH + "crate_open.gif";
	/** "crate_save.gif" */
	public static final String CRATE_SAVE_GIF = PATH + "crate_save.gif";
	/** "crate_save_as.gif" */
	public static final String CRATE_SAVE_AS_GIF = PATH + "crate_save_as.gif";
	/** "directory-crate_icon16.png" */
	public static final String DIRECTORY_CRATE_ICON16_PNG = PATH + "directory-crate_icon16.png";
	/** "entry-location_icon16.png" */
	public static final String ENTRY_LOCATION_ICON16_PNG = PATH + "entry-location_icon16.png";
	/** "entry-properties_icon16.png" */
	public static final String ENTRY_PROPERTIES_ICON16_PNG = PATH + "entry-properties_icon16.png";
	/** "entry_play.gif" */
	public static final String ENTRY_PLAY_GIF = PATH + "entry_play.gif";
	/** "entry_play_rollover.gif" */
	public static final String ENTRY_PLAY_ROLLOVER_GIF = PATH + "entry_play_rollover.gif";
	/** "export-crate_icon16.gif" */
	public static final String EXPORT_CRATE_ICON16_GIF = PATH + "export-crate_icon16.gif";
	/** "font_size_icon16.png" */
	public static final String FONT_SIZE_ICON16_PNG = PATH + "font_size_icon16.png";
	/** "import-crate_icon16.gif" */
	public static final String IMPORT_CRATE_ICON16_GIF = PATH + "import-crate_icon16.gif";
	/** "list_group.gif" */
	public static final String LIST_GROUP_GIF = PATH + "list_group.gif";
	/** "load-crate_icon16.png" */
	public static final String LOAD_CRATE_ICON16_PNG = PATH + "load-crate_icon16.png";
	/** "load_progress_icon16.png" */
	public static final String LOAD_PROGRESS_ICON16_PNG = PATH + "load_progress_icon16.png";
	/** "m3u-crate_icon16.png" */
	public static final String M3U_CRATE_ICON16_PNG = PATH + "m3u-crate_icon16.png";
	/** "media-crate_icon16.png" */
	public static final String MEDIA_CRATE_ICON16_PNG = PATH + "media-crate_icon16.png";
	/** "media-manager_icon16.png" */
	public static final String MEDIA_MANAGER_ICON16_PNG = PATH + "media-manager_icon16.png";
	/** "media-marker_icon16.png" */
	public static final String MEDIA_MARKER_ICON16_PNG = PATH + "media-marker_icon16.png";
	/** "move_down_icon16.gif" */
	public static final String MOVE_DOWN_ICON16_GIF = PATH + "move_down_icon16.gif";
	/** "move_up_icon16.gif" */
	public static final String MOVE_UP_ICON16_GIF = PATH + "move_up_icon16.gif";
	/** "rating_decrease_icon16.png" */
	public static final String RATING_DECREASE_ICON16_PNG = PATH + "rating_decrease_icon16.png";
	/** "rating_increase_icon16.png" */
	public static final String RATING_INCREASE_ICON16_PNG = PATH + "rating_increase_icon16.png";
	/** "relocate_icon16.png" */
	public static final String RELOCATE_ICON16_PNG = PATH + "relocate_icon16.png";
	/** "remote_crate_icon16.png" */
	public static final String REMOTE_CRATE_ICON16_PNG = PATH + "remote_crate_icon16.png";
	/** "remote_subcrate_icon16.png" */
	public static final String REMOTE_SUBCRATE_ICON16_PNG = PATH + "remote_subcrate_icon16.png";
	/** "remove-crate_icon16.gif" */
	public static final String REMOVE_CRATE_ICON16_GIF = PATH + "remove-crate_icon16.gif";
	/** "remove-entry_icon16.gif" */
	public static final String REMOVE_ENTRY_ICON16_GIF = PATH + "remove-entry_icon16.gif";
	/** "remove_duplicates_icon16.png" */
	public static final String REMOVE_DUPLICATES_ICON16_PNG = PATH + "remove_duplicates_icon16.png";
	/** "remove_missing_icon16.png" */
	public static final String REMOVE_MISSING_ICON16_PNG = PATH + "remove_missing_icon16.png";
	/** "rescan_media_icon16.png" */
	public static final String RESCAN_MEDIA_ICON16_PNG = PATH + "rescan_media_icon16.png";
	/** "reset_sort_order_icon16.png" */
	public static final String RESET_SORT_ORDER_ICON16_PNG = PATH + "reset_sort_order_icon16.png";
	/** "row-filter_icon16.png" */
	public static final String ROW_FILTER_ICON16_PNG = PATH + "row-filter_icon16.png";
	/** "sad_full_icon.png" */
	public static final String SAD_FULL_ICON_PNG = PATH + "sad_full_icon.png";
	/** "sad_half_left_icon.png" */
	public static final String SAD_HALF_LEFT_ICON_PNG = PATH + "sad_half_left_icon.png";
	/** "sad_half_right_icon.png" */
	public static final String SAD_HALF_RIGHT_ICON_PNG = PATH + "sad_half_right_icon.png";
	/** "search_icon16.png" */
	public static final String SEARCH_ICON16_PNG = PATH + "search_icon16.png";
	/** "serato-crate_icon16.png" */
	public static final String SERATO_CRATE_ICON16_PNG = PATH + "serato-crate_icon16.png";
	/** "sort_ascending.png" */
	public static final String SORT_ASCENDING_PNG = PATH + "sort_ascending.png";
	/** "sort_descending.png" */
	public static final String SORT_DESCENDING_PNG = PATH + "sort_descending.png";
	/** "star_full_icon.png" */
	public static final String STAR_FULL_ICON_PNG = PATH + "star_full_icon.png";
	/** "star_half_left_icon.png" */
	public static final String STAR_HALF_LEFT_ICON_PNG = PATH + "star_half_left_icon.png";
	/** "star_half_right_icon.png" */
	public static final String STAR_HALF_RIGHT_ICON_PNG = PATH + "star_half_right_icon.png";
	/** "table_export_icon16.gif" */
	public static final String TABLE_EXPORT_ICON16_GIF = PATH + "table_export_icon16.gif";
	/** "table_layout_icon16.png" */
	public static final String TABLE_LAYOUT_ICON16_PNG = PATH + "table_layout_icon16.png";

}
