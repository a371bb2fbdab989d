package com.peltadex.editor;

import java.io.IOException;

/** This class is capable of interpreting a log of fader moves
 *  and creating scratch editor model that that reasonable
 *  models them.
 */
public interface FaderMoveInterpreter {
    /** Performs the interpretation of the fader moves
     *  and creates a new scratch editor model that
     *  best models the fader model input.
     */
    public ScratchEditorModel interpretFaderMoves() throws IOException;
    
    
    /** The fader moves may report the progress of the interpreter
     *  @return the progress in percent (0..1.0)
     */
    public double getProgress();
    
    /** Cancels the operation*/
    public void cancel();
    
}
