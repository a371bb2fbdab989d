/*
 * Describes one tab of the deck control: the title, tooltip and icon its button shows, and the
 * elements it lays out when selected. refreshRows groups the elements into rows and columns by
 * their row and column numbers. layoutElements then stacks one panel per row in a GridBagLayout,
 * with each row's components side by side. The size and weight methods walk the same row structure
 * with the same gaps, so their results match that layout. A scale factor given to the tab goes to
 * every element component that is Scalable.
 */
package com.peltadex.waxlab.dvs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Icon;
import javax.swing.JPanel;

public class DvsDeckControlTab
  implements Scalable
{
  private String title;
  private String tooltip;
  private Icon icon;
  /**
   * The array is kept as given, so changes have to go through setElements for the rows to be
   * rebuilt.
   */
  private DvsDeckControlElement[] elements;
  /**
   * Gaps are read at layout and sizing time, so a change applies from the next layoutElements or
   * size call.
   */
  private int elementGapX = 4;
  private int elementGapY = 4;
  /**
   * Maps the row number, as a String, to its Row; a TreeMap returns the rows sorted by key.
   */
  private Map rowMap;
  /**
   * One layout per tab, installed on whichever parent layoutElements fills.
   */
  private GridBagLayout layout;
  
  private double variableFactor;
  
  protected class Row
  {
    /**
     * Maps the column number, as a String, to its Column, sorted by key.
     */
    protected Map columnMap = new TreeMap();
    protected JPanel rowPanel = new JPanel();
    protected GridBagLayout layout;
    
    public Row()
    {
      this.rowPanel.setOpaque(false);
      this.layout = new GridBagLayout();
      this.rowPanel.setLayout(this.layout);
    }
  }
  
  protected class Column
  {
    protected DvsDeckControlElement element;
  }
  
  public DvsDeckControlTab(String title, String tooltip, Icon icon, DvsDeckControlElement[] elements)
  {
    this.title = title;
    this.tooltip = tooltip;
    this.icon = icon;
    this.rowMap = new TreeMap();
    this.layout = new GridBagLayout();
    setElements(elements);
  }
  
  public String toString()
  {
    return super.toString() + "[tooltip=" + this.tooltip + "]";
  }
  
  public String getTitle()
  {
    return this.title;
  }
  
  public void setTitle(String title)
  {
    this.title = title;
  }
  
  public String getTooltip()
  {
    return this.tooltip;
  }
  
  public void setTooltip(String tooltip)
  {
    this.tooltip = tooltip;
  }
  
  public Icon getIcon()
  {
    return this.icon;
  }
  
  public void setIcon(Icon icon)
  {
    this.icon = icon;
  }
  
  public DvsDeckControlElement[] getElements()
  {
    return this.elements;
  }
  
  public void setElements(DvsDeckControlElement[] elements)
  {
    this.elements = elements;
    refreshRows();
  }
  
  public int getElementGapX()
  {
    return this.elementGapX;
  }
  
  public void setElementGapX(int elementGapX)
  {
    this.elementGapX = elementGapX;
  }
  
  public int getElementGapY()
  {
    return this.elementGapY;
  }
  
  public void setElementGapY(int elementGapY)
  {
    this.elementGapY = elementGapY;
  }
  
  protected synchronized void refreshRows()
  {
    this.rowMap.clear();
    
    DvsDeckControlElement[] elements = this.elements;
    int num = elements == null ? 0 : elements.length;
    for (int i = 0; i < num; i++)
    {
      DvsDeckControlElement el = elements[i];
      if (el != null)
      {
        // Keys are strings and sort as text, so rows 0, 1, 2 and 10 come out in the order 0, 1,
        // 10, 2.
        Object rowKey = String.valueOf(el.getRow());
        Object colKey = String.valueOf(el.getColumn());
        
        Row row = (Row)this.rowMap.get(rowKey);
        if (row == null)
        {
          row = new Row();
          this.rowMap.put(rowKey, row);
        }
        Column col = (Column)row.columnMap.get(colKey);
        if (col == null)
        {
          col = new Column();
          
          row.columnMap.put(colKey, col);
        }
        // An element with the same row and column as an earlier one replaces it in that cell.
        col.element = el;
      }
    }
  }
  
  public void layoutElements(Container parent)
  {
    // The parent is emptied first, so only this tab's rows remain in it.
    parent.removeAll();
    
    GridBagLayout gbl = this.layout;
    
    parent.setLayout(gbl);
    
    int rowIndex = 0;
    for (Iterator rows = this.rowMap.values().iterator(); rows.hasNext();)
    {
      Row row = (Row)rows.next();
      
      // Row panels are reused across calls, so their old contents are cleared before components
      // are added again.
      row.rowPanel.removeAll();
      
      int colIndex = 0;
      for (Iterator cols = row.columnMap.values().iterator(); cols.hasNext();)
      {
        Column col = (Column)cols.next();
        
        DvsDeckControlElement element = col.element;
        if (element != null)
        {
          Component comp = element.getComponent();
          if (comp != null)
          {
            GridBagConstraints gbc = new GridBagConstraints();
            // gridx counts placed components, not column numbers, so columns 0 and 5 end up next
            // to each other at 0 and 1.
            gbc.gridx = colIndex;
            gbc.gridy = 0;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.weightx = element.getWeightX();
            gbc.weighty = element.getWeightY();
            gbc.fill = GridBagConstraints.BOTH;
            // Each GridBagConstraints has its own Insets, so setting one side here affects only
            // this constraint.
            gbc.insets.left = (colIndex > 0 ? this.elementGapX : 0);
            row.rowPanel.add(comp, gbc);
            
            colIndex++;
          }
        }
      }
      // Zero widths and weights set no minimum, so the components' own sizes and weightx decide;
      // the extra last column gets Double.MIN_VALUE.
      row.layout.columnWidths = new int[colIndex + 1];
      
      double[] columnWeights = new double[colIndex + 1];
      columnWeights[colIndex] = Double.MIN_VALUE;
      row.layout.columnWeights = columnWeights;
      
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = rowIndex;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      // A weightx of 1 lets every row panel stretch to the full width of the parent.
      gbc.weightx = 1.0D;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.insets.top = (rowIndex > 0 ? this.elementGapY : 0);
      parent.add(row.rowPanel, gbc);
      
      rowIndex++;
    }
    // The same trailing-entry scheme as for the columns, applied to the parent's rows.
    gbl.rowHeights = new int[rowIndex + 1];
    
    double[] rowWeights = new double[rowIndex + 1];
    rowWeights[rowIndex] = Double.MIN_VALUE;
    gbl.rowWeights = rowWeights;
  }
  
  /**
   * Width is the widest row, counting elementGapX between components, so components 40 and 60 wide
   * make a row of 104; height adds the row heights plus elementGapY between rows. The result is
   * written into dim, which must not be null, and returned.
   */
  public Dimension getPreferredSize(Dimension dim)
  {
    int width = 0;
    int height = 0;
    
    int rowIndex = 0;
    for (Iterator rows = this.rowMap.values().iterator(); rows.hasNext();)
    {
      Row row = (Row)rows.next();
      
      int rowWidth = 0;
      int rowHeight = 0;
      
      int colIndex = 0;
      for (Iterator cols = row.columnMap.values().iterator(); cols.hasNext();)
      {
        Column col = (Column)cols.next();
        
        DvsDeckControlElement element = col.element;
        if (element != null)
        {
          Component comp = element.getComponent();
          if (comp != null)
          {
            Dimension pref = comp.getPreferredSize();
            if (colIndex > 0) {
              rowWidth += this.elementGapX;
            }
            rowWidth += pref.width;
            if (pref.height > rowHeight) {
              rowHeight = pref.height;
            }
            colIndex++;
          }
        }
      }
      if (rowWidth > width) {
        width = rowWidth;
      }
      if (rowIndex > 0) {
        height += this.elementGapY;
      }
      height += rowHeight;
      rowIndex++;
    }
    dim.width = width;
    dim.height = height;
    
    return dim;
  }
  
  /**
   * Same walk as getPreferredSize, but using each component's minimum size.
   */
  public Dimension getMinimumSize(Dimension dim)
  {
    int width = 0;
    int height = 0;
    
    int rowIndex = 0;
    for (Iterator rows = this.rowMap.values().iterator(); rows.hasNext();)
    {
      Row row = (Row)rows.next();
      
      int rowWidth = 0;
      int rowHeight = 0;
      
      int colIndex = 0;
      for (Iterator cols = row.columnMap.values().iterator(); cols.hasNext();)
      {
        Column col = (Column)cols.next();
        
        DvsDeckControlElement element = col.element;
        if (element != null)
        {
          Component comp = element.getComponent();
          if (comp != null)
          {
            Dimension pref = comp.getMinimumSize();
            if (colIndex > 0) {
              rowWidth += this.elementGapX;
            }
            rowWidth += pref.width;
            if (pref.height > rowHeight) {
              rowHeight = pref.height;
            }
            colIndex++;
          }
        }
      }
      if (rowWidth > width) {
        width = rowWidth;
      }
      if (rowIndex > 0) {
        height += this.elementGapY;
      }
      height += rowHeight;
      rowIndex++;
    }
    dim.width = width;
    dim.height = height;
    
    return dim;
  }
  
  /**
   * Within a row, widths add and the tallest height wins; across rows the widest width wins and
   * heights add, which matches columns side by side and rows stacked. Example: a row with (1,1)
   * and (2,0.5) gives (3,1), and a second row of (1,2) makes the total (3,3). Components that are
   * not Scalable add nothing.
   */
  public void getVariableWeight(ScalableWeight dst)
  {
    double width = 0.0D;
    double height = 0.0D;
    
    for (Iterator rows = this.rowMap.values().iterator(); rows.hasNext();)
    {
      Row row = (Row)rows.next();
      
      double rowWidth = 0.0D;
      double rowHeight = 0.0D;
      
      for (Iterator cols = row.columnMap.values().iterator(); cols.hasNext();)
      {
        Column col = (Column)cols.next();
        
        DvsDeckControlElement element = col.element;
        if (element != null)
        {
          Component comp = element.getComponent();
          if ((comp != null) && ((comp instanceof Scalable)))
          {
            Scalable scalable = (Scalable)comp;
            
            // dst is cleared before each call, so a component that leaves a field unset counts 0
            // for it.
            dst.width = 0.0D;
            dst.height = 0.0D;
            
            scalable.getVariableWeight(dst);
            
            rowWidth += dst.width;
            if (dst.height > rowHeight) {
              rowHeight = dst.height;
            }
          }
        }
      }
      if (rowWidth > width) {
        width = rowWidth;
      }
      height += rowHeight;
    }
    dst.width = width;
    dst.height = height;
  }
  
  public double getVariableFactor()
  {
    return this.variableFactor;
  }
  
  public void setVariableFactor(double factor)
  {
    if (this.variableFactor == factor) {
      return;
    }
    this.variableFactor = factor;
    
    // Walks the element array rather than rowMap, so an element whose cell a later element took
    // over still gets the factor.
    DvsDeckControlElement[] elements = this.elements;
    int num = elements == null ? 0 : elements.length;
    for (int i = 0; i < num; i++)
    {
      DvsDeckControlElement el = elements[i];
      if (el != null)
      {
        Component comp = el.getComponent();
        if ((comp != null) && ((comp instanceof Scalable)))
        {
          Scalable scalable = (Scalable)comp;
          
          scalable.setVariableFactor(factor);
        }
      }
    }
  }
}
