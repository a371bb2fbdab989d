/*
 * Keeps an in-memory list of presets and persists it to one binary file through a
 * DataOutputStream: a magic int, a version int, a header tag, then for each preset a preset tag
 * followed by its three names and tagged property and control pairs, and finally a footer tag. The
 * constructor loads an existing file or writes a fresh empty one. Adding and removing only mark
 * the list dirty, and flush rewrites the whole file only when something changed. The list
 * accessors and the save and load methods synchronize on the store, so list changes and file
 * writes never interleave.
 */
package com.peltadex.studio.common;

import com.peltadex.studio.Preset;
import com.peltadex.studio.PresetProvider;
import com.peltadex.studio.PresetStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class FilePresetStore extends PresetProvider implements PresetStore {
        /**
         * First int of every file; loadPresets rejects any file whose first int differs.
         */
        private static final int HEADER_MAGIC = -333875493;
        
        /**
         * Only format version written and accepted; since VERSION equals VERSION_0, loadPresets
         * accepts exactly version 0.
         */
        private static final int VERSION_0 = 0x00000000;
        
        private static final int VERSION = VERSION_0;
        
        /**
         * Tag ints that frame records in the stream; each value must stay distinct from the others
         * so the reader's switch can tell records apart.
         */
        private static final int TAG_HEADER = -861208594;
        private static final int TAG_PRESET = -286331391;
        private static final int TAG_PROPERTY = -1424870153;
        private static final int TAG_CONTROL = -867871533;
        private static final int TAG_PRESET_END = -313246359;
        private static final int TAG_FOOTER = -285234484;

        
        private final File file;
        /**
         * Kept in insertion order and saved in that order; may hold the same preset more than
         * once, since LinkedList accepts duplicates.
         */
        private List presets;
        /**
         * True once add or remove changed the list since the last successful save; flush clears it
         * only after savePresets returns normally.
         */
        private boolean dirty = false;

        public FilePresetStore(final String name, final File file) throws IOException {
                super(name);
                this.file = file;
                this.presets = new LinkedList();
                
                // An existing file is read into the empty list; a missing one is created at once
                // holding just header and footer, so an unwritable path fails here with an
                // IOException and later loads find a readable file.
                if (file.exists()) {
                        loadPresets();
                }
                else {
                        savePresets();
                }
        }
        
        public synchronized int getPresetCount() {
                return presets.size();
        }
        
        public synchronized Preset[] getPresets() {
                // Returns a new array on each call, so callers can't change the stored list
                // through it.
                return (Preset[]) presets.toArray(new Preset[presets.size()]);
        }
        
        public synchronized void getPresets(final Collection dst) {
                // Appends in stored order; dst keeps whatever it already held.
                dst.addAll(presets);
        }

        public synchronized void addPreset(final Preset preset) {
                // Null is ignored; LinkedList.add always returns true, so every non-null add marks
                // the store dirty, even a duplicate.
                if (preset == null)
                        return;
                if (presets.add(preset))
                        dirty = true;
        }
        
        public synchronized void removePreset(final Preset preset) {
                // remove drops only the first equal element and returns false when none matches,
                // leaving dirty unchanged.
                if (presets.remove(preset))
                        dirty = true;
        }

        public synchronized void flush() throws IOException {
                if (dirty) {
                        // If saving throws, dirty stays true so a later flush tries again.
                        savePresets();
                        dirty = false;
                }
        }
        
        protected synchronized void savePresets() throws IOException {
                // Opening the stream truncates any existing file; the whole list is rewritten on
                // each save.
                final FileOutputStream fos = new FileOutputStream(file);
                try {
                        final BufferedOutputStream bos = new BufferedOutputStream(fos);
                        // Each layer closes in its own finally, so the file handle is released
                        // even when a write or an outer close throws.
                        try {
                                final DataOutputStream dos = new DataOutputStream(bos);
                                try {
                                        dos.writeInt(HEADER_MAGIC);
                                        dos.writeInt(VERSION); // format version

                                        dos.writeInt(TAG_HEADER);
                                        
                                        for (final Iterator iter = presets.iterator();iter.hasNext();) {
                                                final Preset preset = (Preset)iter.next();
                                                if (preset == null)
                                                        continue;
                                                
                                                // A preset record is this tag followed by everything
                                                // writePreset emits, which ends with the preset's
                                                // own end tag.
                                                dos.writeInt(TAG_PRESET);
                                                writePreset(preset, dos);
                                        }
                                        
                                        dos.writeInt(TAG_FOOTER);
                                        dos.flush();
                                }
                                finally {
                                        dos.close();
                                }
                        }
                        finally {
                                bos.close();
                        }
                }
                finally {
                        fos.close();
                }
        }

        protected synchronized void loadPresets() throws IOException {
                final FileInputStream fis = new FileInputStream(file);
                try {
                        final BufferedInputStream bis = new BufferedInputStream(fis);
                        try {
                                final DataInputStream dis = new DataInputStream(bis);
                                try {
                                        // A wrong magic means the data is not a preset file, so
                                        // nothing is added.
                                        final int magic = dis.readInt();
                                        if (magic != HEADER_MAGIC)
                                                throw new StreamCorruptedException("Invalid preset file header magic: "+magic+" != "+HEADER_MAGIC);
                                        
                                        final int ver = dis.readInt(); // format version
                                        // Range check against the oldest and newest supported
                                        // versions; with both equal to 0, only version 0 passes.
                                        if ((ver < VERSION_0) || (ver > VERSION)) {
                                                throw new StreamCorruptedException("Unsupported preset file version: "+ver+" (current="+VERSION+")");
                                        }

                                        // Reads tags until the footer: a header tag is skipped
                                        // wherever it appears, a preset tag hands the stream to
                                        // readPreset, and any other value aborts the load. Running
                                        // out of data before the footer makes readInt throw
                                        // EOFException. Presets are appended without clearing the
                                        // list, and any read before an exception stay in it.
                                        for (boolean presetEnd = false;;) {
                                                final int tag = dis.readInt();
                                                switch (tag) {
                                                case TAG_HEADER:
                                                        break;
                                                case TAG_PRESET:
                                                        // readPreset consumes everything up to and including
                                                        // the tag that ends the preset, so the next readInt
                                                        // here sees the following record.
                                                        final Preset preset = readPreset(dis);
                                                        if (null != preset)
                                                                presets.add(preset);
                                                        break;
                                                case TAG_FOOTER:
                                                        presetEnd = true;
                                                        break;
                                                default:
                                                        throw new StreamCorruptedException("Invalid preset tag: "+tag);
                                                }
                                                if (presetEnd)
                                                        break;
                                        }
                                }
                                finally {
                                        dis.close();
                                }
                        }
                        finally {
                                bis.close();
                        }
                }
                finally {
                        fis.close();
                }
        }
        
        /**
         * Writes the three names with writeUTF, storing null as the empty string, then each
         * property and control as its tag plus key and value strings, then the end tag. writeUTF
         * throws UTFDataFormatException for a string whose encoded form exceeds 65535 bytes.
         */
        protected void writePreset(final Preset preset, final DataOutput out) throws IOException {
                String presetName = preset.getPresetName();
                if (null == presetName)
                        presetName = "";
                out.writeUTF(presetName);
                
                String deviceName = preset.getDeviceName();
                if (null == deviceName)
                        deviceName = "";
                out.writeUTF(deviceName);
                
                String providerName = preset.getProviderName();
                if (null == providerName)
                        providerName = "";
                out.writeUTF(providerName);
                
                final Properties props = preset.getProperties();
                if (null != props) {
                        // Copying into a TreeMap writes entries in sorted key order, so saving the
                        // same preset twice gives the same bytes; keys must be mutually comparable
                        // or the copy throws ClassCastException.
                        final TreeMap map = new TreeMap(props);
                        for (Iterator i=map.entrySet().iterator();i.hasNext();) {
                                final Map.Entry me = (Map.Entry) i.next();
                                final Object key = me.getKey();
                                final Object value = me.getValue();
                                if ((null == key) || (null == value)) // should not happen ...
                                        continue;
                                
                                out.writeInt(TAG_PROPERTY);
                                out.writeUTF(String.valueOf(key));
                                out.writeUTF(String.valueOf(value));
                        }
                }
                
                final Map controls = preset.getControls();
                if (null != controls) {
                        // Controls get the same sorted copy; keys and values are written as
                        // String.valueOf text, so a null value is stored as the text null and
                        // non-string values come back from readPreset as strings.
                        final TreeMap map = new TreeMap(controls);
                        for (Iterator i=map.entrySet().iterator();i.hasNext();) {
                                final Map.Entry me = (Map.Entry) i.next();
                                final Object key = me.getKey();
                                final Object value = me.getValue();

                                out.writeInt(TAG_CONTROL);
                                out.writeUTF(String.valueOf(key));
                                out.writeUTF(String.valueOf(value));
                        }
                }
                
                out.writeInt(TAG_PRESET_END);
        }
        
        /**
         * Reverses writePreset: an empty name reads back as null, so null and empty names can't be
         * told apart. Properties and controls accumulate until a tag that is neither, which ends
         * the preset; the method returns a new Preset or throws, never null.
         */
        protected Preset readPreset(final DataInput in) throws IOException {
                String presetName = in.readUTF();
                if (presetName.length() < 1)
                        presetName = null;
                String deviceName = in.readUTF();
                if (deviceName.length() < 1)
                        deviceName = null;
                String providerName = in.readUTF();
                if (providerName.length() < 1)
                        providerName = null;
                Properties properties = new Properties();
                Map controls = new HashMap();
                for (;;) {
                        final int tag = in.readInt();
                        switch (tag) {
                        case TAG_PROPERTY:
                                final String key = in.readUTF();
                                final String value = in.readUTF();
                                // A repeated key keeps the last value read.
                                properties.put(key, value);
                                break;
                        case TAG_CONTROL:
                                final String control = in.readUTF();
                                final String xValue = in.readUTF();
                                controls.put(control, xValue);
                                break;
                        default:
                                final Preset preset = new Preset();
                                preset.setPresetName(presetName);
                                preset.setDeviceName(deviceName);
                                preset.setProviderName(providerName);
                                preset.setProperties(properties);
                                preset.setControls(controls);
                                return preset;
                        }
                }
        }
}
