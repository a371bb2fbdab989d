package com.dravivik.util.collect;

/**
 * Iterator over the values of an {@link Int2ObjectMap}.
 */
public interface Int2ObjectIter
{
	boolean hasNext();

	Object next();
}
