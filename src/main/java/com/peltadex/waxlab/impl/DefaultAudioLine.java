/*
 * Audio line that owns one chunk model plus a player feature and a recorder feature, each with its
 * own widget. Construction creates the features, registers their widgets, and then installs a
 * default config. setAudioLineConfig pushes config values into the features, and fireWidgetChanged
 * copies widget selections back into the config's enabled flags. Config and feature access
 * synchronize on this object, while getAudioChunks reads the chunk model under the shared read
 * lock. The line counts as dirty when its own flag or the chunk model is dirty.
 */
package com.peltadex.waxlab.impl;

import com.dravivik.util.lock.ReadWriteLock;
import com.peltadex.model.AudioChunk;
import com.peltadex.model.ChunkModel;
import com.peltadex.model.LineChunk;
import com.peltadex.model.MutableChunkModel;
import com.peltadex.model.impl.DefaultChunkModel;
import com.peltadex.waxlab.AudioLine;
import com.peltadex.waxlab.AudioLineConfig;
import com.peltadex.waxlab.LineConfig;
import com.peltadex.waxlab.LineWidget;
import com.peltadex.waxlab.WaxLabPortInfo;

public class DefaultAudioLine extends AbstractLine implements AudioLine {

  public static final AudioChunk[] NO_AUDIO_CHUNKS = new AudioChunk[0];

  public static final int DEFAULT_RECORDING_SAMPLE_TYPE = 1;
  public static final int DEFAULT_RECORDING_FRAME_TYPE = 2;
  public static final int DEFAULT_PLAYBACK_FRAME_TYPE = 2;

  private AudioLineConfig audioLineConfig;
  private FeatureAudioLineRecorder featureAudioLineRecorder;
  private FeatureAudioLinePlayer featureAudioLinePlayer;
  private WaxLabAudioSyncGroup audioSyncGroup;

  /**
   * Field initializers run after super(lock) and before the constructor body, so the model exists
   * by the time the features are set up.
   */
  private DefaultChunkModel audioChunkModel = createDefaultChunkModel();
  
  public DefaultAudioLine(ReadWriteLock lock) {
    super(lock);
    // Order matters: initLineWidgets reads the feature fields directly, so initLineFeatures must
    // create them first, and setAudioLineConfig only updates features that already exist.
    initLineFeatures();
    initLineWidgets();
    AudioLineConfig alc = new AudioLineConfig();
    alc.setRecordingSampleType(DEFAULT_RECORDING_SAMPLE_TYPE);
    alc.setRecordingFrameType(DEFAULT_RECORDING_FRAME_TYPE);
    alc.setPlaybackFrameType(DEFAULT_PLAYBACK_FRAME_TYPE);
    setAudioLineConfig(alc);
  }

  public boolean isPlaybackSupported() {
    return true;
  }

  public boolean isRecordingSupported() {
    return true;
  }

  @Override
  public synchronized AudioLineConfig getAudioLineConfig() {
    return audioLineConfig;
  }

  @Override
  public synchronized void setAudioLineConfig(AudioLineConfig audioLineConfig) {
    this.audioLineConfig = audioLineConfig;
    setLineDirty();
    //push the config to the features, falling back to defaults when config is null
    if (featureAudioLineRecorder != null) {
      // With a null config the recorder gets -1 for both types, no ports and a deselected widget.
      int recFrameType = -1;
      int recSampleType = -1;
      boolean recEnabled = false;
      WaxLabPortInfo[] recPorts = null;
      if (audioLineConfig != null) {
        recFrameType = audioLineConfig.getRecordingFrameType();
        recSampleType = audioLineConfig.getRecordingSampleType();
        recPorts = audioLineConfig.getRecordingPorts();
        recEnabled = audioLineConfig.isRecordingEnabled();
      }
      featureAudioLineRecorder.setRecordingFrameType(recFrameType);
      featureAudioLineRecorder.setRecordingSampleType(recSampleType);
      featureAudioLineRecorder.setRecordingPorts(recPorts);
      featureAudioLineRecorder.getWidgetAudioRecorder().setSelected(recEnabled);
    }
    if (featureAudioLinePlayer != null) {
      int playFrameType = -1;
      boolean playEnabled = false;
      WaxLabPortInfo[] playPorts = null;
      if (audioLineConfig != null) {
        playFrameType = audioLineConfig.getPlaybackFrameType();
        playPorts = audioLineConfig.getPlaybackPorts();
        playEnabled = audioLineConfig.isPlaybackEnabled();
      }
      featureAudioLinePlayer.setPlaybackFrameType(playFrameType);
      featureAudioLinePlayer.setPlaybackPorts(playPorts);
      featureAudioLinePlayer.getWidgetAudioPlayer().setSelected(playEnabled);
    }
  }

  public synchronized LineConfig getLineConfig() {
    // Returns the same object as getAudioLineConfig.
    return audioLineConfig;
  }

