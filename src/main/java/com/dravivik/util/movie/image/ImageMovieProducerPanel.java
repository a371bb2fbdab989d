/*
 * Swing form for the settings ImageMovieProducer reads: image format, output directory, file name
 * prefix and overwrite flag, with the file suffix derived from the format. The constructor builds
 * the layout through lazily created component getters. setProperties fills the controls from a
 * Properties set, and getProperties turns the controls back into a new set;
 * ImageMovieProducer.showConfigDialog calls them in that order around a confirm dialog. The browse
 * button opens a directory chooser that writes its choice into the output directory field.
 */
package com.dravivik.util.movie.image;

import com.dravivik.util.Platform;
import com.dravivik.util.movie.icons.Resources;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Properties;

import javax.imageio.ImageIO;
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

/**
 * Image Movie {@code Producer panel}.
 * 
 */
public class ImageMovieProducerPanel extends JPanel {

	private static final long serialVersionUID = 26942581596622800L;

	/**
	 * Shown as the prefix when the incoming properties have none, whereas ImageMovieProducer
	 * itself falls back to an empty prefix.
	 */
	protected static final String DEFAULT_FILE_NAME_PREFIX = "ImageMovie";
	
	private JLabel jLabel = null;
	private JLabel jLabel1 = null;
	private JTextField jTextFieldFilePrefix = null;
	private JTextField jTextFieldOutputDir = null;
	private JLabel jLabel3 = null;
	private JComboBox jComboBoxImageFormat = null;
	private JCheckBox jCheckBoxOverwrite = null;
	private JButton jButtonBrowse = null;

	private JPanel panel_1;

	/**
	 * This is the default constructor
	 */
	public ImageMovieProducerPanel() {
		super();
		// initialize must run first, because it creates the components, and getTargetDir reads the
		// output directory field directly rather than through its getter.
		initialize();
		initImageMovieProducerPanel();
	}

	/**
	 * This method initializes this
	 *
	 * @return void
	 */
	private void initialize() {
		// One column whose row 1 holds the titled inner panel, while row 0 stays empty.
		final GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0 };
		gridBagLayout.rowHeights = new int[] {0, 0 };
		gridBagLayout.rowWeights = new double[] {0.0, 0.0 };
		gridBagLayout.columnWeights = new double[] { 0.0 };
		setLayout(gridBagLayout);
		
		setSize(new Dimension(572, 433));
		
