/*
 * A line chunk whose content is held in a meta model.
 */
package com.peltadex.model;

public interface MetaChunk extends LineChunk {

	MetaModel getMetaModel();

}
