/*
 * Edits the path of a FileControl, or the text of a TextControl, through a text field with a
 * browse button beside it. Every edit in the field is written to the control at once by the
 * document listener, while control changes reach the field through ControlHandler, which posts
 * TextFieldUpdater to the Swing event thread. ignoreTextFieldChange mutes the document listener
 * while the panel sets the field itself, and ignorePropertyChange mutes control events while the
 * panel writes the control. The browse button puts the chosen file into the field, so it reaches
 * the control by the same edit path.
 */
package com.dravivik.util.media.control;

import com.dravivik.util.Tools;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class FileControlPanel extends JPanel
{
	private static final long serialVersionUID = -6555081769348723187L;
	private Control control;
	private ControlHandler controlHandler = new ControlHandler();
	/**
	 * Set during applyFileValue so a controlChanged arriving during that write posts no reload of
	 * the field.
	 */
	private boolean ignorePropertyChange;
	private TextFieldUpdater textFieldUpdater = new TextFieldUpdater();
	private JTextField textField;
	private boolean ignoreTextFieldChange;
	private JButton browseButton;
	
	/**
	 * Property change handler.
	 */
	protected class ControlHandler implements ControlListener
	{
		@Override
		public void controlChanged(final Control control)
		{
			if(ignorePropertyChange)
				return;

			SwingUtilities.invokeLater(textFieldUpdater);
		}
	}

	/**
	 * Updates the text field value.
	 */
	protected class TextFieldUpdater implements Runnable
	{
		@Override
		public void run()
		{
			updateTextFieldValue();
		}
	}
	
	public FileControlPanel()
	{
		initFileControlPanel();
	}
	
	/**
	 * Initializes the UI.
	 */
	private void initFileControlPanel()
	{
		removeAll();

		setLayout(new BorderLayout());

		textField = new JTextField();
		textField.setEditable(true);
		textField.setColumns(15);
		// Insert, remove and attribute changes all apply the field, so each keystroke updates the
		// control.
		textField.getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void insertUpdate(final DocumentEvent e)
			{
				if(ignoreTextFieldChange)
					return;

				applyFileValue();
			}

			@Override
			public void changedUpdate(final DocumentEvent e)
			{
				if(ignoreTextFieldChange)
					return;

				applyFileValue();
			}

			@Override
			public void removeUpdate(final DocumentEvent e)
			{
				if(ignoreTextFieldChange)
					return;

				applyFileValue();
			}
		});

		browseButton = new JButton();
		browseButton.setToolTipText("Browse");
		browseButton.setMargin(new Insets(0, 0, 0, 0));
		browseButton.setIcon(Tools.getIcon(getClass(), "/com/dravivik/util/media/icons/button-browse.gif"));
		browseButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				showFileChooserDialog();
			}
		});

		add(textField, BorderLayout.CENTER);
		add(browseButton, BorderLayout.EAST);

		refresh();
	}

	public Control getControl()
	{
		return control;
	}

	public synchronized void setControl(final Control newControl)
	{
		// The listener moves only on a real change of control, so setting the same one twice
		// registers it once; refresh runs either way.
		if(control != newControl)
		{
			if(control != null)
			{
				control.removeControlListener(controlHandler);
			}

			control = newControl;

			if(control != null)
			{
				control.addControlListener(controlHandler);
			}
		}

		refresh();
	}

	/**
	 * Refreshes the UI.
	 */
	public synchronized void refresh()
	{
		try
		{
			ignoreTextFieldChange = true;

			String name = null;
			String tooltip = null;

			final Control ctrl = control;
			
			if(ctrl != null)
			{
				name = ctrl.getName();
				tooltip = ctrl.getTooltip();
			}
			
			// A null name keeps the field's earlier name; the tooltip is set even when null, which
			// clears it.
			if(name != null)
				textField.setName(name);
			
			textField.setToolTipText(tooltip);
		}
		finally
		{
			ignoreTextFieldChange = false;
		}
		
		// Called after the finally because updateTextFieldValue sets and clears
		// ignoreTextFieldChange itself.
		updateTextFieldValue();

		validate();
	}

	/**
	 * Updates the text field's value.
	 */
	protected void updateTextFieldValue()
	{
		String path = null;
		
		final Control ctrl = control;
		
		if(ctrl != null)
		{
			// Controls of neither type, and a null control, leave the field empty.
			if(ctrl instanceof FileControl)
			{
				final FileControl fc = (FileControl) ctrl;
				path = fc.getPath();
			}
			else
			if(ctrl instanceof TextControl)
			{
				final TextControl tc = (TextControl) ctrl;
				path = tc.getText();
			}
		}
		
		try
		{
			ignoreTextFieldChange = true;
			
			// null shows as an empty field, and applyFileValue turns an empty field back into
			// null.
			final String s = (path == null) ? "" : path;
			textField.setText(s);
		}
		finally
		{
			ignoreTextFieldChange = false;
		}
	}

	/**
	 * Applies the text field's value.
	 */
	protected void applyFileValue()
	{
		final Control ctrl = control;
		
		if(ctrl == null)
			return;
		
		String path = textField.getText();
		
		// An empty field is stored as null, never as an empty string.
		if((path == null) || (path.length() < 1))
		{
			path = null;
		}
		
		try
		{
			ignorePropertyChange = true;
			
			if(ctrl instanceof FileControl)
			{
				final FileControl fc = (FileControl) ctrl;
				fc.setPath(path);
			}
			else
			if(ctrl instanceof TextControl)
			{
				final TextControl tc = (TextControl) ctrl;
				tc.setText(path);
			}
		}
		finally
		{
			ignorePropertyChange = false;
		}
	}

	/**
	 * Shows the file chooser dialog.
	 */
	protected void showFileChooserDialog()
	{
		final JFileChooser fileChooser = new JFileChooser();
		
		final String currentPath = textField.getText();
		
    if((currentPath != null) && (currentPath.length() > 0))
    {
    	final File file = new File(currentPath);
    	final File dir = file.getParentFile();
    	
    	// The chooser starts at the current file only when its parent directory exists; a bare
    	// file name has no parent and is skipped.
    	if((dir != null) && (dir.exists()) && (dir.isDirectory()))
    	{
    		fileChooser.setCurrentDirectory(dir);
    		fileChooser.setSelectedFile(file);
    	}
    }
		
    final String approveButtonText = "Select File";
  	final int result = fileChooser.showDialog(this, approveButtonText);
  	
  	// Cancelling or closing the dialog leaves the field and the control unchanged.
  	if(result != JFileChooser.APPROVE_OPTION)
  		return;
  	
  	String path = null;
  	
  	final File file = fileChooser.getSelectedFile();
  	
  	if(file != null)
  	{
  		path = file.getPath();
  	}
  	
  	if(path == null)
  		path = "";
  	
		// Setting the text fires the document listener, which passes the chosen path on to the
		// control.
		textField.setText(path);
	}

	@Override
	public void setEnabled(final boolean enabled)
	{
		super.setEnabled(enabled);
		textField.setEnabled(enabled);
		browseButton.setEnabled(enabled);
	}
}
