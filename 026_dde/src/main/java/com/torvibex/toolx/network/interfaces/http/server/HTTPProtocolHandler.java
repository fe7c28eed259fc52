/*
 * Runs the request loop of one HTTP connection: each request header is read, offered to the HTTP
 * operations in order and answered by the first that accepts it, while a web socket upgrade hands
 * the rest of the connection to a web socket operation. serveRequest decides whether the
 * connection stays open and wraps the request body in a BodyInput so the next request starts at
 * the right byte. serveWebSocket performs the handshake and then passes frames between the client
 * and the accepted WSConnection. The static return helpers build header-only or short text
 * responses that operations can use too, and both operation lists are copy-on-write so they can
 * change while connections are served.
 */
package com.torvibex.toolx.network.interfaces.http.server;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.http.CORSUtil;
import com.torvibex.tool.http.HTTPMessage;
import com.torvibex.tool.http.HTTPVersion;
import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.query.Parameter;
import com.torvibex.tool.http.streams.RequestHeaderReader;
import com.torvibex.tool.http.streams.ResponseHeaderWriter;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MBoolean;
import com.torvibex.tool.websocket.FrameData;
import com.torvibex.tool.websocket.WebSocketDraft;
import com.torvibex.toolx.network.interfaces.http.server.websocket.WSConnection;
import com.torvibex.toolx.network.interfaces.http.server.websocket.WSConnectionContext;
import com.torvibex.toolx.network.interfaces.http.server.websocket.WSOperation;
import com.torvibex.toolx.network.server.PortServer;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLSocket;

/**
 * Serves the HTTP/1.1 connections of an HTTP service: reads each request and lets the first of its
 * operations that accepts it write the response (404 if none does). Connections are kept open
 * between requests unless the client asks to close, the request body has no Content-Length, or the
 * operation is a ClosesConnection. A web socket upgrade request is served by the first of the web
 * socket operations that accepts it.
 */
public final class HTTPProtocolHandler implements PortServer.ConnectionHandler
{
	/**
	 * Fixed value that the web socket handshake appends to the client's key before hashing, to
	 * form Sec-WebSocket-Accept.
	 */
	private static final String WEBSOCKET_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

	private final List<HTTPOperation> operations = new CopyOnWriteArrayList<HTTPOperation>();
	private final List<WSOperation> webSocketOperations = new CopyOnWriteArrayList<WSOperation>();

	public void addOperation(HTTPOperation operation)
	{
		operations.add(operation);
	}

	public void removeOperation(HTTPOperation operation)
	{
		operations.remove(operation);
	}

	/**
	 * The operations, in the order they are asked (a list that may be changed).
	 */
	public List<HTTPOperation> getOperations()
	{
		return operations;
	}

	/**
	 * The web socket operations, in the order they are asked (a list that may be changed).
	 */
	public List<WSOperation> getWebSocketOperations()
	{
		return webSocketOperations;
	}

	public void handleConnection(PortServer server, int connectionId, Socket socket, InputStream input, OutputStream output)
		throws Exception
	{
		while (true)
		{
			// The client may end the connection between requests
			input.mark(1);
			if (input.read() < 0)
				return;
			input.reset();
			RequestHeaderReader header = new RequestHeaderReader(input);
			header.setSecureServer(socket instanceof SSLSocket);
			// An upgrade takes over the connection for good, so the loop ends once the web socket
			// session is over.
			if ("websocket".equalsIgnoreCase(header.getFieldValue("Upgrade", "").trim()))
			{
				serveWebSocket(server, connectionId, header, input, output);
				return;
			}
			boolean keepOpen = serveRequest(socket, header, input, output);
			// Counted only for plain HTTP requests, after the response has been written.
			server.getProcessedCounter().add(1);
			if (!keepOpen)
				return;
		}
	}

