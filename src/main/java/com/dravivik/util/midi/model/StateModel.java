/*
 * A Model that can also be asked whether a tick is valid and told to validate one.
 */
package com.dravivik.util.midi.model;

public interface StateModel
	extends Model
{
	boolean isValid ( long tick );
	
	void validate ( long tick );
}
