/*
 * Builds a Swing form with three stacked sections for exporting an editor line as a timecode
 * sample file, a fader sample file or a scratch audio file. Each Export button runs one action
 * method, and all three follow the same path. The action reads the chosen sample rate or audio
 * format and turns a byte-sized buffer preference into a frame count. It then measures the line's
 * length in microseconds and asks for a target file, confirming before an overwrite. The WaxLab
 * application writes the output, the file is closed in a finally block, and the dialog is disposed
 * only on success. Callers must set the WaxLab and EditorLine before any button is pressed,
 * because every action dereferences both; showDialog then hosts the form in a modal dialog.
 */
package com.peltadex.waxlab.view;

import com.dravivik.util.Data;
import com.dravivik.util.Platform;
import com.dravivik.util.Tools;
import com.dravivik.util.media.control.AbstractAudioFormatControl;
import com.dravivik.util.media.control.AudioFormatSettingsPanel;
import com.dravivik.util.sound.AudioFile;
import com.peltadex.editor.ScratchEditorModel;
import com.peltadex.editor.WaxEditorItem;
import com.peltadex.editor.WaxEditorModel;
import com.peltadex.model.impl.DefaultFaderFile;
import com.peltadex.model.impl.DefaultTimecodeFile;
import com.peltadex.model.impl.FaderFile;
import com.peltadex.model.impl.TimecodeFile;
import com.peltadex.waxlab.EditorLine;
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

import javax.sound.sampled.AudioFormat;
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

/**
 * A JPanel for exporting of EditorLine model data.
 */
public class EditorLineExportPanel extends JPanel
{
    private static final long         serialVersionUID          = -5635696359319928995L;

    /**
     * Used for FINE traces of export parameters and for SEVERE reports when an export throws.
     */
    private static final Logger logger = Logger.getLogger(EditorLineExportPanel.class.getName());
    
    // ======================================================================
    // --[Instance Variables]--
    // ======================================================================
    
    /**
     * The application
     */
    private WaxLab                    waxLab_;
    
    /**
     * The source EditorLine model to export
     */
    private EditorLine                editorLine_;
    
    /**
     * Set by showDialog. It stays null when the panel is embedded some other way, and then a
     * successful export has no dialog to dispose.
     */
    private JDialog                   dialog_;
    /**
     * Editable combo boxes: they hold the common rates as Integer or Float items, but the user may
     * also type free text, so the selected item can be a String.
     */
    private JComboBox                 comboBoxTimecodeRate;
    private JComboBox                 comboBoxFaderRate;
    /**
     * Supplies the AudioFormat for scratch audio export. initEditorLineExportPanel seeds it with
     * 16-bit stereo signed PCM.
     */
    private AudioFormatSettingsPanel  audioFormatSettingsPanel;

    // ======================================================================
    // --[Constructors]--
    // ======================================================================

