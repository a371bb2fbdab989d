package com.dravivik.util.member;

/**
 * A user that a {@link UserRegistry} authenticated.
 */
public class User
{
	private final String name;

	public User(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public String toString()
	{
		return "User[" + name + "]";
	}
}
