/*
 * Callback interface through which a WebSocketClient reports open, message, close and error
 * events; every method may throw.
 */
package com.torvibex.tool.http.websocket;

/**
 * Told of the events of a web socket client. The context is null for a client.
 */
public interface WebSocketListener {

	void onOpen(WebSocketClient client, Object context) throws Exception;

	/* A received message, the payload bytes */
	void onMessage(WebSocketClient client, Object context, Object message) throws Exception;

	void onClose(WebSocketClient client, Object context, int code, String reason) throws Exception;

	void onError(WebSocketClient client, Object context, String where, Exception error) throws Exception;

}
