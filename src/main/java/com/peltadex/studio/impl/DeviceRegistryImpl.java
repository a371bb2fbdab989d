/*
 * Merges the device info from many providers into one registry and passes each change on to the
 * registry's own listeners. Each provider gets a wrapper that listens to it and keeps the infos it
 * has contributed. A map records which wrapper first reported each info: only that wrapper owns
 * the info and can remove it. Changes arrive either as provider events or through
 * updateDeviceInfo, which compares a provider's current list with its wrapper's list. Maps change
 * under the registry lock, and listeners are called after that lock is released.
 */
package com.peltadex.studio.impl;

import com.dravivik.util.ListenerList;
import com.dravivik.util.Platform;
import com.peltadex.studio.DeviceInfo;
import com.peltadex.studio.DeviceInfoListener;
import com.peltadex.studio.DeviceProvider;
import com.peltadex.studio.DeviceRegistry;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides the default device registry implementation which combines the information through
 * all providers which may register with this registry.
 */
public class DeviceRegistryImpl implements DeviceRegistry {
	private static final Logger logger = Platform.getLogger(DeviceRegistryImpl.class); 

	/**
	 * Wraps around a device provider for internal bookkeeping. Is used as a device info listener
	 * by the device registry in order to keep track of the provided device info.
	 */
	protected class DeviceProviderWrapper implements DeviceInfoListener {
		private final DeviceProvider provider;
		/**
		 * Infos this provider owns in the registry; an equal info claimed first by another
		 * provider never appears here.
		 */
		private List deviceInfoList;
		
		public DeviceProviderWrapper(DeviceProvider provider) {
			this.provider = provider;
			this.deviceInfoList = new LinkedList();
		}
	
		public void deviceInfoAdded(DeviceInfo info) {
			handleDeviceInfoAdded(this, info);
		}
		
		public void deviceInfoRemoved(DeviceInfo info) {
			handleDeviceInfoRemoved(this, info);
		}
	
		protected final DeviceProvider getProvider() {
			return provider;
		}
	
		/**
		 * Null is ignored and duplicates are not checked; handleDeviceInfoAdded calls this only
		 * after it has claimed the info in the map.
		 */
		protected synchronized void addDeviceInfo(DeviceInfo info) {
			if(info==null) return;
			deviceInfoList.add(info);
		}
		
		protected synchronized void removeDeviceInfo(DeviceInfo info) {
			deviceInfoList.remove(info);
		}
		
		/**
		 * Copies under the wrapper lock, so the caller gets a snapshot.
		 */
		protected synchronized void getDeviceInfos(Collection dest) {
			dest.addAll(deviceInfoList);
		}

		public String toString() {
			return super.toString() + "[" + provider + "]";
		}

	}

	private final ListenerList<DeviceInfoListener> deviceInfoListeners = new ListenerList<DeviceInfoListener>(DeviceInfoListener.class);
	/**
	 * Wrappers in the order their providers were added; getDeviceInfo and lookup by name follow
	 * this order.
	 */
	private List wrapperList = new LinkedList();
	/**
	 * Provider to wrapper; a second add of an equal provider is rejected through this map.
	 */
	private Map deviceProviderMap = new HashMap();
	/**
	 * Info to owning wrapper, compared by equals and hashCode.
	 */
	private Map deviceInfoMap = new HashMap();
	
	public void addDeviceInfoListener(DeviceInfoListener listener) {
		if(listener==null) return;
		deviceInfoListeners.add(listener);
	}

	public void removeDeviceInfoListener(DeviceInfoListener listener) {
		if(listener==null) return;
		deviceInfoListeners.remove(listener);
	}

	/**
	 * Callers in this class fire only after they leave the registry lock.
	 */
	protected void fireDeviceInfoAdded(DeviceInfo info) {
		for(DeviceInfoListener l:deviceInfoListeners.array()) {
			l.deviceInfoAdded(info);
		}
	}
	
	protected void fireDeviceInfoRemoved(DeviceInfo info) {
		for(DeviceInfoListener l:deviceInfoListeners.array()) {
			l.deviceInfoRemoved(info);
		}
	}

	protected void handleDeviceInfoAdded(DeviceProviderWrapper wrapper, DeviceInfo info) {
		if(logger.isLoggable(Level.FINER)) {
			logger.finer("handleDeviceInfoAdded: provider=" + wrapper.getProvider() + ", info=" + info);
		}

		synchronized(this) {
			// An info already owned by any wrapper, this one included, is dropped silently, so
			// listeners hear about equal infos only once.
			if(deviceInfoMap.containsKey(info)) return;
			deviceInfoMap.put(info, wrapper);
		}
		
		wrapper.addDeviceInfo(info);
		
		fireDeviceInfoAdded(info);
	}

	protected void handleDeviceInfoRemoved(DeviceProviderWrapper wrapper, DeviceInfo info) {
		if(logger.isLoggable(Level.FINER)) {
			logger.finer("handleDeviceInfoRemoved: provider=" + wrapper.getProvider() + ", info=" + info);
		}
		
		synchronized(this) {
			DeviceProviderWrapper w = (DeviceProviderWrapper)deviceInfoMap.get(info);
			// A removal from a provider that does not own the info is ignored, even if that
			// provider also listed an equal info.
			if(w==null || w!=wrapper) return;
			deviceInfoMap.remove(info);
		}
		
		wrapper.removeDeviceInfo(info);
		
		fireDeviceInfoRemoved(info);
	}

