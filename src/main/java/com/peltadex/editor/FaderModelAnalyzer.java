package com.peltadex.editor;

import com.peltadex.model.FaderModel;

import java.io.IOException;

/** Defines an object that analyzes a fader model and creates
 *  a scratch editor model that that best models it, according to the error
 *  rate threshold specified.
*/
public interface FaderModelAnalyzer  {
    /** Performs the analysis of the fader model and
     *  creates a new scratch editor model that
     *  best models the fader model input.
     */
    public ScratchEditorModel analyzeFaderModel() throws IOException;
    
    
    /** Returns the fader model to be evaluated*/
    public FaderModel getFaderModel();
    
    /** Returns the max number of timecode points allocated to the
     *  model. If zero the value is unlimited.*/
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
