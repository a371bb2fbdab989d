package com.peltadex.model.view;

import com.dravivik.util.midi.model.MidiNode;
import com.dravivik.util.midi.model.MidiState;
import com.dravivik.util.midi.model.Model;
import com.dravivik.util.midi.model.Node;
import com.dravivik.util.midi.model.NodeConsumer;
import com.dravivik.util.midi.model.StateModel;
import com.dravivik.util.midi.model.StateNode;
import com.peltadex.model.LineChunk;
import com.peltadex.model.LineModel;
import com.peltadex.model.LineUtil;
import com.peltadex.model.MidiModel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A basic MIDI chunk renderer.<br>
 * Notes are painted as filled rectangles (optionally with a thin line of the
 * note-on color at their start), controller values as polylines, program
 * changes, system exclusive, song position pointer, song select, tune
 * request, start, continue and stop events as lines, and channel pressure and
 * pitch bend as small squares. All colors are taken from a MidiColorPalette;
 * events without a color are not painted.<br>
 * The control line smoothing, the control inactivity limit and the minimum
 * note size can be changed; the protected methods can be overridden to change
 * the graphical output.
 */
public class SimpleMidiChunkRenderer implements MidiChunkRenderer
{
	protected static class NoteInfo
	{
		protected NoteInfo prev;
		protected NoteInfo next;
		protected int channel;
		protected int note;
		protected int value;
		protected long tick;
	}

	protected static class CtrlInfo
	{
		protected CtrlInfo prev;
		protected CtrlInfo next;
		protected int channel;
		protected int control;
		protected Color color;
		protected int cnt;
		protected int max;
		protected long[] ticks;
		protected byte[] values;

	}

	protected void addChange(CtrlInfo ctrl, long tick, byte value)
	{
		// A control keeps one starting state before the visible range. Earlier states, and states
		// older than the inactivity limit, overwrite slot 0 instead of being appended, so the
		// polyline starts at the latest value still in effect.
		int cnt = ctrl.cnt;
		if (cnt == 1) {
			if (tick < ofs) {
				ctrl.ticks[0] = tick;
				ctrl.values[0] = value;
				return; // don't add more than one state before ofs
			}
			if (maxControlInactiveTicks > 0
					&& tick - ctrl.ticks[0] > maxControlInactiveTicks) {
				ctrl.ticks[0] = tick;
				ctrl.values[0] = value;
				return; // replace a state that is too old
			}
		}
		if (cnt >= ctrl.max) {
			// adapt capacity
			int min = cnt < 1 ? CTRL_INIT_CAPACITY : (cnt << 1);
			long[] newTcks = new long[min];
			byte[] newVals = new byte[min];
			if (cnt > 0) {
				System.arraycopy(ctrl.ticks, 0, newTcks, 0, cnt);
				System.arraycopy(ctrl.values, 0, newVals, 0, cnt);
			}
			ctrl.ticks = newTcks;
			ctrl.values = newVals;
			ctrl.max = min;
		}
		// add new state
		ctrl.ticks[cnt] = tick;
		ctrl.values[cnt] = value;
		cnt++;
		ctrl.cnt = cnt;
	}

	protected void paintNote(int channel, int noteIdx, int k, int j, Color noteOnCol, Color noteCol)
	{
		// Notes are painted only for orientations 0 and 2. A note index of 0 to 127 is scaled to
		// the bar. For example, with rh 256, note 60 gives m 120 and its top at 255 - 120 -
		// noteSizeHalf.
		switch (orient) {
		case 0:
			int m = noteIdx * rh / 128;
			int q = rh - 1 - m - noteSizeHalf;
			g.setColor(noteCol);
			g.fillRect(k, q, j - k + 1, noteSize);
			if (noteOnCol != null) {
				g.setColor(noteOnCol);
				g.fillRect(k, q, 1, noteSize);
			}
			break;
		case 2:
			m = noteIdx * rw / 128;
			q = m - noteSizeHalf;
			g.setColor(noteCol);
			g.fillRect(q, k, noteSize, j - k + 1);
			if (noteOnCol != null) {
				g.setColor(noteOnCol);
				g.fillRect(q, k, noteSize, 1);
			}
			break;
		}
	}

