/*
 * Runs a ServiceContainer that holds an HTTP service and the database service, posts an XML
 * operation naming a data source and an SQL text, and parses the XML answer. The first test checks
 * the rows that come back. The second test posts a SELECT INTO, checks over a direct JDBC
 * connection that no table appeared, and drops any such table afterwards. runQuery repeats the
 * whole setup on every call: framework start, setting, data source file, free port and both
 * services.
 */
package com.torvibex.services.database;

import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.connection.DataSource;
import com.torvibex.tool.connection.DataSourceDriver;
import com.torvibex.tool.connection.JDBCConnectionFactory;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.network.ServiceDeclaration;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.network.container.ServiceContainer;
import com.torvibex.toolx.network.interfaces.http.server.HTTPService;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The database service, declared after an HTTP service under the name the other services use,
 * answers the query operation over HTTP with the rows of a table of the local PostgreSQL database
 * that .ci/run prepares (database, user and password "torvibex", table "places"), and the query
 * cannot change the database.
 */
class DatabaseServiceTest {

	/**
	 * This is an instance field, so JUnit gives each test its own directory.
	 */
	@TempDir
	File home;

	@Test
	void answersTheQueryOperationWithRowsOfATable() throws Exception {
		// ORDER BY og_obj_id fixes the row order that the item(0) and item(1) checks depend on.
		Document answer = runQuery("SELECT name, x FROM places ORDER BY og_obj_id");
		NodeList rows = answer.getElementsByTagName("Row");
		assertEquals(2, rows.getLength(), "no rows in " + answer.getDocumentElement().getTextContent());
		// The first child of a Row is the name column because name comes first in the SELECT list,
		// and the last child is x.
		assertEquals("Antwerp", rows.item(0).getFirstChild().getTextContent());
		assertEquals("105000", rows.item(1).getLastChild().getTextContent());
	}

	@Test
	void queryOperationDoesNotChangeTheDatabase() throws Exception {
		// This connection is separate from the service and is used only to inspect and clean up
		// the database.
		try (Connection database = DriverManager.getConnection("jdbc:postgresql://localhost:5432/torvibex", "torvibex", "torvibex")) {
			try {
				runQuery("SELECT name INTO places_copy FROM places");
				// PostgreSQL's to_regclass returns NULL when no relation has that name, so
				// getString(1) is null if the query created no table.
				ResultSet table = database.createStatement().executeQuery("SELECT to_regclass('places_copy')");
				table.next();
				assertNull(table.getString(1), "the query made a table");
			} finally {
				// The drop runs in finally, so a table left by a failing run cannot affect the
				// next one.
				database.createStatement().execute("DROP TABLE IF EXISTS places_copy");
			}
		}
	}

	/* Serve the query operation and post a query to it; returns the answer. */
	private Document runQuery(String sql) throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", home.getPath() }));
		// The setting is added before the services load.
		Settings.add("databases.run.query.operation.enable", "true");
		// The data source is saved under the name "places", which is the name the posted XML gives
		// in DataSourceName.
		new JDBCConnectionFactory().save(
			new DataSource[] { new DataSource("places", "postgresql", "jdbc:postgresql://localhost:5432/torvibex", "torvibex", "torvibex") },
			new DataSourceDriver[] { new DataSourceDriver("postgresql", "org.postgresql.Driver") });
		int port;
		// Binding port 0 lets the operating system choose a free port, and the socket is closed
		// right away so the HTTP service can bind that port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		ServiceContainer container = new ServiceContainer();
		try {
			// The HTTP service loads first and gets the port as its "port:" argument; the database
			// service loads after it.
			container.load(new ServiceDeclaration("HTTPService", HTTPService.class.getName(), new String[] { "port:" + port },
				new DataKey("Configuration", ""), new File(home, "HTTPService")));
			container.load(new ServiceDeclaration("DatabaseService", DatabaseService.class.getName(), null,
				new DataKey("Configuration", ""), new File(home, "DatabaseService")));
			HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + port + "/?Request=RunQueryOperation").openConnection();
			// Writing a body makes HttpURLConnection send a POST.
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", "application/xml");
			try (OutputStream out = http.getOutputStream()) {
				out.write(("<Operations><DataSourceName>places</DataSourceName>"
					+ "<SQLQuery>" + sql + "</SQLQuery></Operations>").getBytes(StandardCharsets.UTF_8));
			}
			// For an error status getInputStream throws an IOException, so a failed request fails
			// the test instead of parsing an error page.
			try (InputStream in = http.getInputStream()) {
				return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			}
		} finally {
			// The container is closed even when the request fails, which stops the services.
			container.close();
		}
	}
}
