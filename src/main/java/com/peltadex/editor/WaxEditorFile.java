package com.peltadex.editor;

import java.io.IOException;

/** Defines an object that is able to read and write
 *  wax editor messages
 *
 */
public interface WaxEditorFile {
    /** Reads the wax editor messages from the obects
     *  input stream
     */
     public WaxEditorModel[] readWaxEditorFile() throws IOException;

    /** Writes the wax editor messages specified to
     *  the object output stream
     */
     public void writeWaxEditorFile(WaxEditorModel[] waxEditorModels) throws IOException;
}
