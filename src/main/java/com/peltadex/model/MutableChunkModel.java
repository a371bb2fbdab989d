package com.peltadex.model;

/**
 * A MutableChunkModel holds a list of modifieable chunks. Whereas the LineModel provides
 * information about the models resource, the MutableChunkModel has the purpose to represent
 * the structure of the model. It commonly represents it in a flat lineically searchable form.
 * For mutable models it receives chunk modifications and reports them to the listeners.
 */
public interface MutableChunkModel extends ChunkModel {

	/**
	 * Adds a chunk without a caller-given index, unlike addChunkAt.
	 */
	int addChunk(LineChunk chunk);

	boolean addChunkAt(LineChunk chunk, int pos);

	int removeChunk(LineChunk chunk);

	LineChunk removeChunkAt(int pos);

	void removeAllChunks();

	boolean moveChunk(LineChunk chunk, long ofs, long end, int zOrder);

	void ensureCapacity(int ind);

	/**
	 * Dirty flag, raised by setDirty and reset by clearDirty.
	 */
	boolean isDirty();

	void setDirty();

	void clearDirty();

}
