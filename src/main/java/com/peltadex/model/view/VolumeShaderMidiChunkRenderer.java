/*
 * Paints a MIDI line chunk as coloured bands, one band per volume shader, where each band's colour
 * follows the fader volume over time. The constructor builds either one mono-mix shader or one
 * shader per channel and hands them to a MidiModelFaderDecoder. paint seeks the decoder to the
 * chunk start, saves each shader's volume, clears its queue and decodes up to the visible end.
 * While decoding, the shaders queue their volume changes, and render then turns each queue into
 * filled rectangles. Each shader owns its queue arrays, and the renderer reads them only after
 * decodeTicks returns.
 */
package com.peltadex.model.view;

import com.peltadex.fader.Fader;
import com.peltadex.fader.FaderConfig;
import com.peltadex.fader.VolumeShader;
import com.peltadex.fader.impl.VolumeShaderBase;
import com.peltadex.model.LineChunk;
import com.peltadex.model.LineModel;
import com.peltadex.model.LineUtil;
import com.peltadex.model.MidiModel;
import com.peltadex.model.impl.MidiModelFaderDecoder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Volume shader chunk renderer for {@link MidiModel}.
 */
public class VolumeShaderMidiChunkRenderer implements ChunkRenderer {

  public static final int DEFAULT_SHADER_EVENT_QUEUE_SIZE = 4000;

  public static final int DEFAULT_SHADER_CACHE_CAPACITY = 20;

  /**
   * Starting palette until setShadeColors is called. render picks a colour at index (int) (volume
   * * (length - 1)), so with three colours, volume 0.6 gives index 1.
   */
  private static final Color[] DUMMY_SHADE_COLORS = { Color.RED, Color.GREEN,
      Color.BLUE };

  /**
   * {@link VolumeShader} channels.
   */
  protected final int channels;

  /**
   * If {@code true}, mono mix {@link VolumeShader}.
   */
  protected final boolean monoMix;

  /**
   * {@link MidiModelFaderDecoder}.
   */
  protected MidiModelFaderDecoder faderDecoder;

  /**
   * Holds one MonoMixVolumeShader when mono mix applies with more than one channel, otherwise one
   * shader per channel in channel order.
   */
  protected RenderVolumeShader[] volumeShaders;

  /**
   * Holds each shader's volume, read in paint before decoding, so that render knows the colour in
   * force at the left or top edge.
   */
  protected double[] vol;

  /**
   * Ordered from lowest to highest volume. It must hold at least one colour, or render indexes
   * past the array.
   */
  protected Color[] shadeColors;

  protected int cacheCapacity;

  // ---------------------------------- //

  /**
   * Queue state of {@link RenderVolumeShader}.
   */
  protected static class QueueState {

    /**
     * Holds the time of each queued volume change. render compares it with nanosecond offsets
     * derived from the chunk start.
     */
    protected long[] evt;

    /**
     * Holds the volume reached at the matching evt entry.
     */
    protected double[] evp;

    /**
     * Gives the count of valid entries in evt and evp, copied from the shader by getQueueState.
     */
    protected int tail;
  }

  /**
   * Render volume shader.
   */
  protected static class RenderVolumeShader extends VolumeShaderBase implements
      VolumeShader {

    /**
     * Holds the volume last set by reset or seek. paint reads it as the start volume before
     * decoding.
     */
    protected double vol;

    protected QueueState state;

    /**
     * The state object is created once and reused, so the arrays it points to are refreshed only
     * by setEventQueueSize.
     */
    public RenderVolumeShader() {
      state = new QueueState();
    }

    public double getVolume() {
      return vol;
    }

    public void setVolume(final double volume) {
      this.vol = volume;
    }

    public double getVelocity() {
      return 0;
    }

    public void setVelocity(final double velocity) {
      // no implementation
    }

    /**
     * These shaders only record volume changes for drawing and never produce samples.
     */
    public void produce(final long sampleTime, final int sampleCount) {
      throw new UnsupportedOperationException();
    }

    @Override
    public void setEventQueueSize(final int eventQueueSize) {
      super.setEventQueueSize(eventQueueSize);
      // Aliases the base class queue arrays so that render reads them without copying. The aliases
      // must be refreshed here because a new size reallocates the arrays.
      state.evt = evt;
      state.evp = evp;
    }

    public void reset(final double volume) {
      this.vol = volume;
    }

    public double seek() {
      vol = volume();
      return vol;
    }

    /**
     * Records a change only when the volume differs from the last recorded one. Once the queue is
     * full, further changes are dropped, but true is still returned.
     */
    public boolean move(final long sampleTime) {
      double v = volume();
      if (v == prev) {
        return false;
      }

      prev = v;
      int idx = tail;
      if (idx < queueSize) {
        evt[idx] = sampleTime;
        evp[idx] = v;
        tail++;
      }
      return true;
    }

    /**
     * tail lives in the base class, so it is copied into the shared state just before render reads
     * it.
     */
    protected QueueState getQueueState() {
      state.tail = tail;
      return state;
    }

    protected void clearQueue() {
      tail = 0;
      // With prev at -1.0, the first move after a clear records any volume at or above zero.
      prev = -1.0;
    }
  }