	/**
	 * Serves one request; false if the connection is to be closed.
	 */
	private boolean serveRequest(Socket socket, RequestHeaderReader header, InputStream input, OutputStream output)
		throws Exception
	{
		HTTPQuery query = new HTTPQuery(header.getRequestURI(), socket.getRemoteSocketAddress());
		Parameter requestParameter = query.findParameter("Request");
		String request = requestParameter == null ? null : requestParameter.getRawValue();
		String connection = header.getFieldValue("Connection", "").toLowerCase();
		// HTTP/1.0 stays open only when the client asks for keep-alive, later versions unless it
		// asks to close; e.g. HTTP/1.1 with "Connection: Keep-Alive, Close" closes, since the
		// lower-cased value contains close.
		boolean keepOpen = header.getHTTPVersion().toString().equals("HTTP/1.0") ? connection.contains("keep-alive")
			: !connection.contains("close");
		// With a Content-Length the body is capped at that many bytes, with neither Content-Length
		// nor Transfer-Encoding it is empty, and otherwise body stays null and the raw stream goes
		// to the operation.
		String length = header.getFieldValue("Content-Length");
		BodyInput body = null;
		if (length != null)
			body = new BodyInput(input, Numbers.getLong(length.trim(), 0L));
		else if (header.getFieldValue("Transfer-Encoding") == null)
			body = new BodyInput(input, 0L);
		else
			// A body of unknown length ends with the connection
			keepOpen = false;

		HTTPOperation operation = null;
		for (HTTPOperation candidate : operations)
		{
			try
			{
				// A failing acceptsRequest is logged and counted as a refusal, so later operations
				// are still asked.
				if (candidate.acceptsRequest(header, query, request))
				{
					operation = candidate;
					break;
				}
			}
			catch (Exception e)
			{
				Message.printError("HTTPProtocolHandler", e, "Error in operation '" + candidate.getName() + "' while checking request " + query);
			}
		}
		if (operation == null)
		{
			Message.print("HTTPProtocolHandler", "No operation accepts " + header.getRequestMethod() + " " + query);
			returnStatusCode(output, 404);
		}
		else
		{
			try
			{
				operation.processRequest(header, query, request, body == null ? input : body, output);
			}
			catch (Exception e)
			{
				Message.printError("HTTPProtocolHandler", e, "Error in operation '" + operation.getName() + "' while processing request " + query);
				// After a failed operation the position in the stream is unknown, so the
				// connection closes after the 500.
				returnStatusCode(output, 500);
				keepOpen = false;
			}
			if (operation instanceof ClosesConnection)
				keepOpen = false;
		}
		// Flushed before the rest of the body is skipped; whenever keepOpen is still true body is
		// not null, since the unknown-length case has already cleared keepOpen.
		output.flush();
		// Skip what the operation left of the body, up to the next request
		if (keepOpen)
			body.skipRest();
		return keepOpen;
	}

	/**
	 * Serves a web socket upgrade request: its messages go to the connection of the first web socket
	 * operation that accepts it, until either side closes.
	 */
	private void serveWebSocket(PortServer server, int connectionId, RequestHeaderReader header, InputStream input,
		OutputStream output) throws Exception
	{
		Properties properties = new Properties();
		// The header is rebuilt as raw text, the start line and each field ending in CRLF plus a
		// closing blank line, so operations get the bytes as well as a Properties map in which a
		// repeated field keeps its last value.
		StringBuilder block = new StringBuilder(header.getStartLine()).append("\r\n");
		for (int i = 0; i < header.getFieldCount(); i++)
		{
			properties.setProperty(header.getFieldName(i), header.getFieldValue(i));
			block.append(header.getFieldName(i)).append(": ").append(header.getFieldValue(i)).append("\r\n");
		}
		byte[] headerBytes = block.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1);
		WSConnectionContext context = new WSConnectionContext(server, connectionId);
		// Without a key no operation is asked and the request gets 400; with a key but no
		// accepting operation it gets 404.
		String key = header.getFieldValue("Sec-WebSocket-Key");
		WSConnection connection = null;
		for (WSOperation operation : webSocketOperations)
			if (key != null && (connection = operation.acceptsConnection(header.getRequestURI(), properties, headerBytes, context)) != null)
				break;
		if (connection == null)
		{
			Message.print("HTTPProtocolHandler", "No web socket operation accepts " + header.getRequestURI());
			returnStatusCode(output, key == null ? 400 : 404);
			output.flush();
			return;
		}

		// The accept value is the Base64 SHA-1 digest of the trimmed key followed by the fixed
		// GUID, which tells the client that the upgrade was understood.
		byte[] digest = MessageDigest.getInstance("SHA-1").digest((key.trim() + WEBSOCKET_GUID).getBytes(StandardCharsets.ISO_8859_1));
		ResponseHeaderWriter response = new ResponseHeaderWriter(HTTPVersion.V1_1, 101);
		response.addHeaderLine("Upgrade", "websocket");
		response.addHeaderLine("Connection", "Upgrade");
		response.addHeaderLine("Sec-WebSocket-Accept", Base64.getEncoder().encodeToString(digest));
		response.write(output);
		output.flush();

