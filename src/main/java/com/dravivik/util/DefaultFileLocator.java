package com.dravivik.util;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Finds a moved file: first in the folders where earlier moved files were found, else by asking the
 * user to pick it. A file picked by the user maps its old folder to its new one.
 */
class DefaultFileLocator implements FileLocator {

	/** old folder -> new folder */
	private final Map<File, File> moves = new LinkedHashMap<File, File>();

	public File locateFile(String path) {
		if (path == null) {
			return null;
		}
		File file = new File(path);
		if (file.exists()) {
			return file;
		}
		File found = lookup(file);
		if (found != null) {
			return found;
		}
		if (GraphicsEnvironment.isHeadless()) {
			return null;
		}
		final File[] picked = new File[1];
		final File missing = file;
		Runnable ask = new Runnable() {
			public void run() {
				picked[0] = ask(missing);
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			ask.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(ask);
			} catch (Exception e) {
				return null;
			}
		}
		if (picked[0] != null && file.getParentFile() != null && picked[0].getParentFile() != null) {
			synchronized (this) {
				moves.put(file.getParentFile(), picked[0].getParentFile());
			}
		}
		return picked[0];
	}

	private synchronized File lookup(File file) {
		// the file's folder or one of its parents moved
		File rest = new File(file.getName());
		for (File dir = file.getParentFile(); dir != null; dir = dir.getParentFile()) {
			File to = moves.get(dir);
			if (to != null) {
				File candidate = new File(to, rest.getPath());
				if (candidate.exists()) {
					return candidate;
				}
			}
			rest = new File(dir.getName(), rest.getPath());
		}
		return null;
	}

	private File ask(File missing) {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Locate " + missing.getName() + " (was " + missing.getParent() + ")");
		chooser.setSelectedFile(new File(missing.getName()));
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File f = chooser.getSelectedFile();
		return f != null && f.exists() ? f : null;
	}
}
