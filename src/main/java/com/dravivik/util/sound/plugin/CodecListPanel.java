/*
 * Keeps an ordered array of codec class names, shows it in a JList, and lets the user add, remove
 * and reorder entries. Every edit builds a new array and passes it to setCodecClassNames, which
 * rebuilds the list model from that array and fires a "codecClassNames" property change. List
 * selection changes and setEnabled both call checkEnable, which keeps the buttons in step with the
 * selection and the panel's enabled state. Set rootClassName before Add is used, because the
 * chooser's assignable-class filter is built from it.
 */
package com.dravivik.util.sound.plugin;

import com.dravivik.util.ClassDescriptor;
import com.dravivik.util.ClassRegistry;
import com.dravivik.util.Filter;
import com.dravivik.util.Platform;
import com.dravivik.util.beans.components.ClassChooser;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Allows designer to select, order and remove codecs.
 */
public class CodecListPanel extends JPanel
{
	private static final long serialVersionUID = 5390353522176503018L;
	private static final Logger logger = Logger.getLogger(CodecListPanel.class.getName());
	/**
	 * Read only by actionAdd, where it becomes the class that the chooser's assignable filter
	 * tests against.
	 */
	private String rootClassName;
	/**
	 * The source of truth for the list, with null meaning no codecs; the JList model is rebuilt
	 * from it and never edited in place.
	 */
	private String[] codecClassNames;
	private JList listCodecs;
	private JButton btnAdd;
	private JButton btnMoveUp;
	private JButton btnMoveDown;
	private JButton btnRemove;

