package com.peltadex.model.view;

/**
 * A line manager provides a time position.
 */
public interface LineManager {

	/**
	 * Current time position that line views can follow.
	 */
	long getTimePosition();
}
