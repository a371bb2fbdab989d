/*
 * Command-line tool that reads crates from a media crates file and writes them as Serato crate
 * files. mainImpl requires exactly two arguments and validates the source file and the target
 * folder. It then builds a minimal media context and library just to load the file through
 * CrateFileMediaCrate, and hands the top-level crates to SeratoExport. Each outcome ends the JVM
 * with its own exit code, and help prints usage along with the Serato folders that SeratoUtil
 * finds.
 */
package com.dravivik.util.media.library.serato;

import com.dravivik.util.heap.Heap;
import com.dravivik.util.media.DirectoryMediaIndex;
import com.dravivik.util.media.MediaContext;
import com.dravivik.util.media.MediaCrate;
import com.dravivik.util.media.library.BaseMediaContext;
import com.dravivik.util.media.library.BaseMediaLibrary;
import com.dravivik.util.media.library.CrateFile;
import com.dravivik.util.media.library.CrateFileMediaCrate;
import com.dravivik.util.media.library.DefaultMediaContext;
import com.dravivik.util.media.library.dir.DefaultDirectoryMediaIndex;
import com.dravivik.util.sound.SoundSystem;

import java.awt.Component;
import java.io.File;
import java.io.PrintStream;
import java.util.LinkedList;

public class SeratoExportMain {

	/**
	 * This class generates serato media crate files.
	 */
	public static void main(String[] args) {
		new SeratoExportMain().mainImpl(args);
	}

	public void mainImpl(String[] args) {
		try {
			// Exit codes: 0 success, 1 wrong argument count, 2 any thrown error, 3 missing source
			// file, 4 not a media crates file, 5 missing target folder.
			if (args.length != 2) {
				System.out.println("ERROR: Invalid arguments: " + args.length + " != 2");
				help(System.out);
				info("FAILED: Please try again using valid parameters !");
				System.exit(1);
				return;
			}
			String sourceCratesFilePath = args[0];
			String targetSeratoFolderPath = args[1];
			info("Source crates file: " + sourceCratesFilePath);
			info("Target serato folder: " + targetSeratoFolderPath);
			File sourceCratesFile = new File(sourceCratesFilePath);
			if (!sourceCratesFile.exists() || !sourceCratesFile.isFile()) {
				info("ERROR: Source crates file not found: " + sourceCratesFile);
				// System.exit does not return, so the checks below need no else branches.
				System.exit(3);
			}
			if (!CrateFile.isMediaCrateFile(sourceCratesFile)) {
				info("ERROR: Invalid source crates file: " + sourceCratesFile);
				info("INFO: The source file must be a valid media crates file: e.g. media.crates");
				System.exit(4);
			}
			File targetSeratoFolder = new File(targetSeratoFolderPath);
			if (!targetSeratoFolder.exists() || !targetSeratoFolder.isDirectory()) {
				info("ERROR: Target serato folder not found: " + targetSeratoFolder);
				System.exit(5);
			}
			String targetSeratoFolderName = targetSeratoFolder.getName();
			// A folder with another name is still accepted; the case-insensitive comparison with
			// Subcrates only produces a warning.
			if (!targetSeratoFolderName.equalsIgnoreCase(SeratoCrateConst.SUB_CRATES_FOLDER_NAME)) {
				info("WARNING: Unexpected target folder name: " + targetSeratoFolderName);
				info("INFO: Usual serato folder name: " + SeratoCrateConst.SERATO_FOLDER_NAME + '/' + SeratoCrateConst.SUB_CRATES_FOLDER_NAME);
			}
			// read media crates
			MediaContext parentContext = null;
			DirectoryMediaIndex directoryMediaIndex = new DefaultDirectoryMediaIndex();
			SoundSystem soundSystem = null;
			Heap mediaHeap = null;
			int blockSize = -1;
			// Only the directory index is a real object; parent context, sound system and heap are
			// null and the block size is -1 for this file-only run.
			BaseMediaContext dummyContext = new DefaultMediaContext(parentContext, directoryMediaIndex, soundSystem, mediaHeap, blockSize);
			String dummyId = "";
			BaseMediaLibrary dummyLibrary = new SeratoExportMediaLibrary(dummyId, dummyContext);
			Component dummyParent = null;
			info("Reading crates from file: " + sourceCratesFile);
			LinkedList listMainCrates = new LinkedList();
			{
				// The file's root crate is not exported itself; its direct children become
				// top-level Serato crates, and their descendants follow through SeratoExport's
				// recursion.
				CrateFileMediaCrate rootCrate = new CrateFileMediaCrate(dummyId, dummyParent, dummyLibrary, sourceCratesFile);
				rootCrate.getCrates(listMainCrates);
			}
			MediaCrate[] crates = (MediaCrate[]) listMainCrates.toArray(new MediaCrate[listMainCrates.size()]);
			info("Number of main crates: " + crates.length);
			info("Exporting crates to directory: " + targetSeratoFolder);
			SeratoExport seratoExport = new SeratoExport(targetSeratoFolder);
			seratoExport.exportCratesToSerato(crates);
			info("SUCCESS: Crates exported successfully.");
			System.exit(0);
		} catch (Throwable e) {
			info("ERROR: An unexpected error occured:");
			error(e);
			System.exit(2);
		}
	}

	protected void info(String s) {
		System.out.println(s);
	}

	protected void error(Throwable e) {
		e.printStackTrace(System.out);
	}

	/**
	 * Prints the syntax and a sample, then lists the Serato folders found by SeratoUtil, and for
	 * each one that contains a Subcrates directory, that directory as a target; errors during the
	 * search are printed, not rethrown.
	 */
	public void help(PrintStream out) {
		String sampleSourcePath = ".../peltadex/instance/config/media.crates";
		String sampleTargetFolder = ".../" + SeratoCrateConst.SERATO_FOLDER_NAME + '/' + SeratoCrateConst.SUB_CRATES_FOLDER_NAME;
		out.println("Syntax: java " + getClass().getName() + " [source-crates-file] [serato-subcrates-folder]");
		out.println("Sample: java " + getClass().getName() + " \"" + sampleSourcePath + "\" \"" + sampleTargetFolder + "\"");
		try {
			out.println("Enumerating serato folders...");
			File[] seratoFolders = SeratoUtil.enumerateSeratoFolders();
			int num = seratoFolders.length;
			out.println("Found " + num + " serato folders:");
			out.println("-----------------------------");
			if (num > 0) {
				for (int i = 0; i < num; i++) {
					File seratoFolder = seratoFolders[i];
					out.println("Serato folder: " + seratoFolder);
				}
				out.println("-----------------------------");
				for (int i = 0; i < num; i++) {
					File seratoFolder = seratoFolders[i];
					File subCratesFolder = new File(seratoFolder, SeratoCrateConst.SUB_CRATES_FOLDER_NAME);
					if (subCratesFolder.exists() && subCratesFolder.isDirectory()) {
						out.println("Subcrates folder: " + subCratesFolder);
					}
				}
			} else {
				out.println("No serato folders found!");
			}
			out.println("-----------------------------");
		} catch (Throwable e) {
			this.error(e);
		}
	}

}
