package com.torvibex.orbitx.server.config;

/**
 * This is an interface for a configuration manager. It provides mecanisms
 * to load and store orbitX server configuration objects.
 */
public interface ServerConfigurationManager
{
	/** returns the configuration of this server */
	ServerConfiguration getConfiguration() throws Exception;

	/** sets the configuration for this server */
	void setConfiguration(ServerConfiguration configuration) throws Exception;
	
}
