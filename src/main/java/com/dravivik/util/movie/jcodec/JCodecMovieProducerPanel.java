/*
 * Swing form for editing the video format, output file path and overwrite flag that
 * JCodecMovieProducer reads. The constructor lays out the components, which are created lazily and
 * shared. setProperties fills the widgets from a Properties object, using defaults for missing
 * keys. getProperties reads the widgets back into a new Properties object under
 * JCodecMovieProducer's keys. The browse button opens a file chooser whose choice is written into
 * the path field. The format combo box gets its only entry in setProperties, so until then it is
 * empty and getImageFormat returns null.
 */
package com.dravivik.util.movie.jcodec;

import com.dravivik.util.Platform;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class JCodecMovieProducerPanel extends JPanel {

    private static final long serialVersionUID = 26234455622800L;

    /**
     * Used by setProperties when no output path is given; the file is placed in the platform data
     * directory.
     */
    protected static final String DEFAULT_FILE_NAME = "JCodecMovie.mov";

    private JLabel jLabel = null;

    private JTextField jTextFieldOutputFile = null;

    private JLabel jLabel3 = null;

    private JComboBox jComboBoxVideoFormat = null;

    private JCheckBox jCheckBoxOverwrite = null;

    private JButton jButtonBrowse = null;

    private JPanel panel_1;

    /**
     * This is the default constructor
     */
    public JCodecMovieProducerPanel() {
        // initialize builds and places the components first; initJCodecMovieProducerPanel then
        // sets the width of the already placed path field.
        super();
        initialize();
        initJCodecMovieProducerPanel();
    }


    /**
     * This method initializes this
     */
    private void initialize() {
        // Outer grid of one column and two rows. The titled sub-panel goes into row 1 and row 0
        // stays empty. Because all weights are zero, GridBagLayout gives no extra space to the
        // cells and centers the grid in the panel.
        GridBagLayout gridBagLayout = new GridBagLayout();
        gridBagLayout.columnWidths = new int[]{0};
        gridBagLayout.rowHeights = new int[]{0, 0};
        gridBagLayout.rowWeights = new double[]{0.0, 0.0};
        gridBagLayout.columnWeights = new double[]{0.0};
        this.setLayout(gridBagLayout);
        this.setSize(new Dimension(572, 433));
        GridBagConstraints gbc_panel_1 = new GridBagConstraints();
        gbc_panel_1.insets = new Insets(4, 4, 0, 0);
        gbc_panel_1.fill = GridBagConstraints.BOTH;
        gbc_panel_1.gridx = 0;
        gbc_panel_1.gridy = 1;
        this.add(getPanel_1(), gbc_panel_1);
    }


    /**
     * This method initializes jTextFieldOutputFile
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFieldOutputFile() {
        // Like the other component getters, this creates the widget on the first call and returns
        // the same instance after that, so the layout code and the property methods work on shared
        // widgets.
        if (jTextFieldOutputFile == null) {
            jTextFieldOutputFile = new JTextField();
            jTextFieldOutputFile.setOpaque(false);
        }
        return jTextFieldOutputFile;
    }


    /**
     * This method initializes jComboBoxVideoFormat
     * 
     * @return javax.swing.JComboBox
     */
    private JComboBox getJComboBoxVideoFormat() {
        if (jComboBoxVideoFormat == null) {
            jComboBoxVideoFormat = new JComboBox<>();
            jComboBoxVideoFormat.setToolTipText("Image file format");
            jComboBoxVideoFormat.setOpaque(false);
        }
        return jComboBoxVideoFormat;
    }


    /**
     * This method initializes jCheckBoxOverwrite
     * 
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getJCheckBoxOverwrite() {
        if (jCheckBoxOverwrite == null) {
            jCheckBoxOverwrite = new JCheckBox();
            jCheckBoxOverwrite.setOpaque(false);
            jCheckBoxOverwrite.setText("Overwrite existing file");
        }
        return jCheckBoxOverwrite;
    }


    /**
     * This method initializes jButtonBrowse
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButtonBrowse() {
        // The button's action delegates to actionBrowseTargetFile so that the chooser opens with
        // this panel as its parent.
        if (jButtonBrowse == null) {
            jButtonBrowse = new JButton();
            jButtonBrowse.setMargin(new Insets(0, 0, 0, 0));
            jButtonBrowse.setIcon(new ImageIcon(getClass().getResource("/com/dravivik/util/movie/icons/movie_browse_icon16.gif")));
            jButtonBrowse.addActionListener(new ActionListener() { 
                @Override
                public void actionPerformed(ActionEvent e) {    
                    JCodecMovieProducerPanel.this.actionBrowseTargetFile();
                }
            });
        }
        return jButtonBrowse;
    }


    protected void initJCodecMovieProducerPanel() {
        // Thirty columns sets the field's preferred width, which decides how wide the dialog
        // opens.
        this.getJTextFieldOutputFile().setColumns(30);
    }


    public String getTargetFilePath() {
        // Reads the field directly; the constructor has already created it, so it is not null
        // here.
        return this.jTextFieldOutputFile.getText();
    }


    public String getImageFormat() {
        // Returns the selected item as text, or null when nothing is selected, as happens before
        // setProperties has filled the box.
        Object item = this.jComboBoxVideoFormat.getSelectedItem();
        if (item == null) {
            return null;
        }
        return item.toString();
    }


    protected void actionBrowseTargetFile() {
        // A save-style chooser that accepts both files and directories. When the current path
        // names a file, JFileChooser starts in that file's parent directory. Cancel or an empty
        // selection leaves the field unchanged. Otherwise the chosen path is stored as it is, even
        // when it is a directory.
        JFileChooser fc = new JFileChooser();
        fc.setDialogType(JFileChooser.SAVE_DIALOG);
        fc.setDialogTitle("Select Target File");
        fc.setMultiSelectionEnabled(false);
        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        String path = this.getTargetFilePath();
        if ((path != null) && (path.length() > 0)) {
            fc.setCurrentDirectory(new File(path));
        }
        int rc = fc.showDialog(JCodecMovieProducerPanel.this, "Select");
        if (rc != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File dir = fc.getSelectedFile();
        if (dir == null) {
            return;
        }
        this.getJTextFieldOutputFile().setText(dir.getPath());
    }

    /**
     * Titled inner panel on a three-column grid. Row 1 holds the format label and combo box. Row 2
     * holds the output label, path field and browse button. Row 3 holds the overwrite checkbox.
     */
    private JPanel getPanel_1() {
        if (panel_1 == null) {
            panel_1 = new JPanel();
            panel_1.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "JCodec Movie Producer", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(51, 51, 51)));
            GridBagLayout gbl_panel_1 = new GridBagLayout();
            gbl_panel_1.columnWidths = new int[]{0, 0, 0};
            gbl_panel_1.rowHeights = new int[]{0, 0, 0, 0, 0};
            gbl_panel_1.columnWeights = new double[]{0.0, 0.0, 0.0};
            gbl_panel_1.rowWeights = new double[]{1.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
            panel_1.setLayout(gbl_panel_1);
            this.jLabel3 = new JLabel();
            GridBagConstraints gbc_jLabel3 = new GridBagConstraints();
            gbc_jLabel3.anchor = GridBagConstraints.WEST;
            gbc_jLabel3.insets = new Insets(4, 4, 5, 5);
            gbc_jLabel3.gridx = 0;
            gbc_jLabel3.gridy = 1;
            panel_1.add(this.jLabel3, gbc_jLabel3);
            this.jLabel3.setText("Video Format:");
            GridBagConstraints gbc_jComboBoxVideoFormat = new GridBagConstraints();
            gbc_jComboBoxVideoFormat.anchor = GridBagConstraints.WEST;
            gbc_jComboBoxVideoFormat.insets = new Insets(4, 4, 5, 5);
            gbc_jComboBoxVideoFormat.gridx = 1;
            gbc_jComboBoxVideoFormat.gridy = 1;
            panel_1.add(this.getJComboBoxVideoFormat(), gbc_jComboBoxVideoFormat);
            this.jLabel = new JLabel();
            GridBagConstraints gbc_jLabel = new GridBagConstraints();
            gbc_jLabel.anchor = GridBagConstraints.WEST;
            gbc_jLabel.insets = new Insets(4, 4, 5, 5);
            gbc_jLabel.gridx = 0;
            gbc_jLabel.gridy = 2;
            panel_1.add(this.jLabel, gbc_jLabel);
            this.jLabel.setText("Output File:");
            GridBagConstraints gbc_jTextFieldOutputFile = new GridBagConstraints();
            gbc_jTextFieldOutputFile.insets = new Insets(4, 4, 5, 5);
            // Only the path field has horizontal weight, so it takes any extra width while the
            // labels and button keep their preferred size.
            gbc_jTextFieldOutputFile.weightx = 1.0;
            gbc_jTextFieldOutputFile.fill = GridBagConstraints.BOTH;
            gbc_jTextFieldOutputFile.gridx = 1;
            gbc_jTextFieldOutputFile.gridy = 2;
            panel_1.add(this.getJTextFieldOutputFile(), gbc_jTextFieldOutputFile);
            GridBagConstraints gbc_jButtonBrowse = new GridBagConstraints();
            gbc_jButtonBrowse.insets = new Insets(4, 0, 5, 0);
            gbc_jButtonBrowse.gridx = 2;
            gbc_jButtonBrowse.gridy = 2;
            panel_1.add(this.getJButtonBrowse(), gbc_jButtonBrowse);
            GridBagConstraints gbc_jCheckBoxOverwrite = new GridBagConstraints();
            gbc_jCheckBoxOverwrite.anchor = GridBagConstraints.WEST;
            // Spanning two columns lets the checkbox text extend under both the label column and
            // the field column.
            gbc_jCheckBoxOverwrite.gridwidth = 2;
            gbc_jCheckBoxOverwrite.insets = new Insets(4, 0, 4, 5);
            gbc_jCheckBoxOverwrite.gridx = 0;
            gbc_jCheckBoxOverwrite.gridy = 3;
            panel_1.add(this.getJCheckBoxOverwrite(), gbc_jCheckBoxOverwrite);
        }
        return panel_1;
    }


    public Properties getProperties() {
        // Builds a new Properties object on every call. The selection goes through String.valueOf,
        // so an empty box gives the text "null". The path is stored as typed, even when empty. The
        // flag is stored as "true" or "false", which begin parses case-insensitively.
        Object item = this.getJComboBoxVideoFormat().getSelectedItem();
        String formatName = String.valueOf(item);
        String targetFilePath = this.getTargetFilePath();
        boolean overwriteFiles = this.getJCheckBoxOverwrite().isSelected();
        Properties props = new Properties();
        props.setProperty(JCodecMovieProducer.PROPERTY_VIDEO_FORMAT_NAME, formatName);
        props.setProperty(JCodecMovieProducer.PROPERTY_VIDEO_OUTPUT_FILE, targetFilePath);
        props.setProperty(JCodecMovieProducer.PROPERTY_OVERWRITE_FILES, String.valueOf(overwriteFiles));
        return props;
    }


    public void setProperties(Properties properties) {
        Properties props = properties;
        // A null argument is treated like an empty set, so every widget gets its default.
        if (props == null) {
            props = new Properties();
        }
        String formatName = props.getProperty(JCodecMovieProducer.PROPERTY_VIDEO_FORMAT_NAME);
        if (formatName == null) {
            formatName = JCodecMovieProducer.DEFAULT_VIDEO_FORMAT_NAME;
        }
        // The box is cleared and refilled with the default format as its only entry, then index 0
        // is selected, so repeated calls never pile up duplicate items.
        this.getJComboBoxVideoFormat().removeAllItems();
        this.getJComboBoxVideoFormat().addItem(JCodecMovieProducer.DEFAULT_VIDEO_FORMAT_NAME);
        this.getJComboBoxVideoFormat().setSelectedIndex(0);
        String outputFile = props.getProperty(JCodecMovieProducer.PROPERTY_VIDEO_OUTPUT_FILE);
        // With no path given, the default name is placed in the platform data directory, giving
        // dataDir/JCodecMovie.mov. Without a data directory the field is left empty.
        if (outputFile == null) {
            File dataDir = Platform.getInstance().getDataDir();
            if (dataDir != null) {
                outputFile = new File(dataDir, DEFAULT_FILE_NAME).getPath();
            }
            if (outputFile == null) {
                outputFile = "";
            }
        }
        this.getJTextFieldOutputFile().setText(outputFile);
        boolean overwriteFiles = false;
        String strOverwriteFiles = props.getProperty(JCodecMovieProducer.PROPERTY_OVERWRITE_FILES);
        // Only "true" in any letter case checks the box; an absent or other value leaves it
        // unchecked.
        if (strOverwriteFiles != null) {
            overwriteFiles = "true".equalsIgnoreCase(strOverwriteFiles);
        }
        this.getJCheckBoxOverwrite().setSelected(overwriteFiles);
    }

}
