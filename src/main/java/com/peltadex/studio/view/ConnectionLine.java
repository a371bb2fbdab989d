/*
 * Draws a Connection as a straight line between connectors on two device components and measures
 * how far a point is from that line for hit testing. Both endpoints are worked out again from the
 * components on every paint and distance call, so the line follows devices that move without being
 * told. Line style and selection can change; a null style skips painting, but distance still
 * works.
 */
package com.peltadex.studio.view;

import com.dravivik.util.visual.LineStyle;
import com.dravivik.util.visual.VisualUtil;
import com.peltadex.studio.Connection;

import java.awt.Graphics;
import java.awt.Rectangle;

public class ConnectionLine
{
  //
  // Attributes
  
  private final Connection connection;
  private final DeviceComponent sourceDevice;
  private final PortConnector sourceConnector;
  private final DeviceComponent targetDevice;
  private final PortConnector targetConnector;
  /**
   * Style is the only endpoint-independent drawing state; setting it to null hides the line.
   */
  private LineStyle lineStyle;
  private boolean selected;
  
  //
  // Constructor
  
  public ConnectionLine(Connection connection, 
      DeviceComponent sourceDevice, PortConnector sourceConnector,
      DeviceComponent targetDevice, PortConnector targetConnector, 
      LineStyle lineStyle)
  {
    this.connection = connection;
    this.sourceDevice = sourceDevice;
    this.sourceConnector = sourceConnector;
    this.targetDevice = targetDevice;
    this.targetConnector = targetConnector;
    this.lineStyle = lineStyle;
  }
  
  //
  // Operations
  
  public final Connection getConnection()
  {
    return connection;
  }
  
  public final DeviceComponent getSourceDevice()
  {
    return sourceDevice;
  }
  
  public final DeviceComponent getTargetDevice()
  {
    return targetDevice;
  }
  
  public LineStyle getLineStyle()
  {
    return lineStyle;
  }
  
  public void setLineStyle(LineStyle lineStyle)
  {
    this.lineStyle = lineStyle;
  }
  
  public boolean isSelected()
  {
    return selected;
  }
  
  public void setSelected(boolean selected)
  {
    this.selected = selected;
  }
  
  public void paint(Graphics g)
  {
    LineStyle style = lineStyle;
    if(style == null)
      return;
    
    Rectangle sourceBounds = sourceDevice.getConnectorBounds(sourceConnector);
    Rectangle targetBounds = targetDevice.getConnectorBounds(targetConnector);
    
    // Each endpoint is the connector rectangle's center by integer division, e.g. x=10, width=7
    // gives 10+3=13.
    int x1 = sourceBounds.x + (sourceBounds.width / 2);
    int y1 = sourceBounds.y + (sourceBounds.height / 2);
    int x2 = targetBounds.x + (targetBounds.width / 2);
    int y2 = targetBounds.y + (targetBounds.height / 2);
    
    // The selection flag is passed to the style so it can draw selected lines differently.
    style.drawLine(g, x1, y1, x2, y2, selected, 0, 1);
  }
  
  public double distance(int x, int y)
  {
    Rectangle sourceBounds = sourceDevice.getConnectorBounds(sourceConnector);
    Rectangle targetBounds = targetDevice.getConnectorBounds(targetConnector);
    
    int x1 = sourceBounds.x + (sourceBounds.width / 2);
    int y1 = sourceBounds.y + (sourceBounds.height / 2);
    int x2 = targetBounds.x + (targetBounds.width / 2);
    int y2 = targetBounds.y + (targetBounds.height / 2);
    
    // The same endpoints as paint are used, so hit testing matches what is drawn.
    return VisualUtil.distance(x1, y1, x2, y2, x, y);
  }
}
