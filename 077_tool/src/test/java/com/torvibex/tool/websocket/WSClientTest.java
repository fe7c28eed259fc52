/*
 * Runs a one-shot loopback HTTP server that records the request line of a WebSocket handshake and
 * refuses the handshake with a 404. It then checks that WebSocketClient sent the URL's path and
 * query unchanged.
 */
package com.torvibex.tool.websocket;

import com.torvibex.tool.http.websocket.WebSocketClient;

import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class WSClientTest {

	/* The handshake asks for the URL's query as given: a Base64 key keeps its '/', '+' and '=' (a storage node reads it so) */
	@Test
	void handshakeSendsTheQueryAsGiven() throws Exception {
		// Port 0 picks a free port, and a backlog of 1 is enough for the single client.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			CompletableFuture<String> requestLine = CompletableFuture.supplyAsync(() -> {
				try (Socket socket = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
					String first = in.readLine();
					// Reads up to the blank line that ends the request header before answering.
					for (String line = first; line != null && !line.isEmpty(); line = in.readLine())
						;
					OutputStream out = socket.getOutputStream();
					// A 404 rather than a protocol switch makes the handshake fail, which is why
					// the client constructor below must throw.
					out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
					return first;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			String query = "Service=StorageWS&EKey=h17e//Ybmp3+Z/QV3mIQzg==&Code=I%28*fgxB";
			assertThrows(RuntimeException.class,
				() -> new WebSocketClient("ws://127.0.0.1:" + server.getLocalPort() + "/storageWebSocket?" + query, null));
			// get waits for the server task and returns the first header line it read.
			assertEquals("GET /storageWebSocket?" + query + " HTTP/1.1", requestLine.get());
		}
	}
}
