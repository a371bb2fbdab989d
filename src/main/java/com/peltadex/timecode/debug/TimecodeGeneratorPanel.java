/*
 * Edits the parameters of an LFSR-based stereo audio timecode held in a TimecodeGeneratorOptions
 * object, previews the two channels it would produce, writes them to a WAV file and validates
 * audio files against the computed table. Edits flow from the widgets into the options through
 * apply() or the AbstractDoubleControl subclasses. setOptions() and the Edit and tap buttons call
 * refresh(), which copies the options back into the widgets while the refreshing flag is set and
 * then asks refreshStatus(true) to start a background table computation. Each computation runs
 * computeTimecode() on its own thread and is tagged with computingId, so only the newest run
 * publishes lfsrTable, lfsrDefinition and lfsrMessage. That run then posts StatusRefresher to the
 * Swing event thread to redraw status, position widgets and preview, and optionally to retry with
 * new taps. The slot, frame, slider, time and code widgets are all views of the single timePos
 * value in milliseconds.
 */
package com.peltadex.timecode.debug;

import com.dravivik.util.ExecutionManager;
import com.dravivik.util.Platform;
import com.dravivik.util.Tools;
import com.dravivik.util.media.control.AbstractDoubleControl;
import com.dravivik.util.media.control.FaderControlPanel;
import com.dravivik.util.media.control.TextFieldControlPanel;
import com.dravivik.util.sound.DoubleArraySampleBuffer;
import com.dravivik.util.sound.SampleBuffer;
import com.dravivik.util.sound.SoundUtil;
import com.peltadex.timecode.common.LfsrTimecodeDefinition;
import com.peltadex.timecode.common.LfsrTimecodeFormat;
import com.peltadex.timecode.impl.LfsrTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Uses a two-column GridBagLayout. The left column stacks the option, radius, transition,
 * position, preview, generator and validator groups. The right column holds the preview display,
 * whose constraints give it all extra width and height.
 */
public class TimecodeGeneratorPanel extends JPanel
{

	private static final long serialVersionUID = -3582190771752991312L;

	/**
	 * Most action and refresh failures are caught and logged here at SEVERE rather than reported
	 * in a dialog. Background table failures are logged at INFO and surface in the info field
	 * through lfsrMessage.
	 */
	private static final Logger logger = Logger.getLogger(
					TimecodeGeneratorPanel.class.getName());

	/**
	 * Step size of one frame for the frame spinner's number model. It is boxed as a Double so the
	 * model steps in doubles, matching the Double frame position it holds.
	 */
	private static final Double VALUE_1d = new Double(1.0d);

	// 2^31 -1 = 2147483647...
	private static final int MAX_BITS = 31;

	/**
	 * Shown in the taps and code fields when formatting yields nothing or when no code is
	 * available for the current slot.
	 */
	private static final String NA_STRING = "N/A";

	/**
	 * Initial number of timecode slots the preview spans. refreshPreview clamps any chosen count
	 * to between 0 and MAX_PREVIEW_SLOTS when it sizes the sample buffers, so larger typed values
	 * are cut down to 100 there.
	 */
	private static final double DEFAULT_PREVIEW_SLOTS = 10.0d;
	private static final double MAX_PREVIEW_SLOTS = 100.0d;

	/**
	 * Selects which tap-search action StatusRefresher repeats when the Retry box is checked and
	 * the last computation failed. NONE means nothing is repeated; computeTimecode resets the mode
	 * to NONE after a successful run.
	 */
	private static final int RETRY_MODE_NONE = 0;
	private static final int RETRY_MODE_RANDOM = 1;
	private static final int RETRY_MODE_INCREASE = 2;
	private static final int RETRY_MODE_SHIFT = 3;

	/**
	 * Rates offered in the target rate combo box. Each is shown without its trailing ".0", so
	 * 44100.0f appears as "44100". If the default rate is not among them, it is appended as an
	 * extra item.
	 */
	private static final float[] COMMON_AUDIO_FRAME_RATES = new float[]
	{
		44100.0f, 48000.0f, 88200.0f, 96000.0f,
	};

	/**
	 * createTargetAudioFormat matches each label with equals() to pick the sample size and the PCM
	 * encoding. If the selection matches none of them, that method throws and neither generation
	 * nor a preview rate change can proceed.
	 */
	private static final String BIT_DEPTH_SIGNED_16 = "16 bit (signed)";
	private static final String BIT_DEPTH_SIGNED_24 = "24 bit (signed)";
	private static final String BIT_DEPTH_SIGNED_32 = "32 bit (signed)";
	private static final String BIT_DEPTH_FLOAT_32 = "32 bit (float)";
	private static final String BIT_DEPTH_FLOAT_64 = "64 bit (float)";

	/**
	 * Start-up defaults: a 96000 Hz target rate, 32-bit float depth, and half amplitude for the
	 * overall level control used by the preview and the generated file.
	 */
	private static final float DEFAULT_AUDIO_FRAME_RATE = 96000.0f;
	private static final String DEFAULT_AUDIO_BIT_DEPTH = BIT_DEPTH_FLOAT_32;
	private static final double DEFAULT_AUDIO_AMP = 0.5d;

	/**
	 * Limits on the validator's percentage of continuous slots in total. Below 95 is reported as
	 * an error, 95 up to 99 as a partial detection, and 99 or more passes this check.
	 */
	private static final double TOTAL_CONT_SLOTS_PCT_GOOD = 99.0d;
	private static final double TOTAL_CONT_SLOTS_PCT_WARN = 95.0d;

	/**
	 * Limits on the longest continuous run. Below 90 is reported as not detected and 90 up to 98
	 * as partial. Among passing results, 99 or more adds "Perfect!" and 98 up to 99 adds "Good!".
	 */
	private static final double MAX_CONT_SLOTS_PCT_SUPER = 99.0d;
	private static final double MAX_CONT_SLOTS_PCT_GOOD = 98.0d;
	private static final double MAX_CONT_SLOTS_PCT_WARN = 90.0d;

	/**
	 * Background for the preview grid. It is pushed to the display by setPreviewBackground during
	 * initialisation and whenever it is replaced.
	 */
	private Color previewBackground = Color.DARK_GRAY.darker();

	/**
	 * Foreground colours for the info field and for the editable time and code fields.
	 * statusColorNormal is overwritten at start-up with the slot spinner's foreground, so valid
	 * input looks like ordinary text under the current look and feel.
	 */
	private Color statusColorNormal = Color.BLACK;
	private Color statusColorOkay = Color.GREEN.darker();
	private Color statusColorWait = Color.BLUE.darker();
	private Color statusColorWarn = Color.ORANGE.darker();
	private Color statusColorError = Color.RED.darker();

	/**
	 * Loaded from classpath resources in initTimecodeGeneratorPanel. The status label and the
	 * validation result dialog both use them to mark error, warning, waiting or success.
	 */
	private Icon statusIconOkay;
	private Icon statusIconWait;
	private Icon statusIconWarn;
	private Icon statusIconError;

	/** LFSR timecode options... */
	private TimecodeGeneratorOptions options;

	/**
	 * Set while code writes values into widgets, so the widgets' listeners return early instead of
	 * feeding those values back into the options or the position. Each method here that sets it
	 * clears it again in a finally block, so an exception cannot leave the listeners muted.
	 */
	private boolean refreshing;

	/**
	 * True from computeTimecodeAsync until the run holding the current id finishes. While it is
	 * set, the preview has no producers, the code field shows N/A, and StatusRefresher does not
	 * retry.
	 */
	private boolean computing;

	/** Id of the latest timecode computation. */
	private int computingId;

	/**
	 * A single Runnable shared by all requests. Each computeTimecodeAsync call starts a new thread
	 * running it, so several may overlap; computingId decides whose result is kept.
	 */
	private TimecodeComputer timecodeComputer = new TimecodeComputer();

	/**
	 * Posted to the Swing event thread by the worker thread once a current result has been stored,
	 * so that widget updates happen off the worker.
	 */
	private StatusRefresher statusRefresher = new StatusRefresher();

	/**
	 * The definition the current lfsrTable was built from. computeTimecode replaces both together
	 * under the panel's lock, and the validator takes the pair as a snapshot.
	 */
	private LfsrTimecodeDefinition lfsrDefinition;

	/** LFSR table (look-up table). */
	private LfsrTable lfsrTable;

	/** Last computation message... */
	private String lfsrMessage;

	/** Current time position (millis). */
	private double timePos;

	/** Common LFSR audio timecode formats (templates)... */
	private LfsrTimecodeFormat[] timecodeFormats;

	/**
	 * Rebuilt by refreshPreview. The two producers generate the left and right channel samples,
	 * and the monitor reads them from the preview buffers. All three are null while computing or
	 * when no producer can be created.
	 */
	private TimecodeMonitor timecodeMonitor;
	private TimecodeProducer timecodeProducerLeft;
	private TimecodeProducer timecodeProducerRight;

	/**
	 * Single-channel buffers sized to the preview window. refreshPreview replaces them when the
	 * size can change, and updatePreview refills them each time the position moves.
	 */
	private SampleBuffer previewLeftBuffer;
	private SampleBuffer previewRightBuffer;
	/**
	 * Slot count chosen in the combo box, stored unclamped. refreshPreview limits it to the 0..100
	 * range when computing the buffer length.
	 */
	private double previewSlots;

	/**
	 * Value models for the three amplitudes. Each one is bound to a fader and a text field in
	 * initTimecodeGeneratorPanel and limited to 0..1 by its constructor. Each writes its value
	 * into the options and rebuilds the preview.
	 */
	private AmpControl ampControl = new AmpControl();
	private Amp0Control amp0Control = new Amp0Control();
	private Amp1Control amp1Control = new Amp1Control();

	/**
	 * Value models for the transition angle and range. Both are limited to 0..1 by their
	 * constructors and rebuild the preview when they apply a value.
	 */
	private AngleControl angleControl = new AngleControl();
	private RangeControl rangeControl = new RangeControl();

	/**
	 * Sample rate used for the preview buffers and for converting between timePos in milliseconds
	 * and frame positions. It changes through the rate combo box via handleTargetFrameRateChanged.
	 */
	private float targetFrameRate = DEFAULT_AUDIO_FRAME_RATE;

	/**
	 * Last directory chosen in a generate or validate file chooser. While it is null, choosers
	 * start in the platform data directory if a platform is available.
	 */
	private File currentDirectory;

	/**
	 * volatile because the worker thread clears retryMode and retryCounter after a success while
	 * the event thread reads and sets them. retryCounter counts repeated attempts and is shown as
	 * "Retry #n" in the waiting status.
	 */
	private volatile int retryMode = RETRY_MODE_NONE;
	private volatile long retryCounter;

	private JTextField textFieldResolution;
	private JCheckBox chckbxSwitchPrimary;
	private JCheckBox chckbxSwitchPolarity;
	private JCheckBox chckbxSwitchPhase;
	private JLabel lblBits;
	private JTextField textFieldBits;
	private JLabel lblTaps;
	private JTextField textFieldTaps;
	private JLabel lblSeed;
	private JTextField textFieldSeed;
	private JPanel panelButtons;
	/**
	 * Draws whichever TimecodeMonitor was last set. refreshPreview swaps the monitor in, and
	 * updatePreview feeds the monitor and repaints this display.
	 */
	private TimecodeMonitorDisplay timecodeMonitorDisplay;
	private JButton btnGenerate;
	private JPanel panelLeft;
	private JPanel panelActions;
	private JPanel panelPosition;
	private JPanel panelTimePos;
	private JLabel lblSlot;
	private JLabel lblCode;
	private JTextField textFieldTimecode;
	private JButton btnEditTaps;
	private JButton btnEditSeed;
	/**
	 * Given a fixed 0..1000 range in initTimecodeGeneratorPanel. Its value maps linearly onto slot
	 * indices rather than holding a slot index itself.
	 */
	private JSlider sliderSlot;
	private JLabel lblTime;
	private JTextField textFieldTime;
	private JLabel lblSize;
	private JTextField textFieldLength;
	private JLabel lblInfo;
	private JTextField textFieldInfo;
	private JButton btnEditLength;
	private JLabel lblHz;
	private JLabel lblStatus;
	private JButton buttonEditBits;
	private JPanel panelTemplate;
	private JButton btnLoadTemplate;
	private JButton btnRandom;
	private JCheckBox chckbxRetry;
	private JButton btnIncrease;
	private JButton btnShift;
	private JLabel lblName;
	private JTextField textFieldName;
	private JLabel lblRate;
	/**
	 * Holds rate strings. Both the preview rate and the generated file's rate are parsed from the
	 * selected text by createTargetAudioFormat.
	 */
	private JComboBox comboBoxTargetRate;
	private JLabel lblBitDepth;
	private JComboBox comboBoxTargetBitDepth;
	private JPanel panelViewOptions;
	private JPanel panel_4;
	private JCheckBox chckbxProportional;
	private JPanel panelDisplay;
	private JLabel lblWaves;
	/**
	 * Editable and holding a mix of Double and Integer items. The selection is parsed from its
	 * string form, so typed text also works as long as it parses as a number.
	 */
	private JComboBox comboBoxPreviewSlots;
	private JSpinner spinnerSlot;
	private JSpinner spinnerFramePos;
	private JLabel lblFrame;
	private JPanel panelTimecode;
	private JPanel panelSlotTime;
	private JPanel panel_1;
	private JLabel lblAmp0;
	private JLabel lblAmp1;
	private JPanel panel_2;
	private JPanel panel_3;
	private JPanel panel_5;
	private TextFieldControlPanel textFieldControlPanelAmp1;
	private TextFieldControlPanel textFieldControlPanelAmp0;
	private FaderControlPanel faderControlPanelAmp0;
	private FaderControlPanel faderControlPanelAmp1;
	private JPanel panelRadius;
	private JPanel panel_7;
	private JLabel lblAmp;
	private JPanel panel_6;
	private TextFieldControlPanel textFieldControlPanelAmp;
	private FaderControlPanel faderControlPanelAmp;
	private JPanel panelTransition;
	private JPanel panel_9;
	private JLabel lblNewLabel;
	private JLabel lblNewLabel_1;
	private JPanel panel_8;
	private JPanel panel_10;
	private TextFieldControlPanel textFieldControlPanelAngle;
	private TextFieldControlPanel textFieldControlPanelRange;
	private FaderControlPanel faderControlPanelAngle;
	private FaderControlPanel faderControlPanelRange;
	private JPanel panel_11;
	private JPanel panel_12;
	private JPanel panel_13;
	private JButton btnValidate;

	/**
	 * Timecode Computer...
	 */
	protected class TimecodeComputer implements Runnable
	{

		/**
		 * Runs on a fresh thread for each request. All locking, id checking and result publishing
		 * happen inside computeTimecode.
		 */
		public void run()
		{
			computeTimecode();
		}

	}

	/**
	 * Status Refresher...
	 */
	protected class StatusRefresher implements Runnable
	{

		/**
		 * Runs on the Swing event thread after a current computation result is stored. It redraws
		 * the status without starting a new computation, then updates the slot, time and code
		 * views and rebuilds the preview from the new table.
		 */
		public void run()
		{
			// Passing false reports on the stored result. Passing true here would launch another
			// computation each time one finished, so the cycle would never end.
			refreshStatus(false);
			refreshSlotSpinner();
			refreshSlotSlider();
			refreshSlotTime();
			refreshSlotCode();
			refreshPreview();

			// Retry...
			if (chckbxRetry.isSelected() && !computing)
			{
				// The mode is read and cleared before acting, so one finished computation triggers
				// at most one new attempt. The tap action called below sets the mode again, and
				// computeTimecode clears it only on success; so the search continues until a table
				// is built, the box is unchecked or shifting runs out.
				int mode = retryMode;
				retryMode = RETRY_MODE_NONE;

				switch (mode)
				{
					// Each repeat bumps retryCounter. refreshStatus shows the count while the next
					// computation is running, and a successful computation resets it to 0.
					case RETRY_MODE_RANDOM:
						retryCounter++;
						actionRandomTaps();
						break;

					case RETRY_MODE_INCREASE:
						retryCounter++;
						actionIncreaseTaps();
						break;

					// actionShiftTaps sets the mode back to NONE itself when shiftTaps returns 0.
					// This stops the chain once no tap patterns remain.
					case RETRY_MODE_SHIFT:
						retryCounter++;
						actionShiftTaps();
						break;

					default:
						break;
				}
			}
		}

	}

	/**
	 * Amp control...
	 */
	protected class AmpControl extends AbstractDoubleControl
	{

		/**
		 * The 0..1 range set here limits both the fader and the text field bound to this control.
		 */
		public AmpControl()
		{
			setMinimum(0.0d);
			setMaximum(1.0d);
		}

		/**
		 * Called when the control's value changes. It is ignored while refresh() loads values, so
		 * a loaded value is not written straight back, and it is ignored when there are no options
		 * to store into.
		 */
		protected void applyDouble(double v)
		{
			if (refreshing)
				return;

			TimecodeGeneratorOptions opts = getOptions();
			if (opts == null)
				return;

			// Only the preview is rebuilt. The overall amplitude is read by createTimecodeProducer
			// rather than by the table build, so no recomputation is started.
			opts.setAmp(v);

			refreshPreview();
		}

	}

	/**
	 * Amp 0 control...
	 */
	protected class Amp0Control extends AbstractDoubleControl
	{

		/**
		 * The same 0..1 range as the overall amplitude, shared by this control's fader and text
		 * field.
		 */
		public Amp0Control()
		{
			setMinimum(0.0d);
			setMaximum(1.0d);
		}

		protected void applyDouble(double v)
		{
			if (refreshing)
				return;

			TimecodeGeneratorOptions opts = getOptions();
			if (opts == null)
				return;

			// The stored value is read back through createLfsrTimecodeDefinition. There,
			// def.getAmp0() multiplied by the overall amp becomes the producer's first amplitude
			// factor.
			opts.setAmp0(v);

			refreshPreview();
		}

	}

	/**
	 * Amp 1 control...
	 */
	protected class Amp1Control extends AbstractDoubleControl
	{

		public Amp1Control()
		{
			setMinimum(0.0d);
			setMaximum(1.0d);
		}

		protected void applyDouble(double v)
		{
			if (refreshing)
				return;

			TimecodeGeneratorOptions opts = getOptions();
			if (opts == null)
				return;

			// Stored like amp0. Its product with the overall amp becomes the producer's second
			// amplitude factor.
			opts.setAmp1(v);

			refreshPreview();
		}

	}

	/**
	 * Angle control...
	 */
	protected class AngleControl extends AbstractDoubleControl
	{

		/**
		 * Range 0..1, shared by the angle fader and its text field.
		 */
		public AngleControl()
		{
			setMinimum(0.0d);
			setMaximum(1.0d);
		}

