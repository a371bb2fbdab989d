/*
 * Swing panel for choosing which audio file readers and format converters are used: a checkbox
 * switches between the default class-name lists and custom ones, and two CodecListPanel instances
 * show and edit the names. The state lives in fields (the flag plus default and custom arrays for
 * each kind). refresh() pushes that state into the widgets while the refreshing flag mutes the
 * widget listeners, so refresh does not feed its own changes back. The array setters only store
 * their value; setUseCustomCodecs runs refresh, so callers set the name arrays first and the flag
 * last. List edits are copied back into the custom arrays only while the checkbox is ticked.
 */
package com.dravivik.util.sound.plugin;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.spi.AudioFileReader;
import javax.sound.sampled.spi.FormatConversionProvider;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Audio Preferences Panel
 */
public class AudioPreferencesPanel extends JPanel implements AudioPreferencesConst {

	private static final long serialVersionUID = -2434344749647887805L;
	
	private static final Logger logger = Logger.getLogger(AudioPreferencesPanel.class.getName());

    /** The refreshing state flag */
    private boolean refreshing;

    /** use Custom Codecs */
    private boolean useCustomCodecs;
    
    /** default audio file reader class names */
    private String[] defaultFileReaderClassNames;
    
    /** custom audio file reader class names */
    private String[] customFileReaderClassNames;
    
    /** default audio format converter class names */
    private String[] defaultFormatConverterClassNames;
    
    /** custom audio format converter class names */
    private String[] customFormatConverterClassNames;
    
	private JPanel jPanelFill = null;

	private JPanel panelCodecs;
	private JPanel panelReaders;
	private CodecListPanel readerCodecListPanel;
	private JPanel panelConverters;
	private CodecListPanel converterCodecListPanel;

	private JPanel panelCustom;

	private JCheckBox chckbxCustom;
	