  /**
   * Mono mix volume shader (average volume of all channels).
   */
  protected static class MonoMixVolumeShader extends RenderVolumeShader {

    /**
     * Maps each output channel index to the faders that act on that channel.
     */
    protected Fader[][] c2f;

    public MonoMixVolumeShader() {
      // NOP
    }

    @Override
    public void setOutputChannels(final int channels) {
      super.setOutputChannels(channels);
      linkChannelsWithFaders();
    }

    @Override
    public void setFaders(final Fader[] faders) {
      super.setFaders(faders);
      linkChannelsWithFaders();
      initVolume = computeMonoInitVolume();
    }

    /**
     * Fader f acts on channel k when bit k of f.mask is clear. A channel with no such fader gets
     * NO_FADERS, and a channel with all faders reuses the faders array itself, so only partial
     * sets are copied.
     */
    protected void linkChannelsWithFaders() {
      int channels = this.chs;
      if (c2f == null || c2f.length != channels) {
        c2f = new Fader[channels][];
      }
      Fader[] faders = getFaders();
      int fc = faders == null ? 0 : faders.length;
      Fader[] temp = new Fader[fc];
      for (int k = 0, mask = 1; k < channels; k++, mask <<= 1) {
        int num = 0;
        for (int i = 0; i < fc; i++) {
          Fader fader = faders[i];
          if (fader != null && (fader.mask & mask) == 0) {
            temp[num++] = fader;
          }
        }
        Fader[] arr;
        if (num < 1) {
          arr = NO_FADERS;
        } else if (num == fc) {
          arr = faders;
        } else {
          arr = new Fader[num];
          System.arraycopy(temp, 0, arr, 0, num);
        }
        c2f[k] = arr;
      }
    }

    /**
     * Each channel's volume is the product of its faders' initial volumes, and the result is the
     * mean over channels. Example: channel 0 has faders at 0.5 and 0.8, giving 0.4, and channel 1
     * has none, giving 1, so the result is 0.7.
     */
    protected double computeMonoInitVolume() {
      double sum = 0;
      for (int k = 0; k < chs; k++) {
        Fader[] arr = c2f[k];
        int num = arr.length;
        double v = 1;
        for (int i = 0; i < num; v *= arr[i++].getInitVolume())
          ;
        sum += v;
      }
      return sum / chs;
    }

    /**
     * Uses the same product-and-average rule as computeMonoInitVolume, but with each fader's
     * current volume.
     */
    @Override
    protected double volume() {
      double sum = 0;
      for (int k = 0; k < chs; k++) {
        Fader[] arr = c2f[k];
        int num = arr.length;
        double v = 1;
        for (int i = 0; i < num; v *= arr[i++].volume)
          ;
        sum += v;
      }
      return sum / chs;
    }
  }

  // ---------------------------------- //

