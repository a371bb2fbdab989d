/*
 * Holds the shared names for the Serato folder layout and crate files, plus string keys for the
 * song, artist, album, length, bpm, comment and location columns.
 */
package com.dravivik.util.media.library.serato;

public interface SeratoCrateConst {

	public static final String SERATO_FOLDER_NAME = "_Serato_";
	public static final String SUB_CRATES_FOLDER_NAME = "Subcrates";
	/**
	 * SeratoExport joins a parent path prefix and a child name with this, and convertCrateName
	 * turns every '%' in a name into '_', so a name alone can never produce it.
	 */
	public static final String SUB_CRATE_FILE_SEPARATOR = "%%";

	public static final String CRATE_FILE_EXTENSION = ".crate";

	public static final String COLUMN_SONG     = "song";
	public static final String COLUMN_ARTIST   = "artist";
	public static final String COLUMN_ALBUM    = "album";
	public static final String COLUMN_LENGTH   = "length";
	public static final String COLUMN_BPM      = "bpm";
	public static final String COLUMN_COMMENT  = "comment";
	public static final String COLUMN_LOCATION = "location";

}
