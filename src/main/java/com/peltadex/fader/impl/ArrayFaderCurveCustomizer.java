/*
 * Swing bean customizer for an ArrayFaderCurve. The shared name, cut-in and decay settings sit in
 * an embedded common customizer above a text area of samples. Loading a curve writes its samples
 * into the text. Each text edit is parsed into a new curve, which is pushed to the attached
 * FaderCurveEditor. Two flags stop the two directions from feeding each other: refreshing blocks
 * parsing while the text is being filled in, and applying blocks incoming curves while an edit is
 * being pushed out.
 */
package com.peltadex.fader.impl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.Customizer;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The ArrayFaderCurve Customizer
 */
public class ArrayFaderCurveCustomizer extends JPanel implements Customizer {

	private static final long serialVersionUID = -5657343460805970005L;

	private static final String PROPERTY_ARRAY = "array";

	private FaderCurveEditor faderCurveEditor;

	private ArrayFaderCurve arrayFaderCurve;
	/**
	 * True only inside refresh; document events seen during that time are ignored.
	 */
	private boolean refreshing = false;
	/**
	 * True only while applyArray hands a curve to the editor; setArrayFaderCurve ignores calls
	 * during that time.
	 */
	private boolean applying = false;

	private CommonFaderCurveCustomizer commonFaderCurveCustomizer;

	private JTextArea textAreaArray;

	/**
	 * Create the panel.
	 */
	public ArrayFaderCurveCustomizer() {
		final GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0, 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0, 0 };
		gridBagLayout.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		setLayout(gridBagLayout);

		commonFaderCurveCustomizer = new CommonFaderCurveCustomizer();
		// Property changes from the common settings panel are fired again from this panel, so
		// listeners only need to watch this one.
		commonFaderCurveCustomizer
		        .addPropertyChangeListener(new PropertyChangeListener() {
			        public void propertyChange(final PropertyChangeEvent evt) {
				        firePropertyChange(evt.getPropertyName(),
				                evt.getOldValue(), evt.getNewValue());
			        }
		        });
		final GridBagConstraints gbc_commonFaderCurveCustomizer = new GridBagConstraints();
		gbc_commonFaderCurveCustomizer.insets = new Insets(0, 0, 5, 0);
		gbc_commonFaderCurveCustomizer.weightx = 1.0;
		gbc_commonFaderCurveCustomizer.fill = GridBagConstraints.BOTH;
		gbc_commonFaderCurveCustomizer.gridx = 0;
		gbc_commonFaderCurveCustomizer.gridy = 0;
		add(commonFaderCurveCustomizer, gbc_commonFaderCurveCustomizer);

		final JPanel panelArrayCurve = new JPanel();
		final GridBagConstraints gbc_panelArrayCurve = new GridBagConstraints();
		gbc_panelArrayCurve.weighty = 1.0;
		gbc_panelArrayCurve.weightx = 1.0;
		gbc_panelArrayCurve.fill = GridBagConstraints.BOTH;
		gbc_panelArrayCurve.gridx = 0;
		gbc_panelArrayCurve.gridy = 1;
		add(panelArrayCurve, gbc_panelArrayCurve);
		final GridBagLayout gbl_panelArrayCurve = new GridBagLayout();
		gbl_panelArrayCurve.columnWidths = new int[] { 0, 0, 0 };
		gbl_panelArrayCurve.rowHeights = new int[] { 0, 0 };
		gbl_panelArrayCurve.columnWeights = new double[] { 0.0, 0.0,
		        Double.MIN_VALUE };
		gbl_panelArrayCurve.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panelArrayCurve.setLayout(gbl_panelArrayCurve);

		final JLabel lblArray = new JLabel("Array:");
		final GridBagConstraints gbc_lblArray = new GridBagConstraints();
		gbc_lblArray.anchor = GridBagConstraints.NORTHWEST;
		gbc_lblArray.insets = new Insets(4, 4, 4, 5);
		gbc_lblArray.gridx = 0;
		gbc_lblArray.gridy = 0;
		panelArrayCurve.add(lblArray, gbc_lblArray);

		final JScrollPane scrollPaneArray = new JScrollPane();
		final GridBagConstraints gbc_scrollPaneArray = new GridBagConstraints();
		gbc_scrollPaneArray.weighty = 1.0;
		gbc_scrollPaneArray.weightx = 1.0;
		gbc_scrollPaneArray.insets = new Insets(4, 0, 4, 4);
		gbc_scrollPaneArray.fill = GridBagConstraints.BOTH;
		gbc_scrollPaneArray.gridx = 1;
		gbc_scrollPaneArray.gridy = 0;
		panelArrayCurve.add(scrollPaneArray, gbc_scrollPaneArray);

