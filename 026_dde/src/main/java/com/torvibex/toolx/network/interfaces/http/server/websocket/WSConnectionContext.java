/*
 * Holds what a web socket connection needs to know about itself: which port server and connection
 * id it belongs to, and a one-way closed flag.
 */
package com.torvibex.toolx.network.interfaces.http.server.websocket;

import com.torvibex.toolx.network.server.PortServer;

/**
 * The context of a web socket connection: its id on the port server, and whether it has ended.
 */
public final class WSConnectionContext
{
	private final PortServer portServer;
	private final int connectionId;
	/**
	 * volatile because setClosed and isClosed may run on different threads; once set it is never
	 * cleared.
	 */
	private volatile boolean closed;

	public WSConnectionContext(PortServer portServer, int connectionId)
	{
		this.portServer = portServer;
		this.connectionId = connectionId;
	}

	public PortServer getPortServer()
	{
		return portServer;
	}

	public int getConnectionId()
	{
		return connectionId;
	}

	public boolean isClosed()
	{
		return closed;
	}

	/**
	 * Marks the connection ended.
	 */
	public void setClosed()
	{
		closed = true;
	}
}
