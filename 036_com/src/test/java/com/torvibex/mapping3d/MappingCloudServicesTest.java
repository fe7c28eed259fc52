/*
 * Starts one ServiceContainer on a free loopback port before all tests and closes it after; every
 * test talks to that container, over HTTP or through Session objects pointed at the same port.
 * start() sets things up in order: system path and node name, the local store configuration, the
 * cluster database row for this node, then the HTTP service. CloudAPI is added to the HTTP service
 * before the storage, portal and monitor services load. CloudAPI answers only for TOKEN, so user
 * info, storage spaces and resource 42 resolve for that token and everything else gets 401. The
 * in-memory databases live as long as the JVM, so rows added by one test stay for later tests.
 */
package com.torvibex.mapping3d;

import com.torvibex.mapping3d.account.CloudLogin;
import com.torvibex.mapping3d.model.Mapping3D;
import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.mapping3d.service.monitor.MonitorService;
import com.torvibex.mapping3d.service.monitor.RunDiagnostics;
import com.torvibex.mapping3d.service.portal.PortalService;
import com.torvibex.mapping3d.service.storage.StorageService;
import com.torvibex.mapping3d.session.Session;
import com.torvibex.mapping3d.session.upload.tool.FileSyncJob;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.connection.ConnectionManager;
import com.torvibex.tool.connection.DataSource;
import com.torvibex.tool.connection.DataSourceDriver;
import com.torvibex.tool.connection.JDBCConnectionFactory;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.query.Parameter;
import com.torvibex.tool.http.streams.RequestHeaderReader;
import com.torvibex.tool.io.FilePart;
import com.torvibex.tool.io.FileStore;
import com.torvibex.tool.io.FileStoreFactory;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.io.LocalFileStore;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.network.ServiceDeclaration;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.test.TestResult;
import com.torvibex.toolx.network.container.ServiceContainer;
import com.torvibex.toolx.network.interfaces.http.server.HTTPOperation;
import com.torvibex.toolx.network.interfaces.http.server.HTTPProtocolHandler;
import com.torvibex.toolx.network.interfaces.http.server.HTTPService;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A 3D-mapping cloud node on loopback: one service container with the HTTP service ("HttpsService",
 * plain HTTP here), the storage, portal and monitor services. Its store is a local directory, its
 * cluster database an in-memory SQL database, and the cloud API (users, storage spaces, resources)
 * is a small stand-in operation of this test. Files go up and down through an upload session
 * (storage websocket) and the HTTP file operations.
 */
class MappingCloudServicesTest {

	/**
	 * Set as 3dmapping.host.node.name and used as the name of the one active row in the nodes
	 * table, tying this process to that row.
	 */
	private static final String NODE = "3dm-publisher-vm-storage-loc-001";
	/**
	 * The only access token CloudAPI accepts; the tests pass it both as a session login and as
	 * UserToken in HTTP queries.
	 */
	private static final String TOKEN = "token-5";
	private static final String USER = "{\"user\":{\"id\":5,\"username\":\"tester\",\"organisation\":{\"id\":1}}}";
	private static final String SPACES = "[{\"id\":7,\"code\":\"loc1\",\"name\":\"Local\",\"type\":\"cloud\"}]";
	/**
	 * Resource 42 keeps its file under org-1/res-42/data in storage space 7; the upload target and
	 * the HTTP file paths below use that prefix.
	 */
	private static final String RESOURCE = "{\"id\":42,\"name\":\"run\",\"file\":\"org-1/res-42/data/run.omr\",\"status\":\"ready\","
		+ "\"storage_space\":{\"id\":7},\"user\":{\"id\":5},\"organisation\":{\"id\":1}}";

	@TempDir
	static File directory;

	private static ServiceContainer container;
	private static int port;
	private static File store;

	/* Stand-in for the 3D-mapping cloud API (api/2): the user of TOKEN, its storage space and resource 42 */
	private static final class CloudAPI implements HTTPOperation {
		public String getName() {
			return "CloudAPI";
		}

		/**
		 * Claims every request whose prefix starts with /api/2/, leaving other paths to the
		 * services' own operations.
		 */
		public boolean acceptsRequest(RequestHeaderReader header, HTTPQuery query, String request) {
			return query.getPrefix().startsWith("/api/2/");
		}

