/*
 * Shows a set of tabs as a vertical column of colored buttons beside a center area that holds the
 * selected tab's elements. Tabs are kept in tabList, and every insert rebuilds all buttons with a
 * handler bound to each button's index. Pressing a button calls setSelectedTabIndex, which has the
 * chosen tab lay its elements into centerPanel. On each validate the panel divides the center
 * area's spare room beyond the largest tab minimum by the largest variable weight, and pushes the
 * resulting factor to all tabs, which hand it to their scalable components. Preferred and minimum
 * sizes add the button column, the tab gap, the widest tab and the border insets.
 */
package com.peltadex.waxlab.dvs;

import com.peltadex.swing.ColorButton;
import com.peltadex.swing.ColorButtonAdapter;
import com.peltadex.swing.ColorButtonStyle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.BorderUIResource;

public class DvsDeckControlPanel
  extends JPanel
  implements Scalable
{
  private static final long serialVersionUID = 3608896095429353385L;
  private BorderLayout borderLayout;
  /**
   * Holds DvsDeckControlTab objects in button order; refreshTabButtons rebuilds colorButtons to
   * match it.
   */
  private List tabList;
  /**
   * -1 means no tab is selected; otherwise this is an index into tabList and colorButtons.
   */
  private int selectedTabIndex = -1;
  private ColorButtonStyle buttonStyle;
  private JPanel buttonPanel;
  private ColorButton[] colorButtons;
  private String buttonsConstraint;
  private int tabGap;
  private int buttonGap;
  private JPanel centerPanel;
  
  /**
   * Last scale factor computed by validate and handed to every tab.
   */
  private double variableFactor;
  
  protected class ButtonHandler
    extends ColorButtonAdapter
  {
    /**
     * Captured when the button is built; it stays in line with tabList because every insert
     * rebuilds all buttons and handlers.
     */
    private int tabIndex;
    
    public ButtonHandler(int tabIndex)
    {
      this.tabIndex = tabIndex;
    }
    
    /**
     * Both press paths, action and mouse, select this handler's tab; the release methods only
     * defer to the adapter.
     */
    public void buttonPressed(ActionEvent event)
    {
      super.buttonPressed(event);
      DvsDeckControlPanel.this.setSelectedTabIndex(this.tabIndex);
    }
    
    public void buttonPressed(MouseEvent event)
    {
      super.buttonPressed(event);
      DvsDeckControlPanel.this.setSelectedTabIndex(this.tabIndex);
    }
    
    public void buttonReleased(ActionEvent event)
    {
      super.buttonReleased(event);
    }
    
    public void buttonReleased(MouseEvent event)
    {
      super.buttonReleased(event);
    }
  }
  
  public DvsDeckControlPanel()
  {
    setOpaque(false);
    
    borderLayout = new BorderLayout();
    setLayout(borderLayout);
    
    LineBorder lineBorder = new LineBorder(Color.GRAY, 1);
    
    EmptyBorder emptyBorder = new EmptyBorder(5, 5, 5, 5);
    
    // A 1-pixel gray line plus 5 pixels of padding gives insets of 6 on each side, which
    // getPreferredSize and getMinimumSize add to their totals.
    BorderUIResource.CompoundBorderUIResource multiBorder = new BorderUIResource.CompoundBorderUIResource(lineBorder, emptyBorder);
    setBorder(multiBorder);
    
    tabList = new ArrayList();
    
    buttonStyle = new ColorButtonStyle(Color.GRAY);
    
    colorButtons = new ColorButton[0];
    // This is BorderLayout's horizontal gap, so with the buttons at West it separates the button
    // column from the center area.
    setTabGap(5);
    
    centerPanel = new JPanel();
    centerPanel.setName("centerPanel");
    centerPanel.setOpaque(false);
    centerPanel.setLayout(new GridBagLayout());
    add(centerPanel, "Center");
    
    buttonPanel = new JPanel();
    buttonPanel.setOpaque(false);
    GridBagLayout gbl_panel = new GridBagLayout();
    gbl_panel.columnWidths = new int[] { 0, 0 };
    gbl_panel.rowHeights = new int[] { 0, 0, 0, 0 };
    gbl_panel.columnWeights = new double[] { 0.0D, Double.MIN_VALUE };
    gbl_panel.rowWeights = new double[] { 0.0D, 0.0D, 0.0D, Double.MIN_VALUE };
    buttonPanel.setLayout(gbl_panel);
    
    // This must follow the creation of centerPanel, because the call ends in validate, which reads
    // centerPanel's size.
    setButtonsConstraint("West");
    
    // Sets the space under each button and builds the button set, still empty at this point.
    setButtonGap(4);
  }
  
  public String toString()
  {
    return getClass().getName() + "@" + Integer.toHexString(hashCode()) + "[bounds=" + getBounds() + "]";
  }
  
  public synchronized void addTab(DvsDeckControlTab tab)
  {
    insertTabAt(tab, this.tabList.size());
  }
  
  public synchronized void insertTabAt(DvsDeckControlTab tab, int index)
  {
    if (tab == null) {
      return;
    }
    this.tabList.add(index, tab);
    // For example, with index 1 selected, an insert at 0 or 1 makes it 2, while an insert at 2
    // leaves it at 1.
    if ((this.selectedTabIndex >= 0) && (index <= this.selectedTabIndex)) {
      this.selectedTabIndex++;
    }
    // Buttons are rebuilt before any selection change so that setSelectedTabIndex finds a button
    // for the new index.
    refreshTabButtons();
    // Only an insert into a panel with no selection changes the selected tab; later inserts shift
    // selectedTabIndex so it keeps naming the same tab.
    if (this.selectedTabIndex < 0) {
      setSelectedTabIndex(index);
    }
  }
  
  protected synchronized void refreshTabButtons()
  {
    // Every call discards all buttons and builds one new button and handler per tab.
    this.buttonPanel.removeAll();
    
    int num = this.tabList.size();
    
    this.colorButtons = new ColorButton[num];
    for (int i = 0; i < num; i++)
    {
      DvsDeckControlTab tab = (DvsDeckControlTab)this.tabList.get(i);
      
      String title = tab.getTitle();
      // A null title is shown as an empty label.
      if (title == null) {
        title = "";
      }
      ColorButton colorButton = new ColorButton();
      colorButton.setOpaque(false);
      colorButton.setDisarmed(true);
      colorButton.setRequestFocusEnabled(false);
      colorButton.setToolTipEnabled(false);
      colorButton.setSelected(i == this.selectedTabIndex);
      colorButton.addColorButtonListener(new ButtonHandler(i));
      colorButton.setText(title);
      colorButton.setToolTipText(tab.getTooltip());
      colorButton.setIcon(tab.getIcon());
      
      colorButton.setColorButtonStyle(this.buttonStyle);
      colorButton.setForeground(Color.WHITE);
      
      GridBagConstraints gbc_colorButton = new GridBagConstraints();
      // Each button stretches to the width of the widest one.
      gbc_colorButton.fill = GridBagConstraints.HORIZONTAL;
      // buttonGap goes below each button, the last one included.
      gbc_colorButton.insets = new Insets(0, 0, this.buttonGap, 0);
      gbc_colorButton.gridx = 0;
      gbc_colorButton.gridy = i;
      this.buttonPanel.add(colorButton, gbc_colorButton);
      
      this.colorButtons[i] = colorButton;
    }
  }
  
  public ColorButtonStyle getButtonStyle()
  {
    return this.buttonStyle;
  }
  
  public void setButtonStyle(ColorButtonStyle buttonStyle)
  {
    this.buttonStyle = buttonStyle;
    refreshTabButtons();
  }
  
  public int getSelectedTabIndex()
  {
    return this.selectedTabIndex;
  }
  
  public synchronized void setSelectedTabIndex(int selectedTabIndex)
  {
    // Selecting the current tab again does nothing, so repeated presses do not rebuild the center
    // area.
    if (this.selectedTabIndex == selectedTabIndex) {
      return;
    }
    this.selectedTabIndex = selectedTabIndex;
    
    int num = this.colorButtons.length;
    for (int i = 0; i < num; i++) {
      this.colorButtons[i].setSelected(i == selectedTabIndex);
    }
    this.centerPanel.removeAll();
    // Any index outside tabList, -1 included, leaves the center area empty and no button selected.
    if ((selectedTabIndex >= 0) && (selectedTabIndex < this.tabList.size()))
    {
      DvsDeckControlTab tab = (DvsDeckControlTab)this.tabList.get(selectedTabIndex);
      
      // The current factor is passed before layout so the tab's scalable components start at the
      // present scale.
      tab.setVariableFactor(this.variableFactor);
      tab.layoutElements(this.centerPanel);
    }
    // validate recomputes the scale factor for the new contents.
    validate();
    repaint();
  }
  
  public String getButtonsConstraint()
  {
    return this.buttonsConstraint;
  }
  
  public synchronized void setButtonsConstraint(String buttonsConstraint)
  {
    if (this.buttonsConstraint == buttonsConstraint) {
      return;
    }
    this.buttonsConstraint = buttonsConstraint;
    // The panel is taken out and added again so BorderLayout records it under the new region.
    remove(this.buttonPanel);
    add(this.buttonPanel, buttonsConstraint);
    
    validate();
    repaint();
  }
  
  public int getTabGap()
  {
    return this.tabGap;
  }
  
  public synchronized void setTabGap(int tabGap)
  {
    if (this.tabGap == tabGap) {
      return;
    }
    this.tabGap = tabGap;
    // setLayout is called again with the same layout, which invalidates the panel so the new gap
    // takes effect.
    this.borderLayout.setHgap(tabGap);
    setLayout(this.borderLayout);
  }
  
  public int getButtonGap()
  {
    return this.buttonGap;
  }
  
  public void setButtonGap(int buttonGap)
  {
    this.buttonGap = buttonGap;
    refreshTabButtons();
  }
  
  public void setBounds(int x, int y, int width, int height)
  {
    // Only a size change triggers validate; a move alone keeps the current scale factor.
    boolean resized = (width != getWidth()) || (height != getHeight());
    super.setBounds(x, y, width, height);
    if (resized) {
      validate();
    }
  }
  
  public synchronized void validate()
  {
    // These are the center panel's bounds from the last layout pass, read before super.validate
    // lays it out again.
    int width = this.centerPanel.getWidth();
    int height = this.centerPanel.getHeight();
    
    int minWidth = 0;
    int minHeight = 0;
    
    // Minimums are taken over all tabs, not only the selected one, so switching tabs does not
    // change the factor.
    int num = this.tabList.size();
    if (num > 0)
    {
      Dimension dim = new Dimension();
      for (int i = 0; i < num; i++)
      {
        DvsDeckControlTab tab = (DvsDeckControlTab)this.tabList.get(i);
        
        // The tab writes into dim and returns it, so one Dimension serves every tab.
        dim = tab.getMinimumSize(dim);
        if (dim.width > minWidth) {
          minWidth = dim.width;
        }
        if (dim.height > minHeight) {
          minHeight = dim.height;
        }
      }
    }
    ScalableWeight weight = new ScalableWeight();
    getVariableWeight(weight);
    
    // scale factor: free space beyond the minimum size per unit of variable weight,
    // limited by the tighter of both axes
    double factor = 0.0D;
    
    double xWeight = weight.width;
    double yWeight = weight.height;
    // If either axis has no variable weight, the factor stays 0.
    if ((xWeight > 0.0D) && (yWeight > 0.0D))
    {
      double xFactor = (width - minWidth) / xWeight;
      double yFactor = (height - minHeight) / yWeight;
      
      // Example: a center of 300x200, a minimum of 200x150 and weights of 4 and 1 give xFactor 25
      // and yFactor 50, so the factor is 25; a center smaller than the minimum gives a negative
      // value, which is clamped to 0.
      factor = xFactor < yFactor ? xFactor : yFactor;
      if (factor < 0.0D) {
        factor = 0.0D;
      }
    }
    // The factor reaches the tabs before super.validate, so the components lay out at the new
    // scale.
    setVariableFactor(factor);
    
    super.validate();
  }
  
  /**
   * Prints the component tree to standard output, two spaces deeper per level.
   */
  protected void dump(Component comp, String indent)
  {
    System.out.println(indent + "- " + comp);
    if ((comp instanceof Container))
    {
      Container cont = (Container)comp;
      Component[] comps = cont.getComponents();
      if (comps != null)
      {
        indent = indent + "  ";
        for (int i = 0; i < comps.length; i++) {
          dump(comps[i], indent);
        }
      }
    }
  }
  
  public synchronized Dimension getPreferredSize()
  {
    int width = 0;
    int height = 0;
    
    Dimension dim = this.buttonPanel.getPreferredSize();
    // The tab gap counts once, between the button column and the tab area.
    width += dim.width + this.tabGap;
    int buttonsWidth = width;
    if (dim.height > height) {
      height = dim.height;
    }
    int num = this.tabList.size();
    if (num > 0) {
      for (int i = 0; i < num; i++)
      {
        DvsDeckControlTab tab = (DvsDeckControlTab)this.tabList.get(i);
        
        dim = tab.getPreferredSize(dim);
        // Width is the button column plus the widest tab: buttons 80 wide, a gap of 5 and tabs of
        // 200 and 150 give 285, and the border brings it to 297.
        if (buttonsWidth + dim.width > width) {
          width = buttonsWidth + dim.width;
        }
        if (dim.height > height) {
          height = dim.height;
        }
      }
    }
    Border border = getBorder();
    if (border != null)
    {
      Insets insets = border.getBorderInsets(this);
      if (insets != null)
      {
        width += insets.left + insets.right;
        height += insets.top + insets.bottom;
      }
    }
    dim.width = width;
    dim.height = height;
    
    return dim;
  }
  
  public synchronized Dimension getMinimumSize()
  {
    int width = 0;
    int height = 0;
    
    // Same arithmetic as getPreferredSize, but using the minimum sizes of the button panel and
    // each tab.
    Dimension dim = this.buttonPanel.getMinimumSize();
    width += dim.width + this.tabGap;
    int buttonsWidth = width;
    if (dim.height > height) {
      height = dim.height;
    }
    int num = this.tabList.size();
    if (num > 0) {
      for (int i = 0; i < num; i++)
      {
        DvsDeckControlTab tab = (DvsDeckControlTab)this.tabList.get(i);
        
        dim = tab.getMinimumSize(dim);
        if (buttonsWidth + dim.width > width) {
          width = buttonsWidth + dim.width;
        }
        if (dim.height > height) {
          height = dim.height;
        }
      }
    }
    Border border = getBorder();
    if (border != null)
    {
      Insets insets = border.getBorderInsets(this);
      if (insets != null)
      {
        width += insets.left + insets.right;
        height += insets.top + insets.bottom;
      }
    }
    dim.width = width;
    dim.height = height;
    
    return dim;
  }
  
  public synchronized void getVariableWeight(ScalableWeight dst)
  {
    double width = 0.0D;
    double height = 0.0D;
    
    int num = this.tabList.size();
    if (num > 0) {
      for (int i = 0; i < num; i++)
      {
        DvsDeckControlTab tab = (DvsDeckControlTab)this.tabList.get(i);
        
        // Each tab overwrites dst, so dst serves as scratch while the per-axis maximum is kept
        // apart; with no tabs both come out 0.
        tab.getVariableWeight(dst);
        if (dst.width > width) {
          width = dst.width;
        }
        if (dst.height > height) {
          height = dst.height;
        }
      }
    }
    dst.width = width;
    dst.height = height;
  }
  
  public double getVariableFactor()
  {
    return this.variableFactor;
  }
  
  public synchronized void setVariableFactor(double factor)
  {
    // An unchanged factor is not forwarded again.
    if (this.variableFactor == factor) {
      return;
    }
    this.variableFactor = factor;
    
    int num = this.tabList.size();
    if (num > 0) {
      // Every tab gets the factor, hidden ones included, so each one already has the current scale
      // when it is shown.
      for (int i = 0; i < num; i++)
      {
        DvsDeckControlTab tab = (DvsDeckControlTab)this.tabList.get(i);
        
        tab.setVariableFactor(factor);
      }
    }
  }
}
