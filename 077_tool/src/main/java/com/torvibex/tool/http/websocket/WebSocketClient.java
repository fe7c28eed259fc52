/*
 * Wraps a WSClient, which does the protocol work. The constructor creates that client with this
 * wrapper and the listener and connects at once, so there is no separate open step. Sending turns
 * the buffer into a byte array first, and close hands false on to WSClient.close.
 */
package com.torvibex.tool.http.websocket;

import com.torvibex.tool.buffers.ByteBuffer;
import com.torvibex.tool.promise.APromise;
import com.torvibex.tool.websocket.WSClient;

/**
 * A web socket connection to a "ws://" or "wss://" URL. The connection is opened by the
 * constructor (isOpen is then resolved); received messages go to the listener as byte arrays.
 */
public final class WebSocketClient {

	private final APromise<WebSocketClient> open = new APromise<WebSocketClient>();
	private final WSClient client;

	public WebSocketClient(String url, WebSocketListener listener) throws Exception {
		// Passing this gives the WSClient a reference back to this wrapper object.
		client = new WSClient(this, url, listener);
		client.connect();
	}

	/* Resolved with this client once the connection is open */
	public APromise<WebSocketClient> isOpen() {
		return open;
	}

	/* Send the bytes as one binary message */
	public void send(ByteBuffer data) throws Exception {
		// The whole buffer is copied out with toByteArray and goes out as a single message.
		client.send(data.toByteArray());
	}

	/* Bytes given to send but not yet written; sending writes at once, so 0 */
	public int getBufferedAmount() {
		return 0;
	}

	public void close() throws Exception {
		client.close(false);
	}

}
