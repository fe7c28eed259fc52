/*
 * Callbacks of one web socket connection, each returning the binary messages to send back and able
 * to request the close.
 */
package com.torvibex.toolx.network.interfaces.http.server.websocket;

import com.torvibex.tool.mutable.MBoolean;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * A web socket connection accepted by a WSOperation. The protocol handler gives it each received
 * message; the buffers it returns (from their position, may be null) are sent to the client as
 * binary messages. Setting the close flag ends the connection after they are sent.
 */
public interface WSConnection
{
	/**
	 * Called once per received text message, its payload already decoded into a String.
	 */
	ArrayList<ByteBuffer> onTextMessage(String message, MBoolean closeConnection);

	/**
	 * Called once per received binary message, with its payload in the buffer.
	 */
	ArrayList<ByteBuffer> onBinaryMessage(ByteBuffer message, MBoolean closeConnection);

	/**
	 * Told when a message could not be read or processed.
	 */
	ArrayList<ByteBuffer> onError(Exception exception, MBoolean closeConnection);

	/**
	 * Told once when the connection has ended.
	 */
	void onClose(int statusCode, String reason);
}