  /**
   * Create a new {@link VolumeShaderMidiChunkRenderer} instance.
   * 
   * @param channels
   *          {@link VolumeShader} channels
   * @param monoMix
   *          if {@code true}, mono mix {@link VolumeShader}
   * @param eventQueueSize
   *          max volume change events to generate
   * @param cacheCapacity
   *          cache for {@link MidiModelFaderDecoder}
   */
  public VolumeShaderMidiChunkRenderer(final int channels,
      final boolean monoMix, final int eventQueueSize, final int cacheCapacity) {
    // At least one channel is needed, because the shader arrays and the per-shader band split
    // divide by the shader count.
    if (channels < 1) {
      throw new IllegalArgumentException("channels: " + channels + " < 1");
    }
    this.channels = channels;
    this.monoMix = monoMix;
    shadeColors = DUMMY_SHADE_COLORS;

    RenderVolumeShader[] shaders;
    if (monoMix && channels > 1) {
      MonoMixVolumeShader shader = new MonoMixVolumeShader();
      shader.setOutputChannels(channels);
      // Mask 0 excludes no channel from this shader.
      shader.setChannelMask(0);
      shader.setEventQueueSize(eventQueueSize);
      shaders = new RenderVolumeShader[] { shader };

    } else {
      shaders = new RenderVolumeShader[channels];
      for (int i = 0; i < channels; i++) {
        RenderVolumeShader shader = new RenderVolumeShader();
        shader.setOutputChannels(channels);
        int mask = 1 << i;
        // This shader covers every bit except channel i. For example, channel 1 gets mask
        // 0xfffffffd.
        shader.setChannelMask(0xffffffff ^ mask);
        shader.setEventQueueSize(eventQueueSize);
        shaders[i] = shader;
      }
    }
    volumeShaders = shaders;
    vol = new double[shaders.length];

    faderDecoder = new MidiModelFaderDecoder(cacheCapacity);
    faderDecoder.setChannelCount(channels);
    faderDecoder.setVolumeShaderArray(shaders);
  }

  // ---------------------------------- //

  public final int getChannels() {
    return channels;
  }

  public final boolean isMonoMix() {
    return monoMix;
  }

  public FaderConfig[] getFaderConfigArray() {
    return faderDecoder.getFaderConfigArray();
  }

  public void setFaderConfigArray(final FaderConfig[] array) {
    if (array == faderDecoder.getFaderConfigArray()) {
      return;
    }
    faderDecoder.setFaderConfigArray(array);
  }

  protected Color[] getShadeColors() {
    return shadeColors;
  }

  public void setShadeColors(final Color[] shadeColors) {
    this.shadeColors = shadeColors;
  }

  public int getCacheCapacity() {
    return cacheCapacity;
  }

  public void setCacheCapacity(int cacheCapacity) {
    if (cacheCapacity < 0) {
      cacheCapacity = 0;
    }
    this.cacheCapacity = cacheCapacity;
    faderDecoder.setCacheCapacity(cacheCapacity);
  }

  public void clearCache() {
    faderDecoder.clearCache();
  }

