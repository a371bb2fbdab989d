/*
 * Plans and renders a beat-matched audio mix from a list of media entries. prepareMixTape runs
 * first: it drops entries without a file, duration or BPM and picks a random, beat-aligned section
 * of each track. It then sizes pitch-in, pitch-out and fade spans, so that each entry's pitch-in
 * and fade-in reuse the previous entry's pitch-out and fade-out. produceMixTape takes that
 * prepared array and, per entry, builds a timecode curve and fader moves, renders the play span
 * through the WaxLab editor line into a buffer, and sums its head with the previous buffer's tail.
 * The result is appended to the target sample model.
 */
package com.peltadex.mixtape;

import com.dravivik.util.Resource;
import com.dravivik.util.media.AudioEntry;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaMarker;
import com.dravivik.util.sound.DoubleArraySampleModel;
import com.dravivik.util.sound.SampleModel;
import com.peltadex.editor.impl.DefaultFaderMove;
import com.peltadex.editor.impl.DefaultScratchEditorModel;
import com.peltadex.editor.impl.DefaultWaxEditorItem;
import com.peltadex.editor.impl.DefaultWaxEditorModel;
import com.peltadex.waxlab.EditorLine;
import com.peltadex.waxlab.EditorLineConfig;
import com.peltadex.waxlab.WaxLab;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Holds a shared Random, so a seeded Random gives repeatable track and pitch lengths. Also holds
 * two volatile fields that another thread may use to cancel a production run or read its progress.
 */
public class PeltaDexMixTapeProducer implements MixTapeProducer
{
    private static final Logger logger = Logger.getLogger(
        PeltaDexMixTapeProducer.class.getName());

    /**
     * Used as the first step of the doubling point series in produceMixTape, since a series
     * starting at zero would never grow and its loops would not end. Also used as the offset of
     * the first fader move.
     */
    protected static final double MIN_TIME_OFFSET = 0.001;

    private final WaxLab waxLab;
    /**
     * Drawn twice per entry in order: once for the track length in the first pass and once for the
     * pitch-out length in the second pass.
     */
    private final Random random;

    /**
     * Volatile so that a cancel() from another thread is seen by the loop in produceMixTape, which
     * checks it once per entry.
     */
    private volatile boolean cancel;
    /**
     * Fraction of entries started, from 0.0 to 1.0. It is written only by produceMixTape and read
     * through getProgress.
     */
    private volatile double progress;

    public PeltaDexMixTapeProducer(WaxLab waxLab, Random random)
    {
        this.waxLab = waxLab;
        this.random = random;
    }

    @Override
    public void cancel()
    {
        // Only sets the flag. produceMixTape clears it when it starts, so a cancel issued before
        // that call has no effect.
        cancel = true;
    }

    @Override
    public double getProgress()
    {
        return progress;
    }

