package com.dravivik.util.member;

import java.io.File;
import java.util.TreeSet;

/**
 * The user registries of a folder: each file NAME.properties in it is the registry NAME. The
 * registry "default" is always there, empty until its file exists.
 */
public class UserRegistryManager
{
	public static final String DEFAULT_REGISTRY_NAME = "default";

	private static final String SUFFIX = ".properties";

	private final File dir;

	public UserRegistryManager(File dir)
	{
		this.dir = dir;
	}

	public String[] getUserRegistryNames()
	{
		final TreeSet<String> names = new TreeSet<String>();
		names.add(DEFAULT_REGISTRY_NAME);
		final File[] files = dir.listFiles();
		if (files != null)
		{
			for (File f : files)
			{
				final String n = f.getName();
				if (f.isFile() && n.endsWith(SUFFIX) && n.length() > SUFFIX.length())
					names.add(n.substring(0, n.length() - SUFFIX.length()));
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * @return the registry, or null if there is none of that name
	 */
	public UserRegistry getUserRegistry(String name)
	{
		if (name == null || name.isEmpty() || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 || name.startsWith("."))
			return null;
		final File file = new File(dir, name + SUFFIX);
		if (!DEFAULT_REGISTRY_NAME.equals(name) && !file.isFile())
			return null;
		return new UserRegistry(name, file);
	}
}
