/*
 * Runs as a background execution that creates a device from a DeviceInfo and places it in a studio
 * tool context. The registry supplies the provider for the info, the provider builds the device,
 * and the context adds it either at the given point or wherever it chooses when no point is given.
 * Progress is set to complete in a finally block, so the execution reports completion even when
 * creation fails, while any exception still leaves execute.
 */
package com.peltadex.studio.view;

import com.dravivik.util.AbstractExecution;
import com.peltadex.studio.Device;
import com.peltadex.studio.DeviceInfo;
import com.peltadex.studio.DeviceProvider;
import com.peltadex.studio.DeviceRegistry;
import com.peltadex.studio.StudioException;

import java.awt.Point;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AddDeviceExecution extends AbstractExecution
{
  //
  // Constants
  
  private static final Logger logger 
    = Logger.getLogger(AddDeviceExecution.class.getName());
  
  //
  // Attributes
  
  private final StudioToolContext context;
  private final DeviceRegistry deviceRegistry;
  private final DeviceInfo deviceInfo;
  private final Point location;
  
  //
  // Constructor
  
  public AddDeviceExecution(String name, String descr,
      StudioToolContext context, DeviceRegistry deviceRegistry, 
      DeviceInfo deviceInfo, Point location)
  {
    super(name, descr);
    this.context = context;
    this.deviceRegistry = deviceRegistry;
    this.deviceInfo = deviceInfo;
    this.location = location;
  }
  
  protected void execute() throws Exception
  {
    try
    {
      DeviceProvider provider = deviceRegistry.getDeviceProvider(deviceInfo);
      if(logger.isLoggable(Level.FINE))
      {
        logger.fine("Creating device: deviceInfo=" + deviceInfo
          + ", deviceProvider=" + provider);
      }
      Device device = provider.createDevice(deviceInfo);
      // A null result becomes a StudioException naming both the info and the provider, so the
      // failure surfaces through the execution rather than as a later NullPointerException.
      if(device == null)
        throw new StudioException("Failed to create device: info=" + deviceInfo
            + ", provider=" + provider);
      
      if(logger.isLoggable(Level.FINE))
      {
        logger.fine("Adding device: deviceInfo=" + deviceInfo
          + ", device=" + device);
      }
      // A null location lets the context choose where the device goes.
      if(location == null)
      {
        context.addDevice(device);
      }
      else
      {
        context.addDevice(device, location.x, location.y);
      }
    }
    finally
    {
      // Runs on both success and failure, so progress always reaches 1.0 before any exception
      // leaves execute.
      setProgress(1.0d);
    }
  }
}
