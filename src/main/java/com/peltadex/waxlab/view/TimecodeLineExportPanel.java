/*
 * Lets the user pick a sample rate and export a timecode line to a timecode sample file. The
 * constructor lays out a titled box with an editable rate combo box and an Export button, then
 * fills the combo with common audio rates. showDialog preselects the rate of the first chunk that
 * has a model and shows the panel in a modal dialog. The button runs the export action, which uses
 * the lab and the line given through the setters. It asks for a file and confirms any overwrite,
 * then writes through the lab and closes the dialog only on success.
 */
package com.peltadex.waxlab.view;

import com.dravivik.util.Data;
import com.dravivik.util.Platform;
import com.dravivik.util.Tools;
import com.dravivik.util.media.control.AbstractAudioFormatControl;
import com.peltadex.model.TimecodeChunk;
import com.peltadex.model.TimecodeModel;
import com.peltadex.model.impl.DefaultTimecodeFile;
import com.peltadex.model.impl.TimecodeFile;
import com.peltadex.waxlab.TimecodeLine;
import com.peltadex.waxlab.WaxLab;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class TimecodeLineExportPanel extends JPanel {

	private static final long serialVersionUID = -3610296310812945605L;
	
	private static final Logger logger = Logger.getLogger(TimecodeLineExportPanel.class.getName());

	private WaxLab waxLab;
	private TimecodeLine timecodeLine;
	
	/**
	 * Created by each showDialog call; while it is null, a successful export has no dialog to
	 * dispose.
	 */
	private JDialog dialog;
	
	
	/**
	 * Items are Integer or Float values from getFrameRateNumber. The box is editable, so a typed
	 * rate is also accepted, and export parses the text of the selected item.
	 */
	private JComboBox comboBoxTimecodeRate;
	public TimecodeLineExportPanel() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		JPanel panel_1 = new JPanel();
		panel_1.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Export Timecode Sample File", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_panel_1 = new GridBagConstraints();
		// weightx 1 lets the titled box stretch with the panel's width.
		gbc_panel_1.weightx = 1.0;
		gbc_panel_1.insets = new Insets(4, 4, 0, 4);
		gbc_panel_1.fill = GridBagConstraints.BOTH;
		gbc_panel_1.gridx = 0;
		gbc_panel_1.gridy = 0;
		add(panel_1, gbc_panel_1);
		GridBagLayout gbl_panel_1 = new GridBagLayout();
		gbl_panel_1.columnWidths = new int[]{0, 0, 0};
		gbl_panel_1.rowHeights = new int[]{0, 0, 0};
		gbl_panel_1.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gbl_panel_1.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		panel_1.setLayout(gbl_panel_1);
		
		JLabel lblTimecodeSampleRate = new JLabel("Sample Rate:");
		GridBagConstraints gbc_lblTimecodeSampleRate = new GridBagConstraints();
		gbc_lblTimecodeSampleRate.anchor = GridBagConstraints.WEST;
		gbc_lblTimecodeSampleRate.insets = new Insets(4, 4, 4, 4);
		gbc_lblTimecodeSampleRate.gridx = 0;
		gbc_lblTimecodeSampleRate.gridy = 0;
		panel_1.add(lblTimecodeSampleRate, gbc_lblTimecodeSampleRate);
		comboBoxTimecodeRate = new JComboBox();
		comboBoxTimecodeRate.setOpaque(false);
		comboBoxTimecodeRate.setEditable(true);
		GridBagConstraints gbc_comboBoxTimecodeRate = new GridBagConstraints();
		gbc_comboBoxTimecodeRate.weightx = 1.0;
		gbc_comboBoxTimecodeRate.insets = new Insets(4, 4, 4, 4);
		gbc_comboBoxTimecodeRate.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxTimecodeRate.gridx = 1;
		gbc_comboBoxTimecodeRate.gridy = 0;
		panel_1.add(comboBoxTimecodeRate, gbc_comboBoxTimecodeRate);
		
		JButton btnExportTimecode = new JButton("Export...");
		btnExportTimecode.setMargin(new Insets(2, 4, 2, 4));
		btnExportTimecode.setIcon(new ImageIcon(TimecodeLineExportPanel.class.getResource("/com/peltadex/waxlab/view/icons/export_icon16.gif")));
		btnExportTimecode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionExportTimecodeModel();
			}
		});
		GridBagConstraints gbc_btnExportTimecode = new GridBagConstraints();
		gbc_btnExportTimecode.insets = new Insets(4, 4, 4, 4);
		gbc_btnExportTimecode.anchor = GridBagConstraints.EAST;
		gbc_btnExportTimecode.gridx = 1;
		gbc_btnExportTimecode.gridy = 1;
		panel_1.add(btnExportTimecode, gbc_btnExportTimecode);
		
		// Runs after the combo box exists, because it fills it.
		initEditorLineExportPanel();
	}
	
	public WaxLab getWaxLab() {
		return waxLab;
	}
	
	public void setWaxLab(WaxLab waxLab) {
		this.waxLab = waxLab;
	}

	/**
	 * Init Export Line Format Panel with default values
	 * 
	 */
	protected void initEditorLineExportPanel() {
		float frameRate = AbstractAudioFormatControl.getDefaultAudioFrameRate();
		float[] commonRates = AbstractAudioFormatControl.getCommonAudioFrameRates();
		// Stays -1 when the default rate is not among the common rates; the combo then keeps the
		// first added item, which its model selects by default.
		int selTimecodeRateIndex = -1;
		for (int i = 0; i < commonRates.length; i++) {
			float rate = commonRates[i];
			if (rate == frameRate) {
				// The item count before addItem is the index the next item gets.
				selTimecodeRateIndex = comboBoxTimecodeRate.getItemCount();
			}
			// Whole rates are stored as Integer, so 44100.0 appears as 44100.
			this.comboBoxTimecodeRate.addItem( getFrameRateNumber(rate) );
		}

		if (selTimecodeRateIndex >= 0) {
			comboBoxTimecodeRate.setSelectedIndex(selTimecodeRateIndex);
		}
	}
	
	/**
	 * Show export panel in a modal dialog
	 * 
	 * @param parent
	 */
	public void showDialog(Component parent, String title) {
		// Preselect the frame rate of the first timecode model
		if (this.timecodeLine != null) {
			TimecodeChunk[] chunks = this.timecodeLine.getTimecodeChunks();
			
			// Only the first chunk with a non-null model decides the rate; chunks without a model
			// are skipped.
			for (int i = 0; i < chunks.length; i++) {
				TimecodeChunk chunk = chunks[i];
				TimecodeModel model = chunk.getTimecodeModel();
				if (model != null) {
					float frameRate = model.getFrameRate();
					// The rate is normalized the same way as the list items, so Integer matches
					// Integer. A rate not in the list is still shown, because the box is editable.
					this.comboBoxTimecodeRate.setSelectedItem( this.getFrameRateNumber(frameRate) );
					break;
				}
			}
		}
		
		// Show dialog owned by the parent's frame, if any
		Window window = SwingUtilities.getWindowAncestor(parent);
		if (window != null && window instanceof Frame)
			this.dialog = new JDialog((Frame)window);
		else 
			this.dialog = new JDialog();
		this.dialog.setTitle(title);
		// Each call builds a new dialog, and this panel becomes its content pane.
		this.dialog.setContentPane(this);
		this.dialog.pack();
		Tools.centerWindow(parent, this.dialog);
		// Being modal, setVisible blocks until the dialog is closed.
		this.dialog.setModal(true);
		this.dialog.setVisible(true);
	}
	
	/**
	 * Returns the largest chunk end among chunks whose end lies after their offset, or 0 when
	 * there are none. Example: chunks [0, 5000] and [3000, 9000] give 9000.
	 */
	protected long computeTimecodeLineTimeLength() {
		long endTime = 0;
		
		TimecodeChunk[] chunks = this.timecodeLine.getTimecodeChunks();
		for (int i = 0; i < chunks.length; i++) {
			TimecodeChunk chunk = chunks[i];

			long chunkOfs = chunk.getChunkOfs();
			long chunkEnd = chunk.getChunkEnd();
			if (chunkEnd > chunkOfs && chunkEnd > endTime) {
				endTime = chunkEnd;
			}
			
		}
		
		return endTime;
	}
	
	protected JComboBox getComboBoxTimecodeRate() {
		return this.comboBoxTimecodeRate;
	}

	/**
	 * Return Number object for given frameRate float, eg. return int if
	 * frameRate has whole value
	 */
	protected Number getFrameRateNumber(float frameRate) {
		// The cast truncates, so 44100.0 equals 44100 and becomes an Integer, while 22050.5 does
		// not and stays a Float.
		int intRate = (int)frameRate;
		if (frameRate == intRate) return Data.toInteger(intRate);
		return Data.toFloat(frameRate);
	}

	/**
	 * Export timecode model action
	 * 
	 */
	protected void actionExportTimecodeModel() {
		try {
			
			// Get sampleRate
			Object sampleRateObj = this.comboBoxTimecodeRate.getSelectedItem();
			// String.valueOf covers both Number items and typed text; text that does not parse
			// throws and is reported by the catch below.
			float sampleRate = Float.parseFloat(String.valueOf(sampleRateObj));
			
			// Get bufferFrames
			int bufferFrames = (this.waxLab.getWaxLabPreferences().getTimecodeExportBufferSize()) / 8;
			if (bufferFrames < 1) bufferFrames = 1;
			
			long lineOfs = 0;
			// The export covers the line from 0 to its latest chunk end.
			long lineEnd = this.computeTimecodeLineTimeLength();
			
			// Prompt File
			JFileChooser fileChooser = new JFileChooser();
			File dataDir = Platform.getInstance().getDataDir();
			if (dataDir != null) fileChooser.setCurrentDirectory(dataDir);
			fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

			int rc = fileChooser.showDialog(this, "Export");
			// Cancelling returns quietly and leaves the dialog open.
			if (rc != JFileChooser.APPROVE_OPTION) return;
				
			File exportFile = fileChooser.getSelectedFile();
			if (exportFile == null) return;
			
			// An existing file is written only after the user confirms; declining leaves the
			// dialog open.
			if ( exportFile.exists() && ! this.promptOverwrite(exportFile) ) {
				return;
			}
			
			if (logger.isLoggable(Level.FINE)) logger.fine( "actionExportTimecodeModel: timecodeLine=" + this.timecodeLine
					+ ", lineOfs=" + lineOfs + ", lineEnd=" + lineEnd + ", sampleRate=" + sampleRate );
			
			TimecodeFile timecodeFile = new DefaultTimecodeFile(exportFile, sampleRate);
			// Writing starts at the first frame of the file.
			long framePos = 0;
			try {
				this.waxLab.exportTimecodeLineToTimecodeFile(this.timecodeLine, lineOfs, lineEnd,
					bufferFrames, timecodeFile, framePos);
			} finally {
				// The file is closed even when the export throws; the exception then reaches the
				// outer catch.
				timecodeFile.close();
			}

			if (dialog != null) {
				// The dialog is closed only after a successful export, so the user can retry after
				// an error.
				dialog.dispose();
			}

		} catch (Throwable e) {
			// Any failure, including an Error, is logged at SEVERE and reported to the user.
			logger.log(Level.SEVERE, e.getMessage(), e);
			JOptionPane.showMessageDialog(this, "Export failed:\n" + e, "Export Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	protected boolean promptOverwrite(File file) {
		String title = "Overwrite ?";
		String message = "Are you sure to overwrite existing file:\n" + file;
		int optionType = JOptionPane.OK_CANCEL_OPTION;
		int messageType = JOptionPane.QUESTION_MESSAGE;
		int rc = JOptionPane.showConfirmDialog(this, message, title, optionType, messageType);
		// Only OK allows the overwrite; Cancel or closing the prompt returns false.
		boolean overwrite = (rc == JOptionPane.OK_OPTION);
		return overwrite;
	}

	public TimecodeLine getTimecodeLine() {
		return timecodeLine;
	}
	
	public void setTimecodeLine(TimecodeLine timecodeLine) {
		this.timecodeLine = timecodeLine;
	}

}
