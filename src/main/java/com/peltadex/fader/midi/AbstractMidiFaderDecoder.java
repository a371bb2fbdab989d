/*
 * Maps each MIDI channel and controller number to the faders configured for it, and links faders
 * and volume shaders to each other by channel mask. setFaderConfigArray rebuilds the faders and
 * the channel-by-control matrix, then relinks in both directions; setVolumeShaderArray and
 * setChannelCount only relink. A fader whose AbstractFaderConfig runtime id matches one from the
 * previous build is reused, so its current position carries over. Configs that share a channel and
 * control are grouped in a MultiFader, which moves every member together and keeps its own shader
 * list.
 */
package com.peltadex.fader.midi;

import com.peltadex.fader.Fader;
import com.peltadex.fader.FaderConfig;
import com.peltadex.fader.FaderCurve;
import com.peltadex.fader.FaderDecoder;
import com.peltadex.fader.VolumeShader;
import com.peltadex.fader.impl.AbstractFaderConfig;
import com.peltadex.fader.impl.FaderCurveUtil;
import com.peltadex.midi.MidiMapping;

/**
 * Abstract <code>FaderDecoder</code> implementation used for
 * {@link com.peltadex.fader.midi.MidiFaderConfig MIDI fader configurations}.<p>
 * <b>Note:</b> Only CONTINUOUS_CONTROLLER MIDI command "0xB0" is supported.
 */
public abstract class AbstractMidiFaderDecoder implements FaderDecoder
{
	/**
	 * Controller indices run 0..127, so this is the length of every non-null matrix row.
	 */
	protected static final int MIDI_CONTROLS = 128;

	protected static final FaderImpl[] NO_FADER_IMPLS = new FaderImpl[0];

	protected static final Fader[] NO_FADERS = new Fader[0];

	protected static final VolumeShader[] NO_SHADERS = new VolumeShader[0];

	/**
	 * updateFaderMatrix reads this through the getter and takes its length, so it must be non-null
	 * before a rebuild.
	 */
	protected FaderConfig[] faderConfigs;

	protected VolumeShader[] volumeShaders = NO_SHADERS;

	protected FaderImpl[] faders = NO_FADER_IMPLS;

	/**
	 * The row index is the low four bits of a status byte. A row stays null until a fader uses
	 * that channel, and each slot holds either one FaderImpl or a MultiFader.
	 */
	protected Fadeable[/* channel */][/* control */] matrix = new Fadeable[16][];

	protected int channelCount;

	public synchronized FaderConfig[] getFaderConfigArray()
	{
		return faderConfigs;
	}

	public synchronized void setFaderConfigArray(final FaderConfig[] array)
	{
		faderConfigs = array;
		// The rebuild must come first, because both link steps read the new faders array and
		// matrix.
		updateFaderMatrix();
		linkFadersWithShaders();
		linkShadersWithFaders();
	}

	public synchronized VolumeShader[] getVolumeShaderArray()
	{
		return volumeShaders;
	}

	public synchronized void setVolumeShaderArray(final VolumeShader[] array)
	{
		volumeShaders = array;
		linkFadersWithShaders();
		linkShadersWithFaders();
	}

	public synchronized int getChannelCount()
	{
		return channelCount;
	}

	public synchronized void setChannelCount(final int channelCount)
	{
		// An unchanged count returns early, which skips relinking.
		if(this.channelCount == channelCount) return;
		this.channelCount = channelCount;
		linkFadersWithShaders();
		linkShadersWithFaders();
	}