	/**
	 * Adding an equal provider again does nothing. The finally runs the first sync even if
	 * attaching the listener throws; an info reported both by an event and by the sync is claimed
	 * only once.
	 */
	public void addDeviceProvider(DeviceProvider provider) {
		if(provider==null) return;
		
		DeviceProviderWrapper wrapper;
		synchronized(this) {
			wrapper = (DeviceProviderWrapper)deviceProviderMap.get(provider);
			if(wrapper!=null) return;
			
			wrapper = new DeviceProviderWrapper(provider);
			wrapperList.add(wrapper);
			deviceProviderMap.put(provider, wrapper);
		}

		try {
			provider.addDeviceInfoListener(wrapper);
		} finally {
			updateDeviceInfo(wrapper, true, false);
		}
	}

	/**
	 * Passing active false makes the update treat the provider as reporting nothing, so every info
	 * its wrapper held is removed and announced.
	 */
	public void removeDeviceProvider(DeviceProvider provider) {
		DeviceProviderWrapper wrapper;
		synchronized(this) {
			wrapper = (DeviceProviderWrapper)deviceProviderMap.remove(provider);
			if(wrapper==null) return;
			wrapperList.remove(wrapper);
		}
		
		try {
			provider.removeDeviceInfoListener(wrapper);
		} finally {
			updateDeviceInfo(wrapper, false, false);
		}
	}

	/**
	 * The wrapper list is copied under the lock; providers are then refreshed outside it.
	 */
	public void refreshDeviceInfo() {
		DeviceProviderWrapper[] wrappers;
		synchronized(this) {
			wrappers = (DeviceProviderWrapper[])wrapperList.toArray(new DeviceProviderWrapper[wrapperList.size()]);
		}
		
		int n = wrappers.length;
		for(int i=0; i<n; i++) {
			updateDeviceInfo(wrappers[i], true, true);
		}
	}
	
	public void refreshDeviceInfo(DeviceProvider provider) {
		DeviceProviderWrapper wrapper;
		synchronized(this) {
			wrapper = (DeviceProviderWrapper)deviceProviderMap.get(provider);
		}

		// The identity check turns away a wrapper that was found under an equal but different
		// provider.
		if(wrapper==null || wrapper.getProvider()!=provider) return;
		updateDeviceInfo(wrapper, true, true);
	}

	/**
	 * Example: the wrapper holds {A, B} and the provider returns [B, C, null]. The null is
	 * skipped, B is taken out of oldInfo and C goes into newInfo, so C is added and A removed.
	 * With active false, infos stays null and everything the wrapper held is removed.
	 */
	protected void updateDeviceInfo(DeviceProviderWrapper wrapper, boolean active, boolean refresh) {
		DeviceProvider provider = wrapper.getProvider();
		
		DeviceInfo[] infos = null;
		if(active) {
			if(refresh) {
				provider.refreshDeviceInfo();
			}
			
			infos = provider.getDeviceInfo();
		}
		
		// check for new device info
		Set oldInfo = new HashSet();
		wrapper.getDeviceInfos(oldInfo);
		
		List newInfo = new LinkedList();
		
		// get the difference:
		int num = (infos==null) ? 0 : infos.length;
		for(int i=0; i < num; i++) {
			DeviceInfo info = infos[i];
			if(info==null) continue;
			
			if(!oldInfo.remove(info)) {
				newInfo.add(info);
			}
		}
		
		// handle new device info
		for(Iterator i=newInfo.iterator(); i.hasNext();) {
			DeviceInfo info = (DeviceInfo)i.next();
			handleDeviceInfoAdded(wrapper, info);
		}
		
		// handle removed device infos
		for(Iterator i=oldInfo.iterator(); i.hasNext();) {
			DeviceInfo info = (DeviceInfo)i.next();
			handleDeviceInfoRemoved(wrapper, info);
		}
	}

	/**
	 * Infos are grouped by provider, in the order the providers were added.
	 */
	public synchronized DeviceInfo[] getDeviceInfo() {
		LinkedList dest = new LinkedList();
		for(Iterator i=wrapperList.iterator(); i.hasNext();) {
			DeviceProviderWrapper wrapper = (DeviceProviderWrapper)i.next();
			wrapper.getDeviceInfos(dest);
		}
		return (DeviceInfo[])dest.toArray(new DeviceInfo[dest.size()]);
	}

	public DeviceProvider getDeviceProvider(DeviceInfo info) {
		DeviceProviderWrapper wrapper;
		synchronized(this) {
			wrapper = (DeviceProviderWrapper)deviceInfoMap.get(info);
		}
		if(wrapper!=null) {
			return wrapper.getProvider();
		} else {
			return null;
		}
	}

	/**
	 * Returns the first provider, in add order, whose name equals the given one; names are read
	 * outside the lock.
	 */
	public DeviceProvider getDeviceProvider(String name) {
		if(name==null) return null;
		
		DeviceProviderWrapper[] wrappers;
		synchronized(this) {
			wrappers = (DeviceProviderWrapper[])wrapperList.toArray(new DeviceProviderWrapper[wrapperList.size()]);
		}
		
		int n = wrappers.length;
		for(int i=0; i<n; i++) {
			DeviceProvider provider = wrappers[i].getProvider();
			if(name.equals(provider.getName())) {
				return provider;
			}
		}
		
		return null;
	}
}
