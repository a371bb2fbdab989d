/*
 * Mutable MediaMarker whose fields are set through the constructor and setters. cloneMarker uses
 * Object.clone, a shallow copy: the copy has its own type, index and position and shares the
 * immutable name String.
 */
package com.dravivik.util.media;

/**
 * A plain, editable media marker: a type code (MediaMarker.TYPE_*), an index (-1 for none), a
 * position and an optional name.
 */
public class DefaultMediaMarker implements MediaMarker, Cloneable
{
	private int type;
	private int index;
	private double position;
	private String name;

	public DefaultMediaMarker(int type, int index, double position, String name)
	{
		this.type = type;
		this.index = index;
		this.position = position;
		this.name = name;
	}

	public MediaMarker cloneMarker() throws CloneNotSupportedException
	{
		// Since the class implements Cloneable, Object.clone succeeds here.
		return (MediaMarker) clone();
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public double getPosition()
	{
		return position;
	}

	public void setPosition(double position)
	{
		this.position = position;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
