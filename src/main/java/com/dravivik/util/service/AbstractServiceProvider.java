package com.dravivik.util.service;

import com.dravivik.util.Platform;
import com.dravivik.util.Preferences;
import com.dravivik.util.PreferencesRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds services and keeps each one's settings in its own preferences ("service." + name). A
 * service's preferences are saved when it is added and whenever it fires an update; the base
 * class stores the startup mode, subclasses add their own settings.
 */
public abstract class AbstractServiceProvider
{
	private static final Logger logger = Logger.getLogger(AbstractServiceProvider.class.getName());

	private static final String KEY_PREFIX = "service.";
	private static final String KEY_STARTUP_MODE = "startupMode";

	private final ArrayList<Service> services = new ArrayList<Service>();

	/**
	 * A snapshot of the services, in the order they were added.
	 */
	public synchronized Iterator getServices()
	{
		return new ArrayList<Service>(services).iterator();
	}

	protected void addService(Service service) throws Exception
	{
		synchronized (this)
		{
			services.add(service);
		}
		if (service instanceof AbstractService)
			((AbstractService) service).provider = this;
		saveServicePreferences(service);
	}

	protected void removeService(Service service) throws Exception
	{
		synchronized (this)
		{
			services.remove(service);
		}
		if (service instanceof AbstractService)
			((AbstractService) service).provider = null;
		getRegistry().removePreferences(KEY_PREFIX + service.getName());
	}

	/**
	 * @return the preferences of the named service, or null if none were saved
	 */
	protected Preferences getServicePreferences(String name)
	{
		return getRegistry().getPreferences(KEY_PREFIX + name);
	}

	protected void saveServicePreferences(Service service) throws Exception
	{
		final PreferencesRegistry reg = getRegistry();
		Preferences prefs = reg.getPreferences(KEY_PREFIX + service.getName());
		if (prefs == null)
			prefs = reg.createPreferences(KEY_PREFIX + service.getName());
		saveServicePreferences(service, prefs);
		reg.savePreferences(prefs);
	}

	protected void saveServicePreferences(Service service, Preferences prefs) throws Exception
	{
		prefs.setObject(KEY_STARTUP_MODE, Integer.valueOf(service.getStartupMode()));
	}

	/**
	 * Does nothing when the service has no saved preferences.
	 */
	protected void loadServicePreferences(Service service) throws Exception
	{
		final Preferences prefs = getServicePreferences(service.getName());
		if (prefs != null)
			loadServicePreferences(service, prefs);
	}

	protected void loadServicePreferences(Service service, Preferences prefs) throws Exception
	{
		final Object mode = prefs.getObject(KEY_STARTUP_MODE);
		if (mode instanceof Integer && service instanceof AbstractService)
			((AbstractService) service).setStartupMode(((Integer) mode).intValue());
	}

	void serviceUpdated(Service service)
	{
		try
		{
			saveServicePreferences(service);
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	private static PreferencesRegistry getRegistry()
	{
		return Platform.getInstance().getPreferencesRegistry();
	}
}
