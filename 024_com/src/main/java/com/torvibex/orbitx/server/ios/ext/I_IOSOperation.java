package com.torvibex.orbitx.server.ios.ext;

import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.streams.RequestHeaderReader;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface for implementation of an IOS operation.
 * Implementations are asked whether they can process the input request.
 */
public interface I_IOSOperation {

    /**
     * Check if this instance of operation could process this request.
     * @param server Server giving access to the data sets and configuration
     * @param requestReader HTTP Header reader
     * @param query Query of the request
     * @param operationName Name of the operation
     * @return True if this service can process this request
     */
    boolean acceptsRequest(I_IOSServer server,
                           RequestHeaderReader requestReader,
                           HTTPQuery query,
                           String operationName) throws Exception;

    /**
     * Process this request by writing the result to the OutputStream object. This class must read the InputStream
     * by itself.
     * @param server Server giving access to the data sets and configuration
     * @param requestReader HTTP Header reader
     * @param query Query of the request
     * @param operationName Name of the operation
     * @param is Input stream of the client
     * @param os Output stream for the client
     */
    void processRequest(I_IOSServer server,
                           RequestHeaderReader requestReader,
                           HTTPQuery query,
                           String operationName,
                           InputStream is,
                           OutputStream os) throws Exception;

}
