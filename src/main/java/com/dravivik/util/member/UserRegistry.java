package com.dravivik.util.member;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Properties;

/**
 * Users read from a properties file: one line per user, the user name as key and the SHA-256 of
 * the password (UTF-8, 64 hex digits) as value. The file is read on every authentication, so
 * edits apply at once; a missing file holds no user.
 */
public class UserRegistry
{
	private final String name;
	private final File file;

	public UserRegistry(String name, File file)
	{
		this.name = name;
		this.file = file;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * @param credentials "user" and "pass"
	 * @return the user, or null if the name is unknown or the password wrong
	 */
	public User authenticate(Properties credentials) throws IOException
	{
		final String user = credentials.getProperty("user");
		final String pass = credentials.getProperty("pass");
		if (user == null || pass == null)
			return null;
		final Properties users = new Properties();
		if (file.isFile())
		{
			try (InputStream in = new FileInputStream(file))
			{
				users.load(in);
			}
		}
		final String stored = users.getProperty(user);
		if (stored == null)
			return null;
		final byte[] expected;
		try
		{
			expected = HexFormat.of().parseHex(stored.trim());
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
		return MessageDigest.isEqual(sha256(pass), expected) ? new User(user) : null;
	}

	private static byte[] sha256(String s) throws IOException
	{
		try
		{
			return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IOException(e);
		}
	}

	public String toString()
	{
		return "UserRegistry[" + name + ", " + file + "]";
	}
}
