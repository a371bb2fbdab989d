/*
 * Declares one no-argument operation with no result, for implementers to provide.
 */
package com.peltadex.waxlab.impl;

public interface WaxLabPluginContext {
	public void updateWaxLabDeviceProperties();
}