		GridBagConstraints gbc_panel_1 = new GridBagConstraints();
		gbc_panel_1.insets = new Insets(4, 4, 0, 0);
		gbc_panel_1.fill = GridBagConstraints.BOTH;
		gbc_panel_1.gridx = 0;
		gbc_panel_1.gridy = 1;
		add(getPanel_1(), gbc_panel_1);
	}

	/**
	 * This method initializes jTextFieldFilePrefix
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldFilePrefix() {
		// Each getter of this kind creates its component on the first call and then reuses it, so
		// the layout code and the property methods share one instance whatever order they run in.
		if (jTextFieldFilePrefix == null) {
			jTextFieldFilePrefix = new JTextField();
			jTextFieldFilePrefix.setOpaque(false);
		}
		return jTextFieldFilePrefix;
	}

	/**
	 * This method initializes jTextFieldOutputDir
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldOutputDir() {
		if (jTextFieldOutputDir == null) {
			jTextFieldOutputDir = new JTextField();
			jTextFieldOutputDir.setOpaque(false);
		}
		return jTextFieldOutputDir;
	}

	/**
	 * This method initializes jComboBoxImageFormat
	 *
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getJComboBoxImageFormat() {
		if (jComboBoxImageFormat == null) {
			jComboBoxImageFormat = new JComboBox();
			jComboBoxImageFormat.setToolTipText("Image file format");
			jComboBoxImageFormat.setOpaque(false);
		}
		return jComboBoxImageFormat;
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
			jCheckBoxOverwrite.setText("Overwrite existing files");
		}
		return jCheckBoxOverwrite;
	}

	/**
	 * This method initializes jButtonBrowse
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonBrowse() {
		if (jButtonBrowse == null) {
			jButtonBrowse = new JButton();
			jButtonBrowse.setMargin(new Insets(0, 0, 0, 0));
			// The icon is loaded from the classpath path held in Resources.
			jButtonBrowse.setIcon(new ImageIcon(getClass().getResource(Resources.MOVIE_BROWSE_ICON16_GIF)));
			jButtonBrowse.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					actionBrowseTargetDir();
				}
			});
		}
		return jButtonBrowse;
	}

	/**
	 * This method initializes this
	 *
	 * @return void
	 */
	protected void initImageMovieProducerPanel() {
		// Gives the output directory field a preferred width of 30 columns; its grid cell can
		// stretch it wider.
		getJTextFieldOutputDir().setColumns(30);
	}

	/**
	 * Uses the field rather than its getter, so it depends on the constructor having created the
	 * field.
	 */
	public String getTargetDir() {
		return jTextFieldOutputDir.getText();
	}

	/**
	 * Lets the user pick the target directory.
	 *
	 */
	protected void actionBrowseTargetDir() {
		JFileChooser fc = new JFileChooser();
		fc.setDialogType(JFileChooser.SAVE_DIALOG);
		fc.setDialogTitle("Select Target Directory");
		fc.setMultiSelectionEnabled(false);
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		// The chooser opens in the directory already typed, if there is one, so browsing starts
		// near the current choice.
		String s = getTargetDir();
		if (s != null && s.length() > 0) {
			fc.setCurrentDirectory(new File(s));
		}

		int rc = fc.showDialog(this, "Select");
		// A cancelled or closed chooser leaves the field unchanged.
		if (rc != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File dir = fc.getSelectedFile();
		if (dir != null) {
			getJTextFieldOutputDir().setText(dir.getPath());
		}
	}
	private JPanel getPanel_1() {
		if (panel_1 == null) {
			panel_1 = new JPanel();
			panel_1.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Image Movie Producer", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(51, 51, 51)));
			// Inner grid: row 1 holds the format, row 2 the directory with the browse button in
			// column 2, row 3 the prefix across columns 1 and 2, and row 4 the checkbox across
			// columns 0 and 1.
			GridBagLayout gbl_panel_1 = new GridBagLayout();
			gbl_panel_1.columnWidths = new int[] {0, 0, 0};
			gbl_panel_1.rowHeights = new int[] {0, 0, 0, 0, 0, 0};
			gbl_panel_1.columnWeights = new double[] {0.0, 0.0, 0.0};
			gbl_panel_1.rowWeights = new double[] {1.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
			panel_1.setLayout(gbl_panel_1);
			jLabel3 = new JLabel();
			GridBagConstraints gbc_jLabel3 = new GridBagConstraints();
			gbc_jLabel3.anchor = GridBagConstraints.WEST;
			gbc_jLabel3.insets = new Insets(4, 4, 5, 5);
			gbc_jLabel3.gridx = 0;
			gbc_jLabel3.gridy = 1;
			panel_1.add(jLabel3, gbc_jLabel3);
			jLabel3.setText("Image Format:");

			GridBagConstraints gbc_jComboBoxImageFormat = new GridBagConstraints();
			gbc_jComboBoxImageFormat.anchor = GridBagConstraints.WEST;
			gbc_jComboBoxImageFormat.insets = new Insets(4, 4, 5, 5);
			gbc_jComboBoxImageFormat.gridx = 1;
			gbc_jComboBoxImageFormat.gridy = 1;
			panel_1.add(getJComboBoxImageFormat(), gbc_jComboBoxImageFormat);

			jLabel = new JLabel();
			GridBagConstraints gbc_jLabel = new GridBagConstraints();
			gbc_jLabel.anchor = GridBagConstraints.WEST;
			gbc_jLabel.insets = new Insets(4, 4, 5, 5);
			gbc_jLabel.gridx = 0;
			gbc_jLabel.gridy = 2;
			panel_1.add(jLabel, gbc_jLabel);
			jLabel.setText("Output Directory:");

			GridBagConstraints gbc_jTextFieldOutputDir = new GridBagConstraints();
			gbc_jTextFieldOutputDir.insets = new Insets(4, 4, 5, 5);
			// Only the directory field has horizontal weight, so any extra width goes to it.
			gbc_jTextFieldOutputDir.weightx = 1.0;
			gbc_jTextFieldOutputDir.fill = GridBagConstraints.BOTH;
			gbc_jTextFieldOutputDir.gridx = 1;
			gbc_jTextFieldOutputDir.gridy = 2;
			panel_1.add(getJTextFieldOutputDir(), gbc_jTextFieldOutputDir);
			GridBagConstraints gbc_jButtonBrowse = new GridBagConstraints();
			gbc_jButtonBrowse.insets = new Insets(4, 0, 5, 0);
			gbc_jButtonBrowse.gridx = 2;
			gbc_jButtonBrowse.gridy = 2;
			panel_1.add(getJButtonBrowse(), gbc_jButtonBrowse);
			jLabel1 = new JLabel();
			GridBagConstraints gbc_jLabel1 = new GridBagConstraints();
			gbc_jLabel1.anchor = GridBagConstraints.WEST;
			gbc_jLabel1.insets = new Insets(4, 4, 5, 5);
			gbc_jLabel1.gridx = 0;
			gbc_jLabel1.gridy = 3;
			panel_1.add(jLabel1, gbc_jLabel1);
			jLabel1.setText("File Name Prefix:");

			GridBagConstraints gbc_jTextFieldFilePrefix = new GridBagConstraints();
			gbc_jTextFieldFilePrefix.gridwidth = 2;
			gbc_jTextFieldFilePrefix.fill = GridBagConstraints.BOTH;
			gbc_jTextFieldFilePrefix.insets = new Insets(4, 4, 5, 0);
			gbc_jTextFieldFilePrefix.gridx = 1;
			gbc_jTextFieldFilePrefix.gridy = 3;
			panel_1.add(getJTextFieldFilePrefix(), gbc_jTextFieldFilePrefix);

			GridBagConstraints gbc_jCheckBoxOverwrite = new GridBagConstraints();
			gbc_jCheckBoxOverwrite.anchor = GridBagConstraints.WEST;
			gbc_jCheckBoxOverwrite.gridwidth = 2;
			gbc_jCheckBoxOverwrite.insets = new Insets(4, 0, 4, 5);
			gbc_jCheckBoxOverwrite.gridx = 0;
			gbc_jCheckBoxOverwrite.gridy = 4;
			panel_1.add(getJCheckBoxOverwrite(), gbc_jCheckBoxOverwrite);
		}
		return panel_1;
	}

	public Properties getProperties() {
		Object item = getJComboBoxImageFormat().getSelectedItem();
		// String.valueOf turns a null selection into the text "null" instead of throwing.
		final String formatName = String.valueOf(item);
		final String outputDir = getTargetDir();
		final String filePrefix = getJTextFieldFilePrefix().getText();
		// The suffix comes from the format, not from a field: "PNG" gives ".png", so each file
		// ends in its format's extension, such as "ImageMovie007.png".
		final String fileSuffix = "." + formatName.toLowerCase();
		final boolean overwriteFiles = getJCheckBoxOverwrite().isSelected();

		Properties props = new Properties();
		props.setProperty(ImageMovieProducer.PROPERTY_IMAGE_FORMAT_NAME, formatName);
		props.setProperty(ImageMovieProducer.PROPERTY_IMAGE_OUTPUT_DIR, outputDir);
		props.setProperty(ImageMovieProducer.PROPERTY_IMAGE_FILE_PREFIX, filePrefix);
		props.setProperty(ImageMovieProducer.PROPERTY_IMAGE_FILE_SUFFIX, fileSuffix);
		// Stored as "true" or "false", which ImageMovieProducer.begin parses back with
		// Boolean.valueOf.
		props.setProperty(ImageMovieProducer.PROPERTY_OVERWRITE_FILES, String.valueOf(overwriteFiles));
		return props;
	}

	public void setProperties(Properties properties) {
		Properties producerProps = properties;
		if (producerProps == null) {
			producerProps = new Properties();
		}

		String formatName = producerProps.getProperty(ImageMovieProducer.PROPERTY_IMAGE_FORMAT_NAME);
		if (formatName == null) {
			formatName = ImageMovieProducer.DEFAULT_IMAGE_FORMAT_NAME;
		}
		// Each call rebuilds the combo list from the format names ImageIO can write, so the list
		// matches the writers that are installed.
		final String[] formats = ImageIO.getWriterFormatNames();
		getJComboBoxImageFormat().removeAllItems();
		int sel = -1;
		for (int i = 0; i < formats.length; i++) {
			getJComboBoxImageFormat().addItem(formats[i]);
			// Only the first exact, case-sensitive match is selected. With no match, no index is
			// set and the first item stays selected, because the default Swing model selects the
			// first item added to an empty list.
			if (sel < 0 && formatName.equals(formats[i])) {
				sel = i;
			}
		}
		if (sel >= 0) {
			getJComboBoxImageFormat().setSelectedIndex(sel);
		}

		String outputDir = producerProps.getProperty(ImageMovieProducer.PROPERTY_IMAGE_OUTPUT_DIR);
		// An absent directory falls back to the platform data directory, or to empty text if that
		// is null. ImageMovieProducer.begin still accepts the empty text, because it rejects only
		// a missing key.
		if (outputDir == null) {
			File dataDir = Platform.getInstance().getDataDir();
			if (dataDir != null) {
				outputDir = dataDir.getPath();
			}
			if (outputDir == null) {
				outputDir = "";
			}
		}
		getJTextFieldOutputDir().setText(outputDir);

		String filePrefix = producerProps.getProperty(ImageMovieProducer.PROPERTY_IMAGE_FILE_PREFIX);
		if (filePrefix == null) {
			filePrefix = DEFAULT_FILE_NAME_PREFIX;
		}
		getJTextFieldFilePrefix().setText(filePrefix);

		boolean overwriteFiles = false;
		String strOverwriteFiles = producerProps.getProperty(ImageMovieProducer.PROPERTY_OVERWRITE_FILES);
		// Unlike begin, this passes an empty value on to Boolean.valueOf, which also gives false
		// for it.
		if (strOverwriteFiles != null) {
			overwriteFiles = Boolean.valueOf(strOverwriteFiles);
		}
		getJCheckBoxOverwrite().setSelected(overwriteFiles);
	}
}
