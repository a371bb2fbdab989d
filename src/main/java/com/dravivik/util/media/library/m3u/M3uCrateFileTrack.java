/*
 * Holds one playlist entry, a path line plus an optional comment line, and can build both from a
 * MediaEntry. The path is the resource's string form, and the comment is an #EXTINF line made from
 * duration, artist and title.
 */
package com.dravivik.util.media.library.m3u;

import com.dravivik.util.Resource;
import com.dravivik.util.media.MediaEntry;

import java.util.StringTokenizer;

public class M3uCrateFileTrack
{
	public static final String PREFIX_EXTINF = "#EXTINF:";
	
	private String path;
	private String comment;
	
	public M3uCrateFileTrack (String path, String comment)
	{
		super();
		this.path = path;
		this.comment = comment;
	}
	public M3uCrateFileTrack (MediaEntry entry)
	{
		this(
			getMediaEntryPath (entry),
			getMediaEntryComment (entry)
		);
	}
	public static String getMediaEntryPath (MediaEntry entry)
	{
		if (entry==null) return null;
		
		Resource res = entry.getResource();
		if (res==null) return null;
		
		return res.toString();
	}
	public static String getMediaEntryComment (MediaEntry entry)
	{
		if (entry==null) return null;
		
		String title = entry.getTitle();
		String artist = entry.getArtist();
		if (artist==null)
		{
			// If there is no artist, the album artist is used.
			artist = entry.getAlbumArtist();
		}
		double duration = entry.getDuration();
		// Rounds up to whole seconds, so 215.2 gives 216; a duration of -3.7 gives -3 and is then
		// set to -1.
		long seconds = (long) Math.ceil (duration);
		if (seconds < 0)
		{
			seconds = -1; // not specified
		}
		
		// Builds, for example, "#EXTINF:216,Artist - Title"; a missing artist gives "#EXTINF:216,
		// - Title".
		StringBuffer sb = new StringBuffer();
		sb.append (PREFIX_EXTINF);
		sb.append (Long.toString (seconds));
		sb.append (',');
		sb.append (commentString (artist));
		sb.append (" - ");
		sb.append (commentString (title));
		
		return sb.toString();
	}
	protected static String commentString (String s)
	{
		if (s==null || s.length() < 1) return "";
		
		StringBuffer sb = new StringBuffer();
		// Removes CR, LF and tab without putting spaces in their place, so "A\tB" becomes "AB" and
		// the comment stays on one line.
		StringTokenizer tok = new StringTokenizer (s, "\r\n\t", false);
		while (tok.hasMoreTokens())
		{
			sb.append (tok.nextToken());
		}
		
		return sb.toString();
	}
	
	
	public String getPath()
	{
		return path;
	}
	public void setPath (String path)
	{
		this.path = path;
	}
	public String getComment()
	{
		return comment;
	}
	public void setComment (String comment)
	{
		this.comment = comment;
	}

}
