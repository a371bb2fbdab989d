/*
 * Shows one Control as a single combo box and keeps the two in step. setControl moves the listener
 * to the new control and calls refresh, which sets the name and tooltip and then rebuilds the
 * list. A user selection goes through applyComboValue into the control, and a control change posts
 * updateComboValue to the Swing event thread. Two flags stop the echo: ignoreComboChange mutes the
 * combo listener during rebuilds, and ignorePropertyChange mutes the control listener while a
 * value is written.
 */
package com.dravivik.util.media.control;

import com.dravivik.util.Data;

import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ComboBoxControlPanel extends JPanel
{
	private static final long serialVersionUID = -948576885011381969L;

	private Control control;
	private ControlHandler controlHandler = new ControlHandler();
	private boolean ignorePropertyChange;

	private ComboBoxUpdater comboBoxUpdater = new ComboBoxUpdater();

	private JComboBox comboBox;
	private ComboItemHandler comboItemHandler = new ComboItemHandler();

	private boolean ignoreComboChange;

	public ComboBoxControlPanel()
	{
		initComboBoxControlPanel();
	}

	private void initComboBoxControlPanel()
	{
		removeAll();
		setLayout(new GridLayout(1, 1));

		comboBox = new JComboBox();
		comboBox.setOpaque(false);
		comboBox.addItemListener(comboItemHandler);
		add(comboBox);

		refresh();
	}

	public Control getControl()
	{
		return control;
	}
	/**
	 * Refreshes even when the same control is passed again, so its name, tooltip and value are
	 * reread.
	 */
	public synchronized void setControl(Control control)
	{
		if(this.control != control)
		{
			if(this.control != null)
			{
				this.control.removeControlListener(controlHandler);
			}

			this.control = control;

			if(this.control != null)
			{
				this.control.addControlListener(controlHandler);
			}
		}

		refresh();
	}

	public synchronized void refresh()
	{
		try
		{
			ignoreComboChange = true;

			String name = null;
			String tooltip = null;

			Control ctrl = control;
			if(ctrl != null)
			{
				name = ctrl.getName();
				tooltip = ctrl.getTooltip();
			}
			if(name != null)
			{
				comboBox.setName(name);
			}
			comboBox.setToolTipText(tooltip);
		}
		finally
		{
			ignoreComboChange = false;
		}

		updateComboValue();

		validate();
	}

	protected void updateComboValue()
	{
		Object value = null;
		Object[] values = null;

		Control ctrl = control;
		if(ctrl != null)
		{
			if(ctrl instanceof EnumControl)
			{
				EnumControl ec = (EnumControl)ctrl;
				value = ec.getValue();
				values = ec.getValues();
			}
			else if(ctrl instanceof IntControl)
			{
				IntControl ic = (IntControl)ctrl;
				value = ic.getValue();

				int min = ic.getMinimum();
				int max = ic.getMaximum();
				// For example, minimum 0 and maximum 9 give ten items, 0 to 9; a range of 256 or
				// more, or a maximum below the minimum, gives no list, so only the current value
				// appears.
				long total = max - min + 1;
				if(total > 0 && total < 256)
				{
					int num = (int)total;
					values = new Object[num];
					for(int i = 0; i < num; i++)
					{
						values[i] = Data.toInteger(min + i);
					}
				}
			}
		}

		try
		{
			ignoreComboChange = true;

			comboBox.removeAllItems();

			int num = values == null ? 0 : values.length;
			int sel = -1;
			for(int i = 0; i < num; i++)
			{
				Object item = values[i];
				if(item != null)
				{
					// sel takes the index the item is about to get, which counts only the non-null
					// items already added.
					if(item.equals(value))
						sel = comboBox.getItemCount();
					comboBox.addItem(item);
				}
			}
			if(sel >= 0)
			{
				comboBox.setSelectedIndex(sel);
			}
			else if(value == null)
			{
				comboBox.setSelectedIndex(-1);
			}
			else
			{
				// A value outside the list is appended so that it can still be shown as selected.
				sel = comboBox.getItemCount();
				comboBox.addItem(value);
				comboBox.setSelectedIndex(sel);
			}
		}
		finally
		{
			ignoreComboChange = false;
		}
	}

	protected void applyComboValue()
	{
		Control ctrl = control;
		if(ctrl == null)
			return;
		Object item = comboBox.getSelectedItem();

		try
		{
			// Covers a control that reports the change during setValue, so no needless rebuild
			// gets queued.
			ignorePropertyChange = true;

			if(ctrl instanceof EnumControl)
			{
				EnumControl ec = (EnumControl)ctrl;
				ec.setValue(item);
			}
			else if(ctrl instanceof IntControl)
			{
				IntControl ic = (IntControl)ctrl;
				ic.setValue(item);
			}
		}
		finally
		{
			ignorePropertyChange = false;
		}
	}

	protected class ControlHandler implements ControlListener
	{
		public void controlChanged(Control control)
		{
			if(ignorePropertyChange)
				return;
			// invokeLater runs the rebuild on the event dispatch thread, whichever thread the
			// control reports from.
			SwingUtilities.invokeLater(comboBoxUpdater);
		}
	}

	protected class ComboBoxUpdater implements Runnable
	{
		public void run()
		{
			updateComboValue();
		}
	}

	protected class ComboItemHandler implements ItemListener
	{
		public void itemStateChanged(ItemEvent e)
		{
			if(ignoreComboChange)
				return;
			applyComboValue();
		}
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);

		comboBox.setEnabled(enabled);
	}
}
