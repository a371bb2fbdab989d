/*
 * Holds one keygroup block: a key range, filter and envelope settings, and four zones, each with a
 * sample name, velocity limits, tuning and other values. load parses the raw block data into the
 * public fields at fixed byte offsets, and getBytes builds a new byte array from the current
 * fields in the same layout, while getData keeps returning the bytes last loaded. The copy methods
 * move settings between keygroups, split into per-keygroup fields and per-zone arrays.
 */
package com.dravivik.util.media.akai;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Keygroup extends AkaiBlock {

	public static final int ZPLAY_HEADER = 0;

	public static final int ZPLAY_NORMAL_LOOPING = 1;

	public static final int ZPLAY_UNTIL_RELEASE = 2;

	public static final int ZPLAY_NO_LOOPING = 3;

	public static final int ZPLAY_TO_END = 4;

	/**
	 * load sets this to the first zone name plus ".s"; the four-argument constructor sets it in
	 * uppercase.
	 */
	public String sampleFileName = "";

	public int lowerMidiKey = 0;

	public int upperMidiKey = 0;

	public int KGTUNOcent = 0;

	public int KGTUNOsemi = 0;

	public int FLIFRQ = 99;

	public int K_FREQ = 0;

	public int V_FREQ = 0;

	public int P_FREQ = 0;

	public int E_FREQ = 0;

	public int ATTAK1 = 0;

	public int DECAY1 = 50;

	public int SUSTN1 = 99;

	public int RELSE1 = 0;

	public int V_ATT1 = 0;

	public int V_REL1 = 0;

	public int O_REL1 = 0;

	public int K_DAR1 = 0;

	public int ATTAK2 = 0;

	public int DECAY2 = 41;

	public int SUSTN2 = 99;

	public int RELSE2 = 45;

	public int V_ATT2 = 0;

	public int V_REL2 = 0;

	public int O_REL2 = 0;

	public int K_DAR2 = 0;

	public int V_ENV2 = 25;

	public int E_PTCH = 0;

	public boolean VXFADE = false;

	public int VZONES = 0;

	public int LKXF = 0;

	public int RKXF = 0;

	/**
	 * Each per-zone array holds four entries, one for each zone block in the data; load fills all
	 * four and getBytes writes all four.
	 */
	public String[] SNAME = new String[4];

	public int[] LOVEL = new int[4];

	/**
	 * HIVEL starts at 127 for every zone and VPANO at -50, so getBytes writes these values for
	 * zones that are never set.
	 */
	public int[] HIVEL = { 127, 127, 127, 127 };

	public int[] VTUNOcent = new int[4];

	public int[] VTUNOsemi = new int[4];

	public int[] VLOUD = new int[4];

	public int[] VFREQ = new int[4];

	public int[] VPANO = { -50, -50, -50, -50 };

	public int[] ZPLAY = new int[4];

	public int[] LVXF = new int[4];

	public int[] HVXF = new int[4];

	public int[] SBADD = new int[4];

	public int KBEAT = 0;

	public int AHOLD = 0;

	public boolean CP1 = false;

	public boolean CP2 = false;

	public boolean CP3 = false;

	public boolean CP4 = false;

	public int VZOUT1 = 0;

	public int VZOUT2 = 0;

	public int VZOUT3 = 0;

	public int VZOUT4 = 0;

	public int VSS1 = 0;

	public int VSS2 = 0;

	public int VSS3 = 0;

	public int VSS4 = 0;

	public int KV_LPO = 0;

	private static final Logger logger = Logger.getLogger(Keygroup.class
			.getName());

	/**
	 * Block type 2 matches AkaiFormat.BLOCK_KEYGROUP.
	 */
	public Keygroup() {
		setBlockType(2);
	}

	public Keygroup(String nam, final String fname, final int lowerkey,
			final int upperkey) {
		// Uppercasing lets the name pass AkaiString, whose table has no lowercase letters.
		SNAME[0] = nam.toUpperCase();
		sampleFileName = fname.toUpperCase();
		upperMidiKey = upperkey;
		lowerMidiKey = lowerkey;
	}

	public void copyAllSettingsFrom(final Keygroup k) {
		copyKeygroupSettingsFrom(k);
		copySampleSettingsFrom(k);
	}

	public void copyKeygroupSettingsFrom(final Keygroup k) {
		// sampleFileName is cleared rather than copied, so this keygroup names no sample file
		// until one is set.
		sampleFileName = "";
		lowerMidiKey = k.lowerMidiKey;
		upperMidiKey = k.upperMidiKey;
		KGTUNOcent = k.KGTUNOcent;
		KGTUNOsemi = k.KGTUNOsemi;
		FLIFRQ = k.FLIFRQ;
		K_FREQ = k.K_FREQ;
		V_FREQ = k.V_FREQ;
		P_FREQ = k.P_FREQ;
		E_FREQ = k.E_FREQ;
		ATTAK1 = k.ATTAK1;
		DECAY1 = k.DECAY1;
		SUSTN1 = k.SUSTN1;
		RELSE1 = k.RELSE1;
		V_ATT1 = k.V_ATT1;
		V_REL1 = k.V_REL1;
		O_REL1 = k.O_REL1;
		K_DAR1 = k.K_DAR1;
		ATTAK2 = k.ATTAK2;
		DECAY2 = k.DECAY2;
		SUSTN2 = k.SUSTN2;
		RELSE2 = k.RELSE2;
		V_ATT2 = k.V_ATT2;
		V_REL2 = k.V_REL2;
		O_REL2 = k.O_REL2;
		K_DAR2 = k.K_DAR2;
		V_ENV2 = k.V_ENV2;
		E_PTCH = k.E_PTCH;
		VXFADE = k.VXFADE;
		VZONES = k.VZONES;
		LKXF = k.LKXF;
		RKXF = k.RKXF;
		KBEAT = k.KBEAT;
		AHOLD = k.AHOLD;
		CP1 = k.CP1;
		CP2 = k.CP2;
		CP3 = k.CP3;
		CP4 = k.CP4;
		VZOUT1 = k.VZOUT1;
		VZOUT2 = k.VZOUT2;
		VZOUT3 = k.VZOUT3;
		VZOUT4 = k.VZOUT4;
		VSS1 = k.VSS1;
		VSS2 = k.VSS2;
		VSS3 = k.VSS3;
		VSS4 = k.VSS4;
		KV_LPO = k.KV_LPO;
	}

	public void copySampleSettingsFrom(final Keygroup k) {
		// Each array is copied into this keygroup's own array, so later edits to k's arrays do not
		// reach this one.
		int num = 4;
		System.arraycopy(k.SNAME, 0, SNAME, 0, num);
		System.arraycopy(k.LOVEL, 0, LOVEL, 0, num);
		System.arraycopy(k.HIVEL, 0, HIVEL, 0, num);
		System.arraycopy(k.VTUNOcent, 0, VTUNOcent, 0, num);
		System.arraycopy(k.VTUNOsemi, 0, VTUNOsemi, 0, num);
		System.arraycopy(k.VLOUD, 0, VLOUD, 0, num);
		System.arraycopy(k.VFREQ, 0, VFREQ, 0, num);
		System.arraycopy(k.VPANO, 0, VPANO, 0, num);
		System.arraycopy(k.ZPLAY, 0, ZPLAY, 0, num);
		System.arraycopy(k.LVXF, 0, LVXF, 0, num);
		System.arraycopy(k.HVXF, 0, HVXF, 0, num);
		System.arraycopy(k.SBADD, 0, SBADD, 0, num);
	}

	public byte[] getBytes() throws Exception {
		return save();
	}

	public static int[] getCrackedBytes() {
		// In load's layout, offsets 0 and 1 hold the key range and 31 to 42 hold the first zone's
		// 12-byte name.
		return new int[] { 0, 1, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42 };
	}

	public String getFileName() {
		return sampleFileName;
	}

	public String getName() {
		return SNAME[0];
	}

	@Override
	public void load() {
		byte[] data = getData();
		// The layout reads up to offset 145, so a shorter block would fail part way through with
		// an index error.
		if (data == null || data.length < 146) {
			throw new IllegalArgumentException("Keygroup block too short: "
					+ (data == null ? 0 : data.length));
		}
		// Bytes are read signed, so stored values of 128 or more come back negative; the byte cast
		// in save writes them back unchanged.
		lowerMidiKey = data[0];
		upperMidiKey = data[1];
		KGTUNOcent = data[2];
		KGTUNOsemi = data[3];
		FLIFRQ = data[4];
		K_FREQ = data[5];
		V_FREQ = data[6];
		P_FREQ = data[7];
		E_FREQ = data[8];
		ATTAK1 = data[9];
		DECAY1 = data[10];
		SUSTN1 = data[11];
		RELSE1 = data[12];
		V_ATT1 = data[13];
		V_REL1 = data[14];
		O_REL1 = data[15];
		K_DAR1 = data[16];
		ATTAK2 = data[17];
		DECAY2 = data[18];
		SUSTN2 = data[19];
		RELSE2 = data[20];
		V_ATT2 = data[21];
		V_REL2 = data[22];
		O_REL2 = data[23];
		K_DAR2 = data[24];
		V_ENV2 = data[25];
		E_PTCH = data[26];
		VXFADE = data[27] > 0;
		VZONES = data[28];
		LKXF = data[29];
		RKXF = data[30];
		// Zone c starts at 31 + 24*c: 12 name bytes, ten one-byte values and a two-byte SBADD, so
		// the four zones end at offset 127.
		int ofs = 31;
		for (int c = 0; c < 4; c++) {
			// Padding spaces are trimmed from both ends; codes outside the table show as "?".
			SNAME[c] = new AkaiString(data, ofs, 12).toString().trim();
			LOVEL[c] = data[ofs + 12];
			HIVEL[c] = data[ofs + 13];
			VTUNOcent[c] = data[ofs + 14];
			VTUNOsemi[c] = data[ofs + 15];
			VLOUD[c] = data[ofs + 16];
			VFREQ[c] = data[ofs + 17];
			VPANO[c] = data[ofs + 18];
			ZPLAY[c] = data[ofs + 19];
			LVXF[c] = data[ofs + 20];
			HVXF[c] = data[ofs + 21];
			SBADD[c] = AudioToolkit.getInt1(data, ofs + 22);
			ofs += 24;
		}
		// Only the first zone's name sets the file name.
		sampleFileName = SNAME[0] + ".s";
		KBEAT = data[127];
		AHOLD = data[128];
		CP1 = data[129] > 0;
		CP2 = data[130] > 0;
		CP3 = data[131] > 0;
		CP4 = data[132] > 0;
		VZOUT1 = data[133];
		VZOUT2 = data[134];
		VZOUT3 = data[135];
		VZOUT4 = data[136];
		// Each VSS value is a signed 16-bit little-endian pair.
		VSS1 = AudioToolkit.getInt1(data, 137);
		VSS2 = AudioToolkit.getInt1(data, 139);
		VSS3 = AudioToolkit.getInt1(data, 141);
		VSS4 = AudioToolkit.getInt1(data, 143);
		KV_LPO = data[145];
	}

	private byte[] save() throws Exception {
		// One byte longer than load needs, so offset 146 stays 0.
		byte[] dat = new byte[147];
		dat[0] = (byte) lowerMidiKey;
		dat[1] = (byte) upperMidiKey;
		dat[2] = (byte) KGTUNOcent;
		dat[3] = (byte) KGTUNOsemi;
		dat[4] = (byte) FLIFRQ;
		dat[5] = (byte) K_FREQ;
		dat[6] = (byte) V_FREQ;
		dat[7] = (byte) P_FREQ;
		dat[8] = (byte) E_FREQ;
		dat[9] = (byte) ATTAK1;
		dat[10] = (byte) DECAY1;
		dat[11] = (byte) SUSTN1;
		dat[12] = (byte) RELSE1;
		dat[13] = (byte) V_ATT1;
		dat[14] = (byte) V_REL1;
		dat[15] = (byte) O_REL1;
		dat[16] = (byte) K_DAR1;
		dat[17] = (byte) ATTAK2;
		dat[18] = (byte) DECAY2;
		dat[19] = (byte) SUSTN2;
		dat[20] = (byte) RELSE2;
		dat[21] = (byte) V_ATT2;
		dat[22] = (byte) V_REL2;
		dat[23] = (byte) O_REL2;
		dat[24] = (byte) K_DAR2;
		dat[25] = (byte) V_ENV2;
		dat[26] = (byte) E_PTCH;
		dat[27] = 0;
		if (VXFADE) {
			dat[27] = 1;
		}
		dat[28] = (byte) VZONES;
		dat[29] = (byte) LKXF;
		dat[30] = (byte) RKXF;
		int ofs = 31;
		int c = 0;
		// A zone name that is too long or has a character outside the Akai set is logged. It stops
		// encoding, and the exception is passed on to the caller.
		try {
			for (; c < 4; c++) {
				String name = SNAME[c];
				if (name == null) {
					name = "";
				}
				final byte[] s = new AkaiString(name, 12).getBytes();
				// Every name encodes to exactly 12 bytes, because AkaiString pads short names and
				// rejects longer ones.
				System.arraycopy(s, 0, dat, ofs, Math.min(12, s.length));
				dat[ofs + 12] = (byte) LOVEL[c];
				dat[ofs + 13] = (byte) HIVEL[c];
				dat[ofs + 14] = (byte) VTUNOcent[c];
				dat[ofs + 15] = (byte) VTUNOsemi[c];
				dat[ofs + 16] = (byte) VLOUD[c];
				dat[ofs + 17] = (byte) VFREQ[c];
				dat[ofs + 18] = (byte) VPANO[c];
				dat[ofs + 19] = (byte) ZPLAY[c];
				dat[ofs + 20] = (byte) LVXF[c];
				dat[ofs + 21] = (byte) HVXF[c];
				// setInt1 keeps the low 16 bits, which getInt1 reads back for values from -32768
				// to 32767.
				AudioToolkit.setInt1(dat, ofs + 22, SBADD[c]);
				ofs += 24;
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw e;
		}
		dat[127] = (byte) KBEAT;
		dat[128] = (byte) AHOLD;
		dat[129] = 0;
		if (CP1) {
			dat[129] = 1;
		}
		dat[130] = 0;
		if (CP2) {
			dat[130] = 1;
		}
		dat[131] = 0;
		if (CP3) {
			dat[131] = 1;
		}
		dat[132] = 0;
		if (CP4) {
			dat[132] = 1;
		}
		dat[133] = (byte) VZOUT1;
		dat[134] = (byte) VZOUT2;
		dat[135] = (byte) VZOUT3;
		dat[136] = (byte) VZOUT4;
		AudioToolkit.setInt1(dat, 137, VSS1);
		AudioToolkit.setInt1(dat, 139, VSS2);
		AudioToolkit.setInt1(dat, 141, VSS3);
		AudioToolkit.setInt1(dat, 143, VSS4);
		dat[145] = (byte) KV_LPO;
		return dat;
	}

	@Override
	public String toString() {
		// Reports the bytes last loaded, not the current field values.
		return "Keygroup Block (data=" + getData().length + ")  \r\n"
				+ "  - Sample name: " + SNAME[0] + "\r\n" + dataString();
	}
}
