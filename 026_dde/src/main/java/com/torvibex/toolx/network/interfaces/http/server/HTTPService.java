/*
 * Makes an HTTP server available as a service: load reads the start properties, can register
 * RunTestOperation, and opens a PortServer that uses the protocol handler as its connection
 * handler. Every accepted connection is therefore served by whatever operations the handler holds
 * at that moment, and callers may add more through getProtocolHandler while the server runs.
 * unload undoes load in reverse. The service's own process method answers only the check and
 * version requests. runTests forwards to the port server's counters under its own prefix.
 */
package com.torvibex.toolx.network.interfaces.http.server;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.Versions;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.http.HTTPMessage;
import com.torvibex.tool.http.HTTPVersion;
import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.query.ParameterDefinition;
import com.torvibex.tool.http.streams.RequestHeaderReader;
import com.torvibex.tool.http.streams.ResponseHeaderWriter;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.CheckReply;
import com.torvibex.tool.network.CheckRequest;
import com.torvibex.tool.network.GetVersionReply;
import com.torvibex.tool.network.GetVersionRequest;
import com.torvibex.tool.network.I_ServiceContainer;
import com.torvibex.tool.network.I_ServiceProvider;
import com.torvibex.tool.network.ServiceDeclaration;
import com.torvibex.tool.stream.BufferOutputStream;
import com.torvibex.tool.test.TestResult;
import com.torvibex.tool.test.Testable;
import com.torvibex.toolx.network.server.PortServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A service that serves HTTP on a port with the operations other services add to its protocol
 * handler. Start parameters: "port" (default 80, 443 if secure), "host" (the address to listen on,
 * default all), "secure" (true for HTTPS with the default key store of the JVM) and
 * "run.test.enable" (default true: the request "?Service=Test&amp;Request=RunTestOperation&amp;TestMask=mask"
 * answers the results of the tests of the service container as an XML document).
 */
public final class HTTPService implements I_ServiceProvider, Testable
{
	/**
	 * Created with the service and kept across load and unload, so operations added by other code
	 * outlive a reload; every connection of the port server goes through it.
	 */
	private final HTTPProtocolHandler protocolHandler = new HTTPProtocolHandler();
	/**
	 * Null until load and again after unload; runTests and unload test for that.
	 */
	private PortServer portServer;
	private RunTestOperation runTestOperation;

	/**
	 * The protocol handler, which holds the operations of the service.
	 */
	public HTTPProtocolHandler getProtocolHandler()
	{
		return protocolHandler;
	}

	public void load(I_ServiceContainer container, ServiceDeclaration declaration) throws Exception
	{
		Properties properties = declaration.getStartProperties();
		// trim lets " true " count, and parseBoolean ignores case, so "TRUE" enables TLS; any
		// other text, such as "yes", leaves it off.
		boolean secure = Boolean.parseBoolean(properties.getProperty("secure", "false").trim());
		int port = Numbers.getInteger(properties.getProperty("port"), secure ? 443 : 80);
		// No container (as a test passes null) or run.test.enable set to anything but true skips
		// the test operation, since it has no tests to run.
		if (container != null && Boolean.parseBoolean(properties.getProperty("run.test.enable", "true").trim()))
		{
			runTestOperation = new RunTestOperation(container);
			// Registered before the port opens, so it is there for the very first connection.
			protocolHandler.addOperation(runTestOperation);
		}
		// An empty host makes PortServer bind every address; its constructor binds and starts
		// accepting at once, so a bind failure makes load throw and leaves portServer null.
		portServer = new PortServer(declaration.getName(), properties.getProperty("host", ""), port, secure, protocolHandler);
	}

	public void unload() throws Exception
	{
		// The operation is removed before the port closes, and both fields are nulled, so a second
		// unload, or an unload after a failed load, does nothing.
		if (runTestOperation != null)
			protocolHandler.removeOperation(runTestOperation);
		runTestOperation = null;
		if (portServer != null)
			portServer.close();
		portServer = null;
	}

	public Object process(Object request) throws Exception
	{
		// Any other request, including null (instanceof is false), falls through to the exception.
		if (request instanceof CheckRequest)
			return new CheckReply();
		if (request instanceof GetVersionRequest)
			return new GetVersionReply(Versions.CURRENT_VERSION);
		throw new RuntimeException("HTTPService : Cannot handle the request " + request);
	}

	/**
	 * Reports the counters of the port server under prefix.HTTPService.PortServer.
	 */
	public void runTests(String prefix, String mask, List<TestResult> results)
	{
		// Before load or after unload no results are added.
		if (portServer != null)
			portServer.runTests(prefix + ".HTTPService.PortServer", mask, results);
	}

	/**
	 * Answers the results of the tests of the service container.
	 */
	private static final class RunTestOperation implements HTTPOperation
	{
		private static final ParameterDefinition SERVICE = new ParameterDefinition("Service", false, "");
		private static final ParameterDefinition TEST_MASK = new ParameterDefinition("TestMask", true, "*");

		private final I_ServiceContainer container;

		RunTestOperation(I_ServiceContainer container)
		{
			this.container = container;
		}

		public String getName()
		{
			return "RunTestOperation";
		}

		public boolean acceptsRequest(RequestHeaderReader header, HTTPQuery query, String request)
		{
			// Both values are compared ignoring case, so "Service=test&Request=runtestoperation"
			// is also accepted.
			return "Test".equalsIgnoreCase(query.getParameterValue(SERVICE)) && "RunTestOperation".equalsIgnoreCase(request);
		}

		public void processRequest(RequestHeaderReader header, HTTPQuery query, String request, InputStream input,
			OutputStream output) throws Exception
		{
			ArrayList<TestResult> results = new ArrayList<TestResult>();
			// The empty prefix makes the container's own names the start of every result name; the
			// TestMask value picks which ones run.
			container.runTests("", query.getParameterValue(TEST_MASK), results);
			Message.print("HTTPService", "Sending " + results.size() + " test results");

			Document document = XMLDocuments.newDocument();
			Element root = XMLDocuments.appendElement(document, "TestResults", null);
			// Each result becomes a TestResult element with UnitName, TestName, TestResult,
			// optional Details and Timestamp children, in that order.
			for (TestResult result : results)
			{
				Element element = XMLDocuments.appendElement(root, "TestResult", null);
				XMLDocuments.appendElement(element, "UnitName", result.getUnitName());
				XMLDocuments.appendElement(element, "TestName", result.getTestName());
				XMLDocuments.appendElement(element, "TestResult", result.getTestResult());
				// Details is left out when null, as for every PortServer counter result.
				if (result.getDetails() != null)
					XMLDocuments.appendElement(element, "Details", result.getDetails());
				XMLDocuments.appendElement(element, "Timestamp", "" + result.getTimestamp());
			}
			// The document is written to memory first, because its byte length must be known for
			// Content-Length before any of the body is sent.
			BufferOutputStream buffer = new BufferOutputStream(4096);
			XMLDocuments.writeDocument(document, buffer, false);

			ResponseHeaderWriter response = new ResponseHeaderWriter(HTTPVersion.V1_1, 200);
			response.addHeaderLine("Date", HTTPMessage.getHTTPDate());
			response.addHeaderLine("Content-Type", "text/xml");
			response.addHeaderLine("Content-Length", "" + buffer.getSize());
			// no-store keeps caches from replaying old results, so each request runs the tests
			// again.
			response.addHeaderLine("Cache-Control", "no-store");
			response.write(output);
			// The body follows the header on the same buffered stream; it is not flushed here.
			output.write(buffer.getBuffer(), 0, buffer.getSize());
		}
	}
}