	/**
	 * A config is skipped if it is not a MidiFaderConfig, is disabled, has no mapping, has channel
	 * outside 0..15 or control outside 0..127, uses a command other than 0xB0, or has no curve.
	 */
	protected void updateFaderMatrix()
	{
		final FaderConfig[] configs = getFaderConfigArray();
		int num = configs.length;

		FaderImpl[] arr = new FaderImpl[num];
		int idx = 0;

		for(int i = 0; i < num; i++)
		{
			final FaderConfig fc = configs[i];
			MidiFaderConfig config = null;
			if(fc != null && fc instanceof MidiFaderConfig)
			{
				config = (MidiFaderConfig) fc;
			}
			if(config == null || !config.isFaderEnabled()) continue;
			final MidiMapping mapping = config.getMidiMapping();
			if(mapping == null) continue;
			int channel = mapping.getChannel();
			if(channel < 0 || channel >= 16) continue;
			int control = mapping.getIndex();
			if(control < 0 || control >= MIDI_CONTROLS) continue;
			int command = mapping.getCommand();
			// continuous controller
			if(command != 0xB0) continue;
			FaderCurve curve = config.getFaderCurve();
			if(curve == null) continue;
			boolean reverse = config.isReverseMode();
			// Types 1 and 3 invert the configured flag, so type 1 with reverse mode on ends up
			// with the curve unreversed.
			switch(config.getFaderType())
			{
				case 1:
					reverse = !reverse;
					break;
				case 3:
					reverse = !reverse;
					break;
				default:
			}

			if(reverse)
			{
				curve = FaderCurveUtil.getReversedFaderCurve(curve);
			}

			// Clamped to 0..1, so a value of 1.4 becomes 1.
			float initPos = config.getInitValue();
			if(initPos < 0f)
			{
				initPos = 0f;
			}
			else if(initPos > 1f)
			{
				initPos = 1f;
			}
			int mask = config.getChannelMask();

			FaderImpl fader = null;
			Object runtimeId = null;
			if(config instanceof AbstractFaderConfig)
			{
				final AbstractFaderConfig afc = (AbstractFaderConfig) config;
				runtimeId = afc.getRuntimeId();
				// At this point faders still holds the previous build, and that is where the
				// reused fader comes from.
				fader = getFader(runtimeId);
			}

			if(fader == null)
			{
				fader = new FaderImpl(runtimeId, channel, control, initPos, curve, mask);
			}
			else
			{
				fader.channel = channel;
				fader.control = control;
				fader.curve = curve;
				fader.mask = mask;
				// Only a fader still at its old initial position follows a new one. For example,
				// with old initPos 0.5, pos 0.5 and new initPos 0.8, it moves to 0.8; a fader the
				// user has moved stays where it is.
				if(fader.pos == fader.initPos)
				{
					fader.move(initPos);
				}
				fader.initPos = initPos;
				// Recomputes the volume from the possibly changed curve at the current position.
				fader.updateVolume();
			}

			arr[idx++] = fader;
		}

		// Trims the array to the kept faders; for example, 5 configs with 2 skipped give a length
		// of 3.
		if(idx < num)
		{
			final FaderImpl[] arr2 = new FaderImpl[idx];
			System.arraycopy(arr, 0, arr2, 0, idx);
			arr = arr2;
		}

		num = idx;
		final Fadeable[][] matrix = new Fadeable[16][];

		for(int i = 0; i < num; i++)
		{
			final FaderImpl fader = arr[i];
			Fadeable[] fa = matrix[fader.channel];
			if(fa == null)
			{
				fa = new Fadeable[MIDI_CONTROLS];
				matrix[fader.channel] = fa;
			}
			// A second fader on the same slot turns the slot into a MultiFader.
			fa[fader.control] = appendFader(fa[fader.control], fader);
		}

		// Both fields are replaced only after the local matrix is fully built.
		faders = arr;
		this.matrix = matrix;
	}

	/**
	 * Matches by reference, not equals. A null id never matches, so a config without a runtime id
	 * always gets a new fader.
	 */
	protected FaderImpl getFader(final Object runtimeId)
	{
		if(runtimeId == null) return null;
		int num = faders.length;
		for(int i = 0; i < num; i++)
		{
			final FaderImpl fader = faders[i];
			if(fader.runtimeId == runtimeId) return fader;
		}
		return null;
	}

