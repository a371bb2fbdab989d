/*
 * A Swing panel that also acts as a JavaBeans property editor for one FaderCurve value: a combo
 * box shows the current curve's name, and a button opens a modal editor dialog. Every change ends
 * in setFaderCurve, which stores the curve, rebuilds the combo through refresh and then fires a
 * "faderCurve" property change. The refreshing flag keeps the combo's own item events from calling
 * back into apply while refresh replaces the items. Text conversion is handed to FaderCurveUtil,
 * and the colour, orientation and reverse settings are only passed on to the editor dialog.
 */
package com.peltadex.fader.impl;

import com.peltadex.fader.FaderCurve;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyEditor;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Combined choose/editor panel for fader curve settings.
 */
public class FaderCurveChooser extends JPanel implements PropertyEditor {

	private static final long serialVersionUID = -2785851234752393999L;

	/**
	 * Property name fired by setFaderCurve; listeners that want curve changes register under this
	 * name.
	 */
	private static final String PROPERTY_FADER_CURVE = "faderCurve";

	private FaderCurve faderCurve;
	private Color curveColor = Color.BLUE;
	private int curveOrientation = FaderCurveViewer.LEFT_RIGHT;
	private boolean curveReverse = false;
	/**
	 * True only while refresh is rebuilding the combo, so the item events raised by
	 * removeAllItems, addItem and setSelectedIndex are ignored instead of re-entering apply and
	 * setFaderCurve.
	 */
	private boolean refreshing;

	private JButton buttonEditCurve;
	private JComboBox comboBoxCurve;

