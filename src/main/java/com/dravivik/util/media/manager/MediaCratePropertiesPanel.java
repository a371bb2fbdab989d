/*
 * Shows a media crate's name, description, type info and id in a four-row label/field grid. Only
 * the name and description fields are editable. setMediaCrate stores the crate and calls refresh,
 * which copies the crate's values into the fields. The caller reads the edited text back through
 * getNewName and getNewDescription, because the panel never writes to the crate itself.
 */
package com.dravivik.util.media.manager;

import com.dravivik.util.media.DefaultMediaCrate;
import com.dravivik.util.media.DirectoryMediaCrate;
import com.dravivik.util.media.MediaCrate;
import com.dravivik.util.media.library.CrateFileMediaCrate;
import com.dravivik.util.media.library.m3u.M3uMediaCrate;
import com.dravivik.util.media.library.remote.RemoteMediaCrate;
import com.dravivik.util.media.library.serato.SeratoMediaCrate;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MediaCratePropertiesPanel extends JPanel
{
    private static final long serialVersionUID = -130429999250540215L;

    private MediaCrate mediaCrate;

    private JTextField textFieldName;

    private JTextField textFieldDescr;

    private JTextField textFieldCrateTypeInfo;

    private JLabel lblCrateId;

    private JTextField textFieldCrateId;

    /**
     * Create the panel.
     */
    public MediaCratePropertiesPanel()
    {
	// The arrays declare a third column and a fifth row beyond the used grid. These carry a
	// Double.MIN_VALUE weight, so leftover vertical space gathers below the rows and keeps them
	// packed at the top.
	GridBagLayout gridBagLayout = new GridBagLayout();
	gridBagLayout.columnWidths = new int[] { 0, 0, 0 };
	gridBagLayout.rowHeights = new int[] { 0, 0, 0, 0, 0 };
	gridBagLayout.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
	gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0,
		Double.MIN_VALUE };
	setLayout(gridBagLayout);

	JLabel lblName = new JLabel("Name:");
	GridBagConstraints gbc_lblName = new GridBagConstraints();
	gbc_lblName.anchor = GridBagConstraints.WEST;
	// Labels get a right inset of 5 to separate them from their field, while fields use 0 on the
	// right.
	gbc_lblName.insets = new Insets(4, 4, 5, 5);
	gbc_lblName.gridx = 0;
	gbc_lblName.gridy = 0;
	add(lblName, gbc_lblName);

	textFieldName = new JTextField();
	GridBagConstraints gbc_textFieldName = new GridBagConstraints();
	// Only the name field sets weightx, but GridBagLayout gives column 1 the largest weight of its
	// cells. As a result, every field in that column widens with the panel.
	gbc_textFieldName.weightx = 1.0;
	gbc_textFieldName.insets = new Insets(4, 4, 5, 0);
	gbc_textFieldName.fill = GridBagConstraints.HORIZONTAL;
	gbc_textFieldName.gridx = 1;
	gbc_textFieldName.gridy = 0;
	add(textFieldName, gbc_textFieldName);
	// Ten columns only sets the preferred width; the HORIZONTAL fill stretches the field beyond
	// it.
	textFieldName.setColumns(10);

	JLabel lblDescription = new JLabel("Description:");
	GridBagConstraints gbc_lblDescription = new GridBagConstraints();
	gbc_lblDescription.anchor = GridBagConstraints.WEST;
	gbc_lblDescription.insets = new Insets(4, 4, 5, 5);
	gbc_lblDescription.gridx = 0;
	gbc_lblDescription.gridy = 1;
	add(lblDescription, gbc_lblDescription);

	textFieldDescr = new JTextField();
	GridBagConstraints gbc_textFieldDescr = new GridBagConstraints();
	gbc_textFieldDescr.insets = new Insets(4, 4, 5, 0);
	gbc_textFieldDescr.fill = GridBagConstraints.HORIZONTAL;
	gbc_textFieldDescr.gridx = 1;
	gbc_textFieldDescr.gridy = 1;
	add(textFieldDescr, gbc_textFieldDescr);
	textFieldDescr.setColumns(10);

	JLabel lblCrateType = new JLabel("Crate Type:");
	GridBagConstraints gbc_lblCrateType = new GridBagConstraints();
	gbc_lblCrateType.anchor = GridBagConstraints.WEST;
	gbc_lblCrateType.insets = new Insets(4, 4, 5, 5);
	gbc_lblCrateType.gridx = 0;
	gbc_lblCrateType.gridy = 2;
	add(lblCrateType, gbc_lblCrateType);

	textFieldCrateTypeInfo = new JTextField();
	// Transparent and read-only, the type field looks like plain text, yet its text can still be
	// selected.
	textFieldCrateTypeInfo.setOpaque(false);
	textFieldCrateTypeInfo.setEditable(false);
	GridBagConstraints gbc_textFieldCrateTypeInfo = new GridBagConstraints();
	gbc_textFieldCrateTypeInfo.insets = new Insets(4, 4, 5, 0);
	gbc_textFieldCrateTypeInfo.anchor = GridBagConstraints.WEST;
	gbc_textFieldCrateTypeInfo.fill = GridBagConstraints.HORIZONTAL;
	gbc_textFieldCrateTypeInfo.gridx = 1;
	gbc_textFieldCrateTypeInfo.gridy = 2;
	add(textFieldCrateTypeInfo, gbc_textFieldCrateTypeInfo);
	textFieldCrateTypeInfo.setColumns(10);
	
	lblCrateId = new JLabel("Crate ID:");
	GridBagConstraints gbc_lblCrateId = new GridBagConstraints();
	gbc_lblCrateId.anchor = GridBagConstraints.WEST;
	gbc_lblCrateId.insets = new Insets(4, 4, 5, 5);
	gbc_lblCrateId.gridx = 0;
	gbc_lblCrateId.gridy = 3;
	add(lblCrateId, gbc_lblCrateId);
	
	textFieldCrateId = new JTextField();
	// The id field is read-only but stays opaque, unlike the type field.
	textFieldCrateId.setEditable(false);
	GridBagConstraints gbc_textFieldCrateId = new GridBagConstraints();
	gbc_textFieldCrateId.insets = new Insets(4, 4, 5, 0);
	gbc_textFieldCrateId.fill = GridBagConstraints.HORIZONTAL;
	gbc_textFieldCrateId.gridx = 1;
	gbc_textFieldCrateId.gridy = 3;
	add(textFieldCrateId, gbc_textFieldCrateId);
	textFieldCrateId.setColumns(10);
    }

    protected JTextField getTextFieldName()
    {
	return textFieldName;
    }

    protected JTextField getTextFieldDescr()
    {
	return textFieldDescr;
    }

    public MediaCrate getMediaCrate()
    {
	return mediaCrate;
    }

    public void setMediaCrate(MediaCrate mediaCrate)
    {
	this.mediaCrate = mediaCrate;
	// The fields update right away; a null crate blanks all four.
	refresh();
    }

    public void refresh()
    {
	// Values stay null when there is no crate, and each one is turned into "" before display. This
	// way a missing value clears the field rather than leaving the previous crate's text.
	String id = null;
	String name = null;
	String descr = null;
	String typeInfo = null;
	MediaCrate crate = mediaCrate;
	if (crate != null) {
	    id = crate.getId();
	    name = crate.getName();
	    descr = crate.getDescription();
	    typeInfo = getCrateTypeInfo(crate);
	}
	if (name == null) {
	    name = "";
	}
	textFieldName.setText(name);
	// Moving the caret to 0 makes a long value show its start rather than its end.
	textFieldName.setCaretPosition(0);

	if (descr == null) {
	    descr = "";
	}
	textFieldDescr.setText(descr);
	textFieldDescr.setCaretPosition(0);

	if (typeInfo == null) {
	    typeInfo = "";
	}
	textFieldCrateTypeInfo.setText(typeInfo);
	textFieldCrateTypeInfo.setCaretPosition(0);
	
	if(id == null) {
	    id = "";
	}
	textFieldCrateId.setText(id);
	textFieldCrateId.setCaretPosition(0);
    }

    protected String getCrateTypeInfo(MediaCrate crate)
    {
	Class clazz = crate.getClass();
	// This is an exact class test, so a subclass of DefaultMediaCrate does not count as "Default
	// Crate" and falls through to the instanceof tests. Those tests run in order, and the first
	// match picks the label.
	if (clazz == DefaultMediaCrate.class) {
	    return "Default Crate";
	}
	if (crate instanceof DirectoryMediaCrate) {
	    DirectoryMediaCrate dmc = (DirectoryMediaCrate) crate;
	    return "Directory: " + dmc.getPath();
	}
	if (crate instanceof CrateFileMediaCrate) {
	    CrateFileMediaCrate cfmc = (CrateFileMediaCrate) crate;
	    return "Crates File: " + cfmc.getPath();
	}
	if (crate instanceof SeratoMediaCrate) {
	    SeratoMediaCrate smc = (SeratoMediaCrate) crate;
	    return "Serato Crate: " + smc.getPath();
	}
	if (crate instanceof M3uMediaCrate) {
	    M3uMediaCrate m3mc = (M3uMediaCrate) crate;
	    return "M3U Crate: " + m3mc.getPath();
	}
	if (crate instanceof RemoteMediaCrate) {
	    RemoteMediaCrate rmc = (RemoteMediaCrate) crate;
	    // Remote crates are described by their crate id rather than a path.
	    return "Remote Crate: " + rmc.getCrateId();
	}
	// Any other crate type is labelled with its runtime class name, for example "Unknown Crate: "
	// followed by the fully qualified name.
	return "Unknown Crate: " + clazz.getName();
    }

    public String getNewName()
    {
	// Returns the field's current text, which may differ from the crate's name and is "" when the
	// crate had none.
	return textFieldName.getText();
    }

    public String getNewDescription()
    {
	return textFieldDescr.getText();
    }

    protected JTextField getTextFieldCrateTypeInfo()
    {
        // Like the other protected getters, this lets subclasses reach the field directly.
        return textFieldCrateTypeInfo;
    }

    protected JTextField getTextFieldCrateId()
    {
        return textFieldCrateId;
    }
}
