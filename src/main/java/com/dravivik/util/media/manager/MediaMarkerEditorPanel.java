/*
 * A Swing panel that edits one media marker's type, name, index and position, showing the position
 * in seconds while the marker holds milliseconds. setMediaMarker stores the marker and calls
 * refresh, which copies its values into the fields while the refreshing flag holds back the
 * listeners. After that, each edit in a text field and each combo change calls apply, which writes
 * all four values back, but only into a DefaultMediaMarker. Static helpers map type codes to
 * display names and icons, and setEnabled passes the enabled state on to the four input
 * components.
 */
package com.dravivik.util.media.manager;

import com.dravivik.util.Tools;
import com.dravivik.util.media.DefaultMediaMarker;
import com.dravivik.util.media.MediaMarker;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class MediaMarkerEditorPanel extends JPanel {

    private static final long serialVersionUID = 3351000427566111783L;

    /**
     * These strings are both the combo box items and the keys getMarkerType matches against, so
     * changing one changes what is shown and what maps back to a type code.
     */
    public static final String NAME_START_POINT = "Start Pos.";
    public static final String NAME_END_POINT = "End Pos.";
    public static final String NAME_CUE_POINT = "Cue Point";
    public static final String NAME_BAR_POINT = "Bar Pos.";
    public static final String NAME_BEAT_POINT = "Beat Pos.";
    public static final String NAME_SERATO_MARKER = "Serato Marker";

    // marker types in combo box order
    private static final int[] MARKER_TYPES = 
        new int[] { MediaMarker.TYPE_CUE_POINT,
                    MediaMarker.TYPE_START_POINT,
                    MediaMarker.TYPE_END_POINT,
                    MediaMarker.TYPE_BEAT_POINT,
                    MediaMarker.TYPE_BAR_POINT,
                    MediaMarker.TYPE_SERATO_MARKER
        };

    /**
     * Loaded on first request and then shared by all panels.
     */
    private static Icon defaultMarkerIcon = null;
    /**
     * Loaded on first request in the same way as defaultMarkerIcon.
     */
    private static Icon seratoMarkerIcon = null;
    
    /**
     * May be null, in which case refresh clears the fields and apply returns at once.
     */
    private MediaMarker mediaMarker;
    /**
     * Read by every listener and set only inside refresh.
     */
    private boolean refreshing;
    private JTextField textFieldName;
    private JTextField textFieldIndex;
    private JComboBox comboBoxType;
    private JTextField textFieldPosition;
    
    /**
     * The fields must exist before initMediaMarkerPropertiesPanel runs, because it adds listeners
     * to their documents and fills the combo box.
     */
    public MediaMarkerEditorPanel() {
        GridBagLayout gridBagLayout = new GridBagLayout();
        // Two columns (labels, fields) and four rows. The last column and last row take a
        // Double.MIN_VALUE weight.
        gridBagLayout.columnWidths = new int[]{0, 0, 0};
        gridBagLayout.rowHeights = new int[]{0, 0, 0, 0, 0};
        gridBagLayout.columnWeights = 
            new double[]{0.0, 0.0, Double.MIN_VALUE};
        gridBagLayout.rowWeights = 
            new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
        setLayout(gridBagLayout);
        
        JLabel lblType = new JLabel("Type:");
        GridBagConstraints gbc_lblType = new GridBagConstraints();
        gbc_lblType.anchor = GridBagConstraints.WEST;
        gbc_lblType.insets = new Insets(0, 0, 5, 5);
        gbc_lblType.gridx = 0;
        gbc_lblType.gridy = 0;
        add(lblType, gbc_lblType);
        
        // The item listener is in place before any items exist. When
        // initMediaMarkerPropertiesPanel adds the first item, the combo box selects it and fires
        // an item event while refreshing is false; apply then finds no marker and returns.
        comboBoxType = new JComboBox();
        comboBoxType.setToolTipText("Marker type");
        // Item events fire for both deselection and selection, so apply can run twice per change.
        // Both calls write the current state.
        comboBoxType.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (!refreshing) {
                    apply();
                }
            }
        });
        comboBoxType.setOpaque(false);
        GridBagConstraints gbc_comboBoxType = new GridBagConstraints();
        // Only the combo box has a horizontal weight, so column 1 takes the extra width and the
        // fields in the rows below stretch with it through their HORIZONTAL fill.
        gbc_comboBoxType.weightx = 1.0;
        gbc_comboBoxType.insets = new Insets(0, 0, 5, 0);
        gbc_comboBoxType.fill = GridBagConstraints.HORIZONTAL;
        gbc_comboBoxType.gridx = 1;
        gbc_comboBoxType.gridy = 0;
        add(comboBoxType, gbc_comboBoxType);
        
        JLabel lblName = new JLabel("Name:");
        GridBagConstraints gbc_lblName = new GridBagConstraints();
        gbc_lblName.anchor = GridBagConstraints.WEST;
        gbc_lblName.insets = new Insets(0, 0, 5, 5);
        gbc_lblName.gridx = 0;
        gbc_lblName.gridy = 1;
        add(lblName, gbc_lblName);
        
        textFieldName = new JTextField();
        textFieldName.setToolTipText("Marker name (optional)");
        textFieldName.setOpaque(false);
        GridBagConstraints gbc_textFieldName = new GridBagConstraints();
        gbc_textFieldName.insets = new Insets(0, 0, 5, 0);
        gbc_textFieldName.fill = GridBagConstraints.HORIZONTAL;
        gbc_textFieldName.gridx = 1;
        gbc_textFieldName.gridy = 1;
        add(textFieldName, gbc_textFieldName);
        textFieldName.setColumns(10);
        
        JLabel lblIndex = new JLabel("Index:");
        GridBagConstraints gbc_lblIndex = new GridBagConstraints();
        gbc_lblIndex.anchor = GridBagConstraints.WEST;
        gbc_lblIndex.insets = new Insets(0, 0, 5, 5);
        gbc_lblIndex.gridx = 0;
        gbc_lblIndex.gridy = 2;
        add(lblIndex, gbc_lblIndex);
        
        textFieldIndex = new JTextField();
        GridBagConstraints gbc_textFieldIndex = new GridBagConstraints();
        gbc_textFieldIndex.fill = GridBagConstraints.HORIZONTAL;
        gbc_textFieldIndex.insets = new Insets(0, 0, 5, 0);
        gbc_textFieldIndex.gridx = 1;
        gbc_textFieldIndex.gridy = 2;
        add(textFieldIndex, gbc_textFieldIndex);
        textFieldIndex.setToolTipText("Cue point index (optional)");
        textFieldIndex.setOpaque(false);
        textFieldIndex.setColumns(5);
        
        JLabel lblPosition = new JLabel("Position:");
        GridBagConstraints gbc_lblPosition = new GridBagConstraints();
        // Unlike the rows above, the last row has no bottom inset.
        gbc_lblPosition.insets = new Insets(0, 0, 0, 5);
        gbc_lblPosition.anchor = GridBagConstraints.WEST;
        gbc_lblPosition.gridx = 0;
        gbc_lblPosition.gridy = 3;
        add(lblPosition, gbc_lblPosition);
        
        textFieldPosition = new JTextField();
        GridBagConstraints gbc_textFieldPosition = new GridBagConstraints();
        gbc_textFieldPosition.fill = GridBagConstraints.HORIZONTAL;
        gbc_textFieldPosition.gridx = 1;
        gbc_textFieldPosition.gridy = 3;
        add(textFieldPosition, gbc_textFieldPosition);
        textFieldPosition.setToolTipText("Position (seconds)");
        textFieldPosition.setOpaque(false);
        textFieldPosition.setColumns(10);
        
        initMediaMarkerPropertiesPanel();
    }

    /**
     * A single listener serves all three text fields, so typing one character in any of them runs
     * apply. That call rewrites the type, name, index and position, not just the field that
     * changed.
     */
    protected void initMediaMarkerPropertiesPanel() {
        DocumentListener docHandler = new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent e) {
                if (!refreshing) {
                    apply();
                }
            }
            
            @Override
            public void insertUpdate(DocumentEvent e) {
                if (!refreshing) {
                    apply();
                }
            }
            
            @Override
            public void changedUpdate(DocumentEvent e) {
                if (!refreshing) {
                    apply();
                }
            }
        };
        
        textFieldName.getDocument().addDocumentListener(docHandler);
        textFieldIndex.getDocument().addDocumentListener(docHandler);
        textFieldPosition.getDocument().addDocumentListener(docHandler);
        
        //init combo box type
        comboBoxType.removeAllItems();
        // Combo index i stands for MARKER_TYPES[i]. apply relies on this, so reordering the array
        // reorders the list and the mapping together.
        for (int i = 0; i < MARKER_TYPES.length; i++) {
            int type = MARKER_TYPES[i];
            String typeName = getMarkerTypeName(type);
            comboBoxType.addItem(typeName);
        }
    }

    protected JComboBox getComboBoxType() {
        return comboBoxType;
    }

    protected JTextField getTextFieldIndex() {
        return textFieldIndex;
    }

    protected JTextField getTextFieldName() {
        return textFieldName;
    }

    public MediaMarker getMediaMarker() {
        return mediaMarker;
    }

    public void setMediaMarker(MediaMarker mediaMarker) {
        this.mediaMarker = mediaMarker;
        refresh();
    }

    protected synchronized void refresh() {
        try {
            // Suppresses the listeners so the setText and setSelectedItem calls below don't
            // trigger apply and write half-updated fields back into the marker. The finally block
            // always clears it.
            refreshing = true;
            
            // These defaults stay in place when there is no marker: the index and position fields
            // become empty, and the name field becomes empty once null is turned into "".
            int type = -1, index = -1;
            String name = null;
            double pos = Double.NaN;

            MediaMarker mediaMarker = getMediaMarker();
            if (mediaMarker != null) {
                type = mediaMarker.getType();
                index = mediaMarker.getIndex();
                name = mediaMarker.getName();
                pos = mediaMarker.getPosition();
            }
            
            //update type
            String typeName = getMarkerTypeName(type);
            // Runs while refreshing is true, so the item events from this selection do not call
            // apply.
            comboBoxType.setSelectedItem(typeName);
            
            //update index
            textFieldIndex.setText(index >= 0 ? Integer.toString(index) : "");

            //update name
            if (name == null) {
                name = ""; 
            }
            textFieldName.setText(name);
            
            //update position
            String posText;
            if (!Double.isNaN(pos)) {
                //convert ms to secs for user display...
                double secPos = pos / 1000.0d;
                posText = String.valueOf(secPos);
            } else {
                posText = "";
            }
            textFieldPosition.setText(posText);
            // Moves the caret to the start so a long value shows its leading digits.
            textFieldPosition.setCaretPosition(0);
        } finally {
            refreshing = false;
        }
    }
    
    /**
     * Runs on every keystroke and selection change. It does nothing unless the marker is a
     * DefaultMediaMarker, and each call writes all four fields back into it.
     */
    protected void apply() {
        DefaultMediaMarker marker = null;
        MediaMarker mm = getMediaMarker();
        if (mm != null && mm instanceof DefaultMediaMarker) {
            marker = (DefaultMediaMarker)mm;
        }
        if (marker == null) {
            return;
        }
        
        //update type
        int typeIndex = comboBoxType.getSelectedIndex();
        if (typeIndex >= 0 && typeIndex < MARKER_TYPES.length) {
            marker.setType(MARKER_TYPES[typeIndex]);
        }
        
        //update name
        String name = textFieldName.getText();
        // The text is stored as typed, so a cleared field stores the empty string.
        marker.setName(name);

        //update index
        String sIndex = textFieldIndex.getText().trim();
        if (sIndex.length() > 0) {
            try {
                // Unparseable text keeps the marker's previous index, and a blank field stores -1.
                // Negative numbers are stored as typed.
                int index = Integer.parseInt(sIndex);
                marker.setIndex(index);
            } catch(NumberFormatException e) {
                //ignore
            }
        } else {
            marker.setIndex(-1);
        }
        
        //update position (ms)
        double pos = getMarkerPosition();
        // An empty, unparseable or negative position is stored as NaN. Zero is kept.
        if (pos >= 0) {
            marker.setPosition(pos);
        } else {
            marker.setPosition(Double.NaN);
        }
    }

    protected JTextField getTextFieldPosition() {
        return textFieldPosition;
    }
    
    /**
     * Returns milliseconds, e.g. "2.5" gives 2500.0, or -1 when the field is empty or not a
     * number.
     */
    public double getMarkerPosition() {
        // The length check only catches an empty field. A field holding only spaces reaches
        // parseDouble, which throws, so the method returns -1.
        String sPos = textFieldPosition.getText();
        if (sPos.length() < 1) {
            return -1d;
        }
        try {
            // parseDouble ignores leading and trailing whitespace, so " 2.5 " gives 2500.0.
            double secPos = Double.parseDouble(sPos);
            //convert secs to ms for storage..
            double pos = secPos * 1000.0d;
            return pos;
        } catch(NumberFormatException e) {
            return -1d;
        }
    }

    /**
     * Inverse of getMarkerTypeName. A null or unknown name gives 0.
     */
    public static int getMarkerType(String typeName) {
        // Each comparison calls equals on the constant, so a null argument falls through to the
        // last return and does not throw.
        if (NAME_START_POINT.equals(typeName)) {
            return MediaMarker.TYPE_START_POINT;
        }
        if (NAME_END_POINT.equals(typeName)) {
            return MediaMarker.TYPE_END_POINT;
        }
        if (NAME_CUE_POINT.equals(typeName)) {
            return MediaMarker.TYPE_CUE_POINT;
        }
        if (NAME_BAR_POINT.equals(typeName)) {
            return MediaMarker.TYPE_BAR_POINT;
        }
        if (NAME_BEAT_POINT.equals(typeName)) {
            return MediaMarker.TYPE_BEAT_POINT;
        }
        if (NAME_SERATO_MARKER.equals(typeName)) {
            return MediaMarker.TYPE_SERATO_MARKER;
        }
        return MediaMarker.TYPE_UNKNOWN;
    }
    
    /**
     * Unknown types give null, which leaves nothing matching in the combo box.
     */
    public static String getMarkerTypeName(int markerType) {
        switch (markerType) {
        case MediaMarker.TYPE_CUE_POINT:
            return NAME_CUE_POINT;//"Cue Point";
        case MediaMarker.TYPE_START_POINT:
            return NAME_START_POINT;//"Start Pos.";
        case MediaMarker.TYPE_END_POINT:
            return NAME_END_POINT;//"End Pos.";
        case MediaMarker.TYPE_BAR_POINT:
            return NAME_BAR_POINT;//"Bar Pos.";
        case MediaMarker.TYPE_BEAT_POINT:
            return NAME_BEAT_POINT;//"Beat Pos.";
        case MediaMarker.TYPE_SERATO_MARKER:
            return NAME_SERATO_MARKER;
        default:
            return null;
        }
    }
    
    /**
     * Only type 9 has its own icon. Every other type, including unknown ones, gets the default.
     */
    public static Icon getMarkerIcon(int markerType) {
        switch (markerType) {
        case MediaMarker.TYPE_CUE_POINT:
            return getDefaultMarkerIcon();
        case MediaMarker.TYPE_SERATO_MARKER:
            return getSeratoMarkerIcon();
        default:
            return getDefaultMarkerIcon();
        }
    }
    
    /**
     * If the lookup gives null, nothing is cached and the next call tries again.
     */
    public static Icon getDefaultMarkerIcon() {
        if (defaultMarkerIcon == null) {
            defaultMarkerIcon = Tools.getIcon(MediaMarkerEditorPanel.class, 
                    "/com/dravivik/util/media/manager/icons/media-marker_icon16.png");
        }
        return defaultMarkerIcon;
    }
    
    public static Icon getSeratoMarkerIcon() {
        if (seratoMarkerIcon == null) {
            seratoMarkerIcon = Tools.getIcon(MediaMarkerEditorPanel.class, 
                    "/com/dravivik/util/media/manager/icons/serato-crate_icon16.png");
        }
        return seratoMarkerIcon;
    }
    
    /**
     * JPanel.setEnabled does not reach child components, so each input component is set here; the
     * labels keep their own state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        comboBoxType.setEnabled(enabled);
        textFieldIndex.setEnabled(enabled);
        textFieldName.setEnabled(enabled);
        textFieldPosition.setEnabled(enabled);
    }
}
