/*
 * Builds typed objects for MIDI meta events, either from a javax.sound.midi MetaMessage or from a
 * raw byte range that holds status, type, a variable-length size and the payload. Both parse paths
 * reduce their input to a type, a payload array and its length, then hand these to the
 * three-argument parseMidiMeta, which picks a nested subclass by type and uses a plain
 * DefaultMidiMeta for unknown types. Text subclasses decode the payload into a String at
 * construction. Numeric subclasses decode a fixed-size big-endian value, or store -1 when the size
 * does not match.
 */
package com.dravivik.util.midi.impl;

import com.dravivik.util.midi.MidiMeta;

import javax.sound.midi.MetaMessage;

public class DefaultMidiMeta implements MidiMeta {

	/**
	 * Meta event type that parseMidiMeta uses to choose the subclass; toString prints it in hex,
	 * so 47 shows as 0x2f.
	 */
	protected int type;
	/**
	 * Payload length as given by the caller; both parse paths pass the real length of data, but
	 * the public constructor stores it without comparing it to data.
	 */
	protected int size;
	/**
	 * Payload bytes without the status, type and length prefix; the array passed in is kept as is,
	 * not copied.
	 */
	protected byte[] data;

	/**
	 * Leaves type and size at 0 and data null until the protected setters assign them.
	 */
	protected DefaultMidiMeta() {
	}

	public DefaultMidiMeta(int type, int size, byte[] data) {
		this();
		this.type = type;
		this.size = size;
		this.data = data;
	}

	// toString
	public String toString() {
		return super.toString() + "[type=0x" + Integer.toHexString(type)
				+ ", size=" + size + "]";
	}

	// access
	public int getType() {
		return type;
	}

	protected void setType(int type) {
		this.type = type;
	}

	public int getSize() {
		return size;
	}

	protected void setSize(int size) {
		this.size = size;
	}

	protected byte[] getData() {
		return data;
	}

	protected void setData(byte[] data) {
		this.data = data;
	}

	// reading
	public void read(int ofs, byte[] dst, int off, int len) throws ArrayIndexOutOfBoundsException {
		// Copies len bytes of the payload, starting at ofs, into dst at off; a range outside
		// either array makes System.arraycopy throw before anything is copied.
		System.arraycopy(data, ofs, dst, off, len);
	}

	// interface
	public static boolean isMetaMessage(int status) {
		// MetaMessage.META is 0xFF; the raw parser masks the byte to 0..255 before this compare,
		// so a signed -1 byte still matches.
		return status == MetaMessage.META;
	}

	public static MidiMeta parseMidiMeta(MetaMessage msg) {
		// A message with any other status yields null instead of a typed object.
		int status = msg.getStatus();
		if (status != MetaMessage.META) {
			return null;
		}
		int type = msg.getType();
		byte[] data = msg.getData();
		// Size is taken from the array length, so on this path payload and size always agree.
		int size = data.length;
		return parseMidiMeta(type, data, size);
	}

	public static MidiMeta parseMidiMeta(byte[] msg, int off, int len) {
		// need at least 3 bytes (status + type + size)
		if (len < 3) {
			return null;
		}
		// test for Meta-Message
		int status = msg[off] & 0xff;
		if (!isMetaMessage(status)) {
			return null;
		}
		int type = msg[off + 1] & 0xff;
		// parse var-int (incl. size)
		int idx = off + 2;
		final int end = off + len;
		long varInt = 0L;
		// Reads the length as a MIDI variable-length quantity: seven bits per byte, most
		// significant first, with the high bit set on every byte but the last. For example, 0x81
		// 0x00 gives (1 << 7) | 0 = 128, and idx ends on the first payload byte just past the
		// 0x00.
		for (; idx < end; idx++) {
			int val = msg[idx] & 0xff;
			varInt = (varInt << 7) | (val & 0x7f);
			if ((val & 0x80) == 0) {
				idx++; // skip to next byte
				break;
			}
		}
		// get data
		final int maxLen = end - idx;
		// The length must fit in the bytes left after the prefix. A long run of continuation bytes
		// can shift bits into the sign of the long, which the negative test rejects. If the bytes
		// run out before a byte with a clear high bit, idx equals end and maxLen is zero.
		if (varInt > maxLen || varInt < 0) {
			return null;
		}
		int dataLen = (int) varInt;
		byte[] data = new byte[dataLen];
		// The payload is copied out of msg, so the result does not share the caller's buffer.
		System.arraycopy(msg, idx, data, 0, dataLen);
		return parseMidiMeta(type, data, dataLen);
	}

