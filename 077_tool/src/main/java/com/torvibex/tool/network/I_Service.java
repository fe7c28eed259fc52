package com.torvibex.tool.network;

/**
 * A connection to a named service (see Network.openService).
 */
public interface I_Service {

	/* Send a request (a data object) to the service and return its reply */
	Object process(Object request) throws Exception;

	/* The agent through which the service is reached */
	I_Agent getAgent();

	/* Close the connection */
	void close() throws Exception;

}
