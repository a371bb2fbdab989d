/*
 * Declares a scratch line that adds an editor config and exposes editor models as its chunks.
 */
package com.peltadex.waxlab;

import com.peltadex.editor.WaxEditorModel;

public interface EditorLine extends ScratchLine {

    public EditorLineConfig getEditorLineConfig();
    public void setEditorLineConfig(EditorLineConfig editorLineConfig);
    
    public WaxEditorModel[] getEditorChunks();
    
}
