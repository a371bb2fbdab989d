/*
 * Reads and writes a tagged binary file of wax editor models and the scratch models that their
 * items point to. Reading checks a 12-byte header of magic, version and data offset. It then loops
 * over elements, each a tag byte, an int length and a payload, until the footer tag, building wax
 * models and resolving item references through id maps filled by earlier elements. Writing first
 * walks all items to write each scratch or scaled model once with an id from 1 upward, then writes
 * every wax model using those ids, then the footer, so a referenced model always comes before its
 * user. Versions 1 to 4 are accepted on read; writes always use version 4 and the new magic.
 */
package com.peltadex.editor.impl;

import com.dravivik.util.Data;
import com.peltadex.editor.FaderMove;
import com.peltadex.editor.ScratchEditorModel;
import com.peltadex.editor.WaxEditorFile;
import com.peltadex.editor.WaxEditorItem;
import com.peltadex.editor.WaxEditorModel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StreamCorruptedException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultWaxEditorFile implements WaxEditorFile {

	public static final String WAXEDITOR_FILE_EXTENSION = ".wlx";
	
	// increment VERSION & write support when changing data model!
	private static final byte[] HEADER_MAGIC = "WlWx".getBytes();
	/**
	 * Both magics are accepted by the reader and by isWaxEditorFile, but the writer only emits
	 * HEADER_MAGIC.
	 */
	private static final byte[] HEADER_MAGIC_OLD = "WAXM".getBytes();
	/**
	 * The magic (4 bytes), the version int (4) and the data offset int (4) add up to 12; the
	 * writer checks this sum and the reader requires the stored offset to equal it.
	 */
	private static final int HEADER_LENGTH = 12;
	/**
	 * Element tags are read with readUnsignedByte, so 0xAE compares as 174 on both sides.
	 */
	private static final int TAG_WAX_EDITOR_MODEL = 0xAE;
	private static final int TAG_SCRATCH_EDITOR_MODEL = 0xCE;
	private static final int TAG_SCALED_EDITOR_MODEL = 0xDE;
	private static final int TAG_FOOTER = 0xEF;
	/**
	 * Fader move type bytes; FM_UNKNOWN_V1 marks a move whose class the writer does not know,
	 * stored with only length and target and read back as a plain DefaultFaderMove.
	 */
	private static final int FM_UNKNOWN_V1 = 0;
	private static final int FM_MOVE_V1 = 0xF1;
	private static final int FM_CLICK_V1 = 0xC1;
	/**
	 * In the read paths, version 1 lists item ids in wax models, version 2 writes items inline,
	 * version 3 adds a default BPM per wax model and version 4 allows scaled elements.
	 */
	private static final int VERSION_1 = 1;
	private static final int VERSION_2 = 2;
	private static final int VERSION_3 = 3;
	private static final int VERSION_4 = 4;
	private static final int VERSION = VERSION_4;
	
	private static final Logger logger = Logger.getLogger(DefaultWaxEditorFile.class.getName());
	
	private final File file;
	
	public DefaultWaxEditorFile(File file) {
		this.file = file;
	}

	/**
	 * Only the file stream needs closing; the buffered and data wrappers hold no other resource.
	 */
	public WaxEditorModel[] readWaxEditorFile() throws IOException {
		// Tag,Len,Data
		FileInputStream fis = new FileInputStream(file);
		try {
			BufferedInputStream bis = new BufferedInputStream(fis);
			DataInputStream dis = new DataInputStream(bis);
			return readWaxEditorModels(dis);
		} finally {
			fis.close();
		}
	}
	
	/**
	 * The element length is only logged and never used to skip, so each case must consume exactly
	 * the bytes the writer put in that payload, or the next tag is read from the wrong place. A
	 * stream that ends before the footer fails with an EOFException from the DataInput reads.
	 */
	protected WaxEditorModel[] readWaxEditorModels(DataInput in) throws IOException {
		byte[] magic = new byte[HEADER_MAGIC.length];
		in.readFully(magic);
		if(!Arrays.equals(magic, HEADER_MAGIC) && !Arrays.equals(magic, HEADER_MAGIC_OLD)) {
			throw new StreamCorruptedException("Invalid wax file: " + file);
		}
		// Accepts 1 to 4; for example 5 or 0 is rejected.
		int ver = in.readInt();
		if(ver > VERSION) {
			throw new StreamCorruptedException("Unsupported wax file version: " + ver + " > " + VERSION);
		}
		if(ver < VERSION_1) {
			throw new StreamCorruptedException("Unsupported wax file version: " + ver + " < " + VERSION_1);
		}
		int dataOfs = in.readInt();
		if(dataOfs != HEADER_LENGTH) {
			throw new StreamCorruptedException("Invalid wax data offset: " + dataOfs);
		}
		
		// scratchEditorModelIdMap maps ids of version 2+ scratch and scaled elements to models;
		// waxEditorItemIdMapV1 maps version 1 scratch element ids to the items they define.
		LinkedList waxEditorModels = new LinkedList();
		Map scratchEditorModelIdMap = new HashMap();
		Map waxEditorItemIdMapV1 = new HashMap();
		while(true) {
			int tag = in.readUnsignedByte();
			int len = in.readInt();
			if(logger.isLoggable(Level.FINER)) logger.finer("load: tag=" + tag + ", len=" + len);
			switch(tag) {
			case TAG_WAX_EDITOR_MODEL:
				double startTime = in.readDouble();
				in.readFloat(); // unused, always written as 0
				boolean editable = in.readBoolean();
				String name = in.readUTF();
				String title = in.readUTF();
				String descr = in.readUTF();
				// An empty string is how the writer stores a null interpolation, so it becomes
				// null again; name, title and description stay empty strings.
				String inter = in.readUTF(); if (inter.length() < 1) inter = null;
				
				WaxEditorModel wem = createWaxEditorModel(startTime, name, title, descr, inter, editable);
				// Version 1 wax models carry no BPM and no inline items, only a count and the ids
				// of items built from earlier scratch elements.
				if (ver < VERSION_2) {
					for (int num = in.readInt(), i = 0; i < num; ++i) {
						int id = in.readInt();
						WaxEditorItem item = (WaxEditorItem) waxEditorItemIdMapV1.get(Data.toInteger(id));
						if (item == null) {
							throw new StreamCorruptedException("WaxEditorItem not found for id: " + id);
						}
						wem.addItem(item);
					}
					wem.setDirty(false);
					waxEditorModels.add(wem);
					break;
				}
				// Version 2 files have no BPM field, so the model keeps the default it was created
				// with.
				if (ver >= VERSION_3) {
					double bpm = in.readDouble();
					wem.setDefaultBPM(bpm);
				}
				// Each item holds a scratch model id, start time, start value, editable flag,
				// auto-connect flag and interpolation, in the order writeWaxEditorModel writes
				// them.
				for (int num = in.readInt(), i = 0; i < num; ++i) {
					int semId = in.readInt();
					startTime = in.readDouble();
					double startValue = in.readDouble();
					editable = in.readBoolean();
					boolean autoConnect = in.readBoolean();
					inter = in.readUTF(); if (inter.length() < 1) inter = null;
					
					// Scratch and scaled elements must come before the wax model that refers to
					// them. A missing id throws, except the 0 written for a null model.
					ScratchEditorModel sem = (ScratchEditorModel) scratchEditorModelIdMap.get(Data.toInteger(semId));
					if (sem == null && semId != 0) {
						throw new StreamCorruptedException("ScratchEditorModel not found: id=" + semId);
					}
					// With id 0 the item gets a null scratch model.
					DefaultWaxEditorItem item = new DefaultWaxEditorItem(sem);
					item.setStartTime(startTime);
					item.setStartValue(startValue);
					item.setEditable(editable);
					item.setAutoConnect(autoConnect);
					item.setInterpolation(inter);
					wem.addItem(item);
				}
				wem.setDirty(false);
				waxEditorModels.add(wem);
				break;
			case TAG_SCRATCH_EDITOR_MODEL:
				int id = in.readInt();
				// A version 1 scratch element describes a whole item: origId 0 means the model
				// data follows inline, and any other value reuses the scratch model of the earlier
				// item with that id, so both items share one model object.
				if (ver < VERSION_2) {
					int origId = in.readInt();
					startTime = in.readDouble();
					double startValue = in.readDouble();
					boolean autoConnect = in.readBoolean();
					inter = in.readUTF(); if (inter.length() < 1) inter = null;
					
					ScratchEditorModel sem;
					if (origId == 0) {
						sem = createScratchEditorModel();
						readScratchEditorModel(in, sem);
					} else {
						WaxEditorItem orig = (WaxEditorItem) waxEditorItemIdMapV1.get(Data.toInteger(origId));
						if (orig == null) {
							throw new StreamCorruptedException("Original ScratchEditorModel not found: clone=" + id + ", orig=" + origId);
						}
						sem = orig.getModel();
					}
					
					DefaultWaxEditorItem item = new DefaultWaxEditorItem(sem);
					item.setStartTime(startTime);
					item.setStartValue(startValue);
					item.setAutoConnect(autoConnect);
					item.setInterpolation(inter);
					
					// Kept only for later version 1 wax models; the item is not added to any model
					// here.
					waxEditorItemIdMapV1.put(Data.toInteger(id), item);
					
					break;
				}
				ScratchEditorModel sem = createScratchEditorModel();
				readScratchEditorModel(in, sem);
				
				scratchEditorModelIdMap.put(Data.toInteger(id), sem);
				break;
			case TAG_SCALED_EDITOR_MODEL:
				// Before version 4 this tag is treated like any unknown tag.
				if (ver < VERSION_4) {
					throw new StreamCorruptedException("Invalid element tag: " + tag);
				}
				id = in.readInt();
				int modelId = in.readInt();
				double timeScale = in.readDouble();
				double needleScale = in.readDouble();
				
				// The base must be a scratch or scaled element read earlier; it is wrapped, not
				// copied.
				sem = (ScratchEditorModel) scratchEditorModelIdMap.get(Data.toInteger(modelId));
				if (sem == null) {
					throw new StreamCorruptedException("ScratchEditorModel not found: modelId=" + modelId);
				}
				ScaledScratchEditorModel scaled = new ScaledScratchEditorModel(sem, timeScale, needleScale);
				scratchEditorModelIdMap.put(Data.toInteger(id), scaled);
				break;
			case TAG_FOOTER:
				// The footer's length int was already read above; nothing after the footer is
				// read.
				return (WaxEditorModel[]) waxEditorModels.toArray(new WaxEditorModel[waxEditorModels.size()]);
			default:
				throw new StreamCorruptedException("Invalid element tag: " + tag);
			}
		}
	}

	/**
	 * Reads a count and offset/value pairs, then a count and fader moves of offset, type byte and
	 * type-specific fields, in the order writeScratchEditorModel writes them.
	 */
	protected void readScratchEditorModel(DataInput in, ScratchEditorModel sem) throws IOException {
		for (int size = in.readInt(), i = 0; i < size; ++i) {
			double o = in.readDouble();
			double v = in.readDouble();
			sem.putTimecodePoint(o, v);
		}
		for (int size = in.readInt(), i = 0; i < size; ++i) {
			double o = in.readDouble();
			// Masking gives 0..255 so the byte matches int constants such as 0xF1.
			int type = in.readByte() & 0xFF;
			FaderMove fm;
			switch(type) {
			case FM_CLICK_V1:
				double timeLen = in.readDouble();
				double attackTime = in.readDouble();
				double releaseTime = in.readDouble();
				float peakValue = in.readFloat();
				float targetValue = in.readFloat();
				fm = new DefaultFaderClick(timeLen, attackTime, releaseTime, peakValue, targetValue);
				break;
			case FM_MOVE_V1:
				timeLen = in.readDouble();
				targetValue = in.readFloat();
				fm = new DefaultFaderMove(timeLen, targetValue);
				break;
			case FM_UNKNOWN_V1:
				timeLen = in.readDouble();
				targetValue = in.readFloat();
				fm = new DefaultFaderMove(timeLen, targetValue);
				break;
			default:
				throw new StreamCorruptedException("Unsupported fader move type: " + type);
			}
			if (fm != null) {
				sem.putFaderMove(o, fm);
			}
		}
	}

	/**
	 * Factory hook that lets subclasses supply another ScratchEditorModel implementation for every
	 * loaded model.
	 */
	protected ScratchEditorModel createScratchEditorModel() {
		return new DefaultScratchEditorModel();
	}
	
	public void writeWaxEditorFile(WaxEditorModel[] models) throws IOException {
		FileOutputStream fos = new FileOutputStream(file);
		try {
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			DataOutputStream dos = new DataOutputStream(bos);
			// Flushing before the file stream is closed pushes the BufferedOutputStream's bytes
			// into it; closing fos alone would not write them.
			try {
				writeWaxEditorModels(models, dos);
			} finally {
				dos.flush();
			}
		} finally {
			fos.close();
		}
	}
	
	protected void writeWaxEditorModels(WaxEditorModel[] models, DataOutput out) throws IOException {
		final int numModels = models.length;
		
		// HEADER
		out.write(HEADER_MAGIC);
		int ofs = HEADER_MAGIC.length;
		
		out.writeInt(VERSION);
		ofs += 4;
		
		out.writeInt(HEADER_LENGTH);
		ofs += 4;
		
		// Checks that the header fields written above add up to the offset the reader demands (4 +
		// 4 + 4 = 12).
		if (ofs != HEADER_LENGTH) {
			throw new StreamCorruptedException("Invalid header length: " + ofs + " != " + HEADER_LENGTH);
		}
		
		// ScratchEditorModels
		int nextScratchEditorModelId = 1;
		Map scratchEditorModelIdMap = new HashMap(); // <ScratchEditorModel,id>

		for (int j = 0; j < numModels; ++j) {
			final WaxEditorModel model = models[j];
			for (int k = 0, itemCount = model.getItemCount(); k < itemCount; ++k) {
				final WaxEditorItem item = model.getItemAt(k);
				ScratchEditorModel sem = item.getModel();
				// A model already in the map was written for an earlier item and is skipped, so a
				// shared model appears once.
				if (sem != null && !scratchEditorModelIdMap.containsKey(sem)) {
					if (sem instanceof ScaledScratchEditorModel) {
						// extract & handle original
						final ScaledScratchEditorModel scaled = (ScaledScratchEditorModel) sem;
						sem = scaled.getModel();
						// A scaled model with a base becomes two elements: first the base, if it
						// has no id yet, then the scaled element pointing at the base's id. Two
						// scaled views of one new base give ids 1 for the base, then 2 and 3.
						if (sem != null) {
							Integer semId = (Integer) scratchEditorModelIdMap.get(sem);
							if (semId == null) {
								int id = nextScratchEditorModelId++;
								semId = Data.toInteger(id);
								scratchEditorModelIdMap.put(sem, semId);
								writeScratchEditorModel(sem, id, out);
							}
							int id = nextScratchEditorModelId++;
							scratchEditorModelIdMap.put(scaled, Data.toInteger(id));
							writeScaledScratchEditorModel(scaled, id, semId, out);
							continue;
						}
						// null clone case
						sem = scaled;
					}
					// Reached for plain models and for scaled ones with no base; the latter are
					// written through the ScratchEditorModel getters as ordinary scratch elements
					// and load back unscaled.
					int id = nextScratchEditorModelId++;
					scratchEditorModelIdMap.put(sem, Data.toInteger(id));
					writeScratchEditorModel(sem, id, out);
				}
			}
		}
		
		// WaxEditorModels
		for (int j = 0; j < numModels; ++j) {
			final WaxEditorModel model = models[j];
			// Runs after every scratch element is out, so each id a wax model writes is already
			// defined when the reader meets it.
			writeWaxEditorModel(model, scratchEditorModelIdMap, out);
		}
		
		// FOOTER
		out.write(TAG_FOOTER);
		// The footer has a zero length and no payload.
		out.writeInt(0);
	}
	
	/**
	 * The payload is built in memory first so its byte count can be written as the length ahead of
	 * the data.
	 */
	protected void writeScratchEditorModel(ScratchEditorModel model, int id, DataOutput out) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		dos.writeInt(id);
		
		int size = model.getTimecodePointCount();
		dos.writeInt(size);
		for (int i = 0; i < size; ++i) {
			dos.writeDouble(model.getTimecodePointOffsetAt(i));
			dos.writeDouble(model.getTimecodePointValueAt(i));
		}
		
		size = model.getFaderMoveCount();
		dos.writeInt(size);
		for (int i = 0; i < size; ++i) {
			dos.writeDouble(model.getFaderMoveOffsetAt(i));
			FaderMove fm = model.getFaderMoveAt(i);
			// Each type byte written here must match a case in readScratchEditorModel, which reads
			// the same fields in the same order.
			if (fm instanceof DefaultFaderClick) {
				final DefaultFaderClick fc = (DefaultFaderClick) fm;
				dos.write(FM_CLICK_V1);
				dos.writeDouble(fc.getTimeLength());
				dos.writeDouble(fc.getAttackDuration());
				dos.writeDouble(fc.getReleaseDuration());
				dos.writeFloat(fc.getPeakValue());
				dos.writeFloat(fc.getTargetValue());
			} else if(fm instanceof DefaultFaderMove) {
				final DefaultFaderMove def = (DefaultFaderMove) fm;
				dos.write(FM_MOVE_V1);
				dos.writeDouble(def.getTimeLength());
				dos.writeFloat(def.getTargetValue());
			} else {
				// Other FaderMove classes keep only length and target; the reader rebuilds them as
				// DefaultFaderMove.
				dos.write(FM_UNKNOWN_V1);
				dos.writeDouble(fm.getTimeLength());
				dos.writeFloat(fm.getTargetValue());
				logger.warning("Unsupported fader move: " + fm.getClass());
			}
		}
		
		dos.flush();
		baos.flush();
		byte[] data = baos.toByteArray();
		
		out.write(TAG_SCRATCH_EDITOR_MODEL);
		out.writeInt(data.length);
		out.write(data);
	}
	
	/**
	 * The payload is the element's own id, the base model id, the time scale and the needle scale;
	 * the reader looks the base id up among elements read earlier.
	 */
	protected void writeScaledScratchEditorModel(ScaledScratchEditorModel model, int id, int modelId, DataOutput out) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		dos.writeInt(id);
		dos.writeInt(modelId);
		dos.writeDouble(model.getTimeScale());
		dos.writeDouble(model.getNeedleScale());

		dos.flush();
		baos.flush();
		byte[] data = baos.toByteArray();
		
		out.write(TAG_SCALED_EDITOR_MODEL);
		out.writeInt(data.length);
		out.write(data);
	}

	/**
	 * The field order must mirror the TAG_WAX_EDITOR_MODEL case in readWaxEditorModels for version
	 * 3 and up.
	 */
	protected void writeWaxEditorModel(final WaxEditorModel model, Map scratchEditorModelIdMap, DataOutput out) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		dos.writeDouble(model.getStartTime());
		dos.writeFloat(0f);
		dos.writeBoolean(model.isEditable());
		
		String name = model.getName();
		// writeUTF cannot take null, so null strings become empty; on load only the interpolation
		// turns back into null.
		if (name == null) name = "";
		dos.writeUTF(name);
		String title = model.getTitle();
		if (title == null) title = "";
		dos.writeUTF(title);
		String descr = model.getDescription();
		if (descr == null) descr = "";
		dos.writeUTF(descr);
		String inter = model.getDefaultInterpolation();
		if (inter == null) inter = "";
		dos.writeUTF(inter);
		
		double bpm = model.getDefaultBPM();
		dos.writeDouble(bpm);
		
		int num = model.getItemCount();
		dos.writeInt(num); 
		for (int i = 0; i < num; ++i) {
			WaxEditorItem item = model.getItemAt(i);
			ScratchEditorModel sem = item.getModel();
			int semId = 0;
			// A model missing from the map also gets 0, and such an item loads with no scratch
			// model.
			if (sem != null) {
				Integer value = (Integer) scratchEditorModelIdMap.get(sem);
				if (value != null) {
					semId = value.intValue();
				}
			}
			dos.writeInt(semId); // zero (0) id = NULL
			dos.writeDouble(item.getStartTime());
			dos.writeDouble(item.getStartValue());
			dos.writeBoolean(item.isEditable());
			dos.writeBoolean(item.isAutoConnect());
			inter = item.getInterpolation();
			if (inter == null) inter = "";
			dos.writeUTF(inter);
		}
		
		dos.flush();
		baos.flush();
		byte[] data = baos.toByteArray();
		
		out.write(TAG_WAX_EDITOR_MODEL);
		out.writeInt(data.length);
		out.write(data);
	}

	/**
	 * Factory hook; the reader sets BPM and items on the returned model afterwards.
	 */
	protected WaxEditorModel createWaxEditorModel(double startTime, String name, String title, String descr, String defaultInterpolation, boolean editable) {
		DefaultWaxEditorModel wem = new DefaultWaxEditorModel();
		wem.setStartTime(startTime);
		wem.setName(name);
		wem.setTitle(title);
		wem.setDescription(descr);
		wem.setDefaultInterpolation(defaultInterpolation);
		wem.setEditable(editable);
		return wem;
	}
	 
	/**
	 * Checks only the magic bytes, not the version or structure. A file shorter than four bytes
	 * makes readFully throw EOFException rather than return false.
	 */
	public static boolean isWaxEditorFile(File file) throws IOException {
		if (file == null) return false;
		if (!file.exists()) return false;
		if (!file.isFile()) return false;
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			raf.seek(0);
			byte[] magic = new byte[HEADER_MAGIC.length];
			raf.readFully(magic);
			return Arrays.equals(magic, HEADER_MAGIC) || Arrays.equals(magic, HEADER_MAGIC_OLD);
		} finally {
			raf.close();
		}
	}
}
