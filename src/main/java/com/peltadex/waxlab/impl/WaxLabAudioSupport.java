package com.peltadex.waxlab.impl;

import com.peltadex.audio.AudioPort;
import com.peltadex.audio.AudioSupport;
import com.peltadex.audio.AudioSyncGroup;
import com.peltadex.studio.Port;
import com.peltadex.waxlab.WaxLab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The WaxLab audio support.
 * <p>
 * This implementation does not assume that
 * audio ports use the same clock. Audio ports are
 * grouped by their sync group name; call
 * <code>getAudioSyncGroup</code> for a given audio port
 * instance. The first call to this method initializes
 * the internal support implementation and creates the
 * necessary audio sync groups.
 */
public class WaxLabAudioSupport extends AudioSupport 
{	
	private final WaxLabDevice waxLabDevice;
	
	private boolean active;
	
	private final List syncGroupList;
	
	private final Map syncGroupMap;
	
	/**
	 * Create a new WaxLab audio support.
	 * @param waxLabDevice the associated device.
	 */
	protected WaxLabAudioSupport(WaxLabDevice waxLabDevice)
	{
		this.waxLabDevice = waxLabDevice;
		this.syncGroupList = new ArrayList();
		this.syncGroupMap = new HashMap();
	}
		
	public String toString()
	{
		return super.toString() + "[device=" + waxLabDevice + "]";
	}
	
	/**
	 * Disposes every group only when they were built. The next getAudioSyncGroup call rebuilds
	 * them.
	 */
	public synchronized void reset()
	{
		if(active)
		{
			for(Iterator i = syncGroupList.iterator(); i.hasNext(); )
			{
				WaxLabAudioSyncGroup group = (WaxLabAudioSyncGroup)i.next();
				group.dispose();
			}
			syncGroupList.clear();
			syncGroupMap.clear();
			active = false;
		}
	}
	
	public synchronized AudioSyncGroup getAudioSyncGroup(AudioPort port)
	{
		// The flag is set before building. If the device has no WaxLab, no groups exist and calls
		// return null until reset().
		if(!active) { 
			active = true;
			createAudioSyncGroups();
		}
		// Returns null for a port that belongs to no sync group.
		return (AudioSyncGroup)syncGroupMap.get(port);
	}
	
	/**
	 * Only WaxLab audio input and output ports are grouped; other ports and null entries are
	 * ignored. A null group name is a valid key, so unnamed ports share one group.
	 */
	protected synchronized void createAudioSyncGroups()
	{
		WaxLab waxLab = waxLabDevice.getWaxLab();
		if(waxLab == null) return;
		// group all audio ports by sync group name
		Map portsByGroupName = new HashMap();
		Port[] ports = waxLabDevice.getPorts();
		for(int i = 0; i <  ports.length; i++)
		{
			Port port = ports[i];
			if(port == null) continue;
			if(port instanceof WaxLabAudioInputPort)
			{
				WaxLabAudioInputPort inputPort = (WaxLabAudioInputPort)port;
				String groupName = inputPort.getSyncGroupName();
				List list = (List)portsByGroupName.get(groupName);
				if(list == null)
				{
					list = new LinkedList();
					portsByGroupName.put(groupName, list);
				}
				list.add(port);
			} else 
			if(port instanceof WaxLabAudioOutputPort)
			{
				WaxLabAudioOutputPort outputPort = (WaxLabAudioOutputPort)port;
				String groupName = outputPort.getSyncGroupName();
				List list = (List)portsByGroupName.get(groupName);
				if(list == null)
				{
					list = new LinkedList();
					portsByGroupName.put(groupName, list);
				}
				list.add(port);
			}
		}
		// create an audio sync group for each group name
		for(Iterator i = portsByGroupName.entrySet().iterator(); i.hasNext(); )
		{
			Map.Entry me = (Map.Entry)i.next();
			String groupName = (String)me.getKey();
			List list = (List)me.getValue();
			// scan all ports of the given group and place into
			// the appropriate input or output list
			Port[] p = (Port[])list.toArray(new Port[list.size()]);
			List waxLabAudioInputPorts = new LinkedList();
			List waxLabAudioOutputPorts = new LinkedList();
			for(int j = 0; j < p.length; j++)
			{
				Port port = p[j];
				if(port instanceof WaxLabAudioInputPort)
				{
					waxLabAudioInputPorts.add(port);
				} else 
				if(port instanceof WaxLabAudioOutputPort)
				{
					waxLabAudioOutputPorts.add(port);
				}
			}
			// create the audio sync group
			SyncMediator syncMediator = waxLabDevice.getSyncMediator();
			WaxLabAudioInputPort[] inputPorts = (WaxLabAudioInputPort[])waxLabAudioInputPorts.toArray(new WaxLabAudioInputPort[waxLabAudioInputPorts.size()]);
			WaxLabAudioOutputPort[] outputPorts = (WaxLabAudioOutputPort[])waxLabAudioOutputPorts.toArray(new WaxLabAudioOutputPort[waxLabAudioOutputPorts.size()]);
			WaxLabAudioSyncGroup group = new WaxLabAudioSyncGroup(groupName, waxLabDevice, inputPorts, outputPorts, syncMediator);
			syncGroupList.add(group);
			// Each port maps to the single group for its name; inputs and outputs of one name
			// share that group.
			for(int j = 0; j < inputPorts.length; j++) syncGroupMap.put(inputPorts[j], group);
			for(int j = 0; j < outputPorts.length; j++) syncGroupMap.put(outputPorts[j], group);
		}
	}
}
