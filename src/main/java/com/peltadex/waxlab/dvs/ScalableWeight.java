package com.peltadex.waxlab.dvs;

/**
 * The weight in a variable grid.
 */
public class ScalableWeight {
	/**The weight in the horizontal */
	public double width;
	
	/**The weight in the vertical */
	public double height;
}