		public void processRequest(RequestHeaderReader header, HTTPQuery query, String request, InputStream input,
			OutputStream output) throws Exception {
			Parameter token = query.findParameter("access_token");
			// Drops the six characters of "/api/2", so "/api/2/userinfo" becomes "/userinfo".
			String path = query.getPrefix().substring(6);
			String json = null;
			// Any path ending in /storage_space returns the spaces list; a missing or wrong token,
			// or an unknown path even with TOKEN, leaves json null and falls through to 401.
			if (token != null && TOKEN.equals(token.getRawValue()))
				json = path.equals("/userinfo") ? USER : path.endsWith("/storage_space") ? SPACES : path.equals("/resource/42") ? RESOURCE : null;
			if (json == null)
				HTTPProtocolHandler.returnStatusCodeAndText(output, 401, "{\"error\":\"unauthorized\"}");
			else
				HTTPProtocolHandler.returnStatusCodeAndText(output, 200, json);
		}
	}

	@BeforeAll
	static void start() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		// Set before any service loads.
		Settings.add("3dmapping.host.node.name", NODE);

		// The storage space "loc1" of this node is a local directory (its names are its paths)
		new FileStoreFactory() {
			public String getStoreType() {
				return "local";
			}

			// The local store uses the root property from the store configuration as both of its
			// arguments.
			public FileStore createFileStore(String storeName, Properties properties) {
				return new LocalFileStore(properties.getProperty("root"), properties.getProperty("root"));
			}
		};
		store = new File(directory, "store");
		store.mkdirs();
		File config = new File(Settings.replaceMetaMappings("<SYSTEMPATH>/config"));
		config.mkdirs();
		// Store configuration for space code loc1: type local, with the store folder as root,
		// written with forward slashes and a trailing slash, so names like
		// org-1/res-42/data/big.bin land under that folder.
		Files.writeString(new File(config, "3dm-publisher-storage-loc1.ini").toPath(),
			"type=local\nroot=" + store.getPath().replace('\\', '/') + "/\n");

		// The cluster database with this storage node
		new JDBCConnectionFactory().save(new DataSource[] { new DataSource("3dmapping-publisher-control", "h2",
			"jdbc:h2:mem:cluster;DB_CLOSE_DELAY=-1", "sa", "") }, new DataSourceDriver[] { new DataSourceDriver("h2", "org.h2.Driver") });
		ConnectionManager.addFactory(JDBCConnectionFactory.class.getName());
		// Opens the same in-memory URL directly; DB_CLOSE_DELAY=-1 keeps the table after this
		// connection closes, so the services can still read it.
		try (Connection sql = DriverManager.getConnection("jdbc:h2:mem:cluster;DB_CLOSE_DELAY=-1", "sa", "")) {
			sql.createStatement().execute("CREATE TABLE nodes (name VARCHAR(80), ip_address VARCHAR(40), dns_name VARCHAR(80),"
				+ " creation_date VARCHAR(40), node_type VARCHAR(40), cluster_name VARCHAR(40), state VARCHAR(20), location VARCHAR(20))");
			sql.createStatement().execute("INSERT INTO nodes VALUES ('" + NODE + "', '127.0.0.1', 'localhost', '2024-01-01',"
				+ " 'storage', 'storage', 'active', 'loc')");
		}

