/*
 * Callbacks for service loading and unloading; each may throw.
 */
package com.torvibex.tool.network;

/**
 * Told when services are loaded into or unloaded from a service container.
 */
public interface I_ServiceListener {

	void loadedService(I_ServiceContainer container, I_ServiceProvider provider) throws Exception;

	void unloadedService(I_ServiceContainer container, I_ServiceProvider provider) throws Exception;

}
