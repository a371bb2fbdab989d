/*
 * Shared constants: two integer studio states, a name separator, a file name, and nine
 * layout-position strings.
 */
package com.peltadex.studio;

public interface StudioConst {
    /**
     * Interface fields are implicitly public static final, so they act as compile-time constants.
     */
    public int STUDIO_STOPPED = 0;
    public int STUDIO_STARTED = 1;
    public String NAME_SEPARATOR = "-";
    public String PELTADEX_STUDIO_FILE_NAME = "peltadex.xml";
    public String LAYOUT_CENTER = "Center";
    public String LAYOUT_NORTH = "North";
    public String LAYOUT_SOUTH = "South";
    public String LAYOUT_EAST = "East";
    public String LAYOUT_WEST = "West";
    public String LAYOUT_NORTH_EAST = "North-East";
    public String LAYOUT_NORTH_WEST = "North-West";
    public String LAYOUT_SOUTH_EAST = "South-East";
    public String LAYOUT_SOUTH_WEST = "South-West";
}
