/*
 * Handles HTTP requests for the "RunQueryOperation" operation. It reads a body of exactly
 * Content-Length bytes, requires an XML content type and parses the body. It then passes the
 * Operations child to RunQuery and sends back the filled Result document. acceptsRequest routes
 * matching requests to processRequest, and the static addToService registers one instance with a
 * named HTTPService when settings enable it. Whenever processRequest runs to its end, the status
 * line is 200 and the connection is marked to close.
 */
package com.torvibex.services.database.request;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.http.CORSUtil;
import com.torvibex.tool.http.HTTPMessage;
import com.torvibex.tool.http.HTTPVersion;
import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.streams.RequestHeaderReader;
import com.torvibex.tool.http.streams.ResponseHeaderWriter;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_ServiceContainer;
import com.torvibex.tool.setting.Settings;
import com.torvibex.toolx.network.interfaces.http.server.HTTPOperation;
import com.torvibex.toolx.network.interfaces.http.server.HTTPService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The operation to run a query operation using http.
 */
public final class RunQueryOperation implements HTTPOperation {

  public final String getName() {
    return "RunQueryOperation";
  }

  /**
   * Matches on the operation name alone; the header and query are not consulted, and a null name
   * is rejected before any comparison.
   */
  public final boolean acceptsRequest(RequestHeaderReader header, 
      HTTPQuery query, String operation) throws Exception {
    
    if (operation == null)
      return false;
    
    if (operation.equals("RunQueryOperation"))
      return true;
    
    return false;
  }

  public final void processRequest(RequestHeaderReader header, 
      HTTPQuery query, String operation, InputStream input, 
      OutputStream output) throws Exception {
    
    // Zero is the fallback passed to Numbers.getInteger; any length of 0 or less means no body is
    // read and inputDocument stays null.
    int lng = Numbers.getInteger(header.getFieldValue("Content-Length"), 0);
    Message.print("RunQueryOperation", "Post content length is " + lng);
    
    Document inputDocument;
    
    if (lng <= 0)
      inputDocument = null;
    else {
      
      // The body is read before the content type is checked, so the declared number of bytes is
      // consumed even when the type is rejected below.
      byte[] content = readContent(input, lng);
      
      String contentType = header.getFieldValue("Content-Type");
      Message.print("RunQueryOperation", "Post content type is '" + 
          contentType + "'");

      // Accepts "application/xml" exactly or followed by parameters, e.g. "application/xml;
      // charset=UTF-8"; "text/xml" or any other type throws.
      if (!contentType.equals("application/xml") && 
          !contentType.startsWith("application/xml;"))
        throw new RuntimeException("RunQueryOperation : Failed to read post " +
            "content type '" + contentType + "'");
      
      inputDocument = XMLDocuments.readDocument(
          new ByteArrayInputStream(content), lng);
    }
    
    Object outputDocument = null;
    
    // Repeats the acceptsRequest check; the else branch only logs, leaving outputDocument null so
    // the reply below carries no body.
    if (operation.equals("RunQueryOperation")) {
      
      Element operationsElement =(Element)XMLDocuments.getChild(
          inputDocument, "Operations");
      
      Document resultDocument = XMLDocuments.newDocument();
      
      Element resultElement = XMLDocuments.appendElement(
          resultDocument, "Result", null);
      
      RunQuery runQuery = new RunQuery();
      runQuery.runQuery(operationsElement, resultElement);

      outputDocument = resultDocument;
    }
    else
      Message.printError("RunQueryOperation", "Invalid request type '" 
          + operation + "'");

    
    byte[] outputBytes = null;
    String outputContentType = null;
    
    // Only a Document produces body bytes; otherwise outputBytes stays null and the Content-Type
    // and Content-Length headers are left out.
    if (outputDocument instanceof Document) {
      
      Document document = (Document)outputDocument;
      
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // Serialising to memory first gives the exact byte count for Content-Length before any
      // header is written.
      XMLDocuments.writeDocument(document, baos, false);
      outputBytes = baos.toByteArray();
      outputContentType = "text/xml";

    }
    
    ResponseHeaderWriter respHeaderWriter = new 
        ResponseHeaderWriter(HTTPVersion.V1_1, 200);
    
    respHeaderWriter.addHeaderLine("Server", "Orbit");
    
    respHeaderWriter.addHeaderLine("Date", HTTPMessage.getHTTPDate());
    
    if (outputBytes != null) {
      respHeaderWriter.addHeaderLine("Content-Type", outputContentType);
      respHeaderWriter.addHeaderLine("Content-Length", "" + 
          outputBytes.length);
    }
    respHeaderWriter.addHeaderLine("Cache-Control", "no-store");


    respHeaderWriter.addHeaderLine("Connection", "close");

    CORSUtil.addDefaultHeaders(respHeaderWriter);


    respHeaderWriter.write(output);
    
    if (outputBytes != null)
      output.write(outputBytes, 0, outputBytes.length);
  }

  /**
   * Read the given number of bytes, growing the buffer as data arrives.
   */
  private static byte[] readContent(InputStream input, int length) 
      throws IOException {
    
    ByteArrayOutputStream baos = new ByteArrayOutputStream(
        Math.min(length, 8192));
    byte[] buffer = new byte[8192];
    int remaining = length;
    
    while (remaining > 0) {
      // Each read asks for no more than what is left, so nothing past the declared length is
      // consumed; e.g. length 10000 reads up to 8192, then up to 1808.
      int read = input.read(buffer, 0, Math.min(buffer.length, remaining));
      // A -1 before the count reaches zero means the stream ended early, reported as EOFException
      // instead of returning a short body.
      if (read < 0)
        throw new EOFException("RunQueryOperation : Unexpected end of " +
            "post content");
      baos.write(buffer, 0, read);
      remaining -= read;
    }
    
    return baos.toByteArray();
  }

  /**
   * Add the operations to the server.
   * @param serviceContainer The container containing the services that have 
   * been started.
   * @return Whether the operation was added or not
   */
  public static boolean addToService(I_ServiceContainer serviceContainer) 
      throws Exception {
    
    String value;
    
    // Defaults to "false", so the operation is registered only when the setting is "true",
    // compared case-insensitively.
    value = Settings.get("databases.run.query.operation.enable", "false");
    
    boolean enable = value.equalsIgnoreCase("true");
    
    if(!enable) {
      return false;
    }
    
    String name = Settings.get(
        "databases.run.query.operation.http.service.name", "HTTPService");
    
    HTTPService httpService = (HTTPService)serviceContainer.find(name);
    
    // Gives back false instead of throwing when no service has that name, after logging which name
    // was looked up.
    if (httpService == null) {
      Message.printError("RunQueryOperation", 
          "Failed to find the HTTP service '" + name + "' to attach to");
      
      return false;
    }
    
    httpService.getProtocolHandler().addOperation(new RunQueryOperation());
    
    return true;
  }
}