    public EditorLineExportPanel()
    {
        // The outer grid has one column, and the timecode, fader and audio sections sit in rows 0,
        // 1 and 2. The extra trailing entry in each size array carries the Double.MIN_VALUE
        // weight.
        GridBagLayout gridBagLayout = new GridBagLayout();
        gridBagLayout.columnWidths = new int[] { 0, 0 };
        gridBagLayout.rowHeights = new int[] { 0, 0, 0, 0 };
        gridBagLayout.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
        gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
        setLayout(gridBagLayout);

        // Timecode section: rate label and combo in row 0, with the Export button right-aligned
        // under the combo in row 1.
        JPanel panel_1 = new JPanel();
        panel_1.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Export Timecode Sample File", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        GridBagConstraints gbc_panel_1 = new GridBagConstraints();
        gbc_panel_1.insets = new Insets(4, 4, 5, 4);
        gbc_panel_1.fill = GridBagConstraints.BOTH;
        gbc_panel_1.gridx = 0;
        gbc_panel_1.gridy = 0;
        add(panel_1, gbc_panel_1);
        GridBagLayout gbl_panel_1 = new GridBagLayout();
        gbl_panel_1.columnWidths = new int[] { 0, 0, 0 };
        gbl_panel_1.rowHeights = new int[] { 0, 0, 0 };
        gbl_panel_1.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
        gbl_panel_1.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
        panel_1.setLayout(gbl_panel_1);

        JLabel lblTimecodeSampleRate = new JLabel("Sample Rate:");
        GridBagConstraints gbc_lblTimecodeSampleRate = new GridBagConstraints();
        gbc_lblTimecodeSampleRate.anchor = GridBagConstraints.WEST;
        gbc_lblTimecodeSampleRate.insets = new Insets(4, 4, 4, 4);
        gbc_lblTimecodeSampleRate.gridx = 0;
        gbc_lblTimecodeSampleRate.gridy = 0;
        panel_1.add(lblTimecodeSampleRate, gbc_lblTimecodeSampleRate);

        // Left empty here. initEditorLineExportPanel fills it once every component exists.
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
        btnExportTimecode.setIcon(new ImageIcon(EditorLineExportPanel.class.getResource("/com/peltadex/waxlab/view/icons/export_icon16.gif")));
        // Runs on the event thread when the button fires, so the file chooser and message dialogs
        // it opens are shown from there.
        btnExportTimecode.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                actionExportTimecodeModel();
            }
        });
        GridBagConstraints gbc_btnExportTimecode = new GridBagConstraints();
        gbc_btnExportTimecode.insets = new Insets(4, 4, 4, 4);
        gbc_btnExportTimecode.anchor = GridBagConstraints.EAST;
        gbc_btnExportTimecode.gridx = 1;
        gbc_btnExportTimecode.gridy = 1;
        panel_1.add(btnExportTimecode, gbc_btnExportTimecode);

        // Fader section, laid out the same way as the timecode section and placed in outer row 1.
        JPanel panel_2 = new JPanel();
        panel_2.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Export Fader Sample File", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        GridBagConstraints gbc_panel_2 = new GridBagConstraints();
        gbc_panel_2.insets = new Insets(4, 4, 5, 4);
        gbc_panel_2.fill = GridBagConstraints.BOTH;
        gbc_panel_2.gridx = 0;
        gbc_panel_2.gridy = 1;
        add(panel_2, gbc_panel_2);
        GridBagLayout gbl_panel_2 = new GridBagLayout();
        gbl_panel_2.columnWidths = new int[] { 0, 0, 0 };
        gbl_panel_2.rowHeights = new int[] { 0, 0, 0 };
        gbl_panel_2.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
        gbl_panel_2.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
        panel_2.setLayout(gbl_panel_2);

        JLabel labelFaderSampleRate = new JLabel("Sample Rate:");
        GridBagConstraints gbc_labelFaderSampleRate = new GridBagConstraints();
        gbc_labelFaderSampleRate.anchor = GridBagConstraints.WEST;
        gbc_labelFaderSampleRate.insets = new Insets(4, 4, 4, 4);
        gbc_labelFaderSampleRate.gridx = 0;
        gbc_labelFaderSampleRate.gridy = 0;
        panel_2.add(labelFaderSampleRate, gbc_labelFaderSampleRate);

        this.comboBoxFaderRate = new JComboBox();
        this.comboBoxFaderRate.setOpaque(false);
        this.comboBoxFaderRate.setEditable(true);
        GridBagConstraints gbc_comboBoxFaderRate = new GridBagConstraints();
        gbc_comboBoxFaderRate.weightx = 1.0;
        gbc_comboBoxFaderRate.insets = new Insets(4, 4, 4, 4);
        gbc_comboBoxFaderRate.fill = GridBagConstraints.HORIZONTAL;
        gbc_comboBoxFaderRate.gridx = 1;
        gbc_comboBoxFaderRate.gridy = 0;
        panel_2.add(this.comboBoxFaderRate, gbc_comboBoxFaderRate);

        JButton btnExportFader = new JButton("Export...");
        btnExportFader.setMargin(new Insets(2, 4, 2, 4));
        btnExportFader.setIcon(new ImageIcon(EditorLineExportPanel.class.getResource("/com/peltadex/waxlab/view/icons/export_icon16.gif")));
        // Hands the click to actionExportFaderModel, which reads the fader combo rather than the
        // timecode combo.
        btnExportFader.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                actionExportFaderModel();
            }
        });
        GridBagConstraints gbc_btnExportFader = new GridBagConstraints();
        gbc_btnExportFader.insets = new Insets(4, 4, 4, 4);
        gbc_btnExportFader.anchor = GridBagConstraints.EAST;
        gbc_btnExportFader.gridx = 1;
        gbc_btnExportFader.gridy = 1;
        panel_2.add(btnExportFader, gbc_btnExportFader);

        // Audio section: the format settings panel sits above the Export button in a single
        // column.
        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Export Scratch Audio File", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        GridBagConstraints gbc_panel = new GridBagConstraints();
        // Only this section sets weightx, which lets the outer column take spare width; the other
        // two sections fill BOTH, so they widen along with it.
        gbc_panel.weightx = 1.0;
        gbc_panel.insets = new Insets(4, 4, 4, 4);
        gbc_panel.fill = GridBagConstraints.BOTH;
        gbc_panel.gridx = 0;
        gbc_panel.gridy = 2;
        add(panel, gbc_panel);
        GridBagLayout gbl_panel = new GridBagLayout();
        gbl_panel.columnWidths = new int[] { 0, 0 };
        gbl_panel.rowHeights = new int[] { 0, 0, 0 };
        gbl_panel.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
        // Row weight 1.0 gives any spare vertical space in this section to the format settings
        // panel, not to the button row.
        gbl_panel.rowWeights = new double[] { 1.0, 0.0, Double.MIN_VALUE };
        panel.setLayout(gbl_panel);

        this.audioFormatSettingsPanel = new AudioFormatSettingsPanel();
        GridBagConstraints gbc_audioFormatSettingsPanel = new GridBagConstraints();
        gbc_audioFormatSettingsPanel.weightx = 1.0;
        gbc_audioFormatSettingsPanel.insets = new Insets(4, 4, 4, 4);
        gbc_audioFormatSettingsPanel.fill = GridBagConstraints.BOTH;
        gbc_audioFormatSettingsPanel.gridx = 0;
        gbc_audioFormatSettingsPanel.gridy = 0;
        panel.add(this.audioFormatSettingsPanel, gbc_audioFormatSettingsPanel);

        JButton btnExportAudioFile = new JButton("Export...");
        btnExportAudioFile.setMargin(new Insets(2, 4, 2, 4));
        btnExportAudioFile.setIcon(new ImageIcon(EditorLineExportPanel.class.getResource("/com/peltadex/waxlab/view/icons/export_icon16.gif")));
        GridBagConstraints gbc_btnExportAudioFile = new GridBagConstraints();
        gbc_btnExportAudioFile.insets = new Insets(4, 4, 4, 4);
        gbc_btnExportAudioFile.anchor = GridBagConstraints.EAST;
        gbc_btnExportAudioFile.gridx = 0;
        gbc_btnExportAudioFile.gridy = 1;
        panel.add(btnExportAudioFile, gbc_btnExportAudioFile);
        btnExportAudioFile.setToolTipText("Export scratch to audio file...");
        
        btnExportAudioFile.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                actionExportScratchAudioFile();
            }
        });
        
        // Must run last, because it writes into the combos and the settings panel created above.
        initEditorLineExportPanel();
    }

    // ======================================================================
    // --[Instance Methods]--
    // ======================================================================

    public EditorLine getEditorLine()
    {
        return editorLine_;
    }

    public void setEditorLine(EditorLine value)
    {
        this.editorLine_ = value;
    }

    public WaxLab getWaxLab()
    {
        return waxLab_;
    }
    
    public void setWaxLab(WaxLab value)
    {
        this.waxLab_ = value;
    }
    
    // ======================================================================
    // --[Instance Methods]--
    // ======================================================================
    
    protected void initEditorLineExportPanel()
    {
        // Default export format: the library's default frame rate, 16 bits, 2 channels and
        // little-endian signed PCM. The frame size works out to 16 / 8 * 2 = 4 bytes, and the
        // sample rate equals the frame rate, as it does for PCM.
        float frameRate = AbstractAudioFormatControl.getDefaultAudioFrameRate(); 
        int sampleBits = 16;
        int channels = 2;
        int frameSize = sampleBits / 8 * channels;
        AudioFormat.Encoding encoding = AudioFormat.Encoding.PCM_SIGNED;
        boolean bigEndian = false;
        AudioFormat audioFormat =  new AudioFormat(encoding, frameRate, sampleBits, channels, frameSize, frameRate, bigEndian);
        audioFormatSettingsPanel.setAudioFormat(audioFormat);

        // Each common rate goes into both combos in the same order. The item count read just
        // before an add is the index that the new item receives.
        float[] commonRates = AbstractAudioFormatControl.getCommonAudioFrameRates();
        int selTimecodeRateIndex = -1;
        for ( int i = 0; i < commonRates.length; i++ ) {
            float rate = commonRates[i];
            // Exact float equality. If the default rate is not among the common rates, the index
            // stays -1 and nothing is preselected. If it appears twice, the later index wins. The
            // fader combo is never preselected explicitly, so it keeps the model's default
            // selection.
            if ( (rate) == frameRate ) {
                selTimecodeRateIndex = comboBoxTimecodeRate.getItemCount();
            }
            comboBoxTimecodeRate.addItem( getFrameRateNumber(rate) );
            comboBoxFaderRate.addItem( getFrameRateNumber(rate) );
        }
        if ( selTimecodeRateIndex >= 0 ) {
            comboBoxTimecodeRate.setSelectedIndex(selTimecodeRateIndex);
        }
    }
    
    
    /**
     * Opens the panel in a new modal dialog. Because setModal comes before setVisible, the call
     * blocks until the dialog is closed or disposed, which a successful export does.
     */
    public void showDialog(Component parent, String title)
    {
        Window window = SwingUtilities.getWindowAncestor(parent);
        // Giving the dialog the enclosing Frame as its owner keeps it tied to that window. Without
        // a Frame ancestor it is created ownerless.
        if ( (window != null) && (window instanceof Frame) ) {
            dialog_ = new JDialog( (Frame)window );
        }
        else {
            dialog_ = new JDialog();
        }
        dialog_.setTitle(title);
        dialog_.setContentPane(this);
        
        // pack sizes the dialog to the panel's preferred layout before it is centred on the
        // parent.
        dialog_.pack();
        
        Tools.centerWindow(parent, dialog_);
        
        dialog_.setModal(true);
        dialog_.setVisible(true);
    }

    /**
     * Returns the line's end time in microseconds as the latest end of any item that has a model.
     * That end is chunk start + item start + model length, read as seconds. Example: a chunk at
     * 2.0, an item at 1.5 and a length of 0.25 give 3.75 s, which is 3,750,000. Items without a
     * model are skipped. A line with no such items yields 0.
     */
    protected long computeEditorLineTimeLength()
    {
        double endTime = 0;
        WaxEditorModel[] wems = editorLine_.getEditorChunks();
        for (int i = 0; i < wems.length; i++) {
            WaxEditorModel wem = wems[i];
            double wemStartTime = wem.getStartTime();
            int num = wem.getItemCount();
            for (int k = 0; k < num; k++) {
                WaxEditorItem item = wem.getItemAt(k);
                ScratchEditorModel sem = item.getModel();
                if ( sem != null ) {
                    double itemEndTime = wemStartTime + item.getStartTime() + sem.getTimeLength();
                    if ( itemEndTime > endTime ) {
                        endTime = itemEndTime;
                    }
                }
            }
        }
        // ceil rounds a fractional microsecond up, so the last partial microsecond is kept:
        // 3.0000001 s gives 3,000,001.
        long endTimeMicros = (long)Math.ceil(endTime * 1000000);
        return endTimeMicros;
    }
    
    protected void actionExportScratchAudioFile()
    {
        try {
            AudioFormat audioFormat = audioFormatSettingsPanel.getAudioFormat();
            // Turns the byte-sized preference into whole audio frames. For example, 65536 bytes
            // with 4-byte frames gives 16384 frames. A quotient below 1 is raised to 1, so a
            // buffer always holds at least one frame.
            int bufferFrames = waxLab_.getWaxLabPreferences().getAudioExportBufferSize() / audioFormat.getFrameSize();
            if ( bufferFrames < 1 ) {
                bufferFrames = 1;
            }
            // Every export covers the whole line, from offset 0 to the computed end in
            // microseconds.
            long lineOfs = 0;
            long lineEnd = computeEditorLineTimeLength();
            JFileChooser fileChooser = new JFileChooser();
            // The platform data directory, when there is one, is where the chooser starts;
            // otherwise it opens in its own default directory.
            File dataDir = Platform.getInstance().getDataDir();
            if ( dataDir != null ) {
                fileChooser.setCurrentDirectory(dataDir);
            }
            fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            // Cancel or a chooser error returns quietly, and the dialog stays open for another
            // try.
            int rc = fileChooser.showDialog(this, "Export");
            if ( rc != JFileChooser.APPROVE_OPTION ) {
                return;
            }
            File exportFile = fileChooser.getSelectedFile();
            if ( exportFile == null ) {
                return;
            }
            // Writing over an existing file needs explicit confirmation. Declining returns with
            // nothing written.
            if ( exportFile.exists() ) {
                if ( ! promptOverwrite(exportFile) ) {
                    return;
                }
            }
            // The guard avoids building the trace string when FINE logging is off.
            if ( logger.isLoggable(Level.FINE) ) {
                logger.fine("actionExportScratchAudioFile: editorLine="+editorLine_+", lineOfs="+lineOfs+", lineEnd="+lineEnd+", audioFormat="+audioFormat);
            }

            // The application creates the file for the chosen format. framePos 0 means writing
            // starts at the first frame of the new file.
            AudioFile audioFile = waxLab_.createAudioFile(exportFile, audioFormat);
            long framePos = 0;
            try {
                waxLab_.exportEditorLineToAudioFile(editorLine_, lineOfs, lineEnd, bufferFrames,  audioFile, framePos);
            } 
            finally {
                // Closing in finally releases the file even when the export throws. The exception
                // then reaches the catch below, so the dialog is not disposed.
                audioFile.close();
            }
            if ( dialog_ != null ) {
                dialog_.dispose();
            }            
        } 
        catch (Throwable e ) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            JOptionPane.showMessageDialog(this, "Export failed:\n"+e, "Export", JOptionPane.ERROR_MESSAGE);
        }        
    }
    
    /**
     * Accessors for subclasses that need to read or adjust the rate combos or the format panel.
     */
    protected JComboBox getComboBoxTimecodeRate()
    {
        return comboBoxTimecodeRate;
    }
    
    protected JComboBox getComboBoxFaderRate()
    {
        return comboBoxFaderRate;
    }
    
    protected AudioFormatSettingsPanel getAudioFormatSettingsPanel()
    {
        return audioFormatSettingsPanel;
    }
    
    /**
     * Whole rates become Integer items so the combo shows 44100 rather than 44100.0. For example,
     * 44100.0f casts to 44100, compares equal and becomes an Integer, while 22050.5f casts to
     * 22050, does not match and stays a Float.
     */
    protected Number getFrameRateNumber(float frameRate) 
    {
        int intRate = (int) frameRate;
        if ( frameRate == intRate ) {
            return Data.toInteger(intRate);
        }
        else {
            return Data.toFloat(frameRate);
        }
    }

    protected void actionExportTimecodeModel()
    {
        try {
            // A list item is an Integer or a Float, and a typed entry is a String. String.valueOf
            // puts all of them in text form, so Integer 44100 becomes "44100" and then 44100.0f.
            // The rate is parsed before the chooser opens, so a bad value fails before any file is
            // picked.
            Object sampleRateObj = comboBoxTimecodeRate.getSelectedItem();
            // The combo is editable, so the value may be typed text rather than a list item. An
            // empty or non-numeric entry makes parseFloat throw. The catch below then logs and
            // reports it, and the dialog stays open.
            float sampleRate = Float.parseFloat(String.valueOf(sampleRateObj));
            // 8 bytes per timecode sample
            int bufferFrames = waxLab_.getWaxLabPreferences().getTimecodeExportBufferSize() / 8;
            // Raises a quotient below 1 to one sample. With a 4096-byte preference the buffer
            // holds 512 timecode samples; a preference under 8 bytes gives 0, which becomes 1.
            if ( bufferFrames < 1 ) {
                bufferFrames = 1;
            }
            long lineOfs = 0;
            long lineEnd = computeEditorLineTimeLength();
            JFileChooser fileChooser = new JFileChooser();
            File dataDir = Platform.getInstance().getDataDir();
            if ( dataDir != null ) {
                fileChooser.setCurrentDirectory(dataDir);
            }
            fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            int rc = fileChooser.showDialog(this, "Export");
            if ( rc != JFileChooser.APPROVE_OPTION ) {
                return;
            }
            File exportFile = fileChooser.getSelectedFile();
            if ( exportFile == null ) {
                return;
            }
            if ( exportFile.exists() ) {
                if ( ! promptOverwrite(exportFile) ) {
                    return;
                }
            }
            if ( logger.isLoggable(Level.FINE) ) {
                logger.fine("actionExportTimecodeModel: editorLine="+editorLine_+", lineOfs="+lineOfs+", lineEnd="+lineEnd+", sampleRate="+sampleRate);
            }
            // Unlike the audio export, the timecode file is built directly from the chosen file
            // and rate rather than through the application.
            TimecodeFile timecodeFile = new DefaultTimecodeFile(exportFile, sampleRate);
            long framePos = 0;
            try {
                waxLab_.exportEditorLineToTimecodeFile(editorLine_, lineOfs, lineEnd, bufferFrames,  timecodeFile, framePos);
            }
            finally {
                // Closed even when the export throws, so the file is released before the error is
                // reported. The dialog then stays open.
                timecodeFile.close();
            }
            if ( dialog_ != null ) {
                dialog_.dispose();
            }
        } 
        catch (Throwable e ) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            JOptionPane.showMessageDialog(this, "Export failed:\n"+e, "Export", JOptionPane.ERROR_MESSAGE);
        }        
    }
    
    protected void actionExportFaderModel()
    {
        try {
            Object sampleRateObj = comboBoxFaderRate.getSelectedItem();
            // Parsed the same way as the timecode rate. An unreadable value throws here, before
            // the chooser opens, and is reported by the catch below.
            float sampleRate = Float.parseFloat(String.valueOf(sampleRateObj));
            // 4 bytes per fader sample
            int bufferFrames = waxLab_.getWaxLabPreferences().getFaderExportBufferSize() / 4;
            // With 4-byte samples, a 4096-byte preference gives 1024 samples per buffer. Anything
            // below 4 bytes is raised to a single sample.
            if ( bufferFrames < 1 ) {
                bufferFrames = 1;
            }
            long lineOfs = 0;
            long lineEnd = computeEditorLineTimeLength();
            JFileChooser fileChooser = new JFileChooser();
            File dataDir = Platform.getInstance().getDataDir();
            if ( dataDir != null ) {
                fileChooser.setCurrentDirectory(dataDir);
            }
            fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            int rc = fileChooser.showDialog(this, "Export");
            if ( rc != JFileChooser.APPROVE_OPTION ) {
                return;
            }
            File exportFile = fileChooser.getSelectedFile();
            if ( exportFile == null ) {
                return;
            }
            if ( exportFile.exists() ) {
                if ( ! promptOverwrite(exportFile) ) {
                    return;
                }
            }
            if ( logger.isLoggable(Level.FINE) ) {
                logger.fine("actionExportFaderModel: editorLine="+editorLine_+", lineOfs="+lineOfs+", lineEnd="+lineEnd+", sampleRate="+sampleRate);
            }
            // Created with the parsed rate. The application then fills it from line offset 0 up to
            // the computed end, starting at frame 0.
            FaderFile faderFile = new DefaultFaderFile(exportFile, sampleRate);
            long framePos = 0;
            try {
                waxLab_.exportEditorLineToFaderFile(editorLine_, lineOfs, lineEnd, bufferFrames,  faderFile, framePos);
            }
            finally {
                // Released in every case. On failure the dialog stays open, and on success it is
                // disposed just below.
                faderFile.close();
            }
            if ( dialog_ != null ) {
                dialog_.dispose();
            }
        } 
        catch (Throwable e ) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            JOptionPane.showMessageDialog(this, "Export failed:\n"+e, "Export", JOptionPane.ERROR_MESSAGE);
        }        
    }
    
    /**
     * Returns true only when the user presses OK. Cancel and closing the confirmation window both
     * give false, so the caller leaves the existing file alone.
     */
    protected boolean promptOverwrite(File file)
    {
        String title = "Overwrite ?";
        String message = "Are you sure to overwrite existing file:\n"+file;
        int optionType = JOptionPane.OK_CANCEL_OPTION;
        int messageType = JOptionPane.QUESTION_MESSAGE;
        int rc = JOptionPane.showConfirmDialog(this, message, title, optionType, messageType);
        return rc == JOptionPane.OK_OPTION;
    }
    
}
