/*
 * Turns a location string into an agent and a service, and carries the dox protocol over a TCP
 * socket. parse splits the location, and openAgent asks each factory for the protocol, the
 * built-in dox factory first. openService then opens a service on that agent. A DoxService passes
 * each request to its DoxAgent, whose synchronized send writes one packet and reads the matching
 * reply on the shared socket, so requests on one agent run strictly one at a time. A service
 * returned by openService owns its agent and closes the socket when it is closed.
 */
package com.torvibex.tool.network;

import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.binary.ObjectTransportProtocol;
import com.torvibex.tool.dataobject.standard.ExceptionDataObject;
import com.torvibex.tool.dataobject.standard.ObjectPropertyDataObject;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MBoolean;
import com.torvibex.tool.mutable.MInteger;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.ServiceLoader;

/**
 * Client side of the network services: opens agents and services at locations of the form
 * "protocol://host:port[/path]". The "dox" protocol is handled here; other protocols come from
 * I_AgentFactory services (java.util.ServiceLoader).
 * <p>The dox protocol: a TCP connection to the service container at host:port (default port
 * 1100). Each request is one ObjectTransportProtocol packet (signature
 * ObjectTransportProtocol.MAGIC, no encryption, message ids counting from 1) holding an
 * ObjectPropertyDataObject whose name is the service name (null for the container itself) and
 * whose value is the request. The container answers each packet, in order, with one packet of
 * the same message id holding an ObjectPropertyDataObject named "reply" with the reply as value,
 * or named "exception" with an ExceptionDataObject as value when the service failed.
 */
public final class Network {

	private static final String PROTOCOL_DOX = "dox";
	private static final int DEFAULT_DOX_PORT = 1100;
	private static final String REPLY = "reply";
	private static final String EXCEPTION = "exception";

	private Network() {
	}

	/* All agent factories: the dox factory and the registered ones */
	public static I_AgentFactory[] getAllFactories() {
		ArrayList<I_AgentFactory> factories = new ArrayList<I_AgentFactory>();
		factories.add(new DoxAgentFactory());
		// ServiceLoader yields new factory instances on every call. The dox factory is added
		// first, so it wins over any registered factory that also claims "dox".
		for (I_AgentFactory f : ServiceLoader.load(I_AgentFactory.class))
			factories.add(f);
		return factories.toArray(new I_AgentFactory[0]);
	}

	/*
	 * Split a location "protocol://host[:port][/path]" into protocol, host and port (empty if not
	 * given); null if it is not of this form.
	 */
	public static String[] parse(String location) {
		if (location == null)
			return null;
		// p <= 0 rejects both a missing separator (-1) and an empty protocol such as "://host".
		int p = location.indexOf("://");
		if (p <= 0)
			return null;
		String protocol = location.substring(0, p);
		String rest = location.substring(p + 3);
		int slash = rest.indexOf('/');
		// Everything from the first slash on is dropped, so the path never reaches the result.
		if (slash >= 0)
			rest = rest.substring(0, slash);
		String host = rest;
		String port = "";
		int colon = rest.lastIndexOf(':');
		if (colon >= 0 && rest.indexOf(']', colon) < 0) {
			host = rest.substring(0, colon);
			port = rest.substring(colon + 1);
		}
		if (host.length() == 0)
			return null;
		return new String[]{protocol, host, port};
	}

	/* Open an agent for the location, or null if no factory handles its protocol */
	public static I_Agent openAgent(String location) throws Exception {
		String[] parts = parse(location);
		if (parts == null) {
			Message.printError("Network", "Invalid service location '" + location + "'");
			return null;
		}
		// The first factory in getAllFactories order with a matching protocol opens the agent,
		// with case ignored. Its exceptions pass to the caller.
		for (I_AgentFactory f : getAllFactories())
			for (String protocol : f.getSupportedProtocols())
				if (protocol.equalsIgnoreCase(parts[0]))
					return f.openAgent(location);
		Message.printError("Network", "No agent for the protocol of location '" + location + "'");
		return null;
	}

	/*
	 * Open a connection to a named service at the location, or null if the location cannot be
	 * reached by any agent factory. Closing the service closes its connection.
	 */
	public static I_Service openService(String location, String serviceName) throws Exception {
		I_Agent agent = openAgent(location);
		if (agent == null)
			return null;
		try {
			I_Service service = agent.openService(serviceName);
			// Only a dox service gets ownership, so closing it also closes the socket this call
			// opened. Other services are returned as they are.
			if (service instanceof DoxService)
				((DoxService) service).ownsAgent = true;
			return service;
		} catch (Exception e) {
			// The agent opened just above is closed before the exception is rethrown, so a failed
			// open leaves no connection behind.
			agent.close();
			throw e;
		}
	}

	/**
	 * Agent factory of the dox protocol.
	 */
	private static final class DoxAgentFactory implements I_AgentFactory {

		public String[] getSupportedProtocols() {
			return new String[]{PROTOCOL_DOX};
		}

