/*
 * Builds a two-part Swing editor for an ordered list of WaxLabPortInfo objects: a list with add,
 * remove, move-up and move-down controls on the left, and name and type fields for the single
 * selected port on the right. Callers load data with setPorts and setPortTypes and read the edited
 * list back with getPorts. The list model holds the ports it was given, so edits in the detail
 * fields change those objects in place through apply. handlePortSelected copies the selected port
 * into the detail fields and updates which buttons are enabled, while the refreshing flag stops
 * those programmatic field updates from being written back by the field listeners. selectedIndex
 * records which port apply writes to, and is -1 unless exactly one port is selected.
 */
package com.peltadex.waxlab.view;

import com.peltadex.studio.PortType;
import com.peltadex.waxlab.WaxLabPortInfo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class WaxLabPortConfigPanel extends JPanel
{
	private static final long serialVersionUID = 3940845313509259302L;
	
	private static final String ACTION_REMOVE = "RemoveSelectedPorts";
	private static final String ACTION_MOVE_UP = "MoveUpSelectedPorts";
	private static final String ACTION_MOVE_DOWN = "MoveDownSelectedPorts";

	private String title;
	private String namePrefix;
	private PortType[] portTypes;
	private DefaultListModel portListModel;
	/**
	 * Index of the port that apply writes the detail fields into; handlePortSelected sets it to
	 * the single selected index, or -1 when zero or several ports are selected, which makes apply
	 * return without changes.
	 */
	private int selectedIndex = -1;
	
	/**
	 * True while the panel itself changes the name field or the type combo box, so the document
	 * and item listeners skip apply and don't write half-updated values into a port.
	 */
	private boolean refreshing;
	private JButton btnRemove;
	private JTextField textFieldName;
	private JButton btnMoveup;
	private JButton btnMovedown;
	private JLabel lblName;
	private JLabel lblType;
	private JComboBox comboBoxType;
	private JList listPorts;
	private JPanel panelPorts;
	
	/**
	 * Lays out the ports panel in column 0 and the details panel, which takes the extra width, in
	 * column 1. It then calls initWaxLabPortInfoPanel, which must run after every field below
	 * exists because it attaches listeners and renderers to them.
	 */
	public WaxLabPortConfigPanel()
	{
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0, 0, 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0 };
		gridBagLayout.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		setLayout(gridBagLayout);
		
		panelPorts = new JPanel();
		panelPorts.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Ports", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_panelPorts = new GridBagConstraints();
		gbc_panelPorts.weighty = 1.0;
		gbc_panelPorts.insets = new Insets(0, 0, 0, 5);
		gbc_panelPorts.fill = GridBagConstraints.BOTH;
		gbc_panelPorts.gridx = 0;
		gbc_panelPorts.gridy = 0;
		add(panelPorts, gbc_panelPorts);
		GridBagLayout gbl_panelPorts = new GridBagLayout();
		gbl_panelPorts.columnWidths = new int[] { 0, 0 };
		gbl_panelPorts.rowHeights = new int[] { 0, 0, 0 };
		gbl_panelPorts.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gbl_panelPorts.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		panelPorts.setLayout(gbl_panelPorts);
		
		JScrollPane scrollPane = new JScrollPane();
		GridBagConstraints gbc_scrollPane = new GridBagConstraints();
		gbc_scrollPane.insets = new Insets(4, 4, 4, 4);
		gbc_scrollPane.weighty = 1.0;
		gbc_scrollPane.weightx = 1.0;
		gbc_scrollPane.fill = GridBagConstraints.BOTH;
		gbc_scrollPane.gridx = 0;
		gbc_scrollPane.gridy = 0;
		panelPorts.add(scrollPane, gbc_scrollPane);
		
		listPorts = new JList();
		// Every selection change reloads the detail fields and the enabled state of the buttons.
		listPorts.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				handlePortSelected();
			}
		});
		scrollPane.setViewportView(listPorts);
		
		JPanel panel_1 = new JPanel();
		GridBagConstraints gbc_panel_1 = new GridBagConstraints();
		gbc_panel_1.insets = new Insets(0, 4, 4, 4);
		gbc_panel_1.fill = GridBagConstraints.BOTH;
		gbc_panel_1.gridx = 0;
		gbc_panel_1.gridy = 1;
		panelPorts.add(panel_1, gbc_panel_1);
		GridBagLayout gbl_panel_1 = new GridBagLayout();
		gbl_panel_1.columnWidths = new int[] { 0, 0, 0, 0, 0 };
		gbl_panel_1.rowHeights = new int[] { 0, 0 };
		gbl_panel_1.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		gbl_panel_1.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panel_1.setLayout(gbl_panel_1);
		
		JButton btnAdd = new JButton("");
		btnAdd.setToolTipText("Add port");
		btnAdd.setIcon(new ImageIcon(WaxLabPortConfigPanel.class.getResource("/com/peltadex/waxlab/view/icons/insert.gif")));
		btnAdd.setMargin(new Insets(2, 4, 2, 4));
		btnAdd.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionAdd();
			}
		});
		GridBagConstraints gbc_btnAdd = new GridBagConstraints();
		gbc_btnAdd.insets = new Insets(0, 0, 0, 5);
		gbc_btnAdd.gridx = 0;
		gbc_btnAdd.gridy = 0;
		panel_1.add(btnAdd, gbc_btnAdd);
		
		// Move-up is created before remove, but the gridx values (add 0, remove 1, up 2, down 3)
		// decide the order on screen, not the order of creation.
		btnMoveup = new JButton("");
		btnMoveup.setMargin(new Insets(2, 2, 2, 2));
		btnMoveup.setToolTipText("Move up");
		btnMoveup.setIcon(new ImageIcon(WaxLabPortConfigPanel.class.getResource("/com/peltadex/waxlab/view/icons/pageup.gif")));
		btnMoveup.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionMoveUp();
			}
		});
		
		btnRemove = new JButton("");
		btnRemove.setToolTipText("Remove selected port(s)");
		btnRemove.setIcon(new ImageIcon(WaxLabPortConfigPanel.class.getResource("/com/peltadex/waxlab/view/icons/remove_icon16.gif")));
		btnRemove.setMargin(new Insets(2, 4, 2, 4));
		btnRemove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionRemove();
			}
		});
		GridBagConstraints gbc_btnRemove = new GridBagConstraints();
		gbc_btnRemove.insets = new Insets(0, 0, 0, 5);
		gbc_btnRemove.gridx = 1;
		gbc_btnRemove.gridy = 0;
		panel_1.add(btnRemove, gbc_btnRemove);
		GridBagConstraints gbc_btnMoveup = new GridBagConstraints();
		gbc_btnMoveup.insets = new Insets(0, 0, 0, 5);
		gbc_btnMoveup.gridx = 2;
		gbc_btnMoveup.gridy = 0;
		panel_1.add(btnMoveup, gbc_btnMoveup);
		
		btnMovedown = new JButton("");
		btnMovedown.setMargin(new Insets(2, 2, 2, 2));
		btnMovedown.setToolTipText("Move down");
		btnMovedown.setIcon(new ImageIcon(WaxLabPortConfigPanel.class.getResource("/com/peltadex/waxlab/view/icons/pagedown.gif")));
		btnMovedown.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionMoveDown();
			}
		});
		GridBagConstraints gbc_btnMovedown = new GridBagConstraints();
		gbc_btnMovedown.gridx = 3;
		gbc_btnMovedown.gridy = 0;
		panel_1.add(btnMovedown, gbc_btnMovedown);
		
		JPanel panelDetails = new JPanel();
		panelDetails.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Port Details", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_panelDetails = new GridBagConstraints();
		gbc_panelDetails.weightx = 1.0;
		gbc_panelDetails.weighty = 1.0;
		gbc_panelDetails.fill = GridBagConstraints.BOTH;
		gbc_panelDetails.gridx = 1;
		gbc_panelDetails.gridy = 0;
		add(panelDetails, gbc_panelDetails);
		GridBagLayout gbl_panelDetails = new GridBagLayout();
		gbl_panelDetails.columnWidths = new int[] { 0, 0, 0 };
		gbl_panelDetails.rowHeights = new int[] { 0, 0, 0 };
		gbl_panelDetails.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		gbl_panelDetails.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		panelDetails.setLayout(gbl_panelDetails);
		
		lblName = new JLabel("Name:");
		GridBagConstraints gbc_lblName = new GridBagConstraints();
		gbc_lblName.insets = new Insets(4, 4, 5, 5);
		gbc_lblName.anchor = GridBagConstraints.WEST;
		gbc_lblName.gridx = 0;
		gbc_lblName.gridy = 0;
		panelDetails.add(lblName, gbc_lblName);
		
		textFieldName = new JTextField();
		textFieldName.setOpaque(false);
		GridBagConstraints gbc_textFieldName = new GridBagConstraints();
		gbc_textFieldName.weightx = 1.0;
		gbc_textFieldName.insets = new Insets(4, 4, 5, 4);
		gbc_textFieldName.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldName.gridx = 1;
		gbc_textFieldName.gridy = 0;
		panelDetails.add(textFieldName, gbc_textFieldName);
		textFieldName.setColumns(10);
		
		lblType = new JLabel("Type:");
		GridBagConstraints gbc_lblType = new GridBagConstraints();
		gbc_lblType.anchor = GridBagConstraints.WEST;
		gbc_lblType.insets = new Insets(4, 4, 0, 5);
		gbc_lblType.gridx = 0;
		gbc_lblType.gridy = 1;
		panelDetails.add(lblType, gbc_lblType);
		
		comboBoxType = new JComboBox();
		// A type the user picks is written into the selected port, then handlePortSelected reloads
		// the details; item events fired while refreshing is set, such as those from setPortTypes
		// or handlePortSelected, are ignored.
		comboBoxType.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (!refreshing)
				{
					apply();
					handlePortSelected();
				}
			}
		});
		GridBagConstraints gbc_comboBoxType = new GridBagConstraints();
		gbc_comboBoxType.insets = new Insets(4, 4, 0, 4);
		gbc_comboBoxType.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxType.gridx = 1;
		gbc_comboBoxType.gridy = 1;
		panelDetails.add(comboBoxType, gbc_comboBoxType);
		
		initWaxLabPortInfoPanel();
	}
	/**
	 * Installs the list model, the name-field listener, the renderers that show a port's name and
	 * type icon, and key bindings on the list: Delete removes, Alt+Up and Alt+Down move the
	 * selection. The closing handlePortSelected call starts the panel with nothing selected, so
	 * remove, the move buttons and the detail fields start disabled.
	 */
	protected void initWaxLabPortInfoPanel()
	{
		portListModel = new DefaultListModel();
		listPorts.setModel(portListModel);
		
		// Every edit of the name text writes straight into the selected port, so there is no
		// separate confirm step; each typed character calls apply once.
		textFieldName.getDocument().addDocumentListener(new DocumentListener()
		{
			
			public void removeUpdate(DocumentEvent e)
			{
				if (!refreshing)
					apply();
			}
			public void insertUpdate(DocumentEvent e)
			{
				if (!refreshing)
					apply();
			}
			public void changedUpdate(DocumentEvent e)
			{
				if (!refreshing)
					apply();
			}
		});
		
		listPorts.setCellRenderer(new WaxLabPortListCellRenderer(listPorts));
		comboBoxType.setRenderer(new WaxLabPortListCellRenderer(comboBoxType));
		
		listPorts.getActionMap().put(ACTION_REMOVE, new ActionRemove());
		listPorts.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), ACTION_REMOVE);
		
		listPorts.getActionMap().put(ACTION_MOVE_UP, new ActionMoveUp());
		listPorts.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.ALT_MASK), ACTION_MOVE_UP);
		
		listPorts.getActionMap().put(ACTION_MOVE_DOWN, new ActionMoveDown());
		listPorts.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_MASK), ACTION_MOVE_DOWN);
		
		handlePortSelected();
	}

	/**
	 * Returns a new array of the model's port objects in display order; the objects are the same
	 * ones the panel edits, not copies.
	 */
	public WaxLabPortInfo[] getPorts()
	{
		int num = portListModel.getSize();
		WaxLabPortInfo[] arr = new WaxLabPortInfo[num];
		for (int i = 0; i < num; i++)
			arr[i] = (WaxLabPortInfo)portListModel.getElementAt(i);
		return arr;
	}
	/**
	 * Replaces the list contents with the given ports in order, and null gives an empty list. The
	 * array elements are added as they are, so later edits in the panel change the caller's
	 * objects.
	 */
	public void setPorts(WaxLabPortInfo[] ports)
	{
		portListModel.removeAllElements();
		
		WaxLabPortInfo[] infos = ports;
		if (infos != null)
		{
			for (int i = 0; i < infos.length; i++)
				portListModel.addElement(infos[i]);
		}
	}
	public PortType[] getPortTypes()
	{
		return portTypes;
	}
	/**
	 * Refills the type combo box with refreshing set so its item events don't overwrite the
	 * selected port's type, then calls handlePortSelected to select the current port's type among
	 * the new choices.
	 */
	public void setPortTypes(PortType[] portTypes)
	{
		this.portTypes = portTypes;
		
		refreshing = true;
		comboBoxType.removeAllItems();
		if (portTypes != null)
		{
			for (int i = 0; i < portTypes.length; i++)
				comboBoxType.addItem(portTypes[i]);
		}
		refreshing = false;
		
		handlePortSelected();
	}
	
	/**
	 * Copies the name text and chosen type into the port at selectedIndex, then repaints the list
	 * so the renderer shows the new name and icon; with no single selection (index -1) it returns
	 * at once.
	 */
	protected void apply()
	{
		int index = selectedIndex;
		if (index < 0)
			return;
		
		String name = textFieldName.getText();
		PortType type = (PortType)comboBoxType.getSelectedItem();
		
		WaxLabPortInfo info = (WaxLabPortInfo)portListModel.getElementAt(index);
		info.setName(name);
		info.setType(type);
		
		listPorts.validate();
		listPorts.repaint();
	}

	protected JButton getBtnRemove()
	{
		return btnRemove;
	}

	protected JTextField getTextFieldName()
	{
		return textFieldName;
	}

	protected JButton getBtnMoveup()
	{
		return btnMoveup;
	}

	protected JButton getBtnMovedown()
	{
		return btnMovedown;
	}

	/**
	 * The new port gets the first entry of portTypes as its type, if there is one, and a name from
	 * uniquePortName. Selecting the appended row fires the selection listener, which loads it into
	 * the detail fields.
	 */
	protected void actionAdd()
	{
		WaxLabPortInfo port = new WaxLabPortInfo();
		if (portTypes != null && portTypes.length > 0)
			port.setType(this.portTypes[0]);
		String name = uniquePortName();
		port.setName(name);
		int index = portListModel.getSize();
		portListModel.addElement(port);
		
		listPorts.setSelectedIndex(index);
	}

	/**
	 * Removes from the highest selected index downward so earlier removals don't shift indices
	 * still to be removed; for selection {1, 3} it removes 3, then 1.
	 */
	protected void actionRemove()
	{
		int[] sel = listPorts.getSelectedIndices();
		for (int i = sel.length - 1; i >= 0; i--)
			portListModel.removeElementAt(sel[i]);
	}

	/**
	 * Runs only when the topmost selected index is above 0. Each selected port moves one place up,
	 * working from the top, and the new indices are reselected; for selection {2, 3}, port 2 moves
	 * to 1, then port 3 moves to 2, giving {1, 2}.
	 */
	protected void actionMoveUp()
	{
		int[] sel = listPorts.getSelectedIndices();
		if (sel.length > 0 && sel[0] > 0)
		{
			for (int i = 0; i < sel.length; i++)
			{
				int index = sel[i];
				if (index > 0)
				{
					Object element = portListModel.remove(index);
					index--;
					portListModel.add(index, element);
				}
				sel[i] = index;
			}
			
			listPorts.setSelectedIndices(sel);
			// Scrolls so the first moved port stays in view.
			listPorts.ensureIndexIsVisible(sel[0]);
		}
	}
	/**
	 * Mirrors actionMoveUp: runs only when the last selected index is below size - 1, and works
	 * from the bottom so a moved port never lands on one not yet moved. In a list of 5, selection
	 * {2, 3} becomes {3, 4}.
	 */
	protected void actionMoveDown()
	{
		int[] sel = listPorts.getSelectedIndices();
		int size = portListModel.getSize();
		if (sel.length > 0 && sel[sel.length - 1] < size - 1)
		{
			for (int i = sel.length - 1; i >= 0; i--)
			{
				int index = sel[i];
				if (index < size - 1)
				{
					Object element = portListModel.remove(index);
					index++;
					portListModel.add(index, element);
				}
				sel[i] = index;
			}
			
			listPorts.setSelectedIndices(sel);
			listPorts.ensureIndexIsVisible(sel[sel.length - 1]);
		}
	}
	
	/**
	 * Remove is enabled for any selection, move-up unless the first selected row is 0, move-down
	 * unless the last selected row is the final one. The detail fields are filled and enabled only
	 * for exactly one selection; otherwise they are cleared and disabled.
	 */
	protected void handlePortSelected()
	{
		int[] sel = listPorts.getSelectedIndices();
		btnRemove.setEnabled(sel.length > 0);
		btnMoveup.setEnabled(sel.length > 0 && sel[0] > 0);
		int size = portListModel.getSize();
		btnMovedown.setEnabled(sel.length > 0 && sel[sel.length - 1] < size - 1);
		
		boolean enable = false;
		String name = null;
		PortType type = null;
		int index = -1;
		if (sel.length == 1)
		{
			enable = true;
			index = sel[0];
			selectedIndex = index;
			WaxLabPortInfo portInfo = (WaxLabPortInfo)portListModel.getElementAt(index);
			name = portInfo.getName();
			type = portInfo.getType();
		}
		selectedIndex = index;
		if (name == null)
			name = "";
		
		// The port's type is matched by identity (==) against portTypes, so a type object not
		// taken from that array leaves the combo box with no selection (index -1).
		int typeIndex = -1;
		if (type != null && portTypes != null)
		{
			for (int i = 0; i < portTypes.length; i++)
			{
				if (type == portTypes[i])
				{
					typeIndex = i;
					break;
				}
			}
		}
		
		// refreshing is set around these updates so setText and setSelectedIndex don't trigger
		// apply, and finally clears it even if an update throws.
		try
		{
			refreshing = true;
			lblName.setEnabled(enable);
			textFieldName.setEnabled(enable);
			textFieldName.setText(name);
			lblType.setEnabled(enable);
			comboBoxType.setEnabled(enable);
			comboBoxType.setSelectedIndex(typeIndex);
		}
		finally
		{
			refreshing = false;
		}
	}
	
	/**
	 * Key-binding wrapper stored in the list's action map, so the Delete key runs the same code as
	 * the remove button; the two classes below do the same for Alt+Up and Alt+Down.
	 */
	protected class ActionRemove extends AbstractAction
	{
		private static final long serialVersionUID = -7217287730649087275L;
		
		public void actionPerformed(ActionEvent e)
		{
			actionRemove();
		}
	}
	protected class ActionMoveUp extends AbstractAction
	{
		private static final long serialVersionUID = -6081710239852711067L;
		
		public void actionPerformed(ActionEvent e)
		{
			actionMoveUp();
		}
	}
	protected class ActionMoveDown extends AbstractAction
	{
		private static final long serialVersionUID = 541856998331610831L;
		
		public void actionPerformed(ActionEvent e)
		{
			actionMoveDown();
		}
	}
	
	protected JLabel getLblName()
	{
		return lblName;
	}
	protected JLabel getLblType()
	{
		return lblType;
	}
	protected JComboBox getComboBoxType()
	{
		return comboBoxType;
	}
	protected JList getListPorts()
	{
		return listPorts;
	}
	public String getTitle()
	{
		return title;
	}
	/**
	 * Stores the title and, while the ports panel's border is a TitledBorder, shows it as that
	 * border's caption in place of "Ports".
	 */
	public void setTitle(String title)
	{
		this.title = title;
		Border border = panelPorts.getBorder();
		if (border != null)
		{
			if (border instanceof TitledBorder)
			{
				TitledBorder titled = (TitledBorder)border;
				titled.setTitle(title);
			}
		}
	}
	protected JPanel getPanelPorts()
	{
		return panelPorts;
	}
	/**
	 * Appends the smallest positive number that makes namePrefix plus that number differ from
	 * every current port name; with prefix "in" and ports named "in1" and "in3" it returns "in2".
	 */
	protected String uniquePortName()
	{
		String name = namePrefix;
		HashSet names = new HashSet();
		int num = portListModel.size();
		for (int i = 0; i < num; i++)
		{
			WaxLabPortInfo info = (WaxLabPortInfo)portListModel.getElementAt(i);
			names.add(info.getName());
		}
		for (int i = 1; i < Integer.MAX_VALUE; i++)
		{
			String key = name + i;
			if (!names.contains(key))
			{
				name = key;
				break;
			}
		}
		return name;
	}
	public String getNamePrefix()
	{
		return namePrefix;
	}
	/**
	 * The prefix is read only when a port is added, so changing it leaves existing port names as
	 * they are.
	 */
	public void setNamePrefix(String namePrefix)
	{
		this.namePrefix = namePrefix;
	}
}
