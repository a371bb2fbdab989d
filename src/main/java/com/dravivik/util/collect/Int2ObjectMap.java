package com.dravivik.util.collect;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Map from int keys to objects.
 */
public class Int2ObjectMap
{
	private final HashMap<Integer, Object> map;

	public Int2ObjectMap(int capacity)
	{
		map = new HashMap<Integer, Object>(capacity);
	}

	/**
	 * Null if the key is not mapped.
	 */
	public Object get(int key)
	{
		return map.get(key);
	}

	/**
	 * Returns the value previously mapped to the key, or null.
	 */
	public Object put(int key, Object value)
	{
		return map.put(key, value);
	}

	/**
	 * Returns the value that was mapped to the key, or null.
	 */
	public Object delete(int key)
	{
		return map.remove(key);
	}

	public void clear()
	{
		map.clear();
	}

	/**
	 * Iterates over the values; the map must not change during the iteration.
	 */
	public Int2ObjectIter iterator()
	{
		final Iterator<Object> i = map.values().iterator();
		return new Int2ObjectIter()
		{
			public boolean hasNext()
			{
				return i.hasNext();
			}

			public Object next()
			{
				return i.next();
			}
		};
	}
}