		textAreaArray = new JTextArea();
		textAreaArray.setLineWrap(true);
		scrollPaneArray.setViewportView(textAreaArray);
		textAreaArray.setOpaque(false);

		initArrayFaderCurveCustomizer();
	}

	public ArrayFaderCurve getArrayFaderCurve() {
		return arrayFaderCurve;
	}

	/**
	 * Returns without any change while applying is set, so the new curve and the text stay as
	 * applyArray left them.
	 */
	public void setArrayFaderCurve(final ArrayFaderCurve arrayFaderCurve) {
		if (applying) {
			return;
		}
		this.arrayFaderCurve = arrayFaderCurve;
		commonFaderCurveCustomizer.setFaderCurve(arrayFaderCurve);
		refresh();
	}

	/**
	 * Throws ClassCastException for any bean that is not an ArrayFaderCurve.
	 */
	public void setObject(final Object bean) {
		setArrayFaderCurve((ArrayFaderCurve) bean);
	}

	protected void initArrayFaderCurveCustomizer() {
		// Any insert, remove or attribute change in the text re-parses the whole text, so a curve
		// is rebuilt after every edit.
		textAreaArray.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(final DocumentEvent e) {
				if (!refreshing) {
					applyArray();
				}
			}

			public void insertUpdate(final DocumentEvent e) {
				if (!refreshing) {
					applyArray();
				}
			}

			public void changedUpdate(final DocumentEvent e) {
				if (!refreshing) {
					applyArray();
				}
			}
		});

		// Cut-in may go down to 0 for array curves.
		commonFaderCurveCustomizer.setMinimumCutIn(0f);
	}

	/**
	 * A null curve or one with no samples clears the text.
	 */
	protected synchronized void refresh() {
		try {
			refreshing = true;
			String text = null;
			final ArrayFaderCurve curve = arrayFaderCurve;
			if (curve != null) {
				final int len = curve.getArrayLength();
				if (len > 0) {
					final float[] arr = new float[len];
					curve.getArrayValues(arr, 0, len);
					// Each character of this separator is also in the delimiter set used by
					// applyArray.
					text = FaderCurveUtil.formatFloatArray(arr, " : ");
				}
			}
			if (text == null) {
				text = "";
			}
			textAreaArray.setText(text);
		} finally {
			refreshing = false;
		}
	}

	/**
	 * Does nothing until a FaderCurveEditor has been set. Edits made before that are not applied
	 * later.
	 */
	protected synchronized void applyArray() {
		final FaderCurveEditor editor = faderCurveEditor;
		if (editor == null) {
			return;
		}
		final ArrayFaderCurve oldCurve = arrayFaderCurve;
		final String text = textAreaArray.getText();
		// Splits on any of the listed delimiter characters: spaces, colons, commas, semicolons,
		// slashes, bars, backslashes, tabs and line breaks.
		final float[] array = FaderCurveUtil.parseFloatArray(text,
		        " :  ,;:/|\\\t\r\n");
		// Text that yields no numbers leaves the current curve in place.
		if (array.length < 1) {
			return;
		}
		arrayFaderCurve = new ArrayFaderCurve(array);
		// The replacement curve takes the name, cut-in and decay of the previous one, so editing
		// the samples does not reset those settings.
		if (oldCurve != null) {
			arrayFaderCurve.setName(oldCurve.getName());
			arrayFaderCurve.setCutIn(oldCurve.getCutIn());
			arrayFaderCurve.setDecay(oldCurve.getDecay());
		}
		commonFaderCurveCustomizer.setFaderCurve(arrayFaderCurve);
		// The editor is told not to refresh, and the finally block clears applying even if
		// setFaderCurve throws.
		try {
			applying = true;
			final boolean refresh = false;
			editor.setFaderCurve(arrayFaderCurve, refresh);
		} finally {
			applying = false;
		}
		// The old value is null, so the event fires even when the new array has the same contents
		// as before.
		firePropertyChange(PROPERTY_ARRAY, null, array);
	}

	protected CommonFaderCurveCustomizer getCommonFaderCurveCustomizer() {
		return commonFaderCurveCustomizer;
	}

	protected JTextArea getTextAreaArray() {
		return textAreaArray;
	}

	public FaderCurveEditor getFaderCurveEditor() {
		return faderCurveEditor;
	}

	public void setFaderCurveEditor(final FaderCurveEditor faderCurveEditor) {
		this.faderCurveEditor = faderCurveEditor;
	}
}
