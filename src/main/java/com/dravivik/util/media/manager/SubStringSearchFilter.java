/*
 * Accepts strings that contain a fixed substring anywhere. With ignoreCase, the substring is
 * lower-cased once in the constructor and each tested string is lower-cased before indexOf; null
 * is rejected.
 */
package com.dravivik.util.media.manager;

public class SubStringSearchFilter extends AbstractSearchFilter
{
	private final String sub;
	private final boolean ignoreCase;
	
	public SubStringSearchFilter(String sub, boolean ignoreCase)
	{
		super();
		if (ignoreCase)
		{
			sub = sub.toLowerCase();
		}
		this.sub = sub;
		this.ignoreCase = ignoreCase;
	}
	
	public String toString()
	{
		return super.toString() + "[ignoreCase=" + ignoreCase + ", sub=" + sub + "]";
	}
	
	protected boolean acceptString(String s)
	{
		if (s != null)
		{
			if (ignoreCase)
			{
				s = s.toLowerCase();
			}
			return s.indexOf(sub) >= 0;
		}
		return false;
	}
}