	public static MidiMeta parseMidiMeta(int type, byte[] data, int size) {
		// Each known type gets its own subclass, and any other type still gets a plain
		// DefaultMidiMeta, so this method never returns null.
		switch (type) {
		case TYPE_SEQUENCE_NUMBER:
			return new SequenceNumberImpl(type, size, data);
		case TYPE_TEXT_EVENT:
			return new TextEventImpl(type, size, data);
		case TYPE_COPYRIGHT_NOTICE:
			return new CopyrightNoticeImpl(type, size, data);
		case TYPE_SEQUENCE_NAME:
			return new SequenceNameImpl(type, size, data);
		case TYPE_INSTRUMENT_NAME:
			return new InstrumentNameImpl(type, size, data);
		case TYPE_LYRIC_TEXT:
			return new LyricTextImpl(type, size, data);
		case TYPE_MARKER_TEXT:
			return new MarkerTextImpl(type, size, data);
		case TYPE_CUE_POINT:
			return new CuePointImpl(type, size, data);
		case TYPE_PROGRAM_NAME:
			return new ProgramNameImpl(type, size, data);
		case TYPE_DEVICE_NAME:
			return new DeviceNameImpl(type, size, data);
		case TYPE_MIDI_CHANNEL_PREFIX_ASSIGNMENT:
			return new MidiChannelPrefixAssignmentImpl(type, size, data);
		case TYPE_MIDI_PORT:
			return new MidiPortImpl(type, size, data);
		case TYPE_END_OF_TRACK:
			return new EndOfTrackImpl(type, size, data);
		case TYPE_TEMPO_SETTING:
			return new TempoSettingImpl(type, size, data);
		case TYPE_SMPTE_OFFSET:
			return new SmpteOffsetImpl(type, size, data);
		case TYPE_TIME_SIGNATURE:
			return new TimeSignatureImpl(type, size, data);
		case TYPE_KEY_SIGNATURE:
			return new KeySignatureImpl(type, size, data);
		case TYPE_SEQUENCER_SPECIFIC_EVENT:
			return new SequencerSpecificEventImpl(type, size, data);

		default:
			return new DefaultMidiMeta(type, size, data);
		}
	}

	// TEXT IMPLEMENTATIONS ////////////////////////////////////////////////////

	public static abstract class TextImpl extends DefaultMidiMeta implements Text {
		protected String text;

		public TextImpl(int type, int size, byte[] data) {
			super(type, size, data);
			// Decoded with the platform default charset, so the same bytes can read differently on
			// another platform.
			text = new String(data);
		}

		public String getText() {
			return text;
		}

	}

	// META MESSAGE INTERFACE IMPLEMENTATIONS //////////////////////////////////

	public static class SequenceNumberImpl extends DefaultMidiMeta implements
			SequenceNumber {
		protected int sequenceNumber;

		public SequenceNumberImpl(int type, int size, byte[] data) {
			super(type, size, data);
			// Only a two-byte payload is decoded, big-endian: 0x01 0x02 gives 258; any other size
			// leaves -1.
			int num = -1;
			if (size == 2) {
				num = data[0] & 0xff;
				num = (num << 8) | (data[1] & 0xff);
			}
			sequenceNumber = num;
		}

		public int getSequenceNumber() {
			return sequenceNumber;
		}

	}

	/**
	 * The text subclasses add nothing but their interface; all decoding happens in TextImpl.
	 */
	public static class TextEventImpl extends TextImpl implements TextEvent {

		public TextEventImpl(int type, int size, byte[] data) {
			super(type, size, data);
		}

	}

	public static class CopyrightNoticeImpl extends TextImpl implements CopyrightNotice {

		public CopyrightNoticeImpl(int type, int size, byte[] data) {
			super(type, size, data);
		}

	}

	public static class SequenceNameImpl extends TextImpl implements SequenceName {