	/**
	 * An empty slot becomes the fader itself, and a single fader becomes a two-member MultiFader.
	 * An existing MultiFader grows by one, and its shaders are cleared so the link step recomputes
	 * them.
	 */
	protected Fadeable appendFader(final Fadeable f, final FaderImpl fader)
	{
		if(f == null) return fader;
		if(f instanceof MultiFader)
		{
			final MultiFader multi = (MultiFader) f;
			final FaderImpl[] old = multi.faders;
			final int num = old.length;
			final FaderImpl[] arr = new FaderImpl[num + 1];
			System.arraycopy(old, 0, arr, 0, num);
			arr[num] = fader;
			multi.faders = arr;
			multi.shaders = null;
			return multi;
		}
		if(f instanceof FaderImpl) return new MultiFader(new FaderImpl[] {(FaderImpl) f, fader});
		return null;
	}

	/**
	 * Keeps each shader whose mask ORed with faderMask still leaves a channel unmasked for
	 * channelCount. temp must hold volumeShaders.length entries. When nothing is dropped, the
	 * shared volumeShaders array itself is returned.
	 */
	protected VolumeShader[] getVolumeShaders(final int faderMask, final VolumeShader[] temp)
	{
		int shaderCount = volumeShaders.length;
		int num = 0;
		for(int k = 0; k < shaderCount; k++)
		{
			final VolumeShader shader = volumeShaders[k];
			int mask = faderMask | shader.getChannelMask();
			if(Fader.areAllChannelsMasked(mask, channelCount)) continue;
			temp[num++] = shader;
		}

		if(num == shaderCount) return volumeShaders;
		VolumeShader[] arr = new VolumeShader[num];
		System.arraycopy(temp, 0, arr, 0, num);
		return arr;
	}

	/**
	 * First each fader gets shaders for its own mask, then each MultiFader slot gets shaders for
	 * the combined mask of its members. A group is revisited once per member, and each visit gives
	 * the same result.
	 */
	protected void linkFadersWithShaders()
	{
		// link faders with volume shaders
		int shaderCount = volumeShaders == null ? 0 : volumeShaders.length;
		int faderCount = faders == null ? 0 : faders.length;

		VolumeShader[] temp = new VolumeShader[shaderCount];
		for(int i = 0; i < faderCount; i++)
		{
			FaderImpl fader = faders[i];
			final int faderMask = fader.mask;
			fader.shaders = getVolumeShaders(faderMask, temp);
		}

		for(int i = 0; i < faderCount; i++)
		{
			final FaderImpl fader = faders[i];
			final Fadeable[] fa = matrix[fader.channel];
			if(fa == null) continue;
			Fadeable fade = fa[fader.control];
			if(fade == null) continue;
			if(fade instanceof MultiFader)
			{
				final MultiFader multi = (MultiFader) fade;
				final int faderMask = combineChannelMask(multi.faders);
				multi.shaders = getVolumeShaders(faderMask, temp);
			}
		}
	}

	/**
	 * Starting from all bits set, ANDing leaves a bit set only if every fader has it; for example,
	 * 0b0110 and 0b0011 give 0b0010. An empty array gives -1.
	 */
	protected int combineChannelMask(final FaderImpl[] faders)
	{
		int combinedMask = -1;
		int num = faders.length;

		for(int i = 0; i < num; i++)
		{
			final FaderImpl fader = faders[i];
			final int faderMask = fader.mask;
			combinedMask = combinedMask & faderMask;
		}

		return combinedMask;
	}

	/**
	 * The reverse direction: each non-null shader receives the faders whose mask, combined with
	 * its own, leaves a channel unmasked. When there are none, it gets the shared NO_FADERS.
	 */
	protected void linkShadersWithFaders()
	{
		// link volume shaders with faders
		int shaderCount = volumeShaders == null ? 0 : volumeShaders.length;
		int faderCount = faders == null ? 0 : faders.length;

		Fader[] tempFaders = new Fader[faderCount];
		for(int i = 0; i < shaderCount; i++)
		{
			VolumeShader shader = volumeShaders[i];
			if(shader != null)
			{
				final int shaderMask = shader.getChannelMask();
				int num = 0;
				for(int k = 0; k < faderCount; k++)
				{
					FaderImpl fader = faders[k];
					final int mask = fader.mask | shaderMask;
					if(Fader.areAllChannelsMasked(mask, channelCount)) continue;
					tempFaders[num++] = fader;
				}
				Fader[] volFaders;
				if(num > 0)
				{
					volFaders = new Fader[num];
					System.arraycopy(tempFaders, 0, volFaders, 0, num);
				}
				else
				{
					volFaders = NO_FADERS;
				}
				shader.setFaders(volFaders);
			}
		}
	}

