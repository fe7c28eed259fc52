/*
 * Keeps a registry of named service providers, created by reflection from declarations, and
 * answers the binary requests that arrive on PortServer connections. A request flows from
 * serveDox, which decodes each packet, through process, which routes it to the named provider or
 * to the container's own check and version replies, and back as an encoded reply with the same
 * message id. The provider map is guarded by its own lock, listeners sit in a copy-on-write list
 * so callbacks run without a lock, and the first instance made becomes the global container until
 * it is closed. main reads a service file, loads every declared service and only then starts
 * listening.
 */
package com.torvibex.toolx.network.container;

import com.torvibex.tool.Versions;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.binary.ObjectTransportProtocol;
import com.torvibex.tool.dataobject.standard.ExceptionDataObject;
import com.torvibex.tool.dataobject.standard.ObjectPropertyDataObject;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MBoolean;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.network.CheckReply;
import com.torvibex.tool.network.CheckRequest;
import com.torvibex.tool.network.GetVersionReply;
import com.torvibex.tool.network.GetVersionRequest;
import com.torvibex.tool.network.I_ServiceContainer;
import com.torvibex.tool.network.I_ServiceListener;
import com.torvibex.tool.network.I_ServiceProvider;
import com.torvibex.tool.network.ServiceDeclaration;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.test.TestResult;
import com.torvibex.tool.test.Testable;
import com.torvibex.toolx.network.server.PortServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The container of the services of a server: loads the service providers from their declarations,
 * lets them find each other by name, tells its listeners when services come and go, and serves the
 * dox protocol (see core.tool's Network) on its port: each request packet is processed by the
 * service it names (the container itself for no name) and answered with a packet of the same
 * message id. The first container made in a program is its global container.
 * <p>A server starts with "ServiceContainer -config services.ini", a DataKey file holding a key
 * "Container" (children Host, Port: default all addresses, port 1100) and a key "Service" per
 * service, whose value is the service name, with the children Class (the provider class), Start
 * (a "name:value" start parameter, one key each), Home (the data directory, relative to the file;
 * default the service name) and Configuration (its children are the service configuration).
 */
public final class ServiceContainer implements I_ServiceContainer
{
	private static final int DEFAULT_PORT = 1100;
	/**
	 * Set by the first constructor call and cleared by close; every access holds the class lock,
	 * which the static synchronized getter also uses.
	 */
	private static ServiceContainer globalServiceContainer;

	/**
	 * Insertion order is the load order, which close walks backwards to unload the newest service
	 * first.
	 */
	private final LinkedHashMap<String, I_ServiceProvider> services = new LinkedHashMap<String, I_ServiceProvider>();
	/**
	 * A copy-on-write list lets load and unload iterate over the listeners while others are added
	 * or removed, with no lock held during the callbacks.
	 */
	private final List<I_ServiceListener> listeners = new CopyOnWriteArrayList<I_ServiceListener>();
	/**
	 * Taken when the instance is built and reported by runTests as the StartTime value.
	 */
	private final long startTime = System.currentTimeMillis();
	private PortServer portServer;

	public ServiceContainer()
	{
		synchronized (ServiceContainer.class)
		{
			if (globalServiceContainer == null)
				globalServiceContainer = this;
		}
	}

	/**
	 * The global container of the program, or null if there is none.
	 */
	public static synchronized ServiceContainer peekGlobalServiceContainer()
	{
		return globalServiceContainer;
	}

	/**
	 * Creates the provider of a declaration, loads it and tells the listeners.
	 */
	public I_ServiceProvider load(ServiceDeclaration declaration) throws Exception
	{
		String name = declaration.getName();
		// Names are unique, so a second declaration with the same name fails before any provider
		// is created.
		if (find(name) != null)
			throw new IllegalArgumentException("ServiceContainer : A service '" + name + "' is already loaded");
		Message.print("ServiceContainer", "Loading service '" + name + "' (" + declaration.getClassName() + ")");
		// The provider class needs an accessible no-argument constructor; its load runs before it
		// goes into the map, so a provider that fails to load is never registered and no listener
		// hears of it.
		I_ServiceProvider provider = (I_ServiceProvider)Class.forName(declaration.getClassName()).getDeclaredConstructor().newInstance();
		provider.load(this, declaration);
		synchronized (services)
		{
			services.put(name, provider);
		}
		// A failing listener is logged and skipped, so the remaining listeners are still told.
		for (I_ServiceListener listener : listeners)
			try
			{
				listener.loadedService(this, provider);
			}
			catch (Exception e)
			{
				Message.printError("ServiceContainer", e, "Error while telling a listener of service '" + name + "'");
			}
		return provider;
	}

	/**
	 * Unloads a service and tells the listeners; nothing if there is no service with the name.
	 */
	public void unload(String name) throws Exception
	{
		I_ServiceProvider provider;
		synchronized (services)
		{
			// Removing under the lock before unloading means a second unload of the same name
			// finds nothing and returns at once; if provider.unload throws, the service is already
			// out of the map and the listeners are not told.
			provider = services.remove(name);
		}
		if (provider == null)
			return;
		Message.print("ServiceContainer", "Unloading service '" + name + "'");
		provider.unload();
		for (I_ServiceListener listener : listeners)
			try
			{
				listener.unloadedService(this, provider);
			}
			catch (Exception e)
			{
				Message.printError("ServiceContainer", e, "Error while telling a listener of service '" + name + "'");
			}
	}

	public I_ServiceProvider find(String serviceName)
	{
		synchronized (services)
		{
			return services.get(serviceName);
		}
	}

	public void addListener(I_ServiceListener listener)
	{
		listeners.add(listener);
	}

	public void removeListener(I_ServiceListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Starts serving the dox protocol on a port.
	 *
	 * @param host The address to listen on, all addresses if null or empty.
	 * @param port The port.
	 */
	public void startServer(String host, int port) throws Exception
	{
		// Each connection is handed to serveDox; the server is kept so that close and runTests can
		// reach it.
		portServer = new PortServer("ServiceContainer", host, port, false, this::serveDox);
	}

	/**
	 * Unloads the services, last loaded first, and stops serving.
	 */
	public void close()
	{
		ArrayList<String> names;
		synchronized (services)
		{
			// The names are copied because unload changes the map while the loop runs; going from
			// the last index down unloads in reverse load order, so A, B, C are unloaded as C, B,
			// A.
			names = new ArrayList<String>(services.keySet());
		}
		for (int i = names.size() - 1; i >= 0; i--)
			try
			{
				unload(names.get(i));
			}
			catch (Exception e)
			{
				Message.printError("ServiceContainer", e, "Error while unloading service '" + names.get(i) + "'");
			}
		if (portServer != null)
			portServer.close();
		portServer = null;
		synchronized (ServiceContainer.class)
		{
			// Only the instance that holds the global slot clears it, so closing another container
			// leaves the global one in place.
			if (globalServiceContainer == this)
				globalServiceContainer = null;
		}
	}

	/**
	 * Answers the dox requests of a connection, in order, until the client closes it.
	 */
	private void serveDox(PortServer server, int connectionId, Socket socket, InputStream input, OutputStream output)
		throws Exception
	{
		ObjectTransportProtocol protocol = new ObjectTransportProtocol(ObjectTransportProtocol.MAGIC, null);
		MBoolean truncated = new MBoolean(false);
		MBoolean badSignature = new MBoolean(false);
		MInteger messageId = new MInteger(0);
		MInteger size = new MInteger(0);
		while (true)
		{
			// Peeking at one byte lets a connection closed between requests end the loop quietly
			// instead of failing inside the decoder.
			input.mark(1);
			if (input.read() < 0)
				return;
			input.reset();
			// Reset so that a failure before the decoder has read an id is recognised below by an
			// id of 0.
			messageId.set(0);
			ObjectPropertyDataObject reply;
			try
			{
				I_DataObject packet = protocol.decodeFromStream(input, truncated, badSignature, messageId, size, true);
				if (badSignature.get())
				{
					Message.printError("ServiceContainer", "Invalid request signature from " + socket.getRemoteSocketAddress() + ", closing connection");
					// Returning ends the connection without sending a reply.
					return;
				}
				if (!(packet instanceof ObjectPropertyDataObject))
					throw new IllegalArgumentException("ServiceContainer : Invalid request " + packet);
				ObjectPropertyDataObject request = (ObjectPropertyDataObject)packet;
				Object result = process(request.getName(), request.getValue());
				if (result != null && !(result instanceof I_DataObject))
					throw new RuntimeException("ServiceContainer : Reply " + result.getClass().getName() + " of service '" + request.getName() + "' is no data object");
				// Whatever the service returned, null included, becomes the value of a packet
				// named reply.
				reply = new ObjectPropertyDataObject("reply", (I_DataObject)result);
			}
			catch (Exception e)
			{
				// A request whose packet could not be read leaves no message id to answer
				if (messageId.get() == 0)
					throw e;
				Message.printError("ServiceContainer", e, "Error while processing request " + messageId.get() + " of connection " + connectionId);
				// The client gets the exception, wrapped as a data object under the name
				// exception, with the request's message id, and the connection stays open for the
				// next request.
				reply = new ObjectPropertyDataObject("exception", new ExceptionDataObject(e));
			}
			// The reply carries the request's message id so the client can match the answer to its
			// request.
			output.write(protocol.encodeToArray(messageId.get(), reply, null, false));
			output.flush();
			// Counts every answered request, failed ones included.
			server.getProcessedCounter().add(1);
		}
	}

	/**
	 * Processes a request for a service, or for the container if the name is null.
	 */
	private Object process(String serviceName, Object request) throws Exception
	{
		// A null service name addresses the container itself, which answers only CheckRequest and
		// GetVersionRequest.
		if (serviceName == null)
		{
			if (request instanceof CheckRequest)
				return new CheckReply();
			if (request instanceof GetVersionRequest)
				return new GetVersionReply(Versions.CURRENT_VERSION);
			throw new RuntimeException("ServiceContainer : Cannot handle the request " + request);
		}
		I_ServiceProvider provider = find(serviceName);
		if (provider == null)
			throw new RuntimeException("ServiceContainer : No service '" + serviceName + "'");
		// Whatever the provider returns goes back to serveDox, which rejects a result that is not
		// a data object.
		return provider.process(request);
	}

	/**
	 * Runs the tests of the container (under ServiceContainer.System and ServiceContainer.PortServer)
	 * and those of its testable services (under ServiceContainer), prefixed with prefix if it is not
	 * empty. A null mask selects all tests.
	 */
	public void runTests(String prefix, String mask, List<TestResult> results) throws Exception
	{
		// With prefix Node the container tests are named under Node.ServiceContainer, e.g.
		// Node.ServiceContainer.System.StartTime; with no prefix they start at ServiceContainer.
		String name = (prefix == null || prefix.length() == 0) ? "ServiceContainer" : prefix + ".ServiceContainer";
		// A null mask becomes the wildcard, so every test name is selected.
		String selection = mask == null ? "*" : mask;
		String system = name + ".System";
		if (TestResult.isMasked(system + ".StartTime", selection))
			results.add(new TestResult(system, "StartTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(startTime)), null));
		if (TestResult.isMasked(system + ".SoftwareVersion", selection))
			results.add(new TestResult(system, "SoftwareVersion", Versions.CURRENT_VERSION, null));
		if (TestResult.isMasked(system + ".SoftwareBuildDate", selection))
			results.add(new TestResult(system, "SoftwareBuildDate", Versions.CURRENT_VERSION_DATE, null));
		TestResult.runMemoryTests(system, selection, results);
		TestResult.runProcessorTests(system, selection, results);
		if (portServer != null)
			portServer.runTests(name + ".PortServer", selection, results);
		ArrayList<I_ServiceProvider> providers;
		synchronized (services)
		{
			// The providers are copied under the lock so their tests run without holding the lock
			// that load, unload and find need.
			providers = new ArrayList<I_ServiceProvider>(services.values());
		}
		// Each testable provider runs its own tests; a failing one is logged and the others still
		// run.
		for (I_ServiceProvider provider : providers)
			if (provider instanceof Testable)
				try
				{
					((Testable)provider).runTests(name, selection, results);
				}
				catch (Exception e)
				{
					Message.printError("ServiceContainer", e, "Error while testing service " + provider.getClass().getName());
				}
	}

	/**
	 * Starts a server from its service file: "-config file".
	 */
	public static void main(String[] args)
	{
		try
		{
			Arguments arguments = new Arguments(args);
			Start.setServer(true);
			Start.init(arguments);
			String fileName = arguments.getValue("config");
			if (fileName == null)
			{
				Message.printError("ServiceContainer", "Missing parameter 'config' (the service file)");
				Start.exit(2);
			}
			// The file name is taken relative to the systempath argument, the working directory by
			// default, and made absolute so that service homes can be resolved against its folder.
			File file = new File(arguments.getValue("systempath", "."), fileName).getAbsoluteFile();
			// An unnamed root key holds the file's top-level keys, so Service and Container can be
			// looked up as its children.
			DataKey root = new DataKey("", "");
			root.addChildren(DataKeyStore.readFile(file.getPath()));

			ServiceContainer container = new ServiceContainer();
			for (DataKey service : root.getChildren("Service"))
			{
				String name = service.getValue();
				ArrayList<String> start = new ArrayList<String>();
				for (DataKey parameter : service.getChildren("Start"))
					start.add(parameter.getValue());
				DataKey configuration = service.getChild("Configuration");
				// Home defaults to the service name, and a relative home is resolved against the
				// service file's folder; e.g. /srv/services.ini with service Maps and no Home
				// gives /srv/Maps.
				File home = new File(service.getChildValue("Home", name));
				if (!home.isAbsolute())
					home = new File(file.getParentFile(), home.getPath());
				try
				{
					// A missing Configuration key becomes an empty one, so a provider always gets
					// a key; a service that fails to load is logged and the others still load.
					container.load(new ServiceDeclaration(name, service.getChildValue("Class", null), start.toArray(new String[0]),
						configuration == null ? new DataKey("Configuration", "") : configuration, home));
				}
				catch (Exception e)
				{
					Message.printError("ServiceContainer", e, "Error while loading service '" + name + "'");
				}
			}
			// The server starts only after every service has been tried, so the first requests
			// find all loaded services; without a Container key it listens on all addresses at
			// port 1100.
			DataKey settings = root.getChild("Container");
			container.startServer(settings == null ? null : settings.getChildValue("Host", null),
				settings == null ? DEFAULT_PORT : settings.getChildIntValue("Port", DEFAULT_PORT));
		}
		catch (Exception e)
		{
			Message.printError("ServiceContainer", e, "Error while starting the service container");
			// Any failure outside the per-service loads, such as an unreadable service file or a
			// failing startServer, ends the program with exit code 1.
			Start.exit(1);
		}
	}
}