		protected void applyDouble(double v)
		{
			if (refreshing)
				return;

			TimecodeGeneratorOptions opts = getOptions();
			if (opts == null)
				return;

			// Added to the phase shift of both channels, on top of the fixed 0 or 0.25 that
			// separates primary from secondary in createTimecodeProducer.
			opts.setAngle(v);

			refreshPreview();
		}

	}

	/**
	 * Range control...
	 */
	protected class RangeControl extends AbstractDoubleControl
	{

		/**
		 * Range 0..1, shared by the range fader and its text field. refresh() may load a value
		 * outside it when there are no options.
		 */
		public RangeControl()
		{
			setMinimum(0.0d);
			setMaximum(1.0d);
		}

		protected void applyDouble(double v)
		{
			if (refreshing)
				return;

			TimecodeGeneratorOptions opts = getOptions();
			if (opts == null)
				return;

			// Passed unchanged to each producer as its transition range.
			opts.setRange(v);

			refreshPreview();
		}

	}

	/**
	 * Given to a TimecodeAnalyzerExecution as its post hook. The execution reference is set after
	 * construction because the execution must be built with the hook first.
	 */
	protected class AnalyzerPostHook implements Runnable
	{
		private TimecodeAnalyzerExecution exec;

		public TimecodeAnalyzerExecution getExec()
		{
			return exec;
		}

		public void setExec(TimecodeAnalyzerExecution exec)
		{
			this.exec = exec;
		}

