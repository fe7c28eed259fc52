/*
 * Sets up the automated environment in a temporary directory and writes an eos.ini with one data
 * set for an OrbitServer. Loading that declaration into a ServiceContainer is then expected to
 * fail for want of a licence. The container's server is started on a free port anyway. Both
 * ServerConnection.checkServer and an orbit client opening an EOS location at that address then
 * find no OrbitServer service. The failed load comes first, so the later checks meet a listening
 * server that holds no such service.
 */
package com.torvibex.orbitx.server;

import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.server.client.ServerConnection;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.network.ServiceDeclaration;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.network.container.ServiceContainer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The EOS OrbitServer, declared in a service container with a data set in its eos.ini, is reached
 * the way the desktop opens EOS data sets (an orbit client opening an "EOS" data set location at
 * dox://host:port). No licence key is shipped, so the server refuses to start and the client gets
 * no data sets.
 */
class OrbitServerTest {

	@TempDir
	File home;

	@Test
	void refusesToServeDataSetsWithoutALicence() throws Exception {
		// Start.init runs first so that everything after it uses the per-test directory as its
		// system path.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", home.getPath() }));
		File data = new File(home, "points.csv");
		Files.writeString(data.toPath(), "X,Y,NAME\n1,2,a\n3,4,b\n");
		File serverHome = new File(home, "OrbitServer");
		serverHome.mkdirs();
		Files.writeString(new File(serverHome, "eos.ini").toPath(), String.join("\n",
			"OrbitServer=", " Resources=", "  Resource=points", "   Name=Points",
			"DataSetServer=", " DataManager=", "  DataSet=", "   DATASETNAME=points", "   DATAPROVIDER=",
			"    RESOURCE=" + data.getPath(), "    LEGENDFILE=", "#<EOF>#", ""));
		int port;
		// Port 0 lets the operating system pick a free port, and the socket is closed at once so
		// that the container can bind that number itself.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		ServiceContainer container = new ServiceContainer();
		try {
			Exception refused = assertThrows(Exception.class, () -> container.load(new ServiceDeclaration("OrbitServer",
				OrbitServer.class.getName(), null, new DataKey("Configuration", ""), serverHome)));
			assertTrue(refused.getMessage().contains("has not been assigned to a license"), refused.getMessage());
			// The server starts even though loading the OrbitServer service failed just above.
			container.startServer("localhost", port);
			String location = "dox://localhost:" + port;
			assertFalse(ServerConnection.checkServer(location));
			I_OrbitClient client = OrbitClientFactory.create();
			client.open();
			try {
				Exception noServer = assertThrows(Exception.class, () -> client.openDataSetServer(new DataSetLocation("EOS", location, "anna"), "anna", "secret", null));
				assertTrue(noServer.getMessage().contains("No service 'OrbitServer'"), noServer.getMessage());
			} finally {
				client.close();
			}
		} finally {
			container.close();
		}
	}
}
