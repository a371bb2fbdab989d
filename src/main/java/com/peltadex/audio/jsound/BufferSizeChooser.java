/*
 * Swing panel for picking an audio buffer size, stored in bytes and shown in milliseconds, frames
 * or bytes as chosen in a combo box. A slider and a text field both edit the same value: each
 * change goes through setBufferSize, which updates the other control and notifies ItemListeners.
 * The refreshingSlider and refreshingTextField flags mark which control code is writing, so that
 * control's own listener does not feed the value back. setAudioFormat supplies the frame size and
 * frame rate that the millisecond and frame conversions and the slider range depend on; without a
 * format, typed input is applied only in bytes.
 */
package com.peltadex.audio.jsound;

import java.awt.AWTEventMulticaster;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.sound.sampled.AudioFormat;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** This class is a component for selecting a bufer size in milliseconds, frames or bytes. */
public class BufferSizeChooser extends JPanel implements ItemSelectable {

    // Class variables

	private static final long serialVersionUID = 7553597857750124380L;

	/**
	 * The combo box holds these exact String instances, and the refresh and text handlers compare
	 * the selected item against them with ==.
	 */
	private final static String UNIT_MILLIS = "millis";
    private final static String UNIT_FRAMES = "frames";
    private final static String UNIT_BYTES = "bytes";

    // Instance variables

    /** Audio format for convertions between buffer sizes in millis/frames. */
    private AudioFormat audioFormat;

    /** Buffer size in bytes. */
    private int bufferSize;

    /** Avoid to loop when updating slider/text field. */
    private boolean refreshingSlider = false;
    /**
     * Set while code writes the text field, and also while a typed value is being applied, so the
     * text the user is typing is not rewritten under them.
     */
    private boolean refreshingTextField = false;

    // Swing compoenents

    private JTextField jTextFieldBufferSize = null;
    private JSlider jSliderBufferSize = null;
    /**
     * Listener chain built by AWTEventMulticaster, null when none are registered; transient keeps
     * it out of the panel's serialized form.
     */
    private transient ItemListener itemListeners;	// for ItemSelectable
    private JComboBox<String> jComboBoxUnit = null;

    /** Creates the panel. */
    public BufferSizeChooser() {
        super();
        initialize();
        initBufferSizeChooser();
    }

    /** Initializes this panel. */
    private void initialize() {
        // The slider sits in column 0 and alone has weightx 1, so it takes all extra width; the
        // text field is in column 1 and the unit combo box in column 2.
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.fill = GridBagConstraints.BOTH;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.weightx = 0.0D;
        gridBagConstraints3.insets = new Insets(0, 4, 0, 0);
        gridBagConstraints3.gridx = 2;
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.weightx = 1.0D;
        gridBagConstraints1.gridx = 0;
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 0.0D;
        gridBagConstraints.insets = new Insets(0, 2, 0, 0);
        gridBagConstraints.gridx = 1;
        setLayout(new GridBagLayout());
        setSize(new Dimension(381, 40));
        add(getJTextFieldBufferSize(), gridBagConstraints);
        add(getJSliderBufferSize(), gridBagConstraints1);
        add(getJComboBoxUnit(), gridBagConstraints3);
    }

    private JTextField getJTextFieldBufferSize() {
        if (jTextFieldBufferSize == null) {
            jTextFieldBufferSize = new JTextField();
            jTextFieldBufferSize.setPreferredSize(new Dimension(60, 20));
            jTextFieldBufferSize.setMinimumSize(new Dimension(60, 20));
            jTextFieldBufferSize.setColumns(4);
            jTextFieldBufferSize.setOpaque(false);
        }
        return jTextFieldBufferSize;
    }

    private JSlider getJSliderBufferSize() {
        if (jSliderBufferSize == null) {
            jSliderBufferSize = new JSlider();
            jSliderBufferSize.setOpaque(false);
            jSliderBufferSize.addChangeListener(
                new ChangeListener() {
                    public void stateChanged(ChangeEvent e) {
                        // Skips changes made by refreshBufferSizeSlider; user drags, and range or
                        // value changes made by setAudioFormat, pass through and set the buffer
                        // size.
                        if (!refreshingSlider) {
                            int value = jSliderBufferSize.getValue();
                            if (audioFormat != null) {
                                int frameSize = audioFormat.getFrameSize();
                                // Example: with 4-byte frames, a slider value of 1030 becomes
                                // 1028, the largest whole-frame size not above it.
                                value = (value / frameSize) * frameSize;	// align to whole frames
                            }
                            // refreshingSlider is false here, so setBufferSize writes the aligned
                            // value back into the slider as well.
                            setBufferSize(value);
                        }
                    }
                });
        }
        return jSliderBufferSize;
    }

