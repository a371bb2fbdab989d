package com.peltadex.model.impl;

import com.dravivik.util.Resource;
import com.dravivik.util.TimeUnit;
import com.dravivik.util.lock.LockFactory;
import com.dravivik.util.midi.MidiMeta;
import com.dravivik.util.midi.impl.DefaultMidiMeta;
import com.dravivik.util.midi.list.ListStateModel;
import com.dravivik.util.midi.list.ListTrackModel;
import com.dravivik.util.midi.model.Node;
import com.dravivik.util.midi.model.NodeConsumer;
import com.dravivik.util.midi.model.StateModelAccess;
import com.dravivik.util.midi.model.TrackModel;
import com.dravivik.util.midi.model.TrackModelAccess;
import com.dravivik.util.midi.model.TrackNode;
import com.dravivik.util.midi.tree.TreeStateModel;
import com.dravivik.util.midi.tree.TreeTrackModel;
import com.dravivik.util.time.MicrosecondsPerUnit;
import com.dravivik.util.time.UnitsPerSecond;
import com.peltadex.midi.common.MetaMidiMsg;
import com.peltadex.midi.common.ShortMidiMsg;
import com.peltadex.midi.common.SysexMidiMsg;
import com.peltadex.model.MidiModel;
import com.peltadex.model.MidiTrack;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiFileFormat;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * MIDI model utility methods.
 */
public class MidiModelUtil {

    /**
     * The logger for this class.
     */
    private static final Logger logger = Logger.getLogger(MidiModelUtil.class.getName());

    /**
     * The "*.mid" MIDI file extension.
     */
    public static final String MIDI_FILE_EXTENSION = ".mid";

    /**
     * The MIDI file header magic.
     */
    private static final byte[] MIDI_HEADER_MAGIC = "MThd".getBytes();

    /**
     * The 'all tracks' constant.
     */
    public static final int ALL_TRACKS = -1;

    /**
     * The default PPQ microseconds-per-beat.
     */
    public static final long DEFAULT_PPQ_MICROS_PER_BEAT = 500000L;

    /**
     * The list track model type.
     */
    public static final int MODEL_TYPE_LIST = 1;

    /**
     * The tree track model type.
     */
    public static final int MODEL_TYPE_TREE = 2;

    /**
     * The MIDI model utility instance.
     */
    private static MidiModelUtil INSTANCE;

    /**
     * Load a Track Model into a Track.
     */
    protected static class LoadTrackModelIntoTrack implements NodeConsumer {

        /**
         * The Track.
         */
        protected Track track;

        /**
         * The event count.
         */
        protected int total;

        /**
         * Construct a NodeConsumer to load a TrackModel into a Track.
         * 
         * @param track Track to put MIDI events into.
         */
        public LoadTrackModelIntoTrack(final Track track) {
            this.track = track;
        }

        /**
         * Consume the specified TrackNode from a TrackModel.
         * 
         * @param node The TrackNode to consume.
         * @return Continue processing all TrackNode?.
         */
        @Override
        public boolean consume(final Node node) {
            // Any Node that is not a TrackNode fails this cast with a ClassCastException.
            final TrackNode n = (TrackNode)node;
            // Nodes that newMessage cannot convert come back null and are skipped, so they are not
            // counted.
            final MidiMessage m = newMessage(n);
            if (m != null) {
                this.track.add(new MidiEvent(m, n.getTick()));
                total++;
            }
            // Always true, so the traversal never stops early, even after skipped nodes.
            return true;
        }

        /**
         * Return the event count for this Track.
         *
         * @return The event count for this Track.
         */
        public int getEventCount() {
            return total;
        }
    }

    /**
     * Construct a MidiModelUtil.
     */
    protected MidiModelUtil() { }

