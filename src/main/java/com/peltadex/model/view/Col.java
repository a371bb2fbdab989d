package com.peltadex.model.view;

/**
 * A colour as three float channels, 0 to 1 (see ColUtil).
 */
public class Col {

	public float r;

	public float g;

	public float b;

}