	/**
	 * Create the panel.
	 */
	public CodecListPanel()
	{
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] {0, 0};
		gridBagLayout.rowHeights = new int[] {0, 0};
		gridBagLayout.columnWeights = new double[] {1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[] {1.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		// The inner panel has the list in column 0 and the button column in column 1; only the
		// scroll pane has weights, so it takes all the extra space.
		JPanel panel = new JPanel();
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.insets = new Insets(4, 4, 4, 4);
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 0;
		add(panel, gbc_panel);
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[] {0, 0, 0};
		gbl_panel.rowHeights = new int[] {0, 0};
		gbl_panel.columnWeights = new double[] {0.0, 0.0, Double.MIN_VALUE};
		gbl_panel.rowWeights = new double[] {0.0, Double.MIN_VALUE};
		panel.setLayout(gbl_panel);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setMinimumSize(new Dimension(20, 20));
		scrollPane.setPreferredSize(new Dimension(40, 40));
		GridBagConstraints gbc_scrollPane = new GridBagConstraints();
		gbc_scrollPane.weighty = 1.0;
		gbc_scrollPane.weightx = 1.0;
		gbc_scrollPane.insets = new Insets(0, 0, 0, 5);
		gbc_scrollPane.fill = GridBagConstraints.BOTH;
		gbc_scrollPane.gridx = 0;
		gbc_scrollPane.gridy = 0;
		panel.add(scrollPane, gbc_scrollPane);
		
		listCodecs = new JList();
		// Enables or disables Move Up, Move Down and Remove whenever the selection changes.
		listCodecs.addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				checkEnable();
			}
		});
		listCodecs.setOpaque(false);
		scrollPane.setViewportView(listCodecs);
		
		JPanel panel_1 = new JPanel();
		GridBagConstraints gbc_panel_1 = new GridBagConstraints();
		gbc_panel_1.fill = GridBagConstraints.BOTH;
		gbc_panel_1.gridx = 1;
		gbc_panel_1.gridy = 0;
		panel.add(panel_1, gbc_panel_1);
		GridBagLayout gbl_panel_1 = new GridBagLayout();
		gbl_panel_1.columnWidths = new int[] {0, 0};
		gbl_panel_1.rowHeights = new int[] {0, 0, 0, 0, 0};
		gbl_panel_1.columnWeights = new double[] {0.0, Double.MIN_VALUE};
		gbl_panel_1.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		panel_1.setLayout(gbl_panel_1);
		
		btnAdd = new JButton("Add...");
		btnAdd.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				actionAdd();
			}
		});
		btnAdd.setMargin(new Insets(2, 4, 2, 4));
		btnAdd.setToolTipText("Add codec...");
		GridBagConstraints gbc_btnAdd = new GridBagConstraints();
		gbc_btnAdd.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnAdd.weightx = 1.0;
		gbc_btnAdd.insets = new Insets(0, 0, 5, 0);
		gbc_btnAdd.gridx = 0;
		gbc_btnAdd.gridy = 0;
		panel_1.add(btnAdd, gbc_btnAdd);
		
		btnMoveUp = new JButton("Move Up");
		btnMoveUp.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				actionMoveUp();
			}
		});
		btnMoveUp.setMargin(new Insets(2, 4, 2, 4));
		GridBagConstraints gbc_btnMoveUp = new GridBagConstraints();
		gbc_btnMoveUp.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnMoveUp.insets = new Insets(0, 0, 5, 0);
		gbc_btnMoveUp.gridx = 0;
		gbc_btnMoveUp.gridy = 1;
		panel_1.add(btnMoveUp, gbc_btnMoveUp);
		
		btnMoveDown = new JButton("Move Down");
		btnMoveDown.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				actionMoveDown();
			}
		});
		btnMoveDown.setMargin(new Insets(2, 4, 2, 4));
		GridBagConstraints gbc_btnMoveDown = new GridBagConstraints();
		gbc_btnMoveDown.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnMoveDown.insets = new Insets(0, 0, 5, 0);
		gbc_btnMoveDown.gridx = 0;
		gbc_btnMoveDown.gridy = 2;
		panel_1.add(btnMoveDown, gbc_btnMoveDown);
		
		btnRemove = new JButton("Remove");
		btnRemove.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				actionRemove();
			}
		});
		btnRemove.setMargin(new Insets(2, 4, 2, 4));
		btnRemove.setToolTipText("Remove selected codec(s)");
		GridBagConstraints gbc_btnRemove = new GridBagConstraints();
		gbc_btnRemove.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnRemove.gridx = 0;
		gbc_btnRemove.gridy = 3;
		panel_1.add(btnRemove, gbc_btnRemove);
	
	}
	
	/**
	 * Update list of codecs.
	 */
	protected void refresh()
	{
		// A fresh model replaces the old one, and JList.setModel clears the selection, so callers
		// that want a selection must set it again after setCodecClassNames.
		DefaultListModel listModel = new DefaultListModel();
		if (codecClassNames != null) {
			int num = codecClassNames.length;
			for (int i = 0; i < num; i++) {
				listModel.addElement(codecClassNames[i]);
			}
		}
		listCodecs.setModel(listModel);
		// Runs after the model swap because the new size and the cleared selection change which
		// buttons apply.
		checkEnable();
	}
	
	/**
	 * Override if you must access the list of codecs this way.
	 * @return list of codecs data.
	 */
	protected JList getListCodecs()
	{
		return listCodecs;
	}
	
	/**
	 * 
	 * @return selected class names, null if none specified
	 */
	public String[] getCodecClassNames()
	{
		return codecClassNames;
	}
	
	/**
	 * Set selected codec classes names.
	 * @param codecClassNames codec classes names, can be null
	 */
	public void setCodecClassNames(String[] codecClassNames)
	{
		// Captured before assignment so that listeners receive both values; if the same array
		// reference, or null twice, is passed, firePropertyChange sends no event.
		Object[] oldValue = this.codecClassNames;
		this.codecClassNames = codecClassNames;
		// The list is refreshed before the event fires, so listeners see a list that already
		// matches the new array.
		refresh();
		firePropertyChange("codecClassNames", oldValue, codecClassNames);
	}
	
	/**
	 * 
	 * @return codecs' root class name
	 */
	public String getRootClassName()
	{
		return rootClassName;
	}
	
	/**
	 * Set root class name.
	 * @param rootClassName
	 */
	public void setRootClassName(String rootClassName)
	{
		this.rootClassName = rootClassName;
	}

	
	protected void actionAdd()
	{
		try {
			ClassRegistry classRegistry = Platform.getInstance().getClassRegistry();
			ClassChooser classChooser = new ClassChooser();
			classChooser.setClassRegistry(classRegistry);
			ClassChooser.AssignableFromClassFilter assignableFromClassFilter = new ClassChooser.AssignableFromClassFilter(classRegistry, rootClassName);
			ClassChooser.DefaultConstructorClassFilter defaultConstructorClassFilter = new ClassChooser.DefaultConstructorClassFilter();
			ClassChooser.PublicConstructorClassFilter publicConstructorClassFilter = new ClassChooser.PublicConstructorClassFilter();
			// The dialog offers only classes that pass all three filters in the combined filter.
			ClassChooser.MultiClassFilter multiClassFilter = new ClassChooser.MultiClassFilter(new Filter[] {assignableFromClassFilter, defaultConstructorClassFilter, publicConstructorClassFilter});
			classChooser.setClassFilter(multiClassFilter);
			classChooser.setEmptySearchAction(ClassChooser.EMPTY_SEARCH_ALL);
			classChooser.refresh();
			Object message = classChooser;
			String title = "Add Codec Class";
			int optionType = JOptionPane.OK_CANCEL_OPTION;
			int messageType = JOptionPane.PLAIN_MESSAGE;
			int rc = JOptionPane.showConfirmDialog(this, message, title, optionType, messageType);
			if (rc != JOptionPane.OK_OPTION) {
				return;
			}
			ClassDescriptor classDescriptor = classChooser.getSelectedClassDescriptor();
			if (classDescriptor == null) {
				return;
			}
			String className = classDescriptor.getClassName();
			String[] oldArray = getCodecClassNames();
			// Appends to a copy. For example, with two names the new array has length 3 and the
			// chosen class goes at index 2. No duplicate check is made, so a class can be added
			// twice.
			int oldCount = oldArray == null ? 0 : oldArray.length;
			String[] newArray = new String[oldCount + 1];
			if (oldCount > 0) {
				System.arraycopy(oldArray, 0, newArray, 0, oldCount);
			}
			newArray[oldCount] = className;
			setCodecClassNames(newArray);
			// The selection is set after setCodecClassNames because its model swap cleared the old
			// selection; the new entry is also scrolled into view.
			listCodecs.setSelectedIndex(oldCount);
			Rectangle rect = listCodecs.getCellBounds(oldCount, oldCount);
			// getCellBounds can return null, so scrolling is skipped in that case.
			if (rect != null) {
				listCodecs.scrollRectToVisible(rect);
			}
		}
		catch (Throwable e) {
			// Any Throwable from the chooser or the dialog ends up here, and the user sees no
			// message.
			handleException(e);
		}
	}
	
	protected void handleException(Throwable e)
	{
		// Logs at SEVERE with the exception's message and its stack trace.
		logger.log(Level.SEVERE, e.getMessage(), e);
	}

	protected void checkEnable()
	{
		// getSelectedIndices returns indices in ascending order, so sel[0] is the topmost
		// selection and the last entry is the bottommost.
		int[] sel = listCodecs.getSelectedIndices();
		boolean enabled = isEnabled();
		btnAdd.setEnabled(enabled);
		btnRemove.setEnabled(enabled && sel.length > 0);
		// Move Up needs the topmost selection below row 0, and Move Down needs the bottommost
		// above the last row. For example, with 3 items and {1,2} selected, Up is enabled and Down
		// is disabled.
		btnMoveUp.setEnabled(enabled && sel.length > 0 && sel[0] > 0);
		int codecCount = listCodecs.getModel().getSize();
		btnMoveDown.setEnabled(enabled && sel.length > 0 && sel[sel.length - 1] < codecCount - 1);
	}
	
	protected JButton getBtnAdd()
	{
		return btnAdd;
	}
	protected JButton getBtnMoveUp()
	{
		return btnMoveUp;
	}
	protected JButton getBtnMoveDown()
	{
		return btnMoveDown;
	}
	protected JButton getBtnRemove()
	{
		return btnRemove;
	}

	
	protected void actionRemove()
	{
		ArrayList<String> newClassNames = new ArrayList<String>();
		if (codecClassNames != null) {
			for (int i = 0; i < codecClassNames.length; i++) {
				newClassNames.add(codecClassNames[i]);
			}
		}
		int[] sel = listCodecs.getSelectedIndices();
		for (int i = 0; i < sel.length; i++) {
			int index = sel[i];
			String className = (String) listCodecs.getModel().getElementAt(index);
			// Entries are removed by value, not by index, so earlier removals do not shift the
			// later indices. When names are duplicated, List.remove drops the first equal entry.
			newClassNames.remove(className);
		}
		String[] newArray = newClassNames.toArray(new String[newClassNames.size()]);
		// The model swap inside setCodecClassNames clears the selection, so Remove becomes
		// disabled.
		setCodecClassNames(newArray);
	}

	
	protected void actionMoveUp()
	{
		ArrayList<String> newClassNames = new ArrayList<String>();
		if (codecClassNames != null) {
			for (int i = 0; i < codecClassNames.length; i++) {
				newClassNames.add(codecClassNames[i]);
			}
		}
		int[] sel = listCodecs.getSelectedIndices();
		// Walks the selection top-down so that each item moves past a row that is already settled.
		// For example, [A,B,C] with {1,2} selected gives [B,A,C], then [B,C,A], and the selection
		// becomes {0,1}.
		for (int i = 0; i < sel.length; i++) {
			int index = sel[i];
			// If the topmost item is already at row 0, the whole move is abandoned with nothing
			// changed. checkEnable normally keeps the button disabled in that case.
			if (index < 1) {
				// cannot move up anymore
				return;
			}
			String name = newClassNames.remove(index);
			newClassNames.add(index - 1, name);
			sel[i] = index - 1;
			// update selection if more selected items to move
		}
		String[] newArray = newClassNames.toArray(new String[newClassNames.size()]);
		setCodecClassNames(newArray);
		// Restores the shifted selection after refresh cleared it. This fires the selection
		// listener, which calls checkEnable again.
		listCodecs.setSelectedIndices(sel);
	}

	
	protected void actionMoveDown()
	{
		ArrayList<String> newClassNames = new ArrayList<String>();
		if (codecClassNames != null) {
			for (int i = 0; i < codecClassNames.length; i++) {
				newClassNames.add(codecClassNames[i]);
			}
		}
		int[] sel = listCodecs.getSelectedIndices();
		// Walks the selection bottom-up, which mirrors Move Up. For example, [A,B,C] with {0,1}
		// selected gives [A,C,B], then [C,A,B], and the selection becomes {1,2}.
		for (int i = sel.length - 1; i >= 0; i--) {
			int index = sel[i];
			// If the bottommost item is already on the last row, the move is abandoned and the
			// array is left as it was.
			if (index >= newClassNames.size() - 1) {
				// cannot move down anymore
				return;
			}
			String name = newClassNames.remove(index);
			newClassNames.add(index + 1, name);
			sel[i] = index + 1;
			// update selection if more selected items to move
		}
		String[] newArray = newClassNames.toArray(new String[newClassNames.size()]);
		setCodecClassNames(newArray);
		listCodecs.setSelectedIndices(sel);
	}

	
	/**
	 * Disabling the panel alone would not disable its child buttons, so checkEnable runs again to
	 * apply the new state to each button.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		checkEnable();
	}
}