    /**
     * Runs two passes. The first keeps only usable entries and fixes each one's start time, end
     * time and BPM. The second walks the kept entries in order and derives pitch and fade spans,
     * reading values the same loop wrote into the previous entry. The returned array holds the
     * same entry objects the second pass updates.
     */
    @Override
    public MixTapeProducerEntry[] prepareMixTape(
        MediaEntry [] entries,
        MixTapeProducerOptions options)
        throws IOException
    {
        double minTrackMillis = options.getMinTrackMillis();
        double maxTrackMillis = options.getMaxTrackMillis();

        double minPitchMillis = options.getMinPitchMillis();
        double maxPitchMillis = options.getMaxPitchMillis();
        options.getMinFadeMillis();
        options.getMaxFadeMillis();

        double initFadeMillis  = options.getInitialFadeMillis();
        double finalFadeMillis = options.getFinalFadeMillis();

        boolean useMediaMarkers = options.isUseMediaMarkers();
        boolean useFirstCuePoint = options.isUseFirstCuePoint();
        boolean useLastCuePoint = options.isUseLastCuePoint();

        int mixBeats = options.getMixBeats();

        int num = entries.length;
        logger.info("Checking " + num + " mix tape entries...");

        // Collects only the entries that pass every check below, so indexes in later logs and in
        // the second pass refer to this list, not to the input array.
        ArrayList entryList = new ArrayList();

        for (int i = 0; i < num; i++)
        {
            MediaEntry me = entries[i];

            // Null entries, entries without audio data, non-file resources, negative durations and
            // BPM values at or below zero are each logged and skipped rather than thrown.
            if (me != null)
            {
                AudioEntry ae = me.getAudioEntry();

                if (ae != null)
                {
                    Resource resource = me.getResource();
                    File file = null;

                    if ( (resource != null) && resource.isFile() )
                    {
                        file = resource.getFile();
                    }

                    if (file == null)
                    {
                        logger.warning("Invalid file resource: " + resource);
                    }
                    else
                    {
                        double duration = me.getDuration();

                        if (duration < 0.0)
                        {
                            logger.warning("Missing duration info for resource: " +
                                me.getResource());
                        }
                        else
                        {
                            double bpm = ae.getBpm();

                            if (bpm <= 0.0)
                            {
                                logger.warning("Missing BPM info for resource: " +
                                    me.getResource());
                            }
                            else
                            {
                                double startTime = 0.0;
                                // Duration is scaled by 1000 to the millisecond unit that marker
                                // positions and all track limits are compared in here.
                                double endTime = duration*1000.0;

                                if (useMediaMarkers)
                                {
                                    MediaMarker [] markers = me.getMarkers();

                                    if ( (markers != null) && (markers.length > 0) )
                                    {
                                        // A marker start is used only if it lies in [0, endTime).
                                        // A result of -1 from getStartTime, meaning no matching
                                        // marker, keeps the start at 0.
                                        double d = getStartTime(markers, useFirstCuePoint);

                                        if ( (d >= 0.0) && (d < endTime) )
                                        {
                                            startTime = d;
                                        }

                                        // A marker end is taken only if it is inside the track,
                                        // after the chosen start, and leaves at least
                                        // minTrackMillis. Otherwise the full duration stays the
                                        // end.
                                        d = getEndTime(markers, useLastCuePoint);

                                        if ( (d >= 0.0) && (d < endTime) && (d > startTime) &&
                                             ((d >= (startTime + minTrackMillis)) ))
                                        {
                                            endTime = d;
                                        }
                                    }
                                }

                                // Room available after the start, capped by the option maximum. It
                                // can be below minTrackMillis, in which case the random pick below
                                // is clamped down to it.
                                double maxMillis = endTime - startTime;

                                if (maxMillis > maxTrackMillis)
                                {
                                    maxMillis = maxTrackMillis;
                                }

                                // Uniform pick in [minTrackMillis, maxMillis), clamped to
                                // maxMillis when the range is inverted.
                                double trackMillis = minTrackMillis + (maxMillis - minTrackMillis)*
                                    random.nextDouble();

                                //check for too large values...
                                if (trackMillis > maxMillis)
                                {
                                    trackMillis = maxMillis;
                                }

                                if (bpm > 0.0)
                                {
                                    // Snaps the length to whole blocks of mixBeats beats. At 120
                                    // BPM one beat is 500 ms. With maxMillis 60000 and mixBeats
                                    // 16, maxBeats is 120, floored to 112.
                                    double beatMillis = millisPerBeat(bpm);

                                    long maxBeats = (long)(maxMillis/beatMillis);
                                    maxBeats = (maxBeats/mixBeats)*mixBeats;

                                    if (maxBeats > 0)
                                    {
                                        // Example continued: a random 37300 ms gives 74 beats,
                                        // floored to 64 (32000 ms). The next block of 80 beats
                                        // (40000 ms) still fits and is nearer to 37300, so 80
                                        // beats are used.
                                        long trackBeats = (long)(trackMillis/beatMillis);
                                        trackBeats = (trackBeats/mixBeats)*mixBeats;

                                        if (trackBeats < maxBeats)
                                        {
                                            double trackMillis1 = trackBeats*beatMillis;

                                            long trackBeats2 = trackBeats + mixBeats;
                                            double trackMillis2 = trackBeats2*beatMillis;

                                            // Also rounds up from zero beats, which always fits
                                            // here: maxBeats above zero means at least one full
                                            // block fits in maxMillis.
                                            if ( (trackMillis2 <= maxMillis) && ((trackBeats < 1) ||
                                                (Math.abs(trackMillis - trackMillis2) < Math.abs(trackMillis - trackMillis1)) ))
                                            {
                                                trackBeats = trackBeats2;
                                            }
                                        }

                                        // When not even one block of mixBeats fits (maxBeats is
                                        // 0), this is skipped and the unsnapped random length
                                        // stays.
                                        if (trackBeats > 0)
                                        {
                                            trackMillis = trackBeats*beatMillis;

                                            if (trackMillis > maxMillis)
                                            {
                                                trackMillis = maxMillis;
                                            }
                                        }
                                    }
                                }

                                // The end is moved to match the chosen length, so end minus start
                                // is now the exact section the second pass works with.
                                endTime = startTime + trackMillis;

                                // Start and end BPM are both the track's single BPM, but the
                                // second pass treats them separately.
                                double startBpm = bpm;
                                double endBpm = bpm;

                                logger.info(" - Checked mix tape entry #" + i + ": startTime=" + startTime +
                                    ", trackMillis=" + trackMillis + ", startBpm=" + startBpm + ", endBpm=" + endBpm);

                                MixTapeProducerEntry entry = new MixTapeProducerEntry(me);
                                entry.setStartBpm(startBpm);
                                entry.setEndBpm(endBpm);
                                entry.setStartTime(startTime);
                                entry.setEndTime(endTime);

                                entryList.add( entry );
                            }
                        }
                    }
                }
            }
        }

        num = entryList.size();
        logger.info("Preparing " + num + " mix tape entries...");

        MixTapeProducerEntry [] entryArray = (MixTapeProducerEntry [])
            entryList.toArray( new MixTapeProducerEntry[num] );

        double totalMixTapeMillis = 0.0;

        for (int i = 0; i < num; i++)
        {
            // Reads from entryList, whose objects are the same ones placed in entryArray, so the
            // setters below change the returned entries.
            MixTapeProducerEntry entry = (MixTapeProducerEntry) entryList.get(i);

            double startTime = entry.getStartTime();
            double endTime = entry.getEndTime();
            double trackMillis = endTime - startTime;

            // Cannot happen for entries built by the first pass, but guards the end-minus-start
            // rule the rest of the loop needs.
            if (trackMillis < 0.0)
            {
                throw new IllegalStateException("Invalid trackMillis: " +
                    trackMillis + ", startTime=" + startTime + ", endTime=" + endTime);
            }

            double startBpm = entry.getStartBpm();
            double endBpm = entry.getEndBpm();

            double startBpmMillis = millisPerBeat(startBpm);
            double endBpmMillis = millisPerBeat(endBpm);

            MixTapeProducerEntry prevEntry = null;

            double prevBpm = startBpm;

            double pitchInMillis = 0.0;
            double fadeInMillis = 0.0;

            // The first entry has no predecessor, so its pitch-in and fade-in start at zero. Later
            // entries inherit the pitch-out and fade-out the previous iteration stored, which
            // requires this loop to run in index order.
            if (i > 0)
            {
                prevEntry = (MixTapeProducerEntry) entryList.get(i - 1);

                prevBpm = prevEntry.getEndBpm();

                if (prevBpm <= 0.0)
                {
                    prevBpm = startBpm;
                }

                pitchInMillis = prevEntry.getPitchOutMillis();
                fadeInMillis = prevEntry.getFadeOutMillis();
            }

            MixTapeProducerEntry nextEntry = null;

            double nextBpm = endBpm;

            // The last entry has no successor, so it uses its own end BPM as the next BPM and its
            // pitch-out factor becomes 1.
            if (i + 1 < num)
            {
                nextEntry = (MixTapeProducerEntry) entryList.get(i + 1);

                nextBpm = nextEntry.getStartBpm();

                if (nextBpm <= 0.0)
                {
                    nextBpm = endBpm;
                }
            }

            double prevBpmMillis = millisPerBeat(prevBpm);
            double nextBpmMillis = millisPerBeat(nextBpm);

            // The ratio of the average of the two beat lengths to the neighbour's beat length.
            // With the previous entry at 120 BPM (500 ms) and this one at 125 BPM (480 ms), the
            // factor is 490/500 = 0.98.
            double pitchInFactor = ((startBpmMillis + prevBpmMillis)/2.0)/prevBpmMillis;
            double pitchOutFactor = ((endBpmMillis + nextBpmMillis)/2.0)/nextBpmMillis;

            // Converts the inherited pitch-in output time into source time of this track.
            // produceMixTape maps output offset pitchInMillis to source position startTime plus
            // this needle.
            double pitchInNeedle = pitchInMillis*pitchInFactor;

            // Fails the whole preparation if the inherited pitch-in would need more source
            // material than this track's section holds.
            if (pitchInNeedle > trackMillis)
            {
                throw new IllegalStateException("Invalid pitchInNeedle: " + pitchInNeedle +
                    " > " + trackMillis + " [pitchInMillis=" + pitchInMillis + ", pitchInFactor=" + pitchInFactor + "]");
            }

            double maxPitchOutNeedle = trackMillis - pitchInNeedle;

            // Keeps at least 1 ms of source between the pitch-in and pitch-out spans.
            maxPitchOutNeedle -= 1.0;

        //setting maxPitchOutNeedle...

            double maxNextPitchInMillis = 0.0;

            if (nextEntry != null)
            {
                // The next entry will use this pitch-out as its pitch-in. Capping by half of the
                // next section, scaled by that transition's factor and less 1 ms, keeps the next
                // entry's pitch-in within about half of its own section. The cap is floored at
                // zero.
                double nextPitchInFactor = ((nextBpmMillis + endBpmMillis)/2.0)/endBpmMillis;

                maxNextPitchInMillis = ((nextEntry.getEndTime() - nextEntry.getStartTime())/2.0)/nextPitchInFactor;
                maxNextPitchInMillis -= 1.0;

                if (maxNextPitchInMillis < 0.0)
                {
                    maxNextPitchInMillis = 0.0;
                }
            }

            if (maxPitchOutNeedle > maxNextPitchInMillis)
            {
                maxPitchOutNeedle = maxNextPitchInMillis;
            }

        //pitch out millis...

            double randomPitchOutMillis = minPitchMillis + (maxPitchMillis - minPitchMillis)*random.nextDouble();

            if (randomPitchOutMillis > maxPitchOutNeedle)
            {
                randomPitchOutMillis = maxPitchOutNeedle;
            }

            // Snaps to mixBeats blocks of the end BPM. At 500 ms per beat and mixBeats 16, a pick
            // of 13000 ms gives 26 beats, floored to 16 (8000 ms). 32 beats (16000 ms) is nearer,
            // so it is used if it fits under maxPitchOutNeedle.
            long randomPitchOutBeats = (long)(randomPitchOutMillis/endBpmMillis);
            randomPitchOutBeats = (randomPitchOutBeats/mixBeats)*mixBeats;

            // A negative cap, for example a section shorter than pitch-in plus 1 ms, makes the
            // pick negative. It is floored to zero beats here.
            if (randomPitchOutBeats < 0)
            {
                randomPitchOutBeats = 0;
            }

            double randomPitchOutMillis1 = randomPitchOutBeats*endBpmMillis;

            long randomPitchOutBeats2 = randomPitchOutBeats + mixBeats;
            double randomPitchOutMillis2 = randomPitchOutBeats2*endBpmMillis;

            if ( (randomPitchOutMillis2 <= maxPitchOutNeedle) && ((randomPitchOutBeats < 1) ||
                (Math.abs(randomPitchOutMillis2 - randomPitchOutMillis) < Math.abs(randomPitchOutMillis1 - randomPitchOutMillis)) ))
            {
                randomPitchOutBeats = randomPitchOutBeats2;
            }

            long pitchOutBeats = randomPitchOutBeats;

            // The needle is source time and is a whole number of blocks. Dividing by the pitch-out
            // factor gives the output time the next entry inherits as its pitch-in.
            double pitchOutNeedle = pitchOutBeats*endBpmMillis;
            double pitchOutMillis = pitchOutNeedle/pitchOutFactor;

            // The unpitched middle of the section. A negative value means the two pitch spans
            // overlap, which aborts preparation.
            double trackNormalMillis = trackMillis - pitchInNeedle - pitchOutNeedle;

            if (trackNormalMillis < 0.0)
            {
                throw new IllegalStateException("Invalid trackNormalMillis: " + trackNormalMillis +
                    ", trackMillis=" + trackMillis + ", pitchInNeedle=" + pitchInNeedle +
                    ", pitchOutNeedle=" + pitchOutNeedle);
            }

            // The sum equals trackMillis, in source time. Fades are limited to half of it.
            double trackPlayTime = pitchInNeedle + trackNormalMillis + pitchOutNeedle;
            double halfPlayTime = trackPlayTime/2.0;

            //adjust fading
            if (i == 0)
            {
                // The first entry fades in with the configured initial fade instead of an
                // inherited value.
                fadeInMillis = initFadeMillis;
            }

            if (fadeInMillis > halfPlayTime)
            {
                fadeInMillis = halfPlayTime;
            }

            // The fade-out spans the whole pitch-out, so the outgoing track fades over the same
            // time the next one pitches and fades in.
            double fadeOutMillis = pitchOutMillis;

            if (fadeOutMillis > pitchOutMillis)
            {
                fadeOutMillis = pitchOutMillis;
            }

            if ((i + 1) == num) //if last
            {
                // The last entry has no following track, so it ends with the configured final
                // fade.
                fadeOutMillis = finalFadeMillis;
            }

            if (fadeOutMillis > halfPlayTime)
            {
                fadeOutMillis = halfPlayTime;
            }

            entry.setPrevBpm(prevBpm);
            entry.setNextBpm(nextBpm);

            entry.setPitchInMillis(pitchInMillis);
            entry.setPitchInNeedle(pitchInNeedle);
            entry.setPitchOutMillis(pitchOutMillis);
            entry.setPitchOutNeedle(pitchOutNeedle);

            entry.setFadeInMillis(fadeInMillis);
            entry.setFadeOutMillis(fadeOutMillis);

            // Pitch-in is left out of the total because it plays over the previous entry's
            // pitch-out and is already counted there.
            totalMixTapeMillis += trackNormalMillis + pitchOutNeedle;
        }

        logger.info("Prepared " + num + " mix tape entries: total=" +
            Math.round(totalMixTapeMillis) + " ms.");

        return entryArray;
    }

