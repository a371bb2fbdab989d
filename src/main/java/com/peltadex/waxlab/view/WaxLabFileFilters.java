/*
 * Holds the Swing file-chooser filters, each a nested FileFilter that pairs the label shown in the
 * chooser with an extension test. Every filter accepts directories so the user can browse into
 * folders. Every filter also accepts any file whose lowercased name ends with one of its
 * extensions. The outer class only groups the filters and cannot be instantiated.
 */
package com.peltadex.waxlab.view;

import java.io.File;

import javax.swing.filechooser.FileFilter;

@SuppressWarnings("serial")
public class WaxLabFileFilters {

  /**
   * The private constructor stops the holder from being created; callers instantiate the nested
   * filters directly.
   */
  private WaxLabFileFilters() {
    super();
  }

  public static class WaxLabFileFilter extends FileFilter {
    @Override
    public String getDescription() {
      return "Wax-Lab Files (.xml)";
    }
    @Override
    public boolean accept(File f) {
      // Lowercasing makes the test case-insensitive, so "Session.XML" matches ".xml" just as
      // "session.xml" does.
      String s = f.getName().toLowerCase();
      if(s.endsWith(".xml"))
        return true;
      // Directories must pass, or the chooser would hide folders and the user could not move out
      // of the starting one.
      if(f.isDirectory())
        return true;
      return false;
    }
  }

  public static class AudioModelFileFilter extends FileFilter {
    @Override
    public String getDescription() {
      return "Audio Files (.wav)";
    }
    @Override
    public boolean accept(File f) {
      String s = f.getName().toLowerCase();
      if(s.endsWith(".wav"))
        return true;
      if(f.isDirectory())
        return true;
      return false;
    }
  }

  /**
   * The directory test runs before the name is read; the result is the same either way, because
   * both tests only return true.
   */
  public static class AudioFileFilter extends FileFilter {
    @Override
    public String getDescription() {
      return "Audio Files";
    }
    @Override
    public boolean accept(File f) {
      // A folder named "beats.wav" passes here as a directory, before any extension is checked.
      if(f.isDirectory())
        return true;
      String s = f.getName().toLowerCase();
      if(s.endsWith(".wav"))
        return true;
      if(s.endsWith(".aif"))
        return true;
      if(s.endsWith(".flac"))
        return true;
      if(s.endsWith(".mp3"))
        return true;
      if(s.endsWith(".mp4"))
        return true;
      if(s.endsWith(".aac"))
        return true;
      return false;
    }
  }

  /**
   * One filter covers two extensions under a single label, so ".mid" and ".wlm" files appear side
   * by side in the chooser.
   */
  public static class MidiFileFilter extends FileFilter {
    @Override
    public String getDescription() {
      return "MIDI Files (.mid, .wlm)";
    }
    @Override
    public boolean accept(File f) {
      if(f.isDirectory())
        return true;
      String s = f.getName().toLowerCase();
      if(s.endsWith(".mid"))
        return true;
      if(s.endsWith(".wlm"))
        return true;
      if(f.isDirectory())
        return true;
      return false;
    }
  }

  public static class TimecodeFileFilter extends FileFilter {
    @Override
    public String getDescription() {
      return "Timecode Files (.wlt)";
    }
    @Override
    public boolean accept(File f) {
      String s = f.getName().toLowerCase();
      if(s.endsWith(".wlt"))
        return true;
      if(f.isDirectory())
        return true;
      return false;
    }
  }

  public static class FaderFileFilter extends FileFilter {
    @Override
    public String getDescription() {
      return "Fader Files (.wlf)";
    }
    @Override
    public boolean accept(File f) {
      String s = f.getName().toLowerCase();
      if(s.endsWith(".wlf"))
        return true;
      if(f.isDirectory())
        return true;
      return false;
    }
  }

  public static class WaxEditorFileFilter extends FileFilter {
    @Override
    public String getDescription() {
      return "Wax-Editor Files (.wlx)";
    }
    @Override
    public boolean accept(File f) {
      String s = f.getName().toLowerCase();
      if(s.endsWith(".wlx"))
        return true;
      if(f.isDirectory())
        return true;
      return false;
    }
  }
}
