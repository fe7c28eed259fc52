/*
 * Answers "ListStorageNodes" portal requests with an XML list of the active storage nodes whose
 * location is a prefix of the requested storage location. acceptsRequest filters on the Service
 * parameter and the request type. processRequest reads storage nodes from a ClusterDatabase built
 * for the environment that PortalService.load stores in Mapping3D. It then writes a
 * close-connection response: a header block, followed by the serialized XML body when there is
 * one.
 */
package com.torvibex.mapping3d.service.portal;

import com.torvibex.mapping3d.cluster.ClusterDatabase;
import com.torvibex.mapping3d.cluster.ClusterNode;
import com.torvibex.mapping3d.model.Mapping3D;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.http.CORSUtil;
import com.torvibex.tool.http.HTTPMessage;
import com.torvibex.tool.http.HTTPVersion;
import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.query.ParameterDefinition;
import com.torvibex.tool.http.streams.RequestHeaderReader;
import com.torvibex.tool.http.streams.ResponseHeaderWriter;
import com.torvibex.tool.message.Message;
import com.torvibex.toolx.network.interfaces.http.server.ClosesConnection;
import com.torvibex.toolx.network.interfaces.http.server.HTTPOperation;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One instance is registered per PortalService load, and it keeps no per-request state, so the
 * same object serves every accepted request.
 */
public final class ListStorageNodesOperation implements ClosesConnection, HTTPOperation {

    /**
     * Query parameters read by this operation: "Service" selects the service, and
     * "StorageLocation" is matched by prefix against each node's location.
     */
    public static final ParameterDefinition
        SERVICE = new ParameterDefinition("Service", false, ""),
        STORAGE_LOCATION = new ParameterDefinition("StorageLocation", false, "");

    /**
     * Kept from the constructor, but processRequest never reads it; node lookups build their own
     * ClusterDatabase.
     */
    private PortalService service;
    
    public ListStorageNodesOperation(PortalService service) {
        this.service = service;
    }

    public final String getName() {
        return "ListStorageNodesOperation";
    }

    /**
     * Accepts only when the Service parameter equals "PortalService" exactly (case-sensitive) and
     * the request type equals "ListStorageNodes". A missing parameter or a null type yields false.
     */
    public final boolean acceptsRequest(RequestHeaderReader headerReader, HTTPQuery query,
            String requestType) throws Exception {
        String serviceName;
        if ((serviceName = query.getParameterValue(SERVICE)) == null) return false;
        if (!serviceName.equals("PortalService")) return false;
        if (requestType == null) return false;
        if (requestType.equals("ListStorageNodes")) return true;
        return false;
    }

    /** Process an operation request: the service has accepted to process the request, we execute it.
      * @param headerReader The HTTP request header reader.
      * @param query The HTTP query.
      * @param requestType The type of request that has been accepted by the service.
      * @param input The stream containing the HTTP request body.
      * @param output The stream we use to send back the HTTP response.
      */
    public final void processRequest(RequestHeaderReader headerReader, HTTPQuery query,
            String requestType, InputStream input, OutputStream output) throws Exception {

        Document resultDocument = null;

        // Re-checked here even though acceptsRequest already filters on it. Any other type leaves
        // resultDocument null, so the reply is an empty 200.
        if (requestType.equals("ListStorageNodes")) {

            Document document = XMLDocuments.newDocument();
            Element responseElement = XMLDocuments.appendElement(document, "Response", null);
            // The requested location is the prefix base: a request for "eu-west-1" matches a node
            // whose location is "eu-west" or "eu".
            String locationName = query.getParameterValue(STORAGE_LOCATION);
            Message.print("ListStorageNodesOperation", "Requesting storage location '" + locationName + "' node list");

            ClusterDatabase database = new ClusterDatabase(Mapping3D.getEnvironment());
            // Nodes come from the "cluster:storage" entry of the cluster database for the current
            // environment.
            ArrayList<ClusterNode> nodes = database.parseNodes("cluster:storage");
            for (ClusterNode node : nodes) {
                // A node is skipped unless the requested location starts with its location. Its
                // state must then also be non-null and equal "active", ignoring case.
                if (!locationName.startsWith(node.location)) continue; // If location doesn't match
                if (node.state == null) continue;
                // Only nodes in the active state are listed.
                if (!node.state.equalsIgnoreCase("active")) continue;

                Message.print("ListStorageNodesOperation", "Listing storage node '" + node.dnsName + "'");

                // Add a node entry for each node in the storage cluster
                Element nodeElement;
                // Each listed node is emitted with Secure fixed at "true" and NodePort fixed at
                // "443". The name and DNS address are concatenated with "" so that a null field
                // becomes the text "null".
                nodeElement = XMLDocuments.appendElement(responseElement, "Node", null);
                XMLDocuments.appendElement(nodeElement, "Secure", "true");
                XMLDocuments.appendElement(nodeElement, "NodeName", "" + node.name);
                XMLDocuments.appendElement(nodeElement, "NodeAddress", "" + node.dnsName);
                XMLDocuments.appendElement(nodeElement, "NodePort", "443");

            }

            // If no node qualifies, this is still a document holding an empty Response element.
            resultDocument = document;
        } else {
            // Only logs; the client still receives status 200, with no body and no content
            // headers.
            Message.printError("ListStorageNodesOperation", "Invalid request type '" + requestType + "'");
        }

        // Create an XML response.
        byte[] resultBytes = null;
        String resultContentType = null;
        // The instanceof test is false for null, so the serialization step runs only when a
        // document was built.
        if (resultDocument instanceof Document) {
            Document document = resultDocument;
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            XMLDocuments.writeDocument(document, byteStream, false);
            resultBytes = byteStream.toByteArray();
            resultContentType = "text/xml";
        }

        // Write the HTTP Response
        ResponseHeaderWriter responseHeader = new ResponseHeaderWriter(HTTPVersion.V1_1, 200);
        responseHeader.addHeaderLine("Server", "Orbit");
        responseHeader.addHeaderLine("Date", HTTPMessage.getHTTPDate());
        // Content-Type and Content-Length are sent only when there is a body; the length is the
        // byte count of the serialized XML.
        if (resultBytes != null) {
            responseHeader.addHeaderLine("Content-Type", resultContentType);
            responseHeader.addHeaderLine("Content-Length", "" + resultBytes.length);
        }
        responseHeader.addHeaderLine("Cache-Control", "no-store");
        responseHeader.addHeaderLine("Connection", "close");
        CORSUtil.addDefaultHeaders(responseHeader);
        // The header must be written before the body bytes, because both go to the same output
        // stream.
        responseHeader.write(output);

        // Write the response body
        if (resultBytes != null) {
            // The whole XML is written from the buffer in one call, matching the Content-Length
            // sent above.
            output.write(resultBytes, 0, resultBytes.length);
        }
    }
}
