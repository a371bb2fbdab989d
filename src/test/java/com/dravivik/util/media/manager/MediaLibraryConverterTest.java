package com.dravivik.util.media.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dravivik.util.FileResource;
import com.dravivik.util.media.DefaultMediaEntry;
import com.dravivik.util.media.MediaEntry;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * The library converter keeps entries under D:\sound\ or D:\audio\ and makes their paths
 * drive-relative with forward slashes.
 */
class MediaLibraryConverterTest {

	@Test
	void entryUnderTheSoundFolderGetsADriveRelativePath() throws Exception {
		DefaultMediaEntry entry = new DefaultMediaEntry();
		entry.setResource(new FileResource(new File("D:\\sound\\set\\a.mp3")));
		MediaEntry converted = new MediaLibraryConverter().convertMediaEntry(entry);
		assertEquals("/sound/set/a.mp3", converted.getResource().toString());
	}
}
