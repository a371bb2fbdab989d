/*
 * Flattens media crates into one M3U file. Each crate's resources come first, followed depth first
 * by those of its sub-crates, as path-only tracks. All are written in one pass, and null crates,
 * entries and resources are skipped.
 */
package com.dravivik.util.media.library.m3u;

import com.dravivik.util.Resource;
import com.dravivik.util.media.MediaCrate;
import com.dravivik.util.media.MediaCrateEntry;

import java.io.File;
import java.io.IOException;

public class M3uExport
{
	private File targetM3uFile;
	
	public M3uExport (File targetM3uFile)
	{
		super();
		this.targetM3uFile = targetM3uFile;
	}


	public void exportCratesToM3uFile (MediaCrate[] crates) throws IOException
	{
		M3uCrateFile m3uCrateFile = new M3uCrateFile();
		
		int num = crates.length;
		for (int i=0; i<num; i++)
		{
			MediaCrate crate = crates[i];
			enumerateM3uTracksRecursive (crate, m3uCrateFile);
		}
			
		// The file is written even with no tracks, giving only the header.
		m3uCrateFile.writeTo (targetM3uFile);
	}
	
	
	protected void enumerateM3uTracksRecursive (MediaCrate crate, M3uCrateFile m3uCrateFile)
	{
		if (crate==null) return;
		
		int num = crate.getEntryCount();
		for (int i=0; i<num; i++)
		{
			MediaCrateEntry mce = crate.getEntryAt (i);
			if (mce==null) continue;
			
			Resource res = mce.getResource();
			if (res==null) continue;
			
		
			// No comment is set, so the export has no #EXTINF lines.
			String comment = null;


			m3uCrateFile.addTrack (new M3uCrateFileTrack (res.toString(), comment));		
		}
		
		num = crate.getCrateCount();
		for (int i=0; i<num; i++)
		{
			MediaCrate mc = crate.getCrateAt (i);
			if (mc!=null)
			{
				enumerateM3uTracksRecursive (mc, m3uCrateFile);
			}
		}
		
	}

}