		// Frames are decoded with version 13 framing; the loop runs until the connection sets
		// close, the client ends the stream or a read fails.
		WebSocketDraft draft = WebSocketDraft.getInstance("13", null);
		MBoolean close = new MBoolean(false);
		try
		{
			while (!close.get())
			{
				ArrayList<ByteBuffer> replies;
				try
				{
					FrameData frame = draft.decodeFrame(input, true);
					// The client closed the connection
					if (frame == null)
						break;
					if (frame.opcode == FrameData.Opcode.TEXT)
						replies = connection.onTextMessage(new String(frame.payload, StandardCharsets.UTF_8), close);
					else
						replies = connection.onBinaryMessage(ByteBuffer.wrap(frame.payload), close);
				}
				catch (Exception e)
				{
					// A failure goes to the connection, which may still answer and may set close
					// itself.
					replies = connection.onError(e, close);
					// After a failed read the stream cannot be read on
					if (e instanceof IOException)
						close.set(true);
				}
				// Every reply goes out as a binary frame, whatever the type of the message it
				// answers.
				if (replies != null)
					for (ByteBuffer reply : replies)
						writeFrame(output, 2, reply);
				output.flush();
			}
			try
			{
				// A close frame without a payload ends the session from the server's side; if
				// writing it fails, the client has already gone.
				writeFrame(output, 8, null);
				output.flush();
			}
			catch (IOException e)
			{
				Message.print("HTTPProtocolHandler", "Web socket connection " + connectionId + " was closed by the client");
			}
		}
		finally
		{
			// Runs on every exit from the frame loop, by exception or not, so the connection
			// always learns that it is closed, with status 1000.
			context.setClosed();
			connection.onClose(1000, null);
		}
	}

	/**
	 * Writes an unmasked web socket frame (opcode 2 binary, 8 close) holding the remaining bytes of
	 * the payload.
	 */
	private static void writeFrame(OutputStream output, int opcode, ByteBuffer payload) throws IOException
	{
		// duplicate leaves the caller's buffer position unchanged, so a reply buffer can be sent
		// again.
		byte[] data = new byte[payload == null ? 0 : payload.remaining()];
		if (payload != null)
			payload.duplicate().get(data);
		// 0x80 sets the final-fragment bit, so each message is one frame, and server frames carry
		// no mask.
		output.write(0x80 | opcode);
		// Under 126 the length fits in this byte, up to 65535 it is 126 plus two big-endian bytes,
		// above that 127 plus eight; e.g. 300 bytes give 126, 0x01, 0x2C.
		if (data.length < 126)
			output.write(data.length);
		else if (data.length < 0x10000)
		{
			output.write(126);
			output.write(data.length >> 8);
			output.write(data.length);
		}
		else
		{
			output.write(127);
			for (int i = 7; i >= 0; i--)
				output.write((int)((long)data.length >> (8 * i)));
		}
		output.write(data);
	}

	/**
	 * Writes a response with a status code and no body.
	 */
	public static void returnStatusCode(OutputStream output, int statusCode) throws Exception
	{
		writeResponse(output, statusCode, null, null, null);
	}

	/**
	 * Writes a response with a status code and a text body.
	 */
	public static void returnStatusCodeAndText(OutputStream output, int statusCode, String text) throws Exception
	{
		writeResponse(output, statusCode, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8), null);
	}

	/**
	 * Writes a 401 response that asks the client for basic authentication in the realm.
	 */
	public static void returnUnauthorizedBasicAuthentication(OutputStream output, String realm) throws Exception
	{
		writeResponse(output, 401, null, null, "Basic realm=\"" + realm + "\"");
	}

	private static void writeResponse(OutputStream output, int statusCode, String contentType, byte[] content,
		String authenticate) throws Exception
	{
		ResponseHeaderWriter header = new ResponseHeaderWriter(HTTPVersion.V1_1, statusCode);
		header.addHeaderLine("Date", HTTPMessage.getHTTPDate());
		CORSUtil.addDefaultHeaders(header);
		if (authenticate != null)
			header.addHeaderLine("WWW-Authenticate", authenticate);
		if (contentType != null)
			header.addHeaderLine("Content-Type", contentType);
		// Content-Length is always written, 0 without a body, so a client on a kept-open
		// connection knows where the response ends.
		header.addHeaderLine("Content-Length", "" + (content == null ? 0 : content.length));
		header.write(output);
		if (content != null)
			output.write(content);
	}

	/**
	 * The body of a request: the next bytes of the connection, up to the length of the body. Closing
	 * it leaves the connection open.
	 */
	private static final class BodyInput extends FilterInputStream
	{
		/**
		 * Bytes of the body not yet read; reads stop at 0 even if the connection holds more.
		 */
		private long remaining;

		BodyInput(InputStream in, long length)
		{
			super(in);
			remaining = length;
		}

		@Override
		public int read() throws IOException
		{
			if (remaining <= 0)
				return -1;
			int b = in.read();
			if (b >= 0)
				remaining--;
			return b;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException
		{
			if (remaining <= 0)
				return -1;
			// The length is capped at remaining so a read never crosses into the next request;
			// e.g. len 8192 with 100 left reads at most 100.
			int n = in.read(b, off, (int)Math.min(len, remaining));
			if (n > 0)
				remaining -= n;
			return n;
		}

		@Override
		public int available() throws IOException
		{
			return (int)Math.min(in.available(), remaining);
		}

		@Override
		public boolean markSupported()
		{
			// Marks are refused because a reset would not restore remaining.
			return false;
		}

		@Override
		public void close()
		{
			// The connection stays open for the next request
		}

		@Override
		public long skip(long n) throws IOException
		{
			// The skip is capped like a read, and remaining drops only by what the stream actually
			// skipped.
			long skipped = in.skip(Math.min(n, remaining));
			remaining -= skipped;
			return skipped;
		}

		void skipRest() throws IOException
		{
			// Reads and discards until read returns -1, which happens when remaining reaches 0 or
			// the connection ends.
			byte[] buffer = new byte[8192];
			int n;
			do
				n = read(buffer, 0, buffer.length);
			while (n >= 0);
		}
	}
}