	// ----------------------------------------------------------------------
	// Variables
	// ----------------------------------------------------------------------

	// Class Variables

	private static final Logger logger = Logger.getLogger(SimpleMidiChunkRenderer.class.getName());
	public static final int DEFAULT_INIT_SIZE = 64;
	public static final int DEFAULT_NODE_LIMIT = 16384;
	public static final int CTRL_INIT_CAPACITY = 4;
	public static final int MIN_POLY_CAPACITY = 16;
	private static MidiColorPalette DEFAULT_COLOR_PALETTE;

	// Instance Variables

	/** The palette. */
	protected MidiColorPalette palette;

	/** The line manager. */
	protected LineManager lineManager;

	/** The current recording chunk. */
	protected LineChunk recordingChunk;

	/**
	 * The node limit.
	 * The node buffer and the polygon arrays are not grown beyond this size.
	 * The default value is DEFAULT_NODE_LIMIT.
	 */
	protected int nodeLimit;

	/**
	 * Node buffer, grown dynamically up to this.nodeLimit.
	 */
	protected Node[] nodes;

	/**
	 * The polygon x values.
	 * These values are used in drawing control polygones.
	 */
	protected int[] polyX;

	/**
	 * The polygon y values.
	 * These values are used in drawing control polygones.
	 */
	protected int[] polyY;

	/**
	 * The maximum millisecond control state inactivity.
	 * After this time has passed since its last change, a control state is no
	 * more drawn. If this attribute is not positive, no maximum control state
	 * inactivity will be taken into account.
	 */
	protected long maxControlInactiveMillis = 0;

	/**
	 * The maximum tick control state inactivity.
	 * This absolute value is equivalent to the maximum millisecond control
	 * state inactivity.
	 */
	protected long maxControlInactiveTicks;

	/**
	 * The maximum control smooth pixel.
	 * If the distance of two adjacent control points, measured in pixels,
	 * is greater than this value, the old value is held until just before the
	 * new point. This leads to a more rectangular control drawing.
	 */
	protected int maxControlSmoothPixels = 10;

	/** The minimum note size in pixels to display. */
	protected int minNoteSize = 2;

	// SHORTCUTS

	protected int noteSize;
	protected int noteSizeHalf;
	protected Rectangle cb;
	protected long ofs;
	protected long end;
	protected long tickOfs;
	protected long startTickPos;
	protected Graphics2D g;
	protected int rx;
	protected int ry;
	protected int rw;
	protected int rh;
	protected int orient;
	protected double upp;

	// events

	protected NoteInfo firstNote;
	protected NoteInfo lastNote;
	protected NoteInfo[][] noteMatrix;
	protected CtrlInfo firstCtrl;
	protected CtrlInfo lastCtrl;
	protected CtrlInfo[][] ctrlMatrix;
	protected final NoteStateHandler noteStateHandler = new NoteStateHandler();
	protected final CtrlStateHandler ctrlStateHandler = new CtrlStateHandler();
	protected final TrackHandler trackHandler = new TrackHandler();

	// ----------------------------------------------------------------------
	// Constructors
	// ----------------------------------------------------------------------

	/** Creates a simple MIDI chunk renderer. */
	public SimpleMidiChunkRenderer()
	{
		this(DEFAULT_INIT_SIZE);
	}

	/** Creates a simple MIDI chunk renderer with the given initial size. */
	public SimpleMidiChunkRenderer(int initSize)
	{
		super();

		// default palette
		this.palette = getDefaultColorPalette();
		// default limit
		this.nodeLimit = DEFAULT_NODE_LIMIT;
		// init buffer or arrays
		this.nodes = new Node[initSize];
		// Both polygon arrays always have the same length, because setPolyPoint grows them
		// together.
		this.polyX = new int[initSize];
		this.polyY = new int[initSize];
		
		this.cb = new Rectangle();

		// notes & controls
		this.noteMatrix = new NoteInfo[16][];
		// There are 16 MIDI channels by 128 note or controller numbers. The entries are null while
		// nothing is active.
		for (int i = 0; i < this.noteMatrix.length; i++)
			this.noteMatrix[i] = new NoteInfo[128];

		this.ctrlMatrix = new CtrlInfo[16][];
		for (int i = 0; i < this.ctrlMatrix.length; i++)
			this.ctrlMatrix[i] = new CtrlInfo[128];

	}

