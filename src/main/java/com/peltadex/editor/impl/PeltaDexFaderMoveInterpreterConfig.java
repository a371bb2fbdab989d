/*
 * Holds the tuning values the fader move interpreter reads: switches for each pass and their
 * order, the tolerance for merging moves, and time limits in milliseconds for the parts of a
 * click. Each value is a plain field with a getter and setter and no validation.
 */
package com.peltadex.editor.impl;

public class PeltaDexFaderMoveInterpreterConfig {

    private boolean simplifyFaderMoves = true;
    /**
     * The largest allowed difference between the volume inclines of two adjacent moves for them to
     * be merged, where an incline is volume per unit of move length.
     */
    private double simplifyTolerance = 0.010;
    private boolean interpretFaderClicks = true;
    private boolean detectFaderOnClicks = true;
    private boolean detectFaderOffClicks = true;
    /**
     * When true, off-clicks are detected before on-clicks, so the earlier pass changes which moves
     * the later pass sees.
     */
    private boolean detectFaderOffClicksFirst = true;
    private double faderClickThreshold = 0.10;
    /**
     * The minimum and maximum bound the whole click, attack plus plateau plus release; the maximum
     * also limits the span checked before a click is attempted.
     */
    private double minFaderClickMillis = 100.0;
    private double maxFaderClickMillis = 1000.0;
    /**
     * A click is rejected only if the attack is shorter than this and the release is also shorter
     * than minFaderReleaseMillis.
     */
    private double minFaderAttackMillis = 5;
    /**
     * The attack and release maxima limit how far each walk reaches from the plateau, not the
     * length of the click as a whole.
     */
    private double maxFaderAttackMillis = 300.0;
    /**
     * The longest allowed plateau at the peak volume, measured while the plateau is extended
     * backward.
     */
    private double maxFaderPeakMillis = 500.0;
    private double minFaderReleaseMillis = 5;
    private double maxFaderReleaseMillis = 300.0;
    
    public boolean isSimplifyFaderMoves() {
        return simplifyFaderMoves;
    }

    public void setSimplifyFaderMoves(boolean simplifyFaderMoves) {
        this.simplifyFaderMoves = simplifyFaderMoves;
    }

    public double getSimplifyTolerance() {
        return simplifyTolerance;
    }

    public void setSimplifyTolerance(double simplifyTolerance) {
        this.simplifyTolerance = simplifyTolerance;
    }

    public boolean isInterpretFaderClicks() {
        return interpretFaderClicks;
    }

    public void setInterpretFaderClicks(boolean interpretFaderClicks) {
        this.interpretFaderClicks = interpretFaderClicks;
    }

    public boolean isDetectFaderOnClicks() {
        return detectFaderOnClicks;
    }

    public void setDetectFaderOnClicks(boolean detectFaderOnClicks) {
        this.detectFaderOnClicks = detectFaderOnClicks;
    }

    public boolean isDetectFaderOffClicks() {
        return detectFaderOffClicks;
    }

    public void setDetectFaderOffClicks(boolean detectFaderOffClicks) {
        this.detectFaderOffClicks = detectFaderOffClicks;
    }

    public boolean isDetectFaderOffClicksFirst() {
        return detectFaderOffClicksFirst;
    }

    public void setDetectFaderOffClicksFirst(boolean detectFaderOffClicksFirst) {
        this.detectFaderOffClicksFirst = detectFaderOffClicksFirst;
    }

    public double getFaderClickThreshold() {
        return faderClickThreshold;
    }

    public void setFaderClickThreshold(double faderClickThreshold) {
        this.faderClickThreshold = faderClickThreshold;
    }

    public double getMinFaderClickMillis() {
        return minFaderClickMillis;
    }

    public void setMinFaderClickMillis(double minFaderClickMillis) {
        this.minFaderClickMillis = minFaderClickMillis;
    }

    public double getMaxFaderClickMillis() {
        return maxFaderClickMillis;
    }

    public void setMaxFaderClickMillis(double maxFaderClickMillis) {
        this.maxFaderClickMillis = maxFaderClickMillis;
    }

    public double getMinFaderAttackMillis() {
        return minFaderAttackMillis;
    }

    public void setMinFaderAttackMillis(double minFaderAttackMillis) {
        this.minFaderAttackMillis = minFaderAttackMillis;
    }

    public double getMaxFaderAttackMillis() {
        return maxFaderAttackMillis;
    }

    public void setMaxFaderAttackMillis(double maxFaderAttackMillis) {
        this.maxFaderAttackMillis = maxFaderAttackMillis;
    }

    public double getMaxFaderPeakMillis() {
        return maxFaderPeakMillis;
    }

    public void setMaxFaderPeakMillis(double maxFaderPeakMillis) {
        this.maxFaderPeakMillis = maxFaderPeakMillis;
    }

    public double getMinFaderReleaseMillis() {
        return minFaderReleaseMillis;
    }

    public void setMinFaderReleaseMillis(double minFaderReleaseMillis) {
        this.minFaderReleaseMillis = minFaderReleaseMillis;
    }

    public double getMaxFaderReleaseMillis() {
        return maxFaderReleaseMillis;
    }

    public void setMaxFaderReleaseMillis(double maxFaderReleaseMillis) {
        this.maxFaderReleaseMillis = maxFaderReleaseMillis;
    }

}
