package com.torvibex.toolx.network.interfaces.http.server.websocket;

import java.util.Properties;

/**
 * Accepts web socket connections of an HTTP service (HTTPProtocolHandler.getWebSocketOperations).
 * For each upgrade request the operations are asked in turn; the first connection returned serves
 * it.
 */
public interface WSOperation
{
	/**
	 * The connection that serves the request, or null if the operation does not accept it.
	 *
	 * @param resource The request URI ("/path?query").
	 * @param headerProperties The header fields of the request.
	 * @param headerBytes The header block of the request.
	 * @param context The context of the connection.
	 */
	WSConnection acceptsConnection(String resource, Properties headerProperties, byte[] headerBytes, WSConnectionContext context);
}
