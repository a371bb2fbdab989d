/*
 * Shows and edits the properties of one WaxEditorItem: start time, start needle value,
 * auto-connect flag, interpolation choice, and time and needle scale factors. setItem stores the
 * item and calls refresh, which copies its values into the widgets. apply reads the widgets back
 * into the item and may wrap the item's model in a ScaledScratchEditorModel. initialize builds
 * every widget through lazy getters and stacks three titled sub-panels in one column. Combo entry
 * 0 is a placeholder, so entry i+1 stands for registry provider i. The registry should be set
 * before setItem, because refresh reads it at that moment.
 */
package com.peltadex.editor.impl;

import com.peltadex.editor.InterpolatorProvider;
import com.peltadex.editor.InterpolatorRegistry;
import com.peltadex.editor.ScratchEditorModel;
import com.peltadex.editor.WaxEditorItem;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * This GUI panel allows editing the scratch item properties.
 */
public class WaxEditorItemPropertiesPanel extends JPanel implements PropertiesPanel {

    private static final long serialVersionUID = 66487680022895471L;
	/**
	 * Always the first combo entry; apply turns a selection of this entry into a null
	 * interpolation name.
	 */
	private static final String DEFAULT_INTERPOLATOR = "<default>";
    /**
     * Only stored and returned through getTitle; the panel never displays it.
     */
    private String title;
    /**
     * Both refresh and apply dereference this without a null check, so it must be set before
     * either runs.
     */
    private WaxEditorItem item;
    /**
     * May be null, in which case the combo holds only the placeholder entry and apply always
     * stores a null interpolation.
     */
    private InterpolatorRegistry interpolatorRegistry;
    private JLabel jLabel = null;
    private JLabel jLabel1 = null;
    private JTextField jTextFieldStartTime = null;
    private JTextField jTextFieldStartValue = null;
    private JCheckBox jCheckBoxAutoConnect = null;
    private JLabel jLabel2 = null;
    private JLabel jLabel21 = null;
    private JLabel jLabel3 = null;
    private JComboBox jComboBoxInterpolation = null;
    private JPanel panelOptions = null;
    private JPanel panelScale;
    private JPanel panelPosition;
    private JLabel lblScaleFactor;
    private JLabel lblScaleFactor_1;
    private JTextField textFieldTimeScale;
    private JTextField textFieldNeedleScale;
    private JLabel lblNewLabel;
    private JLabel lblNewLabel_1;
    
    public WaxEditorItemPropertiesPanel() {
        // Because initialize creates every widget, apply can read the widget fields directly.
        initialize();
    }
    
    private void initialize() {
    	// Prepared here but used last, to place the options panel in row 2.
    	GridBagConstraints gbc_panelOptions = new GridBagConstraints();
    	gbc_panelOptions.gridx = 0;
    	gbc_panelOptions.weightx = 1.0;
    	gbc_panelOptions.fill = GridBagConstraints.HORIZONTAL;
    	gbc_panelOptions.insets = new Insets(4, 0, 0, 0);
    	gbc_panelOptions.gridy = 2;
    	// Created before getPanelOptions runs, because that getter adds this label without
    	// creating it.
    	jLabel3 = new JLabel();
    	jLabel3.setText("Interpolation:");
    	GridBagLayout gridBagLayout = new GridBagLayout();
    	// One column with three rows: position in row 0, scale in row 1, options in row 2.
    	gridBagLayout.columnWidths = new int[]{0};
    	gridBagLayout.rowHeights = new int[]{0, 0, 0};
    	gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0};
    	gridBagLayout.columnWeights = new double[]{0.0};
    	setLayout(gridBagLayout);
    	setSize(new Dimension(331, 299));
    	
            GridBagConstraints gbc_panelPosition = new GridBagConstraints();
            gbc_panelPosition.insets = new Insets(0, 0, 5, 0);
            gbc_panelPosition.fill = GridBagConstraints.BOTH;
            gbc_panelPosition.gridx = 0;
            gbc_panelPosition.gridy = 0;
            add(getPanelPosition(), gbc_panelPosition);
            
