/*
 * A Swing panel that lists the layouts held by a Studio and lets the user add, clone, remove,
 * rename and activate them. setStudio stores the studio and calls refresh, which rebuilds the list
 * model from studio.getLayouts(), restores the previous selection and runs handleLayoutSelected.
 * That method derives selectedLayout from a single-row selection, then refreshDetails fills the
 * name and title fields and sets which controls are enabled. The action methods change the studio
 * and then call refresh or repaint the list; each returns early when no studio is set and logs any
 * exception at SEVERE instead of throwing it. selectedLayout is the shared state: actions read it,
 * and add and clone set it before refresh so the new layout comes back selected.
 */
package com.peltadex.studio.view;

import com.peltadex.studio.Layout;
import com.peltadex.studio.Studio;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DeviceLayoutManagerPanel extends JPanel
{
	private static final long serialVersionUID = 3174405814262102981L;

	private static final Logger logger = Logger.getLogger(DeviceLayoutManagerPanel.class.getName());

	private Studio studio;

	/**
	 * The layout shown in the details fields; null whenever zero or several rows are selected, and
	 * set ahead of refresh by add and clone so that refresh can find and reselect the new layout.
	 */
	private Layout selectedLayout;

	/**
	 * Created in initDeviceLayoutManagerPanel and holding the Layout objects themselves; the cell
	 * renderer turns each one into its name for display.
	 */
	private DefaultListModel layoutListModel;

	private JTextField textFieldName;

	private JTextField textFieldTitle;

	private JButton btnClone;

	private JButton btnRemove;

	private JList listLayouts;

	private JButton btnApply;

	private JButton btnActivate;

	/**
	 * Create the panel.
	 */
	public DeviceLayoutManagerPanel()
	{
		// Outer grid: column 0 holds the Layouts panel and column 1 the Details panel, and both
		// get weight 1 in their constraints so they share any extra width and height.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0, 0, 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0 };
		gridBagLayout.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		setLayout(gridBagLayout);

		JPanel panelLayouts = new JPanel();
		panelLayouts.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Layouts", TitledBorder.LEADING, TitledBorder.TOP,
				null, null));
		GridBagConstraints gbc_panelLayouts = new GridBagConstraints();
		gbc_panelLayouts.insets = new Insets(4, 4, 0, 5);
		gbc_panelLayouts.weighty = 1.0;
		gbc_panelLayouts.weightx = 1.0;
		gbc_panelLayouts.fill = GridBagConstraints.BOTH;
		gbc_panelLayouts.gridx = 0;
		gbc_panelLayouts.gridy = 0;
		add(panelLayouts, gbc_panelLayouts);
		GridBagLayout gbl_panelLayouts = new GridBagLayout();
		gbl_panelLayouts.columnWidths = new int[] { 0, 0 };
		gbl_panelLayouts.rowHeights = new int[] { 0, 0, 0 };
		gbl_panelLayouts.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gbl_panelLayouts.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		panelLayouts.setLayout(gbl_panelLayouts);

		JScrollPane scrollPane = new JScrollPane();
		GridBagConstraints gbc_scrollPane = new GridBagConstraints();
		gbc_scrollPane.weighty = 1.0;
		gbc_scrollPane.weightx = 1.0;
		gbc_scrollPane.insets = new Insets(4, 4, 5, 4);
		gbc_scrollPane.fill = GridBagConstraints.BOTH;
		gbc_scrollPane.gridx = 0;
		gbc_scrollPane.gridy = 0;
		panelLayouts.add(scrollPane, gbc_scrollPane);

		listLayouts = new JList();
		// Routes every selection change to handleLayoutSelected so the button states and detail
		// fields follow the list.
		listLayouts.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				handleLayoutSelected();
			}
		});

		scrollPane.setViewportView(listLayouts);

		JPanel panelActions = new JPanel();
		GridBagConstraints gbc_panelActions = new GridBagConstraints();
		gbc_panelActions.insets = new Insets(0, 4, 4, 4);
		gbc_panelActions.fill = GridBagConstraints.HORIZONTAL;
		gbc_panelActions.gridx = 0;
		gbc_panelActions.gridy = 1;
		panelLayouts.add(panelActions, gbc_panelActions);
		GridBagLayout gbl_panelActions = new GridBagLayout();
		gbl_panelActions.columnWidths = new int[] { 0, 0, 0, 0 };
		gbl_panelActions.rowHeights = new int[] { 0, 0 };
		gbl_panelActions.columnWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
		gbl_panelActions.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panelActions.setLayout(gbl_panelActions);

		JButton btnAdd = new JButton("Add");
		btnAdd.setToolTipText("Add new layout");
		btnAdd.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionAddLayout();
			}
		});
		GridBagConstraints gbc_btnAdd = new GridBagConstraints();
		gbc_btnAdd.insets = new Insets(0, 0, 0, 5);
		gbc_btnAdd.gridx = 0;
		gbc_btnAdd.gridy = 0;
		panelActions.add(btnAdd, gbc_btnAdd);

		btnClone = new JButton("Clone");
		btnClone.setToolTipText("Clone selected layout");
		btnClone.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionCloneLayout();
			}
		});
		GridBagConstraints gbc_btnClone = new GridBagConstraints();
		gbc_btnClone.insets = new Insets(0, 0, 0, 5);
		gbc_btnClone.gridx = 1;
		gbc_btnClone.gridy = 0;
		panelActions.add(btnClone, gbc_btnClone);

		btnRemove = new JButton("Remove");
		btnRemove.setToolTipText("Remove selected layout(s)");
		btnRemove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionRemoveLayout();
			}
		});
		GridBagConstraints gbc_btnRemove = new GridBagConstraints();
		gbc_btnRemove.anchor = GridBagConstraints.EAST;
		// Weight 1 with EAST anchor pushes Remove to the right edge, apart from Add and Clone on
		// the left.
		gbc_btnRemove.weightx = 1.0;
		gbc_btnRemove.gridx = 2;
		gbc_btnRemove.gridy = 0;
		panelActions.add(btnRemove, gbc_btnRemove);

		JPanel panelDetails = new JPanel();
		panelDetails.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Details", TitledBorder.LEADING, TitledBorder.TOP,
				null, null));
		GridBagConstraints gbc_panelDetails = new GridBagConstraints();
		gbc_panelDetails.insets = new Insets(4, 4, 0, 4);
		gbc_panelDetails.weighty = 1.0;
		gbc_panelDetails.weightx = 1.0;
		gbc_panelDetails.fill = GridBagConstraints.BOTH;
		gbc_panelDetails.gridx = 1;
		gbc_panelDetails.gridy = 0;
		add(panelDetails, gbc_panelDetails);
		GridBagLayout gbl_panelDetails = new GridBagLayout();
		gbl_panelDetails.columnWidths = new int[] { 0, 0, 0 };
		gbl_panelDetails.rowHeights = new int[] { 0, 0, 0, 0, 0 };
		gbl_panelDetails.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		gbl_panelDetails.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		panelDetails.setLayout(gbl_panelDetails);

		JLabel lblName = new JLabel("Name:");
		GridBagConstraints gbc_lblName = new GridBagConstraints();
		gbc_lblName.anchor = GridBagConstraints.WEST;
		gbc_lblName.insets = new Insets(4, 4, 5, 5);
		gbc_lblName.gridx = 0;
		gbc_lblName.gridy = 0;
		panelDetails.add(lblName, gbc_lblName);

		textFieldName = new JTextField();
		GridBagConstraints gbc_textFieldName = new GridBagConstraints();
		gbc_textFieldName.insets = new Insets(4, 4, 5, 4);
		gbc_textFieldName.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldName.gridx = 1;
		gbc_textFieldName.gridy = 0;
		panelDetails.add(textFieldName, gbc_textFieldName);
		textFieldName.setColumns(20);

		JLabel lblTitle = new JLabel("Title:");
		GridBagConstraints gbc_lblTitle = new GridBagConstraints();
		gbc_lblTitle.anchor = GridBagConstraints.WEST;
		gbc_lblTitle.insets = new Insets(4, 4, 5, 5);
		gbc_lblTitle.gridx = 0;
		gbc_lblTitle.gridy = 1;
		panelDetails.add(lblTitle, gbc_lblTitle);

		textFieldTitle = new JTextField();
		GridBagConstraints gbc_textFieldTitle = new GridBagConstraints();
		gbc_textFieldTitle.insets = new Insets(4, 4, 5, 4);
		gbc_textFieldTitle.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldTitle.gridx = 1;
		gbc_textFieldTitle.gridy = 1;
		panelDetails.add(textFieldTitle, gbc_textFieldTitle);
		textFieldTitle.setColumns(20);

		JPanel panelApply = new JPanel();
		GridBagConstraints gbc_panelApply = new GridBagConstraints();
		// NORTHEAST anchor with both weights 1 keeps the Apply button in the top-right corner of
		// the space left under the text fields.
		gbc_panelApply.anchor = GridBagConstraints.NORTHEAST;
		gbc_panelApply.weighty = 1.0;
		gbc_panelApply.weightx = 1.0;
		gbc_panelApply.insets = new Insets(4, 4, 4, 4);
		gbc_panelApply.gridx = 1;
		gbc_panelApply.gridy = 2;
		panelDetails.add(panelApply, gbc_panelApply);
		GridBagLayout gbl_panelApply = new GridBagLayout();
		gbl_panelApply.columnWidths = new int[] { 0, 0 };
		gbl_panelApply.rowHeights = new int[] { 0, 0 };
		gbl_panelApply.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gbl_panelApply.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panelApply.setLayout(gbl_panelApply);

		btnApply = new JButton("Apply");
		btnApply.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionApplyLayout();
			}
		});
		btnApply.setToolTipText("Apply details");
		GridBagConstraints gbc_btnApply = new GridBagConstraints();
		gbc_btnApply.gridx = 0;
		gbc_btnApply.gridy = 0;
		panelApply.add(btnApply, gbc_btnApply);

		JPanel panelLayoutAction = new JPanel();
		GridBagConstraints gbc_panelLayoutAction = new GridBagConstraints();
		// The Activate row spans both detail columns at row 3, below the Apply row.
		gbc_panelLayoutAction.gridwidth = 2;
		gbc_panelLayoutAction.insets = new Insets(4, 4, 4, 5);
		gbc_panelLayoutAction.fill = GridBagConstraints.BOTH;
		gbc_panelLayoutAction.anchor = GridBagConstraints.SOUTHEAST;
		gbc_panelLayoutAction.gridx = 0;
		gbc_panelLayoutAction.gridy = 3;
		panelDetails.add(panelLayoutAction, gbc_panelLayoutAction);
		GridBagLayout gbl_panelLayoutAction = new GridBagLayout();
		gbl_panelLayoutAction.columnWidths = new int[] { 0, 0 };
		gbl_panelLayoutAction.rowHeights = new int[] { 0, 0 };
		gbl_panelLayoutAction.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gbl_panelLayoutAction.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panelLayoutAction.setLayout(gbl_panelLayoutAction);

		btnActivate = new JButton("Activate");
		btnActivate.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionActivateLayout();
			}
		});
		btnActivate.setToolTipText("Activate selected layout");
		GridBagConstraints gbc_btnActivate = new GridBagConstraints();
		gbc_btnActivate.anchor = GridBagConstraints.EAST;
		gbc_btnActivate.weightx = 1.0;
		gbc_btnActivate.gridx = 0;
		gbc_btnActivate.gridy = 0;
		panelLayoutAction.add(btnActivate, gbc_btnActivate);
		// Must run after listLayouts, btnClone and btnRemove exist, since it installs the model
		// and calls checkEnable; until it runs layoutListModel is null and refresh would fail.
		initDeviceLayoutManagerPanel();
	}

	protected JTextField getTextFieldName()
	{
		return textFieldName;
	}

	protected JTextField getTextFieldTitle()
	{
		return textFieldTitle;
	}

	protected JButton getBtnClone()
	{
		return btnClone;
	}

	protected JButton getBtnRemove()
	{
		return btnRemove;
	}

	/**
	 * With the new empty model nothing is selected, so checkEnable leaves Clone and Remove
	 * disabled until the user picks a row.
	 */
	protected void initDeviceLayoutManagerPanel()
	{
		layoutListModel = new DefaultListModel();
		listLayouts.setModel(layoutListModel);
		listLayouts.setCellRenderer(new LayoutListCellRenderer());
		checkEnable();
	}

	public Studio getStudio()
	{
		return this.studio;
	}

	/**
	 * Replacing the studio repopulates the list at once; passing null leaves the list empty.
	 */
	public void setStudio(Studio studio)
	{
		this.studio = studio;
		refresh();
	}

	/**
	 * Rebuilds the list while keeping the same layout selected, matched by identity against the
	 * copy taken before the model is cleared. The index recorded is the model size when that
	 * layout is added, so null entries are skipped: layouts [A, null, B] with B previously
	 * selected give a model [A, B] and index 1.
	 */
	protected void refresh()
	{
		// Stays -1 when the previously selected layout is no longer among the studio's layouts, in
		// which case no row is selected explicitly.
		int selIndex = -1;
		Layout selLayout = selectedLayout;
		layoutListModel.removeAllElements();
		if (studio != null)
		{
			Layout[] layouts = studio.getLayouts();
			int num = layouts.length;
			for (int i = 0; i < num; i++)
			{
				Layout layout = layouts[i];
				if (layout != null)
				{
					if (layout == selLayout)
					{
						selIndex = layoutListModel.getSize();
					}
					layoutListModel.addElement(layout);
				}
			}
		}
		if (selIndex >= 0)
		{
			listLayouts.setSelectedIndex(selIndex);
		}
		// Called even when no row was reselected, so selectedLayout, the buttons and the fields
		// always match the rebuilt list.
		handleLayoutSelected();
	}

	/**
	 * Apply, Activate and both text fields are enabled only when one layout is selected; a null
	 * name or title is shown as an empty string, so losing the selection blanks both fields.
	 */
	protected void refreshDetails()
	{
		Layout layout = selectedLayout;
		btnApply.setEnabled(layout != null);
		btnActivate.setEnabled(layout != null);
		textFieldName.setEnabled(layout != null);
		textFieldTitle.setEnabled(layout != null);
		String name = null;
		String title = null;
		if (layout != null)
		{
			name = layout.getName();
			title = layout.getTitle();
		}
		if (name == null)
		{
			name = "";
		}
		textFieldName.setText(name);
		if (title == null)
		{
			title = "";
		}
		textFieldTitle.setText(title);
	}

	protected void handleLayoutSelected()
	{
		// Runs first so Clone and Remove follow the selection count even when the selected layout
		// itself does not change.
		checkEnable();
		Layout layout = null;
		int[] sel = listLayouts.getSelectedIndices();
		// Only exactly one selected row yields a layout; a selection such as rows {0, 2} leaves
		// selectedLayout null and disables the details.
		if (sel.length == 1)
		{
			layout = (Layout) layoutListModel.getElementAt(sel[0]);
		}
		selectedLayout = layout;
		refreshDetails();
	}

	/**
	 * Clone needs exactly one selected row, Remove one or more: with two rows selected Clone is
	 * disabled and Remove enabled.
	 */
	protected void checkEnable()
	{
		int[] sel = listLayouts.getSelectedIndices();
		btnClone.setEnabled(sel.length == 1);
		btnRemove.setEnabled(sel.length > 0);
	}

	protected void actionAddLayout()
	{
		try
		{
			Studio studio = getStudio();
			if (studio == null)
			{
				return;
			}
			// Every new layout is constructed with this same fixed string, so the user is expected
			// to rename it through the details fields.
			String newName = "New Layout";
			Layout newLayout = new Layout(newName);
			// Set before addLayout and refresh so that refresh finds this layout and selects it,
			// which shows it in the details at once.
			selectedLayout = newLayout;
			studio.addLayout(newLayout);
			refresh();
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	protected void actionCloneLayout()
	{
		try
		{
			Studio studio = getStudio();
			if (studio == null)
			{
				return;
			}
			Layout layout = selectedLayout;
			if (layout == null)
			{
				return;
			}
			Layout newLayout = layout.cloneLayout();
			// A null clone leaves the studio and the list unchanged.
			if (newLayout == null)
			{
				return;
			}
			selectedLayout = newLayout;
			studio.addLayout(newLayout);
			refresh();
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	protected void actionRemoveLayout()
	{
		try
		{
			Studio studio = getStudio();
			if (studio == null)
			{
				return;
			}
			int[] sel = listLayouts.getSelectedIndices();
			if (sel.length < 1)
			{
				return;
			}
			// Selected rows are turned into Layout references before anything is removed, so
			// removal goes by object rather than by row index.
			List list = new ArrayList(sel.length);
			for (int i = 0; i < sel.length; i++)
			{
				Layout layout = (Layout) layoutListModel.getElementAt(sel[i]);
				if (layout != null)
				{
					list.add(layout);
				}
			}
			// Also null when the studio has no active layout, in which case the fallback below
			// runs as well.
			Layout activeLayout = studio.getLayout();
			int num = list.size();
			for (int i = 0; i < num; i++)
			{
				Layout layout = (Layout) list.get(i);
				studio.removeLayout(layout);
				if (layout == activeLayout)
				{
					activeLayout = null;
				}
			}
			// the active layout was removed: fall back to the first remaining one
			if (activeLayout == null)
			{
				num = studio.getLayoutCount();
				// When no layouts remain, setLayout is not called and the studio keeps whatever it
				// had.
				if (num > 0)
				{
					activeLayout = studio.getLayoutAt(0);
				}
				if (activeLayout != null)
				{
					studio.setLayout(activeLayout);
				}
			}
			// Rebuilds the list from what the studio now holds; removed layouts drop out of it.
			refresh();
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	protected JList getListLayouts()
	{
		return listLayouts;
	}

	protected JButton getBtnApply()
	{
		return btnApply;
	}

	protected JButton getBtnActivate()
	{
		return btnActivate;
	}

	protected void actionApplyLayout()
	{
		try
		{
			Studio studio = getStudio();
			if (studio == null)
			{
				return;
			}
			Layout layout = selectedLayout;
			if (layout == null)
			{
				return;
			}
			// Both fields are trimmed, so "  Main " is stored as "Main", and an empty field stores
			// an empty string rather than null.
			String name = textFieldName.getText().trim();
			String title = textFieldTitle.getText().trim();
			selectedLayout.setName(name);
			selectedLayout.setTitle(title);
			// The model still holds the same Layout object and fires no change, so the list is
			// repainted to make the renderer read the new name.
			listLayouts.validate();
			listLayouts.repaint();
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	protected void actionActivateLayout()
	{
		try
		{
			Studio studio = getStudio();
			if (studio == null)
			{
				return;
			}
			Layout layout = selectedLayout;
			if (layout == null)
			{
				return;
			}
			// Only hands the layout to the studio; the list and the details are left as they are.
			studio.setLayout(layout);
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Lets DefaultListCellRenderer set colours and borders, then replaces the text with the
	 * layout's name; since the superclass returns this renderer itself, setText here changes the
	 * component that is returned.
	 */
	protected class LayoutListCellRenderer extends DefaultListCellRenderer
	{
		private static final long serialVersionUID = -1093246440210869434L;

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			String text = null;
			if (value != null && value instanceof Layout)
			{
				Layout layout = (Layout) value;
				text = layout.getName();
			}
			// A null name, or a value that is not a Layout, is shown as an empty row.
			if (text == null)
			{
				text = "";
			}
			setText(text);
			return comp;
		}
	}
}
