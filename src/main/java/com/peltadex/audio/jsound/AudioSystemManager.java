/*
 * Discovers the Java Sound mixers on the system and opens or closes mixers and data lines on them,
 * through one lazily created shared instance. refreshJSoundMixerProperties walks each mixer
 * reported by AudioSystem, records each TargetDataLine as an input line and each SourceDataLine as
 * an output line with its format and buffer size, and caches the result; getJSoundMixerProperties
 * serves that cache, filling it on first use. The open and close methods work in pairs: a
 * Line.Info from the cached properties is passed with its Mixer to openTargetDataLine or
 * openSourceDataLine, and the returned line later goes to the matching close method. All instance
 * methods synchronize on the shared instance, so discovery and line opening do not overlap.
 */
package com.peltadex.audio.jsound;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

public class AudioSystemManager {

    private final static Logger logger = Logger.getLogger(AudioSystemManager.class.getName());

    /**
     * Created on the first getInstance call and not replaced afterwards.
     */
    private static AudioSystemManager INSTANCE;

    /**
     * Raw list of JSoundMixerProperties, null until the first refresh; a refresh replaces the
     * whole list rather than editing it.
     */
    private List mixerProps;                    // JSoundMixerProperties

    protected AudioSystemManager() {
    }

    /**
     * The first null check skips the class lock once the instance exists; the second, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static AudioSystemManager getInstance() {
        if (INSTANCE == null) {
            synchronized(AudioSystemManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = createInstance();
                }
            }
        }
        return INSTANCE;
    }

    private static AudioSystemManager createInstance() {
        return new AudioSystemManager();
    }

    /**
     * Fills the cache on the first call, then copies the list into a new array on each call, so
     * callers may reorder or overwrite entries of the returned array without touching the cache.
     */
    public synchronized JSoundMixerProperties[] getJSoundMixerProperties() {
        if (mixerProps == null)
            refreshJSoundMixerProperties();
        return (JSoundMixerProperties[]) mixerProps.toArray(new JSoundMixerProperties[mixerProps.size()]);
    }

