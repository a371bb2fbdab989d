/*
 * Edits a file path in a text field with a browse button beside it. Enter, a lost focus, the
 * chooser and setFile all end in changeFile, which stores the new file and notifies item listeners
 * only when it differs from the old one. Listeners get the new file as the item: SELECTED for a
 * file, DESELECTED when the path is cleared to null.
 */
package com.dravivik.util.swing;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A text field for a file path with a button that opens a file chooser. Item listeners hear of
 * every change of the file: by {@link #setFile(File)}, by the chooser, or by editing the path
 * (on Enter or when the field loses focus).
 */
public class FileField extends JPanel implements ItemSelectable
{

	private static final long serialVersionUID = -5407254816613093617L;

	private final JTextField textField;

	private final JButton browseButton;

	private File file;

	private int fileSelectionMode = JFileChooser.FILES_ONLY;

	private transient ItemListener itemListener;

	public FileField()
	{
		super(new BorderLayout(2, 0));
		setOpaque(false);

		textField = new JTextField();
		textField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				applyText();
			}
		});
		// Typing alone changes nothing. The text is parsed when editing ends, so a path left
		// without pressing Enter still applies.
		textField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e)
			{
				applyText();
			}
		});
		add(textField, BorderLayout.CENTER);

		browseButton = new JButton("...");
		browseButton.setToolTipText("Choose");
		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				chooseFile();
			}
		});
		add(browseButton, BorderLayout.EAST);
	}

	/**
	 * @return the file, or null when the path is empty
	 */
	public File getFile()
	{
		return file;
	}

	public void setFile(File file)
	{
		// The text is written first so field and file stay in step; changeFile then fires only if
		// the file itself differs.
		textField.setText(file == null ? "" : file.getPath());
		changeFile(file);
	}

	/**
	 * @param mode one of JFileChooser's FILES_ONLY, DIRECTORIES_ONLY or FILES_AND_DIRECTORIES
	 */
	public void setFileSelectionMode(int mode)
	{
		this.fileSelectionMode = mode;
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		textField.setEnabled(enabled);
		browseButton.setEnabled(enabled);
	}

	public synchronized void addItemListener(ItemListener l)
	{
		itemListener = AWTEventMulticaster.add(itemListener, l);
	}

	public synchronized void removeItemListener(ItemListener l)
	{
		itemListener = AWTEventMulticaster.remove(itemListener, l);
	}

	public Object[] getSelectedObjects()
	{
		File f = file;
		return (f == null) ? null : new Object[] { f };
	}

	protected void chooseFile()
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(fileSelectionMode);
		File f = file;
		if (f != null) {
			// For a directory in directory mode, the chooser starts in its parent, so the
			// directory shows there as an entry to select.
			if (f.isDirectory() && fileSelectionMode == JFileChooser.DIRECTORIES_ONLY) {
				chooser.setCurrentDirectory(f.getParentFile());
			}
			chooser.setSelectedFile(f);
		}
		if (chooser.showDialog(this, "Select") == JFileChooser.APPROVE_OPTION) {
			setFile(chooser.getSelectedFile());
		}
	}

	protected void applyText()
	{
		String s = textField.getText().trim();
		// Blank text means no file. For example, "  " trims to "" and yields null, while " a.txt "
		// yields the file a.txt.
		changeFile(s.length() == 0 ? null : new File(s));
	}

	private void changeFile(File newFile)
	{
		File old = file;
		// Equal files, or both null, stop here. So a focus loss right after Enter, or setFile with
		// the current file, fires no second event.
		if (old == null ? newFile == null : old.equals(newFile)) {
			return;
		}
		file = newFile;
		// The listener is read once into a local, since add or removeItemListener may replace the
		// multicaster meanwhile.
		ItemListener l = itemListener;
		if (l != null) {
			l.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, newFile,
			        newFile == null ? ItemEvent.DESELECTED : ItemEvent.SELECTED));
		}
	}

}
