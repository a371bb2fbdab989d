/*
 * Edits a javax.sound AudioFormat through five combo boxes (frame rate, bit depth, channels,
 * encoding and byte order), each sitting beside its label in a two-column grid. setAudioFormat
 * stores a format and calls refresh, which copies its fields into the boxes while the refreshing
 * flag is up. After that, a user change in any box fires apply, which reads all five boxes and
 * replaces the stored format with a new one. getAudioFormat returns whichever format was stored
 * last, by either path, and apply itself notifies no one.
 */
package com.dravivik.util.media.control;

import com.dravivik.util.Data;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioFormat.Encoding;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AudioFormatSettingsPanel extends JPanel
{
	private static final long serialVersionUID = 3168058522771750560L;

	/**
	 * Replaced both by setAudioFormat and by apply; when it is null, refresh shows default
	 * settings instead.
	 */
	private AudioFormat audioFormat;

	/**
	 * Raised by refresh while it selects items, so the listeners skip apply; otherwise the first
	 * box it changes would rebuild the format from a mix of new and old selections.
	 */
	private boolean refreshing;
	private JComboBox comboBoxFrameRate;
	private JComboBox comboBoxChannels;
	private JComboBox comboBoxEncoding;
	private JComboBox comboBoxBitDepth;
	private JComboBox comboBoxByteOrder;

	public static final String CHANNELS_MONO = "Mono";
	public static final String CHANNELS_STEREO = "Stereo";
	public static final String ORDER_LITTLE_ENDIAN = "Little Endian";
	public static final String ORDER_BIG_ENDIAN = "Big Endian";

	public AudioFormatSettingsPanel()
	{
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Rows 0 to 4 hold frame rate, bit depth, channels, encoding and byte order, whatever
		// order the code below adds them in.
		gridBagLayout.columnWidths = new int[] { 0, 0, 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0, 0, 0, 0, 0 };
		gridBagLayout.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		setLayout(gridBagLayout);

		JLabel lblFrameRate = new JLabel("Frame Rate:");
		GridBagConstraints gbc_lblFrameRate = new GridBagConstraints();
		gbc_lblFrameRate.anchor = GridBagConstraints.WEST;
		gbc_lblFrameRate.insets = new Insets(0, 0, 5, 5);
		gbc_lblFrameRate.gridx = 0;
		gbc_lblFrameRate.gridy = 0;
		add(lblFrameRate, gbc_lblFrameRate);

		comboBoxFrameRate = new JComboBox();
		comboBoxFrameRate.setOpaque(false);
		// Editable so that a rate missing from the list can be typed in; apply parses whatever the
		// box holds as text.
		comboBoxFrameRate.setEditable(true);
		// Each box gets this same listener, which runs apply on every item event, deselect as well
		// as select, unless refresh is running.
		comboBoxFrameRate.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if(!refreshing)
					apply();
			}
		});
		comboBoxFrameRate.setToolTipText("Sample rate");
		GridBagConstraints gbc_comboBoxFrameRate = new GridBagConstraints();
		gbc_comboBoxFrameRate.insets = new Insets(0, 0, 5, 0);
		gbc_comboBoxFrameRate.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxFrameRate.gridx = 1;
		gbc_comboBoxFrameRate.gridy = 0;
		add(comboBoxFrameRate, gbc_comboBoxFrameRate);

		JLabel lblChannels = new JLabel("Channels:");
		GridBagConstraints gbc_lblChannels = new GridBagConstraints();
		gbc_lblChannels.anchor = GridBagConstraints.WEST;
		gbc_lblChannels.insets = new Insets(0, 0, 5, 5);
		gbc_lblChannels.gridx = 0;
		gbc_lblChannels.gridy = 2;
		add(lblChannels, gbc_lblChannels);

		comboBoxChannels = new JComboBox();
		comboBoxChannels.setOpaque(false);
		comboBoxChannels.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if(!refreshing)
					apply();
			}
		});
		comboBoxChannels.setToolTipText("Channels");
		GridBagConstraints gbc_comboBoxChannels = new GridBagConstraints();
		gbc_comboBoxChannels.insets = new Insets(0, 0, 5, 0);
		gbc_comboBoxChannels.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxChannels.gridx = 1;
		gbc_comboBoxChannels.gridy = 2;
		add(comboBoxChannels, gbc_comboBoxChannels);

		JLabel lblEncoding = new JLabel("Encoding:");
		GridBagConstraints gbc_lblEncoding = new GridBagConstraints();
		gbc_lblEncoding.anchor = GridBagConstraints.WEST;
		gbc_lblEncoding.insets = new Insets(0, 0, 5, 5);
		gbc_lblEncoding.gridx = 0;
		gbc_lblEncoding.gridy = 3;
		add(lblEncoding, gbc_lblEncoding);

		comboBoxEncoding = new JComboBox();
		comboBoxEncoding.setOpaque(false);
		comboBoxEncoding.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if(!refreshing)
					apply();
			}
		});
		comboBoxEncoding.setToolTipText("Encoding");
		GridBagConstraints gbc_comboBoxEncoding = new GridBagConstraints();
		gbc_comboBoxEncoding.insets = new Insets(0, 0, 5, 0);
		gbc_comboBoxEncoding.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxEncoding.gridx = 1;
		gbc_comboBoxEncoding.gridy = 3;
		add(comboBoxEncoding, gbc_comboBoxEncoding);

		JLabel lblBitDepth = new JLabel("Bit Depth:");
		GridBagConstraints gbc_lblBitDepth = new GridBagConstraints();
		gbc_lblBitDepth.anchor = GridBagConstraints.WEST;
		gbc_lblBitDepth.insets = new Insets(0, 0, 5, 5);
		gbc_lblBitDepth.gridx = 0;
		gbc_lblBitDepth.gridy = 1;
		add(lblBitDepth, gbc_lblBitDepth);

		comboBoxBitDepth = new JComboBox();
		comboBoxBitDepth.setOpaque(false);
		comboBoxBitDepth.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if(!refreshing)
					apply();
			}
		});
		comboBoxBitDepth.setToolTipText("Bit depth");
		GridBagConstraints gbc_comboBoxBitDepth = new GridBagConstraints();
		// Only this box has horizontal weight, so column 1 takes all extra width and every box,
		// each filling horizontally, stretches with it.
		gbc_comboBoxBitDepth.weightx = 1.0;
		gbc_comboBoxBitDepth.insets = new Insets(0, 0, 5, 0);
		gbc_comboBoxBitDepth.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxBitDepth.gridx = 1;
		gbc_comboBoxBitDepth.gridy = 1;
		add(comboBoxBitDepth, gbc_comboBoxBitDepth);

		JLabel lblByteOrder = new JLabel("Byte Order:");
		GridBagConstraints gbc_lblByteOrder = new GridBagConstraints();
		gbc_lblByteOrder.anchor = GridBagConstraints.WEST;
		gbc_lblByteOrder.insets = new Insets(0, 0, 0, 5);
		gbc_lblByteOrder.gridx = 0;
		gbc_lblByteOrder.gridy = 4;
		add(lblByteOrder, gbc_lblByteOrder);

		comboBoxByteOrder = new JComboBox();
		comboBoxByteOrder.setOpaque(false);
		comboBoxByteOrder.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if(!refreshing)
					apply();
			}
		});
		comboBoxByteOrder.setToolTipText("Byte order");
		GridBagConstraints gbc_comboBoxByteOrder = new GridBagConstraints();
		gbc_comboBoxByteOrder.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxByteOrder.gridx = 1;
		gbc_comboBoxByteOrder.gridy = 4;
		add(comboBoxByteOrder, gbc_comboBoxByteOrder);

		initAudioFormatSettingsPanel();
	}

	/**
	 * Adding the first item to an empty box selects it and fires its listener, so apply runs while
	 * the lists fill; it returns early while the rate, channels, encoding or bit-depth box is
	 * still empty.
	 */
	protected void initAudioFormatSettingsPanel()
	{
		float[] commonRates = AbstractAudioFormatControl.getCommonAudioFrameRates();
		for(int i = 0; i < commonRates.length; i++)
		{
			// Whole rates go in as integers so that refresh, which uses the same conversion,
			// selects an equal item.
			comboBoxFrameRate.addItem(getFrameRateNumber(commonRates[i]));
		}

		comboBoxChannels.addItem(CHANNELS_MONO);
		comboBoxChannels.addItem(CHANNELS_STEREO);

		comboBoxEncoding.addItem(AudioFormat.Encoding.PCM_SIGNED);
		comboBoxEncoding.addItem(AudioFormat.Encoding.PCM_UNSIGNED);
		comboBoxEncoding.addItem(AudioFormat.Encoding.ALAW);
		comboBoxEncoding.addItem(AudioFormat.Encoding.ULAW);

		// Depths outside this list, such as 8 from a loaded format, are appended later by refresh
		// through selectItem.
		comboBoxBitDepth.addItem(Data.toInteger(16));
		comboBoxBitDepth.addItem(Data.toInteger(24));
		comboBoxBitDepth.addItem(Data.toInteger(32));
		comboBoxBitDepth.addItem(Data.toInteger(64));

		comboBoxByteOrder.addItem(ORDER_LITTLE_ENDIAN);
		comboBoxByteOrder.addItem(ORDER_BIG_ENDIAN);
	}

	/**
	 * 44100.0f has no fraction and becomes Data.toInteger(44100), while 11025.5f keeps its
	 * fraction and goes through Data.toFloat.
	 */
	protected Number getFrameRateNumber(float frameRate)
	{
		int intRate = (int)frameRate;
		if(frameRate == intRate)
			return Data.toInteger(intRate);
		return Data.toFloat(frameRate);
	}

	public AudioFormat getAudioFormat()
	{
		return audioFormat;
	}

	/**
	 * The flag set in refresh keeps apply from replacing the format, so getAudioFormat returns
	 * this same object until the user changes a box.
	 */
	public synchronized void setAudioFormat(AudioFormat audioFormat)
	{
		this.audioFormat = audioFormat;

		refresh();
	}

	protected synchronized void refresh()
	{
		// Defaults for a null format: the default frame rate, stereo, signed PCM, 16 bits,
		// little-endian.
		float rate = AbstractAudioFormatControl.getDefaultAudioFrameRate();
		int channels = 2;
		Encoding encoding = AudioFormat.Encoding.PCM_SIGNED;
		int bits = 16;
		boolean bigEndian = false;

		AudioFormat format = audioFormat;
		if(format != null)
		{
			rate = format.getFrameRate();
			channels = format.getChannels();
			encoding = format.getEncoding();
			bits = format.getSampleSizeInBits();
			bigEndian = format.isBigEndian();
		}

		try
		{
			refreshing = true;

			Object rateItem;
			int rateInt = (int)rate;
			if(rateInt == rate)
				rateItem = Data.toInteger(rateInt);
			else
				rateItem = Data.toFloat(rate);
			// The editable box accepts a value that is not in its list, so no selectItem is needed
			// here.
			comboBoxFrameRate.setSelectedItem(rateItem);

			Object channelsItem;
			// Counts other than 1 or 2, such as 6, are shown as a bare number, which apply parses
			// back with Integer.parseInt.
			switch(channels)
			{
			case 1:
				channelsItem = CHANNELS_MONO;
				break;
			case 2:
				channelsItem = CHANNELS_STEREO;
				break;
			default:
				channelsItem = Data.toInteger(channels);
				break;
			}
			selectItem(comboBoxChannels, channelsItem);

			selectItem(comboBoxEncoding, encoding);

			selectItem(comboBoxBitDepth, Data.toInteger(bits));

			String order = bigEndian ? ORDER_BIG_ENDIAN : ORDER_LITTLE_ENDIAN;
			comboBoxByteOrder.setSelectedItem(order);
		}
		finally
		{
			refreshing = false;
		}
	}

	/**
	 * Selects item, first adding it to the box if it is not listed, since a non-editable box
	 * ignores items outside its list.
	 */
	private void selectItem(JComboBox box, Object item)
	{
		boolean listed = false;
		// item.equals is called on each listed entry, so a null item throws once the box has
		// entries.
		for(int i = 0; i < box.getItemCount() && !listed; i++)
			listed = item.equals(box.getItemAt(i));
		if(!listed)
			box.addItem(item);
		box.setSelectedItem(item);
	}

	protected void apply()
	{
		// A null selection in a required box leaves the stored format unchanged.
		Object rateItem = comboBoxFrameRate.getSelectedItem();
		if(rateItem == null)
			return;
		// Parses the item's text, so both a typed string such as "32000" and a stored number work;
		// non-numeric text makes Float.parseFloat throw NumberFormatException.
		float rate = Float.parseFloat(String.valueOf(rateItem));
		float sampleRate = rate;
		float frameRate = rate;

		Object channelsItem = comboBoxChannels.getSelectedItem();
		if(channelsItem == null)
			return;
		int channels;
		if(CHANNELS_MONO.equals(channelsItem))
			channels = 1;
		else if(CHANNELS_STEREO.equals(channelsItem))
			channels = 2;
		else
			channels = Integer.parseInt(String.valueOf(channelsItem));

		// The cast holds because only Encoding values are ever added to this box.
		Encoding encoding = (Encoding)comboBoxEncoding.getSelectedItem();
		if(encoding == null)
			return;

		Object bitDepth = comboBoxBitDepth.getSelectedItem();
		if(bitDepth == null)
			return;
		int bits = Integer.parseInt(String.valueOf(bitDepth));

		Object order = comboBoxByteOrder.getSelectedItem();
		// A missing byte-order selection counts as little-endian.
		boolean bigEndian = ORDER_BIG_ENDIAN.equals(order);

		// Bytes per frame, rounded up: stereo 16-bit gives (32 + 7) / 8 = 4, and mono 12-bit gives
		// (12 + 7) / 8 = 2.
		int frameSize = (channels * bits + 7) / 8;

		AudioFormat format = new AudioFormat(encoding, sampleRate, bits, channels, frameSize, frameRate, bigEndian);
		// Stored directly without calling refresh, so the boxes keep what the user chose.
		this.audioFormat = format;
	}

	protected JComboBox getComboBoxFrameRate()
	{
		return comboBoxFrameRate;
	}
	protected JComboBox getComboBoxChannels()
	{
		return comboBoxChannels;
	}
	protected JComboBox getComboBoxEncoding()
	{
		return comboBoxEncoding;
	}
	protected JComboBox getComboBoxBitDepth()
	{
		return comboBoxBitDepth;
	}
	protected JComboBox getComboBoxByteOrder()
	{
		return comboBoxByteOrder;
	}
}