	/**
	 * This is the default constructor
	 */
	public AudioPreferencesPanel() {
		// initialize must come first: the lazy getters it calls create the list panels and
		// checkbox, and initAudioPreferencesPanel and refresh dereference those fields directly,
		// failing with a NullPointerException otherwise.
		super();
		initialize();
		initAudioPreferencesPanel();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		// Constraints for the filler in row 2: with weighty 1.0 and BOTH fill it takes the
		// leftover height, keeping the checkbox row and the codec lists packed at the top.
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.weightx = 1.0D;
		gridBagConstraints1.weighty = 1.0D;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.gridy = 2;
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0};
		gridBagLayout.columnWeights = new double[]{0.0};
		this.setLayout(gridBagLayout);
		this.setSize(new Dimension(412, 484));
		GridBagConstraints gbc_panelCustom = new GridBagConstraints();
		gbc_panelCustom.insets = new Insets(0, 0, 5, 0);
		gbc_panelCustom.fill = GridBagConstraints.BOTH;
		gbc_panelCustom.gridx = 0;
		gbc_panelCustom.gridy = 0;
		// The row comes from gridy, not from add order, so the filler added next still sits below
		// the codec lists in row 1.
		this.add(getPanelCustom(), gbc_panelCustom);
		this.add(getJPanelFill(), gridBagConstraints1);
		GridBagConstraints gbc_panelCodecs = new GridBagConstraints();
		gbc_panelCodecs.insets = new Insets(0, 0, 5, 0);
		gbc_panelCodecs.fill = GridBagConstraints.BOTH;
		gbc_panelCodecs.gridx = 0;
		gbc_panelCodecs.gridy = 1;
		this.add(getPanelCodecs(), gbc_panelCodecs);
	}

	/**
	 * This method initializes jPanelFill
	 * 
	 * @return JPanel
	 */
	private JPanel getJPanelFill() {
		if (jPanelFill == null) {
			jPanelFill = new JPanel();
			jPanelFill.setLayout(new GridBagLayout());
			jPanelFill.setOpaque(false);
		}
		return jPanelFill;
	}
	
	protected void initAudioPreferencesPanel() {
        // Each list is given the fully qualified name of the JavaSound service interface its
        // entries belong to.
        readerCodecListPanel.setRootClassName(AudioFileReader.class.getName());
        converterCodecListPanel.setRootClassName(FormatConversionProvider.class.getName());
	    setMinimumSize(new Dimension(50, 50));
		// At construction the flag is false and every name array is null, so both lists get null
		// and are disabled until the owner sets the arrays and the flag.
		this.refresh();
	}

	/**
	 * Handle the given Throwable
	 * 
	 * @param t the Throwable to handle
	 */
	protected void handleException(Throwable t) {
		logger.log(Level.SEVERE, t.getMessage(), t);
	}

	/**
	 * This method initializes panelCodecs	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPanelCodecs() {
		if (panelCodecs == null) {
			panelCodecs = new JPanel();
			GridBagLayout gbl_panelCodecs = new GridBagLayout();
			gbl_panelCodecs.columnWidths = new int[]{0, 0};
			gbl_panelCodecs.rowHeights = new int[]{0, 0, 0};
			// The trailing Double.MIN_VALUE entries follow the usual GridBagLayout pattern; rows 0
			// and 1 both weigh 1.0, so readers and converters split extra height evenly.
			gbl_panelCodecs.columnWeights = new double[]{1.0, Double.MIN_VALUE};
			gbl_panelCodecs.rowWeights = new double[]{1.0, 1.0, Double.MIN_VALUE};
			panelCodecs.setLayout(gbl_panelCodecs);
			GridBagConstraints gbc_panelReaders = new GridBagConstraints();
			gbc_panelReaders.insets = new Insets(4, 4, 4, 4);
			gbc_panelReaders.fill = GridBagConstraints.BOTH;
			gbc_panelReaders.gridx = 0;
			gbc_panelReaders.gridy = 0;
			panelCodecs.add(getPanelReaders(), gbc_panelReaders);
			GridBagConstraints gbc_panelConverters = new GridBagConstraints();
			gbc_panelConverters.insets = new Insets(0, 4, 4, 4);
			gbc_panelConverters.fill = GridBagConstraints.BOTH;
			gbc_panelConverters.gridx = 0;
			gbc_panelConverters.gridy = 1;
			panelCodecs.add(getPanelConverters(), gbc_panelConverters);
		}
		return panelCodecs;
	}

	/**
	 * This method initializes panelReaders	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPanelReaders() {
		if (panelReaders == null) {
			panelReaders = new JPanel();
			panelReaders.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Audio File Readers", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			// With a single child, GridLayout(1, 0) here and GridLayout(0, 1) below both make the
			// list fill the whole titled cell.
			panelReaders.setLayout(new GridLayout(1, 0, 0, 0));
			panelReaders.add(getReaderCodecListPanel());
		}
		return panelReaders;
	}

	/**
	 * This method initializes readerCodecListPanel	
	 * 	
	 * @return CodecListPanel	
	 */
	private CodecListPanel getReaderCodecListPanel() {
		if (readerCodecListPanel == null) {
			readerCodecListPanel = new CodecListPanel();
			readerCodecListPanel.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    // Events are ignored while refresh is loading names into the list, and also
                    // while the checkbox is clear, when the list shows the defaults; copying then
                    // would overwrite the stored custom list with the defaults.
                    if (!refreshing) {
                        if (chckbxCustom.isSelected()) {
                            customReadersChanged();
                        }
                    }
                }
			});
		}
		return readerCodecListPanel;
	}

	/**
	 * This method initializes panelConverters	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPanelConverters() {
		if (panelConverters == null) {
			panelConverters = new JPanel();
			panelConverters.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Audio Format Converters", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			panelConverters.setLayout(new GridLayout(0, 1, 0, 0));
			panelConverters.add(getConverterCodecListPanel());
		}
		return panelConverters;
	}

	/**
	 * This method initializes converterCodecListPanel	
	 * 	
	 * @return CodecListPanel	
	 */
	private CodecListPanel getConverterCodecListPanel() {
		if (converterCodecListPanel == null) {
			converterCodecListPanel = new CodecListPanel();
			converterCodecListPanel.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    if (!refreshing) {
                        if (chckbxCustom.isSelected()) {
                            customConvertersChanged();
                        }
                    }
                }
			});
		}
		return converterCodecListPanel;
	}

	private JPanel getPanelCustom() {
		if (panelCustom == null) {
			panelCustom = new JPanel();
			GridBagLayout gbl_panelCustom = new GridBagLayout();
			gbl_panelCustom.columnWidths = new int[]{0, 0};
			gbl_panelCustom.rowHeights = new int[]{0, 0};
			gbl_panelCustom.columnWeights = new double[]{0.0, Double.MIN_VALUE};
			gbl_panelCustom.rowWeights = new double[]{0.0, Double.MIN_VALUE};
			panelCustom.setLayout(gbl_panelCustom);
			GridBagConstraints gbc_chckbxCustom = new GridBagConstraints();
			gbc_chckbxCustom.insets = new Insets(4, 4, 4, 4);
			gbc_chckbxCustom.gridx = 0;
			gbc_chckbxCustom.gridy = 0;
			panelCustom.add(getChckbxCustom(), gbc_chckbxCustom);
		}
		return panelCustom;
	}
	private JCheckBox getChckbxCustom() {
		if (chckbxCustom == null) {
			chckbxCustom = new JCheckBox("Use Custom Codecs:");
			chckbxCustom.setToolTipText("Use custom codec(s) ?");
			chckbxCustom.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// refresh calls setSelected on this checkbox, which fires this listener; the
					// refreshing guard stops that from re-entering refresh. A real click stores
					// the new flag and refresh then enables the lists and swaps in the matching
					// names.
					if (!refreshing) {
						useCustomCodecs = chckbxCustom.isSelected();
						refresh();
					}
				}
			});
		}
		return chckbxCustom;
	}

	/**
	 * Makes the widgets match the fields: the checkbox and enabled state follow useCustomCodecs,
	 * and each list shows the custom names when the flag is set, otherwise the defaults.
	 */
	protected void refresh() {
	    try {
	        // Cleared in finally so that an exception thrown from a widget cannot leave every
	        // listener muted for good.
	        refreshing = true;
	        
	        // if using custom codecs...
	        boolean custom = useCustomCodecs;
	        
	        chckbxCustom.setSelected(custom);
	        
	        panelReaders.setEnabled(custom);
	        readerCodecListPanel.setEnabled(custom);

	        panelConverters.setEnabled(custom);
	        converterCodecListPanel.setEnabled(custom);
	        
	        // When custom is on but no custom list exists yet, the defaults are shown and become
	        // the custom list, so a save straight after ticking the box stores what is shown.
	        String[] readerClassNames = custom ? customFileReaderClassNames : defaultFileReaderClassNames;
	        // Example: custom on, customFileReaderClassNames null, defaults {"A", "B"}: the list
	        // shows A and B, and the custom field now refers to the same array as the defaults. If
	        // the defaults are null too, the list receives null.
	        if (readerClassNames == null && custom) {
                readerClassNames = defaultFileReaderClassNames;
                customFileReaderClassNames = readerClassNames;
            }
	        readerCodecListPanel.setCodecClassNames(readerClassNames);
	        
            String[] converterClassNames = custom ? customFormatConverterClassNames : defaultFormatConverterClassNames;
            // Same fallback as for readers, applied to the format converters.
            if (converterClassNames == null && custom) {
                converterClassNames = defaultFormatConverterClassNames;
                customFormatConverterClassNames = converterClassNames;
            }
            converterCodecListPanel.setCodecClassNames(converterClassNames);
            
	    } finally {
	        refreshing = false;
	    }
	}

	/**
	 * Read by the owning page when it saves; it reflects the last click or setter call.
	 */
	public boolean isUseCustomCodecs() {
		return useCustomCodecs;
	}

	/**
	 * The only setter that calls refresh, so the default and custom arrays must already be set for
	 * the lists to show the right names.
	 */
	public void setUseCustomCodecs(boolean useCustomCodecs) {
		this.useCustomCodecs = useCustomCodecs;
		this.invalidate();
		this.refresh();
	}

	public String[] getDefaultFileReaderClassNames() {
		return defaultFileReaderClassNames;
	}

	/**
	 * Stores the reference and marks the layout invalid; the list shows it only after the next
	 * refresh, e.g. via setUseCustomCodecs.
	 */
	public void setDefaultFileReaderClassNames(String[] defaultFileReaderClassNames) {
		this.defaultFileReaderClassNames = defaultFileReaderClassNames;
		this.invalidate();
	}

	public String[] getCustomFileReaderClassNames() {
		return customFileReaderClassNames;
	}

	/**
	 * Passing null clears the custom list; while custom mode is on, the next refresh fills it
	 * again from the defaults.
	 */
	public void setCustomFileReaderClassNames(String[] customFileReaderClassNames) {
		this.customFileReaderClassNames = customFileReaderClassNames;
		this.invalidate();
	}

	public String[] getDefaultFormatConverterClassNames() {
		return defaultFormatConverterClassNames;
	}

	public void setDefaultFormatConverterClassNames(String[] defaultFormatConverterClassNames) {
		this.defaultFormatConverterClassNames = defaultFormatConverterClassNames;
		this.invalidate();
	}

	public String[] getCustomFormatConverterClassNames() {
		return customFormatConverterClassNames;
	}

	public void setCustomFormatConverterClassNames(String[] customFormatConverterClassNames) {
		this.customFormatConverterClassNames = customFormatConverterClassNames;
		this.invalidate();
	}

    /**
     * Event: custom Readers changed
     */
    protected void customReadersChanged() {
        // Called only from the reader list listener while custom mode is on, so the custom field
        // follows the user's edits in the list.
        customFileReaderClassNames = readerCodecListPanel.getCodecClassNames();
    }
    
    /**
     * Event: custom Converters changed
     */
    protected void customConvertersChanged() {
        // Converter counterpart of customReadersChanged, called only from the converter list
        // listener under the same conditions.
        customFormatConverterClassNames = converterCodecListPanel.getCodecClassNames();
    }

}