	public FaderCurveChooser() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0, 0, 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0 };
		gridBagLayout.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		setLayout(gridBagLayout);

		this.comboBoxCurve = new JComboBox();
		this.comboBoxCurve.setToolTipText("Fader curve");  //$NON-NLS-1$
		comboBoxCurve.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (!refreshing) {
					apply();
				}
			}
		});
		comboBoxCurve.setOpaque(false);
		GridBagConstraints gbc_comboBoxCurve = new GridBagConstraints();
		// Only the combo gets horizontal weight, so it takes all extra width while the edit button
		// keeps its preferred size.
		gbc_comboBoxCurve.weightx = 1.0;
		gbc_comboBoxCurve.insets = new Insets(0, 0, 0, 4);
		gbc_comboBoxCurve.fill = GridBagConstraints.BOTH;
		gbc_comboBoxCurve.gridx = 0;
		gbc_comboBoxCurve.gridy = 0;
		add(comboBoxCurve, gbc_comboBoxCurve);

		this.buttonEditCurve = new JButton(""); //$NON-NLS-1$
		buttonEditCurve.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showFaderCurveEditorDialog();
			}
		});
		buttonEditCurve.setMargin(new Insets(2, 2, 2, 2));
		buttonEditCurve.setToolTipText("Fader curve editor..."); //$NON-NLS-1$
		buttonEditCurve.setIcon(new ImageIcon(FaderCurveChooser.class.getResource("/com/peltadex/fader/impl/icons/chilli_curve_icon16.png")));  //$NON-NLS-1$
		GridBagConstraints gbc_buttonEditCurve = new GridBagConstraints();
		gbc_buttonEditCurve.fill = GridBagConstraints.BOTH;
		gbc_buttonEditCurve.gridx = 1;
		gbc_buttonEditCurve.gridy = 0;
		add(buttonEditCurve, gbc_buttonEditCurve);
	}

	///////////////////////////////////////////////////////////////////
	// Implementation of the PropertyEditor interface
	///////////////////////////////////////////////////////////////////

	public void setValue(Object value) {
		// A null value is accepted and clears the curve; any non-FaderCurve value fails with a
		// ClassCastException.
		setFaderCurve((FaderCurve) value);
	}

	public Object getValue() {
		return getFaderCurve();
	}

	public boolean isPaintable() {
		return false;
	}

	/**
	 * Draws nothing, which matches isPaintable returning false.
	 */
	public void paintValue(Graphics gfx, Rectangle box) {
	}

	public String[] getTags() {
		// Null means there is no fixed list of text values to choose from.
		return null;
	}

	public boolean supportsCustomEditor() {
		return true;
	}

	public Component getCustomEditor() {
		// The panel itself is the custom editor, so the value shown here and the value returned by
		// getValue are the same.
		return this;
	}

	///////////////////////////////////////////////////////////////////
	// Getters/setters for other properties
	///////////////////////////////////////////////////////////////////

	public FaderCurve getFaderCurve() {
		return faderCurve;
	}

	/**
	 * The order matters: the field is set before refresh so the combo shows the new curve, and the
	 * event fires last so listeners see a consistent panel. Component.firePropertyChange sends
	 * nothing when the old and new values are equal and non-null.
	 */
	public synchronized void setFaderCurve(FaderCurve faderCurve) {
		final FaderCurve oldCurve = this.faderCurve;
		this.faderCurve = faderCurve;
		refresh();
		firePropertyChange(PROPERTY_FADER_CURVE, oldCurve, faderCurve);
	}

	public String getJavaInitializationString() {
		return null;
	}

	public String getAsText() {
		FaderCurve curve = getFaderCurve();
		// A missing curve yields null text; parseFaderCurve maps null or "null" back to no curve,
		// so the round trip holds.
		if (curve == null) {
			return null;
		}

		return FaderCurveUtil.formatFaderCurve(curve);
	}

	public void setAsText(String text) throws IllegalArgumentException {
		// An IllegalArgumentException from parsing propagates before setFaderCurve, so the current
		// curve stays unchanged on bad text.
		FaderCurve curve = FaderCurveUtil.parseFaderCurve(text);
		setFaderCurve(curve);
	}

	protected JButton getButtonEditCurve() {
		return buttonEditCurve;
	}

	protected JComboBox getComboBoxCurve() {
		return comboBoxCurve;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// JPanel.setEnabled does not reach child components, so the combo and button are switched
		// here explicitly.
		comboBoxCurve.setEnabled(enabled);
		buttonEditCurve.setEnabled(enabled);
	}

	/**
	 * Rebuilds the combo so that it holds at most one item, the display name of the current curve,
	 * and selects it.
	 */
	protected synchronized void refresh() {
		try {
			refreshing = true;

			comboBoxCurve.removeAllItems();
			String name = null;

			FaderCurve curve = getFaderCurve();
			if (curve != null) {
				if (curve instanceof AbstractFaderCurve) {
					AbstractFaderCurve afc = (AbstractFaderCurve) curve;
					name = afc.getName();
				}
				// Falls back to toString when the curve is not an AbstractFaderCurve or its name
				// is null.
				if (name == null) {
					name = curve.toString();
				}
			}

			int index = -1;
			if (name != null) {
				// After removeAllItems the count is 0, so the new item lands at index 0; with no
				// curve the index stays -1 and nothing is selected.
				index = comboBoxCurve.getItemCount();
				comboBoxCurve.addItem(name);
			}

			if (index >= 0) {
				comboBoxCurve.setSelectedIndex(index);
			}
		} finally {
			// Cleared in finally so that an exception from the combo cannot leave item events
			// permanently ignored.
			refreshing = false;
		}
	}

	protected void apply() {
		// A null selection clears the curve, a FaderCurve item becomes the new value, and any
		// other item leaves the curve unchanged.
		final Object item = comboBoxCurve.getSelectedItem();
		if (item == null) {
			setFaderCurve(null);
			return;
		}
		
		if (item instanceof FaderCurve) {
			FaderCurve fc = (FaderCurve) item;
			setFaderCurve(fc);
			return;
		}
	}

	protected void showFaderCurveEditorDialog() {
		FaderCurve currentCurve = getFaderCurve();
		// The editor works on a clone so that cancelling leaves the current curve untouched; if
		// cloning is not possible, the current instance itself is handed to the editor.
		FaderCurve clonedCurve = null;
		if (currentCurve != null) {
			if (currentCurve instanceof AbstractFaderCurve) {
				final AbstractFaderCurve afc = (AbstractFaderCurve) currentCurve;
				try {
					clonedCurve = afc.cloneFaderCurve();
				} catch (CloneNotSupportedException ex) {
					// OK
				}
			}
			if (clonedCurve == null) {
				clonedCurve = currentCurve;
			}
		}

		FaderCurveEditor editor = new FaderCurveEditor();
		editor.setCurveVisible(true); 
		editor.setCurveColor(curveColor);
		editor.setCurveOrientation(curveOrientation);
		editor.setCurveReverse(curveReverse);
		editor.setFaderCurve(clonedCurve);

		String title = "Fader Curve Editor"; //$NON-NLS-1$
		int optionType = JOptionPane.OK_CANCEL_OPTION;
		int messageType = JOptionPane.PLAIN_MESSAGE;
		Object message = editor;
		// Modal; Cancel or closing the window returns anything but OK_OPTION and discards the
		// editor's result.
		int rc = JOptionPane.showConfirmDialog(this, message, title, optionType, messageType);
		if (rc != JOptionPane.OK_OPTION) {
			return;
		}

		final FaderCurve newCurve = editor.getFaderCurve();
		// Going through setFaderCurve refreshes the combo and notifies property listeners with the
		// edited curve.
		setFaderCurve(newCurve);
	}

	public Color getCurveColor() {
		return curveColor;
	}

	public void setCurveColor(Color curveColor) {
		// Read only when the editor dialog is next opened; nothing is repainted here.
		this.curveColor = curveColor;
	}

	public int getCurveOrientation() {
		return curveOrientation;
	}

	public void setCurveOrientation(int curveOrientation) {
		this.curveOrientation = curveOrientation;
	}

	public boolean isCurveReverse() {
		return curveReverse;
	}

	public void setCurveReverse(boolean curveReverse) {
		this.curveReverse = curveReverse;
	}
}
