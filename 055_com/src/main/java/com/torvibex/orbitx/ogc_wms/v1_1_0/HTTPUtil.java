/*
 * Helpers for the HTTP side of the service: working out the client address and writing status
 * responses. In xml mode every status is sent as HTTP 202 with a small XML body holding the real
 * code, while plain mode writes the status itself. notFound and the 401 helper both route through
 * returnStatusCode for the XML form.
 */
package com.torvibex.orbitx.ogc_wms.v1_1_0;

import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.query.ParameterDefinition;
import com.torvibex.tool.http.streams.RequestHeaderReader;
import com.torvibex.tool.stream.StringBufferOutputStream;
import com.torvibex.toolx.network.interfaces.http.server.HTTPProtocolHandler;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * HTTP Utilities for the server.
 */
public class HTTPUtil 
{
	/**
	 * Optional parameter marking the client as a 
	 * limited HTTP client, given as a true/false string.
	 */
	public static final ParameterDefinition LIMITED_HTTP_CLIENT =
		new ParameterDefinition("LimitedHTTPClient", true, "false");
	
	/**
	 * If the client is passing its original IP in headers, attempt to retrieve it. 
	 */
	public static String getOriginatingIP( RequestHeaderReader reader, HTTPQuery query ) 
	{
		// Here we attempt to retrieve the client IP address if any.
		// First we get headers.
		Object ipRaw = null;
		// X-Client-IP is preferred over X-Forwarded-For, and the header value is returned as it
		// stands.
		String ip = 
				reader.getFieldValue("X-Client-IP", null);
		if (ip == null)
			ip = reader.getFieldValue("X-Forwarded-For", null);
		// With neither header present, the address comes from the socket; the cast assumes the
		// remote address is an InetSocketAddress.
		if (ip == null) {
			// In this case we don't have an IP in the 
			// header and so just use the machine address.
			InetSocketAddress remoteSocketAddress = 
					(InetSocketAddress)query.getRemoteSocketAddress();
			ip = 
				remoteSocketAddress.getAddress().getHostAddress();
		}
		
		return ip;
	}

	/**
	 * Outputs a '404 Not Found'.
	 */
	public static void notFound( OutputStream stream, boolean xml ) 
	throws Exception 
	{
		returnStatusCode(stream, 404, xml);
	}
	
	/**
	 * Return any HTTP status code. 
	 */
	public static void returnStatusCode( 
		OutputStream stream, int statusCode, boolean xml ) 
	throws Exception 
	{
		// Plain mode sends the status line directly.
		if (!xml) 
		{
			HTTPProtocolHandler.returnStatusCode(stream, statusCode);
		}
		else
		{
			// The real status code goes into an XML body sent with 202.
			Document doc = XMLDocuments.newDocument();
			// The body is an HTTPResponse root with one StatusCode child, for example StatusCode
			// 404 for notFound.
			Element root = XMLDocuments.appendElement(doc, "HTTPResponse", null);
			XMLDocuments.appendElement(root, "StatusCode", "" + statusCode);
			StringBufferOutputStream sbos = new StringBufferOutputStream();
			XMLDocuments.writeDocument(doc, sbos, true);

			// The XML text is sent with status 202 rather than the code it describes.
			HTTPProtocolHandler.returnStatusCodeAndText(stream, 202, sbos.getStringBuffer().toString());
		}
	}
	
	/**
	 * Return a 401 Unauthorized asking for basic authentication. 
	 */
	public static void returnUnauthorizedBasicAuthentication( 
		OutputStream stream, String siteRealm, boolean xml ) 
	throws Exception 
	{
		if (!xml) 
		{
			HTTPProtocolHandler.returnUnauthorizedBasicAuthentication(stream, siteRealm);
		}
		else
		{
			// In xml mode no realm is sent; the client only sees 401 inside the XML body.
			returnStatusCode(stream, 401, xml);
		}
	}
}