	@Override
	public void paint(Graphics2D g, Rectangle clip, Rectangle bounds, int orient, LineChunk chunk,
			LineModel model, long unitOfs, long unitEnd, int numPix, double pps, double upp)
	{
		// only for Midi data
		if (!(model instanceof MidiModel))
			return;
		else {
			MidiModel midiModel = (MidiModel) model;
			// clipBounds
			this.cb = g.getClipBounds(this.cb);
			try {
				// model & output
				this.g = g;
				this.rx = clip.x;
				this.ry = clip.y;
				this.rw = clip.width;
				this.rh = clip.height;
				// clip & shortcut attributes
				this.orient = orient;
				this.upp = upp;
				g.clipRect(this.rx, this.ry, this.rw, this.rh);
				// intial parameters & shortcut attributes
				int recPos = 0;
				boolean paintRecordingHelper = false;
				// The recording helper applies only to the chunk being recorded and needs a line
				// manager. recPos is converted with pps in the same way ticks are converted with
				// tickRate.
				if (chunk == this.recordingChunk && this.lineManager != null) {
					paintRecordingHelper = true;
					recPos = (int) LineUtil.getUnitOfs(this.lineManager.getTimePosition(), pps);
				}
				double tickRate = midiModel.getTickRate();
				startTickPos = LineUtil.getUnitOfs(chunk.getChunkOfs(), tickRate);
				tickOfs = LineUtil.getUnitOfs(chunk.getModelOfs(), tickRate);
				long tickEnd = LineUtil.getUnitOfs(chunk.getModelEnd(), tickRate);
				// The range is widened by 4 pixels' worth of units on each side. Events just
				// outside the clip, whose squares or lines reach into it, are still collected.
				// With upp 10, spare is 40 units.
				long spare = (long) (4 * upp); // 4 pixels to left and right
				ofs = unitOfs - spare;
				end = unitEnd + spare;

				// get state node before
				StateModel stateModel = midiModel.getStateModel();
				StateNode stateNode;
				if (stateModel == null)
					stateNode = null;
				else {
					// The state model is validated up to ofs before the state before ofs is looked
					// up.
					stateModel.validate(this.ofs);
					stateNode = (StateNode) stateModel.getBefore(this.ofs);
				}

				// get note width & maximum control inactivity
				int barSize;
				switch (orient) {
					case 0 :
					case 1 :
						barSize = bounds.height;
						break;
					case 2 :
					case 3 :
						barSize = bounds.width;
						break;
					default :
						barSize = 0;
				}
				// Each of the 128 note rows gets an equal share of the bar, never less than
				// minNoteSize. A height of 512 gives 4 pixels; a height of 100 gives 0, raised to
				// 2 by default.
				this.noteSize = barSize / 128;
				if (this.noteSize < this.minNoteSize)
					this.noteSize = this.minNoteSize;
				this.noteSizeHalf = this.noteSize / 2;
				// 1 is added to compensate rounding errors of the tick equivalent
				if (this.maxControlInactiveMillis > 0)
					this.maxControlInactiveTicks = 1
							+ (long) (this.maxControlInactiveMillis * tickRate / 1000.0);
				else this.maxControlInactiveTicks = 0;

				// collect states, notes and control changes
				if (stateNode == null)
					midiModel.getNodes(Long.MIN_VALUE, this.end, this.trackHandler);
				else {
					// Active notes and controls are seeded from the state before ofs. Nodes are
					// then read from that state's tick, so events between the state and the
					// visible range are replayed.
					MidiState state = (MidiState) stateNode.getState();
					state.getNotes(this.noteStateHandler);
					state.getCtrls(this.ctrlStateHandler);
					midiModel.getNodes(state.getTick(), this.end, this.trackHandler);
				}

				// draw & clear notes still switched on
				for (NoteInfo note = this.firstNote; note != null; note = note.next) {
					// clear matrix entry
					this.noteMatrix[note.channel][note.note] = null;
					// get note color
					Color noteCol = this.palette.getNoteColor(note.channel);
					if (noteCol != null) {
						// draw
						int k = (int) Math.floor(pixelForTick(note.tick));
						int j;
						if (paintRecordingHelper)
							j = recPos;
						else if (tickEnd < end)
							j = (int) pixelForTick(tickEnd);
						else j = (int) pixelForTick(end);
						paintNote(note.channel, note.note, k, j, this.palette.noteOnColor, noteCol);
					}
				}
				// reset note on list
				this.firstNote = null;
				this.lastNote = null;

				// draw & clear controls
				for (CtrlInfo ctrl = this.firstCtrl; ctrl != null; ctrl = ctrl.next) {
					this.ctrlMatrix[ctrl.channel][ctrl.control] = null;
					int cnt = ctrl.cnt;
					// skip controls without changes
					if (cnt < 1) continue;
					// check whether the last change is still active
					long max;
					// A control whose last change plus the inactivity limit lies before ofs has
					// gone stale and is not drawn. Otherwise the line stops at that limit, at end,
					// or at the chunk end, whichever comes first.
					if (this.maxControlInactiveTicks > 0) {
						max = ctrl.ticks[cnt - 1] + this.maxControlInactiveTicks;
						if (max < this.ofs) {
							// last change is too old
							ctrl.cnt = 0;
							continue;
						} else if (max > this.end) max = this.end;
					} else max = this.end;
					// If max may exceed the end of the chunk, limit this line.
					if (tickEnd < max) max = tickEnd;
					int pn = 0;
					int px = 0;
					int py = 0;
					// Only orientations 0 and 2 add points; for others pn stays 0.
					switch (orient) {
						case 0 :
							int rhm1 = this.rh - 4;
							for (int i = 0; i < cnt; i++) {
								double p = pixelForTick(ctrl.ticks[i]);
								int x = (int) p;
								// Values 0 to 127 span the height with a 1-pixel margin above and
								// a 2-pixel margin below. With rh 100, value 127 maps to y 1 and
								// value 0 to y 97.
								int y = this.rh - 3 - ((int) ((ctrl.values[i] * rhm1) / 127.0));
								if (i == 0) // 1st
										setPolyPoint(pn++, x, y);
								else if (x - px > this.maxControlSmoothPixels) {
									// hold the previous value until just before the new point
									setPolyPoint(pn++, x - 1, py);
									setPolyPoint(pn++, x, y);
								} else setPolyPoint(pn++, x, y);
								px = x;
								py = y;
							}
							// The last value is extended to the recording position or to max, but
							// only if that lies right of the last point.
							if (paintRecordingHelper) {
								int x = recPos;
								if (x > px) setPolyPoint(pn++, x, py);
							} else {
								int x = (int) Math.ceil(pixelForTick(max));
								if (x > px) setPolyPoint(pn++, x, py);
							}
							break;
						case 2 :
							int rwm2 = this.rw - 4;
							for (int i = 0; i < cnt; i++) {
								double p = pixelForTick(ctrl.ticks[i]);
								int y = (int) p;
								// Values 0 to 127 map from x 1 to rw - 3 across the width.
								int x = 1 + ((int) ((ctrl.values[i] * rwm2) / 127.0));
								if (i == 0) // 1st
										setPolyPoint(pn++, x, y);
								else if (y - py > this.maxControlSmoothPixels) {
									// hold the previous value until just before the new point
									setPolyPoint(pn++, px, y - 1);
									setPolyPoint(pn++, x, y);
								} else setPolyPoint(pn++, x, y);
								px = x;
								py = y;
							}
							if (paintRecordingHelper) {
								int y = recPos;
								if (y > py) setPolyPoint(pn++, px, y);
							} else {
								int y = (int) Math.ceil(pixelForTick(max));
								if (y > py) setPolyPoint(pn++, px, y);
							}
							break;
					}
					// Points dropped by setPolyPoint still advanced pn, so it is clamped to the
					// arrays before drawing.
					if (pn > this.polyX.length) pn = this.polyX.length;
					if (pn > this.polyY.length) pn = this.polyY.length;
					// plot collected polygon points
					g.setColor(ctrl.color);
					g.drawPolyline(this.polyX, this.polyY, pn);
					// reset change count
					ctrl.cnt = 0;
				}
				// reset controls list
				this.firstCtrl = null;
				this.lastCtrl = null;
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			} finally {
				// restore clip & release graphics
				g.setClip(this.cb.x, this.cb.y, this.cb.width, this.cb.height);
				this.g = null;
			}
		}
	}

