package com.dravivik.util.service;

/**
 * Base of services: name, status and startup mode (automatic by default). Once the service is
 * added to an {@link AbstractServiceProvider}, {@link #fireServiceUpdated()} has the provider save
 * the service's preferences.
 */
public abstract class AbstractService implements Service
{
	private String name;
	/** 0 stopped, 1 running, 2 starting, 3 stopping */
	private int status;
	private int startupMode = 1;
	volatile AbstractServiceProvider provider;

	public synchronized String getName()
	{
		return name;
	}

	protected synchronized void setName(String name)
	{
		this.name = name;
	}

	/**
	 * 0 stopped, 1 running, 2 starting, 3 stopping.
	 */
	public synchronized int getStatus()
	{
		return status;
	}

	protected synchronized void setStatus(int status)
	{
		this.status = status;
	}

	public synchronized int getStartupMode()
	{
		return startupMode;
	}

	public synchronized void setStartupMode(int startupMode)
	{
		this.startupMode = startupMode;
	}

	/**
	 * Tells the provider that holds this service that its settings changed.
	 */
	protected void fireServiceUpdated()
	{
		final AbstractServiceProvider p = provider;
		if (p != null)
			p.serviceUpdated(this);
	}

	public String toString()
	{
		return getClass().getName() + "[" + getName() + ", status=" + getStatus() + "]";
	}
}