    /** Notifies registered listeners, if
     * an ItemEvent is received.
     *
     * @param	e an ItemEvent containing the triggered
     * 			change.
     */
    protected void fireItemStateChanged(ItemEvent e) {
        // With no listeners registered the event is dropped.
        if (itemListeners == null)
            return;
        itemListeners.itemStateChanged(e);
    }

    /** Adds a listener to receive changes from this
     * configuration.
     *
     * @param	itemListener ItemListener to set.
     */
    public void addItemListener(ItemListener itemListener) {
        itemListeners = AWTEventMulticaster.add(itemListeners, itemListener);
    }

    /**
     * Removes a ItemListener from this component
     * @param itemListener
     */
    public void removeItemListener(ItemListener itemListener) {
        itemListeners = AWTEventMulticaster.remove(itemListeners, itemListener);
    }

    /**
     * @return	array of ItemListeners for this component
     */
    public ItemListener[] getItemListeners() {
        return (ItemListener[]) (AWTEventMulticaster.getListeners(itemListeners, ItemListener.class));
    }

    /** Returns the buffer vlue. */
    public int getBufferSize() {
        return bufferSize;
    }

    /** Sets the buffer value. */
    public void setBufferSize(int bufferSize) {
        // No range or alignment check is made: the value is stored as given, even when the slider
        // can only show a clamped value.
        this.bufferSize = bufferSize;
        if (!refreshingSlider)
            refreshBufferSizeSlider();
        if (!refreshingTextField)
            refreshBufferSizeTextField();
        // The event carries no item; listeners read the new size through getBufferSize.
        fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_FIRST, null, ItemEvent.SELECTED));
    }

    /** Returns the audio format for conversions. */
    public AudioFormat getAudioFormat() {
        return audioFormat;
    }

    /** Sets the audio format for conversions. */
    public void setAudioFormat(AudioFormat audioFormat) {
        // A format without a known frame size cannot convert bytes to frames, so it counts as none.
        if ((audioFormat != null) && (audioFormat.getFrameSize() < 1))
            audioFormat = null;
        this.audioFormat = audioFormat;
        // update slider
        int min = 0;
        int max = 0;
        int minorTickSpacing = 1;
        int majorTickSpacing = 10;
        if (audioFormat != null) {
            // Example at 44100 frames per second with 4-byte frames: max = 4 * 8820 = 35280 bytes,
            // min = 64 * 4 = 256 bytes because 44 rounds up to 64, and ticks fall every 256 and
            // 4096 bytes.
            float frameRate = audioFormat.getFrameRate();
            int frameSize = audioFormat.getFrameSize();
            max = frameSize * (int) (frameRate / 5);	// 200 ms
            min = (int) (frameRate / 1000);			// 1ms
            min = nextHigherPowerOf2(min) * frameSize;
            minorTickSpacing = frameSize * 64;		// tick by powers of 2
            majorTickSpacing = frameSize * 1024;		// tick by powers of 2
        }
        // Changing the range or value can clamp the slider, and its listener then stores the
        // clamped, frame-aligned value as the new buffer size.
        getJSliderBufferSize().setMinimum(min);
        getJSliderBufferSize().setMaximum(max);
        getJSliderBufferSize().setValue(bufferSize);
        getJSliderBufferSize().setMinorTickSpacing(minorTickSpacing);
        getJSliderBufferSize().setMajorTickSpacing(majorTickSpacing);
    }

    /** Finds the smallest power of 2 that is not less than the value. */
    private int nextHigherPowerOf2(int value) {
        // Example: for 44, v doubles 1, 2, 4 … 64 and stops; any value of 1 or less gives 1.
        int v = 1;
        while (v < value)
            v <<= 1;
        return v;
    }

    /** Returns a list of selected objects.
     * Always returns null.
     *
     * @return null.
     */
    public Object[] getSelectedObjects() {
        return null;	// NYI
    }

    /** Activate or inactivate the component.
     *
     * @param	enabled <code>true</code> to activate the component.
     * 			<code>false</code> otherwise.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Relies on the three child components created by the constructor.
        jSliderBufferSize.setEnabled(enabled);
        jTextFieldBufferSize.setEnabled(enabled);
        jComboBoxUnit.setEnabled(enabled);
    }

    private JComboBox<String> getJComboBoxUnit() {
        if (jComboBoxUnit == null) {
            jComboBoxUnit = new JComboBox<String>();
            jComboBoxUnit.setOpaque(false);
            jComboBoxUnit.addItemListener(
                new ItemListener() {

                    // Switching the unit only redisplays the stored byte size in the new unit; the
                    // size itself is unchanged.
                    public void itemStateChanged(ItemEvent e) {
                        if (!refreshingTextField)
                            refreshBufferSizeTextField();
                    }
                });
        }
        return jComboBoxUnit;
    }

    /** Initialize the buffer size chooser component. */
    private void initBufferSizeChooser() {
        // add listeners
        getJTextFieldBufferSize().getDocument().addDocumentListener(
            new javax.swing.event.DocumentListener() {
                // Every edit, including each typed character and each deletion, tries to parse the
                // whole text as a new size.
                public void insertUpdate(javax.swing.event.DocumentEvent e) {
                    handleBufferSizeTextChanged();
                }

                public void changedUpdate(javax.swing.event.DocumentEvent e) {
                    handleBufferSizeTextChanged();
                }

                public void removeUpdate(javax.swing.event.DocumentEvent e) {
                    handleBufferSizeTextChanged();
                }
            });
        // add items to combo box
        getJComboBoxUnit().removeAllItems();
        getJComboBoxUnit().addItem(UNIT_MILLIS);
        getJComboBoxUnit().addItem(UNIT_FRAMES);
        getJComboBoxUnit().addItem(UNIT_BYTES);
        // Frames is the unit shown at start.
        getJComboBoxUnit().setSelectedItem(UNIT_FRAMES);
        // Snapping moves dragged values onto the tick grid that setAudioFormat spaces in whole
        // frames.
        getJSliderBufferSize().setSnapToTicks(true);
        getJSliderBufferSize().setPaintTicks(false);
    }

    /** Updates the slider from the buffer size. */
    protected void refreshBufferSizeSlider() {
        try {
            this.refreshingSlider = true;
            // The flag makes the slider's listener skip the change event this setValue fires;
            // finally clears it even if setValue throws.
            getJSliderBufferSize().setValue(this.bufferSize);
        } finally {
            this.refreshingSlider = false;
        }
    }

    /** Updates the text field from the buffer size. */
    protected void refreshBufferSizeTextField() {
        try {
            this.refreshingTextField = true;
            Object unit = getJComboBoxUnit().getSelectedItem();
            String text;
            // Example in millis: 35280 bytes at 44100 frames per second with 4-byte frames is
            // 35280 * 1000 / 176400 = 200.0; results are rounded to two decimals, and with no
            // format the field shows 0.0.
            if (unit == UNIT_MILLIS) {
                double ms = 0.0D;
                if (audioFormat != null) {
                    int bytesPerSecond = (int) audioFormat.getFrameRate() *
                        audioFormat.getFrameSize();
                    ms = (this.bufferSize * 1000.0D) / bytesPerSecond;
                }
                text = String.valueOf(Math.round(ms * 100.0D) / 100.0D);
            } else if (unit == UNIT_FRAMES) {
                int frames = 0;
                // Integer division drops a partial frame, so 1030 bytes with 4-byte frames shows
                // 257.
                if (audioFormat != null)
                    frames = bufferSize / audioFormat.getFrameSize();
                text = String.valueOf(frames);
            } else
                text = String.valueOf(this.bufferSize);
            this.getJTextFieldBufferSize().setText(text);
        } finally {
            this.refreshingTextField = false;
        }
    }

    /** Handles the text field change. */
    protected void handleBufferSizeTextChanged() {
        // Text written by refreshBufferSizeTextField is not parsed back.
        if (this.refreshingTextField)
            return;
        int newBufferSize = 0;
        try {
            String text = getJTextFieldBufferSize().getText().trim();
            Object unit = getJComboBoxUnit().getSelectedItem();
            // Millis and frames need a format and otherwise leave the size unchanged; any other
            // unit is read as bytes. Example in millis at 44100 frames per second with 4-byte
            // frames: 10 ms gives 10 * 176400 / 1000 = 1764 bytes, truncated toward zero and then
            // down to whole frames.
            if (unit == UNIT_MILLIS) {
                // millis
                if (audioFormat == null)
                    return;
                int frameSize = audioFormat.getFrameSize();
                int bytesPerSecond = (int) audioFormat.getFrameRate() * frameSize;
                double ms = Double.parseDouble(text);
                newBufferSize = (int) (ms * bytesPerSecond / 1000.0D);
                newBufferSize = (newBufferSize / frameSize) * frameSize;
            } else if (unit != UNIT_FRAMES) {
                // bytes
                newBufferSize = Integer.parseInt(text);
            } else {
                // frames
                if (audioFormat == null)
                    return;
                // Example: 441 frames with 4-byte frames gives 1764 bytes; decimal text such as
                // 2.5 fails to parse and is ignored.
                int frames = Integer.parseInt(text);
                newBufferSize = frames * audioFormat.getFrameSize();
            }
        } catch (NumberFormatException e) {
            // Incomplete or non-numeric text, such as an empty field or a lone minus sign, leaves
            // the previous size in place.
            return;   // ignoring
        }
        try {
            // Holding refreshingTextField while applying the typed value stops setBufferSize from
            // rewriting the field being edited; the slider and listeners are still updated.
            this.refreshingTextField = true;
            setBufferSize(newBufferSize);
        } finally {
            this.refreshingTextField = false;
        }
    }

}