	protected int getNodes(Model model, long ofs, long end)
	{
		int max = this.nodes.length;
		while (true) {
			int count = model.getNodes(ofs, end, this.nodes, 0, max);
			if (count >= 0) return count;
			// A negative count means the buffer was too small, so it is doubled and the query
			// repeated. With the defaults it grows 64, 128 ... 16384. The next step, 32768,
			// exceeds nodeLimit, so the current capacity is returned without querying again.
			count = max << 1;
			if (count > this.nodeLimit) return max;
			this.nodes = new Node[count];
			max = count;
		}
	}

	protected double pixelForTick(long tick)
	{
		// Converts a model tick to a pixel offset within the chunk. For example, with tickOfs
		// 1000, startTickPos 200 and upp 2.0, tick 1100 gives (1100 - 1000 + 200) / 2 = 150.
		return (tick - this.tickOfs + this.startTickPos) / this.upp;
	}

	/**
	 * Sets the polygon point at the given index to the given values.
	 * Note that these arrays are dynamically adapted.
	 */
	protected void setPolyPoint(int i, int x, int y)
	{
		if (i < this.polyX.length) {
			// just set
			this.polyX[i] = x;
			this.polyY[i] = y;
		} else {
			// Points are appended one index at a time, so i equals the array length here and the
			// arrays double. For example, length 64 grows to 128. Once doubling would pass
			// nodeLimit, the point is dropped and the caller's count can run ahead of the arrays.
			int newLen = i << 1;
			if (newLen > this.nodeLimit)
				// limit reached, the point is dropped
				return;
			// adapt capacity
			int newPolyX[] = new int[newLen];
			int newPolyY[] = new int[newLen];
			System.arraycopy(this.polyX, 0, newPolyX, 0, this.polyX.length);
			System.arraycopy(this.polyY, 0, newPolyY, 0, this.polyY.length);
			// add value
			newPolyX[i] = x;
			newPolyY[i] = y;
			// replace arrays
			this.polyX = newPolyX;
			this.polyY = newPolyY;
		}
	}

