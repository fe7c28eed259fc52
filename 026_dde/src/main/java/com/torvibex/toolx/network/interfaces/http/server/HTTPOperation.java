package com.torvibex.toolx.network.interfaces.http.server;

import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.streams.RequestHeaderReader;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * An operation of an HTTP service. For each request the protocol handler asks its operations, in
 * the order they were added, whether they accept it; the first that does processes it. The request
 * name passed to both is the value of the "Request" query parameter (e.g. "GetMap"), null if the
 * query has none.
 */
public interface HTTPOperation
{
	/**
	 * The name of the operation.
	 */
	String getName();

	/**
	 * True if the operation processes the request.
	 */
	boolean acceptsRequest(RequestHeaderReader header, HTTPQuery query, String request) throws Exception;

	/**
	 * Processes the request: writes the whole response (header and body) to output. The input
	 * holds the request body.
	 */
	void processRequest(RequestHeaderReader header, HTTPQuery query, String request, InputStream input,
		OutputStream output) throws Exception;
}
