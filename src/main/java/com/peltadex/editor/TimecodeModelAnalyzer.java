package com.peltadex.editor;

import com.peltadex.model.TimecodeModel;

import java.io.IOException;

/** Defines an object that analyzes a timecode model and creates
 *  a wax-editor item that that best models it, according to the error
 *  rate threshold specified.
 */
public interface TimecodeModelAnalyzer  {
    /** Performs the analysis of the timecode model and
     *  creates a new wax-editor item that
     *  best models the timecode model input.
     */
    public WaxEditorItem analyzeTimecodeModel() throws IOException;
    
    
    /** Returns the timecode model to be evaluated*/
    public TimecodeModel getTimecodeModel();
    
    /** Returns the max number of timecode points allocated to the
     *  editor message. If zero the value is unlimited.*/
    public int getMaxPointCount();
    
    /** If != zero, then the analysis should perform until
     *  the current max error rate is achieved.*/
    public double getMaxErrorRate();
    
    /** The peak error is the largest distance between values
     *  between two arbitrary points and the interpolated lines connecting those points*/
    public double getPeakError();
    
    /** The analyzer may report the progress of the generator
     *  @return the progress in percent (0..1.0)
     */
    public double getProgress();
    
    /** Cancels the operation*/
    public void cancel();   
}
