/*
 * Answers a GetLoad request with an XML document holding the request, byte and error counts summed
 * from the service's load log samples. The document is built fully in memory first, so
 * Content-Length is exact. The connection is closed after the reply.
 */
package com.torvibex.mapping3d.service.storage;

import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.http.CORSUtil;
import com.torvibex.tool.http.HTTPMessage;
import com.torvibex.tool.http.HTTPVersion;
import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.streams.RequestHeaderReader;
import com.torvibex.tool.http.streams.ResponseHeaderWriter;
import com.torvibex.tool.message.Message;
import com.torvibex.toolx.network.interfaces.http.server.ClosesConnection;
import com.torvibex.toolx.network.interfaces.http.server.HTTPOperation;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * HTTP operation for the request "GetLoad" (see MappingCluster.getNodeLoad). It answers the load of
 * this storage node as an XML document with the request, byte and error counts of the samples kept
 * by the load log.
 */
final class GetLoadOperation implements ClosesConnection, HTTPOperation {

    // The number of load log samples that are summed (all that the load log keeps).
    private static final int SAMPLE_COUNT = 15;

    private StorageService storageService;

    GetLoadOperation(StorageService storageService) {
        this.storageService = storageService;
    }

    public final String getName() {
        return "GetLoadOperation";
    }

    public final boolean acceptsRequest(RequestHeaderReader headerReader, HTTPQuery query, String requestType) throws Exception {
        // Selected by request type, not by URL path like the file operations.
        return "GetLoad".equals(requestType);
    }

    public final void processRequest(RequestHeaderReader headerReader, HTTPQuery query, String requestType,
            InputStream input, OutputStream output) throws Exception {
        // Sums over SAMPLE_COUNT samples; a change here changes what the counts cover.
        LoadLogData data = this.storageService.getLoadLog().getLoadData(SAMPLE_COUNT);

        Document document = XMLDocuments.newDocument();
        Element root = XMLDocuments.appendElement(document, "Response", null);
        // Each count becomes the text of its own child element under Response.
        XMLDocuments.appendElement(root, "RequestCount", "" + data.requestCount);
        XMLDocuments.appendElement(root, "ByteCount", "" + data.byteCount);
        XMLDocuments.appendElement(root, "ErrorCount", "" + data.errorCount);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        XMLDocuments.writeDocument(document, bytes, false);
        byte[] responseData = bytes.toByteArray();
        // Only the request count is logged.
        Message.print("GetLoadOperation", "Load of the last " + SAMPLE_COUNT + " samples is " + data.requestCount + " requests");

        ResponseHeaderWriter responseHeader = new ResponseHeaderWriter(HTTPVersion.V1_1, 200);
        responseHeader.addHeaderLine("Server", "Orbit");
        responseHeader.addHeaderLine("Date", HTTPMessage.getHTTPDate());
        responseHeader.addHeaderLine("Content-Type", "text/xml");
        responseHeader.addHeaderLine("Content-Length", "" + responseData.length);
        responseHeader.addHeaderLine("Cache-Control", "no-store");
        // Sent with the ClosesConnection marker, telling the client the connection ends after this
        // reply.
        responseHeader.addHeaderLine("Connection", "close");
        CORSUtil.addDefaultHeaders(responseHeader);
        responseHeader.write(output);
        output.write(responseData, 0, responseData.length);
    }
}