		/**
		 * May be called from the execution's thread, so the result dialog is posted to the Swing
		 * event thread rather than shown here.
		 */
		public void run()
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					showValidationResult(AnalyzerPostHook.this.exec);
				}
			});
		}
	}


	/**
	 * Create the panel.
	 */
	public TimecodeGeneratorPanel()
	{
		// Root grid: column 0 for the stacked control groups, column 1 for the preview display.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0, 0, 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0 };
		gridBagLayout.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		setLayout(gridBagLayout);

		// panelLeft rows: 0 options, 1 radius, 2 transition, 3 position, 4 preview options, 5
		// generator, 6 validator.
		panelLeft = new JPanel();
		GridBagConstraints gbc_panelLeft = new GridBagConstraints();
		gbc_panelLeft.insets = new Insets(4, 4, 4, 4);
		gbc_panelLeft.fill = GridBagConstraints.BOTH;
		gbc_panelLeft.gridx = 0;
		gbc_panelLeft.gridy = 0;
		add(panelLeft, gbc_panelLeft);
		GridBagLayout gbl_panelLeft = new GridBagLayout();
		gbl_panelLeft.columnWidths = new int[] { 0, 0 };
		gbl_panelLeft.rowHeights = new int[] { 0, 0, 0, 0, 0, 0, 0, 0 };
		gbl_panelLeft.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gbl_panelLeft.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		panelLeft.setLayout(gbl_panelLeft);

		// Options group, with the template and tap buttons in row 0 and the parameter grid in row
		// 1.
		JPanel panelOptions = new JPanel();
		GridBagConstraints gbc_panelOptions = new GridBagConstraints();
		gbc_panelOptions.weightx = 1.0;
		gbc_panelOptions.fill = GridBagConstraints.HORIZONTAL;
		gbc_panelOptions.insets = new Insets(0, 0, 5, 0);
		gbc_panelOptions.gridx = 0;
		gbc_panelOptions.gridy = 0;
		panelLeft.add(panelOptions, gbc_panelOptions);
		panelOptions.setBorder(new TitledBorder(
						new EtchedBorder(EtchedBorder.LOWERED, null, null),
						"Timecode Options",
						TitledBorder.LEADING,
						TitledBorder.TOP,
						null, null));
		GridBagLayout gbl_panelOptions = new GridBagLayout();
		gbl_panelOptions.columnWidths = new int[] { 0, 0 };
		gbl_panelOptions.rowHeights = new int[] { 0, 0, 0 };
		gbl_panelOptions.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		gbl_panelOptions.rowWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
		panelOptions.setLayout(gbl_panelOptions);

		// Parameter grid rows: name, frequency, switches, bits, taps, seed, size and info. Column
		// 2 holds the unit label, the Edit buttons and the status icon.
		JPanel panelParams = new JPanel();
		GridBagConstraints gbc_panelParams = new GridBagConstraints();
		gbc_panelParams.weightx = 1.0;
		gbc_panelParams.insets = new Insets(4, 4, 4, 4);
		gbc_panelParams.fill = GridBagConstraints.BOTH;
		gbc_panelParams.gridx = 0;
		gbc_panelParams.gridy = 1;
		panelOptions.add(panelParams, gbc_panelParams);
		GridBagLayout gbl_panelParams = new GridBagLayout();
		gbl_panelParams.columnWidths = new int[] { 0, 0, 0, 0 };
		gbl_panelParams.rowHeights = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		gbl_panelParams.columnWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
		gbl_panelParams.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		panelParams.setLayout(gbl_panelParams);

		lblName = new JLabel("Name:");
		lblName.setToolTipText("Timecode name");
		GridBagConstraints gbc_lblName = new GridBagConstraints();
		gbc_lblName.anchor = GridBagConstraints.EAST;
		gbc_lblName.insets = new Insets(0, 0, 5, 5);
		gbc_lblName.gridx = 0;
		gbc_lblName.gridy = 0;
		panelParams.add(lblName, gbc_lblName);

		textFieldName = new JTextField();
		textFieldName.setToolTipText("Timecode name");
		GridBagConstraints gbc_textFieldName = new GridBagConstraints();
		gbc_textFieldName.insets = new Insets(0, 4, 5, 5);
		gbc_textFieldName.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldName.gridx = 1;
		gbc_textFieldName.gridy = 0;
		panelParams.add(textFieldName, gbc_textFieldName);
		textFieldName.setColumns(10);

		JLabel lblFrequency = new JLabel("Freq.:");
		lblFrequency.setToolTipText("Wave cycles per second");
		GridBagConstraints gbc_lblFrequency = new GridBagConstraints();
		gbc_lblFrequency.anchor = GridBagConstraints.WEST;
		gbc_lblFrequency.insets = new Insets(0, 0, 5, 5);
		gbc_lblFrequency.gridx = 0;
		gbc_lblFrequency.gridy = 1;
		panelParams.add(lblFrequency, gbc_lblFrequency);

		// Holds the frequency in cycles per second. The document listener added in
		// initTimecodeGeneratorPanel stores it into the options as the resolution on every
		// keystroke.
		textFieldResolution = new JTextField();
		textFieldResolution.setToolTipText("Wave cycles per second");
		GridBagConstraints gbc_textFieldResolution = new GridBagConstraints();
		gbc_textFieldResolution.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldResolution.anchor = GridBagConstraints.WEST;
		gbc_textFieldResolution.insets = new Insets(0, 4, 5, 5);
		gbc_textFieldResolution.gridx = 1;
		gbc_textFieldResolution.gridy = 1;
		panelParams.add(textFieldResolution, gbc_textFieldResolution);
		textFieldResolution.setColumns(8);

		lblHz = new JLabel("Hz.");
		GridBagConstraints gbc_lblHz = new GridBagConstraints();
		gbc_lblHz.anchor = GridBagConstraints.WEST;
		gbc_lblHz.insets = new Insets(0, 0, 5, 4);
		gbc_lblHz.gridx = 2;
		gbc_lblHz.gridy = 1;
		panelParams.add(lblHz, gbc_lblHz);

		panel_11 = new JPanel();
		GridBagConstraints gbc_panel_11 = new GridBagConstraints();
		gbc_panel_11.insets = new Insets(0, 4, 5, 5);
		gbc_panel_11.fill = GridBagConstraints.BOTH;
		gbc_panel_11.gridx = 1;
		gbc_panel_11.gridy = 2;
		panelParams.add(panel_11, gbc_panel_11);
		GridBagLayout gbl_panel_11 = new GridBagLayout();
		gbl_panel_11.columnWidths = new int[] { 0, 0 };
		gbl_panel_11.rowHeights = new int[] { 0, 0, 0, 0 };
		gbl_panel_11.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gbl_panel_11.rowWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
		panel_11.setLayout(gbl_panel_11);

		chckbxSwitchPrimary = new JCheckBox("Switch Primary (L/R)");
		GridBagConstraints gbc_chckbxSwitchPrimary = new GridBagConstraints();
		gbc_chckbxSwitchPrimary.anchor = GridBagConstraints.WEST;
		gbc_chckbxSwitchPrimary.gridx = 0;
		gbc_chckbxSwitchPrimary.gridy = 0;
		panel_11.add(chckbxSwitchPrimary, gbc_chckbxSwitchPrimary);
		// Each switch box copies every text field and switch into the options through apply(),
		// then rebuilds the preview. refresh() sets these boxes while refreshing is true, so the
		// handler skips those changes.
		chckbxSwitchPrimary.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (refreshing)
					return;

				apply();
				refreshPreview();
			}
		});
		chckbxSwitchPrimary.setToolTipText("Switch primary channel ?");

		chckbxSwitchPolarity = new JCheckBox("Switch Polarity (+/-)");
		GridBagConstraints gbc_chckbxSwitchPolarity = new GridBagConstraints();
		gbc_chckbxSwitchPolarity.anchor = GridBagConstraints.WEST;
		gbc_chckbxSwitchPolarity.gridx = 0;
		gbc_chckbxSwitchPolarity.gridy = 1;
		panel_11.add(chckbxSwitchPolarity, gbc_chckbxSwitchPolarity);
		chckbxSwitchPolarity.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (refreshing)
					return;

				apply();
				refreshPreview();
			}
		});
		chckbxSwitchPolarity.setToolTipText("Read bit values in negative (not positive)");

		chckbxSwitchPhase = new JCheckBox("Switch Phase (<~>)");
		GridBagConstraints gbc_chckbxSwitchPhase = new GridBagConstraints();
		gbc_chckbxSwitchPhase.anchor = GridBagConstraints.WEST;
		gbc_chckbxSwitchPhase.gridx = 0;
		gbc_chckbxSwitchPhase.gridy = 2;
		panel_11.add(chckbxSwitchPhase, gbc_chckbxSwitchPhase);
		chckbxSwitchPhase.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (refreshing)
					return;

				apply();
				refreshPreview();
			}
		});
		chckbxSwitchPhase.setToolTipText("Tone phase difference of 270 (not 90) degrees");

		lblBits = new JLabel("Bits:");
		lblBits.setToolTipText("Number of timecode bits");
		GridBagConstraints gbc_lblBits = new GridBagConstraints();
		gbc_lblBits.anchor = GridBagConstraints.WEST;
		gbc_lblBits.insets = new Insets(0, 0, 0, 5);
		gbc_lblBits.gridx = 0;
		gbc_lblBits.gridy = 3;
		panelParams.add(lblBits, gbc_lblBits);

		textFieldBits = new JTextField();
		// The bits, taps, seed and size fields are read-only. They change only through their Edit
		// buttons, which open dialogs and then call refresh().
		textFieldBits.setEditable(false);
		textFieldBits.setToolTipText("Number of timecode bits");
		GridBagConstraints gbc_textFieldBits = new GridBagConstraints();
		gbc_textFieldBits.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldBits.anchor = GridBagConstraints.WEST;
		gbc_textFieldBits.insets = new Insets(0, 4, 0, 5);
		gbc_textFieldBits.gridx = 1;
		gbc_textFieldBits.gridy = 3;
		panelParams.add(textFieldBits, gbc_textFieldBits);
		textFieldBits.setColumns(8);

		buttonEditBits = new JButton("Edit");
		buttonEditBits.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionEditBits();
			}
		});
		buttonEditBits.setMargin(new Insets(0, 0, 0, 0));
		GridBagConstraints gbc_buttonEditBits = new GridBagConstraints();
		gbc_buttonEditBits.gridx = 2;
		gbc_buttonEditBits.gridy = 3;
		panelParams.add(buttonEditBits, gbc_buttonEditBits);

		lblTaps = new JLabel("Taps:");
		GridBagConstraints gbc_lblTaps = new GridBagConstraints();
		gbc_lblTaps.anchor = GridBagConstraints.WEST;
		gbc_lblTaps.insets = new Insets(0, 0, 0, 5);
		gbc_lblTaps.gridx = 0;
		gbc_lblTaps.gridy = 4;
		panelParams.add(lblTaps, gbc_lblTaps);

		textFieldTaps = new JTextField();
		textFieldTaps.setFont(new Font("SansSerif", Font.PLAIN, 12));
		textFieldTaps.setEditable(false);
		GridBagConstraints gbc_textFieldTaps = new GridBagConstraints();
		gbc_textFieldTaps.weightx = 1.0;
		gbc_textFieldTaps.insets = new Insets(0, 4, 0, 5);
		gbc_textFieldTaps.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldTaps.gridx = 1;
		gbc_textFieldTaps.gridy = 4;
		panelParams.add(textFieldTaps, gbc_textFieldTaps);
		textFieldTaps.setColumns(16);

		btnEditTaps = new JButton("Edit");
		btnEditTaps.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionEditTaps();
			}
		});
		btnEditTaps.setMargin(new Insets(0, 0, 0, 0));
		GridBagConstraints gbc_btnEditTaps = new GridBagConstraints();
		gbc_btnEditTaps.gridx = 2;
		gbc_btnEditTaps.gridy = 4;
		panelParams.add(btnEditTaps, gbc_btnEditTaps);

		lblSeed = new JLabel("Seed:");
		GridBagConstraints gbc_lblSeed = new GridBagConstraints();
		gbc_lblSeed.anchor = GridBagConstraints.WEST;
		gbc_lblSeed.insets = new Insets(0, 0, 0, 5);
		gbc_lblSeed.gridx = 0;
		gbc_lblSeed.gridy = 5;
		panelParams.add(lblSeed, gbc_lblSeed);

		textFieldSeed = new JTextField();
		textFieldSeed.setFont(new Font("SansSerif", Font.PLAIN, 12));
		textFieldSeed.setEditable(false);
		GridBagConstraints gbc_textFieldSeed = new GridBagConstraints();
		gbc_textFieldSeed.weightx = 1.0;
		gbc_textFieldSeed.insets = new Insets(0, 4, 0, 5);
		gbc_textFieldSeed.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldSeed.gridx = 1;
		gbc_textFieldSeed.gridy = 5;
		panelParams.add(textFieldSeed, gbc_textFieldSeed);
		textFieldSeed.setColumns(16);

		btnEditSeed = new JButton("Edit");
		btnEditSeed.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionEditSeed();
			}
		});
		btnEditSeed.setMargin(new Insets(0, 0, 0, 0));
		GridBagConstraints gbc_btnEditSeed = new GridBagConstraints();
		gbc_btnEditSeed.gridx = 2;
		gbc_btnEditSeed.gridy = 5;
		panelParams.add(btnEditSeed, gbc_btnEditSeed);

		lblSize = new JLabel("Size:");
		GridBagConstraints gbc_lblSize = new GridBagConstraints();
		gbc_lblSize.anchor = GridBagConstraints.WEST;
		gbc_lblSize.insets = new Insets(0, 0, 0, 5);
		gbc_lblSize.gridx = 0;
		gbc_lblSize.gridy = 6;
		panelParams.add(lblSize, gbc_lblSize);

		textFieldLength = new JTextField();
		textFieldLength.setEditable(false);
		GridBagConstraints gbc_textFieldLength = new GridBagConstraints();
		gbc_textFieldLength.insets = new Insets(0, 4, 0, 5);
		gbc_textFieldLength.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldLength.gridx = 1;
		gbc_textFieldLength.gridy = 6;
		panelParams.add(textFieldLength, gbc_textFieldLength);
		textFieldLength.setColumns(10);

		btnEditLength = new JButton("Edit");
		btnEditLength.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionEditLength();
			}
		});
		btnEditLength.setMargin(new Insets(0, 0, 0, 0));
		GridBagConstraints gbc_btnEditLength = new GridBagConstraints();
		gbc_btnEditLength.gridx = 2;
		gbc_btnEditLength.gridy = 6;
		panelParams.add(btnEditLength, gbc_btnEditLength);

		lblInfo = new JLabel("Info:");
		GridBagConstraints gbc_lblInfo = new GridBagConstraints();
		gbc_lblInfo.anchor = GridBagConstraints.WEST;
		gbc_lblInfo.insets = new Insets(0, 0, 0, 5);
		gbc_lblInfo.gridx = 0;
		gbc_lblInfo.gridy = 7;
		panelParams.add(lblInfo, gbc_lblInfo);

		textFieldInfo = new JTextField();
		textFieldInfo.setText("Info");
		textFieldInfo.setEditable(false);
		GridBagConstraints gbc_textFieldInfo = new GridBagConstraints();
		gbc_textFieldInfo.weightx = 1.0;
		gbc_textFieldInfo.insets = new Insets(0, 4, 0, 5);
		gbc_textFieldInfo.fill = GridBagConstraints.BOTH;
		gbc_textFieldInfo.gridx = 1;
		gbc_textFieldInfo.gridy = 7;
		panelParams.add(textFieldInfo, gbc_textFieldInfo);

		// Placeholder text only. refreshStatus replaces it with a status icon and clears the text.
		lblStatus = new JLabel("Icon");
		lblStatus.setToolTipText("Status");
		GridBagConstraints gbc_lblStatus = new GridBagConstraints();
		gbc_lblStatus.gridx = 2;
		gbc_lblStatus.gridy = 7;
		panelParams.add(lblStatus, gbc_lblStatus);

		// Template row: Load, Random, Inc. and Shift, plus the Retry box that lets StatusRefresher
		// repeat the last of the three tap actions after a failed computation.
		panelTemplate = new JPanel();
		GridBagConstraints gbc_panelTemplate = new GridBagConstraints();
		gbc_panelTemplate.insets = new Insets(4, 4, 4, 4);
		gbc_panelTemplate.fill = GridBagConstraints.BOTH;
		gbc_panelTemplate.gridx = 0;
		gbc_panelTemplate.gridy = 0;
		panelOptions.add(panelTemplate, gbc_panelTemplate);
		GridBagLayout gbl_panelTemplate = new GridBagLayout();
		gbl_panelTemplate.columnWidths = new int[] { 0, 0, 0, 0, 0, 0 };
		gbl_panelTemplate.rowHeights = new int[] { 0, 0 };
		gbl_panelTemplate.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		gbl_panelTemplate.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panelTemplate.setLayout(gbl_panelTemplate);

		btnLoadTemplate = new JButton("Load...");
		btnLoadTemplate.setToolTipText("Load template...");
		btnLoadTemplate.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionLoadTemplate();
			}
		});
		btnLoadTemplate.setMargin(new Insets(2, 4, 2, 4));
		GridBagConstraints gbc_btnLoadTemplate = new GridBagConstraints();
		gbc_btnLoadTemplate.insets = new Insets(0, 0, 0, 5);
		gbc_btnLoadTemplate.gridx = 0;
		gbc_btnLoadTemplate.gridy = 0;
		panelTemplate.add(btnLoadTemplate, gbc_btnLoadTemplate);

		btnRandom = new JButton("Random");
		btnRandom.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionRandomTaps();
			}
		});
		btnRandom.setToolTipText("Random Taps");
		btnRandom.setMargin(new Insets(2, 4, 2, 4));
		GridBagConstraints gbc_btnRandom = new GridBagConstraints();
		gbc_btnRandom.insets = new Insets(0, 0, 0, 5);
		gbc_btnRandom.gridx = 1;
		gbc_btnRandom.gridy = 0;
		panelTemplate.add(btnRandom, gbc_btnRandom);

		btnIncrease = new JButton("Inc.");
		btnIncrease.setToolTipText("Increase Taps");
		btnIncrease.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionIncreaseTaps();
			}
		});
		btnIncrease.setMargin(new Insets(2, 4, 2, 4));
		GridBagConstraints gbc_btnIncrease = new GridBagConstraints();
		gbc_btnIncrease.insets = new Insets(0, 0, 0, 5);
		gbc_btnIncrease.gridx = 2;
		gbc_btnIncrease.gridy = 0;
		panelTemplate.add(btnIncrease, gbc_btnIncrease);

		btnShift = new JButton("Shift");
		btnShift.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionShiftTaps();
			}
		});
		btnShift.setToolTipText("Shift Taps");
		btnShift.setMargin(new Insets(2, 4, 2, 4));
		GridBagConstraints gbc_btnShift = new GridBagConstraints();
		gbc_btnShift.insets = new Insets(0, 0, 0, 5);
		gbc_btnShift.gridx = 3;
		gbc_btnShift.gridy = 0;
		panelTemplate.add(btnShift, gbc_btnShift);

		chckbxRetry = new JCheckBox("Retry");
		chckbxRetry.setToolTipText("Retry Taps ?");
		GridBagConstraints gbc_chckbxRetry = new GridBagConstraints();
		gbc_chckbxRetry.insets = new Insets(0, 0, 0, 4);
		gbc_chckbxRetry.gridx = 4;
		gbc_chckbxRetry.gridy = 0;
		panelTemplate.add(chckbxRetry, gbc_chckbxRetry);

		// The Amp 0 and Amp 1 rows each pair a fader with a text field. initTimecodeGeneratorPanel
		// binds each pair to one control.
		panelRadius = new JPanel();
		panelRadius.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null),
						"Timecode Radius",
						TitledBorder.LEADING,
						TitledBorder.TOP,
						null,
						new Color(51, 51, 51)));
		GridBagConstraints gbc_panelRadius = new GridBagConstraints();
		gbc_panelRadius.insets = new Insets(0, 0, 5, 0);
		gbc_panelRadius.fill = GridBagConstraints.BOTH;
		gbc_panelRadius.gridx = 0;
		gbc_panelRadius.gridy = 1;
		panelLeft.add(panelRadius, gbc_panelRadius);
		GridBagLayout gbl_panelRadius = new GridBagLayout();
		gbl_panelRadius.columnWidths = new int[] { 0, 0 };
		gbl_panelRadius.rowHeights = new int[] { 0, 0 };
		gbl_panelRadius.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gbl_panelRadius.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panelRadius.setLayout(gbl_panelRadius);

		panel_7 = new JPanel();
		GridBagConstraints gbc_panel_7 = new GridBagConstraints();
		gbc_panel_7.weightx = 1.0;
		gbc_panel_7.insets = new Insets(4, 4, 4, 4);
		gbc_panel_7.fill = GridBagConstraints.BOTH;
		gbc_panel_7.gridx = 0;
		gbc_panel_7.gridy = 0;
		panelRadius.add(panel_7, gbc_panel_7);
		GridBagLayout gbl_panel_7 = new GridBagLayout();
		gbl_panel_7.columnWidths = new int[] { 0, 0, 0 };
		gbl_panel_7.rowHeights = new int[] { 0, 0, 0 };
		gbl_panel_7.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		gbl_panel_7.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		panel_7.setLayout(gbl_panel_7);

		lblAmp0 = new JLabel("Amp 0:");
		GridBagConstraints gbc_lblAmp0 = new GridBagConstraints();
		gbc_lblAmp0.anchor = GridBagConstraints.WEST;
		gbc_lblAmp0.insets = new Insets(0, 0, 5, 5);
		gbc_lblAmp0.gridx = 0;
		gbc_lblAmp0.gridy = 0;
		panel_7.add(lblAmp0, gbc_lblAmp0);

		panel_3 = new JPanel();
		GridBagConstraints gbc_panel_3 = new GridBagConstraints();
		gbc_panel_3.fill = GridBagConstraints.BOTH;
		gbc_panel_3.weightx = 1.0;
		gbc_panel_3.insets = new Insets(0, 0, 5, 0);
		gbc_panel_3.gridx = 1;
		gbc_panel_3.gridy = 0;
		panel_7.add(panel_3, gbc_panel_3);
		GridBagLayout gbl_panel_3 = new GridBagLayout();
		gbl_panel_3.columnWidths = new int[] { 0, 0, 0 };
		gbl_panel_3.rowHeights = new int[] { 0, 0 };
		gbl_panel_3.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		gbl_panel_3.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panel_3.setLayout(gbl_panel_3);

		faderControlPanelAmp0 = new FaderControlPanel();
		faderControlPanelAmp0.setOrientation(JSlider.HORIZONTAL);
		GridBagConstraints gbc_faderControlPanelAmp0 = new GridBagConstraints();
		gbc_faderControlPanelAmp0.weightx = 1.0;
		gbc_faderControlPanelAmp0.insets = new Insets(0, 0, 0, 5);
		gbc_faderControlPanelAmp0.fill = GridBagConstraints.BOTH;
		gbc_faderControlPanelAmp0.gridx = 0;
		gbc_faderControlPanelAmp0.gridy = 0;
		panel_3.add(faderControlPanelAmp0, gbc_faderControlPanelAmp0);

		textFieldControlPanelAmp0 = new TextFieldControlPanel();
		textFieldControlPanelAmp0.setColumns(8);
		GridBagConstraints gbc_textFieldControlPanelAmp0 = new GridBagConstraints();
		gbc_textFieldControlPanelAmp0.fill = GridBagConstraints.BOTH;
		gbc_textFieldControlPanelAmp0.gridx = 1;
		gbc_textFieldControlPanelAmp0.gridy = 0;
		panel_3.add(textFieldControlPanelAmp0, gbc_textFieldControlPanelAmp0);

		lblAmp1 = new JLabel("Amp 1:");
		GridBagConstraints gbc_lblAmp1 = new GridBagConstraints();
		gbc_lblAmp1.anchor = GridBagConstraints.WEST;
		gbc_lblAmp1.insets = new Insets(0, 0, 0, 5);
		gbc_lblAmp1.gridx = 0;
		gbc_lblAmp1.gridy = 1;
		panel_7.add(lblAmp1, gbc_lblAmp1);

		panel_5 = new JPanel();
		GridBagConstraints gbc_panel_5 = new GridBagConstraints();
		gbc_panel_5.weightx = 1.0;
		gbc_panel_5.fill = GridBagConstraints.BOTH;
		gbc_panel_5.gridx = 1;
		gbc_panel_5.gridy = 1;
		panel_7.add(panel_5, gbc_panel_5);
		GridBagLayout gbl_panel_5 = new GridBagLayout();
		gbl_panel_5.columnWidths = new int[] { 0, 0, 0 };
		gbl_panel_5.rowHeights = new int[] { 0, 0 };
		gbl_panel_5.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		gbl_panel_5.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panel_5.setLayout(gbl_panel_5);

		faderControlPanelAmp1 = new FaderControlPanel();
		faderControlPanelAmp1.setOrientation(JSlider.HORIZONTAL);
		GridBagConstraints gbc_faderControlPanelAmp1 = new GridBagConstraints();
		gbc_faderControlPanelAmp1.weightx = 1.0;
		gbc_faderControlPanelAmp1.insets = new Insets(0, 0, 0, 5);
		gbc_faderControlPanelAmp1.fill = GridBagConstraints.BOTH;
		gbc_faderControlPanelAmp1.gridx = 0;
		gbc_faderControlPanelAmp1.gridy = 0;
		panel_5.add(faderControlPanelAmp1, gbc_faderControlPanelAmp1);

		textFieldControlPanelAmp1 = new TextFieldControlPanel();
		textFieldControlPanelAmp1.setColumns(8);
		GridBagConstraints gbc_textFieldControlPanelAmp1 = new GridBagConstraints();
		gbc_textFieldControlPanelAmp1.fill = GridBagConstraints.BOTH;
		gbc_textFieldControlPanelAmp1.gridx = 1;
		gbc_textFieldControlPanelAmp1.gridy = 0;
		panel_5.add(textFieldControlPanelAmp1, gbc_textFieldControlPanelAmp1);

		// The Angle and Range rows are wired to angleControl and rangeControl in the same way as
		// the amp rows.
		panelTransition = new JPanel();
		panelTransition.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null),
						"Timecode Transition",
						TitledBorder.LEADING,
						TitledBorder.TOP,
						null,
						null));
		GridBagConstraints gbc_panelTransition = new GridBagConstraints();
		gbc_panelTransition.insets = new Insets(0, 0, 5, 0);
		gbc_panelTransition.fill = GridBagConstraints.BOTH;
		gbc_panelTransition.gridx = 0;
		gbc_panelTransition.gridy = 2;
		panelLeft.add(panelTransition, gbc_panelTransition);
		GridBagLayout gbl_panelTransition = new GridBagLayout();
		gbl_panelTransition.columnWidths = new int[] { 0, 0 };
		gbl_panelTransition.rowHeights = new int[] { 0, 0 };
		gbl_panelTransition.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gbl_panelTransition.rowWeights = new double[] { 1.0, Double.MIN_VALUE };
		panelTransition.setLayout(gbl_panelTransition);

		panel_9 = new JPanel();
		GridBagConstraints gbc_panel_9 = new GridBagConstraints();
		gbc_panel_9.weightx = 1.0;
		gbc_panel_9.insets = new Insets(4, 4, 4, 4);
		gbc_panel_9.weighty = 1.0;
		gbc_panel_9.fill = GridBagConstraints.BOTH;
		gbc_panel_9.gridx = 0;
		gbc_panel_9.gridy = 0;
		panelTransition.add(panel_9, gbc_panel_9);
		GridBagLayout gbl_panel_9 = new GridBagLayout();
		gbl_panel_9.columnWidths = new int[] { 0, 0, 0 };
		gbl_panel_9.rowHeights = new int[] { 0, 0, 0 };
		gbl_panel_9.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		gbl_panel_9.rowWeights = new double[] { 1.0, 1.0, Double.MIN_VALUE };
		panel_9.setLayout(gbl_panel_9);

		lblNewLabel = new JLabel("Angle:");
		GridBagConstraints gbc_lblNewLabel = new GridBagConstraints();
		gbc_lblNewLabel.anchor = GridBagConstraints.WEST;
		gbc_lblNewLabel.insets = new Insets(0, 0, 5, 5);
		gbc_lblNewLabel.gridx = 0;
		gbc_lblNewLabel.gridy = 0;
		panel_9.add(lblNewLabel, gbc_lblNewLabel);

		panel_8 = new JPanel();
		GridBagConstraints gbc_panel_8 = new GridBagConstraints();
		gbc_panel_8.weightx = 1.0;
		gbc_panel_8.insets = new Insets(0, 0, 5, 0);
		gbc_panel_8.fill = GridBagConstraints.BOTH;
		gbc_panel_8.gridx = 1;
		gbc_panel_8.gridy = 0;
		panel_9.add(panel_8, gbc_panel_8);
		GridBagLayout gbl_panel_8 = new GridBagLayout();
		gbl_panel_8.columnWidths = new int[] { 0, 0, 0 };
		gbl_panel_8.rowHeights = new int[] { 0, 0 };
		gbl_panel_8.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		gbl_panel_8.rowWeights = new double[] { 1.0, Double.MIN_VALUE };
		panel_8.setLayout(gbl_panel_8);

		faderControlPanelAngle = new FaderControlPanel();
		faderControlPanelAngle.setOrientation(JSlider.HORIZONTAL);
		GridBagConstraints gbc_faderControlPanelAngle = new GridBagConstraints();
		gbc_faderControlPanelAngle.weightx = 1.0;
		gbc_faderControlPanelAngle.insets = new Insets(0, 0, 0, 5);
		gbc_faderControlPanelAngle.fill = GridBagConstraints.BOTH;
		gbc_faderControlPanelAngle.gridx = 0;
		gbc_faderControlPanelAngle.gridy = 0;
		panel_8.add(faderControlPanelAngle, gbc_faderControlPanelAngle);

		textFieldControlPanelAngle = new TextFieldControlPanel();
		textFieldControlPanelAngle.setColumns(8);
		GridBagConstraints gbc_textFieldControlPanelAngle = new GridBagConstraints();
		gbc_textFieldControlPanelAngle.fill = GridBagConstraints.BOTH;
		gbc_textFieldControlPanelAngle.gridx = 1;
		gbc_textFieldControlPanelAngle.gridy = 0;
		panel_8.add(textFieldControlPanelAngle, gbc_textFieldControlPanelAngle);

		lblNewLabel_1 = new JLabel("Range:");
		GridBagConstraints gbc_lblNewLabel_1 = new GridBagConstraints();
		gbc_lblNewLabel_1.insets = new Insets(0, 0, 0, 5);
		gbc_lblNewLabel_1.anchor = GridBagConstraints.WEST;
		gbc_lblNewLabel_1.gridx = 0;
		gbc_lblNewLabel_1.gridy = 1;
		panel_9.add(lblNewLabel_1, gbc_lblNewLabel_1);

		panel_10 = new JPanel();
		GridBagConstraints gbc_panel_10 = new GridBagConstraints();
		gbc_panel_10.weightx = 1.0;
		gbc_panel_10.fill = GridBagConstraints.BOTH;
		gbc_panel_10.gridx = 1;
		gbc_panel_10.gridy = 1;
		panel_9.add(panel_10, gbc_panel_10);
		GridBagLayout gbl_panel_10 = new GridBagLayout();
		gbl_panel_10.columnWidths = new int[] { 0, 0, 0 };
		gbl_panel_10.rowHeights = new int[] { 0, 0 };
		gbl_panel_10.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		gbl_panel_10.rowWeights = new double[] { 1.0, Double.MIN_VALUE };
		panel_10.setLayout(gbl_panel_10);

		faderControlPanelRange = new FaderControlPanel();
		faderControlPanelRange.setOrientation(JSlider.HORIZONTAL);
		GridBagConstraints gbc_faderControlPanelRange = new GridBagConstraints();
		gbc_faderControlPanelRange.weightx = 1.0;
		gbc_faderControlPanelRange.insets = new Insets(0, 0, 0, 5);
		gbc_faderControlPanelRange.fill = GridBagConstraints.BOTH;
		gbc_faderControlPanelRange.gridx = 0;
		gbc_faderControlPanelRange.gridy = 0;
		panel_10.add(faderControlPanelRange, gbc_faderControlPanelRange);

		textFieldControlPanelRange = new TextFieldControlPanel();
		textFieldControlPanelRange.setColumns(8);
		GridBagConstraints gbc_textFieldControlPanelRange = new GridBagConstraints();
		gbc_textFieldControlPanelRange.fill = GridBagConstraints.BOTH;
		gbc_textFieldControlPanelRange.gridx = 1;
		gbc_textFieldControlPanelRange.gridy = 0;
		panel_10.add(textFieldControlPanelRange, gbc_textFieldControlPanelRange);

		// The index spinner, time field, frame spinner, slider and code field all display the
		// single timePos. Each handler sets timePos and then refreshes the other views.
		panelPosition = new JPanel();
		panelPosition.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null),
						"Timecode Position",
						TitledBorder.LEADING,
						TitledBorder.TOP,
						null,
						null));
		GridBagConstraints gbc_panelPosition = new GridBagConstraints();
		gbc_panelPosition.weightx = 1.0;
		gbc_panelPosition.insets = new Insets(0, 0, 5, 0);
		gbc_panelPosition.fill = GridBagConstraints.HORIZONTAL;
		gbc_panelPosition.gridx = 0;
		gbc_panelPosition.gridy = 3;
		panelLeft.add(panelPosition, gbc_panelPosition);
		GridBagLayout gbl_panelPosition = new GridBagLayout();
		gbl_panelPosition.columnWidths = new int[] { 0, 0 };
		gbl_panelPosition.rowHeights = new int[] { 0, 0 };
		gbl_panelPosition.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gbl_panelPosition.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panelPosition.setLayout(gbl_panelPosition);

		panelTimePos = new JPanel();
		GridBagConstraints gbc_panelTimePos = new GridBagConstraints();
		gbc_panelTimePos.weightx = 1.0;
		gbc_panelTimePos.insets = new Insets(4, 4, 4, 4);
		gbc_panelTimePos.fill = GridBagConstraints.BOTH;
		gbc_panelTimePos.gridx = 0;
		gbc_panelTimePos.gridy = 0;
		panelPosition.add(panelTimePos, gbc_panelTimePos);
		GridBagLayout gbl_panelTimePos = new GridBagLayout();
		gbl_panelTimePos.columnWidths = new int[] { 0, 0, 0 };
		gbl_panelTimePos.rowHeights = new int[] { 0, 0, 0, 0, 0, 0, 0 };
		gbl_panelTimePos.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		gbl_panelTimePos.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 1.0, 1.0, Double.MIN_VALUE };
		panelTimePos.setLayout(gbl_panelTimePos);

		lblSlot = new JLabel("Index:");
		GridBagConstraints gbc_lblSlot = new GridBagConstraints();
		gbc_lblSlot.anchor = GridBagConstraints.WEST;
		gbc_lblSlot.insets = new Insets(0, 0, 5, 5);
		gbc_lblSlot.gridx = 0;
		gbc_lblSlot.gridy = 0;
		panelTimePos.add(lblSlot, gbc_lblSlot);
		lblSlot.setToolTipText("Timecode index (slot)");

		panelSlotTime = new JPanel();
		GridBagConstraints gbc_panelSlotTime = new GridBagConstraints();
		gbc_panelSlotTime.insets = new Insets(0, 0, 5, 0);
		gbc_panelSlotTime.fill = GridBagConstraints.BOTH;
		gbc_panelSlotTime.gridx = 1;
		gbc_panelSlotTime.gridy = 0;
		panelTimePos.add(panelSlotTime, gbc_panelSlotTime);
		GridBagLayout gbl_panelSlotTime = new GridBagLayout();
		gbl_panelSlotTime.columnWidths = new int[] { 114, 0, 0, 0 };
		gbl_panelSlotTime.rowHeights = new int[] { 25, 0 };
		gbl_panelSlotTime.columnWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
		gbl_panelSlotTime.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panelSlotTime.setLayout(gbl_panelSlotTime);

		spinnerSlot = new JSpinner();
		spinnerSlot.setToolTipText("Timecode index (slot)");
		GridBagConstraints gbc_spinnerSlot = new GridBagConstraints();
		gbc_spinnerSlot.weightx = 1.0;
		gbc_spinnerSlot.fill = GridBagConstraints.HORIZONTAL;
		gbc_spinnerSlot.insets = new Insets(0, 0, 0, 5);
		gbc_spinnerSlot.gridx = 0;
		gbc_spinnerSlot.gridy = 0;
		panelSlotTime.add(spinnerSlot, gbc_spinnerSlot);
		// Ignored while refreshSlotSpinner replaces the model and value. Without this check, those
		// writes would call back into the handler.
		spinnerSlot.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				if (refreshing)
					return;

				handleSlotSpinnerChanged();
			}
		});

		lblTime = new JLabel("Time:");
		GridBagConstraints gbc_lblTime = new GridBagConstraints();
		gbc_lblTime.anchor = GridBagConstraints.WEST;
		gbc_lblTime.insets = new Insets(0, 0, 0, 5);
		gbc_lblTime.gridx = 1;
		gbc_lblTime.gridy = 0;
		panelSlotTime.add(lblTime, gbc_lblTime);
		lblTime.setToolTipText("Time in millis");

		textFieldTime = new JTextField();
		GridBagConstraints gbc_textFieldTime = new GridBagConstraints();
		gbc_textFieldTime.weightx = 1.0;
		gbc_textFieldTime.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldTime.gridx = 2;
		gbc_textFieldTime.gridy = 0;
		panelSlotTime.add(textFieldTime, gbc_textFieldTime);
		textFieldTime.setToolTipText("Time in millis");
		textFieldTime.setColumns(10);

		lblFrame = new JLabel("Frame:");
		lblFrame.setToolTipText("Frame position");
		GridBagConstraints gbc_lblFrame = new GridBagConstraints();
		gbc_lblFrame.anchor = GridBagConstraints.WEST;
		gbc_lblFrame.insets = new Insets(0, 0, 5, 5);
		gbc_lblFrame.gridx = 0;
		gbc_lblFrame.gridy = 1;
		panelTimePos.add(lblFrame, gbc_lblFrame);

		panel_1 = new JPanel();
		GridBagConstraints gbc_panel_1 = new GridBagConstraints();
		gbc_panel_1.weightx = 1.0;
		gbc_panel_1.insets = new Insets(0, 0, 5, 0);
		gbc_panel_1.fill = GridBagConstraints.BOTH;
		gbc_panel_1.gridx = 1;
		gbc_panel_1.gridy = 1;
		panelTimePos.add(panel_1, gbc_panel_1);
		GridBagLayout gbl_panel_1 = new GridBagLayout();
		gbl_panel_1.columnWidths = new int[] { 107, 27, 0, 0 };
		gbl_panel_1.rowHeights = new int[] { 20, 0 };
		gbl_panel_1.columnWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
		gbl_panel_1.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panel_1.setLayout(gbl_panel_1);

		spinnerFramePos = new JSpinner();
		spinnerFramePos.setToolTipText("Frame position");
		GridBagConstraints gbc_spinnerFramePos = new GridBagConstraints();
		gbc_spinnerFramePos.weightx = 1.0;
		gbc_spinnerFramePos.fill = GridBagConstraints.HORIZONTAL;
		gbc_spinnerFramePos.insets = new Insets(0, 0, 0, 5);
		gbc_spinnerFramePos.gridx = 0;
		gbc_spinnerFramePos.gridy = 0;
		panel_1.add(spinnerFramePos, gbc_spinnerFramePos);
		spinnerFramePos.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				if (refreshing)
					return;

				handleFrameSpinnerChanged();
			}
		});

		lblRate = new JLabel("Rate:");
		GridBagConstraints gbc_lblRate = new GridBagConstraints();
		gbc_lblRate.insets = new Insets(0, 0, 0, 5);
		gbc_lblRate.gridx = 1;
		gbc_lblRate.gridy = 0;
		panel_1.add(lblRate, gbc_lblRate);
		lblRate.setToolTipText("Target sample rate");

		comboBoxTargetRate = new JComboBox();
		GridBagConstraints gbc_comboBoxTargetRate = new GridBagConstraints();
		gbc_comboBoxTargetRate.weightx = 1.0;
		gbc_comboBoxTargetRate.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxTargetRate.gridx = 2;
		gbc_comboBoxTargetRate.gridy = 0;
		panel_1.add(comboBoxTargetRate, gbc_comboBoxTargetRate);
		// There is no refreshing check here. Every item event re-parses the selected rate, and a
		// combo box reports both deselection and selection, so one change can run the handler
		// twice with the same final result.
		comboBoxTargetRate.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				handleTargetFrameRateChanged();
			}
		});
		comboBoxTargetRate.setToolTipText("Target sample rate");

		// Its default range is replaced with 0..1000 in initTimecodeGeneratorPanel.
		sliderSlot = new JSlider();
		GridBagConstraints gbc_sliderSlot = new GridBagConstraints();
		gbc_sliderSlot.weightx = 1.0;
		gbc_sliderSlot.fill = GridBagConstraints.HORIZONTAL;
		gbc_sliderSlot.insets = new Insets(0, 0, 5, 0);
		gbc_sliderSlot.gridx = 1;
		gbc_sliderSlot.gridy = 2;
		panelTimePos.add(sliderSlot, gbc_sliderSlot);
		sliderSlot.setToolTipText("Timecode position");
		sliderSlot.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				if (refreshing)
					return;

				handleSlotSliderChanged();
			}
		});

		lblCode = new JLabel("Code:");
		GridBagConstraints gbc_lblCode = new GridBagConstraints();
		gbc_lblCode.anchor = GridBagConstraints.WEST;
		gbc_lblCode.insets = new Insets(0, 0, 5, 5);
		gbc_lblCode.gridx = 0;
		gbc_lblCode.gridy = 3;
		panelTimePos.add(lblCode, gbc_lblCode);
		lblCode.setToolTipText("Timecode at slot");

		panelTimecode = new JPanel();
		GridBagConstraints gbc_panelTimecode = new GridBagConstraints();
		gbc_panelTimecode.weightx = 1.0;
		gbc_panelTimecode.insets = new Insets(0, 0, 5, 0);
		gbc_panelTimecode.fill = GridBagConstraints.HORIZONTAL;
		gbc_panelTimecode.gridx = 1;
		gbc_panelTimecode.gridy = 3;
		panelTimePos.add(panelTimecode, gbc_panelTimecode);
		GridBagLayout gbl_panelTimecode = new GridBagLayout();
		gbl_panelTimecode.columnWidths = new int[] { 0, 0 };
		gbl_panelTimecode.rowHeights = new int[] { 20, 0 };
		gbl_panelTimecode.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gbl_panelTimecode.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panelTimecode.setLayout(gbl_panelTimecode);

		// Editable. Typing a binary code looks it up in the table and jumps to its slot, while
		// refreshSlotCode writes the code back whenever the position changes elsewhere.
		textFieldTimecode = new JTextField();
		GridBagConstraints gbc_textFieldTimecode = new GridBagConstraints();
		gbc_textFieldTimecode.weightx = 1.0;
		gbc_textFieldTimecode.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldTimecode.gridx = 0;
		gbc_textFieldTimecode.gridy = 0;
		panelTimecode.add(textFieldTimecode, gbc_textFieldTimecode);
		textFieldTimecode.setToolTipText("Timecode at slot");
		textFieldTimecode.setColumns(16);

		panelViewOptions = new JPanel();
		panelViewOptions.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,
						null,
						null),
						"Preview Options",
						TitledBorder.LEADING,
						TitledBorder.TOP,
						null, null));

		GridBagConstraints gbc_panelViewOptions = new GridBagConstraints();
		gbc_panelViewOptions.weightx = 1.0;
		gbc_panelViewOptions.insets = new Insets(0, 0, 5, 0);
		gbc_panelViewOptions.fill = GridBagConstraints.BOTH;
		gbc_panelViewOptions.gridx = 0;
		gbc_panelViewOptions.gridy = 4;
		panelLeft.add(panelViewOptions, gbc_panelViewOptions);
		GridBagLayout gbl_panelViewOptions = new GridBagLayout();
		gbl_panelViewOptions.columnWidths = new int[] { 0, 0 };
		gbl_panelViewOptions.rowHeights = new int[] { 0, 0 };
		gbl_panelViewOptions.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gbl_panelViewOptions.rowWeights = new double[] { 1.0, Double.MIN_VALUE };
		panelViewOptions.setLayout(gbl_panelViewOptions);

		panel_4 = new JPanel();
		GridBagConstraints gbc_panel_4 = new GridBagConstraints();
		gbc_panel_4.insets = new Insets(4, 4, 4, 4);
		gbc_panel_4.weighty = 1.0;
		gbc_panel_4.weightx = 1.0;
		gbc_panel_4.fill = GridBagConstraints.BOTH;
		gbc_panel_4.gridx = 0;
		gbc_panel_4.gridy = 0;
		panelViewOptions.add(panel_4, gbc_panel_4);
		GridBagLayout gbl_panel_4 = new GridBagLayout();
		gbl_panel_4.columnWidths = new int[] { 0, 0, 0 };
		gbl_panel_4.rowHeights = new int[] { 0, 0, 0 };
		gbl_panel_4.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		gbl_panel_4.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		panel_4.setLayout(gbl_panel_4);

		panel_2 = new JPanel();
		GridBagConstraints gbc_panel_2 = new GridBagConstraints();
		gbc_panel_2.insets = new Insets(0, 0, 5, 0);
		gbc_panel_2.weightx = 1.0;
		gbc_panel_2.fill = GridBagConstraints.BOTH;
		gbc_panel_2.gridx = 1;
		gbc_panel_2.gridy = 0;
		panel_4.add(panel_2, gbc_panel_2);
		GridBagLayout gbl_panel_2 = new GridBagLayout();
		gbl_panel_2.columnWidths = new int[] { 0, 0, 0 };
		gbl_panel_2.rowHeights = new int[] { 0, 0 };
		gbl_panel_2.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		gbl_panel_2.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panel_2.setLayout(gbl_panel_2);

		comboBoxPreviewSlots = new JComboBox();
		GridBagConstraints gbc_comboBoxPreviewSlots = new GridBagConstraints();
		gbc_comboBoxPreviewSlots.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxPreviewSlots.weightx = 1.0;
		gbc_comboBoxPreviewSlots.insets = new Insets(0, 0, 0, 5);
		gbc_comboBoxPreviewSlots.gridx = 0;
		gbc_comboBoxPreviewSlots.gridy = 0;
		panel_2.add(comboBoxPreviewSlots, gbc_comboBoxPreviewSlots);
		comboBoxPreviewSlots.setToolTipText("Number of preview slots (waves)");
		// Fires on every item change. The handler re-parses the selection and rebuilds the
		// preview.
		comboBoxPreviewSlots.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				handlePreviewSlotsChanged();
			}
		});
		// Editable, so the user can type any count. handlePreviewSlotsChanged ignores text that
		// does not parse as a number.
		comboBoxPreviewSlots.setEditable(true);

		chckbxProportional = new JCheckBox("Proportional");
		GridBagConstraints gbc_chckbxProportional = new GridBagConstraints();
		gbc_chckbxProportional.gridx = 1;
		gbc_chckbxProportional.gridy = 0;
		panel_2.add(chckbxProportional, gbc_chckbxProportional);
		chckbxProportional.setToolTipText("Proportional display");
		// Starts selected to match the setProportional(true) call on the display in
		// initTimecodeGeneratorPanel.
		chckbxProportional.setSelected(true);
		chckbxProportional.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				handleProportionalChanged();
			}
		});

		lblWaves = new JLabel("Slots:");
		lblWaves.setToolTipText("Number of preview slots (waves)");
		GridBagConstraints gbc_lblWaves = new GridBagConstraints();
		gbc_lblWaves.anchor = GridBagConstraints.WEST;
		gbc_lblWaves.insets = new Insets(0, 0, 5, 5);
		gbc_lblWaves.gridx = 0;
		gbc_lblWaves.gridy = 0;
		panel_4.add(lblWaves, gbc_lblWaves);

		lblAmp = new JLabel("Amp:");
		GridBagConstraints gbc_lblAmp = new GridBagConstraints();
		gbc_lblAmp.insets = new Insets(0, 0, 0, 5);
		gbc_lblAmp.gridx = 0;
		gbc_lblAmp.gridy = 1;
		panel_4.add(lblAmp, gbc_lblAmp);

		panel_6 = new JPanel();
		GridBagConstraints gbc_panel_6 = new GridBagConstraints();
		gbc_panel_6.weightx = 1.0;
		gbc_panel_6.fill = GridBagConstraints.BOTH;
		gbc_panel_6.gridx = 1;
		gbc_panel_6.gridy = 1;
		panel_4.add(panel_6, gbc_panel_6);
		GridBagLayout gbl_panel_6 = new GridBagLayout();
		gbl_panel_6.columnWidths = new int[] { 0, 0, 0 };
		gbl_panel_6.rowHeights = new int[] { 0, 0 };
		gbl_panel_6.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		gbl_panel_6.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panel_6.setLayout(gbl_panel_6);

		faderControlPanelAmp = new FaderControlPanel();
		faderControlPanelAmp.setOrientation(JSlider.HORIZONTAL);
		GridBagConstraints gbc_faderControlPanelAmp = new GridBagConstraints();
		gbc_faderControlPanelAmp.weightx = 1.0;
		gbc_faderControlPanelAmp.insets = new Insets(0, 0, 0, 5);
		gbc_faderControlPanelAmp.fill = GridBagConstraints.BOTH;
		gbc_faderControlPanelAmp.gridx = 0;
		gbc_faderControlPanelAmp.gridy = 0;
		panel_6.add(faderControlPanelAmp, gbc_faderControlPanelAmp);

		textFieldControlPanelAmp = new TextFieldControlPanel();
		textFieldControlPanelAmp.setColumns(8);
		GridBagConstraints gbc_textFieldControlPanelAmp = new GridBagConstraints();
		gbc_textFieldControlPanelAmp.fill = GridBagConstraints.BOTH;
		gbc_textFieldControlPanelAmp.gridx = 1;
		gbc_textFieldControlPanelAmp.gridy = 0;
		panel_6.add(textFieldControlPanelAmp, gbc_textFieldControlPanelAmp);

		panelActions = new JPanel();
		panelActions.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,
						null,
						null),
						"Timecode Generator",
						TitledBorder.LEADING,
						TitledBorder.TOP,
						null,
						new Color(51, 51, 51)));
		GridBagConstraints gbc_panelActions = new GridBagConstraints();
		gbc_panelActions.insets = new Insets(0, 0, 5, 0);
		gbc_panelActions.anchor = GridBagConstraints.NORTH;
		gbc_panelActions.weightx = 1.0;
		gbc_panelActions.fill = GridBagConstraints.HORIZONTAL;
		gbc_panelActions.gridx = 0;
		gbc_panelActions.gridy = 5;
		panelLeft.add(panelActions, gbc_panelActions);
		GridBagLayout gbl_panelActions = new GridBagLayout();
		gbl_panelActions.columnWidths = new int[] { 0, 0 };
		gbl_panelActions.rowHeights = new int[] { 0, 0 };
		gbl_panelActions.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gbl_panelActions.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panelActions.setLayout(gbl_panelActions);

		panelButtons = new JPanel();
		GridBagConstraints gbc_panelButtons = new GridBagConstraints();
		gbc_panelButtons.fill = GridBagConstraints.HORIZONTAL;
		gbc_panelButtons.weightx = 1.0;
		gbc_panelButtons.insets = new Insets(4, 4, 4, 4);
		gbc_panelButtons.gridx = 0;
		gbc_panelButtons.gridy = 0;
		panelActions.add(panelButtons, gbc_panelButtons);
		GridBagLayout gbl_panelButtons = new GridBagLayout();
		gbl_panelButtons.columnWidths = new int[] { 0, 0, 0, 0 };
		gbl_panelButtons.rowHeights = new int[] { 0, 0 };
		gbl_panelButtons.columnWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
		gbl_panelButtons.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panelButtons.setLayout(gbl_panelButtons);

		lblBitDepth = new JLabel("Depth:");
		GridBagConstraints gbc_lblBitDepth = new GridBagConstraints();
		gbc_lblBitDepth.insets = new Insets(0, 0, 0, 5);
		gbc_lblBitDepth.gridx = 0;
		gbc_lblBitDepth.gridy = 0;
		panelButtons.add(lblBitDepth, gbc_lblBitDepth);
		lblBitDepth.setToolTipText("Target bit depth");

		comboBoxTargetBitDepth = new JComboBox();
		GridBagConstraints gbc_comboBoxTargetBitDepth = new GridBagConstraints();
		gbc_comboBoxTargetBitDepth.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxTargetBitDepth.insets = new Insets(0, 0, 0, 5);
		gbc_comboBoxTargetBitDepth.weightx = 1.0;
		gbc_comboBoxTargetBitDepth.gridx = 1;
		gbc_comboBoxTargetBitDepth.gridy = 0;
		panelButtons.add(comboBoxTargetBitDepth, gbc_comboBoxTargetBitDepth);
		comboBoxTargetBitDepth.setToolTipText("Target bit depth");

		btnGenerate = new JButton("Generate...");
		GridBagConstraints gbc_btnGenerate = new GridBagConstraints();
		gbc_btnGenerate.gridx = 2;
		gbc_btnGenerate.gridy = 0;
		panelButtons.add(btnGenerate, gbc_btnGenerate);
		btnGenerate.setIcon(new ImageIcon(
						TimecodeGeneratorPanel.class.
										getResource("/com/peltadex/timecode/debug/icons/timecode_generator_icon16.png")));
		btnGenerate.setMargin(new Insets(2, 4, 2, 4));
		btnGenerate.setToolTipText("Generate timecode audio file...");

		panel_12 = new JPanel();
		panel_12.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null),
						"Timecode Validator",
						TitledBorder.LEADING,
						TitledBorder.TOP,
						null,
						null));
		GridBagConstraints gbc_panel_12 = new GridBagConstraints();
		gbc_panel_12.fill = GridBagConstraints.BOTH;
		gbc_panel_12.gridx = 0;
		gbc_panel_12.gridy = 6;
		panelLeft.add(panel_12, gbc_panel_12);
		GridBagLayout gbl_panel_12 = new GridBagLayout();
		gbl_panel_12.columnWidths = new int[] { 0, 0 };
		gbl_panel_12.rowHeights = new int[] { 0, 0 };
		gbl_panel_12.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gbl_panel_12.rowWeights = new double[] { 1.0, Double.MIN_VALUE };
		panel_12.setLayout(gbl_panel_12);

		panel_13 = new JPanel();
		GridBagConstraints gbc_panel_13 = new GridBagConstraints();
		gbc_panel_13.insets = new Insets(4, 4, 4, 4);
		gbc_panel_13.weightx = 1.0;
		gbc_panel_13.fill = GridBagConstraints.BOTH;
		gbc_panel_13.gridx = 0;
		gbc_panel_13.gridy = 0;
		panel_12.add(panel_13, gbc_panel_13);
		GridBagLayout gbl_panel_13 = new GridBagLayout();
		gbl_panel_13.columnWidths = new int[] { 0, 0 };
		gbl_panel_13.rowHeights = new int[] { 0, 0 };
		gbl_panel_13.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gbl_panel_13.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panel_13.setLayout(gbl_panel_13);

		btnValidate = new JButton("Validate...");
		btnValidate.setToolTipText("Validate audio file against timecode...");
		btnValidate.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionValidate();
			}
		});
		btnValidate.setMargin(new Insets(2, 4, 2, 4));
		btnValidate.setIcon(new ImageIcon(TimecodeGeneratorPanel.class.getResource("/com/peltadex/timecode/debug/icons/timecode_validator_icon16.png")));
		GridBagConstraints gbc_btnValidate = new GridBagConstraints();
		gbc_btnValidate.anchor = GridBagConstraints.EAST;
		gbc_btnValidate.weightx = 1.0;
		gbc_btnValidate.gridx = 0;
		gbc_btnValidate.gridy = 0;
		panel_13.add(btnValidate, gbc_btnValidate);
		btnGenerate.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionGenerate();
			}
		});

		panelDisplay = new JPanel();
		panelDisplay.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null),
						"Timecode Preview",
						TitledBorder.LEADING,
						TitledBorder.TOP,
						null,
						null));
		GridBagConstraints gbc_panelDisplay = new GridBagConstraints();
		gbc_panelDisplay.insets = new Insets(4, 4, 4, 4);
		gbc_panelDisplay.weighty = 1.0;
		gbc_panelDisplay.weightx = 1.0;
		gbc_panelDisplay.fill = GridBagConstraints.BOTH;
		gbc_panelDisplay.gridx = 1;
		gbc_panelDisplay.gridy = 0;
		add(panelDisplay, gbc_panelDisplay);
		GridBagLayout gbl_panelDisplay = new GridBagLayout();
		gbl_panelDisplay.columnWidths = new int[] { 0, 0 };
		gbl_panelDisplay.rowHeights = new int[] { 0, 0 };
		gbl_panelDisplay.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gbl_panelDisplay.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panelDisplay.setLayout(gbl_panelDisplay);

		// The 201x201 preferred size is temporary. initTimecodeGeneratorPanel later resizes the
		// display so the preview group matches the left column's height.
		timecodeMonitorDisplay = new TimecodeMonitorDisplay();
		timecodeMonitorDisplay.setPreferredSize(new Dimension(201, 201));
		GridBagConstraints gbc_timecodeMonitorDisplay = new GridBagConstraints();
		gbc_timecodeMonitorDisplay.insets = new Insets(4, 4, 4, 4);
		gbc_timecodeMonitorDisplay.fill = GridBagConstraints.BOTH;
		gbc_timecodeMonitorDisplay.weighty = 1.0;
		gbc_timecodeMonitorDisplay.weightx = 1.0;
		gbc_timecodeMonitorDisplay.gridx = 0;
		gbc_timecodeMonitorDisplay.gridy = 0;
		panelDisplay.add(timecodeMonitorDisplay, gbc_timecodeMonitorDisplay);

		// Performs the wiring that needs every widget to exist first: listeners, combo contents,
		// control bindings and final sizing.
		initTimecodeGeneratorPanel();
	}

	/**
	 * Second construction stage, run once from the constructor. The order of steps matters because
	 * selecting combo items and setting controls fires listeners that call refreshPreview, which
	 * reads fields initialised here.
	 */
	protected void initTimecodeGeneratorPanel()
	{
		// Taken from a standard widget, so valid input in the time and code fields shows in the
		// look and feel's normal text colour.
		statusColorNormal = spinnerSlot.getForeground();

		statusIconWait = Tools.getIcon(getClass(), "/com/peltadex/timecode/debug/icons/timecode_status_wait.gif");
		statusIconOkay = Tools.getIcon(getClass(), "/com/peltadex/timecode/debug/icons/timecode_status_okay.gif");
		statusIconWarn = Tools.getIcon(getClass(), "/com/peltadex/timecode/debug/icons/timecode_status_warn.gif");
		statusIconError = Tools.getIcon(getClass(), "/com/peltadex/timecode/debug/icons/timecode_status_error.gif");

		// Name edits go straight into the options through apply(). Nothing else is refreshed,
		// because the name is read only when generating or building a definition.
		DocumentListener docHandlerName = new DocumentListener()
		{
			public void removeUpdate(DocumentEvent e)
			{
				fire(e);
			}

			public void insertUpdate(DocumentEvent e)
			{
				fire(e);
			}

			public void changedUpdate(DocumentEvent e)
			{
				fire(e);
			}

			protected void fire(DocumentEvent e)
			{
				if (refreshing)
					return;

				apply();
			}
		};
		textFieldName.getDocument().addDocumentListener(docHandlerName);

		// A frequency edit changes slot duration, so the length text, time field, status and
		// preview are all refreshed. refreshStatus(false) reports on the existing table without
		// starting a new computation.
		DocumentListener docHandlerRate = new DocumentListener()
		{
			public void removeUpdate(DocumentEvent e)
			{
				fire(e);
			}

			public void insertUpdate(DocumentEvent e)
			{
				fire(e);
			}

			public void changedUpdate(DocumentEvent e)
			{
				fire(e);
			}

			protected void fire(DocumentEvent e)
			{
				if (refreshing)
					return;

				apply();
				refreshLength();
				refreshSlotTime();
				refreshStatus(false);
				refreshPreview();
			}
		};
		textFieldResolution.getDocument().addDocumentListener(docHandlerRate);

		// The slider works in thousandths of the timecode length regardless of how many slots
		// there are. handleSlotSliderChanged and refreshSlotSlider convert between the two.
		sliderSlot.setMinimum(0);
		sliderSlot.setMaximum(1000);
		sliderSlot.setValue(0);

		// Time edits are parsed on each keystroke. Unparsable text colours the field as an error
		// instead of moving the position.
		DocumentListener docHandlerTime = new DocumentListener()
		{
			public void removeUpdate(DocumentEvent e)
			{
				fire(e);
			}

			public void insertUpdate(DocumentEvent e)
			{
				fire(e);
			}

			public void changedUpdate(DocumentEvent e)
			{
				fire(e);
			}

			protected void fire(DocumentEvent e)
			{
				if (refreshing)
					return;

				handleSlotTimeChanged();
			}
		};
		textFieldTime.getDocument().addDocumentListener(docHandlerTime);

		// Each keystroke in the code field tries to look up the typed code and move to its slot.
		DocumentListener docHandlerCode = new DocumentListener()
		{
			public void removeUpdate(DocumentEvent e)
			{
				fire(e);
			}

			public void insertUpdate(DocumentEvent e)
			{
				fire(e);
			}

			public void changedUpdate(DocumentEvent e)
			{
				fire(e);
			}

			protected void fire(DocumentEvent e)
			{
				if (refreshing)
					return;

				handleSlotCodeChanged();
			}
		};
		textFieldTimecode.getDocument().addDocumentListener(docHandlerCode);

		// Preview choices mix Double fractions and Integer counts. Only their string forms are
		// parsed, so both types behave alike.
		comboBoxPreviewSlots.removeAllItems();
		comboBoxPreviewSlots.addItem(new Double(0.25d));
		comboBoxPreviewSlots.addItem(new Double(0.5d));
		comboBoxPreviewSlots.addItem(new Double(0.75d));
		comboBoxPreviewSlots.addItem(new Integer(1));
		comboBoxPreviewSlots.addItem(new Integer(2));
		comboBoxPreviewSlots.addItem(new Integer(5));
		comboBoxPreviewSlots.addItem(new Integer(10));
		comboBoxPreviewSlots.addItem(new Integer(20));
		comboBoxPreviewSlots.addItem(new Integer(50));
		comboBoxPreviewSlots.addItem(new Integer(100));

		comboBoxTargetBitDepth.removeAllItems();
		comboBoxTargetBitDepth.addItem(BIT_DEPTH_SIGNED_16);
		comboBoxTargetBitDepth.addItem(BIT_DEPTH_SIGNED_24);
		comboBoxTargetBitDepth.addItem(BIT_DEPTH_SIGNED_32);
		comboBoxTargetBitDepth.addItem(BIT_DEPTH_FLOAT_32);
		comboBoxTargetBitDepth.addItem(BIT_DEPTH_FLOAT_64);
		// Selecting by the shared constant matches the item added above through equals().
		comboBoxTargetBitDepth.setSelectedItem(DEFAULT_AUDIO_BIT_DEPTH);

		// Builds the rate strings and finds the default's index. For example, 96000.0f becomes
		// "96000" at index 3. Adding the first item to the empty box selects it and fires the rate
		// listener, so setSelectedIndex below is what finally installs the default.
		float sampleRate = DEFAULT_AUDIO_FRAME_RATE;
		int selSampleRateIndex = -1;
		comboBoxTargetRate.removeAllItems();
		for (int i = 0; i < COMMON_AUDIO_FRAME_RATES.length; i++)
		{
			if (sampleRate == COMMON_AUDIO_FRAME_RATES[i])
			{
				selSampleRateIndex = i;
			}

			String sRate = Float.toString(COMMON_AUDIO_FRAME_RATES[i]);
			if (sRate.endsWith(".0"))
				sRate = sRate.substring(0, sRate.length() - 2);

			comboBoxTargetRate.addItem(sRate);
		}

		if (selSampleRateIndex < 0)
		{
			selSampleRateIndex = comboBoxTargetRate.getItemCount();
			comboBoxTargetRate.addItem(Float.toString(sampleRate));
		}

		comboBoxTargetRate.setSelectedIndex(selSampleRateIndex);

		// Proportional display matches the Proportional checkbox's initial selected state.
		timecodeMonitorDisplay.setProportional(true);
		timecodeMonitorDisplay.setGridEnabled(true);
		timecodeMonitorDisplay.setColors(TimecodeMonitorPanel.getPixelColors());
		timecodeMonitorDisplay.setScale(1.0d);

		setPreviewBackground(previewBackground);

		// Double 10.0 does not equal the Integer 10 item, but the editable box accepts it as a
		// typed value. setPreviewSlots then stores 10 and builds the first preview.
		comboBoxPreviewSlots.setSelectedItem(new Double(DEFAULT_PREVIEW_SLOTS));
		setPreviewSlots(DEFAULT_PREVIEW_SLOTS);

		// Sets the default level before binding, so both amp widgets start at 0.5. No options
		// exist yet, so applyDouble returns without storing the value if it runs.
		ampControl.setDouble(DEFAULT_AUDIO_AMP);

		textFieldControlPanelAmp.setControl(ampControl);
		faderControlPanelAmp.setControl(ampControl);

		textFieldControlPanelAmp0.setControl(amp0Control);
		faderControlPanelAmp0.setControl(amp0Control);

		textFieldControlPanelAmp1.setControl(amp1Control);
		faderControlPanelAmp1.setControl(amp1Control);

		textFieldControlPanelAngle.setControl(angleControl);
		faderControlPanelAngle.setControl(angleControl);

		textFieldControlPanelRange.setControl(rangeControl);
		faderControlPanelRange.setControl(rangeControl);

		// Sizes the preview to the left column's height. The display is first shrunk to 0x0 to
		// measure the group's border and inset overhead, then given the column height minus that
		// overhead in each direction. For example, a 700-pixel column with a 30x40 overhead yields
		// a 670x660 display.
		Dimension prefDim = panelLeft.getPreferredSize();
		int prefSize = prefDim.height;

		timecodeMonitorDisplay.setPreferredSize(new Dimension(0, 0));
		Dimension prefDisp = panelDisplay.getPreferredSize();

		timecodeMonitorDisplay.setPreferredSize(new Dimension(prefSize - prefDisp.width, prefSize - prefDisp.height));

		panelDisplay.validate();
	}

	protected JCheckBox getChckbxSwitchPrimary()
	{
		return chckbxSwitchPrimary;
	}

	protected JCheckBox getChckbxSwitchPolarity()
	{
		return chckbxSwitchPolarity;
	}

	protected JCheckBox getChckbxSwitchPhase()
	{
		return chckbxSwitchPhase;
	}

	protected JTextField getTextFieldResolution()
	{
		return textFieldResolution;
	}

	/**
	 * Timecode options...
	 */
	public TimecodeGeneratorOptions getOptions()
	{
		// Null until setOptions is called. The methods here check for null before reading it.
		return options;
	}

	/**
	 * Set timecode options.
	 */
	public void setOptions(TimecodeGeneratorOptions options)
	{
		// The object is edited in place by the widgets afterwards. refresh() loads it into the
		// widgets and starts a table computation.
		this.options = options;

		// Refresh...
		refresh();
	}

	/**
	 * Refresh...
	 */
	protected void refresh()
	{
		// The widget writes below would fire listeners that call apply() or set amplitudes. The
		// refreshing flag suppresses them, so half-loaded widget values are not written back into
		// the options.
		try
		{
			refreshing = true;

			// Values shown when there are no options: an empty name, zero resolution and bits, amp
			// 0.5, angle 0 and range 360.
			String name = null;
			int resolution = 0;
			boolean switchPrimary = false;
			boolean switchPolarity = false;
			boolean switchPhase = false;
			int bits = 0;
			double amp0 = 0.0d;
			double amp1 = 0.0d;
			double amp = DEFAULT_AUDIO_AMP;
			double angle = 0.0d;
			double range = 360.0d;

			TimecodeGeneratorOptions opts = getOptions();
			if (opts != null)
			{
				name = opts.getName();

				resolution = opts.getResolution();
				switchPrimary = opts.isSwitchPrimary();
				switchPolarity = opts.isSwitchPolarity();
				switchPhase = opts.isSwitchPhase();

				bits = opts.getBits();

				amp = opts.getAmp();
				amp0 = opts.getAmp0();
				amp1 = opts.getAmp1();

				angle = opts.getAngle();
				range = opts.getRange();
			}

			if (name == null)
				name = "";
			textFieldName.setText(name);

			textFieldResolution.setText(Integer.toString(resolution));
			chckbxSwitchPrimary.setSelected(switchPrimary);
			chckbxSwitchPolarity.setSelected(switchPolarity);
			chckbxSwitchPhase.setSelected(switchPhase);
			textFieldBits.setText(Integer.toString(bits));

			amp0Control.setDouble(amp0);
			amp1Control.setDouble(amp1);

			ampControl.setDouble(amp);

			angleControl.setDouble(angle);

			rangeControl.setDouble(range);

		} finally
		{
			refreshing = false;
		}

		// These run after refreshing is cleared because they manage the flag themselves or need no
		// suppression. refreshStatus(true) comes last; it may start a computation that clears the
		// table and leaves the preview empty until the result arrives.
		refreshTaps();
		refreshSeed();
		refreshLength();

		refreshPreview();

		refreshStatus(true);
	}

	/**
	 * Refresh taps...
	 */
	protected void refreshTaps()
	{
		// Formats the taps as binary at the current bit width. With no options both values are 0,
		// and a null or empty result falls back to N/A.
		int bits = 0;
		int taps = 0;

		TimecodeGeneratorOptions opts = getOptions();
		if (opts != null)
		{
			bits = opts.getBits();
			taps = opts.getTaps();
		}

		String s = DecHexBinPanel.formatBinary(taps, bits);
		if (s == null || s.length() < 1)
			s = NA_STRING;

		textFieldTaps.setText(s);
		// Moving the caret to 0 keeps the leftmost, most significant digits visible in a narrow
		// field.
		textFieldTaps.setCaretPosition(0);
	}

	/**
	 * Refresh seed...
	 */
	protected void refreshSeed()
	{
		// Same as refreshTaps, but for the seed.
		int bits = 0;
		int seed = 0;

		TimecodeGeneratorOptions opts = getOptions();
		if (opts != null)
		{
			bits = opts.getBits();
			seed = opts.getSeed();
		}

		String s = DecHexBinPanel.formatBinary(seed, bits);
		if (s == null || s.length() < 1)
			s = "N/A";

		textFieldSeed.setText(s);
		textFieldSeed.setCaretPosition(0);
	}

	/**
	 * Refresh length...
	 */
	protected void refreshLength()
	{
		// Shows the length in slots, plus its duration when the rate is positive. For example,
		// 131071 slots at 1000 Hz is 131.071 s, which is 2 minutes and 11.071 s; the seconds are
		// rounded to two decimals, giving "131071 slots (2 min. 11.07 sec.)". Without options, the
		// rate stays -1 and only "0 slots" is shown.
		double rate = -1.0d;
		long length = 0;

		TimecodeGeneratorOptions opts = getOptions();
		if (opts != null)
		{
			rate = opts.getResolution();
			length = opts.getLength();
		}

		String s = Long.toString(length) + " slots";
		if (rate > 0.0d)
		{
			double secs = length / rate;
			long mins = ((long) secs) / 60;

			s += " ("
							+ Long.toString(mins) + " min. "
							+ Math.round((secs % 60.0d) * 100.0d) / 100.0d + " sec."
							+ ")";
		}

		textFieldLength.setText(s);
		textFieldLength.setCaretPosition(0);
	}

	/**
	 * Refresh status...
	 */
	protected void refreshStatus(boolean recompute)
	{
		// Builds one status line, colour and icon. Errors take precedence over warnings, warnings
		// over waiting, and waiting over okay. With recompute true and valid bits and length, it
		// starts a computation instead of judging the stored result.
		StringBuffer statusText = new StringBuffer();

		// Starts from the shared computing flag, so a computation that is still running shows as
		// waiting even when recompute is false.
		boolean waiting = computing;

		int errorCount = 0;
		int warnCount = 0;

		try
		{
			// Check chip length (bit count)...
			TimecodeGeneratorOptions opts = getOptions();
			if (opts != null)
			{
				int bits = opts.getBits();
				if (bits > 0)
				{
					// Bit counts above MAX_BITS are rejected before any shifting.
					if (bits <= MAX_BITS)
					{
						int length = opts.getLength();
						// The length must fit in the bit count. For example, 16 bits gives
						// overLength 65536, so lengths up to 65535 pass and anything larger is an
						// error.
						long overLength = ((long) 1) << bits;
						if (length < overLength)
						{
							if (recompute)
							{
								computeTimecodeAsync();

								refreshPreview();

								// Indicate waiting...
								waiting = true;
							} else
							{
								// lfsrMessage holds the last failure message. When it is null and
								// a table exists, the seed must be found in the table, and a
								// lookup result of -1 marks it invalid. When there is no table and
								// no message, the status stays empty with the okay icon.
								String errMsg = lfsrMessage;
								if (errMsg == null)
								{
									LfsrTable table = lfsrTable;
									if (table != null)
									{
										int seed = opts.getSeed();

										int seedIndex = table.lookup(seed);
										if (seedIndex == -1)
										{
											errorCount++;
											statusText.append("Seed is not valid!");
										} else
										{
											statusText.append("Valid");
										}
									}
								} else
								{
									errorCount++;
									statusText.append(errMsg);
								}
							}
						} else
						{
							errorCount++;
							statusText.append("Invalid length: " + length + " >= " + overLength + " (" + bits + " bits)");
						}
					} else
					{
						errorCount++;
						statusText.append("Invalid number of bits: " + bits + " > " + MAX_BITS);
					}
				} else
				{
					// Zero bits means no table is built. The warning is skipped while waiting so
					// that the waiting message shows instead.
					if (!waiting)
					{
						warnCount++;
						statusText.append("No timecode bits (relative only)");
					}
				}
			}
		} catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		Color statusColor;
		Icon statusIcon;

		if (errorCount > 0)
		{
			statusColor = statusColorError;
			statusIcon = statusIconError;
		} else if (warnCount > 0)
		{
			statusColor = statusColorWarn;
			statusIcon = statusIconWarn;
		} else if (waiting)
		{
			statusColor = statusColorWait;
			statusIcon = statusIconWait;
			statusText.append("Computing, please wait...");

			// retryCounter is nonzero only while a retry chain is running, because a success
			// resets it.
			long retry = retryCounter;
			if (retry > 0)
			{
				statusText.append(" (Retry #" + retry + ")");
			}
		} else
		{
			statusColor = statusColorOkay;
			statusIcon = statusIconOkay;
		}

		textFieldInfo.setForeground(statusColor);
		textFieldInfo.setText(statusText.toString());
		textFieldInfo.setCaretPosition(0);

		lblStatus.setIcon(statusIcon);
		lblStatus.setText("");
	}

	/**
	 * Apply name, resolution and switches...
	 */
	protected void apply()
	{
		// Copies the name, resolution and three switches from the widgets into the options. Bits,
		// taps, seed and length are left alone because they are edited only through dialogs.
		try
		{
			TimecodeGeneratorOptions opts = getOptions();
			if (opts == null)
				return;

			String name = textFieldName.getText().trim();
			opts.setName(name);

			// Unparsable frequency text is stored as -1. The slot, length, producer and generation
			// code all require a resolution of at least 1 and treat -1 as unusable.
			int resolution = -1;
			String s = textFieldResolution.getText();
			try
			{
				resolution = Integer.parseInt(s.trim());
			} catch (NumberFormatException e)
			{
			}

			opts.setResolution(resolution);

			opts.setSwitchPrimary(chckbxSwitchPrimary.isSelected());
			opts.setSwitchPolarity(chckbxSwitchPolarity.isSelected());
			opts.setSwitchPhase(chckbxSwitchPhase.isSelected());

		} catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	protected JSlider getSliderSlot()
	{
		return sliderSlot;
	}

	protected JTextField getTextFieldTime()
	{
		return textFieldTime;
	}

	protected JTextField getTextFieldTimecode()
	{
		return textFieldTimecode;
	}

	protected JTextField getTextFieldLength()
	{
		return textFieldLength;
	}

	protected void actionEditBits()
	{
		// Asks for a bit count, then sets the length to the maximum for it, 2^bits - 1 capped at
		// Integer.MAX_VALUE. For example, 20 bits gives a length of 1048575. Cancelling the dialog
		// returns null and changes nothing.
		try
		{
			TimecodeGeneratorOptions opts = getOptions();
			if (opts == null)
				return;

			int bits = opts.getBits();

			String message = "Timecode Bits";
			Object initialSelectionValue = new Integer(bits);
			String result = JOptionPane.showInputDialog(this,
							message,
							initialSelectionValue);
			if (result == null)
				return;

			// Non-numeric input throws NumberFormatException before anything is stored. The
			// exception is logged and the options stay unchanged.
			int value = Integer.parseInt(result.trim());

			long len = ((long) 1 << value) - 1;
			int length = (int) Math.min(len, Integer.MAX_VALUE);
			opts.setBits(value);
			opts.setLength(length);

			refresh();
		} catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Edits the taps in a DecHexBinPanel set to the current bit width. OK stores the value
	 * truncated to int, and refresh() recomputes the table.
	 */
	protected void actionEditTaps()
	{
		try
		{
			TimecodeGeneratorOptions opts = getOptions();
			if (opts == null)
				return;

			int bits = opts.getBits();
			long value = opts.getTaps();

			DecHexBinPanel panel = new DecHexBinPanel();
			panel.setBits(bits);
			panel.setValue(value);

			String title = "Timecode Taps";
			int optionType = JOptionPane.OK_CANCEL_OPTION;
			int messageType = JOptionPane.PLAIN_MESSAGE;
			int rc = JOptionPane.showConfirmDialog(this,
							panel,
							title,
							optionType,
							messageType);
			// Cancel or closing the dialog leaves the options unchanged.
			if (rc != JOptionPane.OK_OPTION)
				return;

			int taps = (int) panel.getValue();
			opts.setTaps(taps);

			refresh();
		} catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Edits the seed the same way. refreshStatus later reports an error if the seed is not found
	 * in the new table.
	 */
	protected void actionEditSeed()
	{
		try
		{
			TimecodeGeneratorOptions opts = getOptions();
			if (opts == null)
				return;

			int bits = opts.getBits();
			long value = opts.getSeed();

			DecHexBinPanel panel = new DecHexBinPanel();
			panel.setBits(bits);
			panel.setValue(value);

			String title = "Timecode Seed";
			int optionType = JOptionPane.OK_CANCEL_OPTION;
			int messageType = JOptionPane.PLAIN_MESSAGE;
			int rc = JOptionPane.showConfirmDialog(this,
							panel,
							title,
							optionType,
							messageType);
			if (rc != JOptionPane.OK_OPTION)
				return;

			int seed = (int) panel.getValue();
			opts.setSeed(seed);

			refresh();
		} catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Edits the length at the same bit width. After refresh(), values of 2^bits or more are
	 * flagged as invalid instead of being computed.
	 */
	protected void actionEditLength()
	{
		try
		{
			TimecodeGeneratorOptions opts = getOptions();
			if (opts == null)
				return;

			int bits = opts.getBits();
			long value = opts.getLength();

			DecHexBinPanel panel = new DecHexBinPanel();
			panel.setBits(bits);
			panel.setValue(value);

			String title = "Timecode Length";
			int optionType = JOptionPane.OK_CANCEL_OPTION;
			int messageType = JOptionPane.PLAIN_MESSAGE;
			int rc = JOptionPane.showConfirmDialog(this,
							panel,
							title,
							optionType,
							messageType);
			if (rc != JOptionPane.OK_OPTION)
				return;

			int length = (int) panel.getValue();
			opts.setLength(length);

			refresh();
		} catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Lists only formats whose definition has at least one bit, and preselects the first of them.
	 * The options are then replaced with a new TimecodeGeneratorOptions built from the chosen
	 * definition.
	 */
	protected void actionLoadTemplate()
	{
		try
		{
			LfsrTimecodeFormat[] formats = getTimecodeFormats();
			int num = formats == null ? 0 : formats.length;

			List formatList = new LinkedList();

			Object initialSelectionValue = null;

			for (int i = 0; i < num; i++)
			{
				LfsrTimecodeFormat format = formats[i];
				if (format == null)
					continue;

				LfsrTimecodeDefinition def = format.getDefinition();
				if (def == null || def.getBits() <= 0)
					continue;

				formatList.add(format);
				if (initialSelectionValue == null)
				{
					initialSelectionValue = format;
				}
			}

			Object[] selectionValues = formatList.toArray();

			String title = "Load Timecode Template";
			Object message = "Timecode Format:";
			int messageType = JOptionPane.PLAIN_MESSAGE;
			Icon icon = null;

			Object value = JOptionPane.showInputDialog(this,
							message,
							title,
							messageType,
							icon,
							selectionValues,
							initialSelectionValue);
			LfsrTimecodeFormat format = null;
			// Cancelling the dialog yields null. A null or non-format result ends the action
			// without touching the options.
			if (value != null && value instanceof LfsrTimecodeFormat)
				format = (LfsrTimecodeFormat) value;

			if (format == null)
				return;

			LfsrTimecodeDefinition def = format.getDefinition();
			if (def == null)
				return;

			TimecodeGeneratorOptions opts = new TimecodeGeneratorOptions(def);
			setOptions(opts);

		} catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	protected JLabel getLblStatus()
	{
		return lblStatus;
	}

	public Icon getStatusIconOkay()
	{
		return statusIconOkay;
	}

	public void setStatusIconOkay(Icon statusIconOkay)
	{
		this.statusIconOkay = statusIconOkay;
	}

	public Icon getStatusIconWarn()
	{
		return statusIconWarn;
	}

	public void setStatusIconWarn(Icon statusIconWarn)
	{
		this.statusIconWarn = statusIconWarn;
	}

	public Icon getStatusIconError()
	{
		return statusIconError;
	}

	public void setStatusIconError(Icon statusIconError)
	{
		this.statusIconError = statusIconError;
	}

	public Icon getStatusIconWait()
	{
		return statusIconWait;
	}

	public void setStatusIconWait(Icon statusIconWait)
	{
		this.statusIconWait = statusIconWait;
	}

	public boolean isComputing()
	{
		return computing;
	}

	protected void setComputing(boolean computing)
	{
		this.computing = computing;
	}

	/**
	 * Synchronized so that bumping the id and clearing the result cannot interleave with a
	 * worker's publishing step. A new id makes any run still in progress discard its result when
	 * it finishes.
	 */
	protected synchronized void computeTimecodeAsync()
	{
		// Indicate busy...
		computing = true;

		computingId++;

		// Reset table (invalidate)...
		lfsrTable = null;
		// Clearing the table and message makes the status, the code field and validation treat the
		// result as unavailable until the new run publishes one.
		lfsrMessage = null;

		// Each request gets its own thread. Older threads are not stopped; their results are
		// simply ignored.
		Thread thread = new Thread(timecodeComputer);
		thread.setName("TimecodeComputer");
		thread.start();
	}

	/**
	 * Runs on a worker thread. The id is captured under the lock at the start and compared under
	 * the lock at the end. The table is built in between without holding the lock, so a slow build
	 * does not block computeTimecodeAsync on the event thread.
	 */
	protected void computeTimecode()
	{
		int id = -1;

		LfsrTimecodeDefinition def = null;
		LfsrTable table = null;
		Throwable error = null;

		try
		{
			synchronized (this)
			{
				// Counter...
				id = computingId;
			}

			try
			{
				if (logger.isLoggable(Level.FINE))
				{
					logger.fine("computeTimecode: #" + id);
				}

				// Check successful start conditions...
				TimecodeGeneratorOptions opts = getOptions();
				// With no options or zero bits, the definition, table and error all stay null. The
				// run still counts as a success, so it clears the retry state and publishes a null
				// table.
				if (opts != null)
				{
					int bits = opts.getBits();
					if (bits > 0)
					{
						boolean test = true;

						// Create LFSR definition...
						def = opts.createLfsrTimecodeDefinition();

						// Create LFSR table...
						table = new LfsrTable(def, test);
					}
				}
			} catch (IllegalArgumentException e)
			{
				// The error's message becomes lfsrMessage, which refreshStatus shows as the error
				// text. IllegalArgumentException is logged briefly without its stack trace, and
				// other exceptions are logged with it.
				error = e;

				logger.info("Timecode failed: " + e.getMessage());
			} catch (Exception e)
			{
				error = e;

				logger.log(Level.INFO, e.getMessage(), e);
			}
		} finally
		{
			synchronized (this)
			{
				if (logger.isLoggable(Level.FINE))
				{
					logger.fine("computeTimecode: #" + id + " (done)");
				}

				// Only the run holding the newest id publishes. A stale run leaves the fields, the
				// computing flag and the retry state to the newer run.
				if (id == computingId)
				{
					String message = null;
					if (error != null)
					{
						message = error.getMessage();
					}

					lfsrDefinition = def;
					lfsrTable = table;
					lfsrMessage = message;

					// Indicate idle...
					computing = false;

					// Retry state is cleared only on success, so StatusRefresher can try another
					// taps value after a failure.
					if (error == null)
					{
						retryMode = RETRY_MODE_NONE;
						retryCounter = 0;
					}

					// Refresh status...
					SwingUtilities.invokeLater(statusRefresher);
				}
			}
		}
	}

	/**
	 * Accepts indices from 0 to length-1. Out-of-range or non-numeric values are ignored and
	 * timePos does not move.
	 */
	protected void handleSlotSpinnerChanged()
	{
		int index = Integer.MIN_VALUE;

		Object value = spinnerSlot.getValue();
		if (value != null && value instanceof Number)
		{
			Number num = (Number) value;
			int val = num.intValue();
			if (val >= 0)
			{
				index = val;
			}
		}

		TimecodeGeneratorOptions opts = getOptions();
		if (opts != null)
		{
			int length = opts.getLength();
			if (index < 0)
			{
			} else if (index >= length)
			{
			} else
			{
				// Sets timePos from the index, then refreshes every view except this spinner.
				// updatePreview refills the buffers without rebuilding the monitor.
				setSlotPos(index);

				refreshFrameSpinner();
				refreshSlotSlider();
				refreshSlotTime();
				refreshSlotCode();

				// Update preview...
				updatePreview();
			}
		}
	}

	/**
	 * Maps slider 0..max linearly onto slots 0..length-1, using long arithmetic to avoid overflow.
	 * For example, value 500 of 1000 with length 65535 gives 500 * 65534 / 1000 = 32767.
	 */
	protected void handleSlotSliderChanged()
	{
		int value = sliderSlot.getValue();
		int max = sliderSlot.getMaximum();

		TimecodeGeneratorOptions opts = getOptions();
		if (opts != null)
		{
			int length = opts.getLength();

			// With one slot or fewer there is nothing to scroll, so the position is left as it is.
			if (length <= 1)
			{
			} else
			{
				int index = (int) (((long) value) * (length - 1) / max);

				setSlotPos(index);

				refreshFrameSpinner();
				refreshSlotSpinner();
				refreshSlotTime();
				refreshSlotCode();

				// Update preview...
				updatePreview();
			}
		}
	}

	/**
	 * Negative frames are ignored. Any non-negative frame is accepted, even one past the
	 * timecode's end, because setFramePos only converts it to milliseconds.
	 */
	protected void handleFrameSpinnerChanged()
	{
		long framePos = -1;

		Object value = spinnerFramePos.getValue();
		if (value != null && value instanceof Number)
		{
			Number num = (Number) value;
			long val = num.longValue();
			if (val >= 0)
			{
				framePos = val;
			}
		}

		TimecodeGeneratorOptions opts = getOptions();
		if (opts != null)
		{
			if (framePos < 0)
			{
			} else
			{
				setFramePos(framePos);

				refreshSlotSpinner();
				refreshSlotSlider();
				refreshSlotTime();
				refreshSlotCode();

				// Update preview...
				updatePreview();
			}
		}
	}

	/**
	 * Parses milliseconds, stores them and refreshes the other views. refreshSlotTime is skipped
	 * so the text being typed is not rewritten. index is set only after a successful parse and
	 * decides the field colour.
	 */
	protected void handleSlotTimeChanged()
	{
		int index = Integer.MIN_VALUE;

		try
		{
			String s = textFieldTime.getText().trim();

			double millis = Double.parseDouble(s);

			setTimePos(millis);

			index = (int) getSlotPos();

			refreshFrameSpinner();
			refreshSlotSpinner();
			refreshSlotSlider();
			refreshSlotCode();

			// Update preview...
			updatePreview();
		} catch (NumberFormatException e)
		{
		}

		Color col;

		if (index == Integer.MIN_VALUE)
		{
			col = statusColorError;
		} else
		{
			col = statusColorNormal;
		}

		textFieldTime.setForeground(col);
	}

	/**
	 * Parses the typed text as binary, looks it up in the table and jumps to that slot. A missing
	 * table, zero bits, a code above Integer.MAX_VALUE, a code not in the table or any parse
	 * exception leaves the position unchanged and colours the field as an error.
	 */
	protected void handleSlotCodeChanged()
	{
		int index = Integer.MIN_VALUE;

		try
		{
			String s = textFieldTimecode.getText().trim();
			long value = DecHexBinPanel.parseBinary(s);

			TimecodeGeneratorOptions opts = getOptions();
			if (opts != null
							&& opts.getBits() > 0
							&& value <= Integer.MAX_VALUE)
			{
				int code = (int) value;

				LfsrTable table = lfsrTable;
				if (table != null)
				{
					int slot = table.lookup(code);
					if (slot != -1 && slot >= 0)
					{
						index = slot;

						setSlotPos(index);

						refreshFrameSpinner();
						refreshSlotSpinner();
						refreshSlotSlider();
						refreshSlotTime();

						// Update preview...
						refreshPreview();
					}
				}
			}
		} catch (Exception e)
		{
		}

		Color col;
		if (index == Integer.MIN_VALUE)
		{
			col = statusColorError;
		} else
		{
			col = statusColorNormal;
		}

		textFieldTimecode.setForeground(col);
	}

	/**
	 * Rebuilds the spinner model each time so its maximum follows the current length. A slot
	 * position at or below 0, or at or above Integer.MAX_VALUE, shows as 0.
	 */
	protected void refreshSlotSpinner()
	{
		try
		{
			refreshing = true;

			int slotIndex = 0;

			double slotPos = getSlotPos();
			if (slotPos <= 0)
			{
			} else if (slotPos >= Integer.MAX_VALUE)
			{
			} else
			{
				slotIndex = (int) slotPos;
			}

			int length = -1;

			TimecodeGeneratorOptions opts = getOptions();
			if (opts != null)
			{
				length = opts.getLength();
			}

			int max = length - 1;
			if (max < 0)
				max = 0;

			// The new model starts at 0 before the slot is set. The refreshing flag keeps both
			// writes from reaching handleSlotSpinnerChanged.
			spinnerSlot.setModel(new SpinnerNumberModel(0, 0, max, 1));
			spinnerSlot.setValue(new Integer(slotIndex));
		} finally
		{
			refreshing = false;
		}
	}

	/**
	 * Inverse of handleSlotSliderChanged. Because both directions truncate, a round trip can land
	 * one step lower: slot 32767 of length 65535 gives 32767 * 1000 / 65534 = 499, not the 500
	 * that produced it.
	 */
	protected void refreshSlotSlider()
	{
		try
		{
			refreshing = true;

			int max = sliderSlot.getMaximum();
			int value = 0;

			int slotIndex = 0;

			double slotPos = getSlotPos();
			if (slotPos <= 0)
			{
			} else if (slotPos >= Integer.MAX_VALUE)
			{
			} else
			{
				slotIndex = (int) slotPos;
			}

			TimecodeGeneratorOptions opts = getOptions();
			if (opts != null)
			{
				int length = opts.getLength();
				if (length <= 1)
				{
				} else
				{
					value = (int) (((long) slotIndex) * max / (length - 1));
				}
			}

			sliderSlot.setValue(value);
		} finally
		{
			refreshing = false;
		}
	}

	/**
	 * Writes timePos using Double.toString, for example "1500.0". The refreshing flag stops the
	 * time field's listener from parsing it back.
	 */
	protected void refreshSlotTime()
	{
		try
		{
			refreshing = true;

			double timePos = getTimePos();

			String timeString = Double.toString(timePos);

			textFieldTime.setText(timeString);
			textFieldTime.setCaretPosition(0);

		} finally
		{
			refreshing = false;
		}
	}

	/**
	 * Uses an unbounded model holding the frame position as a Double derived from timePos and the
	 * target rate. For example, 1500 ms at 96000 Hz shows 144000.0.
	 */
	protected void refreshFrameSpinner()
	{
		try
		{
			refreshing = true;

			double framePos = getFramePos();

			SpinnerNumberModel model = new SpinnerNumberModel();
			model.setStepSize(VALUE_1d);
			model.setValue(new Double(framePos));

			spinnerFramePos.setModel(model);

		} finally
		{
			refreshing = false;
		}
	}

	/**
	 * Shows the table's code for the current slot as a binary string of the current bit width. It
	 * shows N/A while computing, without bits or a table, or when the slot lies outside the table.
	 */
	protected void refreshSlotCode()
	{
		try
		{
			refreshing = true;

			int slotIndex = -1;

			double slotPos = getSlotPos();
			// Unlike the spinner and slider, this uses < 0, so slot 0 is a real index that has a
			// code.
			if (slotPos < 0)
			{
			} else if (slotPos >= Integer.MAX_VALUE)
			{
			} else
			{
				slotIndex = (int) slotPos;
			}

			String codeString = null;

			TimecodeGeneratorOptions opts = getOptions();
			if (opts != null && !computing)
			{
				int bits = opts.getBits();

				LfsrTable table = lfsrTable;

				if (bits > 0 && table != null)
				{
					int len = table.length();
					if (slotIndex < 0)
					{
					} else if (slotIndex >= len)
					{
					} else
					{
						int code = table.timecode(slotIndex);

						codeString = DecHexBinPanel.formatBinary(code, bits);
					}
				}
			}

			if (codeString == null)
				codeString = NA_STRING;

			textFieldTimecode.setText(codeString);
		} finally
		{
			refreshing = false;
		}
	}

	/**
	 * Templates offered by the Load button. null is treated as an empty list.
	 */
	public LfsrTimecodeFormat[] getTimecodeFormats()
	{
		return timecodeFormats;
	}

	public void setTimecodeFormats(LfsrTimecodeFormat[] timecodeFormats)
	{
		this.timecodeFormats = timecodeFormats;
	}

	/**
	 * Rebuilds the producers, sample buffers and monitor for the current options and rate, then
	 * fills them through updatePreview. Call it when settings change; when only the position
	 * moves, updatePreview alone is enough.
	 */
	protected void refreshPreview()
	{
		try
		{
			// No producers are made while computing, because the table they would read has just
			// been cleared.
			if (computing)
			{
				timecodeProducerLeft = null;
				timecodeProducerRight = null;
			} else
			{
				timecodeProducerLeft = createTimecodeProducer(targetFrameRate, 0);
				timecodeProducerRight = createTimecodeProducer(targetFrameRate, 1);
			}

			TimecodeMonitor mon = null;

			if (timecodeProducerLeft != null)
			{
				double slots = getPreviewSlots();
				if (slots < 0.0d)
					slots = 0.0d;

				if (slots > MAX_PREVIEW_SLOTS)
					slots = MAX_PREVIEW_SLOTS;

				int resolution = 0;

				TimecodeGeneratorOptions opts = getOptions();
				if (opts != null)
				{
					resolution = opts.getResolution();
				}

				if (resolution < 1)
					resolution = 1;

				double targetRate = targetFrameRate;

				// The number of frames needed to span the chosen slots, plus one. For example, at
				// 96000 Hz with 10 slots and a resolution of 1000, that is 96000 * 10 / 1000 + 1 =
				// 961 frames, one pixel per frame.
				double previewFrames = (targetRate * slots / resolution) + 1.0d;

				int pixels = (int) Math.min(previewFrames, Integer.MAX_VALUE);
				// At least two frames are kept even when the slot count is 0 or very small.
				if (pixels < 2)
					pixels = 2;

				int samples = pixels;

				float frameRate = targetFrameRate;

				previewLeftBuffer = new DoubleArraySampleBuffer(1, samples, frameRate, new double[samples]);
				previewRightBuffer = new DoubleArraySampleBuffer(1, samples, frameRate, new double[samples]);

				// Create new timecode monitor...
				mon = new TimecodeMonitor(previewLeftBuffer, previewRightBuffer, pixels);
				mon.setMeter(true);
			}

			// A null monitor clears the display when no producer could be created.
			timecodeMonitor = mon;

			timecodeMonitorDisplay.setMonitor(mon);

			updatePreview();
		} catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Fills both buffers with consecutive samples starting at the current frame position, then
	 * lets the monitor process the whole block. For example, starting at frame 144000.0, a
	 * 961-frame buffer covers frames 144000 through 144960.
	 */
	protected void updatePreview()
	{
		try
		{
			TimecodeProducer prodLeft = timecodeProducerLeft;
			TimecodeProducer prodRight = timecodeProducerRight;
			TimecodeMonitor mon = timecodeMonitor;

			if (prodLeft != null
							&& prodRight != null
							&& mon != null)
			{
				SampleBuffer bufLeft = previewLeftBuffer;
				SampleBuffer bufRight = previewRightBuffer;

				if (bufLeft != null && bufRight != null)
				{
					int frames = bufLeft.getSamples();

					double framePos = getFramePos();
					for (int i = 0; i < frames; i++)
					{
						bufLeft.set(i, prodLeft.produce(framePos + i));
						bufRight.set(i, prodRight.produce(framePos + i));
					}

					long t = 0;
					mon.process(t, frames);
				}
			}

			// Repaints even when nothing was produced, so a cleared monitor also disappears from
			// view.
			timecodeMonitorDisplay.repaint();
		} catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Create timecode producer depending on current UI status...
	 */
	protected TimecodeProducer createTimecodeProducer(float frameRate, int channel)
	{
		// Builds one channel's producer from a freshly created definition and the shared
		// lfsrTable. It returns null when there are no options, no definition, no positive
		// resolution or no table.
		TimecodeGeneratorOptions opts = getOptions();
		if (opts == null)
			return null;

		LfsrTimecodeDefinition def = opts.createLfsrTimecodeDefinition();
		if (def == null)
			return null;

		// Get resolution...
		int resolution = def.getResolution();
		if (resolution < 1)
			return null;

		LfsrTable table = lfsrTable;
		if (table == null)
			return null;

		// Channel 0 starts as primary, and each switch below can flip that. For example, with
		// Switch Primary and Switch Phase both on, channel 0 ends up primary again, but with its
		// amplitude negated.
		boolean primary = channel == 0 ? true : false;
		if (def.isSwitchPrimary())
			primary = !primary;

		double ampFactor = opts.getAmp();
		if (def.isSwitchPolarity())
			ampFactor = -ampFactor;

		// Switch Phase swaps the channels' roles and inverts the amplitude together. It is applied
		// after the polarity switch, so both inversions can cancel out.
		if (def.isSwitchPhase())
		{
			primary = !primary;
			ampFactor = -ampFactor;
		}

		double transRange = opts.getRange();

		double frameOfs;
		double phaseShift;
		// The secondary channel's phase shift is 0.25 larger than the primary's, and the angle
		// control is added to both.
		if (primary)
		{
			frameOfs = 0.0d;
			phaseShift = (0.0d + opts.getAngle());
		} else
		{
			frameOfs = 0.0d;
			phaseShift = (0.25d + opts.getAngle());
		}

		// Scale amp by current LFSR amp 0/1 factor...
		double ampFactor0 = def.getAmp0() * ampFactor;
		double ampFactor1 = def.getAmp1() * ampFactor;

		TimecodeProducerImpl3 impl = new TimecodeProducerImpl3(frameRate, resolution, table);
		impl.setFrameOffset(frameOfs);
		impl.setPhaseShift(phaseShift);
		impl.setTransRange(transRange);
		impl.setAmpFactor0(ampFactor0);
		impl.setAmpFactor1(ampFactor1);

		return impl;
	}

	/**
	 * Builds a stereo little-endian format from the two combo boxes. It throws
	 * NumberFormatException for unparsable rate text and IllegalArgumentException for a rate below
	 * 1 or an unrecognised depth label.
	 */
	protected AudioFormat createTargetAudioFormat()
					throws Exception
	{
		AudioFormat.Encoding encoding = null;
		int sampleSizeInBits = -1;

		Object rateItem = comboBoxTargetRate.getSelectedItem();
		float sampleRate = Float.parseFloat(String.valueOf(rateItem).trim());

		Object depthItem = comboBoxTargetBitDepth.getSelectedItem();
		if (BIT_DEPTH_SIGNED_16.equals(depthItem))
		{
			sampleSizeInBits = 16;
			encoding = SoundUtil.PCM_SIGNED;
		} else if (BIT_DEPTH_SIGNED_24.equals(depthItem))
		{
			sampleSizeInBits = 24;
			encoding = SoundUtil.PCM_SIGNED;
		} else if (BIT_DEPTH_SIGNED_32.equals(depthItem))
		{
			sampleSizeInBits = 32;
			encoding = SoundUtil.PCM_SIGNED;
		} else if (BIT_DEPTH_FLOAT_32.equals(depthItem))
		{
			sampleSizeInBits = 32;
			encoding = SoundUtil.PCM_FLOAT;
		} else if (BIT_DEPTH_FLOAT_64.equals(depthItem))
		{
			sampleSizeInBits = 64;
			encoding = SoundUtil.PCM_FLOAT;
		}

		if (sampleRate < 1.0f)
		{
			throw new IllegalArgumentException("Invalid sample rate: " + sampleRate);
		}

		if (encoding == null || sampleSizeInBits < 1)
		{
			throw new IllegalArgumentException("Invalid bit depth: "
							+ sampleSizeInBits
							+ " (" + encoding + ")");
		}

		float frameRate = sampleRate;
		int channels = 2;
		// Frame size rounds the bits up to whole bytes per channel. For example, 24-bit stereo
		// gives 3 * 2 = 6 bytes, and 64-bit float gives 16.
		int frameSize = ((sampleSizeInBits + 7) / 8) * channels;
		boolean bigEndian = false;

		AudioFormat audioFormat = new AudioFormat(
						encoding,
						sampleRate,
						sampleSizeInBits,
						channels,
						frameSize,
						frameRate,
						bigEndian);
		return audioFormat;
	}

	/**
	 * Asks for a target file, builds producers at the file's sample rate and starts a
	 * TimecodeGeneratorExecution. The execution is registered with the platform's execution
	 * manager when one exists, and its post hook validates the written file.
	 */
	protected void actionGenerate()
	{
		Platform platform = null;
		try
		{
			// The platform is optional. Without it, the data directory and the execution manager
			// are skipped, but generation still starts.
			platform = Platform.getInstance();
		} catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		try
		{
			// Create target audio format...
			AudioFormat audioFormat = createTargetAudioFormat();
			float frameRate = audioFormat.getSampleRate();
			int sampleSizeInBits = audioFormat.getSampleSizeInBits();

			// Get lfsr timecode options...
			TimecodeGeneratorOptions opts = getOptions();
			if (opts == null)
				return;

			int resolution = opts.getResolution();
			if (resolution < 1)
				return;

			// Choose target file...
			File proposedFile = null;
			String proposedName = opts.getName();
			if (proposedName == null)
				proposedName = "";

			// Proposed file name. For example, name "abc" at 48000 Hz and 24 bits gives
			// "abc_timecode_48k_24bit.wav"; 44100 Hz truncates to "44k".
			proposedName += "_timecode_";
			proposedName += Integer.toString((int) (frameRate / 1000.0f)) + "k";
			proposedName += "_";
			proposedName += Integer.toString(sampleSizeInBits) + "bit";
			proposedName += ".wav";

			proposedFile = new File(proposedName);

			File currentDir = currentDirectory;
			if (currentDir == null)
			{
				if (platform != null)
					currentDir = platform.getDataDir();
			}

			JFileChooser chooser = new JFileChooser();
			if (currentDir != null)
				chooser.setCurrentDirectory(currentDir);

			if (proposedFile != null)
				chooser.setSelectedFile(proposedFile);

			chooser.setDialogTitle("Generate Timecode Wave File");
			chooser.setMultiSelectionEnabled(false);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

			int rc = chooser.showSaveDialog(this);
			if (rc != JFileChooser.APPROVE_OPTION)
				return;

			File file = chooser.getSelectedFile();
			if (file == null)
				return;

			// An existing file is overwritten only after YES. No, Cancel or closing the dialog
			// aborts the action.
			if (file.exists())
			{
				String title = "Overwrite File ?";
				String message = "Are you sure to overwrite the existing file ?";
				int optionType = JOptionPane.YES_NO_CANCEL_OPTION;
				int messageType = JOptionPane.QUESTION_MESSAGE;

				rc = JOptionPane.showConfirmDialog(this,
								message,
								title,
								optionType,
								messageType);
				if (rc != JOptionPane.YES_OPTION)
					return;
			}

			currentDir = chooser.getCurrentDirectory();
			if (currentDir != null)
				currentDirectory = currentDir;

			// The producers use the chosen file rate, not the preview rate, and read lfsrTable as
			// it is at this moment. Either producer may be null when no table is available.
			TimecodeProducer leftProducer = createTimecodeProducer(frameRate, 0);
			TimecodeProducer rightProducer = createTimecodeProducer(frameRate, 1);

			int tcLength = opts.getLength();
			// Frames for one full pass through the sequence: ceil(rate * length / resolution). For
			// example, 96000 Hz with 65535 slots at a resolution of 1000 gives 6291360 frames.
			long frameLength = (long) Math.ceil(((double) frameRate) * tcLength / resolution);

			final File targetFile = file;

			if (logger.isLoggable(Level.INFO))
			{
				logger.info("Generating timecode audio file: " + targetFile);
				logger.info("Target audio format: " + audioFormat);
				logger.info("Number of frames: " + frameLength);
			}

			// Handed to the execution as its post hook. It validates the target file against the
			// definition and table that are current when it runs.
			Runnable postHook = new Runnable()
			{
				public void run()
				{
					actionValidate(targetFile);
				}
			};

			TimecodeGeneratorExecution exec = new TimecodeGeneratorExecution(
							leftProducer,
							rightProducer,
							targetFile,
							audioFormat,
							frameLength,
							postHook);

			if (platform != null)
			{
				ExecutionManager execMan = platform.getExecutionManager();
				if (execMan != null)
				{
					execMan.addExecution(exec);
				}
			}

			exec.start();
		} catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	public File getCurrentDirectory()
	{
		return currentDirectory;
	}

	public void setCurrentDirectory(File currentDirectory)
	{
		this.currentDirectory = currentDirectory;
	}

	/**
	 * Picks random even taps, resets the seed to 1 and the length to its maximum, and marks RANDOM
	 * for retries. refresh() then starts the computation.
	 */
	protected void actionRandomTaps()
	{
		try
		{
			TimecodeGeneratorOptions opts = getOptions();
			if (opts == null)
				return;

			int bits = opts.getBits();
			// Zero bits first opens the bits dialog. The action continues only if a positive count
			// was entered.
			if (bits < 1)
			{
				// Edit bits...
				actionEditBits();

				opts = getOptions();
				if (opts != null)
				{
					bits = opts.getBits();
				}

				// continue with bits > 0
				if (bits < 1)
					return;
			}

			long len = (1 << bits) - 1;
			int length = (int) Math.min(len, Integer.MAX_VALUE);

			// For example, with 16 bits, len is 65535, and Math.random() * 65535 is truncated to
			// an int. An odd result is then lowered by one so bit 0 stays clear.
			int taps = (int) (Math.random() * len);

			// Keep taps even...
			if ((taps & 1) == 1)
				taps--;

			int seed = 1;

			opts.setTaps(taps);
			opts.setSeed(seed);

			opts.setLength(length);

			// Set before refresh(), so a failed computation can trigger another random attempt
			// through StatusRefresher.
			retryMode = RETRY_MODE_RANDOM;

			refresh();
		} catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Adds 2 to the taps, which leaves bit 0 as it was; for example, 0b1000 becomes 0b1010. The
	 * seed and length are reset as in the random action, and INCREASE is marked for retries.
	 */
	protected void actionIncreaseTaps()
	{
		try
		{
			TimecodeGeneratorOptions opts = getOptions();
			if (opts == null)
				return;

			int bits = opts.getBits();
			if (bits < 1)
			{
				// Edit bits...
				actionEditBits();

				opts = getOptions();
				if (opts != null)
				{
					bits = opts.getBits();
				}

				// continue with bits > 0
				if (bits < 1)
					return;
			}

			long len = (1 << bits) - 1;
			int length = (int) Math.min(len, Integer.MAX_VALUE);

			int taps = opts.getTaps();
			taps += 2;

			int seed = 1;

			opts.setTaps(taps);
			opts.setSeed(seed);

			opts.setLength(length);

			retryMode = RETRY_MODE_INCREASE;

			refresh();
		} catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Steps the taps to the next pattern returned by shiftTaps, with the seed and length reset as
	 * in the other tap actions.
	 */
	protected void actionShiftTaps()
	{
		try
		{
			TimecodeGeneratorOptions opts = getOptions();
			if (opts == null)
				return;

			int bits = opts.getBits();
			if (bits < 1)
			{
				// Edit bits...
				actionEditBits();

				opts = getOptions();
				if (opts != null)
				{
					bits = opts.getBits();
				}

				// continue with bits > 0
				if (bits < 1)
					return;
			}

			long len = (1 << bits) - 1;
			int length = (int) Math.min(len, Integer.MAX_VALUE);

			int taps = (int) shiftTaps(opts.getTaps(), bits);

			int seed = 1;

			opts.setTaps(taps);
			opts.setSeed(seed);

			opts.setLength(length);

			retryMode = RETRY_MODE_SHIFT;

			// A result of 0 means shiftTaps has no patterns left, so the retry chain is stopped
			// here.
			if (taps == 0)
			{
				// No further taps, stop retrying...
				retryMode = RETRY_MODE_NONE;
			}

			refresh();
		} catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Next taps value with the same number of one bits (bit 0 kept clear),
	 * or the smallest pattern with one more tap, or 0 if none is left.
	 */
	protected long shiftTaps(long value, int bits)
	{
		// Bit 0 is dropped so the search runs over bits 1 and up. The result is shifted back left
		// before it is returned.
		value >>= 1;

		long next = 0L;

		// Lowest set bit, followed by the next-larger-value-with-the-same-number-of-ones step. For
		// example, input 0b1100 shifts to 0b0110: rightOne is 0b0010, the sum is 0b1000, the xor
		// is 0b1110, dividing by 2 gives 0b0111, shifting right by 2 gives 0b0001, next is 0b1001,
		// and 0b10010 is returned.
		long rightOne = (value & -value);
		if (rightOne > 0)
		{
			long nextHigherOneBit = value + rightOne;
			long rightOnesPattern = value ^ nextHigherOneBit;

			// divide by right one...
			rightOnesPattern /= rightOne;

			// divide by 4...
			rightOnesPattern >>= 2;

			next = nextHigherOneBit | rightOnesPattern;

			// Shift back left...
			next <<= 1;

			// The candidate is accepted only if it still fits within the bit count. Otherwise the
			// code falls through to the smallest pattern with one more tap.
			if (next <= ((1 << bits) - 1))
				return next;
		}

		// Count bits and set new taps tap value...
		int ones = 0;
		// Counts the ones in the low bit positions of the shifted value. An input of 0 or 1 shifts
		// to 0, counts zero ones, and therefore restarts at 0b10.
		long mask = 1;
		for (int i = 0; i < bits; i++)
		{
			if ((value & mask) != 0)
			{
				// Count ones...
				ones++;
			}

			mask <<= 1;
		}

		// Add one tap...
		ones++;

		// When the count of ones reaches the bit count, no pattern is left. Returning 0 ends the
		// shift retries.
		if (ones >= bits)
		{
			// No more taps...
			return 0L;
		}

		// The smallest pattern with that many ones, moved past bit 0. For example, 3 ones gives
		// 0b111, which becomes 0b1110.
		next = (1 << ones) - 1;

		// times two...
		next <<= 1;

		return next;
	}

	protected JCheckBox getChckbxRetry()
	{
		return chckbxRetry;
	}

	protected JTextField getTextFieldName()
	{
		return textFieldName;
	}

	protected JComboBox getComboBoxTargetRate()
	{
		return comboBoxTargetRate;
	}

	protected JComboBox getComboBoxTargetBitDepth()
	{
		return comboBoxTargetBitDepth;
	}

	protected JCheckBox getChckbxProportional()
	{
		return chckbxProportional;
	}

	/**
	 * Switches the display mode, then lays out and repaints the display immediately.
	 */
	protected void handleProportionalChanged()
	{
		timecodeMonitorDisplay.setProportional(chckbxProportional.isSelected());

		timecodeMonitorDisplay.validate();
		timecodeMonitorDisplay.repaint();
	}

	protected JPanel getPanelDisplay()
	{
		return panelDisplay;
	}

	public float getTargetFrameRate()
	{
		return targetFrameRate;
	}

	/**
	 * timePos stays fixed in milliseconds. The frame spinner is therefore recomputed for the new
	 * rate, and the preview is rebuilt with new buffer sizes.
	 */
	public void setTargetFrameRate(float targetFrameRate)
	{
		this.targetFrameRate = targetFrameRate;

		refreshFrameSpinner();

		refreshPreview();
	}

	protected JSpinner getSpinnerSlot()
	{
		return spinnerSlot;
	}

	/**
	 * Parses the string form of the selection, so Integer items, Double items and typed text are
	 * handled alike. Unparsable text is ignored.
	 */
	protected void handlePreviewSlotsChanged()
	{
		try
		{
			Object item = comboBoxPreviewSlots.getSelectedItem();
			double value = Double.parseDouble(String.valueOf(item).trim());

			setPreviewSlots(value);
		} catch (NumberFormatException e)
		{
		}
	}

	/**
	 * Goes through createTargetAudioFormat so the rate is checked by the same rules used for
	 * generation. Any failure, including an unrecognised bit depth, leaves the preview rate
	 * unchanged.
	 */
	protected void handleTargetFrameRateChanged()
	{
		try
		{
			AudioFormat audioFormat = createTargetAudioFormat();
			setTargetFrameRate(audioFormat.getFrameRate());
		} catch (Exception e)
		{
		}
	}

	protected JSpinner getSpinnerFramePos()
	{
		return spinnerFramePos;
	}

	public double getTimePos()
	{
		return timePos;
	}

	public void setTimePos(double timePos)
	{
		this.timePos = timePos;
	}

	/**
	 * frames = ms * rate / 1000. For example, 250 ms at 48000 Hz is frame 12000.0.
	 */
	public double getFramePos()
	{
		return timePos * targetFrameRate / 1000.0d;
	}

	/**
	 * Inverse of getFramePos. For example, frame 12000 at 48000 Hz sets timePos to 250 ms.
	 */
	public void setFramePos(double framePos)
	{
		timePos = (framePos * 1000.0d) / targetFrameRate;
	}

	/**
	 * slot = ms * resolution / 1000, kept fractional. For example, 2500 ms at 1000 Hz is slot
	 * 2500.0. Without options or a positive resolution, the result is 0.
	 */
	public double getSlotPos()
	{
		double slot = 0.0d;

		TimecodeGeneratorOptions opts = getOptions();
		if (opts != null)
		{
			int resolution = opts.getResolution();
			if (resolution > 0)
			{
				// pos / 1000.0d = slot / res...
				slot = (timePos * resolution / 1000.0d);
			}
		}

		return slot;
	}

	/**
	 * Inverse of getSlotPos. Without a usable resolution, timePos is reset to 0 rather than left
	 * unchanged.
	 */
	public void setSlotPos(double slotPos)
	{
		double millis = 0.0d;

		TimecodeGeneratorOptions opts = getOptions();
		if (opts != null)
		{
			int resolution = opts.getResolution();
			if (resolution > 0)
			{
				// pos / 1000.0d = slot / res...
				millis = (slotPos * 1000.0d / resolution);
			}
		}

		timePos = millis;
	}

	protected JComboBox getComboBoxPreviewSlots()
	{
		return comboBoxPreviewSlots;
	}

	protected FaderControlPanel getFaderControlPanelAmp0()
	{
		return faderControlPanelAmp0;
	}

	protected FaderControlPanel getFaderControlPanelAmp1()
	{
		return faderControlPanelAmp1;
	}

	protected TextFieldControlPanel getTextFieldControlPanelAmp0()
	{
		return textFieldControlPanelAmp0;
	}

	protected TextFieldControlPanel getTextFieldControlPanelAmp1()
	{
		return textFieldControlPanelAmp1;
	}

	protected FaderControlPanel getFaderControlPanelAmp()
	{
		return faderControlPanelAmp;
	}

	protected TextFieldControlPanel getTextFieldControlPanelAmp()
	{
		return textFieldControlPanelAmp;
	}

	public double getPreviewSlots()
	{
		return previewSlots;
	}

	/**
	 * Stored unclamped and followed by a full preview rebuild. refreshPreview clamps the value
	 * when sizing the buffers.
	 */
	public void setPreviewSlots(double previewSlots)
	{
		this.previewSlots = previewSlots;

		refreshPreview();
	}

	public Color getPreviewBackground()
	{
		return previewBackground;
	}

	/**
	 * Applied to the display's grid immediately as well as stored.
	 */
	public void setPreviewBackground(Color previewBackground)
	{
		this.previewBackground = previewBackground;

		timecodeMonitorDisplay.setGridBackground(previewBackground);
	}

	protected FaderControlPanel getFaderControlPanelAngle()
	{
		return faderControlPanelAngle;
	}

	protected FaderControlPanel getFaderControlPanelRange()
	{
		return faderControlPanelRange;
	}

	protected TextFieldControlPanel getTextFieldControlPanelAngle()
	{
		return textFieldControlPanelAngle;
	}

	protected TextFieldControlPanel getTextFieldControlPanelRange()
	{
		return textFieldControlPanelRange;
	}

	/**
	 * Asks for a wave file to check, remembers its directory and hands the file to
	 * actionValidate(File).
	 */
	protected void actionValidate()
	{
		Platform platform = null;
		try
		{
			platform = Platform.getInstance();
		} catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		try
		{
			File currentDir = currentDirectory;
			if (currentDir == null)
			{
				if (platform != null)
					currentDir = platform.getDataDir();
			}

			JFileChooser chooser = new JFileChooser();
			if (currentDir != null)
				chooser.setCurrentDirectory(currentDir);

			chooser.setDialogTitle("Validate Timecode Wave File");
			chooser.setMultiSelectionEnabled(false);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

			int rc = chooser.showOpenDialog(this);
			if (rc != JFileChooser.APPROVE_OPTION)
				return;

			File file = chooser.getSelectedFile();
			if (file == null)
				return;

			currentDir = chooser.getCurrentDirectory();
			if (currentDir != null)
				currentDirectory = currentDir;

			actionValidate(file);

		} catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Takes the definition and table once, so a computation finishing meanwhile cannot pair a new
	 * table with an old definition. Without them it throws, and the exception is only logged, so
	 * no dialog appears.
	 */
	protected void actionValidate(File sourceFile)
	{
		Platform platform = null;
		try
		{
			platform = Platform.getInstance();
		} catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		try
		{
			LfsrTimecodeDefinition lfsrDefinition = this.lfsrDefinition;
			LfsrTable lfsrTable = this.lfsrTable;

			if (lfsrDefinition == null || lfsrTable == null)
			{
				throw new IllegalArgumentException("No timecode definition specified.");
			}

			// The hook needs the execution it reports on, and the execution needs the hook, so the
			// hook is created first and given the execution afterwards.
			AnalyzerPostHook postHook = new AnalyzerPostHook();

			TimecodeAnalyzerExecution exec = new TimecodeAnalyzerExecution(
							sourceFile,
							lfsrDefinition,
							lfsrTable,
							postHook);
			postHook.setExec(exec);

			if (platform != null)
			{
				ExecutionManager execMan = platform.getExecutionManager();
				if (execMan != null)
				{
					execMan.addExecution(exec);
				}
			}

			exec.start();
		} catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Runs on the event thread. Execution errors, the source file, a definition summary and the
	 * result's own text go into a scrollable details area, with a one-line verdict and icon above
	 * it.
	 */
	protected void showValidationResult(TimecodeAnalyzerExecution exec)
	{
		if (exec == null)
			return;

		// Result text...
		String infoText = null;
		Icon infoIcon = null;

		StringBuffer sb = new StringBuffer();
		String newLine = "\n";

		// Show errors...
		int exceptions = exec.getExceptionCount();
		if (exceptions > 0)
		{
			infoText = "Timecode validation failed!";
			infoIcon = statusIconError;

			sb.append("Number of errors: " + exceptions);
			sb.append(newLine);

			for (int i = 0; i < exceptions; i++)
			{
				Throwable err = exec.getExceptionAt(i);

				sb.append("Error: " + err);
				sb.append(newLine);
			}

			sb.append(newLine);
		}

		// Show result...
		TimecodeAnalyzerResult result = exec.getTimecodeAnalyzerResult();

		// Source file...
		File sourceFile = exec.getSourceFile();
		if (sourceFile != null)
		{
			sb.append("Source file: " + sourceFile.getPath());
			sb.append(newLine);

			if (result != null)
			{
				double frameRate = result.getFrameRate();

				sb.append("Frame rate: " + frameRate + " Hz.");
				sb.append(newLine);
			}
		}

		// Lfsr definition...
		LfsrTimecodeDefinition def = exec.getLfsrDefinition();
		// A definition summary is added only when there are no errors. For example, title "T",
		// name "N", 20 bits and 1000 Hz give "T / N (20 Bit, 1000 Hz.)".
		if (def != null && exceptions < 1)
		{
			String defInfo = "";

			String defName = def.getName();
			if (defName != null && defName.length() > 0)
			{
				defInfo += defName;
			}

			String defTitle = def.getTitle();
			if (defTitle != null && defTitle.length() > 0)
			{
				defInfo = defTitle + " / " + defInfo;
			}

			defInfo += " (";
			int bits = def.getBits();
			defInfo += Integer.toString(bits) + " Bit";

			int resolution = def.getResolution();
			defInfo += ", " + Integer.toString(resolution) + " Hz.";
			defInfo += ")";

			sb.append(newLine);
			sb.append("Timecode definition: " + defInfo);
			sb.append(newLine);
		}

		if (result != null)
		{
			if (exceptions < 1)
			{
				boolean good = true;
				String errMsg = "";
				String warnMsg = "";

				double totalContinousSlotsPct = result.getTotalContinousSlotsPct();
				double totalContinousSlotsPctRounded = Math.round(totalContinousSlotsPct * 10.0d) / 10.0d;
				String totalContinousSlotsPctRoundedText = "" + totalContinousSlotsPctRounded;

				double maxContinousSlotsPct = result.getMaxContinousSlotsPct();

				// Both the raw value and the value rounded to one decimal must be below a
				// threshold to fail it. So 98.96, which rounds to 99.0, passes as good.
				if (totalContinousSlotsPct < TOTAL_CONT_SLOTS_PCT_GOOD
								&& totalContinousSlotsPctRounded < TOTAL_CONT_SLOTS_PCT_GOOD)
				{
					if (totalContinousSlotsPct < TOTAL_CONT_SLOTS_PCT_WARN
									&& totalContinousSlotsPctRounded < TOTAL_CONT_SLOTS_PCT_WARN)
					{
						good = false;
						errMsg = "Error: Timecode not detected! "
										+ "(Total "
										+ totalContinousSlotsPctRoundedText
										+ "% continous slots! "
										+ "WARNING: Less than " + TOTAL_CONT_SLOTS_PCT_WARN + " %)";
					} else
					{
						good = false;
						warnMsg = "Warning: Timecode detected partially! "
										+ "(Total "
										+ totalContinousSlotsPctRoundedText
										+ "% continous slots! "
										+ "WARNING: Less than " + TOTAL_CONT_SLOTS_PCT_GOOD + " %)";
					}
				}

				// The longest run is checked only when the total has passed. Its two limits, 90
				// and 98, pick an error or a partial-detection message.
				if (good && maxContinousSlotsPct < MAX_CONT_SLOTS_PCT_GOOD)
				{
					double maxContinousSlotsPctRounded = Math.round(maxContinousSlotsPct * 10.0d) / 10.0d;
					String maxContinousSlotsPctRoundedText = "" + maxContinousSlotsPctRounded;

					if (maxContinousSlotsPct < MAX_CONT_SLOTS_PCT_WARN)
					{
						good = false;
						errMsg = "Error: Timecode not detected! "
										+ "(Max. "
										+ maxContinousSlotsPctRoundedText
										+ "% continous slots! "
										+ "WARNING: Less than " + MAX_CONT_SLOTS_PCT_WARN + " %)";
					} else
					{
						good = false;
						warnMsg = "Error: Timecode detected partially! "
										+ "(Max. "
										+ maxContinousSlotsPctRoundedText
										+ "% continous slots! "
										+ "WARNING: Less than " + MAX_CONT_SLOTS_PCT_GOOD + " %)";
					}
				}

				// An error message takes precedence over a warning. Only when neither was set is
				// the result reported as validated.
				if (errMsg != null && errMsg.length() > 0)
				{
					infoText = errMsg;
					infoIcon = statusIconError;
				} else if (warnMsg != null && warnMsg.length() > 0)
				{
					infoText = warnMsg;
					infoIcon = statusIconWarn;
				} else
				{
					// Drops a trailing ".0" from the percentage, so 100.0 shows as "100" while
					// 99.5 stays "99.5".
					if (totalContinousSlotsPctRoundedText.endsWith(".0"))
						totalContinousSlotsPctRoundedText = totalContinousSlotsPctRoundedText.substring(
										0,
										totalContinousSlotsPctRoundedText.length() - 2);

					infoIcon = statusIconOkay;
					infoText = "Timecode validated successfully: " + totalContinousSlotsPctRoundedText + "%";

					// Reaching this branch already implies a longest run of at least 98, so the
					// suffix is "Perfect!" from 99 upwards and "Good!" below that.
					if (maxContinousSlotsPct >= MAX_CONT_SLOTS_PCT_GOOD)
					{
						if (maxContinousSlotsPct >= MAX_CONT_SLOTS_PCT_SUPER)
							infoText += " (Perfect!)";
						else
							infoText += " (Good!)";

					}
				}

			}

			// The result's own text is appended after the summary, regardless of whether
			// validation passed.
			String s = result.toString();
			if (s != null)
			{
				sb.append(newLine);
				sb.append("Validation results...");
				sb.append(newLine);

				sb.append(s.trim());
			}
		}

		String details = sb.toString();

		if (infoText == null)
			infoText = "";

		// The verdict label goes at the top and the details in a read-only 50-column text area
		// that scrolls as needed, shown in an information dialog.
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		JLabel infoLabel = new JLabel();
		infoLabel.setText(infoText);
		infoLabel.setIcon(infoIcon);
		panel.add(infoLabel, BorderLayout.NORTH);

		JTextArea textArea = new JTextArea();
		textArea.setEditable(false);
		textArea.setText(details);
		textArea.setCaretPosition(0);
		textArea.setColumns(50);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setViewportView(textArea);
		panel.add(scrollPane, BorderLayout.CENTER);

		Object message = panel;
		String title = "Timecode Validation Result";
		int messageType = JOptionPane.INFORMATION_MESSAGE;

		JOptionPane.showMessageDialog(this,
						message,
						title,
						messageType);
	}

}
