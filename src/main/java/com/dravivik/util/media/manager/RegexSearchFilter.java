/*
 * Accepts a string only when the whole string matches the pattern, because matches() is used
 * rather than find(); null never matches.
 */
package com.dravivik.util.media.manager;

import java.util.regex.Pattern;

public class RegexSearchFilter extends AbstractSearchFilter
{
	private final Pattern pattern;
	
	public RegexSearchFilter(Pattern pattern)
	{
		super();
		this.pattern = pattern;
	}

	protected boolean acceptString(String s)
	{
		if (s == null) return false;
		return pattern.matcher(s).matches();
	}
}
