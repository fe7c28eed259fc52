package com.torvibex.orbitx.server.plugin;

import com.torvibex.orbitx.server.OrbitServerContext;
import com.torvibex.orbitx.server.config.ServerConfiguration;

/**
 * This interface is used to read and write the configuration of the orbit server.
 */
public interface StaticConfigurationPlugin {

    /**
     * This method initializes the plugin.
     *
     * @param context      The orbit server context.
     * @param initialArgs The server initialization arguments.
     * @throws Exception If the plugin cannot be initialized.
     */
    void initialize(OrbitServerContext context, String[] initialArgs) throws Exception;

    /**
     * This method reads the server configuration.
     *
     * @return The server configuration object.
     * @throws Exception If the configuration cannot be read.
     */
    ServerConfiguration readConfiguration() throws Exception;

    /**
     * This method writes the specified server configuration.
     *
     * @param serverConfiguration The server configuration object.
     * @throws Exception If the configuration cannot be written.
     */
    void writeConfiguration(ServerConfiguration serverConfiguration) throws Exception;
}