    /**
     * Return the MidiModelUtil instance to use.
     *
     * @return The MidiModelUtil instance to use.
     */
    public static final MidiModelUtil getInstance() {
        MidiModelUtil instance = INSTANCE;
        if (instance == null) {
            synchronized(MidiModelUtil.class) {
                // Checked again under the class lock so that racing callers that all saw null end
                // up with one instance.
                instance = INSTANCE;
                if (instance == null) {
                    instance = new MidiModelUtil();
                    INSTANCE = instance;
                }
            }
        }
        return instance;
    }

    /**
     * Returns a new TrackNode for the given MidiEvent.
     *
     * @param model The TrackModel to create the TrackNode with.
     * @param event The MidiEvent to create a TrackNode for.
     *
     * @return The TrackNode, or null if not possible.
     */
    public static TrackNode newNode(final TrackModel model, final MidiEvent event) {
        // A 2- or 3-byte message that is not a ShortMessage, such as the 3-byte end-of-track meta
        // FF 2F 00, falls through to the byte-array form below.
        final long tick = event.getTick();
        final MidiMessage msg = event.getMessage();
        final int len = msg.getLength();
        switch (len) {
            case 1: {
                // A 1-byte message is stored by status alone, whatever its message class.
                return model.newNode(tick, msg.getStatus());
            }
            case 2: {
                if (msg instanceof ShortMessage) {
                    final ShortMessage sm = (ShortMessage)msg;
                    return model.newNode(tick, sm.getStatus(), sm.getData1());
                }
            } break;
            case 3: {
                if (msg instanceof ShortMessage) {
                    final ShortMessage sm = (ShortMessage)msg;
                    return model.newNode(tick, sm.getStatus(), sm.getData1(), sm.getData2());
                }
            } break;
        }
        // The full message bytes are stored, status byte included at index 0, and len counts it.
        final byte[] data = msg.getMessage();
        return model.newNode(tick, msg.getStatus(), data, 0, len);
    }

    /**
     * Return a new MidiMessage for the given TrackNode.
     *
     * @param node TrackNode to convert into a MidiMessage.
     *
     * @return The MidiMessage, or null if not possible.
     */
    public static MidiMessage newMessage(final TrackNode node) {
        final int len = node.getLength();
        // Any node of length 1 to 3 becomes a ShortMidiMsg, except a 3-byte meta node (status 0xFF).
        switch (len) {
            case 1: {
                return new ShortMidiMsg(node.getStatus());
            }
            case 2: {
                return new ShortMidiMsg(node.getStatus(), node.getData1());
            }
            case 3: {
                if (node.getStatus() == 0xFF) {
                    final byte[] data = new byte[len];
                    node.read(0, data, 0, len);
                    return new MetaMidiMsg(data);
                }
                return new ShortMidiMsg(node.getStatus(), node.getData1(), node.getData2());
            }
            default: {
                // A zero or negative length gives no message.
                if (len < 1) {
                    return null;
                }
                // A longer node becomes a message only for status 0xF0 or 0xFF; any other status
                // yields null and the node is dropped by callers.
                switch (node.getStatus()) {
                    case 0xF0: {
                        final byte[] data = new byte[len];
                        // The node is copied from offset 0, so the status byte stored by newNode
                        // stays at the head of the data.
                        node.read(0, data, 0, len);
                        return new SysexMidiMsg(data);
                    }
                    case 0xFF: {
                        final byte[] data = new byte[len];
                        node.read(0, data, 0, len);
                        return new MetaMidiMsg(data);
                    }
                }
                return null;
            }
        }
    }

