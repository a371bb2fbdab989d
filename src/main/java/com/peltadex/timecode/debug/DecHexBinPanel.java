/*
 * Swing panel showing one long value as decimal, hexadecimal and binary text fields and keeping
 * the three in step. Editing any field fires a document listener that parses that field into value
 * and rewrites the other two, while setValue and setBits rewrite all three. The refreshing flag is
 * raised whenever the panel itself writes a field, so that field's listener ignores the change
 * instead of parsing it back and looping. The static format and parse helpers do the conversions,
 * and the hex and binary text is sized from the current bit width.
 */
package com.peltadex.timecode.debug;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DecHexBinPanel extends JPanel
{
	private static final long	serialVersionUID	= 9108150381288094094L;
	/**
	 * Indexed by a nibble value from 0 to 15 in formatHex.
	 */
	private static final char[]	HEX_CHARS			= "0123456789abcdef".toCharArray();

	/**
	 * The one number behind all three fields: each apply method overwrites it from one field, and
	 * the refresh methods render it.
	 */
	private long			value;
	/**
	 * Width used for the hex and binary text. It stays 0 until setBits is called, and at 0 both
	 * format helpers return a zero-length string, so those fields show nothing.
	 */
	private int				bits;

	private int				columns;
	/**
	 * True only while a refresh method is inside setText, which tells the listeners to skip
	 * parsing.
	 */
	private boolean			refreshing;

	private JTextField		textFieldDec;
	private JTextField		textFieldHex;
	private JTextField		textFieldBin;

	public DecHexBinPanel()
	{
		super();

		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0, 0, 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0, 0, 0 };
		gridBagLayout.columnWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
		setLayout(gridBagLayout);

		JLabel lblDec = new JLabel("Dec:");
		lblDec.setToolTipText("Decimal");
		GridBagConstraints gbc_lblDec = new GridBagConstraints();
		gbc_lblDec.anchor = GridBagConstraints.WEST;
		gbc_lblDec.insets = new Insets(0, 0, 5, 5);
		gbc_lblDec.gridx = 0;
		gbc_lblDec.gridy = 0;
		add(lblDec, gbc_lblDec);

		textFieldDec = new JTextField();
		GridBagConstraints gbc_textFieldDec = new GridBagConstraints();
		gbc_textFieldDec.insets = new Insets(0, 0, 5, 0);
		gbc_textFieldDec.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldDec.gridx = 1;
		gbc_textFieldDec.gridy = 0;
		add(textFieldDec, gbc_textFieldDec);
		textFieldDec.setColumns(10);

		JLabel lblHex = new JLabel("Hex:");
		lblHex.setToolTipText("Hexadecimal");
		GridBagConstraints gbc_lblHex = new GridBagConstraints();
		gbc_lblHex.anchor = GridBagConstraints.WEST;
		gbc_lblHex.insets = new Insets(0, 0, 5, 5);
		gbc_lblHex.gridx = 0;
		gbc_lblHex.gridy = 1;
		add(lblHex, gbc_lblHex);

		textFieldHex = new JTextField();
		GridBagConstraints gbc_textFieldHex = new GridBagConstraints();
		gbc_textFieldHex.insets = new Insets(0, 0, 5, 0);
		gbc_textFieldHex.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldHex.gridx = 1;
		gbc_textFieldHex.gridy = 1;
		add(textFieldHex, gbc_textFieldHex);
		textFieldHex.setColumns(10);

		JLabel lblBin = new JLabel("Bin:");
		lblBin.setToolTipText("Binary");
		GridBagConstraints gbc_lblBin = new GridBagConstraints();
		gbc_lblBin.anchor = GridBagConstraints.WEST;
		gbc_lblBin.insets = new Insets(0, 0, 0, 5);
		gbc_lblBin.gridx = 0;
		gbc_lblBin.gridy = 2;
		add(lblBin, gbc_lblBin);

		textFieldBin = new JTextField();
		GridBagConstraints gbc_textFieldBin = new GridBagConstraints();
		gbc_textFieldBin.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldBin.gridx = 1;
		gbc_textFieldBin.gridy = 2;
		add(textFieldBin, gbc_textFieldBin);
		textFieldBin.setColumns(10);

		// Runs after all three fields exist, because each listener reaches into the other fields.
		initDecHexBinPanel();
	}

	protected void initDecHexBinPanel()
	{
		// Inserts, removals and attribute changes all lead to the same re-parse of the decimal
		// text.
		textFieldDec.getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void removeUpdate(DocumentEvent e)
			{
				handle(e);
			}

			@Override
			public void insertUpdate(DocumentEvent e)
			{
				handle(e);
			}

			@Override
			public void changedUpdate(DocumentEvent e)
			{
				handle(e);
			}

			protected void handle(DocumentEvent e)
			{
				if (!refreshing) applyDec();
			}
		});

		textFieldHex.getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void removeUpdate(DocumentEvent e)
			{
				handle(e);
			}

			@Override
			public void insertUpdate(DocumentEvent e)
			{
				handle(e);
			}

			@Override
			public void changedUpdate(DocumentEvent e)
			{
				handle(e);
			}

			protected void handle(DocumentEvent e)
			{
				if (!refreshing) applyHex();
			}
		});

		textFieldBin.getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void removeUpdate(DocumentEvent e)
			{
				handle(e);
			}

			@Override
			public void insertUpdate(DocumentEvent e)
			{
				handle(e);
			}

			@Override
			public void changedUpdate(DocumentEvent e)
			{
				handle(e);
			}

			protected void handle(DocumentEvent e)
			{
				if (!refreshing) applyBin();
			}
		});
	}

	public int getColumns()
	{
		return columns;
	}

	/**
	 * Changes only the visible width of the fields, not the value or the bit width.
	 */
	public void setColumns(int columns)
	{
		this.columns = columns;

		this.textFieldDec.setColumns(columns);
		this.textFieldHex.setColumns(columns);
		this.textFieldBin.setColumns(columns);
	}

	protected JTextField getTextFieldDec()
	{
		return textFieldDec;
	}

	protected JTextField getTextFieldHex()
	{
		return textFieldHex;
	}

	protected JTextField getTextFieldBin()
	{
		return textFieldBin;
	}

	public int getBits()
	{
		return bits;
	}

	/**
	 * Rerenders every field. The value is not masked, so the decimal field still shows bits that
	 * lie above the new width.
	 */
	public void setBits(int bits)
	{
		this.bits = bits;
		refresh();
	}

	public long getValue()
	{
		return value;
	}

	public void setValue(long value)
	{
		this.value = value;
		refresh();
	}

	protected void refresh()
	{
		refreshDec();
		refreshHex();
		refreshBin();
	}

	protected void refreshDec()
	{
		try
		{
			// Raised before setText, which replaces the text with a removal and then an insertion,
			// so the listener skips both events. The finally block lowers it again even if setText
			// throws.
			refreshing = true;

			String s = Long.toString(value);
			if (s == null) s = "";
			textFieldDec.setText(s);
		}
		finally
		{
			refreshing = false;
		}
	}

	protected void refreshHex()
	{
		try
		{
			refreshing = true;

			String s = formatHex(value, bits);
			// formatHex returns null when bits is outside 0 to 64, and the field then shows empty
			// text.
			if (s == null) s = "";
			textFieldHex.setText(s);
		}
		finally
		{
			refreshing = false;
		}
	}

	protected void refreshBin()
	{
		try
		{
			refreshing = true;

			String s = formatBinary(value, bits);
			if (s == null) s = "";
			textFieldBin.setText(s);
		}
		finally
		{
			refreshing = false;
		}
	}

	/**
	 * Empty or unparsable text, such as "12a", sets value to 0, and the other two fields show zero
	 * while this field keeps what was typed. Only the other two fields are refreshed, because
	 * changing a document from inside its own listener is rejected by Swing.
	 */
	protected void applyDec()
	{
		try
		{
			// Long.parseLong accepts a leading minus sign, and the hex and binary fields then show
			// the low bits of the two's-complement value.
			value = Long.parseLong(textFieldDec.getText().trim());
		}
		catch (NumberFormatException e)
		{
			value = 0;
		}

		refreshHex();
		refreshBin();
	}

	protected void applyHex()
	{
		try
		{
			value = parseHex(textFieldHex.getText().trim());
		}
		catch (NumberFormatException e)
		{
			value = 0;
		}

		refreshDec();
		refreshBin();
	}

	protected void applyBin()
	{
		try
		{
			value = parseBinary(textFieldBin.getText().trim());
		}
		catch (NumberFormatException e)
		{
			value = 0;
		}

		refreshDec();
		refreshHex();
	}

	/**
	 * Writes bit i of value at position bits-1-i, so the highest kept bit comes first and bits
	 * above the width are dropped. Example: value 5 with bits 4 puts '1' at index 3, '0' at 2, '1'
	 * at 1 and '0' at 0, giving "0101".
	 */
	public static String formatBinary(long value, int bits)
	{
		if (bits < 0 || bits > 64) return null;

		char[] chars = new char[bits];
		int off = bits;
		for (int i = 0; i < bits; i++)
			chars[--off] = ((value >> i) & 1) == 1 ? '1' : '0';
		return new String(chars);
	}

	/**
	 * Shifts the total left once for each character and ORs in the digit, so "101" gives 1, then
	 * 10, then 101, which is 5. Null or empty input gives 0, and any character other than 0 or 1
	 * throws NumberFormatException. With more than 64 digits the leading ones are shifted out
	 * without error.
	 */
	public static long parseBinary(String s)
	{
		int len = (s == null ? 0 : s.length());
		long val = 0;

		for (int i = 0; i < len; i++)
		{
			val <<= 1;
			switch (s.charAt(i))
			{
				case '0':
					break;
				case '1':
					val |= 1;
					break;
				default:
					throw new NumberFormatException("Invalid binary string: " + s);
			}
		}

		return val;
	}

	/**
	 * Emits (bits+3)/4 digits, taking nibbles from the low end and filling the array from the
	 * right. Example: bits 12 gives 3 digits, so value 0x2f prints "02f".
	 */
	public static String formatHex(long value, int bits)
	{
		if (bits < 0 || bits > 64) return null;

		int len = (bits + 3) / 4;
		char[] chars = new char[len];

		int off = len;
		for (int i = 0; i < len; i++)
		{
			chars[--off] = HEX_CHARS[(int) (value & 0xf)];
			value >>= 4;
		}

		return new String(chars);
	}

	/**
	 * Works like parseBinary four bits at a time. Lowercasing first lets uppercase digits through,
	 * but a sign, a 0x prefix or spaces inside the text throw NumberFormatException.
	 */
	public static long parseHex(String s)
	{
		int len = 0;
		if (s != null)
		{
			s = s.toLowerCase();
			len = s.length();
		}
		long val = 0;

		for (int i = 0; i < len; i++)
		{
			val <<= 4;
			switch (s.charAt(i))
			{
				case '0':
					break;
				case '1':
					val |= 1;
					break;
				case '2':
					val |= 2;
					break;
				case '3':
					val |= 3;
					break;
				case '4':
					val |= 4;
					break;
				case '5':
					val |= 5;
					break;
				case '6':
					val |= 6;
					break;
				case '7':
					val |= 7;
					break;
				case '8':
					val |= 8;
					break;
				case '9':
					val |= 9;
					break;
				case 'a':
					val |= 10;
					break;
				case 'b':
					val |= 11;
					break;
				case 'c':
					val |= 12;
					break;
				case 'd':
					val |= 13;
					break;
				case 'e':
					val |= 14;
					break;
				case 'f':
					val |= 15;
					break;
				default:
					throw new NumberFormatException("Invalid hex string: " + s);
			}
		}

		return val;
	}
}
