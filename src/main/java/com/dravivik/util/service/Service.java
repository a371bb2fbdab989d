package com.dravivik.util.service;

/**
 * A named background service that can be started and stopped.
 */
public interface Service
{
	String getName();

	/**
	 * 1 (automatic): the provider starts the service when it starts up; 0 (manual): only on
	 * request.
	 */
	int getStartupMode();

	void start() throws Exception;

	void stop() throws Exception;
}
