package com.torvibex.tool.network;

/**
 * Opens agents for the location protocols it supports. Network has the factory of the "dox"
 * protocol; others are registered as java.util.ServiceLoader services of this interface.
 */
public interface I_AgentFactory {

	/* Protocols of the locations this factory opens, e.g. "dox" */
	String[] getSupportedProtocols();

	/* Open an agent for a location "protocol://host:port" */
	I_Agent openAgent(String location) throws Exception;

}
