/*
 * Exports a project directory into a zip archive and restores an archive into a directory, and
 * checks that an archive looks like a project. Each file-based method opens and closes its own
 * stream and hands it to the matching stream-based method, which does the work through ZipBackup
 * or ZipRestore. If export to a file fails, the partly written target file is deleted.
 */
package com.peltadex.studio.impl;

import com.dravivik.util.zip.ZipBackup;
import com.dravivik.util.zip.ZipRestore;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class StudioZipUtil
{
  public void exportStudioProjectToZipFile(File projectDirectory,
      File targetZipFile) throws IOException
  {
    // Only the directory is checked here; a null targetZipFile fails in the FileOutputStream
    // constructor with a NullPointerException.
    if(projectDirectory == null)
      throw new NullPointerException("projectDirectory");
	  
    // The flag lets the finally block tell a normal finish from an exception without catching and
    // rethrowing.
    boolean success = false;
    FileOutputStream fos = new FileOutputStream(targetZipFile);
    try
    {
      exportStudioProjectToZipStream(projectDirectory, fos);
      success = true;
    }
    finally
    {
      // The stream is closed before the delete so the file is no longer held open when it is
      // removed.
      fos.close();
      if(!success)
      {
        targetZipFile.delete();
      }
    }
  }
  
  public void exportStudioProjectToZipStream(File projectDirectory,
      OutputStream outputStream) throws IOException
  {
    ZipBackup zipBackup = new ZipBackup(outputStream);
    try
    {
      // The whole tree goes under a single root entry "/" stamped with the directory's
      // modification time. A null filter includes every file, and recursive descends into
      // subdirectories.
      ZipEntry entry = new ZipEntry("/");
      entry.setTime(projectDirectory.lastModified());
      FileFilter filter = null;
      boolean recursive = true;
      zipBackup.writeDirectory(entry, projectDirectory, filter, recursive);
    }
    finally
    {
      // Flushing before closing pushes any buffered archive data into outputStream, and both
      // happen even if writing failed.
      zipBackup.flush();
      zipBackup.close();
    }
  }
  
  public void importStudioProjectFromZipFile(File sourceZipFile,
      File targetDirectory) throws IOException
  {
    FileInputStream fis = new FileInputStream(sourceZipFile);
    try
    {
      importStudioProjectFromZipStream(fis, targetDirectory);
    }
    finally
    {
      fis.close();
    }
  }
  
  public void importStudioProjectFromZipStream(InputStream inputStream,
      File targetDirectory) throws IOException
  {
    ZipRestore zipRestore = new ZipRestore(inputStream);
    try
    {
      FileFilter targetFilter = null;
      // A null filter restores every entry; the two flags are passed unchanged to
      // restoreRecursive, which decides how files already in the target directory are handled.
      boolean ignoreExisting = true;
      boolean overwrite = false;
      zipRestore.restoreRecursive(targetDirectory, targetFilter,
          ignoreExisting, overwrite);
    }
    finally
    {
      zipRestore.close();
    }
  }
  
  /**
   * This only checks that the archive contains a "peltadex.xml" entry and does not read it. A
   * file that is not a zip at all fails in the ZipFile constructor with an IOException.
   */
  public void checkStudioProjectZipFile(File sourceZipFile) throws IOException
  {
    ZipFile zipFile = new ZipFile(sourceZipFile);
    try
    {
      ZipEntry studioFileEntry = zipFile.getEntry("peltadex.xml");
      if(studioFileEntry == null)
      {
        throw new IOException("Invalid studio project zip file: " 
            + sourceZipFile);
      }
    }
    finally
    {
      // Closing in finally releases the archive whether or not the entry was found.
      zipFile.close();
    }
  }
}
