/*
 * Label that shows a beat length: whole beats as an integer, the fractions from a half down to one
 * thirty-second as "/n", and zero as "#".
 */
package com.peltadex.waxlab.dvs;

import javax.swing.JLabel;

public class BeatsLabel extends JLabel {

    private static final long serialVersionUID = -5030795582373822363L;
    
    private double beats;
    
    public BeatsLabel() {
        // The field starts at 0, so setting 1 gets past the equality check in setBeats and the
        // text "1" is set at construction.
        setBeats(1);
    }

    public double getBeats() {
        return beats;
    }
    
    public void setBeats(double beats) {
        // Exact double comparison; an unchanged value leaves the text alone.
        if (this.beats == beats) {
            return;
        }
        this.beats = beats;
        setText(beatString(beats));
    }

    /**
     * Worked cases: 2.75 gives "2", 0.5 gives "/2", 0 gives "#", and 0.3 gives 0.3 via
     * round(3)/10. A negative value such as -1.26 falls through to the rounding and gives -1.3.
     */
    protected String beatString(double beats) {
        if (beats >= 1) {
            return String.valueOf((long) beats);
        }
        if (beats == 0) {
            return "#";
        }
        if (beats == 0.5) {
            return "/2";
        }
        if (beats == 0.25) {
            return "/4";
        }
        if (beats == 0.125) {
            return "/8";
        }
        if (beats == 0.0625) {
            return "/16";
        }
        if (beats == 0.03125) {
            return "/32";
        }
        return String.valueOf(Math.round(beats * 10) / 10.0);
    }
}
