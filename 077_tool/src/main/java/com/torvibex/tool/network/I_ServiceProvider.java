package com.torvibex.tool.network;

/**
 * A service loaded into a service container from its declaration.
 */
public interface I_ServiceProvider {

	/* Start the service in the container */
	void load(I_ServiceContainer container, ServiceDeclaration declaration) throws Exception;

	/* Stop the service */
	void unload() throws Exception;

	/* Process a request and return the reply */
	Object process(Object request) throws Exception;

}
