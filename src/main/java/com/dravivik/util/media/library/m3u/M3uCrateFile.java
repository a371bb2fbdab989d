/*
 * Reads and writes an M3U playlist as an ordered list of M3uCrateFileTrack objects, each holding a
 * path and an optional '#' line that comes before it. The File overloads open and close a stream
 * and hand it to the stream overloads, which use charsetName, so setCharsetName must be called
 * before reading or writing. Reading appends to the current list, and writing puts the #EXTM3U
 * header first.
 */
package com.dravivik.util.media.library.m3u;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class M3uCrateFile
{
	public static final String M3U_FILE_EXTENSION = ".m3u";
	
	/**
	 * This is NOT an #EXT... comment and it MUST be placed on the very first line of the M3U file.
	 */
	public static final String HEADER_EXTM3U = "#EXTM3U";
	
	private String charsetName = "UTF-8";
	
	private List tracks = new ArrayList();
	
	
	public static boolean isM3uCrateFile (File inFile) throws IOException
	{
		BufferedReader reader = new BufferedReader (new FileReader (inFile));
		try
		{
			String s = reader.readLine();
			if (s==null) return false;
			
			// The check ignores case but does not trim, so leading whitespace before the header
			// makes this return false.
			if (s.toUpperCase().startsWith(HEADER_EXTM3U)) return true;
			return false;
			
		}
		finally
		{
			reader.close();
		}
	}
	
	public void readFrom (File inFile) throws IOException
	{
		FileInputStream in = new FileInputStream (inFile);
		try
		{
			readFrom (in);
		}
		finally
		{
			in.close();
		}
	}
	public void readFrom (InputStream in) throws IOException
	{
		BufferedReader reader = new BufferedReader (new InputStreamReader (in, charsetName));
		try
		{
			String comment = null;
			String s;
			while ((s=reader.readLine())!=null)
			{
				if (s.startsWith("#"))
				{
					// The header is skipped on any line where it appears, not only the first.
					if (s.trim().toUpperCase().equals(HEADER_EXTM3U))
					{
						continue;
					}
					// Only the last '#' line before a path is kept: for "#A", "#B", "x.mp3" the
					// track gets "#B".
					comment = s; // could be used as comment for next track
				}
				else
				{
					s = s.trim();
					// A blank line keeps the pending comment, so a comment still attaches to a
					// path that follows blank lines.
					if (s.length()<1) continue;
					
					M3uCrateFileTrack track = new M3uCrateFileTrack (s, comment);
					
					tracks.add (track);
					
					// Cleared so that a comment belongs to at most one track.
					comment = null;
				}
			}
		}
		finally
		{
			reader.close();
		}			
	}
	
	
	public void writeTo (File outFile) throws IOException
	{
		FileOutputStream out = new FileOutputStream (outFile);
		try
		{
			writeTo (out);
		}
		finally
		{
			out.close();
		}
	}
	
	public void writeTo (OutputStream out) throws IOException
	{
		BufferedWriter writer = new BufferedWriter (new OutputStreamWriter (out, charsetName));
		try
		{
			writer.write (HEADER_EXTM3U);
			writer.newLine();
			
			Iterator i = tracks.iterator();
			while (i.hasNext())
			{
				M3uCrateFileTrack track = (M3uCrateFileTrack) i.next();
				if (track==null) continue;
				
				String path = track.getPath();
				// A track with no path is dropped together with its comment, since the comment
				// would otherwise attach to the next path on reading.
				if (path==null || path.length() < 1) continue;
				
				String comment = track.getComment();
				if (comment!=null)
				{
					// Adding '#' keeps the comment from being read back as a path.
					if (!comment.startsWith("#"))
					{
						comment = "#" + comment;
					}
					
					
					writer.write (comment);
					writer.newLine();
				}
				
				writer.write (path);
				writer.newLine();
			}
			
		}
		finally
		{
			// The writer is flushed but not closed, so the caller's stream stays open;
			// writeTo(File) closes it.
			writer.flush();
		}
		
	}
	
	public void addTrack (M3uCrateFileTrack track)
	{
		if (track!=null)
		{
			tracks.add (track);
		}
	}
	public int getTrackCount()
	{
		return tracks.size();
	}
	public M3uCrateFileTrack getTrackAt (int index)
	{
		return (M3uCrateFileTrack) tracks.get (index);
	}
	public String getCharsetName()
	{
		return charsetName;
	}
	public void setCharsetName (String charsetName)
	{
		this.charsetName = charsetName;
	}

}
