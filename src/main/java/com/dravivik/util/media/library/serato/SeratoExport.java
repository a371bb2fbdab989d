/*
 * Writes a tree of media crates into a Serato subcrates folder as one flat set of .crate files.
 * exportCratesToSerato sanitizes each top-level name and builds a matching SeratoMediaCrate tree
 * through createSeratoMediaCrate. That method recurses into child crates and moves any existing
 * crate file to .bak first. Only then does the root save itself recursively. A child's path prefix
 * is the parent prefix plus the separator and its sanitized name, and that same string is used as
 * the crate id.
 */
package com.dravivik.util.media.library.serato;

import com.dravivik.util.Resource;
import com.dravivik.util.media.DefaultMediaCrateEntry;
import com.dravivik.util.media.MediaCrate;
import com.dravivik.util.media.MediaCrateEntry;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Serialize media crates to Serato crate files
 */
public class SeratoExport {

	private static final Logger logger = Logger.getLogger(SeratoExport.class.getName());

	/**
	 * Every top-level crate file goes directly in this directory, and child crate files sit beside
	 * them rather than in subfolders.
	 */
	private File targetSeratoFolder;

	/**
	 * Constructor
	 * @param targetSeratoFolder Serato subcrates folder (*\_Serato_\Subcrates)
	 */
	public SeratoExport(File targetSeratoFolder) {
		this.targetSeratoFolder = targetSeratoFolder;
	}

	public void exportCratesToSerato(MediaCrate[] crates) throws IOException {
		int num = crates.length;
		for (int i = 0; i < num; i++) {
			MediaCrate crate = crates[i];
			String crateName = convertCrateName(crate.getName());
			String crateFilePathPrefix = new File(targetSeratoFolder, crateName).getPath();
			// The id equals the path prefix without extension, e.g. folder/Techno, so child ids
			// such as folder/Techno%%Deep match their file names minus .crate.
			String crateId = crateFilePathPrefix;
			SeratoMediaCrate seratoCrate = createSeratoMediaCrate(crateId, crate, crateFilePathPrefix);
			if (logger.isLoggable(Level.INFO)) {
				logger.info("Exporting serato crate: " + seratoCrate.getPath());
			}
			// Saving starts only after the whole tree for this crate has been built, so all its
			// existing files have already been moved to backups.
			seratoCrate.saveCrateRecursive();
		}
	}

	/**
	 * Builds the crate and, depth first, all its descendants; crateFilePathPrefix has no extension
	 * and is the base for the children's names. An IOException here aborts the whole export, while
	 * earlier top-level crates stay saved.
	 */
	protected SeratoMediaCrate createSeratoMediaCrate(String id, MediaCrate crate, String crateFilePathPrefix) throws IOException {
		String name = crate.getName();
		String crateFilePath = crateFilePathPrefix + SeratoCrateConst.CRATE_FILE_EXTENSION;
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Generating serato crate: " + crateFilePath);
		}
		File crateFile = new File(crateFilePath);
		if (crateFile.exists() && crateFile.isFile()) {
			File backupFile = new File(crateFilePath + ".bak");
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("Backup serato crate file: " + crateFile + " -> " + backupFile);
			}
			// The old backup is removed first because File.renameTo can fail when the target
			// exists, so only one backup generation is kept.
			if (backupFile.exists() && !backupFile.delete()) {
				throw new IOException("Failed to delete old crate backup file: " + backupFile);
			}
			if (!crateFile.renameTo(backupFile)) {
				throw new IOException("Failed to rename old crate file: " + crateFile + " -> " + backupFile);
			}
		}
		SeratoMediaCrate newCrate = new SeratoMediaCrate(id, name, crateFilePath);
		// copy media entries
		newCrate.setDirty(true);
		LinkedList list = new LinkedList();
		crate.getEntries(list);
		if (!list.isEmpty()) {
			for (Iterator i = list.iterator(); i.hasNext(); ) {
				MediaCrateEntry mce = (MediaCrateEntry) i.next();
				// Null entries and entries without a resource are skipped, so the new crate can
				// hold fewer entries than the source.
				if (mce == null) {
					continue;
				}
				Resource resource = mce.getResource();
				if (resource == null) {
					continue;
				}
				// Each kept entry is rewrapped with the new crate as its owner, using the same
				// Resource object.
				newCrate.addEntry(new DefaultMediaCrateEntry(newCrate, resource));
			}
		}
		// copy child crates
		list.clear();
		// The list was cleared before reuse, so these child crates are not mixed with the entries
		// collected above.
		crate.getCrates(list);
		if (!list.isEmpty()) {
			for (Iterator i = list.iterator(); i.hasNext(); ) {
				MediaCrate sub = (MediaCrate) i.next();
				if (sub == null) {
					continue;
				}
				String subName = convertCrateName(sub.getName());
				// Example: prefix folder/House with a child named 'Deep:Mix' gives
				// folder/House%%Deep_Mix and the file folder/House%%Deep_Mix.crate.
				String subId = id + SeratoCrateConst.SUB_CRATE_FILE_SEPARATOR + subName;
				String subCratePathPrefix = crateFilePathPrefix + SeratoCrateConst.SUB_CRATE_FILE_SEPARATOR + subName;
				MediaCrate newSubCrate = createSeratoMediaCrate(subId, sub, subCratePathPrefix);
				if (newSubCrate != null) {
					newCrate.addCrate(newSubCrate);
				}
			}
		}
		return newCrate;
	}

	/**
	 * Null becomes empty, each listed character becomes '_', and underscore runs collapse, e.g.
	 * 'A//B' becomes A__B and then A_B. It throws only for null or empty input, because characters
	 * are replaced, not removed.
	 */
	protected String convertCrateName(String crateName) {
		String seratoName = crateName;
		if (seratoName == null) {
			seratoName = "";
		}
		// replace invalid chars with underscore
		seratoName = seratoName.replace('%', '_');
		seratoName = seratoName.replace(':', '_');
		seratoName = seratoName.replace(';', '_');
		seratoName = seratoName.replace('/', '_');
		seratoName = seratoName.replace('\\', '_');
		seratoName = seratoName.replace('|', '_');
		seratoName = seratoName.replace('+', '_');
		seratoName = seratoName.replace('*', '_');
		seratoName = seratoName.replace('?', '_');
		seratoName = seratoName.replace('<', '_');
		seratoName = seratoName.replace('>', '_');
		// replace multiple underscores with single underscore
		while (true) {
			int x = seratoName.indexOf("__");
			if (x < 0) {
				break;
			}
			// Each pass drops one underscore of the first pair, and the loop ends because every
			// pass shortens the string.
			seratoName = seratoName.substring(0, x) + seratoName.substring(x + 1);
		}
		// when it has no name anymore, throw Exception
		if (seratoName.length() < 1) {
			throw new IllegalArgumentException("Invalid crate name: " + crateName + " -> " + seratoName);
		}
		return seratoName;
	}

}