  @Override
  public void paint(final Graphics2D g, final Rectangle clip,
      final Rectangle bounds, final int orient, final LineChunk chunk,
      final LineModel model, final long unitOfs, long unitEnd,
      final int numPix, final double pps, final double upp) {

    // Returns without painting when no decoder is set or the model is not a MidiModel.
    MidiModelFaderDecoder decoder = faderDecoder;
    if (decoder == null) {
      return;
    }
    if (!(model instanceof MidiModel)) {
      return;
    }
    MidiModel midiModel = (MidiModel) model;

    int x = clip.x;
    int y = clip.y;
    int w = clip.width;
    int h = clip.height;

    boolean horiz;
    int len;
    int tx;
    int ty;

    // Only orientation 0 (horizontal) and 2 (vertical) are drawn. Every other value returns
    // without painting.
    switch (orient) {
    case 0:
      horiz = true;
      len = Math.min(w, numPix);
      tx = x;
      ty = clip.y;
      break;

    case 2:
      horiz = false;
      len = Math.min(h, numPix);
      ty = y;
      tx = clip.x;
      break;

    default:
      return;
    }
    // Limits decoding to the units that the drawn pixels can show. Example: len 200 at upp 2.5
    // covers 500 units past unitOfs.
    long unitMax = unitOfs + (long) Math.ceil(len * upp);
    if (unitEnd > unitMax) {
      unitEnd = unitMax;
    }

    decoder.setMidiModel(midiModel);
    // The seek must come before the volumes are read and the queues cleared, so the saved volumes
    // are the state at unitOfs and the queues hold only changes from there on.
    decoder.seekTick(unitOfs);

    RenderVolumeShader shader;
    QueueState state;
    int shaders = volumeShaders.length;
    int i;
    for (i = 0; i < shaders; i++) {
      shader = volumeShaders[i];
      vol[i] = shader.vol;
      shader.clearQueue();
    }

    decoder.decodeTicks(unitEnd);

    float tickRate = midiModel.getTickRate();
    long time = LineUtil.getNanoOfs(unitOfs, tickRate);
    // npp is the divisor when render maps event times to pixels, so it must be non-zero.
    long npp = LineUtil.getNanoOfs(upp, tickRate);

    if (horiz) {
      if (shaders == 1) {
        shader = volumeShaders[0];
        state = shader.getQueueState();
        render(g, tx, ty, len, h, horiz, time, vol[0], npp, state);

      } else {
        // Splits the height between bands, and the first band also takes the remainder. Example: h
        // 100 with 3 shaders gives bands of 34, 33 and 33 pixels.
        int prt = h / shaders;
        int py = prt + h % shaders;

        shader = volumeShaders[0];
        state = shader.getQueueState();
        render(g, tx, ty, len, py, horiz, time, vol[0], npp, state);

        py += ty;
        for (i = 1; i < shaders; i++) {
          shader = volumeShaders[i];
          state = shader.getQueueState();
          render(g, tx, py, len, prt, horiz, time, vol[i], npp, state);
          py += prt;
        }
      }

    } else {
      if (shaders == 1) {
        shader = volumeShaders[0];
        state = shader.getQueueState();
        render(g, tx, ty, w, len, horiz, time, vol[0], npp, state);

      } else {
        // Splits the width the same way as the horizontal case: the first band takes prt plus the
        // remainder.
        int prt = w / shaders;
        int px = prt + w % shaders;

        shader = volumeShaders[0];
        state = shader.getQueueState();
        render(g, tx, ty, px, len, horiz, time, vol[0], npp, state);

        px += tx;
        for (i = 1; i < shaders; i++) {
          shader = volumeShaders[i];
          state = shader.getQueueState();
          render(g, px, ty, prt, len, horiz, time, vol[i], npp, state);
          px += prt;
        }
      }
    }
  }

  /**
   * Walks the queued events in order and fills the span from the previous pixel to each event's
   * pixel with the colour in force before that event. Events that map at or before the current
   * pixel only update the colour. Painting stops at the first event past the span, and the rest of
   * the span is then filled with the last colour.
   */
  protected void render(final Graphics2D g, final int x, final int y,
      final int w, final int h, final boolean horiz, final long time,
      final double vol, final long npp, final QueueState state) {

    Color[] cols = shadeColors;
    int cc = cols.length - 1;

    int zx = 0;
    int zc = (int) (vol * cc);

    long et;
    int ec;
    int ex;

    int n = state.tail;
    long[] evt = state.evt;
    double[] evp = state.evp;
    for (int i = 0; i < n; i++) {
      et = evt[i];
      ec = (int) (evp[i] * cc);
      // Skips changes too small to move to another colour index, so adjacent rectangles of the
      // same colour are merged.
      if (ec == zc) {
        continue;
      }

      ex = (int) ((et - time) / npp);
      if (ex <= zx) {
        zc = ec;
        continue;
      }

      // paint...
      if (zc > cc) {
        zc = cc;
      } else if (zc < 0) {
        zc = 0;
      }

      if (horiz) {
        if (ex > w) {
          break;
        }

        g.setColor(cols[zc]);
        g.fillRect(x + zx, y, ex - zx, h);

      } else {
        if (ex > h) {
          break;
        }

        g.setColor(cols[zc]);
        g.fillRect(x, y + zx, w, ex - zx);
      }

      zx = ex;
      zc = ec;
    }

    // Fills the remainder after the last change, or the whole span when no event moved the colour.
    if (zc > cc) {
      zc = cc;
    } else if (zc < 0) {
      zc = 0;
    }

    if (horiz) {
      g.setColor(cols[zc]);
      g.fillRect(x + zx, y, w - zx, h);

    } else {
      g.setColor(cols[zc]);
      g.fillRect(x, y + zx, w, h - zx);
    }
  }
}