	/**
	 * Draws a line in the current orientation at the pixel position k.
	 * Note that this method doesn't perform any color changes.
	 */
	protected void drawLine(Node n, Graphics2D g, int k, int w, int h)
	{
		switch (orient) {
			case 0 :
				g.drawLine(k, 0, k, h);
				break;
			case 1 :
				// Orientations 1 and 3 mirror the position. With w 200, k 0 becomes 199.
				k = w - 1 - k;
				g.drawLine(k, 0, k, h);
				break;
			case 2 :
				g.drawLine(0, k, w, k);
				break;
			case 3 :
				k = h - 1 - k;
				g.drawLine(0, k, w, k);
				break;
		}
	}

	/**
	 * Fills a 3x3 square in the current orientation at the pixel position k,
	 * where d is the relative value (0 to 1) along the other axis.
	 * Note that this method doesn't perform any color changes.
	 */
	protected void fillRect3(Node n, Graphics2D g, int k, int w, int h, double d)
	{
		switch (orient) {
			case 0 :
				int m = (int) (d * h);
				// The 3x3 square is centred on the value. In mirrored orientations it is shifted
				// so that it ends at the mirrored position.
				g.fillRect(k, h - 1 - m - 1, 3, 3);
				break;
			case 1 :
				m = (int) (d * h);
				g.fillRect(w - 1 - k - 2, h - 1 - m - 1, 3, 3);
				break;
			case 2 :
				m = (int) (d * w);
				g.fillRect(m - 1, k, 3, 3);
				break;
			case 3 :
				m = (int) (d * w);
				g.fillRect(m - 1, h - 1 - k - 2, 3, 3);
				break;
		}
	}