		public I_Agent openAgent(String location) throws Exception {
			String[] parts = parse(location);
			// With no port, 1100 is used, and a non-numeric port throws NumberFormatException.
			// parts is used without a null check, which relies on the location having been parsed
			// successfully before.
			int port = parts[2].length() == 0 ? DEFAULT_DOX_PORT : Integer.parseInt(parts[2]);
			return new DoxAgent(parts[1], port);
		}

	}

	/**
	 * Connection to a service container over the dox protocol.
	 */
	private static final class DoxAgent implements I_Agent {

		private final String address;
		private final Socket socket;
		private final InputStream input;
		private final OutputStream output;
		private final ObjectTransportProtocol protocol =
				new ObjectTransportProtocol(ObjectTransportProtocol.MAGIC, null);
		/**
		 * Id of the last request sent. It only changes inside synchronized send, so the ids on one
		 * connection run 1, 2, 3 and so on.
		 */
		private int messageId;

		DoxAgent(String host, int port) throws Exception {
			address = host + ":" + port;
			socket = new Socket();
			try {
				// The connect waits at most 30000 ms. On any failure here the socket is closed
				// before rethrowing, so a failed constructor leaves no open socket.
				socket.connect(new InetSocketAddress(host, port), 30000);
				socket.setTcpNoDelay(true);
				input = new BufferedInputStream(socket.getInputStream());
				output = socket.getOutputStream();
			} catch (Exception e) {
				socket.close();
				throw e;
			}
		}

		/* Send a request to a service (null for the container) and return the reply */
		synchronized Object send(String serviceName, Object request) throws Exception {
			// A null request is passed on as the envelope value. Any other object that is not a
			// data object is refused before anything is written.
			if (request != null && !(request instanceof I_DataObject))
				throw new IllegalArgumentException("Network : Request " + request.getClass().getName() +
						" for service '" + serviceName + "' is no data object");
			int id = ++messageId;
			// The request is wrapped in an envelope named after the service, encoded as one packet
			// and flushed before the reply is read. The method lock keeps another thread's packet
			// from coming between this write and its read.
			output.write(protocol.encodeToArray(id, new ObjectPropertyDataObject(serviceName, (I_DataObject) request), null, true));
			output.flush();
			MBoolean truncated = new MBoolean(false);
			MBoolean badSignature = new MBoolean(false);
			MInteger replyId = new MInteger(0);
			MInteger size = new MInteger(0);
			// Blocks until one packet has been read. The mutable holders return the flags and the
			// id and size of the reply.
			I_DataObject reply = protocol.decodeFromStream(input, truncated, badSignature, replyId, size, true);
			if (badSignature.get())
				throw new RuntimeException("Network : Invalid reply from '" + address + "'");
			// With only one request in flight, a reply with a different id means the stream is out
			// of step.
			if (replyId.get() != id)
				throw new RuntimeException("Network : Reply " + replyId.get() + " from '" + address + "' does not answer request " + id);
			if (!(reply instanceof ObjectPropertyDataObject))
				throw new RuntimeException("Network : Unexpected reply " + reply + " from '" + address + "'");
			ObjectPropertyDataObject envelope = (ObjectPropertyDataObject) reply;
			// The envelope name decides the outcome: "exception" throws with the service's
			// failure, "reply" returns the value, and any other name is an error.
			if (EXCEPTION.equals(envelope.getName()))
				throw new RuntimeException("Network : Service '" + serviceName + "' at '" + address + "' failed : " + envelope.getValue());
			if (!REPLY.equals(envelope.getName()))
				throw new RuntimeException("Network : Unexpected reply '" + envelope.getName() + "' from '" + address + "'");
			return envelope.getValue();
		}

		public void check() throws Exception {
			// A null service name addresses the container itself. Any reply other than a
			// CheckReply fails the check.
			Object reply = send(null, new CheckRequest());
			if (!(reply instanceof CheckReply))
				throw new RuntimeException("Network : Unexpected check reply " + reply + " from '" + address + "'");
		}

		public I_Service openService(String serviceName) {
			// Each call returns a new service that shares this agent's socket and lock. Such a
			// service does not own the agent.
			return new DoxService(this, serviceName);
		}

		public boolean isLocal() {
			return false;
		}

		public void close() throws Exception {
			socket.close();
		}

	}

	/**
	 * A named service reached through a dox agent.
	 */
	private static final class DoxService implements I_Service {

		private final DoxAgent agent;
		private final String serviceName;
		/** True if closing the service closes the agent. */
		private boolean ownsAgent;

		DoxService(DoxAgent agent, String serviceName) {
			this.agent = agent;
			this.serviceName = serviceName;
		}

		public Object process(Object request) throws Exception {
			return agent.send(serviceName, request);
		}

		public I_Agent getAgent() {
			return agent;
		}

		public void close() throws Exception {
			// Without ownership the agent stays open for its other services, and whoever opened
			// the agent must close it.
			if (ownsAgent)
				agent.close();
		}

	}

}