  public AudioChunk[] getAudioChunks() {
    // Reads the field once into a local so the null check and the later use see the same model.
    MutableChunkModel model = audioChunkModel;
    if (model == null) {
      return NO_AUDIO_CHUNKS;
    }
    try {
      lock.lockRead();
      // Counting first lets the result array be sized exactly, and both passes run under one read
      // lock so they see the same chunks. For chunks [audio, other, audio] the count is 2, and the
      // array holds the two audio chunks in model order.
      int num = 0;
      int n = model.getChunkCount();
      for (int i = 0; i < n; i++) {
        LineChunk chunk = model.getChunkAt(i);
        if (chunk instanceof AudioChunk) {
          ++num;
        }
      }
      if (num < 1) {
        // Returns the shared empty array instead of allocating a new one.
        return NO_AUDIO_CHUNKS;
      }
      AudioChunk[] chunks = new AudioChunk[num];
      int idx = 0;
      for (int i = 0; i < n; i++) {
        LineChunk chunk = model.getChunkAt(i);
        if (chunk instanceof AudioChunk) {
          chunks[idx++] = (AudioChunk) chunk;
        }
      }
      return chunks;
    } finally {
      lock.unlockRead();
    }
  }

  protected WaxLabAudioSyncGroup getAudioSyncGroup() {
    return audioSyncGroup;
  }

  protected void setAudioSyncGroup(WaxLabAudioSyncGroup audioSyncGroup) {
    this.audioSyncGroup = audioSyncGroup;
  }

  public synchronized FeatureAudioLinePlayer getFeatureAudioLinePlayer() {
    // The feature is created lazily under this object's lock, so concurrent first calls get the
    // same instance.
    if (featureAudioLinePlayer == null) {
      setFeatureAudioLinePlayer(createFeatureAudioLinePlayer());
    }
    return featureAudioLinePlayer;
  }

  protected synchronized void setFeatureAudioLinePlayer(FeatureAudioLinePlayer featureAudioLinePlayer) {
    this.featureAudioLinePlayer = featureAudioLinePlayer;
  }

  /**
   * This factory hook can be overridden, and it runs from the constructor through
   * initLineFeatures, so an override executes before any subclass fields are initialized.
   */
  protected FeatureAudioLinePlayer createFeatureAudioLinePlayer() {
    return new FeatureAudioLinePlayer(this);
  }

  public synchronized FeatureAudioLineRecorder getFeatureAudioLineRecorder() {
    if (featureAudioLineRecorder == null) {
      setFeatureAudioLineRecorder(createFeatureAudioLineRecorder());
    }
    return featureAudioLineRecorder;
  }

  protected synchronized void setFeatureAudioLineRecorder(FeatureAudioLineRecorder featureAudioLineRecorder) {
    this.featureAudioLineRecorder = featureAudioLineRecorder;
  }

  protected FeatureAudioLineRecorder createFeatureAudioLineRecorder() {
    return new FeatureAudioLineRecorder(this);
  }

  protected void initLineFeatures() {
    // Going through the lazy getters is what creates the two features during construction.
    addLineFeature(getFeatureAudioLinePlayer());
    addLineFeature(getFeatureAudioLineRecorder());
  }

  protected void initLineWidgets() {
    addLineWidget(featureAudioLinePlayer.getWidgetAudioPlayer());
    addLineWidget(featureAudioLineRecorder.getWidgetAudioRecorder());
  }

  @Override
  protected void fireWidgetChanged(LineWidget widget) {
    super.fireWidgetChanged(widget);
    AudioLineConfig config = getAudioLineConfig();
    // Runs after the superclass handling; with no config or no widget there is nothing to copy.
    if ((config == null) || (widget == null)) {
      return;
    }
    // An identity comparison decides which enabled flag takes the widget's selection.
    if (widget == featureAudioLinePlayer.getWidgetAudioPlayer()) {
      config.setPlaybackEnabled(widget.isSelected());
    }
    if (widget == featureAudioLineRecorder.getWidgetAudioRecorder()) {
      config.setRecordingEnabled(widget.isSelected());
    }
  }

  public DefaultChunkModel getAudioChunkModel() {
    return audioChunkModel;
  }

  @Override
  public ChunkModel getChunkModel() {
    return audioChunkModel;
  }

  @Override
  public MutableChunkModel getMutableChunkModel() {
    return audioChunkModel;
  }

  @Override
  public boolean isLineDirty() {
    // The line is dirty when either the line itself or its chunk model is dirty, and
    // clearLineDirty resets both.
    if (super.isLineDirty()) {
      return true;
    }
    MutableChunkModel model = audioChunkModel;
    if ((model != null) && (model.isDirty())) {
      return true;
    }
    return false;
  }

  @Override
  public void clearLineDirty() {
    super.clearLineDirty();
    MutableChunkModel model = audioChunkModel;
    if (model != null) {
      model.clearDirty();
    }
  }

  public long computeTimeLength() {
    MutableChunkModel model = audioChunkModel;
    // A missing model gives a length of 0; otherwise the model computes the length.
    if (model == null) {
      return 0;
    }
    return model.computeTimeLength();
  }

}