	/**
	 * Fills a 5x5 square in the current orientation at the pixel position k,
	 * where d is the relative value (0 to 1) along the other axis.
	 */
	protected void fillRect5(Node n, Graphics2D g, int k, int w, int h, double d)
	{
		switch (orient) {
			case 0 :
				int m = (int) (d * h);
				// The 5x5 square is centred on the value, with the same mirroring as fillRect3.
				g.fillRect(k, h - 1 - m - 2, 5, 5);
				break;
			case 1 :
				m = (int) (d * h);
				g.fillRect(w - 1 - k - 4, h - 1 - m - 2, 5, 5);
				break;
			case 2 :
				m = (int) (d * w);
				g.fillRect(m - 2, k, 5, 5);
				break;
			case 3 :
				m = (int) (d * w);
				g.fillRect(m - 2, h - 1 - k - 4, 5, 5);
				break;

		}
	}

	/**
	 * Handles note states and adds active (switched on) notes to the notes
	 * list.
	 */
	protected class NoteStateHandler implements NodeConsumer
	{

		public boolean consume(Node node)
		{
			MidiNode n = (MidiNode) node;
			int status = n.getStatus();
			// skip note off & note on with velocity 0
			switch (status & 0xf0) { // channel stripped
				case 128 :
					return true;
				case 144 :
					if (n.getData2() == 0)
						return true;
					break;
				default :
					// continue
					break;
			}
			// init note info
			NoteInfo note = new NoteInfo();
			// The note is appended to the list and indexed by channel and note number, so
			// TrackHandler can find and end it.
			note.channel = status & 0xf;
			note.note = n.getData1();
			note.value = n.getData2();
			note.tick = n.getTick();
			// add to note list
			note.prev = lastNote;
			if (lastNote == null)
				firstNote = note;
			else lastNote.next = note;
			lastNote = note;
			// add to note matrix
			noteMatrix[note.channel][note.note] = note;
			return true;
		}
	}

	/**
	 * Handles states and adds control infos to the control list.
	 */
	protected class CtrlStateHandler implements NodeConsumer
	{

		public boolean consume(Node node)
		{
			MidiNode n = (MidiNode) node;
			int channel = n.getStatus() & 0xf;
			int control = n.getData1();
			Color col = palette.getControlColor(channel, control);
			// ignore when no color exists
			if (col != null) {
				// init control info
				CtrlInfo ctrl = new CtrlInfo();
				ctrl.channel = channel;
				ctrl.control = control;
				ctrl.color = col;
				// add to control list
				ctrl.prev = lastCtrl;
				if (lastCtrl == null)
					firstCtrl = ctrl;
				else lastCtrl.next = ctrl;
				lastCtrl = ctrl;
				// add to control matrix
				ctrlMatrix[ctrl.channel][ctrl.control] = ctrl;
				// add state
				addChange(ctrl, n.getTick(), (byte) n.getData2());
			}
			return true;
		}
	}

	/**
	 * Handles track events: tracks notes and control changes and draws
	 * finished notes and the other events.
	 */
	protected class TrackHandler implements NodeConsumer
	{

