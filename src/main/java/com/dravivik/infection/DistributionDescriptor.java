package com.dravivik.infection;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 * Describes a distribution of the program: its name, title, version, settings folders and window
 * icons. A distribution subclasses this class; the values are read from the resource
 * {@code distribution.properties} in the subclass's package.
 * <p>
 * Keys: {@code name}, {@code title}, {@code version}, {@code config.folder} and {@code data.folder}
 * (folders under the user's home), {@code icons} (comma-separated class path images).
 */
public class DistributionDescriptor {

	private static final Logger logger = Logger.getLogger(DistributionDescriptor.class.getName());

	public static final String PROPERTIES = "distribution.properties";

	private final Properties properties = new Properties();

	public DistributionDescriptor() {
		InputStream in = getClass().getResourceAsStream(PROPERTIES);
		if (in == null) {
			logger.warning("No " + PROPERTIES + " next to " + getClass().getName());
			return;
		}
		try {
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	public String getName() {
		return properties.getProperty("name", getClass().getSimpleName());
	}

	public String getTitle() {
		return properties.getProperty("title", getName());
	}

	public String getVersion() {
		return properties.getProperty("version");
	}

	/** @return the settings folder, relative to the user's home */
	public String getConfigFolder() {
		return properties.getProperty("config.folder");
	}

	/** @return the user data folder, relative to the user's home */
	public String getDataFolder() {
		return properties.getProperty("data.folder");
	}

	/** @return the window icons (those found) */
	public List<Image> getIconImages() {
		List<Image> images = new ArrayList<Image>();
		String icons = properties.getProperty("icons");
		if (icons != null) {
			for (String path : icons.split(",")) {
				URL url = getClass().getResource(path.trim());
				if (url != null) {
					images.add(new ImageIcon(url).getImage());
				}
			}
		}
		return images;
	}

	public String toString() {
		return getName() + " " + getVersion();
	}
}
