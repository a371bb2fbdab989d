/*
 * Reduces a scratch model's fader moves and recognizes fader clicks, returning the result as a new
 * model. The public interpretFaderMoves copies the source model's moves and offsets into two
 * parallel arrays. The protected interpretFaderMoves then edits those arrays in place through its
 * passes and returns the new live count. simplifyFaderMoves merges adjacent moves with similar
 * volume incline, and detectFaderClicks, through detectFaderClick, replaces spans of moves with a
 * single DefaultFaderClick. Each pass reads only entries below the count handed to it, and volumes
 * are compared through the optional FaderCurve.
 */
package com.peltadex.editor.impl;

import com.peltadex.editor.FaderClick;
import com.peltadex.editor.FaderMove;
import com.peltadex.editor.FaderMoveInterpreter;
import com.peltadex.editor.ScratchEditorModel;
import com.peltadex.fader.FaderCurve;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Default implementation of a {@link FaderMoveInterpreter}.
 * 
 * <p>
 * The PeltaDexFaderMoveInterpreter is responsible for:
 * <ol>
 *  <li>Simplifying fader moves by reducing the # of fader moves.</li>
 *  <li>Detecting fader on/off clicks.</li>
 * </ol>
 * 
 * <p>
 * The interpreted moves are returned in a new {@link ScratchEditorModel}, where detected clicks replace
 * their {@link FaderMove}s with {@link FaderClick}s.
 *
 */
public class PeltaDexFaderMoveInterpreter implements FaderMoveInterpreter {
    
    private static final Logger logger = Logger.getLogger(PeltaDexFaderMoveInterpreter.class.getName());
    
    /**
     * Source model; it is read only by the public interpretFaderMoves, which copies its moves out
     * before any pass runs.
     */
    private final ScratchEditorModel model;
    /**
     * Optional; when null, volume() returns raw target values unchanged.
     */
    private final FaderCurve curve;
    
    /**
     * Thresholds are read from it during each pass rather than cached, so a change between runs
     * applies to the next call.
     */
    private final PeltaDexFaderMoveInterpreterConfig config;
    
    /**
     * Set at fixed steps 0, 0.01, 0.5, 0.99 and 1.0 during a run; volatile so that the
     * unsynchronized getProgress can read it while the synchronized run holds the lock.
     */
    private volatile double progress;
    // stats
    private int faderMoveReduceCount = 0;
    /**
     * Like faderMoveReduceCount, these totals are only ever added to, so they accumulate across
     * calls; they feed the FINE log messages.
     */
    private int faderOffClickCount = 0;
    private int faderOnClickCount = 0;

    /**
     * Constructor.
     * 
     * @param model model to interpret
     * @param curve curve to use
     * @param config config to use
     */
    public PeltaDexFaderMoveInterpreter(ScratchEditorModel model, FaderCurve curve, PeltaDexFaderMoveInterpreterConfig config) {
        this.model = model;
        this.curve = curve;
        this.config = config;
    }
    
    @Override
    public void cancel() {
        // cancelling is not supported
    }
    
    @Override
    public double getProgress() {
        return progress;
    }
    
    /**
     * Maps a raw target value to a volume through the curve. Incline and plateau-equality tests go
     * through here, while the attack and release walks in detectFaderClick compare raw values.
     */
    private float volume(float v) {
        return curve == null ? v : curve.getVolume(v);
    }
    
    /**
     * Appends num entries starting at idx, each on its own line after " - ", so the caller must
     * keep idx + num within the arrays. Default moves and clicks are labelled by kind, and any
     * other move by its toString, followed by offset, length and target value.
     */
    public static void dumpFaderMoves(FaderMove[] moves, double[] offs, int idx, int num, StringBuffer sb) {
        for (int i = 0; i < num; i++) {
            FaderMove move = moves[idx];
            double ofs = offs[idx];
            sb.append("\n - ");
            if (move instanceof DefaultFaderMove) {
                sb.append("move: ofs=" + ofs + ", len=" + move.getTimeLength() + ", targetValue=" + move.getTargetValue());
            }
            else if (move instanceof DefaultFaderClick) {
                sb.append("click: ofs=" + ofs + ", len=" + move.getTimeLength() + ", targetValue=" + move.getTargetValue());
            }
            else {
                sb.append(move.toString());
                sb.append(": ofs=" + ofs + ", len=" + move.getTimeLength() + ", targetValue=" + move.getTargetValue());
            }
            idx++;
        }
    }
    