		public boolean consume(Node node)
		{
			MidiNode n = (MidiNode) node;
			int status = n.getStatus();
			switch (status & 0xf0) { // channel stripped for most cases
				case 144 : // note on
				case 128 : // note off
					// switch notes on or off (note off or velocity 0
					// are also handled as note off here)
					{
						int channel = status & 0xf;
						int noteIdx = n.getData1();
						int val = n.getData2();
						long tick = n.getTick();
						NoteInfo note = noteMatrix[channel][noteIdx];
						// An off event for a note not sounding, or a zero value, starts nothing.
						if (note == null) {
							if (val < 1 || (status & 0xf0) == 128)
								// skip turned off notes
								break;
							// not found, add new note
							note = new NoteInfo();
							note.channel = channel;
							note.note = noteIdx;
							note.value = val;
							note.tick = tick;
							// add to note list
							note.prev = lastNote;
							if (lastNote == null)
								firstNote = note;
							else lastNote.next = note;
							lastNote = note;
							// add to note matrix
							noteMatrix[channel][noteIdx] = note; 
						} else if (val > 0 && (status & 0xf0) != 128)
							// skip turned on notes
							break;
						else {
							// note found & switched off, paint active note
							if (tick >= ofs) {
								Color noteCol = palette.getNoteColor(channel);
								if (noteCol != null) {
									int k = (int) Math.floor(pixelForTick(note.tick));
									int j = (int) Math.ceil(pixelForTick(tick));
									paintNote(channel, noteIdx, k, j, palette.noteOnColor, noteCol);
								}
							}
							// remove from note list & matrix
							if (note.prev == null)
								firstNote = note.next;
							else note.prev.next = note.next;
							if (note.next == null)
								lastNote = note.prev;
							else note.next.prev = note.prev;
							noteMatrix[channel][noteIdx] = null; // turn off (found)
						}
					}
					break;
				case 176 : // control change
					{
						int channel = status & 0xf;
						int control = n.getData1();
						// same as in control state handler except of addChange
						CtrlInfo ctrl = ctrlMatrix[channel][control];
						// Control infos are created on first change. Controls without a palette
						// color are ignored entirely.
						if (ctrl == null) {
							// add not existing control info
							// ignore when no color exists
							Color col = palette.getControlColor(channel, control);
							if (col == null) break;
							// init control info
							ctrl = new CtrlInfo();
							ctrl.channel = channel;
							ctrl.control = control;
							ctrl.color = col;
							// add to control list
							ctrl.prev = lastCtrl;
							if (lastCtrl == null)
								firstCtrl = ctrl;
							else lastCtrl.next = ctrl;
							lastCtrl = ctrl;
							// add to control matrix
							ctrlMatrix[channel][control] = ctrl;
						}
						// add state
						addChange(ctrl, n.getTick(), (byte) n.getData2());
					}
					break;
				case 192 : // program change, only for visible ranges
					{
						long tick = n.getTick();
						if (tick >= ofs) {
							Color col = palette.programChangeColor;
							if (col != null) {
								int k = (int) Math.floor(pixelForTick(tick));
								// paint directly without recalculation
								g.setColor(col);
								drawLine(n, g, k, rw, rh);
							}
						}
					}
					break;
				case 208 : // channel pressure, only for visible ranges
					{
						long tick = n.getTick();
						if (tick >= ofs) {
							Color col = palette.channelPressureColor;
							if (col != null) {
								int k = (int) Math.floor(pixelForTick(tick));
								// paint directly without recalculation
								g.setColor(col);
								// Pressure 0 to 127 becomes a fraction below 1.
								fillRect3(n, g, k, rw, rh, ((double) n.getData1()) / 128.0);
							}
						}
					}
					break;
				case 224 : // pitch bend
					// data1 is lsb, data2 is msb: 14 bit value,
					// only for visible ranges
					{
						long tick = n.getTick();
						if (tick >= ofs) {
							Color col = palette.pitchBendColor;
							if (col != null) {
								int k = (int) Math.floor(pixelForTick(tick));
								// get pitch bend
								int lsb = n.getData1() & 0x7f;
								int msb = n.getData2() & 0x7f;
								// Combines two 7-bit bytes into 0 to 16383. The centre, msb 64 and
								// lsb 0, gives 8192, which is 0.5 of the range.
								int bend = (msb << 7) | lsb;
								// paint directly without recalculation
								g.setColor(col);
								// relative bend value
								fillRect3(n, g, k, rw, rh, bend / 16384.0);
							}
						}
					}
					break;
				case 240 : // SYSTEM
					// system exclusive, system common and real-time events,
					// only for visible ranges
					switch (status) {
						case 240 : // system exclusive
							{
								long tick = n.getTick();
								if (tick >= ofs) {
									Color col = palette.systemExclusiveColor;
									if (col != null) {
										int k = (int) Math.floor(pixelForTick(tick));
										// paint directly without recalculation
										g.setColor(col);
										drawLine(n, g, k, rw, rh);
									}
								}
							}
							break;
						case 242 : // song position pointer
							{
								long tick = n.getTick();
								if (tick >= ofs) {
									Color col = palette.songPositionPointerColor;
									if (col != null) {
										int k = (int) Math.floor(pixelForTick(tick));
										g.setColor(col);
										drawLine(n, g, k, rw, rh);
									}
								}
							}
							break;
						case 243 : // song select
							{
								long tick = n.getTick();
								if (tick >= ofs) {
									Color col = palette.songSelectColor;
									if (col != null) {
										int k = (int) Math.floor(pixelForTick(tick));
										g.setColor(col);
										drawLine(n, g, k, rw, rh);
									}
								}
							}
							break;
						case 246 : // tune request
							{
								long tick = n.getTick();
								if (tick >= ofs) {
									Color col = palette.tuneRequestColor;
									if (col != null) {
										int k = (int) Math.floor(pixelForTick(tick));
										g.setColor(col);
										drawLine(n, g, k, rw, rh);
									}
								}
							}
							break;
						case 250 : // start
							{
								long tick = n.getTick();
								if (tick >= ofs) {
									Color col = palette.startColor;
									if (col != null) {
										int k = (int) Math.floor(pixelForTick(tick));
										g.setColor(col);
										drawLine(n, g, k, rw, rh);
									}
								}
							}
							break;
						case 251 : // continue
							{
								long tick = n.getTick();
								if (tick >= ofs) {
									Color col = palette.continueColor;
									if (col != null) {
										int k = (int) Math.floor(pixelForTick(tick));
										g.setColor(col);
										drawLine(n, g, k, rw, rh);
									}
								}
							}
							break;
						case 252 : // stop
							{
								long tick = n.getTick();
								if (tick >= ofs) {
									Color col = palette.stopColor;
									if (col != null) {
										int k = (int) Math.floor(pixelForTick(tick));
										g.setColor(col);
										drawLine(n, g, k, rw, rh);
									}
								}
							}
							break;
					}
					// end of system reactions
					break;

			}
			return true;
		}
	}