    /**
     * Builds the new list aside and assigns it to the field only at the end, so a mixer that fails
     * while being probed is simply missing from the new list.
     */
    public synchronized void refreshJSoundMixerProperties() {
        LinkedList newProps = new LinkedList();
        Mixer.Info[] mixerInfos = AudioSystem.getMixerInfo();
        if (logger.isLoggable(Level.FINE))
            logger.fine("Number of available audio mixers: " + mixerInfos.length);
        // An exception while probing one mixer is logged at SEVERE and that mixer is left out; the
        // remaining mixers are still probed.
        for (int i = 0; i < mixerInfos.length; i++) {
            Mixer.Info mixerInfo = mixerInfos[i];
            try {
                String mixerName = mixerInfo.getName();
                if (logger.isLoggable(Level.FINE))
                    logger.fine("Audio mixer #" + i + ": name=" + mixerName
                                + ", version=" + mixerInfo.getVersion()
                                + ", vendor=" + mixerInfo.getVendor()
                                + ", description=" + mixerInfo.getDescription());
                // This local shadows the field of the same name: inside the loop it means one
                // mixer's properties, while the assignment after the loop writes the field.
                JSoundMixerProperties mixerProps = new JSoundMixerProperties(mixerName, mixerInfo);
                Mixer mixer = AudioSystem.getMixer(mixerInfo);
                LinkedList inputLineProps = new LinkedList();
                Line.Info[] infos = mixer.getTargetLineInfo();
                // Only infos whose line class is a TargetDataLine are kept, so other target line
                // types are skipped; a line that cannot be obtained is logged and skipped without
                // dropping the mixer.
                for (int k = 0; k < infos.length; k++) {
                    Line.Info lineInfo = infos[k];
                    Class lineClass = lineInfo.getLineClass();
                    if ((lineClass != null) && TargetDataLine.class.isAssignableFrom(lineClass)) {
                        // Each line takes the mixer's name, so all lines of one mixer share a name
                        // and are told apart by their Line.Info.
                        String lineName = mixerName;
                        try {
                            // getLine only obtains the line object; nothing here opens it, so the
                            // format and buffer size read below are whatever the unopened line
                            // reports.
                            Line line = mixer.getLine(lineInfo);
                            if ((line != null) && (line instanceof TargetDataLine)) {
                                TargetDataLine targetLine = (TargetDataLine) line;
                                AudioFormat audioFormat = targetLine.getFormat();
                                int bufferSize = targetLine.getBufferSize();
                                JSoundLineProperties lineProps =
                                    new JSoundLineProperties(mixerProps, lineName, lineInfo, audioFormat, bufferSize);
                                inputLineProps.add(lineProps);
                            }
                        } catch(Exception e) {
                            logger.log(Level.SEVERE, e.getMessage(), e);
                        }
                    }
                }
                LinkedList outputLineProps = new LinkedList();
                infos = mixer.getSourceLineInfo();
                // Same filtering as the input loop, but keeping SourceDataLine infos, which become
                // the mixer's output lines.
                for (int k = 0; k < infos.length; k++) {
                    Line.Info lineInfo = infos[k];
                    Class lineClass = lineInfo.getLineClass();
                    if ((lineClass != null) && SourceDataLine.class.isAssignableFrom(lineClass)) {
                        String lineName = mixerName;
                        try {
                            Line line = mixer.getLine(lineInfo);
                            if ((line != null) && (line instanceof SourceDataLine)) {
                                SourceDataLine sourceLine = (SourceDataLine) line;
                                AudioFormat audioFormat = sourceLine.getFormat();
                                int bufferSize = sourceLine.getBufferSize();
                                JSoundLineProperties lineProps =
                                    new JSoundLineProperties(mixerProps, lineName, lineInfo, audioFormat, bufferSize);
                                outputLineProps.add(lineProps);
                            }
                        } catch(Exception e) {
                            logger.log(Level.SEVERE, e.getMessage(), e);
                        }
                    }
                }
                // A mixer with no matching lines still gets empty arrays, not null.
                JSoundLineProperties[] inputArray =
                    (JSoundLineProperties[]) inputLineProps.toArray(new JSoundLineProperties[inputLineProps.size()]);
                JSoundLineProperties[] outputArray =
                    (JSoundLineProperties[]) outputLineProps.toArray(new JSoundLineProperties[outputLineProps.size()]);
                if (logger.isLoggable(Level.FINER)) {
                    logger.finer(" - Mixer lines: inputs=" + inputArray.length
                                 + ", outputs=" + outputArray.length);
                    // input lines
                    for (int k = 0; k < inputArray.length; k++) {
                        JSoundLineProperties lineProps = inputArray[k];
                        logger.finer(" <- Input line #" + k
                                     + ": name=" + lineProps.getLineName()
                                     + ", audioFormat=" + lineProps.getAudioFormat()
                                     + ", bufferSize=" + lineProps.getBufferSize());
                    }
                    // output lines
                    for (int k = 0; k < outputArray.length; k++) {
                        JSoundLineProperties lineProps = outputArray[k];
                        logger.finer(" -> Output line #" + k
                                     + ": name=" + lineProps.getLineName()
                                     + ", audioFormat=" + lineProps.getAudioFormat()
                                     + ", bufferSize=" + lineProps.getBufferSize());
                    }
                }
                // The mixer is added only after both line arrays are set, so every entry in the
                // cache has its lines filled in.
                mixerProps.setInputLines(inputArray);
                mixerProps.setOutputLines(outputArray);
                newProps.add(mixerProps);
            } catch(Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
        mixerProps = newProps;
    }

    /**
     * Returns the mixer already opened; the caller should hand it back to closeMixer. A null from
     * getMixer is returned without opening anything.
     */
    public synchronized Mixer openMixer(Mixer.Info mixerInfo) throws javax.sound.sampled.LineUnavailableException {
        if (logger.isLoggable(Level.FINER))
            logger.finer("Loading JSound mixer: " + mixerInfo);
        Mixer mixer = AudioSystem.getMixer(mixerInfo);
        if (mixer != null)
            mixer.open();
        if (logger.isLoggable(Level.FINER))
            logger.finer("Loaded JSound mixer: " + mixerInfo + " => " + mixer);
        return mixer;
    }

    public synchronized void closeMixer(Mixer mixer) {
        if (logger.isLoggable(Level.FINER))
            logger.finer("Closing JSound mixer: " + mixer);
        // The mixer must not be null; it is closed without checking whether it is open.
        mixer.close();
        if (logger.isLoggable(Level.FINER))
            logger.finer("Closed JSound mixer: " + mixer);
    }

    /**
     * Asks the mixer for the line described by lineInfo and opens it with as much of the requested
     * setup as is given. Example: a format with bufferSize 0 opens with that format and the
     * default buffer size, while a null format ignores bufferSize and opens with the line's
     * default format.
     */
    public synchronized TargetDataLine openTargetDataLine(Mixer mixer, Line.Info lineInfo,
                                                          AudioFormat audioFormat, int bufferSize) throws javax.sound.sampled.LineUnavailableException {
        if (logger.isLoggable(Level.FINER))
            logger.finer("Opening TargetDataLine: mixer=" + mixer.getMixerInfo() + ", line=" + lineInfo);
        // A null line returns null before any logging; if lineInfo describes another line type,
        // the cast to TargetDataLine throws ClassCastException.
        Line line = (Line) mixer.getLine(lineInfo);
        if (line == null)
            return null;
        TargetDataLine target = (TargetDataLine) line;
        if (target != null) {
            if (audioFormat == null)
                target.open();
            else if (bufferSize < 1)
                target.open(audioFormat);
            else
                target.open(audioFormat, bufferSize);
        }
        if (logger.isLoggable(Level.FINER))
            logger.finer("Opened TargetDataLine: line=" + target
                         + ", format=" + target.getFormat() + ", bufferSize=" + target.getBufferSize());
        return target;
    }

    /**
     * Stops an active line before closing it and checks each state first, so a call on a line that
     * is already stopped or closed only logs. The line must not be null.
     */
    public synchronized void closeTargetDataLine(TargetDataLine line) {
        if (logger.isLoggable(Level.FINER))
            logger.finer("Closing TargetDataLine: " + line);
        if (line.isActive())
            line.stop();
        if (line.isOpen())
            line.close();
        if (logger.isLoggable(Level.FINER))
            logger.finer("Closed TargetDataLine: " + line);
    }

    /**
     * Same steps as openTargetDataLine for a playback line: a null format opens with defaults,
     * bufferSize below 1 keeps the default buffer size, otherwise both are applied.
     */
    public synchronized SourceDataLine openSourceDataLine(Mixer mixer, Line.Info lineInfo,
                                                          AudioFormat audioFormat, int bufferSize) throws javax.sound.sampled.LineUnavailableException {
        if (logger.isLoggable(Level.FINER))
            logger.finer("Opening SourceDataLine: mixer=" + mixer.getMixerInfo() + ", line=" + lineInfo);
        Line line = (Line) mixer.getLine(lineInfo);
        if (line == null)
            return null;
        SourceDataLine source = (SourceDataLine) line;
        if (source != null) {
            if (audioFormat == null)
                source.open();
            else if (bufferSize < 1)
                source.open(audioFormat);
            else
                source.open(audioFormat, bufferSize);
        }
        if (logger.isLoggable(Level.FINER))
            logger.finer("Opened SourceDataLine: line=" + source
                         + ", format=" + source.getFormat() + ", bufferSize=" + source.getBufferSize());
        return source;
    }

    /**
     * Skips stop or close when it does not apply, so a second call on the same line only logs; the
     * line must not be null.
     */
    public synchronized void closeSourceDataLine(SourceDataLine line) {
        if (logger.isLoggable(Level.FINER))
            logger.finer("Closing SourceDataLine: " + line);
        if (line.isActive())
            line.stop();
        if (line.isOpen())
            line.close();
        if (logger.isLoggable(Level.FINER))
            logger.finer("Closed SourceDataLine: " + line);
    }
}
