package com.peltadex.view;

/**
 * Scroll position of a {@link ScrollView} in pixels of its content.
 */
public class ScrollPos {

    public long x;
    public long y;

}
