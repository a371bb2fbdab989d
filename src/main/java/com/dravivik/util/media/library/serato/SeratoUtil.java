/*
 * Finds Serato data folders on this machine and the crate files in them. enumerateSeratoFolders
 * looks in the user's home and at each file-system root. enumerateSeratoCrateFiles lists the
 * ".crate" files in each folder's "Subcrates" directory. enumerateSeratoRootCrateFiles keeps only
 * those crates whose parent, named by the "%%" rule, is absent.
 */
package com.dravivik.util.media.library.serato;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

public class SeratoUtil {

    /**
     * Static helpers only; the class is never instantiated.
     */
    private SeratoUtil() {}

    /* ------------------------------------------- */

    public static File[] enumerateSeratoFolders() throws IOException {
        LinkedList seratoFolderList = new LinkedList();
        
        String userHome = System.getProperty("user.home");

        if (userHome != null) {
            File seratoFolder = new File(userHome + File.separator + "_Serato_");
            // The "Music" location is tried only when "_Serato_" is not directly in the home
            // folder, so at most one home folder is added.
            if (seratoFolder.exists()) {
                seratoFolderList.add(seratoFolder);
            } else {
                seratoFolder = new File(userHome + File.separator + "Music" + File.separator + "_Serato_");
                if (seratoFolder.exists()) {
                    seratoFolderList.add(seratoFolder);
                }
            }
        }

        // Root folders come after the home one; the result is empty, not null, when no folder
        // exists.
        File[] roots = File.listRoots();
        int num = roots == null ? 0 : roots.length;

        for(int i = 0; i < num; i++) {
            File root = roots[i];
            File seratoFolder = new File(root, "_Serato_");
            if (seratoFolder.exists()) {
                seratoFolderList.add(seratoFolder);
            }
        }

        return (File[])seratoFolderList.toArray(new File[seratoFolderList.size()]);
    }

    /* ------------------------------------------- */

    public static File[] enumerateSeratoCrateFiles(File[] seratoFolders) throws IOException {
        LinkedList crateFiles = new LinkedList();

        int dirs = seratoFolders.length;
        for(int k = 0; k < dirs; k++) {
            File seratoFolder = seratoFolders[k];
            if (seratoFolder == null) { continue; }

            // Null folders are skipped; files are matched only by a ".crate" ending in any case.
            File subCratesFolder = new File(seratoFolder, "Subcrates");

            if (subCratesFolder.exists() && subCratesFolder.isDirectory()) {

                File[] files = subCratesFolder.listFiles();
                int num = files == null ? 0 : files.length;

                for(int i = 0; i < num; i++) {
                    File file = files[i];
                    String name = file.getName();
                    if (!name.toLowerCase().endsWith(".crate")) {
                        continue;
                    }
                    crateFiles.add(file);
                } // for

            } // if subcrates folder exists

        } // for each serato folder

        return (File[])crateFiles.toArray(new File[crateFiles.size()]);
    }

    /**
     * @return all crate files for which no parent crate file ("&lt;Parent&gt;.crate" before a "%%") was found
     */
    public static File[] enumerateSeratoRootCrateFiles(File[] seratoFolders) throws IOException {
        File[] seratoCrateFiles = enumerateSeratoCrateFiles(seratoFolders);
        int numFiles = seratoCrateFiles.length;

        // Names are compared by file name alone, so same-named files from different Serato folders
        // count as one.
        HashSet names = new HashSet();

        for(int i = 0; i < numFiles; i++) {
            File file = seratoCrateFiles[i];
            String name = file.getName();
            names.add(name);
        }

        String name;
        Iterator it;

        it = names.iterator();

        while(it.hasNext()) {
            name = (String)it.next();

            // Strips the last "%%" part step by step: "A%%B%%C.crate" checks "A%%B.crate", then
            // "A.crate". The name is removed at the first ancestor found, and kept when no "%%" is
            // left, as for "X%%Y.crate" with no "X.crate".
            for(;;) {
                int x = name.lastIndexOf("%%");
                if (x < 0) { break; }
                name = name.substring(0, x) + ".crate";
                if (names.contains(name)) {
                    // Iterator.remove is the allowed way to drop the name while iterating over the
                    // set.
                    it.remove();
                    break;
                }
            } // for
        } // it.hasNext()

        LinkedList rootCrateFiles = new LinkedList();

        // Files are returned in enumeration order; each file whose name survived is kept,
        // same-named files included.
        for(int j = 0; j < numFiles; j++) {
            File file = seratoCrateFiles[j];
            String fileName = file.getName();
            if (names.contains(fileName)) {
                rootCrateFiles.add(file);
            }
        }

        return (File[])rootCrateFiles.toArray(new File[rootCrateFiles.size()]);
    }

    /* ------------------------------------------- */

}