	/**
	 * Returns the default color palette.
	 * It is created on first use.
	 */
	protected static MidiColorPalette getDefaultColorPalette()
	{
		MidiColorPalette p = DEFAULT_COLOR_PALETTE;
		// The palette is created once under a lock on MidiColorPalette.class. The second read
		// inside the lock keeps two threads from both creating one.
		if (p == null)
			synchronized (MidiColorPalette.class) {
				p = DEFAULT_COLOR_PALETTE;
				if (p == null) {
					p = MidiColorPalette.createDefaultColorPalette();
					DEFAULT_COLOR_PALETTE = p;
				}
			}
		return p;
	}

	/** Returns the color palette. */
	protected MidiColorPalette getPalette()
	{
		return this.palette;
	}

	/**
	 * Sets the color palette.
	 * Handles a null palette with the default color palette.
	 */
	@Override
	public void setPalette(MidiColorPalette palette)
	{
		// A null palette falls back to the shared default, so palette is never null after this.
		if (palette == null) palette = getDefaultColorPalette();
		this.palette = palette;
	}

	@Override
	public int getNodeLimit()
	{
		return this.nodeLimit;
	}

	@Override
	public void setNodeLimit(int nodeLimit)
	{
		this.nodeLimit = nodeLimit;
	}

	@Override
	public long getMaxControlInactiveMillis()
	{
		return this.maxControlInactiveMillis;
	}

	@Override
	public void setMaxControlInactiveMillis(long maxControlInactiveMillis)
	{
		this.maxControlInactiveMillis = maxControlInactiveMillis;
	}

	@Override
	public int getMaxControlSmoothPixels()
	{
		return this.maxControlSmoothPixels;
	}

	@Override
	public void setMaxControlSmoothPixels(int maxControlSmoothPixels)
	{
		this.maxControlSmoothPixels = maxControlSmoothPixels;
	}

	@Override
	public int getMinNoteSize()
	{
		return this.minNoteSize;
	}

	@Override
	public void setMinNoteSize(int minNoteSize)
	{
		this.minNoteSize = minNoteSize;
	}

	/** Returns the line manager. */
	protected LineManager getLineManager()
	{
		return this.lineManager;
	}

	/** Sets the line manager. */
	@Override
	public void setLineManager(LineManager lineManager)
	{
		this.lineManager = lineManager;
	}

	/** Returns the current recording chunk. */
	protected LineChunk getRecordingChunk()
	{
		return this.recordingChunk;
	}

	/** Sets the current recording chunk. */
	@Override
	public void setRecordingChunk(LineChunk recordingChunk)
	{
		this.recordingChunk = recordingChunk;
	}
}
