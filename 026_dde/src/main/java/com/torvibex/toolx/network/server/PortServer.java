/*
 * Listens on one TCP port and hands each accepted socket to a ConnectionHandler on a thread of its
 * own. The constructor binds and starts a non-daemon accept thread; serveConnection wraps the
 * socket streams with byte counters and buffers, runs the handler, then flushes and closes. Open
 * sockets are kept in a concurrent set so that close() can end their blocking reads from another
 * thread. The closed flag stops the accept loop and silences the errors that this shutdown causes.
 */
package com.torvibex.toolx.network.server;

import com.torvibex.tool.counter.Counter;
import com.torvibex.tool.counter.LongCounter;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.test.TestResult;
import com.torvibex.tool.test.Testable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLServerSocketFactory;

/**
 * A TCP server on a port: accepts the connections and serves each one on its own thread with the
 * connection handler. It counts the connections, the processed requests and the bytes in and out,
 * which its tests report. A secure server uses TLS with the default key store of the JVM
 * (javax.net.ssl.keyStore).
 */
public final class PortServer implements Testable
{
	/**
	 * Serves the connections of a port server.
	 */
	public interface ConnectionHandler
	{
		/**
		 * Serves a connection until it ends; the socket is closed afterwards. The output is
		 * buffered: flush it after each reply.
		 */
		void handleConnection(PortServer server, int connectionId, Socket socket, InputStream input, OutputStream output)
			throws Exception;
	}

	private final String name;
	private final ConnectionHandler handler;
	private final ServerSocket serverSocket;
	/**
	 * Concurrent because the accept thread adds, connection threads remove and close() iterates,
	 * all at once.
	 */
	private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
	/**
	 * Never incremented here: the handler counts its requests through getProcessedCounter.
	 */
	private final Counter processedCounter = new Counter(0, 1);
	private final Counter createdConnectionCounter = new Counter(0, 1);
	private final LongCounter inSizeCounter = new LongCounter(0, 1);
	private final LongCounter outSizeCounter = new LongCounter(0, 1);
	/**
	 * Written by close() on any thread and read by the accept and connection threads.
	 */
	private volatile boolean closed;

	/**
	 * Opens the port and starts accepting connections.
	 *
	 * @param name The name of the server, for the messages and threads.
	 * @param host The address to listen on, all addresses if null or empty.
	 * @param port The port, 0 for any free port.
	 * @param secure True for TLS connections.
	 * @param handler The handler of the connections.
	 */
	public PortServer(String name, String host, int port, boolean secure, ConnectionHandler handler) throws Exception
	{
		this.name = name;
		this.handler = handler;
		// A secure server gets an unbound socket from the JVM's default TLS factory; both kinds
		// are then set up and bound the same way.
		serverSocket = secure ? SSLServerSocketFactory.getDefault().createServerSocket() : new ServerSocket();
		// Set before bind, where it takes effect; it lets a restarted server bind a port still
		// holding old closed connections.
		serverSocket.setReuseAddress(true);
		// A null or empty host binds the wildcard address, so every interface listens.
		serverSocket.bind((host == null || host.length() == 0) ? new InetSocketAddress(port) : new InetSocketAddress(host, port));
		Message.print("PortServer", name + " listening on " + serverSocket.getLocalSocketAddress() + (secure ? " (secure)" : ""));
		// The accept thread keeps the program running until the server is closed.
		Thread thread = new Thread(this::acceptConnections, name + "-" + getPort());
		thread.start();
	}

	/**
	 * The port the server listens on.
	 */
	public int getPort()
	{
		// For a server bound with port 0 this is the port the system chose, which is also what the
		// accept thread's name shows, e.g. "http-51234".
		return serverSocket.getLocalPort();
	}

	/**
	 * The number of requests processed, counted by the connection handler.
	 */
	public Counter getProcessedCounter()
	{
		return processedCounter;
	}

	private void acceptConnections()
	{
		while (!closed)
		{
			Socket socket;
			try
			{
				socket = serverSocket.accept();
			}
			catch (IOException e)
			{
				// close() closes the server socket, which makes the blocked accept throw; that
				// expected exception is not logged, and the while test then ends the loop.
				if (!closed)
					Message.printError("PortServer", e, "Error while accepting a connection on " + name);
				continue;
			}
			// The id comes from the created-connection counter, so that counter also tells how
			// many connections were ever accepted.
			int connectionId = createdConnectionCounter.add(1);
			// Added before its thread starts, so a close() running meanwhile still closes this
			// socket.
			sockets.add(socket);
			Thread thread = new Thread(() -> serveConnection(socket, connectionId), name + "-connection-" + connectionId);
			// Daemon threads: open connections do not keep the JVM alive, only the accept thread
			// does.
			thread.setDaemon(true);
			thread.start();
		}
	}

