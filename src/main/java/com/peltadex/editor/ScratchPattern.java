package com.peltadex.editor;

/**
 * A reusable scratch gesture offered to the editor through a ScratchPatternProvider. getBeatLength
 * and BABY_LENGTH are in seconds, while fader move and click durations in this package are in
 * milliseconds.
 */
public interface ScratchPattern {
    /** One complete beat-loop related to an average baby scratch */
    public static final double BABY_LENGTH = 2.0;
    
    /** The name of the scratch pattern. This field is intended to give a short name identifier*/
    public String getName();
    
    /** The title of the scratch pattern*/
    public String getTitle();
    
    /** Returns a description of the scratch pattern
     *  @return An HTML-safe string describing the scratch pattern
     */
    public String getDescription();
    
    /** Returns the length of the fader beat. The fader beat itself is determined
     *  by the length of the style and whether its performed.
     *  For instance a slow baby scratch definitely goes over
     *  two beat-loops. On the other hand, a simple scratch transformer only
     *  takes one beat-loop.
     *  @return The beat length (in seconds). For instance a loop-back is two beat loops.
     *  A transformer-scratch is one beat-loop
     */
    public double getBeatLength();
    
    /** Creates the model that is used by the scratch pattern*/
    public ScratchEditorModel createScratchEditorModel();


}
