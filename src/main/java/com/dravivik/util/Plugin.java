package com.dravivik.util;

/**
 * Base class of all plugins. The platform creates a plugin with its public no-arg constructor when it
 * is first needed, hands it every extension attached to the extension points it declares
 * ({@link #extensionAvailable}), then calls {@link #startup()}; {@link #shutdown()} runs on exit.
 */
public abstract class Plugin {

	private PluginDescriptor descriptor;
	private Platform platform;

	protected Plugin() {
	}

	final void init(Platform platform, PluginDescriptor descriptor) {
		this.platform = platform;
		this.descriptor = descriptor;
	}

	public PluginDescriptor getDescriptor() {
		return descriptor;
	}

	public Platform getPlatform() {
		return platform;
	}

	/** Called once when the plugin starts. */
	protected void startup() {
	}

	/** Called once when the platform shuts down. */
	protected void shutdown() {
	}

	/** Called for each extension attached to an extension point that this plugin declares. */
	protected void extensionAvailable(ExtensionPoint point, Extension x) {
	}

	/** Called when an extension attached to a point of this plugin is withdrawn. */
	protected void extensionUnavailable(ExtensionPoint point, Extension x) {
	}

	/** @return the injection that creates the instances of this plugin's extensions */
	protected Injection getInjection() {
		return platform.getDefaultInjection();
	}

	/**
	 * Returns the instance of an extension (of any plugin), created on the first call and the same
	 * object on every later call.
	 */
	public Object getExtensionInstance(Extension x) throws Exception {
		return platform.getExtensionInstance(x);
	}

	public String toString() {
		return getClass().getName() + "[" + (descriptor == null ? null : descriptor.getId()) + "]";
	}
}
