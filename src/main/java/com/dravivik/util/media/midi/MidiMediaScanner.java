/*
 * Fills a media entry from a MIDI resource. The resource is parsed into a Sequence by the Java
 * Sound API, then each event of each track is walked and only meta messages are considered.
 * Sequence names in track 0 supply the title and artist, tempo settings supply a BPM only when
 * they all agree, and the sequence's microsecond length becomes the duration in seconds. The
 * caller's entry and its audio entry are reused when they are mutable, so results are written into
 * them.
 */
package com.dravivik.util.media.midi;

import com.dravivik.util.Resource;
import com.dravivik.util.media.AudioEntry;
import com.dravivik.util.media.DefaultAudioEntry;
import com.dravivik.util.media.DefaultMediaEntry;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaScanner;
import com.dravivik.util.media.MutableAudioEntry;
import com.dravivik.util.media.MutableMediaEntry;
import com.dravivik.util.midi.MidiMeta;
import com.dravivik.util.midi.impl.DefaultMidiMeta;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Track;

/**
 * MIDI Media scanner.
 * Reads title, artist and tempo from sequence meta events.
 * Duration is read in microseconds and stored in seconds.
 * 
 * @see javax.sound.midi.MetaMessage
 * @see javax.sound.midi.MidiSystem#getSequence(java.io.InputStream)
 * @see Sequence
 * @see Track
 */
public class MidiMediaScanner implements MediaScanner {
  
  private static final Logger logger = Logger.getLogger(MidiMediaScanner.class.getName());
  
  /** MIDI format name. */
  public static final String FORMAT_MIDI = "MIDI";


  /** {@inheritDoc} */
  @Override
  public MediaEntry scanMediaResource(Resource resource, MediaEntry me) throws IOException {
    MutableMediaEntry mme;
    // A null or non-mutable entry is replaced by a new DefaultMediaEntry, and the returned entry
    // is then that new one, not the argument.
    if ((me != null) && (me instanceof MutableMediaEntry)) {
      mme = (MutableMediaEntry) me;
    } else {
      mme = new DefaultMediaEntry();
    }
    AudioEntry ae = mme.getAudioEntry();
    MutableAudioEntry mae;
    if ((ae != null) && (ae instanceof MutableAudioEntry)) {
      mae = (MutableAudioEntry) ae;
    } else {
      mae = new DefaultAudioEntry();
    }
    // Set even when reused, so a fresh audio entry takes the place of a non-mutable one.
    mme.setAudioEntry(mae);
    mme.setResource(resource);

    Sequence sequence = null;
    // The stream is closed in the finally block whether parsing succeeds or throws. A malformed
    // file surfaces as InvalidMidiDataException and is rethrown as StreamCorruptedException, so
    // callers only deal with IOException.
    try {
      InputStream is = resource.createInputStream();
      try {
        sequence = MidiSystem.getSequence(is);
      } finally {
        is.close();
      }
    } catch (InvalidMidiDataException e) {
      if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, e.getMessage(), e);
      throw new StreamCorruptedException(e.getMessage());
    }

    // By this point the resource and audio entry are already set on the entry, but null is
    // returned and no format is recorded.
    if (sequence == null) {
      return null;
    }
    mme.setFormat(FORMAT_MIDI);
    
    long microLength = sequence.getMicrosecondLength();
    
    if (logger.isLoggable(Level.FINE)) logger.fine("Scanning MIDI resource: " + resource
        + ", microLength=" + microLength);
    
    String title = null;
    String artist = null;

    // -1 means no single tempo; bpmAvail records whether any positive tempo has been seen.
    double bpm = -1;
    boolean bpmAvail = false;
    
