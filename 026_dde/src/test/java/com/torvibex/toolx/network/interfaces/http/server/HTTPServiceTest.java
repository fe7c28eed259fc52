/*
 * Starts an HTTPService without a container, adds an operation answering "/hello" while the server
 * runs, and checks two greetings and a 404 for a path no operation accepts.
 */
package com.torvibex.toolx.network.interfaces.http.server;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.streams.RequestHeaderReader;
import com.torvibex.tool.network.ServiceDeclaration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;

class HTTPServiceTest {

	@TempDir
	File home;

	@Test
	void operationAnswersARequest() throws Exception {
		int port;
		// Finds a port that is free now; the socket is closed so the service can bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		HTTPService service = new HTTPService();
		// A null container means no RunTestOperation is added.
		service.load(null, new ServiceDeclaration("http", HTTPService.class.getName(),
			new String[]{"host:127.0.0.1", "port:" + port}, new DataKey("", ""), home));
		// Added after load, while the port is already open; later connections use it.
		service.getProtocolHandler().addOperation(new HTTPOperation() {
			public String getName() {
				return "Hello";
			}

			public boolean acceptsRequest(RequestHeaderReader header, HTTPQuery query, String request) {
				return query.getPrefix().equals("/hello");
			}

			public void processRequest(RequestHeaderReader header, HTTPQuery query, String request, InputStream input,
				OutputStream output) throws Exception {
				// The reply shows the raw name parameter and the request string, which the
				// expected text shows comes from the "Request" parameter, e.g. "Hello A Greet".
				HTTPProtocolHandler.returnStatusCodeAndText(output, 200, "Hello " + query.findParameter("name").getRawValue() + " " + request);
			}
		});
		try {
			for (String name : new String[]{"A", "B"}) {
				HttpURLConnection connection = (HttpURLConnection)new URL("http://127.0.0.1:" + port + "/hello?name=" + name + "&Request=Greet").openConnection();
				assertEquals(200, connection.getResponseCode());
				try (InputStream in = connection.getInputStream()) {
					assertEquals("Hello " + name + " Greet", new String(in.readAllBytes(), StandardCharsets.UTF_8));
				}
			}
			// No operation accepts "/other", so the handler must answer 404.
			HttpURLConnection other = (HttpURLConnection)new URL("http://127.0.0.1:" + port + "/other").openConnection();
			assertEquals(404, other.getResponseCode());
		} finally {
			// Closes the port even when an assertion fails.
			service.unload();
		}
	}
}
