/*
 * Loads an HTTPService into a ServiceContainer, starts the container's own server, and calls the
 * service remotely over a dox URL to check the version reply, the rejection of an unhandled
 * request and an agent check.
 */
package com.torvibex.toolx.network.container;

import com.torvibex.tool.Versions;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.network.GetVersionReply;
import com.torvibex.tool.network.GetVersionRequest;
import com.torvibex.tool.network.I_Agent;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.network.ListOperationsRequest;
import com.torvibex.tool.network.Network;
import com.torvibex.tool.network.ServiceDeclaration;
import com.torvibex.toolx.network.interfaces.http.server.HTTPService;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.ServerSocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ServiceContainerTest {

	@TempDir
	File home;

	/**
	 * The socket is closed before the port is returned, so the port is free only as long as
	 * nothing else takes it.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket free = new ServerSocket(0)) {
			return free.getLocalPort();
		}
	}

	@Test
	void serviceAnswersOverDox() throws Exception {
		ServiceContainer container = new ServiceContainer();
		try {
			// Start properties are given as "key:value" strings; the service listens on its own
			// port, apart from the container's.
			container.load(new ServiceDeclaration("HTTPService", HTTPService.class.getName(),
				new String[]{"host:127.0.0.1", "port:" + freePort()}, new DataKey("", ""), home));
			int port = freePort();
			container.startServer("127.0.0.1", port);
			I_Service service = Network.openService("dox://127.0.0.1:" + port, "HTTPService");
			try {
				GetVersionReply reply = (GetVersionReply)service.process(new GetVersionRequest());
				assertEquals(Versions.CURRENT_VERSION, reply.getVersion());
				// HTTPService.process handles only check and version requests, so this one must
				// fail.
				assertThrows(RuntimeException.class, () -> service.process(new ListOperationsRequest()));
				I_Agent agent = Network.openAgent("dox://127.0.0.1:" + port);
				agent.check();
				agent.close();
			} finally {
				// The service is closed before the container, whose close ends everything it
				// loaded.
				service.close();
			}
		} finally {
			container.close();
		}
	}
}