    /**
     * Test if the specified File is a MIDI file
     *
     * @param file The File to test.
     *
     * @return Is the File a MIDI file?
     */
    public static boolean isMidiFile(final File file) throws IOException {
        // Null, missing and non-regular paths return false without opening anything; opening and
        // reading can still throw IOException.
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            return false;
        }
        if (!file.isFile()) {
            return false;
        }
        final RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            raf.seek(0L);
            // A file shorter than the magic would make readFully throw EOFException, so it is
            // rejected first.
            if (raf.length() < MIDI_HEADER_MAGIC.length) {
                return false;
            }
            final byte[] magic = new byte[MIDI_HEADER_MAGIC.length];
            raf.readFully(magic);
            // Only the first four bytes are compared; the rest of the header is not checked.
            return Arrays.equals(magic, MIDI_HEADER_MAGIC);
        } finally {
            raf.close();
        }
    }

    /**
     * Compute the MIDI time-unit for the given MIDI sequence.
     *
     * @param sequence The MIDI sequence.
     *
     * @return The MIDI time-unit.
     */
    public TimeUnit computeMidiTimeUnit(final Sequence sequence) {
        final float divisionType = sequence.getDivisionType();
        final int resolution = sequence.getResolution();
        return computeMidiTimeUnit(divisionType, resolution);
    }

    /**
     * Compute the MIDI time-unit for the given MIDI file format.
     *
     * @param fileFormat The MIDI file format.
     *
     * @return The MIDI time-unit.
     */
    public TimeUnit computeMidiTimeUnit(final MidiFileFormat fileFormat) {
        final float divisionType = fileFormat.getDivisionType();
        final int resolution = fileFormat.getResolution();
        return computeMidiTimeUnit(divisionType, resolution);
    }

    /**
     * Compute the MIDI time-unit for the given MIDI file format.
     *
     * @param divisionType The MIDI file format division type.
     * @param resolution The MIDI file format resolution.
     *
     * @return The MIDI time-unit.
     */
    public TimeUnit computeMidiTimeUnit(final float divisionType, final int resolution) {
        // Tempo meta events are not consulted; every PPQ sequence gets the fixed default tempo.
        if (divisionType == Sequence.PPQ) {
            // PPQ timing format:
            //      ticks-per-beat: ticksPerBeat = resolution
            //      micros-per-beat: the default microsPerBeat is used
            //      micros-per-tick: microsPerTick = microsPerBeat / ticksPerBeat
            final int ticksPerBeat = resolution;
            // default is 500000 (120 beats-per-minute => 0.5 seconds-per-beat)
            final double microsPerBeat = DEFAULT_PPQ_MICROS_PER_BEAT;
            // For resolution 480: 500000 / 480 ≈ 1041.67 microseconds per tick. The division is in
            // double, so a resolution of 0 gives Infinity rather than an exception.
            final double microsPerTick = microsPerBeat / ticksPerBeat;
            return new MicrosecondsPerUnit(microsPerTick);
        } else {
            // SMPTE timing format:
            //      the division type is the frames-per-second
            //      ticks-per-frame: ticksPerFrame = resolution
            final float framesPerSecond = divisionType;
            final int ticksPerFrame = resolution;
            // For 25 frames per second and 40 ticks per frame: 25 * 40 = 1000 ticks per second.
            final double ticksPerSecond = framesPerSecond * ticksPerFrame;
            return new UnitsPerSecond(ticksPerSecond);
        }
    }

    /**
     * Create a MidiModel from empty.
     *
     * @param secondsPerState TrackModel seconds per State (approx).
     * @param modelType The track model type.
     * @param initCapacity The initial number of nodes to reserve space for.
     * @param timeUnit TrackModel time-units.
     * @param lockFactory Factory to create a Read/Write lock.
     * @param fair Specify a FAIR lock?
     *
     * @return The new MidiModel.
     */
    public MidiModel createMidiModel(
        final double secondsPerState,
        final int modelType,
        final int initCapacity,
        final TimeUnit timeUnit,
        final LockFactory lockFactory,
        final boolean fair)
    {
        // The track model must exist first because the state model is attached to it.
        final TrackModelAccess trackModel =
            createTrackModel(modelType, initCapacity);
        // This is null when secondsPerState is not positive, and the model is then built without a
        // state model.
        final StateModelAccess stateModel =
            createStateModel(trackModel, modelType,
                timeUnit, secondsPerState);
        final DefaultMidiModel midiModel = new DefaultMidiModel(
            trackModel, stateModel, timeUnit, lockFactory, fair);
        return midiModel;
    }

    /**
     * Create an uninitialized TrackModel to use in a MidiModel.
     *
     * @param modelType The track model type.
     * @param initCapacity The initial number of nodes to reserve space for.
     *
     * @return The new TrackModel.
     */
    public TrackModelAccess createTrackModel(final int modelType, final int initCapacity) {
        return switch (modelType) {
            // The list model gets at least 32 slots; the tree model ignores initCapacity.
            case MODEL_TYPE_LIST -> new ListTrackModel(Math.max(initCapacity, 32));
            case MODEL_TYPE_TREE -> new TreeTrackModel();
            default -> throw new IllegalArgumentException("Invalid track model type: " + modelType);
        };
    }

    /**
     * Create a MidiTrackModel State-Model.
     *
     * @param trackModel The TrackModel to attach.
     * @param modelType The track model type.
     * @param timeUnit TrackModel time-units.
     * @param secondsPerState TrackModel seconds per State (approx).
     *
     * @return The new MidiTrackModel StateModel, or null if secondsPerState is not positive.
     */
    public StateModelAccess createStateModel(final TrackModel trackModel,
        final int modelType, final TimeUnit timeUnit, final double secondsPerState)
    {
        // Zero or negative seconds means no state model at all.
        if (secondsPerState <= 0.0) {
            return null;
        }
        final double tickRate = timeUnit.unitsPerSecond();
        // The product is truncated. For 0.5 seconds at 1000 ticks per second it is 500 ticks per
        // state; anything under one tick is raised to 1.
        long ticksPerState = (long)(secondsPerState * tickRate);
        if (ticksPerState < 1L) {
            ticksPerState = 1L;
        }
        return switch (modelType) {
            case MODEL_TYPE_TREE -> new TreeStateModel(trackModel, ticksPerState);
            case MODEL_TYPE_LIST -> {
                int initCapacity = -1; // unknown
                // A freshly created, empty track model has no first or last node, so the capacity
                // falls back to 8.
                final TrackNode firstNode = (TrackNode)trackModel.getFirst();
                final TrackNode lastNode = (TrackNode)trackModel.getLast();
                if (firstNode != null && lastNode != null) {
                    final long firstTick = firstNode.getTick();
                    final long lastTick = lastNode.getTick();
                    // For ticks 0 to 9999 the span is 10000, and with 500 ticks per state the
                    // capacity is 20.
                    final long ticks = (lastTick - firstTick) + 1L;
                    // A span that wraps past Long.MAX_VALUE turns negative and leaves the capacity
                    // at the default.
                    if (ticks > 0L) {
                        initCapacity = (int)(ticks / ticksPerState);
                    }
                }
                if (initCapacity < 8) {
                    initCapacity = 8;
                }
                yield new ListStateModel(trackModel, ticksPerState, initCapacity);
            }
            default -> throw new IllegalArgumentException("Invalid track model type: " + modelType);
        };
    }

    /**
     * Populate a TrackModel with MidiNodes from a MidiTrack.
     *
     * @param track The Track to load into a TrackModel.
     * @param model The TrackModel to add TrackNodes into.
     *
     * @return The number of TrackNodes added into the TrackModel.
     */
    public int loadTrackIntoTrackModel(final Track track, final TrackModel model) {
        final int num = track.size();
        // An empty track returns 0 without calling addNodes.
        if (num < 1) {
            return 0;
        }
        final List nodes = new ArrayList(num);
        for (int i = 0; i < num; i++) {
            final TrackNode node = newNode(model, track.get(i));
            if (node != null) {
                nodes.add(node);
            }
        }
        // All nodes go in with one call over the full tick range, and the count returned is what
        // addNodes reports.
        return model.addNodes(Long.MIN_VALUE, Long.MAX_VALUE, nodes);
    }

    /**
     * Populate a MidiTrack with MidiNodes from a MidiModel.
     *
     * @param model The model to load into a Track.
     * @param track The Track to add MidiEvents into.
     *
     * @return The number of MidiEvents added into the Track.
     */
    public int loadTrackModelIntoTrack(final TrackModel model, final Track track) {
        final LoadTrackModelIntoTrack dst = new LoadTrackModelIntoTrack(track);
        final long off = Long.MIN_VALUE;
        final long end = Long.MAX_VALUE;
        // The whole tick range is visited, so every node is offered to the consumer.
        model.getNodes(off, end, dst);
        return dst.getEventCount();
    }

    /**
     * Read a MIDI Sequence from an InputStream.
     *
     * @param stream The stream to read from.
     *
     * @return The MIDI Sequence.
     */
    public Sequence readSequence(final InputStream stream) throws Exception {
        return MidiSystem.getSequence(stream);
    }

    /**
     * Write a MIDI Sequence into an OutputStream.
     *
     * @param sequence The MIDI sequence to write.
     * @param fileType The file format.
     * @param stream The stream to write into.
     *
     * @return The number of bytes written.
     */
    public int writeSequence(final Sequence sequence,
        final int fileType, final OutputStream stream)
        throws Exception
    {
        return MidiSystem.write(sequence, fileType, stream);
    }

    /**
     * Write a MIDI Sequence into an OutputStream.
     *
     * @param sequence The MIDI sequence to write.
     * @param fileFormat The file format.
     * @param stream The stream to write into.
     *
     * @return The number of bytes written.
     */
    public int writeSequence(final Sequence sequence,
        final MidiFileFormat fileFormat,
        final OutputStream stream)
        throws Exception
    {
        final int fileType = fileFormat.getType();
        return writeSequence(sequence, fileType, stream);
    }

    /**
     * Read a MIDI sequence from the specified Resource and return the MIDI Tracks.
     *
     * @param resource Resource to read Midi-Tracks from.
     * @param trackIds The Track IDs to load (null = all).
     *
     * @return The MIDI Tracks (an empty array if none found in the sequence).
     */
    public MidiTrack[] readMidiTracks(final Resource resource, final String[] trackIds) throws Exception {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Reading Midi-Tracks: resource=" + resource);
        }
        // The stream is opened here and closed in the finally block, even when parsing throws.
        final InputStream stream = resource.createInputStream();
        final Sequence sequence;
        try {
            sequence = readSequence(stream);
        } finally {
            //we HAVE to close the stream ourselves!!!
            stream.close();
        }
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Midi-Sequence: " + sequence);
        }
        final TimeUnit timeUnit = computeMidiTimeUnit(sequence);
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Midi-TimeUnit: " + timeUnit);
        }
        final Track[] tracks = sequence.getTracks();
        // A null track array is treated as no tracks.
        final int numTracks = (tracks == null) ? 0 : tracks.length;
        final List midiTrackList = new ArrayList(numTracks);
        final Map midiTrackMap = new HashMap(numTracks);
        for (int i = 0; i < numTracks; i++) {
            final Track track = tracks[i];
            // The trackIds are the zero-based indexes into the Sequences (sorted-array) of tracks.
            final String trackId = String.valueOf(i);
            if (trackIds != null) {
                // Skip tracks NOT specified (inefficient).
                boolean wanted = false;
                // A linear scan per track, so the cost is tracks times requested ids.
                for (int k = 0; k < trackIds.length; k++) {
                    if (trackId.equals(trackIds[k])) {
                        wanted = true;
                        break;
                    }
                }
                if (!wanted) {
                    // skip track
                    continue;
                }
            }
            String trackName = null;
            final int numEvents = track.size();
            for (int k = 0; k < numEvents; k++) {
                final MidiEvent event = track.get(k);
                if (event == null) {
                    // Bad: no event?
                    continue;
                }
                final MidiMessage msg = event.getMessage();
                if (msg == null) {
                    // Bad: no message?
                    continue;
                }
                if (!(msg instanceof MetaMessage)) {
                    // Not a meta-message
                    continue;
                }
                final MetaMessage metaMsg = (MetaMessage)msg;
                final MidiMeta midiMeta = DefaultMidiMeta.parseMidiMeta(metaMsg);
                if (midiMeta == null) {
                    // Unknown meta-type
                    continue;
                }
                if (!(midiMeta instanceof MidiMeta.SequenceName)) {
                    // Not sequence-name meta
                    continue;
                }
                // Only the first sequence-name meta that is not blank after trimming is kept; a
                // blank one resets to null so a later one can still win.
                if (trackName == null) {
                    // Found first sequence-name meta
                    trackName = ((MidiMeta.SequenceName)midiMeta).getText();
                    // trim whitespace, etc.
                    if (trackName != null) {
                        trackName = trackName.trim();
                        if (trackName.length() < 1) {
                            trackName = null;
                        }
                    }
                }
            }
            if (trackName == null) {
                // default name (track-id)
                trackName = "Track #" + trackId;
            }
            // The actual brand new track.
            final DefaultMidiTrack midiTrack =
                new DefaultMidiTrack(resource, trackId, trackName,
                    timeUnit, track);
            // Add the MIDI Track.
            midiTrackList.add(midiTrack);
            midiTrackMap.put(trackId, midiTrack);
        }
        // The result follows the order of trackIds. Repeated ids repeat the track, and an id with
        // no track adds a null entry. For example, {"2","0","9"} over three tracks gives [track 2,
        // track 0, null].
        if (trackIds != null) {
            // Populate the MIDI Tracks list in the order of the 'trackIds'
            midiTrackList.clear();
            for (int i = 0; i < trackIds.length; i++) {
                final String trackId = trackIds[i];
                final MidiTrack midiTrack = (MidiTrack)midiTrackMap.get(trackId);
                midiTrackList.add(midiTrack);
            }
        }
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Loaded Midi-Tracks: " + midiTrackList);
        }
        // The returned MIDI Tracks.
        final MidiTrack[] midiTracks = (MidiTrack[])midiTrackList.toArray(new MidiTrack[midiTrackList.size()]);
        // Return the MIDI Sequence Tracks!!!
        return midiTracks;
    }

    /**
     * Create a MidiModel from the merge of the specified MidiTracks.
     *
     * @param midiTracks The MidiTracks to add into the model.
     * @param secondsPerState TrackModel seconds per State (approx).
     * @param modelType The track model type.
     * @param initCapacity The initial number of nodes to reserve space for.
     * @param timeUnit TrackModel time-units.
     * @param lockFactory Factory to create a Read/Write lock.
     * @param fair Specify a FAIR lock.
     * 
     * @return The new MidiModel, or null if no MidiTracks are given.
     */
    public MidiModel createMidiModel(final MidiTrack[] midiTracks,
        final double secondsPerState,
        final int modelType,
        final int initCapacity,
        final TimeUnit timeUnit,
        final LockFactory lockFactory,
        final boolean fair)
        throws Exception
    {
        // A null array throws NullPointerException here.
        if (midiTracks.length < 1) {
            return null;
        }
        if (midiTracks.length == 1) {
            // Optimization if there is ONLY one MidiTrack
            // to convert/copy from a MidiTrack into a MidiModel.
            final MidiTrack midiTrack = midiTracks[0];
            if (midiTrack != null && midiTrack instanceof DefaultMidiTrack) {
                // The generic (default) MidiModelTrack implementation.
                final DefaultMidiTrack defTrack = (DefaultMidiTrack)midiTrack;
                final MidiModel midiModel = defTrack.getMidiModel();
                if (midiModel != null) {
                    // Optimization of creating a new MidiModel by using an
                    // "existing" MidiModel from the MidiTrack.
                    //
                    // WARNING: This removes the MidiModel from the MidiTrack!
                    defTrack.setMidiModel(null);
                    defTrack.dispose();
                    // Done.
                    return midiModel;
                }
            }
        }
        // Tracks the normal return, so the finally block closes the new model only when an
        // exception escaped.
        boolean success = false;
        final MidiModel midiModel =
            createMidiModel(secondsPerState, modelType,
                initCapacity, timeUnit,
                lockFactory, fair);
        try {
            Resource resource = null;
            String[] trackIds = new String[midiTracks.length];
            int trackIdCount = 0;
            long totalEventCount = 0L;
            for (int i = 0; i < midiTracks.length; i++) {
                final MidiTrack midiTrack = midiTracks[i];
                // Skipped tracks add no events and no id. If every track is skipped, the result is
                // an empty model with no ids and a null resource.
                if (midiTrack == null || !(midiTrack instanceof DefaultMidiTrack)) {
                    continue; // skip (bad) MidiTrack
                }
                // The generic (default) MidiModelTrack implementation.
                final DefaultMidiTrack defTrack = (DefaultMidiTrack)midiTrack;
                final Track track = defTrack.getTrack();
                if (track == null) {
                    continue; // skip (bad) MidiTrack
                }
                final TimeUnit trackUnit = defTrack.getTimeUnit();
                if (trackUnit == null) {
                    continue; // skip (bad) MidiTrack (no event time-unit)
                }
                int trackInitCapacity = 32; // Reasonable default.
                final long eventCount = defTrack.getEventCount();
                // Event counts from 33 up to Integer.MAX_VALUE size the copy exactly; any other
                // count keeps 32.
                if (eventCount > trackInitCapacity && eventCount <= Integer.MAX_VALUE) {
                    trackInitCapacity = (int)eventCount;
                }
                // Make a copy of the Track into its own TrackModel.
                final TrackModel trackModel =
                    new ListTrackModel(trackInitCapacity);
                // Each track is first copied into its own list model so it can be merged along
                // with that track's own time unit.
                loadTrackIntoTrackModel(track, trackModel);
                // The resource is taken from the first usable track only.
                if (resource == null) {
                    resource = defTrack.getResource();
                }
                final String trackId = defTrack.getTrackId();
                if (trackId != null) {
                    trackIds[trackIdCount++] = trackId;
                }
                // Merge this entire Track into all the rest!!!
                final int mergedCount =
                    midiModel.mergeMidiModel(0L, Long.MAX_VALUE,
                        trackModel, trackUnit,
                        0L, Long.MAX_VALUE);
                // Non-positive merge results are not added to the total.
                if (mergedCount > 0) {
                    totalEventCount += mergedCount;
                }
                // Cleanup the Midi Track (optimize memory usage).
                defTrack.setTrack(null);
                defTrack.dispose();
            }
            // This cast relies on the model built by createMidiModel also being a TrackModel.
            final TrackModel trackModel = (TrackModel)midiModel;
            final int nodeCount = trackModel.getNodeCount();
            // A mismatch is only logged; the model is still returned.
            if (nodeCount != totalEventCount) {
                // ??BAD??
                logger.warning("Unexpected number of MIDI messages: " + nodeCount + " != " + totalEventCount);
            }
            midiModel.setResource(resource);
            // The array is shrunk to the ids actually collected; for three tracks with one
            // skipped, the length goes from 3 to 2.
            if (trackIdCount < trackIds.length) {
                final String[] arr = new String[trackIdCount];
                System.arraycopy(trackIds, 0, arr, 0, trackIdCount);
                trackIds = arr; // save memory
            }
            midiModel.setTrackIds(trackIds);
            success = true;
            // The returned Midi Model
            return midiModel;
        } finally {
            if (!success) {
                midiModel.close();
            }
        }
    }
}