    /**
     * Scans every marker. The first non-null marker of type 1 is returned at once, even after
     * other matches. Otherwise it returns the smallest position among type 9 markers, plus type 3
     * when useFirstCuePoint is set. Returns -1 when nothing matches.
     */
    protected double getStartTime(MediaMarker [] markers, boolean useFirstCuePoint)
    {
        double startTime = -1.0;

        int num = markers.length;

        for (int i = 0; i < num; i++)
        {
            MediaMarker marker = markers[i];

            if (marker != null)
            {
                int type = marker.getType();

                if (type == 1)
                {
                    return marker.getPosition();
                }
                else if ( (useFirstCuePoint && (type == 3)) ||
                     (type == 9) )
                {
                    double pos = marker.getPosition();

                    // The start time being below zero marks that no candidate has been seen yet,
                    // so the first match is always taken.
                    if ( (pos < startTime) || (startTime < 0.0) )
                    {
                        startTime = pos;
                    }
                }
            }
        }

        return startTime;
    }

    /**
     * Mirror of getStartTime: a type 2 marker is returned at once. Otherwise it returns the
     * largest position among type 9 markers, plus type 3 when useLastCuePoint is set. Returns -1
     * when nothing matches, since every accepted position replaces the -1 only if it is larger.
     */
    protected double getEndTime(MediaMarker [] markers, boolean useLastCuePoint)
    {
        double endTime = -1.0;

        int num = markers.length;

        for (int i = 0; i < num; i++)
        {
            MediaMarker marker = markers[i];

            if (marker != null)
            {
                int type = marker.getType();

                if (type == 2)
                {
                    return marker.getPosition();
                }
                else if ( (useLastCuePoint && (type == 3)) ||
                     (type == 9) )
                {
                    double pos = marker.getPosition();

                    if (pos > endTime)
                    {
                        endTime = pos;
                    }
                }
            }
        }

        return endTime;
    }

