package com.peltadex.waxlab.util;

import com.peltadex.model.LineChunk;
import com.peltadex.scratch.AudioScratchPlayer;
import com.peltadex.waxlab.Line;

import java.io.File;

import javax.swing.undo.UndoableEdit;

/**
 * Interface that defines a Line wrapper. These wrappers contain the business logic to 
 * support the line and its interactions, for example, delete, copy, paste, etc.
 * This is used so that the line can be easily used within the model metaphor and the 
 * controllers that perform the actions will use this line wrapper.
 * 
 */
public interface LineWrapper 
{
    /**
     * Returns the line that this wrapper is wrapping around.
     * 
     * @return The line.
     */
    public abstract Line getLine();
    /**
     * Computes the ranges and sets the max time (time length) for 
     * the components of this object.
     * This method may not always need to be called and should be called 
     * in the most lazy way possible.
     * 
     * @return The time length representation.
     */
    public abstract long computeTimeLength();
    /**
     * Scrolls the range to the startTime by endTime, updates the component
     * times to the offset.
     * 
     * @param startTime The time to start.
     * @param endTime The time to end.
     * @param offset The offset for both components.
     */
    public abstract void scroll(final long startTime, final long endTime, final long offset);
    
    /**
     * Sets the scratch player for audio play back.
     * 
     * @param scratchPlayer The new scratch player to wrap around.
     */
    public abstract void setScratchPlayer(final AudioScratchPlayer scratchPlayer);
    
    /**
     * Performs a copy line model action on the wrapped line from the given start time
     * until the given end time.
     * All of the chunks returned are essentially the same line chunk separated by the
     * given time bounds.
     * 
     * @param startTime The start bound.
     * @param endTime The end bound.
     * @return An array of the line model information. Information used for the copy
     * and paste actions.
     * @throws Exception when an error in IO occurs.
     */
    public LineModelCopyInfo[] performCopyAction(final long startTime, final long endTime) throws Exception;
    
    /**
     * Performs a paste line model action on the wrapped line.
     * This will modify the model to add the given line chunk.
     * The pasting will be done as a non destructive action, as in, it will push the
     * models to the right hand side.
     * This method also returns a way of undoing this action.
     * 
     * @param lineChunk The chunk to paste.
     * @return UndoableEdit The way to undo this paste action.
     * @throws Exception when an error in IO occurs.
     */
    public UndoableEdit performPasteAction(final LineChunk lineChunk) throws Exception;
    
    /**
     * Performs a delete line model action on the wrapped line from the given start time
     * till the given end time. This will modify the model to remove the given chunk
     * from the bounds.
     * This method also returns a way of undoing this action.
     * 
     * @param startTime The start time of the removal.
     * @param endTime The end time of the removal.
     * 
     * @return UndoableEdit The way to undo this delete action.
     * @throws Exception when an error in IO occurs.
     */
    public UndoableEdit performDeleteAction(final long startTime, final long endTime) throws Exception;
    
    /**
     * Performs a move line model action which will physically move a part of the 
     * wrapped line from the given start time to the given move time. 
     * This is essentially a shift delete action.
     * This method also returns a way of undoing this action.
     * 
     * @param startTime The time to start the move.
     * @param endTime The time to end the move.
     * @param moveTo The time to move the selection to.
     * @return The undo-able edit action for this action.
     */
    public UndoableEdit performMoveAction(final long startTime, final long endTime, final long moveTo) throws Exception;
    /**
     * Performs a split line model action which will split the wrapped line
     * at the given time into two lines.
     * This method also returns a way of undoing this action.
     * 
     * @param splitAt The time to begin the split.
     * @return UndoableEdit The way to undo this split action.
     * @throws Exception when an error in IO occurs.
     */
    public UndoableEdit performSplitAction(final long splitAt) throws Exception;
    
    /**
     * Shows the open file dialog. This allows the user to select a file
     * (eg. audio or video file) to get line chunks from.
     * 
     * @throws Exception when a severe error occurs.
     * @return The file that was chosen or null if the user terminated the dialog.
     */
    public File showOpenFileDialog() throws Exception;
    
    /**
     * Opens the line chunk(s) within the given file.
     * 
     * @throws Exception When a severe error occurs.
     * @return The line chunk(s) that was opened in the file.
     */
    public LineChunk[] openLineChunks(final File file) throws Exception;
}
