/*
 * Loads an HTTP service and then an IOS server that refers to it by name, in one container with a
 * temporary home. Loading the IOS server must fail with the licence message. The container is then
 * served over dox on a second free port, and a CheckRequest to IOSServer is refused because no
 * service of that name was loaded.
 */
package com.torvibex.orbitx.server.ios;

import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.network.CheckRequest;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.network.Network;
import com.torvibex.tool.network.ServiceDeclaration;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.network.container.ServiceContainer;
import com.torvibex.toolx.network.interfaces.http.server.HTTPService;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The IOS server, declared beside an HTTP service, asks for its licence (module 160) when it
 * starts. No licence key is shipped, so it refuses to start and a client reaching it over dox is
 * refused.
 */
class IOSServerTest {

	@TempDir
	File home;

	@Test
	void refusesToStartWithoutALicence() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", home.getPath() }));
		File config = new File(home, "ios.properties");
		Files.writeString(config.toPath(), "# No IOS operations are declared\n");
		int httpPort, port;
		// Both sockets are open at the same time, so the two ports always differ.
		try (ServerSocket free = new ServerSocket(0); ServerSocket free2 = new ServerSocket(0)) {
			httpPort = free.getLocalPort();
			port = free2.getLocalPort();
		}
		ServiceContainer container = new ServiceContainer();
		try {
			// Loaded first, so the name given later in http.service.name exists when the IOS
			// server loads.
			container.load(new ServiceDeclaration("HTTPService", HTTPService.class.getName(),
				new String[] { "port:" + httpPort }, new DataKey("Configuration", ""), new File(home, "HTTPService")));
			Exception refused = assertThrows(Exception.class, () -> container.load(new ServiceDeclaration("IOSServer",
				IOSServer.class.getName(), new String[] { "config.file:" + config.getPath(), "http.service.name:HTTPService" },
				new DataKey("Configuration", ""), new File(home, "IOSServer"))));
			assertTrue(refused.getMessage().contains("has not been assigned to a license"), refused.getMessage());
			container.startServer("localhost", port);
			I_Service service = Network.openService("dox://localhost:" + port, "IOSServer");
			try {
				// The request reaches the container, which reports that it has no IOSServer
				// service.
				Exception noServer = assertThrows(Exception.class, () -> service.process(new CheckRequest()));
				assertTrue(noServer.getMessage().contains("No service 'IOSServer'"), noServer.getMessage());
			} finally {
				service.close();
			}
		} finally {
			container.close();
		}
	}
}
