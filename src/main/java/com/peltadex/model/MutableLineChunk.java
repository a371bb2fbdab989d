/*
 * A line chunk that can be closed, the type LineModel.createLineChunk returns.
 */
package com.peltadex.model;

public interface MutableLineChunk extends LineChunk {

	void close();

}
