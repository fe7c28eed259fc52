/*
 * Implements an HTTP operation that claims requests whose path starts with a service name, parses
 * an XML or JSON body into a DataKey, dispatches on the request method to the overridable read,
 * create, delete and update hooks, and writes a DataKey result back in the format of the request's
 * Content-Type. Subclasses override the hooks; here all return null, which yields an empty 200
 * response.
 */
package com.torvibex.app.ext.panorama.service.rest;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStoreXML;
import com.torvibex.tool.datakey.JSON;
import com.torvibex.tool.http.CORSUtil;
import com.torvibex.tool.http.HTTPMessage;
import com.torvibex.tool.http.HTTPVersion;
import com.torvibex.tool.http.MIMETypes;
import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.streams.RequestHeaderReader;
import com.torvibex.tool.http.streams.ResponseHeaderWriter;
import com.torvibex.tool.message.Message;
import com.torvibex.toolx.network.interfaces.http.server.HTTPOperation;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.w3c.dom.Document;

/**
 * Base class for easily creating rest-like services.
 * Use readPost and writePost methods to serialize / read service request parameters and responses.
 */
public class RestOperation implements HTTPOperation {

    private String serviceName;

    public RestOperation(String serviceName) {
        this.serviceName = serviceName;
    }


    @Override
    public boolean acceptsRequest(RequestHeaderReader header, HTTPQuery query, String requestBasePath) throws Exception {
        String prefix = query.getPrefix();
        // Any prefix starting with the name after leading slashes are trimmed matches, for example
        // "/photoposition/x".
        if(Strings.ltrim(prefix, '/').indexOf(this.serviceName) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when the Content-Type is neither XML nor JSON. XML types must match exactly,
     * while JSON types ignore parameters after ";", so "application/json; charset=utf-8" is read.
     */
    public DataKey readPost(RequestHeaderReader header, InputStream in) throws Exception {
        DataKey content = null;
        String postContentType = header.getFieldValue("Content-Type");
        int postContentLength = Numbers.getInteger(header.getFieldValue("Content-Length"), 0);
        if(postContentType.equals("text/xml") || postContentType.equals("application/xml")) {
            Document doc = XMLDocuments.readDocument(in, postContentLength);
            content = DataKeyStoreXML.asDataKey(doc.getDocumentElement());
        }
        if(postContentType.split(";")[0].trim().equals("text/json") || postContentType.split(";")[0].trim().equals("application/json")) {
            // Read POST content bytes
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads at most Content-Length bytes and stops early at end of stream; the bytes are
            // decoded with the platform default charset.
            while(postContentLength > 0) {
                int read = in.read(buffer, 0, Math.min(buffer.length, postContentLength));
                if(read == -1) {
                    break;
                }
                bytes.write(buffer, 0, read);
                postContentLength -= read;
            }
            String json = new String(bytes.toByteArray());
            content = JSON.decode(json);
        }
        return content;
    }

    /**
     * Only XML and JSON formats produce output; any other format writes neither headers nor body.
     */
    public void writePost(ResponseHeaderWriter header, OutputStream out, DataKey data, String format) throws Exception {
        byte[] bytes = null;
        if(format.equals("text/xml") || format.equals("application/xml")) {
            Document doc = DataKeyStoreXML.asDocument(data);
            ByteArrayOutputStream bytesXML = new ByteArrayOutputStream();
            XMLDocuments.writeDocument(doc, bytesXML, true);
            bytes = bytesXML.toByteArray();
        }
        if(format.equals("text/json") || format.equals("application/json")) {
            String json = JSON.encode(data);
            bytes = json.getBytes();
        }
        if(bytes != null) {
            header.addHeaderLine("Content-Type", format);
            header.addHeaderLine("Content-Length", "" + bytes.length);
            out.write(bytes);
        }
    }

    @Override
    public void processRequest(RequestHeaderReader header, HTTPQuery query, String requestBasePath, InputStream in, OutputStream out) throws Exception {
        String prefix = Strings.ltrim(query.getPrefix(), '/');
        // For "photoposition/a/b" the tokens are ["a","b"]; when the prefix is just the service
        // name, splitting the empty string gives a single empty token.
        String[] tokens = (prefix.length() > serviceName.length() ? prefix.substring(serviceName.length()+1) : "").split("/");

        // Parse requested data key
        DataKey inputObject = readPost(header, in);

        Object result = null;
        // The method is matched case-insensitively, update runs for the method name "UPDATE", and
        // any other method leaves result null.
        if(header.getRequestMethod().toUpperCase().equals("GET")) {
            result = read(tokens, query, inputObject);
        }
        if(header.getRequestMethod().toUpperCase().equals("POST")) {
            result = create(tokens, query, inputObject);
        }
        if(header.getRequestMethod().toUpperCase().equals("DELETE")) {
            result = delete(tokens, query, inputObject);
        }
        if(header.getRequestMethod().toUpperCase().equals("UPDATE")) {
            result = update(tokens, query, inputObject);
        }

        // Get POST Content-Type and render in same format...
        String outFormat = MIMETypes.getMIMEType(header.getFieldValue("Content-Type"));
        // writePost adds its headers to this throwaway writer; the headers actually sent are built
        // below from the buffered length.
        ResponseHeaderWriter dummyHead = new ResponseHeaderWriter(header.getHTTPVersion(), 200);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // A null or non-DataKey result leaves the buffer empty, so the response is sent with
        // Content-Length 0.
        if(result instanceof DataKey) {
            writePost(dummyHead, buf, (DataKey) result, outFormat);
        }
        byte[] bytes = buf.toByteArray();
        int contentLength = bytes.length;
        buf.close();

        // Send page
        String serverName = "Internet Orbit Server";
        String date = HTTPMessage.getHTTPDate();
        int status = 200;
        int fileSize = contentLength;
        String contentType = outFormat;
        String cacheControl = "no-store";
        // Status 200 and HTTP/1.1 are sent whatever the hook returned or the request version was.
        ResponseHeaderWriter head = new ResponseHeaderWriter(HTTPVersion.V1_1, status);
        head.addHeaderLine("Server", serverName);
        head.addHeaderLine("Date", date);
        head.addHeaderLine("Content-Length", "" + fileSize);
        head.addHeaderLine("Content-Type", contentType);
        head.addHeaderLine("Cache-Control", cacheControl);
        // Add CORS headers
        CORSUtil.addDefaultHeaders(head);
        head.write(out);

        // Now send
        Message.print("HTTPRestOperation", "Sending response (" + contentLength + " bytes)");
        out.write(bytes, 0, contentLength);
    }


    /**
     * Handles GET requests; returns null by default.
     */
    public Object read(String[] requestedData, HTTPQuery query, DataKey POST) {
        return null;
    }

    /**
     * Runs for POST requests; returning null sends an empty body.
     */
    public Object create(String[] requestedData, HTTPQuery query, DataKey POST) {
        return null;
    }

    /**
     * Runs for requests with method "UPDATE"; returning null sends an empty body.
     */
    public Object update(String[] requestedData, HTTPQuery query, DataKey POST) {
        return null;
    }

    /**
     * Runs for DELETE requests; returning null sends an empty body.
     */
    public Object delete(String[] requestedData, HTTPQuery query, DataKey POST) {
        return null;
    }

    public String getName() {
        // For "photoposition" this gives "PhotopositionRestService".
        return Strings.ucfirst(serviceName) + "RestService";
    }
}