    Track[] tracks = sequence.getTracks();
    int tracksCount = (tracks == null) ? 0 : tracks.length;
    for (int i = 0; i < tracksCount; i++) {
      Track t = tracks[i];
      if (t == null) {
        continue;
      }
      
      int eventsCount = t.size();
      for (int j = 0; j < eventsCount; j++) {
        MidiEvent midiEvent = t.get(j);
        if (midiEvent == null) {
          continue;
        }
        long tick = midiEvent.getTick();
        MidiMessage mm = midiEvent.getMessage();
        if ((mm == null) || !(mm instanceof MetaMessage)) {
          continue;
        }
        MetaMessage metaMessage = (MetaMessage) mm;
        // Meta messages the parser does not turn into a MidiMeta are skipped.
        MidiMeta meta = DefaultMidiMeta.parseMidiMeta(metaMessage);
        if (meta == null) {
          continue;
        }
        int type = meta.getType();
        switch (type) {

          // sequence/track name: first one in track 0 is the title, second the artist
          case MidiMeta.TYPE_SEQUENCE_NAME:
            if (meta instanceof MidiMeta.SequenceName) {
              MidiMeta.SequenceName meta2 = (MidiMeta.SequenceName) meta;
              String sequenceName = meta2.getText();
              sequenceName = sequenceName.trim();
              // Only names in track 0 count. A blank first name still fills the title slot, so the
              // next name becomes the artist, and a third or later name is only logged. The
              // continue moves on to the next event.
              if (i == 0) {
                if (title == null) {
                  title = sequenceName;
                  continue;
                }
                if (artist == null) {
                  artist = sequenceName;
                  continue;
                }
                if (logger.isLoggable(Level.FINE)) logger.fine("Ignored: track=#" + i + ", tick=" + tick
                    + ", sequenceName = " + sequenceName);
              }
            }
            break;

          // copyright notice
          case MidiMeta.TYPE_COPYRIGHT_NOTICE:
            if (meta instanceof MidiMeta.CopyrightNotice) {
              MidiMeta.CopyrightNotice meta2 = (MidiMeta.CopyrightNotice) meta;
              String copyrightNotice = meta2.getText();
              if (i == 0) {
                if (logger.isLoggable(Level.FINE)) logger.fine("Ignored: track=#" + i + ", tick=" + tick
                    + ", copyrightNotice = " + copyrightNotice);
              }
            }
            break;

          // tempo setting: kept only if the whole sequence uses one tempo
          case MidiMeta.TYPE_TEMPO_SETTING:
            if (meta instanceof MidiMeta.TempoSetting) {
              MidiMeta.TempoSetting meta2 = (MidiMeta.TempoSetting) meta;
              double tempoBpm = meta2.getBeatsPerMinute();
              // Example: tempos 120 and 120 give 120. Tempos 120 then 90 set bpm to -1, and
              // because bpmAvail stays true and no positive tempo equals -1, it stays -1 for the
              // rest of the scan.
              if (tempoBpm > 0) {
                if (bpmAvail) {
                  if (tempoBpm != bpm) {
                    bpm = -1;
                  }
                } else {
                  bpmAvail = true;
                  bpm = tempoBpm;
                }
              }
            }
            break;                

          case MidiMeta.TYPE_TEXT_EVENT:

            break;
            
          // Other meta types are only logged, and only when FINER is enabled and the meta carries
          // text.
          default:
            if (logger.isLoggable(Level.FINER)) {
              if (meta instanceof MidiMeta.Text) {
                  MidiMeta.Text meta2 = (MidiMeta.Text) meta;
                  logger.finer("Unknown meta text: track=#" + i + ", tick=" + tick
                      + ", text=" + meta2.getText() + ", meta=" + meta);                  
              }
            }
        }
      }
    }
    
    // Names that are empty after trimming are not written, so a title or artist already on a
    // reused entry stays as it was.
    if (title != null) {
      title = title.trim();
      if (title.length() > 0) {
        mme.setTitle(title);
      }
    }
    if (artist != null) {
      artist = artist.trim();
      if (artist.length() > 0) {
        mme.setArtist(artist);
      }
    }
    

    // Example: 2,500,000 microseconds gives a duration of 2.5 seconds.
    if (microLength >= 0) {
      double duration = microLength / 1000000d;
      mme.setDuration(duration);
    }

    
      // Only a single positive tempo is stored; conflicting or absent tempos leave the stored BPM
      // unchanged.
      if (bpmAvail && (bpm > 0)) {
        mae.setBpmStored(bpm);
      }
    
    return mme;
  }
}
