package com.dravivik.util.media.manager;

import com.dravivik.util.FileResource;
import com.dravivik.util.Resource;
import com.dravivik.util.heap.Heap;
import com.dravivik.util.media.DirectoryMediaIndex;
import com.dravivik.util.media.MediaContext;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MutableMediaEntry;
import com.dravivik.util.media.library.BaseMediaContext;
import com.dravivik.util.media.library.DefaultMediaContext;
import com.dravivik.util.media.library.LibraryFile;
import com.dravivik.util.media.library.LibraryFileUtil;
import com.dravivik.util.media.library.dir.DefaultDirectoryMediaIndex;
import com.dravivik.util.sound.SoundSystem;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Copies entries from one library file into a new one, keeping only file resources under D:\sound\
 * or D:\audio\ and rewriting their paths as drive-relative.
 */
public class MediaLibraryConverter {

	/**
	 * @param args Not used.
	 */
	public static void main(String[] args) {
		
		try {
			String srcLibraryPath = "C:/Users/sampleuser/peltadex/instance/config/media.registry";
			String dstLibraryPath = "D:/test/crates/media-converted.registry";
			File srcLibraryFile = new File(srcLibraryPath);
			File dstLibraryFile = new File(dstLibraryPath);

			System.out.println("MediaLibraryConverter...");
			System.out.println("srcLibraryFile: " + srcLibraryFile);
			System.out.println("dstLibraryFile: " + dstLibraryFile);
			
			MediaLibraryConverter converter = new MediaLibraryConverter();
			converter.convertMediaLibrary(srcLibraryFile, dstLibraryFile);
			
			System.out.println("Done.");
		}catch(Throwable t) {
			// Any failure is only printed, and main returns normally.
			t.printStackTrace();
		}
		
	}

	/**
	 * Converts the source media library to the target media library.
	 * @param srcLibraryFile The source media library archive file.
	 * @param dstLibraryFile The target media library archive file (must not exist already).
	 * @throws Exception If a problem occurs.
	 */
	public void convertMediaLibrary(
		File srcLibraryFile,
		File dstLibraryFile
	) throws Exception {
		final File file = dstLibraryFile;
		
		// Refuses an existing target so an existing library is never written into.
		if (file.exists()) {
			throw new IOException("Target library file already exists: " + dstLibraryFile);
		}
		
		// This context is only used to open the two library files.
		final MediaContext parentContext = null;
		final DirectoryMediaIndex directoryMediaIndex = new DefaultDirectoryMediaIndex();
		final SoundSystem soundSystem = null;
		final Heap mediaHeap = null;
		final int blockSize = -1;
		boolean readOnly = true;
		BaseMediaContext context = new DefaultMediaContext(
			parentContext,
			directoryMediaIndex,
			soundSystem,
			mediaHeap,
			blockSize
		);
		
		LibraryFile srcLibrary = LibraryFileUtil.openLibraryFile(
			context,
			srcLibraryFile,
			readOnly
		);
		try {
			
			LinkedList<MediaEntry> srcEntries = new LinkedList();
			// All entries are converted before the target is opened, so a failing conversion never
			// opens the target.
			srcLibrary.getAllMediaEntries(srcEntries);
			
			LinkedList<MediaEntry> dstEntries = new LinkedList();
			for(
				Iterator<MediaEntry> i = srcEntries.iterator(); 
				i.hasNext();
			) {
				MediaEntry srcEntry = i.next();
				
				System.out.println("Converting media entry: " + srcEntry.getResource());
				MediaEntry dstEntry = convertMediaEntry(srcEntry);
				
				// Entries that do not qualify are dropped.
				if (dstEntry != null) {
					dstEntries.add(dstEntry);
				}
			}

			// Only the target is opened writable; the source stays read-only.
			readOnly = false;
			LibraryFile dstLibrary = LibraryFileUtil.openLibraryFile(
				context,
				dstLibraryFile,
				readOnly
			);
			try {
				for(
					Iterator<MediaEntry> iter = dstEntries.iterator(); 
					iter.hasNext();
				) {
					MediaEntry me = iter.next();
					if (me == null) continue;
					
					Resource res = me.getResource();
					if (res == null) continue;
					
					dstLibrary.putMediaEntry(res, me);
				}
			}finally {
				dstLibrary.close();
			}
		}finally {
			// Runs even if opening the target fails.
			srcLibrary.close();
		}
		
	}

	/**
	 * Converts a media entry belonging to a source media library to a
	 * target media entry.  Only mutable entries with a file resource
	 * below the sound or audio folder on drive D: are converted; their
	 * path is made drive-relative with forward slashes.
	 * @param me The media entry to convert.
	 * @return The converted media entry or <code>null</code> if
	 * no valid conversion exists.
	 * @throws Exception If a problem occurs.
	 */
	protected MediaEntry convertMediaEntry(MediaEntry me) throws Exception {
		if (me == null) return null;
		
		// The source entry itself is modified and returned, not copied.
		if (me instanceof MutableMediaEntry) {
			MutableMediaEntry mme = (MutableMediaEntry)me;
			
			Resource res = mme.getResource();
			if (res != null) {
				if (res instanceof FileResource) {
					FileResource fileRes = (FileResource)res;
					File srcFile = fileRes.getFile();
					if (srcFile != null) {
						String filePath = srcFile.getPath();
						if (filePath == null) return null;
							
						// The match is case-sensitive and needs backslashes, so "d:\sound\x" or
						// "D:/sound/x" is dropped.
						if (
							filePath.startsWith("D:\\sound\\") || 
							filePath.startsWith("D:\\audio\\")
						) {
							// Make path relative by taking the sub-string from
							// 2nd index.
							// From: D:/audio/...
							// To: /audio/...
							filePath = filePath.substring(2);
							
							// Replace '\' with '/'
							filePath = filePath.replace(
								'\\',
								'/'
							);
							System.out.println(
								"convertMediaEntry: " + 
								srcFile + 
								" => " +
								filePath
							);
							
							final String dstPath = filePath;
							
							// Report the path exactly as given,
							// bypassing platform normalization.
							File dstFile = new File(dstPath) {
								// Without this, on Windows new File("/audio/a.mp3") would report
								// "\audio\a.mp3".
								public String getPath() {
									return dstPath;
								}
							};
							
							FileResource dstResource = new FileResource(dstFile);
							mme.setResource(dstResource);

							return mme;
						}
					}
				}
			}
		}
		
		return null;
	}
	
	
	
}
