/*
 * Models a sampler program as a list of keygroups plus a fixed set of MIDI, loudness, pan, LFO and
 * tuning settings, and converts those settings to and from a 147-byte block. load() fills the
 * fields from the block bytes returned by getData(). save(), reached through getBytes(), writes
 * them back at the same offsets, except that byte 39 is taken from the keygroup count rather than
 * from a field. Keygroups are added either as given or through addKeygroupAuto(), which asks
 * findFreeKeys() for the lowest single key not covered by any existing keygroup's range.
 */
package com.dravivik.util.media.akai;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The Akai "Program" class.
 * A program consists of a list of keygroups.
 * It also holds miscellaneous sampler-related informations.
 * @see Keygroup
 */
public class Program extends AkaiBlock {
	/**
	 * Bounds of the key search in findFreeKeys(): 24 to 127 inclusive gives 104 keys, which is why
	 * a request for more than 104 keys fails at once.
	 */
	private final static int firstFreeKey=24; // considered first free key for addKeyGroupAuto().
	private final static int lastFreeKey=127;
	
	// priority values
	public static final int PRIO_LOW=0;
	public static final int PRIO_NORMAL=1;
	public static final int PRIO_HIGH=2;
	public static final int PRIO_HOLD=3;
	
	// element
	public String fileName="";
	public String fileDir="";
	/**
	 * Holds Keygroup objects in insertion order; its size is written to block byte 39 and is what
	 * getNumSamples() reports.
	 */
	public Vector keygroups=new Vector();
		
	// properties stored to disk
	public String programName="";
	public int MIDIprogram=0;
	public int MIDIchannel=0;
	public int polyphony=15;
	public int priority=PRIO_NORMAL;
	public int playLo=24;
	public int playHi=127;
	public int playOct=0;
	public int outNum=0;
	public int leftRightLevel=99;
	public int leftRightBalance=0;
	public int basicLoudness=99;
	public int velocityLoudness=20;
	public int keyLoudness=0;
	public int pressureLoudness=0;
	public int panLFOrate=0;
	public int panDepth=0;
	public int panLFOdelay=0;
	public int panPosition=0;
	public int LFOspeed=0;
	public int LFOfixedDepth=0;
	public int LFOdelay=0;
	public int LFOmodwheel=9;
	public int LFOpressure=0;
	public int LFOvelocity=0;
	public int bendWheel=0;
	public int pressurePitch=0;
	public boolean crossfade=false;
	/**
	 * Twelve bytes, copied verbatim to and from block offsets 41-52.
	 */
	public byte[] keyTemperament=new byte[12];
	public boolean echoLevel=false;
	public int modwheelPan=0;
	public boolean sampleStart=true;
	public boolean LFOdesync=false;
	public int pitchLaw=0;
	public int voiceAlgo=0;
	public int softPedalLoudness=10;
	public int softPedalAttack=10;
	public int softPedalFilter=10;
	public int tuneOffsetCent=0;
	public int tuneOffsetSemi=0;
	public int keyLFOrate=50;
	public int keyLFOdepth=0;
	public int keyLFOdelay=0;
	public int voiceScale=0;
	public int stereoScale=0;
	