	/**
	 * -1 lies outside the 0..127 range that move(int) stores, so the next controller value always
	 * differs. Because move(int) then also sets volume to -1, it normally reports a change even at
	 * the same position.
	 */
	protected void resetFaderValues()
	{
		final FaderImpl[] faders = this.faders;
		final int faderCount = faders.length;
		for(int i = 0; i < faderCount; i++)
		{
			faders[i].val = -1;
		}
	}

	/**
	 * The move methods return whether the volume changed, which tells the caller whether to notify
	 * the shaders.
	 */
	protected interface Fadeable
	{
		public VolumeShader[] getShaders();

		public boolean move(int v);

		public boolean move(float p);
	}

	/**
	 * Every member is moved even after one has reported a change, and the group reports true if
	 * any member changed.
	 */
	protected static class MultiFader implements Fadeable
	{
		protected FaderImpl[] faders;

		/**
		 * Stays null until linkFadersWithShaders fills it in.
		 */
		protected VolumeShader[] shaders;

		public MultiFader(final FaderImpl[] faders)
		{
			this.faders = faders;
			shaders = null;
		}

		public VolumeShader[] getShaders()
		{
			return shaders;
		}

		public boolean move(final int v)
		{
			boolean moved = false;
			int n = faders.length;
			for(int i = 0; i < n; i++)
			{
				if(faders[i].move(v)) moved = true;
			}
			return moved;
		}

		public boolean move(final float p)
		{
			boolean moved = false;
			int n = faders.length;
			for(int i = 0; i < n; i++)
			{
				if(faders[i].move(p)) moved = true;
			}
			return moved;
		}
	}

	protected static class FaderImpl extends Fader implements Fadeable
	{
		protected Object runtimeId;

		protected int channel, control;

		protected float initPos;

		protected FaderCurve curve;

		/**
		 * Controller value 0..127, or -1 after resetFaderValues.
		 */
		protected int val;

		/**
		 * Position in 0..1; val and pos are kept in step by both move methods.
		 */
		protected float pos;

		protected VolumeShader[] shaders;

		public FaderImpl(final Object runtimeId, final int channel, final int control, final float initPos, final FaderCurve curve, final int mask)
		{
			this.runtimeId = runtimeId;
			this.channel = channel;
			this.control = control;
			this.initPos = initPos;
			this.curve = curve;
			this.mask = mask;
			shaders = NO_SHADERS;
			// A new fader starts at pos 0, so move(0) changes nothing; updateVolume is still
			// needed to set the volume.
			move(initPos);
			updateVolume();
		}

		/**
		 * @return The initial volume, depending on the initial position of the fader.
		 */
		public double getInitVolume()
		{
			return curve.getVolume(initPos);
		}

		private void updateVolume()
		{
			volume = curve.getVolume(pos);
		}

		public VolumeShader[] getShaders()
		{
			return shaders;
		}

		public boolean move(int v)
		{
			// Keeps seven bits; for example, 200 (0xC8) becomes 72.
			v = v & 0x7F;
			if(v != val)
			{
				if(val < 0)
				{
					volume = -1.0;
				}
				val = v;
				// For example, 64 gives a position of about 0.504, and 127 gives exactly 1.
				pos = (float) v / 127f;
				float f = curve.getVolume(pos);
				if(f != volume)
				{
					volume = f;
					return true;
				}
			}
			return false;
		}

		public boolean move(float p)
		{
			if(p < 0f)
			{
				p = 0f;
			}
			else if(p > 1f)
			{
				p = 1f;
			}
			if(p != pos)
			{
				pos = p;
				// Truncates, so p 0.5 gives 63.5, stored as 63.
				val = (int) (p * 127f);
				float f = curve.getVolume(pos);
				if(f != volume)
				{
					volume = f;
					return true;
				}
			}
			return false;
		}
	}
}
