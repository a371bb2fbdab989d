/*
 * Shows a scrollable grid with one row per Control: a label holding the control's name and tooltip
 * in column 0, then one editor component for each applicable ControlUI in the following columns.
 * setControls is the entry point. It reuses the entry built earlier for a control that is still
 * present and builds new entries through createEntry and createControlUIs. For controls that were
 * dropped, it detaches their ControlUIs by calling setControl(null). Between calls, entryMap keys
 * the current entries by control, while entries holds them in display order.
 */
package com.peltadex.studio.common;

import com.dravivik.util.media.control.ComboBoxControlUI;
import com.dravivik.util.media.control.Control;
import com.dravivik.util.media.control.ControlUI;
import com.dravivik.util.media.control.FaderControlUI;
import com.dravivik.util.media.control.TextFieldControlUI;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class ControlListPanel extends JPanel
{
 // ============================================================================================== //
   
  private static final long serialVersionUID = 4325522322303253709L;
    
 // ============================================================================================== //
  
  /** The Logger */
  private static final Logger logger = Logger.getLogger(ControlListPanel.class.getName()); 
  
 // ============================================================================================== //
  
  /** Control panel. */
  private JPanel panelControls;

  /**
   * The array last passed to setControls, kept as given and returned by getControls; it may be
   * null or hold null elements.
   */
  private Control[] controls;
  /**
   * Entries for the non-null controls in display order; the position in this list is the row
   * index.
   */
  private List entries = new ArrayList();
  /**
   * Maps each displayed Control to its ControlEntry so that the next setControls call can reuse
   * it; being a HashMap, it matches controls by equals and hashCode.
   */
  private Map entryMap = new HashMap();
  
  /**
   * These instances are used only to ask isControlSupported; each row gets its own new ControlUI
   * objects instead.
   */
  private TextFieldControlUI dummyTextFieldControlUI;
  private FaderControlUI dummyFaderControlUI;
  private ComboBoxControlUI dummyComboBoxControlUI;
  
  /**
   * Label cells are padded 4 pixels on every side; component cells only on the right.
   */
  private Insets labelInsets;
  private Insets compInsets;
  /**
   * An empty panel placed below the last row with weighty 1.0, so spare height goes to it and the
   * rows stay at the top.
   */
  private Component filler;
  
 // ============================================================================================== //
  
  protected class ControlEntry
  {
    /**
     * The widgets of one row. controlUIs and components are parallel arrays, and a slot in
     * components stays null if its ControlUI failed to bind.
     */
    private Control control;
    private JLabel label;
    private ControlUI[] controlUIs;
    private Component[] components;
    
    public ControlEntry()
    {
    }

    /**
     * @return the control
     */
    public Control getControl()
    {
      return control;
    }

    /**
     * @param control the control to set
     */
    public void setControl(Control control)
    {
      this.control = control;
    }

    /**
     * @return the label
     */
    public JLabel getLabel()
    {
      return label;
    }

    /**
     * @param label the label to set
     */
    public void setLabel(JLabel label)
    {
      this.label = label;
    }

    /**
     * @return the controlUIs
     */
    public ControlUI[] getControlUIs()
    {
      return controlUIs;
    }

    /**
     * @param controlUIs the controlUIs to set
     */
    public void setControlUIs(ControlUI[] controlUIs)
    {
      this.controlUIs = controlUIs;
    }

    /**
     * @return the components
     */
    public Component[] getComponents()
    {
      return components;
    }

    /**
     * @param components the components to set
     */
    public void setComponents(Component[] components)
    {
      this.components = components;
    }
  }
  
 // ============================================================================================== //
  
  /**
   * Creates new form ControlListPanel
   */
  public ControlListPanel() 
  {
    dummyTextFieldControlUI = new TextFieldControlUI();
    dummyFaderControlUI = new FaderControlUI();
    dummyComboBoxControlUI = new ComboBoxControlUI();
    labelInsets = new Insets(4, 4, 4, 4);
    compInsets = new Insets(0, 0, 0, 4);
    filler = new JPanel();
    
    // The outer grid has a single cell, and the scroll pane placed there takes all extra space
    // through weightx and weighty of 1.0.
    GridBagLayout gridBagLayout = new GridBagLayout();
    gridBagLayout.columnWidths = new int[] {0, 0};
    gridBagLayout.rowHeights = new int[] {0, 0};
    gridBagLayout.columnWeights = new double[]{0.0, Double.MIN_VALUE};
    gridBagLayout.rowWeights = new double[]{0.0, Double.MIN_VALUE};
    setLayout(gridBagLayout);
    
    JScrollPane scrollPane = new JScrollPane();
    GridBagConstraints gbc_scrollPane = new GridBagConstraints();
    gbc_scrollPane.weighty = 1.0;
    gbc_scrollPane.weightx = 1.0;
    gbc_scrollPane.fill = GridBagConstraints.BOTH;
    gbc_scrollPane.gridx = 0;
    gbc_scrollPane.gridy = 0;
    add(scrollPane, gbc_scrollPane);
    
    panelControls = new JPanel();
    scrollPane.setViewportView(panelControls);
    GridBagLayout gbl_panelControls = new GridBagLayout();
    gbl_panelControls.columnWidths = new int[] {0};
    gbl_panelControls.rowHeights = new int[] {0};
    gbl_panelControls.columnWeights = new double[]{Double.MIN_VALUE};
    gbl_panelControls.rowWeights = new double[]{Double.MIN_VALUE};
    panelControls.setLayout(gbl_panelControls);
    
  }

 // ============================================================================================== //
  
  /**
   * Returns the control panel.
   * @return the control panel
   */
  protected JPanel getPanelControls()
  {
    return panelControls;
  }
  
 // ============================================================================================== //
  
  public Control[] getControls()
  {
    return controls;
  }

  /**
   * Synchronized only keeps two calls from interleaving over entries and entryMap; the Swing
   * components are changed on whatever thread calls this.
   */
  public synchronized void setControls(Control[] controls)
  {
    this.controls = controls;
    
    // A null array counts as empty, which removes every row and detaches all existing UIs.
    final int newCount = (controls == null) ? 0 : controls.length;
    
    entries.clear();
    for (int i = 0; i < newCount; i++)
    {
      Control control = controls[i];
      if (control == null)
        continue;
      
      // Removing rather than getting leaves in entryMap only the controls absent from the new
      // array, which the block below then detaches. If one control appears twice, the first
      // occurrence takes the old entry and the second gets a newly created one.
      ControlEntry entry = (ControlEntry)entryMap.remove(control);
      if (entry == null)
        entry = createEntry(control);
      
      entries.add(entry);
    }
    
    if (!entryMap.isEmpty())
    {
      ControlEntry entry;
      ControlUI controlUI;
      
      for (Iterator it = entryMap.values().iterator(); it.hasNext();)
      {
        entry = (ControlEntry)it.next();
        ControlUI[] arr = entry.getControlUIs();
        int num = (arr == null) ? 0 : arr.length;
        
        for (int i = 0; i < num; i++)
        {
          controlUI = arr[i];
          if (controlUI == null)
            continue;
          
          try
          {
            // Unbinds each old UI from its control. A failure is logged so that one bad UI does
            // not stop the others from being released.
            controlUI.setControl(null);
          }
          catch (Throwable e)
          {
            logger.log(Level.SEVERE, e.getMessage(), e);
          }
        }
      }
      
      // Emptied here so that the map afterwards holds only the entries re-added while the rows are
      // built.
      entryMap.clear();
    }
    
    // now rebuild panel

    panelControls.removeAll();
    
    final int entryCount = entries.size();
    for (int i = 0; i < entryCount; i++)
    {
      ControlEntry entry = (ControlEntry)entries.get(i);
      Control control = entry.getControl();
      
      // Refilling the map lets the next call find these entries; for a control listed twice, the
      // later entry overwrites the earlier one.
      entryMap.put(control, entry);
      
      JLabel label = entry.getLabel();
      if (label != null)
      {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        // Rows follow positions in entries, so skipped null controls leave no empty rows.
        gbc.gridy = i;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = labelInsets;
        
        panelControls.add(label, gbc);
      }
      
      Component[] comps = entry.getComponents();
      
      final int compCount = comps == null ? 0 : comps.length;
      
      for (int k = 0; k < compCount; k++)
      {
        Component comp = comps[k];
        if (comp == null)
          continue;
        
        GridBagConstraints gbc = new GridBagConstraints();
        // Component k goes to column 1 + k. For example, a control supported by the text field and
        // the fader gets them in columns 1 and 2. A null slot leaves its column empty, and weightx
        // 1.0 shares spare width among the component cells.
        gbc.gridx = 1 + k;
        gbc.gridy = i;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = compInsets;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        
        panelControls.add(comp, gbc);
      }
    }
    
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    // The filler goes in the row just after the last entry, or row 0 when there are no entries.
    gbc.gridy = entryCount;
    gbc.weighty = 1.0;
    
    panelControls.add(filler, gbc);
    
    // validate lays out the removed and added children, and repaint then draws the new rows.
    panelControls.validate();
    panelControls.repaint();
  }
  
  /**
   * Creates a ControlEntry object. 
   * @param control		the control
   * @return the ControlEntry
   */
  protected ControlEntry createEntry(Control control)
  {
    // setControls never reaches this case, since it skips null controls before calling.
    if (control == null)
      return null;
    
    ControlUI[] controlUIs = createControlUIs(control);
    
    Component[] components = null;
    int i, num;
    if (controlUIs != null)
    {
      num = controlUIs.length;
      components = new Component[num];
      
      for (i = 0; i < num; i++)
      {
        try
        {
          // If setControl or getComponent throws, the error is logged and that slot of components
          // stays null, which setControls skips when laying out.
          controlUIs[i].setControl(control);
          components[i] = controlUIs[i].getComponent();
        }
        catch (Throwable e)
        {
          logger.log(Level.SEVERE, e.getMessage(), e);
        }
      }
    }
    
    // String.valueOf turns a null name into the text "null" rather than failing.
    JLabel label = new JLabel(String.valueOf(control.getName()));
    label.setToolTipText(control.getTooltip());
    
    ControlEntry entry = new ControlEntry();
    entry.setControl(control);
    entry.setControlUIs(controlUIs);
    entry.setComponents(components);
    entry.setLabel(label);
    
    return entry;
  }
  
  /**
   * Creates the ControlUIs which can be used to manipulate the specified control object.
   * @param control		the control
   * @return the ControlUIs, or <code>null</code> if none apply
   */
  protected ControlUI[] createControlUIs(Control control)
  {
    if (control == null)
      return null;
    
    // The list is created only once a first UI applies, so a control that no UI supports gets null
    // rather than an empty array; its row then shows only the label. The checks run in the order
    // text field, combo box, fader, and that order becomes the column order.
    List uiList = null;
    
    if (dummyTextFieldControlUI.isControlSupported(control))
    {
      if (uiList == null)
        uiList = new LinkedList();
      
      TextFieldControlUI controlUI = new TextFieldControlUI();
      uiList.add(controlUI);
    }

    if (dummyComboBoxControlUI.isControlSupported(control))
    {
      if (uiList == null)
        uiList = new LinkedList();
      
      ComboBoxControlUI controlUI = new ComboBoxControlUI();
      uiList.add(controlUI);
    }
    
    if (dummyFaderControlUI.isControlSupported(control))
    {
      if (uiList == null)
        uiList = new LinkedList();
      
      FaderControlUI controlUI = new FaderControlUI();
      // Horizontal orientation suits a fader that lies along a grid row.
      controlUI.setOrientation(SwingConstants.HORIZONTAL);
      uiList.add(controlUI);
    }

    if (uiList == null)
      return null;
    
    return (ControlUI[])uiList.toArray(new ControlUI[uiList.size()]);
  }
  
 // ============================================================================================== //
  
}
