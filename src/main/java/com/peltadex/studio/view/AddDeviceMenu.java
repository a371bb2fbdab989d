/*
 * Builds a menu of addable device types from the plugin's device registry, grouping them into
 * submenus by category, and starts a background execution when an entry is chosen. One handler
 * object listens for registry additions and removals and schedules a full rebuild on the Swing
 * event thread, so the menu is only rebuilt there and not on the thread that sent the notice.
 * setDeviceRegistry moves that listener from the old registry to the new one. A chosen entry asks
 * its tool context for a preferred location and passes the work to addDeviceAsync.
 */
package com.peltadex.studio.view;

import com.dravivik.util.ExecutionManager;
import com.dravivik.util.Platform;
import com.dravivik.util.tooling.TAction;
import com.dravivik.util.tooling.TMenu;
import com.peltadex.studio.DeviceInfo;
import com.peltadex.studio.DeviceInfoListener;
import com.peltadex.studio.DeviceRegistry;

import java.awt.Point;
import java.beans.BeanInfo;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class AddDeviceMenu extends TMenu
{
  //
  // Constants
	
  private static final Logger logger
  	= Logger.getLogger(AddDeviceMenu.class.getName());
	
  //
  // Attributes
	
  private DeviceRegistry deviceRegistry;
  /**
   * One instance acts as both the registry listener and the rebuild task, and the same object must
   * be used for both adding and removing the listener.
   */
  private DeviceInfoHandler deviceInfoHandler = new DeviceInfoHandler();
	
  //
  // AddDeviceMenu
	
  public AddDeviceMenu()
  {
    initDeviceMenu();
  }
	
  protected void initDeviceMenu()
  {
    try
    {
      // Any failure here is printed and the menu stays empty.
      setDeviceRegistry(StudioPlugin.getInstance().getDeviceRegistry());
      
      // Build the menu entries later on the event dispatch thread.
      SwingUtilities.invokeLater(deviceInfoHandler);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public DeviceRegistry getDeviceRegistry()
  {
    return deviceRegistry;
  }

  public synchronized void setDeviceRegistry(DeviceRegistry newDeviceRegistry)
  {
    // The identity check avoids removing and re-adding the listener on the same registry.
    if(deviceRegistry == newDeviceRegistry)
    {
      return;
    }
    
    if(deviceRegistry != null)
    {
      // Detaching first stops the old registry from triggering rebuilds of this menu.
      deviceRegistry.removeDeviceInfoListener(deviceInfoHandler);
    }
    
    deviceRegistry = newDeviceRegistry;

    if(deviceRegistry != null)
    {
      deviceRegistry.addDeviceInfoListener(deviceInfoHandler);
    }
  }

  public void refreshDevices()
  {
	// Every refresh is a full rebuild: all children are dropped and recreated from the registry.
	this.removeAll();
    
    // TreeMap keeps categories in natural string order, so the empty category for uncategorized
    // devices sorts first.
    Map categoryDeviceInfoMap = new TreeMap();
    
    DeviceRegistry registry = getDeviceRegistry();
    if(registry != null)
    {
      DeviceInfo[] infos = registry.getDeviceInfo();
      
      for(int i = 0; i < infos.length; i++)
      {
        DeviceInfo info = infos[i];

        String category = info.getDeviceCategory(); 
        // TreeMap rejects null keys; uncategorized devices go to the top level
        if(category == null)
        {
          category = "";
        }
        
        List list = (List)categoryDeviceInfoMap.get(category);
        if(list == null)
        {
          // A LinkedList per category keeps devices in the order the registry returned them.
          list = new LinkedList();
          categoryDeviceInfoMap.put(category, list);
        }
        list.add(info);
      }
    }
    
    // Category menus count down from MAX/2 and tools from MAX/4, so every submenu gets a higher
    // priority than any tool. The tool counter is shared across categories: the first tool gets
    // MAX/4, the second MAX/4-1, even when they are in different submenus.
    long nextToolPrio = Long.MAX_VALUE / 4;
    long nextMenuPrio = Long.MAX_VALUE / 2;
    for(Iterator i = categoryDeviceInfoMap.entrySet().iterator();
        i.hasNext();)
    {
      Map.Entry me = (Map.Entry)i.next();
      
      String category = (String)me.getKey();
      List list = (List)me.getValue();

      TMenu categoryMenu = null;
      // An empty category gets no submenu, so its tools are added directly to this menu.
      if((category != null) && (category.length() > 0))
      {
        categoryMenu = new TMenu();
        categoryMenu.setName(category);
        categoryMenu.setPriority(nextMenuPrio--);
        categoryMenu.setText(category);
        
        addChild(categoryMenu);
      }
        
      DeviceInfo[] infos = (DeviceInfo[])list.toArray(new DeviceInfo[list
          .size()]);

      for(int k = 0; k < infos.length; k++)
      {
        DeviceInfo info = infos[k];

        // String.valueOf turns a null device name into the text "null" instead of failing.
        String name = String.valueOf(info.getDeviceName());
        AddDeviceAction tool = new AddDeviceAction(info);
        tool.setName(name);
        tool.setPriority(nextToolPrio--);
        tool.setText(name);
        tool.setTooltip(info.getTooltip());
        tool.setIcon(info.getIcon(BeanInfo.ICON_COLOR_16x16));
        
        if(categoryMenu == null)
        {
          addChild(tool);
        }
        else
        {
          categoryMenu.addChild(tool);
        }
      }
    }
  }
  
  //
  // Inner classes
  
  protected class DeviceInfoHandler implements DeviceInfoListener, Runnable
  {
    public void deviceInfoAdded(DeviceInfo info)
    {
      // Each event schedules its own rebuild; since every run rebuilds fully, several queued runs
      // end with the same menu.
      SwingUtilities.invokeLater(this);
    }

    public void deviceInfoRemoved(DeviceInfo info)
    {
      SwingUtilities.invokeLater(this);
    }
    
    public void run()
    {
      refreshDevices();
    }
  }
  
  protected class AddDeviceAction extends TAction
  {
    private DeviceInfo deviceInfo;
    
    public AddDeviceAction(DeviceInfo deviceInfo)
    {
      this.deviceInfo = deviceInfo;
    }

    public void invoke(Object instance)
    {
      try
      {
        // A context of another type throws ClassCastException, which the catch below logs at
        // SEVERE.
        StudioToolContext ctx = (StudioToolContext)getToolContext(instance);
        // With no tool context for this instance, choosing the entry does nothing.
        if(ctx == null)
        {
          return;
        }
        
        Point pos = ctx.getPreferredDeviceLocation();
        addDeviceAsync(ctx, deviceInfo, pos);
      }
      catch(Exception e)
      {
        logger.log(Level.SEVERE, e.getMessage(), e);
      }
    }
  }

  protected void addDeviceAsync(StudioToolContext context, 
      DeviceInfo deviceInfo, Point pos)
  {
    String devName = deviceInfo.getDeviceName();
    String title = "Add Device: " + devName;
    String descr = "Adding device: " + devName;
    // The registry captured is the menu's current one at the time of the call.
    AddDeviceExecution exec = new AddDeviceExecution(title, descr,
        context, deviceRegistry, deviceInfo, pos);
    ExecutionManager execManager = Platform.getInstance()
        .getExecutionManager();
    // Registering with the execution manager is optional; the execution is started whether or not
    // a manager exists.
    if(execManager != null)
    {
      execManager.addExecution(exec);
    }
    exec.start();
  }
}
