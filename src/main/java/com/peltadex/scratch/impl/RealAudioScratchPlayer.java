/*
 * Plays an AudioScratchModel through an inner player that reads its timecode from a
 * caller-supplied sample array. The constructor builds a TsModel over that array and passes it to
 * createAudioScratchPlayer, which returns the inner player asp. process moves the window [tp,
 * tp+tn) that TsModel.get reads, then runs asp for the same block. Nearly every player property
 * delegates to asp; only the channel count, the rate and the model reference are also kept here.
 */
package com.peltadex.scratch.impl;

import com.dravivik.util.sound.DoubleArraySampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.scratch.AudioScratchModel;
import com.peltadex.scratch.AudioSlice;
import com.peltadex.scratch.PitchDeck;
import com.peltadex.scratch.ScratchModel;
import com.peltadex.scratch.TimecodeScratchModel;

public class RealAudioScratchPlayer extends AbstractAudioScratchPlayer {
    private final int nc;
    private final float rate;
    
    private final AbstractAudioScratchPlayer asp;
    
    private AudioScratchModel asm ;
    private double[] tb     ;
    /**
     * tp is the absolute sample position that tb[0] stands for, and tn is how many entries of tb
     * are currently readable.
     */
    private long     tp     ;
    private int      tn     ;
    
    
    
    
    protected class TsModel implements TimecodeScratchModel {
        private final float rate;
        
        public TsModel(float frameRate) {
            rate = frameRate;
        }

        
        @Override
        public float getFrameRate() {
            return rate;
        }

        @Override
        public void close() {
            
        }

        /**
         * Samples reach this model only through the window that process moves, so reload is
         * refused.
         */
        public void reload(long p, long q) {
            throw new UnsupportedOperationException();
        }

        /**
         * Turns an absolute position into an index by subtracting tp and truncating toward zero;
         * for example, tp=1024 and p=1030.7 give i=6. An index outside 0..tn-1 throws.
         */
        @Override
        public double get(double p) {
            int i = (int)(p - tp);
            
            if (i < 0) {
                throw new IllegalArgumentException("get: p="+p+", i="+i+" < 0");
            }
            if (i >= tn) {
                throw new IllegalArgumentException("get: p="+p+", i="+i+" >= "+tn);
            }
            return tb[i];
        }
    }
    
    /**
     * Throws NullPointerException for a null output and AudioException for fewer than one channel.
     * tb is stored by reference, not copied.
     */
    public RealAudioScratchPlayer(double[] tb, DoubleArraySampleBuffer audioOutput, double ft, AudioScratchModel as, double asPos, double asGain, int ppm, double ppCustom, double ppBPM, PitchDeck ppDeck) throws AudioException {
        if (audioOutput == null) {
            throw new NullPointerException("audioOutput is null");
        }
        
        int n = audioOutput.getChannels();
        if (n < 1) {
            throw new AudioException("Invalid number of audio output channels: " + n + " < 1");
        }
        
        // samples
        this.nc = audioOutput.getChannels();
        this.rate = audioOutput.getFrameRate();
        
        // init audio scratch model
        this.asm = as;
        
        // init timecode scratch model
        TsModel tsModel = new TsModel(rate);
        
        // init samples
        this.tb = tb;
        // Before the first process call the window starts at 0 and is one sample long.
        tn = 1;
        
        // reset timecode source position
        tp = 0;
        
        // init output (audio)
        double tcsPos = 0.0f;
        double tcsVel = 0.0f;
        double tcsVol = 0.0f;
        
        // The timecode position, velocity and volume passed to the inner player all start at zero.
        this.asp = createAudioScratchPlayer(audioOutput, tsModel, tcsPos, tcsVel, tcsVol, as, asPos, asGain, ppm, ppCustom, ppBPM, ppDeck, ft);
    }
    
    /**
     * Subclasses can override this to supply another inner player. It runs inside this class's
     * constructor, so an override cannot yet rely on fields of its own subclass.
     */
    protected AbstractAudioScratchPlayer createAudioScratchPlayer(
            DoubleArraySampleBuffer audioOutput, 
            TsModel tsModel, 
            double tcsPos, double tcsVel, double tcsVol, 
            AudioScratchModel as, double asPos, double asGain, int ppm, double ppCustom, double ppBPM, PitchDeck ppDeck, double ft)
    {
        return new DefaultAudioScratchPlayer(tsModel, tcsPos, tcsVel, tcsVol, as, asPos, asGain, ppm, ppCustom, ppBPM, ppDeck, audioOutput, ft);
    }

    @Override
    public void process(long time, int frames) throws AudioException {
        // Each new window starts where the last one ended; for example, tp=0 and tn=512 followed
        // by process(t, 256) give tp=512 and tn=256. The window must move before asp.process so
        // TsModel.get reads this block.
        tp += tn;
        tn = frames;
        
        asp.process(time, frames);
    }

    @Override
    public void shutdown() throws AudioException {
        // With tn at 0, TsModel.get throws for any position until process runs again.
        tn = 0;
        tp = 0;
        
        asp.shutdown();
    }
    
    /*
    ScratchPlayer
    */
    public final int getChannels() {
        return nc;
    } 

    public final float getFrameRate() {
        return rate;
    }
    
    /*
    AudioScratchPlayer
    */
    public ScratchModel getScratchModel() {
        return asm;
    }

    public AudioScratchModel getAudioScratchModel() {
        return asm;
    }

    @Override
    public synchronized void setAudioScratchModel(AudioScratchModel model) {
        // The inner player is switched first, so asm changes only after asp has accepted the
        // model.
        if (model == asm) return;
        asp.setAudioScratchModel(model);
        asm = model;
    }
    
    @Override
    public double getPosition() {
        // This and the getters and setters below forward to the inner player.
        return asp.getPosition();
    }

    @Override
    public double getVelocity() {
        return asp.getVelocity();
    }

    @Override
    public double getOffset() {
        return asp.getOffset();
    }

    @Override
    public double getOrigin() {
        return asp.getOrigin();
    }

    @Override
    public void setOrigin(double v) {
        asp.setOrigin(v);
    }

    @Override
    public double getVolume() {
        return asp.getVolume();
    }

    @Override
    public void setVolume(double gain) {
        asp.setVolume(gain);
    }

    @Override
    public double getPitch() {
        return asp.getPitch();
    }

    @Override
    public int getPitchMode() {
        return asp.getPitchMode();
    }

    @Override
    public void setPitchMode(int mode) {
        asp.setPitchMode(mode);
    }

    @Override
    public double getPitchCustom() {
        return asp.getPitchCustom();
    }

    @Override
    public void setPitchCustom(double pitch) {
        asp.setPitchCustom(pitch);
    }

    @Override
    public double getPitchBPM() {
        return asp.getPitchBPM();
    }

    @Override
    public void setPitchBPM(double pitch) {
        asp.setPitchBPM(pitch);
    }

    @Override
    public PitchDeck getPitchDeck() {
        return asp.getPitchDeck();
    }

    @Override
    public void setPitchDeck(PitchDeck deck) {
        asp.setPitchDeck(deck);
    }

    @Override
    public double getSecondaryPitch() {
        return asp.getSecondaryPitch();
    }

    @Override
    public void setSecondaryPitch(double pitch) {
        asp.setSecondaryPitch(pitch);
    }

    @Override
    public AudioSlice getSlice() {
        return asp.getSlice();
    }

    @Override
    public void setSlice(AudioSlice slice) {
        asp.setSlice(slice);
    }
}