    /**
     * Synchronized so that only one run at a time touches the counters and progress. Offsets that
     * go backwards are logged at WARNING but are still copied unchanged.
     */
    @Override
    public synchronized ScratchEditorModel interpretFaderMoves() throws IOException {
        progress = 0;
        int moveCount = model.getFaderMoveCount();
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("interpretFaderMoves: count=" + moveCount + ", model=" + model + ", curve=" + curve);
        }
        // first copy the moves/offsets into arrays:
        FaderMove[] moves = new FaderMove[moveCount];
        double[] offs = new double[moveCount];
        // Starting at negative infinity means the first offset can never trigger the warning.
        double prevOfs = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < moveCount; i++) {
            moves[i] = model.getFaderMoveAt(i);
            offs[i] = model.getFaderMoveOffsetAt(i);
            if (offs[i] < prevOfs) {
                logger.warning("Invalid fader move offset: index=" + i + ", ofs=" + offs[i] + " < " + prevOfs);
            }
            prevOfs = offs[i];
        }
        progress = 0.01;
        // Only the returned number of leading entries is valid; slots at or past it are left over
        // from removals.
        moveCount = interpretFaderMoves(moves, offs, moveCount);
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("interpretFaderMoves: Number of interpreted fader moves: " + moveCount);
        }
        progress = 0.99;
        // create a new model holding the interpreted moves:
        DefaultScratchEditorModel sem = new DefaultScratchEditorModel(64, moveCount);
        // Only the live entries are copied, each at its possibly updated offset.
        for (int i = 0; i < moveCount; i++) {
            sem.putFaderMove(offs[i], moves[i]);
        }
        progress = 1.0;
        return sem;
    }
    
    /**
     * Runs the passes on the shared arrays in a fixed order, each taking the previous count:
     * simplification first, then click detection. With fewer than two moves both passes are
     * skipped and the count is returned unchanged. On-click detection runs either before or after
     * off-click detection depending on detectFaderOffClicksFirst, so at most one of the two
     * on-click blocks below executes.
     */
    protected int interpretFaderMoves(FaderMove[] moves, double[] offs, int moveCount) {
        int oldCount = moveCount;
        if (config.isSimplifyFaderMoves() && moveCount > 1) {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Simplifying fader moves: " + moveCount);
            }
            moveCount = simplifyFaderMoves(moves, offs, moveCount);
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Number of fader moves simplified: " + faderMoveReduceCount);
            }
        }
        // The midpoint is marked whether or not simplification ran.
        progress = 0.5;
        if (config.isInterpretFaderClicks() && moveCount > 1) {
            final boolean detectFaderOnClicks = config.isDetectFaderOnClicks();
            final boolean detectFaderOffClicks = config.isDetectFaderOffClicks();
            final boolean detectFaderOffClicksFirst = config.isDetectFaderOffClicksFirst();
            if (detectFaderOnClicks && !detectFaderOffClicksFirst) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("Detecting fader on-clicks: moves=" + moveCount);
                }
                moveCount = detectFaderClicks(moves, offs, moveCount, false, true);
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("Number of fader on-clicks detected: " + faderOnClickCount);
                }
            }
            if (detectFaderOffClicks) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("Detecting fader off-clicks: moves=" + moveCount);
                }
                moveCount = detectFaderClicks(moves, offs, moveCount, true, false);
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("Number of fader off-clicks detected: " + faderOffClickCount);
                }
            }
            if (detectFaderOnClicks && detectFaderOffClicksFirst) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("Detecting fader on-clicks: moves=" + moveCount);
                }
                moveCount = detectFaderClicks(moves, offs, moveCount, false, true);
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("Number of fader on-clicks detected: " + faderOnClickCount);
                }
            }
        }
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Number of fader moves interpreted: old=" + oldCount + ", reduced=" + faderMoveReduceCount + ", new=" + moveCount);
        }
        return moveCount;
    }
    
    /**
     * Merges a move into its predecessor when it starts where the predecessor ends, both are
     * DefaultFaderMove, their inclines share a sign (zero counts as rising), and the inclines
     * differ by at most the tolerance. An incline is the volume change per unit of length, and the
     * first incline assumes a start volume of 0. Example with no curve: A at 0 with len 10 and
     * value 0.1 has incline 0.01; B at 10 with len 10 and value 0.2 has (0.2-0.1)/10 = 0.01. The
     * difference is 0, so A becomes len 20 with target 0.2 and B is removed.
     */
    protected int simplifyFaderMoves(FaderMove[] moves, double[] offs, int moveCount) {
        // the simplify tolerance is the allowed change of the volume incline between adjacent moves:
        double simplifyTolerance = config.getSimplifyTolerance();
        FaderMove prevMove = moves[0];
        double prevOfs = offs[0];
        double prevLen = prevMove.getTimeLength();
        float prevVol = volume(prevMove.getTargetValue());
        double prevInc = (double) prevVol / prevLen;
        int reduceCount = 0;
        // let's swipe from left to right to find all unnecessary moves:
        for (int i = 1; i < moveCount; i++) {
            FaderMove move = moves[i];
            double ofs = offs[i];
            double len = move.getTimeLength();
            float val = move.getTargetValue();
            float vol = volume(val);
            double volInc = (double) (vol - prevVol) / len;
            // Offsets must match exactly as doubles, so any gap or overlap blocks the merge.
            if (ofs == (prevOfs + prevLen) && move instanceof DefaultFaderMove && prevMove instanceof DefaultFaderMove && 
                ((volInc >= 0 && prevInc >= 0) || (volInc < 0 && prevInc < 0)) && 
                Math.abs(volInc - prevInc) <= simplifyTolerance) {
                if (logger.isLoggable(Level.FINEST)) {
                    logger.finest("interpretFaderMoves: Combine fader moves: ofs=" + prevOfs + 
                        ", millis=" + (prevLen + len) + ", volume=" + prevVol + " -> " + vol + ", change=" + Math.abs(volInc - prevInc));
                }
                reduceCount++;
                // remove this move from the arrays:
                if (i + 1 < moveCount) {
                    // Shifts the tail left over index i; this is skipped when i is the last live
                    // entry, since only the count has to drop.
                    System.arraycopy(moves, i + 1, moves, i, moveCount - i - 1);
                    System.arraycopy(offs, i + 1, offs, i, moveCount - i - 1);
                }
                moveCount--;
                // the following move now sits at index i, so check it next:
                i--;
                // The cast holds because the condition required prevMove to be a DefaultFaderMove.
                // The merged move is changed in place and stays the predecessor for the next
                // comparison.
                DefaultFaderMove pm = (DefaultFaderMove) prevMove;
                move = pm;
                ofs = prevOfs;
                len = prevLen + len;
                pm.setTimeLength(len);
                pm.setTargetValue(val);
                // The merged incline is the mean of the two inclines, and the next move is
                // compared against that mean.
                volInc = (volInc + prevInc) / 2;
            }
            prevMove = move;
            prevOfs = ofs;
            prevLen = len;
            prevVol = vol;
            prevInc = volInc;
        }
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("simplifyFaderMoves: Number of fader moves reduced: " + reduceCount);
        }
        faderMoveReduceCount += reduceCount;
        return moveCount;
    }
    
    /**
     * Looks for a turn in volume incline and, where the span is short enough, asks
     * detectFaderClick to build a click with the move before the turn as its peak. An off-click is
     * a fall followed by a rise (prevInc <= 0, volInc > 0), and an on-click is a rise followed by
     * a fall. When both kinds are requested, a turn that qualifies as an off-click is not also
     * tested as an on-click.
     */
    protected int detectFaderClicks(FaderMove[] moves, double[] offs, int moveCount, boolean offClicks, boolean onClicks) {
        double maxFaderClickMillis = config.getMaxFaderClickMillis();
        FaderMove prevMove = moves[0];
        double prevOfs = offs[0];
        double prevLen = prevMove.getTimeLength();
        float prevVol = volume(prevMove.getTargetValue());
        double prevInc = (double) prevVol / prevLen;
        // detect click volume increase/decrease by lowering the fader rapidly and instantly raising again:
        int[] newClickIndex = new int[1];
        int[] newMoveCount = new int[1];
        int offClickCount = 0;
        int onClickCount = 0;
        for (int i = 1; i < moveCount; i++) {
            FaderMove move = moves[i];
            // Null entries are passed over without updating the previous-move state.
            if (move == null) {
                continue;
            }
            double ofs = offs[i];
            double len = move.getTimeLength();
            float val = move.getTargetValue();
            float vol = volume(val);
            double volInc = (double) (vol - prevVol) / len;
            // The span from the previous move's start to this move's end must be under
            // maxFaderClickMillis. For example, a previous move at 100 and this move at 150 with
            // len 40 span 90, which passes the default 1000.
            if (move instanceof DefaultFaderMove && ofs - prevOfs + len < maxFaderClickMillis) {
                boolean onClick = false;
                boolean offClick = false;
                // check if we have a volume inclination to 0.0 (prevInc <= 0 and volInc > 0) or (prevInc >= 0 && volInc < 0):
                if (offClicks) {
                    offClick = prevInc <= 0.0 && volInc > 0.0;
                }
                if (onClicks && !offClick) {
                    onClick = prevInc >= 0.0 && volInc < 0.0;
                }
                if (offClick || onClick) {
                    FaderClick click = detectFaderClick(moves, offs, moveCount, i - 1, offClick, newClickIndex, newMoveCount);
                    if (click != null) {
                        if (offClick) {
                            offClickCount++;
                        }
                        else {
                            onClickCount++;
                        }
                        // The click now sits at newClickIndex, so the loop resumes at the entry
                        // after it and the absorbed moves are not rescanned.
                        i = newClickIndex[0];
                        moveCount = newMoveCount[0];
                        prevMove = moves[i];
                        prevOfs = offs[i];
                        prevLen = prevMove.getTimeLength();
                        prevVol = volume(prevMove.getTargetValue());
                        // The following move is compared against the click's release incline,
                        // which runs from peak volume to target volume over the release time.
                        prevInc = (volume(click.getTargetValue()) - volume(click.getPeakValue())) / click.getReleaseDuration();
                        continue;
                    }
                }
            }
            prevMove = move;
            prevOfs = ofs;
            prevLen = len;
            prevVol = vol;
            prevInc = volInc;
        }
        faderOffClickCount += offClickCount;
        faderOnClickCount += onClickCount;
        return moveCount;
    }
    
    /**
     * Grows a click around peakIndex in three phases: back over moves at the peak's volume (the
     * plateau), further back over the attack, and forward over the release. The peak needs a move
     * on each side, else null. On acceptance the click replaces the span in the arrays, and its
     * index and the new count come back through the one-element arrays newClickIndex and
     * newMoveCount. On rejection the arrays are left untouched.
     */
    protected FaderClick detectFaderClick(FaderMove[] moves, double[] offs, int moveCount, int peakIndex, boolean offClick, 
                                          int[] newClickIndex, int[] newMoveCount) {
        int prevIndex = peakIndex - 1;
        if (prevIndex < 0) {
            return null;
        }
        int nextIndex = peakIndex + 1;
        if (nextIndex >= moveCount) {
            return null;
        }
        FaderMove peakMove = moves[peakIndex];
        if (!(peakMove instanceof DefaultFaderMove)) {
            return null;
        }
        double peakMoveOfs = offs[peakIndex];
        double peakMoveLen = peakMove.getTimeLength();
        float peakValue = peakMove.getTargetValue();
        float peakVolume = volume(peakValue);
        // The plateau runs from the end of the peak move to the start of the next move.
        double peakStartOfs = peakMoveOfs + peakMoveLen;
        double peakEndOfs = offs[nextIndex];
        double maxFaderPeakMillis = config.getMaxFaderPeakMillis();
        if (peakEndOfs - peakStartOfs > maxFaderPeakMillis) {
            return null;
        }
        // Extends the plateau backward over earlier default moves at the same volume; exceeding
        // maxFaderPeakMillis at any step rejects the click.
        while (prevIndex >= 0) {
            FaderMove prevMove = moves[prevIndex];
            if (!(prevMove instanceof DefaultFaderMove)) {
                break;
            }
            float val = prevMove.getTargetValue();
            float vol = volume(val);
            if (vol != peakVolume) {
                break;
            }
            peakStartOfs = offs[prevIndex] + prevMove.getTimeLength();
            if (peakEndOfs - peakStartOfs > maxFaderPeakMillis) {
                return null;
            }
            prevIndex--;
        }
        double peakDuration = peakEndOfs - peakStartOfs;
        double attackOffset = peakStartOfs;
        float initValue = peakValue;
        double maxFaderAttackMillis = config.getMaxFaderAttackMillis();
        // In the attack walk, an off-click needs each earlier value to be no lower than the last
        // accepted one, and an on-click needs it to be no higher. The walk stops at a non-default
        // move or at a move starting more than maxFaderAttackMillis before the plateau.
        while (prevIndex >= 0) {
            FaderMove prevMove = moves[prevIndex];
            double ofs = offs[prevIndex];
            if (peakStartOfs - ofs > maxFaderAttackMillis) {
                break;
            }
            float val = prevMove.getTargetValue();
            if (!(prevMove instanceof DefaultFaderMove) || (offClick ? val < initValue : val > initValue)) {
                break;
            }
            attackOffset = ofs;
            initValue = val;
            prevIndex--;
        }
        double releaseOffset = peakEndOfs;
        float targetValue = peakValue;
        double maxFaderReleaseMillis = config.getMaxFaderReleaseMillis();
        // The release walk mirrors the attack going forward: for an off-click values must not fall
        // below the last accepted one, and for an on-click they must not rise above it. Each
        // accepted move must end within maxFaderReleaseMillis of the plateau end.
        while (nextIndex < moveCount) {
            FaderMove nextMove = moves[nextIndex];
            double ofs = offs[nextIndex];
            double len = nextMove.getTimeLength();
            if (ofs + len - peakEndOfs > maxFaderReleaseMillis) {
                break;
            }
            float val = nextMove.getTargetValue();
            if (!(nextMove instanceof DefaultFaderMove) || (offClick ? val < targetValue : val > targetValue)) {
                break;
            }
            releaseOffset = ofs + len;
            targetValue = val;
            nextIndex++;
        }
        double attackDuration = peakStartOfs - attackOffset;
        double releaseDuration = releaseOffset - peakEndOfs;
        double totalDuration = attackDuration + peakDuration + releaseDuration;
        // The span runs from prevIndex+1 to nextIndex-1, because both walks stop one index past
        // the last move they accepted.
        int idx = prevIndex + 1;
        int num = nextIndex - idx;
        boolean accept = true;
        // A click is rejected only when both attack and release are short; one short side alone is
        // allowed. Example with defaults: attack 50, plateau 20 and release 60 give a total of
        // 130, which lies within 100..1000, so the click is accepted.
        if (attackDuration < config.getMinFaderAttackMillis() && releaseDuration < config.getMinFaderReleaseMillis()) {
            accept = false;
        }
        if (accept && totalDuration < config.getMinFaderClickMillis()) {
            accept = false;
        }
        if (accept && totalDuration > config.getMaxFaderClickMillis()) {
            accept = false;
        }
        if (!accept) {
            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, "Ignored possible fader click: ofs=" + attackOffset + ", len=" + totalDuration + 
                    ", attackDuration=" + attackDuration + ", peakDuration=" + peakDuration + 
                    ", releaseDuration=" + releaseDuration + ", initValue=" + initValue + 
                    ", peakValue=" + peakValue + ", targetValue=" + targetValue + ", num=" + num);
                StringBuffer sb = new StringBuffer();
                sb.append("Click moves: " + num);
                dumpFaderMoves(moves, offs, idx, num, sb);
                logger.log(Level.FINER, sb.toString());
            }
            return null;
        }
        FaderClick click = new DefaultFaderClick(totalDuration, attackDuration, releaseDuration, peakValue, targetValue);
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Detected fader click: ofs=" + attackOffset + ", len=" + totalDuration + 
                ", attackDuration=" + attackDuration + ", peakDuration=" + peakDuration + ", releaseDuration=" + releaseDuration + 
                ", initValue=" + initValue + ", peakValue=" + peakValue + ", targetValue=" + targetValue + ", num=" + num);
            if (logger.isLoggable(Level.FINEST)) {
                StringBuffer sb = new StringBuffer();
                sb.append("Click moves: " + num);
                dumpFaderMoves(moves, offs, idx, num, sb);
                logger.log(Level.FINEST, sb.toString());
            }
        }
        // put the click in place of the first move of the click and remove the other moves:
        moves[idx] = click;
        offs[idx] = attackOffset;
        // With num of 1 the click overwrites its single move and nothing shifts.
        if (nextIndex < moveCount && num > 1) {
            System.arraycopy(moves, nextIndex, moves, idx + 1, moveCount - nextIndex);
            System.arraycopy(offs, nextIndex, offs, idx + 1, moveCount - nextIndex);
        }
        // the -1 is because one slot now holds the click:
        faderMoveReduceCount += num - 1;
        newClickIndex[0] = idx;
        // Example: moveCount 10, idx 3 and nextIndex 7 give num 4; entries 7..9 move to 4..6 and
        // the new count is 10 + 1 - 4 = 7.
        newMoveCount[0] = moveCount + 1 - num;
        return click;
    }

}