    /**
     * Expects entries in the form prepareMixTape returns. For each entry it builds a curve mapping
     * output time to source position and renders the play span into a buffer. It then writes the
     * overlap with the previous buffer's tail, followed by the solo part up to this entry's
     * pitch-out. Returns the number of sample values appended to targetModel.
     */
    @Override
    public long produceMixTape(
        MixTapeProducerEntry [] entries,
        MixTapeProducerOptions options,
        SampleModel targetModel)
    throws IOException, UnsupportedAudioFileException
    {
        // Reset on each call, so a producer can be reused, and a cancel issued before this call is
        // cleared.
        cancel = false;
        progress = 0.0;

        boolean normalizeTracks = options.isNormalizeTracks();

        String interpolation = options.getInterpolation();

        if (interpolation == null)
        {
            interpolation = "HermiteSpline";
        }

        // Fixed 10 s margins before and after the play span. They give the curve defined slopes at
        // both ends, but they are not exported because the exported line range begins at
        // leadInMillis.
        double leadInMillis = 10000.0;
        double leadOutMillis = 10000.0;

        float resampleRate = options.getResampleRate();

        int num = entries.length;

        logger.info("Mixing " + num + " entries using " +
            interpolation + " interpolation and resample rate " +
            resampleRate + " Hz.");

        float targetFrameRate = targetModel.getFrameRate();
        int targetChannels = targetModel.getChannels();

        long totalSamples = 0L;

        EditorLineConfig editorLineConfig = new EditorLineConfig();
        editorLineConfig.setPlaybackEnabled(true);
        editorLineConfig.setResampleRate(resampleRate);

        SampleModel prevAudioModel = null;
        int prevAudioModelSamples = 0;
        int prevAudioModelIndex  = 0;

        // Export block size of one second of frames, for example 44100 at 44.1 kHz.
        int bufferFrames = (int) targetFrameRate; //one second of frames

        for (int i = 0; i < num; i++)
        {
            // On cancel the loop stops before the next entry, but the tail of the last rendered
            // entry is still appended below.
            if (cancel)
            {
                break;
            }

            progress = ((double)i)/num;

            MixTapeProducerEntry entry = entries[i];

            double startTime = entry.getStartTime();
            double endTime = entry.getEndTime();

            double startBpm = entry.getStartBpm();
            double endBpm = entry.getEndBpm();
            double prevBpm = entry.getPrevBpm();

            // Same fallback as in prepareMixTape, so entries built elsewhere with missing
            // neighbour BPMs still get a usable slope.
            if (prevBpm <= 0.0)
            {
                prevBpm = startBpm;
            }

            double nextBpm = entry.getNextBpm();

            if (nextBpm <= 0.0)
            {
                nextBpm = endBpm;
            }

            double fadeInMillis = entry.getFadeInMillis();
            double fadeOutMillis = entry.getFadeOutMillis();

            double pitchInMillis = entry.getPitchInMillis();
            double pitchInNeedle = entry.getPitchInNeedle();

            double pitchOutMillis = entry.getPitchOutMillis();
            double pitchOutNeedle = entry.getPitchOutNeedle();

            // Source length of the unpitched middle. The play time adds the output lengths of both
            // pitch spans, so it can differ from the source section length.
            double normalMillis = (endTime - startTime) - pitchInNeedle - pitchOutNeedle;
            double playTime = pitchInMillis + normalMillis + pitchOutMillis;

            MediaEntry me = entry.getMediaEntry();
            Resource resource = me.getResource();

            //offset to adjacent entry BPM
            double startBpmMillis = millisPerBeat(startBpm);
            double endBpmMillis = millisPerBeat(endBpm);

            double prevBpmMillis = millisPerBeat(prevBpm);
            double nextBpmMillis = millisPerBeat(nextBpm);

            logger.info("Mixing entry #" + i +
                " -------------------------------------------------");

            logger.info("Mixing resource=" + resource + ", prevBpm=" +
                prevBpm + ", startBpm=" + startBpm + ", endBpm=" + endBpm +
                ", nextBpm=" + nextBpm);

            if (logger.isLoggable(Level.FINE))
            {
                logger.fine("Processing track: playTime=" + playTime +
                    ", startTime=" + startTime + ", endTime=" +
                    endTime + ", normalMillis=" + normalMillis);
            }

            // Collects timecode points (output offset, source position) and fader moves for one
            // entry. A new model is made per entry.
            DefaultScratchEditorModel scratchEditorModel =
                new DefaultScratchEditorModel();

//add lead in timecode...

            if (leadInMillis > MIN_TIME_OFFSET)
            {
                // Ratio of beat lengths, used so that before the start the source runs back at the
                // previous track's tempo relative to this track.
                double leadInTempo = startBpmMillis/prevBpmMillis;

                // Offsets double from 0.001 ms while below 5000 ms, giving 23 points that are
                // dense next to the start point. Source positions may go below startTime, even
                // below zero.
                double pt = MIN_TIME_OFFSET;
                double half = leadInMillis/2.0;

                while (pt < half)
                {
                    double o = leadInMillis - pt;
                    double v = startTime - pt*leadInTempo;

                    scratchEditorModel.putTimecodePoint(o, v);

                    pt *= 2.0;
                }
            }

            // Anchors output time leadInMillis to the section start.
            scratchEditorModel.putTimecodePoint(leadInMillis, startTime);

            if (logger.isLoggable(Level.FINE))
            {
                logger.fine("Playback start point: " + leadInMillis +
                    ", " + startTime);
            }

            //add pitch-in timecode...
            if (pitchInMillis > 0.0)
            {
                // End of the pitch-in span: output has advanced by pitchInMillis while the source
                // has advanced by pitchInNeedle.
                double o = leadInMillis + pitchInMillis;
                double v = startTime + pitchInNeedle;

                scratchEditorModel.putTimecodePoint(o, v);

                if (logger.isLoggable(Level.FINE))
                {
                    logger.fine("Pitch-In end point: " + o +
                        ", " + v);
                }
            }

            //add normal timecode...
            if (normalMillis > 0.0)
            {
                // Source and output advance one to one here. Points are placed at doubling
                // distances from both ends of the span, so the curve stays straight near both
                // boundaries whatever the interpolation.
                double pt = MIN_TIME_OFFSET;
                double half = normalMillis/2.0;

                while (pt < half)
                {
                    double o = leadInMillis + pitchInMillis + pt;
                    double v = startTime + pitchInNeedle + pt;

                    scratchEditorModel.putTimecodePoint(o, v);

                    o = leadInMillis + pitchInMillis + normalMillis - pt;
                    v = startTime + pitchInNeedle + normalMillis - pt;

                    scratchEditorModel.putTimecodePoint(o, v);

                    pt *= 2.0;
                }

                // Closing point of the normal span, which is also where the pitch-out begins.
                double o = leadInMillis + pitchInMillis + normalMillis;
                double v = startTime + pitchInNeedle + normalMillis;

                scratchEditorModel.putTimecodePoint(o, v);
            }

            if (pitchOutMillis > 0.0)
            {
                // End of the pitch-out. Output reaches lead-in plus play time just as the source
                // reaches endTime.
                double o = leadInMillis + playTime;
                double v = endTime;

                scratchEditorModel.putTimecodePoint(o, v);

                if (logger.isLoggable(Level.FINE))
                {
                    logger.fine("Pitch-Out start point: " + o +
                        ", " + v);
                }
            }

            //add lead-out timecode...
            if (leadOutMillis > MIN_TIME_OFFSET)
            {
                // Unlike the lead-in, this series runs up to the full lead-out length, continuing
                // at the next track's relative tempo.
                double leadOutTempo = endBpmMillis/nextBpmMillis;

                double pt = MIN_TIME_OFFSET;

                while (pt < leadOutMillis)
                {
                    double o = leadInMillis + playTime + pt;
                    double v = endTime + pt*leadOutTempo;

                    scratchEditorModel.putTimecodePoint(o, v);

                    pt *= 2.0;
                }
            }

            if (logger.isLoggable(Level.FINE))
            {
                logger.fine("leadInMillis=" + leadInMillis +
                    ", pitchInMillis=" + pitchInMillis +
                    ", normalMillis=" + normalMillis +
                    ", pitchOutMillis=" + pitchOutMillis +
                    ", leadOutMillis=" + leadOutMillis);
            }

            //add fade-in fader move...
            if (leadInMillis > MIN_TIME_OFFSET)
            {
                //add smooth fades...
                    scratchEditorModel.putFaderMove(MIN_TIME_OFFSET,
                        new DefaultFaderMove(MIN_TIME_OFFSET, 0.0F));

                    // The fader is set to 0.0 almost at once, then a move to level 1.0 using
                    // fadeInMillis is placed at the start of the play span.
                    scratchEditorModel.putFaderMove(leadInMillis,
                        new DefaultFaderMove(fadeInMillis, 1.0F));
            }
            else
            {
                scratchEditorModel.putFaderMove(MIN_TIME_OFFSET,
                    new DefaultFaderMove(fadeInMillis, 1.0F));
            }

            //add fade-out fader move...
            if (fadeOutMillis > 0.0)
            {
                // Placed so the fade-out move with fadeOutMillis is scheduled to end at the end of
                // the play span.
                double o = leadInMillis + playTime - fadeOutMillis;

                scratchEditorModel.putFaderMove(o,
                    new DefaultFaderMove(fadeOutMillis, 0.0F));
            }

            DefaultWaxEditorItem waxEditorItem =
                new DefaultWaxEditorItem(scratchEditorModel);

            waxEditorItem.setEditable(true);
            waxEditorItem.setAutoConnect(false);
            waxEditorItem.setStartTime(0.0);
            waxEditorItem.setStartValue(0.0);

            DefaultWaxEditorModel waxEditorModel = new DefaultWaxEditorModel();
            waxEditorModel.setName("MixTapeEntry#" + i);
            waxEditorModel.setEditable(true);
            waxEditorModel.setDefaultInterpolation(interpolation);

            waxEditorModel.addItem( waxEditorItem );

            // Each entry gets its own editor line bound to the entry's resource, with the single
            // wax model as its chunk. All lines share one config with playback enabled and the
            // chosen resample rate.
            EditorLine editorLine = waxLab.createEditorLine();

            editorLine.setName("MixTapeEntry#" + i);
            editorLine.setEditorLineConfig( editorLineConfig );

            editorLine.setScratchResource( resource, me );

            editorLine.getMutableChunkModel().addChunk( waxEditorModel );

            // Only the play span is exported; the lead-in and lead-out points shape the curve but
            // are not rendered.
            double lineStartTime = leadInMillis;

            double lineEndTime = lineStartTime + playTime;

            scratchEditorModel.checkConsistency();

            // One frame more than the play time covers. At 44100 Hz, 30000 ms gives 1323001
            // frames, or 2646002 doubles for two channels.
            long expectedFrames = 1L + (long)(playTime*targetFrameRate/1000.0);
            double [] tempArray = new double[ ((int)expectedFrames)*targetChannels ];

            SampleModel tempAudioModel = new DoubleArraySampleModel(
                targetChannels, targetFrameRate, tempArray, 0);

            // The line range is passed as milliseconds times 1e6. For a 10000 ms lead-in that is
            // 10^10, beyond int range, hence long.
            long lineOfs = (long)Math.floor(lineStartTime*1E06);
            long lineEnd = (long)Math.ceil(lineEndTime*1E06);

            long samples = waxLab.exportEditorLineToAudioModel(editorLine,
                lineOfs, lineEnd, bufferFrames, tempAudioModel);

            if (logger.isLoggable(Level.FINE))
            {
                logger.fine("Exported editor line: time=" +
                    playTime + ", samples=" + samples);
            }

            // Count of sample values in the buffer. The mixing below treats it as interleaved
            // across targetChannels.
            int tempSamples = (int) tempAudioModel.getSamples();

            // Scales the whole rendered track so its largest absolute value becomes 1. A peak of
            // 0.5 gives a factor of 2.
            if (normalizeTracks)
            {
                double min = 0.0;
                double max = 0.0;

                for (int k = 0; k < tempSamples; k++)
                {
                    double val = tempAudioModel.getDouble( k );

                    if (val < min)
                    {
                        min = val;
                    }
                    else if (val > max)
                    {
                        max = val;
                    }
                }

                // Min and max both start at zero, so the peak is never negative, and an all-zero
                // buffer keeps the factor at 1.
                double peak = Math.max(Math.abs(min), Math.abs(max));

                //silent tracks are left as they are
                double fact = (peak > 0.0) ? (1.0/peak) : 1.0;

                if (logger.isLoggable(Level.FINE))
                {
                    logger.fine("Normalizing track: factor=" + fact);
                }

                if (fact != 1.0)
                {
                    for (int k = 0; k < tempSamples; k++)
                    {
                        tempAudioModel.set(k, fact*tempAudioModel.getDouble(k));
                    }
                }
            }

            // Tail of the previous buffer past its pitch-out start, limited to this buffer's
            // length and cut to whole frames. It is zero for the first entry.
            int mixSamples = prevAudioModelSamples - prevAudioModelIndex;

            if (mixSamples > tempSamples)
            {
                mixSamples = tempSamples;
            }

            mixSamples = (mixSamples/targetChannels)*targetChannels;

            //now add the old & the new stuff together...
            if (mixSamples > 0)
            {
                // Overlapping samples are summed, not averaged. The fader moves set earlier bring
                // the outgoing track down and the incoming one up over this range.
                double [] mixArray = new double[ mixSamples ];

                for (int k = 0; k < mixSamples; k++)
                {
                    mixArray[k] = tempAudioModel.getDouble(k) +
                        prevAudioModel.getDouble(prevAudioModelIndex++);
                }

                targetModel.append(mixArray, 0, mixSamples);

                totalSamples += mixSamples;
            }

            // Sample index where this entry's pitch-out starts. At 44100 Hz in stereo, play time
            // 30000 and pitch-out 8000 give 2*970200 = 1940400.
            int tempIndex = targetChannels*((int)((playTime - pitchOutMillis)*targetFrameRate/1000.0));

            // The solo part must begin after the samples already mixed, so the index is never
            // below mixSamples.
            if (tempIndex < mixSamples)
            {
                tempIndex = mixSamples;
            }

            int normalSamples = tempIndex - mixSamples;

            if (normalSamples > 0)
            {
                double [] normArray = new double[ normalSamples ];

                tempAudioModel.get(mixSamples, normArray, 0, normalSamples);

                targetModel.append(normArray, 0, normalSamples);

                totalSamples += normalSamples;
            }

            //set old variables for the next iteration...
            prevAudioModel = tempAudioModel;
            prevAudioModelSamples = tempSamples;

            // The rest of this buffer, from its pitch-out start, waits to be mixed with the next
            // entry's beginning.
            prevAudioModelIndex = tempIndex;
        }

        //now handle remaining old stuff (just append it)...
        int restSamples = prevAudioModelSamples - prevAudioModelIndex;

        // With no following entry, the last pitch-out tail is written without mixing.
        if (restSamples > 0)
        {
            double [] restArray = new double[ restSamples ];

            prevAudioModel.get(prevAudioModelIndex, restArray, 0, restSamples);

            targetModel.append(restArray, 0, restSamples);

            totalSamples += restSamples;
        }

        // Set to 1.0 even when the loop ended early through cancel.
        progress = 1.0;
        return totalSamples;
    }

    /**
     * Beat length in milliseconds: 60000 divided by BPM, so 120 BPM gives 500 ms and 128 BPM gives
     * 468.75 ms.
     */
    private static double millisPerBeat(double bpm)
    {
        return (60000.0/bpm);
    }
}
