package com.torvibex.tool.network;

/**
 * A connection to a service container (see Network.openAgent).
 */
public interface I_Agent {

	/* Check that the container answers, throws if it does not */
	void check() throws Exception;

	/* A service of the container, reached through this connection */
	I_Service openService(String serviceName) throws Exception;

	/* True if the container runs in this program, so requests are not sent over the network */
	boolean isLocal();

	/* Close the connection */
	void close() throws Exception;

}