	public Program(String dir, String name) {
		fileDir=dir;
		fileName=name;
		setBlockType(1);
	}
	public void addKeygroup(Keygroup kg) {
		keygroups.addElement(kg);
	}
	public void addKeygroupAuto(Keygroup kg) {
		// Asks for one free key, so the new keygroup spans exactly that key.
		int index=findFreeKeys(1);
		// simple implementation (does *not* expand free key search automatically into levels 1 and 2) !
		if(index<0) index=0;
		kg.lowerMidiKey=index;
		kg.upperMidiKey=index;
		addKeygroup(kg);
	}
	public void copySettingsFrom(Program source) {
		// fileDir and the keygroup list are not copied, so the target keeps its own location and
		// keygroups.
		fileName=source.fileName;
		programName=source.programName;
		MIDIprogram=source.MIDIprogram;
		MIDIchannel=source.MIDIchannel;
		polyphony=source.polyphony;
		priority=source.priority;
		playLo=source.playLo;
		playHi=source.playHi;
		playOct=source.playOct;
		outNum=source.outNum;
		leftRightLevel=source.leftRightLevel;
		leftRightBalance=source.leftRightBalance;
		basicLoudness=source.basicLoudness;
		velocityLoudness=source.velocityLoudness;
		keyLoudness=source.keyLoudness;
		pressureLoudness=source.pressureLoudness;
		panLFOrate=source.panLFOrate;
		panDepth=source.panDepth;
		panLFOdelay=source.panLFOdelay;
		panPosition=source.panPosition;
		LFOspeed=source.LFOspeed;
		LFOfixedDepth=source.LFOfixedDepth;
		LFOdelay=source.LFOdelay;
		LFOmodwheel=source.LFOmodwheel;
		LFOpressure=source.LFOpressure;
		LFOvelocity=source.LFOvelocity;
		bendWheel=source.bendWheel;
		pressurePitch=source.pressurePitch;
		crossfade=source.crossfade;
		// Copies this program's own array length (12) from the source, so the source array must be
		// at least that long.
		System.arraycopy(source.keyTemperament,0,keyTemperament,0,keyTemperament.length);
		echoLevel=source.echoLevel;
		modwheelPan=source.modwheelPan;
		sampleStart=source.sampleStart;
		LFOdesync=source.LFOdesync;
		pitchLaw=source.pitchLaw;
		voiceAlgo=source.voiceAlgo;
		softPedalLoudness=source.softPedalLoudness;
		softPedalAttack=source.softPedalAttack;
		softPedalFilter=source.softPedalFilter;
		tuneOffsetCent=source.tuneOffsetCent;
		tuneOffsetSemi=source.tuneOffsetSemi;
		keyLFOrate=source.keyLFOrate;
		keyLFOdepth=source.keyLFOdepth;
		keyLFOdelay=source.keyLFOdelay;
		voiceScale=source.voiceScale;
		stereoScale=source.stereoScale;
	}
	/**
	 * Returns the lowest single key (level1) free in this program.
	 */
	public int findFreeKeys(int num) {
		// The range 24..127 holds only 104 keys, so a larger run can never fit.
		if(num>104) return -1; // !!! limitation to one level
		int check=firstFreeKey; // search from this key up
		if(check>lastFreeKey) return -1;
		// Treats check..check+num-1 as the candidate run. Any keygroup whose [lower, upper] range
		// intersects it pushes the run up one key and restarts the scan from the first keygroup,
		// since a keygroup already passed may overlap the new position. Example: with keygroups
		// 24-30 and 31-31 and num=1, check climbs from 24 to 31 against the first, is pushed to 32
		// by the second, passes a full rescan, and 32 is returned.
		for(int c=0;c<keygroups.size();c++) { // run through all keygroups and check if key-range overlaps
			Keygroup kg=(Keygroup)keygroups.elementAt(c);
			if(kg.lowerMidiKey<=check+num-1 && kg.upperMidiKey>=check) {
				check++;
				// Gives up as soon as the run's top key would pass 127.
				if(check+num-1>lastFreeKey) return -1;
				c=-1; // recheck all keygroups against the new key
			}
		}
		return check;
	}
	public byte[] getBytes() throws Exception { return save(); }
	/**
	 * The column list is static and fixed; it names block offset 39, the byte save() fills with
	 * the keygroup count.
	 */
	public static int[] getCrackedBytes() { return new int[] {39}; } // returns the columns of keygroup relationship data (stored along with program data)
	public String getFileDirectory() { return fileDir; }
	public String getFileName() { return fileName; }
	public int getNumSamples() {
		return keygroups.size();
	}
	public void load() {
		// Values are Java signed bytes, so a stored value above 127 comes back negative (200 reads
		// as -56). The block must hold at least 69 bytes, or indexing throws.
		byte[] data=getData();
		programName=new AkaiString(data,0,12).toString().trim();
		MIDIprogram=data[12]; // 13
		MIDIchannel=data[13]; // 14
		polyphony=data[14]; // 15
		priority=data[15]; // 16
		playLo=data[16];
		playHi=data[17];
		playOct=data[18]; // 19
		outNum=data[19]; // 20
		leftRightLevel=data[20]; // 21
		leftRightBalance=data[21]; // 22
		basicLoudness=data[22];
		velocityLoudness=data[23];
		keyLoudness=data[24];
		pressureLoudness=data[25]; // 26
		panLFOrate=data[26]; // 27
		panDepth=data[27]; // 28
		panLFOdelay=data[28]; // 29
		panPosition=data[29]; // 30
		LFOspeed=data[30]; // 31
		LFOfixedDepth=data[31]; // 32
		LFOdelay=data[32]; // 33
		LFOmodwheel=data[33]; // 34
		LFOpressure=data[34]; // 35
		LFOvelocity=data[35]; // 36
		bendWheel=data[36]; // 37
		pressurePitch=data[37]; // 38
		// Only a positive byte gives true; zero and any negative byte such as 0x80 give false.
		crossfade=data[38]>0?true:false; // 39
		// NUMKEY 39 !
		// ??? 40
		keyTemperament=new byte[12]; // 41-52
		System.arraycopy(data,41,keyTemperament,0,12);
		echoLevel=data[53]>0?true:false; // 54
		modwheelPan=data[54]; // 55
		sampleStart=data[55]>0?true:false; // 56
		LFOdesync=data[56]>0?true:false; // 57
		pitchLaw=data[57]; // 58
		voiceAlgo=data[58]; // 59
		softPedalLoudness=data[59]; // 60
		softPedalAttack=data[60]; // 61
		softPedalFilter=data[61]; // 62
		tuneOffsetCent=data[62]; // 63
		tuneOffsetSemi=data[63]; // 64
		keyLFOrate=data[64]; // 65
		keyLFOdepth=data[65]; // 66
		keyLFOdelay=data[66]; // 67
		voiceScale=data[67]; // 68
		stereoScale=data[68]; // 69
	}
	public void removeKeygroup(Keygroup kg) {
		keygroups.removeElement(kg);
	}
	/**
	 * Create on disk block-data.
	 */
	private byte[] save() throws Exception {
		// Offsets 69-146 are never written and stay zero.
		byte[] dat=new byte[147]; // 147 bytes fixed size
		byte[] akai=new AkaiString(programName,12).getBytes();
		System.arraycopy(akai,0,dat,0,12);
		// Each int is cast to its low 8 bits, so out-of-range values wrap (200 is stored as -56,
		// 256 as 0) and load() will not return the original value.
		dat[12]=(byte)MIDIprogram; // 13
		dat[13]=(byte)MIDIchannel; // 14
		dat[14]=(byte)polyphony; // 15
		dat[15]=(byte)priority; // 16
		dat[16]=(byte)playLo;
		dat[17]=(byte)playHi;
		dat[18]=(byte)playOct; // 19
		dat[19]=(byte)outNum; // 20
		dat[20]=(byte)leftRightLevel; // 21
		dat[21]=(byte)leftRightBalance; // 22
		dat[22]=(byte)basicLoudness;
		dat[23]=(byte)velocityLoudness;
		dat[24]=(byte)keyLoudness;
		dat[25]=(byte)pressureLoudness; // 26
		dat[26]=(byte)panLFOrate; // 27
		dat[27]=(byte)panDepth; // 28
		dat[28]=(byte)panLFOdelay; // 29
		dat[29]=(byte)panPosition; // 30
		dat[30]=(byte)LFOspeed; // 31
		dat[31]=(byte)LFOfixedDepth; // 32
		dat[32]=(byte)LFOdelay; // 33
		dat[33]=(byte)LFOmodwheel; // 34
		dat[34]=(byte)LFOpressure; // 35
		dat[35]=(byte)LFOvelocity; // 36
		dat[36]=(byte)bendWheel; // 37
		dat[37]=(byte)pressurePitch; // 38
		dat[38]=crossfade?(byte)1:(byte)0; // 39
		// !!! use keygroup column number instead
		dat[39]=(byte)keygroups.size(); // 40 (number of keygroups = number of samples)
		dat[40]=0; // 41
		// keygroup temperament = 12 bytes
		System.arraycopy(keyTemperament,0,dat,41,Math.min(12,keyTemperament.length)); // 41-52
		dat[53]=0; // 54
		if(echoLevel) dat[53]=1;
		dat[54]=(byte)modwheelPan; // 55
		dat[55]=0;
		if(sampleStart) dat[55]=1; // 56
		dat[56]=0;
		if(LFOdesync) dat[56]=1; // 57
		dat[57]=(byte)pitchLaw; // 58
		dat[58]=(byte)voiceAlgo; // 59
		dat[59]=(byte)softPedalLoudness; // 60
		dat[60]=(byte)softPedalAttack; // 61
		dat[61]=(byte)softPedalFilter; // 62
		dat[62]=(byte)tuneOffsetCent; // 63
		dat[63]=(byte)tuneOffsetSemi; // 64
		dat[64]=(byte)keyLFOrate; // 65
		dat[65]=(byte)keyLFOdepth; // 66
		dat[66]=(byte)keyLFOdelay; // 67
		dat[67]=(byte)voiceScale; // 68
		dat[68]=(byte)stereoScale; // 69
		return dat;
	}
	public void setFileDirectory(String dir) {
		fileDir=dir;
	}
	public String toString() {
		String s="";
		for(Enumeration e=keygroups.elements();e.hasMoreElements();) {
			s+="  - "+e.nextElement()+" \r\n";
		}
		// Lists one keygroup per line after a heading that gives the block's data length.
		return "*Program Block (data="+getData().length+") \r\n"+s;
	}
}