		public SequenceNameImpl(int type, int size, byte[] data) {
			super(type, size, data);
		}

	}


	public static class InstrumentNameImpl extends TextImpl implements InstrumentName {

		public InstrumentNameImpl(int type, int size, byte[] data) {
			super(type, size, data);
		}

	}


	public static class LyricTextImpl extends TextImpl implements LyricText {

		public LyricTextImpl(int type, int size, byte[] data) {
			super(type, size, data);
		}

	}


	public static class MarkerTextImpl extends TextImpl implements MarkerText {

		public MarkerTextImpl(int type, int size, byte[] data) {
			super(type, size, data);
		}

	}


	public static class CuePointImpl extends TextImpl implements CuePoint {

		public CuePointImpl(int type, int size, byte[] data) {
			super(type, size, data);
		}

	}


	public static class ProgramNameImpl extends TextImpl implements ProgramName {

		public ProgramNameImpl(int type, int size, byte[] data) {
			super(type, size, data);
		}

	}


	public static class DeviceNameImpl extends TextImpl implements DeviceName {

		public DeviceNameImpl(int type, int size, byte[] data) {
			super(type, size, data);
		}

	}


	public static class MidiChannelPrefixAssignmentImpl extends DefaultMidiMeta implements MidiChannelPrefixAssignment {
		protected int midiChannel;
		
		public MidiChannelPrefixAssignmentImpl(int type, int size, byte[] data) {
			super(type, size, data);
			// A one-byte payload keeps its low seven bits, so 0x85 gives 5; any other size leaves
			// -1.
			int num = -1;
			if (size == 1) {
				num = data[0] & 0x7f;
			}
			midiChannel = num;
		}

		public int getMidiChannel() {
			return midiChannel;
		}


	}
	
	public static class MidiPortImpl extends DefaultMidiMeta implements MidiPort {
		protected int midiPort;

		public MidiPortImpl(int type, int size, byte[] data) {
			super(type, size, data);
			// Same rule as the channel prefix: one byte, low seven bits, otherwise -1.
			int num = -1;
			if (size == 1) {
				num = data[0] & 0x7f;
			}
			midiPort = num;
		}

		public int getMidiPort() {
			return midiPort;
		}


	}

	public static class EndOfTrackImpl extends DefaultMidiMeta implements EndOfTrack {

		public EndOfTrackImpl(int type, int size, byte[] data) {
			super(type, size, data);
		}


	}


	public static class TempoSettingImpl extends DefaultMidiMeta implements TempoSetting {
		protected int microsecondsPerQuarterNote;

		public TempoSettingImpl(int type, int size, byte[] data) {
			super(type, size, data);
			// Three payload bytes form a big-endian 24-bit value: 0x07 0xA1 0x20 gives 500000; any
			// other size leaves -1.
			int num = -1;
			if (size == 3) {
				num = data[0] & 0xff;
				num = (num << 8) | (data[1] & 0xff);
				num = (num << 8) | (data[2] & 0xff);
			}
			microsecondsPerQuarterNote = num;
		}

		public int getMicrosecondsPerQuarterNote() {
			return microsecondsPerQuarterNote;
		}

		public double getBeatsPerMinute() {
			// Divides the 60,000,000 microseconds in a minute by the tempo, so 500000 gives 120.0.
			return (60.0 * 1000000) / microsecondsPerQuarterNote;
		}
	}


	/**
	 * No value is decoded here; the payload is reached only through read.
	 */
	public static class SmpteOffsetImpl extends DefaultMidiMeta implements SmpteOffset {

		public SmpteOffsetImpl(int type, int size, byte[] data) {
			super(type, size, data);
		}

	}


	public static class TimeSignatureImpl extends DefaultMidiMeta implements TimeSignature {

		public TimeSignatureImpl(int type, int size, byte[] data) {
			super(type, size, data);
		}

	}


	public static class KeySignatureImpl extends DefaultMidiMeta implements KeySignature {

		public KeySignatureImpl(int type, int size, byte[] data) {
			super(type, size, data);
		}

	}


	public static class SequencerSpecificEventImpl extends DefaultMidiMeta implements SequencerSpecificEvent {

		public SequencerSpecificEventImpl(int type, int size, byte[] data) {
			super(type, size, data);
		}

	}

}
