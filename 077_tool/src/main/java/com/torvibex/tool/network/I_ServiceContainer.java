/*
 * A registry of loaded services that looks them up by name and notifies registered listeners.
 */
package com.torvibex.tool.network;

import com.torvibex.tool.test.Testable;

/**
 * The container that loads services and lets them find each other; its tests run those of its
 * testable services.
 */
public interface I_ServiceContainer extends Testable {

	/* The loaded service with the name, or null */
	I_ServiceProvider find(String serviceName);

	void addListener(I_ServiceListener listener);

	void removeListener(I_ServiceListener listener);

}