		// Port 0 picks a free port; the socket is closed again so the HTTP service can bind that
		// port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		container = new ServiceContainer();
		File home = new File(directory, "services");
		home.mkdirs();
		HTTPService http = (HTTPService) container.load(new ServiceDeclaration("HttpsService", HTTPService.class.getName(),
			new String[] { "host:127.0.0.1", "port:" + port }, new DataKey("", ""), home));
		// Added before the other services load, so the storage service's calls to the cloud API
		// reach CloudAPI on this same server.
		http.getProtocolHandler().addOperation(new CloudAPI());
		// This publisher node's storage service reaches the cloud API at the server node of its start properties
		container.load(new ServiceDeclaration("StorageService", StorageService.class.getName(),
			new String[] { "server.name:127.0.0.1", "server.port:" + port, "secure:false" }, new DataKey("", ""), home));
		container.load(new ServiceDeclaration("PortalService", PortalService.class.getName(), new String[0], new DataKey("", ""), home));
		container.load(new ServiceDeclaration("MonitorService", MonitorService.class.getName(), new String[0], new DataKey("", ""), home));
	}

	@AfterAll
	static void stop() {
		// Closes the container and the services loaded into it in start.
		container.close();
	}

	/**
	 * Every request goes to the container's loopback port.
	 */
	private static HttpURLConnection open(String path) throws Exception {
		return (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
	}

	private static String read(HttpURLConnection connection) throws Exception {
		// getInputStream throws for error status codes, so this helper is used only where a
		// successful reply is expected.
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void sessionUploadsAndReadsResourceFiles() throws Exception {
		File run = new File(directory, "run");
		run.mkdirs();
		// 9 MiB plus 123 bytes of random data from a fixed seed, so the upload spans several
		// megabytes and the same bytes are sent on every run.
		byte[] big = new byte[9 * 1024 * 1024 + 123];
		new Random(3).nextBytes(big);
		Files.write(new File(run, "big.bin").toPath(), big);
		Files.writeString(new File(run, "run.omr").toPath(), "run");

		Properties node = new Properties();
		node.setProperty("secure", "false");
		node.setProperty("server.name", "127.0.0.1");
		node.setProperty("server.port", "" + port);
		// An upload session with a login that holds TOKEN and node properties pointing at this
		// container.
		Session session = Session.create(Session.TYPE_UPLOAD, CloudLogin.create("client", "secret", "tester", TOKEN, false), node);
		try {
			// Fetches resource 42 through CloudAPI with TOKEN.
			Resource resource = Mapping3D.getResource(null, TOKEN, 42L, null, null, new MInteger(0));
			session.openResource(resource);
			// Server-side name of the resource's data directory; remote file names are built as
			// target plus file name.
			String target = session.getServerFileName(resource.getDataDirectory());
			// Syncs the local run folder (big.bin and run.omr) into the session's file store under
			// target.
			FileSyncJob upload = new FileSyncJob(FileSyncJob.JOB_TYPE_SYNC, null, run.getPath(), session.getFileStore(), target, null, false, null, null);
			assertEquals(FileSyncJob.STATE_DONE, upload.runJob());

			// Checks the store folder directly, then reads the same file through FileSystem by its
			// remote name.
			assertArrayEquals(big, Files.readAllBytes(new File(store, "org-1/res-42/data/big.bin").toPath()));
			assertArrayEquals(big, FileSystem.readFile(target + "big.bin"));
			// Each FilePart gives name, file size, offset and length: bytes 10 to 14 of big.bin,
			// and all 3 bytes of run.omr.
			FilePart[] parts = session.getFileStore().readFileParts(new FilePart[] { new FilePart(target + "big.bin", big.length, 10L, 5, null),
				new FilePart(target + "run.omr", 3L, 0L, 3, null) });
			assertArrayEquals(Arrays.copyOfRange(big, 10, 15), parts[0].getContent());
			assertEquals("run", new String(parts[1].getContent(), StandardCharsets.UTF_8));
			assertTrue(Arrays.asList(FileSystem.listFiles(target)).containsAll(Arrays.asList(target + "big.bin", target + "run.omr")));

			FileSyncJob verify = new FileSyncJob(FileSyncJob.JOB_TYPE_VERIFY, null, run.getPath(), session.getFileStore(), target, null, false, null, null);
			verify.runJob();
			// A verify job over the same two folders reports a line ending in a tab and Verified
			// for each of the two files.
			assertEquals(2, verify.getReport().stream().filter(line -> line.endsWith("\tVerified")).count());
		} finally {
			session.close();
		}
	}

	@Test
	void closingASessionEndsItsConnectionMonitor() throws Exception {
		Properties node = new Properties();
		node.setProperty("secure", "false");
		node.setProperty("server.name", "127.0.0.1");
		node.setProperty("server.port", "" + port);
		// Threads alive before the session opens, so the monitor found next must be one this
		// session started.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		Session session = Session.create(Session.TYPE_VIEW, CloudLogin.create("client", "secret", "tester", TOKEN, false), node);
		Thread monitor = Thread.getAllStackTraces().keySet().stream()
			.filter(thread -> thread.getName().equals("SessionConnectionMonitor") && !before.contains(thread)).findFirst().get();
		session.close();
		// Waits up to 5 seconds; a monitor still running after that fails the test.
		monitor.join(5000);
		assertFalse(monitor.isAlive());
	}

	@Test
	void httpOperationsUploadAndDownloadFiles() throws Exception {
		// PUT to /FileUpload/ followed by the resource id and the file's path, which lies under
		// resource 42's org-1/res-42 prefix.
		HttpURLConnection put = open("/FileUpload/42/org-1/res-42/data/notes.txt?UserToken=" + TOKEN);
		put.setRequestMethod("PUT");
		put.setDoOutput(true);
		try (OutputStream out = put.getOutputStream()) {
			out.write("field notes".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, put.getResponseCode());
		assertEquals("field notes", read(open("/FileDownload/42/org-1/res-42/data/notes.txt?UserToken=" + TOKEN)));
		// An unknown token gives 401, while a path under res-43 with the valid token for resource
		// 42 gives 403.
		assertEquals(401, open("/FileDownload/42/org-1/res-42/data/notes.txt?UserToken=other").getResponseCode());
		assertEquals(403, open("/FileDownload/42/org-1/res-43/notes.txt?UserToken=" + TOKEN).getResponseCode());
		// The storage service's load report, reached through Service and Request query parameters
		// on the root path.
		assertTrue(read(open("/?Service=StorageService&Request=GetLoad")).contains("<RequestCount>"));
	}

	@Test
	void portalSelectsAndListsStorageNodes() throws Exception {
		// Selects a storage node for space loc1; only NODE is registered at this point.
		String node = read(open("/?Service=PortalService&Request=GetStorageNode&StorageLocation=loc1&NodeType=storage&UserToken=" + TOKEN));
		assertTrue(node.contains("<NodeName>" + NODE + "</NodeName>"), node);
		try (Connection sql = DriverManager.getConnection("jdbc:h2:mem:cluster;DB_CLOSE_DELAY=-1", "sa", "")) {
			// Inserts a node in state down; it stays in the shared database for any test that runs
			// after this one.
			sql.createStatement().execute("INSERT INTO nodes VALUES ('node-down', '127.0.0.1', 'downhost', '2024-01-01', 'storage', 'storage', 'down', 'loc')");
		}
		String nodes = read(open("/?Service=PortalService&Request=ListStorageNodes&StorageLocation=loc1"));
		// The listing gives the active node's DNS name as its address and leaves out the down
		// node.
		assertTrue(nodes.contains("<NodeAddress>localhost</NodeAddress>") && !nodes.contains("downhost"), nodes);
		String status = read(open("/?Service=PortalService&Request=GetNodeStatus"));
		// The status page shows name, location, type and state as table cells.
		assertTrue(status.contains("<td>" + NODE + "</td><td>loc</td><td>storage</td><td>active</td>"), status);
	}

	@Test
	void unloadingTheMonitorServiceEndsTheTimersOfItsLogTables() throws Exception {
		File home = new File(directory, "monitor");
		home.mkdirs();
		// Indented configuration with one LogConfiguration whose TimerInterval is 3600 and
		// ServiceName is unload.
		Files.writeString(new File(home, "config.load.ini").toPath(), "Config=\n LogConfiguration=\n  TimerInterval=3600\n  ServiceName=unload\n");
		MonitorService monitor = new MonitorService();
		// Loaded into the running container, apart from the MonitorService loaded in start.
		monitor.load(container, new ServiceDeclaration("Monitor", MonitorService.class.getName(), new String[0], new DataKey("", ""), home));
		// The timer thread is named Log_ plus the configured ServiceName.
		Thread timer = Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().equals("Log_unload")).findFirst().get();
		monitor.unload();
		timer.join(5000);
		assertFalse(timer.isAlive());
	}

	@Test
	void loadingTheMonitorServiceAgainEndsTheTimersOfItsOldLogTables() throws Exception {
		File home = new File(directory, "monitor2");
		home.mkdirs();
		Files.writeString(new File(home, "config.reload.ini").toPath(), "Config=\n LogConfiguration=\n  TimerInterval=3600\n  ServiceName=reload\n");
		MonitorService monitor = new MonitorService();
		ServiceDeclaration declaration = new ServiceDeclaration("Monitor", MonitorService.class.getName(), new String[0], new DataKey("", ""), home);
		monitor.load(container, declaration);
		Thread timer = Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().equals("Log_reload")).findFirst().get();
		// Loading the same declaration again must stop the timer thread of the first load.
		monitor.load(container, declaration);
		timer.join(5000);
		assertFalse(timer.isAlive());
		// Unloads, ending the second load's timer as well.
		monitor.unload();
	}

	@Test
	void diagnosticsRunTheNodeTestsOverHttp() throws Exception {
		// Runs every diagnostic test ("*") against the node over HTTP.
		TestResult[] results = RunDiagnostics.runTests(RunDiagnostics.PROTOCOL_HTTP, new InetSocketAddress("127.0.0.1", port), "*");
		// Result names end in service and test name; the storage service's ConnectionCount test
		// must be among them.
		assertTrue(Arrays.stream(results).anyMatch(result -> result.getFullName().endsWith("StorageService.ConnectionCount")));
	}
}
