package com.dravivik.util.media.control;

import java.awt.GridLayout;
import java.text.Format;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Fills a UI space with a text field.
 */
public class TextFieldControlPanel extends JPanel
{
    private static final long serialVersionUID = 5442980356666999921L;

    // instance variables
    
    /** 
     * The observed control.
     */
    private Control control;
    
    /**
     * Syncs the text field with the control's value.
     */
    private ControlHandler controlHandler = new ControlHandler();
    
    /**
     * Avoids reacting to control changes made by this panel itself.
     */
    private boolean ignorePropertyChange;

    /**
     * Performs the GUI update in the AWT thread.
     */
    private TextFieldUpdater textFieldUpdater = new TextFieldUpdater();

    /**
     * The text field.
     */
    private JTextField textField;
    
    /**
     * Detects when the text field is edited.
     */
    private TextFieldHandler textFieldHandler = new TextFieldHandler();
    
    /**
     * Avoids processing text field edits while the text field is being updated from the control.
     */
    private boolean ignoreTextFieldChange;
    
    /**
     * Formatter to use, or null.
     */
    private Format format;

    // constructors
    
    public TextFieldControlPanel()
    {
        super();
        
        initTextFieldControlPanel();
    }
    
    // methods
    
    private void initTextFieldControlPanel()
    {
        removeAll();
        
        setLayout(new GridLayout(1, 1));
        
        textField = new JTextField();
        textField.setOpaque(false);
        
        textField.getDocument().addDocumentListener(textFieldHandler);
        
        add(textField);
        
        refresh();
    }

    /**
     * Gets the control for this panel.
     * @return the control
     */
    public Control getControl()
    {
        return control;
    }
   
    /**
     * Sets the control for this panel.
     * @param newControl the control to set
     */
    public synchronized void setControl(Control newControl)
    {
        // Listeners are only swapped when the control actually changes, so setting the same
        // control twice never registers the handler twice; refresh still runs either way.
        if (control != newControl) {
            if (control != null) {
                control.removeControlListener(controlHandler);
            }
            control = newControl;
            if (control != null) {
                control.addControlListener(controlHandler);
            }
        }
        
        refresh();
    }

    public synchronized void refresh()
    {
        try {
            ignoreTextFieldChange = true;
            
            // obtain data from control
            String name = null;
            String tooltip = null;
            Control ctrl = control;
            if (ctrl != null) {
                name = ctrl.getName();
                tooltip = ctrl.getTooltip();
            }
            
            // update UI
            if (name != null) {
                textField.setName(name);
            }
            textField.setToolTipText(tooltip);
        } finally {
            ignoreTextFieldChange = false;
        }

        // Runs outside the try above because updateTextFieldValue sets and clears the same guard
        // itself.
        updateTextFieldValue();
        
        validate();
    }

    protected void updateTextFieldValue()
    {
        // obtain data from control
        String text = null;
        Control ctrl = control;
        if (ctrl != null) {
            if (ctrl instanceof TextControl) {
                TextControl tc = (TextControl)ctrl;
                text = tc.getText();
                
            } else {
                Object value = ctrl.getValue();
                if (value != null) {
                    if (format == null) {
                        text = String.valueOf(value);
                    } else {
                        text = format.format(value);
                    }
                }
            }
        }
        
        // use the empty string if no text
        if (text == null) {
            text = "";
        }
        
        // update the text field
        try {
            // setText fires a remove and then an insert on the document. Without this flag each
            // event would call applyTextFieldValue and write back to the control, the first one
            // with empty text.
            ignoreTextFieldChange = true;
            textField.setText(text);
            // Puts the caret at the start so the beginning of long text stays visible.
            textField.setCaretPosition(0);
        } finally {
            ignoreTextFieldChange = false;
        }        
    }
        
    protected void applyTextFieldValue()
    {
        // retrieve control
        Control ctrl = control;
        if (ctrl == null) {
            return;
        }
        
        // read text field contents
        String text = textField.getText();
        
        // update the control
        try {
            // Suppresses ControlHandler only for notifications sent during the setter call below.
            // Otherwise the control's change would schedule a text field rewrite while the user is
            // typing.
            ignorePropertyChange = true;
            
            // Checked first, so a control that is also a numeric control gets the raw text. Edits
            // to any other control type are dropped.
            if (ctrl instanceof TextControl) {
                TextControl tc = (TextControl) ctrl;
                tc.setText(text);
            
            } else if (ctrl instanceof IntControl) {
                IntControl ic = (IntControl) ctrl;
                try {
                    // Surrounding spaces are allowed. Empty or partial input such as "-" throws,
                    // and the control keeps its last value until the text parses.
                    int value = Integer.parseInt(text.trim());
                    ic.setInt(value);
                } catch (NumberFormatException e) {
                    // oh well...
                }
            
            } else if (ctrl instanceof FloatControl) {
                FloatControl fc = (FloatControl) ctrl;
                try {
                    float value = Float.parseFloat(text.trim());
                    fc.setFloat(value);
                } catch (NumberFormatException e) {
                    // oh well...
                }
            
            } else if (ctrl instanceof DoubleControl) {
                DoubleControl dc = (DoubleControl) ctrl;
                try {
                    double value = Double.parseDouble(text.trim());
                    dc.setDouble(value);
                } catch (NumberFormatException e) {
                    // oh well...
                }
            }
        } finally {
            ignorePropertyChange = false;
        }
    }
    
    // methods of JTextField
    
    public int getColumns()
    {
        return textField.getColumns();
    }
    
    public void setColumns(int columns)
    {
        textField.setColumns(columns);
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        textField.setEnabled(enabled);
    }

    // properties
    
    public Format getFormat()
    {
        return format;
    }
    
    /**
     * Does not refresh; the new format applies from the next text field update.
     */
    public void setFormat(Format format)
    {
        this.format = format;
    }
    
    // protected classes

    /**
     * Responds to a control change by scheduling a text field update.
     */
    protected class ControlHandler implements ControlListener
    {
        public void controlChanged(Control control)
        {
            if (ignorePropertyChange) {
                return;
            }
            // Control changes may arrive off the AWT thread, so the field is updated later on the
            // event thread.
            SwingUtilities.invokeLater(textFieldUpdater);
        }
    }

    /**
     * Calls updateTextFieldValue() in the AWT thread.
     */
    protected class TextFieldUpdater implements Runnable
    {
        public void run()
        {
            updateTextFieldValue();
        }
    }

    /**
     * Updates the control's value when the text field value changes.
     */
    protected class TextFieldHandler implements DocumentListener
    {
        public void insertUpdate(DocumentEvent e)
        {
            if (!ignoreTextFieldChange) {
                applyTextFieldValue();
            }
        }

        public void removeUpdate(DocumentEvent e)
        {
            if (!ignoreTextFieldChange) {
                applyTextFieldValue();
            }
        }
        
        public void changedUpdate(DocumentEvent e)
        {
            if (!ignoreTextFieldChange) {
                applyTextFieldValue();
            }
        }
    }
}