            GridBagConstraints gbc_panelScale = new GridBagConstraints();
            gbc_panelScale.insets = new Insets(0, 0, 5, 0);
            gbc_panelScale.fill = GridBagConstraints.BOTH;
            gbc_panelScale.gridx = 0;
            gbc_panelScale.gridy = 1;
            add(getPanelScale(), gbc_panelScale);
            add(getPanelOptions(), gbc_panelOptions);
    }

    /**
     * Built once on first call; later calls return the same field.
     */
    private JTextField getJTextFieldStartTime() {
        if (jTextFieldStartTime == null) {
            jTextFieldStartTime = new JTextField();
            jTextFieldStartTime.setToolTipText("Start timestamp in milliseconds");
        }
        return jTextFieldStartTime;
    }

    private JTextField getJTextFieldStartValue() {
        if (jTextFieldStartValue == null) {
            jTextFieldStartValue = new JTextField();
            jTextFieldStartValue.setToolTipText("Start needle position in milliseconds");
        }
        return jTextFieldStartValue;
    }


    private JCheckBox getJCheckBoxAutoConnect() {
        if (jCheckBoxAutoConnect == null) {
            jCheckBoxAutoConnect = new JCheckBox();
            jCheckBoxAutoConnect.setText("Auto-Connect");
            jCheckBoxAutoConnect.setToolTipText("Auto connect to previous model ?");
        }
        return jCheckBoxAutoConnect;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    
    /**
     * Copies the item's values into the widgets and rebuilds the interpolation list from the
     * registry as it is now.
     */
    public void refresh() {
        double startTime = item.getStartTime();
        double startValue = item.getStartValue();
        boolean autoConnect = item.isAutoConnect();
        String interName = item.getInterpolation();
        // Stay 1.0 unless the model is a ScaledScratchEditorModel; apply reads 1.0/1.0 on an
        // unscaled model as no scaling.
        double timeScale = 1.0;
        double needleScale = 1.0;
        
        ScratchEditorModel sem = item.getModel();
		if(sem!=null && sem instanceof ScaledScratchEditorModel) {
        	ScaledScratchEditorModel scaled = (ScaledScratchEditorModel)sem;
        	timeScale = scaled.getTimeScale();
        	needleScale = scaled.getNeedleScale();
        }
        
        getJTextFieldStartTime().setText( timeString( startTime ) );
        getJTextFieldStartValue().setText( timeString( startValue ) );
        
        getTextFieldTimeScale().setText(String.valueOf(timeScale));
        getTextFieldNeedleScale().setText(String.valueOf(needleScale));
        
        getJCheckBoxAutoConnect().setSelected(autoConnect);

        // Cleared and refilled on every refresh so the list matches the registry's current
        // providers.
        getJComboBoxInterpolation().removeAllItems();
        getJComboBoxInterpolation().addItem(DEFAULT_INTERPOLATOR);
        // Stays -1 when no provider name matches, so the combo keeps its first added entry, the
        // placeholder, selected.
        int selInter = -1;
        
        if(interpolatorRegistry!=null) {
            InterpolatorProvider[] providers = interpolatorRegistry.getInterpolatorProviders();
            if(providers!=null) {
                for(int i=0;i<providers.length;i++) {
                    InterpolatorProvider ip = providers[i];
                    if(ip!=null) {
                        String name = ip.getName();
                        // The index is taken before the title is added, so it is the position that
                        // title is about to take. Example: placeholder at 0, providers A and B,
                        // interName equal to B's name; when B is reached the count is 2, so
                        // selInter becomes 2. Only the first match counts.
                        if(name!=null && name.equals(interName) && selInter<0) {
                            selInter = getJComboBoxInterpolation().getItemCount();
                        }
                        String title = ip.getTitle();
                        // Falls back to the provider's class name so the entry is never null.
                        if(title==null) {
                            title = ip.getClass().getName();
                        }
                        getJComboBoxInterpolation().addItem(title);
                    }
                }
            }
        }
        if(selInter>=0) {
            getJComboBoxInterpolation().setSelectedIndex(selInter);
        }
    }

    
    /**
     * Whole values print without a fraction, and others print in full. Example: 1500.0 casts to
     * 1500 and compares equal, giving "1500"; 1500.5 casts to 1500, so the comparison fails and
     * the method returns "1500.5".
     */
    protected String timeString(double millis) {
        long ms = (long)millis;
        if(ms==millis) {
            return String.valueOf(ms);
        }
        else {
            return String.valueOf(millis);
        }
    }

    /**
     * Leading and trailing blanks are trimmed. Empty or non-numeric text throws
     * NumberFormatException.
     */
    protected double timeValue(String s) throws NumberFormatException {
        return Double.parseDouble(s.trim());
    }
    
    /* (non-Javadoc)
     * @see com.peltadex.editor.impl.PropertiesPanel#apply()
     */
    public void apply() {
        
        // A parse failure propagates to the caller, and any setters before the failing field have
        // already run. For example, a bad start value leaves the new start time applied.
        item.setStartTime( timeValue( jTextFieldStartTime.getText()) );
        item.setStartValue( timeValue( jTextFieldStartValue.getText() ) );
        item.setAutoConnect( jCheckBoxAutoConnect.isSelected() );
        
        // Null is stored when the placeholder is chosen or nothing is selected.
        String interName = null;
        int selInter = jComboBoxInterpolation.getSelectedIndex();
        // Index 0 (placeholder) and -1 (no selection) both leave the name null. Higher indices
        // drop the placeholder offset. Example: selection 2 becomes provider index 1.
        if(selInter>=1) {
            selInter--;
            if(interpolatorRegistry!=null) {
                InterpolatorProvider[] providers = interpolatorRegistry.getInterpolatorProviders();
                // The provider array is fetched again here, so its length is checked before
                // indexing.
                if(selInter<providers.length) {
                    interName = providers[selInter].getName();
                }
            }
        }
        item.setInterpolation(interName);
        
        // Without a model the scale fields are not parsed, even though the other properties have
        // already been applied.
        ScratchEditorModel sem = item.getModel();
        if(sem==null) {
        	return;
        }
        
        // A bad scale entry throws after start time, value, auto-connect and interpolation have
        // been written.
        double newTimeScale = Double.parseDouble( textFieldTimeScale.getText().trim() );
        double newNeedleScale = Double.parseDouble( textFieldNeedleScale.getText().trim() );
        
        // Factors that equal the current ones leave the model untouched. Otherwise the wrapped
        // inner model is taken so wrappers do not stack. Example: a model scaled(inner, 2, 1)
        // changed to 3 and 1 becomes scaled(inner, 3, 1).
        if(sem instanceof ScaledScratchEditorModel) {
        	ScaledScratchEditorModel scaled = (ScaledScratchEditorModel)sem;
        	if(scaled.getTimeScale() == newTimeScale && scaled.getNeedleScale()==newNeedleScale) {
        		return;
        	}
        	sem = scaled.getModel();
        }
        else {
        	// An unscaled model keeps its identity when both factors are still 1.0.
        	if(newTimeScale == 1.0 && newNeedleScale == 1.0) {
        		return;
        	}
        }
        // A scaled model whose factors are changed back to 1.0 and 1.0 still gets a new wrapper
        // with those factors rather than being unwrapped.
        ScaledScratchEditorModel scaled = new ScaledScratchEditorModel(sem, newTimeScale, newNeedleScale);
        item.setModel(scaled);
    }

    
    


    /**
     * This method initializes jComboBoxInterpolation.
     * 
     * @return javax.swing.JComboBox.
     */
    private JComboBox getJComboBoxInterpolation() {
        // Created once and reused. refresh refills its entries on every call.
        if (jComboBoxInterpolation == null) {
            jComboBoxInterpolation = new JComboBox();
            jComboBoxInterpolation.setOpaque(false);
        }
        return jComboBoxInterpolation;
    }
    
    /**
     * This method initializes panelOptions.
     * 
     * @return javax.swing.JPanel.
     */
    private JPanel getPanelOptions() {
        if (panelOptions == null) {
            // Label at (0,0). The combo sits at (1,0), spans two columns and takes the extra
            // width. The checkbox sits left-aligned on row 1 across two columns.
            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.anchor = GridBagConstraints.WEST;
            gridBagConstraints4.gridx = 0;
            gridBagConstraints4.gridy = 1;
            gridBagConstraints4.gridwidth = 2;
            GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
            gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints8.gridwidth = 2;
            gridBagConstraints8.gridx = 1;
            gridBagConstraints8.gridy = 0;
            gridBagConstraints8.weightx = 1.0D;
            gridBagConstraints8.insets = new Insets(4, 4, 4, 4);
            GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
            gridBagConstraints7.anchor = GridBagConstraints.WEST;
            gridBagConstraints7.gridx = 0;
            gridBagConstraints7.gridy = 0;
            gridBagConstraints7.insets = new Insets(4, 4, 4, 4);
            panelOptions = new JPanel();
            panelOptions.setLayout(new GridBagLayout());
            panelOptions.setOpaque(true);
            panelOptions.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(
                EtchedBorder.LOWERED), "Options", TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, null, null));
            // jLabel3 was created in initialize before this getter is called.
            panelOptions.add(jLabel3, gridBagConstraints7);
            panelOptions.add(getJComboBoxInterpolation(), gridBagConstraints8);
            panelOptions.add(getJCheckBoxAutoConnect(), gridBagConstraints4);
        }
        return panelOptions;
    }


	public InterpolatorRegistry getInterpolatorRegistry() {
		return interpolatorRegistry;
	}


	/**
	 * Does not call refresh; the new registry shows only at the next refresh or setItem.
	 */
	public void setInterpolatorRegistry(InterpolatorRegistry interpolatorRegistry) {
		this.interpolatorRegistry = interpolatorRegistry;
	}

	
	/**
	 * Two rows, time and needle, each holding a name label, a stretching text field and a unit
	 * label.
	 */
	private JPanel getPanelScale() {
		if (panelScale == null) {
			panelScale = new JPanel();
			panelScale.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Scale Factor", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			GridBagLayout gbl_panelScale = new GridBagLayout();
			// Column 1, which holds the text fields, has a minimum width of 133.
			gbl_panelScale.columnWidths = new int[]{0, 133, 0, 0};
			gbl_panelScale.rowHeights = new int[]{16, 0, 0};
			gbl_panelScale.columnWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
			gbl_panelScale.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
			panelScale.setLayout(gbl_panelScale);
			GridBagConstraints gbc_lblScaleFactor = new GridBagConstraints();
			gbc_lblScaleFactor.anchor = GridBagConstraints.WEST;
			gbc_lblScaleFactor.insets = new Insets(4, 4, 5, 5);
			gbc_lblScaleFactor.gridx = 0;
			gbc_lblScaleFactor.gridy = 0;
			panelScale.add(getLblScaleFactor(), gbc_lblScaleFactor);
			GridBagConstraints gbc_textFieldTimeScale = new GridBagConstraints();
			gbc_textFieldTimeScale.weightx = 1.0;
			gbc_textFieldTimeScale.insets = new Insets(4, 4, 5, 5);
			gbc_textFieldTimeScale.fill = GridBagConstraints.HORIZONTAL;
			gbc_textFieldTimeScale.gridx = 1;
			gbc_textFieldTimeScale.gridy = 0;
			panelScale.add(getTextFieldTimeScale(), gbc_textFieldTimeScale);
			GridBagConstraints gbc_lblNewLabel = new GridBagConstraints();
			gbc_lblNewLabel.insets = new Insets(4, 4, 5, 5);
			gbc_lblNewLabel.gridx = 2;
			gbc_lblNewLabel.gridy = 0;
			panelScale.add(getLblNewLabel(), gbc_lblNewLabel);
			GridBagConstraints gbc_lblScaleFactor_1 = new GridBagConstraints();
			gbc_lblScaleFactor_1.anchor = GridBagConstraints.WEST;
			gbc_lblScaleFactor_1.insets = new Insets(4, 4, 5, 5);
			gbc_lblScaleFactor_1.gridx = 0;
			gbc_lblScaleFactor_1.gridy = 1;
			panelScale.add(getLblScaleFactor_1(), gbc_lblScaleFactor_1);
			GridBagConstraints gbc_textFieldNeedleScale = new GridBagConstraints();
			gbc_textFieldNeedleScale.weightx = 1.0;
			gbc_textFieldNeedleScale.insets = new Insets(4, 4, 5, 5);
			gbc_textFieldNeedleScale.fill = GridBagConstraints.HORIZONTAL;
			gbc_textFieldNeedleScale.gridx = 1;
			gbc_textFieldNeedleScale.gridy = 1;
			panelScale.add(getTextFieldNeedleScale(), gbc_textFieldNeedleScale);
			GridBagConstraints gbc_lblNewLabel_1 = new GridBagConstraints();
			gbc_lblNewLabel_1.insets = new Insets(4, 4, 5, 5);
			gbc_lblNewLabel_1.gridx = 2;
			gbc_lblNewLabel_1.gridy = 1;
			panelScale.add(getLblNewLabel_1(), gbc_lblNewLabel_1);
		}
		return panelScale;
	}


	/**
	 * Same three-column grid as the scale panel, for start time and needle position. Its labels
	 * are created inside this getter.
	 */
	private JPanel getPanelPosition() {
		if (panelPosition == null) {
			panelPosition = new JPanel();
			panelPosition.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Model Position", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			GridBagLayout gbl_panelPosition = new GridBagLayout();
			gbl_panelPosition.columnWidths = new int[]{0, 0, 0, 0};
			gbl_panelPosition.rowHeights = new int[]{0, 0, 0};
			gbl_panelPosition.columnWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
			gbl_panelPosition.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
			panelPosition.setLayout(gbl_panelPosition);
			jLabel = new JLabel();
			GridBagConstraints gbc_jLabel = new GridBagConstraints();
			gbc_jLabel.anchor = GridBagConstraints.WEST;
			gbc_jLabel.insets = new Insets(4, 4, 5, 5);
			gbc_jLabel.gridx = 0;
			gbc_jLabel.gridy = 0;
			panelPosition.add(jLabel, gbc_jLabel);
			jLabel.setText("Start Time:");
			jLabel.setToolTipText("Start timestamp in milliseconds");
			GridBagConstraints gbc_jTextFieldStartTime = new GridBagConstraints();
			gbc_jTextFieldStartTime.fill = GridBagConstraints.HORIZONTAL;
			gbc_jTextFieldStartTime.weightx = 1.0;
			gbc_jTextFieldStartTime.insets = new Insets(4, 4, 5, 5);
			gbc_jTextFieldStartTime.gridx = 1;
			gbc_jTextFieldStartTime.gridy = 0;
			panelPosition.add(getJTextFieldStartTime(), gbc_jTextFieldStartTime);
			jLabel2 = new JLabel();
			GridBagConstraints gbc_jLabel2 = new GridBagConstraints();
			gbc_jLabel2.insets = new Insets(4, 4, 5, 5);
			gbc_jLabel2.gridx = 2;
			gbc_jLabel2.gridy = 0;
			panelPosition.add(jLabel2, gbc_jLabel2);
			jLabel2.setText("ms.");
			jLabel2.setToolTipText("Milliseconds");
			jLabel1 = new JLabel();
			GridBagConstraints gbc_jLabel1 = new GridBagConstraints();
			gbc_jLabel1.anchor = GridBagConstraints.WEST;
			gbc_jLabel1.insets = new Insets(4, 4, 5, 5);
			gbc_jLabel1.gridx = 0;
			gbc_jLabel1.gridy = 1;
			panelPosition.add(jLabel1, gbc_jLabel1);
			jLabel1.setText("Needle Position:");
			jLabel1.setToolTipText("Needle start position in milliseconds");
			GridBagConstraints gbc_jTextFieldStartValue = new GridBagConstraints();
			gbc_jTextFieldStartValue.weightx = 1.0;
			gbc_jTextFieldStartValue.fill = GridBagConstraints.HORIZONTAL;
			gbc_jTextFieldStartValue.insets = new Insets(4, 4, 5, 5);
			gbc_jTextFieldStartValue.gridx = 1;
			gbc_jTextFieldStartValue.gridy = 1;
			panelPosition.add(getJTextFieldStartValue(), gbc_jTextFieldStartValue);
			jLabel21 = new JLabel();
			GridBagConstraints gbc_jLabel21 = new GridBagConstraints();
			gbc_jLabel21.insets = new Insets(4, 4, 5, 5);
			gbc_jLabel21.gridx = 2;
			gbc_jLabel21.gridy = 1;
			panelPosition.add(jLabel21, gbc_jLabel21);
			jLabel21.setText("ms.");
			jLabel21.setToolTipText("Milliseconds");
		}
		return panelPosition;
	}
	private JLabel getLblScaleFactor() {
		if (lblScaleFactor == null) {
			lblScaleFactor = new JLabel("Time Scale:");
		}
		return lblScaleFactor;
	}
	private JLabel getLblScaleFactor_1() {
		if (lblScaleFactor_1 == null) {
			lblScaleFactor_1 = new JLabel("Needle Scale:");
		}
		return lblScaleFactor_1;
	}


	public WaxEditorItem getItem() {
		return item;
	}


	/**
	 * Refreshes at once, so the item must be non-null and the registry already set for the combo
	 * to list providers.
	 */
	public void setItem(WaxEditorItem item) {
		this.item = item;
		refresh();
	}
	
	private JTextField getTextFieldTimeScale() {
		if (textFieldTimeScale == null) {
			textFieldTimeScale = new JTextField();
			// Ten columns set the field's preferred width. The grid still stretches it
			// horizontally.
			textFieldTimeScale.setColumns(10);
		}
		return textFieldTimeScale;
	}
	private JTextField getTextFieldNeedleScale() {
		if (textFieldNeedleScale == null) {
			textFieldNeedleScale = new JTextField();
			textFieldNeedleScale.setColumns(10);
		}
		return textFieldNeedleScale;
	}
	private JLabel getLblNewLabel() {
		if (lblNewLabel == null) {
			// Unit label shown after the time scale field. The needle row uses its own copy.
			lblNewLabel = new JLabel(" % ");
		}
		return lblNewLabel;
	}
	private JLabel getLblNewLabel_1() {
		if (lblNewLabel_1 == null) {
			lblNewLabel_1 = new JLabel(" % ");
		}
		return lblNewLabel_1;
	}
}