	private void serveConnection(Socket socket, int connectionId)
	{
		try
		{
			// Turns off Nagle's delay so a small reply goes out as soon as the handler flushes it.
			socket.setTcpNoDelay(true);
			// The counter sits below the buffer, so it counts bytes taken from the socket,
			// including read-ahead the handler has not yet consumed.
			InputStream input = new BufferedInputStream(new CountingInput(socket.getInputStream(), inSizeCounter));
			// With 64 KiB of buffering above the counter, the out count rises only when the buffer
			// drains into the socket.
			OutputStream output = new BufferedOutputStream(new CountingOutput(socket.getOutputStream(), outSizeCounter), 65536);
			handler.handleConnection(this, connectionId, socket, input, output);
			// Sends what the handler left buffered; skipped if the handler throws.
			output.flush();
		}
		catch (Exception e)
		{
			// Failures caused by close() or by a socket the handler already closed are expected
			// and not logged.
			if (!closed && !socket.isClosed())
				Message.printError("PortServer", e, "Error on connection " + connectionId + " of " + name);
		}
		finally
		{
			// Always leaves the set and closes, whatever the handler did, so ActiveConnectionCount
			// falls back.
			sockets.remove(socket);
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
				Message.printError("PortServer", e, "Error while closing connection " + connectionId + " of " + name);
			}
		}
	}

	/**
	 * Stops accepting connections and closes the open ones.
	 */
	public void close()
	{
		// Set before the server socket closes, so the accept loop sees it when accept throws.
		closed = true;
		try
		{
			serverSocket.close();
		}
		catch (IOException e)
		{
			Message.printError("PortServer", e, "Error while closing " + name);
		}
		// Closing a socket ends the read of its handler
		for (Socket socket : sockets)
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
				Message.printError("PortServer", e, "Error while closing a connection of " + name);
			}
		Message.print("PortServer", name + " closed");
	}

	/**
	 * Reports the counters under prefix: ProcessedCounter, ActiveConnectionCount,
	 * CreatedConnectionCounter, InSizeCounter2 and OutSizeCounter2 (bytes).
	 */
	public void runTests(String prefix, String mask, List<TestResult> results)
	{
		add(prefix, "ProcessedCounter", processedCounter.get(), mask, results);
		// The number of sockets open at this moment, not a running total.
		add(prefix, "ActiveConnectionCount", sockets.size(), mask, results);
		add(prefix, "CreatedConnectionCounter", createdConnectionCounter.get(), mask, results);
		add(prefix, "InSizeCounter2", inSizeCounter.get(), mask, results);
		add(prefix, "OutSizeCounter2", outSizeCounter.get(), mask, results);
	}

	private static void add(String prefix, String test, long value, String mask, List<TestResult> results)
	{
		// Only counters whose full name passes the mask are reported, e.g. prefix
		// "X.HTTPService.PortServer" gives "X.HTTPService.PortServer.ProcessedCounter".
		if (TestResult.isMasked(prefix + "." + test, mask))
			results.add(new TestResult(prefix, test, "" + value, null));
	}

	/**
	 * Adds the bytes read to a counter.
	 */
	private static final class CountingInput extends FilterInputStream
	{
		private final LongCounter counter;

		CountingInput(InputStream in, LongCounter counter)
		{
			super(in);
			this.counter = counter;
		}

		@Override
		public int read() throws IOException
		{
			int b = in.read();
			// -1 marks the end of the stream and is not a byte, so it is not counted.
			if (b >= 0)
				counter.add(1);
			return b;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException
		{
			int n = in.read(b, off, len);
			// A result of 0 or -1 adds nothing.
			if (n > 0)
				counter.add(n);
			return n;
		}
	}

	/**
	 * Adds the bytes written to a counter.
	 */
	private static final class CountingOutput extends FilterOutputStream
	{
		private final LongCounter counter;

		CountingOutput(OutputStream out, LongCounter counter)
		{
			super(out);
			this.counter = counter;
		}

		@Override
		public void write(int b) throws IOException
		{
			out.write(b);
			counter.add(1);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException
		{
			out.write(b, off, len);
			// Counted only after the write returns, so a failed write leaves the counter
			// unchanged.
			counter.add(len);
		}
	}
}
