/*
 * Swing form for a HeapConfig. The constructor lays out label and field rows in a GridBagLayout,
 * wires the listeners of every field to apply(), then calls refresh(). setHeapConfig swaps the
 * config and refills the fields through refresh(), which raises the refreshing flag so that the
 * events its own setValue and setSelected calls fire write nothing back. apply() copies all fields
 * at once into a DefaultHeapConfig; any other config type is only displayed.
 */
package com.dravivik.util.heap.view;

import com.dravivik.util.heap.DefaultAreaConfig;
import com.dravivik.util.heap.DefaultHeapConfig;
import com.dravivik.util.heap.HeapConfig;
import com.dravivik.util.swing.DocumentAdapter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;

/**
 * Edits a heap config in place: every change in the panel is written to the config at once. A
 * config that is no DefaultHeapConfig is shown read-only; with none, the fields are disabled.
 */
public class DefaultHeapConfigPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Index 0, 1 and 2 match the order of areaConfigs (Java heap, direct, swap file) and the
	 * indices of chckbxAreaEnabled and spinnerMaxAreaSize.
	 */
	private static final String[] AREA_NAMES = { "Java heap", "Direct memory", "Swap file" };

	private HeapConfig heapConfig;
	/** True while the fields are filled from the config, so no change is written back. */
	private boolean refreshing;

	private final JTextField textName = new JTextField(20);
	/**
	 * Both spinner defaults match DefaultHeapConfig (1 MiB and 64 KiB), and the minimum of 1 keeps
	 * the page size away from the values the heap rejects.
	 */
	private final JSpinner spinnerPageSize = new JSpinner(new SpinnerNumberModel(1048576, 1, Integer.MAX_VALUE, 65536));
	private final JSpinner spinnerCopyBufferSize = new JSpinner(new SpinnerNumberModel(65536, 1, Integer.MAX_VALUE, 4096));
	private final JCheckBox chckbxJavaHeapPreferred = new JCheckBox("Use the Java heap before direct memory");
	private final JCheckBox[] chckbxAreaEnabled = new JCheckBox[3];
	private final JSpinner[] spinnerMaxAreaSize = new JSpinner[3];

	public DefaultHeapConfigPanel()
	{
		setLayout(new GridBagLayout());
		int row = 0;
		addRow(row++, new JLabel("Name:"), textName);
		addRow(row++, new JLabel("Page size (bytes):"), spinnerPageSize);
		addRow(row++, new JLabel("Copy buffer size (bytes):"), spinnerCopyBufferSize);
		addRow(row++, null, chckbxJavaHeapPreferred);
		addRow(row++, new JLabel("Area"), new JLabel("Maximum size (bytes, -1 = no limit)"));
		for (int i = 0; i < 3; i++)
		{
			chckbxAreaEnabled[i] = new JCheckBox(AREA_NAMES[i]);
			// Long bounds keep the model's values Long, matching the long maximum size; the
			// minimum -1 is the "no limit" value.
			spinnerMaxAreaSize[i] = new JSpinner(new SpinnerNumberModel(Long.valueOf(-1), Long.valueOf(-1), Long.valueOf(Long.MAX_VALUE), Long.valueOf(1048576)));
			addRow(row++, chckbxAreaEnabled[i], spinnerMaxAreaSize[i]);
		}

		final ChangeListener changeListener = new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				apply();
			}
		};
		final ItemListener itemListener = new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				apply();
			}
		};
		// The document listener fires on every keystroke, so the name is written to the config one
		// character at a time.
		textName.getDocument().addDocumentListener(new DocumentAdapter()
		{
			protected void handle(DocumentEvent e)
			{
				apply();
			}
		});
		spinnerPageSize.addChangeListener(changeListener);
		spinnerCopyBufferSize.addChangeListener(changeListener);
		chckbxJavaHeapPreferred.addItemListener(itemListener);
		for (int i = 0; i < 3; i++)
		{
			chckbxAreaEnabled[i].addItemListener(itemListener);
			spinnerMaxAreaSize[i].addChangeListener(changeListener);
		}
		// With no config yet, this disables every field and clears the name.
		refresh();
	}

	/**
	 * The label goes in column 0 and the field in column 1, stretched horizontally; a null label
	 * leaves column 0 of that row empty.
	 */
	private void addRow(int row, JComponent label, JComponent field)
	{
		if (label != null)
		{
			final GridBagConstraints c = new GridBagConstraints();
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(2, 4, 2, 4);
			c.gridx = 0;
			c.gridy = row;
			add(label, c);
		}
		final GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.insets = new Insets(2, 4, 2, 4);
		c.gridx = 1;
		c.gridy = row;
		add(field, c);
	}

	public void setHeapConfig(HeapConfig heapConfig)
	{
		this.heapConfig = heapConfig;
		refresh();
	}

	private DefaultAreaConfig[] areaConfigs(HeapConfig c)
	{
		return new DefaultAreaConfig[] { c.getJavaHeapAreaConfig(), c.getDirectHeapAreaConfig(), c.getSwapFileAreaConfig() };
	}

	/**
	 * Fills the fields from the config.
	 */
	protected void refresh()
	{
		final HeapConfig c = heapConfig;
		// This is also false for a null config, because instanceof is false for null.
		final boolean editable = c instanceof DefaultHeapConfig;
		refreshing = true;
		try
		{
			if (c != null)
			{
				textName.setText(c.getName());
				// Clamping to 1 keeps the shown value within the spinner's minimum of 1.
				spinnerPageSize.setValue(Integer.valueOf(Math.max(1, c.getDefaultPageSize())));
				spinnerCopyBufferSize.setValue(Integer.valueOf(Math.max(1, c.getCopyBufferSize())));
				chckbxJavaHeapPreferred.setSelected(c.isJavaHeapPreferred());
				final DefaultAreaConfig[] areas = areaConfigs(c);
				for (int i = 0; i < 3; i++)
				{
					chckbxAreaEnabled[i].setSelected(areas[i] != null && areas[i].isAreaEnabled());
					// A null area is shown as disabled with -1, and any size below -1 is shown as
					// -1.
					spinnerMaxAreaSize[i].setValue(Long.valueOf(areas[i] != null ? Math.max(-1, areas[i].getMaxAreaSize()) : -1));
				}
			}
			else
			{
				// Only the name is cleared; the other fields keep the values of the previous
				// config.
				textName.setText("");
			}
		}
		finally
		{
			refreshing = false;
		}
		textName.setEditable(editable);
		spinnerPageSize.setEnabled(editable);
		spinnerCopyBufferSize.setEnabled(editable);
		chckbxJavaHeapPreferred.setEnabled(editable);
		for (int i = 0; i < 3; i++)
		{
			chckbxAreaEnabled[i].setEnabled(editable);
			spinnerMaxAreaSize[i].setEnabled(editable);
		}
	}

	/**
	 * Writes the fields to the config.
	 */
	protected void apply()
	{
		// Skips the writes caused by refresh() and leaves a config of any other type unchanged.
		if (refreshing || !(heapConfig instanceof DefaultHeapConfig))
			return;
		final DefaultHeapConfig c = (DefaultHeapConfig) heapConfig;
		c.setName(textName.getText());
		// Every field is written on every event, even when only one of them changed.
		c.setDefaultPageSize(((Number) spinnerPageSize.getValue()).intValue());
		c.setCopyBufferSize(((Number) spinnerCopyBufferSize.getValue()).intValue());
		c.setJavaHeapPreferred(chckbxJavaHeapPreferred.isSelected());
		final DefaultAreaConfig[] areas = areaConfigs(c);
		for (int i = 0; i < 3; i++)
		{
			// A null area config is replaced with a new, disabled one so that the loop always has
			// an object to write into.
			if (areas[i] == null)
				areas[i] = new DefaultAreaConfig();
			areas[i].setAreaEnabled(chckbxAreaEnabled[i].isSelected());
			areas[i].setMaxAreaSize(((Number) spinnerMaxAreaSize[i].getValue()).longValue());
		}
		// Setting the areas back is what stores the replacements for null entries; for existing
		// entries it sets the same objects again.
		c.setJavaHeapAreaConfig(areas[0]);
		c.setDirectHeapAreaConfig(areas[1]);
		c.setSwapFileAreaConfig(areas[2]);
	}
}
