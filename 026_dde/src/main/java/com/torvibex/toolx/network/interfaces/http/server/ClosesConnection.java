package com.torvibex.toolx.network.interfaces.http.server;

/**
 * Marks an HTTP operation after whose response the protocol handler closes the connection (a
 * response without Content-Length ends with the connection).
 */
public interface ClosesConnection
{
}
