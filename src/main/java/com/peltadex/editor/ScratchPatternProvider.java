package com.peltadex.editor;

/** Defines a class that is able to create, edit and configure
 *  new ScratchPatterns. Installing such a ScratchPatternProvider
 *  into the editor will make it available to the user.
 *
 */
public interface ScratchPatternProvider {
    /** Returns all the SimpleStyles known to the factory*/
    public ScratchPattern[] getScratchPatterns();
    
}
