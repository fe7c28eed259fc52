package com.torvibex.orbitx.server.ios;

import com.torvibex.orbitx.server.ios.ext.I_IOSOperation;
import com.torvibex.orbitx.server.ios.ext.I_IOSServer;
import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.streams.RequestHeaderReader;
import com.torvibex.toolx.network.interfaces.http.server.HTTPOperation;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Simple wrapper to link the low level HTTP operations
 * to the I_IOSOperation interface
 */ 
final class OperationWrapper implements HTTPOperation {

    /**
     * The IOS server
     */ 
    private I_IOSServer server;

    /**
     * The operation we encapsulate
     */
    private I_IOSOperation operation;

    /**
     * Constructor
     *
     * @param server The I_IOSServer
     * @param operation The operation
     */ 
    OperationWrapper(I_IOSServer server, I_IOSOperation operation) {
        // The server is handed to the operation on every call.
        this.server = server;
        this.operation = operation;
    }

    /**
     * Get the operation name
     *
     * @return The name
     */
    public final String getName() {
        // The name is the operation's class name. The same class listed under two prefixes
        // therefore gives two wrappers with equal names.
        return operation.getClass().getName();
    }

    /**
     * Check if the operation will accept a request
     *
     * @param header The client request header
     * @param query Parsed query
     * @param location The request location
     * @return true if the request will be processed, false if not
     * @throws Exception On error
     */
    public final boolean acceptsRequest(RequestHeaderReader header, HTTPQuery query, String location) throws Exception {
        return operation.acceptsRequest(server, header, query, location);
    }

    /**
     * This is called to make the operation process a request
     *
     * @param header The client request header
     * @param query Parsed query
     * @param location The request location
     * @param in The client request data stream (may be null)
     * @param out The server reply data stream
     * @throws Exception On error
     */
    public final void processRequest(RequestHeaderReader header, HTTPQuery query, String location, InputStream in, OutputStream out) throws Exception {
        operation.processRequest(server, header, query, location, in, out);
    }
}
